package com.alnora.yndl.data;

import com.alnora.yndl.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐路线（route.txt）：途经的对象 tourId 序列、路线坐标、游览时长
 */
public class Route extends RouteObject {

	private List<Integer> tourIdList = new ArrayList<Integer>();
	private List<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();
	private int timer = 0;

	public List<Integer> getTourIdList() {
		return tourIdList;
	}

	public void setTourIdList(List<Integer> tourIdList) {
		this.tourIdList = tourIdList != null ? tourIdList : new ArrayList<Integer>();
	}

	/** 同 getTourIdList */
	public List<Integer> getList() {
		return tourIdList;
	}

	public List<GeoCoordinate> getCoordList() {
		if (coordList == null)
			coordList = new ArrayList<GeoCoordinate>();
		return coordList;
	}

	public void setCoordList(List<GeoCoordinate> coordList) {
		this.coordList = coordList != null ? coordList : new ArrayList<GeoCoordinate>();
	}

	/** 游览时长（分钟） */
	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}
}
