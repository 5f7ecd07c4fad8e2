/*
 * A FragmentActivity counterpart of BaseActivity, with the same home-key receiver, screen-size
 * storing and destroy handling. Instead of push setup, it creates the iFlytek speech utility.
 */
package com.alnora.yndl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alnora.yndl.data.HomeWatcherReceiver;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.iflytek.cloud.SpeechUtility;

public class BaseFragmentActivity extends FragmentActivity {

	protected void exitActivityAnimation() {
		
	}

	private HomeWatcherReceiver mHomeKeyReceiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (ConfigReader.isCustomGuideMode()) {
			registerHomeKeyReceiver(this);
		}

		// 语音组件尚未初始化时，用应用 appid 创建 SpeechUtility
		if(SpeechUtility.getUtility() == null){
			SpeechUtility.createUtility(this, "appid="+ DefinitionAdv.XunFeiAppId +",force_login=true");
		}

		DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());
		
		// As in BaseActivity, the screen is measured only while the stored width is still below 1.
		if(DefinitionAdv.getScreenWidth() < 1) {
			//set global screen width
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			DefinitionAdv.setScreen(dm.widthPixels, dm.heightPixels);
		}
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void onDestroy() {

		super.onDestroy();

		// The receiver is unregistered before the guide-mode check; MyApp.startSpActivity is then
		// called only when custom guide mode is on and no main activity exists.
		unregisterHomeKeyReceiver(this);
		if (ConfigReader.isCustomGuideMode() && (!MyApp.getInstance().isExistMainActivity())) {
			MyApp.getInstance().startSpActivity();
		}

	}
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	private void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private void unregisterHomeKeyReceiver(Context context) {
		// Registration happens only in custom guide mode, so without the receiver there is nothing
		// to unregister.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}
}
