package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.NewPopSpotMapActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.bcui.CustomPopView;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.util.GuideManager;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/** The map guide (Gaode stand-in) as a trial user reaches it: touring with TTS, or the simulator. */
@RunWith(RobolectricTestRunner.class)
public class MapGuideTest {

    @Before
    public void device() throws Exception {
        TestServer.ensureStarted();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Trial, online: tour button → "start the tour" → "continue the tour" → the map with the scene's spots;
     *  a GPS fix reaches the guide; tapping a spot's marker shows it, and its play button speaks it; a tap on the map
     *  folds the button menus. */
    @Test
    public void trialTourShowsSpotsPositionAndSpot() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        Intent guide = enterGuide(main, R.id.dialog_plus_positive);
        assertFalse(guide.getBooleanExtra("issimulator", false));
        assertTrue(OtherAppUtil.isTrialApp(main)); // reached without any licence

        ActivityController<NewGuidMapActivity_SdkMapNew> controller =
                Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, guide).setup();
        try {
            NewGuidMapActivity_SdkMapNew map = controller.get();
            AppTestSupport.settle(3000);
            AMap amap = ((MapView) map.findViewById(R.id.amap_fragment)).getMap();
            Set<String> shown = new TreeSet<String>();
            for (Marker m : amap.getMarkers()) {
                if (m.isVisible() && m.getObject() instanceof ITourData) {
                    shown.add(((ITourData) m.getObject()).getTourName());
                }
            }
            assertEquals(new TreeSet<String>(Arrays.asList("佛香阁", "十七孔桥", "长廊")), shown);

            AMapLocation fix = new AMapLocation(new Location("gps"));
            fix.setLatitude(39.9985);
            fix.setLongitude(116.275);
            fix.setAccuracy(10);
            LocationManagerProxy.reportLocation(fix);
            AppTestSupport.settle(1500);
            GeoCoordinate last = GlobalParam.getLastCoord(); // the app keeps it as WGS-84
            assertNotNull(last);
            assertEquals(39.9985, last.getLatitude(), 0.005);
            assertEquals(116.275, last.getLongitude(), 0.01);
            assertTrue(markerAt(amap, 39.9985, 116.275)); // my position drawn on the map

            amap.performMarkerClick(spotMarker(amap, "长廊"));
            AppTestSupport.settle(1000);
            assertEquals(View.VISIBLE, map.findViewById(R.id.ll_main_bg).getVisibility());
            assertEquals("长廊", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
            map.findViewById(R.id.btn_play).performClick();
            assertTrue(SpotAudioTest.ttsStartsWithin(3000));

            // a tap on the map folds the open button menus
            CustomPopView foot = (CustomPopView) map.findViewById(R.id.popview_foot);
            foot.mainClick();
            assertTrue(foot.isShow());
            amap.performMapClick(new LatLng(39.999, 116.274), false);
            AppTestSupport.settle(300);
            assertFalse(foot.isShow());
        } finally {
            controller.pause().stop().destroy();
        }
        assertFalse(GuideManager.getInstance().getIsEnterGuideUI());
    }

    /** Trial: "simulate" opens the map in simulator mode, where a spot cannot be played by hand, but the simulated
     *  walk, which starts in 佛香阁's range, auto-plays that spot's own text, once. */
    @Test
    public void trialSimulatorWalkAutoPlaysItsSpotOnceButNotByHand() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        Intent guide = enterGuide(main, R.id.dialog_plus_negative);
        assertTrue(guide.getBooleanExtra("issimulator", false));

