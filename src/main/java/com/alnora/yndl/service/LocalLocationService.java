/*
 * A started service registers a GPS listener with the system location manager and offers static
 * helpers that process fixes and compute distances and bearings. Starting the service calls
 * initLocation, which requests GPS updates at an interval and distance parsed from folder names
 * under a configured folder. Stopping it removes those updates and drops the cached listener and
 * criteria. updateLocation drops fixes near zero latitude or longitude, applies an optional shift,
 * then builds a time-stamped GeoCoordinate that is added to GlobalParam's recent coordinates when
 * its accuracy is below the filter's maximum, and is always passed to TracePointFilter. Other
 * helpers turn signed north/east offsets into a 0–360 bearing through getAngle, using sentinel
 * values for invalid or too-close cases.
 */
package com.alnora.yndl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TracePointFilter;

import java.io.File;

public class LocalLocationService extends Service {

	private static final String TAG = "LocalLocationService";

	/**
	 * Equals 6378137 meters, the radius compDist multiplies by, although compDist uses its own
	 * literal rather than this field.
	 */
	public static final double FINAL = 6.378137E06;

	/**
	 * -1 means not yet resolved; getMapType keeps only positive values as a cache.
	 */
	public static int mapType = -1;

	/**
	 * Milliseconds between GPS updates; -1 until getMinTimer resolves it, after which it is always
	 * positive.
	 */
	public static int minTimer = -1;

	/**
	 * Meters between GPS updates; stays -1 when no gpsdist_ folder exists, which initLocation
	 * clamps to 0.
	 */
	public static int minDist = -1;

	/**
	 * True from onStart until onDestroy.
	 */
	public static boolean isStartLocation = false;

	public static int lastWebViewMode;

	/**
	 * The manager, listener and criteria are static, so every service instance and static caller
	 * shares them; clearLocationObject resets the listener and criteria but keeps the manager.
	 */
	private static LocationManager loctionManager = null;

	private static MyLocationListener myLocationListenner = null;

