// Stand-in for Getui's PushManager, written for this project from its callers (BaseActivity,
// BaseAppCompatActivity): it takes the push service and intent service classes, keeps none and
// starts nothing; no push server is reached, so no client id is ever assigned.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }

}
