package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.app.AlertDialog;

import com.alnora.yndl.AlbumView;
import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.AudioTourTestActivityNew;
import com.alnora.yndl.BriefActivityV2;
import com.alnora.yndl.DetailSpotTestActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.SingleSpotWebActivity;
import com.alnora.yndl.SplashActivity;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.fragment.CalendarFragment;
import com.alnora.yndl.happytour.touch.UrlTouchImageView;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spotview.SpotActivityV3;
import com.alnora.yndl.staggeredview.SpotActivityTestNew;
import com.alnora.yndl.spotview.SubSceneActivity;
import com.alnora.yndl.ui.PullToZoomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The older screens: the older single-scene home and the spot, brief and album screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private static AudioTourTestActivityNew startOlderHome() throws Exception {
        TestServer.ensureStarted();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 40 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            AppTestSupport.settle(500); // the launcher unpacks the sample scene, then goes on
        }
        AudioTourTestActivityNew home = Robolectric.buildActivity(AudioTourTestActivityNew.class).setup().get();
        AppTestSupport.settle(1000);
        return home;
    }

    /** Older home → all spots (SpotActivityV3) → a spot's page (DetailSpotTestActivity) → its map page. */
    @Test
    public void olderHomeWalksToASpot() throws Exception {
        AudioTourTestActivityNew home = startOlderHome();
        String shown = AppTestSupport.texts(home);
        assertTrue(shown, shown.contains("颐和园是清代皇家园林") && shown.contains("十七孔桥"));

        home.getWindow().getDecorView().findViewById(R.id.btn_allspots).performClick();
        Intent toSpots = shadowOf(home).getNextStartedActivity();
        assertEquals(SpotActivityV3.class.getName(), toSpots.getComponent().getClassName());
        assertEquals(GlobalParam.getInstance().getAppMainSceneId(), toSpots.getIntExtra("scene_id", -1));
        SpotActivityV3 spots = Robolectric.buildActivity(SpotActivityV3.class, toSpots).setup().get();
        AppTestSupport.settle(500);
        RecyclerView list = (RecyclerView) spots.findViewById(R.id.rv_spotPlace);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();

        Intent toDetail = shadowOf(spots).getNextStartedActivity();
        assertEquals(DetailSpotTestActivity.class.getName(), toDetail.getComponent().getClassName());
        DetailSpotTestActivity detail = Robolectric.buildActivity(DetailSpotTestActivity.class, toDetail).setup().get();
        AppTestSupport.settle(1500);
        CalendarFragment page = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment && "长廊".equals(((CalendarFragment) f).curSpotPlace.getName())) {
                page = (CalendarFragment) f;
            }
        }
        assertNotNull("the clicked spot's page", page);
        assertTrue(AppTestSupport.texts(detail).contains("长廊全长七百余米"));

        page.getView().findViewById(R.id.btn_spot_coord).performClick();
        Intent toMap = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleSpotWebActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals("长廊", toMap.getStringExtra("name"));
        SingleSpotWebActivity map = Robolectric.buildActivity(SingleSpotWebActivity.class, toMap).setup().get();
        AppTestSupport.settle(1000);
        assertFalse(map.isFinishing());
    }

    /** The older home's More menu opens the brief, which shows the scene's description. */
    @Test
    public void moreMenuOpensTheBrief() throws Exception {
        AudioTourTestActivityNew home = startOlderHome();
        home.getWindow().getDecorView().findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_brief).performClick();
        AppTestSupport.settle(200);
        Intent toBrief = shadowOf(home).getNextStartedActivity();
        assertEquals(BriefActivityV2.class.getName(), toBrief.getComponent().getClassName());
        BriefActivityV2 brief = Robolectric.buildActivity(BriefActivityV2.class, toBrief).setup().get();
        assertTrue(AppTestSupport.texts(brief).contains("颐和园是清代皇家园林"));
    }

    /** The scene page's picture opens the album, which downloads the scene's picture from the server. */
    @Test
    public void scenePictureOpensTheAlbum() throws Exception {
        startOlderHome();
        // the sample has no sub-scene: the scene page is opened for the scene itself
        Intent toScene = new Intent().putExtra("sub_scene_id", GlobalParam.getInstance().getAppMainSceneId());
        SubSceneActivity scene = Robolectric.buildActivity(SubSceneActivity.class, toScene).setup().get();
        AppTestSupport.settle(500);
        assertTrue(AppTestSupport.texts(scene).contains("佛香阁"));
        ((PullToZoomListView) scene.findViewById(R.id.listview)).getHeaderView().performClick();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) { // not on wifi: the page asks first
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.settle(200);
        }
        Intent toAlbum = shadowOf(scene).getNextStartedActivity();
        assertEquals(AlbumView.class.getName(), toAlbum.getComponent().getClassName());

        AlbumView album = Robolectric.buildActivity(AlbumView.class, toAlbum).setup().get();
        AppTestSupport.settle(2000);
        String shown = AppTestSupport.texts(album);
        assertTrue(shown, shown.contains("1/1") && shown.contains("颐和园"));
        UrlTouchImageView page = findPage(album.findViewById(R.id.testViewPager));
        assertNotNull(page.getImageView().getDrawable());
    }

    private static UrlTouchImageView findPage(View v) {
        if (v instanceof UrlTouchImageView) {
            return (UrlTouchImageView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                UrlTouchImageView found = findPage(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The staggered spot grid shows every spot of the scene. */
    @Test
    public void spotGridShowsTheScenesSpots() throws Exception {
        startOlderHome();
        SpotActivityTestNew grid = Robolectric.buildActivity(SpotActivityTestNew.class,
                new Intent().putExtra("title", "景点")).setup().get();
        AppTestSupport.settle(500);
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.rv_main);
        int spots = GlobalParam.getInstance().getSpotPlaces(1000).size();
        assertTrue(spots > 0);
        assertEquals(spots, list.getAdapter().getItemCount());
    }
}
