/*
 * Downloads an arbitrary image URL to a file and allows at most five downloads at once, using the
 * same admit-or-park scheme as the other image runnable. The runnable streams the response into a
 * temporary file named by the URL's MD5 and releases its slot. It then checks that the file
 * decodes as an image before renaming it to the requested path. A NewImageDownAction broadcast
 * carrying the URL follows every admitted attempt, success or not, so the broadcast alone does not
 * tell a receiver whether the file arrived.
 */
package com.alnora.yndl.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DebugTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NewImageDownloadRunnable implements Runnable {

	/**
	 * Admission uses >, so sizes up to 4 still admit and five downloads can run at once.
	 */
	public static final int maxDownTask = 4;
	public static final String NewImageDownAction = "NewImageDownAction";
	public static final String NewImageDownActionUrl = "NewImageDownActionUrl";

	/**
	 * Keys are MD5 hashes of the download URL. Both maps share the class lock through the static
	 * synchronized methods.
	 */
	private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();
	private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();

	private final String downUrl;
	private final String savePath;

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	public static void startTask(String url, String savePath) {
		MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(url, savePath));
	}

	/**
	 * Frees the finished URL's slot and relaunches one parked task, chosen by HashMap iteration
	 * order rather than arrival order. The relaunched runnable goes through addcurrentTask again
	 * itself.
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
			MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(mDownImageObject.downUrl, mDownImageObject.savePath));
		}
	}

	/**
	 * Returns true when the caller owns the slot for this URL. A null argument, a URL that is
	 * already running, or a full map (after parking the task) returns false.
	 */
	public static synchronized boolean addcurrentTask(DownImageObject down) {
		if (down == null) {
			return false;
		}
		if (currentTask.size() > maxDownTask) {
			addinDownTask(down);
			return false;
		} else {
			String urlMd5 = MD5Util.getStringMd5(down.downUrl);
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
		String urlMd5 = MD5Util.getStringMd5(down.downUrl);
		if (!inDownTask.containsKey(urlMd5)) {
			inDownTask.put(urlMd5, down);
			return true;
		} else {
			return false;
		}
	}

	public NewImageDownloadRunnable(String url, String savePath) {
		this.downUrl = url;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		DownImageObject mDownImageObject = new DownImageObject();
		mDownImageObject.downUrl = downUrl;
		mDownImageObject.savePath = savePath;
		boolean isDown = addcurrentTask(mDownImageObject);
		if (!isDown) {
			return;
		}
		// Writing under a temporary name means this code only moves a file into savePath after it
		// passes the bounds check below. A stale temp file left by an earlier attempt is deleted
		// first.
		String tempPath = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
		File saveFile = new File(tempPath);
		InputStream input = null;
		boolean downLoadSuccess = false;
		try {
			if (saveFile.exists()) {
				saveFile.delete();
			}
			URL imageUrl = new URL(downUrl);
			input = imageUrl.openConnection().getInputStream();
			// Copies the stream in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			byte[] b = new byte[1024];
			int len;
			OutputStream os = new FileOutputStream(saveFile);
			while ((len = input.read(b)) != -1) {
				os.write(b, 0, len);
			}
			os.close();
			downLoadSuccess = true;
		} catch (Exception e) {
			downLoadSuccess = false;
			e.printStackTrace();
			MyApp.saveLog(MyApp.getTimeShort() + "  图片下载错误：  " + e.getMessage(), "Logzzy1.txt");
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The slot is released before validation, so a parked task can start while this thread is
		// still checking and renaming the file.
		deleteTask(downUrl);
		if (downLoadSuccess) {
			Log.e("test", "@@@@检查图片下载是否成功  " + savePath);
			// 检查是否为真正图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the header, so no bitmap is allocated. A file that is
			// not a decodable image leaves outWidth and outHeight non-positive and stays at the
			// temp path.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempPath, options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				MyApp.saveLog(MyApp.getTimeShort() + "  图片下载成功复制到目录 ：  " + savePath, "Logzzy1.txt");
				saveFile.renameTo(new File(savePath));
			}
			DebugTool.getElapseTime("下载成功 downUrl=" + downUrl);
		}
		// The broadcast carries only the URL, not the outcome.
		Intent intent = new Intent(NewImageDownAction);
		intent.putExtra(NewImageDownActionUrl, downUrl);
		MyApp.getInstance().sendBroadcast(intent);
	}

}
