package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.BaseTools;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DefinitionAdvPara;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.happytour.utils.ZipUtil_data_custom;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.map.AbstractMapLayout;
import com.alnora.yndl.newmodule.NewModuleAllCityActivity;
import com.alnora.yndl.newmodule.NewModuleCityActivity;
import com.alnora.yndl.newmodule.NewModuleSingleActivity;
import com.alnora.yndl.newmodule.NewModuleSpotActivity;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.AmapWifiLocation;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GenLocationSimulator;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.service.ResourceUnzipRunnable;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.service.ZipUtil;
import com.alnora.yndl.service.myService;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.MainActivityLandscape;
import com.alnora.yndl.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.yndl.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.yndl.total.download.DownloadActivity;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.imagedownloader.ImageDownloader;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.CollectReturnObject;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.model.SearchResultObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.AudioPlayAsyncTask;
import com.alnora.yndl.tts.SoundCollection;
import com.alnora.yndl.tts.TourGuider;
import com.alnora.yndl.tts.TtsServcie;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.tts.VoiceDataReturn;
import com.alnora.yndl.tts.VoiceUnit;
import com.alnora.yndl.util.GuideManager;
import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.SpeechUtility;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance exists per process; mInstance is assigned in initApplication, so getInstance()
 * returns null for any code that runs before onCreate.
 */
public class MyApp extends MultiDexApplication {

	/**
	 * Path segment that GetMainPath places under "/sdcard" or "/data". It is public and not final,
	 * so the paths GetMainPath builds depend on its current value.
	 */
	public static String MAIN = "/baiduditutest";

	/**
	 * Created while the application object is initialised, so it posts to the looper of the thread
	 * that builds the Application; getPostHandler hands it out to other code.
	 */
	@SuppressLint("HandlerLeak")
	final Handler golbalPostHandler = new Handler();

	// 存储热点标记 PointTag位置，序号，音频等信息
	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	/**
	 * Broadcast action names and extra keys. Each value is matched literally by its receivers, and
	 * some call sites repeat the string instead of using the constant.
	 */
	public static final String DELAYED_STOP_MEDIA_EVNET = "DELAYED_STOP_MEDIA_EVNET";

	/**
	 * Upload_Broadcast and its extras are consumed by ButtonBroadcastReceiver; Upload_Change_Event
	 * carries the progress percentage for an update.
	 */
	public static final String DOWNLOADFINISH = "downloadfinish";
	public static final String Upload_Broadcast = "Upload_Broadcast";
	public static final String Upload_Event_Type = "Upload_Event_Type";
	public static final String Upload_Change_Event = "Upload_Change_Event";

	/**
	 * Values of the Upload_Event_Type extra: show the upload notification, update its progress, or
	 * cancel it. Any other value, including the default 0, is ignored by the receiver.
	 */
	public static final int Upload_Nofity_Show = 0x101;
	public static final int Upload_Nofity_Update = 0x102;
	public static final int Upload_Nofity_Close = 0x103;

	// 下载数据时网络不足
	public static final String Guide_no_network_for_data = "Guide_no_network_for_data";
	// 播放时无网络
	public static final String Guide_no_network_for_play = "Guide_no_network_for_play";
	/**
	 * Action names sent with sendBroadcast; the no-network broadcasts carry a "playname" extra,
	 * and the play variant also carries "playid".
	 */
	public static final String audio_download_failed = "audio_download_failed";
	public static final String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";
	public static final String Map_Object_Quit_Event = "Map_Object_Quit_Event";

	/**
	 * Cache from tour id to coordinate. getSpotForTourId fills it on first use and clearSpotList
	 * empties it, so the next lookup rebuilds it from the current main tour data.
	 */
	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();
	public static final String Beacon_ADD_EVNET = "BEACON_ADD_EVENT";

	public static final String AUDIO_PLAY_FINISH_EVNET = "AUDIO_PLAY_FINISH_EVNET";

	/**
	 * Same file name that getCollectList, saveCollectList and deleteUserData use as a literal in
	 * the cache directory.
	 */
	public static final String collectListName = "collectList.o";

	/**
	 * Time-of-day pattern used by getTimeShort for the prefix of every log line.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Buffer that the no-argument saveLog() appends in full to log.txt, which quitApplication
	 * calls on exit.
	 */
	public static StringBuffer sb = new StringBuffer();
	/**
	 * Created lazily by getCachedThreadPool as a fixed pool of five threads; initSystemParam runs
	 * the resource unzip on it.
	 */
	private static ExecutorService cachedThreadPool;
	/**
	 * Obtained from the system in initApplication; startNewVibrato uses it directly, so that
	 * method needs initApplication to have run.
	 */
	Vibrator mVibrator;

	public static double moveLat;
	public static double moveLng;

	public static int iTTSads = 0;

	/**
	 * Cache for withCompass: bCompassSet records that the orientation sensor query has already
	 * run, and bCompass holds its answer.
	 */
	public static boolean bCompass = false;
	public static boolean bCompassSet = false;

	//AutoLocating_man自动播放模块
	public static final String AUTOGUIDESET = "AUTOGUIDESET";
	public static final String AUTULOOP = "autoloop";
	public static String strBorderPlayCast = "borderplay";

	//自动播放模块定义的自动播放播放状态
	public static ITourData itMainScene = null;//自动播放模块中的，当前的主景区在逻辑上是全局，且唯一的。
	/**
	 * City already announced by the auto-play modes. An announcement happens only while this is
	 * null, or in route and world mode when the current city differs; resetAutoPlayService clears
	 * it.
	 */
	public static ITourData lastCity = null;
	/**
	 * Last city-level spot announced by autoCompPlayMode; it stops the same spot from being
	 * announced on consecutive passes.
	 */
	private static ITourData itLastCitySpot = null;
	/**
	 * Set once the main scene has been announced, so autoScenePlayMode and its beacon variant do
	 * not announce the outside or entry message again.
	 */
	public static ITourData itLastScene = null;
	/**
	 * Main tour item for the country and route modes, resolved on first use from getMainTourData.
	 */
	public static ITourData soMain = null;
	/**
	 * Set after the first announcement of soMain; in route mode the first call announces without
	 * any boundary test and every later call goes on to the city logic.
	 */
	public static ITourData lastMain = null;
	/**
	 * Current city. In city mode it is the main tour item; country and world mode take it from
	 * FenceTool, and route mode takes it from the route at the current position.
	 */
	public static ITourData soMainCity = null;
	/**
	 * Whether the position lies inside the main object. The city and scene modes set it;
	 * getPointPlayList reads it to decide whether the main object joins the play list.
	 */
	public static boolean bEnterMain = false;

	/**
	 * Items that have already triggered a no-network broadcast. sendNetworkWarningMsg compares
	 * tour ids against it, so each item is warned about once while it stays here.
	 */
	public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();

	/**
	 * Full-map display flag, read and written only through getFullMap and setFullMap.
	 */
	private static boolean bFullMap = false;

	public static boolean getFullMap() {
		return bFullMap;
	}

	public static void setFullMap(boolean bVal) {
		bFullMap = bVal;
	}

	/**
	 * Icon shown in the play notification. showButtonNotify replaces it only when an icon file
	 * exists, so otherwise the previous bitmap stays in use.
	 */
	Bitmap bmpNotify;

	/**
	 * The one application instance, assigned first in initApplication.
	 */
	private static MyApp mInstance;

	private static double lastLat = -1.0;
	private static double lastLng = -1.0;

	/**
	 * Location source created in initApplication; the start, restart and stop helpers guard
	 * against null, but quitApplication calls clear() on it directly.
	 */
	GenLocation mGenLocation;

	/**
	 * Spot shown in the play notification; upDataSeekBar refreshes its distance text on every
	 * tick.
	 */
	public SpotPlace curSpotPlace;

	/**
	 * Last value stored by getNetworkStatus: 0 none, 1 Wi-Fi, 2 mobile, as coded in
	 * checkNetworkStatus.
	 */
	public int networkStatus = 0;

	/**
	 * TTS service reference, filled lazily by getTtsService and dropped in quitApplication after
	 * SpeechDestroy.
	 */
	private TtsService mTtsServcie = null;
	
	// 云图标注图标 临时存放marker组合（MarkerGroup组合：气泡+头像+图片）
	public static final String locationImg   = "img/location";
	public static final String markerGroupImg = "img/markerGroup";
	public static final String markerExploreGroupImg = "img/exploreMarker";
	public static final String alikeMarkerGroupImg = "img/alike";
	public static final String jdImg = "img/sign_jd";
	public static final String circleImg = "img/circle";

	/**
	 * Marker text that saveLogAbsolute puts before the elapsed time; initLogAbsolute sets it only
	 * on its first effective call.
	 */
	private static String currentMarker = "";
	/**
	 * Cached speaker name. getDefaultSpeaker overwrites it from the string resource when that is
	 * not blank, so a value found earlier is kept only while the resource stays blank.
	 */
	private static String strSpeaker = "";
	/**
	 * File name, inside the cache directory, of the serialized list of "type_id" strings read and
	 * written by the WOQUGUO helpers.
	 */
	private static String woquguo_file = "woquguo.cfg";

	/**
	 * Gives callers the handler created with the application, so posted work runs on the thread
	 * that built it.
	 */
	public Handler getPostHandler() {
		return golbalPostHandler;
	}

