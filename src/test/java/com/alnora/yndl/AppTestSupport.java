package com.alnora.yndl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.yndl.total.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** What the host does for the tests: the server, time passing on the main looper, the app's start. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Lets background tasks finish and the main looper run what they post, for about the given time. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Launches the launcher, SplashActivity, and returns the intent it starts next (MainActivity). */
    public static Intent startSplash() throws Exception {
        TestServer.ensureStarted();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        settle(4000);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** Starts the app from its launcher and returns the main screen it goes on to. */
    public static MainActivity startApp() throws Exception {
        Intent next = startSplash();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle(3000);
        return main.get();
    }

    /** The texts a screen shows, in order. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Whether the owner's receivers for the action are registered, each for the app's own broadcasts only. */
    public static boolean receiverNotExported(Class<?> owner, String action) {
        int found = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith(owner.getName()) && w.intentFilter.hasAction(action)) {
                found++;
                if ((w.flags & 0x4) == 0) { // Context.RECEIVER_NOT_EXPORTED
                    return false;
                }
            }
        }
        return found > 0;
    }
}
