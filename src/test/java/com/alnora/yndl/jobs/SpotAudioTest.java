package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.newmodule.NewModuleCityActivity;
import com.alnora.yndl.newmodule.NewModuleSpotActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.TtsService;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The spot detail (NewModuleSpotActivity) and audio guide playback with its trial quota. */
@RunWith(RobolectricTestRunner.class)
public class SpotAudioTest {

    @Before
    public void device() throws Exception {
        TestServer.ensureStarted();
        // the device plays every audio file it is given (the chime before TTS, recorded voice) for 0.3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The home's audio-guide card opens the spot page, whose play button speaks the spot (TTS, free in trial). */
    @Test
    public void homeSpotCardOpensTheSpotPageThatSpeaksIt() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        int countBefore = OtherAppUtil.getAudioCount();
        RecyclerView voices = (RecyclerView) main.findViewById(R.id.rv_voice);
        voices.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewModuleSpotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));

        NewModuleSpotActivity spot = Robolectric.buildActivity(NewModuleSpotActivity.class, next).setup().get();
        assertEquals("长廊", ((TextView) spot.findViewById(R.id.tv_spot_name)).getText().toString());
        // the spot's own description (a spot report in another test may have changed it)
        String desc = MyApp.getInstance().getTourData(3, 402).getDesc();
        assertTrue(desc.length() > 0);
        assertEquals(desc, ((TextView) spot.findViewById(R.id.tv_spot_desc)).getText().toString());

        spot.findViewById(R.id.btn_spot_play).performClick();
        assertTrue(ttsStartsWithin(2000)); // TTS speaks after the chime
        assertTrue(spoken().endsWith("现在您看到的是长廊。长廊全长七百余米，梁枋上绘有上万幅彩画。\n")); // the spot's 2.txt
        assertEquals(spot.getString(R.string.newmodule_spot_stop), ((TextView) spot.findViewById(R.id.btn_spot_play)).getText().toString());
        AppTestSupport.settle(10000);
        assertEquals(AudioPlayBase.STOPPED_STATUS, TtsService.getInstance().getPlayStatus());
        assertEquals(spot.getString(R.string.newmodule_spot_play), ((TextView) spot.findViewById(R.id.btn_spot_play)).getText().toString());
        assertEquals(countBefore, OtherAppUtil.getAudioCount()); // TTS does not use the trial's recorded-voice quota
    }

    /** Rule: a spot whose recorded voice is on the device speaks the direction to it, then plays the recording;
     *  when that ends, nothing counts as playing any more (auto-play goes on, the button says play). */
    @Test
    public void recordedVoiceAfterTheDirectionEndsThePlay() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        File audio = new File(TourDataTool.getLocalAudioPath(402, 3)); // as the downloaded package leaves it
        audio.getParentFile().mkdirs();
        new FileOutputStream(audio).close();
        AMapLocation fix = new AMapLocation(new Location("gps")); // a position, so there is a direction to speak
        fix.setLatitude(39.9975);
        fix.setLongitude(116.275);
        LocationManagerProxy.reportLocation(fix);
        ((RecyclerView) main.findViewById(R.id.rv_voice)).getChildAt(1).performClick();
        NewModuleSpotActivity spot = Robolectric.buildActivity(NewModuleSpotActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        spot.findViewById(R.id.btn_spot_play).performClick();
        assertTrue(ttsStartsWithin(2000));
        AppTestSupport.settle(12000);
        assertEquals(audio.getPath(), RingPlayer.getShareRingPlayer().currentPlayPath);
        assertFalse(MyApp.isMediaPlaying());
        assertEquals(spot.getString(R.string.newmodule_spot_play), ((TextView) spot.findViewById(R.id.btn_spot_play)).getText().toString());
    }

    /** Trial quota: a trial device plays up to maxaudioplay recorded narrations, replays them, and is stopped past it. */
    @Test
    public void trialPlaysRecordedVoiceWithinTheQuotaOnly() throws Exception {
        // a new device: the server has no plays recorded for its verify key
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "quota" + System.nanoTime());
        MainActivity main = AppTestSupport.startApp();
        assertTrue(OtherAppUtil.isTrialApp(main));
        assertEquals(0, OtherAppUtil.getAudioCount());
        assertEquals(3, OtherAppUtil.getMaxaudioplay());

        main.findViewById(R.id.v_voice_more).performClick();
        NewModuleCityActivity page = Robolectric.buildActivity(NewModuleCityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.settle(2000);
        assertTrue(AppTestSupport.receiverNotExported(NewModuleCityActivity.class, DownloadService.DOWNLOAD_ACTION_PROGRESS));
        List<View> play = views(page.getWindow().getDecorView(), R.id.progressView, new ArrayList<View>());
        assertEquals(4, play.size()); // the scene and its three spots, each with recorded voice on the server
        String[] audio = {TourDataTool.getLocalAudioPath(301, 2), TourDataTool.getLocalAudioPath(401, 3),
                TourDataTool.getLocalAudioPath(402, 3), TourDataTool.getLocalAudioPath(403, 3)};
        RingPlayer player = RingPlayer.getShareRingPlayer();
        for (int i = 0; i < 3; i++) {
            play.get(i).performClick();
            AppTestSupport.settle(1500);
            assertEquals(audio[i], player.currentPlayPath); // downloaded, then played as recorded voice
            assertEquals(i + 1, OtherAppUtil.getAudioCount());
        }
        play.get(0).performClick(); // a replay is always allowed
        AppTestSupport.settle(1500);
        assertEquals(audio[0], player.currentPlayPath);
        assertEquals(3, OtherAppUtil.getAudioCount());

        play.get(3).performClick(); // a fourth narration is past the quota
        AppTestSupport.settle(1500);
        assertNotEquals(audio[3], player.currentPlayPath);
        assertNotEquals(AudioPlayBase.PLAYING_STATUS, player.getPlayStatus());
        assertEquals(page.getString(R.string.txt_msg_audioplay_end), desc(ShadowDialog.getLatestDialog()));
        assertEquals(3, OtherAppUtil.getAudioCount());
    }

    /** Audio errors: a trial plays nothing without the network. */
    @Test
    public void trialPlaybackNeedsTheNetwork() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        ((RecyclerView) main.findViewById(R.id.rv_voice)).getChildAt(0).performClick();
        NewModuleSpotActivity spot = Robolectric.buildActivity(NewModuleSpotActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        spot.findViewById(R.id.btn_spot_play).performClick();
        AppTestSupport.settle(600);
        assertEquals(spot.getString(R.string.no_network), desc(ShadowDialog.getLatestDialog()));
        assertNotEquals(AudioPlayBase.PLAYING_STATUS, TtsService.getInstance().getPlayStatus());
        assertEquals(spot.getString(R.string.newmodule_spot_play), ((TextView) spot.findViewById(R.id.btn_spot_play)).getText().toString());
    }

    /** Whether TtsService reports PLAYING at some point within the given time. */
    static boolean ttsStartsWithin(long millis) {
        for (long t = 0; t < millis; t += 100) {
            AppTestSupport.settle(100);
            if (TtsService.getInstance().getPlayStatus() == AudioPlayBase.PLAYING_STATUS) {
                return true;
            }
        }
        return false;
    }

    /** The text TtsService last handed to the synthesizer (its own log line). */
    static String spoken() {
        String text = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            if (item.msg.startsWith("-----> startSpeak ")) {
                text = item.msg.substring("-----> startSpeak ".length());
            }
        }
        return String.valueOf(text);
    }

    static String desc(Dialog d) {
        assertTrue(d != null && d.isShowing());
        return ((TextView) d.findViewById(R.id.dialog_plus_desc)).getText().toString();
    }

    private static List<View> views(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }
}
