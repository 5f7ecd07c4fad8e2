package com.alnora.yndl.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.runnable.CreateGroupMarkerRunnable;
import com.alnora.yndl.runnable.CreateSceneMarkerRunnable;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.runnable.ImageDownloadRunnable;
import com.alnora.yndl.service.EvilTransform;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.model.RecommendObject;
import com.alnora.yndl.total.model.SearchResultObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 导游数据工具：数据缓存、对象编号、最后选中/定位对象、本地路径与若干计算
 */
public class TourDataTool {
	private static final String TAG = "TourDataTool";

	// 对象编号（tourId）：按类型给 id 加偏移，保证不同类型的对象不重号
	private static final int OFFSET_COUNTRY = 8000;
	private static final int OFFSET_CITY = 10000;
	private static final int OFFSET_SCENE = 100000;
	private static final int OFFSET_SPOT = 200000;
	private static final int OFFSET_EXPLORE = 3000000;
	private static final int OFFSET_ROUTE = 4000000;
	private static final int OFFSET_END = 5000000;

	// addTourData 的缓存种类
	public static final int CACHE_CONTINENT = 6;
	public static final int CACHE_COUNTRY = 7;
	public static final int CACHE_ALL = 8;
	public static final int CACHE_EXPLORE = 9;

	public static SparseArray<ITourData> allSpotCacheList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> allCountryCacheList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> allContinentsCacheList = new SparseArray<ITourData>();
	public static SparseArray<ITourData> allExploreCacheList = new SparseArray<ITourData>();
	private static SparseArray<SubObject> allSubObjectList = new SparseArray<SubObject>();

	// 真人语音时长，按音频路径
	private static HashMap<String, Integer> trueVoiceDurationMap = new HashMap<String, Integer>();

	// 最后选中的对象
	private static int lastSelectId = -1;
	private static int lastSelectType = -1;
	// 最后关闭（离开）的对象
	private static int lastCloseId = -1;
	private static int lastCloseType = -1;
	// 最后定位所在的对象（保存在本地）
	private static final String PREF_NAME = "TourDataTool";
	private static final String PREF_LOCAL_ID = "last_known_location_id";
	private static final String PREF_LOCAL_TYPE = "last_known_location_type";
	private static int localId = -1;
	private static int localType = -1;
	private static boolean localLoaded = false;
	// 最后进入的专题对象
	private static ITourData lastSpecialTourData = null;

	private static Handler mainHandler = null;

	/**
	 * 完整数据的异步装载结果（在主线程回调）
	 */
	public interface onTourDataLoadListener {
		void Success(ITourData tourData);

		void Failure();
	}

	// ---------------------------------------------------------------- 编号

	public static int getTourDataId(int type, int id) {
		switch (type) {
		case 100:
			return id;
		case 1:
			return id + OFFSET_COUNTRY;
		case 0:
			return id + OFFSET_CITY;
		case 2:
			return id + OFFSET_SCENE;
		case 3:
			return id + OFFSET_SPOT;
		case 103:
			return id + OFFSET_EXPLORE;
		case 13:
			return id + OFFSET_ROUTE;
		default:
			return -1;
		}
	}

	public static int getType(int tourId) {
		if (tourId < 0) {
			return -1;
		} else if (tourId < OFFSET_COUNTRY) {
			return 100;
		} else if (tourId < OFFSET_CITY) {
			return 1;
		} else if (tourId < OFFSET_SCENE) {
			return 0;
		} else if (tourId < OFFSET_SPOT) {
			return 2;
		} else if (tourId < OFFSET_EXPLORE) {
			return 3;
		} else if (tourId < OFFSET_ROUTE) {
			return 103;
		} else if (tourId < OFFSET_END) {
			return 13;
		}
		return -1;
	}

	public static int getId(int tourId) {
		int type = getType(tourId);
		if (type == -1) {
			return -1;
		}
		return tourId - getTourDataId(type, 0);
	}

	// ---------------------------------------------------------------- 缓存

