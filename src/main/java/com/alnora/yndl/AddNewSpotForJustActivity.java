/*
 * Lets the user edit an existing spot chosen by the "spotId" extra. The screen has a type picker,
 * a title, a description, a radius field and a horizontal grid of attached photos and recordings.
 * A separate map screen returns new coordinates. The camera and recording screens add files to the
 * shared `list`, and each addition widens the grid and posts message 0 to the handler to refresh
 * it. Tapping OK starts a worker thread that writes the description file, copies the media into
 * the on-site folder and writes the spot JSON. It then posts HIDE_PROGRESS, and the handler
 * returns the JSON and type with result code 1021 and finishes.
 */
package com.alnora.yndl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.ForJson.SpotIndexForAllTypeSeriable;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.camera.CameraLib;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spinner.ListViewAdapter_add;
import com.alnora.yndl.spinner.SelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AddNewSpotForJustActivity extends Activity {

    /**
     * Request code for the map screen opened by btnPosition; its reply counts only when the result
     * code equals ADDSPOTREMOVE_RETURN, and then carries "lastlat" and "lasting".
     */
    public static final int ADDSPOTREMOVE = 1031;
    public static final int ADDSPOTREMOVE_RETURN = 1041;
    private static final String TAG = "AddNewSpotForJustActivity";

    /**
     * Spot being edited, looked up in GlobalParam by the "spotId" extra; btnPosition, saveFile,
     * saveSpotInfo and endShow all dereference it, so they need a spot that was actually found.
     */
    public SpotPlace sp;
    /**
     * Set by the progress dialog's cancel button; when it is set, HIDE_PROGRESS shows a cancel
     * toast instead of returning a result.
     */
    private boolean bStop = false;

    /**
     * Holds a type ID taken from Spotindex.getId(), not a position in spinnerList; the picker maps
     * between the two.
     */
    private int typeposition = 0;// 当前添加Spot属于类型ID
    /**
     * Handler message codes (SHOW_PROGRESS, HIDE_PROGRESS, SHOW_TIP; the handler also treats 0 as
     * "refresh grid") followed by startActivityForResult request and result codes.
     */
    public static final int SHOW_PROGRESS = 5886;
    public static final int HIDE_PROGRESS = 5887;
    public static final int SHOW_TIP = 5888;
    public static final int CAMERA_REQUEST = 5882;
    public static final int RECORD_REQUEST = 5880;
    public static final int RECORD_RETURN = 5881;
    private ProgressDialog waitDialog = null;
    private String mSpotSubFolder;
    /**
     * Start as the spot's stored coordinates and are replaced by the map screen's reply;
     * saveSpotInfo copies them into sp before writing.
     */
    public double lastLng = 0.0;
    public double lastLat = 0.0;

    private CameraLib myCameraLib = null;
    public static LocationManager locationManager;

    /**
     * True when the spot's other-info file already exists in its on-site folder; in that case
     * saving takes the title and type from the screen instead of from sp.
     */
    boolean enableedit = false;// 是否可编辑
    /**
     * Becomes true after the map screen returns coordinates and selects the highlighted icon for
     * grid cell 0.
     */
    private boolean bGPSUpdated = false;

    private Handler handler;

    // 当录音上传时候有录音添加；
    Boolean havarecord;

    /**
     * Type choices, filtered by initDataList, shown by the type dialog; an index into this list is
     * what ListViewAdapter_add.currentIndex refers to.
     */
    ArrayList<Spotindex> spinnerList = new ArrayList<Spotindex>();

    /**
     * Image-name lists shared by every instance because they are static; saveIndexXML and
     * resetIndexXML overwrite the first two on every call.
     */
    private static ArrayList<String> imagelist;
    private static ArrayList<String> imagelist_de;
    private static ArrayList<String> piclist_first;

    // View中的实体

    TextView tvTitle;
    Button forcancel;
    Button forok;
    EditText edit_distance;
    EditText edtTitle;
    EditText edtDesc;
    Button btnPosition;
    Button btnCamera;
    private float density;
    /**
     * Grid adapter; it always shows one more cell than `list` has entries, because cell 0 is the
     * position button.
     */
    private MyAdapter myAdapter;
    SimpleAdapter ItemAdapter;
    /**
     * Attached media, one map per file with the path under key "txt"; the grid, saving, browsing
     * and deletion all index into it.
     */
    private ArrayList<HashMap<String, Object>> list;

    GridView listView;
    /**
     * Grid cell width in pixels, copied from DefinitionAdv.imgWidthpx, which onCreate computes
     * before initview reads it.
     */
    int itemWidth;
    int spacingWidth;
    ViewGroup.LayoutParams params;

    private Thread thread;

    ImageButton menu_back;

    /**
     * Set to a random temp name when the camera opens, then overwritten with the path that
     * CameraLib.newSavaBitmap returns once a photo is saved.
     */
    private String strCurCameraFileDest;
    private String strCurCameraFile;

    SelectDialog dialog;

    private ImageButton spinner;
    String[] spotArray;
    private CustomAlertDialog mInfoDialog;
    Dialog infoDialog;

    /**
     * Closes any confirmation dialog still showing before a new one replaces mInfoDialog, so at
     * most one stays open.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Every setup step below, including views, handler and listeners, runs only when the Intent
     * has extras; without extras only the layout is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addnewspot);

        havarecord = false;
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            int id = bundle.getInt("spotId");
            // A lookup that returns null leaves sp null; the fields below then keep their defaults
            // (type 0, coordinates 0.0, editing off).
            sp = (SpotPlace) GlobalParam.getInstance().getSpotPlaceForId(id);

            tvTitle = (TextView) findViewById(R.id.txt_title);
            tvTitle.setText(getResources().getString(R.string.editone));
            bGPSUpdated = false;

            if (sp != null) {
                typeposition = sp.getType();
                lastLat = sp.getLat();
                lastLng = sp.getLon();

                String onsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
                        + sp.getName() + File.separator
                        + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE;
                // The existence of the other-info file decides edit mode; saveSpotInfo writes this
                // same file, so after one save the next visit is in edit mode.
                enableedit = new File(onsitePath).exists();
            }
            // 获取实际宽度
            Display localDisplay = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            localDisplay.getMetrics(metrics);
            // widthPixels / densityDpi is integer division, e.g. 1080 / 480 = 2, giving 6.0 * 2 =
            // 12 px of spacing.
            int horizontalSpacing = (int) (6.0D * (metrics.widthPixels / metrics.densityDpi));
            int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 3 - 40;
            // Continuing the example: (1080 - 12) / 3 - 40 = 316 wide, and 316 / 3 * 4 = 105 * 4 =
            // 420 high, because the division truncates before the multiply.
            int iHeight = iWidth2 / 3 * 4;

            // Stored in static DefinitionAdv fields so that initview and MyAdapter.getView size
            // each grid cell from them.
            DefinitionAdv.imgWidthpx = iWidth2;
            DefinitionAdv.imgHeightpx = iHeight;

            locationManager = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);

            // Progress dialog owned by the handler; SHOW_PROGRESS shows it, SHOW_TIP sets its
            // message, and its cancel button only raises bStop.
            waitDialog = new ProgressDialog(this);
            waitDialog.setTitle(getResources().getText(R.string.txt_gps_recording));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setCancelable(true);
            waitDialog.setButton(getResources().getText(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bStop = true;
                        }
                    });
            // Handler created on the UI thread, so worker threads and onActivityResult post view
            // updates through it rather than touching views directly.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // Drops every message once finish() has been called, so a late HIDE_PROGRESS
                    // cannot call setResult or finish a second time.
                    if (isFinishing()) {
                        return;
                    }

                    switch (msg.what) {

                        case SHOW_PROGRESS:
                            System.out.println("waitDialog:" + waitDialog);
                            if (waitDialog != null) {
                                waitDialog.show();
                            }
                            break;
                        case HIDE_PROGRESS:

                            // Without a cancel, endShow hands the saved JSON back to the caller
                            // and closes the screen.
                            if (!bStop) {
                                endShow();
                            } else {
                                Toast.makeText(
                                        AddNewSpotForJustActivity.this,
                                        AddNewSpotForJustActivity.this
                                                .getResources()
                                                .getString(R.string.tip_cancel),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case SHOW_TIP:

                            // The message text is expected as msg.obj; a non-String obj would
                            // throw ClassCastException here.
                            String strTxt = (String) msg.obj;
                            String.format(
                                    AddNewSpotForJustActivity.this
                                            .getResources()
                                            .getString(
                                                    R.string.tip_adjust_format),
                                    (String) msg.obj);

                            waitDialog.setMessage(strTxt);
                            break;
                        // Code 0 refreshes the grid after `list` changes.
                        case 0:
                            myAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            };
            // Must run after the width and height are stored, because initview sizes the grid from
            // DefinitionAdv.imgWidthpx.
            initview();

            try {
                // Clears leftover files in the temp folder where camera photos are staged; a
                // failure is only logged.
                FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 加载可供用户选择的景点类型
     */
    public void initDataList() {
        // Rebuilds spinnerList from the shared SpotIndexForAllTypeSeriable, clearing it first so
        // repeated calls do not duplicate entries.
        spinnerList.clear();

        SpotIndexForAllTypeSeriable mSpotIndexForAllTypeSeriable = SpotIndexForAllTypeSeriable
                .getInstance();
        for (int i = 0; i < mSpotIndexForAllTypeSeriable.mSpotIndexs.size(); i++) {

            Spotindex mSpotindex = mSpotIndexForAllTypeSeriable.getSpotindex(i);
            if (mSpotindex.getId() < 200) { // 只保留ID小于200的类型
                spinnerList.add(mSpotindex);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initview() {

        edit_distance = (EditText) findViewById(R.id.edit_distance);
        // Blank hint and photo tip for this edit screen; the radius field is read only if the user
        // types into it.
        edit_distance.setHint("");
        TextView txtphotohint = (TextView) findViewById(R.id.txtphotohint);
        txtphotohint.setText("");

        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(onclicklistener);

        // 初始化spinner
        spinner = (ImageButton) findViewById(R.id.spinner);
        initDataList();
        // Finds the entry whose ID matches the spot's type, marks its index as current and shows
        // its selected icon; with no match, currentIndex and the icon are left unchanged.
        for (int i = 0; i < spinnerList.size(); i++) {
            Spotindex mSpotindex = spinnerList.get(i);
            if (mSpotindex.getId() == typeposition) {
                ListViewAdapter_add.currentIndex = i;
                String path = DefinitionAdv.getMainResourcefolder() + "/"
                        + mSpotindex.getSpot_icon_web_select();
                // Clears the old icon first so a missing or undecodable file leaves the button
                // blank instead of showing a stale type.
                spinner.setImageBitmap(null);
                if (new File(path).exists()) {
                    Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
                            .showCacheBitmap(path);
                    if (bitmap != null) {
                        spinner.setImageBitmap(bitmap);
                    }
                }
            }
        }

        spinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                typeselectdialog();
            }
        });
        edtTitle = (EditText) findViewById(R.id.ev_tile);

        if (sp != null) {
            edtTitle.setText(sp.getName());
        }
        edtDesc = (EditText) findViewById(R.id.ev_desc);
        // Posted so that it runs after layout; it reads the description from the spot's brief file
        // and locks the title, since the title also names the on-site folder.
        edtDesc.post(new Runnable() {
            public void run() {
                if (sp != null) {
                    String text = FileHandler.getFileContent(sp
                            .getSpotBriefPath());
                    edtDesc.setText(text);
                }
                edtTitle.setEnabled(false);
            }
        });
        btnCamera = (Button) findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(onclicklistener);

        btnPosition = (Button) findViewById(R.id.btn_position);
        btnPosition.setOnClickListener(onclicklistener);

        forok = (Button) findViewById(R.id.forok);
        forok.setOnClickListener(onclicklistener);
        // The OK button is labelled as an update, because this screen only edits existing spots.
        forok.setText(getResources().getString(R.string.update));

        list = new ArrayList<HashMap<String, Object>>();

        listView = (GridView) findViewById(R.id.list);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        density = outMetrics.density;

        params = listView.getLayoutParams();
        itemWidth = DefinitionAdv.imgWidthpx;
        spacingWidth = (int) (5.0F * density);

        myAdapter = new MyAdapter(AddNewSpotForJustActivity.this);
        listView.setAdapter(myAdapter);

        // Width fits list.size() + 1 columns (the extra one is the position cell); e.g. itemWidth
        // 316 with spacing 15 and an empty list gives 316 + 15 = 331 px.
        params.width = itemWidth * (list.size() + 1) + (list.size() + 1)
                * spacingWidth;
        // A fixed column count with no stretching makes the GridView scroll as one horizontal row
        // wider than the screen.
        listView.setStretchMode(GridView.NO_STRETCH);
        listView.setNumColumns(list.size() + 1);
        listView.setHorizontalSpacing(spacingWidth);
        listView.setColumnWidth(itemWidth);
        listView.setLayoutParams(params);

    }

    /**
     * 类型选择框；
     */
    public void typeselectdialog() {

        // Builds a list dialog of spinnerList; choosing an item updates typeposition and the
        // button icon, and the confirm button only closes the dialog.
        LayoutInflater lay = LayoutInflater.from(MyApp.getInstance());
        View view = lay.inflate(R.layout.custom_spinner, null);
        ListView listview;
        listview = (ListView) view.findViewById(R.id.formcustomspinner_list);

        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setText(this.getResources().getString(R.string.btn_confirm));
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog field is cleared after dismissal so both the confirm and item
                // handlers can safely check it.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

        });

        ListViewAdapter_add adapters;

        adapters = new ListViewAdapter_add(AddNewSpotForJustActivity.this,
                spinnerList);
        listview.setAdapter(adapters);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The static index remembers the position chosen in spinnerList, while
                // typeposition stores that entry's ID for saving.
                ListViewAdapter_add.currentIndex = position;

                typeposition = spinnerList.get(position).getId();

                Spotindex info = spinnerList.get(position);

                String path = DefinitionAdv.getMainResourcefolder() + "/"
                        + info.getSpot_icon_web_select();
                spinner.setImageBitmap(null);
                if (new File(path).exists()) {
                    Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
                            .showCacheBitmap(path);
                    if (bitmap != null) {
                        spinner.setImageBitmap(bitmap);
                    }
                }

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

        });
        // The content view is added after show() at MATCH_PARENT by three quarters of the screen
        // height, e.g. 1920 / 4 * 3 = 1440 px.
        dialog = new SelectDialog(AddNewSpotForJustActivity.this,
                R.style.dialog);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (height / 4) * 3);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.addContentView(view, params);

    }

    public void btnPosition() {

        // Fills the $LAN and $LON placeholders of the resource string with the spot's stored
        // latitude and longitude for the toast.
        String strLoc = (String) getResources().getText(R.string.locationreciept);
        strLoc = strLoc.replace("$LAN", "" + sp.getLat());
        strLoc = strLoc.replace("$LON", "" + sp.getLon());

        Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();

        Intent intents = new Intent(this, MoveToGetGps_SdkMap.class);
        Bundle bundle = new Bundle();

        // Sends the stored coordinates of sp, not lastLat and lastLng, under the keys that
        // onActivityResult reads back ("lastlat", "lasting").
        bundle.putDouble("lastlat", sp.getLat());
        bundle.putDouble("lasting", sp.getLon());
        intents.putExtras(bundle);
        startActivityForResult(intents, ADDSPOTREMOVE);

    }

    public void btnCamera() {
        // Random temp name of the form B<number>.jpg; onActivityResult later replaces it with the
        // path of the saved bitmap.
        int iRan = (int) (Math.random() * 1000000);
        strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "B"
                + iRan + ".jpg";
        strCurCameraFile = strCurCameraFileDest + ".tmp";
        myCameraLib = new CameraLib();
        // Launches only when CameraLib returns an intent; myCameraLib is kept because
        // onActivityResult reads its photoUri and rotateXDegrees.
        Intent intent = myCameraLib.startCameraIntent(this);
        if (intent != null) {
            startActivityForResult(intent, CAMERA_REQUEST);
        }

    }

    public void forcancel() {

        // A non-empty title asks for confirmation before the screen closes without saving; an
        // empty one closes at once.
        if (this.edtTitle.getText().toString().length() > 0) {
            dismissInfoDialog();
            mInfoDialog = new CustomAlertDialog(this);
            String t1 = getResources().getString(R.string.suretogiveup);
            Log.v("test", "t1 " + t1);
            mInfoDialog.setIcon(R.drawable.icon);
            mInfoDialog.setMessage(t1);
            mInfoDialog.setPositiveName(R.string.btn_ok);
            mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
            mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mInfoDialog.cancel();
                    AddNewSpotForJustActivity.this.finish();

                }
            });

            mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mInfoDialog.dismiss();
                }
            });

            // Showing a dialog on a finishing activity can fail, so it is skipped in that case.
            if (!isFinishing())
                mInfoDialog.show();
        } else {
            AddNewSpotForJustActivity.this.finish();
        }
    }

    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.menu_back:
                    forcancel();
                    break;
                case R.id.forok:
                    // Saving does file I/O, so it runs off the UI thread; HIDE_PROGRESS is posted
                    // only after both save steps return, because saveFile joins its own thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            saveRawFile();
                            saveFile(true);

                            Log.i("AddNewSpotForJustActivity", "325行：有没有执行到此去取消界面");
                            handler.sendEmptyMessage(AddNewSpotForJustActivity.HIDE_PROGRESS);
                        }
                    }).start();
                    break;
                case R.id.btn_position:
                    btnPosition();
                    break;
                case R.id.btn_camera:
                    btnCamera();
                    break;

            }

        }

    };

    protected void saveRawFile() {

        // The on-site folder is named after the title text with a trailing separator, e.g.
        // ONSITE_PATH + "Lake" + "/".
        String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
                + edtTitle.getEditableText().toString() + File.separator;
        try {
            if (!com.alnora.yndl.happytour.download.FileUtil
                    .fileExist(mSpotRawFolder)) {
                com.alnora.yndl.happytour.download.FileUtil
                        .createFolders(mSpotRawFolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes the description as UTF-8 into the brief file inside that folder, creating the
        // folder first when it is missing.
        FileHandler.saveFile(mSpotRawFolder+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE,
                edtDesc.getEditableText().toString(), "UTF-8");

        saveMediaFile(mSpotRawFolder);

    }

    private void saveMediaFile(String strSpotRawFolder) {

        // Copies each attached file into the folder under its own file name; a failed copy is
        // logged and the loop moves on to the next file.
        for (int index = 0; index < list.size(); index++) {
            String strTxt = (String) list.get(index).get("txt");
            File fCurSrc = new File(strTxt);
            try {
                FileUtil.copyFile(fCurSrc.getAbsolutePath(), strSpotRawFolder+fCurSrc.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    protected void saveFile(boolean bGPS) {


        String strSpotRoot = DefinitionAdv.SUMMERPALACE_SPOT_PATH;
        // Computes the spot's sub-folder under the spot root from sp's folder name and keeps it in
        // mSpotSubFolder.
        mSpotSubFolder = strSpotRoot + sp.getFoldername() + "/";

        bStop = false;
            saveSpotInfo();
    }

    private void saveSpotInfo() {
        // Builds the spot record and writes it as JSON into the on-site folder. The work runs on a
        // thread that is joined right away, so the caller waits until the file is written.
        bStop = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // bStop was cleared just above, so this returns early only if the dialog's cancel
                // sets it between those two points.
                if (bStop) {
                    return;
                }

                // sp is updated as well as the new record, because endShow returns sp.getJson() to
                // the caller.
                sp.setLat(lastLat);
                sp.setLon(lastLng);
                String jsonfinal, strGPSInfo;
                // 保存spot的名称路径等；
                SpotPlace spot = new SpotPlace();
                // In edit mode the title and chosen type come from the screen and audio is marked
                // "0"; otherwise name, type and audio flag are copied from sp.
                if (enableedit) {
                    spot.setName(edtTitle.getEditableText().toString());
                    sp.setName(edtTitle.getEditableText().toString());

                    spot.setFoldername(sp.getFoldername());

                    spot.setType(typeposition);
                    sp.setType(typeposition);

                    spot.setWithaudio("0");
                    spot.setUserspot(true);
                    spot.setLon(sp.getLon());
                    spot.setLat(sp.getLat());

                } else {

                    spot.setName(sp.getName());

                    spot.setFoldername(sp.getFoldername());

                    spot.setType(sp.getType());

                    spot.setWithaudio(sp.getWithaudio());
                    spot.setUserspot(true);
                    spot.setLon(sp.getLon());
                    spot.setLat(sp.getLat());
                }

                // A typed radius such as "12.5" is parsed into both records; unparsable text such
                // as "abc" is logged and the radius is left unchanged.
                if (edit_distance.getEditableText().toString().length() > 0) {

                    try {
                        spot.setRadius(Double.parseDouble(edit_distance
                                .getEditableText().toString()));
                        sp.setRadius(spot.getRadius());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // The target folder is named after the record's name, which is the locked title in
                // both branches because the title starts as sp's name.
                jsonfinal = spot.getJson();

                String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
                        + spot.getName() + File.separator;

                try {
                    FileUtil.createFolders(mSpotRawFolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                strGPSInfo = jsonfinal;
                // Overwrites the other-info file, which is the same file onCreate checks to turn
                // on edit mode.
                FileHandler.saveFile(mSpotRawFolder
                        + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE,
                        strGPSInfo, "UTF-8");

            }
        }, "GPS_Loc");

        // The join blocks the calling thread until the write finishes; an interrupt only logs and
        // returns early.
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the spot's image index. Existing entries come first with seq 0..k-1, then each new
     * .jpg/.jpeg in `list` is thumbnailed, moved into the shared image folder and appended. The
     * result is saved through saveEncryptFile.
     */
    private void saveIndexXML(String strSpotSubFolder) {

        // Reads piclist_first.size(), so piclist_first must be non-null whenever enableedit is
        // true.
        if (enableedit && (piclist_first.size() > 0)) {// 进入编辑模式
            try {
                FileUtil.delFolder(sp.getSpotXmlPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringBuilder sbText = new StringBuilder("<root>\r<name>\r"
                + edtTitle.getEditableText().toString() + "\r</name>\r");

        sbText.append("<images>\r");

        File fCurDestDir = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH
                + "image/");
        if (!fCurDestDir.exists()) {
            fCurDestDir.mkdirs();
        }

        // 先添加已有的；
        imagelist = FileHandler
                .parseImages(sp.getSpotXmlPath(), "");

        for (int i = 0; i < imagelist.size(); i++) {
            sbText.append("<image seq=\"" + i + "\">" + imagelist.get(i) + "</image>\r");
        }

        // 在添加新采集的;
        boolean bIndexdone = false;
        // index runs from k to k + list.size() - 1, so list entries are read at index - k; e.g.
        // with 2 existing images, the first new photo gets index 2.
        for (int index = imagelist.size(); index < list.size() + imagelist.size(); index++) {
            String strTxt = (String) list.get(index - imagelist.size()).get("txt");
            if (strTxt.endsWith(".jpg") || strTxt.endsWith(".jpeg")) {
                File fCurSrc = new File(strTxt);// 做缩略图

                doThumbnail(fCurSrc.getAbsolutePath(),
                        DefinitionAdv.SUMMERPALACE_SPOT_PATH + "thumb/"
                                + fCurSrc.getName(), 1, 150, 150);

                // 创建wizardview index
                if (!bIndexdone) {
                    bIndexdone = true;
                    // Only the first new photo also becomes the 90x60 "index" image in the spot's
                    // sub-folder.
                    doThumbnail(fCurSrc.getAbsolutePath(), strSpotSubFolder
                            + "index", 1, 90, 60);
                }

                // 照片重新命名
                File fCurDest = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH
                        + "image/" + fCurSrc.getName());

                // Moves the photo out of temp into the shared image folder under its own name, and
                // the index records that name.
                fCurSrc.renameTo(fCurDest);

                // Outside edit mode seq is offset by 100, e.g. index 2 becomes seq 102; in edit
                // mode it stays 2.
                if (!enableedit) {
                    sbText.append("<image seq=\"" + (index + 100) + "\">"
                            + fCurDest.getName() + "</image>\r");
                } else {
                    sbText.append("<image seq=\"" + (index) + "\">"
                            + fCurDest.getName() + "</image>\r");
                }

            }
        }

        // 添加结尾，照片结束。
        sbText.append("</images>\r");

        sbText.append("</root>\r");

        FileHandler.saveEncryptFile(strSpotSubFolder
                + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE, sbText
                .toString(), "utf-8");
    }

    /**
     * Probes B1000, B1001 and so on under the spot root, creates the first folder that does not
     * exist and returns its path with a trailing slash.
     */
    protected String getNewValidFolder() {
        String strSpotRoot = DefinitionAdv.SUMMERPALACE_SPOT_PATH;

        int i = 1000;
        while (true) {
            File fCurrent = new File(strSpotRoot + "B" + i + "/");
            if (!fCurrent.exists()) {
                fCurrent.mkdirs();
                return strSpotRoot + "B" + i + "/";
            }

            i++;
        }
    }

    /**
     * Routes results from the map, recording and camera screens; each accepted file is appended to
     * `list` and the grid is widened to list.size() + 1 columns.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case ADDSPOTREMOVE: {

                // Only ADDSPOTREMOVE_RETURN carries coordinates; other result codes, such as a
                // back press, keep the previous values.
                if (ADDSPOTREMOVE_RETURN == resultCode) {

                    Bundle b = data.getExtras();
                    lastLat = b.getDouble("lastlat");
                    lastLng = b.getDouble("lasting");
                    bGPSUpdated = true;
                    myAdapter.notifyDataSetChanged();
                }
            }
                break;

            case RECORD_REQUEST: {

                if (RECORD_RETURN == resultCode) {
                    String strRecfile = data.getStringExtra("rec_file");
                    // Only one recording is accepted at a time; deleting a .amr or .mp3 entry in
                    // deleteFiles clears the flag again.
                    if (havarecord == false) {
                        Log.i(TAG, "recfile=" + strRecfile);

                        File fRec = new File(strRecfile);

                        if (fRec.exists()) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("txt", strRecfile);

                            havarecord = true;
                            list.add(map);
                            Log.v("itemWidth:", "itemWidth:" + itemWidth + ";"
                                    + "list.size():" + list.size());
                            // Same width formula as initview, now counting the new entry, e.g. 2
                            // entries with itemWidth 316 and spacing 15 give 3 * 331 = 993 px.
                            params.width = itemWidth * (list.size() + 1)
                                    + (list.size() + 1) * spacingWidth;
                            listView.setStretchMode(GridView.NO_STRETCH);
                            listView.setNumColumns(list.size() + 1);
                            listView.setHorizontalSpacing(spacingWidth);
                            listView.setColumnWidth(itemWidth);
                            listView.setLayoutParams(params);
                            handler.sendEmptyMessage(0);
                        }
                    }

                }

            }
                break;

            case CAMERA_REQUEST:

                if (RESULT_OK == resultCode) {// 点击OK
                    if (myCameraLib != null) {

                        // Lets CameraLib handle the result first, because the photoUri and
                        // rotateXDegrees read below come from it.
                        myCameraLib.onCameraIntentResult(this, resultCode, data);

                        try {
                            FileUtil
                                    .createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
                            Log.v("strCurCameraFileDest:", strCurCameraFileDest);
                            // Decodes the captured image scaled to fit 1440 by 1440, corrected by
                            // the recorded rotation and limited by DefinitionAdv.iLargeMaxCollect.
                            Bitmap photo = CameraLib.zoomBitmapForUri(
                                    myCameraLib.photoUri,
                                    myCameraLib.rotateXDegrees, 1440, 1440,
                                    DefinitionAdv.iLargeMaxCollect);

                            if (photo != null) {

                                // The bitmap is written into the temp folder and recycled right
                                // away, so only the returned path is used from here on.
                                strCurCameraFileDest = CameraLib.newSavaBitmap(
                                        DefinitionAdv.SUMMERPALACE_TEMP_PATH,
                                        photo);
                                photo.recycle();

                                // The returned path is added to the grid only when it is at least
                                // 32 characters long.
                                if (strCurCameraFileDest.length() >= 32) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();

                                    map.put("txt", strCurCameraFileDest);
                                    list.add(map);
                                    params.width = itemWidth * (list.size() + 1)
                                            + (list.size() + 1) * spacingWidth;
                                    listView.setStretchMode(GridView.NO_STRETCH);
                                    listView.setNumColumns(list.size() + 1);
                                    listView.setHorizontalSpacing(spacingWidth);
                                    listView.setColumnWidth(itemWidth);
                                    listView.setLayoutParams(params);

                                    handler.sendEmptyMessage(0);

                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                } else if (resultCode == RESULT_CANCELED) {// 点击了取消

                    // A cancelled capture adds nothing and shows a toast.
                    Log.i(TAG, "camera result cancelled");

                    Toast.makeText(this,
                            getResources().getString(R.string.txt_user_cancel),
                            Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through the same confirm-or-close path as the on-screen back button and is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 是否按下的是Back键

            forcancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Asks for confirmation, then deletes the file at `list` position `position` (grid cell
     * position + 1), removes the entry and refreshes the grid.
     */
    private void deleteFiles(final int position) {

        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.del_item);
        Log.v("test", "t1 " + t1);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> map = list.get(position);
                if (map != null) {
                    String strTxt = (String) map.get("txt");
                    // Removing an audio entry lets onActivityResult accept a new recording.
                    if (strTxt.endsWith(".amr") || strTxt.endsWith(".mp3")) {
                        havarecord = false;
                    }
                    File fCurFile = new File(strTxt);
                    if (fCurFile.exists()) {
                        fCurFile.delete();
                    }

                    // Thumbnail and index cleanup runs only in edit mode with a non-empty
                    // piclist_first; otherwise only the file and list entry are removed.
                    if (enableedit && piclist_first != null
                            && (piclist_first.size() > 0)) {// 进入编辑模式
                        File fCurSrc = new File(strTxt);
                        String p = fCurSrc.getAbsolutePath();
                        // Takes the file name after the last "/", e.g. "/tmp/B12.jpg" gives
                        // "B12.jpg", which is also the thumbnail name and the name in the image
                        // index.
                        String strTxtsmall = p.substring(p.lastIndexOf("/") + 1,
                                p.length());
                        File fCurFilesmall = new File(
                                DefinitionAdv.SUMMERPALACE_PATH
                                        + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH
                                        + strTxtsmall);

                        if (fCurFilesmall.exists()) {
                            fCurFilesmall.delete();
                            String strSpotRoot = DefinitionAdv.SUMMERPALACE_SPOT_PATH;
                            // The index is rewritten only when a matching thumbnail was found and
                            // deleted.
                            resetIndexXML(strSpotRoot + sp.getFoldername()
                                    + "/", strTxtsmall);
                        }

                    }

                    // The list entry is removed after the file is deleted, because position still
                    // refers to it until this point.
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

        if (!isFinishing())
            mInfoDialog.show();

    }

    // 删除照片索引，xml内容
    private void resetIndexXML(String strSpotSubFolder, String picname) {

        // Removes picname from the spot's image index. If it is the only entry, the index file is
        // deleted; otherwise the file is deleted and rewritten without it, renumbering seq from 0.
        imagelist_de = null;

        imagelist_de = FileHandler.parseImages(sp.getSpotXmlPath(), "");

        if ((imagelist_de.size() == 1) && (imagelist_de.get(0).equals(picname))) {
            // 仅仅剩他一张
            try {
                FileUtil.delFolder(sp.getSpotXmlPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 否则重建XML文件；主要剔除一张

            try {
                FileUtil.delFolder(sp.getSpotXmlPath());
            } catch (Exception e) {

                e.printStackTrace();
            }

            // Removing shifts later entries down, so the loop continues at the next index after
            // each removal.
            for (int i = 0; i < imagelist_de.size(); i++) {
                if (imagelist_de.get(i).equals(picname)) {

                    imagelist_de.remove(i);
                }
            }

            StringBuilder sbText = new StringBuilder("<root>\r<name>\r"
                    + edtTitle.getEditableText().toString() + "\r</name>\r");
            sbText.append("<images>\r");

            File fCurDestDir = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH
                    + "image/");
            if (!fCurDestDir.exists()) {
                fCurDestDir.mkdirs();
            }

            // Remaining names get consecutive seq values, e.g. [a, b, c] without b gives a=0, c=1.
            for (int i = 0; i < imagelist_de.size(); i++) {
                sbText.append("<image seq=\"" + (i) + "\">"
                        + imagelist_de.get(i) + "</image>\r");
            }

            // 添加结尾，照片结束。
            sbText.append("</images>\r");

            sbText.append("</root>\r");

            FileHandler.saveEncryptFile(strSpotSubFolder
                    + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE, sbText
                    .toString(), "utf-8");

        }

    }

    /**
     * Opens the entry at `list` position `position`. Photos open in AlbumViewSmart with every .jpg
     * in the list; audio and video files go to a system viewer by MIME type.
     */
    private void browserFile(int position) {

        try {

            String strFile = (String) list.get(position).get("txt");

            // Names ending in .jpg or .jpeg in any letter case go to the album; everything else
            // takes the file-viewer branch.
            if (strFile.toLowerCase().endsWith(".jpg")
                    || strFile.toLowerCase().endsWith(".jpeg")) {

                Bundle bundle = new Bundle();

                ArrayList<String> curlist = new ArrayList<String>();
                int curIndex = -1;
                String strTxt;
                boolean bFind = false;
                // curIndex counts .jpg entries up to and including the tapped one; e.g. [a.jpg,
                // r.amr, b.jpg] with b.jpg tapped gives curIndex 1 and curlist [a.jpg, b.jpg].
                for (int index = 0; index < list.size(); index++) {
                    strTxt = (String) list.get(index).get("txt");
                    if ((strTxt != null) && (strTxt.length() > 0)
                            && (strTxt.endsWith(".jpg"))) {
                        if (!bFind) {
                            curIndex++;

                            if (strTxt.equalsIgnoreCase(strFile)) {
                                bFind = true;
                            }
                        }

                        curlist.add(strTxt);
                    }
                }

                Log.v(TAG, " curIndex = " + curIndex);
                Log.v(TAG, " curlist.size() = " + curlist.size());

                bundle.putInt("cur_index", curIndex);
                bundle.putStringArrayList("cur_list", curlist);

                // Tells AlbumViewSmart that photos may be deleted from its view.
                bundle.putBoolean("deletable", true);

                Intent localIntent = new Intent(this, AlbumViewSmart.class);
                localIntent.putExtras(bundle);
                startActivity(localIntent);
            } else {
                File file = new File(strFile);

                if (!file.exists()) {

                    Toast.makeText(this, R.string.file_not_exist,
                            Toast.LENGTH_SHORT).show();

                } else {
                    Intent localIntent = new Intent();
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent.setAction("android.intent.action.VIEW");

                    // Only .mp3/.amr, .mp4 and .3gp get a type; any other extension leaves strType
                    // empty, and nothing is opened.
                    String strType = "";
                    if (strFile.toLowerCase().endsWith(".mp3")
                            || strFile.toLowerCase().endsWith(".amr"))
                        strType = "audio";
                    else if (strFile.toLowerCase().endsWith(".mp4"))
                        strType = "video/mp4";
                    else if (strFile.toLowerCase().endsWith(".3gp"))
                        strType = "video/3gp";

                    if (!strType.equals("")) {
                        localIntent.setDataAndType(Uri.fromFile(file), strType);
                        startActivity(localIntent);
                    }

                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // 通过路径生成缩略图。
    public static void doThumbnail(String strSrc, String strDest,
                                   int iSampleSize, int width, int height) {

        FileOutputStream fos = null;
        Bitmap mbitmap = null;
        try {

            // Decodes the source scaled to the given width through OtherUtil and returns quietly
            // if decoding yields null.
            mbitmap = OtherUtil.getBitmapFromLargeWidth(strSrc, width);

            if (mbitmap == null) {

                return;
            }

            File fDest = new File(strDest);

            // Creates the destination's parent folders so a first thumbnail into a new folder can
            // be written.
            if (!fDest.getParentFile().exists()) {
                fDest.getParentFile().mkdirs();
            }

            // Writes the scaled bitmap as a JPEG at quality 100, replacing any existing file at
            // strDest.
            fos = new FileOutputStream(fDest);
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (Exception e) {

            // 失败时不作处理，流在finally中关闭

        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reuses the launching Intent as the result, adds sp's JSON and the type ID, returns code 1021
     * and closes the screen.
     */
    private void endShow() {

        Intent intent = getIntent();

        Bundle bundle = new Bundle();

        bundle.putString("jsondata", sp.getJson());
        bundle.putInt("type", typeposition);

        intent.putExtras(bundle);

        AddNewSpotForJustActivity.this.setResult(1021, intent);

        AddNewSpotForJustActivity.this.finish();

    }

    /**
     * Grid adapter over the outer `list`. Cell 0 is the position button and cell n shows list[n -
     * 1] as an audio icon or a cached photo. A tap browses the file, and a long press offers
     * deletion.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // A null list gives zero cells; otherwise one extra cell for the position button, e.g.
            // 2 files give 3 cells.
            return list != null ? list.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Indexes `list` directly, so position n returns list[n] and not the file shown in
            // cell n; positions outside the list return null.
            return list != null && position >= 0 && position < list.size() ? list
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Recycled views reuse their holder; new ones are inflated and fixed to the stored
            // image width and height.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.add_spot_items, null);
                holder.iv_ico = (ImageView) convertView
                        .findViewById(R.id.grid_img);
                holder.rctitle = (TextView) convertView
                        .findViewById(R.id.rctitle);
                holder.retime = (TextView) convertView.findViewById(R.id.retime);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        DefinitionAdv.imgWidthpx, DefinitionAdv.imgHeightpx);
                convertView.setLayoutParams(params);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Cell 0 shows a highlighted icon once coordinates came back from the map, and tapping
            // it opens the map again.
            if (position == 0) {// define the btn position
                holder.rctitle.setVisibility(View.GONE);

                if (bGPSUpdated) {
                    holder.iv_ico.setImageResource(R.drawable.getposition);
                } else {
                    holder.iv_ico.setImageResource(R.drawable.getpositionnone);
                }

                holder.iv_ico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPosition();
                    }
                });

            } else {
                try {

                    // Grid positions are shifted by one because of the position cell, so cell 3
                    // shows list[2].
                    HashMap<String, Object> map = list.get(position - 1);

                    if (map != null) {
                        String strfile = (String) map.get("txt");
                        Log.v("griditem", position + " strfile = " + strfile);
                        Log.v("griditem", position + " exist = "
                                + FileUtil.fileExist(strfile));
                        // The label shows today's date when the cell is drawn, formatted as
                        // yyyy/MM/dd.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        String date = sdf.format(new Date());
                        holder.retime.setText(date);
                        // 录音文件显示录音图标，其余按图片显示
                        if (strfile.endsWith(".amr")
                                || strfile.endsWith(".mp3")) {
                            holder.rctitle.setVisibility(View.VISIBLE);
                            holder.iv_ico.setImageResource(R.drawable.m);
                        } else {
                            holder.rctitle.setVisibility(View.GONE);

                            // Photos are read through the shared ImageDownLoader cache, sized by
                            // DefinitionAdv.iConSize and 200.
                            ImageDownLoader mImageDownLoader = ImageDownLoader
                                    .getShareImageDownLoader();

                            Bitmap bitmap = mImageDownLoader
                                    .showCacheFromforcameraBitmap(strfile,
                                            DefinitionAdv.iConSize, 200);

                            if (bitmap != null) {
                                System.out.println("bitmap:" + bitmap.getWidth()
                                        + "---------" + bitmap.getHeight());
                            }

                            holder.iv_ico.setImageBitmap(bitmap);
                        }

                    }

                    // Listeners capture the final position, so each recycled view is rebound to
                    // the entry it currently shows.
                    holder.iv_ico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            browserFile(position - 1);
                        }
                    });

                    // The long press returns false, so the event is not marked as consumed.
                    holder.iv_ico.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            deleteFiles(position - 1);
                            return false;
                        }

                    });

                } catch (Exception ex) {
                }
            }

            return convertView;
        }
    }

    /**
     * Holder with image, text, button, title and info fields for a grid or list row.
     */
    public final class ViewHolders {
        public ImageView img;
        public TextView grid_txt;
        public Button viewBtn;

        public TextView title;
        public TextView info;

    }

    /**
     * Caches the icon, audio label and date views of one grid cell, stored as the cell view's tag.
     */
    private class ViewHolder {

        ImageView iv_ico;
        TextView rctitle;
        TextView retime;

    }

}
