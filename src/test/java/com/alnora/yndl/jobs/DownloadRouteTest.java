package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.yndl.ApkXFInstaller;
import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.R;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.MultiDownloadNew;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.DataDownObject;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.download.DownloadActivity;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.fragment.RouteFragment;
import com.alnora.yndl.total.model.RouteObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Offline package download (drawer, DownloadActivity, DownloadService) and the route lines that come with the
 * package, single edition: scene 301. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRouteTest {

    /** Files the packages of scene 301 bring: a spot text (data.zip, not in the shipped assets), the scene audio. */
    private static final String[] PACKAGE_FILES = {"p/401/2.txt", "s/301/audio.mp3", "s/301/route.txt"};

    @After
    public void removePackages() {
        // the AudioTour folder and the loaded objects are static: later tests see the shipped data only
        removePackageFiles();
        TourDataTool.removeAudioData(301, 2);
    }

    @Before
    public void freshDownloadTable() {
        // the table is a static handle: an earlier test's app may have left it open on its own files
        DownloadService.getSQLiteDatabase().close();
    }

    @Test
    public void drawerDownloadLandsPackageAndAppReadsIt() throws Exception {
        MainActivity main = startAppWithItsService();
        assertTrue(AppTestSupport.receiverNotExported(DownloadService.class, DownloadService.ADD_OBJECT_DOWNLOAD_ACTION));
        assertTrue(TourDataTool.getCompleteTourDataForId(301, 2).isAudioZipNeedDownload());

        Intent next = downloadFromDrawer(main);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        AppTestSupport.settle(4000);

        File root = new File(DefinitionAdv.AUDIOTOUR_PATH);
        assertTrue(new File(root, PACKAGE_FILES[0]).isFile()); // data.zip: not in the shipped assets
        assertTrue(new File(root, PACKAGE_FILES[1]).isFile()); // all_audio.zip
        assertEquals(DownloadService.STATUS_DONE, DownloadService.isThisItemDownload(301, 2, DownloadService.TYPE_ALL));
        assertFalse(TourDataTool.getCompleteTourDataForId(301, 2).isAudioZipNeedDownload());
        assertTrue(AppTestSupport.texts(screen).contains("颐和园"));

        // asked again, the app says the package is already there
        clickDrawerDownload(main);
        assertEquals(main.getString(R.string.audio_package_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The scene's route lines come with its data package. The single edition keeps its main object for the
     * app's life, so they show from the next start: here the package of an earlier run is on disk (unpacked as
     * DownloadService does, see the test above) and the loaded objects are dropped, as a new process has none.
     */
    @Test
    public void routeFromThePackageEntersTheGuideOnThatRoute() throws Exception {
        String base = TestServer.ensureStarted();
        unzip(get(base + "datazip/s/301/data.zip"), new File(DefinitionAdv.AUDIOTOUR_PATH));
        TourDataTool.removeAudioData(301, 2);

        MainActivity main = AppTestSupport.startApp();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        AppTestSupport.settle(500);
        RecyclerView routes = (RecyclerView) routeFragment(main).getView().findViewById(R.id.lists_rv);
        assertEquals("颐和园经典线路", ((TextView) routes.getChildAt(0).findViewById(R.id.lists_tv_name)).getText().toString());
        routes.getChildAt(0).performClick();
        AppTestSupport.settle(3000);
        // the licence check refuses (trial): the app offers the simulator tour, which the user takes
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_negative).performClick();
        AppTestSupport.settle(300);

        Intent toMap = shadowOf(main).getNextStartedActivity();
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), toMap.getComponent().getClassName());
        RouteObject route = (RouteObject) toMap.getSerializableExtra("routeobject");
        assertEquals("颐和园经典线路", route.getName());
        assertEquals(301, route.getParentId());
        assertEquals(2, route.getParentType());
        // the map takes that route as the line being toured
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, toMap).setup();
        AppTestSupport.settle(1500);
        assertEquals("颐和园经典线路", GlobalParam.getInstance().getLastTourLineName());
    }

    @Test
    public void interruptedDownloadContinuesFromTheCachedPart() throws Exception {
        String base = TestServer.ensureStarted();
        MainActivity main = startAppWithoutPackages();
        // what a download killed half-way leaves: rows "downloading", part files and their .cfg
        byte[] data = get(base + "datazip/s/301/data.zip");
        byte[] audio = get(base + "datazip/s/301/all_audio.zip");
        seed(DownloadService.TYPE_DATA, Arrays.copyOf(data, data.length / 2), data.length);
        seed(DownloadService.TYPE_AUDIO, new byte[audio.length / 2], audio.length); // a corrupt first half
        runStartedServices();

        Intent next = downloadFromDrawer(main);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        AppTestSupport.settle(500);
        assertTrue(AppTestSupport.texts(screen).contains(screen.getString(R.string.txt_download_is_done)));
        RecyclerView list = findRecycler(screen.getWindow().getDecorView());
        list.getChildAt(0).findViewById(R.id.btn_pause).performClick(); // continue
        AppTestSupport.settle(4000);

        File root = new File(DefinitionAdv.AUDIOTOUR_PATH);
        // the good half was continued with the rest: the package is whole
        assertEquals(DownloadService.STATUS_DONE, DownloadService.isThisItemDownload(301, 2, DownloadService.TYPE_DATA));
        assertTrue(new File(root, PACKAGE_FILES[0]).isFile());
        // the bad half was continued too (not fetched again): not a zip, so it stays paused, nothing unpacked
        assertEquals(DownloadService.STATUS_PAUSE, DownloadService.isThisItemDownload(301, 2, DownloadService.TYPE_AUDIO));
        assertFalse(new File(root, PACKAGE_FILES[1]).exists());
    }

    @Test
    public void declinedMobileDataOrNoNetworkStartsNothing() throws Exception {
        MainActivity main = startAppWithItsService();
        // Robolectric's network is mobile data: declining the warning starts nothing
        clickDrawerDownload(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(2000);
        Dialog wifiWarning = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.nowifi_ifshare),
                ((TextView) wifiWarning.findViewById(R.id.dialog_plus_desc)).getText().toString());
        wifiWarning.findViewById(R.id.dialog_plus_negative).performClick();
        AppTestSupport.settle(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(-1, DownloadService.isThisItemDownload(301, 2, DownloadService.TYPE_DATA));

        // no network at all
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        clickDrawerDownload(main);
        assertEquals(main.getString(R.string.txt_network_issue), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A server that sends no length: the multi-part download still ends, with the whole file. */
    @Test
    public void multiPartDownloadOfAnUnsizedFileEndsWithTheWholeFile() throws Exception {
        final byte[] body = new byte[50000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        HttpServer srv = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        srv.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
            ex.getResponseBody().write(body);
            ex.close();
        });
        srv.start();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "multi/");
        File dest = new File(dir, "pack.zip");
        MultiDownloadNew d = new MultiDownloadNew(5, "http://localhost:" + srv.getAddress().getPort() + "/pack.zip",
                dest.getPath(), dir.getPath() + "/");
        try {
            d.start();
            d.join(10000);
            assertFalse(d.isAlive());
            assertEquals(100, d.getPercntInt());
            assertTrue(Arrays.equals(body, Files.readAllBytes(dest.toPath())));
        } finally {
            d.stopRun();
            srv.stop(0);
        }
    }

    /** While a place's package downloads, another data type of that place still runs and tells its listener
     * (place 999 is not on the server: an error). */
    @Test
    public void anotherDataTypeOfAPlaceRunsWhileItsPackageDownloads() throws Exception {
        TestServer.ensureStarted();
        AppTestSupport.startApp();
        final AtomicInteger told = new AtomicInteger();
        DataDownObject running = new DataDownObject();
        running.id = 999;
        running.type = 2;
        running.datatype = DataDownTool.data_type_all_zip;
        assertTrue(DataDownloadRunnable.addcurrentTask(running));
        try {
            new DataDownloadRunnable(999, 2, 0, new DataDownloadRunnable.OnDownloadListener() {
                @Override
                public void onDownloadError(int tourId, int tourType) {
                    told.incrementAndGet();
                }

                @Override
                public void onDownloadFinish(int tourId, int tourType) {
                    told.incrementAndGet();
                }
            }).run();
            assertEquals(1, told.get());
        } finally {
            DataDownloadRunnable.deleteTask(running);
        }
    }

    /** A voice package's Chinese folder and file names are kept as the zip reader gives them. */
    @Test
    public void unzippedNamesKeepTheirChineseCharacters() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip");
        File f = ApkXFInstaller.getRealFileName(base.getPath(), "音频/景点.mp3");
        assertEquals(new File(new File(base, "音频"), "景点.mp3"), f);
        assertTrue(new File(base, "音频").isDirectory());
    }

    // ------------------------------------------------------------------

    private static MainActivity startAppWithItsService() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = startAppWithoutPackages();
        runStartedServices();
        return main;
    }

    /** Starts the app; the AudioTour folder is static, so an earlier test's packages are removed first. */
    private static MainActivity startAppWithoutPackages() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        removePackageFiles();
        return main;
    }

    private static void removePackageFiles() {
        for (String f : PACKAGE_FILES) {
            new File(DefinitionAdv.AUDIOTOUR_PATH, f).delete();
        }
        File[] cache = new File(DefinitionAdv.AUDIOTOUR_PATH, "download").listFiles();
        for (int i = 0; cache != null && i < cache.length; i++) {
            cache[i].delete();
        }
    }

    private static RouteFragment routeFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RouteFragment) return (RouteFragment) f;
        }
        return null;
    }

    /** The host runs the services the app asked to start (MainActivity.onCreate starts DownloadService). */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent svc;
        while ((svc = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(svc.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, svc).create().startCommand(0, 1);
            }
        }
        AppTestSupport.settle(200);
    }

    private static void clickDrawerDownload(MainActivity main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(R.id.menu_my_download, 0);
        AppTestSupport.settle(300);
    }

    /** Drawer "my download", confirm, then accept the mobile-data warning (Robolectric's network is mobile). */
    private static Intent downloadFromDrawer(MainActivity main) {
        clickDrawerDownload(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(300);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void seed(int part, byte[] head, long length) throws Exception {
        File dir = new File(DefinitionAdv.AUDIOTOUR_PATH + "download/");
        dir.mkdirs();
        File f = new File(dir, "2_301_" + part + ".zip");
        FileOutputStream os = new FileOutputStream(f);
        os.write(head);
        os.close();
        os = new FileOutputStream(f.getPath() + ".cfg");
        os.write(String.format("file=%s\r\npath=%s\r\nlength=%d\r\nnow=%d", f, dir, length, head.length).getBytes());
        os.close();
        ContentValues v = new ContentValues();
        v.put("tour_id", 301);
        v.put("tour_type", 2);
        v.put("tour_name", "颐和园");
        v.put("data_type", part);
        v.put("status", DownloadService.STATUS_DOWNLOADING);
        v.put("length", length);
        v.put("sort_id", 1);
        v.put("download_time", System.currentTimeMillis());
        DownloadService.getSQLiteDatabase().insert("download", null, v);
    }

    private static void unzip(byte[] zip, File dir) throws Exception {
        java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip));
        for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
            File f = new File(dir, e.getName());
            if (e.isDirectory()) {
                f.mkdirs();
                continue;
            }
            f.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(f);
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) os.write(b, 0, n);
            os.close();
        }
        in.close();
    }

    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
