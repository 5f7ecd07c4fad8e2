/*
 * Lists the activation codes decoded from the "codestring" intent extra, lets the user share any
 * of them, and either activates the first unused code or opens the purchase screen. onCreate
 * builds the views and calls addDataSource, which fills dataSource with a header row plus the
 * sorted codes and then calls refreshAdapter to set the bottom button's label and visibility.
 * onClick reads that label back to choose between activateByCode and starting
 * PayMethodSelectGroupActivity. activateByCode runs AsyncTaskGetCodeVerify behind a reused
 * DialogPlus; when the JSON reply has status 200, it stores the days left and the code through
 * OtherAppUtil and finishes.
 */
package com.alnora.yndl.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.object.SerialNumberObject;
import com.alnora.yndl.pay.util.DataUtil;
import com.alnora.yndl.pay.widget.MyLinearLayoutManager;
import com.alnora.yndl.pay.widget.ShowSerialNumberAdapter;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.common.YeecaiShareUtil;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.DialogPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeManageActivity extends BaseAppCompatActivity
        implements ShowSerialNumberAdapter.ShowSerialNumberAdapterListener,
        View.OnClickListener
{
    private String TAG = "AuthCodeManageActivity";

    private LinearLayout ll_get_data;
    private ImageView iv_face;
    private ImageView iv_picture;
    private TextView tv_name;
    private LinearLayout ll_not_get_data;
    private RecyclerView recyclerView;
    /**
     * The list given to the adapter; index 0 is the header row whenever any codes were found, so
     * adapter positions map directly onto this list.
     */
    private List<SerialNumberObject> dataSource;
    private ShowSerialNumberAdapter adapter;
    private Button re_purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code_manage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.auth_code_manage));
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

        ll_get_data = (LinearLayout) findViewById(R.id.ll_get_data);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_name =  (TextView) findViewById(R.id.tv_name);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(recyclerView.getContext()
                ,OrientationHelper.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        dataSource = new ArrayList<>();
        adapter = new ShowSerialNumberAdapter(dataSource);
        adapter.setShowSerialNumberAdapterListener(this);
        recyclerView.setAdapter(adapter);

        re_purchase = (Button) findViewById(R.id.re_purchase);
        re_purchase.setOnClickListener(this);

        ll_not_get_data = (LinearLayout) findViewById(R.id.ll_not_get_data);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        iv_face.setImageResource(R.drawable.ic_cannot_connect_server);
        // Both panels start hidden, and addDataSource shows exactly one of them depending on
        // whether any codes were decoded.
        ll_get_data.setVisibility(View.GONE);
        ll_not_get_data.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        // Stays "" when there are no extras, so addDataSource is always called with a non-null
        // string.
        String strCode = "";
        if(bundle != null)
            strCode = bundle.getString("codestring", "");

        addDataSource(strCode);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.re_purchase) {
            String ButtonStringOrder = getResources().getString(R.string.txt_order_code);
            // The label set in refreshAdapter decides the branch: the order-code label means
            // activate, and any other label means buy again.
            if (re_purchase.getText().equals(ButtonStringOrder)) {
                for (int c=0; c<dataSource.size(); c++) {
                    SerialNumberObject no = dataSource.get(c);
                    // The header row has isUsed set to true, so this loop never picks it; the
                    // first unused code in sorted order wins.
                    if (!no.isUsed) {
                        strCodeSelected = no.serialNumber;
                        break;
                    }
                }

                // If no unused code is found, strCodeSelected keeps its previous value (initially
                // ""), and activateByCode then returns without showing the dialog.
                activateByCode(strCodeSelected);

            } else {
                String phone = OtherAppUtil.getLocalPhone();
                Intent intent = new Intent(this, PayMethodSelectGroupActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("strOrderString", "");
                intent.putExtra("activateonce", "no");
                startActivity(intent);

                finish();
            }
        }
    }

    /**
     * Set in onClick and kept between clicks.
     */
    String strCodeSelected = "";
    /**
     * Created on the first activation and reused afterwards, so the dialog's settings are
     * reapplied on each call.
     */
    DialogPlus dialogPlus = null;
    private void activateByCode(String strCode)
    {
        if(dialogPlus == null)
            dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(getString(R.string.txt_wait));

        // The dialog has already been configured by this point, but it is only shown further down,
        // so an empty code leaves nothing on screen.
        if(strCode == null || strCode.equals(""))
            return;

        String packageName = MyApp.getInstance().getPackageName();

        String veryfyKey = OtherAppUtil.getVeryfyKey(this);
        AsyncTaskGetCodeVerify getOrderInfoAsyncTaskGetCodeVerify = new AsyncTaskGetCodeVerify(
                strCode,
                packageName,
                veryfyKey,
                new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        MyApp.saveLog("HttpRunServerApiAsyncTask return ioStatusObject.getStatus()=" + ioStatusObject.getStatus(),
                                "HttpRunServerApiAsyncTask.txt");

                        // Only status 111 from the connection layer leads to parsing the body as
                        // JSON.
                        if (ioStatusObject.getStatus() == 111)
                        {
                            String raw = ioStatusObject.getRaw();
                            Log.e("test", raw);

                            Log.e(TAG, "GetOrderInfoAsyncTask raw=" + raw);

                            // These defaults survive when a key is missing; parsing stops at the
                            // first missing key, so for example a reply without "daysleft" keeps
                            // the status it already read but daysLeft stays -99999.
                            int daysLeft = -99999;
                            int status = -1;
                            String activateCode = "";

                            try {
                                JSONObject jsonObject = new JSONObject(raw);
                                status = jsonObject.getInt("status");
                                daysLeft = jsonObject.getInt("daysleft");
                                activateCode = jsonObject.getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.e(TAG, "GetOrderInfoAsyncTask success status=" + status);
                            Log.e(TAG, "GetOrderInfoAsyncTask success daysLeft=" + daysLeft);

                            // Only a JSON status of 200 stores the results; otherwise control
                            // falls through to the error display below.
                            if (status == 200)
                            {
                                Log.e(TAG, "GetOrderInfoAsyncTask success");
                                Log.e("getOrderInfo", "getOrderInfo raw=" + raw);

                                OtherAppUtil.setExpireDateByDays(daysLeft);
                                OtherAppUtil.setActivateCode(activateCode);

                                // Zero days still counts as success; for example daysleft -3 is
                                // stored and then reported as an expired code.
                                if(daysLeft >= 0) {
                                    Toast.makeText(AuthCodeManageActivity.this,
                                            getString(R.string.pay_success_hint1),
                                            Toast.LENGTH_SHORT).show();
                                }
                                else
                                    Toast.makeText(AuthCodeManageActivity.this,
                                            getString(R.string.activate_failed_code_expired),
                                            Toast.LENGTH_SHORT).show();

                                dialogPlus.dismiss();
                                finish();

                            }
                        }

                        // Control reaches these lines when either status check fails, shaking the
                        // dialog and showing the wrong-code text in red.
                        dialogPlus.shake();
                        dialogPlus.setDesc(getString(R.string.txt_code_wroing));
                        dialogPlus.getDescTextView().setTextColor(Color.RED);
                    }
                });
        // The dialog is shown before the task starts, so it stays visible while the request runs.
        dialogPlus.show();
        getOrderInfoAsyncTaskGetCodeVerify.execute();
    }

    private void refreshAdapter()
    {
        adapter.notifyDataSetChanged();

        // The header row is always marked used, so the result depends only on the real codes that
        // follow it.
        boolean isAllUsed = true;
        for (int c=0; c<dataSource.size(); c++) {
            SerialNumberObject no = dataSource.get(c);
            if (!no.isUsed) {
                isAllUsed = false;
                break;
            }
        }

        // When every code is used, the button offers a new purchase, and onClick's else branch
        // handles it.
        if(isAllUsed) {
            re_purchase.setText(R.string.re_purchase);
            re_purchase.setVisibility(View.VISIBLE);
        }
        else
        {

            // When unused codes remain, trial builds get the order-code label that onClick
            // matches, and other builds hide the button.
            if(OtherAppUtil.isTrialApp(this))
            {
                re_purchase.setText(R.string.txt_order_code);
                re_purchase.setVisibility(View.VISIBLE);
            }
            else
                re_purchase.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShareButtonPress(int position) {
        // The position counts the header row, so it indexes dataSource directly without an offset.
        share(AuthCodeManageActivity.this, dataSource.get(position).serialNumber);
    }

    private void addDataSource(String strLockRelayCode)
    {
        DataUtil dataUtil = new DataUtil();
        // The codes are decoded from the string passed in from the intent; an empty result shows
        // the not-found panel instead of the list.
        List<SerialNumberObject> list = dataUtil.getCodes(strLockRelayCode);
        if(list.size() > 0)
        {
            // Header row shown above the code list
            SerialNumberObject objHeader = new SerialNumberObject();
            // Marked used so that refreshAdapter and onClick skip it when looking for an unused
            // code.
            objHeader.isUsed = true;
            objHeader.serialNumber = "激活码";
            objHeader.strExpDate = "有效期";
            objHeader.strStatusLabel = "激活码状态";

            dataSource.add(objHeader);

            // Sorting happens before the codes are appended, which keeps the header at index 0; it
            // relies on SerialNumberObject's natural ordering.
            Collections.sort(list);
            dataSource.addAll(list);

            ll_get_data.setVisibility(View.VISIBLE);
            ll_not_get_data.setVisibility(View.GONE);
            iv_picture.setImageResource(R.drawable.icon);
            tv_name.setText(R.string.app_name);
            // Called only when there is at least one code, so the button state always reflects a
            // non-empty list.
            refreshAdapter();
        }
        else
        {
            ll_get_data.setVisibility(View.GONE);
            ll_not_get_data.setVisibility(View.VISIBLE);
        }
    }

    private void share(Context context, String strCode)
    {
        String appName = YeecaiShareUtil.getShareAppName(context);

        // App type 1 builds the share origin and URL from the main tour's id and type; every other
        // type passes 0 for both.
        if(GlobalParam.getCurrentAppType() == 1) {
            MyApp myApp = MyApp.getInstance();
            ITourData iTourData = myApp.getMainTourData("MainActivity onDialogClicked");
            // Without main tour data nothing is shared, and the share press has no visible effect.
            if (iTourData == null)
                return;

            int tourId =  iTourData.getId();
            int tourType = iTourData.getTourType();

            String origin = YeecaiShareUtil.getShareOrigin(context,
                    tourId,
                    tourType);
            String appUrl = YeecaiShareUtil.getShareURL(
                    context,
                    tourId,
                    tourType);

            YeecaiShareUtil.shareAll_with_code(context, appName, origin, appUrl, "", strCode, true);
        }
        else
        {
            String origin = YeecaiShareUtil.getShareOrigin(context, 0, 0);
            String appUrl = YeecaiShareUtil.getShareURL(context, 0, 0);
            YeecaiShareUtil.shareAll_with_code(context, appName, origin, appUrl, "", strCode, true);
        }
    }
}
