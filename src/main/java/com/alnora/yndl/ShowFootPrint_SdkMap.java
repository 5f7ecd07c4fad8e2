/*
 * Shows one trace line, a list of photo, audio and text actions with a cover and an icon, and lets
 * the user edit its title, cover, icon and actions before leaving. onCreate finds the line in
 * TraceCollection by md5 and type and copies its save folder to a temp backup. onResume then
 * builds the list adapter, from memory for local lines or through a network file load. List events
 * arrive as "WEB_INTERFACE_EVNET" broadcasts, go through a main-thread handler to footLineEvent,
 * and often start sub-activities whose results are applied in onActivityResult at the index held
 * in lastEventId. On quit, isModify or a difference from the backup brings up a dialog that either
 * keeps the files as written or restores or deletes them.
 */
package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.yndl.dialog.RecordAudioDialog;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.pictureselector.PictureSelectActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TraceLineActivity;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.ui.AsyncLoadAnimView;
import com.alnora.yndl.ui.CustomFootLineAdapter;
import com.alnora.yndl.ui.PullToZoomListView;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowFootPrint_SdkMap extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener {
    /**
     * Log tag used by most log calls in this activity; some calls pass the class name as a literal
     * instead.
     */
    String TAG = "ShowFootPrint_SdkMap";

    int spottype = 11;
    /**
     * Stays null until initDataSource builds it. onResume uses that null to decide between loading
     * data and only refreshing the list, and later handlers call resetData on it without checking.
     */
    CustomFootLineAdapter footLineAdapter = null;
    /**
     * Position in actionList of the item whose button raised the last list event, read from the
     * "FOOT_LINE_EVENT_ID" extra. -1 means no event yet. Edits and notes use it as the target
     * index, and getInsertIndex uses it as the position where new actions go.
     */
    int lastEventId = -1;
    /**
     * Kind of the last list event, compared against the CustomFootLineAdapter Item_* constants in
     * footLineEvent. It is -1 until a broadcast supplies "FOOT_LINE_EVENT_TYPE".
     */
    int lastEventType = -1;
    private AlertDialog dlgs;
    /**
     * Icon bitmap read from the trace line in onCreate and shown in user_icon. onDestroy recycles
     * it and sets it back to null.
     */
    Bitmap autherBmp = null;
    /**
     * Says what a finished crop is for: 0 makes it the cover, cropped to 900x360, and 1 makes it
     * the user icon, cropped to 200x200. modifyCover sets 0, while openAlbum and the camera choice
     * set 1. The PICTURESELECT_ADDCOVER and PICTURESELECT_CROPIMAGE results read it.
     */
    int singleImageType = 0;
    int lastEventId_all = -1;

    /**
     * Hands the map screen the same "type" and "linename" keys that onCreate reads from its own
     * intent, so both screens identify the line the same way.
     */
    public void gotoMapActivity() {
        Intent intent = new Intent(this, FootMapActivity.class);

        Bundle bundle = new Bundle();  //set parameters

        bundle.putInt("type", type);

        bundle.putString("linename", lineMd5);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Main-thread handler that turns posted codes into UI work. The broadcast receiver sends 1014
     * and 1015, asynLoadJsonObject sends EVENT_LOAD_DATA_COMPLETED, and ImageAddTask sends
     * EVENT_LOAD_DATA_COMPLETED2.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Drops messages that arrive after finish() so no view or adapter work runs on a
            // closing activity.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1014:
                    readNetworkFootlineData();
                    break;
                case 1015:
                    footLineEvent();
                    break;
                case EVENT_LOAD_DATA_COMPLETED:
                    initDataSource();
                    break;
                case EVENT_LOAD_DATA_COMPLETED2:
                    // ImageAddTask changes actionList on a worker thread, so the adapter is given
                    // the list again and redrawn here, on the main thread.
                    footLineAdapter.resetData(currentTraceLine.actionList);
                    footLineAdapter.notifyDataSetChanged();
                    Log.e(TAG, "footLineAdapter notifyDataSetChanged called2");
                    break;
                // Codes 0 and 1 do the same thing: they open NewGuidMapActivity_SdkMapNew and
                // close this screen.
                case 0:
                    Intent mainIntent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                    startActivity(mainIntent);
                    ShowFootPrint_SdkMap.this.finish();
                    break;
                case 1:
                    Intent mainIntent2 = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                    startActivity(mainIntent2);
                    ShowFootPrint_SdkMap.this.finish();
                    break;
            }
        }
    };
    /**
     * Flag that btnPlayEvent flips on each call.
     */
    boolean animalopen = false;
    AnimationDrawable animationDrawable;
    Dialog infoDialog;

    int selectpoi;

    boolean draweropen;
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;
    /**
     * Message codes for handlerup. BeginUpdate opens the progress dialog, UPDATATEXT writes
     * displaytext into it, SHARE opens the share sheet for shareurl, and SHAREFAL shows a failure
     * toast.
     */
    public static final int BeginUpdate = 0x03e9;
    public static final int UPDATATEXT = 0x03ea;
    public static final int SHARE = 0x03eb;
    public static final int SHAREFAL = 0x041d;
    /**
     * Absolute paths of the .jpg and .amr files named in the JSON that JXJson parses; entries are
     * only ever appended.
     */
    private List<String> updataList = new ArrayList<String>();
    /**
     * Path of the first image that getallactionnamejson meets. showShare passes it as the share
     * image, and it stays empty until that method finds an image action.
     */
    String showdisplaypath = "";
    String topname = null;

    String shareurl;
    PullToZoomListView listView;
    AsyncLoadAnimView mAsyncLoadAnimView;
    ImageView cover_image;
    boolean sharebecancel;
    String displaytext;
    protected int loadHideAnimTimer = 3000;

    /**
     * From the "startpreview" extra. When true, quitFinally opens TraceLineActivity for this line
     * before finishing.
     */
    private boolean bStartPreview = false;
    /**
     * From the "newtraceline" extra. A new line counts as modified from the start, and declining
     * to save deletes its data instead of restoring the backup.
     */
    private boolean bNewTraceLine = false;
    /**
     * Kind of line, read from the "type" extra. 0 is loaded from local data in onResume and any
     * other value takes the network path; 1 also blocks title edits.
     */
    private int type = 0;
    /**
     * Md5 key that identifies the line in TraceCollection and names its file under the network
     * foot path.
     */
    private String lineMd5 = "";
    /**
     * Static, so the static deleteItemOnly and a reloaded line from asynLoadJsonObject's worker
     * thread reach the same instance.
     */
    private static TraceLine currentTraceLine = null;  //exchange data, because context not support messenger
    private static TraceLine orginalTraceLine = null;
    // action list containing pictures and so on. not context footline
    private static List<TraceAction> actionList = null;   //exchange data, because context not support messenger
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to apply
     * each result.
     */
    private static final int NOTE_REQUESTONE = 1999;
    /**
     * Passed as the flags argument to registerReceiver only on API 33 and above; older versions
     * use the two-argument call.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;//Context.RECEIVER_NOT_EXPORTED (API 33)
    private final static int NOTE_REQUESTONE_ADD = 2008;
    private final static int NOTE_REQUESTONE_ADD_TITLE = 2009;
    private static final int PICTURESELECT = 10000;
    private static final int PICTURESELECT_ADDCOVER = 10001;
    private static final int PICTURESELECT_CROPIMAGE = 10002;
    private static final int TAKE_PHOTO_REQUEST_CODE_ADDCAMERA = 10022;

    String baseUrl = "";
    /**
     * When still empty at share time, showShare falls back to the share_app string.
     */
    String shareTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_showfoot);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back arrow drawable is tinted orange with SRC_ATOP before it becomes the toolbar's
        // navigation icon.
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        icon.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        // Registered early so list-event broadcasts reach this screen as soon as the adapter
        // exists; onDestroy unregisters it.
        registerBoradcastReceiver();

        // The save control calls quitFinally directly, with no prompt. Every edit handler has
        // already written its change to disk, so leaving this way keeps them.
        ll_save = (LinearLayout) toolbar.findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitFinally();
                Log.e(TAG, "savebt called");
            }
        });
        // The toolbar arrow goes through quit(), which may ask whether to keep the changes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Log.e(TAG, "bundle != null ");
            bStartPreview = i.getExtras().getBoolean("startpreview", false);
            bNewTraceLine = i.getExtras().getBoolean("newtraceline", false);
            // Marking a new line as modified makes quit() always show the save dialog for it.
            if (bNewTraceLine)
                isModify = true;

            type = bundle.getInt("type");

            lineMd5 = bundle.getString("linename");

            MyApp.saveLog("lineMd5：" + lineMd5, "trace.txt");

            // May return null when no line matches the md5 and type; most later methods check
            // currentTraceLine for null before using it.
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);

            Log.e("ShowFootPrint_SdkMap", "lineMd5：" + lineMd5);

            // back up the line so unsaved changes can be discarded on quit
            if (currentTraceLine != null) {
                topname = currentTraceLine.getLineTitle();

                // The backup is taken before any edit, which gives restoreTraceLine and
                // compareTraceFolder the state the line had when the screen opened.
                backupTraceLine(currentTraceLine);
            }
        }

        Log.e(TAG, "autherBmp is null 1");
        //set autherbitmap
        if (currentTraceLine != null) {
            Log.e(TAG, "currentTraceLine is not null");
            // getFrontIcon can return null; that case is only logged, and user_icon then gets a
            // null bitmap.
            autherBmp = currentTraceLine.getFrontIcon(this);
        }
        Log.e(TAG, "autherBmp is null 2");
        if (autherBmp == null) {
            Log.e(TAG, "autherBmp is null ");
        }

        mAsyncLoadAnimView = (AsyncLoadAnimView) findViewById(R.id.animView);

        listView = (PullToZoomListView) findViewById(R.id.listview);
        // The zooming header image of the list is the cover; tapping it opens the cover picker
        // just like btn_modify_cover.
        cover_image = listView.getHeaderView();
        cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cover_image clicked");
                modifyCover();
            }
        });
        // false lets the image loader serve the cover from its cache; after a crop, true is passed
        // instead.
        resetCover(false);

        // Must run before userHeadLayout and topLayout are read, which is why both are checked for
        // null right after.
        listView.loadUserAndTopLayout();

        if (listView.userHeadLayout != null) {
            user_icon = (ImageView) listView.userHeadLayout.findViewById(R.id.user_icon);
            user_icon.setImageBitmap(autherBmp);
            user_icon.setOnClickListener(onclicklistener);

            btn_modify_cover = (ImageView) listView.userHeadLayout.findViewById(R.id.btn_modify_cover);
            btn_modify_cover.setOnClickListener(onclicklistener);

            tv_footline_info = (TextView) listView.userHeadLayout.findViewById(R.id.tv_footline_info);
            if (currentTraceLine != null) {
                // Builds the header info from the total distance and duration. getSumTimer is in
                // milliseconds and is divided by 1000 before formatting, so 5400000 becomes 5400
                // seconds.
                String str1 = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_mileage) + OtherUtil.FormatDistance(currentTraceLine.getSumDist());
                String str2 = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_time) + OtherUtil.FormatDuration_foot((int) (currentTraceLine.getSumTimer() / 1000));
                tv_footline_info.setText(str1 + " " + str2);
            }
        }
        if (listView.topLayout != null) {
            txt_title = (TextView) listView.topLayout.findViewById(R.id.txt_title);
            txt_title.setOnClickListener(onclicklistener);
            if (topname != null) {
                txt_title.setText(topname);
            }

            btn_modify_title = (ImageView) listView.topLayout.findViewById(R.id.btn_modify_title);
            btn_modify_title.setOnClickListener(onclicklistener);

            if (type == 1)  // network line not modify
                btn_modify_title.setVisibility(View.INVISIBLE);
        }

        // init data
        initView();
        GlobalParam.tourDataUpdate(7);
        // select picture dialog
        selectPictureAlertDialog = initSelectPictureDialog();
    }


    /**
     * Replaces temp/<md5>/ with a fresh copy of the line's save folder. Each step has its own try
     * so a failed create or delete does not stop the copy. Errors are only logged, so the backup
     * may be missing, which quit() treats as nothing to compare.
     */
    private void backupTraceLine(TraceLine traceLine) {
        if (traceLine == null)
            return;
        String tTempFolder = DefinitionAdv.getFootTempfolder();
        String tBackupFolder = tTempFolder + traceLine.getTraceLineMd5() + File.separator;
        String tSaveFolder = traceLine.getSavePath();
        // An old backup left from an earlier visit is cleared first, so files deleted since then
        // do not survive in the new copy.
        try {
            if (!FileUtil.fileExist(tTempFolder))
                FileUtil.createFolder(tTempFolder);
        } catch (Exception e) {
            Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
            e.printStackTrace();
        }
        try {
            if (FileUtil.fileExist(tBackupFolder)) {
                FileUtil.delAllFile(tBackupFolder);
            }
        } catch (Exception e) {
            Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
            e.printStackTrace();
        }

        try {
            FileUtil.copyFolder(tSaveFolder, tBackupFolder);
        } catch (Exception e) {
            Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Undoes edits by emptying the save folder and copying the backup back over it. Deleting first
     * also removes files added during editing, such as new photos or recordings.
     */
    private void restoreTraceLine() {
        TraceLine traceLine = currentTraceLine;
        if (traceLine == null)
            return;

        String tBackupFolder = DefinitionAdv.getFootTempfolder();
        tBackupFolder += traceLine.getTraceLineMd5() + File.separator;

        String tSaveFolder = traceLine.getSavePath();

        try {
            FileUtil.delAllFile(tSaveFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileUtil.copyFolder(tBackupFolder, tSaveFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether two line folders hold the same index.txt, point.txt and action.txt; other
     * files such as images are not compared. Returns false if either folder is missing. For
     * example, adding a photo rewrites action.txt, so the folders then differ.
     */
    private boolean compareTraceFolder(String tAFolder, String tBFolder) {
        if (!FileUtil.fileExist(tBFolder))
            return false;
        if (!FileUtil.fileExist(tAFolder))
            return false;
        // A trailing separator is added where missing so the file names can be appended directly.
        if (!tBFolder.endsWith(File.separator))
            tBFolder += File.separator;
        if (!tAFolder.endsWith(File.separator))
            tAFolder += File.separator;

        if (!compareTextFiles(tAFolder + "index.txt", tBFolder + "index.txt"))
            return false;
        if (!compareTextFiles(tAFolder + "point.txt", tBFolder + "point.txt"))
            return false;
        if (!compareTextFiles(tAFolder + "action.txt", tBFolder + "action.txt"))
            return false;

        return true;
    }

    /**
     * Two missing files count as equal and one missing file as different. Otherwise the full text
     * contents decide.
     */
    private boolean compareTextFiles(String tPathA, String tPathB) {
        boolean bAExist = FileUtil.fileExist(tPathA);
        boolean bBExist = FileUtil.fileExist(tPathB);
        if (bAExist && !bBExist)
            return false;
        if (bBExist && !bAExist)
            return false;
        if (!bAExist && !bBExist)
            return true;
        String contentA = "";
        String contentB = "";
        contentA = FileUtil.readFileContext(new File(tPathA));
        contentB = FileUtil.readFileContext(new File(tPathB));
        if (contentA.equals(contentB))
            return true;
        return false;
    }

    /**
     * Shows the line's cover in the list header, creating a default cover first when no path is
     * set. If no bitmap can be loaded, the bundled cover2 drawable is shown. The scale type is
     * always set to CENTER_CROP.
     */
    private void resetCover(boolean bForceRead) {
        if (currentTraceLine == null)
            return;
        String coverPath = currentTraceLine.getFrontCoverPath();
        if (coverPath.equals("")) {
            currentTraceLine.createDefaultCover(this);
            coverPath = currentTraceLine.getFrontCoverPath();
        }
        Bitmap bitmap = null;
        if (!coverPath.equals("")) {
            // bForceRead is passed straight to the image loader; the crop result path calls this
            // with true.
            bitmap = ImageDownLoader.getInstance().showCacheBitmap(coverPath, bForceRead,true);
        }
        if (bitmap != null) {
            listView.getHeaderView().setImageBitmap(bitmap);
        } else {
            listView.getHeaderView().setImageResource(R.drawable.cover2);
        }

        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Like resetCover, but for the user icon. When no bitmap is available the current icon is left
     * as it is instead of being replaced.
     */
    private void resetIcon(boolean bForceRead) {
        if (currentTraceLine == null)
            return;
        String iconPath = currentTraceLine.getFrontIconPath();
        if (iconPath.equals("")) {
            currentTraceLine.createDefaultIcon(this);
            iconPath = currentTraceLine.getFrontIconPath();
        }
        Bitmap bitmap = null;
        if (!iconPath.equals("")) {
            bitmap = currentTraceLine.getFrontIcon(this);
        }
        if (bitmap != null) {
            user_icon.setImageBitmap(bitmap);
        }
    }

    /**
     * Stamps the line's last update time, then opens the ShareSDK sheet. The url is used as the
     * title link, text, link, comment and site link, and showdisplaypath as the image.
     */
    private void showShare(String url) {
        getTraceLine().setLastUpdateTimer(DateUtil.getMillis());

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        if (shareTitle.length() < 1)
            shareTitle = getString(R.string.share_app);
        oks.setTitle(shareTitle);

        oks.setTitleUrl(url);
        oks.setText(url);
        // imagePath是图片的本地路径
        oks.setImagePath(showdisplaypath);
        // An empty showdisplaypath means no image path is supplied, because getallactionnamejson
        // did not find an image or was not run.
        oks.setUrl(url);
        oks.setComment(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);

        GenUtil.print(TAG, "imagePath " + showdisplaypath + " url " + url + " " + getString(R.string.share_app) + " " + baseUrl + "/" + showdisplaypath);
    }

    /**
     * Main-thread handler for the upload and share flow; sendMessage posts codes to it from any
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerup = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case BeginUpdate:
                    // The dialog can be closed neither by touch nor by back; only its Cancel
                    // button closes it, after setting sharebecancel.
                    dlgs = new AlertDialog.Builder(ShowFootPrint_SdkMap.this).create();

                    dlgs.setCanceledOnTouchOutside(false);
                    dlgs.setCancelable(false);
                    dlgs.show();
                    localWindow = dlgs.getWindow();
                    // Dims the screen behind the dialog to 0.8 so the progress view stands out.
                    WindowManager.LayoutParams lp = dlgs.getWindow().getAttributes();
                    lp.dimAmount = 0.8f;
                    localWindow.setAttributes(lp);
                    localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    // The custom layout is set after show() because AlertDialog installs its own
                    // content when first shown, which would otherwise replace it.
                    localWindow.setContentView(R.layout.share_line_dialog);
                    localWindow.findViewById(R.id.progress);
                    // upingname is assigned only here, so UPDATATEXT must be preceded by
                    // BeginUpdate.
                    upingname = (TextView) localWindow.findViewById(R.id.upingname);
                    Button cancel = (Button) localWindow.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only sets a flag and closes the dialog; the upload flow has to read
                            // sharebecancel to stop.
                            sharebecancel = true;
                            dlgs.cancel();
                        }
                    });
                    break;
                case UPDATATEXT:
                    upingname.setText(displaytext);
                    break;
                case SHARE: // 上传完成弹出可分享的dialog   分享收集数据
                    GlobalParam.tourDataUpdate(8);
                    Log.e("showShare", "shareurl=" + shareurl);
                    showShare(shareurl);
                    break;
                case SHAREFAL:
                    Toast.makeText(ShowFootPrint_SdkMap.this, getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Receives list events from the adapter and web interface. It stores what it needs in fields
     * and posts a code to handler, which skips the work if the activity is finishing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("WEB_INTERFACE_EVNET")) {
                // When the extra is missing the type defaults to 1.
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                Log.e("ShowFootPrint_SdkMap", "mBroadcastReceiver type=" + type);
                switch (type) {
                    case TourWebAppInterface.ACTION_TYPE_LOAD_FOOTLINE_DATA_FINISH:
                        // The load-finished event posts 1014, which runs readNetworkFootlineData
                        // again now that the file can exist.
                        Message msg = handler.obtainMessage();
                        msg.what = 1014;
                        handler.sendMessage(msg);
                        break;
                    case TourWebAppInterface.ACTION_TYPE_FOOTLINE_EVENT:
                        Log.e("ShowFootPrint_SdkMap", "添加足迹点");
                        // The event id and type are kept in fields because footLineEvent reads
                        // them from there, not from the message. A second broadcast before the
                        // message is handled replaces them.
                        lastEventId = intent.getIntExtra("FOOT_LINE_EVENT_ID", -1);
                        lastEventType = intent.getIntExtra("FOOT_LINE_EVENT_TYPE", -1);
                        Log.e("ShowFootPrint_SdkMap", "添加足迹点 lastEventId=" + lastEventId);
                        Log.e("ShowFootPrint_SdkMap", "添加足迹点 lastEventType=" + lastEventType);
                        Message msg2 = handler.obtainMessage();
                        msg2.what = 1015;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    LinearLayout ll_save;

    ImageButton menu_back;

    AlertDialog AlertDialog;


    /**
     * Feeds the given JSON to JXJson, which fills updataList.
     */
    private void getallUploaddata(String jsondata) {
        JXJson(jsondata);
    }

    /**
     * Parses a JSON array of flat objects and, for every "name" whose value contains "jpg" or
     * "amr", appends the line folder plus that value to updataList. For example,
     * [{"id":"7","name":"1700.jpg"}] adds <folder>1700.jpg. A parse error ends the loop, and
     * entries added before it stay.
     */
    public void JXJson(String json) {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            reader.beginArray();
            while (reader.hasNext()) {
                String name = "";
                String value = "";
                reader.beginObject();

                while (reader.hasNext()) {
                    // nextString is used for every value, so a value that is not a string or
                    // number throws and ends parsing.
                    name = reader.nextName().toString();
                    value = reader.nextString().toString();
                    if (name.equals("name")) {
                        if (value.contains("jpg")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(getTraceLine()) + value);
                        } else if (value.contains("amr")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(getTraceLine()) + value);
                        }

                    }

                }
                reader.endObject();
            }
            reader.endArray();
        } catch (Exception e) {
            // malformed data is ignored, the reader is closed in finally
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Builds the JSON array of {"id","name"} objects that JXJson reads, walking every action of
     * every point. Images are named <timestamp>.jpg and audio <timestamp>.amr. The first image
     * also sets showdisplaypath.
     */
    private String getallactionnamejson(String id) {
        TraceLine traceline = getTraceLine();
        int size = traceline.size();
        String msg = "";
        for (int i = 0; i < size; i++) {
            TracePoint tp = traceline.getTracePoint(i);
            int count = tp.getsize();
            for (int j = 0; j < count; j++) {
                TraceAction ta = tp.getTraceAction(j);
                String strShow = null;
                if (ta.getType() == 0) {
                    strShow = ta.getTimeStamp() + ".jpg";
                    if (showdisplaypath.equals("")) {
                        showdisplaypath = DefinitionAdv.getTraceLineFolder(getTraceLine()) + strShow;
                    }
                } else if (ta.getType() == 1) {
                    strShow = ta.getTimeStamp() + ".amr";
                }
                // Each entry is prefixed with a comma, so the leading comma has to be removed when
                // the array is closed.
                msg += ",{\"id\":\"" + id + "\",\"name\":\"" + strShow + "\"}";
            }
        }

        // replaceFirst removes only that leading comma. For example, ",{a},{b}" becomes
        // "[{a},{b}]", and an empty result becomes "[]".
        msg = "[" + (msg.length() > 1 ? msg.replaceFirst(",", "") : msg) + "]";

        return msg;
    }

    /**
     * Posts a code to handlerup. The work runs on the main thread, where that handler was created,
     * whichever thread calls this.
     */
    private void sendMessage(int send) {
        Message msg = handlerup.obtainMessage();
        msg.what = send;
        handlerup.sendMessage(msg);
    }


    private void btnPlayEvent() {
        banBtnStatus();
        if (animalopen) {
            animalopen = false;
        } else {
            animalopen = true;
        }

    }


    /**
     * Stops animationDrawable if one has been set; otherwise does nothing.
     */
    private void Interpretationclose() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    private void Interpretationopen() {
    }

    Window localWindow;
    TextView upingname;

    /**
     * Opens a full-screen custom dialog with the yidongwangluo text. Cancel only closes it. OK
     * closes it, opens NewGuidMapActivity_SdkMapNew and finishes this screen.
     */
    private void forgprsremind() {
        // custom dialog
        LayoutInflater inflater = LayoutInflater.from(ShowFootPrint_SdkMap.this);
        final View textEntryView = inflater.inflate(R.layout.guidfootnotoopen, null);
        Window window = null;
        RelativeLayout layout = null;
        layout = (RelativeLayout) textEntryView.findViewById(R.id.dialog_view);
        infoDialog = new Dialog(ShowFootPrint_SdkMap.this, R.style.loading_dialog);
        // The content view fills the dialog in both directions with FILL_PARENT.
        infoDialog.setContentView(layout, new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));
        window = infoDialog.getWindow();
        window.setWindowAnimations(R.style.AnimationDialog);

        infoDialog.show();

        TextView contitle = (TextView) window.findViewById(R.id.contitle);
        contitle.setText(getResources().getString(R.string.yidongwangluo));
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.cancel();
            }
        });
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.goontakephoto));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.cancel();
                Intent mainIntent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                startActivity(mainIntent);
                ShowFootPrint_SdkMap.this.finish();
            }
        });

    }

    /**
     * Records the given position in currentFootIndex. After a 400 ms delay it pauses the shared
     * RingPlayer, but only when its play mode is 0 and its state is 1 at that moment.
     */
    private void changePointPlay(int playid, int position) {
        currentFootIndex = position;
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {

            public void run() {
                if (RingPlayer.getShareRingPlayer().getPlayMode() == 0
                        && RingPlayer.getShareRingPlayer().state() == 1)
                    RingPlayer.getShareRingPlayer().pausePlayback();
            }

        }, 400);

        banBtnStatus();
    }

    /**
     * Recomputes the line distance only for lines whose type is not 1, and only when a line is
     * loaded.
     */
    public void initView() {
        if (type != 1 && currentTraceLine != null)
            currentTraceLine.resetLineDist();
    }

    /**
     * Builds the list from the current line and hides the loading animation. It returns early when
     * no line is loaded, which leaves footLineAdapter null.
     */
    private void initDataSource() {
        Log.e("ShowFootPrint_SdkMap", "initDataSource called  ");

        if (currentTraceLine == null) {
            return;
        }

        // Every type other than 0 builds the adapter with the selected flag on.
        boolean bSelected = false;
        if (type != 0)
            bSelected = true;

        // Pointing the static list at the line's own list again matters after asynLoadJsonObject
        // has swapped currentTraceLine for a newly parsed line.
        actionList = currentTraceLine.actionList;

        Log.e("ShowFootPrint_SdkMap", "initDataSource called  actionList size = " + actionList.size());

        // The map entry in the list is enabled only when the line has at least one point.
        boolean bMapShow = (currentTraceLine.pointList.size() > 0) ? true : false;

        footLineAdapter = new CustomFootLineAdapter(this, actionList, lineMd5, bSelected, bMapShow);
        listView.setAdapter(footLineAdapter);

        // show map action
        footLineAdapter.setTopButtonPressListener(new CustomFootLineAdapter.TopButtonPressListener() {
            @Override
            public void onTopButtonPress() {
                // The top button scrolls back to the first row, and only when there are actions.
                if (actionList != null && actionList.size() > 0) listView.setSelection(0);
            }

            @Override
            public void gotoMap() {
                gotoMapActivity();
            }
        });

        // Stops the loading animation only if it is visible, which is the state
        // readNetworkFootlineData left it in.
        if (mAsyncLoadAnimView.getVisibility() == View.VISIBLE) {
            mAsyncLoadAnimView.setVisibility(View.GONE);
            mAsyncLoadAnimView.stopAnim();
        }
    }

    // read the downloaded network trace line
    public void readNetworkFootlineData() {
        // Takes one of three paths. With no file it shows the animation and asks TraceCollection
        // to load the points. With a file but no points it parses the file on a worker thread.
        // Otherwise it builds the list at once.
        String strFilePath = DefinitionAdv.getNetworkFootPath() + lineMd5;

        // The missing-file path returns at once; the load-finished broadcast later brings control
        // back here through code 1014.
        if (!new File(strFilePath).exists()) {
            mAsyncLoadAnimView.setVisibility(View.VISIBLE);
            mAsyncLoadAnimView.startAnim();
            TraceCollection.startLoadTracePoints(lineMd5);
            return;
        }

        // point list is empty, means no draw map. need load in work thread
        if (currentTraceLine.pointList.size() < 1) {
            // The animation is started only if still hidden, so a second pass through this method
            // does not restart it.
            if (mAsyncLoadAnimView.getVisibility() == View.GONE) {
                mAsyncLoadAnimView.setVisibility(View.VISIBLE);
                mAsyncLoadAnimView.startAnim();
            }
            asynLoadJsonObject();
            return;
        } else {
            initDataSource();
        }
    }

    /**
     * Parses the network file off the main thread, registers the result with TraceCollection and
     * makes it the current line. It then posts EVENT_LOAD_DATA_COMPLETED so initDataSource runs on
     * the main thread.
     */
    private void asynLoadJsonObject() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TraceLine traceLine = TraceCollection.getNetworkTraceLine(DefinitionAdv.getNetworkFootPath() + lineMd5);
                if (traceLine != null) {
                    TraceCollection.getInstance().addNetworkTraceLine(lineMd5, traceLine);
                    currentTraceLine = traceLine;
                }
                // The message is posted even when parsing returned null; initDataSource then works
                // with whatever currentTraceLine still holds.
                Message message = handler.obtainMessage();
                message.what = EVENT_LOAD_DATA_COMPLETED;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Codes handler uses for load results: COMPLETED builds the adapter, and COMPLETED2 re-binds
     * it after images were added.
     */
    public static final int EVENT_LOAD_DATA_COMPLETED = 1900;
    public static final int EVENT_LOAD_DATA_COMPLETED2 = 1901;

    /**
     * Registers this screen with the shared RingPlayer for each visible period, matching the
     * removal in onPause. The first resume loads the data; later resumes only redraw the list so
     * results from sub-activities appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        RingPlayer.getShareRingPlayer().addListenerSelf(ShowFootPrint_SdkMap.this);
        banBtnStatus();
        // A local line (type 0) that is missing leaves the list empty; every other type goes
        // through readNetworkFootlineData.
        if (footLineAdapter == null) {
            if (type == 0) {
                if (currentTraceLine != null)
                    initDataSource(); // 加载本地数据
            } else {
                readNetworkFootlineData();
            }
        } else
            footLineAdapter.notifyDataSetChanged();
    }

    /**
     * Playback in mode 0 is stopped when the screen leaves the foreground, and this screen stops
     * listening to the player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0)
            RingPlayer.getShareRingPlayer().stopPlayback("ShowFootPrint onPause()");
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
    }

    /**
     * Listens only for "WEB_INTERFACE_EVNET", the same action string the receiver checks.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        // 注册广播
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            registerReceiver(mBroadcastReceiver, myIntentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Unregisters the receiver and releases the author bitmap before calling the superclass.
     */
    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped and any error is only printed.
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (autherBmp != null) {
            autherBmp.recycle();
            autherBmp = null;
        }
        super.onDestroy();
    }

    /**
     * With no line loaded this returns a JSON object with an empty "Info" array instead of null.
     */
    public String getCurrentFootLineJson() {
        if (currentTraceLine != null)
            return currentTraceLine.getFootLineJson();
        else
            return "{\"Info\":[]}";
    }

    public String getCurrentFootJson() {
        if (currentTraceLine != null) {
            return currentTraceLine.getFootLineJson2();
        } else {
            return "{\"Info\":[]}";
        }
    }

    /**
     * Builds a JavaScript snippet that defines ft with getters for the title, the foot JSON and
     * the icon file name, sets a myMd5 variable, and defines window.Android.getTraceInfo. Each
     * value is placed inside single quotes in the script text.
     */
    private String getOfflineJs() {
        String lineSep = System.getProperty("line.separator");
        String js = "var ft = {};" + lineSep + "ft.getTraceTitle=function(){return '" + getCurrentTitle() + "'} ";
        js += lineSep + "ft.getCurrentFoot=function(){return '" + getCurrentFootJson() + "'}";
        js += lineSep + "ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName() + ".png'}";
        js += lineSep + " var myMd5='" + getTraceLine().getTraceLineMd5() + "';" + lineSep;
        // getTraceInfo returns the output of getFootLineJson, while ft.getCurrentFoot returns the
        // output of getFootLineJson2.
        return js + "window.Android.getTraceInfo=function(){return '" + getCurrentFootLineJson() + "';}" + lineSep;
    }

    /**
     * Of the RingPlayer callbacks only onOnlinePlayStop changes the UI; the others here are empty.
     */
    @Override
    public void onOnlinePlayStart(String path) {

    }

    @Override
    public void onPauseEvent(String path, float audio_total_time) {

    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * only called when onlineplaystop,only change img_play
     */
    @Override
    public void onOnlinePlayStop() {
        // When online playback stops, the play icons on screen go back to their idle image.
        audioStopPlay();
    }

    /**
     * Walks the rows now attached to the list and resets any img_audio icon to re_play. Rows
     * without that view, such as photo or text rows, are skipped; rows that are not attached get
     * their icon when the adapter binds them again.
     */
    private void audioStopPlay() {
        int firstItemPosition = listView.getFirstVisiblePosition();
        // getChildCount is the number of attached child views, so the loop index is a child index,
        // not an adapter position.
        int lastItemePosition = listView.getChildCount();
        int i = 1;
        for (i = 0; i < lastItemePosition; i++) {
            View childAt = listView.getChildAt(i);
            if (childAt == null)
                continue;
            ImageView img_audio = (ImageView) childAt.findViewById(R.id.img_audio);
            if (img_audio == null)
                continue;
            img_audio.setImageResource(R.drawable.re_play);
        }
    }

    @Override
    public void onError(int error) {
    }

    private void banBtnStatus() {
    }

    /**
     * Gives other code the static current line; it may be null.
     */
    public TraceLine getTraceLine() {
        return currentTraceLine;
    }

    public boolean isSnapsshot() {
        return false;
    }

    /**
     * @Title: traceLineTitleEdit
     * @Description: edit tracelline title
     */
    private void traceLineTitleEdit() {

        // Opens an edit dialog filled with the current title. OK saves the text through
        // setCurrentTitle, and both buttons close the dialog and hide the keyboard.
        gpsfalseDialog = new AlertDialog.Builder(this).create();
        gpsfalseDialog.show();
        Window window = gpsfalseDialog.getWindow();

        window.setContentView(R.layout.dialog_for_edit_note);
        // An AlertDialog blocks the soft keyboard for its window by default; clearing
        // FLAG_ALT_FOCUSABLE_IM after show() lets the EditText receive input.
        gpsfalseDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setCurrentTitle(not_text.getText().toString());
                gpsfalseDialog.cancel();
                hideIMM();
            }
        });
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gpsfalseDialog.cancel();
                hideIMM();
            }
        });
        TextView forguid = (TextView) window.findViewById(R.id.forguid);
        if (forguid != null)
            forguid.setText(getString(R.string.trace_line_edit));

        // not_text is a shared field; hideIMM uses its window token, so it must be called only
        // after one of the edit dialogs has set it.
        not_text = (EditText) window.findViewById(R.id.not_text);
        not_text.setFocusable(true);
        not_text.setText(getCurrentTitle());
        gpsfalseDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        not_text.requestFocus();

        // Opens the soft keyboard for the field right away instead of waiting for a tap.
        InputMethodManager inputManager = (InputMethodManager) not_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(not_text.getText().length(), InputMethodManager.HIDE_NOT_ALWAYS);// 弹出输入法
        inputManager.showSoftInput(not_text, 0);
    }

    EditText not_text;

    /**
     * Edits the note of the action whose id is given as text. edids is parsed as a long, so a
     * non-numeric value throws NumberFormatException. OK writes the note, updates the line's last
     * update time and saves all action data.
     */
    private void Dialogforgetnotes(String content, final String edids) {

        gpsfalseDialog = new AlertDialog.Builder(this).create();
        gpsfalseDialog.show();
        Window window = gpsfalseDialog.getWindow();

        window.setContentView(R.layout.dialog_for_edit_note);
        gpsfalseDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        not_text = (EditText) window.findViewById(R.id.not_text);
        not_text.setFocusable(true);

        TraceLine tTline = getTraceLine();
        if (tTline != null) {
            // The action is looked up by id through the line, so the lookup does not depend on
            // list positions.
            TraceAction tAction = tTline.getTracePointForgetAction(Long.parseLong(edids));
            if (tAction != null) {
                not_text.setText(tAction.getActionNote());
            }
        }

        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String content = not_text.getText().toString();

                TraceLine tTline = getTraceLine();
                if (tTline != null) {
                    TraceAction tAction = tTline.getTracePointForgetAction(Long.parseLong(edids));
                    if (tAction != null) {
                        tAction.setActionNote(content);
                    }
                    tTline.setLastUpdateTimer(DateUtil.getMillis());
                    tTline.saveAllActionData();
                }
                gpsfalseDialog.cancel();
            }
        });
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gpsfalseDialog.cancel();
            }
        });
    }

    /**
     * Does nothing for network lines (type 1) or when no line is loaded. Otherwise it writes the
     * title to the line config and shows it in the header.
     */
    private void setCurrentTitle(String text) {
        if (type == 1)
            return;

        if (currentTraceLine != null) {
            currentTraceLine.setLineTitle(text);
            // The last update time is set to 0 here, while other edits set it to the current time
            // with DateUtil.getMillis.
            currentTraceLine.setLastUpdateTimer(0);
            currentTraceLine.saveConfigData();
            txt_title.setText(text);
        }
    }

    private String getCurrentTitle() {
        if (currentTraceLine != null)
            return currentTraceLine.getLineTitle();
        else
            return "";
    }

    /**
     * Applies the results of the note, title, picture, crop and camera screens started from this
     * activity. A result code of 0, Activity.RESULT_CANCELED, is ignored in every branch that
     * checks it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NOTE_REQUESTONE:        // modify action title
                Log.e(TAG, "NOTE_REQUESTONE returned resultCode=" + resultCode);
                // Only result code 2000 applies the edited note; any other non-zero code leaves
                // the action unchanged.
                if (resultCode == 0)
                    return;
                else if (2000 == resultCode) {
                    TraceAction action = (TraceAction) data.getSerializableExtra("action");
                    String actionNote = action.getActionNote();
                    if (currentTraceLine != null) {
                        isModify = true;
                        // actionList is the line's own list, so setting the note here changes the
                        // data that saveAllActionData writes.
                        actionList.get(lastEventId).setActionNote(actionNote);
                        currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
                        currentTraceLine.saveAllActionData();

                        footLineAdapter.resetData(currentTraceLine.actionList);
                        footLineAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case NOTE_REQUESTONE_ADD: // add one text action to list
                Log.e(TAG, "NOTE_REQUESTONE_ADD returned resultCode=" + resultCode);
                if (resultCode == 0) {
                    return;
                }
                // A new note becomes a type 2 action stamped with the current time and is placed
                // at getInsertIndex. For example, with 5 actions and lastEventId 2 it goes in at
                // index 2 and the old item 2 moves to 3; with lastEventId 7 it is appended.
                TraceAction action = (TraceAction) data.getSerializableExtra("action");
                isModify = true;
                Log.e(TAG, "NOTE_REQUESTONE_ADD 插入一个note = " + action.getActionNote());
                action.setType(2);
                action.setTimeStamp(System.currentTimeMillis());
                int tInserIndex = getInsertIndex();
                Log.e(TAG, " currentTraceLine.actionList.size() " + currentTraceLine.actionList.size() + " index " + tInserIndex);
                if (tInserIndex >= currentTraceLine.actionList.size())
                    currentTraceLine.actionList.add(action);
                else if (tInserIndex < currentTraceLine.actionList.size())
                    currentTraceLine.actionList.add(tInserIndex, action);
                currentTraceLine.saveAllActionData();

                footLineAdapter.resetData(currentTraceLine.actionList);
                footLineAdapter.notifyDataSetChanged();
                break;
            case NOTE_REQUESTONE_ADD_TITLE:
                Log.e(TAG, "NOTE_REQUESTONE_ADD_TITLE returned resultCode=" + resultCode);
                if (resultCode == 0) {
                    return;
                }
                isModify = true;
                TraceAction action3 = (TraceAction) data.getSerializableExtra("action");
                String actionNote = action3.getActionNote();
                // An empty note leaves the title unchanged.
                if (actionNote.length() > 0) {
                    setCurrentTitle(actionNote);
                }
                break;
            case PICTURESELECT:
                Log.e("timetime", "4 ssss" + System.currentTimeMillis());
                Log.e(TAG, "PICTURESELECT returned resultCode=" + resultCode);
                if (resultCode == 0) {
                    return;
                }

                // Scaling and copying the chosen images runs in ImageAddTask so it stays off the
                // main thread.
                ArrayList<String> list = data.getExtras().getStringArrayList("list");
                isModify = true;

                new ImageAddTask().execute(list);
                break;
            case PICTURESELECT_CROPIMAGE:
                Log.e(TAG, "PICTURESELECT_CROPIMAGE returned resultCode=" + resultCode);
                if (resultCode == 0)
                    return;
                // tmp_file was set and cleared just before the crop started, so an existing file
                // here is the new crop output.
                if (tmp_file.exists() && tmp_file.isFile()) {
                    Log.e(TAG, "tmp_file.exists()");

                    isModify = true;
                    // singleImageType decides whether the crop replaces the cover or the user
                    // icon, and the matching view is reloaded with forced reading.
                    if (singleImageType == 0) {
                        currentTraceLine.setFrontCoverPathWithPath(tmp_file.getAbsolutePath());
                        resetCover(true);
                    } else if (singleImageType == 1) {
                        currentTraceLine.setFrontIconPathWithPath(tmp_file.getAbsolutePath(), this);
                        resetIcon(true);
                    }
                }
                break;
            case PICTURESELECT_ADDCOVER:
                // This branch marks the line as modified before checking whether the picker was
                // cancelled.
                isModify = true;
                Log.e(TAG, "PICTURESELECT_ADDCOVER returned resultCode=" + resultCode);
                if (resultCode == 0) {
                    return;
                }
                ArrayList<String> selectedlist = data.getExtras().getStringArrayList("list");
                Log.e(TAG, "PICTURESELECT_ADDCOVER returned1");

                if (selectedlist != null && selectedlist.size() >= 1) {
                    String strFilePath = selectedlist.get(0);
                    Log.e(TAG, "PICTURESELECT_ADDCOVER strFilePath = " + strFilePath);

                    // The chosen image is cropped into crop.jpg in the temp folder. The result
                    // comes back as PICTURESELECT_CROPIMAGE.
                    Uri uri = Uri.fromFile(new File(strFilePath));

                    String path = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
                    if (!FileUtil.fileExist(path)) {
                        try {
                            FileUtil.createFolders(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Any old crop.jpg is deleted first so the crop branch's existence check
                    // reflects only this crop.
                    path += "crop.jpg";
                    tmp_file = new File(path);
                    FileUtil.delFile(path);

                    if (uri != null) {
                        // Covers are cropped to 900x360 and icons to 200x200; any other
                        // singleImageType value starts no crop.
                        int iWidth2 = 900;
                        int iHeight2 = 360;

                        if (singleImageType == 0) {
                            startPhotoZoom(uri, tmp_file, iWidth2, iHeight2, PICTURESELECT_CROPIMAGE);
                        } else if (singleImageType == 1) {
                            startPhotoZoom(uri, tmp_file, 200, 200, PICTURESELECT_CROPIMAGE);
                        }
                    }
                }
                break;


            // The camera photo is always cropped as an icon (200x200) into icon.jpg; the camera
            // choice has already set singleImageType to 1, so the crop branch applies it to the
            // icon.
            case TAKE_PHOTO_REQUEST_CODE_ADDCAMERA:
                if (resultCode == 0) {
                    return;
                }
                isModify = true;
                String takedpicture = CameraUtil.getCurrentImgPath();
                Uri uri = Uri.fromFile(new File(takedpicture));
                String path = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
                if (!FileUtil.fileExist(path)) {
                    try {
                        FileUtil.createFolders(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                path += "icon.jpg";
                tmp_file = new File(path);
                FileUtil.delFile(path);
                if (uri != null) {
                    startPhotoZoom(uri, tmp_file, 200, 200, PICTURESELECT_CROPIMAGE);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Crop output file shared by the picker or camera branch that starts a crop and the crop
     * branch that reads it.
     */
    private File tmp_file;

    /**
     * Starts the system crop activity on uri with a fixed output size, writing a JPEG to out; the
     * result returns under tmpType.
     */
    public void startPhotoZoom(Uri uri, File out, int iWidth, int iHeight, int tmpType) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY 是宽高的比例
        intent.putExtra("aspectX", 100);
        // The aspect ratio is expressed as 100 to a scaled height. For 900x360, 100*360/900.0 =
        // 40, so 100:40; for 200x200 it is 100:100.
        intent.putExtra("aspectY", (int) (100 * iHeight / (float) iWidth));
        // outputX,outputY 是剪切的图片的宽高
        intent.putExtra("outputX", iWidth);
        intent.putExtra("outputY", iHeight);
        intent.putExtra("scale", true);

        Uri urioutput = Uri.fromFile(out);

        intent.putExtra("output", urioutput);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, tmpType);
    }

    /**
     * New actions go at the position of the item whose button raised the event, which pushes that
     * item down by one; an index past the end appends.
     */
    public int getInsertIndex() {
        return lastEventId;
    }

    /**
     * One listener for the header views, chosen by view id. Both the title text and its pencil
     * open the title editor, the icon opens the camera or album dialog, and the cover button opens
     * the cover picker.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_title:
                    Log.e(TAG, "txt_title called ");
                    modifyTitle();
                    break;
                case R.id.btn_modify_title:
                    modifyTitle();
                    break;
                case R.id.user_icon:
                    Log.e(TAG, "user_icon called ");
                    selectPictureAlertDialog.show();
                    break;
                case R.id.btn_modify_cover:
                    Log.e(TAG, "btn_modify_cover called ");
                    modifyCover();
                    break;
            }
        }
    };

    /**
     * Set by the edit paths; quit() always prompts while it is true. footLineEvent clears it at
     * the start of each event, so quit() also compares the save folder with the backup.
     */
    private boolean isModify = false;

    ImageView btn_modify_cover;
    TextView tv_footline_info;
    ImageView btn_modify_title;
    ImageView ivUser_icon;
    TextView txt_title;
    ImageView user_icon;
    private Dialog selectPictureAlertDialog;

    /**
     * Opens the single-select picker under a "select for cover" title, offering this line's own
     * images. singleImageType is set to 0 so the crop result becomes the cover.
     */
    private void modifyCover() {
        Log.e(TAG, "btn_modify_cover called ");

        Intent intent = new Intent(ShowFootPrint_SdkMap.this, PictureSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        bundle.putString("TITLE", getResources().getString(R.string.select_for_cover));
        Map<String, List<String>> tmpPicList = getPictureList();
        if (tmpPicList.size() > 0) {
            bundle.putSerializable("MAPENTRY", (Serializable) (tmpPicList));
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, PICTURESELECT_ADDCOVER);

        // The result is delivered only after this method returns, so setting the type after
        // starting the picker still takes effect.
        singleImageType = 0;
    }

    /**
     * Opens the note editor filled with the current title; the result returns as
     * NOTE_REQUESTONE_ADD_TITLE and becomes the new title if it is not empty.
     */
    private void modifyTitle() {
        Intent intent = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
        if (currentTraceLine != null) {
            Bundle bundle = new Bundle();
            bundle.putString("editnote", currentTraceLine.getLineTitle());
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, NOTE_REQUESTONE_ADD_TITLE);
    }

    /**
     * Returns a map with one key, the storylistimg string, holding the image paths of the line's
     * type 0 actions in list order; with no line the list is empty.
     */
    private Map<String, List<String>> getPictureList() {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> list = new ArrayList<String>();
        if (currentTraceLine != null) {
            List<TraceAction> action_list = currentTraceLine.actionList;
            String lineMd5 = currentTraceLine.getTraceLineMd5();
            for (int i = 0; i < action_list.size(); i++) {
                TraceAction action = action_list.get(i);
                Log.e(TAG, "i" + i + " action.getType()" + action.getType());
                if (action.getType() == 0) {
                    list.add(action.getActionImagePath(lineMd5));
                }
            }

        }

        String key = getResources().getString(R.string.storylistimg);
        Log.e(TAG, "list=" + list.size());
        map.put(key, list);
        return map;
    }


    //action may be changed, so post to main thread to change adapter
    class ImageAddTask extends AsyncTask<Object, Object, Object> {
        /**
         * Copies the picked images into the line folder on a worker thread, inserts one image
         * action per copy and saves. It then posts EVENT_LOAD_DATA_COMPLETED2 so the main thread
         * rebinds the adapter.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            ArrayList<String> list = (ArrayList<String>) params[0];
            // The early return posts no message, so the list is not refreshed when there is
            // nothing to add.
            if (null == list || currentTraceLine == null) {
                return true;
            }
            String footfolder = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5());
            int insertIndex = getInsertIndex();
            int recordNum = 0;
            for (int i = 0; i < list.size(); i++) {

                // The copy is named after the MD5 of the source path. Picking the same file twice
                // writes the same file name twice and adds two actions that share it.
                String jpgFileName = MD5Util.getStringMd5(list.get(i));
                String strDestination = footfolder + jpgFileName + ".jpg";
                if (FileUtil.fileExist(list.get(i))) {
                    // Each copy is scaled so its longer side is at most 1200; the returned bitmap
                    // is used only for its size and is then recycled.
                    Bitmap bitmap = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), strDestination, 1200);
                    if (bitmap != null) {
                        TraceAction action = new TraceAction();
                        action.setType(0);
                        action.setTimeStamp(System.currentTimeMillis());
                        action.actionFileName = jpgFileName + ".jpg";
                        action.setImageWidth(bitmap.getWidth());
                        action.setImageHeight(bitmap.getHeight());
                        // Offsetting by recordNum keeps the picked images in order: with
                        // insertIndex 3 and three images they land at 3, 4 and 5. Sources that are
                        // missing or fail to scale do not advance the offset.
                        int tIndex = insertIndex + recordNum;
                        if (tIndex >= currentTraceLine.actionList.size())
                            currentTraceLine.actionList.add(action);
                        else if (tIndex < currentTraceLine.actionList.size())
                            currentTraceLine.actionList.add(tIndex, action);
                        recordNum++;

                        if (!bitmap.isRecycled())
                            bitmap.recycle();
                    }

                }

            }


            Log.e(TAG, "footLineAdapter notifyDataSetChanged called1 recordNum=" + recordNum);
            // Action data is saved only if at least one image was added.
            if (recordNum > 0) {
                currentTraceLine.saveAllActionData();
            }
            Log.e(TAG, "footLineAdapter notifyDataSetChanged called1");

            Message msg = handler.obtainMessage();
            msg.what = EVENT_LOAD_DATA_COMPLETED2;
            handler.sendMessage(msg);

            return true;
        }
    }

    /**
     * Same insertion as ImageAddTask, but run on the calling thread, and it refreshes the adapter
     * directly, so footLineAdapter must already exist.
     */
    private void insertImg(ArrayList<String> list) {
        Log.e(TAG, "PICTURESELECT returned1");
        if (null == list || currentTraceLine == null) {
            return;
        }
        // Here a separator is added after the foot folder before the file name.
        String footfolder = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5()) + File.separator;
        int insertIndex = getInsertIndex();
        int recordNum = 0;
        for (int i = 0; i < list.size(); i++) {
            Log.e(TAG, "i=" + i + list.get(i));
            String jpgFileName = MD5Util.getStringMd5(list.get(i));
            String strDestination = footfolder + jpgFileName + ".jpg";
            if (FileUtil.fileExist(list.get(i))) {
                Bitmap bitmap = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), strDestination, 1200);
                if (bitmap != null) {
                    TraceAction action = new TraceAction();
                    action.setType(0);
                    action.setTimeStamp(System.currentTimeMillis());
                    action.actionFileName = jpgFileName + ".jpg";
                    action.setImageWidth(bitmap.getWidth());
                    action.setImageHeight(bitmap.getHeight());
                    int tIndex = insertIndex + recordNum;
                    if (tIndex >= currentTraceLine.actionList.size())
                        currentTraceLine.actionList.add(action);
                    else if (tIndex < currentTraceLine.actionList.size())
                        currentTraceLine.actionList.add(tIndex, action);
                    recordNum++;

                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                }
            }
        }

        if (recordNum > 0) {
            currentTraceLine.saveAllActionData();
        }
        footLineAdapter.resetData(currentTraceLine.actionList);
        footLineAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the single-select picker with no preset images; the result goes through
     * PICTURESELECT_ADDCOVER, and singleImageType 1 makes its crop the user icon.
     */
    private void openAlbum() {
        Intent intent = new Intent(this, PictureSelectActivity.class);
        // 设置是否单次选择,
        // 单次选择则bundle=true,否则bundle=false
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, PICTURESELECT_ADDCOVER);

        singleImageType = 1;
    }

    /**
     * Handles the list event stored by the receiver, acting on actionList at lastEventId. Some
     * kinds change data at once; others start a picker, a recorder or the note editor whose result
     * is applied later.
     */
    private void footLineEvent() {
        if (lastEventId != -1 && lastEventType != -1 && actionList != null) {
            Log.e(TAG, "lastEventId " + lastEventId + "  lastEventType " + lastEventType);
            if (lastEventId<0)
                return;
            // Cleared at the start of each event; only the kinds that change data at once set it
            // again.
            isModify = false;
            switch (lastEventType) {
                case CustomFootLineAdapter.Item_Modify: //modify
                    isModify = true;
                    itemModifyEvent();
                    break;
                case CustomFootLineAdapter.Item_Rotate: // rotate
                    Log.e(TAG, "Item_Rotate start" + lastEventId);
                    isModify = true;
                    itemRotateEvent();
                    Log.e(TAG, "Item_Rotate end" + lastEventId);
                    break;
                // The neighbour index is lastEventId minus or plus one;
                // currentTraceLine.exchangeActionListAll performs the swap.
                case CustomFootLineAdapter.Item_exchange_prev: // exchange with previous
                    isModify = true;
                    Log.e("test", "Item_exchange_prev " + lastEventId);
                    itemExchangePosition(lastEventId, lastEventId - 1);
                    break;
                case CustomFootLineAdapter.Item_exchange_next: // exchange with next
                    isModify = true;
                    Log.e("test", "Item_exchange_next " + lastEventId);
                    itemExchangePosition(lastEventId, lastEventId + 1);
                    break;
                case CustomFootLineAdapter.Item_Add_Photo: // add photo
                    // The picked images are inserted at lastEventId once the picker returns
                    // PICTURESELECT.
                    Intent intent3 = new Intent(this, PictureSelectActivity.class);
                    startActivityForResult(intent3, PICTURESELECT);
                    break;
                case CustomFootLineAdapter.Item_Add_Record: // add audio
                    // Records into a fixed temp.amr file; onRecordSave turns the saved path into
                    // an audio action of this line.
                    final String tRecordFile = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp.amr";

                    RecordAudioDialog recordDialog = new RecordAudioDialog(ShowFootPrint_SdkMap.this, tRecordFile);
                    recordDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
                        @Override
                        public void onRecordSave(String path) {
                            Log.e(TAG, "onRecordSave called file " + path);
                            isModify = true;
                            TraceAction action = TraceAction.getAudioAction(path, currentTraceLine.getTraceLineMd5());
                            if (action == null || currentTraceLine == null)
                                return;
                            // Unlike the image path, the recording goes exactly at the event index
                            // or is appended when that index is past the end.
                            int insertIndex = getInsertIndex();
                            if (insertIndex >= currentTraceLine.actionList.size())
                                currentTraceLine.actionList.add(action);
                            else
                                currentTraceLine.actionList.add(insertIndex, action);
                            currentTraceLine.saveAllActionData();
                            footLineAdapter.resetData(currentTraceLine.actionList);
                            footLineAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onRecordDialogShow() {
                            Log.e(TAG, "onRecordDialogShow called");
                        }

                        @Override
                        public void onRecordDialogDismiss() {
                            Log.e(TAG, "onRecordDialogDismiss called");
                        }

                        @Override
                        public void onPressTooShort() {
                            Log.e(TAG, "onPressTooShort called");
                        }
                    });
                    recordDialog.show();
                    break;
                // "emptyok" is passed so the note editor also accepts an empty text.
                case CustomFootLineAdapter.Item_Add_Note: // add text
                    Intent intent1 = new Intent(this, NoteAddTraceAction.class);
                    intent1.putExtra("emptyok", true);
                    startActivityForResult(intent1, NOTE_REQUESTONE_ADD);
                    break;
                case CustomFootLineAdapter.Item_Play: // play audio
                    itemAudioClick();
                    break;
                // Only marks the line as modified and redraws the list.
                case CustomFootLineAdapter.Item_toparea:
                    isModify = true;
                    footLineAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays or stops the audio of the item at lastEventId. Pressing the item that is playing stops
     * it and clears currentPlayPath; any other item starts online playback.
     */
    private void itemAudioClick() {
        if (actionList == null || currentTraceLine == null)
            return;
        String strAudio = "";
        // The first path tried is <line folder><timestamp>.amr; when no such file exists, the
        // action's own audio path is used instead.
        String clickId = "" + actionList.get(lastEventId).getTimeStamp();
        strAudio = DefinitionAdv.getTraceLineFolder(currentTraceLine) + clickId + ".amr";
        Log.e("itemAudioClick", "itemAudioClick strAudio=" + strAudio + " clickId=" + clickId);
        if (FileUtil.fileExist(strAudio)) {
            Log.e("itemAudioClick", "itemAudioClick strAudio exist");
        } else {
            Log.e("itemAudioClick", "itemAudioClick strAudio not exist");
            strAudio = actionList.get(lastEventId).getActionAudioPath(currentTraceLine.getTraceLineMd5());
            Log.e("itemAudioClick", "itemAudioClick again strAudio=" + strAudio);
            if (FileUtil.fileExist(strAudio)) {
                Log.e("itemAudioClick", "itemAudioClick strAudio exist");
            }
        }
        if (new File(strAudio).exists()) {

            Log.e("test", "foot click :" + strAudio);
            Log.e("test", "currentPlayPath :" + RingPlayer.getShareRingPlayer().currentPlayPath);
            // Paths are compared ignoring case to detect a second press on the item that is
            // playing.
            if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio)) {
                Log.e("test", "点击停止");
                RingPlayer.getShareRingPlayer().stopPlayback("ShowFootPrint itemAudioClick()");
                RingPlayer.getShareRingPlayer().currentPlayPath = "";
            } else {
                Log.e("test", "点击播报");
                RingPlayer.getShareRingPlayer().onlinePlay(strAudio, 0, DefinitionAdv.sScenicName, 0);
            }
        }
    }

    /**
     * Swaps two actions through the line, then gives the adapter the line's list again so the new
     * order shows.
     */
    public void itemExchangePosition(int iItemPosition, int CurrentPosition) {
        if (currentTraceLine == null)
            return;
        currentTraceLine.exchangeActionListAll(iItemPosition, CurrentPosition);
        footLineAdapter.resetData(currentTraceLine.actionList);
        footLineAdapter.notifyDataSetChanged();
    }


    public void itemImageRotate() {
        Log.e(TAG, "ShowFootPrint_SdkMap itemImageRotate() called");

        if (currentTraceLine == null || actionList == null) {
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList is null ");
            return;
        }
        Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList called 1 ");
        List<TraceAction> tActionList = currentTraceLine.getAllAction();
        Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList size =  " + tActionList.size());
    }

    /**
     * Static, so it works only through the static line and list. It removes the action at the
     * given position from the line by its timestamp and does not refresh any adapter.
     */
    public static void deleteItemOnly(int iItemPosition) {
        if (currentTraceLine == null || actionList == null)
            return;
        Log.e("deleteCell", "deleteItemOnly iItemPosition= " + iItemPosition + " " + actionList.size());
        TraceAction action = actionList.get(iItemPosition);
        currentTraceLine.getTracePointremoveAction(action.getTimeStamp());
        Log.e("deleteCell", "deleteItemOnly final actionlist size " + actionList.size());
    }

    /**
     * Rotates the image of the item at lastEventId by 90 degrees in place. Non-image actions are
     * left alone.
     */
    private void itemRotateEvent() {
        Log.e(TAG, "itemRotateEvent called ");
        if (currentTraceLine == null || actionList == null) {
            Log.e(TAG, "not work ");
            return;
        }
        Log.e(TAG, "itemRotateEvent inside ");
        String tFolder = DefinitionAdv.getTraceLineFolder(getTraceLine());
        TraceAction action = currentTraceLine.actionList.get(lastEventId);

        Log.e(TAG, "itemRotateEvent tFolder= " + tFolder);
        Log.e(TAG, " " + action.getTimeStamp() + ".jpg " + action.getType());

        if (action.getType() != 0)
            return;

        String strTmp = tFolder + "temp.jpg";
        // Tries <timestamp>.jpg first and falls back to the action's stored file name, which is
        // the MD5-based name that image insertion gives its copies.
        String strTarget = tFolder + action.getTimeStamp() + ".jpg";
        if (!FileUtil.fileExist(strTarget))
            strTarget = tFolder + action.getActionFileName();

        Log.e(TAG, "itemRotateEvent strTmp= " + strTmp);
        Log.e(TAG, "itemRotateEvent strTarget= " + strTarget);
        // The rotation is written to temp.jpg first; only when that file exists is the original
        // deleted and temp.jpg renamed to its path, so the action keeps pointing at the same file.
        if (NewImageUtil.RotateImage(strTarget, strTmp, 90)) {
            if (FileUtil.fileExist(strTmp)) {
                FileUtil.delFile(strTarget);
                FileUtil.fileRename(strTmp, strTarget);

                Log.e(TAG, "footLineAdapter.notifyDataSetChanged() called ");
                // The cached bitmap for that path is read again with forced reading, so the list
                // shows the rotated picture instead of the cached one.
                ImageDownLoader.getInstance().showCacheBitmap(strTarget, true,false);
                footLineAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Opens the note editor filled with the note of the item at lastEventId; NOTE_REQUESTONE
     * writes the result back to the same index.
     */
    private void itemModifyEvent() {
        if (currentTraceLine == null || actionList == null)
            return;
        Intent intent = new Intent(this, NoteAddTraceAction.class);
        String editnote = "";
        if (currentTraceLine != null)
            editnote = actionList.get(lastEventId).getActionNote();
        intent.putExtra("editnote", editnote);
        intent.putExtra("emptyok", true);
        startActivityForResult(intent, NOTE_REQUESTONE);
    }

    /**
     * Resets the activity window's soft input mode, then hides the keyboard using not_text's
     * window token.
     */
    private void hideIMM() {
        Log.e("test", "hideIMM ... ");

        getWindow().setSoftInputMode(131072);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(not_text.getWindowToken(), 0);

    }

    /**
     * Shared by the title and note edit dialogs; each call replaces it with a new dialog.
     */
    AlertDialog gpsfalseDialog;

    /**
     * dialog for choosing the user icon from the camera or the album
     */
    private Dialog initSelectPictureDialog() {
        // Built once in onCreate and shown again whenever the user icon is tapped.
        final Dialog dialog = new Dialog(this, R.style.total_material_design_alert_dialog);
        View contentview = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        dialog.setContentView(contentview);
        LinearLayout ll_camera = (LinearLayout) contentview.findViewById(R.id.ll_camera);
        LinearLayout ll_album = (LinearLayout) contentview.findViewById(R.id.ll_album);
        LinearLayout ll_cancel = (LinearLayout) contentview.findViewById(R.id.ll_cancel);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Album opens the picker through openAlbum; camera starts a capture through
                // CameraUtil and sets singleImageType to 1 so the photo becomes the icon; cancel
                // does nothing.
                switch (v.getId()) {
                    case R.id.ll_album:
                        openAlbum();
                        break;
                    case R.id.ll_camera:
                        CameraUtil.startCameraNative(ShowFootPrint_SdkMap.this);
                        singleImageType = 1;
                        break;
                    case R.id.ll_cancel:
                        break;
                    default:
                        break;
                }
                // Every choice, cancel included, closes the dialog.
                dialog.dismiss();
            }
        };


        ll_camera.setOnClickListener(listener);
        ll_album.setOnClickListener(listener);

        ll_cancel.setOnClickListener(listener);


        return dialog;
    }

    /**
     * Back is sent to quit() and super is not called for it, so the screen closes only through
     * quit's paths.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the save dialog when isModify is set, or when a backup exists and its index, point or
     * action files differ from the save folder. Otherwise it leaves through quitFinally. A missing
     * backup skips the comparison.
     */
    private void quit() {
        String tBackupFolder = DefinitionAdv.getFootTempfolder();
        tBackupFolder += currentTraceLine.getTraceLineMd5() + File.separator;

        String tSaveFolder = currentTraceLine.getSavePath();

        if (isModify) {
            dialogSave();
            return;
        }
        if (!FileUtil.fileExist(tBackupFolder)) {  // no backup, nothing to compare
        } else if (!compareTraceFolder(tSaveFolder, tBackupFolder)) {  // saved data differs from the backup
            dialogSave();
            Log.e(TAG, "dialog to save before quit");
            return;
        }
        quitFinally();
    }

    /**
     * Asks whether to keep the changes. Keeping just leaves, because edits are already on disk.
     * Declining deletes a new line's data entirely, or for an existing line restores the backup
     * before leaving.
     */
    public void dialogSave() {

        DialogPlus mDialog = new DialogPlus(this);

        // Touches outside the dialog are ignored, so the user has to pick one of its two buttons.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setTitleText(getString(R.string.txt_dialog_title));

        mDialog.setDesc(getResources().getString(R.string.txt_save_footline));
        mDialog.setPositiveButtonText(getString(R.string.txt_save_footline_yes));
        mDialog.setNegativeButtonText(getString(R.string.txt_save_footline_no));
        mDialog.setEditTextStatus(false, "");
        mDialog.setClose(false);
        mDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                quitFinally();
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                // A new line has no earlier state to return to, so all of its data is removed and
                // the screen finishes without reloading it.
                if (bNewTraceLine) {

                    currentTraceLine.removeTraceLineAllData();
                    dialog.dismiss();
                    finish();

                } else {
                    // The restore runs before quitFinally so the reload there reads the restored
                    // files.
                    restoreTraceLine();
                    quitFinally();
                    dialog.dismiss();
                }
            }

        });
        mDialog.show();
    }

    /**
     * Re-reads the line from disk so TraceCollection's copy matches the files, which matters after
     * a restore. If the screen was started as a preview, TraceLineActivity is opened with type 0
     * for the same md5, then this screen finishes.
     */
    private void quitFinally() {
        TraceCollection.getInstance().readTraceLineForMd5(currentTraceLine.getTraceLineMd5());
        currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);
        // Uses the reloaded line, which getTraceline returns for lineMd5 and type.
        if (bStartPreview) {
            Intent intent = new Intent(this, TraceLineActivity.class);
            Bundle bundle = new Bundle();  //set parameters
            bundle.putInt("type", 0);
            bundle.putString("linename", currentTraceLine.getTraceLineMd5());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }

}
