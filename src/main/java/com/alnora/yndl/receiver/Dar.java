package com.alnora.yndl.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnora.yndl.MyApp;

/**
 * 定制导览机模式申请的设备管理器
 */
public class Dar extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		MyApp.saveLog("Dar onEnabled", "alog.txt");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		MyApp.saveLog("Dar onDisabled", "alog.txt");
	}
}
