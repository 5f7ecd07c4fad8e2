package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.WeiXinAbstartTest;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.pulltorefresh.SaveDetailed;
import com.alnora.yndl.pulltorefresh.ShowSaveList;
import com.alnora.yndl.pulltorefresh.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Articles: saving an article and the list of saved articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    private static WeiXinAbstartTest openArticles() {
        Intent intent = new Intent().putExtra("title", "文章"); // as the older home passes it
        WeiXinAbstartTest articles = Robolectric.buildActivity(WeiXinAbstartTest.class, intent).setup().get();
        AppTestSupport.settle(3000);
        return articles;
    }

    /**
     * An article opened and saved is written to the save file, read back by the articles screen and listed
     * in the saved list, which opens it again.
     */
    @Test
    public void aSavedArticleIsListedInTheSavedListAndOpensFromIt() throws Exception {
        TestServer.ensureStarted();
        AppTestSupport.startSplash();
        String title = "昆明湖的故事 " + System.nanoTime();
        SaveDetailed article = new SaveDetailed(); // what a click on a found article passes
        article.setId("id" + System.nanoTime());
        article.setTitle(title);
        article.setContext("昆明湖原名瓮山泊。");
        article.setIntenturl("http://weixin.example/a");
        Intent open = new Intent().putExtra("information", article);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        web.findViewById(R.id.update).performClick();
        AppTestSupport.settle(1500);
        String saved = FileUtil.readTxt(DefinitionAdv.WEIXINABATRACTSAVE_PATH + DefinitionAdv.WEIXINABATRACTSAVE_Name, "utf-8");
        assertTrue(saved, saved.contains(title));

        WeiXinAbstartTest articles = openArticles(); // a new search reads the saved articles back from the file
        articles.getActionBar().getCustomView().findViewById(R.id.showcollection).performClick();
        Intent toSaved = shadowOf(articles).getNextStartedActivity();
        assertEquals(ShowSaveList.class.getName(), toSaved.getComponent().getClassName());
        ShowSaveList list = Robolectric.buildActivity(ShowSaveList.class, toSaved).setup().get();
        AppTestSupport.settle(500);
        assertTrue(AppTestSupport.texts(list).contains(title));
        ListView lv = (ListView) list.findViewById(R.id.lv_spots);
        int last = lv.getAdapter().getCount() - 1;
        lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
        Intent reopen = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(title, ((SaveDetailed) reopen.getSerializableExtra("information")).getTitle());
        assertFalse(list.isFinishing());
    }
}
