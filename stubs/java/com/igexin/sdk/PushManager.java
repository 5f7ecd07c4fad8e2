// Stand-in for Getui's PushManager, written for this project from its callers (BaseActivity,
// BaseAppCompatActivity): it keeps the push service and intent service classes it is given and
// starts nothing; no push server is reached, so no client id is ever assigned.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private Class<? extends Service> mPushService;
    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        mPushService = pushService;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
    }

}
