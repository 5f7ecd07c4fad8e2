package com.alnora.yndl.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.AudioTourSetActivity;
import com.alnora.yndl.LanguageSelectActivity;
import com.alnora.yndl.LanguageSelectDialog.LanguageSelectDialog;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.share_to_free.ShareToFreeDialog;
import com.alnora.yndl.total.AboutActivity;
import com.alnora.yndl.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Settings and language, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {

    private static SharedPreferences ifremind() {
        return MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
    }

    private static String desc(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_plus_desc)).getText().toString();
    }

    @Test
    public void shareMenuCarriesTheAppsTitleTextAndUrl() throws Exception {
        String server = TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        ITourData tour = MyApp.getInstance().getMainTourData("test");
        String url = String.format(main.getString(R.string.txt_other_app_share), tour.getId(), tour.getTourType(),
                main.getPackageName());
        String text = String.format(main.getString(R.string.txt_share_text_single), url, main.getString(R.string.app_name));
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_share_app));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(text, desc(d));
        d.findViewById(R.id.dialog_plus_positive).performClick(); // share to a network
        OnekeyShare share = OnekeyShare.lastShown();
        assertEquals(main.getString(R.string.app_name), share.getTitle());
        assertEquals(text, share.getText());
        assertEquals(url, share.getUrl());
        // the link opens the scene's page (on this run's server, which stands where base_url points)
        String page = ShareClientNew.getbackdata(url.replace(main.getString(R.string.base_url), server));
        assertTrue(page, page.contains(tour.getTourName()));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_share_app));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_negative).performClick(); // copy the link
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_share_app));
        assertEquals(main.getString(R.string.txt_network_issue), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareToFreeOfferOpensTheServersOfferAndComesBackWhenClosed() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        View offer = main.findViewById(R.id.view_i_want_to_free);
        assertEquals(View.VISIBLE, offer.getVisibility()); // trial, and the server sent an offer
        offer.performClick();
        AppTestSupport.settle(1500); // the offer's picture loads from the server
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareToFreeDialog);
        assertTrue(d.isShowing());
        assertEquals(View.GONE, offer.getVisibility());
        assertEquals("分享到朋友圈，享受优惠", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
        d.findViewById(R.id.btn_goto_share_activity).performClick();
        AppTestSupport.settle(100);
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, offer.getVisibility());
    }

    @Test
    public void debugSettingsMenuAndMapSettingsArePersisted() throws Exception {
        TestServer.ensureStarted();
        DefinitionAdv.setDebugStatus(false); // static state: another test may have switched debug on
        MainActivity main = AppTestSupport.startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        assertNull(nav.getMenu().findItem(R.id.menu_setting)); // only in debug
        try {
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_about));
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 10; i++) {
                about.findViewById(R.id.toolbar).performClick(); // ten taps: debug on
            }
            MainActivity debugMain = AppTestSupport.startApp();
            NavigationView debugNav = (NavigationView) debugMain.findViewById(R.id.navigationView);
            debugMain.onNavigationItemSelected(debugNav.getMenu().findItem(R.id.menu_setting));
            Intent settings = shadowOf(debugMain).getNextStartedActivity();
            assertEquals(AudioTourSetActivity.class.getName(), settings.getComponent().getClassName());

            AudioTourSetActivity set = Robolectric.buildActivity(AudioTourSetActivity.class, settings).setup().get();
            boolean bg = ((SwitchCompat) set.findViewById(R.id.slideSwitch_bg_audio)).isChecked();
            boolean click = ((SwitchCompat) set.findViewById(R.id.slideSwitch_click_play)).isChecked();
            set.findViewById(R.id.rl_slideSwitch_bg_audio).performClick();
            set.findViewById(R.id.rl_slideSwitch_click_play).performClick();
            assertEquals(!bg, ifremind().getBoolean("BG_AUDIO_STATUS_TAG", bg));
            assertEquals(!click, ifremind().getBoolean("CLICK_PLAY_STATUS_TAG", click));
            AudioTourSetActivity again = Robolectric.buildActivity(AudioTourSetActivity.class, settings).setup().get();
            assertEquals(!bg, ((SwitchCompat) again.findViewById(R.id.slideSwitch_bg_audio)).isChecked());
            assertEquals(!click, ((SwitchCompat) again.findViewById(R.id.slideSwitch_click_play)).isChecked());
        } finally {
            DefinitionAdv.setDebugStatus(false);
        }

        // the map's settings popup (GuideSettingPopupwindowBCImage), on the guide map the tour button opens
        main.findViewById(R.id.view_go_to_tour).performClick();
        AppTestSupport.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick(); // go on with TTS
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), guide.getComponent().getClassName());
        NewGuidMapActivity_SdkMapNew map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, guide)
                .setup().get();
        AppTestSupport.settle(500);
        map.findViewById(R.id.btn_all_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View v = popup.getContentView();
        boolean bg = ((SwitchCompat) v.findViewById(R.id.slideSwitch_bg_audio)).isChecked();
        v.findViewById(R.id.rl_slideSwitch_bg_audio).performClick();
        assertEquals(!bg, ifremind().getBoolean("BG_AUDIO_STATUS_TAG", bg));
        boolean click = ((SwitchCompat) v.findViewById(R.id.slideSwitch_click_play)).isChecked();
        assertEquals(ifremind().getBoolean("CLICK_PLAY_STATUS_TAG", true), click); // shown as saved
        v.findViewById(R.id.rl_slideSwitch_click_play).performClick();
        assertEquals(!click, ifremind().getBoolean("CLICK_PLAY_STATUS_TAG", click));
        v.findViewById(R.id.rb_trueaudio).performClick();
        assertEquals("n", OtherAppUtil.getAutoPlayAllSpot());
        v.findViewById(R.id.rb_allaudio).performClick();
        assertEquals("y", MyApp.getInstance().getSharedPreferences("yndl_preferences", Context.MODE_PRIVATE)
                .getString(OtherAppUtil.strAllSpotKey, ""));
        assertEquals(View.GONE, v.findViewById(R.id.mapmode_cardview).getVisibility()); // no map_mode in config
    }

    @Test
    public void languageSelectListsTheLanguagesAndTheCurrentOneCloses() throws Exception {
        TestServer.ensureStarted();
        LanguageSelectActivity screen = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LanguageSelectDialog);
        RecyclerView list = (RecyclerView) d.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("中文", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick(); // this app's own language
        AppTestSupport.settle(100);
        assertFalse(d.isShowing());
        assertTrue(screen.isFinishing());
    }

    /** A tester's config.txt in the app's own files folder switches debug on as the launcher starts. */
    @Test
    public void testersConfigFileInTheAppsFolderSwitchesDebugOn() throws Exception {
        DefinitionAdv.setDebugStatus(false); // static state: another test may have switched debug on
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.txt");
        config.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(config);
        os.write("# no overrides\n".getBytes());
        os.close();
        try {
            AppTestSupport.startSplash();
            assertTrue(DefinitionAdv.getDebugStatus());
        } finally {
            config.delete();
            DefinitionAdv.setDebugStatus(false);
        }
    }
}
