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
import com.alnora.yndl.pulltorefresh.Havasaveded;
import com.alnora.yndl.pulltorefresh.JsonFDate;
import com.alnora.yndl.pulltorefresh.SaveDetailed;
import com.alnora.yndl.pulltorefresh.SaveInformation;
import com.alnora.yndl.pulltorefresh.ShowSaveList;
import com.alnora.yndl.pulltorefresh.WebActivity;
import com.alnora.yndl.pulltorefresh.WebToShowSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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

    /** Deleting a saved article rewrites the index so that an entry with quotes still loads. */
    @Test
    public void deletingASavedArticleKeepsTheIndexReadable() throws Exception {
        AppTestSupport.startSplash();
        Havasaveded saved = Havasaveded.getInstance();
        saved.mSaveDetailed.clear();
        SaveDetailed gone = new SaveDetailed();
        gone.setTitle("to delete");
        gone.setIntenturl("http://localhost/a");
        SaveDetailed kept = new SaveDetailed();
        kept.setTitle("The \"Long Corridor\"");
        kept.setContext("a\\b");
        kept.setIntenturl("http://localhost/b");
        saved.mSaveDetailed.add(gone);
        saved.mSaveDetailed.add(kept);
        String index = File.createTempFile("index", ".xml").getPath();
        WebToShowSave web = Robolectric.buildActivity(WebToShowSave.class,
                new Intent().putExtra("poi", 0).putExtra("indexpath", index)).setup().get();
        web.findViewById(R.id.update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(web.isFinishing());
        SaveInformation.getInstance().cleardata();
        JsonFDate.JXJsonsaveinformation(FileUtil.readTxt(index, "utf-8")); // the articles screen's reader
        assertEquals(1, SaveInformation.getInstance().getmSaveDetailedSize());
        assertEquals("The \"Long Corridor\"", SaveInformation.getInstance().getSaveDetailed(0).getTitle());
        assertEquals("a\\b", SaveInformation.getInstance().getSaveDetailed(0).getContext());
        saved.mSaveDetailed.clear();
    }
}
