/*
 * An Android screen where a visitor edits the free-text note for one spot, chosen by the "itourid"
 * extra, together with a nickname and contact. onCreate looks the spot up in the cached spot list
 * and loads a saved raw note from the spot's onsite folder, or builds a blank calibration object.
 * It seeds the note with the spot description and the author fields with stored guest info, then
 * fills the form. Submit rejects empty or unchanged text; otherwise it stores guest info, writes
 * the note file and refreshes the spot data, then calls copyFolderTo with the upload path and
 * closes. A receiver registered in onCreate and unregistered in onDestroy listens for upload
 * events.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CalibObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;
import com.alnora.yndl.upload.HttpMultipartPost;

public class SpotOtherErrorActivity extends BaseFragmentActivity implements View.OnClickListener {

    private InputMethodManager imm;
    private Button btn_submit;
    private EditText et_text;
    private EditText et_nickname;
    private EditText et_email;
    private RelativeLayout rl_bg;
    private String strOther;

    private String[] strUserInfo = new String[2];

    HttpMultipartPost post;
    public ButtonBroadcastReceiver bReceiver;
    /**
     * Starts at -1000 and is replaced by the extra, then by the matched spot's own id.
     */
    private int itourId = -1000;
    private ITourData td = null;
    private String strTitle = "";
    private String mSpotRawFolder = "";

    private CalibObject calibObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras or no matching spot, onCreate sets no content view and leaves imm, the
        // views and the receiver null.
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            itourId = mBundle.getInt("itourid");
            td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itourId);
            if (null != td) {
                itourId = td.getTourId();
                Log.v("mingming", "itourId = " + itourId);
                strTitle = td.getTourName();
                // The folder is created before the note file is checked, and a failure here is
                // only printed, so loading continues.
                String onsitePath = DefinitionAdv.getOnsitePath("" + itourId);
                try {
                    FileUtil.createFolders(onsitePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String rawNoteFullFileName = onsitePath + DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE;
                if (FileUtil.fileExist(rawNoteFullFileName)) {
                    calibObject = new CalibObject(rawNoteFullFileName);
                }

                // no usable saved note: create an empty calibration object for this spot
                if (null == calibObject || calibObject.getTourid() == -1) {
                    calibObject = new CalibObject(td, "", "", "", "");
                }

                // An empty note is seeded with the spot description; onClick compares the edited
                // text against that same description to detect "no change".
                if (calibObject.getOthernote().equals("")) {
                    calibObject.setOthernote(td.getDesc());
                }

                if (null == calibObject) {
                    return;
                }

                // initActionBar runs first because it assigns btn_submit, which onClick reads.
                // initView must follow setContentView, since findViewById needs the inflated
                // layout.
                initActionBar();
                setContentView(R.layout.layout_other_error);
                initView();
                initButtonReceiver();

                imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Index 0 holds the nickname and index 1 the contact, matching what saveGuestInfo
                // writes. Blank stored values leave the calibration object's author fields as
                // loaded.
                strUserInfo = MyApp.ReadGuestInfo();
                if (!strUserInfo[0].trim().equals("")) {
                    calibObject.setAuthorname(strUserInfo[0].trim());
                }
                if (!strUserInfo[1].trim().equals("")) {
                    calibObject.setAuthorContact(strUserInfo[1].trim());
                }
                // show the calibration object's information in the UI
                et_text.setText(calibObject.getOthernote());
                et_nickname.setText(calibObject.getAuthorname());
                et_email.setText(calibObject.getAuthorContact());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The submit button lives in the action bar's custom view, not in the content layout.
        if (v.getId() == btn_submit.getId()) {
            imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
            // Concatenating with "" turns the Editable into a String before trimming.
            strOther = "" + et_text.getText();
            strOther = strOther.trim();
            if (strOther.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.txt_other_not_ready), Toast.LENGTH_LONG).show();
            }else {
                // Both sides are trimmed, so a description of "Gate " and typed text "Gate" count
                // as unchanged and nothing is saved.
                if(strOther.equals(td.getDesc().trim())) {
                        Toast.makeText(this, "内容没有修改", Toast.LENGTH_LONG).show();
                }else {
                    GlobalParam.tourDataUpdate(10);
                    saveGuestInfo();
                    saveSpotInfo(strOther, DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE);
                    // saveSpotInfo has already refreshed the spot and called finish, so this is a
                    // second refresh with the same spot.
                    TourDataTool.refreshData(td);
                }
            }
        }else if (v.getId() == rl_bg.getId()) {
            et_text.requestFocus();
            imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
        }
    }

    private void initView() {
        et_text = (EditText) findViewById(R.id.et_text);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(this);
    }

    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbar_submit);
        TextView tv = (TextView) actionbar.getCustomView().findViewById(R.id.txt_title);
        // When the spot has no name, the title falls back to a string resource.
        if (strTitle.equals("")) {
            tv.setText(getString(R.string.txt_title_add_other));
        } else {
            tv.setText(strTitle);
        }
        ImageButton back = (ImageButton) actionbar.getCustomView().findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving, so it does not stay open over the
                // previous screen.
                imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
                onBackPressed();
            }
        });
        btn_submit = (Button) actionbar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    /**
     * The steps run in this order: set the note, write it to the onsite file, refresh the spot
     * data, copy the folder to the upload path, then toast and finish.
     */
    private void saveSpotInfo(String strInfo, String strFileOnsite) {
        calibObject.setOthernote(strInfo);
        calibObject.saveOnsiteFile(strFileOnsite);

        TourDataTool.refreshData(td);

        calibObject.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
        Toast.makeText(this, this.getResources().getString(R.string.txt_save_success), Toast.LENGTH_SHORT).show();
        finish();

    }

    /**
     * The raw, untrimmed field text is stored; onCreate trims it when reading it back.
     */
    private void saveGuestInfo() {
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    /**
     * This only runs when a spot was found, which is why onDestroy checks bReceiver for null.
     */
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
                int iUploadEvent = intent.getIntExtra("Upload_Event_Type", 0);
                // A missing extra defaults to 0 and hits the default branch. Only event 259,
                // logged as the close event, acts: it shows the submit-success toast and finishes.
                // The other two events only log.
                switch (iUploadEvent) {
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;

                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");
                        break;

                    case 259:
                        Log.v("mingtest", "Upload_Nofity_Close sdd");
                        String strSubmitSuccess = getResources().getString(R.string.txt_submit_success);
                        Toast.makeText(SpotOtherErrorActivity.this, strSubmitSuccess, Toast.LENGTH_SHORT).show();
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
        // bReceiver is null when onCreate returned early. Exceptions from unregistering are caught
        // and printed so that super.onDestroy still runs.
        if(bReceiver != null){
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
