package com.alnora.yndl.happytour.utils;

import android.content.Context;

import com.alnora.yndl.MyApp;

/** dp/sp to pixel conversion with the screen density. */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(float dpValue) {
		return dip2px(MyApp.getInstance(), dpValue);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
