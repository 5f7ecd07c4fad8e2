/*
 * Runs one step of adding a spot: it gathers photos of the place, then passes on to the
 * description step with a Wi-Fi upload choice. On start it loads every regular file in the shared
 * temp folder into `list` and opens the camera. Each capture is renamed by its MD5, appended, and
 * the camera opens again. `list` feeds the adapter, the grid's width and column count, and the
 * image browser. Message 0 on `handler` refreshes the grid after each change. An upload broadcast
 * with event 259 shows a toast and closes the activity.
 */
package com.alnora.yndl.spotrectification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.AlbumViewSmart;
import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.BaseTools;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.ui.StatusBarTint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddSpotImageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "SpotImageErrorActivity";

    private MyAdapter myAdapter;

    private Button btn_submit;

    private CheckBox ckb_upload;

    private HorizontalScrollView hsImage;

    public SpotPlace sp;

    private CustomAlertDialog mInfoDialog;

    private String strCurCameraFileDest;


    TextView tvTitle;

    Dialog infoDialog;

    GridView listView;

    public static final int SHOW_PROGRESS = 5886; 

    public static final int HIDE_PROGRESS = 5887; 

    public static final int ADDSPOTREMOVE = 1031;

    public static final int ADDSPOTREMOVE_RETURN = 1041;

    public ButtonBroadcastReceiver bReceiver;

    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    /**
     * Created on the main thread, so messages run there. Message 0 redraws the grid and scrolls to
     * its right end so the newest photo and the add cell stay visible. It reads `myAdapter`,
     * `hsImage` and `params`, so `initview` must assign them before it sends the first message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                myAdapter.notifyDataSetChanged();
                hsImage.scrollTo(params.width, 0);
                break;
            case HIDE_PROGRESS:
                AddSpotImageActivity.this.finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Pixel size of the add icon, read once in onCreate and reused as the target decode size of
     * every photo thumbnail in the grid.
     */
    private int iWidthSet = 0;

    private int iHeightSet = 0;

    /**
     * Layout params of the grid; the width is set to one column per photo plus one for the add
     * cell.
     */
    ViewGroup.LayoutParams params;

    int itemWidth;

    int spacingWidth;

    SimpleAdapter ItemAdapter;

    EditText edit_distance;

    private void dismissInfoDialog() {
        if (mInfoDialog != null)
            mInfoDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();
        setContentView(R.layout.layout_add_image);

        // screen waidth
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        // widthPixels / densityDpi is integer division before the multiply. For 1080 px at 480
        // dpi, 1080/480 = 2, so margin = 12, imgWidth = (1080-12)/3 - 40 = 316 and imgHeight =
        // (316/3)*4 = 420.
        int margin = (int) (metric.widthPixels / metric.densityDpi * 6d);
        int imgWidth = (metric.widthPixels - margin) / 3;
        imgWidth = imgWidth - 40;
        int imgHeight = (imgWidth / 3) * 4;
        // Stored in shared statics so `initview` and other screens can read the computed cell
        // size.
        DefinitionAdv.imgWidthpx = imgWidth;
        DefinitionAdv.imgHeightpx = imgHeight;

        Bitmap bmp = AddSpotImageActivity.getBitmapFromResources(this, R.drawable.additem);
        iWidthSet = bmp.getWidth();
        iHeightSet = bmp.getHeight();

        // The order matters: the list must be filled before `initview` sizes the grid from it, and
        // the camera starts last.
        initImgList();
        initview();
        initButtonReceiver();
        btnCamera();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 读取照片
     */
    private void initImgList() {
        // Creates the folder if missing. `listFiles` still returns null on an I/O error, in which
        // case the grid shows only the add cell. Subdirectories are skipped, and the order is
        // whatever the file system returns.
        FileUtil.folderExistOrCreate(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        File path = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                HashMap<String, Object> tmpMap = new HashMap<String, Object>();
                tmpMap.put("txt", f.getAbsolutePath());
                list.add(tmpMap);
            }
        }

    }

    private void initview() {

        ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);
        hsImage = (HorizontalScrollView) findViewById(R.id.hs_image);
        listView = (GridView) findViewById(R.id.list);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params = listView.getLayoutParams();
        itemWidth = DefinitionAdv.imgWidthpx;
        spacingWidth = 0;

        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);

        // One column per photo plus one for the add cell, all in a single row that the
        // HorizontalScrollView scrolls. With 3 photos and itemWidth 316 the grid is 4 × 316 = 1264
        // px wide.
        params.width = (itemWidth) * (list.size() + 1) + (spacingWidth) * (list.size() + 1);
        listView.setStretchMode(GridView.NO_STRETCH);
        listView.setNumColumns(list.size() + 1);
        listView.setHorizontalSpacing(spacingWidth);// 设置图片间隔
        listView.setColumnWidth(itemWidth);
        listView.setLayoutParams(params);

        // Posted rather than run directly, so the adapter refresh and scroll happen after onCreate
        // returns.
        handler.sendEmptyMessage(0);
    }

    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_nextbtn);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
        // The "(3/4)" suffix marks this screen as the third of four steps.
        title.setText(getString(R.string.txt_poi_add) + "(3/4)");
        ImageButton btnBack = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPressed();
            }
        });

        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setText(getString(R.string.next));
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Passes the checkbox state as "wifiupload" and finishes, so the next step does not return
        // here through the back stack.
        if (v.getId() == btn_submit.getId()) {
            Intent intent = new Intent(AddSpotImageActivity.this, AddSpotDescActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("wifiupload", ckb_upload.isChecked());
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }
    }

    /**
     * Goes back to the location step explicitly and finishes, instead of relying on the back
     * stack.
     */
    private void BackPressed() {
        Intent intent = new Intent(AddSpotImageActivity.this, AddSpotLocationRangeActivity.class);
        startActivity(intent);
        finish();
    }

    /*
     * camera
     */
    public void btnCamera() {
        startCamera(this);
    }

    /**
     * 删除照片
     */
    private void deleteFiles(final int position) {
        // Closes any earlier dialog first, so only one confirmation is open at a time.
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String del_item = getResources().getString(R.string.del_item);
        Log.v("test", "t1 " + del_item);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(del_item);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // `position` is the grid index captured when the cell was bound. The file is
                // deleted from disk, then its entry is removed and message 0 refreshes the
                // adapter.
                HashMap<String, Object> itemMap = list.get(position);
                if (itemMap != null) {
                    String path = (String) itemMap.get("txt");
                    File del = new File(path);
                    if (del.exists()) {
                        del.delete();
                    }
                    list.remove(position);
                    handler.sendEmptyMessage(0);
                }
                mInfoDialog.dismiss();
            }

        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }

        });

        // Avoids showing a window on an activity that is already being torn down.
        if (!isFinishing())
            mInfoDialog.show();

    }

    /**
     * Copies the paths into a plain string list and opens the album viewer at the tapped index
     * with deletion allowed. Any failure while starting it is only printed.
     */
    private void browserFile(int position) {
        try {
            Bundle data = new Bundle();
            ArrayList<String> newList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                newList.add((String) (list.get(i).get("txt")));
            }
            data.putInt("cur_index", position);
            data.putStringArrayList("cur_list", newList);
            data.putBoolean("deletable", true);
            Intent intent = new Intent(this, AlbumViewSmart.class);
            intent.putExtras(data);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the source scaled by `height` and writes it to `distPath` as JPEG at quality 100,
     * creating parent folders as needed. Returns without writing when decoding yields null; other
     * exceptions are ignored. The stream is closed in `finally` whether or not writing succeeded.
     */
    public static void doThumbnail(String fromPath, String distPath, int width, int height,
            int quality) {
        FileOutputStream fos = null;
        try {
            // 得到缩略图。
            Bitmap thumb = ImageUtil.getBitmapFromLargeWidth(fromPath, height);
            if (thumb == null) {
                return;
            }
            // 使用FileOutputStream将缩略图存储到distPath。
            File file = new File(distPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 释放资源。
            thumb.recycle();

        } catch (Exception e) {

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a drawable at the device density; here it is used only to learn the add icon's pixel
     * size.
     */
    public static Bitmap getBitmapFromResources(Activity act, int resId) {
        return BitmapFactory.decodeResource(act.getResources(), resId);
    }

    /**
     * Listens for "Upload_Broadcast" intents for the life of the activity; `onDestroy` unregisters
     * the receiver.
     */
    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);
        Log.v("mingtest", "initButtonReceiver called");
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any event type other than 259, including the default 0 when the extra is absent, is
            // ignored.
            String action = intent.getAction();
            if (action.equals("Upload_Broadcast")) {
                int msgKey = intent.getIntExtra("Upload_Event_Type", 0);
                switch (msgKey) {
                case 259:
                    String text = AddSpotImageActivity.this.getResources().getString(
                            R.string.txt_submit_success);
                    Toast.makeText(AddSpotImageActivity.this, text, Toast.LENGTH_SHORT).show();
                    // Finishing goes through the handler so it runs on the main thread after the
                    // toast is queued.
                    handler.sendEmptyMessage(HIDE_PROGRESS);
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The exception is caught so a failed unregister cannot stop `super.onDestroy` from
        // running.
        if (bReceiver != null) {
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leads to the location step. The method returns false for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressed();
        }
        return false;
    }

    /**
     * 启动拍照
     */
    private void startCamera(Context context) {
        Log.v("test", "BaseTools.getPhoneModel()=" + BaseTools.getPhoneModel());
        // Marks the float window's speak service as busy before the camera opens.
        // `onActivityResult` sets it back to false when the capture is cancelled with result code
        // 0.
        FloatWindowService.setSpeakServiceStatus(true, "startCamera");
        CameraUtil.startCameraNative(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String strSaveImgPath = "";
        Log.e("test", "camera return requestCode:  " + requestCode);
        Log.e("test", "camera return resultCode:  " + resultCode);

        // 10022 is the request code matched for the native camera. A cancelled result (resultCode
        // 0) releases the speak service and stops the capture loop.
        if (requestCode == 10022) {
            MyApp.saveLog("CameraLibNative() called back resultCode=" + resultCode, "camera.log");
            if (resultCode != 0) {

                try {

                    FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
                    // Gives the processed image a temporary name from the current time;
                    // `cameraProcess` later renames it to its content hash.
                    strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + System.currentTimeMillis() + ".jpg";
                    CameraUtil.processImg(strSaveImgPath, 1440);

                    String strFile = CameraUtil.getCurrentImgPath();
                    File scannerFile = new File(strFile);
                    // Has the system scan the camera's own output file so it appears in the
                    // gallery.
                    MyApp.scanfile(scannerFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                FloatWindowService.setSpeakServiceStatus(false, "CameraUtil.CAMERA_REQUEST_NATIVE");
                return;
            }
        }

        // For any other request code `strSaveImgPath` is still empty, and the code below runs as
        // well. After a successful capture it shows a toast and opens the camera again, so
        // shooting continues until the user cancels.
        cameraProcess(strSaveImgPath);
        String text = getResources().getString(R.string.txt_photo_success);
        Toast.makeText(AddSpotImageActivity.this, text, Toast.LENGTH_SHORT).show();
        startCamera(this);

    }

    private void cameraProcess(String strSaveImgPath) {
        // Returns without change when the processed image was not written.
        if (!FileUtil.fileExist(strSaveImgPath))
            return;
        File newFile = new File(strSaveImgPath);
        String parent = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
        String md5 = MD5Util.getFileMD5(newFile);
        // The destination name is the MD5 of the file contents, so two identical captures map to
        // the same path in the temp folder.
        strCurCameraFileDest = parent + md5 + ".jpg";

        if (newFile.exists()) {

            try {
                // A failed move is only printed; the entry is still added under the destination
                // path.
                FileUtil.moveFile(strSaveImgPath, strCurCameraFileDest);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Log.v("test", "strSaveImgPath = " + strSaveImgPath);
            Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);            
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put("txt", strCurCameraFileDest);
            list.add(tmpMap);
            // Recomputes the grid's width and column count for the new size, as `initview` does,
            // before the refresh message redraws and scrolls.
            params.width = (itemWidth + spacingWidth) * (list.size() + 1);
            listView.setNumColumns(list.size() + 1);
            listView.setLayoutParams(params);
            handler.sendEmptyMessage(0);

        }

    }

    /**
     * Shows one cell per path in `list` plus a final add cell that opens the camera.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The extra count is the add cell, which always comes last.
            if (list != null)
                return list.size() + 1;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the add cell, since it has no map behind it.
            if (list != null && position >= 0 && position < list.size())
                return list.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Reuses the recycled cell and its holder when available, so listeners and visibility
            // must be reset on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.add_spot_items_new, null);
                holder.iv_ico = (ImageView) convertView.findViewById(R.id.grid_img);
                holder.rctitle = (TextView) convertView.findViewById(R.id.rctitle);
                holder.retime = (TextView) convertView.findViewById(R.id.retime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled photo cell can become the add cell, so its long-click listener is cleared
            // here.
            if (position == getCount() - 1) { // 最后一张显示为添加
                holder.rctitle.setVisibility(View.GONE);
                holder.iv_ico.setImageResource(R.drawable.additem);
                holder.iv_ico.setOnLongClickListener(null);
                holder.iv_ico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCamera();
                    }
                });
            } else {
                try {
                    HashMap<String, Object> itemMap = list.get(position);
                    if (itemMap != null) {
                        String path = (String) itemMap.get("txt");
                        holder.retime.setVisibility(View.GONE);
                        holder.rctitle.setVisibility(View.GONE);

                        // Loads the photo through the shared image cache, scaled to the add icon's
                        // size, so thumbnails match the add cell.
                        Bitmap bm = ImageDownLoader.getInstance().showCacheForFullBitmap(path,
                                iWidthSet,
                                iHeightSet);
                        holder.iv_ico.setImageBitmap(bm);
                    }
                    // A tap opens the full-screen browser at this index; a long press asks to
                    // delete this photo. `onLongClick` returns false, so it does not consume the
                    // event.
                    holder.iv_ico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            browserFile(position);
                        }
                    });
                    holder.iv_ico.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            deleteFiles(position);
                            return false;
                        }
                    });

                } catch (Exception e) {
                }
            }

            return convertView;
        }

    }

    /**
     * Caches the three child views of one inflated grid cell, so rebinding avoids repeated
     * lookups.
     */
    private class ViewHolder {
        ImageView iv_ico;

        TextView rctitle;

        TextView retime;
    }

    public final class ViewHolders {
        public ImageView img;

        public TextView title;

        public TextView info;

        public Button viewBtn;

        public TextView grid_txt;
    }

}
