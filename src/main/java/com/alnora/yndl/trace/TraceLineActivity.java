/*
 * Shows one recorded trace line, fetched from TraceCollection by the md5 and type in the intent
 * extras, inside a GuideInfoFragment placed in a container built in code. The fragment reports
 * clicks through onClick. A share click runs startShare, which checks the network and starts
 * HttpMultipartPostForTrace either at once on Wi-Fi or after a confirmation dialog on mobile data.
 * The upload result returns through onFinish, which passes the trace URL to YeecaiShareUtil. A map
 * click opens ShowFootPrint_SdkMap, and the bResume flag makes onResume reload the line and reset
 * the fragment when the user comes back.
 */
package com.alnora.yndl.trace;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootPrint_SdkMap;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.common.YeecaiShareUtil;
import com.alnora.yndl.total.detail.GuideInfoFragment;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.ui.ShareSelectionDialog;
import com.alnora.yndl.upload.HttpMultipartPostForTrace;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for three callers: fragment clicks (onClick), upload completion (onFinish)
 * and the share selection dialog (onDialogClicked, onCancle).
 */
public class TraceLineActivity extends MyActivity implements GuideInfoFragment.OnGuideInfoClickListener, HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener, ShareSelectionDialog.OnDialogFinish {

    private String TAG = "TraceLineActivity";

    private CustomAlertDialog mInfoDialog;

    private AlertDialog dlgs;

    private FrameLayout rootView;
    private GuideInfoFragment guideInfoFragment;

    /**
     * Stays null when the extras are missing or TraceCollection has no line for the md5 and type,
     * so the share and map paths check it before use.
     */
    TraceLine currentTraceLine = null;


    Window localWindow;

    /**
     * typeInput and lineMd5Input are kept from the extras so that onResume can fetch the same line
     * again from TraceCollection.
     */
    int typeInput = -1;
    String lineMd5Input = "";

    /**
     * Used as the view id of the fragment container, because the fragment transaction in
     * createWebView finds its container by this id.
     */
    int resid = 288572501;

    public static final int BeginUpdate = 1001;
    public static final int UPDATATEXT = 1002;
    public static final int SHARE = 1003;
    public static final int SHAREFAL = 1053;

    /**
     * Collects the local file paths that JXJson finds, and nothing shown here clears it.
     */
    private List<String> updataList = new ArrayList<String>();
    TextView upingname;
    String displaytext = "";

    /**
     * Starts false, so the first onResume after onCreate skips the reload; onResume sets it to
     * true afterwards, and showShare sets it to false so the return from the share screen also
     * skips one reload.
     */
    boolean bResume = false;

