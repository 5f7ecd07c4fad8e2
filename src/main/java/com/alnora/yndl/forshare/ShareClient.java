package com.alnora.yndl.forshare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP helpers of the sharing/digest screens: GET a URL, POST a JSON text. Each answers the
 * response body, or "" when the request fails or the server does not answer 200.
 */
public class ShareClient {

	static final int TIMEOUT = 20 * 1000;

	/** GET: the body of the answer. */
	public static String getbackdata(String url) {
		return request(url, null);
	}

	/** POST of the JSON text as the request body: the body of the answer. */
	public static String Uploadjson(String url, String json) {
		return request(url, json == null ? "" : json);
	}

	/** POST of the JSON text (the digest index of the user) as the request body. */
	public static String SetIndex(String url, String json) {
		return Uploadjson(url, json);
	}

	/** GET when body is null, else POST of body (UTF-8). */
	static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
