package com.alnora.yndl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.alnora.yndl.AppTestSupport;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.TestServer;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.user.ForgetPwdActivity;
import com.alnora.yndl.total.user.LoginActivity;
import com.alnora.yndl.total.user.ModifyInfomationActivity;
import com.alnora.yndl.total.user.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import cn.smssdk.SMSSDK;

/** Log in, register with the SMS code, forgotten password, and the profile (nickname, avatar, log out). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Types into a field as the user does: the field takes the focus first. */
    static void type(Activity a, int tilId, String text) {
        EditText field = ((TextInputLayout) a.findViewById(tilId)).getEditText();
        field.requestFocus();
        field.setText(text);
    }

    static String error(Activity a, int tilId) {
        CharSequence e = ((TextInputLayout) a.findViewById(tilId)).getError();
        return e == null ? null : e.toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.settle(1500);
    }

    static LoginActivity openLogin(Activity from) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(from, LoginActivity.class)).setup().get();
    }

    /** LoginActivity → RegisterActivity: phone, "get code", the code the SMS brought, password, "register". */
    static RegisterActivity register(LoginActivity login, String phone, String pwd) {
        click(login, R.id.ll_register);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reg, R.id.til_mobile, phone);
        click(reg, R.id.btn_getcode);
        type(reg, R.id.til_code, SMSSDK.sentCode(phone));
        type(reg, R.id.til_pwd, pwd);
        click(reg, R.id.btn_register);
        return reg;
    }

    /** Registers a new account from the login screen; the app is then logged in as it. */
    static void signUp(Activity from, String phone, String pwd) {
        register(openLogin(from), phone, pwd);
        assertEquals(phone, MyApp.getInstance().getUserObject().getUser_phone());
    }

    static void login(LoginActivity login, String phone, String pwd) {
        type(login, R.id.til_mobile, phone);
        type(login, R.id.til_pwd, pwd);
        click(login, R.id.btn_login);
    }

    static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registerLogInAndResetTheForgottenPassword() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String phone = "13900000001";
        LoginActivity login = openLogin(main);
        RegisterActivity reg = register(login, phone, "secret1");
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        UserObject user = MyApp.getInstance().getUserObject();
        assertEquals(phone, user.getUser_phone());
        assertEquals(MD5Util.getStringMd5(phone + "secret1"), user.getPw());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        MyApp.getInstance().deleteUserData();
        login = openLogin(main);
        click(login, R.id.ll_forget_pwd);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forget.findViewById(R.id.et_phone)).setText(phone);
        click(forget, R.id.btn_getcode);
        ((EditText) forget.findViewById(R.id.et_code)).setText(SMSSDK.sentCode(phone));
        click(forget, R.id.btn_submit);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_two).getVisibility());
        ((EditText) forget.findViewById(R.id.et_pwd)).setText("newpass1");
        click(forget, R.id.btn_finish);
        assertEquals(s(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        login(login, phone, "newpass1");
        assertTrue(login.isFinishing());
        assertEquals(MD5Util.getStringMd5(phone + "newpass1"), MyApp.getInstance().getUserObject().getPw());
    }

    @Test
    public void accountRulesRefuseWrongCodesPasswordsAndPhones() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String phone = "13900000002";
        signUp(main, phone, "secret1");
        MyApp.getInstance().deleteUserData();

        // registering again: the phone is taken, no code is asked for
        LoginActivity login = openLogin(main);
        click(login, R.id.ll_register);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reg, R.id.til_mobile, phone);
        click(reg, R.id.btn_getcode);
        assertEquals(s(R.string.phone_registered), error(reg, R.id.til_mobile));
        // a wrong SMS code is refused by the server
        type(reg, R.id.til_mobile, "13900000003");
        type(reg, R.id.til_code, "0000");
        type(reg, R.id.til_pwd, "secret1");
        click(reg, R.id.btn_register);
        assertEquals(s(R.string.press_vaild_code), error(reg, R.id.til_code));
        assertFalse(reg.isFinishing());
        assertFalse(MyApp.getInstance().isLogin());

        // logging in: unknown phone, wrong password
        login(login, "13900000004", "secret1");
        assertEquals(s(R.string.login_mobile_not_registered), error(login, R.id.til_mobile));
        login(login, phone, "secret2");
        assertEquals(s(R.string.press_vaild_pwd), error(login, R.id.til_pwd));
        assertFalse(login.isFinishing());
        assertFalse(MyApp.getInstance().isLogin());

        // forgotten password: unknown phone gets no code; a wrong code does not open step 2
        click(login, R.id.ll_forget_pwd);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forget.findViewById(R.id.et_phone)).setText("13900000005");
        click(forget, R.id.btn_getcode);
        assertEquals(s(R.string.phone_not_regist), ShadowToast.getTextOfLatestToast());
        assertNull(SMSSDK.sentCode("13900000005"));
        ((EditText) forget.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) forget.findViewById(R.id.et_code)).setText("0000");
        click(forget, R.id.btn_submit);
        assertEquals(s(R.string.press_vaild_code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.ll_two).getVisibility());
        login(login, phone, "secret1");
        assertTrue(login.isFinishing());
    }

    private static ModifyInfomationActivity openProfile(MainActivity main) {
        main.findViewById(R.id.ll_modify).performClick();
        Intent toModify = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyInfomationActivity.class.getName(), toModify.getComponent().getClassName());
        return Robolectric.buildActivity(ModifyInfomationActivity.class, toModify).setup().get();
    }

    private static void confirm(Activity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        AppTestSupport.settle(2000);
    }

    @Test
    public void editNicknameAndAvatarThenLogOut() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String phone = "13900000011";
        signUp(main, phone, "secret1");
        ModifyInfomationActivity mod = openProfile(main);
        assertEquals(phone, ((EditText) mod.findViewById(R.id.et_user_name)).getText().toString());
        ((EditText) mod.findViewById(R.id.et_user_name)).setText("Wanderer");

        // avatar: album → the picture chosen → the system crop writes the output file → shown, uploaded on OK
        click(mod, R.id.iv_head_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_album).performClick();
        Intent toAlbum = shadowOf(mod).getNextStartedActivity();
        File pic = new File(mod.getCacheDir(), "pick.jpg");
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Bundle picked = new Bundle();
        picked.putStringArrayList("list", new ArrayList<String>(Collections.singletonList(pic.getPath())));
        shadowOf(mod).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtras(picked));
        Intent crop = shadowOf(mod).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.copy(pic.toPath(), cropped.toPath());
        shadowOf(mod).receiveResult(crop, Activity.RESULT_OK, new Intent());
        confirm(mod);

        assertTrue(mod.isFinishing());
        assertEquals(ModifyInfomationActivity.RESULT_MODIFY_IMAGE_OK, shadowOf(mod).getResultCode());
        assertEquals(String.format(s(R.string.modify_xx_success), s(R.string.alias) + "、" + s(R.string.headimage)),
                ShadowToast.getTextOfLatestToast());
        UserObject user = MyApp.getInstance().getUserObject();
        assertEquals("Wanderer", user.getUser_name());
        String relogin = new ConnectServerObject().useMobileLogin(phone, user.getPw(), "d").getRaw();
        assertTrue(relogin, relogin.contains("\"user_name\":\"Wanderer\"") && relogin.contains("head.jpg"));

        mod = openProfile(main);
        click(mod, R.id.ll_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(500);
        assertTrue(mod.isFinishing());
        assertFalse(MyApp.getInstance().isLogin());
    }

    @Test
    public void nicknameChangeFailsOfflineAndWithAStalePassword() throws Exception {
        TestServer.ensureStarted();
        MainActivity main = AppTestSupport.startApp();
        String phone = "13900000012";
        signUp(main, phone, "secret1");
        ModifyInfomationActivity mod = openProfile(main);
        networkOff();
        ((EditText) mod.findViewById(R.id.et_user_name)).setText("Offline");
        confirm(mod);
        assertEquals(s(R.string.modify_network_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, MyApp.getInstance().getUserObject().getUser_name());

        // the password was reset on another phone: the stored one no longer passes
        new ConnectServerObject().resetPw(phone, "86", MD5Util.getStringMd5(phone + "other1"), SMSSDK.sentCode(phone));
        mod = openProfile(main);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((EditText) mod.findViewById(R.id.et_user_name)).setText("Stale");
        confirm(mod);
        assertEquals(String.format(s(R.string.modify_xx_failed), s(R.string.alias)), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, MyApp.getInstance().getUserObject().getUser_name());
        assertFalse(mod.isFinishing());
    }
}
