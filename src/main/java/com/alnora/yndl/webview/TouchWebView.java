package com.alnora.yndl.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 放在 ScrollView 里的网页视图 (简介页)：
 * 外层 ScrollView 是否拦截滑动由页面设的 OnTouchListener 决定
 */
public class TouchWebView extends WebView {

	public TouchWebView(Context context) {
		super(context);
	}

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
