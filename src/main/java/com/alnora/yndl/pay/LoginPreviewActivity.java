/*
 * Screen that takes a phone number, shows it grouped as "xxx xxxx xxxx", and sends the user on to
 * the next screen. The next-step button compares the typed number, with spaces removed, against
 * the phone read from OtherAppUtil. A match opens PayMethodSelectGroupActivity with that phone.
 * Otherwise the new number is stored and LoginByCodeActivity opens. Three request paths share one
 * progress dialog: verifyUserAcct checks a code and picks a screen from the returned code list,
 * while submitToVerifyCode checks an SMS code and on success hands over to updateMyAccount, whose
 * callback closes the dialog. A Handler-driven countdown relabels the send-code button once a
 * second.
 */
package com.alnora.yndl.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.SMSData;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.object.SerialNumberObject;
import com.alnora.yndl.pay.util.DataUtil;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.user.RegisterActivity;
import com.alnora.yndl.total.user.ResetPwAsyncTask;
import com.alnora.yndl.total.user.SMSVerifyAsyncTask;
import com.alnora.yndl.total.widget.CloseView;
import com.alnora.yndl.total.widget.DialogPlus;
import com.mob.MobSDK;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as click listener for both clear views and both buttons; onClick dispatches on the
 * view id.
 */
public class LoginPreviewActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private String TAG = "VerifyCodeLoginActivity";
    private EditText et_phone,et_verify_code;
    private CloseView close_view_number,close_view_verify_code;
    private Button btn_send_verify_code, btn_next_step;

    /**
     * Country code and SMS credentials held as statics; the request methods below pass
     * RegisterActivity's locateCode and appkey rather than these fields.
     */
    public static int locateCode = 86;
    private EventHandler eventHandler;
    public static String appkey = SMSData.getSMSAppKey();//注册短信的appkey
    public static String appSecrect = SMSData.getSMSAppSecrect();//注册短信的appsecrect
    private DialogPlus submitProgressDialog;
    /**
     * Filled from OtherAppUtil in onCreate and compared with the typed number in onClick to choose
     * the next screen.
     */
    private String strLocalPhone = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.txt_phone_number_preview));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs before any views are bound; see initSmsSdk for what it registers.
        initSmsSdk();
        MyApp.saveLog("location 1", "error.log");
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        close_view_number.setVisibility(View.INVISIBLE);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text hides the clear button and skips both the regrouping and the
                // send-button check.
                if (charSequence == null || charSequence.length() == 0) {
                    close_view_number.setVisibility(View.INVISIBLE);
                } else {
                    close_view_number.setVisibility(View.VISIBLE);
                    // Reformat the number as "xxx xxxx xxxx", keeping the cursor in place
                    StringBuilder builder = new StringBuilder();
                    // Spaces are dropped except at indices 3 and 8, and a space is inserted before
                    // the 4th and 9th kept characters, so digits group 3-4-4. Example: after
                    // typing the fourth digit, "1381" rebuilds as "138 1".
                    for (int i3 = 0; i3 < charSequence.length(); i3++) {
                        if (i3 != 3 && i3 != 8 && charSequence.charAt(i3) == ' ') {
                            continue;
                        } else {
                            builder.append(charSequence.charAt(i3));
                            if ((builder.length() == 4 || builder.length() == 9)) {
                                if (builder.charAt(builder.length() - 1) != ' ') {
                                    builder.insert(builder.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    // Rewrites only when the grouping changed. setText re-enters this method, and
                    // on that pass "138 1" rebuilds to itself, so the re-entry stops here.
                    if (!builder.toString().equals(charSequence.toString())) {
                        // Here i is the change start and i1 the number of characters removed. For
                        // "1381" with i=3 and i1=0, index starts at 4, builder.charAt(3) is the
                        // inserted space, and index becomes 5, the end of "138 1". A one-character
                        // delete (i1 == 1) moves the cursor back instead.
                        int index = i + 1;
                        if (builder.charAt(i) == ' ') {
                            if (i1 == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (i1 == 1) {
                                index--;
                            }
                        }
                        et_phone.setText(builder.toString());
                        et_phone.setSelection(index);
                    }
                    MyApp.saveLog("location 2", "error.log");
                    // getLength counts digits only, so the spaces added by grouping do not count
                    // toward the 9 characters needed to enable the send-code button.
                    int iMinLen = 9;
                    if (getLength(charSequence+"") >= iMinLen) {
                        btn_send_verify_code.setEnabled(true);
                        Log.e(TAG,"btn_send_verify_code.setEnabled(true)");
                    } else {
                        btn_send_verify_code.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }


        });
        // Looked up before any setText on et_phone, because the phone watcher dereferences this
        // button as soon as text is set.
        btn_send_verify_code = (Button) findViewById(R.id.btn_send_verify_code);
        btn_send_verify_code.setOnClickListener(this);
        // Starts disabled; the phone watcher enables it once 9 or more non-space characters are
        // present.
        btn_send_verify_code.setEnabled(false);
        Log.e(TAG,"btn_send_verify_code.setEnabled(false)");
        MyApp.saveLog("location 5", "error.log");
        close_view_verify_code = (CloseView) findViewById(R.id.close_view_verify_code);
        close_view_verify_code.setX_color(Color.WHITE);
        close_view_verify_code.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_verify_code.setOnClickListener(this);
        close_view_verify_code.setVisibility(View.INVISIBLE);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the clear button's visibility; the code field is not regrouped.
                if (s == null || s.length() == 0) {
                    if (close_view_verify_code.getVisibility() == View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (close_view_verify_code.getVisibility() != View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        MyApp.saveLog("location 6", "error.log");
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        btn_next_step.setEnabled(true);
        MyApp.saveLog("location 7", "error.log");
        // Pre-fills the stored phone. This setText runs the phone watcher, which groups the number
        // and may enable the send-code button.
        strLocalPhone = OtherAppUtil.getLocalPhone();
        if(!strLocalPhone.equals("")){
            et_phone.setText(strLocalPhone);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_view_number:{
                Log.e(TAG, "close_view_number called");
                et_phone.setText(null);
            }
            break;
            case R.id.btn_send_verify_code:
                break;
            case R.id.btn_next_step:
                // Strips the display spaces so the comparison and the stored value are digits
                // only, e.g. "138 1234 5678" becomes "13812345678".
                String strInputPhone = et_phone.getText().toString().trim().replaceAll(" ", "");
                if(strLocalPhone.equals(strInputPhone.trim())){
                    Intent intentPreview = new Intent(LoginPreviewActivity.this,PayMethodSelectGroupActivity.class);
                    intentPreview.putExtra("phone",strInputPhone);
                    startActivity(intentPreview);
                }else{
                    // Saves the new number through OtherAppUtil; unlike the matching branch, this
                    // intent carries no phone extra.
                    OtherAppUtil.setLocalPhone(strInputPhone);
                    Intent intentPreview = new Intent(LoginPreviewActivity.this,LoginByCodeActivity.class);
                    startActivity(intentPreview);
                }
                Log.e(TAG, "btn_next_step called");
                // Both branches finish this activity, so pressing back on the next screen does not
                // return here.
                finish();
                break;
            case R.id.close_view_verify_code:
                et_verify_code.setText(null);
                break;
            default:
                break;
        }

    }
    /**
     * Counts characters other than the plain space ' '; for example, "138 1234" gives 7.
     */
    private int getLength(String strInput){
        int iLen = 0;
        for(int i=0;i<strInput.length();i++){
            char ch = strInput.charAt(i);
            if(ch!=' '){
                iLen++;
            }
        }
        return iLen;
    }

    /**
     * Each message runs one countdown step, and countDownNext posts the next message itself, so a
     * single message starts the whole chain. The no-argument Handler binds to the Looper of the
     * thread that constructs the activity.
     */
    Handler handlerEnterCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDownNext();
        }

    };

    /**
     * Countdown state: iCount is the value shown on the next tick and is decremented each tick;
     * bStartCountDown is cleared when the count runs out.
     */
    boolean bStartCountDown = false;
    private Timer timerCountDown = null;
    int iCountMax = 60;
    int iCount = 0;

    /**
     * While iCount is 0 or more, it shows the value with an "s" suffix, decrements it and
     * schedules the next call 1000 ms later. Once the value drops below 0, it restores the getcode
     * label and re-enables the button. Starting from 60, the button shows 60s down to 0s over 61
     * ticks and then resets.
     */
    private void countDownNext() {
        String strValue = "";
        if (iCount < 0) {
            strValue = getResources().getString(R.string.getcode);
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG,"1 countDownNext called bStartCountDown="+bStartCountDown);
        } else {
            strValue = iCount + "s";
            iCount--;
            Message message = new Message();
            message.what = 0;
            handlerEnterCode.sendMessageDelayed(message, 1000);
        }
        btn_send_verify_code.setText(strValue);
    }
    /**
     * Initialises MobSDK with RegisterActivity's key and secret, then registers the eventHandler
     * field with SMSSDK.
     */
    private void initSmsSdk() {
        MobSDK.init(this, RegisterActivity.appkey, RegisterActivity.appSecrect);
        SMSSDK.registerEventHandler(eventHandler);
    }
    /**
     * Sends the phone, country code, app key, typed code, package name and the value
     * OtherAppUtil.getPW returns for this phone. The reply decides between code management and
     * payment-method selection.
     */
    private void verifyUserAcct(){
        // The dialog is created once and reused by submitToVerifyCode and updateMyAccount.
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String strVerifyCode = et_verify_code.getText().toString().trim();
        String strDeviceID = OtherAppUtil.getPW(this,phone);

        String appid = MyApp.getInstance().getPackageName();
        AsyncTaskVerifyUserAcct asyncTaskVerifyUserAcct = new AsyncTaskVerifyUserAcct(phone,""+RegisterActivity.locateCode,RegisterActivity.appkey,strVerifyCode,appid,strDeviceID,new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioSttObj) {
                int iStatus = ioSttObj.getStatus();
                // Only status 111 is treated as a reply whose raw text is parsed. Any other status
                // shows a server error if the network is connected, or a network error if not.
                if (iStatus == 111) {
                    String raw = ioSttObj.getRaw();
                    android.util.Log.e("test", raw);
                    JSONObject jret = null;
                    int msg = -1;
                    try {
                        MyApp.saveLog("1 getOrderInfo raw=" + raw, "getOrderInfo.txt");
                        // A reply without the text "status" counts as success (200). A reply
                        // containing it must parse as a JSON object; otherwise msg stays -1 and
                        // the invalid-code toast shows.
                        if (raw.contains("status")) {
                            jret = new JSONObject(raw);
                            msg = jret.getInt("status");
                        } else {
                            msg = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetOrderInfoAsyncTask success status="+msg, "getOrderInfo.txt");
                    if(msg==200){
                        MyApp.saveLog("2 getOrderInfo raw=" + raw, "getOrderInfo.txt");
                        submitProgressDialog.dismiss();
                        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("localphone", phone);
                        spe.commit();


                        // Starts true and flips on the first unused code, so an empty code list
                        // also counts as all used and leads to payment-method selection.
                        boolean bAllUsed = true;
                        List<SerialNumberObject> listCodes = new DataUtil().getCodes(raw);
                        for(int i=0;i<listCodes.size();i++){
                            SerialNumberObject serialNumberObject = listCodes.get(i);
                            if(!serialNumberObject.isUsed){
                                bAllUsed = false;
                                break;
                            }
                        }
                        MyApp.saveLog("2 getOrderInfo raw=" + raw, "getOrderInfo.txt");
                        if(bAllUsed){
                            Intent intentPreview = new Intent(LoginPreviewActivity.this,PayMethodSelectGroupActivity.class);
                            intentPreview.putExtra("phone",phone);
                            intentPreview.putExtra("strOrderString", "");
                            startActivity(intentPreview);
                        }else{
                            Intent intentManage = new Intent(LoginPreviewActivity.this,AuthCodeManageActivity.class);
                            intentManage.putExtra("codestring", raw);
                            startActivity(intentManage);
                        }
                        finish();
                        // Returns before the shared dismiss below, because this branch has already
                        // dismissed the dialog and finished the activity.
                        return;
                    }else if(msg==468) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginPreviewActivity.this,getString(R.string.press_vaild_code),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
        }});
        // Shown before the task starts, so the callback dismisses a dialog that is already on
        // screen.
        submitProgressDialog.show();
        asyncTaskVerifyUserAcct.execute();
    }

    private void submitToVerifyCode(){
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String strVerifyCode = et_verify_code.getText().toString().trim();
        SMSVerifyAsyncTask smsVerifyAsyncTask = new SMSVerifyAsyncTask(phone,""+RegisterActivity.locateCode,RegisterActivity.appkey,strVerifyCode,new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioSttObj) {
                int iStatus = ioSttObj.getStatus();
                if (iStatus == 111) {
                    String raw = ioSttObj.getRaw();
                    android.util.Log.e("test", raw);
                    JSONObject jret = null;
                    int msg = -1;
                    try {
                        jret = new JSONObject(raw);
                        msg = jret.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG,"SMSVerifyAsyncTask success status="+msg);
                    // 467 is logged as success and hands over to updateMyAccount. The return skips
                    // the dismiss, so the dialog stays up until the password-reset callback closes
                    // it.
                    if(msg==467){
                        Log.e(TAG,"SMSVerifyAsyncTask success");
                        updateMyAccount();
                        return;
                    }else if(msg==468) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    }else{
                        // Any status other than 467 or 468, including -1 after a parse failure,
                        // reports registration failure.
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }});
        submitProgressDialog.show();
        smsVerifyAsyncTask.execute();
    }

    /**
     * Resets the account password to the MD5 of the phone number followed by the app id, so the
     * password comes from the number and no password is typed. submitProgressDialog must already
     * exist, because the callback dismisses it; submitToVerifyCode creates and shows it before
     * calling here.
     */
    private void updateMyAccount(){
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String verifyCode = et_verify_code.getText().toString().trim();
        String newPassword = MD5Util.getStringMd5(phone+OtherAppUtil.getAppId(this));
        Log.e("test",phone);
        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(phone,""+RegisterActivity.locateCode,newPassword,verifyCode,new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioSttObj) {

                int iStatus = ioSttObj.getStatus();
                if (iStatus == 111) {
                    String raw = ioSttObj.getRaw();
                    JSONObject jret = null;
                    int msg = -1;
                    try {
                        jret = new JSONObject(raw);
                        msg = jret.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 150 saves the phone as "localphone" in the "myinfo" preferences and opens
                    // payment-method selection with no phone extra. 151 shows the reset-failed
                    // message; other statuses show a server error.
                    if(msg==150){
                        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("localphone", phone);
                        spe.commit();

                        Toast.makeText(LoginPreviewActivity.this,getString(R.string.reset_pwd_success),Toast.LENGTH_SHORT).show();
                        Intent intentPreview = new Intent(LoginPreviewActivity.this,PayMethodSelectGroupActivity.class);
                        startActivity(intentPreview);
                        finish();
                    }else if(msg==151) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginPreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached on every outcome, including 150, and closes the dialog that
                // submitToVerifyCode left open.
                submitProgressDialog.dismiss();
            }});
        resetPwAsyncTask.execute();
    }
}
