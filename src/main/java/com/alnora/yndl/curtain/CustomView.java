package com.alnora.yndl.curtain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 窗帘布局：startMoveAnim 平滑滚动内容拉开/收起，changed 通知窗帘打开(onShow)或关上(onDismiss)
 */
public class CustomView extends LinearLayout {

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	private Scroller mScroller;
	private onStatusListener mStatusListener;

	public CustomView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnStatusListener(onStatusListener listener) {
		mStatusListener = listener;
	}

	/**
	 * 从 startY 滚动 dy，用时 duration 毫秒
	 */
	public void startMoveAnim(int startY, int dy, int duration) {
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void changed(boolean isOpen) {
		if (mStatusListener == null) {
			return;
		}
		if (isOpen) {
			mStatusListener.onShow();
		} else {
			mStatusListener.onDismiss();
		}
	}
}
