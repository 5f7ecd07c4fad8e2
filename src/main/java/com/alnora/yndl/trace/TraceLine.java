package com.alnora.yndl.trace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.NetWorkTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一条足迹（游记）：轨迹点与动作（照片、录音、文字）。
 * 保存在足迹目录下以 md5 命名的文件夹中：配置文件 TraceCollection（key=value），
 * 轨迹点 points.txt（TracePoint.getPointSaveString 的行），动作 actions.txt（TraceAction.getActionSaveString 的行）
 */
public class TraceLine implements Serializable, Comparable<TraceLine> {
	private static final long serialVersionUID = -2404523405528231717L;
	public static final String PointFileName = "points.txt";
	public static final String ActionFileName = "actions.txt";
	public static final String CoverFileName = "cover.jpg";
	public static final String IconFileName = "icon.jpg";

	private String traceLineMd5 = "";
	private String lineTitle = "";
	private long timer = 0;
	private long lastUpdateTimer = 0;
	private String frontCoverName = "";
	private String frontIconName = "";
	private boolean isGuide = false;
	private boolean isNetwork = false;
	public String userName = "";

	private float sumDist = 0;
	private long sumTimer = 0;

	public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();
	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();

	public TraceLine() {
	}

	public TraceLine(String title, long timer, boolean isGuide) {
		this.lineTitle = title == null ? "" : title;
		this.timer = timer;
		this.lastUpdateTimer = timer;
		this.isGuide = isGuide;
		this.traceLineMd5 = MD5Util.getStringMd5(timer + "_" + this.lineTitle + "_" + System.nanoTime());
	}

	// ---------------------------------------------------------------- 文件

	public String getSavePath() {
		if (isNetwork) {
			return DefinitionAdv.getNetworkFootPath() + traceLineMd5 + File.separator;
		}
		return DefinitionAdv.getFootfolder(traceLineMd5);
	}

	public static synchronized void writeContextInfo(String path, String text) {
		if (path == null || text == null || text.equals("")) {
			return;
		}
		OutputStreamWriter out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			out = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
			out.write(text);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static void writeFile(String path, String text) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		writeContextInfo(path, text);
		if (text.equals("")) {
			try {
				f.createNewFile();
			} catch (Exception e) {
			}
		}
	}

