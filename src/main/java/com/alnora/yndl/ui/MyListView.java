package com.alnora.yndl.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 webview.MyListView：按全部行的高度测量的 ListView
 */
public class MyListView extends com.alnora.yndl.webview.MyListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
