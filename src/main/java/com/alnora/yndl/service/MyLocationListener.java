/*
 * Passes each location update on to LocalLocationService.updateLocation, and only logs provider
 * status changes and provider enable or disable events through GenUtil.print.
 */
package com.alnora.yndl.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.alnora.yndl.happytour.utils.GenUtil;

public class MyLocationListener implements LocationListener {

	private String TAG = "MyLocationListener";

	@Override
	public void onLocationChanged(Location location) {
		LocalLocationService.updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		GenUtil.print(TAG, "onStatusChanged... provider " + provider + " status " + status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		GenUtil.print(TAG, "onProviderEnabled...");
	}

	@Override
	public void onProviderDisabled(String provider) {
		GenUtil.print(TAG, "onProviderDisabled...");
	}

}
