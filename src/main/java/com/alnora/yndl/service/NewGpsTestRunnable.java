/*
 * Runnable that holds a test count and an optional state listener taking integer states. Its run
 * method is empty, so running it calls no listener.
 */
package com.alnora.yndl.service;

public class NewGpsTestRunnable implements Runnable {
	private String TAG = "NewGpsTestRunnable";

	public static final int GPS_TEST_OK = 1901;
	public static final int GPS_TEST_ERROR = 1902;

	final int maxRetryCout = 20;
	int testCout;
	private OnLocationStateListener mOnLocationStateListener = null;

	
	public NewGpsTestRunnable( ) {
		// The no-argument constructor defaults the test count to 10.
		testCout = 10;
	}


	public NewGpsTestRunnable( int _testCout) {
		testCout = _testCout;
	}


	@Override
	public void run() {
	}

	/**
	 * Replaces any earlier listener; passing null leaves none set.
	 */
	public void setOnLocationStateListener(
			OnLocationStateListener onLocationStateListener) {
		this.mOnLocationStateListener = onLocationStateListener;
	}

	/**
	 * Callback receiving an integer state value.
	 */
	public interface OnLocationStateListener {
		public void onLocationStateChanged(int state);
	}
}