	private static Criteria criteria = null;

	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}

	@Override
	public void onCreate() {
		MyApp.appendLogContext("LocalLocationService called");

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start re-requests updates with the shared listener; the default onStartCommand
		// below routes starts here.
		initLocation();
		isStartLocation = true;

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Updates are removed while the listener reference still exists; nulling it first would
		// leave the system holding the old listener.
		clearLocationObject();

		isStartLocation = false;

		super.onDestroy();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public static LocationManager getLocationManager() {
		if (loctionManager == null) {
			loctionManager = (LocationManager) MyApp.getInstance().getSystemService(
					Context.LOCATION_SERVICE);
		}
		return loctionManager;
	}

	/**
	 * Criteria are used only by getLastLocation's provider choice; initLocation asks the GPS
	 * provider directly.
	 */
	public static Criteria getCriteria() {
		if (criteria == null) {
			criteria = new Criteria();

			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
		}
		return criteria;
	}

	public static MyLocationListener getMyLocationListener() {
		if (myLocationListenner == null) {
			myLocationListenner = new MyLocationListener();
		}
		return myLocationListenner;
	}

	public static Location getLastLocation() {
		LocationManager lm = getLocationManager();
		if (lm != null) {

			// With enabledOnly true, only enabled providers qualify; null means none is on, so no
			// last fix is returned.
			String provider = lm.getBestProvider(getCriteria(), true);
			if (provider == null) {
				return null;
			}
			// Location获取GPS信息
			Location loca = lm.getLastKnownLocation(provider);
			return loca;
		}
		return null;
	}

	public static void clearLocationObject() {
		if (loctionManager != null) {
			try {
				// A null listener makes removeUpdates throw, which is caught and printed, so
				// teardown still resets the fields.
				loctionManager.removeUpdates(myLocationListenner);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		myLocationListenner = null;
		criteria = null;
	}

	/**
	 * The "map" test parameter overrides on every call; otherwise a cached positive value is
	 * returned, else the first map_N folder is parsed, e.g. "map_3" becomes 3. A zero or failed
	 * result is not cached, so the folder is rescanned next time.
	 */
	public static int getMapType() {
		// 为了方便测试 用来读取修改配置文件中的 map 参数
		String dValue = "";
		dValue = DefinitionAdv.getTestParameter("map");
		if (!dValue.equals("")) {

			mapType = DataLoad.getIntVal(dValue);
			MyApp.saveLog("getMapType mapType=" + mapType, "config.txt");

			return mapType;
		}
		if (mapType > 0) {
			return mapType;
		}

		String path = DefinitionAdv.getFootfolder();
		File file = new File(path);
		// listFiles returns null when the path is missing or not a readable directory, leaving the
		// current value.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// File.listFiles has no guaranteed order, so with several map_ folders any one may
				// win; a parse failure also ends the search.
				if (files[i].isDirectory() && files[i].getName().startsWith("map_")) {
					String dep = files[i].getName().substring(4);
					try {
						mapType = DataLoad.getIntVal(dep);
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}

		return mapType;
	}

	/**
	 * Folder "gpstime_5" gives substring(8) "5", stored as 5000 ms; without a usable folder the
	 * value becomes 3000 ms.
	 */
	public static int getMinTimer() {
		if (minTimer > 0) {
			return minTimer;
		}
		String path = DefinitionAdv.getFootfolder();
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() && files[i].getName().startsWith("gpstime_")) {
					String dep = files[i].getName().substring(8);
					try {

						minTimer = DataLoad.getIntVal(dep) * 1000;
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		// Covers a missing folder, a zero or negative number and a failed parse.
		if (minTimer < 1) {
			minTimer = 3000;
		}
		return minTimer;
	}

	/**
	 * Folder "gpsdist_20" yields 20 meters; there is no default, so without a folder every call
	 * rescans and returns -1.
	 */
	public static int getMinDist() {
		if (minDist > 0) {
			return minDist;
		}
		String path = DefinitionAdv.getFootfolder();
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() && files[i].getName().startsWith("gpsdist_")) {
					String dep = files[i].getName().substring(8);
					try {

						minDist = DataLoad.getIntVal(dep);
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}

		return minDist;
	}

	public static void initLocation() {
		LocationManager lm = getLocationManager();
		if (lm == null) {
			GenUtil.print(TAG, "initLocation lm is null...");
			return;
		}

		if (myLocationListenner == null)
			myLocationListenner = getMyLocationListener();
		// requestLocationUpdates without a Looper delivers on the calling thread's looper, and it
		// throws a SecurityException without location permission, which is caught here.
		try {
			// a negative minimum distance is rejected by the location manager
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getMinTimer(), Math.max(getMinDist(), 0),
					myLocationListenner);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateLocation(Location location) {
		if (location == null) {
			return;
		}
		// Fixes within 0.01 degree of the equator or prime meridian are treated as invalid, e.g.
		// latitude 0.005 is dropped.
		if (Math.abs(location.getLatitude()) < 0.01 || Math.abs(location.getLongitude()) < 0.01) {
			return;
		}
		MyApp.saveLog("LocalLocationService onLocationChanged  " + location.getLatitude() + "　"
				+ location.getLongitude() + "　" + location.getAccuracy() + "　"
				+ DefinitionAdv.getLocationShiftLat() + "　" + location.getAccuracy() + "　"
				+ location.getProvider() + "　", "updateLocationspecialtest.log");
		// With a configured shift, the first fix while the stored shift is zero is passed to
		// setlocationShift; afterwards the stored shift is added to every fix's coordinates.
		if(Math.abs(DefinitionAdv.getDShiftLat()) >0 ||  Math.abs(DefinitionAdv.getDShiftLng()) > 0)
		{
			if(DefinitionAdv.getLocationShiftLat() == 0 && DefinitionAdv.getLocationShiftLng() == 0){
				DefinitionAdv.setlocationShift(location.getLatitude(),location.getLongitude());
			}
			if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0 || Math.abs(DefinitionAdv.getLocationShiftLng()) > 0) {
				location.setLatitude(location.getLatitude() + DefinitionAdv.getLocationShiftLat());
				location.setLongitude(location.getLongitude() + DefinitionAdv.getLocationShiftLng());
			}
		}

		MyApp.appendLogContext("LocalLocationService 系统GPS　 lng " + location.getLongitude() + " lat "
				+ location.getLatitude() + " Accuracy " + location.getAccuracy() + " minTime:" + getMinTimer()
				+ " minDist:" + getMinDist() + " provider:" + location.getProvider());

		double lat = location.getLatitude();
		double lng = location.getLongitude();

		// The cast truncates, so an accuracy of 12.8 m becomes 12.
		int precise = (int) location.getAccuracy();

		GlobalParam appParam = GlobalParam.getInstance();
		// China membership is decided from the first fix only; the flag then stops later fixes
		// from recomputing it.
		if (!GenLocation.isFirstLocation) {
			appParam.setChina(Rectangle.IsInsideChina(new GeoCoordinate(lat, lng)));
			GenLocation.isFirstLocation = true;
		}

		// 得到范围
		LocalLocationService.getSceneArea();

		GeoCoordinate wgsCoord = new GeoCoordinate();
		wgsCoord.setLatitude(lat);
		wgsCoord.setLongitude(lng);

		 // The stamp is the current clock from DateUtil, not the fix's own time.
		 long gc = DateUtil.getMillis();
		 wgsCoord.setTimer(gc);
		 wgsCoord.setAccuracy(precise);
		 wgsCoord.setGps(true);
		 appParam.setLastGpsTimer(gc);
		
		 // Strictly less: a fix whose accuracy equals the maximum is kept out of the recent list
		 // but still reaches the filter.
		 if (wgsCoord.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
		 GlobalParam.addLastCoord(wgsCoord);
		 }

		 TracePointFilter.getInstance().locationPoints(wgsCoord);

		String gpsLog = "lat:" + wgsCoord.getLatitude() + " lng:" + wgsCoord.getLongitude()
				+ " ac:" + wgsCoord.getAccuracy();

		String strAppLog = "Local GPS： " + gpsLog;

		// By now getMinTimer returns its cached value; getMinDist rescans the folder if it is
		// still -1.
		MyApp.saveGPSLog(strAppLog + " minTime:" + getMinTimer() + " minDist:" + getMinDist());
	}

	public static void setCacheForWebView(WebView wv) {

		if (wv != null) {
			wv.getSettings().setJavaScriptEnabled(true);

			// 设置Web的文字渲染的优先级
			wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

			// 设置 缓存模式
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			// 开启 DOM storage API 功能
			wv.getSettings().setDomStorageEnabled(true);

			// 开启 database storage API 功能
			wv.getSettings().setDatabaseEnabled(true);

			// 设置缓存路径
			String cacheDirPath = MyApp.getInstance().getApplicationContext().getFilesDir()
					.getAbsolutePath()
					+ APP_CACAHE_DIRNAME;
			wv.getSettings().setDatabasePath(cacheDirPath);

			// 设置 Application Caches 缓存目录
			wv.getSettings().setAppCachePath(cacheDirPath);

			// 开启 Application Caches 功能
			wv.getSettings().setAppCacheEnabled(true);
		}
	}

	public static void ClearCacheForWebView(WebView wv) {

	}

	// 取得距離(公尺)
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	// great-circle distance in meters on a sphere of the earth's equatorial radius
	public static double compDist(double lat1, double lng1, double lat2, double lng2) {
		double x1 = calcDegree(lat1);
		double y1 = calcDegree(lng1);
		double x2 = calcDegree(lat2);
		double y2 = calcDegree(lng2);

		double distance = Math.acos(Math.min(1.0, Math.sin(x1) * Math.sin(x2) + Math.cos(x1) * Math.cos(x2)
				* Math.cos(y1 - y2)))
				* 6378137.0;
		return Math.abs(distance);
	}

	/**
	 * Degrees to radians: 180 becomes π.
	 */
	public static double calcDegree(double degree) {
		return ((degree * Math.PI) / 180);
	}

	/**
	 * iDis is added in degree units, so iDis 1 at angle 0 moves latitude a whole degree; the
	 * result is only logged.
	 */
	public void getNewPoint(double Lat, double Lng, double dAngle, int iDis) {

		double dRadian = (dAngle * Math.PI / 180);
		double newLat = Lat + iDis * Math.cos(dRadian);
		double newLng = Lng + iDis * Math.sin(dRadian);
		Log.e("test", " lat " + Lat + " lng " + Lng + " newLat " + newLat + " newLng " + newLng);

	}

	/**
	 * Gives 0–90 from absolute differences, e.g. differences 1 and 1 give asin(0.707), 45.
	 * Identical points make 0/0 NaN, which Math.round turns into 0.
	 */
	public static int compAngle(double lat, double lng, double curLat, double curLng) {
		double diffX = Math.abs(lat - curLat);
		double diffY = Math.abs(lng - curLng);
		double disRaw = Math.sqrt((diffX * diffX + diffY * diffY));
		double valVal = Math.asin(diffX / disRaw);
		double angle = valVal / Math.PI * 180;
		return Math.round((float) angle);
	}

	// angle from the rough current location to the given point;
	// -1000 if the rough location is invalid, 0 if it is not ready
	public static int directionAngle(double lat, double lng) {
		GlobalParam instance = GlobalParam.getInstance();

		if (instance.locationReady_rough()) {

			GeoCoordinate geocoord = instance.getLocationRough();

			if (Math.abs(geocoord.getLatitude()) < 0.01
					|| Math.abs(geocoord.getLongitude()) < 0.01) {
				return -1000;
			}

			double cLng = geocoord.getLongitude();
			double cLat = geocoord.getLatitude();

			float[] results1 = new float[1];
			Location.distanceBetween(lat, cLng, lat, lng, results1);
			double dis1 = results1[0];
			if (lng < cLng) {
				dis1 = -dis1;
			}

			float[] results2 = new float[1];
			Location.distanceBetween(cLat, lng, lat, lng, results2);
			double dis2 = results2[0];
			if (lat < cLat) {
				dis2 = -dis2;
			}

			double an = getAngle(dis1, dis2);
			// The cast truncates, e.g. 89.9 becomes 89.
			return (int) an;

		} else {
			return 0;
		}

	}



	// -20000 when both points share the same latitude,
	// -10000 when they are closer than the given distance
	public static int directionAngle(double cLat, double cLng, double lat, double lng,
			int distance) {

		float[] results2 = new float[1];
		Location.distanceBetween(lat, cLng, lat, lng, results2);
		double dis1 = results2[0];
		if (lng < cLng) {
			dis1 = -dis1;
		}

		float[] results1 = new float[1];
		Location.distanceBetween(cLat, lng, lat, lng, results1);
		double dis2 = results1[0];
		if (lat < cLat) {
			dis2 = -dis2;
		}

		// Equal latitudes return -20000 before the distance check, so points due east or west
		// never get an angle.
		if(dis2 == 0.0){
			return -20000;
		}
		
		double an = getAngle(dis1, dis2);
		double ss = Math.sqrt((dis1*dis1 + dis2 * dis2));
		MyApp.saveLog("dDistance=" + ss, "addgps.txt");
		// The two legs are combined as a flat right triangle, e.g. legs 30 and 40 give 50 meters.
		if (ss < distance) {
			return -10000;
		}
		return (int) an;
	}

	/**
	 * Returns {angle, meters} without any distance threshold, or {-1000, -1000} when the latitudes
	 * match.
	 */
	public static double[] directionAngleTest(double cLat, double cLng, double lat, double lng,
			int distance) {

		double[] bb = new double[2];
		bb[0] = -1000;
		bb[1] = -1000;

		float[] results2 = new float[1];
		Location.distanceBetween(lat, cLng, lat, lng, results2);
		double dis1 = results2[0];
		if (lng < cLng) {
			dis1 = -dis1;
		}

		float[] results1 = new float[1];
		Location.distanceBetween(cLat, lng, lat, lng, results1);
		double dis2 = results1[0];
		if (lat < cLat) {
			dis2 = -dis2;
		}

		if(dis2 == 0.0){
			return bb;
		}
		
		double an = getAngle(dis1, dis2);
		
		
		double ss = Math.sqrt((dis1*dis1 + dis2 * dis2));
		bb[0] = an;
		bb[1] = ss;
		return bb;
	}
	
	// 指定中间点
	public static int directionAngleTo( double lat, double lng,int distance) {
		GlobalParam gp = GlobalParam.getInstance();
		double cLat = gp.getLocationRough().getLatitude();
		double cLng = gp.getLocationRough().getLongitude();

		if (Math.abs(cLat) < 0.01 || Math.abs(cLng) < 0.01) {
			return -1000;
		}
		return directionAngle(cLat, cLng, lat, lng, distance);
	}

	public static int directionAngle(Location curLoca, SpotPlace tour) {

		// A null location returns 0, which cannot be told apart from due north.
		if (curLoca != null) {
			double cLng = curLoca.getLongitude();
			double cLat = curLoca.getLatitude();

			float[] results2 = new float[1];
			Location.distanceBetween(tour.getTourLat(), cLng, tour.getTourLat(), tour.getTourLng(),
					results2);
			double dis1 = results2[0];
			if (tour.getTourLng() < cLng) {
				dis1 = -dis1;
			}

			float[] results1 = new float[1];
			Location.distanceBetween(cLat, tour.getTourLng(), tour.getTourLat(), tour.getTourLng(),
					results1);
			double dis2 = results1[0];
			if (tour.getTourLat() < cLat) {
				dis2 = -dis2;
			}

			double an = getAngle(dis1, dis2);
			return (int) an;
		} else {
			return 0;
		}

	}

	// 0-90->0-90
	// 90-180->180-90
	// 180-270->180-270
	// 270-360->360-270
	public static double getAngle(double a, double b) {

		// a is the east offset and b the north offset. With b 0 the answer is 90 or 270. a=1, b=-1
		// gives dt 45 and then 135; a=-1, b=1 gives 315. The conversion uses 3.14159, not Math.PI.
		double an = 0.0;
		double dt = 0;
		if (b == 0) {
			if (a >= 0) {
				an = 90;
			} else {
				an = 270;
			}
			return an;
		} else {
			dt = Math.abs(Math.atan(Math.abs(a / b)) * 180 / 3.14159);
			if (a >= 0 && b > 0) {
				an = dt + 0.0;
			} else if (a >= 0 && b < 0) {
				an = 180 - dt;
			} else if (a < 0 && b < 0) {
				an = 180 + dt;
			} else if (a < 0 && b > 0) {
				an = 360 - dt;
			}
		}
		return an;
	}

	/**
	 * 在中国境内(非模拟器)把GCJ-02坐标转换为WGS坐标
	 */
	public static GeoCoordinate autoConvertCoord(double lat, double lng, int precise,
			boolean isGps, String liveMode) {
		// This method never sets isFirstLocation, so until updateLocation does, every call
		// recomputes the China flag.
		GlobalParam appParam = GlobalParam.getInstance();
		if (!GenLocation.isFirstLocation) {
			appParam.setChina(Rectangle.IsInsideChina(new GeoCoordinate(lat, lng)));
		}

		// 得到范围
		LocalLocationService.getSceneArea();
		GeoCoordinate gg = new GeoCoordinate();
		// liveMode must be non-null; inside China and outside "simulator" mode the GCJ-02 input is
		// converted to WGS.
		if (appParam.isChina()&& !liveMode.equals("simulator")) {
			GeoCoordinate wgs = EvilTransform.gcj2wgs(lat, lng);
			gg.setLatitude(wgs.getLatitude());
			gg.setLongitude(wgs.getLongitude());
		} else {
			gg.setLatitude(lat);
			gg.setLongitude(lng);
		}

		gg.setTimer(DateUtil.getMillis());
		gg.setAccuracy(precise);
		gg.setGps(isGps);
		if (gg.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
			GlobalParam.addLastCoord(gg);
		}

		return gg;
	}
	/**
	 * Only reports the walk-mode flag from GlobalParam.
	 */
	public static boolean getSceneArea() {
		return GlobalParam.isWalkMode();
	}

}
