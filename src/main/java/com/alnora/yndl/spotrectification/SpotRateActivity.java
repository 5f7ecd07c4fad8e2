/*
 * Collects a star rating, an optional comment, a nickname and an email for one tour item, and
 * saves them as a single record. onCreate does all setup only when extras are present and the item
 * id resolves; an unknown id finishes the activity at once. Submit rejects a zero rating.
 * Otherwise it joins the values with "|||", writes them to a file in the item's on-site folder and
 * saves the guest info. If a network connection is up it starts an HttpMultipartPost for that
 * file, and the activity closes when the receiver gets upload event 259; with no network it closes
 * right away.
 */
package com.alnora.yndl.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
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
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.ui.StatusBarTint;
import com.alnora.yndl.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpotRateActivity extends BaseFragmentActivity implements View.OnClickListener{

    private InputMethodManager imm;
    private Button btn_submit;
    private EditText et_text;
    private EditText et_nickname;
    private EditText et_email;
    private RelativeLayout rl_bg;
    private String strOther;

    private String[] strUserInfo = new String[2];
    private AppCompatRatingBar ratingBar;

    public ButtonBroadcastReceiver bReceiver;
    private int spotId = -1 ;
    private String mSpotRawFolder = "";
    /**
     * td must be looked up before initActionBar runs, because the title depends on its tour type.
     */
    ITourData td;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getIntent().getExtras();
        // Without extras none of the setup below runs, and the receiver is never registered.
        if(mBundle != null) {
            spotId = mBundle.getInt("spotId");
            td=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,spotId);
            if(td == null) {
                // Finishing here happens before the receiver or the layout is set up, so onDestroy
                // sees a null bReceiver and skips unregistering.
                finish();
                return;
            }
            mSpotRawFolder=DefinitionAdv.SUMMERPALACE_ONSITE_PATH + td.getTourId() + File.separator;
            initButtonReceiver();
            initActionBar();
            setContentView(R.layout.layout_spot_rate);
            initView();
            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            strUserInfo=MyApp.ReadGuestInfo();
            if(!strUserInfo[0].trim().equals("")){
                et_nickname.setText(strUserInfo[0]);
            }
            if(!strUserInfo[1].trim().equals("")){
                et_email.setText(strUserInfo[1]);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == btn_submit.getId()){
            float fRatingValue = ratingBar.getRating();
            strOther = ""+ et_text.getText();
            strOther = strOther.trim();
            // A rating of 0 means no star was chosen; the toast is shown and nothing is saved.
            if(fRatingValue == 0){
                Toast.makeText(this, this.getResources().getString(R.string.txt_rate_not_ready), Toast.LENGTH_LONG).show();
            }else{
                imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
                // The comment is trimmed but nickname and email are not; a rating of 4.5 with
                // comment " nice " gives "4.5|||nice|||nick|||mail".
                String strContent = fRatingValue+"|||"+strOther+"|||"+et_nickname.getText()+"|||"+et_email.getText();
                saveGuestInfo();
                saveRateInfo(strContent);
            }
        }else if(v.getId() == rl_bg.getId()){
            et_text.requestFocus();
            imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
        }
    }

    private void initView(){
        et_text = (EditText) findViewById(R.id.et_text);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);
        rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(this);

        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBar);
    }

    private void initActionBar(){
        StatusBarTint.tintActivity(this);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbar_submit);
        TextView tv = (TextView) actionbar.getCustomView().findViewById(R.id.txt_title);
        // Tour type 2 selects the scenic-comment title, and every other type uses the general one.
        if(td.getTourType() == 2) {
            tv.setText(getString(R.string.txt_make_comment_scenic));
        }else{
            tv.setText(getString(R.string.txt_make_comment));
        }
        ImageButton back = (ImageButton) actionbar.getCustomView().findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
                onBackPressed();
            }
        });
        btn_submit = (Button) actionbar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void saveRateInfo(String strContent){
        try {
            // A failure to create the folder is only printed, and the save is still attempted.
            FileUtil.createFolders(mSpotRawFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strFullFileName =mSpotRawFolder +DefinitionAdv.SUMMERPALACE_USER_RATE_FILE ;
        FileHandler.saveFile(strFullFileName,strContent, "UTF-8");



        int type = MyApp.checkNetworkStatus();
        // network status 1 or 2 counts as connected
        boolean bNetConnectionOn = ((1 == type)||(2 == type));
        if(bNetConnectionOn) {
            List<String> lstFullFileName = new ArrayList<String>();
            lstFullFileName.add(strFullFileName);
            // The upload runs on its own, and the activity stays open until the receiver gets
            // event 259.
            new HttpMultipartPost(SpotRateActivity.this, lstFullFileName).execute();

        }else{
            // With no connection the rating file stays on disk and the activity closes without
            // uploading.
            finish();
        }
    }

    private void saveGuestInfo() {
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
                int iUploadEvent = intent.getIntExtra("Upload_Event_Type", 0);
                switch (iUploadEvent) {
                    // Only event 259 is handled; it shows the thank-you message and finishes,
                    // while all other events are ignored.
                    case 259:
                        String strMsg = getResources().getString(R.string.thanksforback);
                        Toast.makeText(SpotRateActivity.this, strMsg, Toast.LENGTH_SHORT).show();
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
        super.onDestroy();
        // The null check covers the early exits in onCreate, where no receiver was registered.
        if(bReceiver != null){
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
