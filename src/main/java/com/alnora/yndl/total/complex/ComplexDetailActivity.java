/*
 * Shows one ComplexObject passed in through intent extras: a collapsing header image sized from
 * the screen width, a single-row list with its title and detail, a share button and an audio
 * panel. onCreate must run initView before getData, because getData schedules a delayed audio
 * check on the app bar view. That check either re-shows the audio panel when this object's audio
 * is already playing, or starts playback from the saved file, downloading it first when it is
 * missing. AudioPlayBase's last complex object ties playback to this screen, so a late download
 * result for another object is ignored. Back, toolbar up and a missing object all simply finish
 * the activity.
 */
package com.alnora.yndl.total.complex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.bcui.CustomAudioPlayView;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.common.YeecaiShareUtil;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.ProgressHUD;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.DownloadAsyncTask;

import java.io.File;

public class ComplexDetailActivity extends MyActivity implements View.OnClickListener {
    /**
     * The object shown on this screen; it stays null if getData finishes early, so
     * showOrHidePlayView and clickPlay return at once on null.
     */
    private ComplexObject complexObject;
    private CustomAudioPlayView mCustomAudioPlayView;

    /**
     * Bundle keys written by startComplexDetailActivity and read back by getData.
     */
    private static final String COMPLEX_OBJECT_TAG = "COMPLEX_OBJECT";
    private static final String TYPE_TAG = "TYPE";
    private LinearLayout ll_share_info;
    private int init_type;
    private ProgressHUD progressHUD;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private ImageView iv_top_img;
    /**
     * Set when the user closes the audio panel; canShowView then hides the panel until
     * showOrHidePlayView clears the flag on the next play check.
     */
    private boolean isAutoPlayClose;
    private ComplexDetailAdapter complexDetailAdapter;

    /**
     * A null context returns without starting anything, and the class launched is whatever
     * ApplyConfigClass.getTrueClassWithConfig returns for this one.
     */
    public static void startComplexDetailActivity(Context context, ComplexObject complexObject, int attration_detail_activity_type) {
        if(context == null) {
            return;
        }
        Class<?> myClass = ComplexDetailActivity.class; // 设置开启的Activity
        myClass = ApplyConfigClass.getTrueClassWithConfig(myClass);
        Intent intent = new Intent(context, myClass);
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_TAG, attration_detail_activity_type);
        bundle.putSerializable(COMPLEX_OBJECT_TAG, complexObject);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reads the type and the object from the extras, finishing on a missing intent, bundle or
     * object; only when an object is present does it schedule the first audio check.
     */
    private void getData() {
        Intent intent = getIntent();
        if(intent == null) {
            exitActivity();
            return;
        }

        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            exitActivity();
            return;
        }
        init_type = bundle.getInt(TYPE_TAG);
        complexObject = (ComplexObject) bundle.getSerializable(COMPLEX_OBJECT_TAG);
        if(complexObject == null) {
            exitActivity();
            return;
        }
        postponePlayAudio();
    }

    private void initView() {
        appbarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        ViewGroup.LayoutParams layoutParams = appbarLayout.getLayoutParams();
        // The header height is 60% of the screen width, e.g. a width of 1080 px gives 648 px.
        int img_height = (int) ((float) screenWidth() * 0.6);
        layoutParams.height = img_height;
        appbarLayout.setLayoutParams(layoutParams);

        collapsing_toolbar_layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // A transparent expanded title keeps the title off the image; it shows in white only once
        // the bar collapses.
        collapsing_toolbar_layout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsing_toolbar_layout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));

        iv_top_img = (ImageView) findViewById(R.id.iv_topimg);
        iv_top_img.setBackgroundColor(getResources().getColor(android.R.color.white));
        ViewGroup.LayoutParams iv_top_img_layout_params = iv_top_img.getLayoutParams();
        iv_top_img_layout_params.height=img_height;
        iv_top_img.setBackgroundColor(Color.GREEN);
