/*
 * Shows one tour item (a city, scene, route or other type) passed in through the intent as a
 * DownloadDataPackageObject, and lets the user play its audio and download its package. onCreate
 * reads the extras and registers the download receiver, then getData loads or downloads the item's
 * data. The data is flattened into listDataSource, which one of two adapters shows depending on
 * ActivityStyleType: style 1 is a one-column list of packages, and style 2 is a three-column grid
 * with a full-width header and a footer. Playback goes through the shared RingPlayer; play_md5,
 * play_status and nowPlayProgress record which row is playing, and each change is pushed to that
 * single row with notifyItemChanged. DownloadService broadcasts either drive a full-screen mask
 * overlay or, when NEED_DOWNLOAD_DATA_WHEN_IN is set, per-row progress held in the now_* fields.
 */
package com.alnora.yndl.newmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.WebViewWindow;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.newmodule.view.IOSProgressView;
import com.alnora.yndl.newmodule.view.MaskView;
import com.alnora.yndl.newmodule.view.StrokeTextView;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.spotrectification.SpotImageErrorActivity;
import com.alnora.yndl.spotrectification.SpotOtherErrorActivity;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.util.EnterGuiderUtil;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.DownloadAsyncTask;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.util.GuideManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the shared RingPlayer in onCreate and unregisters in onDestroy. Only the
 * online start and stop callbacks change this screen's state; the other three callbacks are empty.
 */
public class NewModuleCityActivity extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener {
    @Override
    public void onOnlinePlayStart(String title) {
        // play_refresh gates mUpdateSeekBar; once it is set, updateSeekBar keeps reposting itself
        // while the player reports state 1.
        play_refresh = true;
        // The first poll runs 400 ms after the start callback. Later polls come every 200 ms from
        // updateSeekBar.
        mHandler.postDelayed(mUpdateSeekBar, 400);
        // Status 2 is the only value for which onBindViewHolder copies nowPlayProgress into the
        // row's progress view.
        play_status = 2;
        updateSeekBarProgressOrStatus();
    }

    @Override
    public void onPauseEvent(String title, float process) {

    }

    @Override
    public void onError(int what) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onOnlinePlayStop() {
        MyApp.saveLog("test","testcalled");
        // bIsPlayStart is set only by startAudioPlay and is cleared at the top of clickItem,
        // before StopAllMediaPlay runs. A stop callback that arrives while the flag is false
        // therefore leaves the row and play_md5 untouched.
        if(bIsPlayStart)
        {
            play_refresh = false;
            play_status = 1;
            // The row must be refreshed while play_md5 still names it:
            // updateSeekBarProgressOrStatus finds the row by matching play_md5, so clearing it
            // first would leave the row showing the playing state.
            updateSeekBarProgressOrStatus();
            setPlayMd5(null,"onOnlinePlayStop");
        }
    }

    /**
     * Column count of the grid used in style 2 and in the extend-data layout. Span lookups give
     * the header (position 0) and the footer (last position) all 3 columns, and every other tile
     * 1.
     */
    private static final int spanCount = 3;
    /**
     * Shared by reference with whichever adapter is installed. It mixes DownloadDataPackageObject
     * rows (header and child packages) and ComplexObject rows (extended media), and list index i
     * is adapter position i in both adapters because the grid footer sits after the last item.
     */
    private List<Object> listDataSource;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private Button btn_retry;
    private MenuItem menuItemDownload;
    private MenuItem menuItemToNavigation;
    private MaskView maskView;
    private TextView tv_progress;
    /**
     * Taken from the "object" extra. onCreate finishes the activity before anything else is set up
     * when this is missing or of another class, so every other method can rely on it being
     * non-null.
     */
    private DownloadDataPackageObject inObject;
    /**
     * From the "complexonly" extra. In style 2 it routes getData to the extend-data list, and it
     * stops a tapped non-type-3 package from opening the complex true-voice activity.
     */
    private boolean bComplexOnly = false;
    public EnterGuiderUtil enterGuiderUtil = null;
    /**
     * Set when a download is requested and consumed by the START_SERVICE_BROADCAST_ACTION branch
     * of the receiver. The task is therefore added only once DownloadService has announced itself,
     * and only once per request.
     */
    private boolean isNeedAddToDownloadService;
    private static final int RECEIVER_NOT_EXPORTED = 0x4;//Context.RECEIVER_NOT_EXPORTED (API 33)
    /**
     * Package chosen from a style-1 row that waits for the service-start broadcast. The receiver
     * sends it to DownloadService and then sets it back to null.
     */
    private DownloadDataPackageObject needDownloadWhenStyleA;
    /**
     * now_type and now_id identify the download most recently reported in per-row mode. The pair
     * 0/0 means no row is downloading, which the row tap handler checks before starting a new
     * download.
     */
    private int now_type;
    private int now_id;
    /**
     * Download part reported by the service. Row binding shows the data text for 1 and the audio
     * text for 21; the package-level value 22 is set in startDownloadWhenStyleA.
     */
    private int now_downloadType;
    /**
     * Last broadcast action applied to now_id/now_type (progress, pause or success). Row binding
     * compares it against the DownloadService action strings.
     */
    private String now_message;
    /**
     * Percentage on the SEEK_BAR_MAX scale, from nowLength / allLength * 100 in the progress
     * broadcast.
     */
    private float now_progress;
    private float prev_progress;
    /**
     * Raw byte counts from the last progress broadcast. Row binding formats them into the
     * "downloaded / total" text.
     */
    private long now_allLength;
    private long now_nowLength;
    /**
     * From FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, defaulting to false. When true, downloads are started
     * from rows and shown per row; when false, the whole item downloads behind the mask overlay.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;
    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";
    public static final String FLAG_NEED_SHOW_TRUEVOICEWINDOW = "FLAG_NEED_SHOW_TRUEVOICEWINDOW";
    /**
     * Common maximum for the play and download progress views. Player progress is scaled by 100 to
     * match it, and download progress by nowLength / allLength * SEEK_BAR_MAX.
     */
    protected static int SEEK_BAR_MAX = 100;


    /**
     * menuItem is the item whose icon is spinning; actionview is its original action view, put
     * back when the rotation ends.
     */
    MenuItem menuItem = null;
    View actionview = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuItemDownload = menu.add(Menu.NONE, Menu.NONE, 0, getString(R.string.menu_download));
        menuItemDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemDownload.setIcon(R.drawable.menu_download);
        menuItemDownload.setOnMenuItemClickListener(OnMenuItemClickListener);


        menuItemToNavigation = menu.add(Menu.NONE, Menu.NONE, 0, getString(R.string.btn_guide));
        menuItemToNavigation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemToNavigation.setIcon(R.drawable.menu_map);
        menuItemToNavigation.setOnMenuItemClickListener(OnMenuItemClickListener);

        menuItemDownload.setVisible(false);
        menuItemToNavigation.setVisible(false);
        showMenu();

