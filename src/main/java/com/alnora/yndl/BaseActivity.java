/*
 * A base Activity that sets shared app state when it is created. It records the package name as
 * DefinitionAdv's root, stores the screen size, starts the Getui push service with its intent
 * service, and in custom guide mode registers a home-key receiver. On destroy it unregisters that
 * receiver; in custom guide mode it also calls MyApp.startSpActivity when no main activity exists.
 */
package com.alnora.yndl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alnora.yndl.data.HomeWatcherReceiver;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.util.GetuiIntentService;
import com.alnora.yndl.util.GetuiPushService;
import com.igexin.sdk.PushManager;

public class BaseActivity extends Activity {

	/**
	 * Empty hook; subclasses may override it.
	 */
	protected void startActivityAnimation() {
		
	}

	protected void exitActivityAnimation() {
		
	}
	
	private HomeWatcherReceiver mHomeKeyReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (ConfigReader.isCustomGuideMode()) {
			registerHomeKeyReceiver(this);
		}
		
		DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());
		
		// A width below 1 means no size has been stored yet, so the display is measured only until
		// some activity has stored it.
		if(DefinitionAdv.getScreenWidth() < 1) {
			//set global screen width
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			DefinitionAdv.setScreen(dm.widthPixels, dm.heightPixels);
		}
        
   	 	// 初始化个推推送服务，并注册接收推送数据的 IntentService
   	 	PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        
   	 	PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterHomeKeyReceiver(this);
		
		if (ConfigReader.isCustomGuideMode() && (!MyApp.getInstance().isExistMainActivity())) {
			MyApp.getInstance().startSpActivity();
		}
		
	}
	
	/**
	 * Back finishes this activity, and the event is still passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	private void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed, which is how the
		// receiver sees home presses.
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private void unregisterHomeKeyReceiver(Context context) {
		// The receiver exists only in custom guide mode, so the null check skips unregistering in
		// every other case.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

}
