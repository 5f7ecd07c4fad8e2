/*
 * Shows a screen where the user ticks which parts of a package to download: the package's own
 * offline data and audio, and the audio of each sub-item. The chosen items are then handed to
 * DownloadService. onCreate builds the whole view tree in code and attaches the inner
 * DownloadAdapter. The adapter's ArrayMap of selected keys (item name plus "_1" for data or "_21"
 * for audio) is the selection state that everything here shares. Row clicks toggle keys in that
 * map and then call onRecyclerOnClick, which keeps the header select-all checkbox in step; ticking
 * that checkbox runs onCheckedChanged, which refills or clears the map, and the bottom bar's click
 * listener turns the map into a typed download list and broadcasts it.
 */
package com.alnora.yndl.total.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.common.StringProcesser;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the adapter's row-click callback and as the select-all checkbox's listener, so the
 * two ways of changing the selection meet in this one object and its flags isSelectAll and
 * isNoAction.
 */
public class SelectSubSingleDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = "SelectSubDownloadActivity";
    /**
     * The package passed in through the "object" extra. Its own row sits at adapter position 1,
     * and its getSub() list fills the rows from position 3 onward.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    private AppCompatCheckBox checkBox;
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    private DownloadAdapter downloadAdapter;
    /**
     * True while every selectable part is meant to be ticked. onBindViewHolder ticks any visible
     * checkbox while it is set, and any row click made while it is set clears it again.
     */
    private boolean isSelectAll;
    /**
     * Set around programmatic setChecked calls on the header checkbox, so that onCheckedChanged
     * skips its work and leaves the selection map as it is.
     */
    private boolean isNoAction;
    private boolean isFromSingleVersion;
    private boolean isFromWorldVersion;
    /**
     * Read only through needDownloadAudio and needDownloadData: 1 or 22 pre-ticks the parent's
     * data part, and 21 or 22 pre-ticks the audio of the row matching now_id and now_type.
     */
    private int defaultDownType;//默认要选中谁

    /**
     * Compared with each row's id and type, together with defaultDownType, to decide which audio
     * row is ticked and locked when it is bound.
     */
    private int now_id;
    private int now_type;

    /**
     * Height in pixels of the bottom download bar (56dp). It is also the distance the show and
     * hide slides move the bar, so the bar travels exactly its own height.
     */
    private int rl_download_height = 0;

    public static int GOTO_SelectSubDownloadActivity = 11222;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download service is started before any of the DownloadService.isThisItemDownload
        // status queries made below and in the adapter.
        DownloadService.startDownloadService(this);

        this.rl_download_height = DensityUtil.dip2px(56);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must put a DownloadDataPackageObject under the "object" key. Any other value,
        // or none, makes the activity finish at once without building a view.
        Serializable data = bundle.getSerializable("object");
        if (data != null && data instanceof DownloadDataPackageObject) {
            downloadDataPackageObject = (DownloadDataPackageObject) data;


            if (downloadDataPackageObject != null) {
                MyApp.saveLog("现在:downloadDataPackageObject.type=" + downloadDataPackageObject.getType() + ",downloadDataPackageObject.id=" + downloadDataPackageObject.getId(), "SelectSubDownloadActivity.log");
                //创造界面
                {//布局框架
                    // The layout is built in code: a vertical root holds the toolbar and a
                    // container, and the container holds the list above the 56dp download bar.
                    LinearLayout ll_total = new LinearLayout(this);
                    ll_total.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ll_total.setOrientation(LinearLayout.VERTICAL);


                    Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
                    ll_total.addView(toolbar);

                    RelativeLayout rl_top = new RelativeLayout(this);
                    rl_top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56)));

                    TextView tv_title_text = new TextView(this);
                    RelativeLayout.LayoutParams lp_tv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp_tv.addRule(RelativeLayout.CENTER_VERTICAL);
                    tv_title_text.setTextColor(ContextCompat.getColor(this, R.color.color_orange));
                    tv_title_text.setTextSize(20);
                    tv_title_text.setLayoutParams(lp_tv);

                    rl_top.addView(tv_title_text);

                    // The header checkbox is the select-all control, placed at the right of the
                    // toolbar. Its listener is this activity's onCheckedChanged.
                    checkBox = new AppCompatCheckBox(this);
                    RelativeLayout.LayoutParams lp_check = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp_check.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp_check.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp_check.rightMargin = DensityUtil.dip2px(16);
                    checkBox.setLayoutParams(lp_check);
                    rl_top.addView(checkBox);


                    checkBox.setOnCheckedChangeListener(this);

                    toolbar.addView(rl_top);


                    LinearLayout ll_allres = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutListParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ll_allres.setOrientation(LinearLayout.VERTICAL);
                    ll_allres.setLayoutParams(layoutListParam);

                    ll_total.addView(ll_allres);


                    // Weight 1 lets the list take whatever space is left after the fixed-height
                    // download bar below it. Change animations are turned off on its item
                    // animator, so notifyItemChanged after each tick redraws the row in place.
                    RecyclerView recycleView = new RecyclerView(this);
                    LinearLayout.LayoutParams layoutTreeViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutTreeViewParam.weight = 1;

                    recycleView.setLayoutParams(layoutTreeViewParam);
                    ll_allres.addView(recycleView);

                    ((SimpleItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);

                    rl_download = new RelativeLayout(this);
                    LinearLayout.LayoutParams lp_download = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56));
                    rl_download.setLayoutParams(lp_download);
                    ll_allres.addView(rl_download);
                    // Tapping the bar runs onDownloadClickListener, which reads the adapter's
                    // selection map to decide what to queue.
                    rl_download.setOnClickListener(onDownloadClickListener);

                    View view_line = new View(this);
                    RelativeLayout.LayoutParams lp_line = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1));
                    lp_line.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    view_line.setLayoutParams(lp_line);
                    view_line.setBackgroundColor(ContextCompat.getColor(this, R.color.item_color_default));
                    rl_download.addView(view_line);

                    rl_download.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                    // The theme's selectableItemBackground replaces the white fill set just above,
                    // so the bar shows touch feedback. If reading the attribute throws, the white
                    // background stays.
                    try {
                        int[] attrs = {android.R.attr.selectableItemBackground};
                        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
                        Drawable drawableFromTheme = ta.getDrawable(0);
                        ta.recycle();
                        rl_download.setBackgroundDrawable(drawableFromTheme);
                    } catch (Exception e) {

                    }
                    tv_download_text = new TextView(this);

                    RelativeLayout.LayoutParams lp_dw_text = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp_dw_text.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv_download_text.setLayoutParams(lp_dw_text);
                    tv_download_text.setTextSize(18);

                    rl_download.addView(tv_download_text);

                    tv_download_text.setText(getResources().getString(R.string.txt_download));
                    tv_download_text.setTextColor(ContextCompat.getColor(this, R.color.total_color_primary));

                    setContentView(ll_total);
                    // The package name is shown twice, as the toolbar title and as the orange
                    // header text next to the checkbox.
                    final String title = downloadDataPackageObject.getName();
                    toolbar.setTitle(title);
                    tv_title_text.setText(title);
                    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                    setSupportActionBar(toolbar);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });

                    recycleView.setLayoutManager(new LinearLayoutManager(this));


                    // The adapter gets the same package object as the activity, so both read the
                    // same getSub() list and agree on row positions. This activity receives the
                    // adapter's row clicks.
                    downloadAdapter = new DownloadAdapter(downloadDataPackageObject);
                    downloadAdapter.setOnRecyclerOnClickListener(this);
                    recycleView.setAdapter(downloadAdapter);

                    // Slides the bar up from one bar height below its place to its place in 200
                    // ms. At the end the bar is made visible and the animation cleared, so the
                    // view keeps no leftover transform.
                    showDownloadButtonAnimation = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, rl_download_height, 0);
                    translateAnimation.setDuration(200);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    showDownloadButtonAnimation.addAnimation(translateAnimation);
                    showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {

                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            rl_download.setVisibility(View.VISIBLE);
                            rl_download.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // The reverse slide, which ends with the bar set to GONE. The zero-duration
                    // variant below shares the same end listener, so it would hide the bar at
                    // once.
                    hideDownloadButtonAnimation = new AnimationSet(true);
                    TranslateAnimation translateAnimation_hide = new TranslateAnimation(0, 0, 0, rl_download_height);
                    translateAnimation_hide.setDuration(200);
                    translateAnimation_hide.setInterpolator(new LinearInterpolator());
                    hideDownloadButtonAnimation.addAnimation(translateAnimation_hide);
                    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {

                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {

                            rl_download.setVisibility(View.GONE);
                            rl_download.clearAnimation();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };
                    hideDownloadButtonAnimation.setAnimationListener(animationListener);


                    TranslateAnimation translateAnimation_hide_instant = new TranslateAnimation(0, 0, 0, rl_download_height);

                    translateAnimation_hide_instant.setDuration(0);
                    translateAnimation_hide_instant.setInterpolator(new LinearInterpolator());
                    translateAnimation_hide_instant.setAnimationListener(animationListener);

                    // The bar is hidden from the start when nothing shown in the list is left to
                    // download, as decided by hideDownloadButtonCheck.
                    if (hideDownloadButtonCheck(downloadDataPackageObject)) {

                        rl_download.setVisibility(View.GONE);
                    }


                    // With an empty sub list, the select-all box is detached from its listener
                    // first and then disabled and ticked. Ticking it therefore does not fill the
                    // selection map.
                    if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() == 0) {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setEnabled(false);
                        checkBox.setChecked(true);
                    }

                    // For a package without subs, the bar is also hidden when every non-empty part
                    // already has status 0. Example: audio size above 0 and done, with data size
                    // 0, gives 1 needed and 1 done, so the bar goes. With both sizes 0 the counts
                    // are 0 and 0, and the bar is hidden too.
                    if (downloadDataPackageObject != null && downloadDataPackageObject.getSub().size() == 0) {
                        int num_need_download = 0;
                        int num_already_download = 0;
                        if (downloadDataPackageObject.getAudiosize() > 0) {
                            num_need_download++;
                            if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == 0) {
                                num_already_download++;
                            }
                        }
                        if (downloadDataPackageObject.getDatasize() > 0) {
                            num_need_download++;
                            if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == 0) {
                                num_already_download++;
                            }
                        }
                        if (num_need_download == num_already_download) {
                            rl_download.setVisibility(View.GONE);
                        }
                        Log.e("tester", "255232232:" + num_need_download + "," + num_already_download);

                    }


                }
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Single version means GlobalParam reports app type 1. In that version the audio status also
     * comes from the AssetsUtil zip flags, and the parent's data part always shows the done text.
     */
    private boolean isSingleVersion() {
        return GlobalParam.getCurrentAppType() == 1;
    }

    /**
     * Runs after OnItemClickListener has already toggled the clicked key in the map. o[0] is that
     * key, or null when the row had no object.
     */
    @Override
    public void onRecyclerOnClick(int position, Object... o) {

        Log.e(TAG, TAG + "isSelectAll:" + isSelectAll + "position:" + position);

        // Any click made while everything is ticked drops select-all. The header box is unticked
        // with isNoAction set, so the map is not cleared, and the clicked key is removed from the
        // map.
        if (isSelectAll) {

            isNoAction = true;
            checkBox.setChecked(false);
            isNoAction = false;

            isSelectAll = false;

            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();

            if (o[0] != null) {
                isSelectedMap.remove(o[0]);
            }


        } else {


            // Otherwise this counts how many parts can still be downloaded. When the map holds
            // exactly that many keys, everything is ticked, and the header box is ticked to match.
            int aleraty_download_num = 0;
            if (downloadDataPackageObject != null) {

                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                    // Each sub whose audio status is -1 counts as one selectable part.
                    for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                        DownloadDataPackageObject temp = downloadDataPackageObject.getSub().get(i);
                        if (DownloadService.isThisItemDownload(temp.getId(), temp.getType(), 21) == -1) {
                            aleraty_download_num++;
                        }
                    }
                }

                // In the single version only the zip flags matter for the parent. Both zips
                // present adds nothing, and the data zip alone adds one for the missing audio.
                if (isSingleVersion()) {
                    int isExistZips = AssetsUtil.isExistZip();
                    if (isExistZips == (AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST)) {

                    } else if (isExistZips == AssetsUtil.DATA_ZIP_EXIST) {
                        aleraty_download_num++;
                    }
                } else {


                    // Outside the single version, the parent's audio and data each count once when
                    // their size is above 0 and their status is still -1.
                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == -1) {

                            aleraty_download_num++;
                        }
                    }

                    if (downloadDataPackageObject.getDatasize() > 0) {
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                            aleraty_download_num++;
                        }
                    }
                }


            }

            // Example: three subs with one already downloaded give 2, and parent audio and data
            // both pending add 2, for a total of 4. When the map then holds 4 keys, the header box
            // is ticked with isNoAction set, so onCheckedChanged does not rebuild the map.
            if (aleraty_download_num == downloadAdapter.getIsSelectedMap().size()) {

                isNoAction = true;
                isSelectAll = true;
                checkBox.setChecked(true);
                isNoAction = false;
            }


        }

    }

    /**
     * Handles the user ticking or unticking the header box. Programmatic changes made while
     * isNoAction is set only reach the log line at the end.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isNoAction) {
            if (isChecked) {

                isSelectAll = true;
                // The map is cleared and refilled with exactly the keys a full selection needs, so
                // earlier single ticks never leave extra keys behind.
                downloadAdapter.getIsSelectedMap().clear();


                if (downloadDataPackageObject != null) {


                    // The parent gets its "_21" key in the single version only when just the data
                    // zip is present. Otherwise its "_1" and "_21" keys are added when that part's
                    // size is above 0 and its status is -1. These are the same rules
                    // onRecyclerOnClick counts by.
                    if (isSingleVersion()) {
                        int isExistZips = AssetsUtil.isExistZip();
                        if (isExistZips == (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST)) {

                        } else if (isExistZips == AssetsUtil.DATA_ZIP_EXIST) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    } else {


                        if (downloadDataPackageObject.getDatasize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {

                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_1", 1);
                        }

                        if (downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == -1) {

                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }

                    }

                    // Every sub whose audio is still at status -1 is added under its name plus
                    // "_21". Because keys come from names, subs with equal names share one key.
                    if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {


                        for (DownloadDataPackageObject temp : downloadDataPackageObject.getSub()) {
                            if (DownloadService.isThisItemDownload(temp.getId(), temp.getType(), 21) == -1) {


                                downloadAdapter.getIsSelectedMap().put(temp.getName() + "_21", 21);
                            }
                        }
                    }
                }


                // A full rebind shows the new ticks; bound rows also read isSelectAll when
                // deciding each checkbox.
                downloadAdapter.notifyDataSetChanged();
            } else {
                // Unticking by the user clears every selection and rebinds all rows through
                // cleanAll.
                isSelectAll = false;
                downloadAdapter.cleanAll();
            }

            isNoAction = false;
        }

        Log.e(TAG, "isChecked:" + isChecked + ",isSelectAll" + isSelectAll);
    }

    /**
     * Turns the selection map into download requests. With an empty map it only shows a toast
     * asking the user to tick at least one item.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int size = downloadAdapter.getIsSelectedMap().size();
            if (size > 0) {

                List<DownloadDataPackageObject> list = new ArrayList<>();

                String name = downloadDataPackageObject.getName();

                // The parent's keys use its name, just as onBindViewHolder and onCheckedChanged
                // build them. Both keys present gives type 22, audio alone gives 21, and data
                // alone gives 1; the parent joins the list only when at least one is present.
                boolean isContainAudio = downloadAdapter.getIsSelectedMap().containsKey(name + "_21");
                boolean isContainData = downloadAdapter.getIsSelectedMap().containsKey(name + "_1");

                if (isContainAudio || isContainData) {
                    if (isContainAudio && isContainData) {
                        // 22: audio and data together
                        downloadDataPackageObject.downloadType = 22;
                    } else if (isContainAudio) {
                        downloadDataPackageObject.downloadType = 21;
                    } else if (isContainData) {
                        downloadDataPackageObject.downloadType = 1;
                    }
                    list.add(downloadDataPackageObject);
                }


                // Each sub whose "_21" key is selected is queued for audio, with its name prefixed
                // by the parent name and a dash; for example, parent "A" and sub "B" become "A-B".
                // The object in getSub() is changed in place, after its key has been looked up.
                List<DownloadDataPackageObject> assObject_audio = downloadDataPackageObject.getSub();
                if (assObject_audio != null && assObject_audio.size() > 0) {
                    for (int i = 0; i < assObject_audio.size(); i++) {
                        DownloadDataPackageObject temp = assObject_audio.get(i);


                        if (downloadAdapter.getIsSelectedMap().containsKey(temp.getName() + "_21")) {
                            temp.downloadType = 21;
                            temp.name = name + "-" + temp.name;
                            list.add(temp);
                        }

                    }
                }


                // The whole list goes out as one broadcast. RESULT_OK is set before finish, so the
                // calling screen receives it.
                DownloadService.sendAddDownloadBoradcast(SelectSubSingleDownloadActivity.this, list);

                setResult(RESULT_OK);

                // DownloadActivity is opened only when one of these flags is set, carrying the
                // same package and the single-version flag.
                if (isFromSingleVersion || isFromWorldVersion) {

                    Intent intentDownload = new Intent(v.getContext(), DownloadActivity.class);
                    Bundle bundleSend = new Bundle();
                    bundleSend.putBoolean("isFromSingleVersion", isFromSingleVersion);
                    bundleSend.putSerializable("object", downloadDataPackageObject);
                    intentDownload.putExtras(bundleSend);
                    v.getContext().startActivity(intentDownload);
                }
                finish();


            } else {
                Toast.makeText(SelectSubSingleDownloadActivity.this, "至少勾选一个项目", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Returns true, meaning hide the bar, unless some part is still missing. A part is missing
     * when a sub's audio is not at status 0, when the parent's audio is not at status 0, or,
     * outside the single version, when a type 0 parent's data is not at status 0. Queued statuses
     * count as missing, since only 0 counts as done, and a null package hides the bar.
     */
    private boolean hideDownloadButtonCheck(DownloadDataPackageObject mDownloadDataPackageObject) {
        boolean hideDownloadButton = true;
        if (mDownloadDataPackageObject == null) {
            return true;
        }
        List<DownloadDataPackageObject> assObject_audio = mDownloadDataPackageObject.getSub();
        if (assObject_audio != null && assObject_audio.size() > 0) {
            for (int i = 0; i < assObject_audio.size(); i++) {
                DownloadDataPackageObject temp = assObject_audio.get(i);
                boolean isCurrentPointHasDownload = DownloadService.isThisItemDownload(temp.getId(), temp.getType(), 21) == 0;
                if (temp.getAudiosize() > 0 && !isCurrentPointHasDownload) {
                    hideDownloadButton = false;
                    MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");
                }
            }
        }
        // Example: two subs both at status 0, parent audio size 0, and a type 0 parent with data
        // pending in the multi version; only the data check below fires, so the result is false
        // and the bar stays.
        boolean isCurrentPointHasDownload = DownloadService.isThisItemDownload(mDownloadDataPackageObject.getId(), mDownloadDataPackageObject.getType(), 21) == 0;

        MyApp.saveLog("downloadDataPackageObject.audiosize =" + mDownloadDataPackageObject.getAudiosize(), "hideDownloadButtonCheck.log");

        if (mDownloadDataPackageObject.getAudiosize() > 0 && !isCurrentPointHasDownload) {
            hideDownloadButton = false;
            MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");

        }
        if (!isSingleVersion() && mDownloadDataPackageObject.getType() == 0 && mDownloadDataPackageObject.getDatasize() > 0
                && DownloadService.isThisItemDownload(mDownloadDataPackageObject.getId(), mDownloadDataPackageObject.getType(), 1) != 0) {
            hideDownloadButton = false;
        }
        MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");
        return hideDownloadButton;
    }

    /**
     * Types 21 (audio) and 22 (audio and data) both include audio. This is used with
     * defaultDownType when binding audio parts.
     */
    private boolean needDownloadAudio(int downloadType) {
        return (downloadType == 21 || downloadType == 22);
    }

    /**
     * Types 1 (data) and 22 (audio and data) both include data. This is used with defaultDownType
     * when binding the parent's data part.
     */
    private boolean needDownloadData(int downloadType) {
        return (downloadType == 1 || downloadType == 22);
    }

    /**
     * With subs, position 0 is a title, 1 is the parent, 2 is a second title and 3 onward are the
     * subs. Without subs there are only the title and the parent. The selection map lives here,
     * but the activity reads and edits it directly.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DATA = 2;
        private DownloadDataPackageObject downloadDataPackageObject;
        /**
         * Each key is an item name plus "_" plus a type (1 for data, 21 for audio), and the value
         * is that type. A key that is present means the part is ticked.
         */
        private ArrayMap<String, Integer> isSelectedMap;
        private OnRecyclerOnClickListener onClickListener = null;

        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }

        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {

            this.downloadDataPackageObject = downloadDataPackageObject;
            this.isSelectedMap = new ArrayMap<>();
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }


        @Override
        public int getItemViewType(int position) {

            // With subs, positions 0 and 2 are titles and every other position is a data row.
            // Without subs, only position 0 is a title.
            if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                if (position == 0) {
                    return TYPE_TITLE;
                } else {
                    if (position == 2) {
                        return TYPE_TITLE;
                    } else {
                        return TYPE_DATA;
                    }
                }
            } else {
                if (position == 0) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_DATA;
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is the number of subs plus three fixed rows (two titles and the parent).
            // For example, 4 subs give 7 rows, and the last one, at position 6, maps to sub 3.
            // Without subs there are 2 rows, and with no package there are none.
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                    return downloadDataPackageObject.getSub().size() + 1
                            + 1 + 1;
                } else {
                    return 2;
                }
            } else {
                return 0;
            }


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // Position 0 is the package heading: scene data text for type 2, city data text
            // otherwise. The only other title row is position 2, which carries the sub audio
            // heading.
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                if (position == 0) {
                    String title = holder.itemView.getContext().getString(R.string.download_city_data);
                    if (downloadDataPackageObject != null) {
                        if (downloadDataPackageObject.getType() == 2) {
                            title = holder.itemView.getContext().getString(R.string.download_scene_data);
                        }
                    }
                    titleHolder.tv_title.setText(title);
                } else {
                    titleHolder.tv_title.setText(holder.itemView.getContext().getString(R.string.download_spot_audio));
                }
            } else if (holder instanceof DataViewHolder) {
                DataViewHolder dataHolder = (DataViewHolder) holder;
                DownloadDataPackageObject downloadDataPackageObjectTmp = null;

                // Position 1 is the parent. Any other data row is sub number position minus 3,
                // which matches getItemCount and OnItemClickListener.
                if (position == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {

                    int arg1 = position - 3;
                    MyApp.saveLog("arg1-offset=" + arg1, "SelectSubDownloadActivity.log");
                    downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(arg1);

                    if (downloadDataPackageObjectTmp != null) {
                        MyApp.saveLog("downloadDataPackageObjectTmp=" + downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    } else {
                        MyApp.saveLog("downloadDataPackageObjectTmp is null", "SelectSubDownloadActivity.log");
                    }
                }

                if (downloadDataPackageObjectTmp != null) {

                    dataHolder.tv_data_name.setText(downloadDataPackageObjectTmp.getName());

                    MyApp.saveLog("arg1=" + position + ",getName=" + downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");


                    if (position == 1) {

                        {
                            // A type 0 parent row may show both a data part and an audio part. The
                            // whole row is made unclickable, so only the two parts take clicks.
                            if (downloadDataPackageObjectTmp.getType() == 0) {
                                dataHolder.ll_main.setOnClickListener(null);
                                dataHolder.ll_main.setClickable(false);
                                if (downloadDataPackageObjectTmp.getDatasize() > 0) {
                                    dataHolder.rl_data.setVisibility(View.VISIBLE);

                                    // In the single version the data part always shows the done
                                    // text and offers no checkbox.
                                    if (isSingleVersion()) {
                                        dataHolder.tv_data_download.setVisibility(View.VISIBLE);
                                        dataHolder.checkBoxData.setVisibility(View.GONE);
                                        dataHolder.rl_data.setOnClickListener(null);
                                        dataHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));


                                    } else {
                                        // Status -1 shows a checkbox. Any other status shows text
                                        // instead: 2 means waiting, 0 means done, and 1 means
                                        // downloading now if the item is first in the wait list,
                                        // otherwise waiting.
                                        int status = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 1);
                                        if (status == -1) {
                                            dataHolder.tv_data_download.setVisibility(View.GONE);
                                            dataHolder.checkBoxData.setVisibility(View.VISIBLE);
                                            // When defaultDownType includes data, the box is
                                            // ticked, whatever now_id holds. The key is added on
                                            // every bind, and the click listener is removed, so
                                            // the part stays ticked.
                                            if (needDownloadData(defaultDownType)) {

                                                dataHolder.checkBoxData.setChecked(true);
                                                dataHolder.rl_data.setOnClickListener(null);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_1", 1);
                                            } else {
                                                dataHolder.checkBoxData.setChecked(false);
                                                dataHolder.rl_data.setOnClickListener(new OnItemClickListener(dataHolder, 1));

                                                // Re-applies the tick from the map or from
                                                // isSelectAll, because holders are reused for other
                                                // rows and keep the previous row's checkbox state.
                                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_1") == null && !isSelectAll) {
                                                    dataHolder.checkBoxData.setChecked(false);
                                                } else {
                                                    dataHolder.checkBoxData.setChecked(true);
                                                }
                                            }
                                        } else {
                                            dataHolder.tv_data_download.setVisibility(View.VISIBLE);
                                            dataHolder.checkBoxData.setVisibility(View.GONE);
                                            dataHolder.rl_data.setOnClickListener(null);
                                            if (status == 2) {
                                                dataHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                            } else if (status == 0) {
                                                dataHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            } else if (status == 1) {


                                                if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                    dataHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_now));

                                                } else {
                                                    dataHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                                }
                                            }
                                        }

                                    }
                                    // The size label is set for every status, using
                                    // StringProcesser.processByte on the byte count.
                                    dataHolder.tv_data.setText(holder.itemView.getContext().getString(R.string.offline_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getDatasize()));
                                } else {
                                    dataHolder.rl_data.setVisibility(View.GONE);
                                }

                                if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                    dataHolder.rl_audio.setVisibility(View.VISIBLE);
                                    // In the single version, audio counts as done when the audio
                                    // zip exists, alone or with the data zip, or when the service
                                    // reports status 0.
                                    if (isSingleVersion()) {
                                        boolean isDownloaded = false;
                                        int isExistZips = AssetsUtil.isExistZip();
                                        if (isExistZips == (AssetsUtil.AUDIO_ZIP_EXIST)) {
                                            isDownloaded = true;
                                        } else if (isExistZips == (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST)) {
                                            isDownloaded = true;
                                        }
                                        int temp = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                        if (temp == 0) {
                                            isDownloaded = true;
                                        }


                                        if (isDownloaded) {
                                            dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataHolder.checkBoxAudio.setVisibility(View.GONE);
                                            dataHolder.rl_audio.setOnClickListener(null);
                                            dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                        } else {
                                            // isDownloaded is false here, so temp is any status
                                            // except 0, and -1 means selectable.
                                            int status = temp;
                                            if (status == -1) {
                                                dataHolder.tv_audio_download.setVisibility(View.GONE);
                                                dataHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                                // The part is ticked and locked only for the row
                                                // whose id and type equal now_id and now_type, and
                                                // only when defaultDownType includes audio. Its key
                                                // is added again on each bind.
                                                if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {

                                                    dataHolder.checkBoxAudio.setChecked(true);
                                                    isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                    dataHolder.rl_audio.setOnClickListener(null);
                                                } else {


                                                    dataHolder.checkBoxAudio.setChecked(false);
                                                    dataHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataHolder, 21));


                                                    if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                                        dataHolder.checkBoxAudio.setChecked(false);
                                                    } else {
                                                        dataHolder.checkBoxAudio.setChecked(true);
                                                    }
                                                }
                                            } else {
                                                // A queued or running download shows status text,
                                                // and the row click is removed along with the
                                                // checkbox.
                                                dataHolder.ll_main.setOnClickListener(null);
                                                dataHolder.ll_main.setClickable(false);
                                                dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                                dataHolder.checkBoxAudio.setVisibility(View.GONE);
                                                if (status == 1) {

                                                    if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                        dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));

                                                    } else {
                                                        dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                                    }

                                                } else if (status == 2) {
                                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                                } else if (status == 0) {
                                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                                }
                                            }
                                        }

                                    } else {
                                        // Outside the single version, the audio status comes only
                                        // from DownloadService.
                                        int status = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                        if (status == -1) {
                                            dataHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {

                                                dataHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataHolder.rl_audio.setOnClickListener(null);
                                            } else {


                                                dataHolder.checkBoxAudio.setChecked(false);
                                                dataHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataHolder, 21));


                                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                                    dataHolder.checkBoxAudio.setChecked(false);
                                                } else {
                                                    dataHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataHolder.checkBoxAudio.setVisibility(View.GONE);
                                            dataHolder.rl_audio.setOnClickListener(null);
                                            // The done text is the fallback for any status other
                                            // than 0, 1 or 2; the branches below overwrite it for
                                            // those three.
                                            dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            if (status == 0) {
                                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                            } else if (status == 2) {
                                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                            } else if (status == 1) {


                                                if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));

                                                } else {
                                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                                }
                                            }
                                        }
                                    }

                                    dataHolder.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                                } else {
                                    dataHolder.rl_audio.setVisibility(View.GONE);
                                }
                            } else if (downloadDataPackageObjectTmp.getType() == 2) {

                                // A type 2 parent has no data part, so only audio can be shown for
                                // it.
                                dataHolder.rl_data.setVisibility(View.GONE);
                                if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                    if (isSingleVersion()) {
                                        boolean isDownloaded = false;
                                        int isExistZips = AssetsUtil.isExistZip();
                                        if (isExistZips == (AssetsUtil.AUDIO_ZIP_EXIST)) {
                                            isDownloaded = true;
                                        } else if (isExistZips == (AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST)) {
                                            isDownloaded = true;
                                        }

                                        int temp = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                        if (temp == 0) {
                                            isDownloaded = true;
                                        }

                                        if (isDownloaded) {
                                            dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataHolder.checkBoxAudio.setVisibility(View.GONE);
                                            dataHolder.rl_audio.setOnClickListener(null);
                                            dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                        } else {
                                            int status = temp;
                                            if (status == -1) {
                                                dataHolder.tv_audio_download.setVisibility(View.GONE);
                                                dataHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                                if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {

                                                    dataHolder.checkBoxAudio.setChecked(true);
                                                    isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                    dataHolder.rl_audio.setOnClickListener(null);
                                                } else {


                                                    dataHolder.checkBoxAudio.setChecked(false);
                                                    dataHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataHolder, 21));


                                                    if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                                        dataHolder.checkBoxAudio.setChecked(false);
                                                    } else {
                                                        dataHolder.checkBoxAudio.setChecked(true);
                                                    }
                                                }
                                            } else {
                                                dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                                dataHolder.checkBoxAudio.setVisibility(View.GONE);
                                                dataHolder.rl_audio.setOnClickListener(null);
                                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                                if (status == 0) {
                                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                                } else if (status == 2) {
                                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                                } else if (status == 1) {


                                                    if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                        dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));

                                                    } else {
                                                        dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Follows the same audio rules as the type 0 parent in the
                                        // multi version, in compact form: the box is ticked when
                                        // its key is in the map or select-all is on.
                                        dataHolder.rl_audio.setVisibility(View.VISIBLE);
                                        int status = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                        if (status == -1) {
                                            dataHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {
                                                dataHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataHolder, 21));
                                                dataHolder.checkBoxAudio.setChecked(isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") != null || isSelectAll);
                                            }
                                        } else {
                                            dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataHolder.checkBoxAudio.setVisibility(View.GONE);
                                            dataHolder.rl_audio.setOnClickListener(null);
                                            if (status == 0) {
                                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            } else if (status == 1 && DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                    dataHolder.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                                } else {
                                    dataHolder.rl_audio.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {

                        // Sub rows carry audio only, and the whole row takes the click rather than
                        // just the audio part.
                        int status = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                        dataHolder.rl_data.setVisibility(View.GONE);
                        if (status == -1) {
                            dataHolder.tv_audio_download.setVisibility(View.GONE);
                            dataHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                            dataHolder.ll_main.setClickable(true);
                            // The sub row matching now_id and now_type is pre-ticked and locked
                            // when defaultDownType includes audio. Other rows get a fresh
                            // OnItemClickListener for type 21.
                            if (SelectSubSingleDownloadActivity.this.now_id == downloadDataPackageObjectTmp.getId() && SelectSubSingleDownloadActivity.this.now_type == downloadDataPackageObjectTmp.getType() && needDownloadAudio(defaultDownType)) {

                                dataHolder.checkBoxAudio.setChecked(true);
                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                dataHolder.ll_main.setOnClickListener(null);
                            } else {


                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                    dataHolder.checkBoxAudio.setChecked(false);
                                } else {
                                    dataHolder.checkBoxAudio.setChecked(true);
                                }
                                dataHolder.ll_main.setOnClickListener(new OnItemClickListener(dataHolder, 21));
                            }
                        } else {
                            // A sub that is queued, running or done loses the click and shows
                            // status text instead of a checkbox.
                            dataHolder.ll_main.setOnClickListener(null);
                            dataHolder.ll_main.setClickable(false);
                            dataHolder.tv_audio_download.setVisibility(View.VISIBLE);
                            dataHolder.checkBoxAudio.setVisibility(View.GONE);
                            if (status == 1) {

                                if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));

                                } else {
                                    dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                }

                            } else if (status == 2) {
                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                            } else if (status == 0) {
                                dataHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                            }
                        }
                        // The audio size label is set whatever the status is.
                        dataHolder.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                    }


                }
            }
        }

        /**
         * An unknown view type gives a null holder. getItemViewType only returns the two types
         * handled here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_TITLE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_title, parent, false);
                viewHolder = new TitleViewHolder(v);
            } else if (viewType == TYPE_DATA) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_data, parent, false);
                viewHolder = new DataViewHolder(v);
            }

            return viewHolder;
        }

        /**
         * Clears every tick and rebinds all rows. onCheckedChanged calls it when the user unticks
         * the header box.
         */
        public void cleanAll() {
            isSelectedMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Toggles one part of one row. The holder and the type are fixed at bind time, but the
         * position is read at click time.
         */
        class OnItemClickListener implements View.OnClickListener {

            private RecyclerView.ViewHolder viewHolder;
            private int downloadType;

            public OnItemClickListener(RecyclerView.ViewHolder viewHolder, int downloadType) {

                this.viewHolder = viewHolder;
                this.downloadType = downloadType;
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's current place, so it maps to the same item as
                // the bind did: position 1 is the parent, and any other position is the sub at
                // position minus 3.
                int position = viewHolder.getLayoutPosition();

                DownloadDataPackageObject downloadDataPackageObjectTmp = null;
                String key = null;
                if (position == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {
                    downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(position - 3);
                }
                if (downloadDataPackageObjectTmp != null) {
                    key = downloadDataPackageObjectTmp.getName() + "_" + downloadType;
                    // A present key is removed and a missing one is added, so two clicks leave the
                    // map as it was. notifyItemChanged rebinds only this row, which redraws its
                    // checkbox from the map.
                    if (isSelectedMap.get(key) == null) {
                        isSelectedMap.put(key, downloadType);
                    } else {
                        isSelectedMap.remove(key);
                    }
                    notifyItemChanged(position);
                }

                // The activity is told after the map has changed, and receives the toggled key, or
                // null when no object was found.
                if (onClickListener != null) {
                    onClickListener.onRecyclerOnClick(position, key);
                }
            }
        }

        /**
         * Views from adapter_download_data: a name, a data part and an audio part, each part with
         * a size label, a checkbox and a status text. Binding shows only one of the checkbox and
         * the status text at a time.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;
            public TextView tv_data_name;
            public RelativeLayout rl_data;
            public TextView tv_data;
            public CheckBox checkBoxData;
            public TextView tv_data_download;
            public RelativeLayout rl_audio;
            public TextView tv_audio;
            public CheckBox checkBoxAudio;
            public TextView tv_audio_download;

            public DataViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
                rl_data = (RelativeLayout) itemView.findViewById(R.id.rl_data);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                checkBoxData = (CheckBox) itemView.findViewById(R.id.checkBoxdata);
                tv_data_download = (TextView) itemView.findViewById(R.id.tv_data_download);

                rl_audio = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
                tv_audio = (TextView) itemView.findViewById(R.id.tv_audio);
                checkBoxAudio = (CheckBox) itemView.findViewById(R.id.checkBoxaudio);
                tv_audio_download = (TextView) itemView.findViewById(R.id.tv_audio_download);
            }
        }

        /**
         * Holds the heading text of adapter_download_title rows, set by position in
         * onBindViewHolder.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
