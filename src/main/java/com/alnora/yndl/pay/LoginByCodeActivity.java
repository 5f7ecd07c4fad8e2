/*
 * Runs a phone sign-in screen built on SMS codes. The phone field is reformatted into
 * space-separated groups as the user types. A send button requests a code through the SMS SDK and
 * then counts down on a one-second Handler loop, using the shared iCount and bStartCountDown
 * fields. The next-step button sends the phone, the code, the package name and a device string
 * through AsyncTaskVerifyUserAcct. A good reply saves the phone under "myinfo" and opens either
 * payment-method selection or code management. A second chain, submitToVerifyCode then
 * updateMyAccount, checks the code and resets the account password, sharing the same progress
 * dialog.
 */
package com.alnora.yndl.pay;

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
import android.widget.TextView;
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
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.mob.MobSDK;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all four clickable views, so onClick tells them apart by view
 * id.
 */
public class LoginByCodeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private String TAG = "VerifyCodeLoginActivity";
    private EventHandler eventHandler;
    private TextView txt_verify_code_addition;
    private CloseView close_view_number;
    private CloseView close_view_verify_code;
    private EditText et_phone;
    private EditText et_verify_code;
    private Button btn_send_verify_code;
    private Button btn_next_step;
    /**
     * Public and static, so one value is shared by every instance. It is sent as a string before
     * the phone number when requesting a code.
     */
    public static int locateCode = 86;
    /**
     * Read once, when the class is first initialized, not per activity instance.
     */
    public static String appkey = SMSData.getSMSAppKey();
    public static String appSecrect = SMSData.getSMSAppSecrect();
    private DialogPlus submitProgressDialog;
    private Timer timerCountDown = null;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the UI
     * thread. Each delayed message runs one more countdown step there.
     */
    Handler handlerEnterCode = new Handler() {
        public void handleMessage(Message msg) {
            countDownNext();
        }
    };
    /**
     * Shared by onClick and countDownNext. bStartCountDown is true while a countdown is running,
     * and iCount holds the next number of seconds to display.
     */
    boolean bStartCountDown = false;
    int iCountMax = 60;
    int iCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.use_verify_code_login));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow just closes this screen rather than navigating to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //短信模块的初始化
        initSmsSdk();
        MyApp.saveLog("location 1", "error.log");
        //电话号码
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        close_view_number.setVisibility(View.INVISIBLE);
        txt_verify_code_addition = (TextView) findViewById(R.id.txt_verify_code_addition);
        txt_verify_code_addition.setVisibility(View.INVISIBLE);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Keeps the phone text in a 3-4-4 grouped form by rebuilding it on each change. It also
        // toggles the clear button and the send-code button.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field takes the else branch, which only hides the clear button and
                // leaves the send button's enabled state as it was.
                if (s != null && s.length() != 0) {
                    close_view_number.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // Spaces are dropped except at indices 3 and 8 of the incoming text. Those
                        // are the slots where the formatted text holds its separators, so existing
                        // separators survive.
                        if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                            sb.append(s.charAt(i));

                            // Once the builder reaches 4 or 9 characters, a space is pushed in
                            // before the last one. For example, "1381" becomes "138 1", and
                            // "13812345678" ends as "138 1234 5678".
                            if (sb.length() == 4 || sb.length() == 9) {
                                if (sb.charAt(sb.length() - 1) != ' ') {
                                    sb.insert(sb.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    // Rewriting only when the text differs stops the loop: setText fires this
                    // watcher again, and on that pass the rebuilt string equals the input.
                    if (!sb.toString().equals(s.toString())) {
                        // Works out where the cursor goes after the rewrite. Typing the 4th digit
                        // gives s="1381", start=3, before=0. sb.charAt(3) is a space, so index
                        // goes from 4 to 5, just after the new digit. A deletion (before==1) steps
                        // back instead.
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }
                        et_phone.setText(sb.toString());
                        et_phone.setSelection(index);
                    }
                    MyApp.saveLog("location 2", "error.log");
                    // Spaces are not counted, so formatted or raw text gives the same length. At
                    // least 9 digits enables the send button.
                    int iPhoneLength = getLength("" + s);
                    if (iPhoneLength >= 9) {
                        btn_send_verify_code.setEnabled(true);
                        Log.e(TAG, "btn_send_verify_code.setEnabled(true)");
                    } else {
                        //手机号码长度不够，无法申请验证码
                        btn_send_verify_code.setEnabled(false);
                    }
                } else {
                    //输入的内容为空
                    close_view_number.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        MyApp.saveLog("location 3", "error.log");
        MyApp.saveLog("location 4", "error.log");
        //验证码申请
        btn_send_verify_code = (Button) findViewById(R.id.btn_send_verify_code);
        // The watchers read these button fields. Any text change made before they are assigned
        // would dereference null, which is why the phone prefill comes last in onCreate.
        btn_send_verify_code.setOnClickListener(this);
        btn_send_verify_code.setEnabled(false);
        Log.e(TAG, "btn_send_verify_code.setEnabled(false)");
        MyApp.saveLog("location 5", "error.log");
        close_view_verify_code = (CloseView) findViewById(R.id.close_view_verify_code);
        close_view_verify_code.setX_color(Color.WHITE);
        close_view_verify_code.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_verify_code.setOnClickListener(this);
        close_view_verify_code.setVisibility(View.INVISIBLE);
        //验证码
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        // Shows the clear button whenever the code field has text. Any non-space character enables
        // the next-step button.
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() != 0) {
                    if (close_view_verify_code.getVisibility() != View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.VISIBLE);
                    }
                    // Text made only of spaces counts as 0 and keeps next-step disabled.
                    int iPhoneLength = getLength("" + s);
                    if (iPhoneLength > 0) {
                        btn_next_step.setEnabled(true);
                        Log.e(TAG, "btn_next_step.setEnabled(true)");
                    } else {
                        btn_next_step.setEnabled(false);
                    }
                } else {
                    //输入的内容为空
                    if (close_view_verify_code.getVisibility() == View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        MyApp.saveLog("location 6", "error.log");
        // Starts disabled, so the step needs a code to be typed first.
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        btn_next_step.setEnabled(false);
        MyApp.saveLog("location 7", "error.log");
        //尝试读取本地电话
        String strPhoneNum = OtherAppUtil.getLocalPhone();
        // The prefill runs the phone watcher, which formats the number and may enable the send
        // button. It therefore has to come after both buttons are assigned.
        if(!strPhoneNum.equals("")) {
            et_phone.setText(strPhoneNum);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, not just on first
        // creation.
        OtherAppUtil.SubMitOrderCache();
    }

    @Override
    public void onClick(View v) {
        // Each case ends with break. The send case may instead return early when no request is
        // made.
        switch (v.getId()) {
            case R.id.btn_next_step: {
                verifyUserAcct();
                Log.e(TAG, "btn_next_step called");
            }
            break;
            case R.id.btn_send_verify_code: {
                Log.e(TAG, "btn_send_verify_code called bStartCountDown=" + bStartCountDown);
                // Ignores taps while a countdown is running, so only one request goes out per
                // 60-second window.
                if (false == bStartCountDown) {
                    int iNetworkStatus = MyApp.checkNetworkStatus();
                    // Only network statuses 1 and 2 proceed. Any other value shows a dialog and
                    // sends nothing.
                    if (iNetworkStatus == 1 || iNetworkStatus == 2) {
                        btn_send_verify_code.setEnabled(false);
                        Log.e(TAG, "2 btn_send_verify_code called bStartCountDown=" + bStartCountDown);
                        //申请手机验证码
                        String phone = "" + et_phone.getText().toString();
                        Log.e(TAG, "2 btn_send_verify_code called phone=" + phone);
                        // Removes the grouping spaces added by the phone watcher, so the SDK
                        // receives only the digits.
                        phone = phone.replaceAll(" ", "");
                        Log.e(TAG, "3 btn_send_verify_code called phone=" + phone);
                        SMSSDK.getVerificationCode("" + locateCode, phone);
                        // Resets the count to 60 and marks the countdown active before the first
                        // step. The first call shows "60s" at once.
                        iCount = iCountMax;
                        bStartCountDown = true;
                        countDownNext();
                    } else {
                        DialogPlusUtil.createSimpleDialog(this, getString(R.string.txt_dialog_title), getString(R.string.no_network));
                        return;
                    }

                } else {
                    return;
                }
            }
            break;
            case R.id.close_view_number: {
                Log.e(TAG, "close_view_number called");
                // Clearing the field fires its watcher with empty text, which hides this clear
                // button again.
                et_phone.setText(null);
            }
            break;
            case R.id.close_view_verify_code: {
                et_verify_code.setText(null);
            }
            break;
        }
    }
    /**
     * Counts the characters that are not spaces, for example "138 1234" gives 7. An empty string
     * gives 0.
     */
    private int getLength(String text) {
        int iLen = 0;
        for (int iIndex = 0; iIndex < text.length(); iIndex++) {
            if (text.charAt(iIndex) != ' ') {
                iLen++;
            }
        }
        return iLen;
    }
    /**
     * One countdown tick. It shows iCount followed by "s", decrements it, and posts the next tick
     * one second later. Starting at 60, it shows 60 down to 0 over 61 ticks. The tick after that
     * sees -1, so the reset branch restores the label about 61 seconds after the tap.
     */
    private void countDownNext() {
        String checkCodeInfo = "";
        // The reset branch posts no further message, so the loop stops here until the next send
        // tap restarts it.
        if (iCount < 0) {
            checkCodeInfo = getResources().getString(R.string.getcode);
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG, "1 countDownNext called bStartCountDown=" + bStartCountDown);
            txt_verify_code_addition.setVisibility(View.VISIBLE);
        } else {
            checkCodeInfo = iCount + "s";
            iCount--;
            //开启倒计时
            Message m1 = new Message();
            m1.what = 0;
            // The handler calls countDownNext again, so each tick schedules the one after it.
            handlerEnterCode.sendMessageDelayed(m1, 1000);
        }
        btn_send_verify_code.setText(checkCodeInfo);
    }

    /**
     * Uses RegisterActivity's key and secret rather than this class's static appkey and
     * appSecrect.
     */
    private void initSmsSdk() {
        // 初始化短信SDK
        MobSDK.init(this, RegisterActivity.appkey, RegisterActivity.appSecrect);
        SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
    }
    /**
     * Sends the phone and code to the server and routes on the reply. The dialog is shown before
     * execute, and the callback dismisses it on every path.
     */
    private void verifyUserAcct() {
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        // Trims the text and strips the grouping spaces, giving the same digits the code request
        // used.
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String strVerifyCode = et_verify_code.getText().toString().trim();
        // The device string comes from OtherAppUtil.getPW and depends on the phone number.
        String strDeviceID = OtherAppUtil.getPW(this, phone);
        String strPackageName = MyApp.getInstance().getPackageName();

        // The callback receives an IOStatusObject. Only status 111 is treated as a reply worth
        // parsing. Any other status is reported as a server error or a network error, depending on
        // whether the device is connected.
        AsyncTaskVerifyUserAcct verifyUserAcct = new AsyncTaskVerifyUserAcct(phone, "" + RegisterActivity.locateCode, RegisterActivity.appkey, strVerifyCode, strPackageName, strDeviceID, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                int nStatus = ioStatusObject.getStatus();
                // Inside this branch, iGetOrderInfoResult starts at -1. A parse failure leaves it
                // at -1, and it then falls through to the final else toast.
                if (nStatus == 111) {
                    int iGetOrderInfoResult = -1;
                    String strResultString;
                    strResultString = ioStatusObject.getRaw();
                    Log.e("test", strResultString);
                    try {
                        MyApp.saveLog("1 getOrderInfo raw=" + strResultString, "getOrderInfo.txt");
                        // A reply with no "status" text at all is taken as 200. For example, a
                        // bare code list goes straight to the success path.
                        if (strResultString.contains("status")) {
                            JSONObject jo = new JSONObject(strResultString);
                            iGetOrderInfoResult = jo.getInt("status");
                        } else {
                            iGetOrderInfoResult = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetOrderInfoAsyncTask success status=" + iGetOrderInfoResult, "getOrderInfo.txt");
                    // On 200 the dialog is dismissed here because the return below skips the
                    // dismiss at the end of the callback.
                    if (iGetOrderInfoResult == 200) {
                        MyApp.saveLog("2 getOrderInfo raw=" + strResultString, "getOrderInfo.txt");
                        submitProgressDialog.dismiss();
                        SharedPreferences preferences;
                        SharedPreferences.Editor editor;
                        // Stores the stripped phone under "localphone" in the "myinfo"
                        // preferences. commit writes it synchronously before the screen changes.
                        preferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
                        editor = preferences.edit();
                        editor.putString("localphone", phone);
                        editor.commit();
                        //所有授权码都已使用（或没有授权码）时进入支付方式选择，否则进入授权码管理
                        List<SerialNumberObject> codeLindList = new DataUtil().getCodes(strResultString);
                        // Stays true when the parsed list is empty or every entry is used. One
                        // unused entry flips it to false.
                        boolean bHasPay = true;
                        for(int i = 0; i < codeLindList.size(); i++) {
                            if(!codeLindList.get(i).isUsed) {
                                bHasPay = false;
                                break;
                            }
                        }
                        MyApp.saveLog("2 getOrderInfo raw=" + strResultString, "getOrderInfo.txt");
                        // The true case opens payment-method selection with the phone and an empty
                        // order string. The false case hands the whole raw reply to the code
                        // manager.
                        if(bHasPay) {
                            Intent it = new Intent(LoginByCodeActivity.this, PayMethodSelectGroupActivity.class);
                            it.putExtra("phone", phone);
                            it.putExtra("strOrderString", "");
                            startActivity(it);
                        } else {
                            Intent it = new Intent(LoginByCodeActivity.this, AuthCodeManageActivity.class);
                            it.putExtra("codestring", strResultString);
                            startActivity(it);
                        }

                        // Closes this screen so back navigation skips the login step after
                        // success.
                        finish();
                        return;
                    } else if (iGetOrderInfoResult == 468) {
                        //验证码无效
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else {
                        //其它原因
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //网络有异常
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        //断网了，提示错误信息
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached by every path except the success return above.
                submitProgressDialog.dismiss();
            }
        });
        // The dialog goes up before the task starts, so the user cannot press next-step again
        // while it runs.
        submitProgressDialog.show();
        verifyUserAcct.execute();
    }
    /**
     * Checks the SMS code with SMSVerifyAsyncTask. A valid result chains into updateMyAccount, and
     * the dialog is left open until that second request finishes.
     */
    private void submitToVerifyCode() {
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

        SMSVerifyAsyncTask verifyAsyncTask = new SMSVerifyAsyncTask(phone, "" + RegisterActivity.locateCode, RegisterActivity.appkey, strVerifyCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                int nStatus = ioStatusObject.getStatus();
                if (nStatus == 111) {
                    int iResult = -1;
                    String strResultString;
                    strResultString = ioStatusObject.getRaw();
                    Log.e("test", strResultString);
                    try {
                        JSONObject jo = new JSONObject(strResultString);
                        iResult = jo.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "SMSVerifyAsyncTask success status=" + iResult);
                    // On 467 the method returns without dismissing, leaving the progress dialog
                    // up. updateMyAccount's callback dismisses it after the reset completes.
                    if (iResult == 467) {
                        //验证码有效
                        Log.e(TAG, "SMSVerifyAsyncTask success");
                        //更新密码
                        updateMyAccount();
                        return;
                    } else if (iResult == 468) {
                        //验证码无效
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else {
                        //其它原因：注册失败
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //网络有异常
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        //断网了，提示错误信息
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        verifyAsyncTask.execute();
    }
    /**
     * Resets the account password on the server using the same phone and SMS code. It reuses the
     * dialog opened by submitToVerifyCode and does not show it again.
     */
    private void updateMyAccount() {
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String strVerifyCode = et_verify_code.getText().toString().trim();
        String strDeviceID = OtherAppUtil.getAppId(this);
        // The new password is the MD5 of the stripped phone followed by the app id, so the same
        // device and phone always give the same value.
        String strPw = MD5Util.getStringMd5(phone + strDeviceID);
        Log.e("test", phone);
        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(phone, "" + RegisterActivity.locateCode, strPw, strVerifyCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                int nStatus = ioStatusObject.getStatus();
                if (nStatus == 111) {
                    int iResult = -1;
                    String strResultString;
                    strResultString = ioStatusObject.getRaw();
                    try {
                        JSONObject jo = new JSONObject(strResultString);
                        iResult = jo.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 150 is the only result that saves the phone and leaves this screen. 151 and
                    // every other status keep the user here with a toast.
                    if (iResult == 150) {
                        //修改密码成功
                        //修改本地电话号码
                        SharedPreferences preferences;
                        SharedPreferences.Editor editor;
                        preferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
                        editor = preferences.edit();
                        editor.putString("localphone", phone);
                        editor.commit();
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show();
                        //跳转到支付方式选择界面
                        Intent it = new Intent(LoginByCodeActivity.this, PayMethodSelectGroupActivity.class);
                        // Unlike the verifyUserAcct path, this starts payment selection with no
                        // extras.
                        startActivity(it);
                        finish();
                    } else if (iResult == 151) {
                        //修改失败
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        //其它原因：服务器异常
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //网络有异常
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        //断网了，提示错误信息
                        Toast.makeText(LoginByCodeActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every reply, including success, where finish has already been called.
                submitProgressDialog.dismiss();
            }
        });
        resetPwAsyncTask.execute();
    }
}
