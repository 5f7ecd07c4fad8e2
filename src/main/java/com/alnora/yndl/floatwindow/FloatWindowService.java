package com.alnora.yndl.floatwindow;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.beacon.iBeaconClass;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GenLocationSimulator;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.util.GuideManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 自动导览服务：定时按当前产品类型调用 MyApp 的自动播放逻辑；
 * 另外保存定位质量、模拟定位、iBeacon 扫描的结果，供导览界面使用
 */
public class FloatWindowService extends Service {
	private static final long AUTO_PLAY_INTERVAL = 3000;
	private static final long GPS_TIMEOUT = 30000;
	private static final long LOCATION_KEEP_TIME = 120000;
	private static final int LOCATION_KEEP_NUM = 10;
	private static final long BEACON_KEEP_TIME = 10000;

	// 已经播报过的国家/城市
	public static final HashMap<Integer, String> hmap = new HashMap<Integer, String>();
	// 扫描到的 iBeacon，按信号排序后由 FenceTool 使用
	public static final List<iBeaconClass.iBeacon> mLeDevices = new ArrayList<iBeaconClass.iBeacon>();
	private static final HashMap<String, Long> beaconSeenTime = new HashMap<String, Long>();

	public static boolean bSimulatorStarted = false;

	private static final LinkedList<GeoCoordinate> locationData = new LinkedList<GeoCoordinate>();
	private static boolean speakServiceStatus = false;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static GenLocationSimulator simulator = null;
	private static boolean beaconStarted = false;

