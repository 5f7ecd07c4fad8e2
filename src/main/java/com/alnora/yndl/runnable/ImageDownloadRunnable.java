/*
 * Downloads images on the app's cached thread pool while capping how many run at once. Each
 * runnable, when run, registers itself in the shared currentTask map keyed by an MD5 of a URL; if
 * that map is full, it goes into the inDownTask waiting map and the run ends. After each download
 * attempt, deleteTask frees the slot and starts one waiting task as a new runnable. Success is
 * reported to an optional listener and as an app-wide broadcast.
 */
package com.alnora.yndl.runnable;

import android.content.Intent;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.service.NetWorkTools;

import java.util.HashMap;
import java.util.Map;

public class ImageDownloadRunnable implements Runnable {

	/**
	 * New tasks are queued only once currentTask holds more than this, so up to five downloads can
	 * be registered at a time.
	 */
	public static final int maxDownTask = 4;
	public static final String ImageDownAction = "ImageDownAction";
	public static final String ImageDownActionId = "ImageDownActionId";
	public static final String ImageDownActionSavePath = "ImageDownActionSavePath";

	private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();
	private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();

	public interface OnImageDownloadListener {
		void onDownloadFinish(int id, String md5, String savePath);
	}

	private final String md5;
	private final String downUrl;
	private final int tourId;
	private final String savePath;
	/**
	 * Defaults to 3. Constructors without a type argument keep it, and it becomes part of the
	 * download URL.
	 */
	private int type = 3;
	private OnImageDownloadListener mOnImageDownloadListener = null;

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	public static void startTask(int id, String md5, String savePath) {
		startTask(id, md5, savePath, 3);
	}

	public static void startTask(int id, String md5, String savePath, OnImageDownloadListener mOnImageDownloadListener) {
		MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(id, md5, savePath, mOnImageDownloadListener));
	}

	public static void startTask(int id, String md5, String savePath, int type) {
		MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(id, md5, savePath, type));
	}

	/**
	 * The waiting task it restarts is whichever entry the HashMap iterates first, so tasks need
	 * not start in the order they were queued. The new runnable copies that entry's listener.
	 */
	public static synchronized void deleteTask(String downUrl) {
		String urlMd5 = MD5Util.getStringMd5(downUrl);
		if (currentTask.containsKey(urlMd5)) {
			currentTask.remove(urlMd5);
		}
		if (inDownTask.size() < 1) {
			return;
		}
		if (inDownTask.size() > 0) {
			DownImageObject mDownImageObject = null;
			String key = "";
			for (Map.Entry<String, DownImageObject> entry : inDownTask.entrySet()) {
				key = entry.getKey();
				mDownImageObject = entry.getValue();
				break;
			}
			inDownTask.remove(key);
			ImageDownloadRunnable next = new ImageDownloadRunnable(mDownImageObject.id, mDownImageObject.md5, mDownImageObject.savePath, mDownImageObject.type);
			next.mOnImageDownloadListener = mDownImageObject.listener;
			MyApp.getCachedThreadPool().execute(next);
		}
	}

	public static synchronized boolean addcurrentTask(DownImageObject down) {
		if (down == null) {
			return false;
		}
		// Example: with five entries registered, a sixth goes to the waiting map and false is
		// returned, so its run stops without downloading.
		if (currentTask.size() > maxDownTask) {
			addinDownTask(down);
			return false;
		} else {
			String urlMd5 = MD5Util.getStringMd5(down.getUrl());
			// A task whose key is already registered gets false and is neither downloaded nor
			// queued.
			if (!currentTask.containsKey(urlMd5)) {
				currentTask.put(urlMd5, down);
				return true;
			} else {
				return false;
			}
		}
	}

	public static synchronized boolean addinDownTask(DownImageObject down) {
		if (down == null) {
			return false;
		}
		String urlMd5 = MD5Util.getStringMd5(down.getUrl());
		if (!inDownTask.containsKey(urlMd5)) {
			inDownTask.put(urlMd5, down);
			return true;
		} else {
			return false;
		}
	}

	public ImageDownloadRunnable(int id, String md5, String savePath) {
		this.tourId = id;
		this.md5 = md5;
		// The field initializer sets type to 3 before this body runs, so the URL carries type=3.
		this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5;
		this.savePath = savePath;
	}

	public ImageDownloadRunnable(int id, String md5, String savePath, int type) {
		this.tourId = id;
		this.md5 = md5;
		this.type = type;
		this.downUrl = NetWorkTools.getImageUrl() + "type=" + this.type + "&md5=" + md5;
		this.savePath = savePath;
	}

	public ImageDownloadRunnable(int id, String md5, String savePath, OnImageDownloadListener mOnImageDownloadListener) {
		this.mOnImageDownloadListener = mOnImageDownloadListener;
		this.tourId = id;
		this.md5 = md5;
		this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		DownImageObject mDownImageObject = new DownImageObject();
		mDownImageObject.id = tourId;
		mDownImageObject.md5 = md5;
		mDownImageObject.type = type;
		mDownImageObject.savePath = savePath;
		mDownImageObject.listener = mOnImageDownloadListener;
		// False means the task was queued or was a duplicate. Queued tasks are started again later
		// by deleteTask.
		boolean isDown = addcurrentTask(mDownImageObject);
		if (!isDown) {
			return;
		}
		if (DataDownTool.startDown(downUrl, savePath)) {
			if (mOnImageDownloadListener != null) {
				mOnImageDownloadListener.onDownloadFinish(tourId, md5, savePath);
			}
			Intent intent = new Intent(ImageDownAction);
			intent.putExtra(ImageDownActionId, tourId);
			intent.putExtra(ImageDownActionSavePath, savePath);
			MyApp.getInstance().sendBroadcast(intent);
		}
		// Reached after both success and failure of startDown, so the slot is released either way.
		deleteTask(downUrl);
	}

}
