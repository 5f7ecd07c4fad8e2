package com.alnora.yndl.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.alnora.yndl.MyApp;

public class GeoUtils {

	/**
	 * GPS 开关是否打开
	 */
	public static boolean gpsIsOpen() {
		LocationManager lm = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
