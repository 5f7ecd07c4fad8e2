package com.alnora.yndl.forshare;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP helpers of the upload, feedback and statistics code: GET, POST of a text body, and the
 * multipart upload of files (one part "data" per file) with its progress. The text calls answer the
 * response body, or "" when the request fails or the server does not answer 200.
 */
public class ShareClientNew {

	private static final String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";

	/** Receives the upload progress: message what = percent sent. */
	public interface OnUploadFileListener {
		void sendMessage(Message msg);
	}

	/** GET: the body of the answer. */
	public static String getbackdata(String url) {
		return ShareClient.request(url, null);
	}

	/** POST of content (a JSON text or k=v&amp;... form text) as the request body. */
	public static String CallHttpPost(String url, String content) {
		return ShareClient.request(url, content == null ? "" : content);
	}

	/** POST of the JSON text as the request body. */
	public static String Uploadjson(String url, String json) {
		return ShareClient.request(url, json == null ? "" : json);
	}

	/** Uploads the files in one multipart POST; the handler receives the percent sent. */
	public static String uploadFile(String url, List<String> files, Handler handler) {
		HttpURLConnection conn = null;
		try {
			List<File> fileList = new ArrayList<File>();
			List<byte[]> heads = new ArrayList<byte[]>();
			long total = 0;
			for (int i = 0; i < files.size(); i++) {
				File file = new File(files.get(i));
				if (!file.isFile()) {
					continue;
				}
				byte[] head = ("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"data\"; filename=\""
						+ URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
				fileList.add(file);
				heads.add(head);
				total += head.length + file.length() + 2;
			}
			byte[] tail = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			total += tail.length;

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ShareClient.TIMEOUT);
			conn.setReadTimeout(ShareClient.TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			long sent = 0;
			int lastPercent = -1;
			byte[] buffer = new byte[8192];
			for (int i = 0; i < fileList.size(); i++) {
				out.write(heads.get(i));
				sent += heads.get(i).length;
				InputStream in = new FileInputStream(fileList.get(i));
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						lastPercent = sendProgress(handler, sent, total, lastPercent);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
				sent += 2;
			}
			out.write(tail);
			out.close();
			sendProgress(handler, total, total, lastPercent);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return ShareClient.readAll(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Same upload as uploadFile, for callers that follow it through their handler. */
	public static String uploadFileWithListener(String url, List<String> files, Handler handler) {
		return uploadFile(url, files, handler);
	}

	private static int sendProgress(Handler handler, long sent, long total, int lastPercent) {
		int percent = total > 0 ? (int) (sent * 100 / total) : 100;
		if (handler != null && percent != lastPercent) {
			handler.sendEmptyMessage(percent);
		}
		return percent;
	}
}
