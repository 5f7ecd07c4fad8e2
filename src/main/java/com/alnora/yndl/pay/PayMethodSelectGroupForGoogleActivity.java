/*
 * Runs a Google in-app purchase for the app's single SKU and turns a returned purchase into local
 * activation. onCreate builds a payment-method list holding one Google entry, an empty product
 * list and hidden discount and notes views. It then starts the purchase flow at once through the
 * billing helper that MainActivity holds statically. The result comes back through
 * onActivityResult, which hands it to that helper first and then reads the helper's stored
 * purchase to work out the remaining days. The purchase-finished callback only writes to the log,
 * and tapping the Google entry starts the same flow again.
 */
package com.alnora.yndl.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.object.Biz_content;
import com.alnora.yndl.pay.object.PaymentMethodObject;
import com.alnora.yndl.pay.util.PayUtil;
import com.alnora.yndl.pay.widget.MyLinearLayoutManager;
import com.alnora.yndl.pay.widget.PaymentMethodAdapter;
import com.alnora.yndl.pay.widget.ProductAdapter;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Purchase;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own views, the payment-method rows and the product rows; only the notes text and
 * the Google row lead to an action.
 */
public class PayMethodSelectGroupForGoogleActivity extends BaseAppCompatActivity implements View.OnClickListener,
        PaymentMethodAdapter.PaymentMethodOnClickListener,
        ProductAdapter.ProductOnClickListener {

    String TAG = "PayMethodSelectGroupActivity";
    String phone = "";
    String activateonce = "";
    /**
     * 优惠券
     */
    private Button btn_apply;
    private LinearLayout ll_discount_code;
    private EditText et_discount_code;
    /**
     * Payment Method 支付方式的 列表
     */
    private RecyclerView rvpaymethod;
    private List<PaymentMethodObject> dataSourcePayMethod;
    private PaymentMethodAdapter adapterPayment;
    /**
     * Product 产品 的 列表
     */
    private RecyclerView rvproduct;
    /**
     * Starts empty and nothing in this class adds to it, so the product list is built with no
     * rows.
     */
    private List<Biz_content> dataSourceProduct = new ArrayList<>();
    private ProductAdapter adapterProduct;
    /**
     * Position of the last tapped product row; it stays 0 until a product is tapped.
     */
    private int indexProduct = 0;
    private String strDiscountCode = "";
    private String strGroupName = "";
    private String strProductName = "";
    private int period = 0;
    private TextView tv_purchase_notes;

    private double dPriceFull = -1;
    String strOrderString = "";
    private static final int SDK_PAY_FLAG = 1;


    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_method));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        ll_discount_code = (LinearLayout) findViewById(R.id.ll_discount_code);
        ll_discount_code.setVisibility(View.GONE);
        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
        MyLinearLayoutManager layoutManagerPayMethod = new MyLinearLayoutManager(rvpaymethod.getContext(), LinearLayoutManager.VERTICAL, false);
        rvpaymethod.setLayoutManager(layoutManagerPayMethod);
        rvpaymethod.setHasFixedSize(true);
        // Must run before the adapter is built, because addDataSourcePayMethod creates the list
        // when it is null and the adapter is handed that list.
        addDataSourcePayMethod();
        adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
        adapterPayment.setPaymentMethodOnClickListener(this);
        rvpaymethod.setAdapter(adapterPayment);

        rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
        //采用自定义的LinearLayoutManager
        MyLinearLayoutManager layoutManagerProduct = new MyLinearLayoutManager(rvproduct.getContext(), LinearLayoutManager.VERTICAL, false);
        rvproduct.setLayoutManager(layoutManagerProduct);
        //对于已经知道RecyclerView的Item高度的，可以设置一个true，让RecyclerView.onMeasure()快速获得Item高度
        rvproduct.setHasFixedSize(true);
        // The adapter receives the empty product list, so rows would only appear if the list were
        // filled and the adapter notified.
        adapterProduct = new ProductAdapter(dataSourceProduct);
        adapterProduct.setProductOnClickListener(this);
        rvproduct.setAdapter(adapterProduct);

        //productgroup是在每个应用的 strings.xml 中，用来标志产品分组
        strGroupName = getResources().getString(R.string.productgroup);
        // A blank value, even one holding only spaces, falls back to the package name, so
        // strGroupName is not empty after this check.
        if (strGroupName == null || strGroupName.trim().equals("")) {
            strGroupName = MyApp.getInstance().getPackageName();
        }
        tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);
        tv_purchase_notes.setVisibility(View.GONE);

        // 用 IABUtil 直接购买的流程
        String strProductId = GooglePlayUtil.getSingleSku();
        // The purchase starts as soon as the screen is created, without waiting for a tap, using
        // the SKU that GooglePlayUtil supplies.
        launchPurchaseFlow(strProductId);
    }

    private void launchPurchaseFlow(String strProductId) {
        MyApp.saveLog("1 strProductId: " + strProductId, "googlepayment.txt");
        MyApp.saveLog("2 strProductId: " + strProductId, "googlepayment.txt");
        // Uses the helper owned by MainActivity; the result returns to this activity's
        // onActivityResult under RC_REQUEST, and mPurchaseFinishedListener is handed to the helper
        // for the end of the flow.
        MainActivity.mHelper.launchPurchaseFlow(this, strProductId, RC_REQUEST, mPurchaseFinishedListener, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        MyApp.saveLog("onActivityResult(" + requestCode + "," + resultCode + "," + data, "googlepayment.txt");
        // Without a helper the result is dropped entirely, including the activation step below.
        if (MainActivity.mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!MainActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            MyApp.saveLog(" mHelper.handleActivityResult is not true  ", "googlepayment.txt");
            // Results the helper does not claim go to the normal activity handling.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            MyApp.saveLog(" mHelper.handleActivityResult is true  ", "googlepayment.txt");
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        // Activation reads the helper's stored purchase rather than a callback argument, so it
        // runs after either branch above whenever the helper still holds a purchase.
        if (MainActivity.mHelper.purchase != null) {
            MainActivity.mHelper.purchase.getSku();
            // getDaysLeft receives a null first argument and the purchase; 0 or more counts as
            // active (for example 30 is passed on as the expiry in days), while a negative value
            // leaves the device unactivated.
            int iDaysLeft = GooglePlayUtil.getDaysLeft(null, MainActivity.mHelper.purchase);
            MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");
            if (iDaysLeft >= 0) {
                OtherAppUtil.setExpireDateByDays(iDaysLeft);
                OtherAppUtil.setActivateCode("");
                // The order runs as follows: set the expiry, reset the stored activate code,
                // record the Google order, send the activate action, then close.
                PayUtil.addGoogleOrder(this);
                MyApp.saveLog("机器已经激活", "googlepayment.txt");
                AudioPlayUtil.sendActivateAction();
                MyApp.saveLog("Consumption successful. Provisioning.", "googlepayment.txt");
                finish();
            } else {
                // A negative day count keeps this screen open, so the Google row can be tapped to
                // try again.
                MyApp.saveLog("机器未激活", "googlepayment.txt");
            }
        } else {
            MyApp.saveLog(" purchase is null ", "googlepayment.txt");
        }

    }

    /**
     * 目前只有一个支付渠道“Google”
     */
    private void addDataSourcePayMethod() {
        // The list is created lazily, so a second call would append another Google entry to the
        // same list rather than replace it.
        if (dataSourcePayMethod == null) {
            dataSourcePayMethod = new ArrayList<>();
        }

        //1. 加入google 的 支付方式
        // 组装数据源
        PaymentMethodObject pmOmg = new PaymentMethodObject();
        // The display name also serves as the identifier, because onPaymentMethodItemOnClick
        // compares the tapped row against this same string.
        pmOmg.name = getString(R.string.payment_google);
        pmOmg.icon_resid = R.drawable.gwlogo;
        dataSourcePayMethod.add(pmOmg);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_purchase_notes:
                // One dialog is created lazily and reused, with its title, text, edit field and
                // close button set again before every show.
                if (dialogPlus == null) {
                    dialogPlus = new DialogPlus(this);
                }
                dialogPlus.setCanceledOnTouchOutside(false);
                dialogPlus.setTitleText(getString(R.string.txt_code_tips_title));
                dialogPlus.setDesc(getString(R.string.txt_code_tips));
                dialogPlus.setEditTextStatus(false, "");
                dialogPlus.setClose(true);
                dialogPlus.show();
                break;
            default:
                break;
        }

    }

    DialogPlus dialogPlus = null;

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        PaymentMethodObject pmo = dataSourcePayMethod.get(position);
        Toast.makeText(this, pmo.name, Toast.LENGTH_SHORT).show();
        // The label match holds because both sides read R.string.payment_google in the same
        // locale.
        if (pmo.name.equals(getString(R.string.payment_google))) {
            String strProductId = GooglePlayUtil.getSingleSku();
            launchPurchaseFlow(strProductId);
        }
    }

    @Override
    public void onProductItemOnClick(int position) {
        // Only stores the tapped position; no purchase or price change starts here.
        indexProduct = position;
        Log.e("ProductViewHolder", "payment和" + "  activity onProductItemOnClick() position=" + position);
    }

    private String formatDecimal(double dValue, int iFraction) {
        // NumberFormat.getInstance follows the default locale, so the separators do too; for
        // example, formatDecimal(3.14159, 2) gives 3.14 in an English locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(iFraction);
        return df.format(dValue);
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Only logs the result and the purchase; activation happens in onActivityResult from the
        // helper's stored purchase.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            MyApp.saveLog("Purchase successfully finished: " + result + ", purchase: " + purchase, "googlepayment.txt");
            MyApp.saveLog("Start to regist into aliyun database", "googlepayment.txt");

        }

    };
}
