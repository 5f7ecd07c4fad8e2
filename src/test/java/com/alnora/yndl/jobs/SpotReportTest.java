package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.data.CalibObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.spotrectification.AddSpotDescActivity;
import com.alnora.yndl.spotrectification.AddSpotImageActivity;
import com.alnora.yndl.spotrectification.AddSpotLocationRangeActivity;
import com.alnora.yndl.spotrectification.AddSpotNameTypeActivity;
import com.alnora.yndl.spotrectification.SpotLocationErrorActivity;
import com.alnora.yndl.spotrectification.SpotOtherErrorActivity;
import com.alnora.yndl.spotrectification.SpotRangeErrorActivity;
import com.alnora.yndl.total.MainActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Spot error reports, kept on the device and uploaded to the server at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SpotReportTest {

    private static final String NOTE = DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE;

    @Test
    public void spotErrorReportedOnTheMapIsUploadedAtTheNextStart() throws Exception {
        TestServer.ensureStarted();
        NewGuidMapActivity_SdkMapNew map = FootprintTest.openMap();
        SpotOtherErrorActivity report = openReport(map, "长廊");
        ((EditText) report.findViewById(R.id.et_text)).setText("The corridor is closed for repairs.");
        report.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        assertTrue(report.isFinishing());
        File kept = new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH + "200402/" + NOTE);
        CalibObject saved = new CalibObject(kept.getPath());
        assertEquals(200402, saved.getTourid());
        assertEquals("The corridor is closed for repairs.", saved.getOthernote());

        // the next start offers the upload; it goes to the server (tourUpload/check + upload)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle(1500);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(4000);
        assertFalse(new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH).exists());
        assertFalse(TestServer.received("myzip.zip").isEmpty());
    }

    @Test
    public void reportRules_emptyOrUnchangedTextNotKept_noNetworkNoReport_declinedUploadWaits() throws Exception {
        TestServer.ensureStarted();
        NewGuidMapActivity_SdkMapNew map = FootprintTest.openMap();
        SpotOtherErrorActivity report = openReport(map, "十七孔桥");
        File kept = new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH + "200403/" + NOTE);
        EditText text = (EditText) report.findViewById(R.id.et_text);
        // the spot's own description unchanged: nothing to report
        report.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        assertFalse(report.isFinishing());
        assertFalse(kept.exists());
        // an empty text
        text.setText("  ");
        report.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        assertEquals(report.getString(R.string.txt_other_not_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        assertFalse(kept.exists());
        // a real change is kept
        text.setText("Seventeen arches, not sixteen.");
        report.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        assertTrue(kept.exists());
        // a range that is no whole number of metres is not taken
        clickSpot(map, "长廊");
        map.findViewById(R.id.btn_calib).performClick();
        AppTestSupport.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_range).performClick();
        SpotRangeErrorActivity range = Robolectric.buildActivity(SpotRangeErrorActivity.class,
                FootprintTest.started(map, SpotRangeErrorActivity.class)).setup().get();
        ((RadioButton) range.findViewById(R.id.rb_input_scope)).setChecked(true);
        ((EditText) range.findViewById(R.id.et_scope)).setText("12.5");
        range.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        assertEquals(range.getString(R.string.txt_range_not_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(range.isFinishing());

        // declining the upload at the next start keeps the report for later
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plus_negative).performClick();
        AppTestSupport.settle(1000);
        assertTrue(kept.exists());

        // without network the map offers no report
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        Dialog before = ShadowDialog.getLatestDialog();
        clickSpot(map, "长廊");
        map.findViewById(R.id.btn_calib).performClick();
        AppTestSupport.settle(300);
        assertEquals(map.getString(R.string.txt_network_status_info), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void wrongSpotLocationReportedOnTheMapKeepsTheEnteredPositionForUpload() throws Exception {
        TestServer.ensureStarted();
        NewGuidMapActivity_SdkMapNew map = FootprintTest.openMap();
        clickSpot(map, "长廊");
        map.findViewById(R.id.btn_calib).performClick();
        AppTestSupport.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_location).performClick();
        SpotLocationErrorActivity report = Robolectric.buildActivity(SpotLocationErrorActivity.class,
                FootprintTest.started(map, SpotLocationErrorActivity.class)).setup().get();
        ((EditText) report.findViewById(R.id.et_lat)).setText("39.997100");
        ((EditText) report.findViewById(R.id.et_lng)).setText("116.268900");
        report.findViewById(R.id.btn_submit).performClick();
        assertTrue(report.isFinishing());
        File kept = new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH + "200402/"
                + DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
        CalibObject saved = new CalibObject(kept.getPath());
        assertEquals(200402, saved.getTourid());
        assertEquals(39.9971, saved.getLat(), 1e-6);
        assertEquals(116.2689, saved.getLng(), 1e-6);
    }

    @Test
    public void newSpotAddedThroughTheWizardIsKeptWithItsPhotoForUpload() throws Exception {
        TestServer.ensureStarted();
        NewGuidMapActivity_SdkMapNew map = FootprintTest.openMap();
        FootprintTest.walk(map, 39.9985, 3);
        // map settings: "add a new spot"
        map.findViewById(R.id.btn_all_setting).performClick();
        map.guideSettingPopupwindow.getContentView().findViewById(R.id.tv_add_newspot).performClick();

        AddSpotNameTypeActivity step1 = Robolectric.buildActivity(AddSpotNameTypeActivity.class,
                FootprintTest.started(map, AddSpotNameTypeActivity.class)).setup().get();
        ((EditText) step1.findViewById(R.id.et_spot_name)).setText("Tea house");
        step1.findViewById(R.id.btn_next).performClick();

        AddSpotLocationRangeActivity step2 = Robolectric.buildActivity(AddSpotLocationRangeActivity.class,
                FootprintTest.started(step1, AddSpotLocationRangeActivity.class)).setup().get();
        // the place defaults to where the visitor stands
        double lat = Double.parseDouble(((EditText) step2.findViewById(R.id.et_lat)).getText().toString());
        assertEquals(39.9993, lat, 0.003);
        ((EditText) step2.findViewById(R.id.et_range)).setText("40");
        step2.findViewById(R.id.btn_next).performClick();

        // step 3 opens the camera at once; one photo
        AddSpotImageActivity step3 = Robolectric.buildActivity(AddSpotImageActivity.class,
                FootprintTest.started(step2, AddSpotImageActivity.class)).setup().get();
        ShadowActivity.IntentForResult shot = FootprintTest.nextCamera(step3);
        FootprintTest.takePhoto(shot);
        shadowOf(step3).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppTestSupport.settle(500);
        step3.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();

        AddSpotDescActivity step4 = Robolectric.buildActivity(AddSpotDescActivity.class,
                FootprintTest.started(step3, AddSpotDescActivity.class)).setup().get();
        AppTestSupport.settle(1000); // the screen brings up the keyboard after 300 ms
        ((EditText) step4.findViewById(R.id.et_text)).setText("Green tea by the lake.");
        step4.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
        assertTrue(step4.isFinishing());

        File[] kept = new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH).listFiles();
        assertEquals(1, kept.length);
        CalibObject spot = new CalibObject(new File(kept[0], NOTE).getPath());
        assertEquals("Tea house", spot.getName());
        assertEquals("Green tea by the lake.", spot.getOthernote());
        assertEquals(lat, spot.getLat(), 1e-6);
        assertEquals(40, spot.getRadius(), 1e-6);
        assertEquals(1, spot.getImgList().size());
        assertTrue(new File(kept[0], spot.getImgList().get(0)).exists());
    }

    /** A spot's marker on the map, its "correct" button, then "spot information is wrong". */
    static SpotOtherErrorActivity openReport(NewGuidMapActivity_SdkMapNew map, String spot) {
        clickSpot(map, spot);
        map.findViewById(R.id.btn_calib).performClick();
        AppTestSupport.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_info).performClick();
        return Robolectric.buildActivity(SpotOtherErrorActivity.class,
                FootprintTest.started(map, SpotOtherErrorActivity.class)).setup().get();
    }

    static void clickSpot(NewGuidMapActivity_SdkMapNew map, String name) {
        AMap amap = ((MapView) map.findViewById(R.id.amap_fragment)).getMap();
        for (Marker m : amap.getMarkers()) {
            if (m.getObject() instanceof ITourData && name.equals(((ITourData) m.getObject()).getTourName())) {
                amap.performMarkerClick(m);
                AppTestSupport.settle(1500);
                return;
            }
        }
        throw new AssertionError("no marker " + name);
    }
}
