/*
 * Shows the activation codes passed in after payment and lets the user share any one of them.
 * onCreate sets up an empty list, reads the "code" extra and hands it to addDataSource. That
 * method parses the extra with DataUtil, places a fixed header row first and the sorted codes
 * after it, and adjusts the hint texts and the start button. The adapter reports share taps by
 * position, and the activity looks that position up in the same list.
 */
package com.alnora.yndl.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.pay.object.SerialNumberObject;
import com.alnora.yndl.pay.util.DataUtil;
import com.alnora.yndl.pay.widget.MyLinearLayoutManager;
import com.alnora.yndl.pay.widget.ShowSerialNumberAdapter;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.common.YeecaiShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaySuccessActivity extends BaseAppCompatActivity implements View.OnClickListener, ShowSerialNumberAdapter.ShowSerialNumberAdapterListener {
    private LinearLayout ll_recycler_view;
    private TextView tv_pay_success_hint1;
    private TextView tv_pay_success_hint2;
    private Button btn_start_use;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter, with the header row at index 0 and the codes after it.
     */
    private List<SerialNumberObject> dataSource;
    private ShowSerialNumberAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_success));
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

        /**
         * recyclerView
         */
        ll_recycler_view = findViewById(R.id.ll_recycler_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // 使用自定义的 layoutManager
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 设置 dataSource
        dataSource = new ArrayList<>();
        // The adapter is given this same list instance, so later additions only need
        // notifyDataSetChanged.
        adapter = new ShowSerialNumberAdapter(dataSource);
        adapter.setShowSerialNumberAdapterListener(this);
        recyclerView.setAdapter(adapter);

        /**
         * 开始使用按钮
         */
        btn_start_use = findViewById(R.id.btn_start_use);
        btn_start_use.setOnClickListener(this);

        // 初始化为不显示
        ll_recycler_view.setVisibility(View.GONE);

        /**
         * textview
         */
        tv_pay_success_hint1 = findViewById(R.id.tv_pay_success_hint1);
        tv_pay_success_hint2 = findViewById(R.id.tv_pay_success_hint2);

        // 获取传入的数据
        String strCode = "";
        // A missing extras bundle or a missing key leaves strCode at its initial value, which is
        // still passed on for parsing.
        Bundle bundleExtra = getIntent().getExtras();
        if(bundleExtra!=null){
            strCode = bundleExtra.getString("code","");
        }
        Log.e("getOrderInfo", "PaySuccessActivity strCode="+strCode);
        addDataSource(strCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_use:
                finish();
                break;
        }
    }

    private void addDataSource(String strCode) {
        DataUtil du = new DataUtil();
        List<SerialNumberObject> codes = du.getCodes(strCode);

        SerialNumberObject item = new SerialNumberObject();

        // 标题行
        item.isUsed = true;
        // The header row's isUsed is true, but this does not affect the new-code check below,
        // which scans only the parsed codes.
        item.serialNumber = "激活码";
        item.strExpDate = "有效期";
        item.strStatusLabel = "激活码状态";
        dataSource.add(item);

        // Sorting uses SerialNumberObject's natural ordering and happens before the codes are
        // added, so the header stays first.
        Collections.sort(codes);
        dataSource.addAll(codes);

        // With no codes the start button is disabled, while the header row is still shown.
        if(codes.size()==0){
            btn_start_use.setEnabled(false);
        }
        ll_recycler_view.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        // Stays true unless some parsed code is marked used, so with no codes at all the new-code
        // hint is shown as well.
        boolean isNewCode = true;
        for(int i=0;i<codes.size();i++){
            SerialNumberObject sno = codes.get(i);
            if(sno.isUsed==true){
                isNewCode = false;
                break;
            }

        }
        // When no code is used the second hint is hidden and the first switches to the new-code
        // text; otherwise both keep their layout text.
        if(isNewCode){
            tv_pay_success_hint2.setVisibility(View.GONE);
            tv_pay_success_hint1.setText(getResources().getString(R.string.pay_success_hint1_newcode));
        }
    }

    /**
     * ###点击激活码旁边的分享按钮,分享该激活码
     * @param serialNumberAdapterPosition
     */
    @Override
    public void onShareButtonPress(int serialNumberAdapterPosition) {
        Log.e("ShareLog", serialNumberAdapterPosition + "");
        // The position is looked up in dataSource, so it counts the header row as index 0.
        SerialNumberObject sno = dataSource.get(serialNumberAdapterPosition);
        share(this,sno.serialNumber);
    }

    // 分享激活码
    private void share(Context context, String textprint) {
        String packagename = YeecaiShareUtil.getShareAppName(context);
        // For app type 1 the share uses the main tour's id and type, and if no main tour is loaded
        // it returns without sharing.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData tourdata = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            if (tourdata == null) {
                return;
            }
            int tourid = tourdata.getId();
            int tourtype = tourdata.getTourType();
            // 分享行程
            YeecaiShareUtil.shareAll_with_code(context, packagename, YeecaiShareUtil.getShareOrigin(context, tourid, tourtype),
                    YeecaiShareUtil.getShareURL(context, tourid, tourtype), "", textprint,true);
        }
        else{
            // Other app types pass 0 for both the tour id and the tour type.
            YeecaiShareUtil.shareAll_with_code(context, packagename,  YeecaiShareUtil.getShareOrigin(context,0, 0),
                    YeecaiShareUtil.getShareURL(context,0, 0), "",textprint,true);
        }
    }
}
