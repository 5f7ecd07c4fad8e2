package com.alnora.yndl.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alnora.yndl.animal.LoadAnimationView;
import com.alnora.yndl.ui.AsyncLoadAnimView;

/**
 * 网页容器：放入调用方建好的 WebView (addSubView)，页面在界面显示后才加载，
 * 加载期间盖一层加载动画，加载完(webviewLoadFinish 或 WebView 进度到 100)后淡出
 */
public class AsyncWebView extends AsyncLoadAnimView {
	private static final long CHECK_INTERVAL = 300;
	private static final int MAX_CHECKS = 200;

	private WebView mWebView;
	private int checkCount = 0;

	private final Runnable progressCheck = new Runnable() {
		@Override
		public void run() {
			if (mWebView == null) {
				return;
			}
			if (mWebView.getProgress() >= 100 || ++checkCount >= MAX_CHECKS) {
				webviewLoadFinish();
			} else {
				postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	public AsyncWebView(Context context) {
		super(context);
	}

	public AsyncWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 放入网页视图 (在加载动画之下)
	 */
	public void addSubView(WebView webView) {
		if (mWebView != null) {
			removeView(mWebView);
		}
		mWebView = webView;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(webView, 0, lp);
	}

	/**
	 * @param bShowLoading true 加载期间显示加载动画; false 不显示(调用方自己显示加载界面)
	 */
	public void setUrl(final String url, boolean bShowLoading) {
		removeCallbacks(progressCheck);
		if (bShowLoading) {
			mImageView.clearAnimation();
			mImageView.setVisibility(View.VISIBLE);
			startAnim();
		} else {
			mImageView.setVisibility(View.GONE);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof LoadAnimationView) {
					((LoadAnimationView) child).stopAnim();
					child.setVisibility(View.GONE);
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (mWebView == null) {
					return;
				}
				mWebView.loadUrl(url);
				if (mImageView.getVisibility() == View.VISIBLE) {
					checkCount = 0;
					postDelayed(progressCheck, CHECK_INTERVAL);
				}
			}
		});
	}

	/**
	 * 同 setUrl(url, bShowLoading)；context 为调用页面
	 */
	public void setUrl(Context context, String url, boolean bShowLoading) {
		setUrl(url, bShowLoading);
	}

	/**
	 * 页面加载完：淡出加载动画
	 */
	public void webviewLoadFinish() {
		removeCallbacks(progressCheck);
		if (mImageView.getVisibility() == View.VISIBLE) {
			stopAnim();
		}
	}

	/**
	 * 不再跟踪网页加载 (调用方自己处理了加载完成)
	 */
	public void setnull() {
		removeCallbacks(progressCheck);
		mWebView = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(progressCheck);
		super.onDetachedFromWindow();
	}
}
