package com.alnora.yndl.beacon;

import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;

/**
 * 导览图(beacon/base_map.csv)上的一个景点：
 * id,type,pixel_origin_x,pixel_origin_y,pixel_real_x,pixel_real_y,beaconoutdoor,showonscreen,firstshow
 */
public class iImageMapSpot {

	private int spotid;
	private int spottype;
	private int pixel_origin_x;
	private int pixel_origin_y;
	private int pixel_real_x;
	private int pixel_real_y;
	private String firstshow;
	private boolean beaconoutdoor;
	private boolean showonscreen;

	private ITourData spTourData = null;

	public iImageMapSpot(int spotid, int spottype, int pixel_origin_x, int pixel_origin_y,
			int pixel_real_x, int pixel_real_y, String firstshow, boolean beaconoutdoor, boolean showonscreen) {
		this.spotid = spotid;
		this.spottype = spottype;
		this.pixel_origin_x = pixel_origin_x;
		this.pixel_origin_y = pixel_origin_y;
		this.pixel_real_x = pixel_real_x;
		this.pixel_real_y = pixel_real_y;
		this.firstshow = firstshow == null ? "" : firstshow.trim();
		this.beaconoutdoor = beaconoutdoor;
		this.showonscreen = showonscreen;
	}

	public int getSpotid() {
		return spotid;
	}

	public int getSpottype() {
		return spottype;
	}

	/** 景点在导览图上显示的位置 */
	public int getPixel_x() {
		return pixel_origin_x;
	}

	public int getPixel_y() {
		return pixel_origin_y;
	}

	/** 景点在导览图上的真实位置，小于0时没有 */
	public int getPixel_real_x() {
		return pixel_real_x;
	}

	public int getPixel_real_y() {
		return pixel_real_y;
	}

	public boolean isShowonscreen() {
		return showonscreen;
	}

	/** 对应的景点数据 */
	public ITourData getSpTourData() {
		if (spTourData == null) {
			spTourData = TourDataTool.getCompleteTourDataForId(spotid, spottype);
		}
		return spTourData;
	}

	public String getPrintInfo() {
		return "id=" + spotid + " type=" + spottype + " origin=" + pixel_origin_x + "," + pixel_origin_y
				+ " real=" + pixel_real_x + "," + pixel_real_y + " beaconoutdoor=" + beaconoutdoor
				+ " showonscreen=" + showonscreen + " firstshow=" + firstshow;
	}
}
