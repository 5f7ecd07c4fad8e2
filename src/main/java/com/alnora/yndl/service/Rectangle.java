package com.alnora.yndl.service;

/**
 * 经纬度矩形区域（最小纬度、最小经度、最大纬度、最大经度）
 */
public class Rectangle {
	public double minLat;
	public double minLng;
	public double maxLat;
	public double maxLng;

	public Rectangle(double lat1, double lng1, double lat2, double lng2) {
		this.minLat = Math.min(lat1, lat2);
		this.maxLat = Math.max(lat1, lat2);
		this.minLng = Math.min(lng1, lng2);
		this.maxLng = Math.max(lng1, lng2);
	}

	public boolean contains(double lat, double lng) {
		return lat >= minLat && lat <= maxLat && lng >= minLng && lng <= maxLng;
	}

	public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
		if (rect == null || coord == null)
			return false;
		return rect.contains(coord.getLatitude(), coord.getLongitude());
	}

	public static boolean Intersect(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null)
			return false;
		return r1.minLat <= r2.maxLat && r2.minLat <= r1.maxLat
				&& r1.minLng <= r2.maxLng && r2.minLng <= r1.maxLng;
	}

	// 中国大陆范围（矩形近似），以及其中需要排除的区域
	private static final Rectangle[] CHINA_REGION = new Rectangle[] {
			new Rectangle(49.220400, 79.446200, 42.889900, 96.330000),
			new Rectangle(54.141500, 109.687200, 39.374200, 135.000200),
			new Rectangle(42.889900, 73.124600, 29.529700, 124.143255),
			new Rectangle(29.529700, 82.968400, 26.718600, 97.035200),
			new Rectangle(29.529700, 97.025300, 20.414096, 124.367395),
			new Rectangle(20.414096, 107.975793, 17.871542, 111.744104) };

	private static final Rectangle[] CHINA_EXCLUDE = new Rectangle[] {
			new Rectangle(25.398623, 119.921265, 21.785006, 122.497559),
			new Rectangle(22.284000, 101.865200, 20.098800, 106.665000),
			new Rectangle(21.542200, 106.452500, 20.487800, 108.051000),
			new Rectangle(55.817500, 109.032300, 50.325700, 119.127000),
			new Rectangle(55.817500, 127.456800, 49.557400, 137.022700),
			new Rectangle(44.892200, 131.266200, 42.569200, 137.022700) };

	public static boolean IsInsideChina(GeoCoordinate coord) {
		if (coord == null)
			return false;
		for (int i = 0; i < CHINA_REGION.length; i++) {
			if (InRectangle(CHINA_REGION[i], coord)) {
				for (int j = 0; j < CHINA_EXCLUDE.length; j++) {
					if (InRectangle(CHINA_EXCLUDE[j], coord))
						return false;
				}
				return true;
			}
		}
		return false;
	}
}
