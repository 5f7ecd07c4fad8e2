/*
 * Shows the page named by the "url" extra in a WebView under a toolbar titled by the "title"
 * extra. Setup is posted 100 ms after onCreate and creates the WebView inside the AsyncWebView
 * container. Links starting with http: or https: load in place, and links with any other scheme
 * are dropped. The hardware back key and the toolbar icon both go through preQuitSystem. It steps
 * back in WebView history while there is any, and otherwise destroys the WebView and finishes the
 * activity. Cached content is used whenever it exists.
 */
package com.alnora.yndl;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnora.yndl.service.AsyncWebView;

public class WebViewWindow extends BaseAppCompatActivity {
	private AsyncWebView mAsyncWebView;
	private WebView mWebView;
	/**
	 * Stays "" when there are no extras. It becomes null if the extras lack a "url" key.
	 */
	private String strUrl = "";
	public ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webmoreapp);
		String strTitle = "";
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			strTitle = extras.getString("title");
			strUrl = extras.getString("url");
		}

		// 获得Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(strTitle);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// 将Toolbar显示到界面
		setSupportActionBar(toolbar);
		// 注册导航栏上左侧图标监听
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("WebViewWindow", "WebViewWindow finish() called 1");
				preQuitSystem();
			}
		});

		// Before this runs, mWebView is null, so pressing back during the delay goes straight to
		// quitSystem.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				init_setup();
			}
		}, 100);
	}

	@SuppressWarnings("deprecation")
	private void init_setup() {
		mAsyncWebView = (AsyncWebView) findViewById(R.id.web);
		mWebView = new WebView(this);
		mAsyncWebView.addSubView(mWebView);
		mWebView.clearCache(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("WebMoreApp", "onPageFinished ... " + url);
				mAsyncWebView.webviewLoadFinish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("WebMoreApp", "myurl " + url);

				// 只在本页面内加载http/https链接
				if (url.startsWith("http:") || url.startsWith("https:") ) {
					return false;
				}

				return true;
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		//  开启DOM storage API 功能  
	    settings.setDomStorageEnabled(true);
	    
	    //  开启database storage API 功能  
	    settings.setDatabaseEnabled(true);
	    // 只要本地有缓存，无论是否过期都使用缓存中的数据
	    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		Log.e("WebMoreApp", "strUrl " + strUrl);
		mAsyncWebView.setUrl(this, strUrl, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that history navigation takes priority over closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			preQuitSystem();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when it navigated back and false when it closed the screen. Both callers ignore
	 * the result.
	 */
	private boolean preQuitSystem() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		Log.e("WebViewWindow", "WebViewWindow finish() called 2");
		quitSystem();
		return false;
	}

	/**
	 * The WebView's children are removed and the WebView is destroyed before finish. After destroy
	 * the WebView must not be used again.
	 */
	public void quitSystem() {
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
		}

		finish();
	}
}
