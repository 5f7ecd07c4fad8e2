/*
 * Collects a feedback note plus a nickname and email, writes them as one JSON text file in the
 * temp folder and hands that file to HttpMultipartPost for upload when the network status allows
 * it. Submission starts from a toolbar menu item: submit() hides the keyboard, stores the guest
 * info through MyApp, and builds the upload only if the trimmed note is non-empty. A receiver
 * registered in onCreate and unregistered in onDestroy listens for "Upload_Broadcast". On event
 * type 259 it shows a success toast, broadcasts ADD_SPOT_EVENT and finishes the activity.
 */
package com.alnora.yndl.total.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.upload.HttpMultipartPost;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserFeedbackActivity extends BaseAppCompatActivity implements View.OnClickListener{

    public static final int SHOW_PROGRESS = 5886;
    public static final int HIDE_PROGRESS = 5887;

    HttpMultipartPost post;
    public ButtonBroadcastReceiver bReceiver;

    /**
     * Inner (non-static) so onReceive can reach getResources, mSpotRawFolder and finish of the
     * enclosing activity.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.v("feedbacktest","onReceive called");
            if(action.equals("Upload_Broadcast")) {
                // A missing extra yields 0, which matches no case, so such broadcasts are ignored.
                int type = intent.getIntExtra("Upload_Event_Type", 0);
                switch (type) {
                    case 257:
                        Log.v("feedbacktest", "Upload_Nofity_Show");
                        break;
                    case 258:
                        Log.v("feedbacktest", "Upload_Nofity_Update");

                        break;
                    case 259:
                        Log.v("feedbacktest", "Upload_Nofity_Close sdd");

                        String strUploadSuc = getResources().getString(R.string.txt_submit_success);
                        Toast.makeText(UserFeedbackActivity.this, strUploadSuc, Toast.LENGTH_SHORT).show();

                        Intent addSpotIntent = new Intent("ADD_SPOT_EVENT");
                        // mSpotRawFolder ends with a separator, but File drops the trailing one,
                        // so getName returns the last segment, e.g. "b421700"; the name is
                        // attached only if that folder exists on disk.
                        File dir = new File(mSpotRawFolder);
                        if (dir.exists()) {
                            addSpotIntent.putExtra("ADD_SPOT_NAME", dir.getName());
                        }
                        MyApp.getInstance().sendBroadcast(addSpotIntent);

                        finish();
                        break;


                }
            }
        }
    }

    private InputMethodManager imm;

    private EditText et_text;

    private EditText et_nickname;
    private EditText et_email;

    private String strOther;
    /**
     * Index 0 holds the nickname and index 1 the email; initView replaces this array with the one
     * from ReadGuestInfo.
     */
    private String[] strUserInfo = new String[2];
    private boolean bWifiUpload = false;

    /**
     * Empty until onCreate builds the random folder path.
     */
    private String mSpotRawFolder = "";

    private List<String> listImg = new ArrayList<>();
    private List<String> listText = new ArrayList<>();

    private RelativeLayout rl_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything that touches et_text or the other views, since it inflates the
        // layout and binds them.
        initView();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            bWifiUpload = extras.getBoolean("wifiupload",false);
        }

        Log.v("test","bWifiUpload = "+bWifiUpload);

        initButtonReceiver();

        // Math.random() is in [0,1), so r ranges 0..999999, e.g. 0.4217 gives 421700 and the
        // folder ".../b421700/".
        int r = (int) (Math.random() * 1000000);

        mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH+"b"+r+File.separator;

        Timer timer = new Timer();
        // The keyboard request runs 300 ms later on the Timer's own thread, not the UI thread, and
        // re-reads the InputMethodManager from et_text's context.
        timer.schedule(new TimerTask() {
            public void run() {
                imm = (InputMethodManager)et_text.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_text, 0);
            }
        }, 300);
    }

    private Toolbar toolbar;

    private MenuItem menu_submit;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Created in code instead of a menu resource; SHOW_AS_ACTION_ALWAYS keeps it in the
        // toolbar rather than the overflow.
        menu_submit = menu.add(getString(R.string.txt_submit));
        menu_submit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_submit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void submit() {
        imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

        // Concatenating with "" turns the Editable into a String before trimming.
        strOther = "" + et_text.getText();
        strOther = strOther.trim();

        // Runs before the empty check, so nickname and email are stored even when the note is
        // rejected, and saveNewSpotInfo reads the refreshed strUserInfo.
        saveGuestInfo();

        if (strOther.isEmpty()) {
            // The literal 1 equals Toast.LENGTH_LONG.
            Toast.makeText(this, getResources().getString(R.string.txt_other_not_ready), 1).show();
        } else {
            //Save
            if(saveNewSpotInfo(strOther)){
                Toast.makeText(this, getResources().getString(R.string.txt_feedback_success), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Tapping the background area focuses the note field and forces the keyboard open.
        if(v.getId() == rl_bg.getId()){
            et_text.requestFocus();
            imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
        }
    }

    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS:
                    finish();
                    break;

            }
        }
    };


    private void initView() {

        setContentView(R.layout.layout_user_feedback);

        // header

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.userback));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BackPressed();

            }
        });

        et_text = (EditText)findViewById(R.id.et_text);

        et_nickname = (EditText)findViewById(R.id.et_nickname);
        et_email = (EditText)findViewById(R.id.et_email);

        strUserInfo = MyApp.ReadGuestInfo();
        // Fields whose stored value is blank after trimming keep their layout default.
        if (!strUserInfo[0].trim().equals("")) {
            et_nickname.setText(strUserInfo[0]);
        }
        if (!strUserInfo[1].trim().equals("")) {
            et_email.setText(strUserInfo[1]);
        }

        rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);

        rl_bg.setOnClickListener(this);
    }

    private boolean saveNewSpotInfo(String others) {

        String str_uuid = MyApp.getInstance().getDeviceId_2();
        // user-entered values are escaped so quotes or line breaks keep the JSON valid
        String content = "{" +
                "\"authorname\":" + JSONObject.quote(strUserInfo[0]) + "," +
                "\"authorcontact\":" + JSONObject.quote(strUserInfo[1]) + "," +
                "\"othernote\":" + JSONObject.quote(others) + "," +
                "\"mobileid\":\"" + str_uuid + "\"" +
                "}";
        Log.e("", content);
        // Every submission overwrites the same tmp.txt before it is queued for upload.
        String txtFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "tmp.txt";
        FileHandler.saveFile(txtFilePath, content, "UTF-8");

        int iNetWorkStatus = MyApp.checkNetworkStatus();
        // Only status values 1 and 2 start an upload; any other value shows the network toast and
        // returns false.
        if(iNetWorkStatus == 1 || iNetWorkStatus == 2){
            List<String> listFilePath = new ArrayList<>();
            listFilePath.add(txtFilePath);

            HttpMultipartPost post = new HttpMultipartPost(this, listFilePath);
            post.execute();

        } else {
            String strNetWorkException = getResources().getString(R.string.txt_network_issue);

            Toast.makeText(this, strNetWorkException, Toast.LENGTH_LONG).show();

            return false;
        }
        // True means the upload was started, not finished; completion arrives later through
        // ButtonBroadcastReceiver.
        return true;
    }

    private void saveGuestInfo() {
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    /**
     * Folder creation failures are only logged; the write is still attempted and the full path
     * mxSpotRawFolder plus fileName is returned.
     */
    private String saveFileInfo(String fileName, String content) {
        try {
            FileUtil.createFolders(mSpotRawFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String filePath = mSpotRawFolder + fileName;
        FileHandler.saveFile(filePath, content, "UTF-8");
        return filePath;
    }



    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        // Registered in onCreate; onDestroy unregisters it, catching the exception thrown if it
        // was never registered.
        registerReceiver(bReceiver, intentFilter);
        Log.v("feedbacktest", "initButtonReceiver called");
    }

    @Override
    protected void onDestroy() {
        if (bReceiver != null) {
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Hides the keyboard before closing, both from the toolbar arrow and the back key.
     */
    private void BackPressed() {

        imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressed();
        }
        // Returns false for every key, including back after finish() has been called.
        return false;
    }


}
