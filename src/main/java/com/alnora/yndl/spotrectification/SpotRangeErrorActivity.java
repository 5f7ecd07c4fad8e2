/*
 * Lets the user correct the trigger radius of a spot and records that correction. onCreate looks
 * up the SpotPlace by id, prepares its on-site folder and prefills the saved nickname and email.
 * The radio buttons and the submit handler share iRange as a code: -1 doubles the current radius,
 * -2 halves it, and a positive number is used as the new radius directly. On submit the new radius
 * is set on the spot, the guest info is saved, a calibration record is written and copied to the
 * upload folder, and the activity closes. A receiver registered in onCreate and removed in
 * onDestroy listens for upload broadcasts.
 */
package com.alnora.yndl.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CalibObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;
import com.alnora.yndl.upload.HttpMultipartPost;

import java.io.File;

public class SpotRangeErrorActivity extends BaseFragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    private LinearLayout ll_input_range;
    private RadioButton rb_report_so_nearly,rb_not_see_spot,rb_input_scope;
    private RadioGroup rg_select;
    private EditText et_scope;
    private EditText et_nickname;
    private EditText et_email;
    private Button btn_submit;
    HttpMultipartPost post;
    /**
     * Registered in onCreate and unregistered in onDestroy; it is null only if registration never
     * ran.
     */
    public ButtonBroadcastReceiver bReceiver;
    public SpotPlace sp;

    private String[] strUserInfo = new String[2];
    private int itourid = -1;
    private String mSpotRawFolder="";
    /**
     * Holds either a selection code (-1, -2 or -3) or, after a valid entry, the radius the user
     * typed.
     */
    private int iRange ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.layout_range_error);
        initView();
        initButtonReceiver();
        // The spot id arrives under the "itourid" extra, and only a SpotPlace for that id sets sp
        // and the folder.
        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null) {
            itourid = mBundle.getInt("itourid");
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itourid);
            if (null != td && td instanceof SpotPlace) {
                sp = (SpotPlace) td;
                mSpotRawFolder=DefinitionAdv.SUMMERPALACE_ONSITE_PATH + sp.getTourId() + File.separator;
                try {
                    // A failure to create the folder is only printed, and setup continues.
                    FileUtil.createFolders(mSpotRawFolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fields are prefilled only when the stored values are not blank, so the layout's
                // own text remains otherwise.
                strUserInfo=MyApp.ReadGuestInfo();
                if(!strUserInfo[0].trim().equals("")){
                    et_nickname.setText(strUserInfo[0]);
                }
                if(!strUserInfo[1].trim().equals("")){
                    et_email.setText(strUserInfo[1]);
                }
                /**设置默认的iRange*/
                iRange = -1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == btn_submit.getId()){

            // The input row is visible only while "input scope" is selected, so only then is the
            // typed value read.
            if(ll_input_range.getVisibility() == View.VISIBLE) {
                String value = ((""+ et_scope.getText()).trim());
                if(value.isEmpty()){
                    iRange = -3;
                }else {
                    try {
                        iRange = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        iRange = -3;
                    }
                    // Zero, negative and unparsable text all become -3, so a typed "-1" or "-2"
                    // can never be mistaken for a selection code; for example "abc", "0" and "-2"
                    // each end in the rejection toast.
                    if(iRange <= 0){
                        iRange = -3;
                    }
                }
            }
            double dOldRange = sp.getTourRadius(); // dOldRange means the original range of sp
            double dInputRange = 0;
            // With an old radius of 40, code -2 gives 20, code -1 gives 80, and a typed 55 gives
            // 55.
            switch (iRange){
                /**iRange for： -1.Report sth. so nearly；-2.I don’t see the spot；-3.Input scope*/
                case -3:
                    String strNoTitle = getResources().getString(R.string.txt_range_not_ready);
                    Toast.makeText(SpotRangeErrorActivity.this, strNoTitle, Toast.LENGTH_LONG).show();
                    // Returning here leaves the radius unchanged and keeps the activity open so
                    // the user can fix the entry.
                    return;
                case -2:
                    dInputRange = dOldRange * 0.5;
                    Log.v("mingtest","Upload_Nofity_Show");
                    break;
                case -1:
                    dInputRange = dOldRange * 2;
                    Log.v("mingtest","Upload_Nofity_Show");
                    break;
                default:
                    dInputRange = iRange;
                    break;
            }
            // The radius is changed in memory first, so the record saved below and the refresh
            // already see the new value.
            sp.setTourRadius(dInputRange);
            GlobalParam.tourDataUpdate(10);
            // This must run before saveSpotInfo, because that method builds its record from
            // strUserInfo.
            saveGuestInfo();
            // The saved string is the code or the typed value, not the computed radius; choosing
            // "so nearly" stores "-1".
            saveSpotInfo(""+iRange, DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == rb_report_so_nearly.getId()){
            ll_input_range.setVisibility(View.GONE);
            iRange = -1;
        }else if(checkedId == rb_not_see_spot.getId()){
            ll_input_range.setVisibility(View.GONE);
            iRange = -2;
        }else if(checkedId == rb_input_scope.getId()){
            ll_input_range.setVisibility(View.VISIBLE);
            et_scope.setText("");
            // Choosing input clears the field and sets -3, so submitting with nothing typed is
            // rejected.
            iRange = -3;
        }
        Log.e("test", "" + checkedId);

    }

    private void initView(){
        ll_input_range = (LinearLayout)findViewById(R.id.ll_input_range);
        rb_report_so_nearly = (RadioButton) findViewById(R.id.rb_report_so_nearly);
        rb_not_see_spot = (RadioButton) findViewById(R.id.rb_not_see_spot);
        rb_input_scope = (RadioButton) findViewById(R.id.rb_input_scope);
        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        et_scope = (EditText) findViewById(R.id.et_scope);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);

        rg_select.setOnCheckedChangeListener(this);
        // This runs after the listener is attached, so it fires onCheckedChanged, which hides the
        // input row and sets iRange to -1.
        rb_report_so_nearly.setChecked(true);
    }

    private void initActionBar(){
        StatusBarTint.tintActivity(this);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbar_submit);
        TextView tv = (TextView) actionbar.getCustomView().findViewById(R.id.txt_title);
        tv.setText(getString(R.string.txt_title_change_range));
        ImageButton back = (ImageButton) actionbar.getCustomView().findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The submit button lives in the action bar's custom view rather than the content layout.
        btn_submit = (Button) actionbar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Writes the on-site record, refreshes the cached spot data, copies the record's folder to the
     * upload path, confirms with a toast and finishes the activity.
     */
    private void saveSpotInfo(String strRange, String strFileOnsite){
        CalibObject calibObj = new CalibObject(sp, MyApp.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1],strRange);

        calibObj.saveOnsiteFile(strFileOnsite);
        TourDataTool.refreshData(sp);

        calibObj.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);

        Toast.makeText(this, this.getResources().getString(R.string.txt_save_success), Toast.LENGTH_SHORT).show();

        finish();
    }

    private void saveGuestInfo() {
        // Whatever is in the fields now, including edits to the prefilled values, replaces the
        // stored guest info.
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);
        Log.v("mingtest", "initButtonReceiver called");
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver{
        public ButtonBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("mingtest", "onReceive called");
            if(action.equals("Upload_Broadcast")){
                // A broadcast without the extra yields 0 and falls to the default branch, which
                // does nothing.
                int iUploadEvent = intent.getIntExtra("Upload_Event_Type", 0);
                switch (iUploadEvent) {
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;

                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");
                        break;

                    // Event 259 shows the submit-success message and closes the activity.
                    case 259:
                        String strSubmitSuccess = getResources().getString(R.string.txt_submit_success);
                        Toast.makeText(SpotRangeErrorActivity.this, strSubmitSuccess, Toast.LENGTH_SHORT).show();
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(bReceiver != null){
            try {
                // Any exception from unregistering is printed and ignored so that super.onDestroy
                // still runs.
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
