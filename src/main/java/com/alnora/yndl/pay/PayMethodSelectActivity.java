/*
 * Lets the user pay for an order through Alipay, with an optional five-character discount code,
 * and then has the server verify the payment. The order string comes either from the launching
 * intent or from the server via getOrderInfo, and a fresh code-priced request replaces it. Its
 * biz_content JSON is parsed by getBizContent to show the amount and goods name. Tapping the
 * Alipay item runs PayTask on a worker thread and posts the result to mHandler. On status "9000"
 * the handler calls getOrderVerify, which opens PaySuccessActivity on success or saves the order
 * details and warns the user otherwise.
 */
package com.alnora.yndl.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.object.Biz_content;
import com.alnora.yndl.pay.object.PayResult;
import com.alnora.yndl.pay.object.PaymentMethodObject;
import com.alnora.yndl.pay.widget.MyLinearLayoutManager;
import com.alnora.yndl.pay.widget.PaymentMethodAdapter;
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

/**
 * 选择支付方式
 */
public class PayMethodSelectActivity extends BaseAppCompatActivity
        implements View.OnClickListener, PaymentMethodAdapter.PaymentMethodOnClickListener {

    /**
     * Log tag used for the status lines of both server callbacks.
     */
    String TAG = "PayMethodSelectActivity";

    private Button btn_apply;
    private EditText et_discount_code;

    private TextView tv_amount;
    private TextView tv_goods_name;
    private RecyclerView recyclerView;
    /**
     * Backs the payment-method list; addDataSource fills it before the adapter is built, and item
     * clicks index into it by position.
     */
    private List<PaymentMethodObject> dataSource;
    private PaymentMethodAdapter adapter;
    private TextView tv_purchase_notes;
    /**
     * Phone and activation flag come from intent extras and are passed unchanged into
     * getOrderVerify after a successful payment.
     */
    String phone = "";
    String activateonce = "";
    /**
     * Holds the code of the last request that returned status 200, so verification is sent the
     * code the current order was priced with.
     */
    private String strDiscountCode = "";
    /**
     * Full, undiscounted price; -1 means not yet known. It is set from the first amount shown or
     * from any code-less request, and is the base the discount is subtracted from.
     */
    private double dPriceFull = -1;
    /**
     * The signed order string handed to PayTask; replaced by each successful getOrderInfo
     * response.
     */
    String strOrderString = "";

    /**
     * Dialog for the purchase notes, created on first tap and reused afterwards.
     */
    DialogPlus dialogPlus = null;
    /**
     * One progress dialog shared by getOrderInfo and getOrderVerify; each call resets its title,
     * text and flags before showing it.
     */
    private DialogPlus submitProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method);
        // 初始化Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_method));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //监听左边按钮事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        OtherAppUtil.getAppId(this);
        // Extras are optional; without them the fields keep their initial values, and activateonce
        // stays empty rather than taking the "yes" default.
        Bundle mBundler = getIntent().getExtras();
        if (mBundler != null) {
            phone = mBundler.getString("phone", "");
            strOrderString = mBundler.getString("strOrderString", "");
            activateonce = mBundler.getString("activateonce", "yes");
        }

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        // Stays hidden until a discount code returns a valid price; any edit that is not five
        // characters long hides it again.
        btn_apply.setVisibility(View.GONE);

        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入满5位优惠码时重新获取订单信息
                if (s.length() == 5) {
                    String strCode = et_discount_code.getText().toString().trim();
                    getOrderInfo(strCode);
                } else {
                    btn_apply.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        MyLinearLayoutManager manager = new MyLinearLayoutManager(recyclerView.getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        //包装dataSource
        addDataSource();
        adapter = new PaymentMethodAdapter(dataSource);
        adapter.setPaymentMethodOnClickListener(this);
        //给RecyclerView设置适配器
        recyclerView.setAdapter(adapter);

        tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);


        // With no order string passed in, the full-price order is fetched from the server.
        // Otherwise the amount is read from the given string, and setAmountCount records it as the
        // full price because dPriceFull is still -1.
        if (strOrderString.equals("")) {
            getOrderInfo("");
        } else {
            Biz_content biz_content = getBizContent(strOrderString);
            String strTotalAmount = biz_content.getTotal_amount();
            String strBody = biz_content.getBody();
            double dBody = Double.parseDouble(strTotalAmount);
            setAmountCount(dBody);
            setGoodsName(strBody);
        }

    }

    /**
     * 获取订单信息，strCode 为优惠码（为空表示原价）
     */
    private void getOrderInfo(String strCode) {
        // Creates the shared dialog lazily, so repeated requests reuse one instance instead of
        // stacking dialogs.
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        // The app's package name is sent as the device identifier.
        String stringImei = MyApp.getInstance().getPackageName();

        AsyncTaskGetOrderInfo asyncTaskGetOrderInfo = new AsyncTaskGetOrderInfo(stringImei, strCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject objS) {

                String strResult = "";
                // Per the comment below, status 111 marks that the server answered; any other
                // value is handled as a network or server failure.
                if (objS.getStatus() == 111) {
                    // 服务器有响应
                    String strParseInfo = objS.getRaw();

                    Log.e("test", strParseInfo);

                    int status = -1;
                    try {
                        // A body holding "status" is a JSON error or status reply. Anything else
                        // is taken to be the order string itself and treated as 200. A malformed
                        // JSON reply leaves status at -1 and ends as a server error.
                        if (strParseInfo.contains("status")) {
                            JSONObject jObject = new JSONObject(strParseInfo);
                            status = jObject.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                    if (status == 200) {
                        strDiscountCode = strCode;
                        Log.e("getOrderInfo", "getOrderInfo raw=" + strParseInfo);

                        strOrderString = strParseInfo;
                        Biz_content biz_content = getBizContent(strParseInfo);
                        String strBody = biz_content.getBody();
                        double dBody1 = Double.parseDouble(biz_content.getTotal_amount());
                        // For example, with a full price of 30.0 and a discounted total of 25.5,
                        // dTemp is 4.5. It is formatted as "4.5" into the discount text, which
                        // stays in the dialog while the apply button appears.
                        if (strCode.equals("")) {
                            dPriceFull = dBody1;
                        } else {//为之前的dPriceFull减去新的dBody1
                            double dTemp = dPriceFull - dBody1;
                            String strDiscount = String.format(getString(R.string.txt_discount_show), formatDecimal(dTemp, 2));
                            btn_apply.setVisibility(View.VISIBLE);
                            strResult = strDiscount;
                        }

                        setAmountCount(dBody1);
                        setGoodsName(strBody);
                    } else if (status == 5503) {
                        strResult = getString(R.string.txt_wrong_discount_code);
                    } else {
                        strResult = getString(R.string.server_error);
                    }
                } else {
                    boolean isOnNetwork = MyApp.getInstance().checkNetWorkConnected();
                    if (isOnNetwork) {
                        strResult = getString(R.string.server_error);
                    } else {
                        strResult = getString(R.string.network_error);
                    }
                }

                // An empty result means a plain full-price load succeeded, so the dialog closes.
                // Any message, including the discount amount, keeps the dialog open showing that
                // text.
                if (strResult.equals("")) {
                    submitProgressDialog.dismiss();
                } else {
                    submitProgressDialog.setDesc(strResult);
                }
            }
        });
        submitProgressDialog.show();
        asyncTaskGetOrderInfo.execute();
    }

    /**
     * 支付成功后向服务器提交支付结果进行订单验证
     */
    private void getOrderVerify(String strOrderString, String phone, String strActivateOnce, String strDiscountCode) {
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title));
        submitProgressDialog.setDesc(getString(R.string.txt_wait));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String stringImei = MyApp.getInstance().getPackageName();
        String verifykey = OtherAppUtil.getVeryfyKey(this);

        String strEncodedOrder;
        try {
            // The result is URL-encoded so it can travel as one request parameter; if UTF-8 were
            // unsupported, the raw string would be sent instead.
            strEncodedOrder = URLEncoder.encode(strOrderString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strEncodedOrder = strOrderString;
        }

        // The package name fills both identifier parameters, and the verify key comes from
        // OtherAppUtil.
        AsyncTaskGetOrderCode asyncTaskGetOrderCode = new AsyncTaskGetOrderCode(phone, stringImei, stringImei, strEncodedOrder, verifykey, strActivateOnce, strDiscountCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject objS) {
                if (objS.getStatus() == 111) {
                    // 服务器有响应
                    String strParseInfo = objS.getRaw();
                    Log.e("test", strParseInfo);
                    int status = -1;
                    try {
                        if (strParseInfo.contains("status")) {
                            JSONObject jObject = new JSONObject(strParseInfo);
                            status = jObject.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                    // Success dismisses the dialog, marks the verify key as used, hands the raw
                    // reply to PaySuccessActivity as "code" and returns, so the save-and-warn
                    // steps below never run for it.
                    if (status == 200) {
                        Log.e(TAG, "GetOrderInfoAsyncTask success");
                        Log.e("getOrderInfo", "getOrderInfo raw=" + strParseInfo);
                        // 交易完成，进入成功界面
                        submitProgressDialog.dismiss();
                        OtherAppUtil.setSavedVerifykey();
                        Intent intent = new Intent(PayMethodSelectActivity.this, PaySuccessActivity.class);
                        intent.putExtra("code", strParseInfo);
                        startActivity(intent);
                        finish();
                        return;
                    } else if (status == 501) {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else if (status == 502) {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else if (status == 503) {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else if (status == 504) {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.press_vaild_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolean isOnNetwork = MyApp.getInstance().checkNetWorkConnected();
                    if (isOnNetwork) {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayMethodSelectActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // 验证失败时保存订单信息，并提示用户
                submitProgressDialog.dismiss();
                OtherAppUtil.setSavedVerifykey();
                OtherAppUtil.setOrderString(strOrderString);
                OtherAppUtil.setDiscountCode(strDiscountCode);

                String title = getString(R.string.txt_dialog_title);
                String message = getString(R.string.no_network_keep_order);
                DialogPlusUtil.createSimpleDialog(PayMethodSelectActivity.this, title, message);

            }
        });
        submitProgressDialog.show();
        asyncTaskGetOrderCode.execute();
    }

    /**
     * The input is URL-decoded, and the text between "biz_content=" and the next "&" is parsed as
     * JSON. For example, "a=1&biz_content={"total_amount":"25.5","body":"Pass"}&b=2" yields an
     * amount of "25.5" and a body of "Pass". The JSON must be followed by another parameter.
     * Decoding or Gson errors are only logged, and an empty Biz_content is returned.
     */
    private Biz_content getBizContent(String strParseInfo) {
        Biz_content biz_content = new Biz_content();
        try {
            String strTmp = URLDecoder.decode(strParseInfo, "UTF-8");
            MyApp.saveLog("strTmp=" + strTmp, "getOrderInfo.log");

            String bizKey = "biz_content=";
            strTmp = strTmp.substring(strTmp.indexOf(bizKey) + bizKey.length());
            String strBiz_content = strTmp.substring(0, strTmp.indexOf("&"));
            MyApp.saveLog("final strBiz_content=" + strBiz_content, "getOrderInfo.log");

            Gson gson = new Gson();
            try {
                biz_content = gson.fromJson(strBiz_content, Biz_content.class);
                MyApp.saveLog("getTotal_amount=" + biz_content.getTotal_amount(), "getOrderInfo.log");
                MyApp.saveLog("getBody=" + biz_content.getBody(), "getOrderInfo.log");
            } catch (Exception e1) {
                e1.printStackTrace();
                MyApp.saveLog("e.toString()=" + e1.toString(), "getOrderInfo.log");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyApp.saveLog("e.toString()=" + e.toString(), "getOrderInfo.log");
        }

        return biz_content;
    }

    /**
     * 添加数据源
     */
    private void addDataSource() {
        if (dataSource == null) {
            dataSource = new ArrayList<>();
        }
        //添加支付宝
        PaymentMethodObject paymentMethodObject = new PaymentMethodObject();
        paymentMethodObject.name = getString(R.string.payment_alipay);
        paymentMethodObject.icon_resid = R.drawable.zfblogo;
        dataSource.add(paymentMethodObject);

    }

    private void setAmountCount(double strCount) {
        if (dPriceFull < 0) {
            dPriceFull = strCount;
        }
        // The double is printed with Double.toString, so 30 shows as "RMB 30.0" and 25.5 as "RMB
        // 25.5".
        String strText = "RMB " + strCount;
        tv_amount.setText(strText);
    }

    private void setGoodsName(String strGoods) {
        tv_goods_name.setText(strGoods);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_purchase_notes) {
            if (dialogPlus == null) {
                dialogPlus = new DialogPlus(this);
            }
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(getString(R.string.txt_code_tips_title));
            dialogPlus.setDesc(getString(R.string.txt_code_tips));
            dialogPlus.setEditTextStatus(false, "");
            dialogPlus.setClose(true);
            dialogPlus.show();
        }

    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        PaymentMethodObject paymentMethodObject = dataSource.get(position);
        Toast.makeText(PayMethodSelectActivity.this, paymentMethodObject.name, Toast.LENGTH_SHORT).show();
        // The tapped entry is matched by its displayed name, so the adapter's label must stay
        // identical to the payment_alipay string.
        if (paymentMethodObject.name.equals(getString(R.string.payment_alipay))) {
            // The order string is copied before the thread starts, so a discount request finishing
            // during payment cannot change what is paid.
            final String orderInfo = strOrderString;

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(PayMethodSelectActivity.this);
                    // 调用支付接口，获取支付宝结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // The result map is sent to mHandler, whose callback then runs on the thread
                    // that created the activity, where views and dialogs can be touched.
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中调用支付接口
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Tags messages carrying an Alipay result map so handleMessage can tell them apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.e("paymenttest", "resultInfo=" + resultInfo);
                    Log.e("paymenttest", "resultStatus=" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayMethodSelectActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.e("getOrderInfo", "resultInfo=" + resultInfo);
                        // Verification sends the Alipay result string together with the phone,
                        // activation flag and the discount code the order was priced with.
                        getOrderVerify(resultInfo, phone, activateonce, strDiscountCode);

                    } else {
                        Toast.makeText(PayMethodSelectActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Uses the default locale's number format, so grouping and the decimal mark follow the device.
     * For example, 1234.567 with 2 digits gives "1,234.57" in an English locale, and a whole value
     * such as 5.0 gives "5".
     */
    private String formatDecimal(double dTemp, int iDecimalNumber) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.setMaximumFractionDigits(iDecimalNumber);// 小数点后最多保留 iDecimalNumber 位
        String strResultDouble = decimalFormat.format(dTemp);
        return strResultDouble;
    }
}