	/**
	 * Resolution order: a non-blank R.string.speaker wins. If that yields nothing and nothing is
	 * cached, the embedded speaker pack in assets is passed to ZipUtil_data_custom.zipRoot and its
	 * result is kept. Any exception there is printed and the cached value, possibly "", is
	 * returned.
	 */
	public static String getDefaultSpeaker() {
		String _speaker = getInstance()
				.getApplicationContext().getResources()
				.getString(R.string.speaker);
		// Only a non-blank resource replaces the cache; trim() makes a value of spaces count as
		// blank.
		if (_speaker != null && !_speaker.trim().equals("")) {
			strSpeaker = _speaker;
		}

		// 如果输入数据中不包含，就找导览包里的语言
		if (strSpeaker.equals("")) {
			// Name of the asset for the embedded speaker pack; it is checked before use because
			// opening a missing asset throws.
			String string = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
			try {
				// assets中存在语音包时解压
				if (getInstance().isExistInAssets(string)) {
					// zipRoot's result becomes the speaker name and stays cached in the static
					// field for later calls.
					strSpeaker = ZipUtil_data_custom.zipRoot(string);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Logged on every call, so the chosen speaker can be checked in logtts.txt.
		saveLog("getDefaultSpeaker strSpeaker=" + strSpeaker, "logtts.txt");
		return strSpeaker;
	}
	/**
	 * 检查assets目录下的文件是否存在
	 */
	public boolean isExistInAssets(String fileName) {
		// True only when the asset opens and available() reports more than zero bytes. A missing
		// asset throws from open, which is printed and yields false, and an empty asset also
		// yields false.
		boolean flag = false;
		InputStream is = null;
		try {
			is = getResources().getAssets().open(fileName);
			if (is != null) {
			 // available() on an asset stream serves here as a cheap non-empty test without
			 // reading the content.
			 int size = is.available();
				if (size > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return flag;
	}
	/**
	 * Request codes for picture-selection results; the three values differ so one result handler
	 * can tell the flows apart.
	 */
	public static final int PICTURESELECT = 10000;

	public static final int PICTURESELECT_ADDCOVER = 10001;

	public static final int PICTURESELECT_CROPIMAGE = 10002;

	/**
	 * Action and extra names for location-ready broadcasts; location_ready is a message code kept
	 * next to them.
	 */
	public static final String location_ready_action = "location_ready_action";
	public static final String location_ready_name = "location_ready_name";
	public static final String location_lbs_ready_action = "location_lbs_ready_action";

	public final static int location_ready = 0x1220;

	/**
	 * Reset to false on every initApplication.
	 */
	public boolean isInitGaodeLocation = false;

	/**
	 * Single Wi-Fi locator. startWifiLocation creates and starts it only when null, and
	 * stopWifiLocation stops it and clears the field, so a later start builds a fresh one.
	 */
	private static AmapWifiLocation mAmapWifiLocation;

	//AutoLocating_man自动播放模块
	Notification notify;
	/**
	 * Layout of the play notification, built in showButtonNotify; upDataSeekBar writes time and
	 * distance into it on each refresh.
	 */
	RemoteViews mRemoteViews;
	/**
	 * Id of the play notification. clearAllNotify cancels it alone when a network is present, and
	 * upDataSeekBar reposts under it.
	 */
	private final int autoPlayNotifyId = 1001;

	/**
	 * The ButtonId extra value that showButtonNotify puts on the play button's broadcast intent.
	 */
	public static final int BUTTON_PALY_ID = 2;
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/**
	 * 按钮点击事件对应的action
	 */
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";

	/**
	 * Registered by initButtonReceiver for the notification button action and Upload_Broadcast.
	 * For uploads, the Upload_Event_Type extra selects show, progress update or cancel of the
	 * upload notification.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The button id is read from the extra with 0 as the default when it is absent.
			if (action.equals(ACTION_BUTTON)) {
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
			}
			// Upload_Broadcast
			if (action.equals(Upload_Broadcast)) {
				// Unknown types, including the default 0 when the extra is missing, match no case
				// and do nothing.
				int type = intent.getIntExtra(Upload_Event_Type, 0);
				switch (type) {
					case Upload_Nofity_Show:
						showProgressNotify();
						break;
					case Upload_Nofity_Update:{
						// Progress percentage, 0 when absent; uploadNotifyUpdate needs
						// showProgressNotify to have run first because only that creates
						// uploadBuilder.
						int process=intent.getIntExtra(Upload_Change_Event, 0);
						uploadNotifyUpdate(process);
						break;
					}
					// Cancels the upload notification by its fixed id; the play notification is
					// unaffected.
					case Upload_Nofity_Close:{
						clearNotify(autoUploadNotifyId);
						break;
					}
				}

			}

		}
	}

	Notification uploadNotify;

	/**
	 * Views of the upload notification, kept alongside the builder.
	 */
	RemoteViews mUploadRemoteViews;
	/**
	 * Created on demand by initNotify from showProgressNotify and reused afterwards, so progress
	 * updates rebuild the same notification.
	 */
	NotificationCompat.Builder uploadBuilder = null;
	/**
	 * Fixed id of the upload notification; show, update and cancel all use it so each replaces the
	 * previous one.
	 */
	private static final int autoUploadNotifyId = 4626;

	// 播放用的音频集合
	private static SoundCollection collection = new SoundCollection();

	/**
	 * Two-thread pool for data downloads, created here; getDataDownThreadPool recreates it only if
	 * the field is null.
	 */
	private static ExecutorService dataDownThreadPool = Executors
			.newFixedThreadPool(2);

	// 在星球地图主动显示地址标识与文字任务，单独开一个线程
	private static ExecutorService createMarkerLabelThreadPool = Executors
			.newFixedThreadPool(1);

	// 在星球地图创建模型标识与文字任务，单独开一个线程
	private static ExecutorService createMarkerThreadPool = Executors
			.newFixedThreadPool(1);

	// 是否启动服务
	private boolean isStartService = false;

	/**
	 * Time of the last radius computation in setCityModeRadiusNew, which returns early for calls
	 * within 60 seconds of it.
	 */
	public static long lastUpdateTime = 0;
	private static long iUpdateGap = 120000l;

	/**
	 * Label size in dp, cached by getLabelSize; -1 means not computed yet.
	 */
	private static int iLabelSize = -1;

	protected final Handler mHandler = new Handler();

	/**
	 * Reference time for saveLogAbsolute; 0 means initLogAbsolute has not run, so lines get no
	 * elapsed-time prefix.
	 */
	private static long lAbsolute;
	

	private static Date lastDate;

    /**
     * Cached main tour item. In app type 1 it is kept once loaded; in other app types
     * getMainTourData overwrites it on every call.
     */
    private ITourData mainTourData = null;

    /**
     * Location simulator instance, exposed as a public static so other components can set and read
     * it.
     */
    public static GenLocationSimulator locationSimulator;

	/**
	 * Last screen class recorded by setLastEnterClass; getLastEnterClass falls back to
	 * MainActivity and stores that fallback.
	 */
	private Class<?> lastEnterClass = null;
	private int currnetPlayIndex = 0;
	/**
	 * Tag last started by startPlay. startPlay uses it to avoid restarting the same tag, and
	 * updatePlayList passes it to shouldIContinue when deciding whether to interrupt.
	 */
	private PointTag currnetPointTag = null;

	/**
	 * Announces the main scene once, forcing walk mode first. Returns 1 when no main data can be
	 * found, the PlayASpot result once an announcement is attempted, and 2 when the scene was
	 * announced before or no voice data came back.
	 */
	public static int autoScenePlayMode_beacon() {
		saveLog("autoScenePlayMode_beacon called","logtts.txt");
		GlobalParam.setWalkMode(true);
		// The block runs only until itLastScene is set, so the scene is announced a single time.
		if (itLastScene == null) {

			// The main scene is resolved lazily and kept in itMainScene for later calls.
			if (itMainScene == null) {
				itMainScene = getInstance().getMainTourData("autoScenePlayMode");
				if (itMainScene == null) {
					MyApp.saveLogAbsolute("autoScenePlayMode_beacon main null", "UncaughtExceptionHandler.txt");
					return 1;
				}

			}

			// Language code comes from the item's TTS brief through OtherUtil.getLangType, and the
			// voice data is requested directly without any boundary check.
			VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itMainScene,
					OtherUtil.getLangType(itMainScene.getTtsBrief()));
			if (vdReturn != null) {
				saveLog("autoScenePlayMode_beacon vdReturn.isTrueVoice() = "+vdReturn.isTrueVoice(),
						"logtts.txt");
				// Marked as announced before playback starts, so a failed or slow playback is not
				// retried.
				itLastScene = itMainScene;
				return PlayASpot(vdReturn, 1);
			}
		}

		return 2;
	}

	/**
	 * Plays the voice data and returns 0 at once, since the remote path finishes later. It returns
	 * 2 only when the data has no tour item. Note that both paths initialise the TTS service with
	 * itMainScene rather than the spot.
	 */
	public static int PlayASpot(VoiceDataReturn vdReturn,final int playMode) {

		// vdReturn itself must not be null; only its tour item is checked.
		ITourData spot = vdReturn.getITourData();

		if (spot == null)
			return 2;

		// Local playback needs the item's audio on disk and OtherAppUtil to report audio as
		// playable; otherwise the async task fetches or prepares the audio first.
		if (spot.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
			getInstance().startVibrato();
			getInstance().getTtsService().chooseStartPlayInit(itMainScene, playMode);
			CollectionPlaySound(vdReturn.getTrueVoiceAll(),playMode);
		} else {
			// The callback repeats the local-audio test against the data the task returns, so
			// audio obtained by the task is used when it became available.
			new AudioPlayAsyncTask(vdReturn,
					new ServerConnectionReturn() {

						@Override
						public void ServerConnectionReturn(
								IOStatusObject iObject) {
							Log.e("AudioPlayAsyncTask","ServerConnectionReturn ServerConnectionReturn  called");
							// The callback reads vdReturn from the task result, which shadows the
							// captured argument.
							VoiceDataReturn vdReturn = iObject
									.getVoiceDataReturn();
							final ITourData spot = vdReturn.getITourData();
							if (spot == null)
								return;
							getInstance().startVibrato();

							Log.e("AudioPlayAsyncTask","audioPlayAsyncTask ServerConnectionReturn  called"+
									spot.getTourName());
							if (spot
									.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
								getInstance().getTtsService().chooseStartPlayInit(itMainScene, playMode);
								MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(),playMode);
							} else {
								// The text body is used for TTS when real audio is still not
								// available; an empty text means nothing plays in this pass.
								final String strPath = vdReturn
										.getTextBody();
								if (strPath.equals("")) {
									// 等待后台列表数据
								} else {


										saveLog("call startTrueVoicePlayByText from autoScenePlayMode","autoWorldPlayMode.log");
										getInstance().getTtsService().startTrueVoicePlayByText(spot,
												strPath,playMode);

								}
							}
						}
					}).execute();
		}
		return 0;
	}

	/**
	 * Scene containment test that also switches walk mode. It applies only when the main type is 2
	 * and a rough fix is ready; in every other case it returns false and leaves walk mode
	 * unchanged.
	 */
	public static boolean isWithinScene(ITourData soMain) {

		// Main type 2 is treated as a scene here, which the cast to SceneObject below depends on.
		if (GlobalParam.getInstance().getAppMainSceneType() == 2 &&
				GlobalParam.getInstance().locationReady_rough()) {

			GlobalParam global =GlobalParam.getInstance();
			double curLat =global.getLocationRough().getLatitude();
			double curLng = global.getLocationRough().getLongitude();

			// A coordinate of exactly 0.0 on either axis is treated as no fix.
			if (curLat != 0.0 && curLng != 0.0) {

				GeoCoordinate cp = new GeoCoordinate(curLat, curLng);
				// Walk mode follows the result: inside the scene it is on, outside it is off.
				boolean bEnter = ((SceneObject) soMain).inScene(cp);
				GlobalParam.setWalkMode(bEnter);
				return bEnter;
			}
		}

		return false;
	}
	/**
	 * Clears every auto-play marker so the next mode call resolves the main items again and
	 * repeats the first announcements; GlobalParam's own auto-play state is reset as well.
	 */
	public static void resetAutoPlayService() {
		soMainCity = null;
		lastCity = null;
		itLastCitySpot = null;
		soMain = null;
		lastMain = null;
		itLastScene = null;
		itMainScene = null;
		GlobalParam.getInstance().resetAutoPlayService();
	}

	/**
	 * 周边播放模式,首先判断当前所所在的城市，然后与主城市进行比较。
	 */
	public static int autoCityPlayMode_error() {

		// 当前有音频正在播放，则不准备进行播放
		if (isMediaPlaying()) {
			// Nothing is scheduled while any audio is playing; 0 tells the caller playback is in
			// progress.
			return 0;
		}

		// The city is resolved once and kept in soMainCity; 1 asks the caller to try again later.
		if (soMainCity == null) {
			soMainCity = getInstance()
					.getMainTourData("autoCityPlayMode");
			if (soMainCity == null) {

				MyApp.saveLogAbsolute("autoCityPlayMode main null", "UncaughtExceptionHandler.txt");
				return 1;


			}

		}
		saveLog("autoCityPlayMode() soMainCity = "+soMainCity.getTourName(),"autoTourControl.log");
		// bEnterMain is updated only when a rough fix exists and the main object is a city (type
		// 0).
		if (GlobalParam.getInstance().locationReady_rough()) {

			GlobalParam global= GlobalParam.getInstance();
			final double curLat =global.getLocationRough().getLatitude();
			final double curLng = global.getLocationRough().getLongitude();

			GeoCoordinate cp1 = new GeoCoordinate(curLat, curLng);
			// objectCompare checks type 0, which guards the cast to CityObject.
			if (objectCompare(soMainCity, 0)) {
				bEnterMain = ((CityObject) soMainCity).inScene(cp1);
				saveLog("设置 bEnterMain = "+bEnterMain,"autoTourControl.log");
			}
		}

		// When the item would need online TTS while offline, the method returns 2 if
		// sendNetworkWarningMsg sent nothing and 1 if it has just broadcast a warning.
		if (ThreeNetWorkCondition(soMainCity)) {
			saveLog("autoCityPlayMode 讯飞在线播报，但没有网络，****跳过播放 "+soMainCity.getTourName(),"Logsort.txt");

			// sendNetworkWarningMsg returns true when it skipped the broadcast (warnings disabled,
			// null item, or already warned).
			if(sendNetworkWarningMsg(soMainCity)){
				return 2;

			}else{
				return 1;
			}
		}

		// Without a rough fix the method falls through to return 1.
		if (GlobalParam.getInstance().locationReady_rough()) {
			// Only the first pass announces, and never under the simulator; later passes return 2.
			if (lastCity == null && !GuideManager.getInstance().getIsSimulator()) {
				VoiceDataReturn vdReturn = null;

					if (bEnterMain) {
						vdReturn = TourGuider.getInfoInCityNew(soMainCity,
								OtherUtil.getLangType(soMainCity.getTtsBrief()));
					} else {
						vdReturn = TourGuider.getInfoOutofcity(soMainCity,
								OtherUtil.getLangType(soMainCity.getTtsBrief()));
					}

					if (!TtsService. autoModeMatch(1)) {
						return 1;
					}

				if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
					getInstance().startVibrato();
					getInstance().getTtsService().chooseStartPlayInit(
							vdReturn.getITourData(), 1);
					MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(),1);
				} else {
				new AudioPlayAsyncTask(vdReturn,
							new ServerConnectionReturn() {

								@Override
								public void ServerConnectionReturn(
										IOStatusObject iObject) {
									VoiceDataReturn vdReturn = iObject
											.getVoiceDataReturn();
									final ITourData spot = vdReturn
											.getITourData();
									if (spot == null)
										return;
									getInstance().startVibrato();

									if (spot.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
										getInstance().getTtsService().chooseStartPlayInit(spot,
														1);
										MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(),1);
									} else {
										final String strPath = vdReturn
												.getTextBody();
										if (strPath.equals("")) {
											// 等待后台列表数据
										} else {
												saveLog("call startTrueVoicePlayByText from autoCityPlayMode","autoWorldPlayMode.log");
												getInstance().getTtsService()
														.startTrueVoicePlayByText(
																spot,
																strPath,
																		1);
										}
									}
								}
							}).execute();
				}
				// Recorded once the announcement is started, so later passes take the 2 branch.
				lastCity = soMainCity;
				return 0;
			} else
				return 2;
		}

		return 1;
	}

	/**
	 * Receiver created and registered in initButtonReceiver.
	 */
	public ButtonBroadcastReceiver bReceiver;
	private final String user_data_name="u";
	/**
	 * Index list shared with screens; this class only declares it.
	 */
	public List<Object> indexObjectList = null;

    /**
     * Filled by initService; clearNotify, clearAllNotify and the notify calls use it without a
     * null check, so initService must have run first.
     */
    public NotificationManager mNotificationManager = null;

	/**
	 * Default handler that was installed before restartHandler, captured in initApplication.
	 */
	private Thread.UncaughtExceptionHandler previousHandler = null;

	/**
	 * Installed as the default uncaught-exception handler. Every crash is logged to
	 * UncaughtExceptionHandler.txt with the thread's stack and the exception trace. Crashes on
	 * other threads stop there and the process keeps running; main-thread crashes go to the
	 * previous handler, or kill the process when there is none.
	 */
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            ex.printStackTrace();


            // The dying thread's own stack is logged as well as the exception's trace, which helps
            // when the exception came from elsewhere.
            StackTraceElement[] t = thread.getStackTrace();
			MyApp.saveLogAbsolute(
					MyApp.getTimeShort() + "  "
							+ thread.getName() + "  "
							+ thread.getClass() + " thread.getStackTrace() "
							+ Arrays.toString(t) + "  ex.getStackTrace()  " + Log.getStackTraceString(ex) + "  "
							+ ex.getMessage() + "\r\n", "UncaughtExceptionHandler.txt");
			// Non-main threads are not passed on, so their failures do not end the process.
			if (thread != android.os.Looper.getMainLooper().getThread()) {
				return;
			}
			// The check against this keeps the handler from calling itself if it ever became the
			// stored previous handler.
			if (previousHandler != null && previousHandler != this) {
				previousHandler.uncaughtException(thread, ex);
			} else {
				// Without a previous handler the process is killed outright, which avoids leaving
				// a dead main looper running.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	/**
	 * One step of scene mode. Returns 1 when skipped (continuous play is busy, no main item,
	 * offline TTS warning, or play mode mismatch), 2 when the scene was already entered or there
	 * is nothing to say, and otherwise the PlayASpot result.
	 */
	public static int autoScenePlayMode() {
		saveLog("autoScenePlayMode called","logtts.txt");
		// In continuous auto-play mode, an announcement already playing is not interrupted.
		if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCONTINUE&&MyApp.isMediaPlaying())
			return 1;

		// Resolved once and kept in the static itMainScene.
		if (itMainScene == null) {
			itMainScene = getInstance().getMainTourData("autoScenePlayMode");
			if (itMainScene == null) {
				saveLogAbsolute("autoScenePlayMode main null", "UncaughtExceptionHandler.txt");
				return 1;
			}

		}

		// This local shadows the static bEnterMain; the check two steps below reads the static
		// field, which holds the state from earlier calls.
		boolean bEnterMain = isWithinScene(itMainScene);

		//设置播放模式
		GlobalParam.setWalkMode(bEnterMain);

		// 已经进过场景，那么在场景内部不再区分出入场
		if (MyApp.bEnterMain) {
			// Once the scene has been entered, later calls do nothing here and leave narration
			// inside the scene to the point play list.
			return 2;
		}

		// Stays null when no announcement is due, which makes the method return 2.
		VoiceDataReturn vdReturn = null;
		// The static flag is set even though nothing plays, so an item that cannot be spoken
		// offline is not retried on every pass.
		if (ThreeNetWorkCondition(itMainScene)) {
			saveLog("autoScenePlayMode 讯飞在线播报，但没有网络，****跳过播放 "+itMainScene.getTourName(),"Logsort.txt");
			MyApp.sendNetworkWarningMsg(itMainScene);
			// Marks the scene as handled so the early return applies from the next call on.
			MyApp.bEnterMain = true;
			return 1;
		}

		// Inside the scene the entry narration is requested whether or not the outside message was
		// heard before.
		if (bEnterMain) {

			if (itLastScene == null) {
				vdReturn = TourGuider.getInfoWithinSceneNew(itMainScene,
						OtherUtil.getLangType(itMainScene.getTtsBrief()));
				saveLog("autoScenePlayMode vdReturn.isTrueVoice() = "+vdReturn.isTrueVoice(),
						"logtts.txt");
			} else {
				vdReturn = TourGuider.getInfoWithinSceneNew(itMainScene,
						OtherUtil.getLangType(itMainScene.getTtsBrief()));
				saveLog("autoScenePlayMode vdReturn.isTrueVoice() = "+vdReturn.isTrueVoice(),
						"logtts.txt");
			}
			// Set after the voice data is fetched so the early return fires from the next call.
			MyApp.bEnterMain = true;

		} else {

			// Outside the scene the message plays once per reset and never under the simulator.
			if (itLastScene == null && ! GuideManager.getInstance().getIsSimulator()) {

				vdReturn = TourGuider.getInfoOutsideSceneNew(
						itMainScene,
						OtherUtil.getLangType(itMainScene
								.getTtsBrief()));
				saveLog(
						"getInfoOutsideSceneNew vdReturn.isTrueVoice() = "
								+ vdReturn.isTrueVoice(), "logtts.txt");
				// Prevents the outside message from repeating while the user stays outside.
				itLastScene = itMainScene;

			}

		}

		// The mode check comes after the markers are set, so a mismatched mode still consumes the
		// one-time announcement.
		if (vdReturn != null) {

			if (!TtsService. autoModeMatch(1)) {
				return 1;
			}

			// Playback runs in mode 1 through PlayASpot.
			return PlayASpot(vdReturn,1);
		}

		return 2;
	}

    /**
     * Set and cleared by startRecordingMode and stopRecordingMode under the instance lock.
     */
    public boolean recordingMode = false;

 public Date absoluteast = new Date();

	/**
	 * Handler for the notification refresh loop; mUpdateSeekBar is posted to it every 200 ms.
	 */
	protected final Handler nHandler = new Handler();

	/**
	 * Refresh tick. upDataSeekBar posts this runnable again, so the loop runs until mStopUiUpdate
	 * becomes true.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if (mStopUiUpdate)
				return;
			upDataSeekBar();
		}
	};

	/**
	 * Starts true so no refresh runs before a notification exists; showButtonNotify clears it and
	 * appPlayFinish sets it again, ending the loop at the next tick.
	 */
	public boolean mStopUiUpdate = true;

    /**
     * One step of city mode. Returns 0 while audio plays or after the outside-city announcement
     * starts, 2 (PlayReadyed) after the entry announcement or when nothing is due, and 1
     * (PlayPass) for skips. After the first entry announcement inside the city it hands over to
     * autoCompPlayMode.
     */
    public static int autoCityPlayMode() {
        // 1 asks the caller to skip this round and try again; 2 reports this step done.
        final int PlayPass = 1;// 跳过再来
        final int PlayReadyed = 2;
        if (isMediaPlaying())
            return 0;

        // The main city is resolved once and reused on later calls.
        if (soMainCity == null) {
            soMainCity = MyApp.getInstance().getMainTourData("autoCityPlayMode");
            if (soMainCity == null) {
                saveLogAbsolute("autoCityPlayMode main null", "UncaughtExceptionHandler.txt");
                return PlayPass;
            }
        }

        saveLog("autoCityPlayMode() soMainCity = " + soMainCity.getTourName(), "autoTourControl.log");

        // bEnterMain changes only when a rough fix exists and the main object is of type 0.
        if (GlobalParam.getInstance().locationReady_rough()) {
            GlobalParam global = GlobalParam.getInstance();
            double lat = global.getLocationRough().getLatitude();
            double lng = global.getLocationRough().getLongitude();
            GeoCoordinate geo = new GeoCoordinate(lat, lng);
            // Type 0 guards the cast to CityObject.
            if (objectCompare(soMainCity, 0)) {
                CityObject cO = (CityObject) soMainCity;
                bEnterMain = cO.inScene(geo);
                saveLog("设置 bEnterMain = " + bEnterMain, "autoTourControl.log");
            }
        }

        // Same network rule as the other modes: 2 when no warning broadcast was sent, 1 when one
        // was just sent.
        if (ThreeNetWorkCondition(soMainCity)) {
            saveLog("autoCityPlayMode 讯飞在线播报，但没有网络，****跳过播放 " + soMainCity.getTourName(),
                    "Logsort.txt");
            if (sendNetworkWarningMsg(soMainCity)) {
                return PlayReadyed;
            }
            return PlayPass;
        }

        // Without a rough fix nothing else can be decided, so the step is skipped with 1.
        boolean bRet = GlobalParam.getInstance().locationReady_rough();
        if (bRet) {
            // Inside the city, the first pass plays the entry narration and later passes delegate
            // to autoCompPlayMode.
            if (bEnterMain) {
                saveLog(" inside city ", "autoTourControl.log");
                // The simulator never triggers the one-time city narration.
                if (lastCity == null && !GuideManager.getInstance().getIsSimulator()) {

                    String lang = OtherUtil.getLangType(soMainCity.getTtsBrief());
                    VoiceDataReturn vdr = TourGuider.getInfoInCityNew(soMainCity, lang);
                    playAudio(vdr);
                    lastCity = soMainCity;
                } else {
                    // autoCompPlayMode's result becomes this method's result.
                    return autoCompPlayMode();
                }
            } else {
                // Outside the city the narration plays once; afterwards the method returns 2.
                if (lastCity == null && !GuideManager.getInstance().getIsSimulator()) {

                    // Only this branch checks the play mode before announcing.
                    boolean bPlay = TtsService.autoModeMatch(1);
                    if (!bPlay)
                        return PlayPass; // 当前播放模式不匹配

                    String lang = OtherUtil.getLangType(soMainCity.getTtsBrief());
                    VoiceDataReturn vdr = TourGuider.getInfoOutofcity(soMainCity, lang);
                    playAudio(vdr);
                    lastCity = soMainCity;
                    return 0;
                }
            }
            // Reached after the entry narration starts or when the outside message was already
            // given.
            return PlayReadyed;
        } else {
            return PlayPass;
        }
    }

    /**
     * Shared playback path of city mode: local real audio plays at once in mode 1, otherwise
     * AudioPlayAsyncTask runs and its callback chooses between local audio and text TTS. vdReturn
     * and its tour item must both be non-null.
     */
    public static void playAudio(VoiceDataReturn vdReturn) {
        // The TTS service is initialised with the item itself before the collection plays.
        if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
            MyApp.getInstance().startVibrato();
            MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
            CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
        } else {
            // Work continues in the task callback; this method returns immediately.
            new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject returnObject) {
                    VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                    final ITourData tour = vdReturn.getITourData();
                    if (tour == null) {
                        return;
                    }
                    MyApp.getInstance().startVibrato();

                    if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                        MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                        CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                    } else {
                        // An empty text body means nothing is spoken in this pass.
                        String strText = vdReturn.getTextBody();
                        if (!strText.equals("")) {
                            saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                        }
                    }
                }
            }).execute();
        }
    }

    /**
     * One step of country mode. Outside the country it announces the country once and returns 1.
     * Inside, it takes the current city from FenceTool, loads its complete data, announces the
     * city on first entry through AudioPlayAsyncTask (returning 0), and hands later passes to
     * autoCompPlayMode.
     */
    public static int autoCountryPlayMode() {
        final int PlayPass = 1;// 跳过再来
        final int PlayReadyed = 2;
        if (isMediaPlaying())
            return 0;

        saveLog("autoCountryPlayMode called", "autoTourControl.log");
        // The country is resolved once and kept in soMain.
        if (soMain == null) {
            soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode");
            if (soMain == null) {
                saveLogAbsolute("autoCountryPlayMode main null", "UncaughtExceptionHandler.txt");
                return PlayPass;
            }
        }

        // Checked on the country itself before any position logic.
        if (ThreeNetWorkCondition(soMain)) {
            if (sendNetworkWarningMsg(soMain)) {
                return PlayReadyed;
            }
            return PlayPass;
        }

        // Without a rough fix the method ends with 0.
        boolean bRet = GlobalParam.getInstance().locationReady_rough();
        if (bRet) {
            GlobalParam global = GlobalParam.getInstance();
            double lat = global.getLocationRough().getLatitude();
            double lng = global.getLocationRough().getLongitude();
            // A coordinate within 0.01 of zero on either axis counts as no fix; for example
            // latitude 0.005 returns 0 at once.
            if ((Math.abs(lat) < 0.01) || (Math.abs(lng) < 0.01))
                return 0;

            GeoCoordinate geo = new GeoCoordinate(lat, lng);

            // The main object must be a CountryObject in this mode; any other type fails at the
            // cast.
            CountryObject cO = (CountryObject) soMain;
            if (cO == null)
                return PlayPass;

            // The result reuses bRet, so from here it means "inside the country".
            bRet = cO.inScene(geo);
            if (bRet == false) {
                // The country introduction is played at most once, tracked by lastMain.
                if (lastMain == null) {
                    String lang = OtherUtil.getLangType(soMain.getTtsBrief());
                    VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, lang);
                    saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                    boolean bPlay = TtsService.autoModeMatch(1);
                    if(!bPlay)
                        return PlayPass; // 当前播放模式不匹配
                    PlayASpot(vdReturn, 1);
                    lastMain = soMain;
                }
                // Outside the country the caller always gets 1 so it keeps polling.
                return PlayPass;
            } else {
                // FenceTool decides which city the position belongs to; null means fences are not
                // ready.
                soMainCity = FenceTool.getCurrentMainObject();
                if (soMainCity == null) {
                    return PlayPass;
                }

                // Complete data by tour id; null means the city is not loaded yet.
                ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId()); // 获取最新数据
                if (itData == null) {
                    // Status 0 means neither Wi-Fi nor mobile; the no-data warning is broadcast
                    // only then, and only while GuideManager has not disabled it.
                    int networkRet = checkNetworkStatus();
                    if (networkRet != 1 && networkRet != 2 &&
                            GuideManager.getInstance().getNoNetworkWarning_data() == false) {
                        Intent intent = new Intent("Guide_no_network_for_data");
                        intent.putExtra("playname", soMainCity.getTourName());
                        getInstance().sendBroadcast(intent);
                    }
                    return PlayPass;
                }

                // The network rule is applied to the loaded city, not the country.
                if (ThreeNetWorkCondition(itData)) {
                    sendNetworkWarningMsg(itData);
                    return PlayPass;
                }

                VoiceDataReturn vdReturn = null;
                saveLog("autoCountryPlayMode 进入边界播报控制 ", "autoTourControl.log");
                // Only the first city gets the entry narration here; later passes leave vdReturn
                // null and go to autoCompPlayMode.
                if (lastCity == null) {
                    String lang = OtherUtil.getLangType(itData.getTtsBrief());
                    vdReturn = TourGuider.getInfoInCityNew(itData, lang);
                    lastCity = soMainCity;
                    saveLog("autoCountryPlayMode 刚刚开始进入软件，初始化  setLastITData  lastCity.getTourName()="
                           + lastCity.getTourName(), "autoTourControl.log");
                    GlobalParam.getInstance().setLastITData(soMainCity);
                } else {
                    soMainCity.getTourId();
                    lastCity.getTourId();
                }

                // This path always goes through AudioPlayAsyncTask, even when audio is already
                // local; the callback then takes the local branch.
                if (vdReturn != null) {
                    saveLog("autocityPlayMode vdReturn != null ", "autoTourControl.log");
                    new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject returnObject) {
                            VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                            final ITourData tour = vdReturn.getITourData();
                            if (tour == null) {
                                return;
                            }
                            MyApp.getInstance().startVibrato();

                            if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                                CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                            } else {
                                String strText = vdReturn.getTextBody();
                                if (!strText.equals("")) {
                                    saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoTourControl.log");
                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                                }
                            }
                        }
                        }).execute();
                    // 0 tells the caller a narration has been started.
                    return 0;
                } else {
                    saveLog("autoCountryPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
                    // With nothing due at the border, spot-level narration takes over.
                    return autoCompPlayMode();
                }
            }
        }
        return 0;
    }

    /**
     * One step of route mode. The first call narrates the route itself and returns 1. Later calls
     * locate the current city along the route, handle each city id only once through
     * FloatWindowService.hmap, load its data, and narrate when the city differs from lastCity.
     * They return 0 after starting narration and 2 otherwise.
     */
    public static int autoRoutePlayMode() {
        final int PlayPass = 1;// 跳过再来
        final int PlayReadyed = 2;

        // Busy playback returns 0 so the caller waits.
        if (isMediaPlaying()) {
            saveLog("autoRoutePlayMode isMediaPlaying", "autoTourControl.log");
            return 0;
        }

        saveLog("autoRoutePlayMode called", "autoTourControl.log");
        // The route object is resolved once and kept in soMain.
        if (soMain == null) {
            saveLog("autoRoutePlayMode soMain is null", "autoTourControl.log");
            soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
            if (soMain == null) {
                saveLogAbsolute("autoRoutePlayMode main null", "UncaughtExceptionHandler.txt");
                return PlayPass;
            }
        }

        // 2 when no warning broadcast was sent, 1 when one was just sent.
        if (ThreeNetWorkCondition(soMain)) {
            saveLog("autoRoutePlayMode ThreeNetWorkCondition(soMain inside", "autoTourControl.log");
            if (sendNetworkWarningMsg(soMain)) {
                return PlayReadyed;
            }
            return PlayPass;
        }

        // The first request narrates the route without any boundary test.
        if (lastMain == null) { // 进入的第一次播报请求，不用判断边界了，直接进行播报。
            // A recorded PointTag under the route's parent and name means it was narrated already,
            // so only the marker is set.
            if (GlobalParam.getInstance().getPointTag(soMain.getParentId(), soMain.getTourName()) == null) {
                String lang = OtherUtil.getLangType(soMain.getTtsBrief());
                VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, lang);
                saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                boolean bPlay = TtsService.autoModeMatch(1);
                if(!bPlay)
                    return PlayPass; // 当前播放模式不匹配
                saveLog("null autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                // Local audio plays right away; otherwise the async task fetches it.
                if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    saveLog("null calling collectionplay ", "logtts.txt");
                    MyApp.getInstance().startVibrato();
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                    // Start index 0 is passed here, and CollectionPlaySound skips its guide-screen
                    // check only when the index is not 1, so this plays even outside the guide
                    // screen.
                    CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                } else {
                    new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject returnObject) {
                            VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                            final ITourData tour = vdReturn.getITourData();
                            if (tour == null) {
                                return;
                            }
                            MyApp.getInstance().startVibrato();

                            if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                                CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                            } else {
                                String strText = vdReturn.getTextBody();
                                if (!strText.equals("")) {
                                    saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                                }
                            }
                        }
                    }).execute();
                }
            }
            // Set whether or not narration happened, so the next call goes straight to the city
            // logic.
            lastMain = soMain;
            saveLog("autoRoutePlayMode 第一次 lastMain 是 null", "autoTourControl.log");
            return PlayPass;
        }

        // Without a rough fix the method returns 2.
        boolean bRet = GlobalParam.getInstance().locationReady_rough();
        if (bRet) {
            GlobalParam global = GlobalParam.getInstance();
            double lat = global.getLocationRough().getLatitude();
            double lng = global.getLocationRough().getLongitude();
            // Coordinates within 0.01 of zero count as no fix.
            if ((Math.abs(lat) < 0.01) || (Math.abs(lng) < 0.01))
                return PlayReadyed;
            GeoCoordinate currentgeo = new GeoCoordinate(lat, lng);

            RouteDataObject routeMain = (RouteDataObject) soMain;
            if (routeMain == null)
                return PlayPass;

            // Route mode turns on foot-line drawing once, tagging the caller name for the map
            // layer.
            if (!AbstractMapLayout.getFootLineDraw()) {
                AbstractMapLayout.setFootLineDraw(true, "autoRoutePlayMode()");
            }

            // RouteDataObject chooses the city for the current position; null means the route's
            // city data is not ready.
            soMainCity = routeMain.getCurrentCity(currentgeo);
            saveLog("country inside 1", "autoTourControl.log");
            if (soMainCity == null) {
                saveLog("soMainCity is not ready yet ", "autoTourControl.log");
                return PlayReadyed;
            }

            saveLog("country inside 2 = " + FloatWindowService.hmap.size(), "autoTourControl.log");
            // Each city id is processed only once while it stays in hmap; a repeat visit returns 2
            // with no narration.
            if (FloatWindowService.hmap.containsKey(soMainCity.getId())) {
                return PlayReadyed; //已经在展示列表里，不做播报
            }
            // Recorded before the data is loaded, so a city whose data is still missing is not
            // retried by this method.
            FloatWindowService.hmap.put(soMainCity.getId(), "");
            saveLog("FloatWindowService.hmap.put called soMainCity.getId()=" + soMainCity.getId(), "autoTourControl.log");
            saveLog("country is soMainCity=" + soMainCity.getTourName(), "autoTourControl.log");

            VoiceDataReturn vdReturn = null;
            // Complete city data by tour id; null means it is not yet loaded or downloaded.
            ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId()); // 获取最新数据
            if (itData == null) {
                int networkRet = checkNetworkStatus();
                if (networkRet != 1 && networkRet != 2 &&
                        GuideManager.getInstance().getNoNetworkWarning_data() == false) {
                    Intent intent = new Intent("Guide_no_network_for_data");
                    intent.putExtra("playname", soMainCity.getTourName());
                    getInstance().sendBroadcast(intent);
                }
                saveLog("autoRoutePlayMode itData == null 没有拿到", "autoTourControl.log");
                return PlayPass;
            }
            if (ThreeNetWorkCondition(itData)) {
                sendNetworkWarningMsg(itData);
                saveLog("soMainCity ThreeNetWorkCondition(itData) true ", "autoTourControl.log");
                return PlayPass;
            }

            saveLog("autoRoutePlayMode 进入边界播报控制 ", "autoTourControl.log");
            // Narrates on the first city or whenever the city's tour id differs from lastCity's.
            if (lastCity == null || soMainCity.getTourId() != lastCity.getTourId()) { // 第一次进入或城市变化时播报
                String lang = OtherUtil.getLangType(itData.getTtsBrief());
                vdReturn = TourGuider.getInfoInCityNew(itData, lang);
                lastCity = soMainCity;
                String strText = "";
                saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
                GlobalParam.getInstance().setLastITData(soMainCity);
            }

            // vdReturn stays null when the city did not change, which leads to the final return of
            // 2.
            if (vdReturn != null) {
                saveLog("autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    MyApp.getInstance().startVibrato();
                    saveLog("calling collectionplay ", "logtts.txt");
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                    CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                } else {
                    new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject returnObject) {
                            VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                            final ITourData tour = vdReturn.getITourData();
                            if (tour == null) {
                                return;
                            }
                            MyApp.getInstance().startVibrato();

                            if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                                CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                            } else {
                                String strText = vdReturn.getTextBody();
                                if (!strText.equals("")) {
                                    // For routes the spoken text is the text body, a CRLF and a
                                    // space, then the item's TTS brief.
                                    strText += "\r\n " + tour.getTtsBrief();
                                    saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                                }
                            }
                        }
                    }).execute();
                }
                // 0 signals that narration was started.
                return 0;
            } else {
                saveLog("autoRoutePlayMode 边界没有要播报的，进行景点播报把", "autoTourControl.log");
            }
            // Nothing was narrated at the border; 2 leaves the next step to the caller.
            return PlayReadyed;
        }
        return PlayReadyed;
    }

    /**
     * One step of world mode. The current city comes from FenceTool on every call. Missing city
     * data gives 1, possibly with a no-data broadcast; the network rule gives 2 or 1. With a valid
     * fix, a first or changed type-0 city updates lastCity, but its narration is played only under
     * the simulator for a type-0 item with id 1. Every other case goes on to autoCompPlayMode.
     */
    public static int autoWorldPlayMode() {

        if (isMediaPlaying() == true) {
            return 0;
        }
        saveLog("autoWorldPlayMode called","autoTourControl.log");


        // Reassigned on every call, unlike city mode, which keeps the first value.
        soMainCity = FenceTool.getCurrentMainObject();
        saveLog("autoWorldPlayMode called 1111","autoTourControl.log");

        if (soMainCity != null) {
            saveLog("autoWorldPlayMode called 1111"+soMainCity.getTourName(),"autoTourControl.log");
            // This local shadows the static itMainScene and holds the complete data of the current
            // city.
            ITourData itMainScene = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());

            if (itMainScene == null) {
                saveLog("autoWorldPlayMode called 2222"+soMainCity.getTourName(),"autoTourControl.log");

                // The no-data warning is broadcast only when offline and not disabled in
                // GuideManager.
                int nNetworkStatusCode = checkNetworkStatus();
                if ( !((nNetworkStatusCode == 1) || (nNetworkStatusCode == 2))){
                    if(GuideManager.getInstance().getNoNetworkWarning_data() == false){
                        Intent intent = new Intent("Guide_no_network_for_data");
                        intent.putExtra("playname", soMainCity.getTourName());
                        getInstance().sendBroadcast(intent);
                    }

                }

                saveLog("autoWorldPlayMode called before return 1","autoTourControl.log");
                return 1;
            }else{

                saveLog("autoWorldPlayMode = "+soMainCity.getTourName(),"autoTourControl.log");

                saveLog("ThreeNetWorkCondition(itMainScene)="+ThreeNetWorkCondition(itMainScene),"autoTourControl.log");
                if (ThreeNetWorkCondition(itMainScene)){
                   saveLog("autoWorldPlayMode 讯飞在线播报，但没有网络，****跳过播放 "+itMainScene.getTourName(),"autoTourControl.log");

                   // Same mapping as the other modes: no broadcast sent gives 2, a new broadcast
                   // gives 1.
                   if(sendNetworkWarningMsg(itMainScene))  return 2; else return 1;
                }

                // With no fix, or a coordinate within 0.01 of zero, the method ends with 0.
                if (GlobalParam.getInstance().locationReady_rough()) {
                    GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();
                    // Both coordinates must be at least 0.01 from zero for border logic to run.
                    if (!(Math.abs(locationRough.getLatitude()) < 0.01) && !(Math.abs(locationRough.getLongitude()) < 0.01)) {
                        saveLog("autoWorldPlayMode 进入边界播报控制 ","autoTourControl.log");

                        VoiceDataReturn vdReturn = null;
                        // First city: voice data is fetched and the city recorded as last and as
                        // GlobalParam's last item.
                        if (lastCity == null) {
                            vdReturn = TourGuider.getInfoInCityNew(itMainScene, OtherUtil.getLangType(itMainScene.getTtsBrief()));
                            saveLog("autocityPlayMode vdReturn.isTrueVoice() 2 = "+vdReturn.isTrueVoice(),"logtts.txt");
                            lastCity = soMainCity;
                            GlobalParam.getInstance().setLastITData(soMainCity);
                        } else if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {
                            // A change to another city of type 0 refreshes the voice data and
                            // markers in the same way.
                            vdReturn = TourGuider.getInfoInCityNew(itMainScene, OtherUtil.getLangType(itMainScene.getTtsBrief()));
                            lastCity = soMainCity;
                            saveLog("autoWorldPlayMode 2 strText="+"","autoTourControl.log");
                            GlobalParam.getInstance().setLastITData(soMainCity);
                        }

                        // Only under the simulator, and only for a type-0 item with id 1, is the
                        // fetched narration played here.
                        if (vdReturn != null && GuideManager.getInstance().getIsSimulator()
                                && vdReturn.getITourData().getTourType() == 0 && vdReturn.getITourData().getId() == 1) {
                            if (!TtsService.autoModeMatch(1)) return 1;

                            new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                @Override
                                public void ServerConnectionReturn(IOStatusObject object) {
                                    VoiceDataReturn vdr = object.getVoiceDataReturn();
                                    ITourData itData = vdr.getITourData();
                                    if (itData == null) return;
                                    MyApp.getInstance().startVibrato();
                                    if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                        MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                        MyApp.CollectionPlaySound(vdr.getTrueVoiceAll(), 1);
                                    } else {
                                        String strText = vdr.getTextBody();
                                        if (!strText.equals("")) {
                                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                        }
                                    }
                                }
                            }).execute();
                            return 0;
                        }

                        // All other cases fall through to spot-level narration.
                        saveLog("autoWorldPlayMode 边界没有要播报的， 继续 autoCompPlayMode","autoTourControl.log");
                        return autoCompPlayMode();
                    }
                }

            }
        } else {

            saveLog("soMainCity is not ready yet ","autoTourControl.log");

            // No current city from the fences yet; 1 asks the caller to retry.
            return 1;
        }

        return  0;
    }


    /**
     * Spot-level step used by the city, country and world modes. It scans the fenced items: it
     * picks the nearest containing scene (type 2), and narrates city-level spots (type 3 under a
     * type-0 parent) inside their radius. Then it loads the chosen scene, or the main item when no
     * scene contains the position, and hands it to GlobalParam. Returns 0 when a play status was
     * set, 1 when data or fences are not ready, and 2 by default.
     */
    public static int autoCompPlayMode() {


        saveLogAbsolute("autoCompPlayMode() calling ","autoTourControl.log");

        // Stays 2 unless one of the setAppAutoModePlayStatusBySpot calls reports success.
        int result = 2;
        if (GlobalParam.getInstance().locationReady_rough()) {
            GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();
            // A coordinate within 0.01 of zero counts as no fix and returns 1.
            if (Math.abs(locationRough.getLatitude()) < 0.01 || Math.abs(locationRough.getLongitude()) < 0.01) return 1;


            saveLogAbsolute("before call getFenceSpotList()  ","autoTourControl.log");

            // The false argument is passed through to FenceTool unchanged.
            List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);

            saveLogAbsolute("after call getFenceSpotList()  ","autoTourControl.log");

            // Empty or missing fence data means the fences are not built yet.
            if (iTourDataListAround == null || iTourDataListAround.size() == 0) {
                saveLogAbsolute("autoCompPlayMode() 围栏还没有好 返回1","autoTourControl.log");

                return 1;
            }
            int iCount = iTourDataListAround.size();
            saveLog("iTourDataListAround size calling size = "+iCount,"autoTourControl.log");
            ITourData iCurrentITData = null;
            for(int i=0;i<iCount;i++){
                ITourData iTData = iTourDataListAround.get(i);
                // A null entry aborts the whole pass with 1 instead of skipping it.
                if (iTData == null){
                    saveLog("MyApp autoCompPlayMode iTData null","UncaughtExceptionHandler.txt");
                    return 1;
                }
                saveLog(i+" "+iTData.getTourName()+"iTData.getTourType() = "+iTData.getTourType(),"autoTourControl.log");

                // Type 2 items are areas; containment uses the polygon or rectangle test in
                // inScene.
                if (iTData.getTourType() == 2) {
                    if (inScene(iTData, locationRough)) {

                        saveLog("---------------> 进入景区 = "+iTData.getTourName(),"autoTourControl.log");


                        // The first containing scene is taken, then replaced by any later one
                        // reported nearer.
                        if(iCurrentITData == null ){
                            iCurrentITData = iTData;
                        }else if (iTData.getToSelfDistance() <
                                iCurrentITData.getToSelfDistance(locationRough.getLatitude(), locationRough.getLongitude())) {
                            iCurrentITData = iTData;
                        }
                        // A SubObject stands in for a scene that is not loaded; fetching its
                        // complete data lets FenceTool be told the scene finished loading.
                        if(iTData instanceof SubObject){
                            ITourData obj = TourDataTool.getCompleteTourDataForId(iTData.getTourId());
                            if(obj != null && obj instanceof SceneObject){
                                SceneObject so = (SceneObject)obj;
                                FenceTool.sceneLoadFinish(so);
                            }
                       }else if(iTData instanceof SceneObject){
                            SceneObject so = (SceneObject)iTData;
                            FenceTool.sceneLoadFinish(so);
                       }


                    }else{
                        saveLog("---------------> 景区外面 = "+iTData.getTourName(),"autoTourControl.log");
                    }
                }else if(iTData.getTourType() == 3 && iTData.getParentType() == 0){
                      // City-level spots are narrated only when a PointTag is already recorded for
                      // them with notification flag 0.
                      PointTag pt = GlobalParam.getInstance().getPointTag(iTData.getParentId(), iTData.getTourName());
                      if(pt != null) {
                          // A notification flag of 0 means this tag has not been notified yet;
                          // addPointTagNotification marks it afterwards.
                          if (pt.getNotification() == 0 ){
                              // The same spot is not narrated twice in a row.
                              if(itLastCitySpot == null || iTData.getTourId() != itLastCitySpot.getTourId()){
                                  // Distance from the position must be below the spot's own
                                  // radius.
                                  if (iTData.getToSelfDistance(locationRough.getLatitude(),locationRough.getLongitude()) <
                                          iTData.getTourRadius()) {

                                      saveLog("i"+i+" inside spot "+iTData.getTourName(),"radiusspot.log");

                                      if (pt != null) {
                                          // Success from GlobalParam makes the pass return 0.
                                          if (GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTData, false) == true) {
                                              result = 0;
                                          }

                                      }

                                      // Remembered whether or not GlobalParam accepted it, so the
                                      // spot is not tried again next pass.
                                      itLastCitySpot = iTData;

                                      // Marks the tag as notified so the notification-flag test
                                      // fails from now on.
                                      GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());


                                  }
                              }
                          }
                      }


                }
            }


            // No scene contains the position, so the main item becomes the target.
            if (iCurrentITData == null) {
                    saveLog("iCurrentITData is null ","autoTourControl.log");

                    ITourData iTourData = null;
                    // App type 1 uses the fixed main item; main type 13 (the type cast to
                    // RouteDataObject elsewhere in this class) returns 0 with nothing set.
                    if (GlobalParam.getCurrentAppType() == 1) {
                        if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                            iTourData = MyApp.getInstance().getMainTourData("autoCompPlayMode");
                        } else {
                            // Route-based main items stop here with 0.
                            if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                                return 0;
                            }
                            iTourData = MyApp.getInstance().getMainTourData("autoCompPlayMode");
                        }
                    } else {

                        iTourData = MyApp.getInstance().getMainTourData_world();
                    }

                    // loadData false here returns 0, unlike the scene branch below, which returns
                    // 1.
                    boolean status = loadData(iTourData);
                    saveLog("iCurrentITData is status = "+status,"autoTourControl.log");
                    // A failed load has already started a download inside loadData.
                    if (!status) {
                        return 0;
                    }else  if(GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTourData,false) == true){
                        result = 0;
                    }
                }else{

                   saveLog("iCurrentITData = "+iCurrentITData.getTourName(),"autoTourControl.log");

                      // The chosen scene must be loaded before GlobalParam can use it.
                      boolean status = loadData(iCurrentITData);
                      if(!status){
                          saveLog("loadData return false ","autoTourControl.log");
                          // 1 asks the caller to retry once the download started by loadData has
                          // finished.
                          return 1;
                      }else  if(GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData,true) == true){
                           result = 0;
                      }
                }

        }
        return result;

    }


    public static boolean loadData(ITourData iTourData) {

        // Null means no target at all, so callers treat it as not ready.
        if(iTourData == null) return  false;

        // Loaded objects pass through unchanged.
        if (iTourData instanceof SubObject) {
            SubObject cityTD = (SubObject) iTourData;
            // Loading is keyed by complex_id and object_type_id; 0 is passed as the third
            // argument.
            if (!DataLoad.startDataLoad(cityTD.complex_id, cityTD.object_type_id, 0)) {
                saveLog(MyApp.getTimeShort()+" 加载景区失败：  " +cityTD.getTourName(),"newMapLog.txt");
                appendLogContext(" DataLoad.startDataLoad called ","radius.log");


                Log.e("FenceTool","startDownTask  loadData ");
                // The download request asks for the all-zip data type for the same ids.
                DataDownloadRunnable.startDownTask(cityTD.complex_id, cityTD.object_type_id, DataDownTool.data_type_all_zip);
                return false;
            }else{
                saveLog(MyApp.getTimeShort()+" 加载景区成功：  " +cityTD.getTourName(),"newMapLog.txt");
            }

        }
        return  true;

    }


    /**
     * Adjusts the auto-play distance at most once a minute. It collects the distances of fenced
     * items, other than those whose parent is a scene, within DefinitionAdv.getRadiusKm() km. With
     * at least maxSpotNum of them, the distance of the maxSpotNum-th nearest plus 5% becomes the
     * new radius in km; otherwise the default radius is kept.
     */
    public static void setCityModeRadiusNew() {

        // Throttle base; lastUpdateTime moves only when a valid fix is used below.
        long currentTime = System.currentTimeMillis();
        long count= currentTime-lastUpdateTime;

        List<Integer> iDistanceList = new ArrayList<Integer>();
        saveLog("setCityModeRadiusNew() called GlobalParam.getAppAutoModePlayDist()=" + GlobalParam.getAppAutoModePlayDist(),"autoTourControl.log");

        // Calls within 60 seconds of the last computation return before any work.
        if(count < 60*1000) return;
        // App type 1 with a type-2 main item keeps its radius untouched.
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 2) return;
        saveLog("setCityModeRadiusNew() called inside","autoTourControl.log");
        saveLog("开始 进行 Radius 计算","autoTourControl.log");
        GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();
        // Both coordinates must be more than 0.01 from zero; otherwise nothing changes.
        if (Math.abs(locationRough.getLatitude()) > 0.01 && Math.abs(locationRough.getLongitude()) > 0.01) {

            double mLatitude = locationRough.getLatitude();
            double mLongitude = locationRough.getLongitude();
            if (mLatitude != 0 && mLongitude != 0) {
                saveLog("Radius 位置已经准备好了， 开始计算","autoTourControl.log");
                // Stamped before the fence query, so the next computation waits a full minute even
                // if this one finds no fences.
                lastUpdateTime = currentTime;
                // The false argument is passed through to FenceTool as in autoCompPlayMode.
                List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);
                if (iTourDataListAround != null && iTourDataListAround.size() != 0) {
                    saveLog("iTourDataListAround size "+iTourDataListAround.size(),"autoTourControl.log");

                    for (int i = 0; i < iTourDataListAround.size(); i++) {
                        ITourData iTourData = iTourDataListAround.get(i);
                        // Items whose parent type is 2 (inside a scene) do not affect the radius.
                        if (iTourData.getParentType() == 2) continue;
                        int iDistance = iTourData.getToSelfDistance(mLatitude, mLongitude);
                        // Distances are in metres and the limit is kilometres times 1000; with a 5
                        // km default, items up to 5000 m are kept.
                        if (iDistance <= (DefinitionAdv.getRadiusKm() * 1000)) {
                            iDistanceList.add(iDistance);
                            saveLog("included "+iTourData.getTourName()+" "+iDistanceList.size(),"autoTourControl.log");
                        }
                    }

                }else {
                    // No fence data: the default radius is applied and the method ends.
                    saveLog("iTourDataListAround is null or 0","autoTourControl.log");
                    GlobalParam.setAppAutoModePlayDist(DefinitionAdv.getRadiusKm());
                    Log.e("GMap", " setCityModeRadius  cityListInit() called  ");
                    return;
                }
            }

            float mFBDistKm;
            // With fewer than maxSpotNum distances the default radius is used.
            if (iDistanceList.size() >= DefinitionAdvPara.maxSpotNum) {
                Collections.sort(iDistanceList);
                // Example: maxSpotNum 5 and the fifth smallest distance 2000 m gives 2000 × 1.05 /
                // 1000 = 2.1 km, rounded to one decimal.
                mFBDistKm = OtherUtil.formatNumberFloat((float) ((float) (iDistanceList.get(DefinitionAdvPara.maxSpotNum - 1)) * 1.05 / 1000), 1);
            } else {
                mFBDistKm = DefinitionAdv.getRadiusKm();
            }


            // Stored in GlobalParam as the new auto-mode play distance.
            GlobalParam.setAppAutoModePlayDist(mFBDistKm);

        }


    }

    // The spots of the main tour by tour id, filled on first use.
    public static GeoCoordinate getSpotForTourId(int tourId){
        // Lazily rebuilt from the main tour data with a longitude argument of 0; SparseArray.get
        // returns null for an unknown id.
        if(allSpotList.size() == 0)
            getAllGeoCoordinate(allSpotList, getInstance().getMainTourData("getSpotForTourId"), 0);
        return allSpotList.get(tourId);
    }

    /**
     * Forces getSpotForTourId to rebuild, for example after the main tour changes.
     */
    public static void clearSpotList(){
        allSpotList.clear();
    }

    /**
     * Returns the main item or one of its direct sub-objects whose area contains the point and
     * whose compDist to the point is smallest, but only when that distance is below 50; otherwise
     * null.
     */
    public static ITourData getNearbySpot(double lat,double lng){

        ITourData mainTour=getInstance().getMainTourData("getNearbySpot");
        if(mainTour == null) return null;
        // Initial bound larger than any candidate; it also holds the best distance found so far.
        double mindistance=99999.9;

        GeoCoordinate geo=new GeoCoordinate(lat,lng);
        ITourData result=null;


        // The main item competes only when the point lies inside it.
        if(inScene(mainTour,geo)){
            double ds=LocalLocationService.compDist(lat,lng,mainTour.getTourLat(),mainTour.getTourLng());
            if(ds<mindistance){
                mindistance=ds;
                result=mainTour;
            }
        }

        // Sub-objects are taken only when the main item is a city (type 0) or a scene (type 2);
        // for other types the list stays empty.
        List<SubObject> subObjs=new ArrayList<SubObject>();
        if(objectCompare(mainTour,0)){
            subObjs=((CityObject)mainTour).subObjectList;
        }else if(objectCompare(mainTour,2)){
            subObjs=((SceneObject)mainTour).subObjectList;
        }
        // Each sub-object that contains the point competes on compDist to its own centre.
        for(int i=0;i<subObjs.size();i++){
            if(inScene(subObjs.get(i),geo)==true){
                double ds=LocalLocationService.compDist(lat,lng,subObjs.get(i).getTourLat(),subObjs.get(i).getTourLng());
                if(ds<mindistance){
                    mindistance=ds;
                    result=subObjs.get(i);
                }
            }
        }


        // Written as !(x < 50), so a NaN distance is also rejected.
        if (!(mindistance < 50.0))  return null;
        return result;
    }


    /**
     * Picks the nearest candidate from FenceTool's point play list; the position comes from
     * GlobalParam's rough fix inside getPointNearByByDistance.
     */
    public static ITourData getNearbySpotAllIncluded(double lat,double lng){

        // The walk-mode and drive-mode thresholds are applied inside getPointNearByByDistance.
        return getInstance().getPointNearByByDistance(FenceTool.getPointPlayList());

    }


    /**
     * Walks up the parent chain, adding each ancestor's coordinates to spotMap and removing the
     * child just handled, so the map holds everything around the starting item except the chain
     * itself. It ends when a parent is missing or a SubObject parent fails to preload.
     */
    public static void getParentSpotList(SparseArray<GeoCoordinate>  spotMap,ITourData currTD,float find_radius){

        if(spotMap==null||currTD==null) return ;

        Log.e("HHEE","getParentSpotList "+currTD.getTourName()+" spotMap "+spotMap.size());

        // The parent is found by the child's parent type and id in the cache.
        int ptype_0=currTD.getParentType();
        int pid_0=currTD.getParentId();

        // getTourData returns null for negative ids, which ends the recursion at the top.
        ITourData pardata=getInstance().getTourData(ptype_0,pid_0);
        if(pardata!=null){

            // A SubObject parent must be preloaded first; the lookup is then repeated because the
            // cache now holds the full object.
            if(pardata instanceof SubObject){
                if(((SubObject)pardata).PreloadData(true)==false) return ;
                pardata=getInstance().getTourData(ptype_0,pid_0);
            }
            // Each type adds its own points; only cities take find_radius.
            if(objectCompare(pardata,2)){
                SceneObject so=(SceneObject)pardata;
                so.getAllGeoCoordinate(spotMap);

            }else if(objectCompare(pardata, 0)){
                CityObject co=(CityObject)pardata;
                co.getAllGeoCoordinate(spotMap,find_radius);

            }else if(objectCompare(pardata, 1)){
                CountryObject so=(CountryObject)pardata;
                so.getAllGeoCoordinate(spotMap);

            }

            // The child was added along with its parent's points, so it is removed again.
            spotMap.remove(currTD.getTourId());
            // Recurses with the parent as the new child, up to the root.
            getParentSpotList(spotMap,pardata,find_radius);
        }else{
            Log.e("HHEE","父对象为空。。。");
        }

    }


    /**
     * Containment against the current rough fix; false when no fix is ready or either coordinate
     * is exactly 0.
     */
    public static boolean inScene(ITourData data){
        Log.d("NewModuleCityActivity","inScene() called");
        // locationReady_rough gates use of the rough fix.
        if(GlobalParam.getInstance().locationReady_rough()==false) return false;
        Log.d("NewModuleCityActivity","inScene() called 1");
        GlobalParam global=GlobalParam.getInstance();
        double lat1=global.getLocationRough().getLatitude();
        double lng1=global.getLocationRough().getLongitude();
        Log.d("NewModuleCityActivity","inScene() lat1="+lat1);
        Log.d("NewModuleCityActivity","inScene() lng1="+lng1);

        // Exact zeros count as no fix here, unlike the 0.01 tolerance used by the play modes.
        if(lat1==0 || lng1==0) return false;

        boolean bInScene = inScene(data, new GeoCoordinate(lat1,lng1));
        Log.d("NewModuleCityActivity","inScene() called bInScene="+bInScene);
        return bInScene;
    }

    /**
     * Dispatches by object kind. A SubObject is handled by its own inScene whatever type value it
     * carries; other items are cast by tour type: 0 city, 2 scene, 1 country, 3 spot. Null input
     * or any other type gives false.
     */
    public static boolean inScene(ITourData td, GeoCoordinate crd){

        if (td == null || crd == null) return false;

        // The instanceof test comes first because a SubObject may report any type value and must
        // not be cast to the full class.
        if(td instanceof SubObject){
            saveLog("inScene：SubObject "+td.getTourName(),"FenceTool.log");
            SubObject so=(SubObject)td;
            return so.inScene(crd);
        }else if (objectCompare(td, 0)){
            saveLog("inScene：CityObject td="+td.getTourName(),"FenceTool.log");
            CityObject city=(CityObject)td;
            return city.inScene(crd);
        }else if(objectCompare(td, 2)){
            saveLog("inScene：SceneObject ","FenceTool.log");
            SceneObject scene=(SceneObject)td;
            return scene.inScene(crd);
        }else if(objectCompare(td,1)){
            saveLog("inScene: CountryObject","FenceTool.log");
            CountryObject co=(CountryObject)td;
            return co.inScene(crd);
        }else if(objectCompare(td,3)){
            saveLog("inScene: CountryObject","FenceTool.log");
            SpotPlace co=(SpotPlace) td;
            return co.inScene(crd);
        }
        // Types other than 0 to 3, such as 13, are never inside.
        return false;
    }
    /**
     * Same dispatch as inScene but without the type 3 spot case, so spots always give false here.
     */
    public static boolean inSceneback(ITourData td, GeoCoordinate crd){

        if (td == null || crd == null) return false;

        if(td instanceof SubObject){
            saveLog("inScene：SubObject ","FenceTool.log");
            SubObject so=(SubObject)td;
            return so.inScene(crd);
        }else if (objectCompare(td, 0)){
            saveLog("inScene：CityObject ","FenceTool.log");
            CityObject city=(CityObject)td;
            return city.inScene(crd);
        }else if(objectCompare(td, 2)){
            saveLog("inScene：SceneObject ","FenceTool.log");
            SceneObject scene=(SceneObject)td;
            return scene.inScene(crd);
        }else if(objectCompare(td,1)){
            saveLog("inScene: CountryObject","FenceTool.log");
            CountryObject co=(CountryObject)td;
            return co.inScene(crd);
        }

        return false;
    }

    /**
     * Recursively collects the points to show on the map for an item at the given zoom. Non-area
     * items add their own point. Areas count only when their rectangle meets the view bounds.
     * Above maxZoom an area shows its content, recursing into sub-objects; below minZoom only
     * cities appear as one point; in between the area is one point unless it is the last selected
     * item.
     */
    public static void compDisplayTourData(float zoom,Rectangle bounds, ITourData data, SparseArray<GeoCoordinate> spotCoords) {
        if(data == null)
            return;
        // A SubObject is preloaded and replaced by the cached full object; if preloading fails
        // nothing is added.
        if(data instanceof SubObject)
        {
            SubObject sub = (SubObject)data;
            if(!sub.PreloadData(true))
                return;
            // The full object is looked up by the sub-object's type and id.
            data = MyApp.getInstance().getTourData(sub.getTourType(),sub.getId());
        }
        // The last selected item is read once; it is kept out of the single-point cases below.
        int lastSpotType =  TourDataTool.getLastSelectedSpotType();
        int lastSpotId = TourDataTool.getLastSelectedSpotId();
        Rectangle rect = null;
        // Only cities, scenes and countries carry a rectangle and take part in the zoom logic.
        if(objectCompare(data,0))
        {
            CityObject cityData = (CityObject) data;
            rect = cityData.getRectangle();
        }
        else if(objectCompare(data,2))
        {
            SceneObject sceneData = (SceneObject) data;
            rect = sceneData.getRectangle();
        }
        else  if(objectCompare(data,1))
        {
            CountryObject countryData = (CountryObject) data;
            rect = countryData.getRectangle();
        }
        else
        {
            // Points such as spots are added directly with their tour id as key.
            spotCoords.put(data.getTourId(), data.getGeoCoordinate());
            return;
        }
        // Areas outside the current view add nothing.
        if(Rectangle.Intersect(bounds,rect))
        {

            Log.e("newTest2","@@@@当前地图与景区相交 "+data.getTourName());
            // Zoomed in beyond the area's maximum, so its content is shown instead of a single
            // marker.
            if(zoom > data.getMaxZoom())//显示点
            {
                Log.e("newTest2","大于最大显示层级"+data.getTourName());
                // The area's own point is added only when both its id and type differ from the
                // last selection and it is not a city.
                if(data.getId() != lastSpotId && data.getTourType() != lastSpotType && data.getTourType()!=0)
                    spotCoords.put(data.getTourId(),data.getGeoCoordinate());
                List<SubObject> subObjectList = null;
                if(objectCompare(data,0))
                {
                    CityObject cityData = (CityObject) data;
                    // A city's own point is removed and its spots and other coordinates are added
                    // instead.
                    spotCoords.remove(data.getTourId());
                    subObjectList = cityData.subObjectList;
                    for (int k = 0; k < cityData.getSpotList().size(); k++)
                    {
                        SpotPlace spot = (SpotPlace) cityData.getSpotList().get(k);
                        spotCoords.put(spot.getTourId(), spot.getGeoCoordinate());
                    }
                    // Besides spots the city contributes extra coordinates through
                    // getOtherGeoCoordinate.
                    cityData.getOtherGeoCoordinate(spotCoords);
                }
                else if(objectCompare(data,2))
                {
                    SceneObject sceneData = (SceneObject) data;
                    subObjectList = sceneData.subObjectList;
                }

                // The rough fix decides whether the user is inside this area.
                GlobalParam global = GlobalParam.getInstance();
                double lat = global.getLocationRough().getLatitude();
                double lng = global.getLocationRough().getLongitude();

                // Exact zeros count as no fix.
                if (lat != 0 && lng != 0)
                {
                    GeoCoordinate curCoord = new GeoCoordinate(lat, lng);
                    // When the user stands inside a scene, its own point gives way to its spots.
                    boolean bNeed = inScene(data,curCoord);
                    if (bNeed)
                    {
                        // For a city this repeats the earlier removal; for a scene it removes the
                        // single marker.
                        spotCoords.remove(data.getTourId());

                        if(objectCompare(data,2))
                        {
                            SceneObject scene = (SceneObject)data;
                            subObjectList = scene.subObjectList;
                            List<SpotPlace> sList = scene.getSpotList();
                            for (int k = 0; k < sList.size(); k++)
                            {
                                SpotPlace spot = sList.get(k);
                                spotCoords.put(spot.getTourId(), spot.getGeoCoordinate());
                            }
                            scene.getOtherGeoCoordinate(spotCoords);
                        }
                    }

                }

                // Sub-objects are expanded recursively when their full data is cached, or shown as
                // one point otherwise.
                if(subObjectList!=null)
                {
                    for (int j = 0; j < subObjectList.size(); j++)
                    {
                        SubObject object = subObjectList.get(j);
                        // The cache lookup uses the sub-object's tour id.
                        ITourData subTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,object.getTourId());
                        if (subTourData != null)
                        {

                            compDisplayTourData(zoom,bounds, subTourData, spotCoords);
                        }
                        else
                        {
                            // Unloaded sub-objects stay as a single point until their data
                            // arrives.
                            spotCoords.put(object.getTourId(), object.getGeoCoordinate());
                        }

                    }
                }
            }
            else  if(zoom<data.getMinZoom())
            {
                Log.e("newTest2"," 小于最小显示层级:"+data.getTourName());
                // Zoomed out below the minimum, only cities remain as a point.
                if(data.getTourType()==0)
                    spotCoords.put(data.getTourId(),data.getGeoCoordinate());
            }
            else
            {
                Log.e("newTest2"," 处于最小与最大层级之间:"+data.getTourName());
                // Between the two zoom limits the area is one point unless it matches the last
                // selection.
                if(data.getId() != lastSpotId && data.getTourType() != lastSpotType)
                {
                    Log.e("newTest2"," 添加地图对象:"+data.getTourName()+"  "+data.getTourLat()+"  "+data.getTourLng());
                    spotCoords.put(data.getTourId(),data.getGeoCoordinate());
                }
            }
        }
    }

    /**
     * World view: adds the points for the last known location's object and, if it is a different
     * item, those of the last selected object.
     */
    public static void getWorldTourData(float zoom,Rectangle bounds, SparseArray<GeoCoordinate> spotCoords)
    {
        // The last known location gives object id and type, which are combined into a tour id for
        // the comparison below.
        int lastObjId = TourDataTool.getLastKnownLocationId();
        int lastObjType = TourDataTool.getLastKnownLocationObjectType();
        int lastTourId = TourDataTool.getTourDataId(lastObjType,lastObjId);
        ITourData lastKnownLocationData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,lastObjId,lastObjType);
        // Without a cached object for the last location nothing is added, not even the selection.
        if(lastKnownLocationData == null)
            return;
        compDisplayTourData(zoom,bounds,lastKnownLocationData,spotCoords);

        // When the selection is the same tour it was already handled, so the method stops.
        if(lastTourId == TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(),TourDataTool.getLastSelectedSpotId()))
            return;
        ITourData lastSelectDate = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getLastSelectedSpotId(),TourDataTool.getLastSelectedSpotType() );
        if(lastSelectDate == null)
            return;
        compDisplayTourData(zoom,bounds,lastSelectDate,spotCoords);
    }
    /**
     * Single-title view: points come only from the main tour item.
     */
    public static void getAppSingleTourData(float zoom,Rectangle bounds, SparseArray<GeoCoordinate> spotCoords)
    {
        ITourData singleData =  MyApp.getInstance().getMainTourData("getAppSingleTourData");
        if(singleData == null)
            return;
        Log.e("newTest2","getAppSingleTourData ");
        compDisplayTourData(zoom,bounds, singleData, spotCoords);
    }


    /**
     * Cached object of the last selected spot; null when it is not loaded.
     */
    public static ITourData getLastSelectTourData()
    {
        int lastObjType = TourDataTool.getLastSelectedSpotType();
        int lastObjId = TourDataTool.getLastSelectedSpotId();
        ITourData lastSpotData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,lastObjId,lastObjType);
        return lastSpotData;
    }
    /**
     * Created on first use; initApplication calls it early so the service exists before playback.
     */
    public TtsService getTtsService()
    {
        if(mTtsServcie == null)
            mTtsServcie = TtsService.getInstance();
        return mTtsServcie;
    }

    // The older screens ask for the TTS service under its older name.
    public TtsServcie getTtsServcie()
    {
        // Same service, returned under the TtsServcie type expected by those screens.
        return getTtsService();
    }

    /**
     * App type 1 caches the main item from GlobalParam's main scene id and type once it loads.
     * Other app types reload it from the last known location on every call. A negative id or type
     * returns null without touching the cache. strFrom is used only in logs.
     */
    public synchronized ITourData getMainTourData(String strFrom) {
        saveLog("getMainTourData strFrom "+strFrom,"Logsort.txt");

        // App type 1 is a single-title build whose main object is fixed for the process.
        if (GlobalParam.getCurrentAppType() == 1)
        {
            // Loaded only while the cache is empty, so a failed load is retried on the next call.
            if (mainTourData == null){
                int id = GlobalParam.getInstance().getAppMainSceneId();
                int type = GlobalParam.getInstance().getAppMainSceneType();
                saveLog("first time getMainTourData id "+id+" type "+type,"Logsort.txt");
                // Negative values mean the main scene is not configured yet.
                if (id < 0 || type < 0){
                    saveLogAbsolute("getMainTourData  id < 0 || type < 0 null "
                            ,"UncaughtExceptionHandler.txt");
                    return null;
                }
                // Complete data may be null while the data is still unpacked or downloading.
                mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
                if (mainTourData == null){
                    saveLog("getMainTourData mainTourData is null ","Logsort.txt");
                }
                saveLog("getMainTourData set 单行本版 called id="+id+" type="+type,"fenceDataRefresh.log");
            }
            else {
                saveLog("1getMainTourData id "+GlobalParam.getInstance().getAppMainSceneId()+
                        " type "+GlobalParam.getInstance().getAppMainSceneType(),"Logsort.txt");
                saveLog("1getMainTourData mainTourData.getId() "+mainTourData.getId(),"Logsort.txt");
            }
        }
        else {
            // Other app types follow the last known location, so the main item can change between
            // calls.
            int id = TourDataTool.getLastKnownLocationId();
            int type = TourDataTool.getLastKnownLocationObjectType();
            saveLog("getMainTourData set 总版 called id="+id+" type="+type,"fenceDataRefresh.log");
            saveLog("getMainTourData set 总版 called id="+id+" type="+type,"Logsort.txt");
            // The cache is overwritten even with null.
            mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
        }
        // A null result is logged even when a later call may succeed.
        if (mainTourData == null)
        saveLogAbsolute("getMainTourData return null "
                ,"UncaughtExceptionHandler.txt");
        return mainTourData;
    }

    /**
     * Always reloads from the last known location and overwrites mainTourData, whatever the app
     * type; used where the world object is wanted even in app type 1.
     */
    public synchronized ITourData getMainTourData_world() {
        int id = TourDataTool.getLastKnownLocationId();
        int type = TourDataTool.getLastKnownLocationObjectType();
        Log.e("FenceTool" ,"getMainTourData "+id+" type "+type);
        mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
        saveLog("getMainTourData_world set 总版 called id="+id+" type="+type,"fenceDataRefresh.log");
        saveLog("getMainTourData_world set 总版 called id="+id+" type="+type,"Logsort.txt");
        if (mainTourData == null)
            saveLogAbsolute("getMainTourData_world return null "
                    ,"UncaughtExceptionHandler.txt");
        return mainTourData;
    }

    // Offsets the id by object type: city, scene, spot; -1 for other types.
    public  synchronized  int getTourId(int objType,int id)
    {
        // Example: objType 2 and id 7 give 100007, objType 3 and id 7 give 200007; type 1 falls
        // through to -1.
        if(objType == 0)
            return id + 10000;
        else if(objType == 2)
            return  id + 100000;
        else if(objType == 3)
            return  id + 200000;
        return -1;
    }


    /**
     * Looks only in TourDataTool's cache and never loads; negative type or id returns null.
     */
    public synchronized ITourData getTourData(int objType, int id) {
        if (objType < 0 || id < 0)
            return null;
        return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,id,objType);
    }
    /**
     * The arguments are (id, objType), the reverse of getTourData's order.
     */
    public synchronized ITourData getParentTourData(int id,int objType)
    {
        // Null when the item itself is not cached, so parents of unloaded items cannot be found.
        ITourData tourData = getInstance().getTourData(objType,id);
        if(tourData != null)
        {
            int parentId = tourData.getParentId();
            int parentType = tourData.getParentType();
            return getInstance().getTourData(parentType,parentId);
        }
        return null;
    }


    /**
     * Uses the cached object when it really is a city, otherwise loads the city through DataLoad.
     */
    public synchronized CityObject getCityObject(int iCityId) {
        CityObject tmpCity = null;
        // The cache key is the city id with object type 0.
        ITourData cityObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,iCityId,0);
        if (cityObject != null && objectCompare(cityObject, 0)) {
            tmpCity = (CityObject) cityObject;
        } else {
            tmpCity = DataLoad.loadCityObject(iCityId);
        }
        return tmpCity;
    }

    // The older screens: the scenes opened so far, the main scene without an id, its spots by spot type.
    public List<SceneObject> sceneList = new ArrayList<SceneObject>();
    /**
     * Flag set and read by the auto-play screens.
     */
    public static boolean isStartAutoPlay = false;

    /**
     * Returns the main scene from GlobalParam's main scene id and records it in sceneList once.
     */
    public synchronized SceneObject getSceneObject() {
        SceneObject so = getSceneObject(GlobalParam.getInstance().getAppMainSceneId());
        // contains() prevents duplicates when the same object is returned again.
        if (so != null && !sceneList.contains(so))
            sceneList.add(so);
        return so;
    }

    /**
     * An empty list stands for a missing scene, so callers can iterate without a null check.
     */
    public static List<ITourData> getITourDataList() {
        SceneObject so = getInstance().getSceneObject();
        return so == null ? new ArrayList<ITourData>() : so.getAllITourData();
    }

    /**
     * A spotType of 0 or less returns every item; otherwise only items whose getTourDataType
     * equals it.
     */
    public static List<ITourData> getAllTourDataList(int spotType) {
        List<ITourData> list = new ArrayList<ITourData>();
        for (ITourData td : getITourDataList()) {
            if (spotType <= 0 || td.getTourDataType() == spotType)
                list.add(td);
        }
        return list;
    }

    /**
     * Restarts the GenLocation source; it does nothing before initApplication has created it.
     */
    public void restartLocationService() {
        restartGaoDeLocation();
    }

    /**
     * Same effect as startGaoDeLocation; the older name is kept for its callers.
     */
    public void startBaiduLocation() {
        startGaoDeLocation();
    }

    /**
     * Uses the cached object only when it is of type 2, otherwise loads the scene through
     * DataLoad.
     */
    public synchronized SceneObject getSceneObject(int iSceneId) {
        SceneObject tmpScene = null;
        ITourData tempObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,iSceneId,2);
        if (tempObject != null && objectCompare(tempObject, 2)) {
            tmpScene = (SceneObject) tempObject;
        } else {
            tmpScene = DataLoad.loadSceneObject(iSceneId);
        }
        return tmpScene;
    }

    /**
     * Recording flag accessors run under the instance lock so screen and service threads agree on
     * it.
     */
    public synchronized void startRecordingMode() {
        this.recordingMode = true;
    }

    public synchronized void stopRecordingMode() {
        this.recordingMode = false;
    }

    /**
     * Weight in (0, 1] for bending distances by direction. Angles with magnitude up to 90 or above
     * 180 give 1; between them the weight is |distance| + (1 − |distance|) × |sin(angle)|, or 1
     * when |distance| is 1 or more. Example: angle 135 and distance 0.3 give 0.3 + 0.7 × 0.707 ≈
     * 0.795.
     */
    public double getWeightByAngle(int angle, double distance) {
        // Only the magnitude matters, so −135 and 135 weigh the same.
        int a = Math.abs(angle);
        double w = 1;
        // Points ahead of or beside the walking direction keep their full distance.
        if (a <= 90 || a > 180) {
            w = 1;
        } else {
            double dis = Math.abs(distance);
            // Near 180 the sine is near 0 and the weight drops to |distance|, for example 0.3, so
            // getPointPlayList's distance grows about 3.3 times.
            w = dis >= 1 ? 1 : (dis + (1 - dis) * Math.abs((Math.sin(3.14159 * a / 180))));
        }
        return w;
    }


    /**
     * Builds a play tag for the main item only when none is recorded yet under its parent and
     * name. The tag gets score 100, object type 2 and distance 1.0; the result is null when the
     * item is missing or was already played.
     */
    private PointTag AddMainObject() {
        ITourData mainTd = null;
        // App type 1 uses the fixed main item; others use the world object for the last location.
        if (GlobalParam.getCurrentAppType() == 1) {
            mainTd = getInstance().getMainTourData("AddMainObject");
        }
        else {
            mainTd = getInstance().getMainTourData_world();
        }
        if (mainTd == null) {
            saveLogAbsolute("MyApp AddMainObject mainTd null"
                    ,"UncaughtExceptionHandler.txt");
            return null;
        }

        // A tag recorded in GlobalParam marks the item as already played.
        PointTag mpointTag = GlobalParam.getInstance().getPointTag(mainTd.getParentId(),
                mainTd.getTourName());
        if (mpointTag == null) {
            // The true argument is passed to createPointTag as it is for every tag built in this
            // class.
            PointTag forBtn = PointTag.createPointTag(mainTd.getTourId(), mainTd.getTourName(), true);
            forBtn.setTourScore(100);
            forBtn.setObjectType(2);
            forBtn.setDist(1.0f);
            saveLog(forBtn.getTagId() + " " + forBtn.getPlayName() + " " + forBtn.getDist()+" "
                    ,"radius.log");

            return forBtn;
        }
        return null;
    }

    /**
     * 为 beacon 触发的对象构建播放列表，按列表顺序设置距离。
     * @param spotList
     * @return
     */

    public ArrayList<PointTag> getPointPlayList_beacon(List<ITourData> spotList) {

        // Items keep their input order: each untagged item gets distance 3 + j × 0.1 (3.0, 3.1,
        // …), and scenes get 2.0. The list is not sorted here.
        ArrayList<PointTag> pointTagListTmp = new ArrayList<>();
        if (spotList == null)
            return pointTagListTmp;

        saveLog(" getPointPlayList_beacon spotList.size() = "+spotList.size(),"LogPTBeacon.txt");

        try {
            for (int j = 0; j < spotList.size(); j++) {
                // Null entries are logged and skipped.
                ITourData td = spotList.get(j);
                if (td == null){
                    saveLog("MyApp dataList td null"
                            ,"UncaughtExceptionHandler.txt");
                    continue;
                }
                saveLog(j+" name= " + td.getTourName(),"LogPTBeacon.txt");
                GlobalParam globalParam = GlobalParam.getInstance();
                // Items with a recorded tag were played already and are left out.
                PointTag pointTag = globalParam.getPointTag(td.getParentId(),
                        td.getTourName());

                // Only untagged items become tags.
                if (pointTag == null){
                    PointTag pt = PointTag.createPointTag(
                            td.getTourId(), td.getTourName(), true);

                    pt.setTourScore(td.getTourScore());

                    // j is the position in the whole input list, so skipped items leave gaps, for
                    // example 3.0 then 3.2.
                    pt.setDist((float) (3+j*0.1));
                    // Scenes use 2.0 whatever their position.
                    if (td.getTourType() == 2)
                    {
                        pt.setDist(2.0F);
                    }
                    pointTagListTmp.add(pt);
                    saveLog("j="+j+" "+pt.getTagId()+" "+ pt.getPlayName()+" "+pt.getDist()+"  dr="+pt.getDistanceRank()
                            ,"LogPTBeacon.txt");
                }


            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPTBeacon.txt");
        for (int i = 0 ; i < pointTagListTmp.size() ; i++){
            saveLog("i=" + i
                    + " name=" + pointTagListTmp.get(i).getPlayName()
                    + " Score="+ pointTagListTmp.get(i).getTourScore()
                    + " dist="+ pointTagListTmp.get(i).getDist(),"LogPTBeacon.txt");
        }

        return pointTagListTmp;
    }


    /**
     * Builds a sorted play list of nearby scenes (type 2) and spots (type 3). It skips nulls,
     * cities, unloaded SubObjects (which are only asked to load when close), and, when
     * OtherAppUtil's all-spot setting is "n", spots without audio. Walk mode takes scenes by
     * containment and spots within their own radius. Reading mode takes low-score spots within
     * their own radius and everything else within radius plus step. Tagged items are included with
     * an updated distance.
     */
    public ArrayList<PointTag> getPointPlayListNew(List<ITourData> spotList) {
        ArrayList<PointTag> pointTagListTmp = new ArrayList<>();

        if (spotList == null)
            return pointTagListTmp;

        // Step is the app play radius added to each item's own radius.
        int step = GlobalParam.getAppPlayRadius();

        try {
            saveLog("new sort: step = "+step,"LogPT.txt");
            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            saveLog("我的位置 = " + coord.getLatitude() + "\u3000" +coord.getLongitude(),"LogPT.txt");

            // A coordinate within 0.01 of zero returns an empty list.
            if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01){
                return new ArrayList<PointTag>();
            }


            saveLog("getPointPlayList 开始 "
                    + " size=" + spotList.size()
                    +" flag="+ OtherAppUtil.getAutoPlayAllSpot()
                    ,"LogPTPT.txt"
            );

            for (int j = 0; j < spotList.size(); j++) {

                ITourData td = spotList.get(j);
                if (td == null){
                    saveLogAbsolute("MyApp dataList td null"
                            ,"UncaughtExceptionHandler.txt");
                    continue;
                }

                // Cities are skipped at this point, so later type-0 branches do not run for them.
                if (td.getTourType() == 0) {
                    continue;
                }

                // A value of "n" means only spots carrying an audio flag are played.
                if (OtherAppUtil.getAutoPlayAllSpot().equals("n")
                        && !td.isAudioFlag()
                        && td.getTourType() == 3){
                    saveLog("spot skiped name=" + td.getTourName(),"LogPT.txt");
                    continue;
                }

                // 子对象只在靠近时加载完整数据，本轮不参与计算
                if (td instanceof SubObject)
                {
                    if(td.getToSelfDistance(coord.getLatitude(), coord.getLongitude())< step+td.getTourRadius())
                    {
                        TourDataTool.getCompleteTourDataForId(td.getTourId());
                    }
                    continue;
                }

                // Only scenes and spots go on to the distance tests.
                if (td.getTourType() != 2
                        && td.getTourType() != 3
                        && td.getTourType() != 0) {
                    continue;
                }

                saveLog(j+" name= " + td.getTourName() + " " + td.isAudioFlag()
                        ,"LogPT.txt");

                // Single-title builds whose main type is not 13 apply extra filtering by mode.
                if (GlobalParam.getCurrentAppType() == 1
                        &&  GlobalParam.getInstance().getAppMainSceneType() != 13)
                {
                    // In reading mode a spot inside a scene is left to the scene.
                    if (td.getTourType() == 3)
                    {
                        SpotPlace sp3 = (SpotPlace)td;
                        // Spots are cast to SpotPlace here; type 3 items are expected to be
                        // SpotPlace.
                        if(!GlobalParam.isWalkMode() && sp3.getParentType() == 2)
                        {
                            saveLog(td.getTourName()+ " 在城市模式， 景区里面的景点，不参与计算", "LogPT.txt");
                            continue;
                        }
                    }
                    else if(td.getTourType() == 0)
                        {
                            if(GlobalParam.isWalkMode()) {
                                continue;
                            }
                        }
                    }
                    // A radius below 1.1 m counts as unset and is replaced by 50 m on the item
                    // itself.
                    if(td.getTourRadius() < 1.1)
                    {
                        td.setTourRadius(50);
                    }
                    // Example: radius 50 and step 200 give a 250 m reach for the reading-mode
                    // test.
                    int distance = (int) td.getTourRadius() + step;


                    // -1 means no distance could be computed, so the item is skipped.
                    int dist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
                    if (dist != -1) {
                        boolean bTaken = false;

                        {

                            // Walk mode: scenes must contain the position; spots must be within
                            // their own radius.
                            if (GlobalParam.isWalkMode())//散步模式
                            {
                                if(td.getTourType() == 2)
                                    bTaken = inScene(td,coord);
                                else
                                    {
                                        if( (td.getTourType() == 3)
                                                && (dist != 0 ) &&
                                                (dist <=td.getTourRadius())
                                            ){
                                            bTaken = true;
                                        }
                                    }
                            }else{
                                //阅读模式

                                if (td.getTourScore() < 45 && td.getTourType() == 3)//两星景点或以下，要在到达景点后，才播报。
                                {
                                    // A score under 45 counts as a minor spot, which is narrated
                                    // only on arrival inside its own radius.
                                    if( (dist != 0 ) &&
                                            (dist <=td.getTourRadius())
                                            ){
                                        bTaken = true;
                                    }
                                    saveLog("name =  " + td.getTourName() + " score < 30的景点， 两星景点或以下， 要在到达景点后，才播报。", "LogPT.txt");
                                }
                                else
                                {
                                    // Other spots are taken within radius + step; a distance of
                                    // exactly 0 is excluded in every branch.
                                    if( (dist != 0 ) &&
                                            (dist <=distance)
                                            ){
                                        bTaken = true;
                                    }
                                    saveLog("景点 =  " + dist+ " radius="+ distance , "LogPT.txt");
                                }
                            }
                        }
                        if (td.getTourType() == 0) //城市
                        {
                            bTaken = inScene(td,coord);

                            saveLog("城市 bTaken = " + bTaken,"LogPT.txt");
                        }

                        if (bTaken)
                        {

                            saveLog(td.getTourName() + " being taken","LogPT.txt");
                            PointTag pointTag = GlobalParam.getInstance().getPointTag(td.getParentId(),
                                    td.getTourName());
                            // A new tag gets score and distance; in walk mode scenes use 2.0
                            // instead.
                            if (pointTag == null) {
                                pointTag = PointTag.createPointTag(
                                        td.getTourId(), td.getTourName(), true);

                                pointTag.setTourScore(td.getTourScore());
                                pointTag.setDist(dist);
                                if (td.getTourType() == 2) {


                                    if (GlobalParam.isWalkMode()){
                                        pointTag.setDist(2.0f);
                                    }

                                }
                                else if (td.getTourType() == 0) //城市
                                {
                                    pointTag.setDist(1.0f);
                                }
                                pointTagListTmp.add(pointTag);
                                saveLog("j="+j+" "+pointTag.getTagId()+" "+ pointTag.getPlayName()+" "+pointTag.getDist()+" "+td.getTourRadius()+" r="+distance+" dr="+pointTag.getDistanceRank()
                                        ,"LogPT.txt");
                            } else {
                                // An existing tag gets its distance refreshed and is added again,
                                // unlike getPointPlayList, which leaves tagged items out.
                                pointTag.setDist(dist);
                                pointTagListTmp.add(pointTag);
                            }
                        }
                    }
                }
            }


        catch (Exception e) {
            e.printStackTrace();
        }

        // Ordered by PointTag's own ordering.
        Collections.sort(pointTagListTmp);

        saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPT.txt");
        // Only the first ten entries are logged; the returned list is not truncated.
        int nPlayCount = 10;

        if (nPlayCount > pointTagListTmp.size()) {
            nPlayCount = (int)pointTagListTmp.size();
        }

        for (int i = 0 ; i < nPlayCount ; i++){
            saveLog("i=" + i
                    + " name=" + pointTagListTmp.get(i).getPlayName()
                    + " Score="+ pointTagListTmp.get(i).getTourScore()
                    + " dist="+ pointTagListTmp.get(i).getDist()
                    + " step = "+step,"LogPT.txt"
            );
        }
        return pointTagListTmp;
    }

	/* 获取播放队列 */
	public ArrayList<PointTag> getPointPlayList(List<ITourData> tdList) {
		// The main object may join first: for app type 1 with a main type other than 1, when the
		// scene was entered (except a type-0 main in walk mode), or outside when the main type is
		// 2; in all other builds only outside walk mode. Then nearby scenes and spots are added
		// with direction-weighted distances and the list is sorted.
		ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();

		// A null input returns an empty list before the main object is considered.
		if (tdList == null) {
			return pointTagListTmp;
		}

		saveLog("getPointPlayList 开始 spotList= "+tdList.size(), "LogPT.txt");
		// 非简版
    	if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 1) {
    		// Entered: the main object is added unless the main type is 0 while in walk mode.
    		if (bEnterMain){
    			// AddMainObject returns null when the main object was played already, so nothing
    			// is added twice.
    			if(GlobalParam.getInstance().getAppMainSceneType() != 0 || !GlobalParam.isWalkMode()){
	    			PointTag pointTag = AddMainObject();
					if (pointTag != null) {
						pointTagListTmp.add(pointTag);
					}
    			}
    		} else {

				// Outside the main object only a type-2 main is offered.
				if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
					PointTag pointTag = AddMainObject();
					if (pointTag != null) {
						pointTagListTmp.add(pointTag);
					}
				}

			}
    	}else {
    		// Other builds offer the main object only when not walking.
    		if(!GlobalParam.isWalkMode()){
    			PointTag pointTag = AddMainObject();
    			if (pointTag != null) {
    				pointTagListTmp.add(pointTag);
    			}
    		}
    	}

		// Step widens every item's radius for the nearness test.
		int step = GlobalParam.getAppPlayRadius();

		try {
			saveLog("new sort: step = " + step, "LogPT.txt");
			// Walking direction in degrees, compared with each point's bearing below.
			int iWalkingAngle = TracePointFilter.getWalkingDirection();
			saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle,"LogPT.txt");
			GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
			saveLog("我的位置 = " + coord.getLatitude()+"　"+coord.getLongitude(),"LogPT.txt");

			// No usable fix returns an empty list, dropping any main tag already added.
			if(Math.abs(coord.getLatitude())<0.01||Math.abs(coord.getLongitude())<0.01)
			{
				return new ArrayList<PointTag>();
			}
			saveLog("getPointPlayList 开始  "+tdList.size(),"LogPT.txt");
			// The loop has no null check, so a null entry ends up in the catch block and stops the
			// scan.
			for (int j = 0; j < tdList.size(); ++j) {
            	ITourData itd = tdList.get(j);
            	// Only scenes (type 2) and spots (type 3) are considered; scenes count as
            	// polygons.
            	if (itd.getTourType() == 2 || itd.getTourType() == 3) {
					// 类型2为区域
					boolean isInPolygon = (itd.getTourType() == 2 ? true : false);

					// A radius below 1.1 m counts as unset and becomes 50 m on the item.
					if (itd.getTourRadius() < 1.1) {
                		itd.setTourRadius(50.0);
                	}

                	// Example: step 300 and radius 50 give r = 350 m.
                	int r = step + (int)itd.getTourRadius();
     
                    // Distance from the rough fix in metres; -1 means none.
                    int radius = itd.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
                    
                    // Items without a distance are skipped.
                    if (radius != -1) {
	                    boolean isNearBy = false;
	                    
	                    // In walk mode scenes need containment; everything else needs 0 < distance
	                    // ≤ r.
	                    if (GlobalParam.isWalkMode()) {
	                    	if (isInPolygon) {
	                    		isNearBy = inScene(itd, coord);
	                    	} else {
	                    		// 周边点
	                    		if (radius == 0 || radius > r) {
	                    			isNearBy = false;
	                    		} else {
	                    			isNearBy = true;
	                    		}
	                    	}
	                    } else {
	                    	// 周边点
                			if (radius == 0 || radius > r) {
                				isNearBy = false;
                			} else {
                				isNearBy = true;
                			}
	                    }
		                 
						  if ( isNearBy )
	                      {   
		                    // Outside walk mode the distance is divided by the direction weight,
		                    // so points behind the walker rank farther away.
		                    if (!GlobalParam.isWalkMode()) {
		                    	// 按行走方向与点方位的夹角对距离加权
		                    	int nAngle = 50;
		                    	// Bearing of the point from the current position; 50 is passed as
		                    	// the third argument.
		                    	int psAngle = LocalLocationService.directionAngleTo(itd.getTourLat(), itd.getTourLng(), nAngle);
		                    	int factAngle = psAngle - iWalkingAngle;
		                    	// 0.3 fixes the minimum weight at 0.3 for points straight behind.
		                    	double weight = getWeightByAngle(factAngle, 0.3);
		                    	// Compound division on an int truncates: 100 / 0.795 = 125.8
		                    	// becomes 125.
		                    	radius /= weight;
		                    }
		                    
		                    // Items that already have a tag are not offered again.
		                    if (GlobalParam.getInstance().getPointTag(itd.getParentId(), itd.getTourName()) == null) {

								PointTag pointTag = PointTag.createPointTag(itd.getTourId(), itd.getTourName(), true);

								/**
								 * 设置点的分数
								 */
								pointTag.setTourScore(itd.getTourScore());

								/**
								 * 为应的点设置类型
								 */
								if (isInPolygon) {
									pointTag.setObjectType(2);
								} else {
									pointTag.setObjectType(1);
								}

		                    	// The step != 0 guard prevents division by zero. The rank is 3 ×
		                    	// radius / step in integer arithmetic, for example 3 × 125 / 300 =
		                    	// 1, so a higher rank means farther away.
		                    	if(step != 0)
		                    	{
		                    		//数字更大说明距离更远
		                    		pointTag.setDistanceRank(3*radius/step);
		                    	}
								 // In walk mode a containing scene gets distance 2; everything
								 // else keeps its weighted distance.
								 if (GlobalParam.isWalkMode() && isInPolygon)//步行模式，景区距离播放设为2
		                         {
		                        	 pointTag.setDist(2);
		                         }
		                    	 else //其他情况依然按距离
		                         {
		                        	 pointTag.setDist(radius);
		                         }

								 pointTagListTmp.add(pointTag);

								saveLog("j="+j+" "+pointTag.getTagId()+" "+pointTag.getPlayName()+" "+pointTag.getDist()+" "+itd.getTourRadius()+" r="+r+" dr="+pointTag.getDistanceRank(), "LogPT.txt");
		                    }
	                    }
                    }
            	}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ordered by PointTag's ordering; only the first five entries are logged.
		Collections.sort(pointTagListTmp);		
		
		saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");

		// Limits the logging loop, not the returned list.
		int n=5;
        if(n>pointTagListTmp.size())
        {
        	n=pointTagListTmp.size();
        }

        for (int i = 0; i < n; ++i) {
			saveLog("i="+i+" name="+pointTagListTmp.get(i).getPlayName()+" Score="+pointTagListTmp.get(i).getTourScore() +" dist="+pointTagListTmp.get(i).getDist()+" step = " + step,"LogPT.txt");
		}
  
		return pointTagListTmp;
	}

	/**
	 * 获取距当前位置最近的点
	 * */
	public ITourData getPointNearByByDistance(List<ITourData> tdList)
	{
		// Returns the candidate with the smallest raw distance among those whose distance minus
		// own radius is below the threshold: 50 m walking, 500 m otherwise. Example (not walking):
		// a spot with radius 100 m at 550 m gives 450 < 500, so it qualifies. Null when there is
		// no fix or no candidate.
		GeoCoordinate coord = null;
		if(tdList==null)
		{
			return null;
		}
		ITourData tourDataMinDist = null;
		try {
			coord = GlobalParam.getInstance().getLocationRough();
			if(Math.abs(coord.getLatitude())<0.01||Math.abs(coord.getLongitude())<0.01)
			{
				return null;
			}
			
			saveLog("getPointNearByByDistance 开始  "+tdList.size(),"getNearbySpotAllIncluded.log");
			// Upper bound larger than any real distance in metres.
			int minDist = 100000000;
			// Walking uses 50 m; the branch below switches to 500 m when not walking.
			int iDisThreshold = 50;//步行默认50米
			if(GlobalParam.isWalkMode())
			{
				iDisThreshold = 50;
			}
			else
			{
				iDisThreshold = 500;
			}
			
			saveLog("getPointNearByByDistance iDisThreshold=  "+iDisThreshold,"getNearbySpotAllIncluded.txt");
			
    		for (int j = 0; j < tdList.size(); ++j) {
    	    	ITourData itd = tdList.get(j);
    	    	// Not walking: scenes, and spots whose parent is not a scene, compete.
    	    	if(!GlobalParam.isWalkMode())//车模式，景区大小的点也加入排序
    	    	{
    				// Spots inside a scene are left out while driving; the scene represents them.
    				if (itd.getTourType() == 2 || (itd.getTourType() == 3 && itd.getParentType() != 2))
    				{
    					if(itd.getTourRadius()<1.1)
    	    	    	{
    	    	    		itd.setTourRadius(50.0);
    	    	    	}
    	    			int r = (int)itd.getTourRadius();
    	                int tdDist = itd.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
						 
						if (tdDist != -1) {
							// Distance to the edge of the item's radius, so large areas qualify
							// from farther away.
							int iDisThresholdTmp = tdDist - r;
							saveLog("getPointNearByByDistance  tdDist=  "+tdDist+ " radius=  "+r+" iDisThresholdTmp=  "+iDisThresholdTmp,"getNearbySpotAllIncluded.log");
							// Qualifying items are then compared on raw distance to the centre.
							if(iDisThresholdTmp < iDisThreshold)
							{
								if (tdDist < minDist)
								{
									saveLog("getPointNearByByDistance tdCandidate.getTourName()=  "+itd.getTourName(),"getNearbySpotAllIncluded.log");
									tourDataMinDist = itd;
									minDist = tdDist;
								}
							}
						}
    				}
    	    	}
    	    	else{//步行模式
    	    	
		    		// Walking considers spots only.
		    		if (itd.getTourType() == 3) 
		            {
		    			if(itd.getTourRadius()<1.1)
		    	    	{
		    	    		itd.setTourRadius(50.0);
		    	    	}
		    			int r = (int)itd.getTourRadius();
		                int tdDist = itd.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
						if (tdDist != -1) {
							int iDisThresholdTmp = tdDist - r;
							saveLog("getPointNearByByDistance  tdDist=  "+tdDist+ " radius=  "+r+" iDisThresholdTmp=  "+iDisThresholdTmp,"getNearbySpotAllIncluded.log");
							if (iDisThresholdTmp < iDisThreshold) {
								if (tdDist < minDist) {
									saveLog("getPointNearByByDistance tdCandidate.getTourName()=  " + itd.getTourName(), "getNearbySpotAllIncluded.log");
									tourDataMinDist = itd;
									minDist = tdDist;
								}
							}
                    	}
			
    	    		}
				}
    	    	
    	    	
    		}
			
			// May be null when nothing qualified.
			return tourDataMinDist;
			
		} catch (Exception e) {
			// An exception ends the scan; the best candidate found so far is returned.
			e.printStackTrace();
		}
		
		
		return tourDataMinDist;
	}

	/**
	 * Adds the tag only when no tag with the same tag id is in pointTagList; null is ignored.
	 */
	public synchronized void addPlayTag(PointTag pointTag){
		if (pointTag == null)
			return;

		for (int i = 0; i < pointTagList.size(); ++i) {
			if(pointTagList.get(i).getTagId() == pointTag.getTagId())
				return;
		}
		pointTagList.add(pointTag);
	}

	/**
	 * Stores the probe result in networkStatus and reports true for Wi-Fi or mobile.
	 */
	public boolean getNetworkStatus() {
		networkStatus = checkNetworkStatus(getApplicationContext());
		return networkStatus == 0 ? false : true;
	} 


	/**
	 * Uses the application context, so it needs initApplication to have run.
	 */
	public static int checkNetworkStatus() {
		return checkNetworkStatus(getInstance().getApplicationContext());
	}

	/**
	 * Returns 1 when Wi-Fi is connected or connecting, 2 when mobile is, and 0 otherwise; a null
	 * context or any exception gives 0.
	 */
	public static int checkNetworkStatus(Context context) {
		int status = 0;

		if (context == null)
			return status;

		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for a network type the device lacks; the resulting
			// exception is caught and gives 0.
			NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			{
				status = 1;
			}
			else
			{
				// Mobile is consulted only when Wi-Fi is not up.
				NetworkInfo.State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
				{
					status = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}

	/**
	 * Releases services and listeners before the framework's own teardown.
	 */
	@Override
	public void onTerminate() {
		this.quitApplication();
		super.onTerminate();
	}
	
	/**
	 * initApplication runs right after the framework setup so static helpers can use
	 * getInstance().
	 */
	@Override
	public void onCreate()		
	{
   		super.onCreate();
   		initApplication();
	}


	/**
	 * Creates and starts the Wi-Fi locator only when none exists; 3000 is passed as the interval
	 * argument with true for the first.
	 */
	public static void startWifiLocation(){
		Log.e("startWifiLocation","continue with startWifiLocation");
		if(mAmapWifiLocation == null) {
			mAmapWifiLocation = new AmapWifiLocation(MyApp.getInstance().getApplicationContext());
			mAmapWifiLocation.startLocation(true, 3000);
		}
		saveLog("mAmapWifiLocation.startLocation ", "GenLocationSimulator.log");
	}

	/**
	 * Stops the locator and clears the field so a later start creates a new one.
	 */
	public static void stopWifiLocation(){
		if(mAmapWifiLocation != null) {
			mAmapWifiLocation.stopLocation();
			mAmapWifiLocation = null;
		}
	}

	/**
	 * 根据偏移量纠偏原始位置信息
	 */
	public static GeoCoordinate getLocationShift(double lat, double lon, String caller) {
		// Returns the position unchanged unless a shift is configured. With a non-zero configured
		// shift, the first call while no location shift is stored calls setlocationShift with this
		// position. After that, any non-zero stored shift is added: for example a stored shift of
		// +0.001 latitude and −0.002 longitude turns 30.0, 120.0 into 30.001, 119.998.
		GeoCoordinate coord = new GeoCoordinate();
		coord.setLatitude(lat);
		coord.setLongitude(lon);

		saveLog("getLocationShift called from " + caller, "getLocationShift.log");
		// The DShift values come from DefinitionAdv; both zero means no shifting at all.
		if (Math.abs(DefinitionAdv.getDShiftLat()) > 0 || Math.abs(DefinitionAdv.getDShiftLng()) > 0) {
			// Both parts zero means no shift has been stored yet; this position is handed to
			// setlocationShift.
			if (DefinitionAdv.getLocationShiftLat() == 0 && DefinitionAdv.getLocationShiftLng() == 0) {
				DefinitionAdv.setlocationShift(lat, lon);
				saveLog("setlocationShift called ", "getLocationShift.log");
			}

			// A shift is applied only once one is stored.
			if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0 || Math.abs(DefinitionAdv.getLocationShiftLng()) > 0) {
				double fLat = lat + DefinitionAdv.getLocationShiftLat();
				double fLng = lon + DefinitionAdv.getLocationShiftLng();
				coord.setLatitude(fLat);
				coord.setLongitude(fLng);
			}
		}
		return coord;
	}

	/**
	 * 获得定位信息并存入GlobalParam
	 */
	public static void checkCityInfo(AMapLocation amapLocation) {
		// Time taken before processing, stored as the fix time.
		long loctime=System.currentTimeMillis();
		saveLog("checkCityInfo  　amapLocation.getErrorCode()="+amapLocation.getErrorCode()+"　"+amapLocation.getLatitude()+"　"+amapLocation.getAccuracy(),"locationset.log");
		// Error code 0 is a successful fix; failed fixes change nothing.
		if (amapLocation.getErrorCode() == 0) {
			AmapWifiInfo wifiInfo = new AmapWifiInfo();

			// Logs the new object's values before any field is filled in.
			saveLog("checkCityInfo  　"+wifiInfo.getLat()+"　"+wifiInfo.getLng()+"　"+wifiInfo.getAccuracy(),"locationset.log");

			wifiInfo.setAddress(amapLocation.getAddress());
			wifiInfo.setCountry(amapLocation.getCountry());
			wifiInfo.setCityCode(amapLocation.getCityCode());
			wifiInfo.setCityName(amapLocation.getCity());
			wifiInfo.provinceName = amapLocation.getCountry();
			wifiInfo.setCountyCode(amapLocation.getAdCode());
			wifiInfo.setCountyName(amapLocation.getDistrict());
			wifiInfo.setLocation(true);
			// resetLastMap is called on the fresh object before the coordinates are set.
			wifiInfo.resetLastMap();
			
			// Raw coordinates pass through LocalLocationService.autoConvertCoord, together with
			// accuracy and the location detail, before storage.
			GeoCoordinate coord=LocalLocationService.autoConvertCoord(amapLocation.getLatitude(), amapLocation.getLongitude(), (int)amapLocation.getAccuracy(),false,amapLocation.getLocationDetail()); 
			wifiInfo.setLng(coord.getLongitude());
			wifiInfo.setLat(coord.getLatitude());
			wifiInfo.setAccuracy((int)amapLocation.getAccuracy());
			wifiInfo.setLastTimer(loctime);

			saveLog("checkCityInfo  after　"+wifiInfo.getLat()+"　"+wifiInfo.getLng()+"　"+wifiInfo.getAccuracy(),"locationset.log");

			// Handing the object to GlobalParam publishes it, tagged with this caller's name.
			GlobalParam.getInstance().setAmapWifiInfo(wifiInfo,"checkCityInfo");
		}

	}

	/**
	 * Startup sequence. mInstance is set first because every later step may call getInstance().
	 * The TTS service, vibrator, broadcast receiver, notification manager and location source are
	 * set up next. A background thread bumps the login counter, the crash handler is chained, and
	 * the speech engine is created and initialised.
	 */
	public void initApplication() {

		// Must stay first; getTtsService and the TTS init below go through getInstance().
		mInstance = this;

		// Creates the TTS service early so playback code finds it.
		mTtsServcie = getTtsService();
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		// 初始化接收器
		initButtonReceiver();
		
		// Obtains the notification manager used by all notify and cancel calls.
		initService();		

		isInitGaodeLocation=false;

		// Created but not started; startGaoDeLocation starts it later.
		mGenLocation = new GenLocation(this);

		// Runs on its own thread so startup is not delayed by preference writes.
		updatedate();

		// The current default is remembered only when it is not already restartHandler, so calling
		// this twice does not make the handler chain to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != restartHandler) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		// From here every uncaught exception goes through restartHandler.
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);//处理线程未捕获异常
		
		// Speech setup failures are printed and startup continues without speech.
		try {
                // 讯飞语音组件未创建时先创建
                if(SpeechUtility.getUtility()==null)
                {
                    SpeechUtility.createUtility(this, "appid="+DefinitionAdv.XunFeiAppId+",force_login=true");
                    saveLog("SpeechUtility.createUtility called","logtts.txt");
                }
                // The TTS service is initialised only once, when speechIsInit reports it is not
                // ready.
                if(!MyApp.getInstance().getTtsService().speechIsInit())
                {
                	MyApp.getInstance().getTtsService().init(MyApp.this);
                	saveLog("MyApp.getInstance().getTtsService().init called","logtts.txt");
                }
        } catch(Exception e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * Launches another installed app through its launch intent, or shows a toast naming the
	 * missing package.
	 */
	public void startAppForPackName(String packname) {
		PackageManager manager=getPackageManager();
		// checkPackInfo must succeed first, since getLaunchIntentForPackage is used only for a
		// known package.
		if (checkPackInfo(packname)) {
		
			Intent i=manager.getLaunchIntentForPackage(packname);
			startActivity(i);
		}
		else
		{
			Toast.makeText(getApplicationContext(),"没有安装"+packname, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True when the package manager knows the package; NameNotFoundException is printed and yields
	 * false.
	 */
	public boolean checkPackInfo(String packname) {

		PackageInfo packageInfo = null;
		try {
			PackageManager pm = getPackageManager();
			packageInfo = pm.getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo == null ? false : true;

	}
	
	/**
	 * Writes the restart marker file, starts ModeSelectActivity as a fresh task, then kills the
	 * current process so the app comes back clean.
	 */
	public void restartApp() {
		//创建标志位//
		   GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
		   // CLEAR_TASK together with NEW_TASK clears any existing back stack for the new start.
		   Intent mStartActivity = new Intent(mInstance,ModeSelectActivity.class);
		        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mInstance.startActivity(mStartActivity);
		        // Killing the process right after startActivity lets the system start the activity
		        // in a new process.
		        android.os.Process.killProcess(android.os.Process.myPid());    
		  }
	
	public String getDeviceId_2()
	{
		// 优先取手机设备号 IMEI，取不到时用WiFi的MAC地址
		String msgDeviceId = ((TelephonyManager)getInstance().getSystemService(TELEPHONY_SERVICE)).getDeviceId();

		if (msgDeviceId == null)
		{
			WifiManager locationWifi = (WifiManager)getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			msgDeviceId = locationWifi.getConnectionInfo().getMacAddress();
		}
		
		return msgDeviceId;
	}
	
	public String getUMengId()
	{
		return getResources().getString(R.string.umengstorename);
	}
	
	/**
	 * Increments the "logintime" counter in the "apkinformation" preferences on a background
	 * thread; every exception is swallowed.
	 */
	public void updatedate(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Mode 0 is private mode.
					SharedPreferences prFile=getSharedPreferences("apkinformation", 0);
					
					// A missing counter starts at 0, so the first launch stores 1.
					int n_logintime = prFile.getInt("logintime", 0);
					n_logintime ++;
					
					String mDeviceId = getDeviceId_2();
					String mPhoneType = Build.MODEL;

					String mVersionName = "";

					PackageInfo pinfo;
					try {
						pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						mVersionName = pinfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					SharedPreferences.Editor ed = prFile.edit();
					ed.putInt("logintime", n_logintime);
					
					// commit() writes synchronously, which is acceptable on this worker thread.
					ed.commit();
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Starts the location source again if it exists; same effect as startGaoDeLocation without the
	 * log line.
	 */
	public void restartGaoDeLocation() {
		if (mGenLocation != null) {
			mGenLocation.startLocation();
		}
	}

	/**
	 * Starts the location source; does nothing before initApplication created it.
	 */
	public void startGaoDeLocation() {
		saveLog("MyApp startGaoDeLocation restartLocation" , "locationset.log");
		if (mGenLocation != null) {
			mGenLocation.startLocation();
		}
	}

	/**
	 * Stops location updates; the source object is kept for a later start.
	 */
	public void stopGaoDeLocation() {
		if (mGenLocation != null) {
			mGenLocation.stopLocation();
		}
	}


	/**
	 * The filter repeats the values of ACTION_BUTTON and Upload_Broadcast as literals, so changing
	 * a constant means changing these strings too.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Action string matching the PendingIntent built in showButtonNotify.
        intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);
	}
	
	/**
	 * True when the package is known to the package manager; a null or empty name returns false
	 * without a lookup.
	 */
	public boolean checkPackage(String pagName) {
		if (pagName == null || "".equals(pagName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
			getInstance().getPackageManager().getApplicationInfo(pagName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Fetches the notification manager only once; later calls keep the same object.
	 */
	private void initService(){
		if(mNotificationManager == null) {
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	/**
	 * Makes sure the manager exists before handing it out.
	 */
	public NotificationManager getNotificationManager()
	{
		initService();
		return mNotificationManager;
	}

	/**
	 * Relies on initService having run during startup.
	 */
	public void clearNotify(int notifyId){
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * Offline (status 0) cancels every notification of the app; online cancels only the play
	 * notification, so the upload notification stays visible.
	 */
	public void clearAllNotify()
	{
		// The network probe decides how much is cleared.
		if(checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		}else
			clearNotify(autoPlayNotifyId);
	}

	/**
	 * PendingIntent around an empty Intent with request code 1, so tapping the notification opens
	 * nothing.
	 */
	public PendingIntent getDefalutIntent(int flags){
		return PendingIntent.getActivity(this, 1, new Intent(), flags);
	}

	/**
	 * Null until initApplication has run in onCreate.
	 */
	public static MyApp getInstance() {
		return mInstance;
	}
	
	 /**
	  * Requests a garbage collection after the framework's handling.
	  */
	 @Override
	 public void onLowMemory() {
	   super.onLowMemory();
	   System.gc();
	 }


    /**
     * Shutdown order: asset bitmaps, notifications, speech engine, floating window, effect player,
     * shake listener, location, Wi-Fi locator, then the buffered log is flushed.
     */
    public void quitApplication() {
    	// Frees bitmaps cached from assets before anything else is torn down.
    	ImageUtil.clearAssetsBitmap();

    	clearAllNotify();

		// The speech engine is destroyed and the reference cleared, so getTtsService would fetch
		// the service again afterwards.
		if(mTtsServcie != null){
			mTtsServcie.SpeechDestroy();
			mTtsServcie = null;
		}

		stopFloatWindowService();


		RingPlayer.getShareRingPlayer().pausePlayback();

		//震动监听
		stopShakeListener();
		// Assumes initApplication created the location source.
		mGenLocation.clear();
		stopWifiLocation();
		// Flushes the shared StringBuffer to log.txt when debug logging is on.
		saveLog();
    }

	/**
	 * Pattern entries alternate off and on times in milliseconds: wait 100, vibrate 50, wait 100,
	 * vibrate 50; -1 means no repeat.
	 */
	public void startNewVibrato() {
		// Uses the vibrator obtained in initApplication.
		mVibrator.vibrate(new long[] { 100, 50, 100, 50, }, -1);
	}

	/**
	 * True when the last exit code shows the custom guide mode was quit, or when the main activity
	 * for the current mode is the base of a running task.
	 */
	public boolean isExistMainActivity()
	{
		saveLog("isExistMainActivity ...", "alog.txt");

		Class<?> clzMain = null;

		// Exit codes of two characters or fewer are not checked.
		String exitCode = OtherAppUtil.getLastExitCode();
		// Only longer codes are passed to ConfigReader.isQuitCustomGuideMode.
		if(exitCode != null && exitCode.length() > 2)
		{
			if(ConfigReader.isQuitCustomGuideMode(exitCode))
			{
				saveLog("isExistMainActivity exitCode="+exitCode, "alog.txt");
				return true;
			}
		}

		// Custom guide mode uses the landscape main activity, otherwise the portrait one.
		if(ConfigReader.isCustomGuideMode())
		{
			clzMain = MainActivityLandscape.class;
		}
		else
		{
			clzMain = MainActivity.class;
		}
		return isExistMainActivity(clzMain);
	}

	/**
	 * Checks whether the given activity is the base activity of one of the ten most recent tasks;
	 * false when the activity cannot be resolved.
	 */
	private boolean isExistMainActivity(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		// resolveActivity returns null when no such component is installed.
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean flag = false;
		if (cmpName != null)
		{ // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Only the ten most recent tasks are inspected.
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获得当前运行的task
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList)
			{
				if (taskInfo.baseActivity.equals(cmpName))
				{ // 说明它已经启动了
					flag = true;
					break; // 跳出循环，优化效率
				}
			}
		}

		saveLog("isExistMainActivity flag="+flag, "alog.txt");

		return flag;
	}


	/**
	 * True when one of up to 100 running tasks has this package as its top or base activity.
	 */
	public boolean isAppaLive() {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) this
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
		String MY_PKG_NAME =this.getApplicationContext().getPackageName();//App包名
		for (ActivityManager.RunningTaskInfo amTaskInfo : runningTaskInfos) {
			if (amTaskInfo.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| amTaskInfo.baseActivity.getPackageName().equals(
					MY_PKG_NAME)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts myService with the application context.
	 */
	public void startMyService() {
		startService(new Intent(getApplicationContext(), myService.class));
	}

	/**
	 * Records the screen to return to; getLastEnterClass reads it.
	 */
	public void setLastEnterClass(Class<?> lastEnterClass){
		this.lastEnterClass = lastEnterClass;
	}
	/**
	 * When nothing was recorded, MainActivity is stored and returned.
	 */
	public Class<?> getLastEnterClass(){
		if(lastEnterClass == null){
			lastEnterClass = MainActivity.class;
		}
		return lastEnterClass;
	}
	/**
	 * Returns to ModeSelectActivity, reusing an existing instance on top of the stack and clearing
	 * any activities above it.
	 */
	public void startSpActivity(){
		Intent intent = new Intent(getApplicationContext(), ModeSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getApplicationContext().startActivity(intent);
	}
	/**
	 * isStartService prevents repeated start calls while the service is marked as running.
	 */
	public void startFloatWindowService(){
		if(!isStartService){
			isStartService = true;
			startService(new Intent(getApplicationContext(), FloatWindowService.class));
		}
	}
	/**
	 * Resets the flag before stopping so a later start goes through.
	 */
	public void stopFloatWindowService(){
		isStartService = false;
		stopService(new Intent(getApplicationContext(), FloatWindowService.class));
	}


	/**
	 * Index of the current play tag in pointTagList, or -1 when there is none.
	 */
	public synchronized int getPlayIndex(){
		return getPlayIndex(currnetPointTag);
	}

	/**
	 * Matches by tag id, so an equal tag from another list is found too.
	 */
	public synchronized int getPlayIndex(PointTag pt){
		int index = -1;
		if(pt != null){
			for(int i=0;i<pointTagList.size();i++){
				if(pointTagList.get(i).getTagId()==pt.getTagId()){
					return i;
				}
			}
		}
		return index;
	}
	/**
	 * 自动播放时更新播放列表，并在条件满足时开始播放第一个有效的点
	 *
	 * @param pointPlayListIn 新的播放列表
	 * @return 是否开始了播放
	 */
	public boolean updatePlayList(ArrayList<PointTag> pointPlayListIn) {

		// Null or empty input returns false and leaves pointTagList unchanged.
		if(pointPlayListIn != null && pointPlayListIn.size() >= 1) {
			//只有自动播放的情况下才有listPoint的更新。 
			if(!getAutoPlayMarker()){
				// Auto-play disabled in preferences: the list is not stored and nothing plays.
				return false;
			}

			// The shared list is replaced in place, so readers keep the same list object.
			pointTagList.clear();
			pointTagList.addAll(pointPlayListIn);

			//正在播放且为连续播放模式时不打断
			if (isMediaPlaying()) {
				// In continuous mode a playing item is never interrupted.
				if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCONTINUE) {
					return false;
				}
			}

			// Reached when nothing plays, or when the mode allows interruption.
			saveLog("updatePlayList() called 2  TtsServcie \u53ef\u4ee5\u64ad\u653e", "Logsort.txt");

			// 跳过已播报或当前网络下无法播报的点，并受个数限制
			int index = getValidPlayIndex(pointTagList);
			saveLog("updatePlayList()  index="+index+" DefinitionAdvPara.maxSpotNum="+DefinitionAdvPara.maxSpotNum,"Logsort.txt");

			// The chosen item must be among the first maxSpotNum entries; -1 or any later index
			// plays nothing.
			if(index<0 || index>=DefinitionAdvPara.maxSpotNum) {
				return false;
			}else{

				// If still playing, interruption also requires shouldIContinue to prefer the new
				// item.
				if(isMediaPlaying()){
					if(ConfigReader.getAutoPlayMode() == ConfigReader.AUTOPLAYCONTINUE){
						return false;
					}
					// Interrupts only when the candidate is a different spot at least as close as
					// the one playing.
					if(!shouldIContinue(pointTagList.get(index), currnetPointTag)){
						return false;
					}
				}


				// Playback starts only after the user has entered the guide screen.
				if(!GuideManager.getInstance().getIsEnterGuideUI()){
					return false;
				}
				// startPlay still refuses when the same tag is already current.
				return startPlay(index);
			}
		}
		return false;
	}

	//判断是否用将要播放的点打断正在播放的点
	private static boolean shouldIContinue(PointTag pt , PointTag ptPlaying){

		// Without both tags there is nothing to compare, so the current item keeps playing.
		if(pt == null ||  ptPlaying == null){
			return false;
		}

		//不要影响正在播放的同一个 Spot
		if(pointTagList.equals(ptPlaying)){
			return false;
		}

		// A coordinate within 0.01 of zero means no usable fix.
		GeoCoordinate location = GlobalParam.getInstance().getLocationRough();
		saveLog("\u6211\u7684\u4f4d\u7f6e = " + location.getLatitude() + "\u3000" + location.getLongitude(), "LogPT.txt");
		// Without a fix the current item is kept.
		if(Math.abs(location.getLatitude())<0.01 || Math.abs(location .getLongitude())<0.01){
			return false;
		}

		//正在播放
		ITourData dataPlaying = TourDataTool.getCompleteTourDataForId(ptPlaying.getTagId());

		//将要播放的
		ITourData data = TourDataTool.getCompleteTourDataForId(pt.getTagId());

		// Only spots (type 3) may be interrupted.
		if(dataPlaying == null || dataPlaying.getTourType()!= 3){
			return false;
		}


		if(data == null || data.getTourType()!= 3){
			return false;
		}

		// Same name counts as the same spot and does not interrupt.
		if(data.getTourName().equals(dataPlaying.getTourName())){
			return false;
		}


		// Both distances are measured from the same rough fix.
		double distPlaying = dataPlaying.getToSelfDistance(location.getLatitude() ,location.getLongitude());
		double dist = data.getToSelfDistance(location.getLatitude() ,location.getLongitude());

		//当前播放的 距离 小的优先级比较高, 大值不受影响
		if( distPlaying >=  dist ){
			// Example: playing spot at 80 m, candidate at 60 m: 80 ≥ 60, so the candidate takes
			// over; equal distances also switch.
			return true;
		}

		return false;
	}

	/**
	 * Forces the TTS, effect player and play lock to state 0 so every playing check reads idle.
	 */
	public static void setMediaPlayStatusOffline(){
		getInstance().getTtsService().setPlayStatus(0,"setMediaPlayStatusOffline");
		RingPlayer.getShareRingPlayer().setPlayStatus(0,"setMediaPlayStatusOffline");
		GlobalParam.playLock.setState(0, "setMediaPlayStatusOffline()");
	}


	/**
	 * True when TTS or the effect player reports status 1 or the play lock is in state 1; the
	 * three values are also written to logcat.
	 */
	public static boolean isNowMediaPlaying(){

		Log.e("CheckLog", "TtsServcie().getPlayStatus()== " + (TtsService.getInstance().getPlayStatus() == 1) + "  = " +TtsService.getInstance().getPlayStatus());

		Log.e("CheckLog", "RingPlayer getPlayStatus() ==   " + (RingPlayer.getShareRingPlayer().getPlayStatus() == 1) + " = " + RingPlayer.getShareRingPlayer().getPlayStatus());

		Log.e("CheckLog", "playLock.getState() ==  " + (GlobalParam.playLock.getState() == 1) + " = " + GlobalParam.playLock.getState());
		// Unlike isMediaPlaying, play lock state 4 does not count here.
		return TtsService.getInstance().getPlayStatus()==1
				||RingPlayer.getShareRingPlayer().getPlayStatus()==1
				||GlobalParam.playLock.getState() == 1;
	}

	/**
	 * Broader busy test used by the auto-play modes: it also counts play lock state 4, so a
	 * narration being set up blocks new ones.
	 */
	public static boolean isMediaPlaying() {
		saveLog("MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE" + (TtsService.getInstance().getState() == 1), "autoTourControl.log");
		saveLog("RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE" + (RingPlayer.getShareRingPlayer().state() == 1), "autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE" + (GlobalParam.playLock.getState() == 4), "autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE" + (GlobalParam.playLock.getState() == 1), "autoTourControl.log");
		
		// Any one of the four conditions means busy.
		return TtsService.getInstance().getPlayStatus()==1
				||RingPlayer.getShareRingPlayer().getPlayStatus()==1
				||GlobalParam.playLock.getState() == 4
				||GlobalParam.playLock.getState() == 1;
	}


	public synchronized void updateFloatWindow() {
	}

	/**
	 * 播放列表中从0开始的第 index 个点
	 */
	public synchronized boolean startPlay(int index) {

		// Out-of-range indexes return false without changing state.
		if(index >= 0 && index <pointTagList.size()){
			saveLog("startPlay called index= " + index, "Logsort.txt");
			PointTag mPointTag = pointTagList.get(index);
			saveLog("mPointTag = " +mPointTag.getPlayName()  + " " +mPointTag.getDist(), "Logsort.txt");

			for(int i=0;i<pointTagList.size();i++){
				PointTag szz = pointTagList.get(i);
				saveLog(" i = " + i + " " +szz.getPlayName()  + " " +szz.getDist(), "Logsort.txt");
			}

			// The same tag as the one started last is not restarted.
			if(currnetPointTag != null && currnetPointTag.isEqualTo(mPointTag)){
				return false;
			}

			// Recorded before the data is checked, so a refused start still counts as current for
			// the next comparison.
			currnetPointTag = mPointTag;

			saveLog("mPointTag.getTagId()=" + mPointTag.getTagId(), "Logsort.txt");

			// Complete data by tag id; null means not loaded.
			ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
			if (td != null) {

				// 非walkMode 时，父亲是城市且尚未播报过的，先播放父亲

				if(td.getParentType()==0  && !GlobalParam.isWalkMode()){

					saveLog("\u7236\u4eb2\u662f\u57ce\u5e02\uff0c \u5b83\u53eb  name=" + td.getTourName() + " " + td.getTourId() +" "+td.getTourType(), "Logsortcity.txt");
					// Outside walk mode a spot whose parent is a city first narrates the city,
					// unless that city already has a tag.
					ITourData parentitem = TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());

					//是否解析出来，是否播放过
					if (parentitem == null) {
						return false;
					}

					// A recorded tag for the city means it was already narrated.
					PointTag parenttag  = GlobalParam.getInstance().getPointTag(parentitem.getParentId(), parentitem.getTourName());

					saveLog("1 city \u4f18\u5148\uff0c \u5148\u64ad\u653e\u4e86 city name=" + parentitem.getTourName() , "Logsortcity.txt");

					// The city replaces the spot for this start; the spot stays the current tag.
					if(parenttag == null){
						saveLog("2 city \u4f18\u5148\uff0c \u5148\u64ad\u653e\u4e86 city name=" + parentitem.getTourName() , "Logsortcity.txt");
						td = parentitem;
					}
				}

				// Content that needs online TTS while offline triggers a warning and is not
				// started.
				if (ThreeNetWorkCondition(td)) {
					saveLog("startPlay \u8baf\u98de\u5728\u7ebf\u64ad\u62a5\uff0c\u4f46\u6ca1\u6709\u7f51\u7edc\uff0c****\u8df3\u8fc7\u64ad\u653e " + mPointTag.getPlayName(), "Logsort.txt");
					sendNetworkWarningMsg(td);
					return false;
				}

				appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
				saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");


				saveLog("\u5f00\u59cb\u64ad\u62a5\uff1a" + td.getTourName(), "Logsort.txt");
				saveLogAbsolute("\u5f00\u59cb\u64ad\u62a5\uff1a" + td.getTourName(), "autoTourControl.log");
				// Starts playback with position 0.0 in mode 1.
				MyApp.getInstance().getTtsService().chooseStartPlay(td, 0.0F, 1);

				saveLog("addPointTag called", "Logsort.txt");

				return true;
			} else {
				// No data for the tag; a no-data warning is broadcast when offline unless
				// disabled.
				saveLog("addPointTag td == null", "Logsort.txt");

				//数据不可用且网络不可用时，未设置不再提示则广播提示
				int result = checkNetworkStatus();
				// Status 1 or 2 means a network is present, so no warning is needed.
				if(result != 1 && result != 2){
					if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
						Intent intent = new Intent("Guide_no_network_for_data");
						intent.putExtra("playname", mPointTag.getPlayName());
						MyApp.getInstance().sendBroadcast(intent);
					}
				}
				return false;
			}
		}else{
			return false;
		}
	}


	/**
	 * Returns the index of the first untagged item whose data is loaded and can be played with the
	 * current network, or -1. Untagged items blocked by the network are remembered, and when none
	 * is playable a warning is sent for the last of them if its index is below maxSpotNum.
	 * Example: [A tagged, B blocked, C playable] gives 2.
	 */
	public synchronized int getValidPlayIndex(ArrayList<PointTag> pointPlayListIn) {


		ITourData tdb = null;
		// Declared outside the loop so its final value tells whether the loop broke early.
		int index = 0;
		// Index of the last item blocked only by the network, or -1.
		int index_valid = -1;
		saveLog("getValidPlayIndex pointPlayListIn.size() = " + pointPlayListIn.size() , "Logsort.txt");


		// Runs to the end unless a playable item breaks out.
		for (; index < pointPlayListIn.size(); index++) {
			PointTag mPointTag = pointPlayListIn.get(index);
			saveLog(index + " getValidPlayIndex mPointTag = " +mPointTag.getPlayName()  + " " +mPointTag.getDist(), "Logsort.txt");

			//是否播报过
			PointTag pt =  GlobalParam.getInstance().getPointTag(mPointTag.getParentId(),mPointTag.getPlayName());
			// Tagged items were already played and are skipped.
			if(pt!=null){
				saveLog("getValidPlayIndex mPointTag = " +mPointTag.getPlayName()  + "  \u5df2\u7ecf\u64ad\u62a5\u7684\uff0c\u5c31\u4e0d\u8981\u53c2\u4e0e\u4e86", "Logsort.txt");
				continue;
			}

			// Items whose data is not loaded are skipped silently.
			ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
			if (td != null) {
				// ThreeNetWorkCondition false means this item can play now.
				if(!ThreeNetWorkCondition(td)){
					break;
				}
				//当前网络下无法播报的点，记下来用于提示
				index_valid = index;
				tdb = td;
			}
		}
		// Finishing the loop without a break means no playable item.
		if (index >= pointPlayListIn.size()) {
			index = -1;
		}

		saveLog("----\u300b final index = " + index , "Logsort.txt");
		// The warning is sent only when nothing is playable and a blocked item sits within the
		// first maxSpotNum entries.
		if(index <0 && index_valid>=0 && index_valid<DefinitionAdvPara.maxSpotNum){
			sendNetworkWarningMsg(tdb);
		}


		return index;
	}


	/**
	 * Builds the ongoing play notification for a spot: icon, distance, name and a play/stop
	 * button, with a tap opening the map screen. The first upDataSeekBar call posts it and starts
	 * the 200 ms refresh loop; null shows nothing after clearing.
	 */
	public void showButtonNotify(SpotPlace curSpotPlace) {
		// Existing notifications are cleared first, following clearAllNotify's network rule.
		MyApp.getInstance().clearAllNotify();
		this.curSpotPlace = curSpotPlace;
		if(this.curSpotPlace == null)
			return;

		// Enables the refresh loop that upDataSeekBar continues.
		mStopUiUpdate = false;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				MyApp.getInstance());

		mRemoteViews = new RemoteViews(MyApp.getInstance().getPackageName(),
				R.layout.view_custom_button_small);
		// The icon path is tried as is, then with ".jpg" appended.
		String bpath = this.curSpotPlace.getSpotIconPath();
		if(!FileUtil.fileExist(bpath)){
			bpath+=".jpg";
		}
		// When neither file exists the previous bmpNotify, possibly null, is shown.
		if(FileUtil.fileExist(bpath)) {
			bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(bpath);
		}
		// Sets whatever bitmap bmpNotify currently holds.
		mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
		// Distance read before updateDistance, so the first text shows the earlier value until the
		// next refresh.
		int dist = curSpotPlace.getToDist();
		this.curSpotPlace.updateDistance();
		mRemoteViews.setTextViewText(R.id.tv_space,
				OtherUtil.FormatDistanceNew(dist, "1"));
		mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getTourName());

		// On system version 9 or lower the button row is hidden.
		if(BaseTools.getSystemVersion() <= 9){
			//低版本隐藏按钮
			mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
		}else{
			mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);
		}

		// Request code 2 and FLAG_UPDATE_CURRENT keep one button intent whose extras are replaced
		// on each call.
		Intent buttonIntent = new Intent("com.notifications.intent.action.ButtonClick");
		buttonIntent.putExtra("ButtonId", 2);
		PendingIntent intent_play = PendingIntent.getBroadcast(
				MyApp.getInstance(), 2, buttonIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_play);


		// SINGLE_TOP brings an existing map screen forward instead of stacking a new one.
		Intent intent = new Intent(getApplicationContext(),
				NewGuidMapActivity_SdkMapNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent_notify = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Ongoing and high priority so the notification stays visible and cannot be swiped away.
		builder.setContent(mRemoteViews).setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(true)
				.setSmallIcon(R.drawable.icon).setContentIntent(intent_notify);
		notify = builder.build();
		// The flags are set directly on the built notification in addition to the builder's
		// ongoing setting.
		notify.flags = Notification.FLAG_ONGOING_EVENT;
		notify.contentView = mRemoteViews;
		// Posts the notification and starts the refresh loop.
		upDataSeekBar();
	}

	/**
	 * Refreshes the time and distance texts, schedules itself again in 200 ms and reposts the
	 * notification. It needs mRemoteViews and notify from showButtonNotify.
	 */
	private void upDataSeekBar() {
		String timestr;
		// Play mode 2 takes progress from RingPlayer; any other mode takes TTS timers.
		if (PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey) != 2) {
			String sumtimestr = MyApp.getInstance().getTtsService().getDisplaySumPlayTimer();
			timestr = MyApp.getInstance().getTtsService().getDisplayPlayTimer();
			// A total is appended only when it is not empty, giving "elapsed/total".
			if (sumtimestr.length() > 0)
				timestr = timestr + "/" + sumtimestr;
			
			mRemoteViews.setTextViewText(R.id.tv_alltime,timestr);
		} else{
			// RingPlayer supplies its own progress text.
			mRemoteViews.setTextViewText(R.id.tv_alltime, RingPlayer.getShareRingPlayer().getPlayProgress() );
		}
		if(curSpotPlace!=null)
		mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(curSpotPlace.getToDist(), "1"));
		// Scheduled before posting, so the loop continues until mUpdateSeekBar sees mStopUiUpdate.
		nHandler.postDelayed(mUpdateSeekBar , 200);
		// Reposting under the same id updates the existing notification in place.
		mNotificationManager.notify(autoPlayNotifyId, notify);
	}

	/**
	 * Base settings for the upload notification, which is not ongoing and opens the empty default
	 * intent.
	 */
	private void initNotify() {
		uploadBuilder = new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0))
				 .setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.drawable.icon);
	}
	/**
	 * Shows an indeterminate progress bar under the upload id, creating the builder on first use.
	 */
	public void showProgressNotify(){
		if(uploadBuilder == null){
			initNotify();
		}
		uploadBuilder.setContentTitle("Upload ...")
				.setContentText("")
				.setTicker("Start Upload...");
		// Max 0 and current 0 with indeterminate true show an animated bar without a value.
		uploadBuilder.setProgress(0,0,true);
		mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
	}

	/**
	 * Switches to a determinate bar with max 100; for example 45 shows the bar at 45 with text
	 * "45%".
	 */
	private void uploadNotifyUpdate(int progress){
		uploadBuilder.setProgress(100,progress,false);
		uploadBuilder.setContentText(progress+"%");
		mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
	}
	/**
	 * Tag last started by startPlay, read under the same lock.
	 */
	public synchronized PointTag getPlayPointTag(){
		return currnetPointTag;
	}


	/**
	 * Tells the web interface to move on to the next auto-play item.
	 */
	public synchronized void autoPlayNextChange() {

		Intent intent = new Intent("WEB_INTERFACE_EVNET");
		intent.putExtra("WEBINFTERFACE_TYPE", TourWebAppInterface.ACTION_TYPE_APP_AUTO_NEXT_PLAY);
		MyApp.getInstance().sendBroadcast(intent);
	}

	// 自由播放的结束
	public synchronized void appPlayFinish() {
		// Tells the web interface that playback finished, then stops the refresh loop and clears
		// notifications.
		Intent intent = new Intent("WEB_INTERFACE_EVNET");
		intent.putExtra("WEBINFTERFACE_TYPE", TourWebAppInterface.ACTION_TYPE_APP_PLAY_FINISH);
		MyApp.getInstance().sendBroadcast(intent);
		// Stops the notification refresh at its next tick.
		mStopUiUpdate=true;
		clearAllNotify();
	}


	/**
	 * Auto-play switch in the "ifremind" preferences; enabled by default, and updatePlayList
	 * checks it before storing a list.
	 */
	public boolean getAutoPlayMarker(){
		return MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("remind_radio", true);
	}

	/**
	 * Scene auto dialog flag, false by default; stored under the key spelled "scene_auto_dialot".
	 */
	public boolean getSceneAutoDialog(){
		return MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("scene_auto_dialot", false);
	}

	/**
	 * commit() writes synchronously, so the value is stored when this returns.
	 */
	public void setSceneAutoDialot(boolean showAutoScene) {
		SharedPreferences.Editor editor = MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.edit();
		editor.putBoolean("scene_auto_dialot", showAutoScene);
		editor.commit();
	}

	/**
	 * Switch for centring the map on auto-play markers, off by default.
	 */
	public boolean getAutoPlayMarkerCenterSwitch() {
		return MyApp.getInstance().getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("AutoPlayMarkerCenterSwitch", false);

	}

	/**
	 * Stored under "AutoPlayMarkerCenterSwitch" in the same "ifremind" file.
	 */
	public void setAutoPlayMarkerCenterSwitch(boolean bchecked) {
		SharedPreferences.Editor editor = MyApp.getInstance().getSharedPreferences(
				"ifremind", MODE_PRIVATE).edit();
		editor.putBoolean("AutoPlayMarkerCenterSwitch", bchecked);
		editor.commit();
	}

	//【功能】获取导览设置是否显示弹框
	public boolean getGuideDialog() {
		// Stored under the key "guide_dialot"; false when never set.
		return MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("guide_dialot", false);
	}

	//【功能】设置导览是否显示弹框
	public void setGuideDialog(boolean showGuideDialog) {
		// Written with commit() under "guide_dialot".
		SharedPreferences.Editor editor = MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.edit();
		editor.putBoolean("guide_dialot", showGuideDialog);
		editor.commit();
	}

	/**
	 * Decodes an asset image and returns a mutable ARGB_8888 copy, or null on any failure.
	 */
	public static Bitmap getAssetImage(String sPath) {
		AssetManager am = MyApp.getInstance().getAssets();
		Bitmap bmp = null;
		InputStream istr = null;
		try {
			// A missing asset throws here and the method returns null.
			istr = am.open(sPath);
			if(istr!=null){
				// decodeStream returns null for undecodable data; the copy then throws and is
				// caught, so the result stays null.
				bmp = BitmapFactory.decodeStream(istr)
						.copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (Exception e) {
			// 读取失败时返回 null
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (Exception e) {
				}
			}
		}
		return bmp;

	}

	/*****************************************************************
	 * 【功能】解压 assets 中的资源包
	 ******************************************************************/
	public static void resourceUnzip() {
		// Unpacks resource.zip into the resource folder, then guide.zip into AUDIOTOUR_PATH, then
		// places a .nomedia marker in the HTML image folder.
		AssetManager am = MyApp.getInstance().getAssets();
		InputStream is=null;
		try {
			is = am.open("resource.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing resource.zip is printed and skipped, and guide.zip is still handled.
		if (is != null)
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());

		// guide.zip goes through the same helper, which closes its stream.
		unzipToMainFolder("guide.zip");
		DefinitionAdv.createNoMedia(DefinitionAdv.getHtmlImagePath());
	}

	/**
	 * Unpacks one asset zip into AUDIOTOUR_PATH; a missing asset is printed and skipped.
	 */
	public static void unzipToMainFolder (String zipFile) {
		AssetManager am = MyApp.getInstance().getAssets();
		InputStream is=null;
		try {
			is = am.open(zipFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The stream is closed after unpacking.
		if (is != null)
			ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
		if (is != null)
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/* Get the Current activity name */
	public String getRunningActivityName() {
		// Class name of the top activity in the most recent task.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningActivities = manager.getRunningTasks(1);
		// Needs at least one running task, or get(0) throws.
		String activityName = runningActivities.get(0).topActivity.getClassName();
		return activityName;
	}

	// Angle in degrees from the center point to the given point
	public static double azimuthAngle(double centerlon, double centerlat, double prelon, double prelat) {
		// Off both axes, the result is a clockwise bearing from north in degrees: dx = dy > 0
		// gives atan(1) = 45°, and dx > 0 with dy = −dx gives 90 + 45 = 135°.
		double angle = 0.0;
		double dx = prelon - centerlon;
		double dy = prelat - centerlat;
		if (prelon == centerlon) {
			if (prelat == centerlat) {
				angle = 0.0;
			} else if (prelat < centerlat) {
				angle = Math.PI * 3 / 2;
			} else {
				angle = Math.PI / 2;
			}
		} else if (prelon > centerlon && prelat > centerlat) {
			// North-east quadrant: atan(dx/dy) measures from north towards east.
			angle = Math.atan(dx / dy);
		} else if (prelon > centerlon && prelat < centerlat) {
			angle = Math.PI / 2 + Math.atan(-dy / dx);
		} else if (prelon < centerlon && prelat < centerlat) {
			angle = Math.PI + Math.atan(dx / dy);
		} else if (prelon < centerlon && prelat > centerlat) {
			angle = Math.PI * 3 / 2 + Math.atan(dy / -dx);
		}
		// Radians are converted to degrees.
		return (angle * 180 / Math.PI);
	}

	/**
	 * Current time as HH:mm:ss, for example "14:03:22".
	 */
	public static String getTimeShort() {
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	/**
	 * Appends the whole shared buffer to log.txt when debug logging is on; the buffer is not
	 * cleared afterwards.
	 */
	public static void saveLog() {
		if (!DefinitionAdv.getDebugStatus()) {
			return;
		}
		try {
			// Log files go under DefinitionAdv's foot folder.
			String filePath = DefinitionAdv.getFootfolder() + "log.txt";
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(sb.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as saveLog with the arguments swapped: the path comes first here.
	 */
	public static void Log(String path, String str) {
		saveLog(str, path);
	}

	/**
	 * Writes to log.txt in the foot folder.
	 */
	public static void saveLog(String str) {
		saveLog(str, "log.txt");
	}

	/**
	 * Main logger: when debug is on, prefixes time and milliseconds, echoes the line to logcat
	 * with the file name as tag, and appends it with CRLF to the file in the foot folder. Each
	 * call opens and closes the file.
	 */
	public static void saveLog(String str, String path) {
		if (!DefinitionAdv.getDebugStatus()) {
			return;
		}
		if (path.equalsIgnoreCase("") && path.equals("autoTourControl.log")) {
			return;
		}
		// Example line: "14:03:22  <millis> text".
		String line = LogWithDate(str);
		// Logged at error level so lines stand out in logcat.
		Log.e(path, line);
		try {
			// path is a file name relative to the foot folder, not a full path.
			String filePath = DefinitionAdv.getFootfolder() + path;
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(line + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to an absolute path with no debug check and no time prefix.
	 */
	public static void append(String str, String path) {
		try {
			FileWriter writer = new FileWriter(path, true);
			writer.write(str + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the orientation sensor list once and caches whether any such sensor exists.
	 */
	public boolean withCompass() {
		// Later calls return the cached answer.
		if (!bCompassSet) {
			SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			bCompass = sensors != null && sensors.size() > 0;
			bCompassSet = true;
		}
		return bCompass;
	}


	/**
	 * Finds this app's process among running processes and reports true when it is not foreground;
	 * false when the process is not listed.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
			// Matched by process name equal to the package name.
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Loge and Logv both append ".txt" to the name and go through the debug-gated saveLog.
	 */
	public static void Loge(String path, String str) {
		saveLog(str, path + ".txt");
	}

	public static void Logv(String path, String str) {
		saveLog(str, path + ".txt");
	}

	/**
	 * Timestamped append to an absolute path, written even with debug off.
	 */
	public static void saveLogWithPath(String str, String path) {
		String line = LogWithDate(str);
		try {
			FileWriter writer = new FileWriter(path, true);
			writer.write(line + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the HH:mm:ss time and DateUtil's millisecond value in front of the text.
	 */
	public static String LogWithDate(String str) {
		return getTimeShort() + "  " + DateUtil.getMillis() + " " + str;
	}


	/**
	 * Only the first call sets the start time and marker; later calls keep them.
	 */
	public static void initLogAbsolute(String marker) {
		if (lAbsolute == 0) {
			lAbsolute = System.currentTimeMillis();
			currentMarker = marker;
		}
	}

	/**
	 * Writes with no debug check. After initLogAbsolute, lines start with the marker and elapsed
	 * milliseconds, for example "boot 1500ms text" when started 1.5 s earlier.
	 */
	public static void saveLogAbsolute(String str, String path) {
		String prefix = "";
		// Before initLogAbsolute, lAbsolute is 0 and no prefix is added.
		if (lAbsolute > 0) {
			long elapsed = System.currentTimeMillis() - lAbsolute;
			prefix = currentMarker + " " + elapsed + "ms ";
		}
		// Echoed at verbose level with the file name as tag.
		Log.v(path, str);
		try {
			String filePath = DefinitionAdv.getFootfolder() + path;
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(LogWithDate(prefix + str) + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds its own time and milliseconds, and saveLog adds another prefix, so such lines carry the
	 * time twice.
	 */
	public static void appendLogContext(String line) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + line + "\r\n");
	}

	/**
	 * Same as above, written to the given file.
	 */
	public static void appendLogContext(String line, String file) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + line + "\r\n", file);
	}

	/**
	 * Debug-gated log in other_log.txt with only the time prefix.
	 */
	public static void saveOtherLog(String str) {
		if (!DefinitionAdv.getDebugStatus()) {
			return;
		}
		Log.v("test", str);
		try {
			String filePath = DefinitionAdv.getFootfolder() + "other_log.txt";
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(getTimeShort() + "  " + str + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debug-gated GPS log in gps_log.txt with only the time prefix.
	 */
	public static void saveGPSLog(String str) {
		if (!DefinitionAdv.getDebugStatus()) {
			return;
		}
		try {
			String filePath = DefinitionAdv.getFootfolder() + "gps_log.txt";
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(getTimeShort() + "  " + str + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the raw text with no prefix and no debug check.
	 */
	public static void testSaveLog(String str, String path) {
		Log.v("test", str);
		try {
			String filePath = DefinitionAdv.getFootfolder() + path;
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(str + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * With the default MAIN: "/sdcard/baiduditutest/" when external storage is mounted, else
	 * "/data/baiduditutest/".
	 */
	public static String GetMainPath() {
		// Hard-coded prefix, used when getExternalStorageState reports MEDIA_MOUNTED.
		String path = "/sdcard" + MAIN + "/";
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			path = "/data" + MAIN + "/";
		}
		return path;
	}

	/**
	 * Joins the strings with "|||" (for example {"a","b"} gives "a|||b") and replaces the user
	 * info file; null writes an empty file.
	 */
	public static void SaveGuestInfo(String[] infos) {
		String userInfoPath = DefinitionAdv.getUserInfoPath();
		String content = "";
		// A separator goes before every element after the first.
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (i > 0) {
					content = content + "|||";
				}
				content = content + infos[i];
			}
		}
		// The old file is deleted first so the content is replaced, not appended.
		FileUtil.delFile(userInfoPath);
		try {
			FileUtil.createFile(userInfoPath, content, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {name, contact}. In app type 2 with a logged-in user these come from the stored
	 * UserObject, using the email when the phone is empty. Otherwise the saved file is split on
	 * "|||", and with fewer than two parts both stay "".
	 */
	public static String[] ReadGuestInfo() {
		String[] infos = {"", ""};
		// App type 2 prefers the logged-in account over the saved file.
		if (GlobalParam.getCurrentAppType() == 2) {
			if (getInstance().isLogin()) {
				UserObject userObject = getInstance().getUserObject();
				infos[0] = userObject.getUser_name();
				String userPhone = userObject.getUser_phone();
				String userEmail = userObject.getUser_email();
				infos[1] = userPhone;
				// An empty phone falls back to the email.
				if (userPhone.equals("")) {
					infos[1] = userEmail;
				}
			} else {
				String userInfoPath = DefinitionAdv.getUserInfoPath();
				String content;
				try {
					content = FileUtil.readTxt(userInfoPath, "utf8", 1);
				} catch (IOException e) {
					e.printStackTrace();
					content = "";
				}
				// The pipes are escaped because split takes a regular expression.
				String[] parts = content.split("\\|\\|\\|");
				// Extra parts beyond the first two are ignored.
				if (parts.length >= 2) {
					infos[0] = parts[0];
					infos[1] = parts[1];
				}
			}
		} else {
			String userInfoPath = DefinitionAdv.getUserInfoPath();
			String content;
			try {
				content = FileUtil.readTxt(userInfoPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
				content = "";
			}
			String[] parts = content.split("\\|\\|\\|");
			if (parts.length >= 2) {
				infos[0] = parts[0];
				infos[1] = parts[1];
			}
		}
		return infos;
	}

	/**
	 * Stores the centre of the main object's bounds as the original location for practice; only
	 * cities and scenes have bounds, so other types store 0, 0. The success toast shows whenever a
	 * fix is ready.
	 */
	public void shiftToMyLocation(Context context) {
		if (GlobalParam.getInstance().locationReady_rough()) {
			ITourData tourData = getInstance().getMainTourData("isTrueAudio");
			if (tourData != null) {
				double lat = 0.0;
				double lng = 0.0;
				// Centre is the midpoint of min and max: bounds 30.0 to 30.2 give 30.1.
				if (objectCompare(tourData, 0)) {
					CityObject city = (CityObject)tourData;
					lat = (city.getMinLat() + city.getMaxLat()) / 2.0;
					lng = (city.getMinLng() + city.getMaxLng()) / 2.0;
				} else if (objectCompare(tourData, 2)) {
					SceneObject scene = (SceneObject)tourData;
					lat = (scene.getMinLat() + scene.getMaxLat()) / 2.0;
					lng = (scene.getMinLng() + scene.getMaxLng()) / 2.0;
				}
				// Runs even when the type matched neither case, storing 0, 0.
				DefinitionAdv.setlocationOriginal(lat, lng);
			}
			// Success depends only on a rough fix being ready.
			Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Banner preference, true by default.
	 */
	public boolean isMainActivityBannerShow() {
		SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isMainActivityBannerShow", true);
	}

	public void setMainActivityBannerShow(boolean isShow) {
		SharedPreferences.Editor editor = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isMainActivityBannerShow", isShow);
		editor.apply();
	}

	/**
	 * For app type 1: false when the main type is 2 or when the main item needs no audio zip
	 * download, otherwise true. For other app types always true.
	 */
	public boolean isTrueAudio() {
		if (GlobalParam.getCurrentAppType() == 1) {
			// Main type 2 never counts as true audio.
			if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
				return false;
			}
			ITourData tourData = getInstance().getMainTourData("isTrueAudio");
			// With no main data the method returns true.
			if (tourData != null && !tourData.isAudioZipNeedDownload()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs the item to be cached; getTourData returns null otherwise, and the call on it then
	 * fails.
	 */
	public boolean isTrueAudio(int id, int type) {
		return getTourData(type, id).isAudioZipNeedDownload();
	}

	public String getResourceString(int resId) {
		return getString(resId);
	}

	/**
	 * Path of the app's cache directory as text.
	 */
	public String getCachePath() {
		String ret = getCacheDir().toString();
		return (ret != null) ? ret : "";
	}

	/**
	 * True when the active network reports isAvailable; false with no active network.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// checkNetWorkConnected below uses isConnectedOrConnecting instead, so the two can differ
		// while a network is being set up.
		return nInfo != null ? nInfo.isAvailable() : false;
	}

	/**
	 * Big-size download through the shared ImageDownloader.
	 */
	public void loadBigImage(String url, ImageView imageView, OnImageDownloadedReturn callback) {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.download(url, imageView, ImageDownloaderClass.big, callback);
	}

	/**
	 * Mid-size download with the downloader's default options.
	 */
	public void loadMidImage(String url, ImageView imageView, OnImageDownloadedReturn callback) {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.download(url, imageView, ImageDownloaderClass.mid, callback);
	}

	/**
	 * Forwards with isForceRefresh false.
	 */
	public void loadMidImageUnlimted(String url, ImageView imageView, OnImageDownloadedReturn callback, boolean isReload) {
		loadMidImageUnlimted(url, imageView, callback, isReload, false);
	}

	public void loadMidImageUnlimted(String url, ImageView imageView, OnImageDownloadedReturn callback, boolean isReload, boolean isForceRefresh) {
		// Only the plain http scheme is matched.
		if (url.startsWith("http://")) {
			// Index 4 past the match is where the 32-character key starts.
			int index = url.indexOf("md5=");
			if (index == -1) {
				ImageDownloader downloader = ImageDownloader.getInstance();
				downloader.downloadUseUrl(url, imageView, ImageDownloaderClass.mid, callback, isReload, isForceRefresh);
			} else {
				index += 4;
				String md5;
				try {
					// substring throws when fewer than 32 characters remain; the key then becomes
					// null.
					md5 = url.substring(index, index + 32);
				} catch (Exception e) {
					e.printStackTrace();
					md5 = null;
				}
				ImageDownloader downloader = ImageDownloader.getInstance();
				downloader.download(md5, imageView, ImageDownloaderClass.mid, callback, isReload, isForceRefresh);
			}
		} else if (url.length() == 32) {
			// A 32-character value is taken as the key itself.
			ImageDownloader downloader = ImageDownloader.getInstance();
			downloader.download(url, imageView, ImageDownloaderClass.mid, callback, isReload, isForceRefresh);
		}
	}

	/**
	 * Reload on, force refresh off.
	 */
	public void loadMidImageUnlimted(String url, ImageView imageView, OnImageDownloadedReturn callback) {
		loadMidImageUnlimted(url, imageView, callback, true, false);
	}

	/**
	 * Reload on, force refresh from the caller.
	 */
	public void loadMidImageUnlimted(String url, ImageView imageView, boolean isForceRefresh, OnImageDownloadedReturn callback) {
		loadMidImageUnlimted(url, imageView, callback, true, isForceRefresh);
	}

	/**
	 * Serializes the user to file "u" in the cache directory and reports a login event; null is
	 * ignored.
	 */
	public void saveUserObject(UserObject u) {
		if (u != null) {
			saveObject(getCacheDir().toString(), "u", u);
			TraceCollection.getInstance().userLoginEvent();
		}
	}

	/**
	 * Null when the file is missing or unreadable.
	 */
	public UserObject getUserObject() {
		return (UserObject)readObject(getCacheDir().toString(), "u");
	}

	/**
	 * Logged in means a readable user file exists.
	 */
	public boolean isLogin() {
		UserObject u = getUserObject();
		return u != null;
	}

	/**
	 * True when the active network is connected or connecting.
	 */
	public boolean checkNetWorkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// A null active network means offline.
		return nInfo != null && nInfo.isConnectedOrConnecting();
	}

	/**
	 * Logout removes the user file and the collect list.
	 */
	public void deleteUserData() {
		String cacheDir = getCacheDir().toString();
		this.deleteFile(cacheDir, "u");
		this.deleteFile(cacheDir, "collectList.o");
	}

	/**
	 * Deletes only regular files; missing paths are ignored.
	 */
	private void deleteFile(String cacheDir, String fileName) {
		File file = new File(cacheDir + "/" + fileName);
		if (file.exists() && file.isFile()) file.delete();
	}

	/**
	 * A corner radius of half the image height makes a square image a circle.
	 */
	public Drawable getRoundedDrawable(Bitmap image) {
		RoundedBitmapDrawable imgDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
		// Integer division: height 101 gives radius 50.
		imgDrawable.setCornerRadius(imgDrawable.getIntrinsicHeight() / 2);
		imgDrawable.setAntiAlias(true);
		return imgDrawable;
	}

	/**
	 * Head image URL: BASE_URL + "tour/user/<id>/head.jpg", for example id 42 gives
	 * ".../tour/user/42/head.jpg", loaded with reload off.
	 */
	public void downloadHeadImage(int user_id, ImageView imageView, OnImageDownloadedReturn callback) {
		// %d formats the id in decimal.
		String headUrl = String.format(ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg", user_id);
		loadMidImageUnlimted(headUrl, imageView, callback, false);
	}

	/**
	 * Writes the object with Java serialization, replacing the file; a null argument writes
	 * nothing and IO errors are printed.
	 */
	public void saveObject(String path, String fileName, Object ret) {
		// Any null argument returns silently.
		if (path == null || fileName == null || ret == null) return;

		// getFile creates the directory when missing.
		File file = getFile(path, fileName);
		try {
			FileOutputStream fileOut = new FileOutputStream(file);
			ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(ret);
			objOut.flush();

			objOut.close();
			fileOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads a serialized object; a missing file, corrupt stream, IO error or unknown class yields
	 * null and is logged.
	 */
	public Object readObject(String path, String fileName) {
		Object ret = null;
		File file = getFile(path, fileName);
		try {
			FileInputStream filein = new FileInputStream(file);
			ObjectInputStream objin = new ObjectInputStream(filein);
			ret = objin.readObject();
			objin.close();
		} catch (FileNotFoundException e) {
			Log.e("readObject", "FileNotFoundException " + path + "  " + fileName);
		} catch (StreamCorruptedException e) {
			Log.e("readObject", "StreamCorruptedException");
		} catch (IOException e) {
			Log.e("readObject", "IOException");
		} catch (ClassNotFoundException e) {
			Log.e("readObject", "ClassNotFoundException");
		}
		// Null signals any failure; callers cast the result.
		return ret;
	}

	/**
	 * mkdir creates only the last directory level, so the parent path must already exist.
	 */
	private File getFile(String path, String fileName) {
		File file = new File(path);
		// An existing directory is left as it is.
		if (!file.exists()) file.mkdir();
		File file2 = new File(file.toString() + "/" + fileName);
		return file2;
	}

	/**
	 * The map is saved whole, replacing the previous file; null is ignored.
	 */
	public void saveCollectList(Map<String, CollectReturnObject> collectList) {
		if (collectList == null) return;
		String file = "collectList.o";
		saveObject(getCacheDir().toString(), file, collectList);
	}

	/**
	 * Unchecked cast: a file of another type fails with ClassCastException at the caller.
	 */
	public Map<String, CollectReturnObject> getCollectList() {
		return (HashMap<String, CollectReturnObject>)readObject(getCacheDir().toString(), "collectList.o");
	}

	/**
	 * Read, change and write: keys are "type,complex", for example type 2 and complex 15 give
	 * "2,15", and an existing key is overwritten.
	 */
	public void addCollectToCollectList(CollectReturnObject collectionObj) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList == null) collectList = new HashMap<String, CollectReturnObject>();
		// The key matches the one removeCollectFromCollectList builds.
		collectList.put(collectionObj.getObject_type_id() + "," + collectionObj.getComplex_id(), collectionObj);
		saveCollectList(collectList);
	}

	/**
	 * Nothing happens when no list is stored.
	 */
	public void removeCollectFromCollectList(int objectTypeId, int complexId) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList != null) {
			collectList.remove(objectTypeId + "," + complexId);
			saveCollectList(collectList);
		}
	}

	/**
	 * Fixed "AudioTour" folder under the external storage root.
	 */
	public String getStorageAudioTourPathString() {
		String path = Environment.getExternalStorageDirectory().toString() + "/AudioTour";
		return path;
	}

	/**
	 * True when the active network is of type mobile.
	 */
	public boolean isMobileNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null != connectivityManager) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (null != networkInfo) {
				// Other types, such as Wi-Fi, return false.
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns a copy of the stored list, or an empty list when nothing is stored.
	 */
	private List<String> getWOQUGUOList() {
		List<String> list = new ArrayList<String>();
		List<String> retList = (List<String>)readObject(this.getCachePath(), woquguo_file);
		// An empty stored list gives the same result as a missing one.
		if (retList != null && retList.size() > 0) {
			list.clear();
			list.addAll(retList);
		}
		return list;
	}

	/**
	 * Appends "type_id" and saves the whole list again.
	 */
	public void addWOQUGUO(int objectTypeId, int complexId) {
		// Example: type 2 and id 15 give "2_15".
		String str = String.format("%d_%d", objectTypeId, complexId);
		List<String> list = getWOQUGUOList();
		// No duplicate check, so the same key can be stored twice.
		list.add(str);
		this.saveObject(this.getCachePath(), woquguo_file, list);
	}

	/**
	 * Linear search for the exact "type_id" string.
	 */
	public boolean checkIsWOQUGUO(int objectTypeId, int complexId) {
		String str = String.format("%d_%d", objectTypeId, complexId);
		boolean isFind = false;
		List<String> list = getWOQUGUOList();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size() && !isFind; i++) {
				if (list.get(i).equals(str)) {
					isFind = true;
				}
			}
		}
		return isFind;
	}

	/**
	 * Current month as 1 to 12; 0 when conversion fails.
	 */
	public int getMonth() {
		SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.getDefault());
		int month = 0;
		try {
			String str = formatter.format(new Date(System.currentTimeMillis()));
			// Pattern "M" gives "1" to "12" with no padding.
			month = DataLoad.getIntVal(str);
		} catch (Exception e) {
		}
		return month;
	}

	/**
	 * -1 means no status was saved yet.
	 */
	public int getLastKnownLocationCityStatus() {
		SharedPreferences sharedPreferences =  getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		int lastStatus = sharedPreferences.getInt("last_location_status", -1);
		Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + lastStatus);
		return lastStatus;
	}

	/**
	 * apply() writes asynchronously.
	 */
	public void saveLastKnownLocationCityStatus(int status) {
		SharedPreferences sharedPreferences =  getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("last_location_status", status);
		editor.apply();
	}

	/**
	 * Startup configuration: resets guide UI state and test parameters, adjusts the download
	 * database, reads the system config, starts resource unzip and InitTask in the background,
	 * clears the last known location to zero with accuracy -1, and resets the TTS mode.
	 */
	public void initSystemParam() {
		// The guide screen is marked as not entered, so playback waits until it opens.
		GuideManager.getInstance().setIsEnterGuideUI(false);
		DefinitionAdv.initTestParameter();
		// 1、调整数据库及表结构
		DownloadService.initDataBase();
		// 2、读取系统配置文件
		GlobalParam.getInstance().readMzcFile();

		// 3、查询并解压资源文件
		getCachedThreadPool().execute(new ResourceUnzipRunnable());
		// The floating window starts with speaking off.
		FloatWindowService.setSpeakStatus(false, 0, "总版和单行本，初始化设置的参数  initSystemParam()");
		InitTask initTask = new InitTask();
		// Runs on AsyncTask's default serial executor.
		initTask.execute(null, null, null);

		GlobalParam instance = GlobalParam.getInstance();

		// Zeros clear the previous session's fix; accuracy -1 marks it unknown.
		instance.setLastLat(0);
		instance.setLastLng(0);
		instance.setLastAccuracy(-1);
		instance.setLastTimer(0);
		// The Wi-Fi fix held by GlobalParam is cleared the same way.
		AmapWifiInfo amap = GlobalParam.getInstance().getAmapWifiInfo("initSystemParam");
		amap.setLastTimer(0);
		amap.setLat(0);
		amap.setLng(0);
		amap.setAccuracy(-1);

		GlobalParam.getInstance().getAppMainSceneType();

		// TTS takes the restart configuration and then re-applies its play mode.
		getInstance().getTtsService().appRestartConfig();
		getInstance().getTtsService().changePlayMode();
	}

	/**
	 * Copies an asset folder tree into dir. Names without '.' count as folders and are copied
	 * recursively; files that already exist are skipped, so nothing is overwritten.
	 */
	private void CopyAssets(String assetDir, String dir)  
	{  
	   String[] files;  
	   try {   
	    // An unreadable asset folder stops this level silently.
	    files = this.getResources().getAssets().list(assetDir);   
	   } catch (IOException e1) {   
	    return;  
	   }  
	    File mWorkingPath = new File(dir);  
	      
	   // Each entry's errors are printed and the loop moves on.
	   for (int i = 0; i < files.length; i++) {   
	    try {   
	     String fileName = files[i];   
	     // a name without '.' is treated as a folder.   
	     if (!fileName.contains(".")) {   
	      // At the root the folder name needs no prefix.
	      if (0 == assetDir.length()) {    
	        CopyAssets(fileName, dir + fileName + "/");  
	      } else {   
	          CopyAssets(assetDir + "/" + fileName, dir + "/"+ fileName + "/");  
	      }   
	      continue;   
	     }   
	     File outFile = new File(mWorkingPath, fileName);   
	     // Existing files are kept.
	     if (outFile.exists())   
	      continue;   
	     InputStream in = null;   
	     if (0 != assetDir.length())   
	      in = getAssets().open(assetDir+"/"+fileName);   
	     else   
	      in = getAssets().open(fileName);   
	     OutputStream out = new FileOutputStream(outFile);   
	  
	     // Transfer bytes from in to out   
	     byte[] buf = new byte[1024];   
	     int len;   
	     // Copies in 1 KB chunks until read returns 0 or less.
	     while ((len = in.read(buf)) > 0) {   
	      out.write(buf, 0, len);   
	     }   
	     in.close();   
	     out.close();   
	    } catch (FileNotFoundException e) {   
	     e.printStackTrace();   
	    } catch (IOException e) {   
	     e.printStackTrace();   
	    }   
	   }   
	  }   
	
	/**
	 * Adds all coordinates of an item to the array by type: type-100 SubObjects go to
	 * TourDataTool's continent lookup, scenes, cities and countries add their own. Cities also
	 * receive dlongitude. Nulls and other types add nothing.
	 */
	public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> m_SparseArray_geo, ITourData itData, float dlongitude){
		if(m_SparseArray_geo !=  null && itData!=null){
			
			// SubObjects other than type 100 add nothing.
			if(itData instanceof SubObject){//州必须转换为大洲
				// The object id goes to getContinentAllGeoCoordinate.
				if(itData.getTourType() == 100){
					TourDataTool.getContinentAllGeoCoordinate(m_SparseArray_geo, itData.getId());
				}
			}else{
				// Non-SubObject items are cast by type 2, 0 and 1.
				if(itData.getTourType() == 2){
					SceneObject sceneObject = (SceneObject)itData;
					sceneObject.getAllGeoCoordinate(m_SparseArray_geo);
				}else if(itData.getTourType() == 0){
					CityObject cityObject = (CityObject)itData;
					cityObject.getAllGeoCoordinate(m_SparseArray_geo, dlongitude);
				}else if(itData.getTourType() == 1){
					CountryObject countryObject = (CountryObject)itData;
					countryObject.getAllGeoCoordinate(m_SparseArray_geo);
				}	
			}
		}
	}
	
	
	/**
	 * Type test that treats null as no match, so callers can check before casting.
	 */
	public static boolean objectCompare(ITourData itData, int tourType){
		
		if(itData==null){
			return false;
		}
		
		return itData.getTourType() == tourType;		
	}
	
	
	/**
	 * Five-thread pool created on first use.
	 */
	public static ExecutorService getCachedThreadPool(){
		if(cachedThreadPool==null){
			cachedThreadPool = Executors.newFixedThreadPool(5);
		}
		return cachedThreadPool;
	}
	
	/**
	 * Recreated only when the field is null.
	 */
	public static ExecutorService getDataDownThreadPool(){
		if(dataDownThreadPool==null){
			dataDownThreadPool = Executors.newFixedThreadPool(2);
		}
		return dataDownThreadPool;
	}
	
	/**
	 * Single thread keeps marker label jobs in submission order.
	 */
	public static ExecutorService getCreateMarkerLabelThreadPool(){
		if(createMarkerLabelThreadPool==null){
			createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerLabelThreadPool;
	}
	
	/**
	 * Single thread keeps marker creation jobs in submission order.
	 */
	public static ExecutorService getCreateMarkerThreadPool(){
		if(createMarkerThreadPool==null){
			createMarkerThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerThreadPool;
	}
		
	
	/**
	 * Appends the milliseconds elapsed since begintime to recordFunTimer.log.
	 */
	public static void recordFunTimer(String str, long begintime){		
		long duration = System.currentTimeMillis() - begintime;		
		saveLog(str+" 用时："+duration,"recordFunTimer.log");
	}
	
	/**
	 * Submits the item to the server unless it is already in the WOQUGUO list. On a status 111
	 * reply the JSON is parsed, and only a status of 210 with non-negative ids adds the item.
	 */
	public static void checkAndSubmitWOQUGUO(final int now_id,  final int now_type){
		
		// The stored check takes type first, then id.
		if(getInstance().checkIsWOQUGUO(now_type, now_id)){
			saveLog("now_id="+now_id+" now_type="+now_type+"  已经提交过了","mainactivity.log");
			return;
		}
		
		saveLog("开始 now_id="+now_id+" now_type="+now_type,"mainactivity.log");
		// The task calls back with the raw server reply.
		SubmitWOQUGUOAsyncTask task = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {			
			@Override
			public void ServerConnectionReturn(IOStatusObject data) {

				// Other statuses are ignored.
				if (data.getStatus() == 111) {

					String reurnString = data.getRaw();
					saveLog( "raw=" + reurnString ,"mainactivity.log");

					// Defaults stay when parsing fails, which blocks the add below.
					int iStatus = 0;
					int object_type_id = -1;
					int complex_id = -1;

					try {
						// {"status": 210, "complex_id": 1, "object_type_id":
						// 2}
						JSONObject jsonObject = new JSONObject(reurnString);
						iStatus = jsonObject.getInt("status"); // 有可能是负数返回值
						complex_id = jsonObject.getInt("complex_id"); // 有可能是负数返回值
						object_type_id = jsonObject.getInt("object_type_id"); // 有可能是负数返回值							
						
						saveLog("status="+iStatus,"mainactivity.log");
						saveLog("complex_id="+complex_id,"mainactivity.log");
						saveLog("object_type_id="+object_type_id,"mainactivity.log");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

					// Ids from the reply, not the submitted ones, are stored.
					if (iStatus == 210 && object_type_id>=0 && complex_id>=0) {// 添加到我去过					
						getInstance().addWOQUGUO(object_type_id, complex_id);
					}	
					
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Asks the media scanner to index one file.
	 */
	public static void scanfile(File file) {
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanFileIntent.setData(Uri.fromFile(file));
		MyApp.getInstance().sendBroadcast(scanFileIntent);
	}
	
	
	/**
	 * Builds a 48 dp author icon. A file from the HTML image path is rounded with radius 10 and
	 * the original recycled; otherwise the memory cache is used, then a generated image. The
	 * result is scaled to 48 × 48 dp, and the intermediate bitmap is recycled when it differs from
	 * the result.
	 */
	public static Bitmap getAuthorBmp(Context context){	
		// First choice is the icon file in the HTML image folder.
		Bitmap bitmap = ImageUtil.getBitmapFromFile(DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML);
		Bitmap b = null;
		// With no file, the memory cache and then a generated image are tried.
		if(bitmap==null){
			bitmap = ImageDownLoader.getInstance().getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
			if(bitmap==null){
				bitmap = NewImageUtil.makeAuthorPic(context);
			}
		}else{
			// The original is kept in b so it can be recycled after rounding.
			b = bitmap;
			bitmap = ImageUtil.toRoundBitmap(bitmap, context,10);
			if(b!=null && !b.isRecycled()){ b.recycle(); }	
		}

		Bitmap newbm = null;
		try {
			// dp2Px converts 48 dp to pixels for the target size.
			newbm = NewImageUtil.zoomBitmap(bitmap, ImageTools.dp2Px(48), ImageTools.dp2Px(48));

			// The source is recycled only when scaling produced a new bitmap.
			if(bitmap!=null && bitmap!=newbm && !bitmap.isRecycled()){bitmap.recycle();}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newbm;
	}
	
	/**
	 * Full path of the author icon file that getAuthorBmp reads first.
	 */
	public static String getCurrentAuthorIcon(){
		return DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
	}
	/**
	 * Same test as the one-argument isExistInAssets, but through the given context.
	 */
	public boolean isExistInAssets(String strname,Context context){
		boolean bExist = true;
				
		InputStream inputStream = null;
		try{	
			inputStream = context.getResources().getAssets().open(strname);
			if(inputStream != null){
				// available() of 0 makes an empty asset count as missing.
				if(inputStream.available() > 0){
					return bExist;
				}else{
					bExist = false;
				}
			}else{
				bExist = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			bExist = false;
		}	
		finally{
			try {
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return bExist;
	}
	
	
	/**
	 * Plays voice units through the shared SoundCollection starting at pStartNum. With index 1
	 * this happens only after the guide screen is entered. Any current collection playback is
	 * stopped and a "TrueVoicePlay" broadcast is sent before playing. mplayerList must not be
	 * null.
	 */
	public static void CollectionPlaySound(List<VoiceUnit> mplayerList ,int pStartNum){
		
		 saveLog("CollectionPlaySound called GuideManager.getInstance().getIsEnterGuideUI()= "+GuideManager.getInstance().getIsEnterGuideUI(),"logtts.txt");
		
		 // Only index 1 depends on the guide screen; other start values play anywhere.
		 if(!GuideManager.getInstance().getIsEnterGuideUI() &&  pStartNum == 1){
			
			 return;
		 }
		 
		 // Stops the previous collection so two never overlap.
		 if(collection.isPlaying()){
			 
			 collection.stopPlayback();
		 }
		 
		 
		 saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(),"logtts.txt");
	
		
		// Broadcast so listeners can react before playback begins.
		Intent intent = new Intent("TrueVoicePlay");//开始播发器播放
		 MyApp.getInstance().sendBroadcast(intent);
		 
		 
		 saveLog("CollectionPlaySound  发出一条信息 ","logtts.txt");
		 
		 
		 // Playback starts at pStartNum.
		 collection.Play(mplayerList, pStartNum);

	}
	
	
	/**
	 * Resumes paused collection playback and returns the collection's result.
	 */
	public static boolean CollectionResumeSound(String strMarker){
		
		boolean blog = false;
		 saveLog("CollectionPsuseSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null){
			
			 saveLog("CollectionPsuseSound called ok","logtts.txt");
			blog =  collection.continuePlayback();
		}
		return blog;
	}
	
	/**
	 * Reports whether the collection can be resumed.
	 */
	public static boolean CollectionIsResumd(String strMarker){
		saveLog("CollectionPsuseSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null){
			return collection.isResumable();
		}
		return false;
	}
	
	
	/**
	 * Pauses only when the collection is playing.
	 */
	public static void CollectionPauseSound(String strMarker){
		saveLog("CollectionPauseSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null  && collection.isPlaying()){
			saveLog("CollectionPauseSound called ok","logtts.txt");
			collection.pausePlayback();
		} 
	}
	
	
	/**
	 * Stops when playing or paused, which clears a resumable state.
	 */
	public static void CollectionStopSound(String strMarker){
		
		 saveLog("CollectionStopSound called strMarker="+strMarker,"logtts.txt");
		// A collection that is neither playing nor resumable is left alone.
		if(collection != null && (collection.isPlaying() || collection.isResumable())){
			
			 saveLog("CollectionStopSound called ok","logtts.txt");
			collection.stopPlayback();
		} 
	}
	
	
	/**
	 * Moves on to the next unit and returns the collection's result.
	 */
	public static boolean CollectionPlayNext(){
		saveLog("CollectionPlayNext called","logtts.txt");
		if(collection != null){
			return collection.playNext();
		}
		return false;
	}
	
	/**
	 * Playing state of the shared collection.
	 */
	public static boolean CollectionIsPlaying(){
		saveLog("CollectionIsPlaying called","logtts.txt");
		if(collection != null){
			return collection.isPlaying();
		}
		return false;
	}
	
	/**
	 * Whether another unit is queued.
	 */
	public static boolean canCollectionPlayNext(){
		saveLog("canCollectionPlayNext called","logtts.txt");
		if(collection != null){
			return collection.canPlayNext();
		}else{
			
			return false;
		}
	}
	
	
	/**
	 * Stops the collection and clears RingPlayer's manual play state.
	 */
	public static void ResetAllMediaPlay( String strmarker){

		CollectionStopSound("ResetAllMediaPlay");
		RingPlayer.getShareRingPlayer().clearManualPlay();	
		
	}

	
	/**
	 * Pauses effects, TTS and the collection without changing their status fields.
	 */
	public static void StopAllMediaPlay( String strmarker){
		
		saveLog(" StopAllMediaPlay() called  但是我不来控制了 "+strmarker,"autoTourControl.log");

		RingPlayer.getShareRingPlayer().pausePlayback();//停止音效
		
		getInstance().getTtsService().pauseSpeak();
		

		CollectionPauseSound("StopAllMediaPlay");//词条
		
	}
	
	//如果提醒过了就不提醒，提醒了之后就加入到列表，下次不提醒
		public static boolean sendNetworkWarningMsg(ITourData itData) {
			// Returns true when no broadcast was sent (warnings disabled, null item, or already
			// warned) and false after sending a Guide_no_network_for_play broadcast with the
			// item's name and tour id. The play modes map true to 2 and false to 1.
			if(GuideManager.getInstance().getNoNetworkWarning_play()){//在某些情况下，没有网络的提醒是不需要的
				saveLog("sendNetworkWarningMsg 不需要通知了  "+(itData == null ? null : itData.getTourName()),"Logsort.txt");
				return true;
			}
			
			// A null item is logged and treated as handled.
			if(itData==null){
				saveLog("MyApp createNetworkWarningDialog itData null","UncaughtExceptionHandler.txt");
				return true;
			}
			
			saveLog(" createNetworkWarningDialog called "+itData.getTourName(),"Logsort.txt");
			// Items are matched by tour id.
			for(int s=0;s<tourDataListWarning.size();s++){
				if(itData.getTourId() == tourDataListWarning.get(s).getTourId()){
					saveLog(" createNetworkWarningDialog 已经提醒过了 "+itData.getTourName(),"Logsort.txt");
					return true;//已提醒过
				}
			}
			
			// Recorded before sending so the item is warned about only once.
			tourDataListWarning.add(itData);
						
			// Receivers read "playname" and "playid".
			Intent mIntent = new Intent("Guide_no_network_for_play");
			mIntent.putExtra("playname", itData.getTourName());
			mIntent.putExtra("playid", itData.getTourId());
			
			MyApp.getInstance().sendBroadcast(mIntent);
			
			saveLog(" calling MyApp.getInstance().sendBroadcast(mIntent) finished ","Logsort.txt");
			
			
			// False tells callers a warning has just been shown.
			return false;
		}
	
	/**
	 * Default map centre from config_assets.txt keys dShiftLat and dShiftLng; null when either is
	 * missing.
	 */
	public GeoCoordinate getDefaultCenter(){
		double dlat = 0;
		double dlng = 0;
		GeoCoordinate geo = new GeoCoordinate();
		
		// Lookup is case-insensitive on the key.
		String strLat = getValueFromConfigAssets("dShiftLat");
		String strLng = getValueFromConfigAssets("dShiftLng");
		
		// An empty value for either key means no default centre.
		if(strLat.equals("") || strLng.equals("")){
			return null;
		}else{
			
			
			// A non-numeric value throws NumberFormatException to the caller.
			dlat = Double.parseDouble(strLat);
			dlng = Double.parseDouble(strLng);
			
			geo.setLatitude(dlat);
			geo.setLongitude(dlng);
			return geo;
		}
	}
	
	
	/**
	 * True unless skip_play_title is missing or "n" in any case; for example "y" and "no" both
	 * give true.
	 */
	public boolean skipTitlePlay(){
		String strskip = getValueFromConfigAssets("skip_play_title");
		// Only exactly "n", case-insensitive, disables skipping.
		if(strskip.equals("") || strskip.toLowerCase().equals("n")){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Reads "key=value" lines from config_assets.txt and returns the trimmed value of the first
	 * matching key, or "". Example: "dShiftLat=30.5" gives "30.5" for dShiftLat.
	 */
	public static String getValueFromConfigAssets(String strItem){
		// The whole file is read on every lookup.
		List<String> strList = AssetsUtil.readTxtArray("config_assets.txt");
		
		Log.e("AssetsUtil", "getValueFromConfigAssets strList.size()="+strList.size());	
		
		String strvalue = "";
		for(int i =0; i<strList.size(); i++){
			String strLine = strList.get(i);
			// Lines starting with '#' are comments.
			if(strLine.startsWith("#")){
				continue;
			}
			
			// Only lines that split into exactly two parts count, so a value containing '=' is
			// ignored.
			String[] strarray = strLine.split("=");
			// The key is compared case-insensitively but not trimmed, so "key =v" does not match
			// "key".
			if (strarray.length == 2 && strItem.equalsIgnoreCase(strarray[0])) {
			strvalue = (String)(strarray[1]);
			break;
				
			}
		}
		// Only the value is trimmed.
		return strvalue.trim();
	}
	
	
	/**
	 * Opens the all-city module; a country item (type 1) also passes its id as the "countryid"
	 * string.
	 */
	public static  void startMainTrueVoiceActivity(Activity mActivity,ITourData pItData, boolean bNeedDownloadData) {
		
		Intent intent = new Intent(mActivity, NewModuleAllCityActivity.class);		
		Bundle mBundle = new Bundle();
		
		mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
		
		// Other types open the screen without a country id.
		if(pItData != null && pItData.getTourType() == 1){
			mBundle.putString("countryid", ((CountryObject)pItData).getId()+"");
		}
		intent.putExtras(mBundle);
		
		mActivity.startActivity(intent);
	}
	
	
	/**
	 * Opens the city module for an item. Style 2 is used for scenes and spots; 1 for routes (13),
	 * cities and countries. Any other type returns without starting.
	 */
	public static void startCityTrueVoiceActivity_ITourData(final Activity context, ITourData itData, boolean bNeedDownloadData) {
		
		if(itData==null){
			return;
		}
		Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called ");			
		
		DownloadDataPackageObject dpObject = new DownloadDataPackageObject();
		
		
		Intent intent = new Intent(context, NewModuleCityActivity.class);		
		Bundle mBundle = new Bundle();
		
		 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
		
		int iId = 0;
		
		// The cast follows the type number: 2 scene, 13 route, 0 city, 3 spot, 1 country.
		if(itData.getTourType() == 2){
			SceneObject itD = (SceneObject)itData;
			iId = itD.getId();
			dpObject.ActivityStyleType = 2;
			
		}else if(itData.getTourType() == 13){
			RouteDataObject itD = (RouteDataObject)itData;
			iId = itD.getId();
			dpObject.ActivityStyleType = 1;
			
		}else if(itData.getTourType() == 0){
			CityObject itD = (CityObject)itData;
			iId =  itD.getId();	
			dpObject.ActivityStyleType = 1;
			
		}else if(itData.getTourType() == 3){
			SpotPlace itD = (SpotPlace)itData;
			iId =  itD.getId();	
			dpObject.ActivityStyleType =  2;
			
		}else if(itData.getTourType() == 1){
			CountryObject itD = (CountryObject)itData;
			iId =  itD.getId();	
			dpObject.ActivityStyleType = 1;
			
		}else {
			// Unsupported types start nothing.
			return;
		}
		
		Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called iId="+iId);	
		
		// The screen receives id, type and name through the serialized package object.
		dpObject.id = iId;
		dpObject.type = itData.getTourType();
		dpObject.name = itData.getTourName();
		
		
		// Stored under "object" for the screen to read.
		mBundle.putSerializable("object", dpObject);
		intent.putExtras(mBundle);
		
		context.startActivity(intent);
	}
	
	
/**
 * Opens the single-title module for any item with style 1, passing the download and true-voice
 * window flags.
 */
public static  void startSingleTrueVoiceActivity(Activity mActivity,ITourData pItData, boolean bNeedDownloadData, boolean mShowTruevoiceWindow) {
		
	if(pItData==null){
		return;
	}
	Log.e("v_voice_more", "startCountryTrueVoiceActivity_ITourData Scene called ");			
	
	DownloadDataPackageObject dpObject = new DownloadDataPackageObject();

		Intent intent = new Intent(mActivity, NewModuleSingleActivity.class);		
		Bundle mBundle = new Bundle();
		
		 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
		 mBundle.putBoolean("FLAG_NEED_SHOW_TRUEVOICEWINDOW", mShowTruevoiceWindow);
		
		int iId = 0;
		
			iId =  pItData.getId();
			// Every type uses style 1 here.
			dpObject.ActivityStyleType = 1;
		
		Log.e("v_voice_more", "startCountryTrueVoiceActivity_ITourData Scene called iId="+iId);	
		dpObject.id = iId;
		dpObject.type = pItData.getTourType();
		dpObject.name = pItData.getTourName();
	
		mBundle.putSerializable("object", dpObject);
		intent.putExtras(mBundle);
		
		mActivity.startActivity(intent);
	}

/**
 * Opens the single-title module with a ready package object; null starts nothing.
 */
public static  void startSingleTrueVoiceActivity(Context context,DownloadDataPackageObject dd, boolean bNeedDownloadData) {
	Log.e("dddddddddddddd","1"+"startSingleTrueVoiceActivity ll_download called "+
			"2");
	if(dd==null){
		return;
	
	}
	Log.e("dddddddddddddd","2"+"startSingleTrueVoiceActivity ll_download called "+
					"2");

	Intent intent = new Intent(context, NewModuleSingleActivity.class);		
		Bundle mBundle = new Bundle();
		
		 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
	
		mBundle.putSerializable("object", dd);
		intent.putExtras(mBundle);
		
		context.startActivity(intent);
	}


/**
 * Opens the city module with style 2 and "complexonly" set, whatever the item's type.
 */
public static void startCityTrueVoiceActivity_ITourData_complex(final Activity context, ITourData itData, boolean bNeedDownloadData) {
	
	if(itData==null){
		return;
	}
	Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData_complex Scene called ");			
	
	DownloadDataPackageObject dpObject = new DownloadDataPackageObject();
	
	Intent intent = new Intent(context, NewModuleCityActivity.class);		
	Bundle mBundle = new Bundle();
	
	 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
	

	// Always style 2, unlike startCityTrueVoiceActivity_ITourData.
	dpObject.ActivityStyleType = 2;
	
	
	int iId = 0;
	
	iId =  itData.getId();
	
	dpObject.id = iId;
	dpObject.type = itData.getTourType();
	dpObject.name = itData.getTourName();
	
	
	mBundle.putSerializable("object", dpObject);
	// Tells the screen to show only the complex.
	mBundle.putBoolean("complexonly", true);
	intent.putExtras(mBundle);
	
	context.startActivity(intent);
}

    /**
     * Background startup work: creates the TourAutoPlayMarker.c folder entry, sets the default
     * play range once, checks asset copies, and copies the mainresourse assets when the main index
     * file is missing.
     */
    public class InitTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] p1) {

            saveLogAbsolute("InitTask start...", "atask.log");
            // Concatenated with "" only to build the string path.
            String strOfflineScriptDatafolder = DefinitionAdv.getFootfolder() + "";
            File f = new File(strOfflineScriptDatafolder + "TourAutoPlayMarker.c");
            if (f.exists() == false) {
                try {
                    FileUtil.createFolders(strOfflineScriptDatafolder + "TourAutoPlayMarker.c");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Mode 0 is private mode.
            SharedPreferences siPrefs = MyApp.this.getSharedPreferences("ifremind", 0);
            int iTrackRemindRange = siPrefs.getInt("range_play", 0);

            // 0 means no range was stored yet.
            if (iTrackRemindRange == 0) {
                SharedPreferences.Editor ed = siPrefs.edit();

                // Default is half of tick count times tick value in integer arithmetic.
                iTrackRemindRange = AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2;

                ed.putInt("range_play", iTrackRemindRange);
                ed.commit();
            }

            // Asset file copying is delegated to AssetsUtil before the main resource check.
            AssetsUtil.checkAssetFileCopy();

            // The main resource folder is copied only when its index file is missing, so existing
            // files are not redone.
            if (!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder() + File.separator + getString(R.string.mainindex)))
            {
                CopyAssets("mainresourse", DefinitionAdv.getMainResourcefolder());
            }


            saveLogAbsolute("InitTask stop...", "atask.log");

            return null;
        }
    }

    /**
     * Opens the city module from a JSON city object: types 2 and 3 get style 2, type 0 style 1,
     * others nothing. Null does nothing.
     */
    public static void startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(Activity context,
                                                                               CityOrCountryVoiceJSONObject cityData, boolean bNeedDownloadInstantly) {

        if (cityData != null) {
            Intent duIntent = new Intent(context, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadInstantly);

            DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
            // The type also decides the style.
            if (cityData.object_type_id == 2) {
                downloadDataPackageObject.ActivityStyleType = 2;
            } else if (cityData.object_type_id == 0) {
                downloadDataPackageObject.ActivityStyleType = 1;
            } else if (cityData.object_type_id == 3) {
                downloadDataPackageObject.ActivityStyleType = 2;
            } else {
                return;
            }

            downloadDataPackageObject.id = cityData.complex_id;

            downloadDataPackageObject.type = cityData.object_type_id;

            downloadDataPackageObject.name = cityData.name;

            bundle.putSerializable("object", downloadDataPackageObject);
            Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type + " name=" + downloadDataPackageObject.name + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
            duIntent.putExtras(bundle);
            context.startActivity(duIntent);
        }
    }

    /**
     * Opens the city module with all package fields supplied by the caller.
     */
    public static void startCityTrueVoiceActivity_with_input(Activity context,
                                                             int ActivityStyleType, int id, int type, String name, boolean bNeedDownloadInstantly) {
        Intent duIntent = new Intent(context, NewModuleCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadInstantly);

        DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
        downloadDataPackageObject.ActivityStyleType = ActivityStyleType;
        downloadDataPackageObject.id = id;
        downloadDataPackageObject.type = type;
        downloadDataPackageObject.name = name;

        bundle.putSerializable("object", downloadDataPackageObject);

        Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type + " name=" + downloadDataPackageObject.name + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
        duIntent.putExtras(bundle);
        context.startActivity(duIntent);
    }


    /**
     * Needs a non-null list and a position of 0 or more; the list is passed as Serializable.
     */
    public static void startSpotTrueVoiceActivity(Activity context, List<Object> objects, int nPosition) {
        if ((objects != null) && (nPosition > -1)) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", nPosition);
            // The cast needs a Serializable list implementation such as ArrayList.
            bundle.putSerializable("objects", (Serializable) objects);
            Intent duIntent = new Intent(context, NewModuleSpotActivity.class);
            duIntent.putExtras(bundle);
            context.startActivity(duIntent);
        }
    }

    /**
     * True only when the device is offline (status 0), offline speech is unavailable, and the item
     * has no local real audio. Example: offline with the speech service installed and an offline
     * language gives false.
     */
    public static boolean ThreeNetWorkCondition(ITourData mTourData) {
        //是否内置自带真人音频
        boolean bTrueVoice = false;
        //是否需要在线TTS
        boolean bTTSOnline = false;

        // 0 means neither Wi-Fi nor mobile.
        int iNetwork = MyApp.checkNetworkStatus();

        Log.e("testclick", "-------------> a iNetwork = " + iNetwork);

        //当前讯飞离线模式是否可用,当前语言是否支持讯飞离线模式

        if ((SpeechUtility.getUtility() != null) && SpeechUtility.getUtility().checkServiceInstalled() && (!(TtsService.getOffLineTTSLanguageName()).equals(""))) {
            // Offline speech needs the utility, the installed service, and a non-empty offline
            // language name.
            Log.e("testclick", "-------------> 检查到讯飞已安装");
            bTTSOnline = false;
        } else {
            Log.e("testclick", "============> 检查到讯飞没有安装");
            bTTSOnline = true;
        }

        Log.e("testclick", "-------------> bTTSOnline = " + bTTSOnline);

        //是否内置自带真人音频
        if (mTourData.isAudioLocalExist()) {
            // Local real audio plays without any network.
            bTrueVoice = true;
        }

        Log.e("testclick", "-------------> 1 bTrueVoice = " + bTrueVoice);

        // All three conditions must hold.
        if (iNetwork == 0 && bTTSOnline && (!bTrueVoice)) {
            return true;
        } else {
            return false;
        }
    }

    //取得位置信息的描述文本
    public static String getLocationStr(AMapLocation location) {
        // Null gives "".
        if (null == location) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        // Error code 0 means success; otherwise the error code, info and detail are listed.
        if (location.getErrorCode() == 0) {
            sb.append("定位成功\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            // GPS fixes list speed, bearing and satellites; other providers list the address
            // fields.
            if (location.getProvider().equalsIgnoreCase(
                    android.location.LocationManager.GPS_PROVIDER)) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + location.getSatellites() + "\n");
            } else {
                // 提供者是GPS时是没有以下信息的
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("城市编码 : " + location.getCityCode() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("区域 码   : " + location.getAdCode() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
                sb.append("兴趣点    : " + location.getPoiName() + "\n");
            }
        } else {
            //定位失败
            sb.append("定位失败\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }

        return sb.toString();
    }

    /**
     * Accepts a network fix: rejects coordinates within 0.01 of zero, stores it through
     * checkCityInfo, refreshes fence data directly or through the normal path, then broadcasts
     * "AmapWifiLocationAction".
     */
    public static void updateViewForWifi(AMapLocation amapLocation, boolean bDirect, String strFrom) {
        if (amapLocation == null) {
            saveLog("updateViewForWifi amapLocation is null ", "locationset.log");
            return;
        }

        saveLog("updateViewForWifi ---> 　AMapLocation " + getLocationStr(amapLocation) + " strFrom=" + strFrom, "locationset.log");

        // Near-zero coordinates are dropped before anything is stored.
        if (Math.abs(amapLocation.getLatitude()) < 0.01 || Math.abs(amapLocation.getLongitude()) < 0.01) {
            return;
        }

        // Must run before the fence refresh so the refresh sees the new fix.
        checkCityInfo(amapLocation);

        // bDirect picks the direct refresh entry point.
        if (bDirect) {

            FenceTool.startFenceDataRefresh_direct("MyApp updateViewForWifi");

        } else {

            FenceTool.startFenceDataRefresh("MyApp updateViewForWifi");

        }

        // Listeners update their views after the fix is stored.
        Intent intent = new Intent("AmapWifiLocationAction");
        MyApp.getInstance().sendBroadcast(intent);

        MyApp.saveLog("updateViewForWifi " + "从 AmapWifiLocation 发出一条信息 ", "gpslocationok.log");
    }

    /**
     * Handles a location update. The first fix sets the China flag; after that only GPS-provider
     * fixes change state. Such a fix is converted and timestamped, added to the recent coordinates
     * when accurate enough, triggers a fence refresh, and is fed to TracePointFilter.
     */
    public static void updateViewForGps(AMapLocation amapLocation) {

        if (amapLocation == null) {
            saveLog("updateViewForGps location is null", "locationset.log");
            return;
        }

        String strLocation = "updateView " + "Amap " +
                "系统GPS　" + " lng " + amapLocation.getLongitude() + " lat " +
                amapLocation.getLatitude() + " Accuracy " + amapLocation.getAccuracy() + " provider:" + amapLocation.getProvider();

        // Exact zeros are dropped here, unlike the 0.01 tolerance in updateViewForWifi.
        if (amapLocation.getLatitude() == 0 || amapLocation.getLongitude() == 0) {
            return;
        }

        saveLog(getTimeShort() + strLocation, "locationset.log");

        double fLat = amapLocation.getLatitude();
        double fLon = amapLocation.getLongitude();
        int iAccuracyI = (int) amapLocation.getAccuracy();

        GlobalParam mGlobalParam = GlobalParam.getInstance();

        //run once to make sure China
        if (!GenLocation.isFirstLocation) {
            // Set once per process through GenLocation.isFirstLocation.
            mGlobalParam.setChina(Rectangle.IsInsideChina(new GeoCoordinate(fLat, fLon)));
            GenLocation.isFirstLocation = true;
        }

        // Coordinates are converted before use.
        GeoCoordinate new_geo = LocalLocationService.autoConvertCoord(amapLocation.getLatitude(), amapLocation.getLongitude(), (int) amapLocation.getAccuracy(), false, amapLocation.getLocationDetail());

        new_geo.setTimer(DateUtil.getMillis());

        new_geo.setAccuracy(iAccuracyI);

        // Non-GPS fixes are not marked as GPS and are not stored as recent coordinates.
        if (amapLocation.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            new_geo.setGps(true);

            // Only fixes more accurate than TracePointFilter's maximum are kept.
            if (new_geo.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
                GlobalParam.addLastCoord(new_geo);
            }
        }

        // Fence refresh and trace filtering happen only for GPS fixes.
        if (amapLocation.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            FenceTool.startFenceDataRefresh("MyApp updateViewForGps");

            TracePointFilter.getInstance().locationPoints(new_geo);

        }

        return;

    }

    /**
     * Fills the search bank once: from assets/searchbank.txt, one SearchResultObject per line,
     * when that file exists; otherwise from the main item's readSearchBank, which is then written
     * to the temp searchbank.txt and saved with SaveObjectData.
     */
    public static void initSearchBank() {
        // An already filled bank is left as is.
        if (GlobalParam.getInstance().searchBank.size() == 0) {
            // The asset copy takes priority over the main item's data.
            if (AssetsUtil.isAssetFileExist("searchbank.txt")) {
                List<String> list = AssetsUtil.readTxtArray("searchbank.txt", true);
                Log.e("1 SearchResultObject", "searchBank.size() =" + GlobalParam.getInstance().searchBank.size());
                for (int i = 0; i < list.size(); i++) {
                    String s = list.get(i);
                    SearchResultObject sro = new SearchResultObject(s);

                    GlobalParam.getInstance().searchBank.add(sro);
                }

                Log.e("2 SearchResultObject", "searchBank.size() =" + GlobalParam.getInstance().searchBank.size());

            } else {
                Log.e("SearchResultObject", "searchBank.size() == 0 called");
                // Without a main item the bank stays empty and a later call retries.
                ITourData mDataTemp = MyApp.getInstance().getMainTourData("SearchActivity initSearchBank");
                if (mDataTemp == null) {
                    MyApp.saveLogAbsolute("initSearchBank main null", "UncaughtExceptionHandler.txt");
                    return;
                }

                int i = 0;
                // Replaces the list object in GlobalParam.
                GlobalParam.getInstance().searchBank = mDataTemp.readSearchBank();

                String strFullSearchPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "searchbank.txt";
                if (FileUtil.fileExist(DefinitionAdv.SUMMERPALACE_TEMP_PATH) == false) {
                    try {
                        FileUtil.createFolder(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The temp file is deleted and rewritten so it matches the bank.
                FileUtil.delFile(strFullSearchPath);

                StringBuffer sb = new StringBuffer("");

                // One CRLF-terminated line per entry's data string.
                for (i = 0; i < GlobalParam.getInstance().searchBank.size(); i++) {
                    sb.append(GlobalParam.getInstance().searchBank.get(i).getDataString() + "\r\n");
                }

                try {
                    FileUtil.createFile(strFullSearchPath, sb.toString(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //存储对象
                GlobalParam.getInstance().SaveObjectData();
            }
        }
    }

    /**
     * True only for app type 1 whose main item has type 13.
     */
    public static boolean isRouteTour() {
        if (GlobalParam.getCurrentAppType() == 1) {

            ITourData mDataTemp = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
            if (mDataTemp != null) {

                saveLog("isRouteTour ", "changeMarkerSatus.log");

                if ((mDataTemp.getTourType() == 13)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only for app type 1 whose main item has type 1; the result is logged.
     */
    public static boolean isSingleCountry() {
        boolean bReturn = false;
        if (GlobalParam.getCurrentAppType() == 1) {

            ITourData mDataTemp = MyApp.getInstance().getMainTourData("autoRoutePlayMode");

            if (mDataTemp != null) {
                if ((mDataTemp.getTourType() == 1)) {
                    bReturn = true;
                }
            }
        }

        saveLog("isSingleCountry  bReturn=" + bReturn, "isSingleCountry.log");

        return bReturn;
    }

    /**
     * Single-download handling applies only to route tours.
     */
    public static boolean isSingleDownload() {
        if (isRouteTour())
        {
            return true;
        }

        return false;
    }

    /**
     * Asks the server which package belongs to the item; on a status 111 reply the JSON array is
     * decoded and passed to the package overload. A null item does nothing.
     */
    public static void startDownloadProcess(final Context context, ITourData mDataTemp) {
        if (mDataTemp == null) {
            return;
        }

        MyApp.saveLog("startDownloadProcess 2 ITourData", "gotoDownloadActivity.log");

        int Id = mDataTemp.getId();
        int TourType = mDataTemp.getTourType();

        // Type first, then id, as the task expects.
        CheckHaveDownloadPackageAsyncTask downloadCheckTack = new CheckHaveDownloadPackageAsyncTask(TourType, Id, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Other statuses are ignored.
                if (ioStatusObject.getStatus() == 111) {
                    String jsonString = ioStatusObject.getRaw();

                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);

                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);

                        MyApp.saveLog("jsonArray=" + jsonArray, "startDownloadProcess.log");

                        // A null decode result starts nothing.
                        if (downloadDataPackageObject != null) {
                            startDownloadProcess(context, downloadDataPackageObject);
                        }
                    } catch (JSONException ex) {
                        Log.e("tourdev", "没有下载的东西");
                    }
                }
            }

        });
        downloadCheckTack.execute();
    }

    /**
     * Needs Wi-Fi or mobile, otherwise a toast. When audio is complete, route builds show "already
     * exists" and others open the download screen. When incomplete, mobile asks for confirmation
     * first and Wi-Fi starts right away.
     */
    public static void startDownloadProcess(final Context context, final DownloadDataPackageObject downloadDataPackageObjectIn) {
        MyApp.saveLog("startDownloadProcess 1 Data", "gotoDownloadActivity.log");

        // 1 is Wi-Fi, 2 is mobile.
        int iNetwork = checkNetworkStatus();
        if ((iNetwork == 1) || (iNetwork == 2)) {
            //do nothing
        } else {
            Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks whether all audio for this id and type is already stored.
        boolean bAudioCompleted = TourDataTool.isAllAudioDataComplete(downloadDataPackageObjectIn.id, downloadDataPackageObjectIn.type);

        MyApp.saveLog("gotoDownloadActivity() bAudioCompleted=" + bAudioCompleted, "gotoDownloadActivity.log");

        // Complete audio in a route build needs no new download.
        if (bAudioCompleted) {
            if (isSingleDownload()) {
                Toast.makeText(context, context.getResources().getString(R.string.audio_package_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            startDownloadTotal(context, downloadDataPackageObjectIn);
        } else {
            // On mobile data the user confirms before downloading.
            if (iNetwork == 2) {
                nowifiifwork_download(context, downloadDataPackageObjectIn);
            } else {
                startDownloadTotal(context, downloadDataPackageObjectIn);
            }
        }
    }

    /**
     * Confirmation dialog that starts the download only on the positive button; outside taps do
     * not dismiss it.
     */
    private static void nowifiifwork_download(final Context context, final DownloadDataPackageObject downloadDataPackageObjectIn) {
        DialogPlus dialogPlus = new DialogPlus(context);

        // The user must pick a button.
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.title_wifi_disconnect));
        dialogPlus.setDesc(context.getString(R.string.nowifi_ifshare));
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(context.getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                startDownloadTotal(context, downloadDataPackageObjectIn);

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
     * Route builds open the single-title module with download on. Otherwise the package is queued
     * only when the database has no entry for it, and the download screen is opened.
     */
    private static void startDownloadTotal(Context context, DownloadDataPackageObject downloadDataPackageObject) {

        if (downloadDataPackageObject == null) {
            return;
        }

        // Same route test as the caller, so both agree on the path.
        if (isSingleDownload()) {
            startSingleTrueVoiceActivity(context, downloadDataPackageObject, true);
        } else {
            List<DownloadDataPackageObject> list = new ArrayList<DownloadDataPackageObject>();

            // Download type comes from the object type.
            downloadDataPackageObject.downloadType = TourDataTool.getDataType(downloadDataPackageObject.type);

            list.add(downloadDataPackageObject);

            // Existing database entries mean the package is already known to the download service.
            int count = DownloadService.getDBCount(downloadDataPackageObject.id, downloadDataPackageObject.type);

            MyApp.saveLog(" startDownloadTotal " + " ADD_OBJECT_DOWNLOAD_ACTION called " + " count=" + count +
                    " downloadDataPackageObject.downloadType=" + downloadDataPackageObject.downloadType, "DataDownloadPopupWindow.log");

            //是否已经存在否则发出下载指令，
            //要判断一下，如果已经有图片或者音频下载信息，则不用发广播发送到下载列队了
            if (count == 0) {
                // Queueing once avoids duplicate download jobs for the same package.
                DownloadService.sendAddDownloadBoradcast(context, list);
            }

            // The download screen opens even when nothing new was queued.
            Intent intent = new Intent(context, DownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromSingleVersion", false);
            bundle.putSerializable("object", downloadDataPackageObject);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }

    //标签字号(dp)
    public static int getLabelSize() {
        // Computed once: the labelsize dimension in pixels divided by the screen density, for
        // example 36 px at density 3.0 gives 12.
        if (iLabelSize < 0) {

            Context context = getInstance().getApplicationContext();

            DisplayMetrics metric = new DisplayMetrics();
            float density = context.getResources().getDisplayMetrics().density; //屏幕密度（0.75 / 1.0 / 1.5）

            // The int cast truncates, so 37 px at 3.0 gives 12.
            iLabelSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.labelsize) / density);

        }

        return iLabelSize;
    }

    /**
     * Shows a toast when there is no connection, otherwise opens WebViewWindow with the title and
     * URL.
     */
    public static void gotoWebViewActivity(Context context, String strTitle, String strUrl) {

        //没有网络
        if (!NetworkUtils.isConnectInternet(context)) {
            Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", strTitle);
            bundle.putString("url", strUrl);
            Intent intent = new Intent(context, WebViewWindow.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public void startShakeListener() {
        return;
    }

    public void stopShakeListener() {
        return;
    }

    public void startVibrato() {
        return;
    }

    public void startMainActivity() {
        return;
    }

    public void getDownloadScene() {
        return;
    }

    public static boolean isLoadParent(int isLogin, int mIsNew) {
        boolean isLoadParent = false;
        return isLoadParent;
    }


    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Callback receiving the index of a tapped tab.
     */
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

}
