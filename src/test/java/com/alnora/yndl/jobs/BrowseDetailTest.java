package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.newmodule.NewModuleCityActivity;
import com.alnora.yndl.runnable.DownImageObject;
import com.alnora.yndl.runnable.ImageDownloadRunnable;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.complex.ComplexDetailActivity;
import com.alnora.yndl.total.complex.ShowComplexListActivity;
import com.alnora.yndl.total.fragment.NewDestinationFragment;
import com.alnora.yndl.total.imagedownloader.ImageDownloader;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browsing (All spots cards → DetailActivity) and the scene audio-guide page (complex list → complex detail). */
@RunWith(RobolectricTestRunner.class)
public class BrowseDetailTest {

    /** A card of the All spots tab opens DetailActivity with the app's extras; it shows the spot's text. */
    @Test
    public void spotCardOpensItsDetail() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        View allSpots = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewDestinationFragment) {
                allSpots = f.getView();
            }
        }
        // a card's name lies under its touch layer (tag "topView")
        View card = HomeAboutTest.findText(allSpots, "长廊");
        while (card.findViewWithTag("topView") == null) {
            card = (View) card.getParent();
        }
        card.findViewWithTag("topView").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(402, detail.getIntExtra("id", -1));
        assertEquals("长廊", detail.getStringExtra("name"));

        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        AppTestSupport.settle(2000);
        TextView desc = (TextView) page.findViewById(R.id.tv_desc);
        assertEquals("长廊全长七百余米，梁枋上绘有上万幅彩画。", desc.getText().toString());
        page.findViewById(R.id.btn_audio).performClick();
        Intent audio = shadowOf(page).getNextStartedActivity();
        assertEquals(NewModuleCityActivity.class.getName(), audio.getComponent().getClassName());
    }

    /** The home's audio-guide "more" opens the scene's audio page; a highlight opens its page, from the home and the list. */
    @Test
    public void sceneAudioPageAndComplexDetail() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.v_voice_more).performClick();
        Intent city = shadowOf(main).getNextStartedActivity();
        assertEquals(NewModuleCityActivity.class.getName(), city.getComponent().getClassName());
        NewModuleCityActivity cityPage = Robolectric.buildActivity(NewModuleCityActivity.class, city).setup().get();
        AppTestSupport.settle(2000);
        String shown = AppTestSupport.texts(cityPage);
        assertTrue(shown, shown.contains("颐和园") && shown.contains("佛香阁") && shown.contains("十七孔桥"));

        // one highlight (no more than six): the card's "more" stays inert, its item opens the item's page
        assertFalse(main.findViewById(R.id.v_complex_more).hasOnClickListeners());
        HomeAboutTest.clickRowWithText(main.findViewById(R.id.rv_complex), "昆明湖的故事");
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(ComplexDetailActivity.class.getName(), item.getComponent().getClassName());
        ComplexDetailActivity itemPage = Robolectric.buildActivity(ComplexDetailActivity.class, item).setup().get();
        AppTestSupport.settle(1000);
        shown = AppTestSupport.texts(itemPage);
        assertTrue(shown, shown.contains("昆明湖的故事") && shown.contains("昆明湖原名瓮山泊。"));

        // the full list, started the way the home's "more" starts it, opens the same page
        ITourData scene = TourDataTool.getCompleteTourDataForId(MyApp.getInstance().getMainTourData("test").getTourId());
        ShowComplexListActivity.gotoShowComplexListActivity(main, new ArrayList<>(scene.getComplexList()), "Highlights");
        Intent list = shadowOf(main).getNextStartedActivity();
        ShowComplexListActivity listPage = Robolectric.buildActivity(ShowComplexListActivity.class, list).setup().get();
        AppTestSupport.settle(500);
        HomeAboutTest.clickRowWithText(listPage.getWindow().getDecorView(), "昆明湖的故事");
        assertEquals(ComplexDetailActivity.class.getName(),
                shadowOf(listPage).getNextStartedActivity().getComponent().getClassName());
    }

    /** Detail errors: a detail without id/type closes; one the phone and the server don't know offers a retry. */
    @Test
    public void detailWithBadExtrasOrUnknownTour() throws Exception {
        TestServer.ensureStarted();
        AppTestSupport.startApp();
        DetailActivity none = Robolectric.buildActivity(DetailActivity.class, new Intent()).setup().get();
        assertTrue(none.isFinishing());

        Intent unknown = new Intent().putExtra("id", 987654).putExtra("type", 2).putExtra("name", "Nowhere");
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, unknown).setup().get();
        AppTestSupport.settle(3000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.sv_content).getVisibility());
        assertEquals(page.getString(R.string.detail_load_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Picture loads tell their caller: a failed load calls onFailed, and a thumbnail download that had to wait
     * (more than four under way) still tells its listener. */
    @Test
    public void pictureLoadsTellTheirCallerWhenTheyFailOrHadToWait() throws Exception {
        TestServer.ensureStarted();
        AppTestSupport.startApp();
        final boolean[] failed = {false};
        ImageDownloader.getInstance().downloadUseUrl("http://localhost:1/none.png", null, 0, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bitmap, Object tag, ImageView imageView, boolean isGif) {
            }

            @Override
            public void onFailed() {
                failed[0] = true;
            }
        });
        AppTestSupport.settle(2000);
        assertTrue(failed[0]);

        DownImageObject[] busy = new DownImageObject[5];
        for (int i = 0; i < busy.length; i++) {
            busy[i] = new DownImageObject();
            busy[i].md5 = "busy" + i;
            ImageDownloadRunnable.addcurrentTask(busy[i]);
        }
        final String[] told = {null};
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "queued.png");
        String md5 = "0123456789abcdef0123456789abcdef";
        new ImageDownloadRunnable(402, md5, thumb.getPath(), new ImageDownloadRunnable.OnImageDownloadListener() {
            @Override
            public void onDownloadFinish(int id, String md5, String savePath) {
                told[0] = md5;
            }
        }).run(); // waits: five under way
        for (DownImageObject b : busy) {
            ImageDownloadRunnable.deleteTask(b.getUrl()); // the first to end starts the waiting one
        }
        AppTestSupport.settle(2000);
        assertEquals(md5, told[0]);
    }
}
