/*
 * Lets the user pick a product and pay for it through the Alipay SDK, then registers the payment
 * with the server to get activation codes. The product list comes either from a single order
 * string passed in the launching intent or from a server request keyed by product group, with an
 * optional five-character discount code that reloads the list at reduced prices. The selected
 * product's order string, name and period are copied into fields when a payment method is tapped,
 * and the pay thread's result comes back through mHandler. On a "9000" result, getOrderVerify
 * sends the result to the server and, on success, opens PaySuccessActivity.
 */
package com.alnora.yndl.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.object.Biz_content;
import com.alnora.yndl.pay.object.PayResult;
import com.alnora.yndl.pay.object.PaymentMethodObject;
import com.alnora.yndl.pay.object.SerialNumberObject;
import com.alnora.yndl.pay.util.DataUtil;
import com.alnora.yndl.pay.widget.MyLinearLayoutManager;
import com.alnora.yndl.pay.widget.PaymentMethodAdapter;
import com.alnora.yndl.pay.widget.ProductAdapter;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodSelectGroupActivity extends BaseAppCompatActivity implements View.OnClickListener,
		PaymentMethodAdapter.PaymentMethodOnClickListener, ProductAdapter.ProductOnClickListener {

	/**
	 * Message "what" value that the pay thread posts and mHandler switches on to recognise an
	 * Alipay result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	String TAG = "PayMethodSelectGroupActivity";

	/**
	 * Account phone sent with every server request; taken from the intent, else from the local
	 * store, and the activity closes if both are empty.
	 */
	String phone = "";
	/**
	 * Forwarded unchanged to the order-code request; it defaults to "yes" only when the intent
	 * carries extras, otherwise it stays empty.
	 */
	String activateonce = "";

	private List<PaymentMethodObject> dataSourcePayMethod;//支付方式数据源
	private List<Biz_content> dataSourceProduct = new ArrayList<Biz_content>();//产品数据源
	private List<Biz_content> dataSourceProduct_origial = new ArrayList<Biz_content>();//原始的产品数据源（不带折扣码）
	/**
	 * Position of the selected product in dataSourceProduct; it stays 0, the first product, until
	 * the user taps one.
	 */
	private int indexProduct = 0;

	private PaymentMethodAdapter adapterPayment;
	private ProductAdapter adapterProduct;

	private RecyclerView rvpaymethod;
	private RecyclerView rvproduct;

	private EditText et_discount_code;
	/**
	 * Set at most once, from the cached discount code, so the automatic discounted reload in
	 * getOrderInfo runs a single time.
	 */
	private String strDiscountCacheCode = ""; //缓存中的折扣码
	private LinearLayout ll_discount_code = null;
	private Button btn_apply;

	/**
	 * Discount code of the last successful product load; it is empty for the undiscounted list and
	 * is passed to getOrderVerify after payment.
	 */
	private String strDiscountCode = "";
	private String strGroupName = "";
	private String strProductName = "";
	private int period = 0;
	/**
	 * Highest undiscounted product price, used as the baseline when computing the saving a
	 * discount code gives; it stays -1 until an undiscounted load succeeds.
	 */
	private double dPriceFull = -1;

	private TextView tv_purchase_notes;

	private DialogPlus submitProgressDialog;

	/**
	 * Holds the order string from the intent at start-up, and later the order string of the
	 * product chosen for payment.
	 */
	String strOrderString = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_method_group);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.pay_method));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Called before the intent is read; its return value is not used here.
		OtherAppUtil.getAppId(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString("phone", "");
			strOrderString = bundle.getString("strOrderString", "");
			// The defaults only apply when extras exist; without a bundle all three fields keep
			// their empty initial values.
			activateonce = bundle.getString("activateonce", "yes");
		}

		if (phone.equals("")) {
			phone = OtherAppUtil.getLocalPhone();
			if (phone.equals("")) {
				// finish() only requests that the activity close, so the rest of onCreate still
				// runs.
				finish();
			}
		}

		ll_discount_code = (LinearLayout) findViewById(R.id.ll_discount_code);

		btn_apply = (Button) findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(this);
		btn_apply.setVisibility(View.GONE);

		et_discount_code = (EditText) findViewById(R.id.et_discount_code);
		et_discount_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly five characters triggers a discounted reload on each edit that reaches
				// that length; any other length hides the apply button, and the already loaded
				// list is not reset.
				if (s.length() == 5) {
					btn_apply.setVisibility(View.VISIBLE);

					String code = et_discount_code.getText().toString().trim();

					getOrderInfo(code, strGroupName);//获取带折扣码的订单信息

				} else {
					btn_apply.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
		MyLinearLayoutManager linearLayoutManagerPayMethod = new MyLinearLayoutManager(rvpaymethod.getContext(), LinearLayoutManager.VERTICAL, false);
		rvpaymethod.setLayoutManager(linearLayoutManagerPayMethod);
		rvpaymethod.setHasFixedSize(true);
		// The payment list must be filled before the adapter is built so the adapter receives a
		// non-null list.
		addDataSourcePayMethod();
		adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
		adapterPayment.setPaymentMethodOnClickListener(this);
		rvpaymethod.setAdapter(adapterPayment);

		rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
		MyLinearLayoutManager linearLayoutManagerProduct = new MyLinearLayoutManager(rvproduct.getContext(), LinearLayoutManager.VERTICAL, false);
		rvproduct.setLayoutManager(linearLayoutManagerProduct);
		rvproduct.setHasFixedSize(true);
		// The adapter receives both lists so it can show the discounted price next to the original
		// one.
		adapterProduct = new ProductAdapter(dataSourceProduct, dataSourceProduct_origial);
		adapterProduct.setProductOnClickListener(this);
		rvproduct.setAdapter(adapterProduct);

		strGroupName = getResources().getString(R.string.productgroup);
		// Falls back to the package name as the product group when the resource string is blank.
		if (strGroupName == null || strGroupName.trim().equals("")) {
			strGroupName = MyApp.getInstance().getPackageName();
		}

		tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
		tv_purchase_notes.setOnClickListener(this);

		//获取产品列表
		if (strOrderString.equals("")) {
			// With no order string in the intent, the full product list for the group is fetched
			// without a discount code.
			getOrderInfo("", strGroupName);
		} else {
			// An intent-supplied order string becomes the only product, and no server request is
			// made.
			addDataSourceProduct(strOrderString);
		}

	}

	/**
	 * Fetches the product list for a group, with strCode empty for regular prices or set to a
	 * discount code, and rebuilds dataSourceProduct from the reply. The shared progress dialog
	 * stays open to show any error or saving message and is closed only when there is nothing to
	 * report.
	 */
	private void getOrderInfo(String strCode, String groupName) {

		if (submitProgressDialog == null)
			submitProgressDialog = new DialogPlus(PayMethodSelectGroupActivity.this);
		submitProgressDialog.setCanceledOnTouchOutside(false);
		submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
		submitProgressDialog.setDesc(getString(R.string.txt_wait));
		submitProgressDialog.setEditTextStatus(false, "");
		submitProgressDialog.setClose(true);

		String strStoreName = getResources().getString(R.string.umengstorename);
		String strPackageName = MyApp.getInstance().getPackageName();
		String strAppKey = OtherAppUtil.getVeryfyKey(this);

		AsyncTaskGetOrderInfoGroup orderTask = new AsyncTaskGetOrderInfoGroup(groupName, strCode, strStoreName, phone, strPackageName, strAppKey, new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject obj) {
				String errmsg = "";

				// 111 is the transport-level success status; the server's own status sits inside
				// the body.
				if (obj.getStatus() == 111) {
					String raw = obj.getRaw();
					Log.e("test", raw);
					int status = -1;
					try {

						// A body without the word "status" is taken as the product payload and
						// treated as 200; a JSON parse failure leaves -1, which ends in the
						// server_error message.
						if(raw.contains("status")){
							JSONObject jsonObject = new JSONObject(raw);
							status = jsonObject.getInt("status");
						}
						else {
							status = 200;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);

					if (status == 200) {

						strDiscountCode = strCode;//存放折扣码，以便后续使用

						Log.e("getOrderInfo", "getOrderInfo raw=" + raw);

						// The payload is entries separated by "|||", each with three fields
						// separated by "||": order string, product name, period. For example
						// "A||Month||30|||B||Year||365" gives two products; entries without
						// exactly three fields are skipped.
						String[] strArray = raw.split("\\|\\|\\|");
						Log.e("getOrderInfo", "PayMethodSelectGroupActivity=" + strArray.length);

						// Only the displayed list is cleared; undiscounted loads also append to
						// dataSourceProduct_origial.
						dataSourceProduct.clear();

						double dPurchacePriceFull = 0;

						for (int i = 0; i < strArray.length; i++) {
							String strTmp = strArray[i];
							Log.e("getOrderInfo", "getOrderInfo strTmp=" + strTmp);

							String[] strSubArray = strTmp.split("\\|\\|");
							Log.e("getOrderInfo", "getOrderInfo strSubArray.length=" + strSubArray.length);
							if (strSubArray.length == 3) {
								Log.e("getOrderInfo", "getOrderInfo strSubArray[0]=" + strSubArray[0]);
								Log.e("getOrderInfo", "getOrderInfo strSubArray[1]=" + strSubArray[1]);
								Log.e("getOrderInfo", "getOrderInfo strSubArray[2]=" + strSubArray[2]);

								String strOrderString = strSubArray[0];
								String strProductName = strSubArray[1];
								int period = DataLoad.getIntVal(strSubArray[2].trim());

								Log.e("getOrderInfo", i + " getOrderInfo strProductName=" + strProductName);

								Biz_content bizContent = getBizContent(strOrderString, strProductName, period);

								dataSourceProduct.add(bizContent);

								if (strCode.equals("")) {
									dataSourceProduct_origial.add(bizContent);
								}

								//寻找价格最高的产品
								double dPurchacePrice = Double.parseDouble(bizContent.getTotal_amount());
								if (dPurchacePriceFull < dPurchacePrice) {
									dPurchacePriceFull = dPurchacePrice;
								}
							}
						}
						adapterProduct.notifyDataSetChanged();

						if (strCode.equals("")) {
							dPriceFull = dPurchacePriceFull;
						} else {
							// Saving shown to the user: baseline minus discounted top price, for
							// example 100 - 80 = 20, formatted as "20" plus the money unit. The
							// message stays in the dialog instead of closing it.
							double dPurchacePriceDiscount = dPriceFull - dPurchacePriceFull;

							String strTypeDiscount = getString(R.string.txt_discount_show_max);

							// A single product gets the plain discount message; several products
							// get the "up to" variant.
							if (dataSourceProduct.size() == 1) {
								strTypeDiscount = getString(R.string.txt_discount_show);
							}

							errmsg = String.format(strTypeDiscount, formatDecimal(dPurchacePriceDiscount, 2) + OtherAppUtil.getMoneyUnit());
						}

					} else {
						// 5503 is the server's wrong-discount-code status; every other status
						// shows the generic server error.
						if (status == 5503) {
							errmsg = getString(R.string.txt_wrong_discount_code);
						} else {
							errmsg = getString(R.string.server_error);
						}
					}

				} else {
					// The transport failed, and the connectivity check decides between a server
					// and a network message.
					if (MyApp.getInstance().checkNetWorkConnected()) {
						errmsg = getString(R.string.server_error);
					} else {
						errmsg = getString(R.string.network_error);
					}
				}

				if (errmsg.equals("")) {
					submitProgressDialog.dismiss();
				} else {
					submitProgressDialog.setDesc(errmsg);
				}

				// After the first reply, a discount code cached from an earlier session is applied
				// once automatically, and manual code entry is hidden.
				if (!OtherAppUtil.getDiscountCodeCache().equals("") && strDiscountCacheCode.equals("")) {
					strDiscountCacheCode = OtherAppUtil.getDiscountCodeCache();
					getOrderInfo(strDiscountCacheCode, strGroupName);

					ll_discount_code.setVisibility(View.GONE);
				}
			}
		});

		submitProgressDialog.show();
		orderTask.execute();
	}

	/**
	 * Sends the Alipay result to the server to get activation codes for the paid product. Success
	 * stores the codes and opens PaySuccessActivity; every other outcome falls through to save the
	 * order details locally and show the keep-order dialog.
	 */
	private void getOrderVerify(String strOrderString, String phone, String strProductName, String activateonce, String strDiscountCode) {
		if (submitProgressDialog == null)
			submitProgressDialog = new DialogPlus(PayMethodSelectGroupActivity.this);
		submitProgressDialog.setCanceledOnTouchOutside(false);
		submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
		submitProgressDialog.setDesc(getString(R.string.txt_wait));
		submitProgressDialog.setEditTextStatus(false, "");
		submitProgressDialog.setClose(true);

		String strPackageName = MyApp.getInstance().getPackageName();
		String strAppKey = OtherAppUtil.getVeryfyKey(this);

		String strOrderString2 = strOrderString;

		try {
			// The result is URL-encoded as UTF-8 for the request; if encoding fails, the raw
			// string is sent.
			strOrderString2 = URLEncoder.encode(strOrderString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		MyApp.saveLog("getOrderVerify productName=" + strProductName, "getOrderInfo.log");

		AsyncTaskGetOrderCode vcTask = new AsyncTaskGetOrderCode(phone, strProductName, strPackageName, strOrderString2, strAppKey, activateonce, strDiscountCode, new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject obj) {

				if (obj.getStatus() == 111) {
					String raw = obj.getRaw();
					Log.e("test", raw);
					int status = -1;
					try {

						// Same status detection as in getOrderInfo: a body without "status" counts
						// as 200.
						if(raw.contains("status")){
							JSONObject jsonObject = new JSONObject(raw);
							status = jsonObject.getInt("status");
						}
						else {
							status = 200;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
					if (status == 200) {
						Log.e(TAG, "GetOrderInfoAsyncTask success");

						Log.e("getOrderInfo", "getOrderInfo raw=" + raw);

						
						submitProgressDialog.dismiss();
						// period is the field set when the payment method was tapped, so the
						// expiry matches the purchased product.
						OtherAppUtil.setExpireDateByDays(period);

						List<SerialNumberObject> arrayExData = new DataUtil().getCodes(raw);

						// Each code flagged as used is stored as the activation code, so with
						// several the last one wins.
						for (int i = 0; i < arrayExData.size(); i++) {
							if (arrayExData.get(i).isUsed) {
								OtherAppUtil.setActivateCode(arrayExData.get(i).serialNumber);
							}
						}

						Intent intent = new Intent(PayMethodSelectGroupActivity.this, PaySuccessActivity.class);
						intent.putExtra("code", raw);
						startActivity(intent);
						finish();
						// Returning here skips the local order-saving steps below, which run only
						// on failure.
						return;

					} else if (status == 501) {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
					} else if (status == 502) {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
					} else if (status == 503) {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
					} else if (status == 504) {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					if (MyApp.getInstance().checkNetWorkConnected()) {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PayMethodSelectGroupActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				}

				submitProgressDialog.dismiss();

				// Failure path: a 1000-day expiry is set and the order and discount code are
				// saved. strOrderString and strDiscountCode here are the method parameters, which
				// shadow the fields, so the Alipay result string is what gets stored.
				OtherAppUtil.setExpireDateByDays(1000);
				OtherAppUtil.setOrderString(strOrderString);
				OtherAppUtil.setDiscountCode(strDiscountCode);
				DialogPlusUtil.createSimpleDialog(getContext(), getString(R.string.txt_dialog_title), getString(R.string.no_network_keep_order));
			}

			private Context getContext() {
				return null;
			}
		});

		submitProgressDialog.show();
		vcTask.execute();
	}

	/**
	 * Builds a product from an Alipay order string: after URL-decoding, the text between
	 * "biz_content=" and the next "&" is parsed as JSON. For example, "a=1&biz_content={...}&c=2"
	 * yields the braces part. If JSON parsing fails, an empty Biz_content is kept, and the order
	 * string, period and name are always set afterwards.
	 */
	private Biz_content getBizContent(String strOrderString, String strProductName, int period) {
		Biz_content biz_content = new Biz_content();
		try {
			String strTmp = URLDecoder.decode(strOrderString, "UTF-8");

			MyApp.saveLog("strTmp=" + strTmp, "getOrderInfo.log");

			// indexOf returns -1 when the key is missing, so parsing would then start at index 11
			// of the decoded string.
			int startIndex = strTmp.indexOf("biz_content=") + "biz_content=".length();
			strTmp = strTmp.substring(startIndex);

			int endIndex = strTmp.indexOf("&");
			strTmp = strTmp.substring(0, endIndex);

			MyApp.saveLog("final strBiz_content=" + strTmp, "getOrderInfo.log");

			Gson gson = new Gson();

			try {
				biz_content = gson.fromJson(strTmp, Biz_content.class);
				MyApp.saveLog("getTotal_amount=" + biz_content.getTotal_amount(), "getOrderInfo.log");
				MyApp.saveLog("getBody=" + biz_content.getBody(), "getOrderInfo.log");
			} catch (Exception e) {
				e.printStackTrace();
				MyApp.saveLog("e.toString()=" + e.toString(), "getOrderInfo.log");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			MyApp.saveLog("e.toString()=" + e.toString(), "getOrderInfo.log");
		}

		biz_content.orderString = strOrderString;
		biz_content.period = period;
		biz_content.productName = strProductName;
		MyApp.saveLog("getBizContent strProductName=" + strProductName, "getOrderInfo.log");
		MyApp.saveLog("getBizContent period=" + period, "getOrderInfo.log");
		MyApp.saveLog("getBizContent strOrderString=" + strOrderString, "getOrderInfo.log");
		return biz_content;
	}

	/**
	 * Alipay is the only payment method; the list is created lazily so repeated calls append
	 * instead of failing.
	 */
	private void addDataSourcePayMethod() {
		if (dataSourcePayMethod == null) {
			dataSourcePayMethod = new ArrayList<PaymentMethodObject>();
		}

		PaymentMethodObject objectPayMethod = new PaymentMethodObject();
		objectPayMethod.name = getString(R.string.payment_alipay);
		objectPayMethod.icon_resid = R.drawable.zfblogo;
		dataSourcePayMethod.add(objectPayMethod);
	}

	//已传入订单信息时，通过此函数加入单个产品
	private void addDataSourceProduct(String orderString) {
		dataSourceProduct.clear();
		// Uses the package name as the product name and 99999 as the period, since an
		// intent-supplied order carries neither.
		Biz_content bizContent = getBizContent(orderString, MyApp.getInstance().getPackageName(), 99999);//以包名作为产品名
		dataSourceProduct.add(bizContent);
	}
	
	@Override
	public void onClick(View v) {
		// Only the purchase-notes view is handled; it opens a reusable tips dialog.
		if(v.getId() == R.id.tv_purchase_notes) {
			if (dialogPlus == null)
				dialogPlus = new DialogPlus(PayMethodSelectGroupActivity.this);
			dialogPlus.setCanceledOnTouchOutside(false);
			dialogPlus.setTitleText(getString(R.string.txt_code_tips_title));
			dialogPlus.setDesc(getString(R.string.txt_code_tips));
			dialogPlus.setEditTextStatus(false, "");
			dialogPlus.setClose(true);
			dialogPlus.show();
		}
	}

	/**
	 * Created on the first tap on the purchase notes and reused afterwards.
	 */
	DialogPlus dialogPlus = null;

	@Override
	public void onPaymentMethodItemOnClick(int position) {
		// The method is identified by its display name, so the check below depends on the
		// localized payment_alipay string.
		PaymentMethodObject obj = this.dataSourcePayMethod.get(position);
		Toast.makeText(this, obj.name, Toast.LENGTH_SHORT).show();

		if (obj.name.equals(getString(R.string.payment_alipay))) {

			// The bounds check skips payment when the product list is empty or the index is stale
			// after a reload.
			if (indexProduct >= 0 && indexProduct < dataSourceProduct.size()) {

				Biz_content bizContent = dataSourceProduct.get(indexProduct);

				// These fields are copied now because mHandler reads them later to build the
				// verification request.
				strOrderString = bizContent.orderString;
				strProductName = bizContent.productName;
				period = bizContent.period;

				MyApp.saveLog("onPaymentMethodItemOnClick strProductName=" + strProductName, "getOrderInfo.log");
				MyApp.saveLog("onPaymentMethodItemOnClick period=" + period, "getOrderInfo.log");
				MyApp.saveLog("onPaymentMethodItemOnClick strOrderString=" + strOrderString, "getOrderInfo.log");

				final String orderInfo = strOrderString;

				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(PayMethodSelectGroupActivity.this);
						// payV2 blocks until the user finishes in the Alipay flow, and true asks
						// the SDK to show its loading indicator.
						Map<String, String> result = alipay.payV2(orderInfo, true);
						Log.i("msp", result.toString());

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						// The result map is handed back to the UI thread, because the toasts and
						// dialogs in the handler need it.
						mHandler.sendMessage(msg);
					}
				};

				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		}
	}

	/**
	 * Formats with the default locale, keeping at most count fraction digits with no trailing
	 * zeros; for example 20.0 gives "20" and 19.9 gives "19.9". Grouping separators follow the
	 * locale too, so 1234.5 may show as "1,234.5".
	 */
	private String formatDecimal(double decimal, int count) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		DecimalFormat df = (DecimalFormat) nf;
		df.setMaximumFractionDigits(count);// 设置最大小数位数
		return df.format(decimal);
	}

	@Override
	public void onProductItemOnClick(int position) {
		// Only the index is stored; the product is read from the list when a payment method is
		// tapped.
		indexProduct = position;
		Log.e("ProductViewHolder", "payment和  activity onProductItemOnClick() position=" + position);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					Log.e("paymenttest", "resultInfo=" + resultInfo);
					Log.e("paymenttest", "resultStatus=" + resultStatus);

					// On success, verification uses the product name, discount code and
					// activateonce saved when payment started, plus the SDK's result string.
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(PayMethodSelectGroupActivity.this, "支付成功", Toast.LENGTH_SHORT).show();


						Log.e("getOrderInfo", "resultInfo=" + resultInfo);

						MyApp.saveLog("handleMessage resultInfo=" + resultInfo, "getOrderInfo.log");
						MyApp.saveLog("handleMessage strProductName=" + strProductName, "getOrderInfo.log");
						MyApp.saveLog("handleMessage strDiscountCode=" + strDiscountCode, "getOrderInfo.log");
						MyApp.saveLog("handleMessage activateonce=" + activateonce, "getOrderInfo.log");

						getOrderVerify(resultInfo, phone, strProductName, activateonce, strDiscountCode);

					} else {
						Toast.makeText(PayMethodSelectGroupActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}

					break;
				}
				default:
					break;
			}
		}
	};
}
