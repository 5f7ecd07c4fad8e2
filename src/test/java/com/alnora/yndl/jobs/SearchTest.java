package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.newmodule.NewModuleSpotActivity;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search in the single edition (scene 301), from home and from the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFromHomeOpensTheFoundSpot() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.ll_search).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        AppTestSupport.settle(1000);
        search("长廊", search);
        View row = rowShowing(search, "长廊");
        assertNotNull(AppTestSupport.texts(search), row);
        row.findViewById(R.id.rl_search).performClick();

        Intent toDetail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(402, toDetail.getIntExtra("id", -1));
        assertEquals(3, toDetail.getIntExtra("type", -1));
        search("昆明湖", search); // a highlight of the scene opens in its player
        rowShowing(search, "昆明湖的故事").findViewById(R.id.rl_search).performClick();
        assertEquals(NewModuleSpotActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRules() throws Exception {
        TestServer.ensureStarted();
        AppTestSupport.startApp();
        // from the map: the result goes back to the map with result code 722
        Intent fromMap = new Intent().setClassName("com.alnora.yndl", SearchActivity.class.getName())
                .putExtra("fromMap", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, fromMap).setup().get();
        AppTestSupport.settle(1000);
        search("十七孔", search);
        rowShowing(search, "十七孔桥").findViewById(R.id.rl_search).performClick();
        AppTestSupport.settle(1000);
        assertTrue(search.isFinishing());
        assertEquals(722, shadowOf(search).getResultCode());
        assertEquals(403, shadowOf(search).getResultIntent().getIntExtra("id", -1));
        assertEquals(3, shadowOf(search).getResultIntent().getIntExtra("type", -1));

        // no match: the screen says so; the words searched are offered again as history
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppTestSupport.settle(1000);
        search("埃菲尔铁塔", search);
        TextView none = (TextView) search.findViewById(R.id.tv_no_result);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(search.getString(R.string.no_search_result), none.getText().toString());
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppTestSupport.settle(1000);
        String shown = AppTestSupport.texts(search);
        assertTrue(shown, shown.contains("埃菲尔铁塔") && shown.contains("十七孔"));
    }

    // ------------------------------------------------------------------

    /** Types the words and presses Enter, as the user does. */
    private static void search(String words, SearchActivity search) {
        EditText box = (EditText) search.findViewById(R.id.aet_search);
        box.setText(words);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.settle(1500);
    }

    private static View rowShowing(SearchActivity search, String name) {
        RecyclerView rv = search.rv_main;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = (TextView) rv.getChildAt(i).findViewById(R.id.tv_search_name);
            if (tv.isShown() && name.equals(tv.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }
}
