/*
 * Wraps one named Android SharedPreferences file, reading int and string values with a
 * caller-given fallback and writing each value in its own committed edit.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

	String strPrefName = "default";
	SharedPreferences preferences;
	
    public SharedPrefUtil(Context context, String strName){
    	strPrefName = strName;
    	// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
    	preferences = context.getSharedPreferences(strPrefName ,0);
    }

    public int getInt(String key, int defaultVal) {
    	return preferences.getInt(key, defaultVal);
    }

    public void setInt(String key, int curVal) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, curVal);
        // commit() writes to disk synchronously; its success result is ignored.
        editor.commit();
    }

    public String getString(String key, String defaultVal) {
    	return preferences.getString(key, defaultVal);
    }

    public void setString(String key, String curVal) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, curVal);
        editor.commit();
    }
}
