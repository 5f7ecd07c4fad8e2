package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Device information and the soft keyboard. */
public class BaseTools {

	/** The phone model, e.g. "Pixel 7". */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** The Android API level of the device. */
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** Focuses the view and opens the soft keyboard for it after delayMs. */
	public static void showKeyBoard(final View view, long delayMs) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMs);
	}
}
