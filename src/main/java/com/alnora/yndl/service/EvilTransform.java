package com.alnora.yndl.service;

/**
 * WGS-84 (GPS) 与 GCJ-02 (国测局，"火星坐标") 之间的转换
 */
public class EvilTransform {

	// 克拉索夫斯基椭球参数
	private static final double a = 6378245.0;
	private static final double ee = 0.00669342162296594323;

	// 坐标文件中的坐标是火星坐标 (其他值为GPS坐标)
	public static final int GPSTYPE_GCJ = 1;

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * WGS-84 转 GCJ-02；中国境外不变
	 */
	public static GeoCoordinate transform(double wgLat, double wgLon) {
		if (outOfChina(wgLat, wgLon)) {
			return new GeoCoordinate(wgLat, wgLon);
		}
		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new GeoCoordinate(wgLat + dLat, wgLon + dLon);
	}

	/**
	 * GCJ-02 转 WGS-84：反复用正向转换逼近；中国境外不变
	 */
	public static GeoCoordinate gcj2wgs(double gcjLat, double gcjLon) {
		if (outOfChina(gcjLat, gcjLon)) {
			return new GeoCoordinate(gcjLat, gcjLon);
		}
		double wgLat = gcjLat;
		double wgLon = gcjLon;
		for (int i = 0; i < 10; i++) {
			GeoCoordinate g = transform(wgLat, wgLon);
			double dLat = gcjLat - g.getLatitude();
			double dLon = gcjLon - g.getLongitude();
			wgLat += dLat;
			wgLon += dLon;
			if (Math.abs(dLat) < 1e-9 && Math.abs(dLon) < 1e-9) {
				break;
			}
		}
		return new GeoCoordinate(wgLat, wgLon);
	}

	/**
	 * 把坐标文件中的坐标转为WGS-84：gpsType 为 GPSTYPE_GCJ 时是火星坐标，其他为GPS坐标不变
	 */
	public static GeoCoordinate transformGps(double lat, double lng, int gpsType) {
		if (gpsType == GPSTYPE_GCJ) {
			return gcj2wgs(lat, lng);
		}
		return new GeoCoordinate(lat, lng);
	}
}
