package com.alnora.yndl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers on one preference file of the app. The forms without a Context use the
 * application context (MyApp).
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "yndl_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static Context app() {
		return MyApp.getInstance().getApplicationContext();
	}

	public static boolean putString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean putInt(String key, int value) {
		return putInt(app(), key, value);
	}

	/** The stored int, or -1 if there is none. */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}

	public static int getInt(String key) {
		return getInt(app(), key);
	}

	/** The stored boolean, or false if there is none. */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}
}
