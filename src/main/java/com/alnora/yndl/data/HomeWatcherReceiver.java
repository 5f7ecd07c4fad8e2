package com.alnora.yndl.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnora.yndl.MyApp;

/**
 * 定制导览机模式下监听 Home 键 (及最近任务键)：按下后把导览界面带回前台
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			return;
		}
		String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
		MyApp.saveLog("HomeWatcherReceiver reason=" + reason, "alog.txt");
		if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
			Intent mIntent = new Intent(context, MyApp.getInstance().getLastEnterClass());
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(mIntent);
		}
	}
}
