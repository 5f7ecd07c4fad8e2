package com.alnora.yndl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.OtherAppUtil;

/**
 * 定制导览机模式的守护服务：导览程序不在前台时把它带回前台，输入退出密码后停止
 */
public class myService extends Service {

	private static final long CheckInterval = 3000L;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			if (!ConfigReader.isCustomGuideMode()
					|| ConfigReader.isQuitCustomGuideMode(OtherAppUtil.getLastExitCode())) {
				stopSelf();
				return;
			}
			if (!isGuideOnTop()) {
				MyApp.saveLog("myService bring guide to front", "alog.txt");
				Intent intent = new Intent(getApplicationContext(), MyApp.getInstance().getLastEnterClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			mHandler.postDelayed(this, CheckInterval);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.removeCallbacks(checkRunnable);
		mHandler.postDelayed(checkRunnable, CheckInterval);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(checkRunnable);
		super.onDestroy();
	}

	private boolean isGuideOnTop() {
		try {
			String top = MyApp.getInstance().getRunningActivityName();
			return top == null || top.startsWith(MyApp.class.getPackage().getName());
		} catch (Exception e) {
			return true; // 得不到前台信息时不处理
		}
	}
}
