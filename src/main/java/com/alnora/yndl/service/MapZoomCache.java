/*
 * Keeps a zoom value per integer id in two in-memory SparseArrays, and mirrors one of them
 * (resetMapZoomArray) to a "zoomCache" text file of id=zoom lines in the resource folder. The
 * first getInstance call creates the single instance and loads that file into memory. addZoom
 * records a new id and writes its line to the file, while addZoomNoSave records it only in memory.
 * saveAllData deletes the file and rewrites it from the whole array. The config array is never
 * written to the file and only answers isConfig lookups.
 */
package com.alnora.yndl.service;

import android.util.Log;
import android.util.SparseArray;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MapZoomCache {

	/**
	 * Created lazily inside the class lock in getInstance.
	 */
	private static MapZoomCache instance = null;

	// configMapZoom
	private SparseArray<Double> configMapZoomArray = new SparseArray<Double>();

	private SparseArray<Double> resetMapZoomArray = new SparseArray<Double>();

	private String cacheName = "zoomCache";

	/**
	 * Locking on the class means readConfig runs only once, before any caller can get the
	 * instance.
	 */
	public static MapZoomCache getInstance() {
		synchronized (MapZoomCache.class) {
			if (instance == null) {
				instance = new MapZoomCache();
				instance.readConfig();
			}
			return instance;
		}
	}

	public SparseArray<Double> getConfigMapZoomArray() {
		if (configMapZoomArray == null) {
			configMapZoomArray = new SparseArray<Double>();
		}
		return configMapZoomArray;
	}

	public SparseArray<Double> getMapZoomArray() {
		if (resetMapZoomArray == null) {
			resetMapZoomArray = new SparseArray<Double>();
		}
		return resetMapZoomArray;
	}

	/**
	 * The first zoom given for an id is kept, and later calls for the same id are ignored.
	 */
	public void addZoomToConfigCache(int id, double zoom) {

		synchronized (configMapZoomArray) {
			if (configMapZoomArray.indexOfKey(id) < 0) {
				configMapZoomArray.append(id, zoom);
			}
		}
	}

	public boolean isConfig(int id) {
		int aa = configMapZoomArray.indexOfKey(id);
		if (aa >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps the first value for an id, like addZoom, but touches no file, so the entry reaches
	 * disk only if saveAllData runs later.
	 */
	public void addZoomNoSave(int id, double zoom) {
		synchronized (resetMapZoomArray) {
			if (resetMapZoomArray.indexOfKey(id) < 0) {
				resetMapZoomArray.append(id, zoom);
			}
		}
	}

	/**
	 * Only an id that is not yet cached is stored and written. A repeated id writes nothing and
	 * keeps its old zoom.
	 */
	public void addZoom(int id, double zoom) {

		synchronized (resetMapZoomArray) {
			int aa =resetMapZoomArray.indexOfKey(id);
			Log.e("XXBB", "addZoom index = "+aa+" key = "+id);
			if (aa < 0 ) {
				resetMapZoomArray.append(id, zoom);

				// some maps are always saved with a fixed zoom
				double ss = zoom ;
				// The file gets the fixed value while memory keeps the passed zoom. For example,
				// addZoom(8666, 7.0) caches 7.0 but writes "8666=5.5".
				if(id == 10001){
					ss = 9.5;
				}
				else if(id == 8666 ){
					ss = 5.5;
				}
				StringBuffer sb = new StringBuffer();
				sb.append(id).append("=").append(ss).append("\r\n");
				GlobalParam.writeContextInfo(getConfigPath(), sb.toString());
			}
		}
	}

	/**
	 * Returns -1 for an id with no cached zoom, so callers can tell a missing entry from a stored
	 * value.
	 */
	public double getZoom(int id) {
		int aa = resetMapZoomArray.indexOfKey(id);
		if (aa < 0) {
			return  -1;
		}
		double nn = resetMapZoomArray.get(id);
		return nn;
	}

	public String getConfigPath() {
		String dpath = DefinitionAdv.getResourcefolder();
		String configPath = dpath + File.separator + cacheName;
		return configPath;
	}

	/**
	 * Deleting the file first means the written text holds exactly the current in-memory entries,
	 * one id=zoom line each.
	 */
	public void saveAllData() {
		String configPath = getConfigPath();
		File ff = new File(configPath);
		if (ff.exists()) {
			try {
				File file = new File(configPath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int n = resetMapZoomArray.size();

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			int id = resetMapZoomArray.keyAt(i);
			double zoom = resetMapZoomArray.valueAt(i);
			sb.append(id).append("=").append(String.valueOf(zoom)).append("\r\n");
		}
		GlobalParam.writeContextInfo(configPath, sb.toString());

	}

	/**
	 * Clearing first makes the array match the file. If the file is missing, the array stays
	 * empty.
	 */
	public void readConfig() {
		resetMapZoomArray.clear();

		String configPath = getConfigPath();

		File f = new File(configPath);

		if (f.exists()) {
			try {
				String encoding = FileUtil.getFileEncodeType(configPath);
				FileInputStream fs = new FileInputStream(configPath);
				InputStreamReader reader = null;
				if (encoding.equals("")) {
					reader = new InputStreamReader(fs);
				} else {
					reader = new java.io.InputStreamReader(fs, encoding);
				}

				BufferedReader buffer = new BufferedReader(reader);
				String line = "";
				while ((line = buffer.readLine()) != null) {

					// Only lines with exactly one "=" are used. A line such as "12=3.5" gives id
					// 12 and zoom 3.5, and other lines are skipped.
					String[] strs = line.split("=");
					if (strs.length == 2) {
						// A number that does not parse throws and ends the read, so the lines
						// after it are not loaded, and the exception is swallowed below.
						int id = Integer.valueOf(strs[0]).intValue();
						double zoom = Double.valueOf(strs[1]).doubleValue();
						resetMapZoomArray.append(id, zoom);
					}
				}

				buffer.close();
				reader.close();
				fs.close();
			} catch (java.io.FileNotFoundException e) {
			} catch (Exception e) {
			}
		}
	}
}