//设置返回事件
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //显示返回按钮,这个返回箭头,可设置为左上角
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        // The adapter is attached before the object is read, so initData later calls
        // notifyDataSetChanged for the row to bind the loaded title and detail.
        RecyclerView rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(rv_main.getContext()));
        complexDetailAdapter = new ComplexDetailAdapter();
        rv_main.setAdapter(complexDetailAdapter);

        // The download, guide and comment sections of this layout are hidden on this screen.
        View ll_download_view = findViewById(R.id.ll_download);
        ll_download_view.setVisibility(View.GONE);

        View ll_guide_info_view = findViewById(R.id.ll_guide_info);
        ll_guide_info_view.setVisibility(View.GONE);

        View ll_comment_info_view = findViewById(R.id.ll_comment_info);
        ll_comment_info_view.setVisibility(View.GONE);

        ll_share_info = (LinearLayout) findViewById(R.id.ll_share_info);
        ll_share_info.setOnClickListener(this);

        ImageView iv_play_audio_bottom = (ImageView) findViewById(R.id.iv_play_audio_bottom);
        iv_play_audio_bottom.setOnClickListener(this);

        mCustomAudioPlayView = (CustomAudioPlayView) findViewById(R.id.audioPlayView);
        initAudioPlayView();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_complex_detail);
        initView();
        getData();
        // getData already finishes the activity when there is no object to show
        if(complexObject == null) return;
        initData();

    }

    private void initData() {
        // The bitmap is set through runOnUiThread, so it reaches the view on the UI thread
        // whichever thread calls onSuccess; on failure the header keeps its background colour.
        MyApp.getInstance().loadMidImageUnlimted(complexObject.thumb, iv_top_img, true, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, Object obj, ImageView iv, boolean isFromLocal) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_top_img.setImageBitmap(bmp);

                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
        getSupportActionBar().setTitle(complexObject.title);
        progressHUD = new ProgressHUD(this);
        complexDetailAdapter.notifyDataSetChanged();
    }

    /**
     * A single exit path for back, toolbar up and missing data; it only finishes and sets no
     * result.
     */
    private void exitActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Share opens the share dialog, and the bottom play icon reruns the same delayed audio check
     * used at start.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.ll_share_info:
                shareApps();
                break;
            case R.id.iv_play_audio_bottom:
                postponePlayAudio();
                break;

        }

    }

    /**
     * App type 1 shares the main tour data's id and type, returning silently if there is none;
     * other types share id 0 and type 0. The empty image path makes shareAll use the app icon.
     */
    private void shareApps() {
        String strAppName = YeecaiShareUtil.getShareAppName(this);

        if(GlobalParam.getCurrentAppType() == 1) {
            final ITourData data = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            if(data == null) return;
            int id = data.getId();
            int type = data.getTourType();
            String strMessage = YeecaiShareUtil.getShareOrigin(this, id, type);
            String strURL = YeecaiShareUtil.getShareURL(this, id, type);
            String strImgPath = "";
            YeecaiShareUtil.shareAll(this, strAppName, strMessage, strURL, strImgPath);
        }
        else {
            String strMessage = YeecaiShareUtil.getShareOrigin(this, 0, 0);
            String strURL = YeecaiShareUtil.getShareURL(this, 0, 0);
            String strImgPath = "";
            YeecaiShareUtil.shareAll(this, strAppName, strMessage, strURL, strImgPath);

        }
    }

    private void initAudioPlayView() {
        mCustomAudioPlayView =  (CustomAudioPlayView) findViewById(R.id.audioPlayView);
        mCustomAudioPlayView.setShowFloatPlayStatus(false);
        // Only tab id 4096 sets the flag, which then makes canShowView hide the panel.
        mCustomAudioPlayView.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                // 点击关闭
                if(id == 4096) {
                    Log.e("BcImageActivity", "\u70b9\u51fb\u5173\u95ed");
                    isAutoPlayClose = true;
                }
            }

        });

        mCustomAudioPlayView.setCustomAudioPlayViewListener(new CustomAudioPlayView.CustomAudioPlayViewListener() {
            @Override
            public boolean canShowView() {
                Object audioPlayObject = AudioPlayBase.getLastPlayObject();
                if(audioPlayObject != null) { // 播放的不是本界面的音频
                    if(!complexObject.equals(audioPlayObject)) return false;
                }

                return !isAutoPlayClose;
            }

            @Override
            public boolean canShowComplex() {
                return false;
            }
        });
    }

    // 判断是否播放音频（自动）
    private void showOrHidePlayView() {
        // Each check first allows the panel again. If this object's audio is already playing, only
        // the panel is re-shown; when other audio plays, or none does, clickPlay starts this
        // object's audio.
        isAutoPlayClose = false;
        if(complexObject == null) return;
        String audioUrl = complexObject.getComplexAudioUrl();
        if(audioUrl == null) return;
        if(MyApp.isNowMediaPlaying()) {
            boolean isSame = false;
            Object audioPlayObject = AudioPlayBase.getLastPlayObject();
            if(audioPlayObject != null) {
                if(audioPlayObject instanceof ComplexObject) {
                    ComplexObject plane_ComplexObject = (ComplexObject)audioPlayObject;
                    if(plane_ComplexObject.equals(complexObject)) {
                        isSame = true;
                    }
                }
            }
            if(isSame) { // 是本界面的音频 显示播放UI
                showAudioMenu();
                return;
            }
        }

        clickPlay();
    }

    private void showAudioMenu() {
        // Posted to the view's queue, so the last complex object is set and the menu shown on the
        // UI thread, also when this is called from the download callback.
        mCustomAudioPlayView.post(new Runnable() {
            @Override
            public void run() {
                AudioPlayBase.setLastComplexObject(complexObject);
                mCustomAudioPlayView.showMenu();
            }
        });

    }

    /**
     * A saved file is played at once unless OtherAppUtil.isPlayTrueVoice accepts its path, in
     * which case only the end dialog is shown; without a saved file, the audio is first downloaded
     * to save_path.
     */
    private void clickPlay() {
        if(complexObject == null) return;
        String path = complexObject.getComplexAudioUrl();
        if(path == null) return;
        String save_path = complexObject.getComplexAudioPath();
        File mFile = new File(save_path);

        if (mFile.exists()) {
            if(OtherAppUtil.isPlayTrueVoice(save_path)) {
                AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(this);
            } else {
                // configPlay pauses speaking TTS and records this object as the last complex
                // object before the player starts.
                configPlay();
                RingPlayer mRingPlayer = RingPlayer.getShareRingPlayer();
                mRingPlayer.startPlayback(save_path, complexObject.title, 0, 0);
                AudioPlayUtil mUtil = new AudioPlayUtil();
                mUtil.checkAndReportAudioEvent(save_path);
                showAudioMenu();
            }
        } else {
            // configPlay runs before the download, so the callback can tell whether this object is
            // still the one meant to play.
            configPlay();
            audioDownloadPlay(path, save_path);
        }
    }

    private void audioDownloadPlay(String url, String save_path) {
        Activity mActivity = this;
        Toast.makeText(
                mActivity,
                mActivity.getResources().getString(R.string.txt_audio_start),
                Toast.LENGTH_LONG).show();
        DownloadAsyncTask mDownloadAsyncTask = new DownloadAsyncTask(url, save_path, null, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject taskResult) {
                String savePath = taskResult.savePath;
                // Status 111 goes on to playback; any other status shows the server error toast.
                if (taskResult.getStatus() == 111) {
                    ComplexObject lastComplexObject = AudioPlayBase.getLastComplexObject();
                    // Skips playback when another object became the last complex object during the
                    // download, or when its audio path differs from this file, compared ignoring
                    // case.
                    if(lastComplexObject == null || !lastComplexObject.equals(complexObject) || !lastComplexObject.getComplexAudioPath().equalsIgnoreCase(savePath)) {
                        return;
                    }
                    RingPlayer mRingPlayer = RingPlayer.getShareRingPlayer();
                    // The title comes from the last complex object, which the check above showed
                    // to be equal to this one.
                    mRingPlayer.startPlayback(savePath, lastComplexObject.title, 0, 0);
                    AudioPlayUtil mUtil = new AudioPlayUtil();
                    mUtil.checkAndReportAudioEvent(savePath);
                    showAudioMenu();
                } else {
                    Toast.makeText(
                            ComplexDetailActivity.this,
                            ComplexDetailActivity.this.getResources().getString(R.string.server_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDownloadAsyncTask.execute();
    }

    /**
     * Always one row, bound to the object's title and detail; binding is skipped while the object
     * is null.
     */
    class ComplexDetailAdapter extends RecyclerView.Adapter<ComplexDetailAdapter.ComplexDetailAdapterViewHolder> {

        public ComplexDetailAdapter() {

        }

        @Override
        public ComplexDetailAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_complex_detail_activity, parent, false);

            return new ComplexDetailAdapterViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(ComplexDetailAdapterViewHolder holder, int position) {
            if(complexObject != null) {
                holder.tv_name.setText(complexObject.title);
                holder.tv_introduction.setText(complexObject.detail);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class ComplexDetailAdapterViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_introduction;

            public ComplexDetailAdapterViewHolder(View mView) {
                super(mView);
                tv_name = (TextView) mView.findViewById(R.id.tv_name);
                tv_introduction = (TextView) mView.findViewById(R.id.tv_introduction);
            }
        }
    }

    /**
     * Records this object so that showAudioMenu and the download callback see it as the active
     * one.
     */
    private void configPlay() {
        // 1: TTS is currently speaking
        if(MyApp.getInstance().getTtsService().getPlayStatus() == 1) {
            MyApp.getInstance().getTtsService().pauseSpeak();
        }
        AudioPlayBase.setLastComplexObject(complexObject);
    }

    private void postponePlayAudio() {
        // The 200 ms delay runs showOrHidePlayView later on the UI thread through the app bar's
        // queue, so appbarLayout must already be set.
        appbarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHidePlayView();
            }
        }, 200);
    }
}
