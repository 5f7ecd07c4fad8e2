package com.alnora.yndl.runnable;

import android.content.Intent;
import android.graphics.Rect;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.service.MapZoomCache;

import java.util.HashSet;

/**
 * 在后台检查对象的最大显示层级：对象范围铺满屏幕时的层级与对象记录的最大层级相差较大、
 * 且层级缓存中还没有该对象时，广播 RESET_MAP_ZOOM_FINISH，由地图重新计算并保存层级
 */
public class CheckTourDataMaxZoomRunnable implements Runnable {
	public static final String ResetMapZoomAction = "RESET_MAP_ZOOM_FINISH";
	public static final String ResetMapZoomActionId = "RESET_MAP_ZOOM_ID";
	private static final double maxZoomGap = 0.5;

	private static final HashSet<Integer> checkedIds = new HashSet<Integer>();

	private final ITourData data;
	private final double zoom;
	private final double screenWidth;
	private final double screenHeight;

	/**
	 * @param zoom 当前地图层级
	 * @param screenWidth 屏幕对应的实地宽度（米）
	 * @param screenHeight 屏幕对应的实地高度（米）
	 */
	public static void startTask(ITourData data, double zoom, double screenWidth, double screenHeight) {
		if (data == null) {
			return;
		}
		int type = data.getTourType();
		if (type != 0 && type != 1 && type != 2) {
			return;
		}
		synchronized (checkedIds) {
			if (checkedIds.contains(data.getTourId())) {
				return;
			}
			checkedIds.add(data.getTourId());
		}
		MyApp.getCachedThreadPool().execute(new CheckTourDataMaxZoomRunnable(data, zoom, screenWidth, screenHeight));
	}

	public CheckTourDataMaxZoomRunnable(ITourData data, double zoom, double screenWidth, double screenHeight) {
		this.data = data;
		this.zoom = zoom;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public void run() {
		int tourId = data.getTourId();
		if (MapZoomCache.getInstance().getZoom(tourId) != -1 || MapZoomCache.getInstance().isConfig(tourId)) {
			return;
		}
		double fitZoom = compFitZoom();
		if (fitZoom < 0) {
			synchronized (checkedIds) {
				checkedIds.remove(tourId);
			}
			return;
		}
		MyApp.saveLog("CheckTourDataMaxZoom " + data.getTourName() + " maxZoom " + data.getMaxZoom() + " fitZoom " + fitZoom,
				"a_resetMaxZoom.log");
		if (Math.abs(fitZoom - data.getMaxZoom()) > maxZoomGap) {
			Intent intent = new Intent(ResetMapZoomAction);
			intent.putExtra(ResetMapZoomActionId, tourId);
			MyApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * 对象范围正好放满屏幕时的层级；范围或屏幕无效时返回 -1
	 */
	private double compFitZoom() {
		double minLat = data.getMinLat();
		double maxLat = data.getMaxLat();
		double minLng = data.getMinLng();
		double maxLng = data.getMaxLng();
		if (Math.abs(minLat) == 999 || Math.abs(maxLat) == 999 || Math.abs(minLng) == 999 || Math.abs(maxLng) == 999) {
			return -1;
		}
		if (screenWidth <= 0 || screenHeight <= 0 || zoom <= 0) {
			return -1;
		}
		Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
		if (rect.width() <= 0 && rect.height() <= 0) {
			return -1;
		}
		double ratio = Double.MAX_VALUE;
		if (rect.width() > 0) {
			ratio = Math.min(ratio, screenWidth / rect.width());
		}
		if (rect.height() > 0) {
			ratio = Math.min(ratio, screenHeight / rect.height());
		}
		return zoom + Math.log(ratio) / Math.log(2);
	}
}
