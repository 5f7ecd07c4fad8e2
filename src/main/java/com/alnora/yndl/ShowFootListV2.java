/*
 * Shows the user's stored stories as a list, and lets the user open, delete or share a story, or
 * start a new one from picked pictures. Stories are copied from TraceCollection into
 * localDataSource and then wrapped as rows in myAdapterList, which CustomFootListViewAdapter reads
 * by reference. Every refresh therefore rebuilds that list in place, either followed by
 * notifyDataSetChanged or by building a new adapter. A load-finish broadcast reaches the handler
 * as message 1013, which rebuilds the adapter. A new story needs a title first; strStoryTitle then
 * waits for the picture picker result in onActivityResult. Sharing sets selectedTraceLine first,
 * and startShare, onFinish and onDialogClicked all read that field afterwards.
 */
package com.alnora.yndl;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.pictureselector.PictureSelectActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.total.common.YeecaiShareUtil;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.DialogUtil;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TraceLineActivity;
import com.alnora.yndl.trace.TraceLineAdapterObject;
import com.alnora.yndl.ui.CustomFootListViewAdapter;
import com.alnora.yndl.ui.MyListView;
import com.alnora.yndl.ui.ShareSelectionDialog;
import com.alnora.yndl.upload.HttpMultipartPostForTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowFootListV2 extends BaseAppCompatActivity implements CustomFootListViewAdapter.OnFootListClickListener, HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener, View.OnClickListener, ShareSelectionDialog.OnDialogFinish {
    private String TAG = "ShowFootListV2";
    private CustomFootListViewAdapter adapter;
    private MyListView listview;
    /**
     * Snapshot of every trace line held by TraceCollection at the last initDataList call; it is
     * cleared and refilled, never edited row by row.
     */
    private List<TraceLine> localDataSource = new ArrayList<>();
    /**
     * Set from the intent extra keyed by ADDFOOTLINE, defaulting to false; when true, onCreate
     * opens the new-story dialog as soon as the list is built.
     */
    boolean addFootLine = false;
    String ADDFOOTLINE = "addfootline";
    /**
     * Written by the share branch of onClick and read later by startShare, showShare, onFinish and
     * onDialogClicked, so it must be set before any of them runs.
     */
    TraceLine selectedTraceLine = null;
    ImageButton addfootline;
    private LinearLayout ll_add_footline;
    private String strStoryTitle = "";
    /**
     * Row list handed to the adapter by reference; positions in the click handlers index straight
     * into it, so it must keep the same order as the rows on screen.
     */
    List<TraceLineAdapterObject> myAdapterList = new ArrayList<>();
    /**
     * Delete confirmation dialog, created on first use and reused; each use replaces its listener,
     * so the captured line is always the latest one.
     */
    DialogPlus dialogPlus;










    /**
     * Reacts only to the load-finish type of the web interface event; a missing type extra
     * defaults to 1, and other types are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
                int iType = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                // network load of the story footprints has completed
                if (iType == TourWebAppInterface.ACTION_TYPE_LOAD_FOOTLINE_FINISH) {
                    // Hands the work to the handler as message 1013 instead of rebuilding the list
                    // inside onReceive.
                    Message message = handler.obtainMessage();
                    message.what = 1013;
                    handler.sendMessage(message);
                }

            }

        }
    };

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops queued messages once the activity is finishing, so a late broadcast or task
            // cannot rebuild the adapter or touch the progress dialog of a closing screen.
            if (isFinishing()){
                return;
            }
            switch (msg.what) {
                case 1013:
                    initNetworkData();
                    break;
                // images have been added
                case 10001:
                    hideProgressBar();
                    break;
            }
        }
    };





    /**
     * Built once in showProgressBar and then reused; hideProgressBar only hides it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefinitionAdv.forauthorandsecence();
        addFootLine=getIntent().getBooleanExtra(ADDFOOTLINE, false);
        setContentView(R.layout.showfootlistv2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_add_footline = (LinearLayout)findViewById(R.id.ll_add_footline);
        ll_add_footline.setOnClickListener(this);
        // Stays hidden until initAdapterDataOnly finds at least one story.
        ll_add_footline.setVisibility(View.INVISIBLE);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole life
        // of the activity.
        registerBoradcastReceiver();

        float fGap = getResources().getDimension(R.dimen.gap_footstep_common);

        // The cast applies to fGap before it is doubled: a gap of 16.5 becomes 16, so on a
        // 1080-wide screen the width is 1080 - 32 = 1048, and the height is 1048 / dRatio.
        final int iWidth = DefinitionAdv.getScreenWidth() - (int) fGap * 2;
        final int iHeight = (int) (iWidth / DefinitionAdv.dRatio);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iWidth, iHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);


        listview = (MyListView) findViewById(R.id.listview);
        listview.setScrollbarFadingEnabled(true);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The position indexes myAdapterList directly, which assumes one row per list
                // entry with no header rows before it.
                TraceLineAdapterObject object=myAdapterList.get(position);
                if (object==null){
                    return;
                }
                int adapterType=object.getAdapterType();
                switch(adapterType){
                    // empty and placeholder rows open nothing
                    case TraceLineAdapterObject.ADAPTER_TYPE_TITLE:
                    case TraceLineAdapterObject.ADAPTER_TYPE_TITLE_2:
                    case TraceLineAdapterObject.ADAPTER_TYPE_EMPTY:
                        break;
                    default:
                        Intent intent = new Intent(ShowFootListV2.this, TraceLineActivity.class);
                        Bundle bundle = new Bundle();
                        // Rows built by initAdapterDataOnly carry type 102 and open with type 0;
                        // any other clickable row type opens with type 1; the line's md5 names the
                        // story to open.
                        if (object.getAdapterType()==102){
                            bundle.putInt("type", 0);
                        } else {
                            bundle.putInt("type", 1);
                        }
                        bundle.putString("linename", object.getTraceLine().getTraceLineMd5());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
        // Must run after listview is found, because the adapter is attached to it inside
        // readNetworkFootline.
        init();
        GlobalParam.tourDataUpdate(6);
        if (addFootLine){
            // Opened only after init, so the adapter and the empty-row button already exist.
            createNewStoryDialog();
        }
    }

    private void selectPicture() {
        Intent intent = new Intent(this, PictureSelectActivity.class);

        // The picked paths come back to onActivityResult under MyApp.PICTURESELECT.
        startActivityForResult(intent, MyApp.PICTURESELECT);
    }

    private void createNewStoryDialog() {
        DialogUtil.createNewStoryDialog(this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // Only an exactly empty title is rejected and keeps the dialog open; the title is
                // kept in strStoryTitle so onActivityResult can name the new line after the picker
                // returns.
                strStoryTitle = dialogPlus.getInput().getText().toString();
                if (strStoryTitle.equals("")) {
                    Toast.makeText(ShowFootListV2.this, getResources().getString(R.string.txt_title_empty), Toast.LENGTH_LONG).show();
                } else {
                    selectPicture();
                    dialogPlus.dismiss();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
    }

    private void initEmptyButton(){
        if (adapter==null){
            return;
        }
        // layoutEmpty belongs to the current adapter, so the button must be looked up and wired
        // again each time initAdapterData builds a new adapter.
        addfootline = (ImageButton) adapter.layoutEmpty.findViewById(R.id.addfootline);
        addfootline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewStoryDialog();
            }
        });
    }

    private void init() {
        // initDataList fills the lists before any adapter exists; readNetworkFootline then creates
        // the adapter on both of its branches.
        initDataList();
        readNetworkFootline();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and only logged.
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns before data is read.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // pictures picked for a new story
            case MyApp.PICTURESELECT: {
                // Expects the picker to return a string list extra named "list" holding source
                // file paths; an empty list ends the import before the progress dialog appears.
                Bundle b = data.getExtras();
                ArrayList<String> list = b.getStringArrayList("list");
                if (list.size()<1) {
                    return;
                }
                // The whole import runs synchronously in this call; the dialog is hidden only
                // after the preview activity has been started.
                showProgressBar(getString(R.string.txt_progress_add_image));

                TraceLine line=DefinitionAdv.createTraceLineForToday(strStoryTitle,false);
                if (list == null || line == null) {
                    return;
                }


                if (list.size() < 1) {
                    return;
                }
                // Each picture is stored in the line's own folder as md5(source path) + ".jpg", so
                // picking the same path twice gives the same file name both times.
                String strFileFolder = DefinitionAdv.getFootfolder(line.getTraceLineMd5());
                line.setFrontIconPathWithPath(MyApp.getCurrentAuthorIcon(), this);
                for (int i = 0; i < list.size(); i++) {
                    String strFileMd5 = MD5Util.getStringMd5(list.get(i));
                    String strAbsolutePath = strFileFolder + strFileMd5 + ".jpg";
                    if (FileUtil.fileExist(list.get(i))) {
                        // Writes a scaled copy to strAbsolutePath, passing 1200 as the max-side
                        // argument; the recorded width and height come from the returned bitmap,
                        // not from the source file.
                        Bitmap bTmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), strAbsolutePath, 1200);
                        if (bTmp != null) {
                            // The cover is set only when the first picked path (i == 0) is
                            // imported; if that one fails, this loop sets no cover.
                            if (i == 0) {
                                line.setFrontCoverPath(strFileMd5);
                            }
                            TraceAction data2 = new TraceAction();
                            data2.setType(0);
                            data2.setTimeStamp(System.currentTimeMillis());
                            data2.actionFileName = strFileMd5 + ".jpg";
                            data2.setImageWidth(bTmp.getWidth());
                            data2.setImageHeight(bTmp.getHeight());
                            line.actionList.add(data2);
                            // Only the saved file and the recorded size are needed from here on,
                            // so the bitmap is recycled straight away.
                            if (!bTmp.isRecycled()) {
                                bTmp.recycle();

                            }
                        }
                    }
                }
                // Persists the line with its new actions before the preview screen looks it up by
                // md5.
                line.saveAllActionData();
                Intent in = new Intent(this, ShowFootPrint_SdkMap.class);
                Bundle bundle=new Bundle();
                // These flags tell the preview screen that it is showing a freshly created line.
                bundle.putBoolean("startpreview",true);
                bundle.putBoolean("newtraceline",true);
                bundle.putInt("type", 0);
                bundle.putString("linename", line.getTraceLineMd5());
                in.putExtras(bundle);
                startActivity(in);
                hideProgressBar();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume called");
        // Rebuilds the rows from the collection on every resume, which picks up changes made in
        // other screens; it relies on onCreate having created the adapter.
        initDataList();
        adapter.notifyDataSetChanged();
    }

    private void initDataList(){
        localDataSource.clear();
        localDataSource.addAll(TraceCollection.getInstance().getAllTraceLine());
        initAdapterDataOnly();
    }

    private void initAdapterData() {
        initDataList();
        adapter = new CustomFootListViewAdapter(this,myAdapterList,this);
        listview.setAdapter(adapter);
        initEmptyButton();
    }

    private void initAdapterDataOnly() {
        // Every stored line becomes a row of type 102, in the order the collection returns them.
        myAdapterList.clear();
            for (int i = 0; i <localDataSource.size() ; i++) {
                myAdapterList.add(new TraceLineAdapterObject(localDataSource.get(i), 102));
            }
        // With at least one story, the add button is shown; with none, a single placeholder row of
        // type 101 goes in at index 0, and its layout holds the button wired by initEmptyButton.
        if (myAdapterList.size()>0){
            ll_add_footline.setVisibility(View.VISIBLE);
        } else {
            ll_add_footline.setVisibility(View.INVISIBLE);
            // placeholder row for the empty list
            myAdapterList.add(0,new TraceLineAdapterObject(null, 101));
        }

    }


    private void initNetworkData() {
        // Pass-through to initAdapterData, used by both the handler and readNetworkFootline.
        initAdapterData();
    }

    public void readNetworkFootline() {//刷新置仓地数据位新数据
        // 5 * 60 * 60 * 1000 = 18,000,000 ms; a file modified three hours ago gives 10,800,000,
        // which is below the limit, so no reload happens.
        long iTimeDelay = 5 * 60 * 60 * 1000;
        String strNetWorkFootlineDataPath = DefinitionAdv.getNetworkFootPath();
        File networkFile = new File(strNetWorkFootlineDataPath);
        boolean bNewNetworkDataReload=true;
        // A missing cache file leaves bNewNetworkDataReload true and forces a reload.
        if (networkFile.exists()){
            long iDelay=System.currentTimeMillis()-networkFile.lastModified();
            if (iDelay<iTimeDelay){
                bNewNetworkDataReload=false;
            }
        }
        if (bNewNetworkDataReload) {//超过了五小时刷新新的数据
            // The adapter is built at once from what the collection already holds; a later
            // load-finish broadcast, via message 1013, rebuilds it.
            TraceCollection.startLoadTrace();
            initAdapterData();
        } else {
            initNetworkData();
        }
    }


    public void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        // Must match the action string that onReceive compares exactly.
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }



    private void itemDeleteEvent(final TraceLine deleteLine,final int position){
        if (deleteLine==null)
        {
            return;
        }
        if (dialogPlus==null){
            dialogPlus=new DialogPlus(this);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getResources().getString(R.string.suretodelete));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_ok));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                MyApp.saveLog("Before iLineCount=" + TraceCollection.getInstance().getTraceInfoForDay().lineList.size(), "trace.log");

                String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
                MyApp.saveLog(" strCurrentStoryMd5=" + strCurrentStoryMd5, "trace.log");
                MyApp.saveLog(" deleteLine.getTraceLineMd5()=" + deleteLine.getTraceLineMd5(), "trace.log");
                // Clears the global current story when it is the one being deleted, so it no
                // longer names removed data.
                if (deleteLine.getTraceLineMd5().equals(strCurrentStoryMd5)) {
                    GlobalParam.clearCurrentStory();
                }
                deleteLine.removeTraceLineAllData();
                MyApp.saveLog("After iLineCount=" + TraceCollection.getInstance().getTraceInfoForDay().lineList.size(), "trace.log");
                // A new adapter is built instead of only notifying the old one, so that when the
                // last story goes, the placeholder row and its button are created and wired again.
                initDataList();
                initAdapterData();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }





    @Override
    public void onClick(int position, int type) {
        // 3: delete story, 1: share story
        if (type== 3){
            // Out-of-range positions and rows without a line, such as the placeholder, are
            // ignored.
            if (position>=0&&position<myAdapterList.size()){
                final TraceLine deleteLine=myAdapterList.get(position).getTraceLine();
                if (deleteLine==null){
                    return;
                }
                itemDeleteEvent(deleteLine,position);
            }
        } else if (type==1){
            TraceLineAdapterObject object=myAdapterList.get(position);
            if (object==null){
                return;
            }
            int adapterType=object.getAdapterType();
            switch (adapterType) {
                case TraceLineAdapterObject.ADAPTER_TYPE_EMPTY:
                case TraceLineAdapterObject.ADAPTER_TYPE_TITLE:
                case TraceLineAdapterObject.ADAPTER_TYPE_TITLE_2:
                    return;
            }
            // Stored before startShare because the upload callback and the share dialog read the
            // line back from this field.
            selectedTraceLine=object.getTraceLine();
            startShare();
        }
    }

    private void showProgressBar(String text) {
        // The dialog cannot be cancelled, so Back while it is showing finishes the whole activity
        // instead of only closing the dialog.
        if (progressDialog == null){Log.e("zhouxi","progressDialog createing ");

            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        progressDialog.setMessage(text);
        progressDialog.show();

    }
    private void hideProgressBar() {
        if (progressDialog != null) {
            // Uses hide rather than dismiss so the same dialog can be shown again with a new
            // message.
            progressDialog.hide();
        }
    }


    @Override
    public void onFinish(String state) {
        Log.e(TAG,"onFinish  called result="+state+"|");
        if (state!=null&&state.equalsIgnoreCase("ok")){
            Log.e(TAG,"onFinish  called result: "+state);
            if (selectedTraceLine!=null){
                Log.e(TAG,"1 onFinish  called result: "+state);
                String strUrl = NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
                String strShareAppName=getResources().getString(R.string.app_name);
                String strText = String.format(getResources().getString(R.string.txt_mystory_text),strShareAppName,strUrl);
                Log.e(TAG,"1 onFinish  called strText: "+strText);
                YeecaiShareUtil.shareAll(this, selectedTraceLine.getLineTitle(), strText,strUrl,selectedTraceLine.getFrontCoverPath());
            }
        } else {
            Log.e(TAG,"onFinish not match called result="+state+"|");

        }
    }

    private void showShare(String strUrl,String imagePath,String sLineTitle) {
        // Stamps the line's last update time each time the share sheet is opened.
        selectedTraceLine.setLastUpdateTimer(DateUtil.getMillis());
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // An empty title is replaced by the share_app string before it is passed to OnekeyShare.
        if (sLineTitle.length()<1)
        {
            sLineTitle=getString(R.string.share_app);
        }
        oks.setTitle(sLineTitle);
        oks.setTitleUrl(strUrl);
        oks.setText(strUrl);
        oks.setImagePath(imagePath);
        oks.setUrl(strUrl);
        oks.setComment(strUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(strUrl);
        oks.show(this);

    }



    public void startShare(){
        Log.e(TAG,"startShare() called");
        TraceLine mTraceLine=selectedTraceLine;
        if (mTraceLine==null){
            return;
        }
        mTraceLine.getTraceLineMd5();
        mTraceLine.getMaxTimer();
        int iNetWorkStatus = MyApp.checkNetworkStatus();
        // 1: wifi, 2: mobile network
        if (iNetWorkStatus == 1) {
            Log.e(TAG,"startShare() called 2");
            // On wifi, a story with no actions is refused with a toast; otherwise its files are
            // uploaded.
            if (mTraceLine.actionList.size()==0){
                Toast.makeText(ShowFootListV2.this, getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
            } else {
                share(mTraceLine);
            }
        } else if (iNetWorkStatus == 2) {
            nowifiifwork(mTraceLine);
        } else {
            Toast.makeText(ShowFootListV2.this, R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
        }
    }

    private void share(TraceLine mTraceLine){
        // Uploads the files the line lists under its md5; this activity is the listener, so the
        // result comes back through onFinish.
        List<String> list = mTraceLine.getUploadFileList();
        HttpMultipartPostForTrace uploadFile=new HttpMultipartPostForTrace(this,list,mTraceLine.getTraceLineMd5(),this);
        Log.e(TAG,"startShare() called 3");
        uploadFile.execute();
    }

    private void nowifiifwork(final TraceLine mTraceLine){
        // Builds a new dialog on each call instead of reusing the dialogPlus field.
        DialogPlus dialogPlus=new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.title_wifi_disconnect));
        dialogPlus.setDesc(getString(R.string.nowifi_ifshare));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // Confirming on a mobile network goes straight to the upload, without the
                // empty-story check made on the wifi path.
                share(mTraceLine);
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    @Override
    public void onClick(View view) {
        // This activity is registered as a click listener only on ll_add_footline, so any view
        // click here opens the new-story dialog.
        createNewStoryDialog();
    }



    /**
     * Fetched on the first copy and then reused.
     */
    private ClipboardManager mClipboard = null;

    @Override
    public void onDialogClicked(boolean bPositiveSelected) {
        // Positive opens the OnekeyShare sheet for the selected line; negative copies the story
        // link to the clipboard under the label "urllink" and confirms with a toast.
        String strUrl= NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
        Log.e("startShare", " onFinish called ming bPositiveSelected="+bPositiveSelected);
        if (bPositiveSelected){
            showShare(strUrl,selectedTraceLine.getFrontCoverPath(),selectedTraceLine.getLineTitle());
        } else {
            if(mClipboard==null) {
                mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            Log.e("shareapp", "share app called shareurl=" + strUrl);
            ClipData clip = ClipData.newPlainText("urllink", strUrl);
            mClipboard.setPrimaryClip(clip);
            Toast.makeText(ShowFootListV2.this, getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancle() {

    }






    /**
     * Background form of the picture import: it creates an untitled line for the current day,
     * saves the scaled copies the same way onActivityResult does, and opens the preview without
     * the newtraceline flag.
     */
    class ImageAddTask extends AsyncTask<Object, Object, Object> {


        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] must be the ArrayList of source paths; other argument types fail at this
            // cast.
            final ArrayList<String> list = (ArrayList<String>) params[0];
            TraceLine line=TraceCollection.getInstance().getTraceInfoForDay().createTraceLine(false);
            if (list != null && line != null) {
                if (list.size() < 1) {
                    return false;
                }
                String strFileFolder = DefinitionAdv.getFootfolder(line.getTraceLineMd5());
                for (int i = 0; i < list.size(); i++) {
                    String strFileMd5 = MD5Util.getStringMd5(list.get(i));
                    String strAbsolutePath = strFileFolder + strFileMd5 + ".jpg";
                    if (FileUtil.fileExist(list.get(i))) {
                        Bitmap bTmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), strAbsolutePath, 1200);
                        if (bTmp != null) {
                            if (i == 0) {
                                line.setFrontCoverPath(strFileMd5);
                            }
                            TraceAction data = new TraceAction();
                            data.setType(0);
                            data.setTimeStamp(System.currentTimeMillis());
                            data.actionFileName = strFileMd5 + ".jpg";
                            data.setImageWidth(bTmp.getWidth());
                            data.setImageHeight(bTmp.getHeight());
                            line.actionList.add(data);
                            if (!bTmp.isRecycled()) {
                                bTmp.recycle();

                            }
                        }
                    }
                }
                line.saveAllActionData();
                Intent in = new Intent(ShowFootListV2.this, ShowFootPrint_SdkMap.class);
                Bundle bundle=new Bundle();
                bundle.putBoolean("startpreview",true);
                bundle.putInt("type", 0);
                bundle.putString("linename", line.getTraceLineMd5());
                in.putExtras(bundle);
                startActivity(in);
            }

            // Message 10001 makes the handler hide the progress dialog; it is sent after a null
            // list or line too, but not after the early return for an empty list.
            Message msg = new Message();
            msg.what = 10001;
            handler.sendMessage(msg);
            return true;
        }
    }





}
