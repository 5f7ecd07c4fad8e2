package com.alnora.yndl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.XMEnDecrypt;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.ModelCityObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/** The core: the app's start loads the bundled sample scenic area; the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Before
    public void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void startUnpacksAndLoadsTheSampleSceneAndGoesOnToTheMainScreen() throws Exception {
        Intent next = AppTestSupport.startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ITourData main = MyApp.getInstance().getMainTourData("CoreTest");
        assertTrue(main instanceof SceneObject);
        assertEquals(301, main.getId());
        assertEquals(2, main.getTourType());
        assertEquals("颐和园", main.getTourName());
        List<SpotPlace> spots = ((SceneObject) main).getSpotList();
        assertEquals(3, spots.size());
        SpotPlace first = spots.get(0);
        assertEquals("佛香阁", first.getTourName());
        assertEquals(39.9998, first.getTourLat(), 1e-6);
        assertEquals(116.273, first.getTourLng(), 1e-6);
        assertEquals(1, first.getTourDataType());
        // the scene's area holds its spots and not a far place
        assertTrue(main.inScene(new GeoCoordinate(first.getTourLat(), first.getTourLng())));
        assertFalse(main.inScene(new GeoCoordinate(31.2304, 121.4737)));
    }

    @Test
    public void encryptedDataDecryptsToItsTextAndPlainDataPassesUnchanged() throws Exception {
        String text = "<root><name>颐和园</name></root>";
        byte[] encrypted = XMEnDecrypt.XMEncryptString(text.getBytes("UTF-8"));
        assertFalse(new String(encrypted, "ISO-8859-1").contains("root"));
        assertEquals(text, read(XMEnDecrypt.XMDecrypt(new ByteArrayInputStream(encrypted))));
        assertEquals(text, read(XMEnDecrypt.XMDecrypt(new ByteArrayInputStream(text.getBytes("UTF-8")))));

        File plain = File.createTempFile("plain", ".xml");
        FileOutputStream out = new FileOutputStream(plain);
        out.write(text.getBytes("UTF-8"));
        out.close();
        File enc = new File(plain.getPath() + ".enc");
        File back = new File(plain.getPath() + ".back");
        assertTrue(XMEnDecrypt.XMEncryptFile(plain.getPath(), enc.getPath()));
        assertTrue(XMEnDecrypt.XMDecryptFile(enc.getPath(), back.getPath()));
        assertEquals(text, XMEnDecrypt.XMDecrypts(back.getPath()));
        assertEquals(text, XMEnDecrypt.XMDecrypts(enc.getPath()));
    }

    @Test
    public void bothDistanceRulesAgree() {
        // two spots of the sample area, and Beijing to Shanghai
        double near = LocalLocationService.compDist(39.9998, 116.273, 39.9985, 116.275);
        assertEquals(LocalLocationService.getDistance(39.9998, 116.273, 39.9985, 116.275), near, near * 0.01);
        assertEquals(222, near, 10);
        assertEquals(0, LocalLocationService.compDist(39.992, 116.275, 39.992, 116.275), 0.001); // one point, not NaN
        double far = LocalLocationService.compDist(39.9042, 116.4074, 31.2304, 121.4737);
        assertEquals(1068000, far, 15000);
    }

    @Test
    public void aMalformedReplyDropsOnlyTheBrokenItem() throws Exception {
        JSONArray reply = new JSONArray("[{\"name\":\"北京\",\"city_id\":\"201\",\"place\":\"0\",\"score\":\"90\","
                + "\"collect_num\":\"1\",\"to_num\":\"2\",\"thumb_file_id\":\"7\",\"thumb_file_md5\":\"ab\"},"
                + "{\"name\":\"broken\"}]");
        List<ModelCityObject> cities = DecodeJSONObject.decodeCityObject(reply);
        assertEquals(1, cities.size());
        assertTrue(DecodeJSONObject.decodeCityObject(new JSONArray("[{}]")).isEmpty());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
