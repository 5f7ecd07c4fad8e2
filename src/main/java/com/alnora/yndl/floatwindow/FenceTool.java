/*
 * Keeps static, process-wide state that decides which tour data (country, cities, spots) lie
 * within a distance fence around the last known location, plus beacon and image-map tables for
 * guidance without GPS. Refresh requests are ignored until setFenceLock(false); after that
 * startFenceDataRefresh queues fenceDataRefresh on a one-thread pool. fenceDataRefresh throttles
 * by time and distance, then takes the single-version or world-version path. Both paths fill
 * fenceCityList first and then fenceSpotList and fenceObjectList, which getFenceSpotList and
 * getCurrentContainObject read. Beacon and image-map rows are parsed from CSV text on first use
 * and cached in static lists. A grid of iBeaconLocation points, read from a file or built from
 * image-map spots, maps coordinates to image pixels by linear interpolation.
 */
package com.alnora.yndl.floatwindow;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.beacon.iBeaconClass;
import com.alnora.yndl.beacon.iBeaconLocation;
import com.alnora.yndl.beacon.iBeaconSpot;
import com.alnora.yndl.beacon.iImageMapSpot;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.runnable.GetLastCityInfoRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.fragment.MainActivityDataReturn;
import com.alnora.yndl.total.network.GetAllDataAsyncTask;
import com.alnora.yndl.total.network.ServerConnectionReturn2;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FenceTool {

	/**
	 * Guide mode values. getGuiderMode stores the matching literals 0, 1 and 2 in iMode, so these
	 * must stay in step with it.
	 */
	public static final int BEACONONLY = 0;
	public static final int BEACONGPSMIX = 1;
	public static final int GPSONLY = 2;

	/**
	 * Broadcast action that setLastCityId sends whenever the current city changes to an id other
	 * than -1.
	 */
	public static final String CitySwitchedAction = "CitySwitched";

	/**
	 * Milliseconds. fenceDataRefresh skips a run only when less than this has passed since the
	 * last saved refresh and processLock is still set.
	 */
	public static final long timeout = 30000L;

	/**
	 * Starts true, so both startFenceDataRefresh variants return at once until setFenceLock(false)
	 * is called.
	 */
	private static boolean FenceLock = true;
	// 初始化城市列表读取线程
	private static ExecutorService initCityListThreadPool = Executors.newFixedThreadPool(1);

	/**
	 * 999 is not a real coordinate and marks "no saved refresh position". resetFceneTool puts
	 * these values back, and lastTimer 0 makes the 30-second check pass on the next run.
	 */
	public static double lastLat = 999;
	public static double lastLng = 999;
	public static long lastTimer = 0;

	// 缓存
	public static double lastLatBackup = 999;
	public static double lastLngBackup = 999;
	public static long lastTimerBackup = 0;

	/**
	 * -1 means unset. worldVersionFenceDataRefresh treats a city id and a country id that are both
	 * below 0 as "place unknown" and starts a download task.
	 */
	private static int lastCountryIdBackup = -1;
	private static int lastCountryId = -1;
	private static int lastCityId = -1;
	private static int lastCityIdBackup = -1;


	public static int getLastCountryId() {
		return FenceTool.lastCountryId;
	}

	/**
	 * The from argument is only logged. A changed id clears the saved refresh position and time,
	 * so the next fenceDataRefresh is not throttled by a position recorded under the old country.
	 */
	public static void setLastCountryId(int lastCountryId , String  from) {

		MyApp.saveLog("lastCountryIdIn() called lastCountryIdIn="+lastCountryId + " from="+from, "FenceTool.log");
		if(FenceTool.lastCountryId != lastCountryId){
			FenceTool.resetFceneTool();
		}
		FenceTool.lastCountryId = lastCountryId;
	}

	public static int getLastCityId() {
		return FenceTool.lastCityId;
	}

	/**
	 * Same id is a no-op. Otherwise the old city's key is dropped from fenceCityList, the new
	 * city's complete data is inserted, the country id is taken from its parent, and CitySwitched
	 * is broadcast.
	 */
	public static void setLastCityId(int lastCityId) {

		MyApp.saveLog("setLastCityId() called lastCityIdin="+lastCityId , "FenceTool.log");
		if(FenceTool.lastCityId == lastCityId){
			return;
		}

		// City ids become fenceCityList keys through getTourDataId with type 0. This key is built
		// from the old id before the field is overwritten.
		int tourDataId = TourDataTool.getTourDataId(0, FenceTool.lastCityId );
		fenceCityList.remove(tourDataId);
		FenceTool.lastCityId = lastCityId;

		if(lastCityId != -1){

			TourDataTool.setLocalIdAndType(lastCityId, 0);
			ITourData complteData  = TourDataTool.getCompleteTourDataForId(lastCityId, 0);
			if(complteData != null){
				// Assigns the field directly and does not go through setLastCountryId, so no reset
				// of the saved position happens here.
				lastCountryId = complteData.getParentId();
				synchronized (fenceCityList ){
					fenceCityList.put(complteData.getTourId() , complteData);
				}

			}

			// send  broadcast
			Intent intent = new Intent(CitySwitchedAction);
			MyApp.getInstance().sendBroadcast(intent);

		}

	}

	public static List<ITourData> getFenceSpotList() {
		return getFenceSpotList(false);
	}

	/**
	 * Route apps (app type 1 with main scene type 13) get the route's own list. Everyone else gets
	 * a new list copied from fenceSpotList under its lock, which callers may change freely. Null
	 * entries and names starting with "参考点" are left out.
	 */
	public static List<ITourData> getFenceSpotList(boolean flag) {
		// 路线版直接读取路线数据
		if (GlobalParam.getCurrentAppType() == 1
				&& GlobalParam.getInstance().getAppMainSceneType() == 13) {
			return readRouteLineData();
		}
		List<ITourData> spotList = new ArrayList<ITourData>();
		synchronized (fenceSpotList) {
			int size = fenceSpotList.size();
			MyApp.saveLog("getFenceSpotList() called size=" + size, "FenceTool.log");
			for (int i = 0; i < size; i++) {
				ITourData td = fenceSpotList.valueAt(i);
				// 跳过参考点
				if (td != null && !td.getTourName().startsWith("参考点")) {
					spotList.add(td);
				}
			}
			return spotList;
		}
	}


	/**
	 * Clears only the saved position and time, under the class lock. Ids and lists are left as
	 * they are.
	 */
	public static void resetFceneTool() {
		synchronized (FenceTool.class) {
			FenceTool.lastLat = 999;
			FenceTool.lastLng = 999;
			FenceTool.lastTimer = 0;
		}
	}

	/**
	 * Lists are copied through addSparseArray, so later changes to the live arrays do not reach
	 * the backup; the ITourData objects themselves are shared. lastTimerBackup is assigned twice
	 * with the same value.
	 */
	public static void BackUpFenceTool() {

		synchronized (FenceTool.class) {

			FenceTool.lastLatBackup = FenceTool.lastLat;
			FenceTool.lastLngBackup = FenceTool.lastLng;
			FenceTool.lastTimerBackup = FenceTool.lastTimer;

			FenceTool.lastCountryIdBackup = FenceTool.lastCountryId;
			FenceTool.lastCityIdBackup = FenceTool.lastCityId;

			fenceCityListBackup = FenceTool.addSparseArray(FenceTool.fenceCityList);
			fenceSpotListBackup = FenceTool.addSparseArray(FenceTool.fenceSpotList);
			fenceObjectListBackup = FenceTool.addSparseArray(FenceTool.fenceObjectList);

			FenceTool.lastTimerBackup = FenceTool.lastTimer;

		}
	}

	/**
	 * The live lists are replaced with fresh copies of the backups, not with the backup objects
	 * themselves, so the same backup can be restored again later.
	 */
	public static void RestoreFenceTool() {

		synchronized (FenceTool.class) {

			FenceTool.lastLat = FenceTool.lastLatBackup;
			FenceTool.lastLng = FenceTool.lastLngBackup;
			FenceTool.lastTimer = FenceTool.lastTimerBackup;


			FenceTool.lastCountryId = FenceTool.lastCountryIdBackup;
			FenceTool.lastCityId = FenceTool.lastCityIdBackup;



			fenceCityList = FenceTool.addSparseArray(FenceTool.fenceCityListBackup);
			fenceSpotList = FenceTool.addSparseArray(FenceTool.fenceSpotListBackup);
			fenceObjectList = FenceTool.addSparseArray(FenceTool.fenceObjectListBackup);

			FenceTool.lastTimer = FenceTool.lastTimerBackup;

		}

	}

	/**
	 * Builds a new array keyed by each value's getTourId(), not by its key in the source. A null
	 * source gives an empty array and null values are dropped. When two values share a tourId, the
	 * later one replaces the earlier one, because append falls back to put for keys that are not
	 * ascending.
	 */
	public static SparseArray<ITourData> addSparseArray(
			SparseArray<ITourData> sparseArray) {
		SparseArray<ITourData> resultSparseArray = new SparseArray<ITourData>();
		if (sparseArray == null) {
			return resultSparseArray;
		}
		for (int i = 0; i < sparseArray.size(); i++) {
			ITourData obj = sparseArray.valueAt(i);
			if (obj != null) {
				resultSparseArray.append(obj.getTourId(), obj);
			}

		}
		return resultSparseArray;
	}

	public static void setFenceLock(boolean fenceLock) {
		FenceLock = fenceLock;
	}
	
	/**
	 * Metres: the radius in km times 1000, doubled. For example, a radius of 5 km gives 10000 m.
	 * It is computed once, when the class loads.
	 */
	private static int DefFenceRange = (DefinitionAdv.getRadiusKm() * 1000)*2;// 单位：米

	/**
	 * A positive custom range wins. Zero or a negative value falls back to DefFenceRange.
	 */
	public static int getFenceRange() {
		int customFenceRange = DefinitionAdv.getCustomFenceRange();
		if (customFenceRange > 0) {
			MyApp.saveLog(" getFenceRange 自定义值: " + customFenceRange, "fenceDataRefresh.log");
			return customFenceRange;
		}
		MyApp.saveLog("DefFenceRange = " + DefFenceRange, "fenceDataRefresh.log");
		return FenceTool.DefFenceRange;
	}

	/**
	 * Keyed by getTourId(). fenceCityList holds the cities near the location, or the SubObjects
	 * used when a city failed to load. fenceSpotList holds the spots within range of those cities.
	 * fenceObjectList holds the objects whose area contains the location.
	 */
	public static SparseArray<ITourData> fenceCityList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> fenceCityListBackup = new SparseArray<ITourData>();


	public static SparseArray<ITourData> fenceSpotList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> fenceSpotListBackup = new SparseArray<ITourData>();

	public static SparseArray<ITourData> fenceObjectList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> fenceObjectListBackup = new SparseArray<ITourData>();
	/**
	 * Lazy caches. imageMapObjectList holds the parsed image-map CSV, and imageMapObjectList_real
	 * holds its rows that have real pixels. beaconObjectList holds the beacon CSV rows.
	 * allBeaconTourData and allImageMapTourData hold the resolved tour data, and sbBeanTourDataKey
	 * holds the "|id-type|" keys of beacon rows.
	 */
	public static List<iImageMapSpot> imageMapObjectList = new ArrayList<iImageMapSpot>();
	public static List<iImageMapSpot> imageMapObjectList_real = new ArrayList<iImageMapSpot>();
	public static List<iBeaconSpot> beaconObjectList = new ArrayList<iBeaconSpot>();
	public static List<ITourData> allBeaconTourData = new ArrayList<ITourData>();
	public static StringBuffer sbBeanTourDataKey = new StringBuffer();
	public static List<ITourData> allImageMapTourData = new ArrayList<ITourData>();
	public static List<ITourData> allAvailableBeaconTourData = new ArrayList<ITourData>();
	/**
	 * Interpolation grid. The counts stay -1 until a grid is read or built. The ±10000 bounds sit
	 * outside any real coordinate, so the min/max scan in readOrcreateMapLocations replaces them.
	 * beaconLArray has (count+1)×(count+1) grid points.
	 */
	private static int iLngCount = -1;
	private static int iLatCount = -1;
	private static double deltalat = -10000;
	private static double deltalng = -10000;
	private static double latmax = -10000;
	private static double latmin = 10000;
	private static double lngmax = -10000;
	private static double lngmin = 10000;
	private static iBeaconLocation[][] beaconLArray;
	/**
	 * -1 means getGuiderMode has not yet computed the mode. Once set, it is returned unchanged.
	 */
	private static int iMode = -1;

	/**
	 * Recreates the pool if the field is null. With a single worker, queued refreshes run one
	 * after another, never in parallel with each other.
	 */
	public static ExecutorService getInitCityListThreadPool() {
		if (initCityListThreadPool == null) {
			initCityListThreadPool = Executors.newFixedThreadPool(1);
		}
		return initCityListThreadPool;
	}
	/**
	 * The from argument only goes to the log. While FenceLock is set the request is dropped, not
	 * queued for later.
	 */
	public static void startFenceDataRefresh(final String  from) {
		MyApp.saveLog(" startFenceDataRefresh called FenceLock="+FenceLock + " from="+from, "fenceDataRefresh.log");
		if (FenceLock) {
			return;
		}
		getInitCityListThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				FenceTool.fenceDataRefresh();
			}
		});

	}
	
	/**
	 * Behaves the same as startFenceDataRefresh and also logs when the lock causes the early
	 * return.
	 */
	public static void startFenceDataRefresh_direct(final String  from) {
		MyApp.saveLog(" startFenceDataRefresh_direct called FenceLock="+FenceLock + " from="+from, "fenceDataRefresh.log");
		if (FenceLock) {
			MyApp.saveLog(" startFenceDataRefresh_direct FenceLock  锁定返回 ", "fenceDataRefresh.log");
			return;
		}
		getInitCityListThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				FenceTool.fenceDataRefresh();
			}
		});

	}


	/**
	 * Returns true when the fence objects need rebuilding. A single-version scene app (app type 1,
	 * scene type 2) counts as uninitialised while fenceSpotList has at most one entry. Otherwise
	 * the current containing objects are compared with fenceObjectList by key. For example, {3,5}
	 * against {3,7} has equal sizes, but key 5 is missing, so the result is true.
	 */
	public static boolean checkFenceObject() {
		// 当本景区时，只加载一次，就可以
		if(
				(GlobalParam.getCurrentAppType() == 1)
						&& ( GlobalParam.getInstance().getAppMainSceneType() == 2)){
			if(fenceSpotList.size() <= 1 ){
				MyApp.saveLog(" checkFenceObject...  单行本景区初始化 ", "fenceDataRefresh.log");
				return true;

			}
			MyApp.saveLog(" checkFenceObject...  单行本景区已经初始化 ， 不用再做了"+fenceSpotList.size(), "fenceDataRefresh.log");
			return false;
		}

		// Only keys are compared, not the objects stored under them. A null value in the fresh
		// list also forces true.
		SparseArray<ITourData> list = getCurrentContainObject();

		MyApp.saveLog(" checkFenceObject...  list.size = "+ list.size() + " fenceObjectList " + fenceObjectList.size(), "fenceDataRefresh.log");
		if (list.size() != fenceObjectList.size()) {
			MyApp.saveLog(" checkFenceObject...  return true ", "fenceDataRefresh.log");
			return true;
		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ITourData td = list.valueAt(i);
				if (td == null) {
					return true;
				}
				int id = td.getTourId();
				if (fenceObjectList.get(id) != null) {
					continue;
				} else {
					MyApp.saveLog(" checkFenceObject...  return true ", "fenceDataRefresh.log");
					return true;
				}
			}
			MyApp.saveLog(" checkFenceObject...  return false ", "fenceDataRefresh.log");
			return false;
		}

	}

	/**
	 * Set for the length of one fenceDataRefresh. Together with timeout it stops a new run within
	 * 30 seconds while the previous one has not finished.
	 */
	private static boolean processLock = false;

	/**
	 * Runs on the pool thread. It passes a time gate and a distance gate, refreshes through the
	 * world or single-version path, and records the position and time only when that path reports
	 * success.
	 */
	private static void fenceDataRefresh() {

		MyApp.saveLog(" 开始准备围栏数据刷新...   fenceSpotList.size() " + FenceTool.fenceSpotList.size(), "fenceDataRefresh.log");
		// 时间超过半分钟，才允许做一次
		long tmptimer = System.currentTimeMillis();
		// Both conditions must hold to skip. A run started more than 30 seconds after the last
		// saved one passes even while processLock is set.
		if (tmptimer - lastTimer < FenceTool.timeout && FenceTool.processLock) {
			MyApp.saveLog(" 围栏数据刷新返回 ... " + ( tmptimer - lastTimer), "fenceDataRefresh.log");
			return;
		}
		GeoCoordinate u = GlobalParam.getInstance()
				.getLastLocation();
		// No location yet means nothing to fence around. The run ends without touching
		// processLock.
		if (u == null) {
			return;
		}


		double dist = LocalLocationService.compDist(u.getLatitude(),
				u.getLongitude(), lastLat, lastLng);
		// The run is skipped only when all three hold: the user moved less than a tenth of the
		// fence range since the last save, the fence objects are unchanged, and spots exist. With
		// range 10000 m the limit is 1000 m. Integer division drops the remainder, so 15 m gives 1
		// m. checkFenceObject is evaluated only when the distance test passes.
		if (dist < (getFenceRange() / 10) && !checkFenceObject() && (FenceTool.fenceSpotList.size() > 0)) {
			MyApp.saveLog(" 围栏数据刷新返回   ,与上次计算围栏坐标的距离：" + dist, "fenceDataRefresh.log");
			return;
		}

		FenceTool.processLock = true;

		boolean needSaveLast = false;
		// 真实普通本地版本
		if (!(GlobalParam.getCurrentAppType() == 2
				|| GlobalParam.getInstance().getAppMainSceneType() == 1)) {
			needSaveLast = singleVersionFenceDataRefresh();

		} else {

			needSaveLast = worldVersionFenceDataRefresh(u);

		}

		// 刷新结束
		if(needSaveLast){
			MyApp.saveLog(" 围栏数据生成完成："+ " 城市列表数量="+FenceTool.fenceCityList.size() + " 所有景点列表数量 = "+ FenceTool.fenceSpotList.size(), "fenceDataRefresh.log");
			lastLat = u.getLatitude();
			lastLng = u.getLongitude();
			lastTimer = System.currentTimeMillis();
		}


		FenceTool.processLock = false;

	}

	/**
	 * Merges the city's in-range objects into fenceSpotList without clearing it. Entries with the
	 * same tourId are replaced, and a null city does nothing.
	 */
	public static void syncCityObject(CityObject cityobject) {
		if (cityobject == null) {
			return;
		}
		synchronized (fenceSpotList) {
			List<ITourData> cityobjects = cityobject.getNearbyObjectList(getFenceRange());
			for (int i = 0; i < cityobjects.size(); i++) {
				ITourData temp = cityobjects.get(i);
				if (temp != null) {
					fenceSpotList.put(temp.getTourId(), cityobjects.get(i));
				}
			}
		}
	}

	/**
	 * Builds a new array under the fenceCityList lock. A SubObject entry is included itself when
	 * the location is inside it. A type-0 city contributes every item of getContainObjectId().
	 * Other entries contribute nothing, and the result is empty when there is no location.
	 */
	public static SparseArray<ITourData> getCurrentContainObject() {
		SparseArray<ITourData> containObjects = new SparseArray<ITourData>();
		synchronized (fenceCityList) {
			GeoCoordinate u = GlobalParam.getInstance().getLastLocation();
			if (u == null) {
				return containObjects;
			}
			for (int i = 0; i < fenceCityList.size(); i++) {
				ITourData td = fenceCityList.valueAt(i);
				if (td != null) {
					// The SubObject test comes first, so a SubObject of type 0 is judged by
					// inScene and does not reach the city branch.
					if (td instanceof SubObject) {
						SubObject subObject = (SubObject) td;
						if (subObject != null && subObject.inScene(u)) {
							containObjects.put(subObject.getTourId(), subObject);
						}
					} else if (td.getTourType() == 0) {
						List<?> containList = ((CityObject) td).getContainObjectId();
						for (int j = 0; j < containList.size(); j++) {
							ITourData temp = (ITourData) containList.get(j);
							if (temp != null) {
								containObjects.put(temp.getTourId(), temp);
							}
						}
					}
				}
			}
			return containObjects;
		}
	}

	/**
	 * Needs a country id of 1 or more. The city list is rebuilt from the country's sub-objects in
	 * fence range, the nearest containing city becomes current, fenceObjectList is recomputed, and
	 * then newDataRefresh rebuilds the spots. Spots are rebuilt last because both later steps read
	 * fenceCityList.
	 */
	public static void newInitCityList() {
		if (lastCountryId < 1) {
			return;
		}
		MyApp.saveLog("newInitCityList ... ", "fenceDataRefresh.log");
		ITourData countryData = TourDataTool.getCompleteTourDataForId(
				TourDataTool.getTourDataId(1, lastCountryId));
		if (countryData == null) {
			return;
		}
		// The country's data is cast to CountryObject, so type-1 data must be of that class.
		List<SubObject> nearbyList = ((CountryObject) countryData).getNearbyObjectList(getFenceRange());
		SparseArray<ITourData> cityArray = new SparseArray<ITourData>();
		GeoCoordinate u = GlobalParam.getInstance().getLastLocation();
		for (int i = 0; i < nearbyList.size(); i++) {
			SubObject subObj = nearbyList.get(i);
			if (subObj != null) {
				ITourData cityObj;
				// 当前位置所在的城市加载完整数据，其余只取缓存
				if (u != null && subObj.inScene(u)) {
					cityObj = TourDataTool.getCompleteTourDataForId(subObj.getTourId());
				} else {
					cityObj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
				}
				if (cityObj != null) {
					MyApp.saveLog("ayncInitCityList()  城市加载成功。。 cityObj=" + cityObj.getTourName()
							+ " " + cityObj.getTourId(), "fenceDataRefresh.log");
					cityArray.put(cityObj.getTourId(), cityObj);
				} else {
					MyApp.saveLog("ayncInitCityList()  城市加载失败，加载subobject subObj.getTourId()="
							+ subObj.getTourId() + " " + subObj.getTourName(), "fenceDataRefresh.log");
					// If no data is found, the SubObject itself stands in for the city.
					// cityLoadFinish later replaces it when the full city arrives.
					cityArray.put(subObj.getTourId(), subObj);
				}
			}
		}
		synchronized (fenceCityList) {
			fenceCityList.clear();
			// Without a location the city list is left empty.
			if (u == null) {
				MyApp.saveLog("ayncInitCityList()  位置没有准备好， 先返回空的 ", "fenceDataRefresh.log");
			} else {
				double lat = u.getLatitude();
				double lng = u.getLongitude();
				ITourData nearestCity = null;
				// Sentinel larger than any expected distance, so the first containing city always
				// wins the first comparison.
				int minDistance = 99999999;
				for (int i = 0; i < cityArray.size(); i++) {
					ITourData td = cityArray.valueAt(i);
					if (td != null) {
						MyApp.saveLog("newInitCityList  城市列表  add " + td.getTourName(), "fenceDataRefresh.log");
						fenceCityList.put(td.getTourId(), td);
						// Only cities whose area contains the location compete. For example, with
						// A at 300 and B at 120, both containing the location, B becomes current.
						if (MyApp.inScene(td, u)) {
							int distance = td.getToSelfDistance(lat, lng);
							if (distance < minDistance) {
								nearestCity = td;
								minDistance = distance;
							}
						}
					}
				}
				if (nearestCity != null) {
					// Passes getId(), the id form that setLastCityId turns into a key through
					// getTourDataId(0, id). setLastCityId re-enters the fenceCityList lock held
					// here and may remove or insert entries.
					setLastCityId(nearestCity.getId());
				}
			}
			fenceObjectList = getCurrentContainObject();
		}
		// Runs after the city lock is released and reads the list filled above.
		newDataRefresh();
	}

	/**
	 * Works from the app's main tour data. It returns false only when that data is missing, so the
	 * saved position also moves when the data lies outside the fence range. Type 1 goes through
	 * the country, type 0 fences a single city, type 2 loads the whole scene, and other types
	 * change nothing.
	 */
	public static boolean singleVersionFenceDataRefresh() {
		MyApp.saveLog(" singleVersionFenceDataRefresh 开始单行本   围栏数据刷新... ", "fenceDataRefresh.log");
		ITourData td = MyApp.getInstance().getMainTourData("singleVersionFenceDataRefresh");
		if (td == null) {
			return false;
		}
		MyApp.saveLog(" 开始单行本  td.getTourType()=" + td.getTourType(), "fenceDataRefresh.log");
		MyApp.saveLog(" 开始单行本  td.getTourName()=" + td.getTourName(), "fenceDataRefresh.log");
		if (TourDataTool.isTourDataFenceRange(td, getFenceRange())) {
			int type = td.getTourType();
			MyApp.saveLog(" 开始单行本  type=" + type, "fenceDataRefresh.log");
			if (type == 1) {
				setLastCountryId(td.getId(), "singleVersionFenceDataRefresh");
				newInitCityList();
			} else if (type == 0) {
				// setLastCityId may insert complete data, but the clear below discards it and
				// leaves td as the only city entry.
				setLastCityId(td.getId());
				synchronized (fenceCityList) {
					fenceCityList.clear();
					fenceCityList.append(td.getTourId(), td);
				}
				// The type-0 main data is cast to CityObject.
				syncCityObject((CityObject) td);
				fenceObjectList = getCurrentContainObject();
			} else if (type == 2) {
				SceneObject sceneObject = (SceneObject) td;
				synchronized (fenceSpotList) {
					// Scene apps replace the spot list with every item of the scene, with no
					// distance filter.
					fenceSpotList.clear();
					List<?> allTourData = sceneObject.getAllITourData();
					for (int i = 0; i < allTourData.size(); i++) {
						ITourData temp = (ITourData) allTourData.get(i);
						if (temp != null) {
							MyApp.saveLog(" 单行本景区 add = " + temp.getTourName(), "fenceDataRefresh.log");
							fenceSpotList.put(temp.getTourId(), temp);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns true only when the current country's data loads and contains the location; the city
	 * list is then rebuilt. Every other outcome returns false, so the saved refresh position stays
	 * put and the next request is judged against it again.
	 */
	public static boolean worldVersionFenceDataRefresh(GeoCoordinate u) {
		MyApp.saveLog(" 开始总版  围栏数据刷新... lastCityId=" + lastCityId
				+ "  lastCountryId = " + lastCountryId, "fenceDataRefresh.log");
		if (u == null) {
			return false;
		}
		// Both ids are unknown, so a download task is asked to find the last city.
		if (lastCityId < 0 && lastCountryId < 0) {
			GetLastCityInfoRunnable.startDownTask();
			return false;
		}
		boolean countryInFence = false;
		if (lastCountryId > 0) {
			ITourData countryData = TourDataTool.getCompleteTourDataForId(
					TourDataTool.getTourDataId(1, lastCountryId));
			if (countryData != null) {
				MyApp.saveLog("加载当前国家成功 " + countryData.getTourName(), "fenceDataRefresh.log");
				// Outside the current country, only app type 2 starts the lookup again. Other app
				// types just report failure.
				if (!MyApp.inScene(countryData, u)) {
					MyApp.saveLog("当前国家不在围栏范围内  " + countryData.getTourName(), "fenceDataRefresh.log");
					if (GlobalParam.getCurrentAppType() == 2) {
						GetLastCityInfoRunnable.startDownTask();
					}
					return false;
				}
				MyApp.saveLog("国家在围栏范围内  " + countryData.getTourName(), "fenceDataRefresh.log");
				countryInFence = true;
			}
		}
		if (lastCityId > 0) {
			ITourData cityData = TourDataTool.getCompleteTourDataForId(
					TourDataTool.getTourDataId(0, lastCityId));
			if (cityData != null) {
				if (!MyApp.inScene(cityData, u)) {
					Log.e("GMap", "不在当前城市范围  cityListInit() called " + cityData.getTourName());
					MyApp.saveLog(" 不在当前城市范围  " + cityData.getTourName(), "fenceDataRefresh.log");
				} else if (lastCountryId < 0) {
					MyApp.saveLog("如果国家检查错误，先加载城市数据  " + cityData.getTourName(), "fenceDataRefresh.log");
					synchronized (fenceCityList) {
						fenceCityList.append(cityData.getTourId(), cityData);
					}
					syncCityObject((CityObject) cityData);
					return false;
				}
			}
		}
		if (countryInFence) {
			newInitCityList();
			return true;
		}
		return false;
	}

	/**
	 * A city id above 0 takes priority. If that city's data load or cache lookup fails, the result
	 * is null, and the country is not tried. The country is used only when no city id is set.
	 */
	public static ITourData getCurrentMainObject() {
		if (lastCityId > 0) {
			if (DataLoad.startDataLoad(lastCityId, 0, 0)) {
				ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
						TourDataTool.getTourDataId(0, lastCityId));
				if (td != null) {
					return td;
				}
			}
			return null;
		}
		if (lastCountryId > 0 && DataLoad.startDataLoad(lastCountryId, 1, 0)) {
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allCountryCacheList,
					TourDataTool.getTourDataId(1, lastCountryId));
			if (td != null) {
				return td;
			}
		}
		return null;
	}

	/**
	 * Clears fenceSpotList and refills it from every city entry's in-range objects. SubObjects use
	 * their own nearby list, type-0 cities are cast to CityObject, and other entries add nothing.
	 * Duplicate tourIds keep the last one seen.
	 */
	public static void newDataRefresh() {
		MyApp.saveLog(" 围栏数据刷新 dataRefresh ", "fenceDataRefresh.log");
		synchronized (fenceSpotList) {
			fenceSpotList.clear();
			for (int i = 0; i < fenceCityList.size(); i++) {
				ITourData td = fenceCityList.valueAt(i);
				if (td != null) {
					List<ITourData> nearbyList = new ArrayList<ITourData>();
					if (td instanceof SubObject) {
						nearbyList.addAll(((SubObject) td).getNearbyObjectList(getFenceRange()));
					} else if (td.getTourType() == 0) {
						nearbyList.addAll(((CityObject) td).getNearbyObjectList(getFenceRange()));
					}
					for (int j = 0; j < nearbyList.size(); j++) {
						ITourData temp = nearbyList.get(j);
						if (temp != null) {
							MyApp.saveLog(" 围栏数据刷新 add = " + temp.getTourName()
									+ " type = " + temp.getTourType(), "fenceDataRefresh.log");
							fenceSpotList.put(temp.getTourId(), temp);
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only when the city is already in the fence list, for example the SubObject that
	 * newInitCityList stored when loading failed. That entry is replaced and the city's spots are
	 * merged in.
	 */
	public static void cityLoadFinish(CityObject cityObject) {
		if (cityObject == null) {
			return;
		}
		MyApp.saveLog("cityLoadFinish    " + cityObject.getTourName(), "fenceDataRefresh.log");
		if (fenceCityList.get(cityObject.getTourId()) != null) {
			synchronized (fenceCityList) {
				fenceCityList.put(cityObject.getTourId(), cityObject);
			}
			syncCityObject(cityObject);
		}
	}

	/**
	 * A scene already in fenceSpotList has its in-range neighbours merged in. A new scene is
	 * added, with its neighbours, only when its parent key (getTourDataId of parent type and id)
	 * is in fenceCityList. Any other scene is ignored.
	 */
	public static  void sceneLoadFinish(SceneObject sceneObject){

		if (sceneObject == null ) {
			return;
		}

		MyApp.saveLog("sceneLoadFinish    "+ sceneObject.getTourName(), "fenceDataRefresh.log");
		ITourData tempSceneObject = fenceSpotList.get(sceneObject.getTourId());
		if(tempSceneObject == null){
			// 是否本城市的景点
			int id = TourDataTool.getTourDataId( sceneObject.getParentType(),
					sceneObject.getParentId());

			tempSceneObject = fenceCityList.get(id);
			if(tempSceneObject != null){

				List<ITourData> cityobjects = sceneObject.getNearbyObjectList(getFenceRange());
				for (int i = 0; i < cityobjects.size(); i++) {
					ITourData temp = cityobjects.get(i);
					if (temp != null) {
						fenceSpotList.put(temp.getTourId(), cityobjects.get(i));
					}
				}

				fenceSpotList.put(sceneObject.getTourId(), sceneObject);

			}

		}else{
			MyApp.saveLog(" sceneLoadFinish fenceSpotList ok.  "+ sceneObject.getTourName(), "fenceDataRefresh.log");
			List<ITourData> cityobjects = sceneObject.getNearbyObjectList(getFenceRange());
			for (int i = 0; i < cityobjects.size(); i++) {
				ITourData temp = cityobjects.get(i);
				if (temp != null) {
					fenceSpotList.put(temp.getTourId(), cityobjects.get(i));
				}
			}

		}

	}

	public static void downHomeData() {

		// Fetches home data for the current month asynchronously. Only a STATUS_OK response is
		// handled; other responses do nothing.
		new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),
				new ServerConnectionReturn2() {

					@Override
					public void ServerConnectionReturn2(Object obj) {
						MainActivityDataReturn data = (MainActivityDataReturn) obj;
						if (data.getStatus() == MainActivityDataReturn.STATUS_OK) {
							List<Object> objects = data.getLists();
							// An empty list is not written to the cache, but initRecommendData
							// below still receives it.
							if (objects.size() > 0) {
								MyActivity.saveObject(objects, MyApp.getInstance()
										.getCachePath(), "index_data");
							}
							TourDataTool.initRecommendData(objects);

							// Goes through the FenceLock check, so nothing runs while the lock is
							// set.
							FenceTool.startFenceDataRefresh("downHomeData");

						}

					}
				}, null, false).execute();

	}

	/**
	 * 获取播放列表
	 *
	 * @return
	 */
	public static List<ITourData> getPointPlayList() {

		return getFenceSpotList();
	}

	/**
	 * Returns the route's list only when the main data is a type-13 route. Otherwise it returns a
	 * new empty list.
	 */
	public static List<ITourData> readRouteLineData() {
		// 读取
		ITourData md = MyApp.getInstance().getMainTourData("readRouteLineData");
		if (md != null
				&& md.getTourType() == 13) {
			RouteDataObject routeDataObject = (RouteDataObject) md;
			return routeDataObject.getAllITourData();
		}
		return new ArrayList<ITourData>();
	}

	/**
	 * Filled once and then served as is by readRouteLineData_city and
	 * getAllImageMapTourData_not_beacon. Nothing in this class clears them.
	 */
	private static List<ITourData> iTourDataListCity = new ArrayList<ITourData>();
	private static List<ITourData> iTourDataListOut = new ArrayList<ITourData>();

	/**
	 * Keeps only the type-0 (city) entries of the route. The cached list itself is returned, so
	 * changes a caller makes show up in later calls. If the route has no cities, the cache stays
	 * empty and the work is repeated on every call.
	 */
	public static List<ITourData> readRouteLineData_city() {
		if (iTourDataListCity.size() > 0) {
			return iTourDataListCity;
		}
		List<ITourData> listSub = readRouteLineData();
		for (int i = 0; i < listSub.size(); i++) {
			ITourData record = listSub.get(i);
			if (record.getTourType() == 0) {
				iTourDataListCity.add(record);
			}
		}
		return iTourDataListCity;
	}

	/**
	 * Loads the beacon table on first use. Any parsed row means beacon mode.
	 */
	public static boolean isBeaconMode(){
		int len = getBeaconSpotList().size();
		if(len > 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Computed once. No beacons gives 2. Otherwise the result is 1, lowered to 0 in app type 1
	 * when GPS is not needed. It is also lowered to 0 in a scene app (scene type 2) when the
	 * distinct beacon spots equal the scene's spot count. For example, beacons covering 5 spots in
	 * a 5-spot scene give 0, and in a 6-spot scene give 1.
	 */
	public static int getGuiderMode(){

		if(iMode >=0){
			return iMode;
		}

		if(getBeaconSpotList().size() == 0){
			iMode =2;
			MyApp.saveLog("return iMode =" + iMode, "getGuiderMode.log");
			return iMode;
		}else{
			iMode =1;

			// 在单行本的时候，需要检查一下是不是 beacon spot的数量 和 单行本的spot是不是相等
			// 相等，模式是beacon mode， 不加载地图

			if(GlobalParam.getCurrentAppType() == 1) {
				if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
					int iBeaconCount = 0;
					List<ITourData> beanListTemp = new ArrayList<ITourData>();
					beanListTemp.addAll(getAllBeaconTourData());
					// The buffer starts with "|" and each id is followed by "|", so the key "|3|"
					// cannot match inside "|34|". Each tourId is counted once, and only entries
					// with data type below 100 are counted.
					StringBuffer  sb = new StringBuffer();
					sb.append("|");
					for(int i = 0; i < beanListTemp.size();i++){
						ITourData td = beanListTemp.get(i);
						if(td != null){
							String key = "|"+td.getTourId() + "|";
							if(td.getTourDataType() < 100 && sb.indexOf(key) < 0){
								sb.append(td.getTourId());
								sb.append("|");
								iBeaconCount ++;
							}
						}
					}
					int scenesize = 0;


					int mapDefaultType = OtherAppUtil.getDefaultMapMode();
					// In the image-map default mode, spots are counted from the image-map tour
					// data, again only below data type 100. Otherwise the main data's spot list is
					// counted, after a cast to SceneObject.
					if(mapDefaultType == 1){
						beanListTemp.clear();
						beanListTemp.addAll(getAllImageMapTourData()   );

						for(int i = 0; i < beanListTemp.size();i++){
							ITourData tourdata = beanListTemp.get(i);
							if(tourdata.getTourDataType() < 100){
								scenesize++;
							}
						}
					}else{
						ITourData mainListSub = MyApp.getInstance().getMainTourData("getGuiderMode");
						if (mainListSub != null) {
							scenesize = ((SceneObject) mainListSub).getAllSpotList().size();
						}else{
							MyApp.saveLogAbsolute("getGuiderMode main null", "UncaughtExceptionHandler.txt");
						}
					}

					MyApp.saveLog("getGuiderMode iBeaconCount=" + iBeaconCount, "getGuiderMode.log");
					MyApp.saveLog("getGuiderMode spotCount=" + scenesize, "getGuiderMode.log");

					if(scenesize == iBeaconCount){
						MyApp.saveLog("getGuiderMode spotCount=" + scenesize, "getGuiderMode.log");
						iMode = 0;
						MyApp.saveLog("return iMode =" + iMode, "getGuiderMode.log");
					}
				}

				if(!OtherAppUtil.isGPSNeeded()){
					iMode = 0;
				}
			}


			MyApp.saveLog("return iMode =" + iMode, "getGuiderMode.log");
			return iMode;
		}
	}

	/**
	 * Loads both spot tables, calls getSpTourData on their entries so the linked tour data is
	 * resolved, then reads or builds the location grid.
	 */
	public static void initBeaconAndImageMap(){
		MyApp.saveLogAbsolute("initBeaconAndImageMap  calle ", "beanconxy.txt");
		List<iImageMapSpot> spotlist = getImageMapSpotList();
		for(int i = 1; i <spotlist.size();i++){
			spotlist.get(i).getSpTourData();
		}

		// read
		List<iBeaconSpot> spotlist2 = getBeaconSpotList();
		for(int i = 1; i <spotlist2.size();i++){
			spotlist2.get(i).getSpTourData();
		}


		readOrcreateMapLocations();
	}

	/**
	 * Keeps the image-map spots that have a real pixel x, meaning the CSV row filled the optional
	 * real-pixel columns. If none qualify, the list is recomputed on every call.
	 */
	public static List<iImageMapSpot> getImageMapSpotList_real() {
		if(imageMapObjectList_real.size() == 0){
			List<iImageMapSpot> list = getImageMapSpotList();
			for(int i = 0; i <list.size();i++){
				iImageMapSpot spot = list.get(i);
				if(spot.getPixel_real_x() >= 0){
					imageMapObjectList_real.add(spot);
				}
			}

		}
		return imageMapObjectList_real;
	}

	/**
	 * Image-map tour data with data type below 100 that no beacon row refers to. Matching uses
	 * getKey on each item's getId() and getTourType() against the beacon key string, for example
	 * "|12-2|".
	 */
	public static List<ITourData> getAllImageMapTourData_not_beacon(){

		if(iTourDataListOut.size() > 0){
			return iTourDataListOut;
		}

		List<ITourData> listImgTour = getAllImageMapTourData();
		String beaconkey = FenceTool.getBeaconTourDataKey();
		for(int i = 0; i< listImgTour.size();i++){

			ITourData tdimage = listImgTour.get(i);
			if(beaconkey.indexOf(FenceTool.getKey(tdimage.getId(), tdimage.getTourType())) >= 0){
				continue;

			}else{
				if(tdimage.getTourDataType() < 100){
					iTourDataListOut.add(tdimage);
				}

			}

		}

		return iTourDataListOut;

	}

	/**
	 * An empty key string triggers getAllBeaconTourData, which appends one key per beacon row
	 * while it builds its list.
	 */
	public static String getBeaconTourDataKey(){

		if(sbBeanTourDataKey.toString().equals("")){
			getAllBeaconTourData() ;
		}

		return sbBeanTourDataKey.toString();

	}

	/**
	 * Parses the image-map asset once, skipping the header row. Rows with fewer than 9 fields, or
	 * rows that throw while parsing, are dropped silently. If the asset is missing, the list stays
	 * empty and parsing is tried again on the next call.
	 */
	public static List<iImageMapSpot> getImageMapSpotList() {

		String assetsPath = DefinitionAdv.getImageMapPath();

		MyApp.saveLogAbsolute("getImageMapSpotList() imageMapObjectList.size()="+imageMapObjectList.size(),
				"beanconxy.txt");

		if (imageMapObjectList.size() == 0) {

			if (AssetsUtil.isAssetFileExist(assetsPath)) {
				List<String> strList = AssetsUtil
						.readTxtArray(assetsPath);
				MyApp.saveLog("strList.size()="+strList.size(),
						"getImageMapSpotList.txt");

				for (int i = 1; i < strList.size(); i++) {
					String str = strList.get(i);

					String[] stroutput = str.split(",");
					MyApp.saveLog(i + " str="+str ,  "getImageMapSpotList.txt");
					try {
						// For example, "12,2,100,200,,,y,n,1" splits into 9 fields. Its real
						// pixels stay -1, outdoor is true and show-on-screen is false.
						if (stroutput.length >= 9) {
							iImageMapSpot spot = null;

							int id = (int) DataLoad.getIntVal(stroutput[0].trim());
							int type = (int) DataLoad.getIntVal(stroutput[1].trim());
							int pixel_origin_x = (int) DataLoad
									.getIntVal(stroutput[2].trim());
							int pixel_origin_y = (int) DataLoad
									.getIntVal(stroutput[3].trim());
							int pixel_real_x = -1;
							int pixel_real_y = -1;
							// The real-pixel columns are optional. A blank column 4 leaves both
							// real values at -1, which getImageMapSpotList_real then filters out.
							if (stroutput[4] != null
									&& !stroutput[4].trim().equals("")) {
								pixel_real_x = (int) DataLoad
										.getIntVal(stroutput[4].trim());
								pixel_real_y = (int) DataLoad
										.getIntVal(stroutput[5].trim());

							}

							boolean beaconoutdoor = stroutput[6].trim()
									.equals("y");
							boolean showonscreen = stroutput[7].trim()
									.equals("y");
							String firstshow = stroutput[8];
							spot = new iImageMapSpot(id, type,
									pixel_origin_x, pixel_origin_y,
									pixel_real_x, pixel_real_y, firstshow,
									beaconoutdoor, showonscreen);

							imageMapObjectList.add(spot);
							MyApp.saveLog(i + " getPrintInfo="+spot.getPrintInfo() ,  "getImageMapSpotList.txt");
						}

					} catch (Exception e) {

					}

				}
			}
		}
		MyApp.saveLog(" getImageMapSpotList called imageMapObjectList.size()="+imageMapObjectList.size() ,
				"getImageMapSpotList.txt");


		return imageMapObjectList;

	}

	/**
	 * Rewrites the local beacon file: a header line, then each spot's getSaveInfo(). The header's
	 * column order matches what getBeaconSpotList parses. Write failures are ignored.
	 */
	private static void saveBeaconSpotList(){
		String localPathfaker  = DefinitionAdv.getBeaconLocalPath();

		StringBuffer sb = new StringBuffer();

		sb.append("beaconname,UUID,major ,minor,rssi_min,spotid,spottype,frequency,comments\r\n");
		for(int i = 0; i < beaconObjectList.size();i++){
			iBeaconSpot spot = beaconObjectList.get(i);
			sb.append(spot.getSaveInfo());
		}

		if(FileUtil.fileExist(localPathfaker)){
			FileUtil.delFile(localPathfaker);
		}
		try {
			FileUtil.createFile(localPathfaker, sb.toString(),
					"utf-8");

		} catch (Exception e) {

		}

	}

	/**
	 * The local file takes priority over the asset, so thresholds saved by setBeaconSpotList win
	 * the next time the table is loaded from empty. The header row is skipped, rows with fewer
	 * than 8 fields are dropped, and rows that throw are ignored.
	 */
	public static List<iBeaconSpot> getBeaconSpotList() {

		String assetsPath = DefinitionAdv.getBeaconAssetsPath();
		String localpath = DefinitionAdv.getBeaconLocalPath();

		List<String> strList = new ArrayList<String>();

		if (beaconObjectList.size() == 0) {

			if(FileUtil.fileExist(localpath)){
				strList =     FileUtil.readTxtArray(localpath,  "utf-8");
			}else if (AssetsUtil.isAssetFileExist(assetsPath)) {
				strList = AssetsUtil
						.readTxtArray(assetsPath);
			}

			for (int i = 1; i < strList.size(); i++) {
				String str = strList.get(i);
				String[] stroutput = str.split(",");
				MyApp.saveLog(i + " str="+str ,  "getBeaconSpotList.txt");
				try {
					// For example, "gate,uuid,10,3,-80,12,2,5" has exactly 8 fields and is
					// accepted with empty comments.
					if (stroutput.length < 8) {
						continue;
					}
					String beaconname = stroutput[0];
					beaconname = getStringNull(beaconname);

					String uuid = stroutput[1];
					uuid = getStringNull(uuid);

					int major = DataLoad.getIntVal(stroutput[2].trim());
					int minor = DataLoad.getIntVal(stroutput[3].trim());

					int rssimin = DataLoad.getIntVal(stroutput[4].trim());

					int spotid = DataLoad.getIntVal(stroutput[5].trim());
					int spottype = DataLoad.getIntVal(stroutput[6].trim());
					int frequency = DataLoad.getIntVal(stroutput[7].trim());
					// 备注列为空时 split 会丢掉末尾的空字段
					String comments = stroutput.length > 8 ? stroutput[8].trim() : "";

					iBeaconSpot spot = new iBeaconSpot( beaconname,  major,  minor,  uuid,  spotid,  spottype,  rssimin, frequency,  comments);
					beaconObjectList.add(spot);
				} catch (Exception e) {

				}

			}
		}
		MyApp.saveLog(" getBeaconSpotList called beaconObjectList.size()="+beaconObjectList.size(),
				"getImageMapSpotList.txt");
		return beaconObjectList;

	}


	/**
	 * Updates the first spot with the given major and minor, then persists the whole table. It
	 * searches the cached list without loading it, so before the first load, or when nothing
	 * matches, nothing changes.
	 */
	public static void setBeaconSpotList( int  major,int minor,int rssi_min_value ) {

		for(int i = 0 ; i <beaconObjectList.size();i++){

			iBeaconSpot spot =  beaconObjectList.get(i);

			if(spot.getMajor()==major && spot.getMinor()==minor){
				beaconObjectList.get(i).setRssi_min(rssi_min_value);
				saveBeaconSpotList();
				break;
			}
		}

	}

	/**
	 *
	 * major, minor 确定唯一的beacon
	 *
	 return null说明不存在这个beacon
	 */

	public static iBeaconSpot getBeaconSpot(String UUID,int major,int minor) {

		// The table is loaded if needed. When rows share a major/minor pair, the first in file
		// order is returned.
		List<iBeaconSpot> listbeaconSpot = getBeaconSpotList();

		for(int i = 0 ; i <listbeaconSpot.size();i++){

			iBeaconSpot spot =  listbeaconSpot.get(i);

			if(spot.getMajor()==major && spot.getMinor()==minor){
				return spot;
			}
		}

		return null;

	}


	/**
	 * Null becomes an empty string; any other value is trimmed.
	 */
	private static String getStringNull(String beaconname) {
		if(beaconname == null){
			return "";
		}
		return beaconname.trim();
	}

	/**
	 * Built while the list is empty: one key per beacon row is appended to sbBeanTourDataKey, and
	 * the row's complete tour data is added when it resolves. A key is appended even when its data
	 * is missing.
	 */
	public static List<ITourData> getAllBeaconTourData() {
		if (allBeaconTourData.size() == 0) {
			List<iBeaconSpot> listbeaconSpot = getBeaconSpotList();
			for (int i = 0; i < listbeaconSpot.size(); i++) {
				iBeaconSpot temp = listbeaconSpot.get(i);
				int id = temp.getSpotid();
				int type = temp.getSpottype();
				sbBeanTourDataKey.append(FenceTool.getKey(id, type));
				ITourData listS = TourDataTool.getCompleteTourDataForId(id,
						type);
				if (listS != null) {
					allBeaconTourData.add(listS);
				}
			}
		}
		return allBeaconTourData;
	}
	/**
	 * For example, id 12 and type 2 give "|12-2|". The surrounding pipes stop it from matching
	 * inside "|112-2|".
	 */
	public static String getKey(int  id , int type){
		return "|"+id + "-" +type+"|";
	}

	/**
	 * Resolves each image-map row to complete tour data once, skipping rows whose data is not
	 * found.
	 */
	public static List<ITourData> getAllImageMapTourData() {
		if (allImageMapTourData.size() == 0) {
			List<iImageMapSpot> listimgSpot = getImageMapSpotList();
			for (int i = 0; i < listimgSpot.size(); i++) {
				iImageMapSpot temp = listimgSpot.get(i);
				ITourData listS = TourDataTool.getCompleteTourDataForId(
						temp.getSpotid(), temp.getSpottype());
				if (listS != null) {
					allImageMapTourData.add(listS);
				}
			}
		}
		return allImageMapTourData;
	}

	/**
	 * Holds the scanner's device list lock for the whole pass. It returns the tour data of visible
	 * beacons, strongest signal first, with each tour item listed once.
	 */
	public static List<ITourData> getCurrPointPlayList_beacon() {

		// 看是不是在beacon别的范围内

		synchronized (FloatWindowService.mLeDevices) {

			List<ITourData> currBeaconTourData = new ArrayList<ITourData>();

			// Sorts the shared list in place, in descending RSSI, so -50 comes before -70. Other
			// readers of mLeDevices also see this order.
			Collections.sort(FloatWindowService.mLeDevices, new Comparator<iBeaconClass.iBeacon>() {

				@Override
				public int compare(iBeaconClass.iBeacon lhs, iBeaconClass.iBeacon rhs) {

					return rhs.getRssi() - lhs.getRssi();
				}
			});

			MyApp.saveLog("getCurrPointPlayList_beacon called " + FloatWindowService.mLeDevices.size(), "LogPTBeacon.txt");


			for (int i = 0; i < FloatWindowService.mLeDevices.size(); i++) {
				iBeaconClass.iBeacon device = FloatWindowService.mLeDevices.get(i);
				// Devices without a name are skipped.
				if(device != null && !device.getName().equals("")){
					ITourData itData = getITourData(device);
					if(itData != null){
						itData.setBeacon(true);
						// Because the list is sorted, the first and strongest beacon for each
						// tourId and type is kept, and weaker duplicates are dropped.
						if (!isTourDataExisted(currBeaconTourData, itData)) {
							currBeaconTourData.add(itData);
						}
					}else{
						MyApp.saveLog("getCurrPointPlayList_beacon itData is null ", "LogPTBeacon.txt");
					}
				}
			}
			MyApp.saveLog("getCurrPointPlayList_beacon currBeaconTourData.size()= " + currBeaconTourData.size(), "LogPTBeacon.txt");

			return currBeaconTourData;
		}


	}

	/**
	 * Linear search matching on both tourId and tour type. A null object is never reported as
	 * present.
	 */
	private static boolean isTourDataExisted(List<ITourData> itData,
	                                         ITourData object) {
		if (object == null) {
			return false;
		}
		for (int i = 0; i < itData.size(); i++) {
			ITourData temp = itData.get(i);
			if (temp != null) {
				if (temp.getTourId() == object.getTourId()) {
					if (temp.getTourType() == object.getTourType()) {
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Uses the first beacon row whose major and minor match the device. No match gives null, and
	 * so does a signal below that row's threshold.
	 */
	private static ITourData getITourData(iBeaconClass.iBeacon device) {

		if(device == null || device.getName().equals("")){
			return null;
		}

		List<iBeaconSpot> objectList =  getBeaconSpotList();

		for(int i = 0; i < objectList.size();i++){
			iBeaconSpot beaconspot = objectList.get(i);
			if(beaconspot.getMinor() == device.getMinor() && beaconspot.getMajor() == device.getMajor()){

				int id = beaconspot.getSpotid();
				int type = beaconspot.getSpottype();
				MyApp.saveLog("getITourData id = "+ id, "LogPTBeacon.txt");

				// 检查信号条件
				int rssimin = beaconspot.getRssi_min();

				// Only a negative threshold filters. For example, with a minimum of -80, -85 is
				// rejected and -75 is accepted. A threshold of 0 or above accepts any signal.
				if(rssimin < 0){
					if (device.getRssi() < rssimin) {
						return null; // 信号太弱，不采用这个
					}
				}

				return TourDataTool.getCompleteTourDataForId(id, type);
			}

		}
		return null;

	}

	/**
	 * Finds the grid cell by scaling: with 15 cells, lngmin 100.0, lngmax 100.3 and lng 100.1,
	 * 15×0.1/0.3 = 5. Before any grid is loaded the counts are -1, the range test cannot pass, and
	 * null is returned.
	 */
	public static iBeaconLocation getBeaconXY_simple(double lat, double lng){

		int iLng = (int)(iLngCount * (lng- lngmin)/(lngmax-lngmin));
		MyApp.saveLog("getBeaconXY_simple iLngCount ="+iLngCount,"beanconxy.txt");
		MyApp.saveLog("getBeaconXY_simple  (lngmax - lngmin) ="+(lngmax - lngmin),"beanconxy.txt");
		MyApp.saveLog("getBeaconXY_simple (lng - lngmin) ="+ (lng- lngmin),"beanconxy.txt");
		int iLat = (int)(iLatCount * (lat- latmin)/(latmax-latmin));

		MyApp.saveLog("getBeaconXY_simple iLng iLat ="+iLng+" "+iLat,"beanconxy.txt");

		// The upper bounds are strict, so index+1 is at most the count and stays inside the
		// (count+1)-sized array. The two opposite corners of the cell feed getLocation.
		if(iLng >= 0 && iLng < iLngCount && iLat >= 0 && iLat < iLatCount){
			return getLocation(lat,lng,beaconLArray[iLng][iLat],beaconLArray[iLng+1][iLat+1]);
		}else{
			return null;
		}
	}

	public static boolean readBeaconLocations(
			List<String> listStr) {
		String str = "";

		iLngCount = DataLoad.getIntVal(getString(listStr.get(0)));
		iLatCount = DataLoad.getIntVal(getString(listStr.get(1)));

		int[] index = new int[] { iLngCount + 1, iLatCount + 1};

		beaconLArray = (iBeaconLocation[][]) Array.newInstance(iBeaconLocation.class, index);

		for (int i = 2; i < listStr.size(); i++) {
			str = getString(listStr.get(i));
			MyApp.saveLog(i +" str=" + str, "readBeaconLocations.log");
			if (i == 2) {
				latmin = Double.parseDouble(str);
			} else if (i == 3) {
				latmax = Double.parseDouble(str);
			} else if (i == 4) {
				lngmin = Double.parseDouble(str);

			} else if (i == 5) {
				lngmax = Double.parseDouble(str);
			} else if (i == 6) {
				deltalng = Double.parseDouble(str);
			} else if (i == 7) {
				deltalat = Double.parseDouble(str);
			}else{
				str = listStr.get(i);
				String[] stroutput = str.split(",");
				MyApp.saveLog(i + " "+stroutput.length + " "+str ,  "readBeaconLocations.log");
				// Rows without exactly 6 fields are ignored, and their grid points stay null.
				if (stroutput.length == 6) {
					int ilng = DataLoad.getIntVal(stroutput[0]);
					int ilat = DataLoad.getIntVal(stroutput[1]);
					double lat = Double.parseDouble(stroutput[2]);
					double lng = Double.parseDouble(stroutput[3]);
					int pixel_x = DataLoad.getIntVal(stroutput[4]);
					int pixel_y = DataLoad.getIntVal(stroutput[5]);
					// The constructor takes longitude first, then latitude, the reverse of the
					// file's column order.
					iBeaconLocation temloc =  new iBeaconLocation(lng,lat, pixel_x,pixel_y);
					beaconLArray[ilng][ilat] =temloc;
					MyApp.saveLog(i + " "+beaconLArray[ilng][ilat].getOutputInfo() ,  "readBeaconLocations.log");
				}

			}


		}
		return true;

	}

	/**
	 * For example, "latmin,30.5" gives "30.5". Any line that does not split into exactly two
	 * fields gives an empty string.
	 */
	public static String getString(String s) {
		String[] str = s.split(",");
		if (str.length == 2) {
			return str[1];
		} else {
			return "";
		}
	}

	/**
	 * Reads the grid from the asset first, then from the local copy under the main folder. If
	 * neither exists, it builds a 15×15-cell grid from the image-map spots and saves it locally so
	 * later calls read it back. It returns false only when no image-map spots exist.
	 */
	public static boolean readOrcreateMapLocations() {
		MyApp.saveLogAbsolute("createBeaconLocations() called ",  "beanconxy.txt");
		String mapPath  = DefinitionAdv.getBeaconLocationPath();

		String fakerMapPath  = DefinitionAdv.getMainfolder()+mapPath;

		List<String> listStr = new ArrayList<String>();

		MyApp.saveLogAbsolute("createBeaconLocations() called 2",  "beanconxy.txt");

		if (AssetsUtil.isAssetFileExist(mapPath)) {
			MyApp.saveLogAbsolute("createBeaconLocations() called 3",  "beanconxy.txt");
			listStr = AssetsUtil.readTxtArray(mapPath);
			MyApp.saveLogAbsolute("createBeaconLocations() called 6",  "beanconxy.txt");
			return readBeaconLocations(listStr);
		}else{
			if(FileUtil.fileExist(fakerMapPath)){
				MyApp.saveLogAbsolute("createBeaconLocations() called 4",  "beanconxy.txt");
				listStr =     FileUtil.readTxtArray(fakerMapPath,  "utf-8");
				MyApp.saveLogAbsolute("createBeaconLocations() called 5",  "beanconxy.txt");
				return readBeaconLocations(listStr);
			}else{
				MyApp.saveLogAbsolute("createBeaconLocations() called 7",  "beanconxy.txt");
				// create
				List<iImageMapSpot>  listimgs = getImageMapSpotList();

				MyApp.saveLogAbsolute("createBeaconLocations() called "+listimgs.size(),  "beanconxy.txt");

				if(getImageMapSpotList().size() == 0){
					return false;
				}

				// Bounds scan. It starts from the current field values, which are the ±10000
				// sentinels unless an earlier grid set them.
				for(int i = 0; i < listimgs.size();i++){
					iImageMapSpot img = listimgs.get(i);
					ITourData tdimage = img.getSpTourData();
					if(tdimage != null){
						if(latmin > tdimage.getTourLat()){
							latmin = tdimage.getTourLat();
							MyApp.saveLog("latmin="+latmin+" "+tdimage.getTourName(),   "beanconxy.txt");
						}

						if(latmax < tdimage.getTourLat()){
							latmax = tdimage.getTourLat();
							MyApp.saveLog("latmax="+latmax+" "+tdimage.getTourName(), "beanconxy.txt");
						}

						if(lngmin > tdimage.getTourLng()){
							lngmin = tdimage.getTourLng();
							MyApp.saveLog("lngmin="+lngmin+" "+tdimage.getTourName(),  "beanconxy.txt");
						}
						if(lngmax < tdimage.getTourLng()){
							lngmax = tdimage.getTourLng();
							MyApp.saveLog("lngmax="+lngmax+" "+tdimage.getTourName(),   "beanconxy.txt");
						}
					}

				}
				MyApp.saveLog("1 latmin="+latmin,   "beanconxy.txt");
				MyApp.saveLog("1 latmax="+latmax,  "beanconxy.txt");
				MyApp.saveLog("1 lngmin="+lngmin,   "beanconxy.txt");
				MyApp.saveLog("1 lngmax="+lngmax,  "beanconxy.txt");

				iLngCount = 15;
				iLatCount = 15;

				// 边界向内收缩一点
				latmin = latmin+((latmax - latmin)*0.1 )/ iLatCount;
				// latmax uses the latmin already moved, so each edge moves in by about 1/150 of
				// the span. For example, lat 30.0–30.15 becomes 30.001–30.149007.
				latmax = latmax-((latmax - latmin)*0.1) / iLatCount;

				lngmin = lngmin+((lngmax - lngmin)*0.1) / iLngCount;
				lngmax = lngmax-((lngmax - lngmin)*0.1) / iLngCount;

				MyApp.saveLog("2 latmin="+latmin,   "beanconxy.txt");
				MyApp.saveLog("2 latmax="+latmax,  "beanconxy.txt");
				MyApp.saveLog("2 lngmin="+lngmin,   "beanconxy.txt");
				MyApp.saveLog("2 lngmax="+lngmax,  "beanconxy.txt");

				deltalng = (lngmax - lngmin)/ iLngCount;
				deltalat = (latmax - latmin) / iLatCount;
				int iLng = iLngCount + 1;
				int jLat = iLatCount + 1;
				int[] index = new int[] { iLng, jLat};


				beaconLArray = (iBeaconLocation[][]) Array.newInstance(iBeaconLocation.class, index);
				MyApp.saveLog("beaconLArray.length="+beaconLArray.length,  "beanconxy.txt");

				// Grid point (i, j) sits at lngmin + i·deltalng and latmin + j·deltalat. There are
				// 16 points per axis for 15 cells.
				for(int i = 0; i < iLng;i++){
					for(int j = 0; j < jLat;j++){
						double lat = latmin + j * deltalat;
						double lng = lngmin + i * deltalng;
						MyApp.saveLog("createBeaconLocations processing iLng="+i+"jLat="+j , "beanconxy.txt");

						iBeaconLocation outputlcoation = getBeaconXY_by_alldata( lat,  lng);
						if(outputlcoation != null){
							MyApp.saveLog("createBeaconLocations iLng="+i+"jLat="+j + "beaconLocation.getPrintInfo()="
									+outputlcoation.getPrintInfo() ,  "beanconxy.txt");
							beaconLArray[i][j] = outputlcoation;
						}else{
							MyApp.saveLog("beaconLocation is null " ,  "beanconxy.txt");
						}


					}
				}

				// The output uses the same key order and row layout that readBeaconLocations
				// parses, so a saved grid reads back unchanged.
				StringBuffer sb = new StringBuffer();
				sb.append("iLngCount,"+iLngCount+"\r\n");
				sb.append("iLatCount,"+iLatCount+"\r\n");
				sb.append("latmin,"+latmin+"\r\n");
				sb.append("latmax,"+latmax+"\r\n");
				sb.append("lngmin,"+lngmin+"\r\n");
				sb.append("lngmax,"+lngmax+"\r\n");
				sb.append("deltalng,"+deltalng+"\r\n");
				sb.append("deltalat,"+deltalat+"\r\n");

				for(int i = 0; i < iLng;i++){
					for(int j = 0; j < jLat;j++){

						iBeaconLocation beaconLocation = beaconLArray[i][j];
						MyApp.saveLog( beaconLocation.getPrintInfo(),
								"beanconxy.txt");
						sb.append( i +","+j+","+beaconLocation.getOutputInfo()+"\r\n");
					}
				}

				try {
					// The parent folder is created first, because the file goes into a subfolder
					// of the main folder.
					FileUtil.createFolders(fakerMapPath.substring(0,fakerMapPath.lastIndexOf(File.separator))); // 创建子目录
					FileUtil.createFile(fakerMapPath, sb.toString(),  "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return true;

	}


	/**
	 * Estimates map pixels for a coordinate from the image-map spots that have real pixels. It
	 * keeps the nearest spot in each quadrant around the point and interpolates between a diagonal
	 * pair of them. A spot within 2 m on both axes overrides the pixels outright.
	 */
	public static iBeaconLocation getBeaconXY_by_alldata(double lat,double lng){

		iBeaconLocation wrongLocation = new iBeaconLocation();

		List<iImageMapSpot> listimgs = getImageMapSpotList_real();  // 真实的地图

		double[] disArray= {-1,-1,-1,-1};// 从0到3，
		int[] iDisArray= {-1,-1,-1,-1};// 从0到3， 1. 第一象限， 2. 第二象限， 3. 第三象限， 4.第四象限

		int pixel_x   = -1;
		int pixel_y   = -1;

		for(int i = 0; i < listimgs.size();i++){
			iImageMapSpot temp = listimgs.get(i);
			ITourData tData = temp.getSpTourData();
			if(tData == null){
				continue;
			}
			MyApp.saveLog( i +" lat lng="+ temp.getSpTourData().getTourLat()+" "+ temp.getSpTourData().getTourLng(),
					"beanconxy.txt");
			double deltaX = tData.getTourLng()  - lng;
			double deltaY = tData.getTourLat() - lat;
			double dist = LocalLocationService.compDist(lat,lng,
					tData.getTourLat(),tData.getTourLng());

			double  distX = LocalLocationService.compDist(lat,lng,
					lat,tData.getTourLng());
			double  distY = LocalLocationService.compDist(lat,lng,
					tData.getTourLat(),lng);

			// If several spots qualify, the last one in list order wins. Its pixels replace the
			// interpolated ones at the end.
			if(distX < 2 && distY < 2){  // 2米的范围内认为是同一个位置
				pixel_x = temp.getPixel_real_x();
				pixel_y = temp.getPixel_real_y();
				MyApp.saveLog( "set pixel_x dtdDistX="+distX,"beanconxy.txt");
				MyApp.saveLog( i +" ggps lat lng="+lat + " "+ lng ,
						"beanconxy.txt");

				MyApp.saveLog( i +" spot lat lng="+ temp.getSpTourData().getTourLat()+" "+ temp.getSpTourData().getTourLng(),
						"beanconxy.txt");

			}



			int index = -1;

			// Quadrant index 0 is north-east, 1 south-east, 2 south-west and 3 north-west,
			// relative to the point. A spot with exactly equal latitude or longitude falls into no
			// quadrant.
			if(deltaX >0 && deltaY > 0){ // 第一象限

				index = 0;
			}else if(deltaX >0 && deltaY < 0 ){
				index = 1;
			}else if(deltaX <0 && deltaY < 0 ){
				index = 2;
			}else if(deltaX <0 && deltaY > 0 ){
				index = 3;
			}

			MyApp.saveLog( "deltaX="+deltaX + " deltaY="+
					deltaY + " index="+ index + " dtdDist="+ dist +" dtdDistX="+distX+" dtdDistY="+distY+
					" name="+tData.getTourName(),
					"beanconxy.txt");

			// Keeps the nearest spot per quadrant by straight-line distance. -1 marks an empty
			// quadrant.
			if(index >= 0){
				if(disArray[index]<0){
					disArray[index]=dist;
					iDisArray[index] = i;
				}else{
					if(disArray[index] > dist){
						disArray[index]=dist;
						iDisArray[index] = i;
					}

				}
			}

		}  // end  calculate 4

		MyApp.saveLog("input lat lng="+lat + " " + lng,
				"beanconxy.txt");

		for(int i = 0; i <iDisArray.length;i++){
			MyApp.saveLog( i+" disArray and iDisArray="+ disArray[i]+" "+iDisArray[i],
					"beanconxy.txt");
		}

		double area1 = 0;

		// Opposite quadrants bracket the point. Pair 0–2 and pair 1–3 each span a box, and getArea
		// gives its size.
		if(iDisArray[0]>= 0 && iDisArray[2] >=0){

			ITourData  tdiamge1 =   listimgs.get(iDisArray[0]).getSpTourData();
			ITourData  tdiamge2 =   listimgs.get(iDisArray[2]).getSpTourData();
			area1 = getArea(tdiamge1,tdiamge2);
		}
		double area2 = 0;
		if(iDisArray[1]>= 0 && iDisArray[3] >=0){
			ITourData  tdiamge1 =   listimgs.get(iDisArray[1]).getSpTourData();
			ITourData  tdiamge2 =   listimgs.get(iDisArray[3]).getSpTourData();
			area2= getArea(tdiamge1,tdiamge2);
		}

		iBeaconLocation beaconLocation1 = new iBeaconLocation();
		iBeaconLocation beaconLocation2 = new iBeaconLocation();
		// 1,3 象限

		MyApp.saveLog( "area1 area2="+area1 + " "+ area2 ,  "beanconxy.txt");

		if (iDisArray[0] >= 0) {
			MyApp.saveLog(iDisArray[0] +" lng lat="+  listimgs.get(iDisArray[0]).getSpTourData().getTourLng() + " "
							+ 	 listimgs.get(iDisArray[0]).getSpTourData().getTourLat(),
					"beanconxy.txt");
		}

		if (iDisArray[1] >= 0) {
			MyApp.saveLog(iDisArray[1] +" lng lat="+  listimgs.get(iDisArray[1]).getSpTourData().getTourLng() + " "
							+ 	 listimgs.get(iDisArray[1]).getSpTourData().getTourLat(),
					"beanconxy.txt");
		}

		if (iDisArray[2] >= 0) {
			MyApp.saveLog(iDisArray[2] +" lng lat="+  listimgs.get(iDisArray[2]).getSpTourData().getTourLng() + " "
							+ 	 listimgs.get(iDisArray[2]).getSpTourData().getTourLat(),
					"beanconxy.txt");
		}

		if (iDisArray[3] >= 0) {
			MyApp.saveLog(iDisArray[3] +" lng lat="+  listimgs.get(iDisArray[3]).getSpTourData().getTourLng() + " "
							+ 	 listimgs.get(iDisArray[3]).getSpTourData().getTourLat(),
					"beanconxy.txt");
		}


		if(area1 > 0 && area2 > 0){

			// The smaller positive box is used as the tighter bracket. For example, area1 5000 and
			// area2 3000 use the 1–3 pair.
			if(area1 > area2){

				MyApp.saveLog("用 area2 的数据",   "beanconxy.txt");
				int id1 = iDisArray[1];
				int id2 = iDisArray[3];

				beaconLocation1.lng =  listimgs.get(id2).getSpTourData().getTourLng();
				beaconLocation1.lat =  listimgs.get(id2).getSpTourData().getTourLat();

				beaconLocation1.pixel_x =  listimgs.get(id2).getPixel_real_x();
				beaconLocation1.pixel_y =  listimgs.get(id2).getPixel_real_y();

				beaconLocation2.lng =  listimgs.get(id1).getSpTourData().getTourLng();
				beaconLocation2.lat =  listimgs.get(id1).getSpTourData().getTourLat();

				beaconLocation2.pixel_x =  listimgs.get(id1).getPixel_real_x();
				beaconLocation2.pixel_y =  listimgs.get(id1).getPixel_real_y();

			}else{
				MyApp.saveLog("用 area1 的数据",  "beanconxy.txt");

				int id1 = iDisArray[0];
				int id2 = iDisArray[2];

				// The corners mix one spot's longitude and x with the other spot's latitude and y.
				// getLocation interpolates each axis on its own, so each axis still runs between
				// the two chosen spots.
				beaconLocation1.lng =  listimgs.get(id2).getSpTourData().getTourLng();
				beaconLocation1.lat =  listimgs.get(id1).getSpTourData().getTourLat();

				beaconLocation1.pixel_x =  listimgs.get(id2).getPixel_real_x();
				beaconLocation1.pixel_y =  listimgs.get(id1).getPixel_real_y();

				beaconLocation2.lng =  listimgs.get(id1).getSpTourData().getTourLng();
				beaconLocation2.lat =  listimgs.get(id2).getSpTourData().getTourLat();

				beaconLocation2.pixel_x =  listimgs.get(id1).getPixel_real_x();
				beaconLocation2.pixel_y =  listimgs.get(id2).getPixel_real_y();

			}

		}else if(area1 > 0 && area2  <=0){

			MyApp.saveLog("用 area1 的数据",  "beanconxy.txt");

			int id1 = iDisArray[0];
			int id2 = iDisArray[2];

			beaconLocation1.lng =  listimgs.get(id2).getSpTourData().getTourLng();
			beaconLocation1.lat =  listimgs.get(id1).getSpTourData().getTourLat();

			beaconLocation1.pixel_x =  listimgs.get(id2).getPixel_real_x();
			beaconLocation1.pixel_y =  listimgs.get(id1).getPixel_real_y();

			beaconLocation2.lng =  listimgs.get(id1).getSpTourData().getTourLng();
			beaconLocation2.lat =  listimgs.get(id2).getSpTourData().getTourLat();

			beaconLocation2.pixel_x =  listimgs.get(id1).getPixel_real_x();
			beaconLocation2.pixel_y =  listimgs.get(id2).getPixel_real_y();

		}else if(area1 <= 0 && area2 >0){

			MyApp.saveLog("用 area2 的数据",  "beanconxy.txt");
			int id1 = iDisArray[1];
			int id2 = iDisArray[3];

			beaconLocation1.lng =  listimgs.get(id2).getSpTourData().getTourLng();
			beaconLocation1.lat =  listimgs.get(id2).getSpTourData().getTourLat();

			beaconLocation1.pixel_x =  listimgs.get(id2).getPixel_real_x();
			beaconLocation1.pixel_y =  listimgs.get(id2).getPixel_real_y();

			beaconLocation2.lng =  listimgs.get(id1).getSpTourData().getTourLng();
			beaconLocation2.lat =  listimgs.get(id1).getSpTourData().getTourLat();

			beaconLocation2.pixel_x =  listimgs.get(id1).getPixel_real_x();
			beaconLocation2.pixel_y =  listimgs.get(id1).getPixel_real_y();

		}else{

			// can't set 参考点 的值
			if(area1 <= 0 && area2 <= 0){
				iBeaconLocation beaconLocation = new iBeaconLocation();
				beaconLocation.lat = lat;
				beaconLocation.lng = lng;
				if(pixel_x>=0){
					beaconLocation.pixel_x = pixel_x;
				}
				if(pixel_y>=0){
					beaconLocation.pixel_y = pixel_y;
				}
				return beaconLocation;
			}
		}

		MyApp.saveLog( "beaconLocation1="+beaconLocation1.getPrintInfo(),  "beanconxy.txt");

		MyApp.saveLog( "beaconLocation2="+beaconLocation2.getPrintInfo(),  "beanconxy.txt");

		iBeaconLocation beaconLocationOutput =  getLocation( lat,  lng, beaconLocation1,  beaconLocation2);

		MyApp.saveLog( "beaconLocationOutput="+beaconLocationOutput.getPrintInfo(),  "beanconxy.txt");


		MyApp.saveLog( "pixel_x="+pixel_x + " pixel_y="+pixel_y,  "beanconxy.txt");

		// An exact-position match beats interpolation.
		if(  pixel_x>=0 && pixel_y>=0){
			beaconLocationOutput.pixel_x = pixel_x;
			beaconLocationOutput.pixel_y = pixel_y;
		}

		return beaconLocationOutput;

	}

	/**
	 * The output keeps the input coordinate and gets pixels by linear interpolation, each axis on
	 * its own.
	 */
	private static iBeaconLocation getLocation(Double lat, Double lng,
	                                           iBeaconLocation beaconLocation1, iBeaconLocation beaconLocation2) {
		iBeaconLocation beaconLocationOutput = new iBeaconLocation();
		beaconLocationOutput.lat = lat;
		beaconLocationOutput.lng = lng;

		MyApp.saveLog( "getLocation called" ,  "beanconxy.txt");

		if(beaconLocation1 == null){
			MyApp.saveLog("getLocation bLocation1 is null" ,  "beanconxy.txt");
		}

		if(beaconLocation2 == null){
			MyApp.saveLog("getLocation bLocation2 is null" ,  "beanconxy.txt");
		}

		double deltaLng = beaconLocation2.lng - beaconLocation1.lng;
		double deltaLat = beaconLocation2.lat - beaconLocation1.lat;

		// Pixels are computed only when the two references differ on both axes; otherwise they
		// keep the defaults. For example, with lng 100.0→x 0, lng 100.2→x 400 and input lng
		// 100.05, x = 0 + 400×0.05/0.2 = 100, truncated to int.
		if(deltaLng != 0 && deltaLat !=0){

			MyApp.saveLog("deltaLng="+deltaLng ,  "beanconxy.txt");
			MyApp.saveLog("deltaLat="+deltaLat ,  "beanconxy.txt");
			MyApp.saveLog( "(lng - bLocation1.lng) / deltaLng="+(lng- beaconLocation1.lng)/deltaLng,
					"beanconxy.txt");

			MyApp.saveLog( "bLocation1.pixel_x="+beaconLocation1.pixel_x,  "beanconxy.txt");

			MyApp.saveLog( "(bLocation2.pixel_x - bLocation1.pixel_x)="+(beaconLocation2.pixel_x - beaconLocation1.pixel_x),
					"beanconxy.txt");

			// 按两个参考点线性插值出像素坐标
			beaconLocationOutput.pixel_x =	(int)(beaconLocation1.pixel_x + (beaconLocation2.pixel_x - beaconLocation1.pixel_x)
					*(lng - beaconLocation1.lng) / deltaLng);

			beaconLocationOutput.pixel_y = (int)(beaconLocation1.pixel_y + (beaconLocation2.pixel_y - beaconLocation1.pixel_y)
					*(lat - beaconLocation1.lat) / deltaLat);

			MyApp.saveLog( "bLocation1.getPrintInfo()="+beaconLocation1.getPrintInfo(),  "beanconxy.txt");
			MyApp.saveLog( "bLocation2.getPrintInfo()="+beaconLocation2.getPrintInfo(),  "beanconxy.txt");

		}


		return beaconLocationOutput;
	}


	/**
	 * Returns -1 when either point is null. Otherwise it multiplies the north-south and east-west
	 * distances, both measured along d1's meridian and parallel. For example, 100 × 50 gives 5000,
	 * in the units compDist returns; the 2-metre test above treats them as metres. Points sharing
	 * a latitude or longitude give 0.
	 */
	public static double getArea(ITourData d1, ITourData d2) {

		if (d1 == null || d2 == null) {
			return -1;
		}

		double deltalat = LocalLocationService.compDist(d1.getTourLat(), d1
				.getTourLng(), d2.getTourLat(), d1.getTourLng());

		double detalng = LocalLocationService.compDist(d1.getTourLat(), d1
				.getTourLng(), d1.getTourLat(), d2.getTourLng());

		return Math.abs(deltalat * detalng);

	}

}
