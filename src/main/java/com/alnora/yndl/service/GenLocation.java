package com.alnora.yndl.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.alnora.yndl.MyApp;

/**
 * 应用的GPS定位入口：通过高德定位接收GPS位置，交给 MyApp.updateViewForGps 处理
 */
public class GenLocation implements AMapLocationListener, LocationInterface {

	// 是否已经得到过第一次定位
	public static boolean isFirstLocation = false;

	private Context context;
	private LocationManagerProxy mLocationManagerProxy;
	private boolean bStarted = false;

	public GenLocation(Context _context) {
		context = _context;
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		mLocationManagerProxy.setGpsEnable(true);
		startLocation();
	}

	@Override
	public void startLocation() {
		stopLocation();
		mLocationManagerProxy.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				LocalLocationService.getMinTimer(), Math.max(LocalLocationService.getMinDist(), 0), this);
		bStarted = true;
		MyApp.saveLog("GenLocation startLocation", "locationset.log");
	}

	@Override
	public void stopLocation() {
		if (bStarted) {
			mLocationManagerProxy.removeUpdates(this);
			bStarted = false;
		}
	}

	@Override
	public void clearLocation() {
		stopLocation();
	}

	public void clear() {
		stopLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		boolean bFirst = !isFirstLocation;
		MyApp.updateViewForGps(location);
		if (bFirst && isFirstLocation) {
			// 第一次定位，发送广播
			context.sendBroadcast(new Intent(MyApp.location_ready_action));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
