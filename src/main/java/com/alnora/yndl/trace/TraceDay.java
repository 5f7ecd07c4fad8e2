package com.alnora.yndl.trace;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一天的足迹（按足迹创建日期 yyyy-MM-dd 分组）
 */
public class TraceDay implements Serializable, Comparable<TraceDay> {
	private static final long serialVersionUID = 2879419516385546712L;

	private String dayTitle = "";
	public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();

	public String getDayTitle() {
		return dayTitle;
	}

	public void setDayTitle(String dayTitle) {
		this.dayTitle = dayTitle;
	}

	public TraceLine createTraceLine(boolean bStartNow) {
		return createTraceLine(DateUtil.getFootLineTimeString(System.currentTimeMillis()), bStartNow);
	}

	/**
	 * 新建一条足迹并保存其配置
	 * @param bStartNow 导览中开始记录轨迹的足迹
	 */
	public TraceLine createTraceLine(String title, boolean bStartNow) {
		TraceLine line = new TraceLine(title, System.currentTimeMillis(), bStartNow);
		line.saveConfigData();
		synchronized (lineList) {
			lineList.add(line);
		}
		return line;
	}

	public TraceLine getLastTraceLineOrCreate() {
		synchronized (lineList) {
			if (lineList.size() > 0) {
				return lineList.get(lineList.size() - 1);
			}
		}
		return createTraceLine(false);
	}

	/**
	 * 当天的导览足迹（按 md5）
	 */
	public TraceLine getTodayGuideTraceLineNew(String md5) {
		if (md5 == null || md5.equals("")) {
			return null;
		}
		synchronized (lineList) {
			for (int i = 0; i < lineList.size(); i++) {
				if (lineList.get(i).getTraceLineMd5().equals(md5)) {
					return lineList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 删除当天的第 index 条足迹（连同文件）
	 */
	public void deletedayline(int index) {
		TraceLine line = null;
		synchronized (lineList) {
			if (index >= 0 && index < lineList.size()) {
				line = lineList.get(index);
			}
		}
		if (line != null) {
			line.removeTraceLineAllData();
			synchronized (lineList) {
				lineList.remove(line);
			}
		}
	}

	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		synchronized (lineList) {
			Collections.sort(lineList);
			for (int i = 0; i < lineList.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(TraceCollectionGen.DayTitleTag, dayTitle);
				cv.put(TraceCollectionGen.LineIndexTag, i);
				cv.put(TraceCollectionGen.TextTitleTag, lineList.get(i).getLineTitle());
				list.add(cv);
			}
		}
		return list;
	}

	@Override
	public int compareTo(TraceDay another) {
		return dayTitle.compareTo(another.getDayTitle());
	}
}
