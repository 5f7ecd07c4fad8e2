// Stand-in for Mob's MobSDK, written for this project from its callers (the login, register and
// forgot-password screens): init does nothing; nothing is sent anywhere.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static synchronized void init(Context context, String appKey, String appSecret) {
    }

}
