/*
 * Runs the guide map screen: it picks an AMap or Google map at creation, wraps it in an
 * AbstractMapLayout, and turns marker taps, pop-menu taps, broadcasts and sensor readings into map
 * and audio actions. The chosen layout is built only in a 400 ms post from onResume, so most code
 * checks mapLayout for null first. A Timer posts code 1012 to the main-thread handler every 1500
 * ms to check location, Bluetooth and auto-play state. The fields selectObject, mRouteList and
 * lastTourLineName are shared by the click, route and IMapAction paths. checkIsChina must run
 * before any findViewById, because it is the method that calls setContentView.
 */
package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.alnora.yndl.bcui.CustomPopView;
import com.alnora.yndl.beacon.BeaconTestActivity;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.MarkerGroupObject;
import com.alnora.yndl.data.Route;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.map.utils.GeoUtils;
import com.alnora.yndl.happytour.utils.BlueToothUtil;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.happytour.utils.CreateDialogUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.happytour.utils.SharedPrefUtil;
import com.alnora.yndl.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.map.AbstractMapLayout;
import com.alnora.yndl.map.GaodeMapLayout;
import com.alnora.yndl.map.GoogleMapLayout;
import com.alnora.yndl.map.IMapAction;
import com.alnora.yndl.map.MapUtil;
import com.alnora.yndl.map.MySupportMapFragment;
import com.alnora.yndl.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.alnora.yndl.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.runnable.RouteCheckRunnable;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.spotrectification.SpotImageErrorActivity;
import com.alnora.yndl.spotrectification.SpotLocationErrorActivity;
import com.alnora.yndl.spotrectification.SpotOtherErrorActivity;
import com.alnora.yndl.spotrectification.SpotRangeErrorActivity;
import com.alnora.yndl.total.SearchActivity;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.AudioProcessInfo;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.ui.NewMapClick;
import com.alnora.yndl.util.CommonActivity;
import com.alnora.yndl.util.GuideManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the guide map and serves as the map layout's IMapAction host, the NewMapClick card
 * listener and the listener for the played-list and route popups. The layout calls back through
 * the IMapAction methods to learn the initial camera mode, last position and zoom, and the
 * selected route.
 */
