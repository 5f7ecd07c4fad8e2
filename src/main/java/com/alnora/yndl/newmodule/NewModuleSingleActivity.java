/*
 * Shows one downloadable tour package, received in the launching intent's extras under "object",
 * as a single row in a RecyclerView, with toolbar actions to download it or to enter the guide.
 * Download progress comes from DownloadService broadcasts and is shown in one of two ways, chosen
 * by the FLAG_NEED_DOWNLOAD_DATA_WHEN_IN extra. In one, the now_* fields hold the latest progress
 * and the row is rebound. In the other, an overlay mask is inflated above the list. A download
 * begins by storing the package in needDownloadWhenStyleA and starting the service; the
 * START_SERVICE broadcast then queues it. The activity also listens to the shared RingPlayer and
 * refreshes the row whose audio md5 equals play_md5 while playback runs.
 */
package com.alnora.yndl.newmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.newmodule.view.IOSProgressView;
import com.alnora.yndl.newmodule.view.MaskView;
import com.alnora.yndl.newmodule.view.StrokeTextView;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.util.EnterGuiderUtil;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.DownloadAsyncTask;
import com.alnora.yndl.util.GuideManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered as a RingPlayer listener in onCreate, so playback start and stop events drive
 * play_status and the refresh loop below.
 */
