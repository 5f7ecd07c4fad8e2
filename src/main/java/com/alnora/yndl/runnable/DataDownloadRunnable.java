/*
 * Downloads one tour data package per runnable on a shared thread pool, writing it to a temp file
 * and then unzipping or renaming it into place. Two static SparseArrays, guarded by the class
 * lock, cap running downloads at maxDownTask and queue the rest. run registers itself first and
 * calls deleteTask last, which frees the slot and starts the next queued task. Results go to the
 * listener if one is given, else out as a broadcast.
 */
package com.alnora.yndl.runnable;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.service.NetWorkTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataDownloadRunnable implements Runnable {
	/**
	 * Limit on entries in currentTask; further tasks go into inDownTask.
	 */
	public final static int maxDownTask = 3;
	private final String downUrl;
	private final int tourId;
	private final int tourType;
	private final int tourDataType;
	private final String savePath;

	public interface OnDownloadListener {
		void onDownloadError(int tourId, int tourType);

		void onDownloadFinish(int tourId, int tourType);
	}

	public static final String DataDownAction = "DataDownAction";
	public static final String DataDownActionId = "DataDownActionId";
	public static final String DataDownActionType = "DataDownActionType";
	public static final String DataDownActionDataType = "DataDownActionDataType";

	private OnDownloadListener listener = null;

	public DataDownloadRunnable(int _tourId, int _tourType, int _tourDataType, OnDownloadListener _listener) {
		tourId = _tourId;
		tourType = _tourType;
		tourDataType = _tourDataType;
		// The format from getDataUrl receives tourId, tourType and tourDataType in that order.
		downUrl = String.format(NetWorkTools.getDataUrl(), _tourId, _tourType, _tourDataType);
		savePath = DataDownTool.getDataDownPath(_tourId, _tourType, _tourDataType);
		listener = _listener;
		MyApp.saveLog("DataDownloadRunnable  downUrl " + downUrl + " savePath " + savePath, "aDown.log");
	}

	/**
	 * 下载一个数据包
	 */
	public static void startDownTask(int id, int tourType, int tourDataType) {
		// With status 0 nothing is queued and no listener is called.
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(id, tourType, tourDataType, null));
	}
	public static void startDownTask(int id, int tourType, int tourDataType, DataDownloadRunnable.OnDownloadListener listener) {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(id, tourType, tourDataType, listener));
	}
	/**
	 * Running tasks and waiting tasks, both keyed by taskKey, so one tour and data type sits at
	 * most once in each.
	 */
	private static SparseArray<DataDownObject> currentTask = new SparseArray<DataDownObject>();
	private static SparseArray<DataDownObject> inDownTask = new SparseArray<DataDownObject>();

	/** 任务的键：对象和数据类型（data_type_all_zip 为 99，都小于 100） */
	private static int taskKey(DataDownObject task) {
		// Example: tour 12 with data type 3 gives key 1203.
		return task.getTourId() * 100 + task.datatype;
	}

	public static synchronized void deleteTask(DataDownObject task) {
		if (task != null) {
			currentTask.remove(taskKey(task));
			inDownTask.remove(taskKey(task));
		}

		// Runs even when task is null, so a null call just starts the next waiting task.
		if (inDownTask.size() < 1) {
			return;
		} else {
			// SparseArray orders by key, so the waiting task with the smallest key starts next; it
			// goes through addcurrentTask again in its own run.
			DataDownObject nextTask = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(nextTask.id, nextTask.type, nextTask.datatype, nextTask.listener));
		}
	}

	public static synchronized boolean addcurrentTask(DataDownObject task) {
		if (task == null) {
			return false;
		}
		// When the slots are full the task goes to the waiting queue and false is still returned,
		// so run exits and the task resumes later from deleteTask. A key that is already running
		// also returns false.
		if (currentTask.size() < maxDownTask) {
			DataDownObject oldTask = currentTask.get(taskKey(task));
			if (oldTask == null) {
				Log.e("FenceTool", "添加任务:" + task.getTourId());
				currentTask.put(taskKey(task), task);
				return true;
			}
		} else {

			addinDownTask(task);
		}
		return false;
	}

	public static synchronized boolean addinDownTask(DataDownObject task) {
		if (task == null) {
			return false;
		}
		DataDownObject oldtask = inDownTask.get(taskKey(task));
		if (oldtask == null) {
			inDownTask.put(taskKey(task), task);
			return true;
		}
		return false;

	}

	@Override
	public void run() {
		DataDownObject task = new DataDownObject();
		task.id = tourId;
		task.type = tourType;
		task.datatype = tourDataType;
		task.listener = listener;
		if (addcurrentTask(task) == false) {
			return;
		}

		boolean isFinish = true;
		InputStream is = null;
		// The temp file is named by the MD5 of the URL, so a retry of the same package overwrites
		// the earlier temp file.
		String savePathTmp = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
		File outpath = new File(savePathTmp);
		try {
			if (outpath.exists()) {
				outpath.delete();
			}
			// 根据地址创建URL对象(网络路径)
			URL url = new URL(downUrl);
			// 根据URL打开连接
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			// 20 s limits apply both to connecting and to each read.
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			is = conn.getInputStream();
			int len = 0;
			byte buf[] = new byte[1024];
			// 根据本地路径创建FileOutputStream对象
			OutputStream os = new FileOutputStream(savePathTmp);
			// 读取输入流写入本地
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Removing the partial file on any failure lets the exists check below stand for a
			// complete download.
			outpath.delete();
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (outpath.exists()) {
			isFinish = true;
			if (tourDataType == DataDownTool.data_type_all_zip) {
				new File(savePath).mkdirs();
				// Entries are extracted relative to the parent of savePath, so the archive itself
				// must carry the final folder names.
				String oldPath = new File(savePath).getParent();
				try {
					unZipFile(oldPath, savePathTmp);
					outpath.delete();
					// Temp cleanup and page building run only after a successful unzip; an
					// exception from any of the three steps marks the download failed.
					DataLoad.getFullGuideHtmlMode(DataLoad.getGuideInfoObject(tourType, tourId), tourId, tourType);

				} catch (Exception e) {
					e.printStackTrace();
					isFinish = false;
				}

			} else {
				// Non-zip data types are moved straight to savePath.
				outpath.renameTo(new File(savePath));
			}
			if (isFinish) {
				// Success loads the data and sends a general "downloadfinish" broadcast, whether
				// or not a listener exists.
				DataLoad.startDataLoad(tourId, tourType, tourDataType);
				Intent intent2 = new Intent("downloadfinish");
				MyApp.getInstance().sendBroadcast(intent2);
			}
		} else {
			isFinish = false;
		}

		if (listener != null) {
			if (isFinish) {
				listener.onDownloadFinish(tourId, tourType);
			} else {
				listener.onDownloadError(tourId, tourType);
			}
		} else {
			// The broadcast carries no success flag, so receivers see finish and failure alike.
			Intent intent = new Intent(DataDownAction);
			intent.putExtra(DataDownActionId, tourId);
			intent.putExtra(DataDownActionType, tourType);
			intent.putExtra(DataDownActionDataType, tourDataType);
			MyApp.getInstance().sendBroadcast(intent);
		}
		// Must stay last: it frees this task's slot and launches the next waiting one. The early
		// return above skips it because that task was never added to currentTask.
		deleteTask(task);
	}

	/**
	 * Bytes per read while extracting.
	 */
	public static final int BUFFER = 1048;

	public static void unZipFile(String dirPath, String zipFilePath) throws Exception {
		ZipEntry entry = null;
		String entryFilePath = null;
		File entryFile = null;
		int count = 0;
		byte[] buffer = new byte[BUFFER];
		int bufferSize = BUFFER;
		BufferedOutputStream bos = null;
		ZipInputStream zis = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(zipFilePath);
			bis = new BufferedInputStream(fis);
			zis = new ZipInputStream(bis);
			String canonicalDir = new File(dirPath).getCanonicalPath();
			// The trailing separator keeps a sibling such as "data2" from passing a prefix test
			// for "data".
			String canonicalDirPrefix = canonicalDir.endsWith(File.separator) ? canonicalDir : canonicalDir + File.separator;
			while ((entry = zis.getNextEntry()) != null) {
				entryFilePath = dirPath + "/" + entry.getName();
				String canonicalEntry = new File(entryFilePath).getCanonicalPath();
				// Any entry whose resolved path leaves dirPath aborts the whole extraction with an
				// exception; files written before it stay on disk.
				if (!canonicalEntry.startsWith(canonicalDirPrefix) && !canonicalEntry.equals(canonicalDir)) {
					throw new Exception("Zip entry is outside of the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					try {
						// A failed folder creation is only logged, and extraction continues.
						FileUtil.createFolders(entryFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					entryFile = new File(entryFilePath);
					bos = new BufferedOutputStream(new FileOutputStream(entryFile));
					// ZipInputStream.read returns -1 at the end of the current entry, not the
					// archive, so each file gets only its own bytes.
					while ((count = zis.read(buffer, 0, bufferSize)) != -1) {
						bos.write(buffer, 0, count);
					}
					bos.flush();
				}
			}
		} catch (Exception ze) {
			ze.printStackTrace();
			Log.e("FenceTool", "错误：" + ze.getMessage());
			// Rethrown after logging so that run marks the download failed.
			throw ze;
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
			} catch (Exception e) {
				Log.e("FenceTool", "错误：" + e.getMessage());
			}
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				Log.e("FenceTool", "错误：" + e.getMessage());
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				Log.e("FenceTool", "错误：" + e.getMessage());
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				Log.e("FenceTool", "错误：" + e.getMessage());
			}
		}
	}
}