public class NewGuidMapActivity_SdkMapNew extends CommonActivity implements
        View.OnClickListener,
        AudioPlayBase.NewTtsStateChangedListener,
        IMapAction,
        NewMapClick.OnMapClickStateChangedListener,
        TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener,
        SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener {
    /**
     * Compared with bottomLayoutType when returning from the GPS settings screen (request 102), so
     * the bottom panel is hidden only if it was the one asking the user to turn GPS on.
     */
    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    /**
     * Message code sent to the handler when a web-interface broadcast of type
     * ACTION_TYPE_APP_AUTO_NEXT_PLAY arrives.
     */
    public static final int UPDATENEXTPLAY = 2022;
    public static final int DETAIL_REQUEST = 2001;//点击详情页
    public static final int LOADEND_LISTVIEW = 1033;

    public static final int GETGPSJUDGE = 1066;
    private static final String TAG = "NewGuidMapActivity";
    /**
     * Passed as the flags argument of registerReceiver only when SDK_INT is 33 or higher, so that
     * mBroadcastReceiver does not accept broadcasts sent by other apps.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;//Context.RECEIVER_NOT_EXPORTED (API 33)
    /**
     * Static, so the last compass heading outlives this activity instance. SensorListener writes
     * it, and only when a new reading differs from it.
     */
    public static float currentDegree;
    /**
     * Static time in milliseconds of the last location-error check in gpsLocationOk. It is
     * compared against location_error_time so the check runs at most once per 10 s window.
     */
    static long lastLocationErrorPlayTimer;

    private LinearLayout rl_search;//查询控件
    private GoogleMap gMap;
    private AMap aMap;
    private boolean isChina;
    private AbstractMapLayout mapLayout;
    private LinearLayout ll_main;
    private AlertDialog mQuitDialog;
    int audioDuration;
    int childCount;
    private LinearLayout ll_spot_info;
    private LinearLayout ll_spot_pic;
    private LinearLayout ll_spot_location;
    private LinearLayout ll_spot_range;

    private TextView tv_title_info;
    private TextView tv_spot_info;
    private TextView tv_spot_pic;
    private TextView tv_spot_location;
    private TextView tv_spot_range;

    Dialog choiceDialog;
    private ITourData selectedTd;
    private Button btn_all_setting;  //菜单按钮
    /**
     * Created and registered in initView for CONNECTIVITY_CHANGE and unregistered in onDestroy.
     */
    NetworkStateReceiver mNetworkStateReceiver;
    private Button menu_close;
    public static List<DownloadDataPackageObject> listDownloadData = new ArrayList<>();

    Animation animShowtop, animHidetop;
    Boolean fortopmiss;
    /**
     * Point indices of the route-line animation, filled by changeMapMode when the preview (analog)
     * mode starts. currentFootIndex is reset to 0 there and updated from mMapLineAnim when a foot
     * animation event with status 2 arrives.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<>();
    int currentFootIndex = 0;
    private SensorManager manager;

    /**
     * A single listener instance, so onPause can unregister the same object that onResume
     * registered.
     */
    private SensorListener listener = new SensorListener();
    /**
     * Together with date, this throttles SensorListener to one heading update per 100 ms. date
     * moves forward only when an update is accepted.
     */
    float tmpDegree = 0;
    private Date date = new Date();
    /**
     * Built in initView around btn_thirdparty_navi. The map-click card refills it with the
     * target's coordinates and name before play or navigation.
     */
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;
    private ImageButton btn_thirdparty_navi;

    /**
     * Tour id of the spot the web interface asked to auto-play. It stays -1 until such a broadcast
     * arrives.
     */
    private int currentPlayId = -1;
    /**
     * Tour id of the spot most recently opened from the spot list or search. It is set just before
     * searchRequest moves the camera.
     */
    private int currentClickMarkerId = -1;

    /**
     * Periodic timer that drives code 1012. onResume creates it only when it is null, so repeated
     * resumes do not stack timers, and onDestroy cancels it and sets it back to null.
     */
    Timer timer = null;
    /**
     * Window in milliseconds used by gpsLocationOk. A location-error check needs both
     * lastLocationTimer and lastLocationErrorPlayTimer to be more than 10,000 ms old.
     */
    long location_error_time = 10000L;
    long lastLocationTimer = 0L;
    long lastUserTouchTimer = 0L;

    /**
     * Main-thread handler that receives work from the Timer thread, broadcasts and camera
     * permission checks. The default constructor binds it to the looper of the thread that builds
     * the activity. onDestroy clears all of its pending messages and posted runnables.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Timer ticks and delayed posts can still arrive after finish() has been called, so
            // they are dropped here before any view or map is touched.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Posted every 1500 ms by the onResume timer. It checks whether the city or
                // country fence is missing and whether the location is ready, then hands the time
                // since the last GPS fix to processGPS.
                case 1012:
                    if (GuideManager.getInstance().getIsSimulator()) {
                        break;
                    }
                    // In app type 2 outside the simulator, a fence tool that still has no city or
                    // country id (both -1) leads to a restart prompt. restartShowDialogLock keeps
                    // this tick from stacking a new dialog each time.
                    if (GlobalParam.getCurrentAppType() == 2 && !GuideManager.getInstance().getIsSimulator()
                            && FenceTool.getLastCityId() == -1 && FenceTool.getLastCountryId() == -1) {
                        createRestartDialog(getString(R.string.msg_reload_warning));
                    }
                    // During route preview (analog play) the rest of the check is skipped
                    // entirely, so the bottom panel and the GPS status are left as they are.
                    if (GuideManager.getInstance().getIsAnalogPlay()) {
                        return;
                    }

                    // Without a rough location fix, the layout is told to show its
                    // location-exception state. The tick still continues to the auto-play checks
                    // below.
                    if ((!GlobalParam.getInstance().locationReady_rough())) {
                        if (mapLayout != null) {
                            mapLayout.locationException();
                        }
                    }

                    long time = DateUtil.getMillis();
                    // Milliseconds since the last GPS fix. For example, a fix at 44,000 ms and a
                    // tick at 50,000 ms give 6,000, which processGPS receives.
                    long timer = time - GlobalParam.getInstance().getLastGpsTimer();
                    // With auto-play off or in the simulator, there is nothing to locate for, so
                    // the bottom panel is hidden and the GPS branch is skipped.
                    if (!GlobalParam.getAppAutoPlay() || GuideManager.getInstance().getIsSimulator()) {
                        hideBottom();
                        break;
                    }
                    MyApp.saveLog(" CHECKGPSORBLUETOOTH called  FenceTool.isBeaconMode()" + FenceTool.isBeaconMode(), "beaconstatus.txt");
                    // In beacon mode, Bluetooth must be on. Status 0 triggers an enable request
                    // and skips processGPS for this tick, and the next tick 1500 ms later checks
                    // again.
                    if (FenceTool.isBeaconMode()) {
                        MyApp.saveLog(" bluetooth status =  " + BlueToothUtil.blueToothStatus(), "beaconstatus.txt");
                        if (BlueToothUtil.blueToothStatus() == 0) {
                            BlueToothUtil.enableBlueTooth(NewGuidMapActivity_SdkMapNew.this);
                        } else {
                            processGPS(timer);
                        }
                    } else {
                        processGPS(timer);
                    }
                    break;
                // Codes 7 and 8 route progress display through the overridable showProgressBar and
                // hideProgressBar methods.
                case 7: {
                    NewGuidMapActivity_SdkMapNew.this.showProgressBar(getResources().getString(
                            R.string.txt_progress_general));
                }
                break;
                case 8: {
                    NewGuidMapActivity_SdkMapNew.this.hideProgressBar();
                }
                break;
                // Sent after a WEB_INTERFACE_EVNET broadcast has stored currentTracePointId, so
                // the trace point is drawn on the main thread.
                case 1009: {
                    addTracePoint();
                }
                break;
                //相机权限错误，弹出对话框提示
                case 9: {
                    // The progress bar is cleared first so that it does not stay under the
                    // permission message dialog. The title and text are also written to the camera
                    // log.
                    hideProgressBar();
                    String message = NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.txt_permission_setting_for_camera);
                    String strTitle = NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.txt_modify_title);
                    MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + strTitle, "camera.log");
                    MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + message, "camera.log");
                    DialogPlusUtil.createMessageDialog(NewGuidMapActivity_SdkMapNew.this, strTitle, message);
                }
                break;
                // Posted by viewFootEmpty when there are no footprints to show.
                case 3101: {//足迹为空
                    hideProgressBar();
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.txt_footstart_note), Toast.LENGTH_LONG).show();
                }
                break;
                case 722:
                    break;
                // msg.obj must be a non-null String. "progress" shows the progress bar, "toast"
                // shows the empty trip-story notice, the comparison ignores case, and any other
                // text does nothing.
                case 4: {
                    String strProgress = (String) msg.obj;
                    if (strProgress.equalsIgnoreCase("progress")) {
                        showProgressBar(getResources().getString(R.string.txt_progress_general));
                    } else if (strProgress.equalsIgnoreCase("toast")) {
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    };

    /**
     * Set only on the Google map path of checkIsChina. onResume later attaches the GoogleMapLayout
     * to its mTouchView as a touch listener.
     */
    MySupportMapFragment mMySupportMapFragment = null;
    List<String> lon = new ArrayList<>();
    List<String> lat = new ArrayList<>();
    Timer timers = new Timer();
    boolean playtoppause = false;
    int topplayedid = -1;
    boolean dialogrecord = false;

    /**
     * Frames in one location-animation cycle. locationAnim counts currLocationNum from 0 up to
     * this value.
     */
    private int maxLocationNum = 10;
    private int currLocationNum = 0;

    /**
     * Shared image loader instance obtained once when the activity is built.
     */
    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();


    /**
     * Click handler for the top bar buttons. Clicks on views that are not VISIBLE are ignored, for
     * example a bar that has been hidden during route preview.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            int id = v.getId();
            if (id == R.id.menu_close) {
                // The current camera is saved through getLastMapParam before the exit dialog, so
                // the last map state is stored even if the user leaves from here.
                if (mapLayout != null) {
                    mapLayout.getLastMapParam();
                }
                createExitDialog();
            } else if (id == R.id.btn_all_setting) {
                // The map config is written before the settings popup opens. dismissListener then
                // refreshes auto-play and marker state when the popup closes.
                mapLayout.saveCfgFile();
                onSettingsButtonPress(btn_all_setting, dismissListener);

            } else if (id == R.id.ll_search) {
                // The search screen is opened with request code 1003 and the flag fromMap.
                // onActivityResult acts on it only when resultCode is 722.
                Intent intent = new Intent();
                intent.setClass(NewGuidMapActivity_SdkMapNew.this, ApplyConfigClass.getTrueClassWithConfig(SearchActivity.class));
                intent.putExtra("fromMap", true);
                startActivityForResult(intent, 1003);
            } else if (id == R.id.btn_truevoice) {
                // The true-voice window needs a network connection. Without one, a short toast is
                // shown instead.
                if (MyApp.getInstance().isNetworkConnected()) {
                    GuideManager.getInstance().openTrueVoiceWindow(NewGuidMapActivity_SdkMapNew.this);
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * Set to true on the UI thread when footAnimEvent_Action receives status 3.
     */
    boolean animalopen = false;
    /**
     * Dispatches app broadcasts by action string. The action list it can receive is registered in
     * registerBoradcastReceiver, and broadcasts that arrive while finishing are dropped.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            if (intent != null && intent.getAction() != null) {
                String tmpAction = intent.getAction();
                MyApp.saveLog("mBroadcastReceiver action=" + tmpAction, "mBroadcastReceiver.txt");
                // Quitting the map object clears the remembered route both here and in
                // GlobalParam. After 200 ms the camera zooms to the parent data of the last
                // selected spot and the route drawing is reset.
                if (tmpAction.equals("Map_Object_Quit_Event")) {
                    lastTourLineName = "";
                    GlobalParam.getInstance().lastTourLineTourID = -1;
                    GlobalParam.getInstance().setLastTourLineName("");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mapLayout != null) {
                                int type = TourDataTool.getLastSelectedSpotType();
                                int id = TourDataTool.getLastSelectedSpotId();
                                mapLayout.checkParentDataZoom(id, type);
                                mapLayout.resetTourLineForApp(false);
                            }
                        }
                    }, 200);
                } else if (tmpAction.equals("RESET_MAP_ZOOM_FINISH")) {
                    // The zoom is computed against whichever SDK map is present, with aMap taking
                    // priority. The tour data is then given that maximum zoom and its whole area
                    // is framed by sceneMapFull.
                    int tmpTourID = intent.getIntExtra("RESET_MAP_ZOOM_ID", -1);
                    if (tmpTourID != -1) {
                        ITourData tmp = TourDataTool.getTourDataCacheForId(tmpTourID);
                        if (tmp != null) {
                            double targetZoom;
                            if (aMap != null) {
                                targetZoom = MapUtil.getNewCompMapZoom(aMap, tmp);
                            } else {
                                targetZoom = MapUtil.getNewCompMapZoom(gMap, tmp);
                            }
                            // Two specific tour ids get fixed zooms of 5.5 and 9.5 instead of the
                            // computed value.
                            if (tmp.getTourId() == 8666) {
                                targetZoom = 5.5;
                            } else if (tmp.getTourId() == 10001) {
                                targetZoom = 9.5;
                            }
                            GlobalParam.resetTourDataMaxZoom(targetZoom, tmpTourID);
                            sceneMapFull(tmpTourID);
                        }
                    }
                } else if (tmpAction.equals("WEB_INTERFACE_EVNET")) {

                    // Actions from the web page arrive as a type code, which defaults to 1 when
                    // the extra is missing.
                    int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);


                    switch (type) {
                        case TourWebAppInterface.ACTION_TYPE_ADD_TRACE_POINT:
                            // A trace point id of 0 means none, because the extra defaults to 0
                            // and addTracePoint skips id 0.
                            currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
                            sendMessage(1009);
                            break;
                        case TourWebAppInterface.ACTION_TYPE_APP_AUTO_PLAY:
                            currentPlayId = intent.getIntExtra("APP_AUTO_PLAY_TAG", -1);
                            // The id is resolved against the cached spot list. An unknown id
                            // leaves selectObject unchanged and sends no message.
                            ITourData tmpIT = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, currentPlayId);
                            if (tmpIT != null) {
                                setSelectObject(tmpIT);
                                sendMessage(1006);
                            }
                            break;
                        case TourWebAppInterface.ACTION_TYPE_APP_PLAY_FINISH:
                            sendMessage(1007);
                            break;
                        case TourWebAppInterface.ACTION_TYPE_APP_AUTO_NEXT_PLAY:
                            sendMessage(UPDATENEXTPLAY);
                            break;
                    }
                } else if (tmpAction.equals("location_lbs_ready_action")) {
                    // The LBS or Wi-Fi fix is used only when GlobalParam's last timer is more than
                    // 3000 ms old. For example, a timer 5,000 ms old lets the fix through, while
                    // one 1,000 ms old is ignored because a fresher fix is assumed.
                    GlobalParam tmpGlobalParam = GlobalParam.getInstance();
                    if (System.currentTimeMillis() - tmpGlobalParam.getLastTimer() > 3000) {
                        if (mapLayout != null) {
                            AmapWifiInfo tmpInfo = GlobalParam.getInstance().getAmapWifiInfo("location_lbs_ready_action");
                            if (tmpInfo.isLocation()) {
                                mapLayout.initLatlng(tmpInfo.getLat(), tmpInfo.getLng(), tmpInfo.getAccuracy());
                            }
                        }
                    }

                } else if (tmpAction.equals("Guide_no_network_for_play")) {
                    String name = intent.getStringExtra("playname");
                    int playid = intent.getIntExtra("playid", -1);
                    // A play id of -1 means the extra was missing, so no dialog is shown.
                    if (playid >= 0) {
                        GuideManager.createOpenNetworkDialog_play(NewGuidMapActivity_SdkMapNew.this, name, playid);
                    }
                } else if (tmpAction.equals("CitySwitched")) {
                    if (mapLayout != null) {
                        mapLayout.changeMarkerSatus();
                    }
                } else if (tmpAction.equals("Guide_no_network_for_data")) {
                    String name = intent.getStringExtra("playname");
                    createOpenNetworkDialog_data(name);
                } else if (tmpAction.equals("AmapWifiLocationAction")) {
                    // Both this action and the package-name action report a fresh location through
                    // gpsLocationOk.
                    gpsLocationOk();
                } else if (tmpAction.equals(MyApp.getInstance().getPackageName())) {
                    gpsLocationOk();
                } else if (tmpAction.equals("TrueVoicePlay")) {
                } else if (tmpAction.equals("TTSErrorQuitAction")) {

                    if (mapLayout != null) {
                        mapLayout.getLastMapParam();
                    }

                } else if (tmpAction.equals("TTSErrorAction")) {
                    // The camera state is saved before the TTS engine is re-initialised, in case
                    // recovery fails.
                    if (mapLayout != null) {
                        mapLayout.getLastMapParam();
                    }

                    Log.e("test", "TtsServcie错误：重新注册迅飞。。。");

                    // In play mode 1, the tour data that was playing when TTS failed is removed
                    // from GlobalParam by its tour id, so that automatic playback does not keep
                    // retrying the same spot.
                    if (TtsService.getInstance().getPlayMode() == 1) {
                        ITourData tmpIT = MyApp.getInstance().getTtsService().getTourData();
                        if (tmpIT != null) {

                            // 剔除有问题的景点
                            if (GlobalParam.getInstance().removeForId(tmpIT.getTourId())) {
                                Log.e("test", "TtsServcie错误: 自动播报失败景点删除成功 " + tmpIT.getTourName());
                                MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功 " + tmpIT.getTourName());
                            }


                        }
                    }
                    MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");

                    MyApp.saveLog("TTSErrorAction and 重新初始化", "logtts.txt");
                    TtsService.getInstance().reInit();


                } else if (tmpAction.equals("ImageDownAction")) {
                    MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
                    // A downloaded image is pushed to the map-click card only when it belongs to
                    // the selected object. The saved path is also forwarded to the audio play
                    // view.
                    int tourid = intent.getIntExtra("ImageDownActionId", -1);
                    MyApp.saveLog("id = " + tourid, "ImageDownAction.log");
                    if (tourid != -1) {
                        MyApp.saveLogAbsolute("ImageDownAction=" + tourid, "aimage.log");
                        if ((selectObject != null) && (selectObject.getTourId() == tourid)) {
                            mNewMapClick.resetImage(selectObject);
                        }

                        ITourData tmp = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourid);
                        if (tmp == null) {
                            tmp = TourDataTool.getSubObjectForId(tourid);
                        }
                        // getIconPath is called only for its side effect on the object. The return
                        // value is not used.
                        if (tmp != null) {
                            tmp.getIconPath();
                        }
                        String savePath = intent.getStringExtra("ImageDownActionSavePath");
                        if (mCustomAudioPlayView != null) {
                            mCustomAudioPlayView.imageDownEvent(tourid, savePath);
                        }
                    }
                } else if (tmpAction.equals("Tour_Create_Spot_Market_Icon") || tmpAction.equals("Tour_Create_Group_Market_Icon")) {
                    // Both marker icon actions carry the id in Tour_Create_Spot_Market_Icon_ID.
                    // The refresh waits 1000 ms, and tourid is captured by the runnable because it
                    // is never reassigned.
                    int tourid = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                    if (tourid != -1) {
                        Log.e("CreateMarker", "首页@@@@创建五星推荐景点标注图片成功广播：" + tourid);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mapLayout != null) {
                                    mapLayout.refreshMarkerIcon(tourid);
                                }
                            }
                        }, 1000);
                    }
                } else if (tmpAction.equals("Tour_Create_Market_Label_Icon")) {
                    int tourid = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                    if (tourid != -1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mapLayout != null) {
                                    mapLayout.refreshMarkerLabel(tourid);
                                }
                            }
                        }, 1000);
                    }
                } else if (tmpAction.equals("ADD_SPOT_EVENT")) {
                    // The new spot is staged in DefinitionAdv.spNew before this broadcast. Its id
                    // comes from GlobalParam.getNewSpotId using its tour name and the entered
                    // name.
                    if (DefinitionAdv.spNew != null) {
                        SpotPlace spNew = DefinitionAdv.spNew;
                        String sname = intent.getStringExtra("ADD_SPOT_NAME");
                        int customer_SpotId = GlobalParam.getNewSpotId(spNew.getTourName(), sname);
                        spNew.setLocalSpot(false);
                        spNew.complex_id = customer_SpotId;
                        spNew.setOnsiteName(sname);
                        GlobalParam.getInstance().addNewSpotPlace(spNew);
                        // After it is saved, the staged spot is cleared, so a second
                        // ADD_SPOT_EVENT broadcast adds nothing.
                        TourDataTool.addTourData(8, spNew);//添加到列表中，并且存储到本地
                        DefinitionAdv.spNew = null;
                        mapLayout.changeMarkerSatus();
                    }
                } else if (tmpAction.equals("MODIFY_SPOT_EVENT")) {
                    intent.getIntExtra("MODIFY_SPOT_ID", -1);
                } else if (tmpAction.equals("REFRESHMARKER")) {
                    int tourDataID = intent.getIntExtra("itourid", -1);
                    // Only positive ids are reloaded. Missing extras give -1 and are ignored.
                    if (tourDataID > 0) {
                        ITourData tmpObj = TourDataTool.getCompleteTourDataForId(tourDataID);
                        if (tmpObj != null) {
                            mapLayout.reloadMarker(tmpObj);
                        }
                    }
                } else if (tmpAction.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // Any Bluetooth adapter state change re-runs the beacon check, so beacon mode
                    // can resume once Bluetooth comes back on.
                    checkAndstartBeacon();
                } else if (tmpAction.equals("gps_loc_permission_action")) {
                    getLocationPermit();
                }

            }


            return;
        }
    };

    /**
     * Closes the click state, then plays selectObject. Nothing plays when no object is selected,
     * or in the simulator once the guide UI has been entered, where a notice is shown instead.
     */
    private void markerClick() {
        mapClickEvent();

        if (selectObject == null) {
            return;
        }

        //模拟器模式下进入导览界面，不提供播放
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            return;
        }
        playObject(selectObject);

    }

    /**
     * Draws one stored trace point. currentTracePointId is looked up in today's guide trace line
     * for the current story key, and any missing link (id 0, no line, no point or no layout) skips
     * drawing.
     */
    private void addTracePoint() {
        if (currentTracePointId != 0) {
            String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
            TraceLine mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
            if (mTraceLine != null) {
                TracePoint tmpTrace = mTraceLine.getTracePointForTimerId(currentTracePointId);

                if (tmpTrace != null && mapLayout != null) {
                    mapLayout.addTracePointObjectWithApp(tmpTrace);
                }
            }

        }

    }


    /**
     * Records location type 2 and moves the map's location marker to the rough fix, then updates
     * the timing fields used for location-error checks.
     */
    private void gpsLocationOk() {
        GlobalParam tmpGlobalParam = GlobalParam.getInstance();
        tmpGlobalParam.setLastLocationType(2);
        if (mapLayout != null) {
            MyApp.saveLog("gpsLocationOk  called gpsLocationOk() ", "atrace.log");
            GeoCoordinate tmp = GlobalParam.getInstance().getLocationRough();
            if ((Math.abs(tmp.getLatitude()) < 0.01) || (Math.abs(tmp.getLongitude()) < 0.01))//任一坐标接近0则不处理
            {
                return;
            }
            mapLayout.initLatlng(tmp.getLatitude(), tmp.getLongitude(), tmp.getAccuracy());
            MyApp.saveLog(" initLatlng  called gpsLocationOk() ", "atrace.log");
        }

        long currentTimer = DateUtil.getMillis();
        // Both time checks must pass, for example lastLocationTimer at 0 and a current time of
        // 12,000 ms. If the ring player is not in state 1, the error time is stamped, and during a
        // phone call or recording the method returns before lastLocationTimer is updated.
        if ((currentTimer - lastLocationTimer) > location_error_time) {
            if ((currentTimer - lastLocationErrorPlayTimer) > location_error_time) {
                if (RingPlayer.getShareRingPlayer().state() != 1) {//未在播报录音文件
                    lastLocationErrorPlayTimer = currentTimer;
                    if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
                        return;
                    }
                }
            }
        }
        lastLocationTimer = tmpGlobalParam.getLastTimer();

    }

    /**
     * The back key first closes an open map-click card. Only when no card is open does it ask
     * whether to leave, and the camera is saved in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mapLayout != null) {
                mapLayout.getLastMapParam();
            }
            if ((mNewMapClick != null) && mNewMapClick.isVisible()) {
                mNewMapClick.hide();
            } else {
                createExitDialog();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideProgressBar();
        MobclickAgent.onResume(this); /*统计代码*/

        // The first tick fires after 100 ms and then every 1500 ms. The timer thread only sends a
        // message, so the checks run on the handler's main thread.
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    sendMessage(1012);
                }
            };
            timer.schedule(task, 100, 1500);
        }
        if (manager == null) {
            manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        // The listener is registered again on every resume because onPause unregisters it.
        // TYPE_ORIENTATION readings give the heading in values[0].
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        //注册listener，第三个参数是检测的频率
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

        // The map layout is built once, 400 ms after the first resume that finds it null. Until
        // then every mapLayout use elsewhere has to handle null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapLayout == null) {
                    if (isChina) {
                        mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
                    } else {
                        boolean googlemapInit = false;
                        int neworkStatu = MyApp.checkNetworkStatus();
                        // Google maps is used if the network status is 1 or 2, or if the
                        // "googlemap" preference is already "on".
                        if ((neworkStatu == 1) || (neworkStatu == 2)) {
                            googlemapInit = true;
                        }
                        SharedPreferences googlemap = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
                        String googlemapStatus = googlemap.getString("googlemap", "off");
                        if (googlemapStatus.equalsIgnoreCase("on")) {
                            googlemapInit = true;
                        }
                        if (googlemapInit) {
                            mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMapNew.this);
                            mMySupportMapFragment.mTouchView.addListener(mapLayout);

                            // After Google maps has started once, the preference is switched on.
                            // From then on, Google maps is chosen even without a network.
                            if (googlemapStatus.equalsIgnoreCase("off")) {
                                SharedPreferences.Editor mEditor = googlemap.edit();
                                mEditor.putString("googlemap", "on");
                                mEditor.commit();

                            }
                        } else {
                            // Falling back to AMap also sets isChina, so later checks take the
                            // AMap path. The AMap fragment is inflated into ll_replace only if
                            // checkIsChina did not already create it.
                            isChina = true;
                            if (aMap == null) {
                                LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
                                ll_replace.removeAllViews();
                                ll_replace.addView(LayoutInflater.from(NewGuidMapActivity_SdkMapNew.this).inflate(R.layout.layout_amap_fragment, null));
                                aMap = ((SupportMapFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.amap_fragment))
                                        .getMap();
                            }
                            mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
                        }
                    }
                    if (mapLayout != null) {
                        AmapWifiInfo tmpInfo = GlobalParam.getInstance().getAmapWifiInfo("Handler().postDelayed");
                        // The first known LBS or Wi-Fi fix seeds the location marker.
                        if (tmpInfo.isLocation()) {
                            mapLayout.initLatlng(tmpInfo.getLat(), tmpInfo.getLng(), tmpInfo.getAccuracy());
                        }

                        // For a route tour, the route line and area come from the main tour data,
                        // and only when the layout has no route yet. In the simulator, a route
                        // read from the simulator path is used when that path is not empty.
                        if (MyApp.isRouteTour()) {
                            ITourData tmpSelit = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
                            if (tmpSelit != null) {
                                if (mapLayout.getRouteCoordList().size() == 0) {

                                    RouteDataObject tmp = (RouteDataObject) tmpSelit;
                                    mapLayout.setRouteCoordList(tmp.getRouteLine());
                                    mapLayout.setRoutArea(tmp.getRouteArea());
                                }
                            }
                        } else {
                            if (GuideManager.getInstance().getIsSimulator()) {
                                String routeSimulatorPath = DefinitionAdv.getRouteLocationSimulatorPath();
                                if (!routeSimulatorPath.equals("")) {
                                    List<GeoCoordinate> mRouteCoordList = TourDataTool.getRouteLine(routeSimulatorPath);
                                    mapLayout.setRouteCoordList(mRouteCoordList);
                                    mapLayout.setRoutArea(TourDataTool.getRouteArea(mRouteCoordList));
                                }
                            }
                        }
                    }
                }
            }
        }, 400);
        // Runs on every resume, not just when the layout is created, so the auto-play display
        // reflects changes made on other screens.
        RefreshAutoPlay();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);   // 统计时长
        // manager is always set by initView during onCreate, so it is non-null here even if
        // onResume has not created it.
        manager.unregisterListener(listener);
    }

    /**
     * Sets the content view and loads one map SDK into ll_replace. It returns true when AMap is
     * used: in China, in the simulator, or when the Google map or its settings come back null. It
     * returns false when Google Maps is ready or when configuring it throws.
     */
    private boolean checkIsChina() {
        isChina = GlobalParam.getInstance().checkUserIsChina(true, this);

        setContentView(R.layout.guidmap_newlayout);
        LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        if (isChina || GuideManager.getInstance().getIsSimulator()) {
            View hideView = (View) LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
            ll_replace.addView(hideView);
            aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.amap_fragment))
                    .getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            com.amap.api.maps.UiSettings mUiSettings = aMap.getUiSettings();
            mUiSettings.setAllGesturesEnabled(true);
            mUiSettings.setCompassEnabled(false);
            mUiSettings.setMyLocationButtonEnabled(false);
            mUiSettings.setRotateGesturesEnabled(false);//是否支持旋转手势
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setScaleControlsEnabled(true);

            // The missing-Google-services notice is shown only when the scene is outside China and
            // getInChinaNow returns 2, and only until the user ticks the no-remind box.
            if (!GlobalParam.isSceneInChina() && GlobalParam.getInstance().getInChinaNow() == 2) {
                SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences(
                        "ifremind", Context.MODE_PRIVATE);
                boolean mFlag = mSharedPreferences.getBoolean("googleservicereminder", false);
                if (!mFlag) {
                    createNoGoogleServiceDialog();
                }

            }
            return true;
        } else {


            View hideView = (View) LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
            ll_replace.addView(hideView);

            mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
            gMap = mMySupportMapFragment.getMap();
            // No Google map means Google services are unavailable, so an AMap fragment is added to
            // the same container as a fallback.
            if (gMap == null) {
                View hideView1 = (View) LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
                ll_replace.addView(hideView1);
                aMap = ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.amap_fragment))
                        .getMap();
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);

                com.amap.api.maps.UiSettings mUiSettings = aMap.getUiSettings();
                mUiSettings.setAllGesturesEnabled(true);
                mUiSettings.setCompassEnabled(false);//指南针
                mUiSettings.setMyLocationButtonEnabled(false);//定位按钮
                mUiSettings.setZoomControlsEnabled(false);//地图中是否添加放大缩小按钮
                mUiSettings.setScaleControlsEnabled(true);//比例尺

                return true;
            } else {
                try {
                    // A null UiSettings is reported as true, so onCreate treats the screen as the
                    // AMap path.
                    UiSettings settings = gMap.getUiSettings();
                    if (settings == null) {
                        return true;
                    }
                    settings.setAllGesturesEnabled(true);
                    settings.setCompassEnabled(false);//指南针
                    settings.setMyLocationButtonEnabled(false);//定位按钮
                    settings.setRotateGesturesEnabled(false);//是否支持旋转手势
                    settings.setZoomControlsEnabled(false);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * The order matters: guide parameters and bundle extras come first, then checkIsChina sets the
     * content view, and only after that do the view setup steps look up views.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        GuideManager.getInstance().setShowFootLine(true);
        GuideManager.getInstance().initParam(this.getIntent().getExtras(), this);

        initBundleParam(this.getIntent().getExtras());

        if (GuideManager.getInstance().getIsSimulator()) {
            // In the simulator, the fence and tour data are backed up before simulated play
            // begins, and the played flag starts as false.
            FenceTool.BackUpFenceTool();
            TourDataTool.backupTourData();
            GuideManager.getInstance().setSimulaterPlayed(false);
        }
        // Keeps the screen on for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The return value replaces the one set inside checkIsChina, so a Google map that fails to
        // load also takes the China (AMap) path.
        isChina = checkIsChina();
        MyApp.saveLog("isChina=" + isChina, "ischina.log");
        initNewView();
        mNewMapClick = new NewMapClick(this);
        mNewMapClick.mOnMapClickStateChangedListener = this;
        initAnim();
        initView();

        GuideManager.getInstance().GuideInitCheckSpecial();
        // Registers for TTS state callbacks. onDestroy removes the listener.
        TtsService.getInstance().addListener(this);
        checkAndstartBeacon();
    }

    private void initNewView() {
        initPopView();
        initAudioPlayView();
    }

    /**
     * Restarts the location button animation at frame 0 after 200 ms, but only if the location pop
     * view exists.
     */
    private void startLocationAnim() {
        if (popview_location != null) {
            currLocationNum = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationAnim();
                }
            }, 200);
        }
    }

    /**
     * Picks the drawable for the current frame. Frames 0 to 7 step through eight images, frame 9
     * shows the GPS status, and frame 8 or any other value falls back to the first image.
     */
    private int getLocaionAnimImg() {
        int res = 0;
        switch (currLocationNum) {
            case 0:
                res = R.drawable.guide_location_1;
                break;
            case 1:
                res = R.drawable.guide_location_2;
                break;
            case 2:
                res = R.drawable.guide_location_3;
                break;
            case 3:
                res = R.drawable.guide_location_4;
                break;
            case 4:
                res = R.drawable.guide_location_5;
                break;
            case 5:
                res = R.drawable.guide_location_6;
                break;
            case 6:
                res = R.drawable.guide_location_7;
                break;
            case 7:
                res = R.drawable.guide_location_8;
                break;
            case 9:
                boolean gpsNormal = true;
                long currTimer = DateUtil.getMillis();
                // In walk mode, a GPS fix older than 30,000 ms counts as lost. For example, a fix
                // 45,000 ms old shows the no-GPS image even if a last location exists.
                if (GlobalParam.isWalkMode() && (currTimer - GlobalParam.getInstance().getLastGpsTimer()) > (30 * 1000)) {
                    gpsNormal = false;
                }
                boolean ready = false;
                if (GlobalParam.getInstance().getLastLocation() != null && gpsNormal) {
                    ready = true;
                }
                if (ready) {
                    res = R.drawable.guide_location_gpsok;
                } else {
                    res = R.drawable.guide_location_nogps;
                }
                break;
            default:
                res = R.drawable.guide_location_1;
        }
        return res;
    }

    /**
     * Shows one frame every 200 ms by re-posting itself, so frames 0 to 9 take about 2 seconds. At
     * frame 10 it pauses 5000 ms and then starts a new cycle only if auto-play is still on,
     * otherwise it stops the animation.
     */
    private void locationAnim() {
        if (currLocationNum >= maxLocationNum) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GlobalParam.getAppAutoPlay()) {
                        startLocationAnim();
                    } else {
                        if (popview_location != null) {
                            popview_location.stopLocationAnim();
                        }
                    }
                }
            }, 5000);
            return;
        }
        int res = getLocaionAnimImg();
        if (popview_location != null) {
            popview_location.startLocationAnim(res);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currLocationNum++;
                locationAnim();
            }
        }, 200);
    }

    private void stopLocationAnim() {
        if (popview_location != null) {
            popview_location.stopLocationAnim();
        }
    }

    /**
     * Sets up the four corner pop menus. Each left button sits one step of space (button width
     * plus gap) above the one below: fixmap at moveSpace, location one step up and autoplay two
     * steps up. The more menu sits on the right.
     */
    public void initPopView() {
        int moveSpace = DensityUtil.dip2px(this, 5);//间距
        int width = DensityUtil.dip2px(this, 50);
        int space = width + moveSpace;
        //定位
        popview_location = (CustomPopView) findViewById(R.id.popview_location);
        popview_location.setSpace(space);
        popview_location.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_location.setMainViewId(R.drawable.btn_guide_loaction);

        RelativeLayout.LayoutParams params_location = (RelativeLayout.LayoutParams) popview_location.getLayoutParams();
        params_location.setMargins(moveSpace, 0, 0, 0 + moveSpace + space);

        popview_location.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                // Tab ids 1000 and 1001 from the location pop view both trigger my-location.
                switch (id) {
                    case 1000:
                    case 1001:
                        myLocationClick();
                        break;
                }
            }
        });

        //全图
        popview_fixmap = (CustomPopView) findViewById(R.id.popview_fixmap);
        popview_fixmap.setSpace(space);
        popview_fixmap.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_fixmap.setMainViewId(R.drawable.btn_guide_fixmap);

        RelativeLayout.LayoutParams params_fixmap = (RelativeLayout.LayoutParams) popview_fixmap.getLayoutParams();
        params_fixmap.setMargins(moveSpace, 0, 0, 0 + moveSpace);
        popview_fixmap.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                switch (id) {
                    case 1000:
                    case 1001:
                        if (mapLayout != null) {
                            // The full-map flag is set before changePoint(100), so the layout
                            // frames the whole map.
                            MyApp.setFullMap(true);
                            mapLayout.changePoint(100);
                        }
                        break;
                }
            }
        });

        //auto_play
        popview_autoplay = (CustomPopView) findViewById(R.id.popview_autoplay);
        popview_autoplay.setSpace(space);
        popview_autoplay.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);

        // Trial builds outside the simulator always start with auto-play off, before the auto-play
        // icon is chosen below.
        if (OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator()) {
            GlobalParam.setAppAutoPlay(false, false, "OtherAppUtil.isTrialApp()");
        }

        if (GlobalParam.getAppAutoPlay()) {
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
        } else {
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
        }
        popview_autoplay.addImageView(R.drawable.set_guide_autoplay_pause);
        MyApp.saveLog("addImageView  R.drawable.set_guide_autoplay_pause = 2131165821","BcImageActivity.log");
        RelativeLayout.LayoutParams params_auto_play = (RelativeLayout.LayoutParams) popview_autoplay.getLayoutParams();
        params_auto_play.setMargins(moveSpace, 0, 0, 0 + moveSpace + space * 2);
        popview_autoplay.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                MyApp.saveLog("点击打开自动播报 currentTab = "+id,"BcImageActivity.log");
                // A tap on the added image arrives as its drawable id and toggles auto-play,
                // together with the location animation and the main icon. Ids 1000 and 1001 open
                // and close the menu.
                if(id == R.drawable.set_guide_autoplay_pause){
                    if (GlobalParam.getAppAutoPlay()) {
                        Log.e("CustomPop", "点击关闭自动播报");
                        stopLocationAnim();
                        GlobalParam.setAppAutoPlay(false, true, "");
                        popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
                    } else {
                        Log.e("CustomPop", "点击开启自动播报");
                        startLocationAnim();
                        GlobalParam.setAppAutoPlay(true, true, "");
                        popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
                    }
                }else{
                    switch (id) {
                        case 1000:
                            if (OtherAppUtil.isTrialApp()) {
                                createSaleWarning_auto_guider(NewGuidMapActivity_SdkMapNew.this);
                            }

                            // Opening the auto-play menu collapses the more menu and the foot
                            // menu, so only one pop menu is expanded at a time. The sub-image is
                            // set to match the current auto-play state.
                            popview_autoplay.resetImageView();
                            popview_autoplay.setMainViewId(R.drawable.guide_more_close);
                            MyApp.saveLog("点击设置 GlobalParam.getAppAutoPlay()="+GlobalParam.getAppAutoPlay(),"BcImageActivity.log");
                            if (GlobalParam.getAppAutoPlay()) {
                                popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause,R.drawable.set_guide_autoplay_pause);
                                MyApp.saveLog("set_guide_autoplay_play to set_guide_autoplay_pause","BcImageActivity.log");
                            } else {
                                MyApp.saveLog("set_guide_autoplay_pause to set_guide_autoplay_play","BcImageActivity.log");
                                popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause,R.drawable.set_guide_autoplay_play);
                            }
                            popview_more.hasHide();
                            popview_foot.hasHide();
                            break;
                        case 1001:
                            if (GlobalParam.getAppAutoPlay()) {
                                popview_autoplay.changeMainImage(R.drawable.guide_autoplay_play);
                            } else {
                                popview_autoplay.changeMainImage(R.drawable.guide_autoplay_pause);
                            }
                            break;
                    }

                }

            }
        });

        popview_more = (CustomPopView) findViewById(R.id.popview_more);
        popview_more.setSpace(space);
        popview_more.setMainViewId(R.drawable.guide_more);

        // Items in the more menu are added only when the config allows them. Their drawable ids
        // then act as the tab ids in the click switch below.
        if(ConfigReader.isShowMapBtnPlayHistory()) {
            popview_more.addImageView(R.drawable.guide_play_history);
        }
        // Route availability is judged against the main tour data in app type 1, and against null
        // otherwise.
        ITourData tmp = null;
        if (GlobalParam.getCurrentAppType() == 1) {
            tmp = MyApp.getInstance().getMainTourData("NewGuidMapActivity");
        }
        if (ConfigReader.isShowMapBtnRoute(tmp)) {
            //路线
            popview_more.addImageView(R.drawable.guide_route);
        }

        // 景点列表
        if(ConfigReader.isShowMapBtnAllSpots()) {
            popview_more.addImageView(R.drawable.guide_spot_list);
        }

        //真语音下载
        if (!TourDataTool.isThisAppAudioDataComplete()) {
            popview_more.addImageView(R.drawable.guide_truevoice_down);
        }

        RelativeLayout.LayoutParams params_more = (RelativeLayout.LayoutParams) popview_more.getLayoutParams();
        params_more.setMargins(0, 0, moveSpace, 0 + moveSpace + space);
        popview_more.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                switch (id) {
                    case 1000:
                        popview_more.changeMainImage(R.drawable.guide_more_close);
                        popview_more.resetImageView();
                        popview_autoplay.hasHide();
                        popview_foot.hasHide();
                        break;
                    case 1001:
                        popview_more.changeMainImage(R.drawable.guide_more);
                        break;
                    case R.drawable.guide_play_history://播报历史
                        onGuidePlayHistoryPress(true, ll_main, NewGuidMapActivity_SdkMapNew.this);
                        Log.e("BcImageActivity", "播报历史");
                        break;
                    case R.drawable.guide_route://景区推荐路线
                        if (checkIsSimulato()) {
                            return;
                        }
                        // The last used route is moved to position 1, just below the no-route
                        // entry at 0. For example, [none, A, B, C] with last route C at 3 becomes
                        // [none, C, A, B] with selection 1. An index of 1 or less leaves the list
                        // as it is.
                        int index = getTourLineIndex(mRouteList, lastTourLineName);
                        Log.e("routefragment", "****显示路线：" + lastTourLineName + " tmp " + index);
                        if (index > 1) {
                            Route lastTourLine = mRouteList.get(index);
                            mRouteList.remove(index);
                            mRouteList.add(1, lastTourLine);
                            selectSpotLinePopupWindow.setData(mRouteList);
                            selectSpotLinePopupWindow.setSelection(1);
                        }
                        commonPopupWindowShow(selectSpotLinePopupWindow, ll_main);
                        Log.e("BcImageActivity", "点击景区推荐路线");
                        break;
                    case R.drawable.guide_spot_list://景点列表
                        if (checkIsSimulato()) {
                            return;
                        }
                        Log.e("BcImageActivity", "点击景点列表");
                        onGuideSpotList(ll_main, NewGuidMapActivity_SdkMapNew.this);
                        break;
                    case R.drawable.guide_toilet://厕所
                        Log.e("BcImageActivity", "点击厕所");
                        break;
                    case R.drawable.guide_truevoice_down://真语音下载
                        if (MyApp.getInstance().isNetworkConnected()) {
                            GuideManager.getInstance().openTrueVoiceWindow(NewGuidMapActivity_SdkMapNew.this);
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        initFootView();
    }

    /**
     * Toggles the footprint line. It relies on mapLayout having been built by onResume.
     */
    @Override
    public void ShowOrHideFootLine() {
        mapLayout.footLineChange();
    }

    /**
     * Shows the trial-version upsell dialog. Both buttons collapse the auto-play menu, and the
     * positive button also opens the sale dialog.
     */
    public void createSaleWarning_auto_guider(Context ctx) {

        final Context context = ctx;
        DialogPlus mDialogPlus = new DialogPlus(ctx);
        mDialogPlus.setCanceledOnTouchOutside(false);
        mDialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        mDialogPlus.setDesc(getString(R.string.txt_autoguider_sales));
        mDialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
        mDialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        mDialogPlus.setEditTextStatus(false, "");
        mDialogPlus.setClose(false);
        mDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                CreateDialogUtil.createSaleDialog(context);
                popview_autoplay.hasHide();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                popview_autoplay.hasHide();
                dialogPlus.dismiss();
            }
        });
        mDialogPlus.show();
    }

    private void initView() {

        btn_all_setting = (Button) findViewById(R.id.btn_all_setting);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);

        menu_close = (Button) findViewById(R.id.menu_close);
        menu_close.setOnClickListener(onclicklistener);
        rl_search = (LinearLayout) findViewById(R.id.ll_search);
        rl_search.setOnClickListener(onclicklistener);

        btn_all_setting.setOnClickListener(onclicklistener);

        // The saved route name is restored only when the last selected spot's tour id matches the
        // tour that owns the saved route. Otherwise no route is selected.
        if(TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(),TourDataTool.getLastSelectedSpotId()) == GlobalParam.getInstance().lastTourLineTourID) {
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();//最近景点路线名称
        }else{
            lastTourLineName = "";
        }
        manager = (SensorManager) getSystemService(SENSOR_SERVICE);

        btn_thirdparty_navi = (ImageButton) findViewById(R.id.btn_thirdparty_navi);
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this, btn_thirdparty_navi);
        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);

        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Both receivers registered here are unregistered in onDestroy.
        registerReceiver(mNetworkStateReceiver, filter);
        registerBoradcastReceiver();

        initRightButton();
        // Starts the location-error timing from now, so gpsLocationOk does not treat the first fix
        // as long overdue.
        lastLocationTimer = DateUtil.getMillis();
        initCommonView();
    }

    /**
     * A null selection is ignored. Otherwise the detail screen opens through gotoDetail.
     */
    private void startSceneOrSpotPlaceShow(ITourData selectobj) {
        if (selectobj == null) {
            return;
        }
        gotoDetail(selectobj);
    }

    /**
     * Stores the time of the last user touch in milliseconds.
     */
    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    public static boolean isMove;

    /**
     * Registers mBroadcastReceiver for each action it handles. Because the package name is one of
     * the actions, that action is also handled by calling gpsLocationOk.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TrueVoicePlay");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");
        myIntentFilter.addAction("AmapWifiLocationAction");
        myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
        myIntentFilter.addAction("ADD_SPOT_EVENT");
        myIntentFilter.addAction("MODIFY_SPOT_EVENT");
        myIntentFilter.addAction("location_lbs_ready_action");
        myIntentFilter.addAction("Map_Object_Quit_Event");
        myIntentFilter.addAction("Guide_no_network_for_play");
        myIntentFilter.addAction("Guide_no_network_for_data");
        myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
        myIntentFilter.addAction("CitySwitched");
        myIntentFilter.addAction("REFRESHMARKER");
        myIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        myIntentFilter.addAction("gps_loc_permission_action");
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(mBroadcastReceiver, myIntentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void addFootActionCall(TracePoint tmpTrace) {
        // The trace point is drawn only if it is not null, the layout exists and checkCoord
        // accepts its coordinates.
        if (tmpTrace != null) {
            if (mapLayout != null && tmpTrace != null) {
                if (tmpTrace.checkCoord()) {
                    mapLayout.addTracePointObjectWithApp(tmpTrace);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyApp.saveLog("requestCode = " + requestCode + " resultCode = " + resultCode, "camera.log");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles the native camera result. A cancel ends the photo loop. Otherwise the photo
            // is straightened, scanned, handed to ImageProcessTask and the camera is started again
            // for the next shot.
            case CameraUtil.CAMERA_REQUEST_NATIVE: {
                MyApp.saveLogAbsolute("CAMERA_REQUEST_NATIVE called resultCode=" + resultCode, "a_9_8.txt");

                MyApp.saveLog("CAMERA_REQUEST_NATIVE called", "camera.log");
                MyApp.saveLog("CAMERA_REQUEST_NATIVE called resultCode=" + resultCode, "camera.log");

                if (resultCode == RESULT_CANCELED) {
                    MyApp.saveLog("resultCode == RESULT_CANCELED", "camera.log");
                    MyApp.saveLogAbsolute("0 resultCode == RESULT_CANCELED", "a_9_8.txt");
                    // Cancelling turns the float-window speak status off again, reversing what
                    // startCamera turned on.
                    FloatWindowService.setSpeakServiceStatus(false, "newGuid CameraUtil.CAMERA_REQUEST_NATIVE");
                    MyApp.saveLogAbsolute("0-1 resultCode == RESULT_CANCELED", "a_9_8.txt");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ll_main != null) {
                                ll_main.postInvalidate();
                            }
                        }
                    });
                    MyApp.saveLogAbsolute("0-2 resultCode == RESULT_CANCELED", "a_9_8.txt");

                    hideProgressBar();
                    return;
                }

                String strImgOriginal = CameraUtil.getCurrentImgPath();

                MyApp.saveLogAbsolute("1 CAMERA_REQUEST_NATIVE called strImgOriginal=" + strImgOriginal, "a_9_8.txt");

                if (!FileUtil.fileExist(strImgOriginal)) {
                    return;
                }

                strImgOriginal.lastIndexOf(".");

                // Rotated output always goes to one fixed temp.jpg in the foot temp folder, so any
                // leftover copy is deleted first.
                String strTarget = DefinitionAdv.getFootTempfolder() + "temp.jpg";
                if (FileUtil.fileExist(strTarget)) {
                    FileUtil.delFile(strTarget);
                }

                MyApp.saveLogAbsolute("2 CAMERA_REQUEST_NATIVE called strTarget=" + strTarget, "a_9_8.txt");

                int iDegrre = NewImageUtil.readPictureDegree(strImgOriginal);
                MyApp.saveLog("strImgOriginal=" + strImgOriginal, "cameralog.log");
                MyApp.saveLog("iDegrre=" + iDegrre, "cameralog.log");

                // Only a nonzero EXIF rotation triggers a rotated copy. If the copy exists, the
                // original is deleted and the copy becomes the photo that is used.
                if (iDegrre != 0) {
                    boolean bSuccess = NewImageUtil.RotateImage(strImgOriginal, strTarget, iDegrre);
                    if (bSuccess) {
                        File file = new File(strImgOriginal);
                        File dest = new File(strTarget);
                        if (dest.exists()) {
                            file.delete();
                            strImgOriginal = strTarget;
                        }
                    }
                }

                File file = new File(strImgOriginal);
                // The file's last-modified time in milliseconds becomes the saved file name, as
                // "<trace folder><millis>.jpg". It is also passed to ImageProcessTask.
                long timer = file.lastModified();

                if (!file.exists()) {
                    MyApp.saveLogAbsolute("4 CAMERA_REQUEST_NATIVE 文件不存在 退出" + strImgOriginal, "a_9_8.txt");
                    return;
                } else {
                    MyApp.saveLogAbsolute("3 CAMERA_REQUEST_NATIVE 文件存在 " + strImgOriginal, "a_9_8.txt");
                }

                MyApp.scanfile(file);
                String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + timer + ".jpg";
                MyApp.saveLog("strSaveImgPath:  " + strSaveImgPath, "camera.log");
                new ImageProcessTask().execute(strImgOriginal, strSaveImgPath, timer);
                Toast.makeText(this, getResources().getString(R.string.txt_photo_success), Toast.LENGTH_SHORT).show();

                MyApp.saveLog("BTNCAMERA called", "camera.log");
                MyApp.saveLogAbsolute("5 开始下一个 ", "a_9_8.txt");
                // The camera restarts after each saved photo, so shooting continues until the user
                // cancels.
                startCamera();
            }
            break;
            case 102: {
                // Back from the GPS settings screen, auto-play follows whether GPS is now on. The
                // GPS prompt is hidden only if it is the panel currently showing.
                MyApp.saveLog(" gps返回,检查GPS是否打开  " + resultCode, "CheckGpsOpen.log");
                GlobalParam.tourDataUpdate(13);
                if (GeoUtils.gpsIsOpen()) {
                    if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS) {
                        hideBottom();
                    }
                    GuideManager.getInstance().setAppAutoPlay(true, false);
                } else {
                    GuideManager.getInstance().setAppAutoPlay(false, false);
                    Toast.makeText(this, getResources().getString(R.string.txt_gps_not_turn_on), Toast.LENGTH_LONG).show();
                }
                RefreshAutoPlay();
            }
            break;
            case 1003: {
                // The search screen returns 722 with id, type and an optional ComplexObject.
                // Objects of any other type are ignored, and the spot is shown without playing.
                if (722 == resultCode) {
                    int spot_id = data.getIntExtra("id", -1);
                    int type = data.getIntExtra("type", -1);
                    Serializable complexData = data.getSerializableExtra("object");
                    ComplexObject object = null;
                    if (complexData != null) {
                        if (complexData instanceof ComplexObject) {
                            object = (ComplexObject) complexData;
                        }
                    }
                    Log.e("HHBB", "id " + spot_id + "  type " + type);
                    SPOT_LIST_REQUEST(spot_id, type, object, false);
                }
            }
        }
    }

    /**
     * Records the selection as the last selected spot, frames its area, and 800 ms later either
     * plays it or only opens its card. A spot (type 3) is recorded under its parent's id and type,
     * so the containing scene is the one remembered.
     */
    public void searchRequest(boolean bPlay) {
        if (selectObject == null) {
            return;
        }
        int index = selectObject.getId();
        int tmpType = selectObject.getTourType();
        if (tmpType == 3) {
            index = selectObject.getParentId();
            tmpType = selectObject.getParentType();
        }
        TourDataTool.setLast_select_spot(index, tmpType, "  SPOT_LIST_REQUEST ");

        sceneMapFull(selectObject.getTourId());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bPlay) {
                    markerClick();
                } else {
                    markerClick(selectObject);
                }
            }
        }, 800);
    }

    /**
     * Opens a spot by id and type. It does nothing if either is -1, and in the simulator inside
     * the guide UI it shows a notice instead.
     */
    public void SPOT_LIST_REQUEST(int id, int type, ComplexObject object, boolean isPlayMode) {
        //模拟器模式下进入导览界面，不提供播放
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            return;
        }

        if ((id == -1) || (type == -1)) {
            return;
        }

        int tourId = TourDataTool.getTourDataId(type, id);
        ITourData tmp0 = TourDataTool.getCompleteTourDataForId(tourId);
        MyApp.saveLog("SPOT_LIST_REQUEST inside called tourId=" + tourId, "GuiderSpotList.log");
        if (tmp0 != null) {
            MyApp.saveLog("1 SPOT_LIST_REQUEST inside called tourId=" + tourId, "GuiderSpotList.log");
            setSelectObject(tmp0);

            if (selectObject == null) {
                MyApp.saveLog("NewGuidMap SPOT_LIST_REQUEST selectObject null", "UncaughtExceptionHandler.txt");
            }

            // App type 2 always goes to the map. In other app types, a spot that fails
            // ThreeNetWorkCondition opens its detail screen instead.
            if (GlobalParam.getCurrentAppType() == 2) {
                MyApp.saveLog("2 SPOT_LIST_REQUEST inside called tourId=" + tourId, "GuiderSpotList.log");
                currentClickMarkerId = selectObject.getTourId();
                if (mapLayout != null) {
                    mapLayout.resetMapTimer();
                }
                searchRequest(isPlayMode);
            } else {
                if (MyApp.ThreeNetWorkCondition(selectObject)) {
                    startSceneOrSpotPlaceShow(selectObject);
                    return;
                }
                currentClickMarkerId = selectObject.getTourId();
                if (mapLayout != null) {
                    mapLayout.resetMapTimer();
                }
                searchRequest(isPlayMode);
            }
        }
    }

    @Override
    public void startCamera() {
        // The handler is passed along so the permission check can report back to this screen. The
        // float-window speak status is set to true as the camera opens.
        CameraUtil.StartCameraWithPermissionCheck(this, handler);
        FloatWindowService.setSpeakServiceStatus(true, "newGuid startCamera()");
    }

    /**
     * Trial builds in TTS free-use mode get the upsell dialog instead. Otherwise the camera moves
     * to the user's location 200 ms after the map timer is reset.
     */
    private void myLocationClick() {
        if (OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator()) {
            if (OtherAppUtil.getTrialMode() == OtherAppUtil.TTSFREEUSE) {
                createSaleWarning_auto_guider(this);
                return;
            }
        }

        Log.v("mylocation", "btn_mylocation called");
        if (mapLayout != null) {
            Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
            mapLayout.resetMapTimer();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Manual location is flagged for the camera move (except for main scene type
                    // 13) and cleared 1000 ms later, so it applies only to this one move.
                    if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                        GuideManager.getInstance().setManualLocation(false);
                    } else {
                        GuideManager.getInstance().setManualLocation(true);
                    }
                    mapLayout.changePoint(104);
                }
            }, 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideManager.getInstance().setManualLocation(false);
                }
            }, 1000);
        }

    }

    @Override
    public void viewFootEmpty() {
        // Posts code 3101 so the empty-footprint toast is shown by the handler.
        Message msg = handler.obtainMessage();
        msg.what = 3101;
        handler.sendMessage(msg);
    }

    @Override
    public void createFinishStoryDialogCall() {//完结一个故事线
        clearMapTraceLine();
    }

    @Override
    public void createNewStoryDialogCall() {//重新进行记录
        startMapTraceLine();
    }

    /**
     * Animates a view into the given visibility and enables it only when it is VISIBLE, so a
     * hidden bar ignores taps. A null view or animation skips the change.
     */
    private void setControlStatus(View view, Animation anim, int status) {
        Log.v("playwindow", "setControlStatus view=" + view.toString() + " status=" + status);
        if ((view == null) || (anim == null)) {
            return;
        }
        view.startAnimation(anim);
        view.setVisibility(status);
        if (status == View.VISIBLE) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
    }

    /**
     * Switches between route preview (analog) and normal guiding. Preview hides the panel and
     * search bar and starts line animation 4. Leaving preview stops the animation, pauses speech,
     * clears the speak head and deselects the marker.
     */
    private void changeMapMode(boolean isAnalog) {
        GuideManager.getInstance().setIsAnalogPlay(isAnalog);
        MyApp.saveLog("changeMapMode called", "analog.log");
        if (isAnalog) {//隐藏播报
            MyApp.saveLog("changeMapMode  隐藏逻辑播报窗口", "analog.log");
            hideBottom();
            mapLayout.clearMapLineAnim();
            setControlStatus(rl_search, animHidetop, View.INVISIBLE);
            if (mapLayout != null) {
                mapLayout.initMaplineAnim(4);
                currentFootIndexList.clear();
                // The list is replaced with the animation's own point-index list. The clear()
                // before it only empties the list being replaced.
                currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
                currentFootIndex = 0;
            }
        } else {
            MyApp.saveLog("changeMapMode  显示逻辑播报窗口", "analog.log");
            if (mapLayout != null) {
                mapLayout.isPlayRoute = false;
                mapLayout.clearMapLineAnim();
            }

            setControlStatus(rl_search, animShowtop, View.VISIBLE);

            MyApp.saveLog("changeMapMode  显示逻辑播报窗口 A", "analog.log");
            MyApp.getInstance().getTtsService().pauseSpeak();
            DefinitionAdv.setSpeakHead("");
            if (mapLayout != null) {
                mapLayout.clearSelectMarker();
            }
        }
    }

    /**
     * Both top-bar animations run for 800 ms and do not keep their end state. setControlStatus
     * sets the final visibility itself.
     */
    private void initAnim() {
        animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
        animShowtop.setDuration(800);
        animShowtop.setFillAfter(false);
        animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
        animHidetop.setDuration(800);
        animHidetop.setFillAfter(false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");
        switch (requestCode) {
            // Request code 2 only sets iReminder to 1. All other codes go to the superclass.
            case 2: {
                iReminder = 1;
                MyApp.saveLog(" bGpsPermissionSet iReminder = " + iReminder, "beaconstatus.txt");

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Releases in reverse order of setup: listeners, receivers, the audio view and the map layout.
     * Then pending handler work and the timer are cancelled so no callback reaches a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GuideManager.getInstance().destroyParam();

        RingPlayer.getShareRingPlayer().removeListener(this);
        TtsService.getInstance().removeListener(this);

        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mCustomAudioPlayView != null) {
            mCustomAudioPlayView.clear();
        }

        if (mapLayout != null) {
            mapLayout.clear();
        }

        if (mNewMapClick != null) {
            mNewMapClick.mOnMapClickStateChangedListener = null;
        }

        unregisterReceiver(mNetworkStateReceiver);

        handler.removeCallbacksAndMessages(null);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Orders spots by ascending getToDist. For example, 5 and 12 give 12 - 5 > 0, so -1 puts the 5
     * first, and two spots at distance 0 compare as equal.
     */
    class Sort implements Comparator<SpotPlace> {
        @Override
        public int compare(SpotPlace o1, SpotPlace o2) {
            if ((o1.getToDist() == 0) && (o2.getToDist() == 0)) {
                return 0;
            }
            float[] mo1 = {o1.getToDist()};
            float[] mo2 = {o2.getToDist()};
            if (mo2[0] - mo1[0] > 0) {
                return -1;
            } else if (mo2[0] - mo1[0] < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    // 检测方向变化
    private final class SensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (isFinishing()) {
                return;
            }
            if (mapLayout == null) {
                return;
            }
            tmpDegree = event.values[0];
            Date mDate = new Date();
            if (mDate.getTime() - date.getTime() > 100)// 间隔超过100毫秒才更新方向
            {
                if (tmpDegree != currentDegree) {
                    currentDegree = tmpDegree;

                    if (GuideManager.getInstance().getIsSimulator()) {

                    } else if (mapLayout != null) {
                        mapLayout.setMyAngle(currentDegree);
                    }

                    if (selectObject != null) {
                        selectObject.getTourLat();
                        selectObject.getTourLng();
                    }
                }
                date = mDate;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Warns once that Google services are missing. Ticking the check box stores
     * googleservicereminder, which checkIsChina reads to suppress the dialog later.
     */
    private void createNoGoogleServiceDialog() {
        MyApp.saveLog("createNoGoogleServiceDialog ", "MainObject.log");
        String mStrChinese = getResources().getString(R.string.txt_no_google_service);

        DialogPlus mDialogPlus = new DialogPlus(this);
        mDialogPlus.setCanceledOnTouchOutside(false);
        mDialogPlus.setTitleText(getString(R.string.txt_autoplay_title));
        mDialogPlus.setDesc(mStrChinese);
        mDialogPlus.setCheckText(getString(R.string.no_remind), false);
        mDialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        mDialogPlus.setEditTextStatus(false, "");
        mDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putBoolean("googleservicereminder", true);
                    mEditor.commit();
                }
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        mDialogPlus.show();
    }

    boolean bSetNewSpot = false;

    /**
     * Shows a long toast on each connectivity change while MyApp reports no network. Connected
     * states show nothing.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int iStatus = MyApp.getInstance().networkStatus;
            boolean bConnect = MyApp.getInstance().getNetworkStatus();
            if (!bConnect) {
                Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stops the 1500 ms tick from stacking restart dialogs. It is set when the dialog shows and
     * cleared only when the 15 s auto-restart fires.
     */
    private boolean restartShowDialogLock = false;

    /**
     * Runs when the settings popup closes, so auto-play state and marker styles match whatever was
     * changed there.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            RefreshAutoPlay();
            if (mapLayout != null) {
                mapLayout.changeMarkerSatus();
            }
        }
    };

    /**
     * Asks to restart. In the background it saves the map state and restarts right away. In the
     * foreground it shows a dialog that restarts on yes, or by itself after 15,000 ms if the
     * dialog is still showing.
     */
    private void createRestartDialog(String dialogString) {
        if (restartShowDialogLock) {
            return;
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
        }
        if (MyApp.isBackground(this)) {
            mapLayout.getLastMapParam();
            MyApp.getInstance().restartApp();
        } else {
            mQuitDialog = new AlertDialog.Builder(this, R.style.alert_dialog_style).setIcon(R.drawable.icon).setTitle(getString(R.string.txt_modify_title)).setMessage(dialogString).setPositiveButton(getString(R.string.btn_yes), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    restartApp();
                }
            }).setNegativeButton(getString(R.string.btn_cancel), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();

            restartShowDialogLock = true;

            mQuitDialog.show();
            Button b1 = mQuitDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (b1 != null) {
                b1.setAllCaps(false);
            }
            Button b2 = mQuitDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (b2 != null) {
                b2.setAllCaps(false);
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mQuitDialog.isShowing()) {
                        restartShowDialogLock = false;
                        restartApp();
                    }
                }
            }, 1000 * 15);
        }
    }

    /**
     * Saves the camera and writes "reboot"="yes". getInitMapType reads that flag once after the
     * restart, returns 101 to restore the last camera, and resets it to "no".
     */
    private void restartApp() {
        mapLayout.getLastMapParam();
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(NewGuidMapActivity_SdkMapNew.this, "reboot");
        sharedPrefUtil.setString("reboot", "yes");
        MyApp.getInstance().restartApp();
    }

    /**
     * Opens the correction choice dialog for a map object. Type 3 offers info, picture, location
     * and range; type 2 offers three; types 0 and 1 offer info and picture only. A row with empty
     * text is hidden.
     */
    private void createCalibSelectDialog(ITourData tmp) {
        if (tmp == null) {
            return;
        }
        // The selection is kept in a field because the row click listeners read it after this
        // method returns.
        selectedTd = tmp;
        choiceDialog = new android.app.AlertDialog.Builder(this).create();

        choiceDialog.show();
        Window window = choiceDialog.getWindow();
        window.setContentView(R.layout.view_share_experience);

        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ll_spot_info = (LinearLayout) window.findViewById(R.id.ll_spot_info);
        ll_spot_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedTd != null) {
                    shareSpotInfo(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });

        ll_spot_pic = (LinearLayout) window.findViewById(R.id.ll_spot_pic);
        ll_spot_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedTd != null) {
                    shareSpotPic(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });

        ll_spot_location = (LinearLayout) window.findViewById(R.id.ll_spot_location);
        ll_spot_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedTd != null) {
                    shareSpotLocaition(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });

        ll_spot_range = (LinearLayout) window.findViewById(R.id.ll_spot_range);
        ll_spot_range.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedTd != null) {
                    shareSpotRange(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });

        tv_title_info = (TextView) window.findViewById(R.id.tv_title_info);

        String dialogString = String.format(getResources().getString(R.string.share_experience_dialog), tmp.getTourName());
        tv_title_info.setText(dialogString);

        tv_spot_info = (TextView) window.findViewById(R.id.tv_spot_info);
        tv_spot_pic = (TextView) window.findViewById(R.id.tv_spot_pic);
        tv_spot_location = (TextView) window.findViewById(R.id.tv_spot_location);
        tv_spot_range = (TextView) window.findViewById(R.id.tv_spot_range);

        String spotInfoText = "";
        String spotPicText = "";
        String spotLocaitionText = "";
        String spotRangeText = "";

        int type = selectedTd.getTourType();
        if (type == 3) {
            spotInfoText = getResources().getString(R.string.spot_info);
            spotPicText = getResources().getString(R.string.spot_pic);
            spotLocaitionText = getResources().getString(R.string.spot_location);
            spotRangeText = getResources().getString(R.string.spot_range);
        } else if (type == 0) {
            spotInfoText = getResources().getString(R.string.city_calib_info);
            spotPicText = getResources().getString(R.string.city_calib_pic);
            spotLocaitionText = "";
            spotRangeText = "";
        } else if (type == 1) {
            spotInfoText = getResources().getString(R.string.country_info);
            spotPicText = getResources().getString(R.string.country_pic);
            spotLocaitionText = "";
            spotRangeText = "";
        } else if (type == 2) {
            spotInfoText = getResources().getString(R.string.scene_info);
            spotPicText = getResources().getString(R.string.scene_pic);
            spotLocaitionText = getResources().getString(R.string.scene_location);
            spotRangeText = "";
        }

        tv_spot_info.setText(spotInfoText);
        tv_spot_pic.setText(spotPicText);
        tv_spot_location.setText(spotLocaitionText);

        if (spotLocaitionText.equals("")) {
            ll_spot_location.setVisibility(View.GONE);
        }

        if (spotRangeText.equals("")) {
            ll_spot_range.setVisibility(View.GONE);
        }

        choiceDialog.show();
    }

    /**
     * Each of the four correction screens gets the target's tour id under "itourid". A null target
     * opens the screen with no extras.
     */
    private void shareSpotInfo(ITourData targetObject) {

        Intent mIntent = new Intent();
        //传递参数(把value用bundle封装起来)
        Bundle mBundle;
        if (targetObject != null) {
            mBundle = new Bundle();
            mBundle.putInt("itourid", targetObject.getTourId());

            mIntent.putExtras(mBundle);
        }

        mIntent.setClass(this, SpotOtherErrorActivity.class);
        startActivity(mIntent);

    }

    private void shareSpotPic(ITourData targetObject) {
        Intent mIntent = new Intent();
        //传递参数(把value用bundle封装起来)
        Bundle mBundle;
        if (targetObject != null) {
            mBundle = new Bundle();
            mBundle.putInt("itourid", targetObject.getTourId());

            mIntent.putExtras(mBundle);
        }

        mIntent.setClass(this, SpotImageErrorActivity.class);
        startActivity(mIntent);
    }

    private void shareSpotLocaition(ITourData targetObject) {
        Intent mIntent = new Intent();
        //传递参数(把value用bundle封装起来)
        Bundle mBundle;
        if (targetObject != null) {
            mBundle = new Bundle();
            mBundle.putInt("itourid", targetObject.getTourId());

            mIntent.putExtras(mBundle);
        }

        mIntent.setClass(this, SpotLocationErrorActivity.class);
        startActivity(mIntent);
    }

    private void shareSpotRange(ITourData targetObject) {
        Intent mIntent = new Intent();
        //传递参数(把value用bundle封装起来)
        Bundle mBundle;
        if (targetObject != null) {
            mBundle = new Bundle();
            mBundle.putInt("itourid", targetObject.getTourId());

            mIntent.putExtras(mBundle);
        }

        mIntent.setClass(this, SpotRangeErrorActivity.class);
        startActivity(mIntent);
    }

    /**
     * Queues a message with the given code to the handler, so it is processed on the handler's
     * main thread.
     */
    private void sendMessage(int message) {
        Message msg = handler.obtainMessage();
        msg.what = message;
        handler.sendMessage(msg);
    }

    /**
     * Stores the last zoom and center in GlobalParam and saves them. getLastCoord and getMapZoom
     * read them back on the next start.
     */
    @Override
    public void sendMapParam(float zoom, double lat, double lng) {
        GlobalParam.getInstance().setLastMapZoom(zoom);
        GlobalParam.getInstance().setLastUseLat(lat);
        GlobalParam.getInstance().setLastUseLng(lng);
        GlobalParam.getInstance().SaveObjectData();
    }

    @Override
    public void sendMapCenter(double latitude, double longitude) {
    }

    /**
     * Returns the coordinates of the selected route, or null when no route is selected. If the
     * name is not in mRouteList, the route is looked up by name in the last selected data (app
     * type 2) or the main tour data.
     */
    @Override
    public List<GeoCoordinate> getCurrentRouteListNew() {
        if ((lastTourLineName.isEmpty()) || (lastTourLineName.length() < 1)) {
            return null;
        }
        int index = getTourLineIndex(mRouteList, lastTourLineName);
        Log.e("routefragment", "getCurrentRouteList index " + index + " " + lastTourLineName);
        if ((index < 0) || (index >= mRouteList.size())) {
            ITourData mainTourData = null;
            if (GlobalParam.getCurrentAppType() == 2) {
                mainTourData = MyApp.getLastSelectTourData();
            } else {
                mainTourData = MyApp.getInstance().getMainTourData("getCurrentRouteList");
            }
            Route tmp = null;
            if (mainTourData != null) {
                tmp = mainTourData.searchRouteForKey(lastTourLineName);
            }
            if (tmp != null) {
                return tmp.getCoordList();
            }
            return null;
        }
        return mRouteList.get(index).getCoordList();
    }

    /**
     * Same lookup as getCurrentRouteListNew, but returns the route's tour-id list instead of its
     * coordinates.
     */
    @Override
    public List<Integer> getCurrentRouteList() {
        if ((lastTourLineName.isEmpty()) || (lastTourLineName.length() < 1)) {
            return null;
        }
        int index = getTourLineIndex(mRouteList, lastTourLineName);
        Log.e("routefragment", "getCurrentRouteList index " + index + " " + lastTourLineName);
        if ((index < 0) || (index >= mRouteList.size())) {
            ITourData mainTourData = null;
            if (GlobalParam.getCurrentAppType() == 2) {
                mainTourData = MyApp.getLastSelectTourData();
            } else {
                mainTourData = MyApp.getInstance().getMainTourData("getCurrentRouteList");
            }
            Route tmp = null;
            if (mainTourData != null) {
                tmp = mainTourData.searchRouteForKey(lastTourLineName);
            }
            if (tmp != null) {
                return tmp.getTourIdList();
            }
            return null;
        }
        return mRouteList.get(index).getTourIdList();
    }

    /**
     * Returns today's guide trace line for the current story key, which may be null.
     */
    @Override
    public TraceLine getTraceLine() {
        MyApp.saveLog(" map getTraceLine ..  ", "atrace.log");
        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
        MyApp.saveLog(" getTraceLine ..  strCurrentStoryMd5=" + strCurrentStoryMd5, "atrace.log");
        TraceLine tmp = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
        return tmp;
    }

    /**
     * Fixed answers to the layout: show spots, draw tour lines and marker labels, and do not
     * animate lines.
     */
    @Override
    public boolean isShowSpot() {
        return true;
    }

    @Override
    public boolean isDrawTourLine() {
        return true;
    }

    @Override
    public boolean isLineAnimate() {
        return false;
    }

    @Override
    public boolean isShowMarkerLabel() {
        return true;
    }

    /**
     * Runs after a marker's data is ready. Groups zoom to their coordinates after 900 ms. Spots
     * whose data file is missing start a full download. Type-100 data frames its area and returns.
     * Anything else opens the click card on the foot view's queue.
     */
    public void markerSpotLoadFinish(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof MarkerGroupObject) {
            MarkerGroupObject mgo = (MarkerGroupObject) obj;
            final double lat = mgo.getTourLat();
            final double lng = mgo.getTourLng();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The group's raw coordinates go through autoConvertCoord before mapFixedZoom
                    // uses them.
                    GeoCoordinate mTmp = GeoCoordinate.autoConvertCoord(lat, lng);
                    mapLayout.mapFixedZoom(mTmp.getLatitude(), mTmp.getLongitude());
                }
            }, 900);
        } else if (obj instanceof ITourData) {
            MyApp.saveLog("ITourData called", "trace.log");
            ITourData tmp = (ITourData) obj;
            if (tmp == null) {
                return;
            }
            if (obj instanceof SpotPlace)
            {
                String spotPath = DataDownTool.getDataDownPath(tmp.getId(), 3, 0);
                File image = new File(spotPath);
                if (!image.exists()) {//数据文件不存在
                    Log.e("FenceTool", "startDownTask  newmap ");
                    DataDownloadRunnable.startDownTask(tmp.getId(), 3, DataDownTool.data_type_all_zip);
                }
            } else {
                if (tmp.getTourType() == 100) {
                    TourDataTool.setLast_select_spot(tmp.getId(), tmp.getTourType(), " ObjectTypeIdList.Continents NewGuidMapActivity_SdkMapNew ");
                    sceneMapFull(tmp.getTourId());
                    return;
                }
            }
            if (mNewMapClick != null) {
                popview_foot.post(new Runnable() {
                    @Override
                    public void run() {
                        mNewMapClick.show(selectObject);
                    }
                });
            }
        }
    }

    /**
     * Handles a marker tap. A null object returns the camera to the full map after 200 ms. A
     * SpotPlace with data type 100 or higher is selected but not processed further. A SubObject
     * whose full data is not cached is loaded from disk or downloaded.
     */
    @Override
    public void markerClick(Object obj) {
        mapClickEvent();
        if (obj == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapLayout.mapFixedZoom();//强制回到全图
                }
            }, 200);
            return;
        }
        if (obj instanceof ITourData) {
            setSelectObject((ITourData) obj);
            if (selectObject instanceof SpotPlace) {
                int tourDataType = ((SpotPlace) selectObject).getTourDataType();
                if (tourDataType >= 100) {
                    return;
                }
            }
        }
        if (obj instanceof SubObject) {
            MyApp.saveLog("markerClick obj instanceof SubObject", "markerClick.log");
            SubObject tmp0 = (SubObject) obj;
            ITourData tmpTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tmp0.getTourId());

            if (tmpTourData == null) {
                String spotPath = DataDownTool.getDataDownPath(tmp0.complex_id, tmp0.object_type_id, 0);
                File image = new File(spotPath);
                if (image.exists()) {//数据文件已存在
                    DataLoad.startDataLoad(tmp0.complex_id, tmp0.object_type_id, 0);
                } else {
                    Log.e("FenceTool", "startDownTask  newmap ");
                    DataDownloadRunnable.startDownTask(tmp0.complex_id, tmp0.object_type_id, DataDownTool.data_type_all_zip);
                }
            }
        }
        markerSpotLoadFinish(obj);
    }

    /**
     * Picks the opening camera mode: 100 frames the data, 101 restores the last camera, and 102
     * shows the selected route. A route tour (app type 1, scene type 13) always gives 100, and a
     * restart flag of "yes" gives 101 once.
     */
    @Override
    public int getInitMapType() {
        Log.e("getInitMapType", "getInitMapType called  ");
        if (GlobalParam.getCurrentAppType() == 1) {
            if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                Log.e("getInitMapType", "getInitMapType RouteTour  ");
                return 100;
            }
        }
        boolean routeLine = false;
        if (TourDataTool.getLastSelectedSpotType() == 3) {

        } else {
            // A route counts only when its index is above 0, since 0 is the no-route entry. The
            // owner's data may first need loading from disk when it is only a SubObject.
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            if (index > 0) {
                ITourData tmpTourData = null;
                if (GlobalParam.getCurrentAppType() == 2) {
                    tmpTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
                } else {
                    tmpTourData = MyApp.getInstance().getMainTourData("getInitMapType");
                }
                Route tmpRoute = null;
                if (tmpTourData != null) {
                    if (tmpTourData instanceof SubObject) {
                        SubObject tmp0 = (SubObject) tmpTourData;
                        boolean ready = DataLoad.startDataLoad(tmp0.complex_id, tmp0.object_type_id, 0);
                        if (ready) {
                            if (tmp0 != null) {
                                tmpTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tmp0.getId(), tmp0.getTourType());
                            }
                        }
                    }
                    tmpRoute = tmpTourData.searchRouteForKey(lastTourLineName);
                }
                if (tmpRoute != null) {
                    routeLine = true;
                }
            }
        }

        if (routeLine) {
            return 102;
        }

        int type = 100;

        ITourData tmpTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(NewGuidMapActivity_SdkMapNew.this, "reboot");
        if (sharedPrefUtil.getString("reboot", "no").equalsIgnoreCase("yes")) {
            type = 101;
            sharedPrefUtil.setString("reboot", "no");
            return type;
        }
        // A selected spot (type 3) frames its data. With no cached data, a remembered camera
        // younger than 3 hours gives 101, and otherwise 100.
        if (TourDataTool.getLastSelectedSpotType() == 3) {
            return 100;
        } else if (tmpTourData != null) {
            Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  22  。。");
        } else {
            GeoCoordinate latlng = getLastCoord();
            if (latlng != null) {//记录上一次地图位置，则返回。。
                Log.e("XXBB", "getInitMapType  记录上一次地图位置，则返回。。");
                return 101;
            } else {
                Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  33。。");
                return 100;
            }

        }

        return type;
    }

    /**
     * Returns the last saved map center, or null when either coordinate is 0 or 999, or when the
     * cache is 3 hours old or more. The age limit is 3 × 60 × 60 × 1000 = 10,800,000 ms.
     */
    @Override
    public GeoCoordinate getLastCoord() {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        double currLat = mGlobalParam.getLastUseLat();
        double currLng = mGlobalParam.getLastUseLng();
        if ((currLat != 0) && (currLat != 999) && (currLng != 0) && (currLng != 999)) {
            if (Math.abs(System.currentTimeMillis() - mGlobalParam.getLastCacheTimer()) < 3 * 60 * 60 * 1000) {
                return new GeoCoordinate(GlobalParam.getInstance().getLastUseLat(), GlobalParam.getInstance().getLastUseLng());
            }
        }
        return null;
    }

    /**
     * Defaults to zoom 19 and uses the saved zoom only when getLastCoord returns a saved center.
     */
    @Override
    public float getMapZoom() {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        float z = 19;
        if (getLastCoord() != null) {
            z = mGlobalParam.getLastMapZoom();
        }
        return z;
    }

    @Override
    public void footAnimEvent(final int status) {
        footAnimEvent_Action(status);
    }

    /**
     * Status 2 copies the animation's current spot index into currentFootIndex, and status 3 sets
     * animalopen on the UI thread. Other statuses and a missing layout do nothing.
     */
    public void footAnimEvent_Action(final int status) {
        if (mapLayout == null) {
            return;
        }
        switch (status) {
            case 2:
                currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animalopen = true;
                    }
                });
                break;
        }
    }

    @Override
    public int getTemplateType() {
        return 1;
    }

    @Override
    public void mapOnClick() {
        mapClickEvent();
    }

    /**
     * In debug mode with beacons active, a long press opens the beacon test screen.
     */
    @Override
    public void mapOnLongClick() {
        if (DefinitionAdv.getDebugStatus()) {
            if (FenceTool.isBeaconMode()) {
                Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, BeaconTestActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void mapCameraChangeFinish(float zoom, GeoCoordinate currentLatLng, GeoCoordinate targetLatLng) {
        refreshMapRouteLine();
    }

    /**
     * Rebuilds the route list of the last selected data, with the no-route entry at position 0. It
     * replaces mRouteList only when the size or the names (ignoring case) differ. For example, old
     * [none, A, B] with B selected and new data [A, C] become [none, B, A, C] with selection 1.
     */
    private void refreshMapRouteLine() {//刷新路线
        List<Route> mRouteList0 = new ArrayList<>();
        ITourData tmpTourData = MyApp.getLastSelectTourData();
        if (tmpTourData != null) {
            mRouteList0.addAll(tmpTourData.getRouteList());
        }
        if (mRouteList0.size() < 1) {
            return;
        }
        Route mRoute = new Route();
        mRoute.setName(getString(R.string.txt_no_route_line));
        mRouteList0.add(0, mRoute);
        boolean routeChanged = false;
        if (mRouteList0.size() != mRouteList.size()) {
            routeChanged = true;
        } else {
            for (int i = 0; i < mRouteList0.size(); i++) {
                boolean isSame = false;
                for (int j = 0; j < mRouteList.size(); j++) {
                    if (mRouteList.get(j).getName().equalsIgnoreCase(mRouteList0.get(i).getName())) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    routeChanged = true;
                    break;
                }
            }
        }
        if (routeChanged) {
            int index = getTourLineIndex(mRouteList0, lastTourLineName);
            // When getTourLineIndex gives -1 for the selected route in the new list, that route is
            // copied over from the old list at position 1, so the current selection survives the
            // refresh.
            if (index == -1) {
                index = getTourLineIndex(mRouteList, lastTourLineName);
                if (index > 0) {
                    mRouteList0.add(1, mRouteList.get(index));
                }
            }
            boolean isFirst = false;
            if (mRouteList.size() < 1) {
                isFirst = true;
            }
            mRouteList.clear();
            mRouteList.addAll(mRouteList0);
            index = getTourLineIndex(mRouteList, lastTourLineName);
            if (index <= 0) {
                index = 0;
            }
            selectSpotLinePopupWindow.setITourData(tmpTourData);
            selectSpotLinePopupWindow.setData(mRouteList);
            selectSpotLinePopupWindow.setSelection(index);
            // The route drawing is reset only when the list goes from empty to filled, that is, on
            // the first refresh that finds routes.
            if (isFirst) {//从无路线变为有路线
                if (mapLayout != null) {
                    mapLayout.resetTourLineForApp(false);
                }
            }
        }
    }

    /**
     * Builds the route popup and the right-hand controls against ll_main with no preselected data.
     */
    private void initRightButton() {
        initAndShowSelectedRouteList(null, false, this, ll_main);
    }

    /**
     * Applies the route picked at a list position. A new pick is saved to GlobalParam and checked
     * by RouteCheckRunnable. Preview then draws the route and enters analog mode, unless position
     * 0 (no route) is selected, which shows a toast instead.
     */
    private void setSpotRoute(boolean isPreView, int positon) {//设置路线播报
        Log.e("routefragment", "isPreView " + isPreView + " position " + positon);
        if ((positon == -1) || (positon >= mRouteList.size())) {
            return;
        }
        if (positon != getTourLineIndex(mRouteList, lastTourLineName)) {//路线有变化，重新进行设置
            Route tmpR = mRouteList.get(positon);
            if (tmpR == null) {
                return;
            }
            lastTourLineName = tmpR.getName();
            RouteCheckRunnable.startTask(tmpR.getId(), tmpR.getName(), tmpR.getTourIdList());
            GlobalParam.getInstance().lastTourLineTourID = tmpR.getId();
            GlobalParam.getInstance().setLastTourLineName(tmpR.getName());
            GlobalParam.getInstance().SaveObjectData();
            if (mapLayout != null) {
                mapLayout.resetTourLineForApp(false);
            }
        }
        if (isPreView)//预览
        {
            if (getTourLineIndex(mRouteList, lastTourLineName) == 0) {
                Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_route_line_pop), Toast.LENGTH_SHORT).show();
                return;
            }
            GlobalParam.tourDataUpdate(4);
            if (mapLayout != null) {
                mapLayout.isPlayRoute = true;
                mapLayout.chnageRouteLineCamera();
                mapLayout.drawRouteLine();
            }
            changeMapMode(true);
        } else {//选定播报
            mapLayout.isPlayRoute = false;
        }

    }

    /**
     * The remembered route name is kept only if the framed tour owns it. After 200 ms the marker
     * is deselected and the camera frames every spot of the tour.
     */
    @Override
    public void sceneMapFull(int tmpTourId) {

        if (tmpTourId == GlobalParam.getInstance().lastTourLineTourID) {
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        } else {
            lastTourLineName = "";
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapLayout.clearSelectMarker();
                mapLayout.changeAllSpotCamera(tmpTourId);
            }
        }, 200);
    }

    /**
     * Handles card actions: 1 plays, 2 enters or frames, 3 opens detail, 4 deselects, 5 navigates
     * externally and 6 reports corrections. A SubObject is swapped for its cached full data when
     * available.
     */
    @Override
    public void onMapClickStateChanged(ITourData obj, int status) {
        MyApp.saveLog("onMapClickStateChanged called", "markerClick.log");
        if (obj == null) {
            return;
        }
        MyApp.saveLogAbsolute("onMapClickStateChanged start..." + obj.getTourName(), "a.log");
        ITourData tmpIT = null;
        if (obj instanceof SubObject) {
            MyApp.saveLogAbsolute("onMapClickStateChanged is SubObject", "a.log");
            tmpIT = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.getTourId());
            if (tmpIT != null) {
                MyApp.saveLogAbsolute("onMapClickStateChanged load ok...", "a.log");
            } else {
                tmpIT = obj;
            }
        } else {
            tmpIT = obj;
        }

        if (status == 2) {//MapClickState_Enter
            ITourData tmpSelectObj = null;
            // A SubObject, or a SpotPlace without complete data, still needs the network. If
            // checkNetworkStatus returns 0, a toast is shown and the action stops.
            if (tmpIT instanceof SubObject) {
                if (MyApp.checkNetworkStatus() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                    return;
                }
                tmpSelectObj = tmpIT;
            } else if (tmpIT instanceof SpotPlace) {
                ITourData tmpComplete = TourDataTool.getCompleteTourDataForId(tmpIT.getTourId());
                if (tmpComplete != null) {
                    tmpSelectObj = tmpComplete;
                } else {
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                        return;
                    }
                    tmpSelectObj = tmpIT;
                }
            } else {
                tmpSelectObj = tmpIT;
            }

            MyApp.saveLog("sceneMapFull MapClickState_Enter called", "markerClick.log");
            if (obj.getTourType() == 3) {
                startSceneOrSpotPlaceShow(tmpSelectObj);
            } else {
                TourDataTool.setLast_select_spot(obj.getId(), obj.getTourType(), "NewGuidMapActivity_SdkMapNew NewMapClick.MapClickState_Enter");
                sceneMapFull(obj.getTourId());
            }
        } else if (status == 1) {//MapClickState_Play
            MyApp.saveLogAbsolute("onMapClickStateChanged MapClickState_Play..", "a.log");
            MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");
            ITourData tmpSelectObj = null;
            if (tmpIT instanceof SubObject) {
                if (MyApp.checkNetworkStatus() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                    return;
                }
                tmpSelectObj = tmpIT;
            } else if (tmpIT instanceof SpotPlace) {
                ITourData tmpComplete = TourDataTool.getCompleteTourDataForId(tmpIT.getTourId());
                if (tmpComplete != null) {
                    tmpSelectObj = tmpComplete;
                } else {
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                        return;
                    }
                    tmpSelectObj = tmpIT;
                }
            } else {
                tmpSelectObj = tmpIT;
            }
            // Objects that fail ThreeNetWorkCondition show the no-audio dialog instead of playing.
            // Otherwise external navigation is preset to this spot before playback.
            boolean bThree = MyApp.ThreeNetWorkCondition(tmpSelectObj);
            if (bThree) {
                CreateDialogUtil.createNoAudioDialog(this, tmpSelectObj);
                return;
            }

            MyApp.saveLogAbsolute("onMapClickStateChanged MapClickState_Play " + " bThree=" + bThree, "a.log");
            thirdpartyNavigationUtil.initThirdpartyNavi(tmpSelectObj.getTourLat(), tmpSelectObj.getTourLng(), tmpSelectObj.getTourName());

            setSelectObject(tmpSelectObj);
            markerClick();
        } else if (status == 3) {//MapClickState_Detail

            MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
            ITourData tmpSelectObj = null;
            if (tmpIT instanceof SubObject) {
                if (MyApp.checkNetworkStatus() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                    return;
                }
                tmpSelectObj = tmpIT;
            } else if (tmpIT instanceof SpotPlace) {
                ITourData tmpComplete = TourDataTool.getCompleteTourDataForId(tmpIT.getTourId());
                if (tmpComplete != null) {
                    tmpSelectObj = tmpComplete;
                } else {
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                        return;
                    }
                    tmpSelectObj = tmpIT;
                }
            } else {
                tmpSelectObj = tmpIT;
            }

            startSceneOrSpotPlaceShow(tmpSelectObj);
        } else if (status == 5) {//MapClickState_Guide
            MyApp.saveLog("MapClickState_Guide called", "markerClick.log");
            thirdpartyNavigationUtil.initThirdpartyNavi(tmpIT.getTourLat(), tmpIT.getTourLng(), tmpIT.getTourName());
            thirdpartyNavigationUtil.show();
        } else if (status == 6) {//MapClickState_Calib
            MyApp.saveLog("MapClickState_Calib called", "markerClick.log");
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                return;
            }
            createCalibSelectDialog(tmpIT);
        } else if (status == 4) {
            // While media is playing, the selected marker stays highlighted. Otherwise it is
            // cleared after 300 ms.
            if (MyApp.isMediaPlaying()) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapLayout.clearSelectMarker();
                }
            }, 300);
        }
    }

    /**
     * Stores the selection and prefers the cached full data for a SubObject. If that data is not
     * cached, the SubObject itself is kept.
     */
    private void setSelectObject(ITourData obj) {
        selectObject = obj;
        if (selectObject instanceof SubObject) {
            ITourData tmpIT = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectObject.getTourId());
            if (tmpIT != null) {
                selectObject = tmpIT;
            }
        }
    }

    public void startMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.startTraceLine();
        }
    }

    public void clearMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.clearAllTraceLine();
        }
    }


    @Override
    public void onClick(View arg0) {

    }

    /**
     * The audio play view may show only while the foot pop menu is closed.
     */
    @Override
    protected boolean canShowViewAudioPlay() {
        return !popview_foot.isShow();
    }

    @Override
    public void onSpeakStart(int position) {
        // Tags the started item with its play position and makes the playing data the current
        // selection.
        GlobalParam.getInstance().addPointTagByTourData(AudioPlayBase.getLastPlayObject(), position);
        selectObject = AudioPlayBase.getLastPlayTourData();
    }

    @Override
    public void onSpeakStop() {
        guideSpotListRefresh();
    }

    @Override
    public void onSpeakPause() {
    }

    @Override
    public void onSpeakResumed() {
        guideSpotListRefresh();
    }

    @Override
    public void onSpeakError() {
        guideSpotListRefresh();
    }

    @Override
    public void onSpeakProgress(AudioProcessInfo info) {
    }

    // 播报点击监听
    @Override
    public void onPlayedItemPress(int position) {
        PointTag tag = ttsPlayedPopupWindow.getPlayedPointTag(position);
        if (tag != null) {
            selectObject = TourDataTool.getCompleteTourDataForId(tag.getTagId());
            MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSpotRouteSelectAndPreview(int position) {
        // Trial builds get the upsell dialog instead of a route preview.
        if (OtherAppUtil.isTrialApp(this)) {
            createSaleWarning_auto_guider(this);
        } else {
            spotRoute(true, position);
        }
    }

    @Override
    public void onSpotRouteSelect(int position) {
        spotRoute(false, position);
    }

    private void spotRoute(boolean isPreview, int position) {
        setSpotRoute(isPreview, position);
    }

    /**
     * Fixed answers for this screen: marker clicks are on, snapshots are off, and there are no
     * custom spot types, cache parameter or preselected spot id (-1).
     */
    public boolean btnChange(boolean ifPlay) {
        return false;
    }

    @Override
    public void hideProgressBar() {
    }

    @Override
    public void showProgressBar(String message) {
    }

    @Override
    public boolean isMarkerClick() {
        return true;
    }

    @Override
    public boolean isSnapsshot() {
        return false;
    }

    @Override
    public List<Integer> getCustomSpotTypes() {
        return null;
    }

    @Override
    public String getCacheParam() {
        return null;
    }

    @Override
    public int getSelectSpotId() {
        return -1;
    }
}
