package com.alnora.yndl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnora.yndl.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.server.TourServer;

/**
 * The README's start command: the host's part only. Starts the stand-in server on the port of
 * R.string.base_url, launches the launcher (SplashActivity) under Robolectric, lets it go on to the
 * main screen and prints what that screen shows. Not one of the tests (its name is not *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TourServer server = TourServer.start(18080, new File("stubs/server-data"));
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            AppTestSupport.settle(4000);
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            System.out.println("SplashActivity went on to: " + next.getComponent().getClassName());
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            AppTestSupport.settle(3000);
            System.out.println("The main screen shows:");
            System.out.println(AppTestSupport.texts(main.get()));
        } finally {
            server.stop();
        }
    }
}
