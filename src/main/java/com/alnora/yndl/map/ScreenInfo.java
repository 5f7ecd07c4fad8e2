/*
 * Viewport snapshot filled by MapUtil.getScreenInfo and read by getFullZoom: corner bounds, zoom,
 * per-pixel steps, pixel size.
 */
package com.alnora.yndl.map;

import com.alnora.yndl.service.GeoCoordinate;

public class ScreenInfo {
	public GeoCoordinate minCoord = null;// 最小坐标点
	public GeoCoordinate maxCoord = null;// 最大坐标点
	public float zoomNow = -1; // 当前缩放级别
	public double latperpixel = 0;
	public double lngperpixel = 0;
	public int iWidth = 0;
	public int iHeight = 0;
}
