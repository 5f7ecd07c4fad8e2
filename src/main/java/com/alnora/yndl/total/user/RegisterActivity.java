/*
 * Runs the sign-up screen: the user enters a mobile number, requests an SMS code, then submits
 * number, code and password to the server. Pressing "get code" first asks the server whether the
 * number is free, and only then has the Mob SMS SDK send a code. A successful send starts a
 * one-second countdown that keeps the button disabled. The Timer thread posts ticks to a Handler,
 * which updates the button. Registering runs in an AsyncTask; when the server returns a complete
 * user, it is saved and the activity finishes with RESULT_OK.
 */
package com.alnora.yndl.total.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.SMSData;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.mob.MobSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for both buttons and the focus listener for all three input
 * fields.
 */
public class RegisterActivity extends MyActivity implements View.OnClickListener,View.OnFocusChangeListener {
    private Button btn_register;
    private TextInputLayout til_mobile,til_code,til_pwd;
    private Button btn_getcode;
    private CardView cardView;

    private ProgressDialog registerProgressDialog;
    private ProgressDialog getCodeProgressDialog;

    /**
     * Recreated on every startTimer and nulled by stopTimer, so a non-null value means a countdown
     * is running.
     */
    private Timer timer;
    /**
     * Seconds left, shown on the disabled button; the value 1 tells the handler to end the
     * countdown.
     */
    private int time;

    // 获取验证码
    public static String appkey = SMSData.getSMSAppKey();
    /**
     * The SDK key and secret are read once when the class loads and passed to MobSDK.init in
     * initSmsSdk; appkey is also sent with the registration request.
     */
    public static String appSecrect = SMSData.getSMSAppSecrect();
    /**
     * Sent as the zone string "86" both when checking the number and when requesting or submitting
     * the code.
     */
    public static int locateCode = 86;
    /**
     * Gates getCode in onClick; cleared when the SDK reports a code was sent and set again when
     * the countdown ends.
     */
    private boolean isGetCodeButtonCanPress = true;
    private EventHandler eventHandler;
    /**
     * Compared with the "status" field of the registration check in getCode: notRegistered leads
     * to sending the SMS, and isRegistered marks the number as taken.
     */
    public static int isRegistered = 110, notRegistered = 111;

    /**
     * The Timer thread posts what=1 here, so every button change happens in handleMessage instead
     * of on that thread.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // When time reaches 1 the countdown ends. stopTimer runs again here, but timer is
                // already null, so it does nothing more.
                if (time == 1) {
                    // 结束Timer计时器
                    stopTimer();
                    isGetCodeButtonCanPress = true;
                    setButtonNormal();
                } else {
                    // Otherwise one second is removed and the button shows the remaining value,
                    // such as "59s".
                    time--;
                    setButtonNotPress();
                }
            }
        }
    };
    /**
     * Set true until setButtonNormal has run once; initView makes that first call.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SMS SDK and its handler are set up before the views; its callbacks use
        // getCodeProgressDialog, which initView creates right after.
        initSmsSdk();
        initView();
    }

    private void initSmsSdk() {
        MobSDK.init(this, appkey, appSecrect);
        eventHandler = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // Event 3 with a complete result also starts the countdown, but it leaves the
                    // button flag unchanged.
                    if (event == 3) {
                        startTimer();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Log.e("test","获取验证码成功");
                        isGetCodeButtonCanPress=false;
                        startTimer();
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
                // The dialog opened in getCode is dismissed after every SDK event, whether it
                // succeeded or failed.
                getCodeProgressDialog.dismiss();
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void startTimer() {
        // Any running countdown is stopped before the new one starts, so only one Timer ever posts
        // ticks.
        stopTimer();
        time = 60;
        timer = new Timer();
        // Zero delay and a 1000 ms period: the first tick is posted at once, then one every
        // second.
        timer.schedule(new TimerTask() {
            @Override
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
            // After cancelling, time is forced to 1 and a tick is posted, so the handler takes its
            // end branch, enables the button and restores its label.
            timer = null;
            time = 1;
            timerHandler.sendEmptyMessage(1);
        }
    }

    private void setButtonNormal() {
        btn_getcode.setEnabled(true);
        // The label is "get code" only on the first call (from initView); every later reset, at
        // the end of a countdown, shows "get code again".
        if (isFirst) {
            btn_getcode.setText(R.string.getcode);
            isFirst = false;
        } else {
            btn_getcode.setText(R.string.regetcode);
        }
    }

    private void setButtonNotPress() {
        btn_getcode.setEnabled(false);
        btn_getcode.setText(String.format("%ds", time));
    }

    @Override
    protected void onDestroy() {
        // The SDK handler is removed so SMSSDK stops calling back into this destroyed activity;
        // stopTimer then stops any countdown still running.
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
        }
        super.onDestroy();
        stopTimer();
    }

    private void initView(){
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardView= (CardView) findViewById(R.id.cardView);
        btn_register= (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        // These transition names let a shared-element transition match the card and button with
        // the views of the screen that opened this one.
        ViewCompat.setTransitionName(cardView, "cardView");
        ViewCompat.setTransitionName(btn_register, "button");

        til_mobile= (TextInputLayout) findViewById(R.id.til_mobile);

        // The length filter caps the mobile field at 11 characters, and doRegister and getCode
        // require at least 11, so only exactly 11 characters pass.
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(min_mobile_lengh)});

        til_code= (TextInputLayout) findViewById(R.id.til_code);
        // The same cap-and-minimum pairing makes the code exactly 4 characters.
        til_code.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(min_code_length)});

        til_pwd= (TextInputLayout) findViewById(R.id.til_pwd);

        btn_getcode= (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);

        til_mobile.getEditText().setOnFocusChangeListener(this);
        til_pwd.getEditText().setOnFocusChangeListener(this);
        til_code.getEditText().setOnFocusChangeListener(this);

        // Shows the first-time label before any countdown has run.
        setButtonNormal();

        registerProgressDialog= getProgressBar(getString(R.string.register_progress));
        getCodeProgressDialog= getProgressBar(getString(R.string.get_code_ing));
    }

    public static int min_mobile_lengh=11;
    public static int min_pwd_length=6;
    /**
     * The password passes only if its trimmed length is from 6 to 15: 6 and 15 pass, 5 and 16 are
     * rejected.
     */
    public static int max_pwd_length=15;
    public static int min_code_length=4;

