/*
 * Runs a two-step password reset screen: step one takes a phone number and an SMS code, step two
 * takes the new password. The get-code button first asks the server through
 * CheckPhoneIsRegisteredAsyncTask whether the number is registered, and only then asks SMSSDK to
 * send a code. The SDK's event handler then starts a countdown, in which a Timer posts ticks to
 * timerHandler, which updates the button on the looper thread. Submit checks the code with
 * SMSVerifyAsyncTask and shows step two on success; finish hashes the password and sends it with
 * ResetPwAsyncTask. The fields time, isGetCodeButtonCanPress and isFirst are shared by the timer,
 * the text watchers and the button helpers to decide each button's state.
 */
package com.alnora.yndl.total.user;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.mob.MobSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends MyActivity implements View.OnClickListener, TextWatcher {

    private Toolbar toolbar;
    private LinearLayout ll_one;
    private LinearLayout ll_two;

    private TextView tv_zone;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_pwd;
    private Button btn_getcode;
    private Button btn_submit;
    private Button btn_finish;

    private Drawable can_press_drawable;
    private Drawable cannot_press_drawable;
    private Drawable submit_can_press_drawable;

    /**
     * Null until the first countdown; each startTimer replaces it, and it is cancelled when the
     * count reaches 1 or stopTimer runs.
     */
    private Timer timer;
    private EventHandler eventHandler;
    private boolean isInfoNotFullInput = true;
    /**
     * Read by onClick to decide whether getCode may run; cleared when the SDK reports the code
     * request and set again when the countdown ends.
     */
    private boolean isGetCodeButtonCanPress = true;

    /**
     * Shown just before the submit and modify tasks run, and dismissed in their callbacks on every
     * branch.
     */
    private ProgressDialog submitProgressDialog;

    /**
     * Handler() binds to the looper of the thread that builds the activity, so button updates from
     * timer ticks happen there and not on the Timer thread.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: startTimer sets time to 60, so the first tick shows "59s" and the
                    // 59th shows "1s". The tick after that finds time == 1, stops the timer and
                    // restores the button, about 59 seconds after the start.
                    if (time == 1) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        isGetCodeButtonCanPress = true;
                        setButtonNormal();
                    } else {
                        time--;
                        setButtonNotPress();
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsSdk();
        initView();

    }


    private void initSmsSdk() {
        // The SDK must be initialised with RegisterActivity's keys before the handler is
        // registered and before any code is requested.
        MobSDK.init(this, RegisterActivity.appkey, RegisterActivity.appSecrect);
        eventHandler = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only result -1 takes the success branch; any other result is assumed to carry a
                // Throwable in data.
                if (result == -1) {
                    // Both events restart the countdown, but only event 2, logged as the code
                    // being fetched, also blocks the get-code button.
                    if (event == 3) {
                        // 短信验证成功
                        startTimer();
                    } else if (event == 2) {
                        Log.e("test", "获取验证码成功");
                        isGetCodeButtonCanPress = false;
                        startTimer();
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }

        };
        // 注册监听器
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void initView() {
        setContentView(R.layout.activity_forgetpwd);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);

        tv_zone = (TextView) findViewById(R.id.tv_zone);
        tv_zone.setText("+"+RegisterActivity.locateCode);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The maximum length equals min_mobile_lengh, so afterTextChanged's equality test means
        // "number fully typed".
        et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        et_phone.setHint(getString(R.string.press_mobile));
        et_code = (EditText) findViewById(R.id.et_code);
        et_code.setHint(getString(R.string.press_code));

        // As with the phone field, the code can be at most min_code_length long, so equal length
        // means complete.
        et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_code_length)});
        et_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);

        et_phone.addTextChangedListener(this);
        et_code.addTextChangedListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        can_press_drawable = getResources().getDrawable(R.drawable.btn_forgetpwd_getcode_can_press);
        cannot_press_drawable = getResources().getDrawable(R.drawable.btn_forgetpwd_getcode_cannot_press);
        submit_can_press_drawable = getResources().getDrawable(R.drawable.btn_forgetpwd_submit_can_press);

        // Both step-one buttons start disabled; with time still -1, the get-code button shows its
        // first-time label.
        setButtonNotPress();
        setSubmitButtonCannotPress();

        submitProgressDialog = getProgressBar(getString(R.string.submiting));

        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        // The password field has its own watcher, so typing a password never re-evaluates the
        // step-one buttons.
        et_pwd.addTextChangedListener(textWatcher);

        setFinishButtonCannotPress();

        showStep1();
    }


    @Override
    public void onBackPressed() {
        // While step two is visible, back returns to step one instead of closing the activity; the
        // typed phone and code stay in their fields.
        if(ll_two.getVisibility()==View.VISIBLE){
            showStep1();
            Log.e("test","test");
        }
        else
            super.onBackPressed();
    }

    private void showStep1(){
        toolbar.setTitle(getTitle(1));
        // The toolbar is installed again after the title changes, and the navigation listener is
        // set after that so it routes to onBackPressed.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_two.setVisibility(View.GONE);
        ll_one.setVisibility(View.VISIBLE);
    }

    private void showStep2(){
        toolbar.setTitle(getTitle(2));
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ll_one.setVisibility(View.GONE);
        ll_two.setVisibility(View.VISIBLE);
    }

    private String getTitle(int step) {
        // Example: getTitle(2) yields the forget_pwd string followed by "(2/2)".
        return String.format(getString(R.string.forget_pwd)+"(%d/2)", step);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_getcode:
                // Clicks during the countdown, or after the SDK has accepted a request, are
                // ignored.
                if (isGetCodeButtonCanPress)
                    getCode();
                break;
            case R.id.btn_submit:
                submit();
                break;

            case R.id.btn_finish:
                //修改密码
                modify();
                break;
        }
    }

    private void modify(){
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String pw  = et_pwd.getText().toString().trim();
        // The server receives MD5 of phone and password joined, e.g. phone "13800000000" with
        // password "abc123" hashes the string "13800000000abc123".
        pw = MD5Util.getStringMd5(phone+pw);

        Log.e("test",phone);

        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(phone, "" + RegisterActivity.locateCode, pw, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Only status 111 leads to parsing the body. Any other status shows a server error
                // if the device is online, or a network error if it is not.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    // If the body is not JSON or has no "status", the value stays -1 and the
                    // generic server-error toast is shown.
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 150 shows the success message and closes the screen; 151 shows the failure
                    // message and keeps it open for another try.
                    if(status==150){
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }else if(status==151) {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismissed after every outcome, so the dialog never stays up once a response
                // arrives.
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        resetPwAsyncTask.execute(new Void[]{});
    }

    private void submit() {
        final String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();

        SMSVerifyAsyncTask smsVerifyAsyncTask = new SMSVerifyAsyncTask(phone, ""+ RegisterActivity.locateCode, RegisterActivity.appkey, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test",raw);
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The countdown is stopped and the get-code button restored before step two is
                    // shown, so returning to step one leaves it usable.
                    if(status==467){//验证成功
                        stopTimer();
                        setButtonNormal();
                        showStep2();
                    }else if(status==468) {//验证码错误
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        smsVerifyAsyncTask.execute(new Void[]{});
    }

    public void getCode() {
        final String phone = et_phone.getText().toString().trim();
        // Only short input is rejected here; the length filter already prevents longer input.
        if (phone.length() < RegisterActivity.min_mobile_lengh) {
            Toast.makeText(this, getString(R.string.press_valid_phone), Toast.LENGTH_SHORT).show();
            return;
        }

        CheckPhoneIsRegisteredAsyncTask checkPhoneIsRegisteredAsyncTask = new CheckPhoneIsRegisteredAsyncTask("" + RegisterActivity.locateCode, phone, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test",raw);
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a number the server reports as registered gets a code; the other
                    // answers show a message, and the countdown does not start.
                    if(status==RegisterActivity.notRegistered){//没有注册
                        et_phone.requestFocus();
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.phone_not_regist),Toast.LENGTH_SHORT).show();
                    }else if(status==RegisterActivity.isRegistered){//已经注册
                        // The countdown is not started here; it starts when the SDK's event
                        // handler reports the request.
                        sendRegisterCode("" + RegisterActivity.locateCode, phone);
                    }else {
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.code_get_failed),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(ForgetPwdActivity.this,getString(R.string.code_get_failed),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, isGetCodeButtonCanPress);
        // The get-code button stays enabled while this request runs, but onClick still runs
        // getCode on each tap.
        checkPhoneIsRegisteredAsyncTask.execute(new Void[]{});
    }

    private void sendRegisterCode(String code, String phoneNumber) {
        // The first argument receives the zone code string; the result arrives later through
        // eventHandler.afterEvent.
        SMSSDK.getVerificationCode(code, phoneNumber);

    }

    /*倒计时*/
    private int time = -1;

    /**
     * Calling stopTimer first cancels any running countdown, so two timers never tick the shared
     * counter at once.
     */
    private void startTimer() {
        stopTimer();
        time = 60;
        timer = new Timer();
        // No initial delay and a 1000 ms period. The TimerTask runs on the Timer's own thread, so
        // it only posts a message and leaves the views to timerHandler.
        timer.schedule(new TimerTask() {
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {

            }
        }
        // Setting time to 1 and posting a tick makes the handler take its end branch, which
        // re-enables and relabels the button.
        time = 1;
        timerHandler.sendEmptyMessage(1);
    }

    /**
     * Decides the get-code label: the first setButtonNormal call shows the first-time text, and
     * every later call shows the "get again" text.
     */
    private boolean isFirst = true;

    /**
     * The first call consumes isFirst, even when it comes from afterTextChanged before any code
     * was requested.
     */
    private void setButtonNormal() {
        btn_getcode.setEnabled(true);
        btn_getcode.setBackgroundDrawable(can_press_drawable);
        if (isFirst) {
            btn_getcode.setText(R.string.getcode);
            isFirst = false;
        } else
            btn_getcode.setText(R.string.regetcode);
    }

    private void setButtonNotPress() {
        btn_getcode.setEnabled(false);
        btn_getcode.setBackgroundDrawable(cannot_press_drawable);
        // During a countdown the label shows the remaining seconds, e.g. "42s"; otherwise it shows
        // the normal label text on a disabled button.
        if (time > 0) {
            btn_getcode.setText(String.format("%ds", time));
        } else {
            if (isFirst)
                btn_getcode.setText(R.string.getcode);
            else
                btn_getcode.setText(R.string.regetcode);
        }
        Log.e("test", "倒计时" + time);
    }

    private void setSubmitButtonCanPress() {
        btn_submit.setEnabled(true);
        btn_submit.setBackgroundDrawable(submit_can_press_drawable);

    }

    private void setSubmitButtonCannotPress() {
        btn_submit.setEnabled(false);
        // The get-code button's disabled drawable is reused for the disabled submit button and the
        // disabled finish button.
        btn_submit.setBackgroundDrawable(cannot_press_drawable);
    }



    @Override
    protected void onDestroy() {
        // The SDK keeps its own reference to the handler, so it is unregistered when the activity
        // goes away.
        if (eventHandler != null)
            SMSSDK.unregisterEventHandler(eventHandler);
        super.onDestroy();
        // stopTimer also posts a final tick, so a countdown still running is cancelled as the
        // activity is destroyed.
        stopTimer();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("test", "" + time);
        // Both fields share this watcher, so each edit re-checks both lengths, e.g. an
        // 11-character limit passes only at exactly 11 trimmed characters.
        boolean phone = et_phone.getText().toString().trim().length() == RegisterActivity.min_mobile_lengh;
        boolean code = et_code.getText().toString().trim().length() == RegisterActivity.min_code_length;

        // time is -1 only before the first countdown starts. Until then the get-code button
        // follows the phone field, and submit also needs a full code.
        if (time == -1) {
            if (phone) {
                isInfoNotFullInput = false;
                setButtonNormal();
                if (code)
                    setSubmitButtonCanPress();
            } else {
                isInfoNotFullInput = true;
                setButtonNotPress();
                setSubmitButtonCannotPress();
            }
        } else {
            // Once a countdown has run, the get-code button is left to the timer, and only the
            // submit button follows the fields.
            if (phone && code){
                setSubmitButtonCanPress();
            }
            else {
                setSubmitButtonCannotPress();
            }
        }
    }

    /**
     * Enables finish only when the trimmed password length lies within [min_pwd_length,
     * max_pwd_length], both ends included.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pw  = et_pwd.getText().toString().trim();
            if(pw.length()>=RegisterActivity.min_pwd_length&&pw.length()<=RegisterActivity.max_pwd_length){
                setFinishButtonCanPress();
            }else {
                setFinishButtonCannotPress();
            }
        }
    };

    /**
     * Enabled finish shares the submit button's drawable, so both step buttons look the same when
     * usable.
     */
    private void setFinishButtonCanPress(){
        btn_finish.setEnabled(true);
        btn_finish.setBackgroundDrawable(submit_can_press_drawable);
    }
    private void setFinishButtonCannotPress(){
        btn_finish.setEnabled(false);
        btn_finish.setBackgroundDrawable(cannot_press_drawable);
    }
}
