/*
 * Shows a login form that checks the mobile and password lengths, hashes the mobile joined with
 * the password, and sends it with a device id through the inner AsyncTask. The task reports back
 * to a callback that reads the JSON reply: on status 130 it builds and saves the user and closes
 * the screen, other statuses mark the matching field or show a Snackbar. The screen also opens the
 * password-reset screen, and opens registration for a result, closing itself when registration
 * returns RESULT_OK. Focus changes on either field clear both field errors.
 */
package com.alnora.yndl.total.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private TextInputLayout til_mobile, til_pwd;
    private Button btn_login;
    private LinearLayout ll_register;
    private LinearLayout ll_forget_pwd;

    /**
     * Request code checked in onActivityResult to tell the registration result from others.
     */
    public static final int TO_REGISTER_ACTIVITY_CODE = 1234;

    private CardView cardView;
    private ProgressDialog loginProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    //初始化控件
    private void initView() {
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });
        cardView = (CardView) findViewById(R.id.cardView);
        til_mobile = (TextInputLayout) findViewById(R.id.til_mobile);
        til_pwd = (TextInputLayout) findViewById(R.id.til_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        ll_register = (LinearLayout) findViewById(R.id.ll_register);
        ll_register.setOnClickListener(this);
        // The mobile field is capped at min_mobile_lengh and useMobileLogin rejects anything
        // shorter, so a mobile number must be exactly that many characters.
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        // Capping input at max_pwd_length means the upper bound check in useMobileLogin can only
        // fail through leading or trailing spaces that trim removes, never through length.
        til_pwd.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.max_pwd_length)});
        til_mobile.getEditText().setOnFocusChangeListener(this);
        til_pwd.getEditText().setOnFocusChangeListener(this);
        // One dialog is created here and reused by every login attempt; the task shows it before
        // the request and dismisses it after.
        loginProgressDialog = getProgressBar(getString(R.string.login_progress));
        ll_forget_pwd = (LinearLayout) findViewById(R.id.ll_forget_pwd);
        ll_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views with other ids are ignored; there is no default branch.
        switch (v.getId()) {
            case R.id.btn_login:
                useMobileLogin();
                break;
            case R.id.ll_register:
                toRegister();
                break;
            case R.id.ll_forget_pwd:
                forgetPWD();
                break;
        }
    }

    //忘记密码跳转
    private void forgetPWD() {
        Intent intent_forget_pwd = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent_forget_pwd);
    }

    //使用手机登录
    private void useMobileLogin() {
        final String mobile = til_mobile.getEditText().getText().toString().trim();
        final String pwd = til_pwd.getEditText().getText().toString().trim();
        if (mobile.length() < RegisterActivity.min_mobile_lengh) {
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(getString(R.string.press_valid_phone));
        } else {
            boolean flag_pwd = true;
            // The non-short-circuit & still gives a plain AND: the trimmed password passes only
            // when its length is within min_pwd_length..max_pwd_length inclusive.
            flag_pwd = flag_pwd & (pwd.length() >= RegisterActivity.min_pwd_length);
            flag_pwd = flag_pwd & (pwd.length() <= RegisterActivity.max_pwd_length);
            if (!flag_pwd) {
                til_pwd.getEditText().requestFocus();
                til_pwd.setError(getString(R.string.press_vaild_pwd));
            } else {
                //密码要经过算法
                final String real_pwd = MD5Util.getStringMd5(mobile + pwd);
                String deviceId_2 = MyApp.getInstance().getDeviceId_2();
                //异步执行登录
                new UseMobileLoginAsyncTask(mobile, real_pwd, deviceId_2, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        // 111 here is the transport status of the request; the status inside the
                        // JSON body is checked separately below.
                        if (ioStatusObject.getStatus() == 111) {
                            String raw = ioStatusObject.getRaw();
                            // Only line lengths are logged, so the response content does not reach
                            // the log.
                            String[] lines = raw.split("\r\n");
                            for (String sss : lines) {
                                Log.d("test", "login response line, length " + sss.length());
                            }
                            // Stays -1 when the body is not JSON or has no int "status", which
                            // falls through to the generic failure Snackbar.
                            int status = -1;
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(raw);
                                status = jsonObject.getInt("status");
                            } catch (JSONException e) {
                                status = -1;
                            }
                            if (status == 130) {
                                String user_name = null;
                                String user_address = null;
                                String user_email = null;
                                int country_code = -1;
                                String user_phone = null;
                                String head = null;
                                int user_id = -1;
                                try {
                                    user_name = change(jsonObject.getString("user_name"));
                                    user_address = change(jsonObject.getString("user_address"));
                                    user_email = change(jsonObject.getString("user_email"));
                                    // Numeric fields arrive as strings and go through
                                    // DataLoad.getIntVal; -1 is kept as the "not set" marker.
                                    country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));
                                    user_phone = change(jsonObject.getString("user_phone"));
                                    head = change(jsonObject.getString("head"));
                                    user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
                                } catch (JSONException e) {
                                    //缺少字段时由下面的判断处理
                                }
                                // All seven fields must be present; a server value that converts
                                // to -1 for country_code or user_id is also treated as a failed
                                // login.
                                if (user_name != null && user_address != null && user_email != null && country_code != -1 && user_phone != null && head != null && user_id != -1) {
                                    UserObject userObject = new UserObject(user_name, user_address, user_email, country_code, user_phone, head, user_id, real_pwd);
                                    //保存用户信息
                                    MyApp.getInstance().saveUserObject(userObject);
                                    //关闭登录页面
                                    LoginActivity.this.finish();
                                } else {
                                    Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                                }
                            } else if (status == 131) {
                                til_pwd.getEditText().requestFocus();
                                til_pwd.setError(getString(R.string.press_vaild_pwd));
                            } else if (status == 111) {
                                til_mobile.getEditText().requestFocus();
                                til_mobile.setError(getString(R.string.login_mobile_not_registered));
                            } else {
                                Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // When the request itself failed, the message depends on connectivity:
                            // login_failed if the device has a network, server_error if it does
                            // not.
                            if (MyApp.getInstance().checkNetWorkConnected()) {
                                Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                }, loginProgressDialog).execute();
            }
        }
    }

    //去掉字段中的"null"文本
    private String change(String s) {
        // Removes every occurrence of the text "null", even inside words, so "null" becomes "" and
        // "nullable" becomes "able".
        return s.replace("null", "");
    }

    //转到注册页面
    @SuppressLint("NewApi")
    private void toRegister() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        // Pairs the card and login button with the transition names "cardView" and "button" for
        // the shared-element animation.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create((View) cardView, "cardView"), Pair.create((View) btn_login, "button"));
        // The options bundle is passed only above API 19; older versions start registration
        // without the transition.
        if (Build.VERSION.SDK_INT > 19) {
            startActivityForResult(intent, TO_REGISTER_ACTIVITY_CODE, options.toBundle());
        } else {
            startActivityForResult(intent, TO_REGISTER_ACTIVITY_CODE);
        }
    }

    //注册页面返回，返回成功则当前页面推出
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration returning RESULT_OK closes this screen too; every other result goes to the
        // superclass.
        if (requestCode == TO_REGISTER_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus in either field, so any focus move clears both
        // error messages.
        til_mobile.setError(null);
        til_pwd.setError(null);
    }

    /**
     * AsyncTask 异步请求登录服务器
     */
    public class UseMobileLoginAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private String name;
        private String pw;
        private String device;
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;

        public UseMobileLoginAsyncTask(String name, String pw, String device, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog) {
            this.name = name;
            this.pw = pw;
            this.device = device;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // Left null when the task is cancelled before the request; onPostExecute only uses
                // it when not cancelled.
                ioStatusObject = new ConnectServerObject().useMobileLogin(name, pw, device);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                // The dialog is dismissed before the callback, which may call finish() on the
                // activity that owns it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
