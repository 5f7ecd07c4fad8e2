package com.alnora.yndl.trace;

import android.content.ContentValues;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 足迹集合（单例）：足迹目录下每条足迹一个文件夹，启动时读入并按天分组；
 * 导览中的定位点记录到当前导览足迹（GlobalParam.getCurrentStory）
 */
public class TraceCollection {
	private static final String TAG = "TraceCollection";
	private static TraceCollection instance;

	private final ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();
	private final HashMap<String, TraceLine> networkLineMap = new HashMap<String, TraceLine>();

	public static TraceCollection getInstance() {
		synchronized (TraceCollection.class) {
			if (instance == null) {
				instance = new TraceCollection();
				instance.loadAll();
			}
			return instance;
		}
	}

	/**
	 * 读入足迹目录下的全部足迹
	 */
	private void loadAll() {
		synchronized (dayList) {
			dayList.clear();
			File[] files = new File(DefinitionAdv.getFootfolder()).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (!files[i].isDirectory()) {
					continue;
				}
				TraceLine line = null;
				try {
					line = TraceLine.readConfigData(files[i].getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (line != null) {
					getTraceInfoForDayLocked(DateUtil.dateFormatter.format(new Date(line.getTimer()))).lineList.add(line);
				}
			}
			for (int i = 0; i < dayList.size(); i++) {
				Collections.sort(dayList.get(i).lineList);
			}
			Collections.sort(dayList);
		}
		Log.e(TAG, "loadAll days " + dayList.size());
	}

	/**
	 * 定位点记入当前导览足迹；没有导览足迹时不记录
	 */
	public static void addTracePoint(long timer, double lat, double lng, int ac, double speed) {
		if (Math.abs(lat) < 0.0000001 || Math.abs(lng) < 0.0000001) {
			return;
		}
		String story = GlobalParam.getCurrentStory();
		TraceLine line = getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(story);
		if (line == null) {
			return;
		}
		boolean isFilter = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
		line.AddTracePoint(new TracePoint(timer, lat, lng, isFilter, ac, speed));
	}

	/**
	 * 重新读入本地足迹
	 */
	public static void startLoadTrace() {
		getInstance().loadAll();
	}

	/**
	 * 在后台读入已下载的网络足迹（足迹目录 network 下）
	 */
	public static void startLoadTracePoints(final String lineMd5) {
		if (lineMd5 == null || lineMd5.equals("")) {
			return;
		}
		MyApp.getCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				TraceLine line = getNetworkTraceLine(DefinitionAdv.getNetworkFootPath() + lineMd5);
				if (line != null) {
					getInstance().addNetworkTraceLine(lineMd5, line);
				}
			}
		});
	}

	/**
	 * 读一条网络足迹（与本地足迹同样格式的文件夹）
	 */
	public static TraceLine getNetworkTraceLine(String path) {
		if (path == null || !new File(path).isDirectory()) {
			return null;
		}
		TraceLine line = TraceLine.readConfigData(path);
		if (line != null) {
			line.setNetwork(true);
		}
		return line;
	}

	public void addNetworkTraceLine(String lineMd5, TraceLine line) {
		if (lineMd5 == null || line == null) {
			return;
		}
		synchronized (networkLineMap) {
			networkLineMap.put(lineMd5, line);
		}
	}

	public TraceDay getTraceInfoForDay() {
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(System.currentTimeMillis())));
	}

	public TraceDay getTraceInfoForDay(String day) {
		synchronized (dayList) {
			return getTraceInfoForDayLocked(day);
		}
	}

	private TraceDay getTraceInfoForDayLocked(String day) {
		for (int i = 0; i < dayList.size(); i++) {
			if (dayList.get(i).getDayTitle().equalsIgnoreCase(day)) {
				return dayList.get(i);
			}
		}
		TraceDay traceDay = new TraceDay();
		traceDay.setDayTitle(day);
		dayList.add(traceDay);
		Collections.sort(dayList);
		return traceDay;
	}

	/**
	 * 全部本地足迹，新的在前
	 */
	public List<TraceLine> getAllTraceLine() {
		List<TraceLine> list = new ArrayList<TraceLine>();
		synchronized (dayList) {
			for (int i = 0; i < dayList.size(); i++) {
				list.addAll(dayList.get(i).lineList);
			}
		}
		Collections.sort(list);
		Collections.reverse(list);
		return list;
	}

	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		synchronized (dayList) {
			for (int i = 0; i < dayList.size(); i++) {
				list.addAll(dayList.get(i).getContentValues());
			}
		}
		return list;
	}

	/**
	 * @param type 0 本地足迹 1 网络足迹
	 */
	public TraceLine getTraceline(String lineMd5, int type) {
		if (lineMd5 == null) {
			return null;
		}
		if (type == 1) {
			synchronized (networkLineMap) {
				TraceLine line = networkLineMap.get(lineMd5);
				if (line != null) {
					return line;
				}
			}
			TraceLine line = getNetworkTraceLine(DefinitionAdv.getNetworkFootPath() + lineMd5);
			addNetworkTraceLine(lineMd5, line);
			return line;
		}
		synchronized (dayList) {
			for (int i = 0; i < dayList.size(); i++) {
				List<TraceLine> lines = dayList.get(i).lineList;
				for (int j = 0; j < lines.size(); j++) {
					if (lines.get(j).getTraceLineMd5().equals(lineMd5)) {
						return lines.get(j);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 从文件重新读入一条本地足迹，替换内存中的
	 */
	public TraceLine readTraceLineForMd5(String lineMd5) {
		if (lineMd5 == null || lineMd5.equals("")) {
			return null;
		}
		TraceLine line = TraceLine.readConfigData(DefinitionAdv.getFootfolder(lineMd5));
		synchronized (dayList) {
			for (int i = 0; i < dayList.size(); i++) {
				List<TraceLine> lines = dayList.get(i).lineList;
				for (int j = lines.size() - 1; j >= 0; j--) {
					if (lines.get(j).getTraceLineMd5().equals(lineMd5)) {
						lines.remove(j);
					}
				}
			}
			if (line != null) {
				getTraceInfoForDayLocked(DateUtil.dateFormatter.format(new Date(line.getTimer()))).lineList.add(line);
			}
		}
		return line;
	}

	void removeTraceLine(TraceLine line) {
		synchronized (dayList) {
			for (int i = 0; i < dayList.size(); i++) {
				dayList.get(i).lineList.remove(line);
			}
		}
	}

	/**
	 * 用户登录后：没有头像的足迹使用当前作者头像
	 */
	public void userLoginEvent() {
		List<TraceLine> list = getAllTraceLine();
		for (int i = 0; i < list.size(); i++) {
			TraceLine line = list.get(i);
			if (line.getFrontIconPath().equals("")) {
				line.createDefaultIcon(MyApp.getInstance());
			}
		}
	}
}
