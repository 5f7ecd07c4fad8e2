package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.UserBackActivity;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.RouteLine.RouteLineListActivity;
import com.alnora.yndl.total.RouteLine.RouteLineViewActivity;
import com.alnora.yndl.total.detail.CommentActivity;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.user.FavoritiesActivity;
import com.alnora.yndl.total.user.RouteLineCollectActivity;
import com.alnora.yndl.total.user.UserFeedbackActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

/** Favourites and collected routes, comments and "been there" marks, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserContentTest {

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String shown(Activity a) {
        return AppTestSupport.texts(a);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        AppTestSupport.settle(2000);
        return a;
    }

    private static String collectsOnServer(UserObject u) {
        return new ConnectServerObject().getCollectList(u.getU_type(), u.getUser_phone(), u.getPw()).getRaw();
    }

    /** Long-presses the first row of a list screen and answers OK to "remove from favourites?". */
    private static void uncollectFirst(Activity list) {
        ((RecyclerView) list.findViewById(R.id.lists_rv)).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1500);
    }

    @Test
    public void beenThereAndCommentsAsGuestThenAsUser() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        ITourData scene = MyApp.getInstance().getMainTourData("UserContentTest");
        DetailActivity detail = open(DetailActivity.class, main.getToDetailActivityIntent(main, scene));
        assertTrue(shown(detail).contains(s(R.string.detail_been_there)));   // MainActivity.onResume → addBeen → 210

        detail.findViewById(R.id.tv_more_comment).performClick();
        Intent toComments = shadowOf(detail).getNextStartedActivity();
        CommentActivity comments = open(CommentActivity.class, toComments);
        assertTrue(shown(comments).contains(s(R.string.detail_no_comment)));
        ((EditText) comments.findViewById(R.id.et_edit)).setText("Lovely lake walk");
        comments.findViewById(R.id.btn_send).performClick();
        AppTestSupport.settle(1500);
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        assertTrue(shown(comments).contains(s(R.string.guest) + "\nLovely lake walk\n"));

        AccountTest.signUp(main, "13900000021", "secret1");
        comments = open(CommentActivity.class, toComments);
        ((EditText) comments.findViewById(R.id.et_edit)).setText("Second visit");
        comments.findViewById(R.id.btn_send).performClick();
        AppTestSupport.settle(1500);
        shadowOf(detail).receiveResult(toComments, Activity.RESULT_OK, null);
        AppTestSupport.settle(1500);
        String onDetail = shown(detail);
        assertTrue(onDetail, onDetail.indexOf("13900000021\nSecond visit") < onDetail.indexOf(s(R.string.guest) + "\nLovely lake walk"));
        assertTrue(onDetail.indexOf("13900000021\nSecond visit") > 0);
    }

    @Test
    public void commentRulesEmptyTextAndRefusedPassword() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String phone = "13900000022";
        AccountTest.signUp(main, phone, "secret1");
        Intent toComments = main.getToDetailActivityIntent(main, MyApp.getInstance().getMainTourData("UserContentTest"))
                .setClass(main, CommentActivity.class);
        CommentActivity comments = open(CommentActivity.class, toComments);
        comments.findViewById(R.id.btn_send).performClick();
        AppTestSupport.settle(500);
        assertEquals(s(R.string.comment_cannot_empty), ShadowToast.getTextOfLatestToast());

        new ConnectServerObject().resetPw(phone, "86", MD5Util.getStringMd5(phone + "other1"), SMSSDK.sentCode(phone));
        ((EditText) comments.findViewById(R.id.et_edit)).setText("Not mine");
        comments.findViewById(R.id.btn_send).performClick();
        AppTestSupport.settle(1500);
        assertEquals(s(R.string.comment_send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Not mine", ((EditText) comments.findViewById(R.id.et_edit)).getText().toString());
        assertFalse(shown(open(CommentActivity.class, toComments)).contains("Not mine"));
    }

    @Test
    public void collectARouteSeeItInMyRoutesAndUncollect() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        AccountTest.signUp(main, "13900000031", "secret1");
        UserObject user = MyApp.getInstance().getUserObject();
        RouteLineListActivity none = Robolectric.buildActivity(RouteLineListActivity.class, new Intent(main,
                RouteLineListActivity.class).putExtra("position", 0).putExtra("routelist", new ArrayList<RouteObject>())).create().get();
        assertTrue(none.isFinishing()); // no routes to show
        RouteLineListActivity list = open(RouteLineListActivity.class, new Intent(main, RouteLineListActivity.class).putExtra("position", 0));
        ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.view_press).performClick();
        RouteLineViewActivity route = open(RouteLineViewActivity.class, shadowOf(list).getNextStartedActivity());
        String routeName = ((Toolbar) route.findViewById(R.id.toolbar)).getTitle().toString();
        AppTestSupport.settle(1500);
        assertTrue(shown(route).contains("长廊")); // the day plan from tour/LineParam lists the route's places
        Menu menu = ((Toolbar) route.findViewById(R.id.toolbar)).getMenu();
        assertEquals(s(R.string.lists_collect), menu.getItem(1).getTitle().toString());
        ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
        AppTestSupport.settle(1500);
        assertEquals(s(R.string.lists_collect_done), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.lists_uncollect), menu.getItem(1).getTitle().toString());

        RouteLineCollectActivity mine = open(RouteLineCollectActivity.class, new Intent(main, RouteLineCollectActivity.class));
        assertTrue(shown(mine).contains(routeName));
        uncollectFirst(mine);
        assertFalse(shown(mine).contains(routeName));
        assertEquals("[]", collectsOnServer(user));
    }

    @Test
    public void favouritesListPlacesNotRoutesAndUncollect() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        AccountTest.signUp(main, "13900000032", "secret1");
        UserObject user = MyApp.getInstance().getUserObject();
        ITourData scene = MyApp.getInstance().getMainTourData("UserContentTest");
        ConnectServerObject server = new ConnectServerObject();
        server.addCollect(scene.getId(), scene.getTourType(), user.getU_type(), user.getUser_phone(), user.getPw());
        server.collectRouteLine(1, user.getU_type(), user.getUser_phone(), user.getPw());

        FavoritiesActivity favourites = open(FavoritiesActivity.class, new Intent(main, FavoritiesActivity.class));
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.lists_rv)).getAdapter().getItemCount());
        assertTrue(shown(favourites).contains(scene.getTourName() + "\n" + s(R.string.lists_type_scene)));
        uncollectFirst(favourites);
        assertTrue(shown(favourites).contains(s(R.string.lists_no_data)));
        String left = collectsOnServer(user);
        assertTrue(left, left.contains("\"object_type_id\":7") && !left.contains("\"object_type_id\":" + scene.getTourType()));
    }

    private static UserFeedbackActivity openFeedback(MainActivity main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_feedback));
        Intent toFeedback = shadowOf(main).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), toFeedback.getComponent().getClassName());
        return open(UserFeedbackActivity.class, toFeedback);
    }

    private static void submit(UserFeedbackActivity feedback) {
        Menu menu = ((Toolbar) feedback.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AppTestSupport.settle(2000);
    }

    @Test
    public void feedbackIsUploaded() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        UserFeedbackActivity feedback = openFeedback(main);
        ((EditText) feedback.findViewById(R.id.et_text)).setText("The map is \"great\"");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("ann@example.org");
        submit(feedback);
        assertTrue(feedback.isFinishing());
        assertEquals(s(R.string.txt_submit_success), ShadowToast.getTextOfLatestToast());
        feedback = openFeedback(main); // a second note, under the same file name, reaches the server too
        ((EditText) feedback.findViewById(R.id.et_text)).setText("Second note");
        submit(feedback);
        List<byte[]> notes = TestServer.received("tmp.txt");
        assertEquals(2, notes.size());
        String note = new String(notes.get(0), StandardCharsets.UTF_8);
        assertEquals("The map is \"great\"", new org.json.JSONObject(note).getString("othernote"));
        assertEquals("ann@example.org", new org.json.JSONObject(note).getString("authorcontact"));
        assertEquals("Second note", new org.json.JSONObject(new String(notes.get(1), StandardCharsets.UTF_8)).getString("othernote"));
    }

    @Test
    public void feedbackNeedsTextAndNetwork() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        UserFeedbackActivity feedback = openFeedback(main);
        submit(feedback);
        assertEquals(s(R.string.txt_other_not_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        AccountTest.networkOff();
        ((EditText) feedback.findViewById(R.id.et_text)).setText("Offline note");
        submit(feedback);
        assertEquals(s(R.string.txt_network_issue), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    /** The older feedback screen: a refused send says so and can be sent again; quotes and a backslash reach
     * the server as valid JSON. */
    @Test
    public void userBackResendsAfterARefusalAndSendsValidJson() throws Exception {
        TestServer.ensureStarted();
        DefinitionAdv.setDebugStatus(false); // static state: another test may have switched debug on
        final String[] reply = {"fail"};
        final StringBuilder body = new StringBuilder();
        HttpServer hs = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        hs.createContext("/tour/userback", ex -> {
            body.setLength(0);
            body.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = reply[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        hs.start();
        String base = NetWorkTools.getBaseUrl();
        NetWorkTools.resetBaseUrl("http://localhost:" + hs.getAddress().getPort() + "/");
        try {
            UserBackActivity back = Robolectric.buildActivity(UserBackActivity.class).setup().get();
            ((EditText) back.findViewById(R.id.ev_title)).setText("The \"map\"");
            ((EditText) back.findViewById(R.id.ev_context)).setText("a\\b");
            Button send = (Button) back.findViewById(R.id.send);
            send.performClick();
            AppTestSupport.settle(2000);
            assertEquals(s(R.string.errorback), ShadowToast.getTextOfLatestToast());
            assertTrue(send.isClickable());

            reply[0] = "success";
            send.performClick();
            AppTestSupport.settle(2000);
            assertTrue(back.isFinishing());
            JSONObject sent = new JSONObject(URLDecoder.decode(body.substring("json=".length()), "UTF-8"));
            assertEquals("The \"map\"", sent.getString("title"));
            assertEquals("a\\b", sent.getString("context"));
        } finally {
            hs.stop(0);
            NetWorkTools.resetBaseUrl(base);
        }
    }
}
