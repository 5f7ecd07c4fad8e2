package com.alnora.yndl.service;

/**
 * 最近一次高德网络定位的结果 (坐标已转为WGS，以及所在的行政区信息)
 */
public class AmapWifiInfo {

	private double lat = 0;
	private double lng = 0;
	private int accuracy = -1;
	private long lastTimer = 0;
	private boolean location = false;

	private String country = "";
	private String cityName = "";
	public String provinceName = "";
	private String countyName = "";

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public long getLastTimer() {
		return lastTimer;
	}

	public void setLastTimer(long lastTimer) {
		this.lastTimer = lastTimer;
	}

	public boolean isLocation() {
		return location;
	}

	public void setLocation(boolean location) {
		this.location = location;
	}

	public void setAddress(String address) {
	}

	public void setCountry(String country) {
		this.country = notNull(country);
	}

	public void setCityCode(String cityCode) {
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = notNull(cityName);
	}

	public void setCountyCode(String countyCode) {
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = notNull(countyName);
	}

	/**
	 * 是否在中国：有坐标时按坐标判断，否则按国家名，都没有时默认在中国
	 */
	public boolean isChina() {
		if (Math.abs(lat) > 0.01 || Math.abs(lng) > 0.01) {
			return Rectangle.IsInsideChina(new GeoCoordinate(lat, lng));
		}
		if (!country.equals("")) {
			return country.contains("中国") || country.equalsIgnoreCase("China");
		}
		return true;
	}

	/**
	 * 位置更新后，清除上次记住的地图，下次按新位置选择
	 */
	public void resetLastMap() {
		GlobalParam.setAppLastMap(-1);
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
