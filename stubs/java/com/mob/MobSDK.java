// Stand-in for Mob's MobSDK, written for this project from its callers (the login, register and
// forgot-password screens): init only keeps the app key and secret; nothing is sent anywhere.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static String sAppKey;
    private static String sAppSecret;

    public static synchronized void init(Context context, String appKey, String appSecret) {
        sAppKey = appKey;
        sAppSecret = appSecret;
    }

}
