package com.alnora.yndl.total;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

/**
 * 问答（使用帮助）：显示数据目录中的 howto.html
 */
public class QAActivity extends MyActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists_activity_qa);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.lists_qa_title));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.lists_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html");
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
