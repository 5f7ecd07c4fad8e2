package com.alnora.yndl;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.ResourceUnzipRunnable;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.imagedownloader.ImageDownloader;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.CollectReturnObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.util.GuideManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApp extends MultiDexApplication {

	// Angle in degrees from the center point to the given point
	public static double azimuthAngle(double centerlon, double centerlat, double prelon, double prelat) {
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
			angle = Math.atan(dx / dy);
		} else if (prelon > centerlon && prelat < centerlat) {
			angle = Math.PI / 2 + Math.atan(-dy / dx);
		} else if (prelon < centerlon && prelat < centerlat) {
			angle = Math.PI + Math.atan(dx / dy);
		} else if (prelon < centerlon && prelat > centerlat) {
			angle = Math.PI * 3 / 2 + Math.atan(dy / -dx);
		}
		return (angle * 180 / Math.PI);
	}

	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	public static String getTimeShort() {
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	public static void saveLog() {
		if (!DefinitionAdv.getDebugStatus()) {
			return;
		}
		try {
			String filePath = DefinitionAdv.getFootfolder() + "log.txt";
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(sb.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void Log(String path, String str) {
		saveLog(str, path);
	}

	public static void saveLog(String str) {
		saveLog(str, "log.txt");
	}

	public static void saveLog(String str, String path) {
		if (!DefinitionAdv.getDebugStatus()) {
			return;
		}
		if (path.equalsIgnoreCase("") && path.equals("autoTourControl.log")) {
			return;
		}
		String line = LogWithDate(str);
		Log.e(path, line);
		try {
			String filePath = DefinitionAdv.getFootfolder() + path;
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(line + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void append(String str, String path) {
		try {
			FileWriter writer = new FileWriter(path, true);
			writer.write(str + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean withCompass() {
		if (!bCompassSet) {
			SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			bCompass = sensors != null && sensors.size() > 0;
			bCompassSet = true;
		}
		return bCompass;
	}

	public static boolean bCompass = false;
	public static boolean bCompassSet = false;

	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static void Loge(String path, String str) {
		saveLog(str, path + ".txt");
	}

	public static void Logv(String path, String str) {
		saveLog(str, path + ".txt");
	}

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

	public static String LogWithDate(String str) {
		return getTimeShort() + "  " + DateUtil.getMillis() + " " + str;
	}

	private static long lAbsolute;

	private static String currentMarker = "";

	public static void initLogAbsolute(String marker) {
		if (lAbsolute == 0) {
			lAbsolute = System.currentTimeMillis();
			currentMarker = marker;
		}
	}

	public static void saveLogAbsolute(String str, String path) {
		String prefix = "";
		if (lAbsolute > 0) {
			long elapsed = System.currentTimeMillis() - lAbsolute;
			prefix = currentMarker + " " + elapsed + "ms ";
		}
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

	public static void appendLogContext(String line) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + line + "\r\n");
	}

	public static void appendLogContext(String line, String file) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + line + "\r\n", file);
	}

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

	private static String woquguo_file = "woquguo.cfg";

	public static StringBuffer sb = new StringBuffer();

	public static String MAIN = "/baiduditutest";

	public static String GetMainPath() {
		String path = "/sdcard" + MAIN + "/";
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			path = "/data" + MAIN + "/";
		}
		return path;
	}

	public static void SaveGuestInfo(String[] infos) {
		String userInfoPath = DefinitionAdv.getUserInfoPath();
		String content = "";
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (i > 0) {
					content = content + "|||";
				}
				content = content + infos[i];
			}
		}
		FileUtil.delFile(userInfoPath);
		try {
			FileUtil.createFile(userInfoPath, content, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] ReadGuestInfo() {
		String[] infos = {"", ""};
		if (GlobalParam.getCurrentAppType() == 2) {
			if (getInstance().isLogin()) {
				UserObject userObject = getInstance().getUserObject();
				infos[0] = userObject.getUser_name();
				String userPhone = userObject.getUser_phone();
				String userEmail = userObject.getUser_email();
				infos[1] = userPhone;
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
				String[] parts = content.split("\\|\\|\\|");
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

	public void shiftToMyLocation(Context context) {
		if (GlobalParam.getInstance().locationReady_rough()) {
			ITourData tourData = getInstance().getMainTourData("isTrueAudio");
			if (tourData != null) {
				double lat = 0.0;
				double lng = 0.0;
				if (objectCompare(tourData, 0)) {
					CityObject city = (CityObject)tourData;
					lat = (city.getMinLat() + city.getMaxLat()) / 2.0;
					lng = (city.getMinLng() + city.getMaxLng()) / 2.0;
				} else if (objectCompare(tourData, 2)) {
					SceneObject scene = (SceneObject)tourData;
					lat = (scene.getMinLat() + scene.getMaxLat()) / 2.0;
					lng = (scene.getMinLng() + scene.getMaxLng()) / 2.0;
				}
				DefinitionAdv.setlocationOriginal(lat, lng);
			}
			Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();
		}
	}

	private ITourData mainTourData = null;

	public boolean isMainActivityBannerShow() {
		SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isMainActivityBannerShow", true);
	}

	public void setMainActivityBannerShow(boolean isShow) {
		SharedPreferences.Editor editor = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isMainActivityBannerShow", isShow);
		editor.apply();
	}

	public boolean isTrueAudio() {
		if (GlobalParam.getCurrentAppType() == 1) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
				return false;
			}
			ITourData tourData = getInstance().getMainTourData("isTrueAudio");
			if (tourData != null && !tourData.isAudioZipNeedDownload()) {
				return false;
			}
		}
		return true;
	}

	public boolean isTrueAudio(int id, int type) {
		return getTourData(type, id).isAudioZipNeedDownload();
	}

	public String getResourceString(int resId) {
		return getString(resId);
	}

	public String getCachePath() {
		String ret = getCacheDir().toString();
		return (ret != null) ? ret : "";
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		return nInfo != null ? nInfo.isAvailable() : false;
	}

	public void loadBigImage(String url, ImageView imageView, OnImageDownloadedReturn callback) {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.download(url, imageView, ImageDownloaderClass.big, callback);
	}

	public void loadMidImage(String url, ImageView imageView, OnImageDownloadedReturn callback) {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.download(url, imageView, ImageDownloaderClass.mid, callback);
	}

	public void loadMidImageUnlimted(String url, ImageView imageView, OnImageDownloadedReturn callback, boolean isReload) {
		loadMidImageUnlimted(url, imageView, callback, isReload, false);
	}

	public void loadMidImageUnlimted(String url, ImageView imageView, OnImageDownloadedReturn callback, boolean isReload, boolean isForceRefresh) {
		if (url.startsWith("http://")) {
			int index = url.indexOf("md5=");
			if (index == -1) {
				ImageDownloader downloader = ImageDownloader.getInstance();
				downloader.downloadUseUrl(url, imageView, ImageDownloaderClass.mid, callback, isReload, isForceRefresh);
			} else {
				index += 4;
				String md5;
				try {
					md5 = url.substring(index, index + 32);
				} catch (Exception e) {
					e.printStackTrace();
					md5 = null;
				}
				ImageDownloader downloader = ImageDownloader.getInstance();
				downloader.download(md5, imageView, ImageDownloaderClass.mid, callback, isReload, isForceRefresh);
			}
		} else if (url.length() == 32) {
			ImageDownloader downloader = ImageDownloader.getInstance();
			downloader.download(url, imageView, ImageDownloaderClass.mid, callback, isReload, isForceRefresh);
		}
	}

	public void loadMidImageUnlimted(String url, ImageView imageView, OnImageDownloadedReturn callback) {
		loadMidImageUnlimted(url, imageView, callback, true, false);
	}

	public void loadMidImageUnlimted(String url, ImageView imageView, boolean isForceRefresh, OnImageDownloadedReturn callback) {
		loadMidImageUnlimted(url, imageView, callback, true, isForceRefresh);
	}

	public void saveUserObject(UserObject u) {
		if (u != null) {
			saveObject(getCacheDir().toString(), "u", u);
			TraceCollection.getInstance().userLoginEvent();
		}
	}

	public UserObject getUserObject() {
		return (UserObject)readObject(getCacheDir().toString(), "u");
	}

	public boolean isLogin() {
		UserObject u = getUserObject();
		return u != null;
	}

	public boolean checkNetWorkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		return nInfo != null && nInfo.isConnectedOrConnecting();
	}

	public void deleteUserData() {
		String cacheDir = getCacheDir().toString();
		this.deleteFile(cacheDir, "u");
		this.deleteFile(cacheDir, "collectList.o");
	}

	private void deleteFile(String cacheDir, String fileName) {
		File file = new File(cacheDir + "/" + fileName);
		if (file.exists() && file.isFile()) file.delete();
	}

	public Drawable getRoundedDrawable(Bitmap image) {
		RoundedBitmapDrawable imgDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
		imgDrawable.setCornerRadius(imgDrawable.getIntrinsicHeight() / 2);
		imgDrawable.setAntiAlias(true);
		return imgDrawable;
	}

	public void downloadHeadImage(int user_id, ImageView imageView, OnImageDownloadedReturn callback) {
		String headUrl = String.format(ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg", user_id);
		loadMidImageUnlimted(headUrl, imageView, callback, false);
	}

	public void saveObject(String path, String fileName, Object ret) {
		if (path == null || fileName == null || ret == null) return;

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
		return ret;
	}

	private File getFile(String path, String fileName) {
		File file = new File(path);
		if (!file.exists()) file.mkdir();
		File file2 = new File(file.toString() + "/" + fileName);
		return file2;
	}

	public void saveCollectList(Map<String, CollectReturnObject> collectList) {
		if (collectList == null) return;
		String file = "collectList.o";
		saveObject(getCacheDir().toString(), file, collectList);
	}

	public Map<String, CollectReturnObject> getCollectList() {
		return (HashMap<String, CollectReturnObject>)readObject(getCacheDir().toString(), "collectList.o");
	}

	public void addCollectToCollectList(CollectReturnObject collectionObj) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList == null) collectList = new HashMap<String, CollectReturnObject>();
		collectList.put(collectionObj.getObject_type_id() + "," + collectionObj.getComplex_id(), collectionObj);
		saveCollectList(collectList);
	}

	public void removeCollectFromCollectList(int objectTypeId, int complexId) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList != null) {
			collectList.remove(objectTypeId + "," + complexId);
			saveCollectList(collectList);
		}
	}

	public String getStorageAudioTourPathString() {
		String path = Environment.getExternalStorageDirectory().toString() + "/AudioTour";
		return path;
	}

	public boolean isMobileNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null != connectivityManager) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (null != networkInfo) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	private List<String> getWOQUGUOList() {
		List<String> list = new ArrayList<String>();
		List<String> retList = (List<String>)readObject(this.getCachePath(), woquguo_file);
		if (retList != null && retList.size() > 0) {
			list.clear();
			list.addAll(retList);
		}
		return list;
	}

	public void addWOQUGUO(int objectTypeId, int complexId) {
		String str = String.format("%d_%d", objectTypeId, complexId);
		List<String> list = getWOQUGUOList();
		list.add(str);
		this.saveObject(this.getCachePath(), woquguo_file, list);
	}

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

	public int getMonth() {
		SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.getDefault());
		int month = 0;
		try {
			String str = formatter.format(new Date(System.currentTimeMillis()));
			month = DataLoad.getIntVal(str);
		} catch (Exception e) {
		}
		return month;
	}

	public int getLastKnownLocationCityStatus() {
		SharedPreferences sharedPreferences =  getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		int lastStatus = sharedPreferences.getInt("last_location_status", -1);
		Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + lastStatus);
		return lastStatus;
	}

	public void saveLastKnownLocationCityStatus(int status) {
		SharedPreferences sharedPreferences =  getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("last_location_status", status);
		editor.apply();
	}

	public void initSystemParam() {
		GuideManager.getInstance().setIsEnterGuideUI(false);
		DefinitionAdv.initTestParameter();
		// 1、调整数据库及表结构
		DownloadService.initDataBase();
		// 2、读取系统配置文件
		GlobalParam.getInstance().readMzcFile();

		// 3、查询并解压资源文件
		getCachedThreadPool().execute(new ResourceUnzipRunnable());
		FloatWindowService.setSpeakStatus(false, 0, "总版和单行本，初始化设置的参数  initSystemParam()");
		InitTask initTask = new InitTask();
		initTask.execute(null, null, null);

		GlobalParam instance = GlobalParam.getInstance();

		instance.setLastLat(0);
		instance.setLastLng(0);
		instance.setLastAccuracy(-1);
		instance.setLastTimer(0);
		AmapWifiInfo amap = GlobalParam.getInstance().getAmapWifiInfo("initSystemParam");
		amap.setLastTimer(0);
		amap.setLat(0);
		amap.setLng(0);
		amap.setAccuracy(-1);

		GlobalParam.getInstance().getAppMainSceneType();

		getInstance().getTtsService().appRestartConfig();
		getInstance().getTtsService().changePlayMode();
	}
}