        return true;
    }


    /**
     * Shared by both menu items. They are told apart by identity against the stored MenuItem
     * fields, and either one only starts the spin animation; the actual action runs when the
     * animation ends.
     */
    private MenuItem.OnMenuItemClickListener OnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.e("onOptionsItemSelected","onMenuItemClick called outside");

            if (item == menuItemDownload) {
                Log.e("onOptionsItemSelected","case 1");
                showAnimate(item);
            }
            else if (item == menuItemToNavigation) {
                Log.e("onOptionsItemSelected","case 2");
                showAnimate(item);
            }
            return true;
        }
    };


    /**
     * Swaps the tapped item's action view for a fresh ImageView showing the item's icon and spins
     * it. When the spin ends, the original action view is restored and the item's action runs: a
     * download for menuItemDownload, or the guider for menuItemToNavigation.
     */
    private void showAnimate(final MenuItem item) {
        Log.e("onOptionsItemSelected","case 1");
        // Clears any spin still running on the previously tapped item before menuItem and
        // actionview are overwritten.
        hideAnimate();
        Log.e("onOptionsItemSelected","case 2");
        menuItem = item;
        Log.e("onOptionsItemSelected","case 3");
        // Saved before setActionView replaces it, so onAnimationEnd can put it back.
        actionview = menuItem.getActionView();


        // A new ImageView is inflated on each tap, so every spin has its own view and animation
        // listener.
        ImageView qrView = (ImageView) getLayoutInflater().inflate(R.layout.zzzzz, null);

        Log.e("onOptionsItemSelected","case 4 item.getIcon().getIntrinsicWidth()="+item.getIcon().getIntrinsicWidth());
        Log.e("onOptionsItemSelected","case 4 "+item.getIcon().getIntrinsicHeight());
        qrView.setImageDrawable(item.getIcon());

        Log.e("onOptionsItemSelected","case 4 qrView.getWidth()="+qrView.getWidth());


        Log.e("onOptionsItemSelected","case 5");
        menuItem.setActionView(qrView);
        Log.e("onOptionsItemSelected","case 6");

        Animation rotation = AnimationUtils.loadAnimation(qrView.getContext(), R.anim.rotate);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The action view is restored first, so the item shows its normal icon again
                // before the download or guider starts.
                menuItem.setActionView(actionview);
                if (menuItem == menuItemDownload) {
                    Log.e("onOptionsItemSelected","case 1");
                    // Resolves the downloadable object for this screen's id and type and hands it
                    // to the app-level download flow.
                    ITourData itourdata = TourDataTool.getDownloadObject(inObject.id, inObject.type);
                    MyApp.startDownloadProcess(NewModuleCityActivity.this, itourdata);
                }
                else if (menuItem == menuItemToNavigation) {
                    int itourid = inObject.id;
                    int itourtype = inObject.type;
                    // Kept in a field so onResume can dismiss the guider's dialog when the user
                    // comes back to this screen.
                    enterGuiderUtil = new EnterGuiderUtil(NewModuleCityActivity.this, itourid, itourtype, 1);
                    enterGuiderUtil.startEnterGuider(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any earlier animation is cleared before the new rotation is attached and started on the
        // same view.
        qrView.clearAnimation();
        qrView.setAnimation(rotation);
        rotation.start();
        Log.e("onOptionsItemSelected","case 7");

        Log.e("onOptionsItemSelected","case 10");

    }


    /**
     * Stops the animation on the current menu item's action view and removes that view. menuItem
     * keeps pointing at the item.
     */
    private void hideAnimate() {
        if (menuItem != null) {
            View oldview = menuItem.getActionView();
            if (oldview != null) {
                oldview.clearAnimation();
                menuItem.setActionView(null);
            }
        }
    }


    private void showMenu() {
        // Objects of type 3 never get these menu items. Other types need a non-empty list first,
        // so the items appear only after a successful data load.
        if (inObject != null && inObject.type != 3)
        {
            if (listDataSource != null && listDataSource.size() > 0) {
                ITourData itourdata = TourDataTool.getDownloadObject(inObject.id, inObject.type);

                if (menuItemDownload != null) {
                    // isThisItemDownload returns 0 for a finished download (see the row binding),
                    // so the download item appears only while something is still missing.
                    if (DownloadService.isThisItemDownload(itourdata.getId(), itourdata.getTourType(), TourDataTool.getDataType(itourdata.getTourType())) != 0) {
                        menuItemDownload.setVisible(true);
                    }
                }

                if(menuItemToNavigation != null){
                    // The navigation entry stays hidden while the guide UI is already active.
                    if(!GuideManager.getInstance().getIsEnterGuideUI()){
                        menuItemToNavigation.setVisible(true);
                    }
                }
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TTS is paused and the RingPlayer listener is added before the intent is read. If the
        // activity then finishes, onDestroy still removes the listener.
        super.onCreate(savedInstanceState);
        MyApp.saveLog("NewModuleCityActivity called","mingtest.log");
        TtsService.getInstance().pauseSpeak();
        RingPlayer.getShareRingPlayer().addListenerSelf(this);


        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                NEED_DOWNLOAD_DATA_WHEN_IN = b.getBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
                Serializable s = b.getSerializable("object");
                // The instanceof test also rejects null, so a wrong or missing extra leaves
                // inObject null and the next check finishes the activity.
                if (s != null && s instanceof DownloadDataPackageObject) {
                    inObject = (DownloadDataPackageObject) s;
                }
                // A missing "complexonly" key reads as false.
                bComplexOnly = b.getBoolean("complexonly");
            }
        }


        // Returns before registering the receiver. onDestroy unregisters only when inObject is
        // non-null, which keeps registration and unregistration paired.
        if (inObject == null) {
            finish();
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.START_SERVICE_BROADCAST_ACTION);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_UNZIP);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        // From API 33 the three-argument registerReceiver is used with the not-exported flag.
        // Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadBroadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadBroadcastReceiver, intentFilter);
        }
        Log.e("zhouxi", "NEED_DOWNLOAD_DATA_WHEN_IN =" + NEED_DOWNLOAD_DATA_WHEN_IN);
        Log.e("zhouxi", "startActivity NewModuleCityActivity onCreate called ");


        setContentView(R.layout.activity_new_module_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String strTitle = inObject.getName();
        toolbar.setTitle(strTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        // 后退按钮图标的选取
        Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationIcon(backDrawable);
        setSupportActionBar(toolbar);
        //后退键
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
            }
        });


        listDataSource = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        // The retry button is shown only after a data download error. It reruns the whole load,
        // including the spinner.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // First load. It may finish synchronously from local data or asynchronously after a
        // download.
        getData();

    }//onCreate



    /**
     * 创建下载的提醒对话框
     */
    private void createDownloadWarningDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_truevoice_download_warning));
        dialogPlus.setCheckText(getString(R.string.no_remind_except_wifi), false);
        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                if (dialog.getCheck().isChecked()) {
                    // Ticking the checkbox stores downloadok = true in the "ifremind" preferences
                    // before the download starts.
                    SharedPreferences sharedata = MyApp.getInstance().getSharedPreferences("ifremind", 0);
                    SharedPreferences.Editor sharemind = sharedata.edit();
                    sharemind.putBoolean("downloadok", true);
                    sharemind.commit();
                }
                startDownload();
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * 创建下载的网络提醒对话框
     */
    private void createDownloadNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.dialogwarn_message));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                startDownload();
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * 创建下载的无网络提醒对话框
     */
    private void createDownloadNoNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_no_network_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }


    private void getData() {
        // The spinner is shown and retry hidden at the start of every attempt, including retries.
        progressBar.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        // Flag 1 (extend data) is chosen only for a style-2 screen whose object is type 3 or which
        // was opened complex-only. For example, style 2 with type 3 builds the complex grid, while
        // style 1 with type 0 goes to loadCityDataToList.
        if (inObject.ActivityStyleType == 2
                && (inObject.getType() == 3 ||bComplexOnly)) {

            loadMainData(inObject.getId(), inObject.getType(), 1);

        } else {
            loadMainData(inObject.getId(), inObject.getType(), 0);

        }

    }


    /**
     * Builds the grid from the item's ComplexObject list plus a header package. Media types 2 and
     * 5 are skipped; every other complex entry becomes a tile. Example: 4 kept entries plus the
     * header give 5 list items and 6 adapter positions, where 0 and 5 span 3 columns and 1–4 span
     * one.
     */
    private void loadExtendDataToList() {
        Log.d("NewModuleCityActivity", "loadExtendDataToList() called");

        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field when layout runs, so it always measures against the
                // adapter installed at that moment. The last position is the footer that
                // NewModuleSpotAdapter adds after the data.
                if (position == 0 || position == adapter.getItemCount() - 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Installed while the list is still empty. The rows appear through notifyDataSetChanged
        // once the list is filled.
        adapter = new NewModuleSpotAdapter(listDataSource);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        //::addData
        ITourData object = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, inObject.getId(), inObject.getType());
        if (object != null) {
            List<ComplexObject> list = object.getComplexList();
            for (int i = 0; i < list.size(); i++) {
                ComplexObject complexObject = list.get(i);
                if (complexObject.media_type_id != 2 && complexObject.media_type_id != 5) {
                    listDataSource.add(complexObject);
                }
            }
        }

        // Added last but placed at index 0, so it binds as the header (TYPE_A) above the complex
        // tiles.
        DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(object);
        listDataSource.add(0, downloadDataPackageObject);


        // The list may be built from a download callback, so the UI update and
        // notifyDataSetChanged are posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Tries DataLoad for the full zip first. If that fails, it downloads the zip with
     * DataDownloadRunnable and loads again in the finish callback. flag chooses the list builder:
     * 0 for loadCityDataToList, anything else for loadExtendDataToList.
     */
    private void loadMainData(final int id, final int type, final int flag) {
        if (DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip)) {

            Log.d("NewModuleCityActivity", "isLoadSuccess success iFlag=" + flag);
            // On the local path the list is built directly on the calling thread, which is the UI
            // thread for onCreate and for retry clicks.
            progressBar.setVisibility(View.GONE);
            btn_retry.setVisibility(View.GONE);

            if (flag == 0) {
                loadCityDataToList(id,type);
            } else {
                loadExtendDataToList();
            }
        } else {
            //下载数据
            DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip, new DataDownloadRunnable.OnDownloadListener() {
                @Override
                public void onDownloadFinish(final int id, final int type) {
                    // Loaded again after the download, because the files only exist now. If that
                    // load fails, no list is built and the retry button is not shown.
                    if (DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    loadCityDataToList(id, type);
                                } else {
                                    loadExtendDataToList();
                                }
                                progressBar.setVisibility(View.GONE);
                                btn_retry.setVisibility(View.GONE);
                            }
                        });

                    }
                }

                @Override
                public void onDownloadError(int id, int type) {
                    Log.d("zhouxi", "okok:下载错误事件..." + id + "  " + type);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a download error the spinner is hidden and retry is offered.
                            // The list stays as it was.
                            progressBar.setVisibility(View.INVISIBLE);
                            btn_retry.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }


    /**
     * Chooses the layout and fills the list for a city, scene or route. A city that is not already
     * style 2 switches to style 2 when none of its sub-objects has true voice. Style 2 then lists
     * the header plus the children that have audio; style 1 lists the header plus sub-objects with
     * more than one true voice.
     */
    private void loadCityDataToList(int iTourID, int iTourType) {
        Log.d("NewModuleCityActivity", "loadCityDataToList called");

        Log.d("NewModuleCityActivity", "loadCityDataToList inObject.ActivityStyleType=" + inObject.ActivityStyleType);
        ITourData cityObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, iTourID, iTourType);
        if (cityObject != null && inObject.ActivityStyleType != 2)
        {
            //只处理城市的
            if (cityObject.getTourType() == 0) {


                CityObject CityObject = (com.alnora.yndl.data.CityObject) cityObject;
                List<SubObject> subObjectList = CityObject.subObjectList;
                int count_true_voice = 0;
                for (int k = 0 ; k < subObjectList.size();++k) {
                    SubObject subObject = subObjectList.get(k);
                    if(subObject.getTrueVoiceNum() > 0){
                        ++count_true_voice;
                    }
                }
                // Example: a city whose three sub-objects all report getTrueVoiceNum() == 0 ends
                // with count 0 and is shown as the grid instead of the package list.
                if(count_true_voice == 0){
                    inObject.ActivityStyleType = 2;
                }

            }
        }


        // Style 1 is a one-column list of package rows whose download state is bound per row.
        // Style 2 is the grid with header and footer.
        if (inObject.ActivityStyleType == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter = new NewModuleCityAdapter(listDataSource);
        } else if (inObject.ActivityStyleType == 2) {

            GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Same span rule as the extend-data grid: the header and the footer fill the
                    // row, and every other tile takes one of the three columns.
                    if (position == 0 || position == adapter.getItemCount() - 1) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            adapter = new NewModuleSpotAdapter(listDataSource);
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        // Without cached data for this id and type, no rows are added and the menu is not
        // refreshed.
        if (cityObject != null) {
            Log.d("NewModuleCityActivity", "2 loadCityDataToList after inObject.ActivityStyleType=" + inObject.ActivityStyleType);
            int type = cityObject.getTourType();
            Log.d("NewModuleCityActivity", "loadCityDataToList called inObject.ActivityStyleType=" + inObject.ActivityStyleType);
            Log.d("NewModuleCityActivity", "loadCityDataToList type=" + type);
            List<DownloadDataPackageObject> addList = new ArrayList<>();
            if (inObject.ActivityStyleType == 2) {
                DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(cityObject);
                // Index -1 appends. The list is empty at this point, so the header lands at
                // position 0, where the grid binds it as TYPE_A.
                addToListDataSource(downloadDataPackageObject,-1);

                Log.d("NewModuleCityActivity", "inside listDataSource=" + listDataSource.size());
                if (type == 0) {
                    // City children come from all of its spots, filtered by each spot's audio
                    // flag.
                    List<SpotPlace> list = ((com.alnora.yndl.data.CityObject) cityObject).getAllSpotList();
                    // 遍历SpotPlace
                    for (int i = 0; i < list.size(); i++) {
                        SpotPlace spotPlace = list.get(i);
                        if (spotPlace.isAudioFlag()) {
                            addList.add(TourDataTool.getDownloadDataPackageObject(spotPlace));
                        }
                    }
                } else if (type == 13) {
                    // Route children use the variant without the city name and keep only entries
                    // flagged with audio.
                    List<ITourData> list = ((RouteDataObject) cityObject).getAllITourData();
                    for (int j = 0; j < list.size(); j++) {
                        ITourData itData = list.get(j);
                        if (itData.isAudioFlag()) {
                            addList.add(TourDataTool.getDownloadDataPackageObjectNoCityName(itData));
                        }
                    }
                } else if (cityObject.getTourType() == 2) {
                    List<ITourData> list = ((SceneObject) cityObject).getAllITourData();
                    Log.d("NewModuleCityActivity", "inside list=" + list.size());
                    for (int k = 0; k < list.size(); ++k) {
                        ITourData itData = list.get(k);
                        Log.d("NewModuleCityActivity", k + " inside itData.getTourName()=" + itData.getTourName() + " " + itData.isAudioFlag());
                        // In a scene only SpotPlace entries with audio become tiles; other
                        // ITourData kinds in the scene list are skipped.
                        if (itData instanceof SpotPlace && list.get(k).isAudioFlag())
                        {
                            addList.add(TourDataTool.getDownloadDataPackageObject(itData));
                            Log.d("NewModuleCityActivity", addList.size() + " inside itData.getTourName()=" + itData.getTourName());
                        }
                    }
                }

                for (int ll = 0 ; ll < addList.size() ; ++ll)
                {
                    Log.d("NewModuleCityActivity",ll+" score="+addList.get(ll).score+" complex_num="+addList.get(ll).complex_num);
                }


                // Each child goes through the name check, so a child whose name equals the
                // header's, or an earlier child's, is dropped.
                addAllToListDataSource(addList);
                Log.d("NewModuleCityActivity", "inside listDataSource=" + listDataSource.size());

            } else {

                if (cityObject.getTourType() == 0) {

                    List<SubObject> subObjectList = ((com.alnora.yndl.data.CityObject) cityObject).subObjectList;

                    // 遍历subObject
                    for (int k = 0; k < subObjectList.size(); k++) {
                        SubObject subObject = subObjectList.get(k);
                        // The threshold here is more than one true voice, while the style check
                        // above counts sub-objects with at least one. For example, a sub-object
                        // with exactly 1 keeps the city in style 1 but gets no row.
                        if (subObject.getTrueVoiceNum() > 1) {
                            addList.add(TourDataTool.getDownloadDataPackageObject(subObject));
                        }
                    }
                }

                DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(cityObject);
                addToListDataSource(downloadDataPackageObject,-1);
                addAllToListDataSource(addList);
            }

            Log.d("NewModuleCityActivity", "loadCityDataToList listDataSource=" + listDataSource.size());

            // showMenu runs only after the list is filled, because it needs a non-empty
            // listDataSource before it shows the menu items.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                    adapter.notifyDataSetChanged();
                }
            });

        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // A guider dialog opened from the navigation menu is hidden when the user returns here.
        if (enterGuiderUtil != null) {
            enterGuiderUtil.hideDialog();
        }

        if(count > 0){
            ++count;
            AudioPlayUtil.hideDialog();
        }
    }

    int count = 0;
    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        // The listener is removed and TTS paused before the receiver is unregistered and the
        // overlay hidden; super.onDestroy runs last.
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
        TtsService.getInstance().pauseSpeak();
        Log.d("XXBB", "XXBB  onDestroy...");
        // Mirrors onCreate, which registers the receiver only after confirming inObject is
        // non-null.
        if (inObject != null) {
            unregisterReceiver(downloadBroadcastReceiver);
        }

        // Only hides the full-screen mask; it sends nothing to DownloadService.
        stopDownload();

        System.gc();

        super.onDestroy();
    }

    /**
     * True once startAudioPlay has handed a file to the player. It gates onOnlinePlayStop.
     */
    boolean bIsPlayStart = false;

    /**
     * Play-button handler for grid rows; pos is the layout position, which is also the list index.
     * It resets the previously tracked row and stops all media. It then resolves the tapped item's
     * audio (md5, id, type and audio kind) and plays the local file, or first downloads it by md5.
     * A non-header type-3 package with complex entries opens a nested style-2 screen instead of
     * playing.
     */
    public void clickItem(int pos, Object object) {

        if (object == null) {
            return;
        }


        bIsPlayStart = false;
        // The previous row is set to status 1 and refreshed before play_md5 is cleared, because
        // the refresh locates that row by play_md5.
        if(play_md5 != null){
            play_status = 1;
            nowPlayProgress = 0;
            updateSeekBarProgressOrStatus();
            setPlayMd5(null,"clickItem");
        }


        MyApp.StopAllMediaPlay("newmodulecity clickItem");//停止所有的媒体播放


        // Nothing plays while the guide UI runs on a simulated location. A dialog explains this,
        // and all media has already been stopped.
        if(GuideManager.getInstance().getIsSimulator() &&
                GuideManager.getInstance().getIsEnterGuideUI()){//模拟GPS设备
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);//不能在模拟的时候进行播放
            return;
        }


        String play_md5_in = null;
        int pos_id = 0;
        int pos_type = 0;
        int iAudioDataType = NetWorkTools.Audio_Data_Type_Main;
        if (object instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
            pos_id = downloadDataPackageObject.id;
            pos_type = downloadDataPackageObject.type;
            play_md5_in = downloadDataPackageObject.audio_file_md5;
            iAudioDataType = NetWorkTools.Audio_Data_Type_Main;

            // Position 0 is the header, so tapping its button always plays the main audio and
            // never opens a nested screen.
            if(pos != 0){
                if(downloadDataPackageObject.getType() == 3 && downloadDataPackageObject.complex_num > 0){
                    RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity clickItem()");
                    Intent intent = new Intent(this,NewModuleCityActivity.class);
                    Bundle bundle = new Bundle();
                    // ActivityStyleType is set on the list's own object and then serialized, so
                    // the nested screen opens as a grid.
                    downloadDataPackageObject.ActivityStyleType = 2;
                    bundle.putSerializable("object", downloadDataPackageObject);//传递的对象
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }
            }

        } else if (object instanceof ComplexObject) {
            MyApp.saveLog("NewModuleCityActivity inside","mingtest.log");
            ComplexObject complexObject = (ComplexObject) object;
            // Only media type 3 (audio) plays from this button. Other complex entries have no
            // progress view and are opened through view_press.
            if(complexObject.media_type_id != 3){//只处理音频
                Log.d("zhouxi", "5522233:hao a ");
                return;
            }
            pos_id = complexObject.id;
            pos_type = complexObject.type;
            // Complex audio uses the entry's source as its md5 and is stored under the shared
            // audio directory instead of the id/type path.
            iAudioDataType = NetWorkTools.Audio_Data_Type_Complex;
            play_md5_in = complexObject.source;
            MyApp.saveLog("NewModuleCityActivity complexObject.source="+complexObject.source,"mingtest.log");
            MyApp.saveLog("NewModuleCityActivity audio_file_md5="+play_md5_in,"mingtest.log");
        }
        play_status = 0;
        updateSeekBarProgressOrStatus();
        setPlayMd5(play_md5_in,"clickItem1");
        // The id/type path is used for main audio. Complex audio replaces it just below with the
        // md5-based path.
        String path = TourDataTool.getLocalAudioPath(pos_id, pos_type);
        MyApp.saveLog("NewModuleCityActivity 5 play_md5="+play_md5,"mingtest.log");
        MyApp.saveLog("NewModuleCityActivity path="+path,"mingtest.log");


        if(iAudioDataType == NetWorkTools.Audio_Data_Type_Complex)//判断是真人语音还是主音频
        {
            // play_md5 was set to play_md5_in by the setPlayMd5 call just above, so both name the
            // same file.
            path = getLocalComplextAudioPath(play_md5);
        }
        MyApp.saveLog("NewModuleCityActivity path="+path,"mingtest.log");

        File file = new File(path);
        if (!file.exists()) {
            // Downloads need a 32-character md5, the length of a hex MD5 digest. Any other value,
            // or null, returns quietly with the row still at status 0.
            if (play_md5_in == null || play_md5_in.length() != 32) {
                // md5 格式不对
                return;
            }
            String strUrl = NetWorkTools.getAudioUrl(play_md5_in, pos_id, pos_type, iAudioDataType);//获取音频
            // With no network, a toast is shown and the row goes back to idle (status 1, progress
            // 0) without a request.
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(this, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();
                return;
            }
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, path, null, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="+ioStatusObject.getStatus(),"logtts.txt");
                    String strPathFinal = ioStatusObject.savePath;
                    // Status 111 is the only result treated as a completed download; playback then
                    // uses the path reported in ioStatusObject.savePath.
                    if (ioStatusObject.getStatus() == 111)//下载成功
                    {
                        MyApp.saveLog("真人语音存在， 下载成功  strPathFinal="+strPathFinal,"logtts.txt");
                        // 停止播放,防止多条音频同时播放
                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity downloadAsyncTask");
                        play_status = 1;
                        updateSeekBarProgressOrStatus();
                        // Playback starts only if the player is not already on this path;
                        // stopPlayback just above ends whatever else was playing.
                        if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal)) {
                            startAudioPlay(strPathFinal);
                        }
                    } else {
                        //表示文件失败
                        Toast.makeText(NewModuleCityActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        play_status = 1;
                        nowPlayProgress = 0;
                        updateSeekBarProgressOrStatus();
                        // After a failure the current path is cleared, so the next tap on the same
                        // item is not mistaken for the file already loaded.
                        RingPlayer.getShareRingPlayer().currentPlayPath = "";
                        MyApp.saveLog("真人语音没有下载成功  strPathFinal="+strPathFinal,"logtts.txt");
                    }


                }
            });
            downloadAsyncTask.execute();
        } else {
            //本地已有音频文件
            Log.d("XXBB", "audio path " + path);
            // 停止播放,防止多条音频同时播放
            RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity click");
            play_status = 1;
            updateSeekBarProgressOrStatus();
            // If the player still reports this file as current, the stopPlayback above has just
            // ended it and the path is cleared instead of restarting. A tap on the playing row
            // therefore acts as stop, and the next tap plays again.
            if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(path)) {
                startAudioPlay(path);
            } else {
                RingPlayer.getShareRingPlayer().currentPlayPath = "";
            }
        }

    }

    /**
     * Sets bIsPlayStart before the hand-off, so the stop callback for this playback is honoured.
     */
    private void startAudioPlay(String filepath) {
        bIsPlayStart = true;
        // The play call happens inside the log argument; removing or changing this log line would
        // also remove the playback.
        Log.e("audioPassChecked","audioPassChecked iReturn="+AudioPlayUtil.audioPassChecked_without_tts(this,filepath));
    }






    /**
     * Joins the audio directory with the md5 directly, without adding a separator.
     */
    public String getLocalComplextAudioPath(String audio_file_md5){
        String audioPath = DefinitionAdv.getAudioPath()+audio_file_md5;
        return  audioPath;
    }



    /**
     * Playback state shared by clickItem, the RingPlayer callbacks, the polling runnable and
     * NewModuleSpotAdapter's binding. play_md5 identifies the row; a null value means no row is
     * tracked.
     */
    private String play_md5;
    /**
     * Set to 0 when a tap starts loading, 1 when idle, stopped or failed, and 2 while progress is
     * being polled.
     */
    private int play_status;
    private float nowPlayProgress;

    /**
     * Grid adapter. Position 0 is the header tile, positions 1 to size - 1 are regular tiles, and
     * position size is the footer with the two error-report entries. Example: 4 items give 5
     * positions, where 0 is A, 1–3 are B and 4 is the footer.
     */
    public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_A = 1;
        private final int TYPE_B = 2;
        private final int TYPE_BOTTOM = 3;

        public List<Object> dataSource;


        public NewModuleSpotAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;

        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing, not a footer on its own; otherwise the count is one
            // more than the data.
            if (dataSource.size() == 0) {
                return 0;
            } else {
                return 1 + dataSource.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_A;
            } else if (position == dataSource.size()) {
                return TYPE_BOTTOM;
            } else {
                return TYPE_B;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Header and tile share one layout; their holder classes differ only in the image size
            // they set.
            if (viewType == TYPE_A || viewType == TYPE_B) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_spot_view_holder, parent, false);
                if (viewType == TYPE_A) {
                    holder = new NewModuleSpotViewHolderA(itemView);
                } else if (viewType == TYPE_B) {
                    holder = new NewModuleSpotViewHolderB(itemView);
                }
            } else if (viewType == TYPE_BOTTOM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_experience_two_btn, parent, false);
                holder = new NewModuleSpotBottomViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The footer holder is not a NewModuleSpotViewHolder, so binding skips it and
            // dataSource.get only ever sees valid indexes.
            if (holder instanceof NewModuleSpotViewHolder) {
                final NewModuleSpotViewHolder viewHolder = (NewModuleSpotViewHolder) holder;
                Object object = dataSource.get(position);
                String thumb_file_md5 = null;
                String name = null;
                int complex_count = 0;
                String audio_file_md5 = null;
                int type = 0;
                int id = 0;
                // Packages always count as audio; only a ComplexObject whose media type is not 3
                // switches the row to the link view.
                boolean bIsComplexMediaType = true;
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    thumb_file_md5 = downloadDataPackageObject.thumb_file_md5;
                    name = downloadDataPackageObject.name;
                    Log.e("zhouxi", "position=" + position + " name = " + name);
                    type = downloadDataPackageObject.type;
                    id = downloadDataPackageObject.id;
                    complex_count = downloadDataPackageObject.complex_num;
                    audio_file_md5 = downloadDataPackageObject.audio_file_md5;

                    Log.e("zhouxizhouxi", "1 position = " + position + " complex_count = " + complex_count);
                    bIsComplexMediaType = true;//::downloadDataPackageObject中返回的数据都属于音频数据
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    thumb_file_md5 = complexObject.thumb;
                    name = complexObject.title;
                    type = complexObject.type;
                    id = complexObject.id;
                    audio_file_md5 = complexObject.source;
                    if(complexObject.media_type_id != 3)//只处理音频  --小于或者大于3都跳转html5页面的事情
                    {
                        bIsComplexMediaType = false;
                    }
                }


                // The name, count and play-button updates below are all inside this check, so they
                // run only for items that have a thumbnail md5.
                if (thumb_file_md5 != null) {
                    // The tag holds the md5 the view was last asked to show. An unchanged md5
                    // skips the reload; a new one clears the old image first, so a recycled view
                    // does not briefly show another item's picture.
                    if (viewHolder.imageView.getTag() == null || !viewHolder.imageView.getTag().equals(thumb_file_md5)) {
                        viewHolder.imageView.setTag(thumb_file_md5);
                        viewHolder.imageView.setImageDrawable(null);
                        final String thumb = thumb_file_md5;
                        MyApp.getInstance().loadMidImageUnlimted(thumb_file_md5, viewHolder.imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object id, final ImageView img, boolean success) {
                                final ImageView imageView = viewHolder.imageView;
                                // The tag is compared again when the image arrives; if the view
                                // has since been rebound to another thumbnail, the bitmap is
                                // dropped.
                                if (img.getTag().equals(thumb)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(null);
                                            imageView.setImageBitmap(bmp);
                                            //图片渐变模糊度始终, //淡入淡出效果
                                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                                            //设置动画时间
                                            alphaAnimation.setFillAfter(true);
                                            alphaAnimation.setDuration(200);
                                            //设置动画
                                            imageView.startAnimation(alphaAnimation);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }

                    Log.e("zhouxi", "name != null " + position + " name = " + name);
                    if (name != null) {
                        // The header uses the outlined StrokeTextView; tiles use the plain second
                        // label.
                        if (position == 0) {
                            viewHolder.tv_name.setVisibility(View.VISIBLE);
                            viewHolder.tv_name2.setVisibility(View.GONE);
                            viewHolder.tv_name.setText(name);
                            Log.e("zhouxi", "tv_name called " + position + " name = " + name);
                        } else {
                            viewHolder.tv_name.setVisibility(View.GONE);
                            viewHolder.tv_name2.setVisibility(View.VISIBLE);
                            viewHolder.tv_name2.setText(name);
                            Log.e("zhouxi", "tv_name2 called " + position + " name = " + name);
                        }
                    }

                    Log.e("zhouxizhouxi", "2 position = " + position + " complex_count = " + complex_count);
                    // The count badge appears only for items with at least one complex entry;
                    // String.format fills the count into the resource text.
                    if (complex_count > 0) {
                        viewHolder.tv_complex_num.setVisibility(View.VISIBLE);
                        String strTmp = viewHolder.tv_complex_num.getContext().getString(R.string.include_audio_count_short);
                        String strFinal = String.format(strTmp, complex_count);
                        viewHolder.tv_complex_num.setText(strFinal);
                        Log.e("zhouxizhouxi", "3 position = " + position + " complex_count = " + complex_count);
                    } else {
                        viewHolder.tv_complex_num.setVisibility(View.GONE);
                    }


                    //playButton
                    if (bIsComplexMediaType) {
                        viewHolder.view_link.setVisibility(View.GONE);
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        // Every audio row first resets its progress to 0, and only the row whose
                        // md5 equals play_md5 gets the live status. Progress is copied back only
                        // while that status is 2.
                        viewHolder.progressView.setProgress(0, SEEK_BAR_MAX);
                        if(play_md5 != null  && play_md5.equals(audio_file_md5)){
                            if(play_status == 2){
                                viewHolder.progressView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
                            }
                            viewHolder.progressView.setStatus(play_status);
                        }
                        else {
                            // Rows not being played are forced to status 1, which clears a playing
                            // or loading look left from recycling.
                            if(viewHolder.progressView.getStatus() != 1){
                                viewHolder.progressView.setStatus(1);
                            }
                        }
                    } else {
                        // Non-audio complex entries show the link marker instead of a play button;
                        // view_press opens them as web pages.
                        viewHolder.progressView.setVisibility(View.GONE);
                        viewHolder.view_link.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Shared holder for header and tiles. The progress view's click goes to clickItem; the
         * press area opens the item in a web view, a true-voice screen or the spot screen,
         * depending on what the row holds.
         */
        public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public ImageView imageView;
            public StrokeTextView tv_name;
            public TextView tv_name2;
            public StrokeTextView tv_complex_num;
            public IOSProgressView progressView;
            public View view_link;
            public View view_press;

            public NewModuleSpotViewHolder(View itemView) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeWidth(2);
                tv_name.setStrokeColor(Color.BLACK);
                tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
                tv_complex_num = (StrokeTextView) itemView.findViewById(R.id.tv_complex_num);
                tv_complex_num.setStrokeWidth(2);
                tv_complex_num.setStrokeColor(Color.BLACK);
                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                // New holders start in status 1 so an unbound or non-playing row never looks busy.
                progressView.setStatus(1);
                view_link = itemView.findViewById(R.id.view_link);
                //进度条设置
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Polling is switched off before the new tap, so a runnable already queued
                        // for the old playback stops its loop.
                        if(play_refresh)
                        {
                            play_refresh=false;
                        }

                        // Layout position equals the list index here, because footer rows use
                        // another layout with no progress view.
                        int pos = NewModuleSpotViewHolder.this.getLayoutPosition();
                        Log.d("XXBB", "progressView.setOnClickListener pos " + pos);
                        clickItem(pos, dataSource.get(pos));

                    }
                });
                //主页面
                view_press = itemView.findViewById(R.id.view_press);
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("rl_maincall", "rl_main called ");
                        int pos = NewModuleSpotViewHolder.this.getLayoutPosition();
                        Object object = dataSource.get(pos);
                        // Complex entries that are not audio open their url in WebViewWindow,
                        // titled with the entry's title; audio entries open the spot screen at
                        // this position.
                        if (object instanceof ComplexObject) {
                            ComplexObject complexObject = (ComplexObject) object;
                            if (complexObject.media_type_id != 3) {
                                try {
                                    String strTitle = complexObject.title;
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("title", strTitle);
                                    dataBundle.putString("url", complexObject.url);
                                    Intent intent = new Intent(NewModuleCityActivity.this, WebViewWindow.class);
                                    intent.putExtras(dataBundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                gotoSpotActivity(dataSource, pos);
                            }
                        } else if (object instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                            ITourData iTourData = TourDataTool.getCompleteTourDataForId(downloadDataPackageObject.id, downloadDataPackageObject.type);
                            if (iTourData != null )
                            {
                                // Packages with complex entries open a true-voice screen. A type-3
                                // child does so only when this screen itself is not type 3, and
                                // other types only when the screen was not opened complex-only.
                                // Packages without complex entries open the spot screen.
                                if (iTourData.getComplexNum() > 0) {
                                    if (iTourData.getTourType() == 3) {
                                        if (NewModuleCityActivity.this.inObject.getType() != 3) {
                                            MyApp.startCityTrueVoiceActivity_ITourData(NewModuleCityActivity.this, iTourData, false);
                                        }
                                    } else {
                                        if (!bComplexOnly)
                                        {
                                            MyApp.startCityTrueVoiceActivity_ITourData_complex(NewModuleCityActivity.this, iTourData, false);
                                        }
                                    }

                                } else {
                                    gotoSpotActivity(dataSource, pos);
                                }
                            }
                        }
                    }

                    // Stops the audio this screen is tracking and resets that row before leaving.
                    // It then passes the whole list and the position, so the spot screen can page
                    // through the same items.
                    private void gotoSpotActivity(List<Object> dataSource, int pos) {
                        if (dataSource != null && pos > -1) {
                            if(play_md5 != null){
                                RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity gotoSpotActivity()");
                                play_status = 1;
                                nowPlayProgress = 0;
                                updateSeekBarProgressOrStatus();
                                setPlayMd5(null,"gotoSpotActivity");
                            }
                            MyApp.startSpotTrueVoiceActivity(NewModuleCityActivity.this, dataSource, pos);
                        }
                    }
                });
            }

            /**
             * Reads the default display's metrics through the window service of the row's context;
             * the A and B holders size their images from the screen width.
             */
            public DisplayMetrics getDisplayMetrics() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) rl_main.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics;
            }
        }

        /**
         * Footer with two report entries. Both build the tour data id from the screen's type and
         * id (type first) and open the text-error or the image-error screen.
         */
        public class NewModuleSpotBottomViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_spot_info;
            public LinearLayout ll_spot_pic;


            public NewModuleSpotBottomViewHolder(View itemView) {
                super(itemView);
                ll_spot_info = (LinearLayout) itemView.findViewById(R.id.ll_spot_info);
                ll_spot_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("itourid", TourDataTool.getTourDataId(inObject.getType(), inObject.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(v.getContext(), SpotOtherErrorActivity.class);
                        startActivity(intent);

                    }
                });
                ll_spot_pic = (LinearLayout) itemView.findViewById(R.id.ll_spot_pic);
                ll_spot_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("itourid", TourDataTool.getTourDataId(inObject.getType(), inObject.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(v.getContext(), SpotImageErrorActivity.class);
                        startActivity(intent);

                    }
                });
            }
        }

        /**
         * Tile size is a third of the screen width minus horizontal padding, by half the width
         * minus vertical padding. Example: 1080 px wide with 10 px padding on each side gives 360
         * − 20 = 340 wide and 540 − 20 = 520 tall.
         */
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {

            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);
                int nWidth = getDisplayMetrics().widthPixels / 3 - (rl_main.getPaddingLeft() + rl_main.getPaddingRight());
                int nHeight = (int) (getDisplayMetrics().widthPixels / 2.0f - (rl_main.getPaddingTop() + rl_main.getPaddingBottom()));
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = nHeight;
                layoutParams.width = nWidth;
                // The press area gets the same size as the image, so the whole picture is
                // tappable.
                view_press.getLayoutParams().width = nWidth;
                view_press.getLayoutParams().height = nHeight;
            }
        }

        /**
         * Header size uses the full screen width minus horizontal padding, with the same
         * half-width height. Example: 1080 px with 10 px padding gives 1060 × 520.
         */
        public class NewModuleSpotViewHolderA extends NewModuleSpotViewHolder {
            public NewModuleSpotViewHolderA(View itemView) {
                super(itemView);
                int nWidth = getDisplayMetrics().widthPixels - (rl_main.getPaddingLeft() + rl_main.getPaddingRight());
                int nHeight = (int) (getDisplayMetrics().widthPixels / 2.0f - (rl_main.getPaddingTop() + rl_main.getPaddingBottom()));
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = nHeight;
                layoutParams.width = nWidth;
                view_press.getLayoutParams().width = nWidth;
                view_press.getLayoutParams().height = nHeight;
            }


        }
    }

    /**
     * Sets the tracked md5 and logs the caller tag passed in from. Null means no row is tracked,
     * and updateSeekBarProgressOrStatus then refreshes nothing.
     */
    private void setPlayMd5(String play_md5,String from){

        if(play_md5 == null){
            MyApp.saveLog("NewModuleCityActivity setPlayMd5 called play_md5_in is null "+from,"mingtest.log");
        }
        else
        {
            MyApp.saveLog("NewModuleCityActivity setPlayMd5 called play_md5_in="+play_md5 +" "+from,"mingtest.log");
        }
        this.play_md5 = play_md5;
    }




    /**
     * Switched on by onOnlinePlayStart, and off by the stop callback or a new tap on a play
     * button.
     */
    private  boolean play_refresh = false;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper and may touch views.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Does nothing once play_refresh is false. That ends the polling loop, because only
     * updateSeekBar reposts the runnable.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            if (play_refresh) {
                updateSeekBar();
            }
        }
    };

    protected void updateSeekBar() {
        updatetimer();
        Log.d("onlinePlayerror","updateSeekBar called");
        // Progress is read and the runnable reposted every 200 ms only while the player reports
        // state 1. Any other state stops the loop without changing the row's status.
        if(RingPlayer.getShareRingPlayer().state() == 1)
        {
            Log.d("onlinePlayerror","updateSeekBar called 1");

            // Scaled by 100 to the SEEK_BAR_MAX range; for example, a reported 0.25 becomes 25.
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            play_status = 2;
            updateSeekBarProgressOrStatus();
            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }

    long lastUserTouchTimer = 0;

    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Finds the first list entry whose audio md5 equals play_md5 and rebinds only that position.
     * The list index is also the adapter position in both adapters, and binding reads play_status
     * and nowPlayProgress.
     */
    private void updateSeekBarProgressOrStatus(){
        int position = -1;
        if(play_md5 != null){
            for(int i = 0 ; i < listDataSource.size(); i++){
                Object object = listDataSource.get(i);
                String audio_file_md5 = null;
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    audio_file_md5 = downloadDataPackageObject.audio_file_md5;
                }
                else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    audio_file_md5 = complexObject.source;
                }
                MyApp.saveLog("NewModuleCityActivity play_md5 play_md5="+play_md5+" "+audio_file_md5,"mingtest.log");
                // equals on a null md5 is false, so rows without audio are never matched.
                if(this.play_md5.equals(audio_file_md5)){
                    position = i;
                    break;
                }
            }
            if(position > -1){
                adapter.notifyItemChanged(position);
            }
        }
        else{
            MyApp.saveLog("NewModuleCityActivity play_md5 == null","mingtest.log");
        }

    }

    /**
     * Full-screen download of the whole item. Without network it shows a toast and stops.
     * Otherwise it shows the mask at 0 and starts DownloadService; the task itself is added when
     * the service-start broadcast reaches the receiver.
     */
    private void startDownload() {//右上角点击下载按钮
        if (!(MyApp.getInstance().getNetworkStatus())) {
            Toast.makeText(NewModuleCityActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay is inflated once, added to the RecyclerView's parent and found again through
        // maskView. Later downloads only make it visible again.
        if (maskView == null) {
            ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
            LayoutInflater layoutInflater = LayoutInflater.from(recyclerView.getContext());
            View view = layoutInflater.inflate(R.layout.view_mask_progress_view, null);
            // Setting a listener, even null, makes the overlay clickable, so taps stop at the
            // overlay and do not reach the list underneath.
            view.setOnClickListener(null);
            viewGroup.addView(view);
            maskView = (MaskView) view.findViewById(R.id.maskView);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);

            Button btn_x = (Button) view.findViewById(R.id.btn_x);
            btn_x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay's close button only hides the mask; the download request is not
                    // withdrawn here.
                    stopDownload();
                }
            });
        } else {
            ((View) maskView.getParent()).setVisibility(View.VISIBLE);
        }

        // Counts of 0 select the "download start" text.
        tv_progress.setText(getProgress(0, 0));
        maskView.setProgress(0, SEEK_BAR_MAX, false);
        DownloadService.startDownloadService(this);
        // Set after the service start call; the receiver reads it when the service-start broadcast
        // arrives.
        isNeedAddToDownloadService = true;

    }

    private void stopDownload() {
        if (maskView != null) {
            ((View) maskView.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * Rebinds the style-1 row matching now_id and now_type, so the row can read the current now_*
     * values. It does nothing while the grid adapter is installed, and only the first matching
     * package is refreshed.
     */
    private void updateAdaperWhenStyleA() {
        if (adapter != null && adapter instanceof NewModuleCityAdapter){
            if (listDataSource.size() > 0){
                MyApp.saveLog("updateAdaperWhenStyleA called ","DOWNLOAD_ACTION_SUCCESS.log");
                int pos_need_to_updata = -1;
                for (int i = 0; i < listDataSource.size(); ++i) {
                    Object object = listDataSource.get(i);
                    if (object instanceof DownloadDataPackageObject) {
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                        {
                            MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.id = "+downloadDataPackageObject.id+" "+this.now_id,"DOWNLOAD_ACTION_SUCCESS.log");
                            MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.type = "+downloadDataPackageObject.type+" "+this.now_type,"DOWNLOAD_ACTION_SUCCESS.log");
                            if (downloadDataPackageObject.id == this.now_id && downloadDataPackageObject.type == this.now_type){
                                pos_need_to_updata = i;
                                break;
                            }
                        }
                    }
                }
                MyApp.saveLog("updateAdaperWhenStyleA pos = "+pos_need_to_updata,"DOWNLOAD_ACTION_SUCCESS.log");
                if (pos_need_to_updata > -1) {
                    adapter.notifyItemChanged(pos_need_to_updata);
                }
            }

        }
    }

    /**
     * One-column adapter for style 1. Every list entry is a package row showing a name, thumbnail
     * and audio count; download status is drawn only in per-row download mode.
     */
    class NewModuleCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> dataSource;

        public NewModuleCityAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_city_view_holder, parent, false);
            return new NewModuleCityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NewModuleCityViewHolder){
                Object object = dataSource.get(position);

                if (object instanceof DownloadDataPackageObject){
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    final NewModuleCityViewHolder viewHolder = (NewModuleCityViewHolder) holder;

                    String strTmp = downloadDataPackageObject.getName();
                    Log.e("zhouxi", "NewModuleCityAdapter " + position + " strTmp=" + strTmp);
                    viewHolder.tv_name.setText(strTmp);

                    String thumb_file_md5 = null;
                    if (downloadDataPackageObject.thumb_file_md5 != null){
                        thumb_file_md5 = downloadDataPackageObject.thumb_file_md5;
                        if (viewHolder.imageView.getTag() == null || !viewHolder.imageView.getTag().equals(thumb_file_md5)){
                            viewHolder.imageView.setTag(thumb_file_md5);
                            viewHolder.imageView.setImageDrawable(null);
                            MyApp.getInstance().loadMidImageUnlimted(thumb_file_md5, viewHolder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(final Bitmap bmp, Object id, final ImageView img, boolean success) {
                                    final ImageView imageView = viewHolder.imageView;
                                    // Checks the view's tag against this row's thumbnail md5 when
                                    // the image arrives, so a view rebound to another row keeps
                                    // its own picture.
                                    if (img.getTag().equals(downloadDataPackageObject.thumb_file_md5)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setImageBitmap(bmp);
                                                //图片渐变模糊度始终, //淡入淡出效果
                                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                                                //设置动画时间
                                                alphaAnimation.setFillAfter(true);
                                                alphaAnimation.setDuration(200);
                                                //设置动画
                                                imageView.startAnimation(alphaAnimation);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                    }

                    // Total shown on the row. For example, 5 main audios and 3 complex entries
                    // display as 8.
                    int audio_count = downloadDataPackageObject.audio_num + downloadDataPackageObject.complex_num;
                    viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count), audio_count));

                    if (NEED_DOWNLOAD_DATA_WHEN_IN){
                        MyApp.saveLog("downloadDataPackageObject.id = " + downloadDataPackageObject.id,"newmodulecity.log");
                        MyApp.saveLog("downloadDataPackageObject.type = " + downloadDataPackageObject.type,"newmodulecity.log");
                        MyApp.saveLog("getDataType(downloadDataPackageObject.type) = " + TourDataTool.getDataType(downloadDataPackageObject.type),"newmodulecity.log");

                        // Asks about the data type that matches this row's tour type; 0 means
                        // finished, and any other value is treated as not downloaded.
                        int dataDownloadStatus = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, TourDataTool.getDataType(downloadDataPackageObject.type));
                        MyApp.saveLog("position = "+ position,"newmodulecity.log");
                        MyApp.saveLog("dataDownloadStatus = " + dataDownloadStatus,"newmodulecity.log");


                        // A finished row shows the progress view with a full mask and hides the
                        // need-download marker, progress text and cancel button.
                        if (dataDownloadStatus == 0){ // 已下载完成
                            {
                                viewHolder.progressView.setVisibility(View.VISIBLE);
                                viewHolder.view_needDownload.setVisibility(View.GONE);
                                viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                viewHolder.btn_x.setVisibility(View.GONE);
                            }
                            viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count), audio_count));
                            viewHolder.tv_download_type.setVisibility(View.GONE);
                        }
                        else // 未下载
                        {
                            // A city that is not downloaded is labelled as needing data too. The
                            // exception is app type 1, where the app's own main scene keeps the
                            // plain audio-count text.
                            if(downloadDataPackageObject.type == 0){
                                if (GlobalParam.getCurrentAppType() == 1) {
                                    int mainid = GlobalParam.getInstance().getAppMainSceneId();
                                    int maintype = GlobalParam.getInstance().getAppMainSceneType();
                                    if (mainid != downloadDataPackageObject.id || maintype != downloadDataPackageObject.type) {
                                        viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count_with_data), audio_count));
                                    }
                                    else {
                                        viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count), audio_count));
                                    }
                                }
                                else {
                                    viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count_with_data), audio_count));
                                }
                            }
                            // Only the row matching the last broadcast shows live progress; all
                            // other rows fall through to the need-download look.
                            if (now_type == downloadDataPackageObject.type && now_id == downloadDataPackageObject.id)
                                // 城市正在下载
                            {
                                if (now_message.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)){
                                    viewHolder.maskView.setVisibility(View.VISIBLE);
                                    viewHolder.maskView.setProgress(now_progress, SEEK_BAR_MAX, true);
                                    viewHolder.rl_tv_progress.setVisibility(View.VISIBLE);
                                    viewHolder.tv_progress.setText(getProgress(now_allLength, now_nowLength));
                                    viewHolder.btn_x.setVisibility(View.VISIBLE);

                                    if(downloadDataPackageObject.type == 0){
                                        // For a downloading city, the data part is checked
                                        // separately with type 1. While it is missing, the label
                                        // shows which part is in progress: 1 shows the data text,
                                        // 21 the audio text, and any other value leaves no text.
                                        int datadownloadtype = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, 1);
                                        if (datadownloadtype == 0){ //下载完成
                                            viewHolder.tv_download_type.setVisibility(View.GONE);
                                        }
                                        else { // 没有下载
                                            viewHolder.tv_download_type.setVisibility(View.VISIBLE);
                                            String str = null;
                                            if (now_downloadType == 1){
                                                str = getString(R.string.download_data_now);
                                            }
                                            else if (now_downloadType == 21){
                                                str = getString(R.string.download_audio_now);
                                            }
                                            viewHolder.tv_download_type.setText(str);
                                        }
                                    }
                                }
                                else if (now_message.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)){
                                    viewHolder.tv_download_type.setVisibility(View.GONE);
                                    viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                    viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                    viewHolder.btn_x.setVisibility(View.GONE);
                                }

                            }else{
                                viewHolder.maskView.setVisibility(View.GONE);
                                viewHolder.tv_download_type.setVisibility(View.GONE);
                                viewHolder.view_needDownload.setVisibility(View.VISIBLE);
                                viewHolder.progressView.setVisibility(View.GONE);
                                viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                viewHolder.btn_x.setVisibility(View.GONE);

                            }
                        }
                    }
                    else {
                        // Outside per-row mode, rows never show progress or part labels.
                        viewHolder.tv_download_type.setVisibility(View.GONE);
                        viewHolder.rl_tv_progress.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Exactly one row per list entry, with no header or footer.
            return dataSource.size();
        }

        /**
         * Row holder sized to the full screen width by half of it; for example, 1080 px gives 1080
         * × 540. The image fills the whole row.
         */
        public class NewModuleCityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public IOSProgressView progressView;
            public View view_needDownload;
            public StrokeTextView tv_name;
            public StrokeTextView tv_count;
            public Button button;
            public MaskView maskView;
            public TextView tv_progress;
            public RelativeLayout rl_tv_progress;
            public TextView tv_download_type;
            public Button btn_x;

            public NewModuleCityViewHolder(View itemView) {
                super(itemView);
                final Context context = itemView.getContext();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                itemView.getLayoutParams().width = dm.widthPixels;
                itemView.getLayoutParams().height = (int) (dm.widthPixels / 2.0f);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                imageView.getLayoutParams().width = itemView.getLayoutParams().width;
                imageView.getLayoutParams().height = itemView.getLayoutParams().height;

                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                view_needDownload = itemView.findViewById(R.id.view_needDownload);
                view_needDownload.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                tv_download_type = (TextView) itemView.findViewById(R.id.tv_download_type);

                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeColor(Color.BLACK);
                tv_name.setStrokeWidth(2);
                tv_count = (StrokeTextView) itemView.findViewById(R.id.tv_count);
                tv_count.setStrokeColor(Color.BLACK);
                tv_count.setStrokeWidth(2);
                maskView = (MaskView) itemView.findViewById(R.id.maskView);
                tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
                rl_tv_progress = (RelativeLayout) itemView.findViewById(R.id.rl_tv_progress);
                btn_x = (Button) itemView.findViewById(R.id.btn_x);
                // Cancels this row's download by sending a delete broadcast to DownloadService.
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof DownloadDataPackageObject){
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                            Log.e("NewModuleCityViewHolder", "btn_x called");
                            int _id = downloadDataPackageObject.getId();
                            int type = downloadDataPackageObject.getType();
                            DownloadService.sendDeleteDownloadItemBroadcast(context, _id, type);

                            // now_id and now_type are set only so updateAdaperWhenStyleA can find
                            // this row. RecyclerView rebinds on a later layout pass, after the
                            // reset below, so the row is drawn with no active download.
                            now_id = _id;
                            now_type = type;
                            now_message = DownloadService.DOWNLOAD_ACTION_PAUSE;
                            updateAdaperWhenStyleA();
                            now_id = 0;
                            now_type = 0;
                            now_downloadType = 0;
                            now_progress = 0.0f;
                            now_message = null;
                        }

                    }
                });

                View view_press = itemView.findViewById(R.id.view_press);
                // Row tap in per-row mode: a finished row opens this activity again as a grid. A
                // row not yet downloaded starts its download only when nothing else is downloading
                // (now 0/0); tapping a different row while one runs shows a wait toast, and
                // tapping the running row does nothing. Outside per-row mode the tap always opens
                // the grid.
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof DownloadDataPackageObject){
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                            if (NEED_DOWNLOAD_DATA_WHEN_IN){
                                int status = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, TourDataTool.getDataType(downloadDataPackageObject.type));
                                Log.e("zhouxi", "NEED_DOWNLOAD_DATA_WHEN_IN  trie called " + status);
                                if (status == 0 ){//已经下载过了
                                    // 下载了数据，需要进入这个城市来
                                    downloadDataPackageObject.ActivityStyleType = 2;
                                    Intent intent = new Intent(v.getContext(),NewModuleCityActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("object", downloadDataPackageObject);
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);
                                    Log.e("zhouxi", "startActivity NewModuleCityActivity called ");
                                }
                                else {
                                    //没有下载
                                    if(now_id == 0 && now_type == 0){
                                        //在这里开始下载
                                        startDownloadWhenStyleA(downloadDataPackageObject);
                                    }else{
                                        if(now_id != downloadDataPackageObject.id || now_type != downloadDataPackageObject.type){
                                            Toast.makeText(v.getContext(),v.getContext().getResources().getString(R.string.wait_for_next), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }
                            }
                            else {
                                downloadDataPackageObject.ActivityStyleType = 2;
                                Intent intent = new Intent(v.getContext(),NewModuleCityActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("object", downloadDataPackageObject);
                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                });
                // The empty listener makes the whole row clickable, so taps outside the press area
                // are taken with no action.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
                itemView.setOnClickListener(onClickListener);
            }
        }

        /**
         * Prepares a style-1 row for download and waits for the service. Zero sizes are raised to
         * 1. A city gets 22 when both audio (21) and data (1) are missing, 21 or 1 when only that
         * part is missing, and keeps its previous downloadType when neither is missing. Scenes (2)
         * and routes (13) always get 21.
         */
        private void startDownloadWhenStyleA(DownloadDataPackageObject downloadDataPackageObject) {
            if (downloadDataPackageObject != null)
            {
                {
                    if (downloadDataPackageObject.getAudiosize() == 0) {
                        downloadDataPackageObject.setAudiosize(1);
                    }
                    if (downloadDataPackageObject.getDatasize() == 0) {
                        downloadDataPackageObject.setDatasize(1);
                    }

                    if(downloadDataPackageObject.type == 0)
                    {
                        int audiosd = DownloadService.isThisItemDownload(downloadDataPackageObject.id,downloadDataPackageObject.type,21);
                        int datasd = DownloadService.isThisItemDownload(downloadDataPackageObject.id,downloadDataPackageObject.type,1);
                        if(audiosd != 0  && datasd != 0)
                        {
                            downloadDataPackageObject.downloadType = 22;
                        }
                        else if(audiosd != 0)
                        {
                            downloadDataPackageObject.downloadType = 21;
                        }
                        else if(datasd != 0)
                        {
                            downloadDataPackageObject.downloadType = 1;
                        }
                    }
                    else if(downloadDataPackageObject.type == 2)
                    {
                        downloadDataPackageObject.downloadType = 21;
                    }
                    else if(downloadDataPackageObject.type == 13)
                    {
                        downloadDataPackageObject.downloadType = 21;
                    }

                    // Stored instead of sent: the receiver adds it once DownloadService reports it
                    // has started.
                    needDownloadWhenStyleA = downloadDataPackageObject;

                    DownloadService.startDownloadService(NewModuleCityActivity.this);
                    isNeedAddToDownloadService = true;
                }
            }
        }

    }

    /**
     * Progress text with a package prefix: 21 gives the audio-package prefix, 1 the data-package
     * prefix, and anything else none. A nowLength of 0 reads as starting and exactly 100 as
     * complete; any other value shows the formatted downloaded/total sizes.
     */
    private String getProgress(long allLength, long nowLength, int type) {
        String strTmp = "";
        if (type == 21){
            strTmp = getResources().getString(R.string.audio_package);
        }
        else if (type == 1){
            strTmp = getResources().getString(R.string.data_package);
        }
        if (nowLength == 0) {
            return strTmp + getResources().getString(R.string.download_start);
        } else if (nowLength == 100) {
            return strTmp + getResources().getString(R.string.DOWNLOAD_COMPLETE_TITLE);
        } else {
            return strTmp + getResources().getString(R.string.download_now) + " (" + OtherUtil.FormatFileSize(nowLength) + "/" + OtherUtil.FormatFileSize(allLength) + ")";
        }
    }

    /**
     * Same text without the prefix. The success path passes SEEK_BAR_MAX twice to reach the
     * complete message.
     */
    private String getProgress(long allLength, long nowLength) {
        if (nowLength == 0) {
            return getResources().getString(R.string.download_start);
        } else if (nowLength == 100) {
            return getResources().getString(R.string.DOWNLOAD_COMPLETE_TITLE);
        } else {
            return getResources().getString(R.string.download_now) + " (" + OtherUtil.FormatFileSize(nowLength) + "/" + OtherUtil.FormatFileSize(allLength) + ")";
        }
    }

    private void quitActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through quitActivity; false is returned for this and every other
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitActivity();
        }
        return false;
    }

    /**
     * Handles the five DownloadService actions. START_SERVICE adds the pending task; PROGRESS,
     * UNZIP, SUCCESS and PAUSE update either the full-screen mask (for inObject only) or, in
     * per-row mode, the now_* fields and the matching row.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadService.START_SERVICE_BROADCAST_ACTION)) {
                if (isNeedAddToDownloadService) //处理需要添加的任务
                {
                    // Per-row mode sends the row chosen in startDownloadWhenStyleA; full-screen
                    // mode sends inObject with the data type for its tour type and sizes of 1.
                    if (NEED_DOWNLOAD_DATA_WHEN_IN) { //需要添加補下载的任务
                        if (needDownloadWhenStyleA != null){
                            DownloadService.sendAddDownloadBoradcast(context, needDownloadWhenStyleA);
                            Log.d("zhouxi", "23334:加入下载:"+needDownloadWhenStyleA.id+","+needDownloadWhenStyleA.type);
                            needDownloadWhenStyleA = null;
                        }
                    }else{
                        int downType = TourDataTool.getDataType(inObject.type);

                        inObject.downloadType = downType;
                        inObject.setAudiosize(1);
                        inObject.setDatasize(1);

                        DownloadService.sendAddDownloadBoradcast(context, inObject);
                        Log.e("zhouxi", "23333:加入下载:" + inObject.id + "," + inObject.type + "," + inObject.downloadType + "," + downType);
                    }
                    // Cleared even when no package was pending, so a later service-start broadcast
                    // adds nothing.
                    isNeedAddToDownloadService = false;
                }
            } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)) {
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                String name = intent.getStringExtra("name");
                long allLength = intent.getLongExtra("allLength", -1);
                long nowLength = intent.getLongExtra("nowLength", -1);
                MyApp.saveLog("nowLength="+nowLength +" "+allLength,"DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN="+NEED_DOWNLOAD_DATA_WHEN_IN,"DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("id="+id+" "+inObject.id,"DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("type="+type+" "+inObject.type,"DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("downloadType="+downloadType+" "+TourDataTool.getDataType(inObject.type),"DOWNLOAD_ACTION_PROGRESS.log");
                // Float division into the 0–100 range; for example, 2,500,000 of 10,000,000 bytes
                // gives 25. An allLength of 0 yields Infinity or NaN instead of throwing.
                float progressValue = nowLength / (float) allLength * SEEK_BAR_MAX;

                //record the lengths for the adapter
                now_allLength = allLength;
                now_nowLength = nowLength;

                // Full-screen mode updates the mask only for inObject's own id and type, and only
                // once the overlay exists.
                if (!NEED_DOWNLOAD_DATA_WHEN_IN){
                    //fullScreen
                    if (id == inObject.id && type == inObject.type) {
                        Log.d("zhouxi", "23333:更新进度" + progressValue );
                        if (maskView != null) {
                            maskView.setProgress(progressValue, SEEK_BAR_MAX, true);
                            tv_progress.setText(getProgress(allLength, nowLength, downloadType));
                        }
                    }
                } else {
                    // prev_progress keeps the last value for the same item and starts from 0 when
                    // a different item reports.
                    if (now_id == id && now_type == type){
                        prev_progress = now_progress;
                    }else {
                        prev_progress = 0;
                    }
                    now_id = id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_progress = progressValue;
                    now_message = DownloadService.DOWNLOAD_ACTION_PROGRESS;
                    updateAdaperWhenStyleA();

                    MyApp.saveLog("nowLength="+nowLength +" "+allLength,"DOWNLOAD_ACTION_PROGRESS.log");
                    Log.d("zhouxi", "23333:更新进度" + nowLength+","+allLength+","+now_progress);

                }
            }
            else if (action.equals(DownloadService.DOWNLOAD_ACTION_UNZIP)) {
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                // Unzipping is shown only on the full-screen mask, and only for this screen's
                // item.
                if (id == inObject.id && type == inObject.type) {
                    if (maskView != null)
                    {
                        String message = getResources().getString(R.string.unzip_ing);
                        tv_progress.setText(message);
                    }

                }
            } else if (action.equals(DownloadService.DOWNLOAD_ACTION_SUCCESS)) {
                //ALL
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                MyApp.saveLog("_id="+id+" "+type+" "+downloadType,"DOWNLOAD_ACTION_SUCCESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN="+NEED_DOWNLOAD_DATA_WHEN_IN,"DOWNLOAD_ACTION_SUCCESS.log");
                if(!NEED_DOWNLOAD_DATA_WHEN_IN){
                    MyApp.saveLog("inObject.id="+inObject.id,"DOWNLOAD_ACTION_SUCCESS.log");
                    MyApp.saveLog("inObject.type="+inObject.type,"DOWNLOAD_ACTION_SUCCESS.log");
                    MyApp.saveLog("getDataType(inObject.type)="+TourDataTool.getDataType(inObject.type),"DOWNLOAD_ACTION_SUCCESS.log");
                    // The overlay closes only when the finished part is the data type expected for
                    // inObject, so a different part completing for the same item leaves it open.
                    if (id == inObject.id
                            && type == inObject.type
                            && downloadType == TourDataTool.getDataType(inObject.type)
                            ) {
                        Log.d("zhouxi", "23333:下载完成"+id+","+type);
                        {
                            if (maskView != null) {
                                maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                tv_progress.setText(getProgress(SEEK_BAR_MAX, SEEK_BAR_MAX));
                                ((View) maskView.getParent()).setVisibility(View.GONE);
                            }
                            // A finished download also hides the download menu item, matching the
                            // showMenu rule that shows it only while something is missing.
                            if (menuItemDownload != null) {
                                menuItemDownload.setVisible(false);
                            }
                        }

                    }

                }else{

                    // Same set, notify and reset pattern as the cancel button. When the row
                    // rebinds, it sees no active download, and isThisItemDownload then decides
                    // whether it looks finished.
                    now_id = id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_message = DownloadService.DOWNLOAD_ACTION_SUCCESS;
                    MyApp.saveLog("1 23333:下载完成"+now_id+","+now_type,"DOWNLOAD_ACTION_SUCCESS.log");
                    updateAdaperWhenStyleA();

                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0.0f;
                    now_message = null;
                    MyApp.saveLog("2 23333:下载完成"+now_id+","+now_type,"DOWNLOAD_ACTION_SUCCESS.log");
                    Log.d("zhouxi", "23333:下载完成"+now_id+","+now_type);
                }

            } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)) {
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                // Full-screen mode hides the overlay for this item. Per-row mode removes the
                // paused task from the service, resets the row and clears now_* so another
                // download can be started.
                if(!NEED_DOWNLOAD_DATA_WHEN_IN){
                    if (id == inObject.id && type == inObject.type) {
                        stopDownload();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    DownloadService.sendDeleteDownloadItemBroadcast(NewModuleCityActivity.this, id, type);

                    now_id = id;
                    now_type = type;
                    now_message = DownloadService.DOWNLOAD_ACTION_PAUSE;
                    updateAdaperWhenStyleA();

                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0.0f;
                    now_message = null;

                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing() && intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equals("audio_download_failed")) {
                }
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    /**
     * Appends (index < 0) or inserts an entry. A package is skipped when any package already in
     * the list has an equal name; ComplexObject entries are always added. Example: a header named
     * "Old Town" followed by a child named "Old Town" leaves only the header.
     */
    private void addToListDataSource(Object object, int index) {
        boolean bIsCanAdd = true;
        if (object instanceof DownloadDataPackageObject)
        {
            DownloadDataPackageObject objectTmp = (DownloadDataPackageObject) object;
            for (int i = 0; i < listDataSource.size(); ++i) {
                if(listDataSource.get(i) instanceof DownloadDataPackageObject)
                {
                    DownloadDataPackageObject child = (DownloadDataPackageObject)listDataSource.get(i);
                    if(child.getName().equals(objectTmp.getName())){
                        bIsCanAdd = false;
                    }
                }
            }
        }
        if(bIsCanAdd){
           if(index < 0){
                listDataSource.add(object);
           }else{
                listDataSource.add(index,object);
            }
        }
    }

    /**
     * Adds each package in order through the name check. Entries added earlier in the same batch
     * already count, so duplicates within the batch are dropped too.
     */
    private void addAllToListDataSource(List<DownloadDataPackageObject> objectList) {
        for (int i = 0; i < objectList.size(); ++i) {
            addToListDataSource(objectList.get(i),-1);
        }
    }







}//activity
