/*
 * Looks up city and country data for a coordinate and stores the first entry's ids in FenceTool.
 * startDownTask gates on network status and a usable rough location, then runs the lookup on the
 * data download thread pool. run first checks a static list cache for a result within searchDist
 * of the coordinate, and only goes to the network on a miss. Every non-null result, fetched or
 * cached, is appended to that shared list.
 */
package com.alnora.yndl.runnable;

import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.SearchLastCity;
import com.alnora.yndl.data.SearchLastCityResult;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.NetWorkTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GetLastCityInfoRunnable implements Runnable {
	public static final String GetLastCityInfoAction = "GetLastCityInfo";
	private final String downUrl;
	private final double lat;
	private final double lng;
	public final static int searchDist = 2000;
	/**
	 * Created lazily by getCache; entries are only added, never removed.
	 */
	public static List<SearchLastCityResult> cache = null;

	public static List<SearchLastCityResult> getCache() {
		if (null == cache) {
			cache = new ArrayList<SearchLastCityResult>();
		}
		return cache;
	}

	public static void startDownTask() {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		GeoCoordinate geo = GlobalParam.getInstance().getLocationRough();
		// A latitude or longitude within 0.01 of zero is treated as having no fix, so nothing is
		// requested.
		if (Math.abs(geo.getLatitude()) < 0.01 || Math.abs(geo.getLongitude()) < 0.01) {
			return;
		}
		startDownTask(geo.getLatitude(), geo.getLongitude());
	}

	public static void startDownTask(double _lat, double _lng) {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		MyApp.getDataDownThreadPool().execute(new GetLastCityInfoRunnable(_lat, _lng));
	}

	public GetLastCityInfoRunnable(double _lat, double _lng) {
		lat = _lat;
		lng = _lng;
		// The URL is built once here from the constructor coordinates, and run reuses it.
		downUrl = NetWorkTools.getLastCityUrl(_lat, _lng);
		Log.e("XXBB", "GetLastCityInfoRunnable  downUrl " + downUrl);
	}

	@Override
	public void run() {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		String downJson = "";
		// On a cache hit the network is skipped and only that entry's selectNum is incremented.
		SearchLastCityResult result = searchCache(lat, lng);
		if (result == null) {
			long totalLength = 0;
			try { // 根据地址创建URL对象(网络路径)
				URL url = new URL(downUrl);
				// 根据URL打开连接
				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setReadTimeout(20000);
				conn.setConnectTimeout(20000);
				is = conn.getInputStream();
				int len = 0;
				byte buf[] = new byte[1024];
				baos = new ByteArrayOutputStream();
				while ((len = is.read(buf)) != -1) {
					// totalLength counts the bytes read; it stays 0 if the connection or read
					// throws before any data.
					totalLength += len;
					baos.write(buf, 0, len);
				}
				byte[] data = baos.toByteArray();
				// Decodes with the platform default charset.
				downJson = new String(data);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
						is = null;
					}

					if (baos != null) {
						baos.close();
						baos = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Bodies of four bytes or fewer are not parsed. A Gson parse error is swallowed and
			// leaves result null, so nothing below runs.
			if (totalLength > 4) {
				// 将json变为java对象
				Type typeAos = new TypeToken<SearchLastCityResult>() {
				}.getType();
				Gson gson = new Gson();
				try {
					result = gson.fromJson(downJson, typeAos);
				} catch (Exception e) {
				}
			}
		} else {
			result.selectNum = result.selectNum + 1;
		}

		if (result != null) {
			if (result.info != null && result.info.size() > 0) {
				SearchLastCity fls = result.info.get(0);
				// With type 0, id is stored as the city and parent_id as the country. Type 1
				// clears the city with -1 and stores id as the country. Any other type leaves
				// FenceTool unchanged.
				if (fls.type == 0) {
					FenceTool.setLastCityId(fls.id);
					FenceTool.setLastCountryId(fls.parent_id, "GetLastCityInfoRunnable");
				} else if (fls.type == 1) {
					FenceTool.setLastCityId(-1);
					FenceTool.setLastCountryId(fls.id, "GetLastCityInfoRunnable1");
				}
			}
			// A cached result passes through here too, so the list can hold the same object more
			// than once.
			addSearchCache(result);
		}
	}

	public static void addSearchCache(SearchLastCityResult result) {
		if (null == result) {
			return;
		}
		List<SearchLastCityResult> temp = getCache();
		temp.add(result);
	}

	/**
	 * This is a linear scan that returns the first match, not the nearest. The distance is
	 * truncated to int before the comparison, so 1999.9 becomes 1999 and matches.
	 */
	public static SearchLastCityResult searchCache(double lat, double lng) {
		List<SearchLastCityResult> temp = getCache();
		for (int i = 0; i < temp.size(); i++) {
			SearchLastCityResult r = temp.get(i);
			double dist = LocalLocationService.compDist(lat, lng, r.lat, r.lng);
			if ((int) dist < searchDist) {
				return r;
			}
		}
		return null;
	}
}
