// Stand-in for Getui's GTServiceManager, written for this project: the app's util.GetuiPushService
// (the Service given to PushManager.initialize) may hand its lifecycle to it. It runs no push
// connection, so each call does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    private static final GTServiceManager sInstance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return sInstance;
    }

    public void onCreate(Service service) {
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }
}