	private static List<String> readLines(String path) {
		List<String> list = new ArrayList<String>();
		if (!new File(path).exists()) {
			return list;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					list.add(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * 从足迹文件夹读出一条足迹；没有配置文件时返回 null
	 */
	public static TraceLine readConfigData(String folder) {
		String dir = folder.endsWith(File.separator) ? folder : folder + File.separator;
		List<String> cfg = readLines(dir + TraceCollectionGen.cfgName);
		if (cfg.size() < 1) {
			return null;
		}
		TraceLine line = new TraceLine();
		for (int i = 0; i < cfg.size(); i++) {
			String s = cfg.get(i);
			int p = s.indexOf('=');
			if (p < 1) {
				continue;
			}
			String key = s.substring(0, p);
			String value = s.substring(p + 1);
			if (key.equals("md5")) {
				line.traceLineMd5 = value;
			} else if (key.equals("title")) {
				line.lineTitle = value.replace("*=*", "\n");
			} else if (key.equals("timer")) {
				line.timer = parseLong(value);
			} else if (key.equals("update")) {
				line.lastUpdateTimer = parseLong(value);
			} else if (key.equals("cover")) {
				line.frontCoverName = value;
			} else if (key.equals("icon")) {
				line.frontIconName = value;
			} else if (key.equals("guide")) {
				line.isGuide = value.equals("1");
			} else if (key.equals("user")) {
				line.userName = value;
			}
		}
		if (line.traceLineMd5.equals("")) {
			line.traceLineMd5 = new File(dir).getName();
		}
		line.readPointAndAction(dir);
		return line;
	}

	private void readPointAndAction(String dir) {
		pointList.clear();
		actionList.clear();
		List<String> points = readLines(dir + PointFileName);
		for (int i = 0; i < points.size(); i++) {
			String[] ss = points.get(i).split(",");
			if (ss.length < 3) {
				continue;
			}
			try {
				TracePoint tp = new TracePoint(Long.parseLong(ss[0]), Double.parseDouble(ss[1]), Double.parseDouble(ss[2]),
						ss.length > 3 && ss[3].equals("1"), ss.length > 4 ? (int) Double.parseDouble(ss[4]) : 0,
						ss.length > 5 ? Double.parseDouble(ss[5]) : 0);
				pointList.add(tp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Collections.sort(pointList);
		List<String> actions = readLines(dir + ActionFileName);
		for (int i = 0; i < actions.size(); i++) {
			TraceAction action = parseAction(actions.get(i));
			if (action == null) {
				continue;
			}
			updateAction(action);
			actionList.add(action);
			TracePoint tp = getTracePointForTimerId(action.getParentTimeStamp());
			if (tp != null) {
				if (action.getLat() == -1 && action.getLng() == -1) {
					action.setLat(tp.getLatitude());
					action.setLng(tp.getLongitude());
				}
				tp.actionList.add(action);
			}
		}
		resetLineDist();
		resetLineSumTimer();
	}

	/**
	 * 解析 TraceAction.getActionSaveString 的一行
	 */
	private static TraceAction parseAction(String s) {
		String[] ss = s.split(",", -1);
		if (ss.length < 4) {
			return null;
		}
		try {
			TraceAction a = new TraceAction();
			a.setParentTimeStamp(parseLong(ss[0]));
			a.setTimeStamp(parseLong(ss[1]));
			a.setType((int) parseLong(ss[2]));
			a.setRecordTimeStamp(parseLong(ss[3]));
			if (ss.length > 4) {
				a.setActionNote(ss[4]);
			}
			if (ss.length > 6) {
				a.setImageWidth((int) parseLong(ss[5]));
				a.setImageHeight((int) parseLong(ss[6]));
			}
			if (ss.length > 7 && ss[7].length() > 0) {
				a.setSpotTag(ss[7]);
			}
			if (ss.length > 8) {
				a.setSpotId((int) parseLong(ss[8]));
			}
			if (ss.length > 9) {
				a.actionFileName = ss[9].trim();
			}
			if (ss.length > 10) {
				a.spotAudioMd5 = ss[10].trim();
			}
			return a;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public synchronized void saveConfigData() {
		StringBuilder sb = new StringBuilder();
		sb.append("md5=").append(traceLineMd5).append("\r\n");
		sb.append("title=").append(lineTitle.replace("\r", "").replace("\n", "*=*")).append("\r\n");
		sb.append("timer=").append(timer).append("\r\n");
		sb.append("update=").append(lastUpdateTimer).append("\r\n");
		sb.append("cover=").append(frontCoverName).append("\r\n");
		sb.append("icon=").append(frontIconName).append("\r\n");
		sb.append("guide=").append(isGuide ? "1" : "0").append("\r\n");
		sb.append("user=").append(userName == null ? "" : userName).append("\r\n");
		writeFile(getSavePath() + TraceCollectionGen.cfgName, sb.toString());
	}

	public synchronized void savePointData(TracePoint tp) {
		if (tp != null) {
			writeContextInfo(getSavePath() + PointFileName, tp.getPointSaveString());
		}
	}

	public synchronized void saveActionData(long pointTimer, TraceAction action) {
		if (action == null) {
			return;
		}
		action.setParentTimeStamp(pointTimer);
		writeContextInfo(getSavePath() + ActionFileName, action.getActionSaveString());
		lastUpdateTimer = System.currentTimeMillis();
		saveConfigData();
	}

	public synchronized void saveAllActionData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < actionList.size(); i++) {
			sb.append(actionList.get(i).getActionSaveString());
		}
		writeFile(getSavePath() + ActionFileName, sb.toString());
		saveConfigData();
	}

	/**
	 * 删除足迹文件夹并从足迹集合中去掉
	 */
	public void removeTraceLineAllData() {
		try {
			FileUtil.delAllFile(getSavePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new File(getSavePath()).delete();
		TraceCollection.getInstance().removeTraceLine(this);
	}

	/**
	 * 上传的文件：足迹文件夹中的全部文件
	 */
	public List<String> getUploadFileList() {
		List<String> list = new ArrayList<String>();
		File[] files = new File(getSavePath()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				list.add(files[i].getAbsolutePath());
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- 轨迹点

	public synchronized void AddTracePoint(TracePoint tp) {
		if (tp == null) {
			return;
		}
		TracePoint last = getLastPoint();
		pointList.add(tp);
		savePointData(tp);
		if (last != null) {
			sumDist += (float) LocalLocationService.compDist(last.getLatitude(), last.getLongitude(), tp.getLatitude(),
					tp.getLongitude());
		}
		resetLineSumTimer();
	}

	public synchronized int size() {
		return pointList.size();
	}

	public synchronized TracePoint getTracePoint(int index) {
		if (index < 0 || index >= pointList.size()) {
			return null;
		}
		return pointList.get(index);
	}

	public synchronized TracePoint getLastPoint() {
		if (pointList.size() > 0) {
			return pointList.get(pointList.size() - 1);
		}
		return null;
	}

	/**
	 * 倒数第二个点
	 */
	public synchronized TracePoint getLastPointPlusOne() {
		if (pointList.size() > 1) {
			return pointList.get(pointList.size() - 2);
		}
		return null;
	}

	/**
	 * 最后一个点，它与 timer 相差 10 分钟以内时才返回
	 */
	public synchronized TracePoint getNewLastTracePoint(long timer) {
		TracePoint tp = getLastPoint();
		if (tp != null && Math.abs(timer - tp.getTimeStamp()) < 10 * 60 * 1000) {
			return tp;
		}
		return null;
	}

	public synchronized TracePoint getTracePointForTimerId(long timer) {
		for (int i = pointList.size() - 1; i >= 0; i--) {
			if (pointList.get(i).getTimeStamp() == timer) {
				return pointList.get(i);
			}
		}
		return null;
	}

	public void resetLineDist() {
		float dist = 0;
		synchronized (this) {
			for (int i = 1; i < pointList.size(); i++) {
				TracePoint a = pointList.get(i - 1);
				TracePoint b = pointList.get(i);
				if (a.checkCoord() && b.checkCoord()) {
					dist += (float) LocalLocationService.compDist(a.getLatitude(), a.getLongitude(), b.getLatitude(),
							b.getLongitude());
				}
			}
		}
		sumDist = dist;
	}

	public void resetLineSumTimer() {
		long min = Long.MAX_VALUE;
		long max = 0;
		synchronized (this) {
			for (int i = 0; i < pointList.size(); i++) {
				min = Math.min(min, pointList.get(i).getTimeStamp());
				max = Math.max(max, pointList.get(i).getTimeStamp());
			}
			for (int i = 0; i < actionList.size(); i++) {
				min = Math.min(min, actionList.get(i).getTimeStamp());
				max = Math.max(max, actionList.get(i).getTimeStamp());
			}
		}
		sumTimer = max > min ? max - min : 0;
	}

	public float getSumDist() {
		return sumDist;
	}

	public long getSumTimer() {
		return sumTimer;
	}

	public String FormatDistance() {
		return OtherUtil.FormatDistance(sumDist);
	}

	// ---------------------------------------------------------------- 动作

	/**
	 * 列表中已有同一时间的动作时先去掉旧的
	 */
	public synchronized void updateAction(TraceAction action) {
		if (action == null) {
			return;
		}
		for (int i = actionList.size() - 1; i >= 0; i--) {
			if (actionList.get(i).getTimeStamp() == action.getTimeStamp()) {
				actionList.remove(i);
			}
		}
	}

	public synchronized List<TraceAction> getAllAction() {
		return new ArrayList<TraceAction>(actionList);
	}

	public synchronized TraceAction getTracePointForgetAction(long actionTimer) {
		for (int i = 0; i < actionList.size(); i++) {
			if (actionList.get(i).getTimeStamp() == actionTimer) {
				return actionList.get(i);
			}
		}
		return null;
	}

	/**
	 * 删除一个动作（同时从它所在的轨迹点上去掉）并保存
	 */
	public synchronized void getTracePointremoveAction(long actionTimer) {
		TraceAction action = getTracePointForgetAction(actionTimer);
		if (action == null) {
			return;
		}
		actionList.remove(action);
		TracePoint tp = getTracePointForTimerId(action.getParentTimeStamp());
		if (tp != null) {
			tp.actionList.remove(action);
		}
		lastUpdateTimer = System.currentTimeMillis();
		saveAllActionData();
	}

	public synchronized void exchangeActionListAll(int from, int to) {
		if (from < 0 || to < 0 || from >= actionList.size() || to >= actionList.size() || from == to) {
			return;
		}
		TraceAction action = actionList.remove(from);
		actionList.add(to, action);
		lastUpdateTimer = System.currentTimeMillis();
		saveAllActionData();
	}

	/**
	 * 动作没有坐标时取其所在轨迹点的坐标
	 */
	public void recompActionCoord(TraceAction action) {
		if (action == null) {
			return;
		}
		if (Math.abs(action.getLat()) < 0.01 || Math.abs(action.getLng()) < 0.01 || action.getLat() == -1) {
			TracePoint tp = getTracePointForTimerId(action.getParentTimeStamp());
			if (tp != null) {
				action.setLat(tp.getLatitude());
				action.setLng(tp.getLongitude());
			}
		}
	}

	// ---------------------------------------------------------------- JSON / HTML

	/**
	 * 全部轨迹点
	 */
	public synchronized String getFootLineJson() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pointList.size(); i++) {
			if (!pointList.get(i).checkCoord()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(pointList.get(i).getJsonData());
		}
		return "{\"Info\":[" + sb.toString() + "]}";
	}

	/**
	 * 带动作的轨迹点
	 */
	public synchronized String getFootLineJson2() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pointList.size(); i++) {
			TracePoint tp = pointList.get(i);
			if (tp.actionList.size() < 1 || !tp.checkCoord()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(tp.getJsonData());
		}
		return "{\"Info\":[" + sb.toString() + "]}";
	}

	public String getHtmlOfflineJs() {
		return "var footLineJson=" + getFootLineJson() + ";var footJson=" + getFootLineJson2() + ";";
	}

	public String getTraceLineHtmlPath() {
		return getSavePath() + "index.html";
	}

	public String getTraceLineFootHtmlPath() {
		return getSavePath() + "foot.html";
	}

	// ---------------------------------------------------------------- 封面与头像

	public String getFrontCoverPath() {
		if (frontCoverName.equals("")) {
			return "";
		}
		String path = getSavePath() + frontCoverName;
		if (isNetwork || new File(path).exists()) {
			return path;
		}
		return "";
	}

	public String getCoverPath() {
		String path = getFrontCoverPath();
		return path.equals("") ? null : path;
	}

	public String getFrontCoverUrl() {
		if (frontCoverName.equals("")) {
			return NetWorkTools.getTraceLineDefForntCoverUrl();
		}
		return NetWorkTools.getTraceLineForntCoverUrl(traceLineMd5, frontCoverName);
	}

	/**
	 * 以足迹文件夹中的图片（md5.jpg）作封面
	 */
	public void setFrontCoverPath(String fileMd5) {
		frontCoverName = fileMd5 + ".jpg";
		saveConfigData();
	}

	public void setFrontCoverPathWithPath(String path) {
		if (path != null && copyFile(path, getSavePath() + CoverFileName)) {
			frontCoverName = CoverFileName;
			saveConfigData();
		}
	}

	public String getFrontIconPath() {
		if (frontIconName.equals("")) {
			return "";
		}
		return getSavePath() + frontIconName;
	}

	public String getFrontIconName() {
		return userName;
	}

	public void setFrontIconPathWithPath(String path, Context context) {
		if (path != null && copyFile(path, getSavePath() + IconFileName)) {
			frontIconName = IconFileName;
			saveConfigData();
		}
	}

	public Bitmap getFrontIcon(Context context) {
		Bitmap bitmap = null;
		String path = getFrontIconPath();
		if (!path.equals("") && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		}
		return bitmap;
	}

	/**
	 * 没有封面时用第一张照片
	 */
	public void createDefaultCover(Context context) {
		for (int i = 0; i < actionList.size(); i++) {
			TraceAction a = actionList.get(i);
			if (a.getType() == 0 && new File(getSavePath() + a.getActionFileName()).exists()) {
				frontCoverName = a.getActionFileName();
				saveConfigData();
				return;
			}
		}
	}

	/**
	 * 没有头像时用当前作者头像
	 */
	public void createDefaultIcon(Context context) {
		setFrontIconPathWithPath(MyApp.getCurrentAuthorIcon(), context);
	}

	private static boolean copyFile(String from, String to) {
		File src = new File(from);
		if (!src.exists() || !src.isFile()) {
			return false;
		}
		if (src.getAbsolutePath().equals(new File(to).getAbsolutePath())) {
			return true;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			new File(to).getParentFile().mkdirs();
			in = new FileInputStream(src);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------- 属性

	public String getTraceLineMd5() {
		return traceLineMd5;
	}

	public String getLineTitle() {
		return lineTitle;
	}

	public void setLineTitle(String title) {
		lineTitle = title == null ? "" : title;
	}

	public long getTimer() {
		return timer;
	}

	public boolean IsGuide() {
		return isGuide;
	}

	void setNetwork(boolean network) {
		isNetwork = network;
	}

	/**
	 * 最后修改时间（没有时取最后的点或动作时间）
	 */
	public synchronized long getMaxTimer() {
		long max = Math.max(timer, lastUpdateTimer);
		TracePoint tp = getLastPoint();
		if (tp != null) {
			max = Math.max(max, tp.getTimeStamp());
		}
		for (int i = 0; i < actionList.size(); i++) {
			max = Math.max(max, actionList.get(i).getTimeStamp());
		}
		return max;
	}

	public void setLastUpdateTimer(long t) {
		lastUpdateTimer = t;
		saveConfigData();
	}

	@Override
	public int compareTo(TraceLine another) {
		long t = another.getTimer();
		return timer < t ? -1 : (timer == t ? 0 : 1);
	}
}