	public static void addTourData(int cacheType, ITourData td) {
		if (td == null) {
			return;
		}
		SparseArray<ITourData> list = getCacheList(cacheType);
		synchronized (list) {
			list.put(td.getTourId(), td);
		}
	}

	private static SparseArray<ITourData> getCacheList(int cacheType) {
		switch (cacheType) {
		case CACHE_CONTINENT:
			return allContinentsCacheList;
		case CACHE_COUNTRY:
			return allCountryCacheList;
		case CACHE_EXPLORE:
			return allExploreCacheList;
		default:
			return allSpotCacheList;
		}
	}

	public static ITourData getTourDataForId(SparseArray<ITourData> list, int tourId) {
		if (list == null) {
			return null;
		}
		synchronized (list) {
			return list.get(tourId);
		}
	}

	public static ITourData getTourDataForId(SparseArray<ITourData> list, int id, int type) {
		return getTourDataForId(list, getTourDataId(type, id));
	}

	public static void addSubObject(SubObject so) {
		if (so == null) {
			return;
		}
		synchronized (allSubObjectList) {
			allSubObjectList.put(so.getTourId(), so);
		}
	}

	public static SubObject getSubObjectForId(int tourId) {
		synchronized (allSubObjectList) {
			return allSubObjectList.get(tourId);
		}
	}

	/**
	 * 只在内存缓存中查找，不读文件
	 */
	public static ITourData getTourDataCacheForId(int tourId) {
		ITourData td = getTourDataForId(allSpotCacheList, tourId);
		if (td == null) {
			td = getTourDataForId(allCountryCacheList, tourId);
		}
		if (td == null) {
			td = getTourDataForId(allContinentsCacheList, tourId);
		}
		if (td == null) {
			td = getSubObjectForId(tourId);
		}
		return td;
	}

	public static ITourData getCompleteTourDataForId(int tourId) {
		return getCompleteTourDataForId(getId(tourId), getType(tourId));
	}

	/**
	 * 取完整的数据对象：缓存中没有时从本地数据文件装载，本地也没有时返回 null
	 */
	public static ITourData getCompleteTourDataForId(int id, int type) {
		if (id < 0 || type < 0) {
			return null;
		}
		int tourId = getTourDataId(type, id);
		ITourData td = getTourDataForId(allSpotCacheList, tourId);
		if (isComplete(td)) {
			return td;
		}
		DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
		td = getTourDataForId(allSpotCacheList, tourId);
		if (isComplete(td)) {
			return td;
		}
		return null;
	}

	private static boolean isComplete(ITourData td) {
		if (td == null || td instanceof SubObject) {
			return false;
		}
		if (td instanceof SpotPlace && ((SpotPlace) td).isDelayedLoad) {
			return false;
		}
		return true;
	}