    private ClipboardManager mClipboard = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, no view or fragment is created and the activity stays empty.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            Log.e(TAG,"bundle is not null");
            typeInput = bundle.getInt("type");
            lineMd5Input = bundle.getString("linename");
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5Input, typeInput);
            if (currentTraceLine != null) {
                MyApp.saveLog("-------------  currentTraceLine typeInput="+ typeInput, "TraceCollection.log");

                Log.e("ShowFootPrint_SdkMap", "-------------  currentTraceLine typeInput="+ typeInput);
                Log.e("ShowFootPrint_SdkMap", "-------------  currentTraceLine lineMd5Input="+ lineMd5Input);
                Log.e("ShowFootPrint_SdkMap", "------------- 2222222222222222 currentTraceLine currentTraceLine.actionList.size()="+ currentTraceLine.actionList.size());
                for(int i=0;i<currentTraceLine.actionList.size();i++){
                    Log.e("ShowFootPrint_SdkMap", "currentTraceLine i="+ currentTraceLine.actionList.get(i).getActionNote()    );
                }
            }

            // This local RelativeLayout is the content view and wraps the FrameLayout field that
            // hosts the fragment; its name hides the field, so this.rootView is needed for the
            // field.
            RelativeLayout rootView = new RelativeLayout(this);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.rootView = new FrameLayout(this);
            // The id must be set before createWebView runs, or add(frameLayoutId, ...) would not
            // find a container.
            this.rootView.setId(resid);
            RelativeLayout.LayoutParams rootlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.rootView.setLayoutParams(rootlayoutParams);
            rootView.addView(this.rootView);

            setContentView(rootView);
            // Runs after setContentView so that the container with id resid is already in the
            // window when the transaction commits.
            createWebView(resid, "oncreate");

            if(audioCount(currentTraceLine)>0 && getReminder()){  //如果含有录音，并且从未点击过不提醒
                createWarningDialog();
            }
        }
    }

    /**
     * Counts actions of type 1, for example types [0, 1, 1, 2] give 2; it returns 0 when the
     * activity's currentTraceLine field is null.
     */
    public int audioCount(TraceLine currentTraceLine){
        if (this.currentTraceLine == null) {
            return 0;
        }
        int count = 0;
        ArrayList<TraceAction> actionList = currentTraceLine.actionList;
        for(int i=0;i< actionList.size();i++){
            TraceAction traceAction = actionList.get(i);
            // type 1 is an audio action
            if(traceAction.getType() == 1){
                count ++;
            }
        }
        return count;
    }

    /**
     * Defaults to true when "amrwarning" was never written, so the audio warning shows until the
     * user opts out.
     */
    public static boolean getReminder() {
        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        boolean amr = sp.getBoolean("amrwarning", true);
        return amr;
    }

    /**
     * commit writes the preference at once, so the next getReminder call already sees the new
     * value.
     */
    public static void setReminder(boolean reminder) {
        SharedPreferences sp = (MyApp.getInstance()).getSharedPreferences("myinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sp.edit();
        localEditor.putBoolean("amrwarning", reminder);
        localEditor.commit();
    }

    /**
     * Only the confirm button honours the "no remind" checkbox; cancel closes the dialog without
     * storing anything.
     */
    private void createWarningDialog(){
        final DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlus.setDesc(getString(R.string.txt_amrwarning));
        dialogPlus.setCheckText(getString(R.string.no_remind), false);

        dialogPlus.setPositiveButtonText(getString(R.string.btn_confirm));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                if (dialogPlus.getCheck().isChecked()) {
                    setReminder(false);
                }
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * The fragment gets the activity as its click listener and the current line before it is
     * added; strFrom is only logged.
     */
    private void createWebView(int frameLayoutId, String strFrom) {
        MyApp.saveLog("createWebView strFrom="+strFrom, "resetTraceLine.log");
        guideInfoFragment = new GuideInfoFragment();
        guideInfoFragment.init(true, this);
        guideInfoFragment.initTraceLine(currentTraceLine);
        getSupportFragmentManager().beginTransaction().add(frameLayoutId, guideInfoFragment).commit();
    }

    @Override
    public void onClick(int type) {
        // 1: share, 2: show map
        if(type == 1) {
            startShare();
            MyApp.saveLog("刷新webview", "resetTraceLine.log");
        }
        else if(type == 2){
            // The map needs the line's md5, so there is nothing to open without a line.
            if (currentTraceLine == null) {
                return;
            }
            Intent myIntent = new Intent(this, ShowFootPrint_SdkMap.class);
            Bundle bundle = new Bundle();
            // The map always receives type 0 here, whatever typeInput was.
            bundle.putInt("type", 0);
            bundle.putString("linename", currentTraceLine.getTraceLineMd5());
            myIntent.putExtras(bundle);
            // Makes sure onResume reloads the line, since the map screen may change it.
            bResume = true;
            TraceLineActivity.this.startActivity(myIntent);
        }
    }

    /**
     * Needs a non-null currentTraceLine; both callers reach it only after startShare's null check.
     * The task reports back through onFinish because this activity is passed as its listener.
     */
    public void startUpload(){
        List<String> uploadFileList = currentTraceLine.getUploadFileList();
        new HttpMultipartPostForTrace(TraceLineActivity.this, uploadFileList, currentTraceLine.getTraceLineMd5(), TraceLineActivity.this).execute();
    }
    public void startShare(){
        if (currentTraceLine == null) {
            return;
        }
        Log.e("startShare", " startShare called jdoe");
        String traceLineMd5 = currentTraceLine.getTraceLineMd5();
        long maxTimer = currentTraceLine.getMaxTimer();
        int nNetType = MyApp.checkNetworkStatus();
        // 1: wifi, 2: mobile network
        if (nNetType == 1) {
            // A line with no actions has nothing to upload, so the user only gets a message.
            if(currentTraceLine.actionList.size() == 0) {
                Toast.makeText(TraceLineActivity.this, this.getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
            }else {
                startUpload();
            }
        } else if (nNetType == 2) {
            nowifiifwork(traceLineMd5, maxTimer);
        } else {
            Toast.makeText(TraceLineActivity.this, R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
        }
    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) mInfoDialog.dismiss();
    }
    /**
     * The upload starts only on confirm; cancel just closes the dialog.
     */
    private void nowifiifwork(final String traceLineMd5, final long maxTimer) {

        final DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.title_wifi_disconnect));
        dialogPlus.setDesc(getString(R.string.nowifi_ifshare));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                startUpload();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    private void nowifiifwork1(final String traceLineMd5, final long maxTimer) {

        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(TraceLineActivity.this);
        String message = TraceLineActivity.this.getResources().getString(R.string.nowifi_ifshare);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(message);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
                startUpload();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        if (!TraceLineActivity.this.isFinishing()) mInfoDialog.show();
    }

    /**
     * Stamps the line's last update time with the current time before the share sheet opens, and
     * an empty title falls back to the share_app string.
     */
    private void showShare(String strUrl, String strPicalbout, String strTitle) {
        currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        if (strTitle.length() < 1) {
            strTitle = this.getString(R.string.share_app);
        }
        oks.setTitle(strTitle);
        oks.setTitleUrl(strUrl);
        oks.setText(strUrl);
        oks.setImagePath(strPicalbout);
        oks.setUrl(strUrl);
        oks.setComment(strUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(strUrl);
        // 启动分享GUI
        oks.show(this);
        bResume = false;
    }

    /**
     * Expects a JSON array of flat objects whose values are all strings. Each "name" value that
     * contains "jpg" or "amr" gets the trace line folder as prefix and is added to updataList; for
     * example [{"name":"123.jpg"}] adds folder + "123.jpg". A non-string value or a top-level
     * object makes the reader throw, so parsing stops and the entries added so far stay.
     */
    public void JXJson(String json) {
        String name = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(json));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    name = reader.nextName();
                    String value = reader.nextString();
                    if (name.equals("name")) {
                        if (value.contains("jpg")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine) + value);
                        } else if (value.contains("amr")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine) + value);
                        }
                    }
                }
                reader.endObject();
            }
            reader.endArray();
        } catch (Exception e) {
            // malformed json is ignored
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void getallUploaddata(String json) {
        JXJson(json);
    }

    private String getCurrentTitle() {
        return null != currentTraceLine ? currentTraceLine.getLineTitle() : "";
    }

    /**
     * Falls back to an object with an empty Info array when no line is loaded, so callers always
     * receive JSON.
     */
    public String getCurrentFootJson() {
        if (null != currentTraceLine) {
            return currentTraceLine.getFootLineJson2();
        }
        return "{\"Info\":[]}";
    }

    /**
     * Uses the same empty Info fallback as getCurrentFootJson, but reads getFootLineJson from the
     * line.
     */
    public String getCurrentFootLineJson() {
        if (null != currentTraceLine) {
            return currentTraceLine.getFootLineJson();
        }
        return "{\"Info\":[]}";
    }

    private String getOfflineJs() {
        String javaScript = "var ft = {};" + System.getProperty("line.separator") + "ft.getTraceTitle=function(){return '" + getCurrentTitle() + "'} ";
        javaScript = javaScript + System.getProperty("line.separator") + "ft.getCurrentFoot=function(){return '" + getCurrentFootJson() + "'}";
        javaScript = javaScript + System.getProperty("line.separator") + "ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName() + ".png'}";
        javaScript = javaScript + System.getProperty("line.separator") + " var myMd5='" + currentTraceLine.getTraceLineMd5() + "';" + System.getProperty("line.separator");
        javaScript = javaScript + "window.Android.getTraceInfo=function(){return '" + getCurrentFootLineJson() + "';}" + System.getProperty("line.separator");
        return javaScript;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ShowFootPrint_SdkMap", "onResume called bResume "+bResume);
       // Fetches the line again instead of keeping the old object, so changes made while the
       // activity was hidden reach the fragment.
       if(bResume){
           currentTraceLine=TraceCollection.getInstance().getTraceline(lineMd5Input,typeInput);
           guideInfoFragment.initTraceLine(currentTraceLine);
           guideInfoFragment.resetTraceLine();
       }
        bResume=true;
        Log.e(TAG, "onResume() called");
    }

    /**
     * Only a result equal to "ok", ignoring case, opens sharing; null or any other text ends
     * silently. The share text fills the txt_mystory_text format with the app name and the trace
     * URL.
     */
    @Override
    public void onFinish(String result) {
        if (result != null && result.equalsIgnoreCase("ok")) {
            //弹出分享界面
            String strUrl = NetWorkTools.getTraceLineUrl(currentTraceLine.getTraceLineMd5());

            String appName = this.getResources().getString(R.string.app_name);
            String shareText = String.format(this.getResources().getString(R.string.txt_mystory_text), appName, strUrl);

            YeecaiShareUtil.shareAll(TraceLineActivity.this, currentTraceLine.getLineTitle(), shareText, strUrl, currentTraceLine.getFrontCoverPath());
        }
    }

    /**
     * Uses currentTraceLine without a null check. The positive choice opens OnekeyShare through
     * showShare, and the negative one copies the trace URL to the clipboard.
     */
    @Override
    public void onDialogClicked(boolean bPositiveSelected) {

        String strUrl = NetWorkTools.getTraceLineUrl(currentTraceLine.getTraceLineMd5());
        Log.e("startShare", " onFinish called jdoe bPositiveSelected="+ bPositiveSelected);
        if (bPositiveSelected) {
            showShare(strUrl, currentTraceLine.getFrontCoverPath(), currentTraceLine.getLineTitle());
        } else {
            // The clipboard service is looked up on first use and then reused.
            if (mClipboard == null) {
                mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            Log.e("shareapp", "share app called shareurl=" + strUrl);
            ClipData mClipData = ClipData.newPlainText("urllink", strUrl);
            mClipboard.setPrimaryClip(mClipData);
            Toast.makeText(this, this.getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelling the share dialog needs no action here.
     */
    @Override
    public void onCancle() {
    }
}
