package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.NoteAddTraceAction;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootListV2;
import com.alnora.yndl.ShowFootPrint_SdkMap;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.bcui.CustomPopView;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.pictureselector.PictureSelectActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TraceLineActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Footprints (trip stories) and camera / picture choosing. */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

    @Test
    public void storyMadeFromTheListHoldsItsPhotoAndNoteAfterAReloadAndIsSharedAgainWhenEdited() throws Exception {
        TestServer.ensureStarted();
        ShowFootListV2 list = openStoryList();
        devicePicture("story.jpg");
        ShadowActivity.IntentForResult pick = newStory(list, "Lakeside walk");

        // the picture chooser shows the device's pictures; one is chosen
        assertEquals(PictureSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        PictureSelectActivity chooser = Robolectric.buildActivity(PictureSelectActivity.class, pick.intent).setup().get();
        ((GridView) chooser.findViewById(R.id.gv_picture_select)).performItemClick(null, 0, 0);
        chooser.findViewById(R.id.btn_picture_select_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        AppTestSupport.settle(300);

        // the new story's page: add a note at the photo, save: the story opens in its viewer
        Intent storyIntent = started(list, ShowFootPrint_SdkMap.class);
        String md5 = storyIntent.getStringExtra("linename");
        TraceLineActivity viewer = noteAndSave(storyIntent, "Boats on the lake");
        // its page, made from the share.html template, shows the note and the photo
        String page = HomeAboutTest.shownPage(viewer);
        assertTrue(page, page.contains("Boats on the lake") && page.contains(line0Picture(md5)));

        // share: the story goes to the server, which then shows it at the story's address
        String shared = share(viewer, md5, "Boats on the lake");
        assertTrue(shared, shared.contains("Lakeside walk") && shared.contains("Boats on the lake") && shared.contains(line0Picture(md5)));

        // read again from disk
        TraceCollection.startLoadTrace();
        TraceLine line = TraceCollection.getInstance().getTraceline(md5, 0);
        assertEquals("Lakeside walk", line.getLineTitle());
        assertEquals(2, line.actionList.size());
        assertEquals(2, line.actionList.get(0).getType());
        assertEquals("Boats on the lake", line.actionList.get(0).getActionNote());
        TraceAction picture = line.actionList.get(1);
        assertEquals(0, picture.getType());
        assertTrue(new File(line.getSavePath() + picture.getActionFileName()).exists());

        // a note added after the share, shared again: the server's story page shows it too
        shared = share(noteAndSave(storyIntent, "Ducks by the bridge"), md5, "Ducks by the bridge");
        assertTrue(shared, shared.contains("Boats on the lake") && shared.contains("Ducks by the bridge"));
    }

    @Test
    public void storyRecordedOnTheMapKeepsItsWalkAndTheCameraPhoto() throws Exception {
        TestServer.ensureStarted();
        NewGuidMapActivity_SdkMapNew map = openMap();
        String md5 = startRecording(map, "Palace walk");
        walk(map, 39.9990, 10);

        // the map's camera button opens the system camera; the shot joins the story
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult shot = pressCamera(map);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        takePhoto(shot);
        shadowOf(map).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppTestSupport.settle(1500);
        // the camera opens again for the next shot
        assertNotNull(nextCamera(map));

        TraceCollection.startLoadTrace();
        TraceLine line = TraceCollection.getInstance().getTraceline(md5, 0);
        assertEquals("Palace walk", line.getLineTitle());
        assertTrue("points kept: " + line.pointList.size(), line.pointList.size() >= 2);
        assertTrue(line.getSumDist() > 50);
        assertEquals(1, line.actionList.size());
        assertEquals(0, line.actionList.get(0).getType());
        assertTrue(new File(line.getSavePath() + line.actionList.get(0).getActionFileName()).exists());
    }

    @Test
    public void storyRules_emptyTitleRefused_discardedNewStoryLeavesNothing() throws Exception {
        TestServer.ensureStarted();
        ShowFootListV2 list = openStoryList();
        devicePicture("rules.jpg");

        // an empty title: told so, no picture chooser
        View add = addButton(list);
        add.performClick();
        DialogPlus dialog = (DialogPlus) ShadowDialog.getLatestDialog();
        dialog.getInput().setText("");
        dialog.findViewById(R.id.dialog_plus_positive).performClick();
        assertEquals(list.getString(R.string.txt_title_empty), ShadowToast.getTextOfLatestToast());
        assertNotStarted(list, PictureSelectActivity.class);
        dialog.dismiss();

        // a new story left with "discard" is gone from disk and from the list
        ShadowActivity.IntentForResult pick = newStory(list, "Not kept");
        Intent chosen = new Intent();
        Bundle b = new Bundle();
        b.putStringArrayList("list", new java.util.ArrayList<String>(java.util.Collections.singletonList(devicePicture("rules2.jpg"))));
        chosen.putExtras(b);
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        AppTestSupport.settle(300);
        Intent storyIntent = started(list, ShowFootPrint_SdkMap.class);
        String md5 = storyIntent.getStringExtra("linename");
        ShowFootPrint_SdkMap story = Robolectric.buildActivity(ShowFootPrint_SdkMap.class, storyIntent).setup().get();
        assertTrue(AppTestSupport.receiverNotExported(ShowFootPrint_SdkMap.class, "WEB_INTERFACE_EVNET"));
        File folder = new File(TraceCollection.getInstance().getTraceline(md5, 0).getSavePath());
        assertTrue(folder.exists());
        story.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DialogPlus save = (DialogPlus) ShadowDialog.getLatestDialog();
        save.findViewById(R.id.dialog_plus_negative).performClick();
        assertTrue(story.isFinishing());
        assertFalse(folder.exists());
        TraceCollection.startLoadTrace();
        assertNull(TraceCollection.getInstance().getTraceline(md5, 0));
    }

    @Test
    public void cameraRules_noPermissionAsksFirst_cancelledShotAddsNothing() throws Exception {
        TestServer.ensureStarted();
        NewGuidMapActivity_SdkMapNew map = openMap();
        String md5 = startRecording(map, "Camera rules");

        // no camera permission: the app asks for it and opens no camera
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        pressFootButton(map, R.drawable.guide_foot_camera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextCamera(map));

        // a shot cancelled in the camera adds no photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult shot = pressCamera(map);
        takePhoto(shot);
        shadowOf(map).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.settle(1000);
        assertNull(nextCamera(map));
        TraceCollection.startLoadTrace();
        assertEquals(0, TraceCollection.getInstance().getTraceline(md5, 0).actionList.size());
    }

    // ---------------------------------------------------------------- the app's screens

    /** Home drawer: "my footprints". */
    static ShowFootListV2 openStoryList() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_my_footpoint));
        ShowFootListV2 list = Robolectric.buildActivity(ShowFootListV2.class, started(main, ShowFootListV2.class)).setup().get();
        AppTestSupport.settle(300);
        return list;
    }

    /** The story's page: a note added at its first photo, then saved; returns the viewer it opens. */
    static TraceLineActivity noteAndSave(Intent storyIntent, String text) {
        ShowFootPrint_SdkMap story = Robolectric.buildActivity(ShowFootPrint_SdkMap.class, storyIntent).setup().get();
        AppTestSupport.settle(300);
        View row = firstWith((ListView) story.findViewById(R.id.listview), R.id.img_add_note);
        row.findViewById(R.id.img_add_foot).performClick();
        row.findViewById(R.id.img_add_note).performClick();
        AppTestSupport.settle(300);
        ShadowActivity.IntentForResult noteReq = shadowOf(story).getNextStartedActivityForResult();
        assertEquals(NoteAddTraceAction.class.getName(), noteReq.intent.getComponent().getClassName());
        NoteAddTraceAction note = Robolectric.buildActivity(NoteAddTraceAction.class, noteReq.intent).setup().get();
        ((EditText) note.findViewById(R.id.ev_desc)).setText(text);
        note.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(note.isFinishing()); // back asks before a written note is given up
        ShadowDialog.getLatestDialog().dismiss();
        note.getActionBar().getCustomView().findViewById(R.id.oktoadd).performClick();
        shadowOf(story).receiveResult(noteReq.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        AppTestSupport.settle(300);

        story.findViewById(R.id.ll_save).performClick();
        Intent viewerIntent = started(story, TraceLineActivity.class);
        assertEquals(storyIntent.getStringExtra("linename"), viewerIntent.getStringExtra("linename"));
        TraceLineActivity viewer = Robolectric.buildActivity(TraceLineActivity.class, viewerIntent).setup().get();
        AppTestSupport.settle(500);
        return viewer;
    }

    /**
     * The viewer's share button (going on when not on wifi); returns the server's page at the story's address
     * once it shows the newest note and the upload has ended in the share dialog (closed here), or after 15 s.
     */
    static String share(TraceLineActivity viewer, String md5, String newest) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.ll_share).performClick();
        AppTestSupport.settle(300);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != before && ask instanceof DialogPlus && ask.isShowing()) {
            ask.findViewById(R.id.dialog_plus_positive).performClick(); // not on wifi: go on
        }
        String page = "";
        for (int t = 0; t < 60 && !(page.contains(newest) && ShadowDialog.getLatestDialog() != ask
                && ShadowDialog.getLatestDialog() instanceof DialogPlus); t++) {
            AppTestSupport.settle(500);
            page = String.valueOf(ShareClientNew.getbackdata(NetWorkTools.getTraceLineUrl(md5)));
        }
        ShadowDialog.getLatestDialog().dismiss();
        return page;
    }

    /** The add button: in the empty list's row, or at the top once stories exist. */
    static View addButton(ShowFootListV2 list) {
        View add = list.findViewById(R.id.ll_add_footline);
        if (add.getVisibility() != View.VISIBLE) {
            ListView lv = (ListView) list.findViewById(R.id.listview);
            add = firstWith(lv, R.id.addfootline).findViewById(R.id.addfootline);
        }
        return add;
    }

    /** Add, title, create: returns the picture chooser the list asks for. */
    static ShadowActivity.IntentForResult newStory(ShowFootListV2 list, String title) {
        addButton(list).performClick();
        DialogPlus dialog = (DialogPlus) ShadowDialog.getLatestDialog();
        dialog.getInput().setText(title);
        dialog.findViewById(R.id.dialog_plus_positive).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(pick);
        return pick;
    }

    /** Home "go to the tour" (a trial: start the real tour, go on with speech) → the guide map. */
    static NewGuidMapActivity_SdkMapNew openMap() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.view_go_to_tour).performClick();
        AppTestSupport.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(500);
        NewGuidMapActivity_SdkMapNew map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class,
                started(main, NewGuidMapActivity_SdkMapNew.class)).setup().get();
        AppTestSupport.settle(3000);
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        return map;
    }

    /** The map's footprint button, then its start button: a new story recorded from now. */
    static String startRecording(NewGuidMapActivity_SdkMapNew map, String title) {
        if (!GlobalParam.getCurrentStory().equals("")) {
            // a story is still being recorded (static state of an earlier test): its stop button finishes it
            pressFootButton(map, R.drawable.guide_foot_stop);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        }
        pressFootButton(map, R.drawable.guide_foot_stop);
        DialogPlus dialog = (DialogPlus) ShadowDialog.getLatestDialog();
        dialog.getInput().setText(title);
        dialog.findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(300);
        String md5 = GlobalParam.getCurrentStory();
        assertFalse(md5.equals(""));
        return md5;
    }

    /** Opens the footprint buttons if they are folded, then presses one. */
    static void pressFootButton(NewGuidMapActivity_SdkMapNew map, int button) {
        CustomPopView foot = (CustomPopView) map.findViewById(R.id.popview_foot);
        if (!foot.isShow()) {
            foot.getChildAt(foot.getChildCount() - 1).performClick();
        }
        foot.findViewWithTag(button).performClick();
        AppTestSupport.settle(300);
    }

    /** GPS fixes from the device, about 44 m apart, northwards. */
    static void walk(Activity map, double lat, int fixes) {
        for (int k = 0; k < fixes; k++) {
            AMapLocation loc = new AMapLocation(new Location("gps"));
            loc.setLatitude(lat + k * 0.0004);
            loc.setLongitude(116.2730);
            loc.setAccuracy(5);
            loc.setTime(System.currentTimeMillis());
            LocationManagerProxy.reportLocation(loc);
            AppTestSupport.settle(200);
        }
    }

    static ShadowActivity.IntentForResult pressCamera(NewGuidMapActivity_SdkMapNew map) {
        pressFootButton(map, R.drawable.guide_foot_camera);
        ShadowActivity.IntentForResult shot = nextCamera(map);
        assertNotNull(shot);
        assertEquals(CameraUtil.CAMERA_REQUEST_NATIVE, shot.requestCode);
        return shot;
    }

    /** What the camera app does: writes the picture where the intent says. */
    static void takePhoto(ShadowActivity.IntentForResult shot) throws Exception {
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = new File(out.getPath());
        f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
    }

    // ---------------------------------------------------------------- the host

    static String line0Picture(String md5) {
        for (TraceAction a : TraceCollection.getInstance().getTraceline(md5, 0).actionList) {
            if (a.getType() == 0) {
                return a.getActionFileName();
            }
        }
        return "none";
    }

    static Intent started(Activity from, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The next camera the app opened, if any (the host's list holds every start). */
    static ShadowActivity.IntentForResult nextCamera(Activity from) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) {
                return r;
            }
        }
        return null;
    }

    static void assertNotStarted(Activity from, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
        }
    }

    static View firstWith(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c.findViewById(id) != null) {
                return c;
            }
        }
        throw new AssertionError("no row holds the view");
    }

    /** A picture on the device: listed by the media store (its file at the path the store gives). */
    static String devicePicture(String name) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    /**
     * The device's media scanner. An app targeting SDK 26 hands the camera a file:// output; Android
     * passes it through the media store's "scan_file" call, which Robolectric's media store lacks.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