        ActivityController<NewGuidMapActivity_SdkMapNew> controller =
                Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, guide).setup();
        try {
            NewGuidMapActivity_SdkMapNew map = controller.get();
            AppTestSupport.settle(3000);
            assertTrue(GuideManager.getInstance().getIsSimulator());
            AMap amap = ((MapView) map.findViewById(R.id.amap_fragment)).getMap();
            amap.performMarkerClick(spotMarker(amap, "佛香阁"));
            AppTestSupport.settle(1000);
            map.findViewById(R.id.btn_play).performClick();
            AppTestSupport.settle(500);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(map.getString(R.string.txt_no_play_on_simulator), SpotAudioTest.desc(d));
            d.dismiss();

            Intent svc; // the host runs the guide service that the map starts
            do {
                svc = shadowOf(map.getApplication()).getNextStartedService();
            } while (svc != null && !FloatWindowService.class.getName().equals(svc.getComponent().getClassName()));
            assertNotNull(svc);
            Robolectric.buildService(FloatWindowService.class, svc).create();
            if (!GlobalParam.getAppAutoPlay()) { // a trial tour earlier in this process switched it off: switch it on
                map.findViewById(R.id.popview_autoplay).findViewWithTag(R.drawable.set_guide_autoplay_pause).performClick();
            }
            assertTrue(SpotAudioTest.ttsStartsWithin(9000));
            assertEquals("佛香阁", TtsService.getInstance().getTourData().getTourName());
            assertEquals(39.9998, GlobalParam.getLastCoord().getLatitude(), 0.001); // the walk's first point
            AppTestSupport.settle(15000); // still in its range: it is not played again
            String text = "-----> startSpeak 现在您看到的是佛香阁。佛香阁建在万寿山前山高台上，是颐和园的中心建筑。\n";
            assertEquals(1, ShadowLog.getLogsForTag("test").stream().filter(i -> i.msg.equals(text)).count());
        } finally {
            controller.pause().stop().destroy();
        }
        assertFalse(GuideManager.getInstance().getIsSimulator());
    }

    /** Tour button, then the first trial dialog's button (positive: tour, negative: simulator); returns the map intent. */
    private static Intent enterGuide(MainActivity main, int firstButton) {
        main.findViewById(R.id.view_go_to_tour).performClick();
        AppTestSupport.settle(1500); // the server refuses activation: the trial dialogs follow
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.txt_appsimulation), SpotAudioTest.desc(d));
        d.findViewById(firstButton).performClick();
        if (firstButton == R.id.dialog_plus_positive) {
            d = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.txt_audioplay_ttsplay_desc)
                    .replace("xxxx", main.getString(R.string.maxaudioplay)), SpotAudioTest.desc(d));
            d.findViewById(R.id.dialog_plus_positive).performClick(); // continue the tour (TTS only)
        }
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), guide.getComponent().getClassName());
        return guide;
    }

    private static Marker spotMarker(AMap amap, String name) {
        for (Marker m : amap.getMarkers()) {
            if (m.isVisible() && m.getObject() instanceof ITourData && name.equals(((ITourData) m.getObject()).getTourName())) {
                return m;
            }
        }
        throw new AssertionError("no marker for " + name + " at " + amap.getCameraPosition().target);
    }

    private static boolean markerAt(AMap amap, double lat, double lng) {
        for (Marker m : amap.getMarkers()) {
            if (m.isVisible() && Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The spot list's arrow: a spot as far north as east of the user lies at 45 degrees; and the list's
     * once-a-second timer ends with the screen. */
    @Test
    public void spotListArrowPointsAtTheSpotAndItsTimerEndsWithTheScreen() throws Exception {
        AppTestSupport.startApp();
        SpotPlace spot = new SpotPlace();
        spot.setLat(40.0010);
        spot.setLon(116.2713); // about 111 m north and 111 m east of the user
        GlobalParam.getInstance().setLastLat(40.0);
        GlobalParam.getInstance().setLastLng(116.27);
        boolean was = GenLocation.isFirstLocation;
        GenLocation.isFirstLocation = true;
        try {
            assertEquals(45.0, NewPopSpotMapActivity.directionAngle(spot), 3.0);
        } finally {
            GenLocation.isFirstLocation = was;
        }

        ActivityController<NewPopSpotMapActivity> c = Robolectric.buildActivity(NewPopSpotMapActivity.class).setup();
        c.pause().stop().destroy();
        Field f = NewPopSpotMapActivity.class.getDeclaredField("timer");
        f.setAccessible(true);
        try {
            ((Timer) f.get(c.get())).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs after the screen is gone");
        } catch (IllegalStateException expected) {
        }
    }
}
