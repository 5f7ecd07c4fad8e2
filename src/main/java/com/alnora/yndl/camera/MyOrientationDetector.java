/*
 * Caches the latest sensor angle (0–359, or -1 when the device lies flat) so callers can poll it
 * through getOrientation; it stays 0 until the first callback after enable().
 */
package com.alnora.yndl.camera;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

public class MyOrientationDetector extends OrientationEventListener {

	public MyOrientationDetector(Context context) {
		super(context);
	}

	int Orientation;

	@Override
	public void onOrientationChanged(int orientation) {

		Log.i("MyOrientationDetector ", "onOrientationChanged:" + orientation);
		this.Orientation=orientation;
		Log.d("MyOrientationDetector", "当前的传感器方向为" + orientation);
	}

	public int getOrientation() {

		return this.Orientation;
		
	}



	
	
};
