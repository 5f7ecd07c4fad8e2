// Stand-in for iFlytek's SpeechUtility, written for this project from its callers (MyApp,
// MainActivity, BaseFragmentActivity, ApkXFInstaller, TtsServcie): the one utility made with the
// app id; it tells whether the iFlytek voice service app is on the device (asking the
// PackageManager) and where that app's APK is downloaded from.
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {
    /** Package of the iFlytek voice service app that checkServiceInstalled looks for. */
    public static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";
    /** Path of the service APK under the app's base_url (the stand-in server's). */
    public static final String COMPONENT_PATH = "iflytek/SpeechService.apk";

    private static SpeechUtility sUtility;

    private final Context mContext;

    private SpeechUtility(Context context) {
        mContext = context;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility(context.getApplicationContext());
        }
        return sUtility;
    }

    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    public boolean checkServiceInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getComponentUrl() {
        int id = mContext.getResources().getIdentifier("base_url", "string", mContext.getPackageName());
        return id == 0 ? null : mContext.getString(id) + COMPONENT_PATH;
    }
}
