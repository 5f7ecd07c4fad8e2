package com.alnora.yndl.happytour.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.alnora.yndl.MyApp;

/** Bluetooth state for the beacon guide. */
public class BlueToothUtil {

	public static final int STATUS_NONE = -1;
	public static final int STATUS_OFF = 0;
	public static final int STATUS_ON = 1;

	public static final int REQUEST_ENABLE_BT = 1011;

	/**
	 * @return 1 Bluetooth is on, 0 it is off (or turning on/off), -1 the device has no Bluetooth
	 */
	public static int blueToothStatus() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return STATUS_NONE;
		}
		return adapter.isEnabled() ? STATUS_ON : STATUS_OFF;
	}

	/** Asks the user to turn Bluetooth on (the system dialog). */
	public static void enableBlueTooth(Context context) {
		if (blueToothStatus() != STATUS_OFF) {
			return;
		}
		MyApp.saveLog("enableBlueTooth called", "beaconstatus.txt");
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BT);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