public class NewModuleSingleActivity extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener
{
    /**
     * Full scale passed to MaskView.setProgress; progress values are percentages from 0 to 100, so
     * passing it as the value as well draws a full mask.
     */
    protected static int SEEK_BAR_MAX = 100;
    /**
     * Read from the launch extras; on an audio-package success broadcast it chooses between
     * opening a true-voice screen and showing the success dialog.
     */
    private boolean FLAG_NEED_SHOW_TRUEVOICEWINDOW;
    private boolean bComplexOnly = false;
    /**
     * Complete tour data looked up by the package's id and type in onCreate; may be null, and is
     * then simply not used for the thumbnail fallback.
     */
    private ITourData itData =  null;
    /**
     * Chooses the progress display: true keeps progress in the now_* fields and rebinds the row,
     * false draws it on the overlay mask created by initMask.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;
    private boolean bPlayed = false;
    /**
     * Created when the navigation action's animation ends; onResume hides its dialog when the user
     * comes back to this screen.
     */
    public EnterGuiderUtil enterGuiderUtil = null;
    /**
     * Single wait dialog, created lazily and reused; it is hidden, not dismissed, when the
     * download service reports it has started.
     */
    DialogPlus dialogPlusWait = null;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private static final int spanCount = 3;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The same list instance is handed to the adapter, so items added here are what the adapter
     * binds after a notify call.
     */
    private List<Object> listDataSource;
    private ProgressBar progressBar;
    private Button btn_retry;
    private MenuItem menuItemDownload;
    private MenuItem menuItemToNavigation;
    /**
     * Playback state of the selected row: 0 while a click is being handled, 1 when stopped or
     * idle, 2 while playing.
     */
    private int play_status;
    /**
     * md5 of the audio last clicked; updateSeekBarProgressOrStatus scans the list for the row with
     * this md5 to refresh it, and null means nothing is selected.
     */
    private String play_md5;
    private boolean isNeedAddToDownloadService;
    /**
     * Package waiting to be queued; the START_SERVICE broadcast sends it to the service and clears
     * it, so it is added at most once per service start.
     */
    private DownloadDataPackageObject needDownloadWhenStyleA;
    /**
     * Overlay views stay null until initMask first runs, either from startDownload or from a
     * matching progress broadcast in overlay mode.
     */
    private MaskView maskView;
    private TextView tv_progress;
    /**
     * Package shown by this screen; set from the extras and replaced by the server result when
     * getDownloadPackage succeeds.
     */
    private DownloadDataPackageObject inDownloadDataPackageObject;
    /**
     * Item whose icon is currently spinning, and its action view saved before the spinner replaced
     * it, restored when the animation ends.
     */
    MenuItem menuItem = null;
    View actionview = null;
    /**
     * Both toolbar items share this listener and are told apart by reference, since they are added
     * with the same id; the real action waits until the spin animation ends.
     */
    private MenuItem.OnMenuItemClickListener OnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.e("onOptionsItemSelected", "onMenuItemClick called outside");
            if (item == menuItemDownload){
                Log.e("onOptionsItemSelected", "case 1");
                showAnimate(item);
                return true;
            } else if (item == menuItemToNavigation) {
                Log.e("onOptionsItemSelected", "case 2");
                showAnimate(item);
            }
            return true;
        }
    };
    /**
     * Time of the last refresh tick, set from DateUtil on each updateSeekBar call.
     */
    long lastUserTouchTimer = 0;
    /**
     * Gate for the refresh runnable: a tick posted before playback stopped finds it false and does
     * nothing, which ends the loop.
     */
    private boolean play_refresh = false;
    /**
     * Created during field initialisation of the activity, so the handler posts to the main
     * thread's looper and the ticks can touch views.
     */
    protected final Handler mHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if(play_refresh)
            {
                updateSeekBar();
            }
        }
    };
    /**
     * Playback position scaled by 100 from RingPlayer.playProgress() on each refresh tick.
     */
    private float nowPlayProgress;
    /**
     * Handles the service's start, progress, success and pause broadcasts; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyApp.saveLog("NewModuleSingleActivity  action = " + action, "NewModuleSingleActivity.log");
            if (action.equals(DownloadService.START_SERVICE_BROADCAST_ACTION)){
                // The wait dialog shown by startDownloadWhenStyleA closes as soon as the service
                // is up, then the pending package is queued.
                hideWaitDialog();
                Log.e("zhouxizhouxi", "START_SERVICE_BROADCAST_ACTION called " + "isNeedAddToDownloadService=" + isNeedAddToDownloadService);
                if (needDownloadWhenStyleA != null){
                    DownloadService.sendAddDownloadBoradcast(context, needDownloadWhenStyleA);
                    Log.e("zhouxizhouxi", "23334:加入下载:" + needDownloadWhenStyleA.id + "," + needDownloadWhenStyleA.type);
                    needDownloadWhenStyleA = null;
                }
            }else if (action.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)){
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                String name = intent.getStringExtra("name");
                long allLength = intent.getLongExtra("allLength", -1);
                long nowLength = intent.getLongExtra("nowLength", -1);
                MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("id=" + id + " type=" + type + " NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN + " downloadType=" + downloadType, "DOWNLOAD_ACTION_PROGRESS.log");
                // Percentage done, e.g. nowLength 250 and allLength 1000 give 25.0; the division
                // is in float, so a missing or zero allLength yields a negative, infinite or NaN
                // value rather than an exception.
                float progress = (nowLength / (float)allLength) * 100;
                now_allLength = allLength;
                now_nowLength = nowLength;
                // In-row mode: remember the progress of the same item as prev_progress, or reset
                // it to 0 when another item reports, then rebind that item's row.
                if (NEED_DOWNLOAD_DATA_WHEN_IN){
                    if (now_id == id && now_type == type) {
                        prev_progress = now_progress;
                    } else {
                        prev_progress = 0;
                    }
                    now_id = id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_progress = progress;
                    now_message = action;
                    updateAdaperWhenStyleA();
                    MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                    Log.d("zhouxi", "23333:更新进度" + nowLength + "," + allLength + "," + now_progress);
                } else {
                    // Overlay mode only reacts to this screen's package, and only when the
                    // broadcast's download type matches getDataType; other types return before the
                    // overlay is shown.
                    if (id == inDownloadDataPackageObject.id && type == inDownloadDataPackageObject.type){
                        if (downloadType == getDataType(inDownloadDataPackageObject.type)){
                            initMask();
                        } else {
                            return;
                        }
                        Log.d("zhouxi", "23333:更新进度" + progress);
                        // maskView can still be null here if initMask did not find a recyclerView
                        // parent; the guard avoids touching missing views.
                        if (maskView != null) {
                            maskView.setProgress(progress, SEEK_BAR_MAX, true);
                            tv_progress.setText(DownloadService.getProgress(NewModuleSingleActivity.this, allLength, nowLength, downloadType));
                        }
                    }
                }
            }else if (action.equals(DownloadService.DOWNLOAD_ACTION_SUCCESS)){
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                MyApp.saveLog("_id=" + id + " " + type + " " + downloadType, "DOWNLOAD_ACTION_SUCCESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN, "DOWNLOAD_ACTION_SUCCESS.log");
                // Only app type 1 with download type 21 is handled; other success broadcasts fall
                // through without action.
                if (GlobalParam.getCurrentAppType() == 1 && downloadType == 21)
                {
                    if(FLAG_NEED_SHOW_TRUEVOICEWINDOW)
                    {
                        ITourData itourData = MyApp.getInstance().getMainTourData("createSpotDetailDialog");
                        if (itourData != null) {
                            int mainScene = GlobalParam.getInstance().getAppMainSceneType();
                            // Main scene 0 or 2 opens the city true-voice screen, 1 opens the main
                            // one, any other value opens nothing; the activity finishes in every
                            // case.
                            if(mainScene == 0 || mainScene == 2)
                            {
                                MyApp.startCityTrueVoiceActivity_ITourData(NewModuleSingleActivity.this, itourData, false);
                            }
                            else if(mainScene == 1)
                            {
                                MyApp.startMainTrueVoiceActivity(NewModuleSingleActivity.this,itourData, false);
                            }
                        }
                        finish();
                    }
                    else {
                        createDownloadSuccessDialog();
                    }
                }
            }else if (action.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)){
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                // A pause is reported as a failure. now_id and now_type are set first so
                // updateAdaperWhenStyleA can find the row, then all now_* fields return to zero,
                // which the row click treats as no active download.
                if (NEED_DOWNLOAD_DATA_WHEN_IN){
                    DownloadService.sendDeleteDownloadItemBroadcast(NewModuleSingleActivity.this, id, type);
                    now_id = id;
                    now_type = type;
                    now_message = action;
                    updateAdaperWhenStyleA();
                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0;
                    now_message = null;
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Overlay mode stops only for this screen's package: stopDownload hides the
                    // overlay and removes the item from the service.
                    if (id == inDownloadDataPackageObject.id && type == inDownloadDataPackageObject.type){
                        stopDownload();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Latest in-row progress; now_id and now_type both 0 means no download is active, which gates
     * starting a new one from the row.
     */
    private long now_allLength;
    private long now_nowLength;
    private float now_progress;
    private int now_id;
    private int now_type;
    private String now_message;
    private int now_downloadType;
    private float prev_progress;
    /**
     * Cache for getDownloadMsg: the last package formatted and its message, reused while the same
     * package is asked again.
     */
    private DownloadDataPackageObject lastDownloadDataPackageObject = null;
    private String downloadMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener and receiver are registered before the extras are read, so even the early
        // finish below relies on onDestroy to unregister the receiver.
        super.onCreate(savedInstanceState);
        MyApp.saveLog("NewModuleSingleActivity called", "mingtest.log");
        RingPlayer.getShareRingPlayer().addListenerSelf(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.START_SERVICE_BROADCAST_ACTION);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        registerReceiver(downloadBroadcastReceiver, intentFilter);
        // 接收activity传过来的参数
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Both flags default to false when the extras lack them, which selects overlay
                // mode.
                NEED_DOWNLOAD_DATA_WHEN_IN = bundle.getBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", false);
                FLAG_NEED_SHOW_TRUEVOICEWINDOW = bundle.getBoolean("FLAG_NEED_SHOW_TRUEVOICEWINDOW", false);
                Serializable s = bundle.getSerializable("object");
                // instanceof already fails for null, so any other serializable type leaves the
                // package unset.
                if (s != null && s instanceof DownloadDataPackageObject) {
                    this.inDownloadDataPackageObject = (DownloadDataPackageObject) s;
                }
            }
        }
        // Without a package there is nothing to show, so the screen closes before any layout is
        // set.
        if (inDownloadDataPackageObject == null) {
            finish();
            return;
        }
        itData = TourDataTool.getCompleteTourDataForId(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);
        Log.e("zhouxi", "NEED_DOWNLOAD_DATA_WHEN_IN =" + NEED_DOWNLOAD_DATA_WHEN_IN);
        Log.e("zhouxi", "startActivity NewModuleCityActivity onCreate called ");
        setContentView(R.layout.activity_new_module_main);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        String title = inDownloadDataPackageObject.getName();
        MyApp.saveLog("oncreate inDownloadDataPackageObject.getAllAudiosize() = " + inDownloadDataPackageObject.getAllaudiosize(), "newmodulecity.log");
        MyApp.saveLog("oncreate inDownloadDataPackageObject.datasize = " + inDownloadDataPackageObject.getDatasize(), "newmodulecity.log");
        toolbar.setTitle(title);
        // Opaque white in ARGB form.
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
            }
        });
        listDataSource = new ArrayList<>();
        // Change animations are switched off below so the frequent notifyItemChanged calls from
        // progress broadcasts redraw the row in place instead of cross-fading it.
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btn_retry = (Button)findViewById(R.id.btn_retry);
        btn_retry.setVisibility(View.GONE);
        // Retry reloads from the package already held; getData hides the button again.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // A package with a data size is used as is; otherwise its sizes and details are fetched
        // from the server first.
        if (inDownloadDataPackageObject.getDatasize() > 0) {
            getData();
        } else {
            getDownloadPackage(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);
        }
    }

    /**
     * Asks the server for the package with this type and id; on the status the file treats as
     * success, the raw JSON array is decoded and replaces the current package before loading the
     * list.
     */
    private void getDownloadPackage(final int id, final int type) {
        CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(type, id, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);
                        MyApp.saveLog("jsonArray=" + jsonArray, "CheckHaveDownloadPackageAsyncTask.log");
                        if (downloadDataPackageObject != null) {
                            MyApp.saveLog("getAudiosize=" + downloadDataPackageObject.getAudiosize(),
                                    "CheckHaveDownloadPackageAsyncTask.log");
                            MyApp.saveLog("getDatasize=" + downloadDataPackageObject.getDatasize(),
                                    "CheckHaveDownloadPackageAsyncTask.log");
                            inDownloadDataPackageObject = downloadDataPackageObject;
                            getData();
                        }
                    } catch (JSONException e) {
                        Log.e("zhouxi", "没有下载的东西");
                    }
                }
            }
        });
        checkHaveDownloadPackageAsyncTask.execute();
    }

    /**
     * Clears the loading and retry views, then fills the list from the current package.
     */
    private void getData() {
        progressBar.setVisibility(View.GONE);
        btn_retry.setVisibility(View.GONE);
        loadDataToList(inDownloadDataPackageObject);
    }


    /**
     * The parameter shadows the field but callers pass the field itself. A missing thumbnail md5
     * is filled from itData's thumbnail name. A new adapter over the same list is set on each
     * call, and each call appends the package to the list once more.
     */
    private void loadDataToList(DownloadDataPackageObject inDownloadDataPackageObject) {
        if (inDownloadDataPackageObject.thumb_file_md5 == null || inDownloadDataPackageObject.thumb_file_md5.equals("")){
            if (itData != null) {
                inDownloadDataPackageObject.thumb_file_md5 = itData.getThumbName();
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new NewModuleCityAdapter(listDataSource);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }


        if (inDownloadDataPackageObject != null)
        {
            listDataSource.add(inDownloadDataPackageObject);
            Log.d("NewModuleCityActivity", "loadDataToList downloadDataPackageObjectIn.id=" + inDownloadDataPackageObject.id);
            Log.d("NewModuleCityActivity", "loadDataToList downloadDataPackageObjectIn.type=" + inDownloadDataPackageObject.type);
            Log.d("NewModuleCityActivity", "loadDataToList getAudiosize=" + inDownloadDataPackageObject.getAudiosize());
            Log.d("NewModuleCityActivity", "loadCityDataToList listDataSource=" + listDataSource.size());
            // Menu visibility and the notify run on the main thread because this can be reached
            // from the async server callback; showMenu needs the list to be non-empty, which the
            // add above ensures.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showMenu();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The dialog cannot be closed or cancelled by an outside touch, so it stays up until the
     * START_SERVICE broadcast calls hideWaitDialog.
     */
    private void createWaitDialog() {
        if (dialogPlusWait == null) {
            dialogPlusWait = new DialogPlus(this);
        }
        dialogPlusWait.setCanceledOnTouchOutside(false);
        dialogPlusWait.setClose(false);
        dialogPlusWait.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlusWait.setDesc(getString(R.string.txt_wait));
        dialogPlusWait.show();
    }

    private void hideWaitDialog(){
        if (dialogPlusWait != null) {
            dialogPlusWait.hide();
        }
    }

    /**
     * Shown on network status 1 when the user has not opted out. Ticking the box stores
     * "downloadok" in the "ifremind" preferences with mode 0, so later downloads on that status
     * start without this dialog; commit writes synchronously.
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
            @Override public void onDialogPlusPositiveButtonPress(
                    DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    SharedPreferences sp = MyApp.getInstance().getSharedPreferences("ifremind",
                            0);
                    SharedPreferences.Editor localEditor = sp.edit();
                    localEditor.putBoolean("downloadok", true);
                    localEditor.commit();
                }
                startDownload();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Confirming closes the dialog and the activity; the dialog has no close control.
     */
    private void createDownloadSuccessDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setClose(false);
        dialogPlus.setDesc(getString(R.string.finish_download));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_ok));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override public void onDialogPlusPositiveButtonPress(
                    DialogPlus dialogPlus) {
                dialogPlus.dismiss();
                finish();
            }
            @Override public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }
    /**
     * Shown on network status 2; confirming starts the overlay download, cancelling only closes
     * the dialog.
     */
    private void createDownloadNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.dialogwarn_message));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override public void onDialogPlusPositiveButtonPress(
                    DialogPlus dialogPlus) {
                startDownload();
                dialogPlus.dismiss();
            }
            @Override public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }
    /**
     * Same strings and buttons as createDownloadNetworkDialog, and confirming likewise calls
     * startDownload.
     */
    private void createDownloadingDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.dialogwarn_message));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override public void onDialogPlusPositiveButtonPress(
                    DialogPlus dialogPlus) {
                startDownload();
                dialogPlus.dismiss();
            }
            @Override public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }
    /**
     * Informational only: both buttons just close the dialog and nothing is downloaded.
     */
    private void createDownloadNoNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_no_network_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override public void onDialogPlusPositiveButtonPress(
                    DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
            @Override public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }


    /**
     * Both items start hidden; showMenu reveals them once the package is loaded. Calling it here
     * covers a list loaded before the menu existed, while loadDataToList covers the reverse order.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menuItemDownload = menu.add(0, 0, 0, getString(R.string.menu_download));
        menuItemDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemDownload.setIcon(R.drawable.menu_download);
        menuItemDownload.setOnMenuItemClickListener(OnMenuItemClickListener);
        // The two items share id 0, so clicks are told apart by object reference in the shared
        // listener.
        menuItemToNavigation = menu.add(0, 0, 0, getString(R.string.btn_guide));        menuItemToNavigation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemToNavigation.setIcon(R.drawable.menu_map);

        menuItemToNavigation.setOnMenuItemClickListener(OnMenuItemClickListener);
        menuItemDownload.setVisible(false);
        menuItemToNavigation.setVisible(false);
        //检查进入导览相关信息
        showMenu();
        return true;
    }



    /**
     * Swaps the tapped item's action view for an ImageView showing its icon and spins it;
     * onAnimationEnd restores the old view and performs the action. Any earlier spin is cleared
     * first through hideAnimate.
     */
    private void showAnimate(MenuItem item) {
        Log.e("onOptionsItemSelected", "case 1");
        hideAnimate();
        Log.e("onOptionsItemSelected", "case 2");
        this.menuItem = item;
        Log.e("onOptionsItemSelected", "case 3");
        actionview = this.menuItem.getActionView();
        ImageView qrView = (ImageView) this.getLayoutInflater().inflate(R.layout.zzzzz, null);
        Log.e("onOptionsItemSelected", "case 4 item.getIcon().getIntrinsicWidth()=" + item.getIcon().getIntrinsicWidth());
        Log.e("onOptionsItemSelected", "case 4 " + item.getIcon().getIntrinsicHeight());
        qrView.setImageDrawable(item.getIcon());
        Log.e("onOptionsItemSelected", "case 4 qrView.getWidth()=" + qrView.getWidth());

        Log.e("onOptionsItemSelected", "case 5");
        this.menuItem.setActionView(qrView);
        Log.e("onOptionsItemSelected", "case 6");
        Animation rotation = AnimationUtils.loadAnimation(qrView.getContext(),
                R.anim.rotate);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuItem.setActionView(actionview);
                if (menuItem == menuItemDownload){
                    Log.e("onOptionsItemSelected", "case 1");
                    // Status 1 checks the stored opt-out before downloading, status 2 asks through
                    // the network dialog, and any other value shows the no-network notice.
                    int netWorkStatus = MyApp.checkNetworkStatus();
                    if (netWorkStatus == 1) {
                        SharedPreferences sp = MyApp
                                .getInstance().getSharedPreferences("ifremind", 0);
                        boolean r = sp.getBoolean("downloadok", false);
                        if (r) {
                            startDownload();
                        } else {
                            createDownloadWarningDialog();
                        }
                    } else if (netWorkStatus == 2) {
                        createDownloadNetworkDialog();
                    } else {
                        createDownloadNoNetworkDialog();
                    }
                } else if (menuItem == menuItemToNavigation) {
                    // Guide entry uses this screen's package id and type with a mode value of 1.
                    int exhibition_id = inDownloadDataPackageObject.id;
                    int exhibition_type = inDownloadDataPackageObject.type;
                    enterGuiderUtil = new EnterGuiderUtil(NewModuleSingleActivity.this, exhibition_id, exhibition_type, 1);
                    enterGuiderUtil.startEnterGuider(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clearing first drops any animation left on the view before the rotation is attached and
        // started.
        qrView.clearAnimation();
        qrView.setAnimation(rotation);
        rotation.start();
        Log.e("onOptionsItemSelected", "case 7");
        Log.e("onOptionsItemSelected", "case 10");
    }

    /**
     * Stops the spin of the previously tapped item and removes its temporary action view.
     */
    private void hideAnimate() {
        if (menuItem != null) {
            View view = menuItem.getActionView();
            if (view != null) {
                view.clearAnimation();
                menuItem.setActionView(null);
            }
        }
    }

    /**
     * Items appear only for an ActivityStyleType 2 package whose type is not 3, after the list
     * holds it. Download shows unless isThisItemDownload returns 0, the value the adapter draws as
     * finished; navigation shows unless the guide UI is already open. Nothing here hides the items
     * again.
     */
    private void showMenu() {
        if (inDownloadDataPackageObject != null && inDownloadDataPackageObject.ActivityStyleType == 2 && inDownloadDataPackageObject.type != 3) {
            if (listDataSource != null && listDataSource.size() > 0){
                if (menuItemDownload != null){
                    int dataDownloadStatus = DownloadService.isThisItemDownload(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type, getDataType(inDownloadDataPackageObject.type));
                    if (dataDownloadStatus != 0){
                        menuItemDownload.setVisible(true);
                    }
                }
                if (menuItemToNavigation != null && !GuideManager.getInstance().getIsEnterGuideUI()){
                    menuItemToNavigation.setVisible(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the guide or another screen closes the dialog the guide helper may have
        // left open.
        if (enterGuiderUtil != null) {
            enterGuiderUtil.hideDialog();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        Log.d("XXBB", "XXBB  onDestroy...");
        // Matches the registerReceiver in onCreate; it also runs after the early finish there,
        // since the receiver was registered before that check.
        unregisterReceiver(downloadBroadcastReceiver);
        // Only a request to the VM; collection is not guaranteed to run.
        System.gc();
        super.onDestroy();
    }


    //-----RecyclerView.Adapter-----
    class NewModuleCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The activity's listDataSource instance, so items it adds are bound here.
         */
        public List<Object> dataSource;
        public NewModuleCityAdapter(List<Object> list) {
            super();
            dataSource = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One view type only; each row is a NewModuleCityViewHolder.
            View cellrootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_city_view_holder, parent, false);
            RecyclerView.ViewHolder viewholder = new NewModuleCityViewHolder(cellrootview);
            return viewholder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only package objects are drawn; other entries leave the recycled row as it was.
            if (holder instanceof NewModuleCityViewHolder) {
                Object data = dataSource.get(position);
                if (data instanceof DownloadDataPackageObject) {
                    final DownloadDataPackageObject item = (DownloadDataPackageObject)data;
                    final NewModuleCityViewHolder viewHolder = (NewModuleCityViewHolder)holder; {
                        String strTmp = item.getName();
                        Log.e("zhouxi", "NewModuleCityAdapter " + position + " strTmp=" + strTmp);
                        viewHolder.tv_name.setText(strTmp);
                        if (item.thumb_file_md5 != null) {
                            final String imgName = item.thumb_file_md5;
                            boolean bNeedLoad = false;
                            // The tag holds the image name last requested for this view; a rebind
                            // for the same name, such as each progress update, skips the reload
                            // and keeps the shown bitmap.
                            if (viewHolder.imageView.getTag() == null || !viewHolder.imageView.getTag().equals(imgName)) {
                                bNeedLoad = true;
                            }
                            if (bNeedLoad) {
                                viewHolder.imageView.setTag(imgName);
                                viewHolder.imageView.setImageDrawable(null);
                                // The bitmap is applied through runOnUiThread so it lands on the
                                // main thread whichever thread the loader calls back on.
                                MyApp.getInstance().loadMidImageUnlimted(imgName, viewHolder.imageView, new OnImageDownloadedReturn() {
                                    @Override
                                    public void onSuccess(Bitmap bmp, Object obj, ImageView imageView, boolean bFail) {
                                        final Bitmap bmpp = bmp;
                                        final ImageView iv = viewHolder.imageView;
                                        // The result is applied only when the returned view's tag
                                        // equals the holder view's current tag.
                                        if (imageView.getTag().equals(iv.getTag())) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    iv.setImageBitmap(bmpp);
                                                    // Fades from half to full opacity over 200 ms;
                                                    // fillAfter keeps the final opacity.
                                                    AlphaAnimation alphaani = new AlphaAnimation(0.5f, 1.0f);
                                                    alphaani.setFillAfter(true);
                                                    alphaani.setDuration(200);
                                                    iv.startAnimation(alphaani);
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
                        // In-row mode draws the download state on the row itself, with the total
                        // size as its count text.
                        if(NEED_DOWNLOAD_DATA_WHEN_IN) {
                            String downLoadMsg = getDownloadMsg(item);
                            MyApp.saveLog("downloadDataPackageObject.id = " + item.id, "newmodulecity.log");
                            MyApp.saveLog("downloadDataPackageObject.type = " + item.type, "newmodulecity.log");
                            MyApp.saveLog("getDataType(downloadDataPackageObject.type) = " + getDataType(item.type), "newmodulecity.log");
                            int dataDownloadStatus = DownloadService.isThisItemDownload(item.id, item.type, getDataType(item.type));
                            MyApp.saveLog("position = " + position, "newmodulecity.log");
                            MyApp.saveLog("dataDownloadStatus = " + dataDownloadStatus, "newmodulecity.log");
                            // Status 0 is drawn as complete: full mask without animation, progress
                            // view shown, download prompt and cancel hidden.
                            if (dataDownloadStatus == 0) {
                                viewHolder.progressView.setVisibility(View.VISIBLE);
                                viewHolder.view_needDownload.setVisibility(View.GONE);
                                viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                viewHolder.btn_x.setVisibility(View.GONE);
                                viewHolder.tv_count.setText(downLoadMsg);
                                viewHolder.tv_download_type.setVisibility(View.GONE);
                            } else {
                                viewHolder.tv_count.setText(downLoadMsg);
                                // Only the row matching now_id and now_type shows live progress;
                                // other rows get the download prompt in the else branch.
                                if (now_type == item.type && now_id == item.id) {
                                    if (now_message.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)) {
                                        viewHolder.maskView.setVisibility(View.VISIBLE);
                                        viewHolder.maskView.setProgress(now_progress, SEEK_BAR_MAX, true);
                                        viewHolder.rl_tv_progress.setVisibility(View.VISIBLE);
                                        viewHolder.tv_progress.setText(DownloadService.getProgress(NewModuleSingleActivity.this, now_allLength, now_nowLength, now_downloadType));
                                        viewHolder.btn_x.setVisibility(View.VISIBLE);
                                        // Type 0 packages get a label naming the part in progress
                                        // when isThisItemDownload for type 1 is nonzero: 1 shows
                                        // the data text, 21 the audio text, other values pass
                                        // null.
                                        if (item.type == 0) {
                                            int audioDownloadStatus = DownloadService.isThisItemDownload(item.id, item.type, 1);
                                            if (audioDownloadStatus == 0) {
                                                viewHolder.tv_download_type.setVisibility(View.GONE);
                                            } else {
                                                viewHolder.tv_download_type.setVisibility(View.VISIBLE);
                                                String msg = null;
                                                if (now_downloadType == 1) {
                                                    msg = getString(R.string.download_data_now);
                                                } else if (now_downloadType == 21) {
                                                    msg = getString(R.string.download_audio_now);
                                                }
                                                viewHolder.tv_download_type.setText(msg);
                                            }
                                        }
                                    } else if (now_message.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)) {
                                        viewHolder.tv_download_type.setVisibility(View.GONE);
                                        viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                                        viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                        viewHolder.btn_x.setVisibility(View.GONE);
                                    }
                                } else {
                                    viewHolder.maskView.setVisibility(View.GONE);
                                    viewHolder.tv_download_type.setVisibility(View.GONE);
                                    viewHolder.view_needDownload.setVisibility(View.VISIBLE);
                                    viewHolder.progressView.setVisibility(View.GONE);
                                    viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                    viewHolder.btn_x.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Overlay mode shows progress on the overlay, so the row hides its own
                            // progress parts.
                            viewHolder.tv_download_type.setVisibility(View.GONE);
                            viewHolder.rl_tv_progress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        /**
         * Row views for one package. The constructor sizes the row to the screen width and half of
         * it in height, e.g. 1080 px wide gives 540 px tall, and wires the cancel and tap
         * handlers.
         */
        public class NewModuleCityViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public IOSProgressView progressView;
            public TextView tv_download_type;
            public Button button;
            public StrokeTextView tv_name;
            public StrokeTextView tv_count;
            public View view_needDownload;
            public MaskView maskView;
            public TextView tv_progress;
            public RelativeLayout rl_tv_progress;
            public Button btn_x;
            public NewModuleCityViewHolder(View itemView) {
                super(itemView);
                final Context context = itemView.getContext();
                DisplayMetrics dm = new DisplayMetrics();
                // getWindowManager is the activity's, reached because the holder is an inner class
                // of it.
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                itemView.getLayoutParams().width = dm.widthPixels;
                itemView.getLayoutParams().height = (int) (dm.widthPixels / 2.0f);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                imageView.getLayoutParams().width = itemView.getLayoutParams().width;
                imageView.getLayoutParams().height = itemView.getLayoutParams().height;
                progressView = (IOSProgressView)itemView.findViewById(R.id.progressView);
                view_needDownload = itemView.findViewById(R.id.view_needDownload);

                // Both start hidden; onBindViewHolder shows whichever the download state needs.
                view_needDownload.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                tv_download_type = (TextView)itemView.findViewById(R.id.tv_download_type);
                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                // Name and count text are drawn with a black stroke 2 wide.
                tv_name.setStrokeColor(Color.BLACK);
                tv_name.setStrokeWidth(2);
                tv_count = (StrokeTextView) itemView.findViewById(R.id.tv_count);
                tv_count.setStrokeColor(Color.BLACK);
                tv_count.setStrokeWidth(2);
                maskView = (MaskView)itemView.findViewById(R.id.maskView);
                tv_progress = (TextView)itemView.findViewById(R.id.tv_progress);
                rl_tv_progress = (RelativeLayout)itemView.findViewById(R.id.rl_tv_progress);
                btn_x = (Button)itemView.findViewById(R.id.btn_x);
                // Cancels the row's download with the same steps as a pause broadcast: delete from
                // the service, rebind the row by now_id and now_type, then reset the now_* fields
                // to zero so another download may start.
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        Object data = dataSource.get(position);
                        if (data instanceof DownloadDataPackageObject){
                            final DownloadDataPackageObject item = (DownloadDataPackageObject)data;
                            Log.e("NewModuleCityViewHolder", "btn_x called");
                            int id = item.getId();
                            int type = item.getType();
                            DownloadService.sendDeleteDownloadItemBroadcast(context, id, type);
                            now_id = id;
                            now_type = type;
                            now_message = DownloadService.DOWNLOAD_ACTION_PAUSE;
                            updateAdaperWhenStyleA();
                            now_id = 0;
                            now_type = 0;
                            now_downloadType = 0;
                            now_progress = 0;
                            now_message = null;
                        }
                    }
                });
                // Row tap. In-row mode opens the package when its status is 0, starts a download
                // when none is active, does nothing when this item is the active one, and
                // otherwise asks the user to wait. Overlay mode always opens the package.
                itemView.findViewById(R.id.view_press).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getLayoutPosition();
                        Object data = dataSource.get(position);
                        if (data instanceof DownloadDataPackageObject){
                            final DownloadDataPackageObject item = (DownloadDataPackageObject)data;
                            if (item != null) {
                                if (NEED_DOWNLOAD_DATA_WHEN_IN){
                                    int downloadOk = DownloadService.isThisItemDownload(item.id, item.type, getDataType(item.type));
                                    Log.e("zhouxi", "NEED_DOWNLOAD_DATA_WHEN_IN  trie called "+ downloadOk);
                                    MyApp.saveLog("downloadOk=" + downloadOk, "NewModuleSingleActivity.log");
                                    MyApp.saveLog("now_id=" + now_id, "NewModuleSingleActivity.log");
                                    MyApp.saveLog("now_type=" + now_type, "NewModuleSingleActivity.log");
                                    MyApp.saveLog("downloadDataPackageObject.id=" + item.id, "NewModuleSingleActivity.log");
                                    MyApp.saveLog("downloadDataPackageObject.type=" + item.type, "NewModuleSingleActivity.log");
                                    if (downloadOk == 0) {
                                        // ActivityStyleType 2 is what showMenu requires, so the
                                        // opened screen shows its toolbar actions; the intent sets
                                        // no flags, so it opens in overlay mode.
                                        item.ActivityStyleType = 2;
                                        Intent intent = new Intent(view.getContext(), NewModuleSingleActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("object", item);
                                        intent.putExtras(mBundle);
                                        view.getContext().startActivity(intent);
                                        Log.e("zhouxi", "startActivity NewModuleCityActivity called ");
                                    } else {
                                        Log.e("zhouxi", " now_id = " + now_id);
                                        Log.e("zhouxi", " now_type = " + now_type);
                                        // Zero id and type mark no active download, the state left
                                        // by a pause, a cancel or a fresh screen.
                                        if (now_id == 0 && now_type == 0){
                                            startDownloadWhenStyleA(item);
                                        } else {
                                            if (now_id == item.id && now_type == item.type){
                                            } else {
                                                Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.wait_for_next), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } else {
                                    item.ActivityStyleType = 2;
                                    Intent intent = new Intent(view.getContext(), NewModuleSingleActivity.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("object", item);
                                    intent.putExtras(mBundle);
                                    view.getContext().startActivity(intent);
                                }
                            }
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                    }
                });
            }
        }

        /**
         * Zero sizes are raised to 1 before queuing. The item is stored as pending and the service
         * started; its START_SERVICE broadcast hides the wait dialog shown here and sends the add
         * request.
         */
        private void startDownloadWhenStyleA(final DownloadDataPackageObject item) {
            if (item != null) {
                if (item.getAudiosize() == 0){
                    item.setAudiosize(1);
                }
                if (item.getDatasize() == 0){
                    item.setDatasize(1);
                }
                MyApp.saveLog("startDownloadWhenStyleA called " + "object.type=" + item.type, "NewModuleSingleActivity.log");
                item.downloadType = getDataType(item.type);
                needDownloadWhenStyleA = item;
                DownloadService.startDownloadService(NewModuleSingleActivity.this);
                isNeedAddToDownloadService = true;
                createWaitDialog();
            }
        }
    }

    /**
     * Plays the audio of a package or of a complex object, downloading it first when the local
     * file is missing. Any row marked as playing is reset before anything else, so each click
     * starts from a stopped state.
     */
    public void clickItem(int second, Object obj) {
        if (obj == null){
            return;
        }
        String strPathTemp = null;
        int id = 0;
        int type = 0;
        int audioDataType = NetWorkTools.Audio_Data_Type_Main;
        String audiomd5 = null;
        boolean bComplex = false;//是否复杂处理
        if (play_md5 != null) {
            play_status = 1;
            nowPlayProgress = 0;
            updateSeekBarProgressOrStatus();
            play_md5 = null;
        }
        // On the simulator inside the guide UI audio is refused with a dialog and nothing plays.
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            return;
        }
        if (obj instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject packageObject = (DownloadDataPackageObject)obj;
            id = packageObject.id;
            type = packageObject.type;
            audiomd5 = packageObject.audio_file_md5;
            audioDataType = NetWorkTools.Audio_Data_Type_Main;
                // With a nonzero second, a type 3 package holding complex items opens its own
                // screen instead of playing, after stopping playback.
                if (second != 0 && packageObject.getType() == 3 && packageObject.complex_num > 0)
                {
                    RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity clickItem()");;
                    Intent intent = new Intent(this, NewModuleSingleActivity.class);
                    Bundle mBundle = new Bundle();
                    packageObject.ActivityStyleType = 2;
                    mBundle.putSerializable("object", packageObject);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    return;
                }
        } else if (obj instanceof ComplexObject) {
            ComplexObject complexObject = (ComplexObject) obj;
            // Complex objects play only with media type 3; for others the click ends here.
            if (complexObject.media_type_id != 3) {
                Log.d("zhouxi", "5522233:hao a ");
                return;
            }
            id = complexObject.id;
            type = complexObject.type;
            audioDataType = NetWorkTools.Audio_Data_Type_Complex;
            audiomd5 = complexObject.source;
            bComplex = true;
        }

        // Marking the new md5 with status 0 and refreshing lets its row show the click before the
        // audio starts.
        play_md5 = audiomd5;
        play_status = 0;
        updateSeekBarProgressOrStatus();
        MyApp.StopAllMediaPlay("newmodulecity clickItem");
        // Packages use the tour-data audio path; complex objects use the audio folder plus their
        // md5.
        strPathTemp = TourDataTool.getLocalAudioPath(id, type);
        if(bComplex)
        {
            strPathTemp = getLocalComplextAudioPath(play_md5);
        }
        boolean bFileExist = new File(strPathTemp).exists();
        if (!bFileExist)
        {
            // 该语音不存在
            if (audiomd5.length() != 32)
            {
                // An md5 that is not 32 characters cannot be fetched, so the click ends with
                // play_status still 0.
                return;
            }
            String strURL = NetWorkTools.getAudioUrl(audiomd5, id, type, audioDataType);
            if (MyApp.checkNetworkStatus() == 0)
            {
                // 当前状态无网络
                Toast.makeText(this, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                // No network: the row is reset to stopped with zero progress before returning.
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();
                return;
            }

            // Downloads to the local path; on success plays the saved file unless the player
            // already holds that path, on failure resets the row and clears the player's current
            // path.
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strURL, strPathTemp, null, new ServerConnectionReturn()
            {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject)
                {
                    MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "logtts.txt");
                    String strPathFinal = ioStatusObject.savePath;
                    if (ioStatusObject.getStatus() == 111)
                    {
                        MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");

                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity downloadAsyncTask");
                        play_status = 1;
                        updateSeekBarProgressOrStatus();
                        if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal))
                        {
                            startAudioPlay(strPathFinal);
                        }
                    }
                    else
                    {
                        Toast.makeText(NewModuleSingleActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        play_status = 1;
                        nowPlayProgress = 0;
                        updateSeekBarProgressOrStatus();
                        RingPlayer.getShareRingPlayer().currentPlayPath = "";
                        MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                    }
                }
            });
            downloadAsyncTask.execute();
            return;
        } else {
            Log.d("XXBB", "audio path " + strPathTemp);
            RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity click");
            play_status = 1;
            updateSeekBarProgressOrStatus();
            // Playback was just stopped above. A new path starts playing; the same path only
            // clears currentPlayPath, so a second click on a playing item stops it and the next
            // click plays again.
            if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathTemp))
            {
                startAudioPlay(strPathTemp);
            } else {
                RingPlayer.getShareRingPlayer().currentPlayPath = "";
            }
        }
    }

    /**
     * The playback call sits inside the log argument; removing the log line would also stop audio
     * from starting.
     */
    private void startAudioPlay(String path) {
        bPlayed = true;
        Log.e("audioPassChecked", "audioPassChecked iReturn=" + AudioPlayUtil.audioPassChecked_without_tts(NewModuleSingleActivity.this, path));
    }

    /**
     * Plain concatenation, so any separator must come from getAudioPath; e.g. a folder ending in a
     * slash plus the md5 gives the file path.
     */
    public String getLocalComplextAudioPath(String md5) {
        String localComplexPath = DefinitionAdv
                .getAudioPath()
                + md5;
        return localComplexPath;
    }

    public void onError(int strWhat)
    {
    }

    /**
     * First refresh tick runs after 400 ms; later ticks follow every 200 ms from updateSeekBar.
     */
    @Override
    public void onOnlinePlayStart(String path) {
        play_refresh = true;
        mHandler.postDelayed(mUpdateSeekBar, 400);
        play_status = 2;
        updateSeekBarProgressOrStatus();
    }
    @Override
    public void onOnlinePlayStop() {
        // Clearing play_refresh makes any tick already posted do nothing. The row is refreshed
        // before play_md5 is cleared, since the refresh needs the md5 to find it.
        play_refresh = false;
        play_status = 1;
        updateSeekBarProgressOrStatus();
        play_md5 = null;
    }
    @Override
    public void onPauseEvent(String path, float progress) {
    }
    @Override
    public void onStateChanged(int state) {
    }

    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Each tick records the time and, while the player reports state 1, updates progress, marks
     * the row playing and posts the next tick; any other state ends the loop.
     */
    protected void updateSeekBar() {

        updatetimer();
        Log.d("onlinePlayerror", "updateSeekBar called");
        if (RingPlayer.getShareRingPlayer().state() == 1)
        {
            Log.d("onlinePlayerror", "updateSeekBar called 1");
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            play_status = 2;
            updateSeekBarProgressOrStatus();
            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }

    /**
     * Finds the first row whose audio md5 equals play_md5 and rebinds only that row; with no match
     * or no md5 nothing is redrawn.
     */
    private void updateSeekBarProgressOrStatus() {
        if(play_md5 != null)
        {
            int range = -1;
            for(int i = 0; i < listDataSource.size(); i++)
            {
                Object obj = listDataSource.get(i);
                String md5 = null;
                if (obj instanceof DownloadDataPackageObject) {
                    md5 = ((DownloadDataPackageObject)obj).audio_file_md5;
                } else if (obj instanceof ComplexObject) {
                    md5 = ((ComplexObject)obj).source;
                }
                if(md5.equals(play_md5)){
                    range = i;
                    break;
                }
            }
            if(range > -1)
            {
                adapter.notifyItemChanged(range);
            }
        }
    }

    /**
     * Starts an overlay-mode download: the overlay appears at 0 %, the package is stored as
     * pending with its download type, and the service is started; its START_SERVICE broadcast
     * queues the package.
     */
    private void startDownload() {
        if (MyApp.getInstance().getNetworkStatus()) {
            initMask();
            tv_progress.setText(DownloadService.getProgress(this, 0, 0, -1));
            maskView.setProgress(0, SEEK_BAR_MAX, false);
            inDownloadDataPackageObject.downloadType = getDataType(inDownloadDataPackageObject.type);
            needDownloadWhenStyleA = inDownloadDataPackageObject;
            DownloadService.startDownloadService(this);
            isNeedAddToDownloadService = true;
        } else {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the overlay, then asks the started service to remove this package when it is not yet
     * complete, and also the in-row active item when now_id is set and that item is not complete
     * either.
     */
    private void stopDownload(){
        if (maskView != null){
            ((View)maskView.getParent()).setVisibility(View.GONE);
        }
        int dataDownloadStatus = DownloadService.isThisItemDownload(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type, getDataType(inDownloadDataPackageObject.type));
        if (DownloadService.isServiceStart && (dataDownloadStatus != 0)){
            DownloadService.sendDeleteDownloadItemBroadcast(this, inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);
            Log.d("zhouxi", "23333:停止下载:" + inDownloadDataPackageObject.id + "," + inDownloadDataPackageObject.type);
        }
        if (now_id != 0 && (DownloadService.isThisItemDownload(now_id, now_type, getDataType(now_type)) != 0)){
            if (DownloadService.isServiceStart){
                DownloadService.sendDeleteDownloadItemBroadcast(this, now_id, now_type);
                Log.d("zhouxi", "23333:停止下载:" + now_id + "," + now_type);
            }
        }
    }

    /**
     * Builds the total-size text: type 22 adds audio and data sizes, 21 uses audio only, 1 data
     * only. E.g. 3,000,000 audio and 2,000,000 data bytes under 22 format 5,000,000. Result is
     * cached for the same package while non-empty.
     */
    private String getDownloadMsg(DownloadDataPackageObject downloadDataPackageObject){
        if (downloadDataPackageObject != null &&  lastDownloadDataPackageObject != null && downloadDataPackageObject.equals(lastDownloadDataPackageObject) && !downloadMsg.equals("")){
            return downloadMsg;
        }
        long iAllDataSize = 0;
        long audiosize = downloadDataPackageObject.getAllaudiosize();
        long datasize = downloadDataPackageObject.getDatasize();
        MyApp.saveLog("getDownloadMsg audiosize = " + audiosize, "newmodulecity.log");
        MyApp.saveLog("getDownloadMsg datasize = " + datasize, "newmodulecity.log");
        String strFormat = "0";
        String strTotal = getString(R.string.totaldatasize);
        int iDataType = getDataType(downloadDataPackageObject.type);
        MyApp.saveLog("getDownloadMsg iDataType = " + iDataType, "newmodulecity.log");
        if(iDataType == 22)
        {
            iAllDataSize = audiosize + datasize;
        }
        else if(iDataType == 21)
        {
            iAllDataSize = audiosize;
        }
        else if(iDataType == 1)
        {
            iAllDataSize = datasize;
        }
        String appendTxt = OtherUtil.FormatFileSize(iAllDataSize, strFormat);
        downloadMsg = strTotal + appendTxt;
        lastDownloadDataPackageObject = downloadDataPackageObject;
        return downloadMsg;
    }

    /**
     * Lists data and audio sizes separately, each in parentheses, data first for type 22. It
     * shares the cache fields with getDownloadMsg, so either may return the other's cached text
     * for the same package.
     */
    private String getDownloadMsgOld(DownloadDataPackageObject downloadDataPackageObject){
        if (downloadDataPackageObject != null &&  lastDownloadDataPackageObject != null && downloadDataPackageObject.equals(lastDownloadDataPackageObject) && !downloadMsg.equals("")){
            return downloadMsg;
        }
        int iDataType = getDataType(downloadDataPackageObject.type);

        String strFormat = "0";
        String strAudio = getString(R.string.audio_package);
        String strTotal = getString(R.string.data_package);
        long audiosize = downloadDataPackageObject.getAllaudiosize();
        long datasize = downloadDataPackageObject.getDatasize();
        String appendTxt0 = OtherUtil.FormatFileSize(audiosize, strFormat);
        String appendTxt1 = OtherUtil.FormatFileSize(datasize, strFormat);
        String strSecond = strTotal + "(" + appendTxt1 + ")";
        String strFirst = strAudio + "(" + appendTxt0 + ")";

        if(iDataType == 22)
        {
            downloadMsg = strSecond + ", " + strFirst;
        }
        else if(iDataType == 21)
        {
            downloadMsg = strFirst;
        }
        else if(iDataType == 1)
        {
            downloadMsg = strSecond;
        }
        lastDownloadDataPackageObject = downloadDataPackageObject;

        return downloadMsg;
    }



    /**
     * The type argument is only logged; the result depends solely on the asset check, so it is 21
     * or 22.
     */
    private int getDataType(int type) {
        Log.d("zhouxi", "23333:停止下载: type" + type);
        // 21 when the data package ships in the assets, otherwise 22
        if (AssetsUtil.isAssetFileExist("data.zip")) {
            return 21;
        }
        return 22;
    }

    /**
     * Rebinds the first row whose id and type equal now_id and now_type; callers set those fields
     * before calling.
     */
    private void updateAdaperWhenStyleA() {
        if (adapter != null && adapter instanceof NewModuleCityAdapter) {
            if (listDataSource.size() > 0){
                MyApp.saveLog("updateAdaperWhenStyleA called " , "DOWNLOAD_ACTION_SUCCESS.log");
                int pos = -1;
                for (int i = 0; i < listDataSource.size(); ++i){
                    Object object = listDataSource.get(i);
                    if (object instanceof DownloadDataPackageObject){
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject)object;
                        MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.id = " + downloadDataPackageObject.id + " " + now_id , "DOWNLOAD_ACTION_SUCCESS.log");
                        MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.type = " + downloadDataPackageObject.type + " " + now_type , "DOWNLOAD_ACTION_SUCCESS.log");
                        if (downloadDataPackageObject.id == now_id && downloadDataPackageObject.type == now_type) {
                            pos = i;
                            break;
                        }
                    }
                }
                MyApp.saveLog("updateAdaperWhenStyleA pos = " + pos , "DOWNLOAD_ACTION_SUCCESS.log");
                if(pos > -1) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Single exit path for the toolbar back arrow and the back key.
     */
    private void quitActivity() {
        finish();
    }


    /**
     * Back finishes the activity; false is returned for every key, so the event is not reported as
     * consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitActivity();
        }
        return false;
    }

    /**
     * First call inflates the progress overlay into the RecyclerView's parent and wires its cancel
     * button to stopDownload; later calls only make the overlay's container visible again.
     */
    private void initMask() {
        if (maskView == null) {
            ViewGroup parent = (ViewGroup)recyclerView.getParent();
            View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.view_mask_progress_view, null);
            // Setting a listener, even null, marks the overlay clickable, so touches stop at it
            // instead of reaching the list below.
            inflate.setOnClickListener(null);
            parent.addView(inflate);
            maskView = (MaskView)inflate.findViewById(R.id.maskView);
            tv_progress = (TextView)inflate.findViewById(R.id.tv_progress);
            Button btn_x = (Button)inflate.findViewById(R.id.btn_x);
            btn_x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopDownload();
                }
            });
        } else {
            ((View)maskView.getParent()).setVisibility(View.VISIBLE);
        }
    }

}
