package com.alnora.yndl.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.alnora.yndl.MyApp;

/**
 * 高德网络(WIFI/基站)定位：结果交给 MyApp.updateViewForWifi，存入 AmapWifiInfo
 */
public class AmapWifiLocation implements AMapLocationListener {

	private static final String LBS = "lbs";
	private static final int MinDistance = 10; // meter

	private Context context;
	private LocationManagerProxy mLocationManagerProxy;
	private boolean bDirect = false;
	private boolean bStarted = false;

	public AmapWifiLocation(Context _context) {
		context = _context;
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
	}

	/**
	 * @param _direct  定位后直接刷新围栏数据
	 * @param interval 定位间隔 (毫秒)
	 */
	public void startLocation(boolean _direct, int interval) {
		stopLocation();
		bDirect = _direct;
		mLocationManagerProxy.requestLocationData(LBS, interval, MinDistance, this);
		bStarted = true;
	}

	public void stopLocation() {
		if (bStarted) {
			mLocationManagerProxy.removeUpdates(this);
			bStarted = false;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		MyApp.updateViewForWifi(location, bDirect, "AmapWifiLocation");
		context.sendBroadcast(new Intent(MyApp.location_lbs_ready_action));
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