    private void doRegister(){
        final String phone = til_mobile.getEditText().getText().toString().trim();
        Log.e("test",phone);
        final String code = til_code.getEditText().getText().toString().trim();
        Log.e("test",code);
        final String pwStr = til_pwd.getEditText().getText().toString().trim();

        // Checks stop at the first invalid field: that field gets focus and an error, and no
        // request is sent.
        if(phone.length()<min_mobile_lengh){
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(getString(R.string.press_valid_phone));
            return;
        }

        if(code.length()<min_code_length){
            til_code.getEditText().requestFocus();
            til_code.setError(getString(R.string.press_vaild_code));
            return;
        }

        boolean ok = pwStr.length() >= min_pwd_length && pwStr.length() <= max_pwd_length;
        if(!ok){
            til_pwd.getEditText().requestFocus();
            til_pwd.setError(getString(R.string.press_vaild_pwd));
            return;
        }

        // Only a hash is sent and stored: MD5 of the phone followed by the trimmed password, so
        // phone "12345678901" with password "abc123" hashes "12345678901abc123".
        final String pw = MD5Util.getStringMd5(phone+pwStr);
        String device = MyApp.getInstance().getDeviceId_2();
        String zone=""+locateCode;
        new RegisterAsyncTask(phone,pw,device,zone,appkey,code, registerProgressDialog, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Only status 111 means a server reply arrived; any other status takes the network
                // branch below.
                if(ioStatusObject.getStatus()==111){
                    String reback = ioStatusObject.getRaw();
                    Log.e("test",reback);
                    // If the body is not JSON, errorStatus stays -1 and object stays null, so only
                    // the final else runs and shows "register failed".
                    int errorStatus=-1;
                    JSONObject object=null;
                    try {
                        object=new JSONObject(reback);
                        errorStatus=object.getInt("status");
                        Log.e("test",object.toString());
                    } catch (JSONException e) {
                    }
                    Log.e("test","errorStatus"+errorStatus);
                    if(errorStatus==468){
                        til_code.getEditText().requestFocus();
                        til_code.setError(getString(R.string.press_vaild_code));
                    }else if(errorStatus==110){
                        til_mobile.getEditText().requestFocus();
                        til_mobile.setError(getString(R.string.phone_registered));
                    }else if(errorStatus==120){
                        String userName=null,userPhone=null,userEmail=null,userAddress=null,user_head=null;
                        int user_id=-1,countryCode=-1;
                        try {
                            userName=object.getString("user_name");
                            userAddress=object.getString("user_address");
                            userEmail=object.getString("user_email");
                            countryCode= DataLoad.getIntVal(object.getString("country_code"));
                            userPhone=object.getString("user_phone");
                            user_head=object.getString("head");
                            user_id= DataLoad.getIntVal(object.getString("user_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The user is saved and the screen closed only if all seven fields were
                        // read. A JSONException on any field leaves later fields at null or -1,
                        // and nothing further happens.
                        if(!(userName==null||userAddress==null||userEmail==null||countryCode==-1||userPhone==null||user_head==null||user_id==-1)){
                            Log.e("test","save");
                            UserObject u= new UserObject(userName,userAddress,userEmail,countryCode,userPhone,user_head,user_id,pw);
                            MyApp.getInstance().saveUserObject(u);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }else{
                        Snackbar.make(cardView,R.string.register_failed,Snackbar.LENGTH_SHORT).show();
                    }
                }else{
                    // On a failed request, the message depends on connectivity: a server error if
                    // the device is online, a network error otherwise.
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Snackbar.make(cardView,R.string.server_error,Snackbar.LENGTH_SHORT).show();
                    }else{
                        Snackbar.make(cardView,R.string.network_error,Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }).execute();
    }
    /**
     * Starts the two-step code request: a server check of the number, then an SMS send only if the
     * number is free.
     */
    public void getCode(){
        final String phone = til_mobile.getEditText().getText().toString().trim();
        // Unlike doRegister, a short number here only shows the error and does not move focus.
        if(phone.length()<min_mobile_lengh){
            til_mobile.setError(getString(R.string.press_valid_phone));
            return;
        }
        // The button flag is read when the task is built, not when it runs.
        CheckPhoneIsRegisteredAsyncTask code1=new CheckPhoneIsRegisteredAsyncTask(""+locateCode, phone, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if(ioStatusObject.getStatus()==111){
                    String str=ioStatusObject.getRaw();
                    Log.e("test", str);
                    int code=-1;
                    try {
                        String backStr=str;
                        JSONObject object=new JSONObject(backStr);
                        code=object.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On the notRegistered path the progress dialog stays open; the SMS SDK's
                    // afterEvent dismisses it once the send finishes.
                    if(code==notRegistered){
                        sendRegisterCode(""+locateCode,phone);
                    }else if(code==isRegistered){
                        getCodeProgressDialog.dismiss();
                        til_mobile.setError(getString(R.string.phone_registered));
                        til_mobile.getEditText().requestFocus();
                    }else{
                        getCodeProgressDialog.dismiss();
                        Snackbar.make(cardView, R.string.code_get_failed, Snackbar.LENGTH_SHORT).show();
                    }
                }else{
                    getCodeProgressDialog.dismiss();
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Snackbar.make(cardView, R.string.code_get_failed, Snackbar.LENGTH_SHORT).show();
                    }else{
                        Snackbar.make(cardView, R.string.network_error, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        },isGetCodeButtonCanPress);
        // The dialog is shown before the task starts, and every branch in the callback, or the
        // SDK, dismisses it.
        getCodeProgressDialog.show();
        code1.execute();
    }
    private void sendRegisterCode(String zone,String phone){
        SMSSDK.getVerificationCode(zone, phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_register:
                doRegister();
                break;
            case R.id.btn_getcode:
                // Taps during a countdown are ignored here, in addition to the button being
                // disabled.
                if (isGetCodeButtonCanPress){
                    getCode();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on any of the three fields, gained or lost, clears the errors on all
        // three.
        til_code.setError(null);
        til_mobile.setError(null);
        til_pwd.setError(null);
    }

    /**
     * Holds the request arguments and the dialog it was given, and sends the server reply to the
     * callback on the UI thread.
     */
    public class RegisterAsyncTask extends AsyncTask<Void,Integer,Integer> {
        private String phone,pw,device,zone,key,code;
        private ProgressDialog progressDialog;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;
        public RegisterAsyncTask(String phone,String pw,String device,String zone,String key,String code,ProgressDialog progressDialog,ServerConnectionReturn serverConnectionReturn){
            this.phone=phone;
            this.pw=pw;
            this.device=device;
            this.zone=zone;
            this.key=key;
            this.code=code;
            this.progressDialog=progressDialog;
            this.serverConnectionReturn=serverConnectionReturn;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is optional; null skips showing and dismissing it.
            if(!(isCancelled()||progressDialog==null)){
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!isCancelled()){
                ConnectServerObject connectServerObject=new ConnectServerObject();
                // The reply is kept in a field rather than returned, so the Integer result is
                // always null and onPostExecute ignores it.
                ioStatusObject=connectServerObject.register(phone,zone,pw,device,key,code);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()){
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // The callback runs after the dialog is dismissed, so a Snackbar or setError from
                // the callback appears with no dialog over it.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
