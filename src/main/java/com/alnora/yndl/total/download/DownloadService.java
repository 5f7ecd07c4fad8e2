package com.alnora.yndl.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.model.DownloadDataPackageObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 离线包下载服务：城市/景区的离线数据包（downloadType 1, data.zip）和音频包（21, all_audio.zip），22 = 两者。
 * 下载队列一次只下一个包（SharedDownloader，支持断点续传），下载完成后解压到 AudioTour/，
 * 每个包的状态记在数据库表 download 里（0 完成，1 下载中/等待，2 暂停），并用广播通知界面。
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private static final int RECEIVER_NOT_EXPORTED = 0x4;//Context.RECEIVER_NOT_EXPORTED (API 33)

    // 界面收到的广播
    public static final String START_SERVICE_BROADCAST_ACTION = "com.alnora.yndl.download.START_SERVICE";
    public static final String DOWNLOAD_ACTION_PROGRESS = "com.alnora.yndl.download.DOWNLOAD_ACTION_PROGRESS";
    public static final String DOWNLOAD_ACTION_SUCCESS = "com.alnora.yndl.download.DOWNLOAD_ACTION_SUCCESS";
    public static final String DOWNLOAD_ACTION_PAUSE = "com.alnora.yndl.download.DOWNLOAD_ACTION_PAUSE";
    public static final String DOWNLOAD_ACTION_DELETE = "com.alnora.yndl.download.DOWNLOAD_ACTION_DELETE";
    public static final String DOWNLOAD_ACTION_UNZIP = "com.alnora.yndl.download.DOWNLOAD_ACTION_UNZIP";

    // 发给服务的指令
    public static final String ADD_OBJECT_DOWNLOAD_ACTION = "com.alnora.yndl.download.ADD_OBJECT_DOWNLOAD_ACTION";
    public static final String PAUSE_DOWNLOAD_ACTION = "com.alnora.yndl.download.PAUSE_DOWNLOAD_ACTION";
    public static final String DELETE_DOWNLOAD_ITEM_ACTION = "com.alnora.yndl.download.DELETE_DOWNLOAD_ITEM_ACTION";

    public static final int TYPE_DATA = 1;
    public static final int TYPE_AUDIO = 21;
    public static final int TYPE_ALL = 22;

    public static final int STATUS_DONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSE = 2;

    private static final String DB_NAME = "download.db";
    private static final String TABLE = "download";

    public static boolean isServiceStart = false;

    private static SQLiteDatabase db;
    /** 下载队列，第0个为正在下载的 */
    private static List<DownloadTask> waitList = new ArrayList<DownloadTask>();

    private SharedDownloader downloader;
    /** 正在下载的文件名（SharedDownloader 的 name） */
    private String currentName;
    private boolean isUnzipping = false;
    /** 已取消、等待下载线程停止后删除缓存的文件名 */
    private List<String> deletedNames = new ArrayList<String>();
    private Handler handler = new Handler(Looper.getMainLooper());

    private static class DownloadTask {
        int id;
        int type;
        String name;
        int downloadType;
        List<Integer> parts = new ArrayList<Integer>();
    }

    // ---------------------------------------------------------------- 静态方法

    public static void startDownloadService(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    public static void sendAddDownloadBoradcast(Context context, DownloadDataPackageObject object) {
        List<DownloadDataPackageObject> list = new ArrayList<DownloadDataPackageObject>();
        list.add(object);
        sendAddDownloadBoradcast(context, list);
    }

    public static void sendAddDownloadBoradcast(Context context, List<DownloadDataPackageObject> list) {
        Intent intent = new Intent(ADD_OBJECT_DOWNLOAD_ACTION);
        intent.putExtra("list", new ArrayList<DownloadDataPackageObject>(list));
        context.sendBroadcast(intent);
    }

    public static void sendPauseDownloadBroadcast(Context context, int id, int type) {
        Intent intent = new Intent(PAUSE_DOWNLOAD_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    public static void sendDeleteDownloadItemBroadcast(Context context, int id, int type) {
        Intent intent = new Intent(DELETE_DOWNLOAD_ITEM_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /** 建库建表 */
    public static synchronized void initDataBase() {
        if (db == null || !db.isOpen()) {
            db = MyApp.getInstance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "tour_id INTEGER, tour_type INTEGER, tour_name TEXT, data_type INTEGER, status INTEGER, "
                + "length INTEGER, sort_id INTEGER, download_time INTEGER)");
    }

    public static synchronized SQLiteDatabase getSQLiteDatabase() {
        if (db == null || !db.isOpen()) {
            initDataBase();
        }
        return db;
    }

    /** 表中的记录数，出错返回 -1 */
    public static int testDatabase() {
        int iCounter = -1;
        Cursor cursor = null;
        try {
            cursor = getSQLiteDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            if (cursor.moveToFirst()) {
                iCounter = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return iCounter;
    }

    public static int getDBCount(int id, int type) {
        int count = 0;
        Cursor cursor = getSQLiteDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE tour_id=? AND tour_type=?",
                new String[]{String.valueOf(id), String.valueOf(type)});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /** 所有下载记录，每个城市/景区一项 */
    public static List<DownloadDataBaseObject> getDownloadList() {
        Map<String, DownloadDataBaseObject> map = new LinkedHashMap<String, DownloadDataBaseObject>();
        Cursor cursor = getSQLiteDatabase().rawQuery("SELECT tour_id, tour_type, tour_name, data_type, status, length, sort_id, download_time FROM "
                + TABLE + " ORDER BY sort_id, _id", null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int type = cursor.getInt(1);
            String key = type + "_" + id;
            DownloadDataBaseObject object = map.get(key);
            if (object == null) {
                object = new DownloadDataBaseObject();
                object.tour_id = id;
                object.tour_type = type;
                object.tour_name = cursor.getString(2);
                object.sort_id = cursor.getInt(6);
                object.download_time = cursor.getLong(7);
                map.put(key, object);
            }
            int dataType = cursor.getInt(3);
            if (dataType == TYPE_DATA) {
                object.isDownloadData = true;
                object.dataDownloadStatus = cursor.getInt(4);
                object.dataDownloadLength = cursor.getLong(5);
            } else if (dataType == TYPE_AUDIO) {
                object.isDownloadAudio = true;
                object.audioDownloadStatus = cursor.getInt(4);
                object.audioDownloadLength = cursor.getLong(5);
            }
        }
        cursor.close();
        return new ArrayList<DownloadDataBaseObject>(map.values());
    }

    /**
     * @param dataType 1 数据，21 音频，22 两者
     * @return -1 没有记录，0 已下载，1 下载中或等待，2 暂停
     */
    public static int isThisItemDownload(int id, int type, int dataType) {
        if (dataType == TYPE_ALL) {
            int data = getStatus(id, type, TYPE_DATA);
            int audio = getStatus(id, type, TYPE_AUDIO);
            if (data == STATUS_DONE && audio == STATUS_DONE) return STATUS_DONE;
            if (data == STATUS_DOWNLOADING || audio == STATUS_DOWNLOADING) return STATUS_DOWNLOADING;
            if (data == STATUS_PAUSE || audio == STATUS_PAUSE) return STATUS_PAUSE;
            return -1;
        }
        return getStatus(id, type, dataType);
    }

    private static int getStatus(int id, int type, int dataType) {
        int status = -1;
        Cursor cursor = getSQLiteDatabase().rawQuery("SELECT status FROM " + TABLE + " WHERE tour_id=? AND tour_type=? AND data_type=?",
                new String[]{String.valueOf(id), String.valueOf(type), String.valueOf(dataType)});
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        return status;
    }

    /** 在下载队列中的位置，0 为正在下载，-1 不在队列中 */
    public static int getWaitListPosition(int id, int type) {
        for (int i = 0; i < waitList.size(); i++) {
            DownloadTask task = waitList.get(i);
            if (task.id == id && task.type == type) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isDownloadNow() {
        return isServiceStart && waitList.size() > 0;
    }

    /** 未下载完的缓存文件大小 */
    public static long getCachedFileSize(int id, int type, int dataType) {
        File file = new File(getCachePath(), getFileName(id, type, dataType));
        return file.exists() ? file.length() : 0;
    }

    public static String getProgress(Context context, long allLength, long nowLength, int type) {
        String strTmp = "";
        if (type == TYPE_AUDIO) {
            strTmp = context.getString(R.string.audio_package);
        } else if (type == TYPE_DATA) {
            strTmp = context.getString(R.string.data_package);
        }
        if (nowLength == 0) {
            return strTmp + context.getString(R.string.download_start);
        } else if (allLength > 0 && nowLength >= allLength) {
            return strTmp + context.getString(R.string.DOWNLOAD_COMPLETE_TITLE);
        } else {
            return strTmp + context.getString(R.string.download_now) + " (" + OtherUtil.FormatFileSize(nowLength) + "/"
                    + OtherUtil.FormatFileSize(allLength) + ")";
        }
    }

    private static String getCachePath() {
        return DefinitionAdv.AUDIOTOUR_PATH + "download/";
    }

    private static String getFileName(int id, int type, int dataType) {
        return type + "_" + id + "_" + dataType + ".zip";
    }

    private static void setStatus(int id, int type, int dataType, int status) {
        getSQLiteDatabase().execSQL("UPDATE " + TABLE + " SET status=" + status + " WHERE tour_id=" + id
                + " AND tour_type=" + type + " AND data_type=" + dataType);
    }

    // ---------------------------------------------------------------- 服务

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDataBase();
        // 上次未完成的下载，视为暂停
        getSQLiteDatabase().execSQL("UPDATE " + TABLE + " SET status=" + STATUS_PAUSE + " WHERE status=" + STATUS_DOWNLOADING);
        waitList.clear();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADD_OBJECT_DOWNLOAD_ACTION);
        filter.addAction(PAUSE_DOWNLOAD_ACTION);
        filter.addAction(DELETE_DOWNLOAD_ITEM_ACTION);
        filter.addAction(SharedDownloader.DOWNLOAD_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        isServiceStart = true;
        Loge("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent(START_SERVICE_BROADCAST_ACTION));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (downloader != null) {
            downloader.pauseThis();
        }
        waitList.clear();
        isServiceStart = false;
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ADD_OBJECT_DOWNLOAD_ACTION.equals(action)) {
                @SuppressWarnings("unchecked")
                List<DownloadDataPackageObject> list = (List<DownloadDataPackageObject>) intent.getSerializableExtra("list");
                if (list != null) {
                    for (DownloadDataPackageObject object : list) {
                        addTask(object);
                    }
                }
                startNext();
            } else if (PAUSE_DOWNLOAD_ACTION.equals(action)) {
                pauseTask(intent.getIntExtra("id", -1), intent.getIntExtra("type", -1));
            } else if (DELETE_DOWNLOAD_ITEM_ACTION.equals(action)) {
                deleteTask(intent.getIntExtra("id", -1), intent.getIntExtra("type", -1));
            } else if (SharedDownloader.DOWNLOAD_ACTION.equals(action)) {
                onDownloaderEvent(intent.getIntExtra("action", -1), intent.getStringExtra("name"),
                        intent.getLongExtra("all", -1), intent.getLongExtra("now", -1));
            }
        }
    };

    private void addTask(DownloadDataPackageObject object) {
        if (object == null) {
            return;
        }
        int position = getWaitListPosition(object.id, object.type);
        DownloadTask task = position != -1 ? waitList.get(position) : new DownloadTask();
        task.id = object.id;
        task.type = object.type;
        task.name = object.name;
        task.downloadType = position != -1 && task.downloadType != object.downloadType ? TYPE_ALL : object.downloadType;
        List<Integer> parts = new ArrayList<Integer>();
        if (object.downloadType == TYPE_ALL || object.downloadType == TYPE_DATA) parts.add(TYPE_DATA);
        if (object.downloadType == TYPE_ALL || object.downloadType == TYPE_AUDIO) parts.add(TYPE_AUDIO);

        SQLiteDatabase database = getSQLiteDatabase();
        for (int part : parts) {
            int status = getStatus(task.id, task.type, part);
            if (status == STATUS_DONE || task.parts.contains(part)) {
                continue;
            }
            if (status == -1) {
                ContentValues values = new ContentValues();
                values.put("tour_id", task.id);
                values.put("tour_type", task.type);
                values.put("tour_name", task.name);
                values.put("data_type", part);
                values.put("status", STATUS_DOWNLOADING);
                values.put("length", part == TYPE_DATA ? object.getDatasize() : object.getAllaudiosize());
                values.put("sort_id", getNextSortId());
                values.put("download_time", System.currentTimeMillis());
                database.insert(TABLE, null, values);
            } else {
                setStatus(task.id, task.type, part, STATUS_DOWNLOADING);
            }
            task.parts.add(part);
        }
        Loge("addTask " + task.name + " " + task.id + "," + task.type + " downloadType=" + task.downloadType + " parts=" + task.parts);
        if (task.parts.size() == 0) {
            // 都已经下载过了
            if (parts.size() > 0) {
                sendEvent(DOWNLOAD_ACTION_SUCCESS, task, task.downloadType);
            }
            return;
        }
        if (position == -1) {
            waitList.add(task);
        }
    }

    private int getNextSortId() {
        int sortId = 0;
        Cursor cursor = getSQLiteDatabase().rawQuery("SELECT MAX(sort_id) FROM " + TABLE, null);
        if (cursor.moveToFirst()) {
            sortId = cursor.getInt(0) + 1;
        }
        cursor.close();
        return sortId;
    }

    /** 开始队列中第一个任务的下一个包 */
    private void startNext() {
        if (!isServiceStart || currentName != null || isUnzipping || waitList.size() == 0) {
            return;
        }
        DownloadTask task = waitList.get(0);
        int part = task.parts.get(0);
        String url = NetWorkTools.getDownloadFromServerUrl(task.id, task.type, part);
        if (url.equals("")) {
            Loge("no url for " + task.id + "," + task.type + "," + part);
            failTask(task);
            return;
        }
        File cacheDir = new File(getCachePath());
        cacheDir.mkdirs();
        currentName = getFileName(task.id, task.type, part);
        downloader = new SharedDownloader(this);
        downloader.setDefaultSavePath(cacheDir.getPath());
        downloader.download(url, cacheDir.getPath(), currentName);
        downloader.startDownload();
        Loge("start " + url);
    }

    private void onDownloaderEvent(int event, String name, long all, long now) {
        if (name == null) {
            return;
        }
        if (deletedNames.contains(name)) {
            if (event != SharedDownloader.DOWNLOAD_PROGRESS) {
                deletedNames.remove(name);
                deleteCache(name);
                currentName = null;
                startNext();
            }
            return;
        }
        if (!name.equals(currentName) || waitList.size() == 0) {
            return;
        }
        DownloadTask task = waitList.get(0);
        int part = task.parts.get(0);
        if (event == SharedDownloader.DOWNLOAD_PROGRESS) {
            if (all > 0) {
                getSQLiteDatabase().execSQL("UPDATE " + TABLE + " SET length=" + all + " WHERE tour_id=" + task.id
                        + " AND tour_type=" + task.type + " AND data_type=" + part);
            }
            Intent intent = createIntent(DOWNLOAD_ACTION_PROGRESS, task, part);
            intent.putExtra("name", task.name);
            intent.putExtra("allLength", all);
            intent.putExtra("nowLength", now);
            sendBroadcast(intent);
        } else if (event == SharedDownloader.DOWNLOAD_SUCCESS) {
            currentName = null;
            unzip(task, part, new File(getCachePath(), name));
        } else if (event == SharedDownloader.DOWNLOAD_PAUSE) {
            currentName = null;
            failTask(task);
        }
    }

    /** 出错或暂停：未完成的包记为暂停，移出队列 */
    private void failTask(DownloadTask task) {
        for (int part : task.parts) {
            setStatus(task.id, task.type, part, STATUS_PAUSE);
        }
        waitList.remove(task);
        sendEvent(DOWNLOAD_ACTION_PAUSE, task, -1);
        startNext();
    }

    private void pauseTask(int id, int type) {
        int position = getWaitListPosition(id, type);
        if (position == -1) {
            return;
        }
        DownloadTask task = waitList.get(position);
        if (position == 0 && currentName != null && downloader != null) {
            // 下载线程停止后会发出暂停广播
            downloader.pauseThis();
        } else if (position != 0 || !isUnzipping) {
            failTask(task);
        }
    }

    private void deleteTask(int id, int type) {
        int position = getWaitListPosition(id, type);
        if (position != -1) {
            DownloadTask task = waitList.remove(position);
            if (position == 0 && currentName != null && downloader != null) {
                deletedNames.add(currentName);
                downloader.pauseThis();
            }
            for (int part : task.parts) {
                if (position != 0 || currentName == null || !currentName.equals(getFileName(id, type, part))) {
                    deleteCache(getFileName(id, type, part));
                }
            }
        } else {
            deleteCache(getFileName(id, type, TYPE_DATA));
            deleteCache(getFileName(id, type, TYPE_AUDIO));
        }
        // 只删除未完成的记录
        getSQLiteDatabase().execSQL("DELETE FROM " + TABLE + " WHERE tour_id=" + id + " AND tour_type=" + type
                + " AND status<>" + STATUS_DONE);
        Intent intent = new Intent(DOWNLOAD_ACTION_DELETE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        sendBroadcast(intent);
        Loge("delete " + id + "," + type);
        if (position == 0 && !deletedNames.isEmpty()) {
            return; // 等下载线程停止
        }
        startNext();
    }

    private void deleteCache(String name) {
        new File(getCachePath(), name).delete();
        new File(getCachePath(), name + ".cfg").delete();
    }

    private void unzip(final DownloadTask task, final int part, final File zipFile) {
        isUnzipping = true;
        sendEvent(DOWNLOAD_ACTION_UNZIP, task, part);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    unzipFile(zipFile, DefinitionAdv.AUDIOTOUR_PATH);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
                if (ok && part == TYPE_DATA) {
                    try {
                        // 载入新的离线数据
                        DataLoad.startDataLoad(task.id, task.type, DataDownTool.data_type_all_zip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                zipFile.delete();
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isUnzipping = false;
                        onUnzipFinish(task, part, success);
                    }
                });
            }
        }).start();
    }

    private void onUnzipFinish(DownloadTask task, int part, boolean success) {
        if (!waitList.contains(task)) {
            // 解压时被删除了
            startNext();
            return;
        }
        if (!success) {
            failTask(task);
            return;
        }
        setStatus(task.id, task.type, part, STATUS_DONE);
        task.parts.remove(Integer.valueOf(part));
        sendEvent(DOWNLOAD_ACTION_SUCCESS, task, part);
        Loge("success " + task.id + "," + task.type + "," + part);
        if (task.parts.size() == 0) {
            waitList.remove(task);
            if (task.downloadType == TYPE_ALL) {
                sendEvent(DOWNLOAD_ACTION_SUCCESS, task, TYPE_ALL);
            }
        }
        startNext();
    }

    /** 解压到 AudioTour/，覆盖旧文件，不允许写到目标目录之外 */
    private static void unzipFile(File zipFile, String destination) throws IOException {
        File outDir = new File(destination);
        outDir.mkdirs();
        String destRoot = outDir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            int count = 0;
            while ((entry = zin.getNextEntry()) != null) {
                count++;
                File file = new File(outDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destRoot)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    int len;
                    while ((len = zin.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
            if (count == 0) {
                // 不是zip（下载内容损坏）
                throw new IOException("no entry in " + zipFile);
            }
        } finally {
            zin.close();
        }
    }

    private Intent createIntent(String action, DownloadTask task, int downloadType) {
        Intent intent = new Intent(action);
        intent.putExtra("id", task.id);
        intent.putExtra("type", task.type);
        intent.putExtra("downloadType", downloadType);
        return intent;
    }

    private void sendEvent(String action, DownloadTask task, int downloadType) {
        sendBroadcast(createIntent(action, task, downloadType));
    }

    private void Loge(String msg) {
        Log.e(TAG, msg);
        MyApp.saveLog(msg, "DownloadService.log");
    }
}
