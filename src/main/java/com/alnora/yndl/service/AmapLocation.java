/*
 * Receives AMap location fixes and passes the accepted ones into the app's tracking. startLocation
 * always removes this listener first, then asks the proxy for either network ("lbs") or "gps"
 * fixes every 5000 ms or 3 m. Each fix with error code 0 reaches updateView. There, the first
 * non-zero fix sets the China flag and broadcasts "location_ready_action". After that, GPS fixes,
 * or LBS fixes while FloatWindowService reports bad GPS, are converted, logged and handed to the
 * float window and the trace filter. Each accepted fix then restarts the request on "gps".
 */
package com.alnora.yndl.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TracePointFilter;

public class AmapLocation implements AMapLocationListener,LocationInterface {

	/**
	 * Static, so other classes can read it; it stays 0 until updateView accepts its first fix,
	 * then holds DateUtil.getMillis() from the latest accepted fix.
	 */
	public static long lastAmapLocationTimer = 0;
	private int iMinTimeGap;// Millisecond
	private int iMinDistance;// meter

	private Context context;
	/**
	 * stopLocation clears this, and startLocation calls stopLocation first, so every startLocation
	 * call replaces the earlier request instead of adding a second one.
	 */
	private boolean bStarted = false;
	private LocationManagerProxy mLocationManagerProxy;

	public AmapLocation(Context _context,int MinTimeGap,int MinDistance) {
		context = _context;
		iMinDistance = 3; //三米距离更新
		iMinTimeGap = 5000;
		InitLocation();
	}

	private void InitLocation() {

		// The proxy is created once per instance, and GPS is enabled on it before any request is
		// made.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			mLocationManagerProxy.setGpsEnable(true);
		}
	}

	public void clear() {
	}

	@Override
	public void clearLocation() {
	}

	@Override
	public void startLocation() {
		startLocation(false); // 先用高德LBS
	}

	/**
	 * true asks for "gps" through requestLocationUpdates; false asks for "lbs" through
	 * requestLocationData, both using the same time and distance limits.
	 */
	public void startLocation(boolean _local) {
		stopLocation();
		
		if (bStarted == false){
			if (_local)
				mLocationManagerProxy.requestLocationUpdates(
						"gps", iMinTimeGap,
						iMinDistance, this);
			else
				mLocationManagerProxy.requestLocationData(
						"lbs", iMinTimeGap,
						iMinDistance, this);
			
			bStarted = true;
		}
	}

	@Override
	public void stopLocation() {
		mLocationManagerProxy.removeUpdates(this);
		bStarted = false;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	/**
	 * Counts accepted fixes; the value before each increment is appended to that fix's log line.
	 */
	private int locaionNum=0;
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes with a non-zero AMap error code are dropped here and never reach updateView.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			updateView(location);
		}
	}

	/**
	 * Synchronized so calls cannot interleave their updates to the first-location flag and the
	 * counter. A latitude or longitude of exactly 0 is treated as no fix.
	 */
	public synchronized void updateView(AMapLocation location) {
		if (location == null || location.getLatitude() == 0
				|| location.getLongitude() == 0)
			return; 

		GlobalParam mGP = GlobalParam.getInstance();
		
		// Runs on the first accepted fix while GenLocation.isFirstLocation is false. It stores
		// whether the point lies inside China, then sets the flag so later fixes skip this block.
		if (GenLocation.isFirstLocation == false){  //第一次定位，发送广播
			GeoCoordinate GeoCoord = new GeoCoordinate(location.getLatitude(), location.getLongitude());
			mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
			GenLocation.isFirstLocation = true;
			Intent mIntent = new Intent("location_ready_action");
			mIntent.putExtra("location_ready_action", 4640);
			MyApp.getInstance().sendBroadcast(mIntent);
		}
		
		boolean isGps = true;
		// Only a provider equal to "lbs", in any letter case, counts as a network fix; any other
		// provider is handled as GPS.
		if (location.getProvider().equalsIgnoreCase("lbs"))
			isGps = false;
		
		//高德GPS一直接受；高德LBS只有当系统检查到GPS不正常工作的时候才接受
		if (isGps || FloatWindowService.isBadGps()){
			lastAmapLocationTimer = DateUtil.getMillis();
			
			// Accuracy is cut to whole meters. The isGps flag and the location detail go along
			// with it so the conversion can treat the two kinds of fix differently.
			GeoCoordinate newCoord = LocalLocationService.autoConvertCoord(location.getLatitude(), 
					location.getLongitude(), (int)location.getAccuracy(), isGps, location.getLocationDetail());
			
			String newLog = "lat:"+newCoord.getLatitude() + " lng:"+newCoord.getLongitude() + " ac:"+newCoord.getAccuracy();
			if (!isGps)
				newLog = "高德LBS： " + newLog;
			else
				newLog = "高德GPS： " + newLog;
			
			// 记录高德定位日志
			MyApp.saveGPSLog(newLog + " minTime:" + LocalLocationService.getMinTimer() + " minDist:"+ LocalLocationService.getMinDist());
			MyApp.appendLogContext( newLog  + "  " + location.getProvider() + "  " + locaionNum);

			locaionNum ++;
			FloatWindowService.addLocationData(newCoord);
			TracePointFilter.getInstance().locationPoints(newCoord);
			
				//重启定位，之后使用GPS
				startLocation(true);		//restart so that we can still fetch a new ones
		}else{
			// Reached only for an LBS fix while GPS is not reported bad: the fix is logged as
			// skipped, and the request is not restarted.
			MyApp.saveGPSLog("系统检查到GPS正常工作，高德定位跳过...");
		}
	}
}
