/*
 * Runnable that keeps a Handler and a test count, with an upper retry limit of 20, but its run
 * method is empty, so executing it does nothing with them.
 */
package com.alnora.yndl.service;

import android.os.Handler;

public class GpsTestRunnable implements Runnable {
	private String TAG = "GpsTestRunnable";
	
	public static final int GPS_TEST_OK = 1901;
	public static final int GPS_TEST_ERROR = 1902;
	
	
	final int maxRetryCout = 20;
	@SuppressWarnings("unused")
	int testCout;
	Handler mHandler;
	
	public GpsTestRunnable(int _testCout, Handler _mHandler){
		mHandler = _mHandler;
		testCout = _testCout;
	}

	public GpsTestRunnable(Handler _mHandler){
		mHandler = _mHandler;
		// With only a Handler given, the test count defaults to 4.
		testCout = 4;
		
	}

	@Override
	public void run() {
	}
}
