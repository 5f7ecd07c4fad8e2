package com.alnora.yndl.tts;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个音频文件到本地路径，完成后回调：状态 111 为成功，savePath 为保存的文件
 */
public class DownloadAsyncTask extends AsyncTask<Void, Integer, IOStatusObject> {
	private static final int TIMEOUT = 20000;

	private String url;
	private String savePath;
	private ProgressBar progressBar;
	private ServerConnectionReturn callback;

	public DownloadAsyncTask(String url, String savePath, ProgressBar progressBar, ServerConnectionReturn callback) {
		this.url = url;
		this.savePath = savePath;
		this.progressBar = progressBar;
		this.callback = callback;
	}

	@Override
	protected IOStatusObject doInBackground(Void... params) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		ioStatusObject.setUrl(url);
		ioStatusObject.setSavePath(savePath);
		try {
			int code = download(url, savePath, this);
			ioStatusObject.setStatus(code == HttpURLConnection.HTTP_OK ? IOStatusObject.STATUS_OK : IOStatusObject.STATUS_HTTP_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			MyApp.saveLog("DownloadAsyncTask error " + url + " " + e.toString(), "logtts.txt");
			ioStatusObject.setStatus(IOStatusObject.STATUS_EXCEPTION);
		}
		return ioStatusObject;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressBar != null && values.length > 0) {
			progressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(IOStatusObject ioStatusObject) {
		if (callback != null) {
			callback.ServerConnectionReturn(ioStatusObject);
		}
	}

	void publishPercent(int percent) {
		publishProgress(percent);
	}

	/**
	 * 下载到临时文件，完整后改名为目标文件；返回 HTTP 状态码
	 */
	public static int download(String strUrl, String strSavePath, DownloadAsyncTask task) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			File target = new File(strSavePath);
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			File temp = new File(strSavePath + ".tmp");
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (task != null && total > 0) {
						task.publishPercent(done * 100 / total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (total > 0 && temp.length() != total) {
				temp.delete();
				throw new java.io.IOException("incomplete download " + temp.length() + "/" + total);
			}
			if (target.exists()) {
				target.delete();
			}
			if (!temp.renameTo(target)) {
				throw new java.io.IOException("cannot rename to " + strSavePath);
			}
			return code;
		} finally {
			conn.disconnect();
		}
	}
}
