// Stand-in for Getui's GTIntentService, written for this project: the base of the app's
// util.GetuiIntentService, which PushManager.registerPushIntentService is given. No push server
// is reached here, so it is never handed a message.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