	private final Runnable autoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				autoPlay();
			} catch (Exception e) {
				MyApp.saveLog("FloatWindowService autoPlay error " + e.toString(), "autoTourControl.log");
			}
			handler.postDelayed(this, AUTO_PLAY_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		MyApp.saveLog("FloatWindowService onCreate", "autoTourControl.log");
		handler.postDelayed(autoPlayRunnable, AUTO_PLAY_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(autoPlayRunnable);
		MyApp.saveLog("FloatWindowService onDestroy", "autoTourControl.log");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 一次自动播放检查：开启自动导览、在导览界面（或导览界面暂时在后台）、没有正在播放时，
	 * 按产品类型选择自动播放方式
	 */
	private static int autoPlay() {
		if (!GlobalParam.getAppAutoPlay()) {
			return 1;
		}
		if (!GuideManager.getInstance().getIsEnterGuideUI() && !speakServiceStatus) {
			return 1;
		}
		if (MyApp.isMediaPlaying()) {
			return 0;
		}
		if (FenceTool.isBeaconMode()) {
			return MyApp.autoScenePlayMode_beacon();
		}
		if (GlobalParam.isTourLinePlayStatus) {
			return MyApp.autoRoutePlayMode();
		}
		if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_Single_Mode) {
			return MyApp.autoWorldPlayMode();
		}
		switch (GlobalParam.getInstance().getAppMainSceneType()) {
		case 2:
			int result = MyApp.autoScenePlayMode();
			// 景区已进入：播放用户所在范围内还没有播报过的景点
			if (result == 2 && MyApp.getInstance().updatePlayList(FenceSpot.getPointPlayList())) {
				return 0;
			}
			return result;
		case 1:
			return MyApp.autoCountryPlayMode();
		case 0:
			return MyApp.autoCityPlayMode();
		default:
			return MyApp.autoCompPlayMode();
		}
	}

	/**
	 * 导览界面暂时进入后台（拍照等）时仍然继续自动导览
	 */
	public static void setSpeakServiceStatus(boolean status, String strFrom) {
		MyApp.saveLog("setSpeakServiceStatus " + status + " strFrom=" + strFrom, "autoTourControl.log");
		speakServiceStatus = status;
	}

	public static void setSpeakStatus(boolean status, int id, String strFrom) {
		MyApp.saveLog("setSpeakStatus " + status + " id=" + id + " strFrom=" + strFrom, "autoTourControl.log");
	}

	/**
	 * 记录一次定位，用来判断定位精度
	 */
	public static void addLocationData(GeoCoordinate coord) {
		if (coord == null) {
			return;
		}
		synchronized (locationData) {
			locationData.addLast(coord);
			trimLocationData();
		}
	}

	public static void clearLocationData() {
		synchronized (locationData) {
			locationData.clear();
		}
	}

	private static void trimLocationData() {
		long now = System.currentTimeMillis();
		while (locationData.size() > LOCATION_KEEP_NUM
				|| (!locationData.isEmpty() && locationData.getFirst().getTimer() > 0
						&& now - locationData.getFirst().getTimer() > LOCATION_KEEP_TIME)) {
			locationData.removeFirst();
		}
	}

	/**
	 * 最近定位的最好精度（米），没有定位时为 -1
	 */
	public static int getBadAccuracy() {
		synchronized (locationData) {
			trimLocationData();
			int best = -1;
			for (GeoCoordinate coord : locationData) {
				if (best < 0 || coord.getAccuracy() < best) {
					best = coord.getAccuracy();
				}
			}
			return best;
		}
	}

	/**
	 * 最近的定位都达不到导览需要的精度
	 */
	public static boolean isBadLocation() {
		int best = getBadAccuracy();
		return best >= 0 && best > TracePointFilter.getMaxAccuracy();
	}

	/**
	 * GPS 一段时间没有给出定位
	 */
	public static boolean isBadGps() {
		return System.currentTimeMillis() - GlobalParam.getInstance().getLastGpsTimer() > GPS_TIMEOUT;
	}

	private static final Runnable simulatorRunnable = new Runnable() {
		@Override
		public void run() {
			if (simulator == null || !bSimulatorStarted) {
				return;
			}
			MyApp.updateViewForGps(simulator.getCurrentLocation());
			handler.postDelayed(this, Math.max(1, simulator.getInterval()) * 1000L);
		}
	};

	/**
	 * 用模拟路线文件代替真实定位
	 */
	public static void startSimulator(String strPath, boolean isFromStart, int iStartPoint, String strFrom) {
		MyApp.saveLog("startSimulator " + strPath + " strFrom=" + strFrom, "GenLocationSimulator.log");
		GenLocationSimulator sim = DefinitionAdv.getLocationSimulator(strPath);
		if (sim == null) {
			return;
		}
		handler.removeCallbacks(simulatorRunnable);
		sim.resetLocation(isFromStart, iStartPoint);
		simulator = sim;
		bSimulatorStarted = true;
		MyApp.getInstance().stopGaoDeLocation();
		MyApp.updateViewForGps(sim.getInitLocation());
		handler.postDelayed(simulatorRunnable, Math.max(1, sim.getInterval()) * 1000L);
	}

	public static void stopSimulator(String strFrom) {
		MyApp.saveLog("stopSimulator strFrom=" + strFrom, "GenLocationSimulator.log");
		handler.removeCallbacks(simulatorRunnable);
		if (bSimulatorStarted) {
			bSimulatorStarted = false;
			simulator = null;
			MyApp.getInstance().startGaoDeLocation();
		}
	}

	private static final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
			if (beacon != null) {
				addBeacon(beacon);
			}
		}
	};

	/**
	 * 记录扫描到的 iBeacon（同一地址只保留最新的一个），并去掉很久没有再扫描到的
	 */
	public static void addBeacon(iBeaconClass.iBeacon beacon) {
		long now = System.currentTimeMillis();
		synchronized (mLeDevices) {
			for (int i = mLeDevices.size() - 1; i >= 0; i--) {
				iBeaconClass.iBeacon old = mLeDevices.get(i);
				Long seen = beaconSeenTime.get(old.bluetoothAddress);
				if (old.bluetoothAddress.equals(beacon.bluetoothAddress)
						|| seen == null || now - seen > BEACON_KEEP_TIME) {
					mLeDevices.remove(i);
					beaconSeenTime.remove(old.bluetoothAddress);
				}
			}
			mLeDevices.add(beacon);
			beaconSeenTime.put(beacon.bluetoothAddress, now);
		}
	}

	/**
	 * 开始扫描 iBeacon（蓝牙已打开时）
	 */
	@SuppressWarnings("deprecation")
	public static void startBeacon() {
		if (beaconStarted) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			MyApp.saveLog("startBeacon 蓝牙不可用", "beaconstatus.txt");
			return;
		}
		beaconStarted = adapter.startLeScan(leScanCallback);
		MyApp.saveLog("startBeacon started=" + beaconStarted, "beaconstatus.txt");
	}
}
