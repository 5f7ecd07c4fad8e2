package com.alnora.yndl.beacon;

import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;

/**
 * beacon 与景点的对应 (beacon 配置文件的一行)：
 * beaconname,UUID,major,minor,rssi_min,spotid,spottype,frequency,comments
 */
public class iBeaconSpot {

	private String beaconname;
	private int major;
	private int minor;
	private String uuid;
	private int spotid;
	private int spottype;
	private int rssi_min;
	private int frequency;
	private String comments;

	private ITourData spTourData = null;

	public iBeaconSpot(String beaconname, int major, int minor, String uuid, int spotid, int spottype,
			int rssi_min, int frequency, String comments) {
		this.beaconname = beaconname;
		this.major = major;
		this.minor = minor;
		this.uuid = uuid;
		this.spotid = spotid;
		this.spottype = spottype;
		this.rssi_min = rssi_min;
		this.frequency = frequency;
		this.comments = comments;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getSpotid() {
		return spotid;
	}

	public int getSpottype() {
		return spottype;
	}

	/** 最小信号强度，信号比它弱时不采用 (0 表示不限制) */
	public int getRssi_min() {
		return rssi_min;
	}

	public void setRssi_min(int rssi_min) {
		this.rssi_min = rssi_min;
	}

	/** 对应的景点数据 */
	public ITourData getSpTourData() {
		if (spTourData == null) {
			spTourData = TourDataTool.getCompleteTourDataForId(spotid, spottype);
		}
		return spTourData;
	}

	/** 保存到 beacon 配置文件的一行 */
	public String getSaveInfo() {
		return beaconname + "," + uuid + "," + major + "," + minor + "," + rssi_min + "," + spotid + ","
				+ spottype + "," + frequency + "," + comments + "\r\n";
	}
}
