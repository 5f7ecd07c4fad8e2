/*
 * Checks which tours of a route lack complete local data, on the cached thread pool, and starts a
 * full zip download for each one. The same admit-or-park scheme as the image runnables applies,
 * with up to three routes checked at once, keyed by the route MD5 from DataDownObject. Each
 * admitted run walks the route's list and ends by calling deleteTask, which frees its slot and
 * relaunches one parked route.
 */
package com.alnora.yndl.runnable;

import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.TourDataTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteCheckRunnable implements Runnable {

	private static HashMap<String, DataDownObject> currentTask = new HashMap<String, DataDownObject>();
	private static HashMap<String, DataDownObject> inDownTask = new HashMap<String, DataDownObject>();

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	/**
	 * A null name or list is rejected before any pool thread is used.
	 */
	public static void startTask(int routeId, String name, List<Integer> list) {
		if (name == null || list == null) {
			return;
		}
		MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(routeId, name, list));
	}

	/**
	 * Unlike in the image runnables, the argument is used as the key directly, so callers pass
	 * getRouteMd5() rather than a URL.
	 */
	public static synchronized void deleteTask(String downUrl) {
		if (currentTask.containsKey(downUrl)) {
			currentTask.remove(downUrl);
		}
		if (inDownTask.size() < 1) {
			return;
		}
		if (inDownTask.size() > 0) {
			DataDownObject mDownImageObject = null;
			String key = "";
			for (Map.Entry<String, DataDownObject> entry : inDownTask.entrySet()) {
				key = entry.getKey();
				mDownImageObject = entry.getValue();
				break;
			}
			inDownTask.remove(key);
			MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(mDownImageObject.id, mDownImageObject.name, mDownImageObject.list));
		}
	}

	public static synchronized boolean addcurrentTask(DataDownObject down) {
		if (down == null) {
			return false;
		}

		// Sizes 0 to 2 admit, so up to three checks run together and a fourth is parked.
		if (currentTask.size() > 2) {
			addinDownTask(down);
			return false;
		} else {
			String urlMd5 = down.getRouteMd5();
			if (!currentTask.containsKey(urlMd5)) {
				currentTask.put(urlMd5, down);
				return true;
			} else {
				return false;
			}
		}
	}

	public static synchronized boolean addinDownTask(DataDownObject down) {
		if (down == null) {
			return false;
		}
		String urlMd5 = down.getRouteMd5();
		if (!inDownTask.containsKey(urlMd5)) {
			inDownTask.put(urlMd5, down);
			return true;
		} else {
			return false;
		}
	}

	DataDownObject mDataDownObject;

	public RouteCheckRunnable(int routeId, String name, List<Integer> list) {
		mDataDownObject = new DataDownObject();
		mDataDownObject.id = routeId;
		mDataDownObject.name = name;
		mDataDownObject.list = list;
	}

	@Override
	public void run() {
		boolean isDown = addcurrentTask(mDataDownObject);
		if (!isDown) {
			return;
		}
		// Even without a list, the slot must be released; otherwise it would stay taken and block
		// later checks for this route.
		if (mDataDownObject.list == null) {
			deleteTask(mDataDownObject.getRouteMd5());
			return;
		}
		for (int i = 0; i < mDataDownObject.list.size(); i++) {
			int SpecificId = mDataDownObject.list.get(i);
			// For each entry without complete tour data, TourDataTool derives the type and id that
			// are passed to the data download. Entries that already have complete data are
			// skipped.
			if (TourDataTool.getCompleteTourDataForId(SpecificId) == null) {
				int type = TourDataTool.getType(SpecificId);
				int id = TourDataTool.getId(SpecificId);
				Log.e("HHEE", " RouteCheckRunnable 调用数据下载  id  " + id + " type " + type);
				DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
			}
		}
		Log.e("HHEE", " RouteCheckRunnable 完成 " + mDataDownObject.name);
		deleteTask(mDataDownObject.getRouteMd5());
	}
}