	/**
	 * 取完整数据：本地有则直接回调，否则下载数据包后再装载，结果在主线程回调
	 */
	public static void loadCompleteTourDataForId(final int id, final int type, final onTourDataLoadListener listener) {
		ITourData td = getCompleteTourDataForId(id, type);
		if (td != null) {
			if (listener != null) {
				listener.Success(td);
			}
			return;
		}
		if (MyApp.checkNetworkStatus() == 0) {
			if (listener != null) {
				listener.Failure();
			}
			return;
		}
		DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip, new DataDownloadRunnable.OnDownloadListener() {
			@Override
			public void onDownloadFinish(int tourId, int tourType) {
				final ITourData data = getCompleteTourDataForId(id, type);
				postResult(listener, data);
			}

			@Override
			public void onDownloadError(int tourId, int tourType) {
				postResult(listener, null);
			}
		});
	}

	private static void postResult(final onTourDataLoadListener listener, final ITourData data) {
		if (listener == null) {
			return;
		}
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					listener.Success(data);
				} else {
					listener.Failure();
				}
			}
		});
	}

	/**
	 * 现场校正后刷新对象，并通知地图刷新标注
	 */
	public static void refreshData(ITourData td) {
		if (td == null) {
			return;
		}
		if (td instanceof SpotPlace) {
			DataLoad.setSpotPlaceCalib((SpotPlace) td);
		}
		addTourData(CACHE_ALL, td);
		Intent intent = new Intent("REFRESHMARKER");
		intent.putExtra("itourid", td.getTourId());
		MyApp.getInstance().sendBroadcast(intent);
	}

	public static List<ITourData> getUniArray(List<ITourData> list) {
		List<ITourData> res = new ArrayList<ITourData>();
		if (list == null) {
			return res;
		}
		SparseArray<ITourData> ids = new SparseArray<ITourData>();
		for (int i = 0; i < list.size(); i++) {
			ITourData td = list.get(i);
			if (td != null && ids.get(td.getTourId()) == null) {
				ids.put(td.getTourId(), td);
				res.add(td);
			}
		}
		return res;
	}

	/**
	 * 某个洲的全部国家
	 */
	public static List<ITourData> getCountryForType(int continentId) {
		List<ITourData> res = new ArrayList<ITourData>();
		synchronized (allCountryCacheList) {
			for (int i = 0; i < allCountryCacheList.size(); i++) {
				ITourData td = allCountryCacheList.valueAt(i);
				if (td != null && td.getParentId() == continentId) {
					res.add(td);
				}
			}
		}
		return res;
	}

	public static void getContinentAllGeoCoordinate(SparseArray<GeoCoordinate> tourGeo, int continentId) {
		if (tourGeo == null) {
			return;
		}
		List<ITourData> list = getCountryForType(continentId);
		for (int i = 0; i < list.size(); i++) {
			tourGeo.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
		}
	}

	/**
	 * 对象的下级对象（城市、景区、线路、国家）
	 */
	private static List<ITourData> getChildren(ITourData td) {
		if (td instanceof CityObject) {
			return ((CityObject) td).getAllITourData();
		} else if (td instanceof SceneObject) {
			return ((SceneObject) td).getAllITourData();
		} else if (td instanceof RouteDataObject) {
			return ((RouteDataObject) td).getAllITourData();
		} else if (td instanceof CountryObject) {
			return ((CountryObject) td).getAllITourData();
		}
		return new ArrayList<ITourData>();
	}

	public static int getAudioNumTotal(ITourData td) {
		if (td == null) {
			return 0;
		}
		int num = td.isAudioFlag() ? 1 : 0;
		List<ITourData> list = getUniArray(getChildren(td));
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isAudioFlag()) {
				num++;
			}
		}
		return num;
	}

	public static int getSpotNumTotal(ITourData td) {
		if (td == null) {
			return 0;
		}
		int num = 0;
		List<ITourData> list = getUniArray(getChildren(td));
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTourType() == 3) {
				num++;
			}
		}
		return Math.max(num, td.getSpotNum());
	}

	public static List<Route> readRouteFromITourData(ITourData td) {
		if (td == null) {
			return new ArrayList<Route>();
		}
		return td.getRouteList();
	}

	// ---------------------------------------------------------------- 选中 / 定位对象

	public static void setLast_select_spot(int id, int type, String from) {
		Log.e(TAG, "setLast_select_spot id=" + id + " type=" + type + " from " + from);
		lastSelectId = id;
		lastSelectType = type;
		ITourData td = getTourDataForId(allSpotCacheList, id, type);
		if (td != null && td.isSpecial()) {
			lastSpecialTourData = td;
		}
	}

	public static int getLastSelectedSpotId() {
		return lastSelectId;
	}

	public static int getLastSelectedSpotType() {
		return lastSelectType;
	}

	public static void setLast_close_spot(int id, int type, String from) {
		Log.e(TAG, "setLast_close_spot id=" + id + " type=" + type + " from " + from);
		lastCloseId = id;
		lastCloseType = type;
	}

	public static int getLast_Close_Spot_Id() {
		return lastCloseId;
	}

	public static int getLast_Close_Spot_Type() {
		return lastCloseType;
	}

	public static ITourData getLastSpecialTourData() {
		return lastSpecialTourData;
	}

	/**
	 * 记录当前定位所在的对象（城市或国家），保存到本地
	 */
	public static void setLocalIdAndType(int id, int type) {
		localId = id;
		localType = type;
		localLoaded = true;
		try {
			SharedPreferences sp = MyApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			sp.edit().putInt(PREF_LOCAL_ID, id).putInt(PREF_LOCAL_TYPE, type).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadLocal() {
		if (localLoaded) {
			return;
		}
		localLoaded = true;
		try {
			SharedPreferences sp = MyApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			localId = sp.getInt(PREF_LOCAL_ID, -1);
			localType = sp.getInt(PREF_LOCAL_TYPE, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getLastKnownLocationId() {
		loadLocal();
		return localId;
	}

	public static int getLastKnownLocationObjectType() {
		loadLocal();
		return localType;
	}

	/**
	 * 模拟导游开始前调用：载入保存的定位状态
	 */
	public static void backupTourData() {
		loadLocal();
	}

	// ---------------------------------------------------------------- 围栏与面积

	/**
	 * 对象是否在当前位置的围栏范围（米）内
	 */
	public static boolean isTourDataFenceRange(ITourData td, int fenceRange) {
		if (td == null) {
			return false;
		}
		GeoCoordinate loc = GlobalParam.getInstance().getLocationRough();
		if (loc == null || (Math.abs(loc.getLatitude()) < 0.01 && Math.abs(loc.getLongitude()) < 0.01)) {
			return false;
		}
		if (td.inScene(loc)) {
			return true;
		}
		int dist = td.getToSelfDistance(loc.getLatitude(), loc.getLongitude());
		if (dist < 0) {
			return false;
		}
		return dist - td.getTourRadius() <= fenceRange;
	}

	/**
	 * 经纬度范围在地面上的矩形，单位米（x 向东，y 向北）
	 */
	public static Rect getObjectarea(double minLat, double maxLat, double minLng, double maxLng) {
		double latMin = Math.min(minLat, maxLat);
		double latMax = Math.max(minLat, maxLat);
		double lngMin = Math.min(minLng, maxLng);
		double lngMax = Math.max(minLng, maxLng);
		double cosLat = Math.cos(Math.toRadians((latMin + latMax) / 2));
		int left = (int) (EARTH_RADIUS * Math.toRadians(lngMin) * cosLat);
		int right = (int) (EARTH_RADIUS * Math.toRadians(lngMax) * cosLat);
		int top = (int) (EARTH_RADIUS * Math.toRadians(latMin));
		int bottom = (int) (EARTH_RADIUS * Math.toRadians(latMax));
		return new Rect(left, top, right, bottom);
	}

	private static final double EARTH_RADIUS = 6378137.0;

	public static Rect getRouteArea(List<GeoCoordinate> list) {
		if (list == null || list.size() < 1) {
			return new Rect();
		}
		double minLat = 999, maxLat = -999, minLng = 999, maxLng = -999;
		for (int i = 0; i < list.size(); i++) {
			GeoCoordinate g = list.get(i);
			minLat = Math.min(minLat, g.getLatitude());
			maxLat = Math.max(maxLat, g.getLatitude());
			minLng = Math.min(minLng, g.getLongitude());
			maxLng = Math.max(maxLng, g.getLongitude());
		}
		return getObjectarea(minLat, maxLat, minLng, maxLng);
	}

	/**
	 * 屏幕宽度恰好容下 widthKm 公里时的地图层级
	 */
	public static float compMinZoomByWidth(double lat, double widthKm) {
		if (widthKm <= 0) {
			return 18f;
		}
		float density = 1f;
		int screenPx = DefinitionAdv.getScreenWidth();
		try {
			density = MyApp.getInstance().getResources().getDisplayMetrics().density;
			if (screenPx <= 0) {
				screenPx = MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
			}
		} catch (Exception e) {
		}
		if (screenPx <= 0) {
			screenPx = 720;
		}
		if (density <= 0) {
			density = 1f;
		}
		double widthDp = screenPx / density;
		double metersPerDpAtZoom0 = 2 * Math.PI * EARTH_RADIUS / 256.0 * Math.cos(Math.toRadians(lat));
		double zoom = Math.log(metersPerDpAtZoom0 * widthDp / (widthKm * 1000.0)) / Math.log(2);
		if (zoom < 3) {
			zoom = 3;
		} else if (zoom > 20) {
			zoom = 20;
		}
		return (float) zoom;
	}

	/**
	 * 读取路线模拟文件中的坐标（coord=是否景区内,名称,经度,纬度）
	 */
	public static List<GeoCoordinate> getRouteLine(String path) {
		List<GeoCoordinate> list = new ArrayList<GeoCoordinate>();
		if (path == null || path.equals("") || !new File(path).exists()) {
			return list;
		}
		boolean bEncode = !path.equals(DefinitionAdv.getDefaultLocationSimulatorPath());
		int gpsType = DataLoad.getIntVal(DefinitionAdv.getParameter(path, "gpstype", bEncode));
		if (gpsType < 0) {
			gpsType = 0;
		}
		List<String> lines = DefinitionAdv.getParameters(path, "coord", bEncode);
		for (int i = 0; i < lines.size(); i++) {
			String[] ss = lines.get(i).split(",");
			if (ss.length == 4) {
				try {
					double lng = Double.parseDouble(ss[2]);
					double lat = Double.parseDouble(ss[3]);
					GeoCoordinate g = EvilTransform.transformGps(lat, lng, gpsType);
					g.setName(ss[1]);
					list.add(g);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- 音频

	public static String getLocalAudioPath(int id, int type) {
		return PathTools.getLocalAudioPath(id, type);
	}

	public static String getLocalComplextAudioPath(String md5) {
		return PathTools.getLocalComplexAudioPath(md5);
	}

	public static void addTrueVoiceDuration(String path, int duration) {
		if (path == null || duration <= 0) {
			return;
		}
		synchronized (trueVoiceDurationMap) {
			trueVoiceDurationMap.put(path, duration);
		}
	}

	public static int getTrueVoiceDuration(String path) {
		if (path == null) {
			return 0;
		}
		synchronized (trueVoiceDurationMap) {
			Integer d = trueVoiceDurationMap.get(path);
			return d == null ? 0 : d;
		}
	}

	/**
	 * 对象及其下级对象的音频是否都已在本地
	 */
	public static boolean isAllAudioDataComplete(int id, int type) {
		try {
			if (DownloadService.isThisItemDownload(id, type, DownloadService.TYPE_AUDIO) == DownloadService.STATUS_DONE) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ITourData td = getCompleteTourDataForId(id, type);
		if (td == null) {
			return false;
		}
		if (td.isAudioZipNeedDownload()) {
			return false;
		}
		List<ITourData> list = getChildren(td);
		for (int i = 0; i < list.size(); i++) {
			ITourData sub = list.get(i);
			if (sub != null && sub.isAudioZipNeedDownload()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAllAudioDataCompleteByTourId(int tourId) {
		return isAllAudioDataComplete(getId(tourId), getType(tourId));
	}

	/**
	 * 单一景区版：主对象的音频是否已全部在本地
	 */
	public static boolean isThisAppAudioDataComplete() {
		int id = GlobalParam.getInstance().getAppMainSceneId();
		int type = GlobalParam.getInstance().getAppMainSceneType();
		if (id < 0 || type < 0) {
			return false;
		}
		return isAllAudioDataComplete(id, type);
	}

	/**
	 * 删除数据包后，从缓存中去掉该对象及下级对象，下次使用时重新装载
	 */
	public static void removeAudioData(int id, int type) {
		int tourId = getTourDataId(type, id);
		ITourData td = getTourDataForId(allSpotCacheList, tourId);
		if (td != null) {
			List<ITourData> list = getChildren(td);
			synchronized (allSpotCacheList) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null) {
						allSpotCacheList.remove(list.get(i).getTourId());
					}
				}
				allSpotCacheList.remove(tourId);
			}
		}
	}

	// ---------------------------------------------------------------- 下载与列表对象

	/**
	 * 数据包的下载类型：景点只有音频，其它对象是离线数据和音频（“我的下载”要下到全部音频）
	 */
	public static int getDataType(int tourType) {
		if (tourType == 3) {
			return DownloadService.TYPE_AUDIO;
		}
		return DownloadService.TYPE_ALL;
	}

	/**
	 * 下载时对应的数据包对象：景点属于其上级对象的数据包
	 */
	public static ITourData getDownloadObject(int id, int type) {
		ITourData td = getCompleteTourDataForId(id, type);
		if (td != null && type == 3) {
			ITourData parent = getCompleteTourDataForId(td.getParentId(), td.getParentType());
			if (parent != null) {
				return parent;
			}
		}
		return td;
	}

	public static DownloadDataPackageObject getDownloadDataPackageObject(ITourData td) {
		DownloadDataPackageObject obj = getDownloadDataPackageObjectNoCityName(td);
		if (obj != null && td.getTourType() != 0 && td.getTourType() != 1) {
			ITourData parent = getTourDataCacheForId(getTourDataId(td.getParentType(), td.getParentId()));
			if (parent != null && parent.getTourType() == 0) {
				obj.name = parent.getTourName() + " " + td.getTourName();
			}
		}
		return obj;
	}

	public static DownloadDataPackageObject getDownloadDataPackageObjectNoCityName(ITourData td) {
		if (td == null) {
			return null;
		}
		DownloadDataPackageObject obj = new DownloadDataPackageObject(td.getTourName(), td.getId(), td.getTourType(),
				0, 0, 0, td.getTourLat(), td.getTourLng());
		obj.audio_num = td.getTrueVoiceNum();
		obj.complex_num = td.getComplexNum();
		obj.score = td.getTourScore();
		obj.audio_file_md5 = td.getAudioMd5();
		obj.thumb_file_md5 = td.getThumbName();
		obj.setObjectType(td.getTourType());
		return obj;
	}

	public static CityOrCountryVoiceJSONObject getCityOrCountryVoiceJSONObject(ITourData td) {
		CityOrCountryVoiceJSONObject obj = new CityOrCountryVoiceJSONObject();
		obj.name = td.getTourName();
		obj.name_en = td.getTourNameEn();
		obj.score_value = (int) td.getTourScore();
		obj.thumb_md5 = td.getThumbName();
		obj.complex_id = td.getId();
		obj.object_type_id = td.getTourType();
		return obj;
	}

	public static SearchResultObject getSearchResultObject(ITourData td) {
		if (td == null) {
			return null;
		}
		String parentName = "";
		ITourData parent = getTourDataCacheForId(getTourDataId(td.getParentType(), td.getParentId()));
		if (parent != null) {
			parentName = parent.getTourName();
		}
		return new SearchResultObject(td.getTourType(), td.getId(), td.getTourName(), getTypeName(td.getTourType()),
				td.getParentId(), td.getParentType(), parentName);
	}

	public static SearchResultObject getSearchResultObject(ITourData td, ComplexObject co) {
		if (td == null || co == null) {
			return null;
		}
		SearchResultObject res = new SearchResultObject(-1, co.id, co.title, getTypeName(co.type),
				td.getId(), td.getTourType(), td.getTourName()); // type -1: a child entry (SearchActivity.toPlace)
		res.setComplex(co);
		return res;
	}

	/**
	 * 在全部已装载的对象中按名称查找（含对象的专题条目）
	 */
	public static List<SearchResultObject> searchResultObjectByAllTourData(String key) {
		List<SearchResultObject> res = new ArrayList<SearchResultObject>();
		if (key == null || key.trim().length() == 0) {
			return res;
		}
		String k = key.trim().toLowerCase();
		List<ITourData> all = new ArrayList<ITourData>();
		synchronized (allSpotCacheList) {
			for (int i = 0; i < allSpotCacheList.size(); i++) {
				all.add(allSpotCacheList.valueAt(i));
			}
		}
		HashMap<String, SearchResultObject> found = new HashMap<String, SearchResultObject>();
		for (int i = 0; i < all.size(); i++) {
			ITourData td = all.get(i);
			if (td == null) {
				continue;
			}
			if (nameMatch(td.getTourName(), k) || nameMatch(td.getTourNameEn(), k)) {
				addSearchResult(found, res, getSearchResultObject(td));
			}
			List<SearchResultObject> bank = td.readSearchBank();
			for (int j = 0; bank != null && j < bank.size(); j++) {
				if (nameMatch(bank.get(j).getKeyString(), k)) {
					addSearchResult(found, res, bank.get(j));
				}
			}
		}
		return res;
	}

	private static boolean nameMatch(String name, String lowerKey) {
		return name != null && name.toLowerCase().contains(lowerKey);
	}

	private static void addSearchResult(HashMap<String, SearchResultObject> found, List<SearchResultObject> res,
			SearchResultObject sro) {
		if (sro == null) {
			return;
		}
		String key = sro.getType() + "_" + sro.getId() + "_" + sro.getKeyString();
		if (!found.containsKey(key)) {
			found.put(key, sro);
			res.add(sro);
		}
	}

	private static String getTypeName(int type) {
		switch (type) {
		case 0:
			return "城市";
		case 1:
			return "国家";
		case 2:
			return "景区";
		case 3:
			return "景点";
		case 13:
			return "线路";
		case 100:
			return "大洲";
		default:
			return "";
		}
	}

	/**
	 * 首页数据中的推荐（围栏）对象：本地没有数据的，下载其数据包
	 */
	public static void initRecommendData(List<Object> objects) {
		if (objects == null) {
			return;
		}
		List<RecommendObject> list = new ArrayList<RecommendObject>();
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof RecommendObject) {
				list.add((RecommendObject) objects.get(i));
			}
		}
		initRecommendDatas(list);
	}

	public static void initRecommendDatas(List<RecommendObject> list) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			RecommendObject ro = list.get(i);
			if (ro == null || ro.id < 1 || ro.type < 0) {
				continue;
			}
			if (getCompleteTourDataForId(ro.id, ro.type) == null) {
				DataDownloadRunnable.startDownTask(ro.id, ro.type, DataDownTool.data_type_all_zip);
			}
		}
	}

	// ---------------------------------------------------------------- 标注图片

	public static int getMarkerGroupTypeId(int num, int groupType) {
		return -(groupType * 10000 + num);
	}

	/**
	 * 预先生成聚合标注图片（2 到 20 个）
	 */
	public static void createMarkerGroupTask() {
		int[] types = new int[] { 101, 102, 103 };
		for (int t = 0; t < types.length; t++) {
			for (int num = 2; num <= 20; num++) {
				String path = PathTools.getGroupMarkerPath(num, types[t]);
				if (!new File(path).exists()) {
					CreateGroupMarkerRunnable.startTask(getMarkerGroupTypeId(num, types[t]), path, num, types[t]);
				}
			}
		}
	}

	/**
	 * 生成国家等对象的标注图片（缩略图 + 数量）；缩略图不在本地时先下载
	 * @param select 0 普通 1 选中
	 */
	public static void checkMarkerImage(ITourData td, int select, String path, int num) {
		if (td == null || path == null) {
			return;
		}
		String md5 = td.getThumbName();
		if (md5 == null || md5.length() != 32) {
			return;
		}
		String thumbPath = DefinitionAdv.getImageSavePath(md5, 3);
		if (new File(thumbPath).exists()) {
			CreateSceneMarkerRunnable.startTask(td.getTourId(), thumbPath, path, num, select == 1);
		} else {
			ImageDownloadRunnable.startTask(td.getTourId(), md5, thumbPath, 3);
		}
	}

	public static Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = MyApp.getInstance().getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return image;
	}
}
