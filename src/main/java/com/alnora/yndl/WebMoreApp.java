/*
 * Shows a page listing more apps inside a toolbar screen whose title comes from the "title" extra
 * and whose back icon closes the activity. Setup is posted 100 ms after onCreate: it builds a
 * WebView, attaches it to the AsyncWebView container, turns on JavaScript, DOM storage and
 * database storage, and disables caching. It then loads the address from
 * NetWorkTools.getMoreUrl(). Every link the page tries to follow is sent to an external app
 * through an ACTION_VIEW intent instead of loading in place.
 */
package com.alnora.yndl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.alnora.yndl.service.NetWorkTools;

public class WebMoreApp extends BaseAppCompatActivity {
	private AsyncWebView mAsyncWebView;
	private WebView mWebView;
	public ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webmoreapp);

		// The title stays empty when the intent has no extras, and Bundle.getString returns null
		// when the "title" key is missing.
		String strTitle = "";
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			strTitle = extras.getString("title");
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
				// Handle the back button
				finish();
			}
		});

		// init_setup runs later on this thread's handler, so mAsyncWebView and mWebView are null
		// until the 100 ms delay has passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				init_setup();
			}
		}, 100);
	}

	private void init_setup() {
		mAsyncWebView = (AsyncWebView) findViewById(R.id.web);
		mWebView = new WebView(this);
		mAsyncWebView.addSubView(mWebView);
		// Passing true also deletes the cached files on disk, not just memory.
		mWebView.clearCache(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("WebMoreApp", "onPageFinished ... " + url);
				// Tells the container that the page has finished loading.
				mAsyncWebView.webviewLoadFinish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("WebMoreApp", "myurl " + url);

				// 链接交给外部应用打开
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					Log.e("WebMoreApp", "no activity for " + url);
				}
				
				// Returning true stops the WebView from loading the URL itself, so the page never
				// navigates away. If no app can handle the URI, the click is only logged.
				return true;
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		//  开启DOM storage API 功能  
	    settings.setDomStorageEnabled(true);
	    //  开启database storage API 功能  
	    settings.setDatabaseEnabled(true);
	    // LOAD_NO_CACHE fetches each resource from the network, even when a cached copy exists.
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
		String strMoreUrl = NetWorkTools.getMoreUrl();// 取更多应用的url
		Log.e("WebMoreApp", "getMoreUrl " + strMoreUrl);
		mAsyncWebView.setUrl(this, strMoreUrl, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets default handling, which closes the activity without walking back
		// through WebView history.
		return super.onKeyDown(keyCode, event);
	}

	public void quitSystem() {
	}
}
