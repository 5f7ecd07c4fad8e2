package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.AuthorInformation;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.WebViewWindow;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.total.AboutActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.detail.CityInfoActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The home hub and About (drawer → AboutActivity, help page, author page). */
@RunWith(RobolectricTestRunner.class)
public class HomeAboutTest {

    /** The single-scene edition's home shows the sample scene from the assets, on the tabs the code's rule gives. */
    @Test
    public void homeShowsTheSampleScene() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String shown = AppTestSupport.texts(main);
        // main.xml names scene 301 (type 2) and it has no routes: Home + All spots, no route tab
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("All spots", tabs.getTabAt(1).getText().toString());
        assertTrue(shown, shown.contains("颐和园"));
        assertTrue(shown, shown.contains("佛香阁") && shown.contains("长廊") && shown.contains("十七孔桥"));
        assertTrue(shown, shown.contains("昆明湖的故事"));
    }

    /** The home's scenic-area guide opens its page, made from the index.html template, with the text of s/301/guide.xml;
     *  the Reference row opens the server's page on the scene. */
    @Test
    public void homeScenicAreaGuideShowsTheGuide() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        clickRowWithText(main.getWindow().getDecorView(), main.getString(R.string.txt_guide_scene));
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(CityInfoActivity.class.getName(), guide.getComponent().getClassName());
        CityInfoActivity page = Robolectric.buildActivity(CityInfoActivity.class, guide).setup().get();
        AppTestSupport.settle(500);
        String html = shownPage(page);
        assertTrue(html, html.contains("开放时间") && html.contains("旺季 6:30-18:00"));

        // its Reference row opens the server's page for the scene
        main.findViewById(R.id.ll_reference).performClick();
        String ref = ShareClientNew.getbackdata(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertTrue(ref, ref.contains("颐和园") && ref.contains("以昆明湖和万寿山为基址"));
    }

    /** The drawer's About, Help and the author picture open their screens, which show their content. */
    @Test
    public void drawerOpensAboutHelpAndAuthor() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);

        nav.getMenu().performIdentifierAction(R.id.menu_about, 0);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        AppTestSupport.settle(1500);
        String shown = AppTestSupport.texts(aboutActivity);
        assertTrue(shown, shown.contains("Current version:1.0"));
        // the server's update manifest names version 1.1: the version row offers it, with the manifest's text
        clickRowWithText(aboutActivity.getWindow().getDecorView(), "Current version:1.0");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("1.1\r\n离线数据包下载更快", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(200);
        assertEquals("market://details?id=com.alnora.yndl", shadowOf(aboutActivity).getNextStartedActivity().getDataString());

        nav.getMenu().performIdentifierAction(R.id.menu_qa, 0);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewWindow.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url"), help.getStringExtra("url").endsWith("howto.html"));
        assertTrue(new File(help.getStringExtra("url").substring("file://".length())).isFile());  // from assets guide.zip
        WebViewWindow helpWindow = Robolectric.buildActivity(WebViewWindow.class, help).setup().get();
        assertTrue(AppTestSupport.texts(helpWindow).contains(main.getString(R.string.txt_title_howto)));
        helpWindow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // before the page is made
        assertTrue(helpWindow.isFinishing());

        main.findViewById(R.id.iv_user_image).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthorInformation.class.getName(), author.getComponent().getClassName());
        AuthorInformation authorActivity = Robolectric.buildActivity(AuthorInformation.class, author).setup().get();
        TextView name = (TextView) authorActivity.findViewById(R.id.txt_name);
        assertFalse(name.getText().toString().isEmpty());
    }

    /** Without a network the About entry only tells so and opens nothing. */
    @Test
    public void aboutNeedsTheNetwork() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(R.id.menu_about, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.txt_network_issue), ShadowToast.getTextOfLatestToast());
    }

    /** The HTML file the screen's web page shows, which stands instead of the "no guide information" text. */
    static String shownPage(Activity activity) throws Exception {
        assertFalse(AppTestSupport.texts(activity).contains(activity.getString(R.string.spot_no_guide_info)));
        String url = shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
        assertNotNull(url);
        return new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable ancestor of the TextView showing the text. */
    static void clickRowWithText(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertNotNull("clickable " + text, v);
        v.performClick();
        AppTestSupport.settle(500);
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
