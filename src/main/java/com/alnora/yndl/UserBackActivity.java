/*
 * Collects user feedback (title, contact, content) and posts it to the server as URL-encoded JSON,
 * or, when the debug status flag is set, zips an on-site data directory and uploads it as a
 * multipart post. The send button's listener picks one of these two paths. The feedback path makes
 * its HTTP call on a background thread and reports the outcome as handler messages, which the main
 * thread turns into toasts, a button reset or closing the screen. The debug path ends in the
 * multipart post's finish callback, which deletes the zip and re-enables the button.
 */
package com.alnora.yndl;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.service.ZipUtil;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.upload.HttpMultipartPost;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈
 * 
 */
public class UserBackActivity extends BaseAppCompatActivity implements
        HttpMultipartPost.OnHttpMultipartPostFinishListener {

	private static String TAG = "UserBackActivity";
	private EditText ev_title;// 标题
	private EditText ev_connect;// 联系人
	private EditText ev_context;// 内容
	private Button send;// 发送按钮
	private CustomAlertDialog mInfoDialog;
	/**
	 * Counts toolbar taps; it is reset to 0 each time the location switch fires.
	 */
	int clickNum = 0;

	/**
	 * Message codes for the handler: success, no network, and failure or empty response.
	 */
	public static final int sendend = 1001;
	public static final int sendfile = 1002;
	public static final int senderror = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_back);

		// 获得Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.userback));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// 将Toolbar显示到界面
		setSupportActionBar(toolbar);
		// 注册导航栏上左侧图标监听
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Handle the back button
				onBackPressed();
			}
		});
		// 连续点击标题栏超过10次时切换到我的位置
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNum++;
				// The check is strictly greater than 10, so the 11th tap triggers the switch.
				if (clickNum > 10) {
					clickNum = 0;
					MyApp.getInstance().shiftToMyLocation(UserBackActivity.this);
				}
			}
		});

		// 初始化控件
		ev_title = (EditText) findViewById(R.id.ev_title);
		ev_connect = (EditText) findViewById(R.id.ev_connect);
		ev_context = (EditText) findViewById(R.id.ev_context);
		send = (Button) findViewById(R.id.send);

		send.setOnClickListener(onclicklistener);
		// In debug mode the input fields are hidden and the button is relabelled, because that
		// path uploads files and ignores any typed text.
		if (DefinitionAdv.getDebugStatus()) {
			ev_title.setVisibility(View.GONE);
			ev_connect.setVisibility(View.GONE);
			ev_context.setVisibility(View.GONE);
			send.setText("\u53d1\u9001\u6240\u6709\u77eb\u6b63\u6570\u636e\u5230\u670d\u52a1\u5668");
		}
	}

	/**
	 * Closes any dialog still open from an earlier attempt, so that reassigning mInfoDialog does
	 * not leave an old one showing.
	 */
	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}

	/** 发送用户反馈信息的监听类 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send:
				if (DefinitionAdv.getDebugStatus()) {
					uploadAllCalibData();
				} else {
					sendByRegularUser();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Temporary archive that is built before each debug upload and deleted again in
	 * onHttpMultipartPostFinished.
	 */
	String strUploadFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH
			+ "onsite.zip";

	private void uploadAllCalibData() {
		send.setClickable(false);
		send.setText("\u5f00\u59cb\u53d1\u9001...");

        // Zipping and uploading happen only when the network status is non-zero; otherwise nothing
        // further runs after the button is disabled.
        if (MyApp.checkNetworkStatus(MyApp.getInstance()) != 0) {
    		try {
    			ZipUtil.zip(DefinitionAdv.SUMMERPALACE_ONSITE_PATH, strUploadFilePath);
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}

    		// The uploader takes a list of file paths; here it holds just the single archive.
    		List<String> list = new ArrayList<String>();
    		list.add(strUploadFilePath);
    		HttpMultipartPost post = new HttpMultipartPost(this, list);
    		post.onFinishListener = this;
    		post.execute();  
        }
	}

	private void sendByRegularUser() {
		// 标题、联系人、内容 三个都没填就不让发
		if (ev_title.getText().toString().length() <= 0 && ev_connect.getText().toString().length() <= 0
				&& ev_context.getText().toString().length() <= 0) {
			// This branch is reached only when all three fields are empty; text in any one field
			// lets the feedback be sent.
			dismissInfoDialog();
			mInfoDialog = new CustomAlertDialog(this);
			String t1 = getResources().getString(R.string.contentempty);
			Log.v("test", "t1 " + t1);
			mInfoDialog.setIcon(R.drawable.icon);
			mInfoDialog.setMessage(t1);
			mInfoDialog.setPositiveName(R.string.btn_ok);
			mInfoDialog.setNegativeButtonGone();
			mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoDialog.cancel();
				}
			});
			// Showing a dialog on a finishing activity would fail, so the dialog is skipped in
			// that case.
			if (!isFinishing()) {
				mInfoDialog.show();
			}
		} else {
			if (MyApp.checkNetworkStatus(MyApp.getInstance()) != 0) {
				send.setText(getResources().getString(R.string.sending));
				send.setClickable(false);
				// The HTTP post runs off the main thread, and its result comes back only through
				// sendMessage.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String title = ev_title.getText().toString();
						String connect = ev_connect.getText().toString();
						String context = ev_context.getText().toString();
						String model = Build.MODEL;
						String version = ""; // 版本号
						try {
							version = getPackageManager().getPackageInfo(
									getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						String timestr = DateUtil.gettimetake();
						GenUtil.print(TAG, timestr);
						// Each value goes through JSONObject.quote, which adds the surrounding
						// quotes and escapes characters such as quotes in the user's text, so the
						// object stays valid JSON.
						String jsonobj = "{\"time\":" + JSONObject.quote(timestr)
								+ ",\"model\":" + JSONObject.quote(model) + ",\"version\":"
								+ JSONObject.quote(version) + ",\"title\":" + JSONObject.quote(title)
								+ ",\"connect\":" + JSONObject.quote(connect)
								+ ",\"context\":" + JSONObject.quote(context) + "}";
						// The query string carries a time-based id from DateUtil.gettime() and the
						// app's package name.
						String setusrurl = NetWorkTools.getBaseUrl()
								+ "tour/userback?id=" + DateUtil.gettime()
								+ "&packname=" + MyApp.getInstance().getPackageName();
						Log.e("mypackage","setusrurl="+setusrurl);
						Log.e("mypackage","json="+jsonobj);
						String jsonstr = "";
						try {
							// The JSON is sent as a single form field named json. If encoding
							// fails, jsonstr stays empty and the post is sent with no body.
							jsonstr = "json=" + URLEncoder.encode(jsonobj, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.e("mypackage","param="+jsonstr);
						String responsedata = ShareClientNew.CallHttpPost(
								setusrurl, jsonstr);
						// Success means the response contains "success" anywhere; an empty
						// response and any other text both count as errors.
						if (!responsedata.equals("")) {
							int index = responsedata.indexOf("success");
							if (index != -1) {
								sendMessage(sendend);
							} else {
								sendMessage(senderror);
							}
						} else {
							sendMessage(senderror);
						}
						GenUtil.print(TAG, "responsedata:" + responsedata);
					}
				}).start();
			} else {
				// When there is no network, the button was never disabled, so the no-network toast
				// is the only effect.
				Message msg = new Message();
				msg.what = sendfile;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Obtains the message from the handler's pool so that it is delivered on the handler's thread.
	 */
	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Created on the main thread, so its handleMessage can touch views that the worker thread must
	 * not.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops late results from showing toasts or changing views after the screen has
			// started closing.
			if (UserBackActivity.this.isFinishing()) return;
			switch (msg.what) {
			case sendend:
				Toast.makeText(
						UserBackActivity.this,
						getResources()
								.getString(R.string.thanksforback),
						Toast.LENGTH_SHORT).show();
				// After a successful send the screen closes.
				finish();
				break;
			case sendfile:
				Toast.makeText(
						UserBackActivity.this,
						getResources().getString(
								R.string.txt_network_status_info),
						Toast.LENGTH_SHORT).show();
				break;
			case senderror:
				Toast.makeText(UserBackActivity.this,
						getResources().getString(R.string.errorback),
						Toast.LENGTH_SHORT).show();
				// Only the error case resets the button so the user can retry. The label is set to
				// a literal string rather than a resource.
				send.setText("Send");
				send.setClickable(true);
				break;
			}
		}
	};

	@Override
	public void onHttpMultipartPostFinished(HttpMultipartPost post) {
		// The archive is deleted and the button restored only in debug mode, the only mode that
		// starts a multipart post.
		if (DefinitionAdv.getDebugStatus()) {
			FileUtil.delFile(strUploadFilePath);
			send.setText("\u53d1\u9001\u6240\u6709\u77eb\u6b63\u6570\u636e\u5230\u670d\u52a1\u5668");
			send.setClickable(true);
		}

	}

}
