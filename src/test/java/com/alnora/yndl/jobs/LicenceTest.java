package com.alnora.yndl.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.LoginByCodeActivity;
import com.alnora.yndl.pay.LoginByPhoneCompareActivity;
import com.alnora.yndl.pay.PayMethodSelectGroupActivity;
import com.alnora.yndl.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.util.GuideManager;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Payment and licence activation; the stand-ins refuse or cancel every activation and payment. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String desc(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_plus_desc)).getText().toString();
    }

    private static SharedPreferences myinfo() {
        return MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
    }

    private static void assertTrial(Context c) {
        assertTrue(OtherAppUtil.isTrialApp(c));
        assertEquals("", myinfo().getString("localkey", ""));
    }

    @Test
    public void tourButtonOffersCodeEntryAndTheRefusedCodeKeepsTheAppTrial() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        assertTrial(main); // the start's activation check was refused
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        main.findViewById(R.id.view_go_to_tour).performClick(); // a trial needs the network
        assertEquals(main.getString(R.string.no_network_trial_mode), desc(dialog()));
        dialog().dismiss();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        main.findViewById(R.id.view_go_to_tour).performClick();
        AppTestSupport.settle(1500);
        assertEquals(main.getString(R.string.txt_appsimulation), desc(dialog()));
        dialog().findViewById(R.id.dialog_plus_positive).performClick(); // guide, not simulator
        assertEquals(main.getString(R.string.txt_audioplay_ttsplay_desc)
                .replace("xxxx", main.getString(R.string.maxaudioplay)), desc(dialog()));
        dialog().findViewById(R.id.dialog_plus_negative).performClick(); // order code
        Dialog d = dialog();
        assertTrue(desc(d).startsWith(main.getString(R.string.txt_order_desc_order)));
        EditText input = (EditText) d.findViewById(R.id.dialog_plus_input);

        input.setText("12345");
        d.findViewById(R.id.dialog_plus_positive).performClick();
        assertEquals(main.getString(R.string.txt_code_empty), desc(d));
        input.setText("ABCDEFGHIJK");
        d.findViewById(R.id.dialog_plus_positive).performClick();
        assertEquals(main.getString(R.string.txt_msg_phone_not_number), desc(d));

        input.setText("ABCD1234");
        d.findViewById(R.id.dialog_plus_positive).performClick();
        AppTestSupport.settle(1500);
        assertEquals(main.getString(R.string.txt_code_wrong), desc(d)); // the server refuses the code
        assertTrial(main);
        assertTrue(d.isShowing());

        input.setText("13912345678");
        d.findViewById(R.id.dialog_plus_positive).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginByPhoneCompareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13912345678", OtherAppUtil.getLocalPhone());
    }

    @Test
    public void codeMenuLeadsToPhoneLoginAndTheCancelledAlipayPaymentGivesNoLicence() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_code));
        assertEquals(LoginByCodeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        OtherAppUtil.setLocalPhone("13900000617");
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_code));
        AppTestSupport.settle(1500); // the server has no codes for this phone (501)
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginByCodeActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginByCodeActivity login = Robolectric.buildActivity(LoginByCodeActivity.class, toLogin).setup().get();
        login.findViewById(R.id.btn_send_verify_code).performClick(); // to the phone filled in
        ((EditText) login.findViewById(R.id.et_verify_code)).setText("0000");
        login.findViewById(R.id.btn_next_step).performClick();
        AppTestSupport.settle(1500);
        assertEquals(login.getString(R.string.press_vaild_code), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(SMSSDK.sentCode("13900000617"));
        login.findViewById(R.id.btn_next_step).performClick();
        AppTestSupport.settle(1500); // the right code: no licence codes for the phone, so on to buying
        Intent pay = shadowOf(login).getNextStartedActivity();
        assertEquals(PayMethodSelectGroupActivity.class.getName(), pay.getComponent().getClassName());
        PayMethodSelectGroupActivity screen = Robolectric.buildActivity(PayMethodSelectGroupActivity.class, pay)
                .setup().get();
        AppTestSupport.settle(1500);
        RecyclerView products = (RecyclerView) screen.findViewById(R.id.rvproduct);
        assertEquals(2, products.getAdapter().getItemCount()); // the server's two products
        RecyclerView methods = (RecyclerView) screen.findViewById(R.id.rvpaymethod);
        methods.measure(0, 0);
        methods.layout(0, 0, 1000, 1000);
        methods.getChildAt(0).performClick(); // Alipay
        AppTestSupport.settle(1000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast()); // cancelled
        assertTrial(screen);
    }

    @Test
    public void googleBillingActivatesOnlyForAnOwnedPurchase() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        try {
            main.activateVerify_google_list(main); // nothing bought: falls back to the server, which refuses
            AppTestSupport.settle(1500);
            assertTrial(main);
            Intent buy = new Intent(main, PayMethodSelectGroupForGoogleActivity.class)
                    .putExtra("phone", "").putExtra("strOrderString", "");
            Robolectric.buildActivity(PayMethodSelectGroupForGoogleActivity.class, buy).setup();
            AppTestSupport.settle(500); // the purchase flow ends cancelled
            assertTrial(main);

            IabHelper.addTestPurchase(new Purchase(main.getPackageName(), System.currentTimeMillis(), ""));
            main.activateVerify_google_list(main);
            AppTestSupport.settle(1000);
            assertFalse(OtherAppUtil.isTrialApp(main)); // empty productgroup: 99999 days
            assertTrue(OtherAppUtil.isInfinitePeriod());
        } finally {
            IabHelper.clearTestData();
        }
    }

    @Test
    public void expiryKeyAndQuotaRules() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String rightKey = OtherAppUtil.getVeryfyKey(main);

        OtherAppUtil.setExpireDateByDays(30);
        assertEquals(rightKey, myinfo().getString("localkey", ""));
        assertFalse(OtherAppUtil.isTrialApp(main));
        assertFalse(OtherAppUtil.isInfinitePeriod());
        OtherAppUtil.setExpireDate(System.currentTimeMillis() - 60000); // expiry in the past
        assertTrue(OtherAppUtil.isTrialApp(main));
        OtherAppUtil.setExpireDate(-1); // -1 with the right key: full
        assertFalse(OtherAppUtil.isTrialApp(main));
        myinfo().edit().putString("localkey", "0123456789abcdef0123456789abcdef").commit(); // wrong key
        assertTrue(OtherAppUtil.isTrialApp(main));
        OtherAppUtil.setExpireDateByDays(-99999); // refused: key removed, expiry -1
        assertEquals(-1, OtherAppUtil.getExpiredDate());
        assertTrue(OtherAppUtil.isTrialApp(main));
        OtherAppUtil.setExpireDateByDays(99999);
        assertTrue(OtherAppUtil.isInfinitePeriod());
        OtherAppUtil.setExpireDateByDays(-1);
        assertTrue(OtherAppUtil.isTrialApp(main));

        GuideManager.getInstance().destroyParam(); // out of the guide, not the simulator (static state)
        int max = OtherAppUtil.getMaxaudioplay();
        String md5 = OtherAppUtil.getAudioMd5("http://example/a.mp3");
        OtherAppUtil.setAudioCount(max);
        assertTrue(OtherAppUtil.isAudioPlayable());
        assertTrue(OtherAppUtil.isPlayTrueVoiceByMd5(md5)); // quota used up: a new audio is blocked
        OtherAppUtil.setAudioCount(max + 1);
        assertFalse(OtherAppUtil.isAudioPlayable());
        OtherAppUtil.setAudioCount(max - 1);
        assertFalse(OtherAppUtil.isPlayTrueVoiceByMd5(md5));
        OtherAppUtil.setAudioCount(max + 1);
        OtherAppUtil.setExpireDateByDays(30); // full: no quota
        assertTrue(OtherAppUtil.isAudioPlayable());
        assertFalse(OtherAppUtil.isPlayTrueVoiceByMd5(md5));
    }
}
