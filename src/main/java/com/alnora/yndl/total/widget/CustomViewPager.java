package com.alnora.yndl.total.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that knows whether a finger is on it and when it was last touched,
 * so that an automatic page turn can wait while the user handles it.
 */
public class CustomViewPager extends ViewPager {

	private boolean fingerInViewPager = false;
	private long lastTouchTimeMill = 0;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				fingerInViewPager = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				fingerInViewPager = false;
				break;
			default:
				break;
		}
		lastTouchTimeMill = System.currentTimeMillis();
		return super.dispatchTouchEvent(ev);
	}

	public boolean isFingerInViewPager() {
		return fingerInViewPager;
	}

	public long getLastTouchTimeMill() {
		return lastTouchTimeMill;
	}
}
