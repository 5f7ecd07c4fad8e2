package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.ZipUtil_data_custom;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.AmapWifiLocation;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GenLocationSimulator;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.tts.AudioPlayAsyncTask;
import com.alnora.yndl.tts.SoundCollection;
import com.alnora.yndl.tts.TourGuider;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.tts.VoiceDataReturn;
import com.alnora.yndl.util.GuideManager;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends MultiDexApplication {

	public static String MAIN = "/baiduditutest";

	@SuppressLint("HandlerLeak")
	final Handler golbalPostHandler = new Handler();

	// 存储热点标记 PointTag位置，序号，音频等信息
	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	public static final String DELAYED_STOP_MEDIA_EVNET = "DELAYED_STOP_MEDIA_EVNET";

	public static final String DOWNLOADFINISH = "downloadfinish";
	public static final String Upload_Broadcast = "Upload_Broadcast";
	public static final String Upload_Event_Type = "Upload_Event_Type";
	public static final String Upload_Change_Event = "Upload_Change_Event";

	public static final int Upload_Nofity_Show = 0x101;
	public static final int Upload_Nofity_Update = 0x102;
	public static final int Upload_Nofity_Close = 0x103;

	// 下载数据时网络不足
	public static final String Guide_no_network_for_data = "Guide_no_network_for_data";
	// 播放时无网络
	public static final String Guide_no_network_for_play = "Guide_no_network_for_play";
	public static final String audio_download_failed = "audio_download_failed";
	public static final String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";
	public static final String Map_Object_Quit_Event = "Map_Object_Quit_Event";

	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();
	public static final String Beacon_ADD_EVNET = "BEACON_ADD_EVENT";

	public static final String AUDIO_PLAY_FINISH_EVNET = "AUDIO_PLAY_FINISH_EVNET";

	public static final String collectListName = "collectList.o";

	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	public static StringBuffer sb = new StringBuffer();
	private static ExecutorService cachedThreadPool;
	Vibrator mVibrator;

	public static double moveLat;
	public static double moveLng;

	public static int iTTSads = 0;

	public static boolean bCompass = false;
	public static boolean bCompassSet = false;

	//AutoLocating_man自动播放模块
	public static final String AUTOGUIDESET = "AUTOGUIDESET";
	public static final String AUTULOOP = "autoloop";
	public static String strBorderPlayCast = "borderplay";

	//自动播放模块定义的自动播放播放状态
	public static ITourData itMainScene = null;//自动播放模块中的，当前的主景区在逻辑上是全局，且唯一的。
	public static ITourData lastCity = null;
	private static ITourData itLastCitySpot = null;
	public static ITourData itLastScene = null;
	public static ITourData soMain = null;
	public static ITourData lastMain = null;
	public static ITourData soMainCity = null;
	public static boolean bEnterMain = false;

	public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();

	private static boolean bFullMap = false;

	public static boolean getFullMap() {
		return bFullMap;
	}

	public static void setFullMap(boolean bVal) {
		bFullMap = bVal;
	}

	Bitmap bmpNotify;

	private static MyApp mInstance;

	private static double lastLat = -1.0;
	private static double lastLng = -1.0;

	GenLocation mGenLocation;

	public SpotPlace curSpotPlace;

	public int networkStatus = 0;

	private TtsService mTtsServcie = null;
	
	// 云图标注图标 临时存放marker组合（MarkerGroup组合：气泡+头像+图片）
	public static final String locationImg   = "img/location";
	public static final String markerGroupImg = "img/markerGroup";
	public static final String markerExploreGroupImg = "img/exploreMarker";
	public static final String alikeMarkerGroupImg = "img/alike";
	public static final String jdImg = "img/sign_jd";
	public static final String circleImg = "img/circle";

	private static String currentMarker = "";
	private static String strSpeaker = "";
	private static String woquguo_file = "woquguo.cfg";

	public Handler getPostHandler() {
		return golbalPostHandler;
	}

	public static String getDefaultSpeaker() {
		String _speaker = getInstance()
				.getApplicationContext().getResources()
				.getString(R.string.speaker);
		if (_speaker != null && !_speaker.trim().equals("")) {
			strSpeaker = _speaker;
		}

		// 如果输入数据中不包含，就找导览包里的语言
		if (strSpeaker.equals("")) {
			String string = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
			try {
				// assets中存在语音包时解压
				if (getInstance().isExistInAssets(string)) {
					strSpeaker = ZipUtil_data_custom.zipRoot(string);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		saveLog("getDefaultSpeaker strSpeaker=" + strSpeaker, "logtts.txt");
		return strSpeaker;
	}
	/**
	 * 检查assets目录下的文件是否存在
	 */
	public boolean isExistInAssets(String fileName) {
		boolean flag = false;
		InputStream is = null;
		try {
			is = getResources().getAssets().open(fileName);
			if (is != null) {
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
	public static final int PICTURESELECT = 10000;

	public static final int PICTURESELECT_ADDCOVER = 10001;

	public static final int PICTURESELECT_CROPIMAGE = 10002;

	public static final String location_ready_action = "location_ready_action";
	public static final String location_ready_name = "location_ready_name";
	public static final String location_lbs_ready_action = "location_lbs_ready_action";

	public final static int location_ready = 0x1220;

	public boolean isInitGaodeLocation = false;

	private static AmapWifiLocation mAmapWifiLocation;

	//AutoLocating_man自动播放模块
	Notification notify;
	RemoteViews mRemoteViews;
	private final int autoPlayNotifyId = 1001;

	public static final int BUTTON_PALY_ID = 2;
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/**
	 * 按钮点击事件对应的action
	 */
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";

	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_BUTTON)) {
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
			}
			// Upload_Broadcast
			if (action.equals(Upload_Broadcast)) {
				int type = intent.getIntExtra(Upload_Event_Type, 0);
				switch (type) {
					case Upload_Nofity_Show:
						showProgressNotify();
						break;
					case Upload_Nofity_Update:{
						int process=intent.getIntExtra(Upload_Change_Event, 0);
						uploadNotifyUpdate(process);
						break;
					}
					case Upload_Nofity_Close:{
						clearNotify(autoUploadNotifyId);
						break;
					}
				}

			}

		}
	}

	Notification uploadNotify;

	RemoteViews mUploadRemoteViews;
	NotificationCompat.Builder uploadBuilder = null;
	private static final int autoUploadNotifyId = 4626;

	// 播放用的音频集合
	private static SoundCollection collection = new SoundCollection();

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

	public static long lastUpdateTime = 0;
	private static long iUpdateGap = 120000l;

	private static int iLabelSize = -1;

	protected final Handler mHandler = new Handler();

	private static long lAbsolute;
	

	private static Date lastDate;

    private ITourData mainTourData = null;

    public static GenLocationSimulator locationSimulator;

	private Class<?> lastEnterClass = null;
	private int currnetPlayIndex = 0;
	private PointTag currnetPointTag = null;

	public static int autoScenePlayMode_beacon() {
		saveLog("autoScenePlayMode_beacon called","logtts.txt");
		GlobalParam.setWalkMode(true);
		if (itLastScene == null) {

			if (itMainScene == null) {
				itMainScene = getInstance().getMainTourData("autoScenePlayMode");
				if (itMainScene == null) {
					MyApp.saveLogAbsolute("autoScenePlayMode_beacon main null", "UncaughtExceptionHandler.txt");
					return 1;
				}

			}

			VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itMainScene,
					OtherUtil.getLangType(itMainScene.getTtsBrief()));
			saveLog("autoScenePlayMode_beacon vdReturn.isTrueVoice() = "+vdReturn.isTrueVoice(),
					"logtts.txt");
			if (vdReturn != null) {
				itLastScene = itMainScene;
				return PlayASpot(vdReturn, 1);
			}
		}

		return 2;
	}

	public static int PlayASpot(VoiceDataReturn vdReturn,final int playMode) {

		ITourData spot = vdReturn.getITourData();

		if (spot == null)
			return 2;

		if (spot.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
			getInstance().startVibrato();
			getInstance().getTtsService().chooseStartPlayInit(itMainScene, playMode);
			CollectionPlaySound(vdReturn.getTrueVoiceAll(),playMode);
		} else {
			new AudioPlayAsyncTask(vdReturn,
					new ServerConnectionReturn() {

						@Override
						public void ServerConnectionReturn(
								IOStatusObject iObject) {
							Log.e("AudioPlayAsyncTask","ServerConnectionReturn ServerConnectionReturn  called");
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

	public static boolean isWithinScene(ITourData soMain) {

		if (GlobalParam.getInstance().getAppMainSceneType() == 2 &&
				GlobalParam.getInstance().locationReady_rough()) {

			GlobalParam global =GlobalParam.getInstance();
			double curLat =global.getLocationRough().getLatitude();
			double curLng = global.getLocationRough().getLongitude();

			if (curLat != 0.0 && curLng != 0.0) {

				GeoCoordinate cp = new GeoCoordinate(curLat, curLng);
				boolean bEnter = ((SceneObject) soMain).inScene(cp);
				GlobalParam.setWalkMode(bEnter);
				return bEnter;
			}
		}

		return false;
	}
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
			return 0;
		}

		if (soMainCity == null) {
			soMainCity = getInstance()
					.getMainTourData("autoCityPlayMode");
			if (soMainCity == null) {

				MyApp.saveLogAbsolute("autoCityPlayMode main null", "UncaughtExceptionHandler.txt");
				return 1;


			}

		}
		saveLog("autoCityPlayMode() soMainCity = "+soMainCity.getTourName(),"autoTourControl.log");
		if (GlobalParam.getInstance().locationReady_rough()) {

			GlobalParam global= GlobalParam.getInstance();
			final double curLat =global.getLocationRough().getLatitude();
			final double curLng = global.getLocationRough().getLongitude();

			GeoCoordinate cp1 = new GeoCoordinate(curLat, curLng);
			if (objectCompare(soMainCity, 0)) {
				bEnterMain = ((CityObject) soMainCity).inScene(cp1);
				saveLog("设置 bEnterMain = "+bEnterMain,"autoTourControl.log");
			}
		}

		if (ThreeNetWorkCondition(soMainCity)) {
			saveLog("autoCityPlayMode 讯飞在线播报，但没有网络，****跳过播放 "+soMainCity.getTourName(),"Logsort.txt");

			if(sendNetworkWarningMsg(soMainCity)){
				return 2;

			}else{
				return 1;
			}
		}

		if (GlobalParam.getInstance().locationReady_rough()) {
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
				lastCity = soMainCity;
				return 0;
			} else
				return 2;
		}

		return 1;
	}

	public ButtonBroadcastReceiver bReceiver;
	private final String user_data_name="u";
	public List<Object> indexObjectList = null;

    public NotificationManager mNotificationManager = null;

	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            ex.printStackTrace();


            StackTraceElement[] t = thread.getStackTrace();
            StackTraceElement[] t_ex = ex.getStackTrace();
			MyApp.saveLogAbsolute(
					MyApp.getTimeShort() + "  "
							+ thread.getName() + "  "
							+ thread.getClass() + " thread.getStackTrace() "
							+ t + "  ex.getStackTrace()  " + t_ex + "  "
							+ ex.getMessage() + "\r\n", "UncaughtExceptionHandler.txt");
		}
	};

	public static int autoScenePlayMode() {
		saveLog("autoScenePlayMode called","logtts.txt");
		if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCONTINUE&&MyApp.isMediaPlaying())
			return 1;

		if (itMainScene == null) {
			itMainScene = getInstance().getMainTourData("autoScenePlayMode");
			if (itMainScene == null) {
				saveLogAbsolute("autoScenePlayMode main null", "UncaughtExceptionHandler.txt");
				return 1;
			}

		}

		boolean bEnterMain = isWithinScene(itMainScene);

		//设置播放模式
		GlobalParam.setWalkMode(bEnterMain);

		// 已经进过场景，那么在场景内部不再区分出入场
		if (MyApp.bEnterMain) {
			return 2;
		}

		VoiceDataReturn vdReturn = null;
		if (ThreeNetWorkCondition(itMainScene)) {
			saveLog("autoScenePlayMode 讯飞在线播报，但没有网络，****跳过播放 "+itMainScene.getTourName(),"Logsort.txt");
			MyApp.sendNetworkWarningMsg(itMainScene);
			MyApp.bEnterMain = true;
			return 1;
		}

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
			MyApp.bEnterMain = true;

		} else {

			if (itLastScene == null && ! GuideManager.getInstance().getIsSimulator()) {

				vdReturn = TourGuider.getInfoOutsideSceneNew(
						itMainScene,
						OtherUtil.getLangType(itMainScene
								.getTtsBrief()));
				saveLog(
						"getInfoOutsideSceneNew vdReturn.isTrueVoice() = "
								+ vdReturn.isTrueVoice(), "logtts.txt");
				itLastScene = itMainScene;

			}

		}

		if (vdReturn != null) {

			if (!TtsService. autoModeMatch(1)) {
				return 1;
			}

			return PlayASpot(vdReturn,1);
		}

		return 2;
	}

    public boolean recordingMode = false;

 public Date absoluteast = new Date();

	protected final Handler nHandler = new Handler();

	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if (mStopUiUpdate)
				return;
			upDataSeekBar();
		}
	};

	public boolean mStopUiUpdate = true;


}
