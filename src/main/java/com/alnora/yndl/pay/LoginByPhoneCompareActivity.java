/*
 * Screen where the user types a mobile number twice and, once both copies match and have 11
 * digits, sends it to the server and routes on the codes returned. Both fields share the same
 * watcher logic, which spaces digits as 3-4-4 and re-checks whether the next-step button may be
 * enabled. A send-code tap starts a 60-second countdown that a Handler drives one second at a
 * time, and bStartCountDown blocks repeat sends while it runs. On success the number is saved
 * under "localphone" in the "myinfo" preferences, the next screen is started and this activity
 * finishes. A separate reset path posts the number with a new password and an MD5 token.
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
import android.view.inputmethod.InputMethodManager;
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
import com.alnora.yndl.total.widget.CloseView;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.mob.MobSDK;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the clear icons, the send-code button and the next-step button.
 */
public class LoginByPhoneCompareActivity extends BaseAppCompatActivity
		implements View.OnClickListener {
	/**
	 * Passed as the string "86" to SMSSDK.getVerificationCode, while the server requests below
	 * read RegisterActivity.locateCode instead.
	 */
	public static int locateCode = 86;// 设置+86
	/**
	 * Read once from SMSData when the class loads; initSmsSdk initialises with RegisterActivity's
	 * key and secret, not with these.
	 */
	public static String appkey = SMSData.getSMSAppKey();
	public static String appSecrect = SMSData.getSMSAppSecrect();

	/**
	 * et_phone holds the number and et_phone_1 its confirmation copy, and both must hold text
	 * before next step is enabled.
	 */
	private EditText et_phone, et_phone_1, et_verify_code;
	private Button btn_send_verify_code;
	private CloseView close_view_number;
	private CloseView close_view_number_1;
	private Button btn_next_step;
	private InputMethodManager imm;

	/**
	 * Created on the first next-step tap and reused afterwards; both request callbacks dismiss it.
	 */
	private DialogPlus submitProgressDialog;

	private EventHandler eventHandler;
	private String TAG = "VerifyCodeLoginActivity";

	private Timer timerCountDown = null;

	/**
	 * Each delayed message from countDownNext lands here on the main thread and advances the
	 * countdown by one tick, so the button text is changed on the UI thread.
	 */
	Handler handlerEnterCode = new Handler() {
		public void handleMessage(Message msg) {
			countDownNext();
		}
	};

	/**
	 * True while a countdown runs; iCount holds the seconds still to show and is reset to
	 * iCountMax on each send.
	 */
	boolean bStartCountDown = false;
	int iCountMax = 60;
	int iCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_phone_compare);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.use_verify_code_login));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registers with the SMS SDK before any send-code tap can call SMSSDK.getVerificationCode.
		initSmsSdk();
		MyApp.saveLog("location 1", "error.log");
		close_view_number = (CloseView) findViewById(R.id.close_view_number);
		close_view_number.setX_color(Color.WHITE);
		close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
		close_view_number.setOnClickListener(this);
		// Clear icons start hidden and are shown only while their field holds text.
		close_view_number.setVisibility(View.INVISIBLE);

		close_view_number_1 = (CloseView) findViewById(R.id.close_view_number_1);
		close_view_number_1.setX_color(Color.WHITE);
		close_view_number_1.setBackgroud_color(Color.parseColor("#c7c7c7"));
		close_view_number_1.setOnClickListener(this);
		close_view_number_1.setVisibility(View.INVISIBLE);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides the icon and returns before setNextStep, so the clear-icon tap
				// calls setNextStep itself.
				if (s == null || s.length() == 0) {
					close_view_number.setVisibility(View.INVISIBLE);
					return;
				}
				close_view_number.setVisibility(View.VISIBLE);

				// Reformat as "xxx xxxx xxxx", keeping spaces only at positions 3 and 8
				StringBuilder sb = new StringBuilder();
				// Rebuilds the text from scratch on every change, so edits in the middle or pasted
				// text are respaced as a whole.
				for (int i = 0; i < s.length(); i++) {
					// Spaces anywhere but positions 3 and 8 are dropped, so stray or shifted
					// spaces never pile up.
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					} else {
						sb.append(s.charAt(i));
						// At length 4 or 9 with a digit last, a space goes in before that digit:
						// "1381" becomes "138 1" and "138 12345" becomes "138 1234 5", giving "138
						// 1234 5678" for eleven digits.
						if ((sb.length() == 4 || sb.length() == 9)
								&& sb.charAt(sb.length() - 1) != ' ') {
							sb.insert(sb.length() - 1, ' ');
						}
					}
				}
				// setText fires this watcher again, and on that pass the formatted text equals
				// itself, which ends the recursion.
				if (!sb.toString().equals(s.toString())) {
					// The cursor starts just after the edited character; a space there is skipped
					// on insertion or stepped back over on deletion. Example: typing "1" after
					// "138" gives start 3 and sb "138 1", with a space at 3 and before 0, so index
					// 5 sits after the new digit.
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
				// Runs after every non-empty edit, including the second pass that setText
				// triggers.
				setNextStep();
				MyApp.saveLog("location 2", "error.log");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});


		// Same formatting as the first field; verifyUserAcct rejects the tap unless both match
		// once spaces are stripped.
		et_phone_1 = (EditText) findViewById(R.id.et_phone_1);
		et_phone_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s == null || s.length() == 0) {
					close_view_number_1.setVisibility(View.INVISIBLE);
					return;
				}
				close_view_number_1.setVisibility(View.VISIBLE);

				// Reformat as "xxx xxxx xxxx", keeping spaces only at positions 3 and 8
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					} else {
						sb.append(s.charAt(i));
						if ((sb.length() == 4 || sb.length() == 9)
								&& sb.charAt(sb.length() - 1) != ' ') {
							sb.insert(sb.length() - 1, ' ');
						}
					}
				}
				if (!sb.toString().equals(s.toString())) {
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

					et_phone_1.setText(sb.toString());
					et_phone_1.setSelection(index);
				}
				setNextStep();
				MyApp.saveLog("location 2", "error.log");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Looked up before et_phone is prefilled below, because that setText fires the watcher,
		// which calls setNextStep and touches this button.
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		btn_next_step.setOnClickListener(this);
		btn_next_step.setEnabled(false);

		MyApp.saveLog("location 7", "error.log");

		// A stored number prefills the first field and moves focus to the confirmation field; an
		// empty result leaves focus on the first field.
		String str = OtherAppUtil.getLocalPhone();
		if (!str.equals("")) {
			et_phone.setText(str);
		}

        if (str.equals("")) {
            et_phone.setFocusable(true);
            et_phone.requestFocus();
        } else {
            et_phone_1.setFocusable(true);
            et_phone_1.requestFocus();
        }
		// The keyboard is requested 300 ms later, and the same empty-number check picks which
		// field receives it.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				imm = (InputMethodManager) et_phone_1.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (OtherAppUtil.getLocalPhone().equals("")) {
					imm.showSoftInput(et_phone, 0);
				} else {
					imm.showSoftInput(et_phone_1, 0);
				}

			}
		}, 300);

	}

	/**
	 * Checks only that both fields hold text; length and equality are checked on tap by
	 * verifyUserAcct.
	 */
	private void setNextStep() {
		String phone = et_phone.getText().toString();
		String phone_1 = et_phone_1.getText().toString();
		if (phone.length() > 0 && phone_1.length() > 0) {
			btn_next_step.setEnabled(true);
			Log.e(TAG, "btn_next_step.setEnabled(true)");
		} else {
			btn_next_step.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called each time the screen returns to the foreground.
		OtherAppUtil.SubMitOrderCache();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_view_number:
			Log.e(TAG, "close_view_number called");
			// Clearing hits the watcher's empty branch, which skips setNextStep, so it is called
			// here to disable next step.
			et_phone.setText(null);
			setNextStep();
			break;
		case R.id.close_view_verify_code:
			et_verify_code.setText(null);
			break;
		case R.id.btn_send_verify_code:
			Log.e(TAG, "btn_send_verify_code called bStartCountDown="
					+ bStartCountDown);
			// Taps are ignored while a countdown runs.
			if (!bStartCountDown) {
				int status = MyApp.checkNetworkStatus();
				// 1 and 2 are the connected network states
				if (status == 1
						|| status == 2) {
					// Stays disabled until countDownNext finds iCount below zero.
					btn_send_verify_code.setEnabled(false);
					Log.e(TAG, "2 btn_send_verify_code called bStartCountDown="
							+ bStartCountDown);
					String phone = et_phone.getText().toString();
					Log.e(TAG, "2 btn_send_verify_code called phone=" + phone);
					// Strips the formatting so the SDK gets digits only, e.g. "138 1234 5678"
					// becomes "13812345678".
					phone = phone.replaceAll(" ", "");
					Log.e(TAG, "3 btn_send_verify_code called phone=" + phone);
					SMSSDK.getVerificationCode("" + locateCode, phone);
					// countDownNext shows "60s" at once and schedules the next tick.
					iCount = iCountMax;
					bStartCountDown = true;
					countDownNext();

				} else {

					DialogPlusUtil.createSimpleDialog(this,
							getString(R.string.txt_dialog_title),
							getString(R.string.no_network));
				}

			}
			break;
		case R.id.close_view_number_1:
			Log.e(TAG, "close_view_number_1 called");
			et_phone_1.setText(null);
			setNextStep();
			break;
		case R.id.btn_next_step:
			verifyUserAcct();
			Log.e(TAG, "btn_next_step called");
			break;
		default:
			break;
		}
	}

	/**
	 * Counts non-space characters, so "138 1234 5678" gives 11.
	 */
	private int getLength(String str) {
		int l = 0;

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ') {
				l += 1;
			}
		}
		return l;
	}

	/**
	 * Each call shows iCount seconds, decrements it and posts the next call one second later. With
	 * iCountMax 60 the label runs from 60s down to 0s, and the call after "0s" finds -1, restores
	 * the label and re-enables sending about 61 seconds after the tap.
	 */
	private void countDownNext() {
		String gettingCodeStr = null;
		if (iCount < 0) {
			gettingCodeStr = getResources().getString(R.string.getcode);
			bStartCountDown = false;
			btn_send_verify_code.setEnabled(true);
			Log.e(TAG, "1 countDownNext called bStartCountDown="
					+ bStartCountDown);
		} else {
			gettingCodeStr = iCount + "s";
			iCount--;
			Message msgMessage = new Message();
			msgMessage.what = 0;
			handlerEnterCode.sendMessageDelayed(msgMessage, 1000);
		}
		btn_send_verify_code.setText(gettingCodeStr);
	}

	// 初始化短信验证SDK
	private void initSmsSdk() {
		// Uses RegisterActivity's key and secret and registers eventHandler for SDK callbacks.
		MobSDK.init(this, RegisterActivity.appkey, RegisterActivity.appSecrect);
		SMSSDK.registerEventHandler(eventHandler);
	}

	/*
	 * 网络请求获取订单信息到服务器检查验证
	 */
	private void verifyUserAcct() {
		// show the waiting dialog
		if (submitProgressDialog == null) {
			submitProgressDialog = new DialogPlus(this);
		}
		// Reconfigured on every tap, so a reused dialog always shows the waiting text and cannot
		// be dismissed by an outside touch.
		submitProgressDialog.setCanceledOnTouchOutside(false);
		submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
		submitProgressDialog.setDesc(getString(R.string.txt_wait));
		submitProgressDialog.setEditTextStatus(false, "");
		submitProgressDialog.setClose(true);

		final String phone = et_phone.getText().toString().trim()
				.replaceAll(" ", "");

        final String phone_1 = et_phone_1.getText().toString().trim()
                .replaceAll(" ", "");
        // Compared after stripping spaces, so differences in formatting cannot cause a mismatch.
        if(!phone.equals(phone_1)){
            DialogPlusUtil
                    .createSimpleDialog(
                            this,
                            getResources().getString(R.string.tv_infomation),
                            getResources()
                                    .getString(
                                            R.string.txt_phone_number_not_equal));
            return;
        }

		// Only exactly 11 digits proceed; any other count shows a dialog and stops.
		if (phone.length() != 11) {
			DialogPlusUtil
					.createSimpleDialog(
							this,
							getResources().getString(R.string.tv_infomation),
							getResources()
									.getString(
											R.string.txt_phone_number_11_digits));
			return;
		} else {
			String PWaddInfo = OtherAppUtil.getPW(this, phone);
			final String appId = MyApp.getInstance().getPackageName();
			// The task receives the number, RegisterActivity.locateCode as a string, the app key,
			// the fixed "111111", the package name and PWaddInfo, and its callback picks the next
			// screen.
			AsyncTaskVerifyUserAcct asyncTaskVerifyUserOrder = new AsyncTaskVerifyUserAcct(
					phone, "" + RegisterActivity.locateCode,
					RegisterActivity.appkey, "111111", appId, PWaddInfo,
					new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(
								IOStatusObject ioStatusObject) {
							int iSuccess = ioStatusObject.getStatus();
							int status = -1;
							// Only transport status 111 reads the body; any other value goes to
							// the network or server error branch.
							if (iSuccess == 111) {
								String raw = ioStatusObject.getRaw();
								Log.e("test", raw);
								try {
									MyApp.saveLog("1 getOrderInfo raw=" + raw,
											"getOrderInfo.txt");
									// A body without the word "status" counts as 200. A body that
									// has it but fails JSON parsing leaves status at -1 and ends
									// in the generic toast.
									if (raw.contains("status")) {
										JSONObject jsonObject = new JSONObject(
												raw);
										status = jsonObject.getInt("status");
									} else {
										status = 200;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MyApp.saveLog("GetOrderInfoAsyncTask success status="
										+ status, "getOrderInfo.txt");
								if (status == 200) {
									MyApp.saveLog("2 getOrderInfo raw=" + raw,
											"getOrderInfo.txt");
									submitProgressDialog.dismiss();
									SharedPreferences sharedPreferences = MyApp
											.getInstance()
											.getSharedPreferences("myinfo",
													MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("localphone", phone);
									// commit writes synchronously, so the number is stored before
									// the next screen starts.
									editor.commit();

									DataUtil dataUtil = new DataUtil();
									List<SerialNumberObject> codeData = dataUtil
											.getCodes(raw);
									// bNew stays true when no unused code exists
									boolean bNew = true;
									// A single unused code routes to AuthCodeManageActivity with
									// the raw body; an empty list or all-used codes route to
									// PayMethodSelectGroupActivity with the number and an empty
									// order string.
									for (int i = 0; i < codeData.size(); i++) {
										if (codeData.get(i).isUsed == false) {
											bNew = false;
											break;
										}
									}
									MyApp.saveLog("2 getOrderInfo raw=" + raw,
											"getOrderInfo.txt");
									if (bNew) {
										Intent it  = new Intent(
												LoginByPhoneCompareActivity.this,
												PayMethodSelectGroupActivity.class);
										it.putExtra("phone", phone);
										it.putExtra("strOrderString", "");
										startActivity(it);
									} else {
										Intent it = new Intent(
												LoginByPhoneCompareActivity.this,
												AuthCodeManageActivity.class);
										it.putExtra("codestring", raw);
										startActivity(it);
									}
									finish();
									// Returning skips the final dismiss, since the dialog was
									// already dismissed above.
									return;

								} else if (status == 468) {
									Toast.makeText(
											LoginByPhoneCompareActivity.this,
											getString(R.string.press_vaild_code),
											Toast.LENGTH_SHORT).show();
								} else {
									// 其他错误
									Toast.makeText(
											LoginByPhoneCompareActivity.this,
											getString(R.string.press_vaild_code),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// 网路错误呈现
								if (MyApp.getInstance().checkNetWorkConnected()) {
									// 服务器错误
									Toast.makeText(
											LoginByPhoneCompareActivity.this,
											getString(R.string.server_error),
											Toast.LENGTH_SHORT).show();

								} else {
									// 网络错误
									Toast.makeText(
											LoginByPhoneCompareActivity.this,
											getString(R.string.network_error),
											Toast.LENGTH_SHORT).show();
								}
							}
							// Reached on every path except success, so the waiting dialog closes
							// after any failure.
							submitProgressDialog.dismiss();
						}
					});
			// Shown before execute so it covers the whole request.
			submitProgressDialog.show();
			asyncTaskVerifyUserOrder.execute();
		}
	}

	/**
	 * 更新帐号
	 */
	private void updateMyAccount() {
		// The number is stripped of spaces, the new password is taken from et_verify_code, and the
		// token is the MD5 of the number followed by the app id.
		final String phone = et_phone.getText().toString().trim()
				.replaceAll(" ", "");
		final String pw_new = et_verify_code.getText().toString().trim();
		final String PWaddInfo = MD5Util.getStringMd5(phone
				+ OtherAppUtil.getAppId(this));
		Log.e("test", phone);
		ResetPwAsyncTask registerAsyncTask = new ResetPwAsyncTask(phone,
				"" + RegisterActivity.locateCode, PWaddInfo, pw_new,
				new ServerConnectionReturn() {
					@Override
					public void ServerConnectionReturn(
							IOStatusObject ioStatusObject) {
						int iSuccess = ioStatusObject.getStatus();
						int status = -1;
						if (iSuccess == 111) {
							String raw = ioStatusObject.getRaw();
							try {
								JSONObject jsonObject = new JSONObject(raw);
								status = jsonObject.getInt("status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 150 saves the number and opens payment selection; 151 reports a
							// failed reset; anything else, including -1 after a parse failure,
							// shows the server-error toast.
							if (status == 150) {
								SharedPreferences sharedPreferences = MyApp
										.getInstance()
										.getSharedPreferences("myinfo",
												MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("localphone", phone);
								editor.commit();
								Toast.makeText(
										LoginByPhoneCompareActivity.this,
										getString(R.string.reset_pwd_success),
										Toast.LENGTH_SHORT).show();
								Intent it = new Intent(
										LoginByPhoneCompareActivity.this,
										PayMethodSelectGroupActivity.class);
								startActivity(it);
								finish();
							} else if (status == 151) {
								Toast.makeText(
										LoginByPhoneCompareActivity.this,
										getString(R.string.reset_pwd_failed),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										LoginByPhoneCompareActivity.this,
										getString(R.string.server_error),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// 网路错误呈现
							if (MyApp.getInstance().checkNetWorkConnected()) {
								// 服务器错误
								Toast.makeText(
										LoginByPhoneCompareActivity.this,
										getString(R.string.server_error),
										Toast.LENGTH_SHORT).show();

							} else {
								// 网络错误
								Toast.makeText(
										LoginByPhoneCompareActivity.this,
										getString(R.string.network_error),
										Toast.LENGTH_SHORT).show();
							}
						}
						// Runs on every outcome, including success after finish.
						submitProgressDialog.dismiss();
					}
				});
		registerAsyncTask.execute();
	}

}
