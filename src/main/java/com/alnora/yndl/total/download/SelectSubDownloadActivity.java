/*
 * Lets the user choose which parts of a download package to queue: the package's own data and
 * audio, and the audio of each sub-item. onCreate filters and reorders the sub-items, builds the
 * screen in code and hands the package to DownloadAdapter. Each row reads its state from
 * DownloadService and records choices in a shared ArrayMap keyed by item name plus "_1" or "_21".
 * The header checkbox (onCheckedChanged) and row clicks (onRecyclerOnClick) keep that map and the
 * isSelectAll flag in step, and isNoAction mutes the checkbox callback during programmatic
 * changes. The bottom bar turns the map into download types and broadcasts them to
 * DownloadService.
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
 * Acts as both the adapter's row-click callback and the header checkbox listener, so both
 * selection paths update the same fields declared below.
 */
public class SelectSubDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {
    public static int GOTO_SelectSubDownloadActivity = 11222;
    private DownloadDataPackageObject downloadDataPackageObject;
    private DownloadAdapter downloadAdapter;
    private AppCompatCheckBox checkBox;
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    private String TAG = "SelectSubDownloadActivity";
    /**
     * Pixel height of the bottom download bar, set in onCreate from 56dp. The show and hide
     * animations slide the bar by exactly this distance, so it moves fully in or out of view.
     */
    private int rl_download_height = 0;
    /**
     * True while every selectable part is meant to be checked. While it is set, rows whose key is
     * absent from the adapter's map still draw checked, so clearing the map alone does not uncheck
     * them.
     */
    private boolean isSelectAll;
    /**
     * Set around programmatic setChecked calls on the header checkbox so that onCheckedChanged
     * skips its select-all and clear-all work. It must go back to false afterwards, or every later
     * user toggle of the box would be ignored.
     */
    private boolean isNoAction;
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;
    /**
     * Both flags are read from the launching Intent. When either one is true, a successful
     * download click also opens DownloadActivity before this screen finishes.
     */
    private boolean isFromSingleVersion;
    private boolean isFromWorldVersion;
    private int defaultDownType; //默认下载的类型 1-微导览 21-音频  22-全部下载
    /**
     * Id and type of the item the caller started from, or -1 when absent. The matching sub-item is
     * moved to the top of the list. When the default type includes audio, that item's audio is
     * also preselected.
     */
    private int now_type;
    private int now_id;

    /**
     * Reads the package and options from the Intent extras, trims and reorders the package's
     * sub-items, and builds the whole view tree in code. It then wires up the adapter and
     * animations and decides whether the download bar and header checkbox can be used. If the
     * value stored under "object" is not a DownloadDataPackageObject, the activity ends at once.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started before any isThisItemDownload or getWaitListPosition query in
        // this method.
        DownloadService.startDownloadService(this);
        rl_download_height = DensityUtil.dip2px(56);
        Intent intent = this.getIntent();

        // getSerializable returns whatever the caller stored under "object". The instanceof test
        // keeps a missing or different value from reaching the cast.
        Serializable serializable = intent.getExtras().getSerializable("object");
        if (serializable != null && serializable instanceof DownloadDataPackageObject) {
            downloadDataPackageObject = (DownloadDataPackageObject) serializable;
            // Each option falls back to -1 or false when the caller omits it. A defaultDownType of
            // -1 makes both needDownloadAudio and needDownloadData return false, so no part is
            // preselected.
            defaultDownType = intent.getExtras().getInt("defaultDownType", -1);
            now_id = intent.getExtras().getInt("id", -1);
            now_type = intent.getExtras().getInt("type", -1);
            isFromSingleVersion = intent.getExtras().getBoolean("isFromSingleVersion", false);
            isFromWorldVersion = intent.getExtras().getBoolean("isFromWorldVersion", false);
            // These three log calls only record the launch parameters to
            // SelectSubDownloadActivity.log. They do not affect what the screen does.
            MyApp.saveLog("现在:" +
                            "now_id=" + now_id +
                            ",now_type=" + now_type +
                            ",默认下载的类型:" + defaultDownType,
                    "SelectSubDownloadActivity.log");

            MyApp.saveLog("现在:" +
                            "isFromWorldVersion=" + isFromWorldVersion +
                            ",isFromSingleVersion=" + isFromSingleVersion +
                            ",默认下载的类型:" + defaultDownType,
                    "SelectSubDownloadActivity.log");

            MyApp.saveLog("现在:" +
                            "downloadDataPackageObject.getId()=" + downloadDataPackageObject.getId() +
                            ",downloadDataPackageObject.getType()=" + downloadDataPackageObject.getType() +
                            ",默认下载的类型:" + defaultDownType,
                    "SelectSubDownloadActivity.log");

            List<DownloadDataPackageObject> downloadDataPackageSubObjectsTmp = downloadDataPackageObject.getSub();
            if (downloadDataPackageSubObjectsTmp != null && downloadDataPackageSubObjectsTmp.size() > 0) {
                for (int i = 0; i < downloadDataPackageSubObjectsTmp.size(); i++) {
                    MyApp.saveLog("downloadDataPackageSubObjectsTmp " + i + " " + downloadDataPackageSubObjectsTmp.get(i).getName(),
                            "SelectSubDownloadActivity.log");
                }
                //过滤掉已经下载好了的
                List<DownloadDataPackageObject> downloadDataPackageSubObjects = new ArrayList<>();
                int temp_state = 0;
                // A sub-item is kept only if its audio size is positive and its audio state (type
                // 21) is not 0, the state the adapter labels as done. Example: sizes [0, 5, 3]
                // with states [-1, 0, 1] keep only the third item. An item already in the wait
                // list (state 1) is still kept.
                for (int i = 0; i < downloadDataPackageSubObjectsTmp.size(); i++) {
                    DownloadDataPackageObject d = downloadDataPackageSubObjectsTmp.get(i);
                    temp_state = DownloadService.isThisItemDownload(d.getId(), d.getType(), 21);
                    boolean isDownloadDone = temp_state == 0 ? true : false;
                    if (d.getAudiosize() > 0) {
                        if (!isDownloadDone) {
                            downloadDataPackageSubObjects.add(d);
                        }
                    }
                }
                for (int i = 0; i < downloadDataPackageSubObjects.size(); i++) {
                    MyApp.saveLog("downloadDataPackageSubObjects " + i + " " + downloadDataPackageSubObjects.get(i).getName(),
                            "SelectSubDownloadActivity.log");
                }

                //点击的自己排到第一个
                boolean needSorting = true;
                int temp = 0;
                // Moves the sub-item matching now_id and now_type to index 0. The linear scan
                // stops at the first match or at the end of the list. Example: [A, B, C] with C
                // matching becomes [C, A, B], and with no match the order stays as it is. A
                // now_type of 0 or -1 skips the scan.
                if (now_id != -1 && now_type != -1 && now_type != 0 && downloadDataPackageSubObjects.size() > 0) {
                    while (needSorting) {
                        DownloadDataPackageObject downloadDataPackageObject1 = downloadDataPackageSubObjects.get(temp);
                        if (downloadDataPackageObject1.getId() == now_id &&
                                downloadDataPackageObject1.getType() == now_type) {
                            downloadDataPackageSubObjects.remove(temp);
                            downloadDataPackageSubObjects.add(0, downloadDataPackageObject1);
                            needSorting = false;
                        }
                        temp++;
                        if(temp == downloadDataPackageSubObjects.size()){
                            needSorting = false;
                        }
                    }
                }
                // The filtered list replaces the package's own sub list. From here on the adapter,
                // the checkbox handlers and hideDownloadButtonCheck see only the kept items, and
                // this same object is later broadcast and passed on.
                downloadDataPackageObject.setSub(downloadDataPackageSubObjects);
            }

            // The layout is built in code: a vertical root holds the toolbar, and below it a
            // second vertical container holds the list above the bottom download bar.
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
            linearLayout.addView(toolbar);

            // A 56dp row placed inside the toolbar carries the package name on the left and the
            // select-all checkbox on the right, 16dp from the edge.
            RelativeLayout rl_title = new RelativeLayout(this);
            rl_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56)));
            TextView textView = new TextView(this);
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_orange));
            textView.setTextSize(20);
            textView.setLayoutParams(tvParams);
            rl_title.addView(textView);
            checkBox = new AppCompatCheckBox(this);
            RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
            cbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cbParams.rightMargin = DensityUtil.dip2px(16);
            checkBox.setLayoutParams(cbParams);
            rl_title.addView(checkBox);
            // With this activity registered as listener, every setChecked call on this box runs
            // onCheckedChanged unless isNoAction is set or the listener has been removed first.
            checkBox.setOnCheckedChangeListener(this);
            toolbar.addView(rl_title);

            LinearLayout linearLayout_1 = new LinearLayout(this);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout_1.setOrientation(LinearLayout.VERTICAL);
            linearLayout_1.setLayoutParams(llParams);
            linearLayout.addView(linearLayout_1);

            RecyclerView recyclerView = new RecyclerView(this);
            LinearLayout.LayoutParams rvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the list take whatever height the 56dp download bar leaves free in the
            // container.
            rvParams.weight = 1;
            recyclerView.setLayoutParams(rvParams);
            linearLayout_1.addView(recyclerView);
            // With change animations off, the notifyItemChanged call after a row toggle rebinds
            // the row in place instead of cross-fading the old and new row.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            rl_download = new RelativeLayout(this);
            LinearLayout.LayoutParams rl_download_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56));
            rl_download.setLayoutParams(rl_download_Params);
            // The whole bar acts as the download button. onDownloadClickListener reads the
            // adapter's selection map when the bar is tapped.
            rl_download.setOnClickListener(onDownloadClickListener);
            linearLayout_1.addView(rl_download);
            // A 1dp line pinned to the top of the bar separates it from the list.
            View view = new View(this);
            RelativeLayout.LayoutParams view_Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1));
            view_Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            view.setLayoutParams(view_Params);
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.item_color_default));
            rl_download.addView(view);
            rl_download.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

            // The theme's selectableItemBackground replaces the white background to give touch
            // feedback. If reading the attribute throws, the exception is swallowed and the white
            // background set just above remains.
            try {
                int[] attrs = new int[] {android.R.attr.selectableItemBackground};
                // Obtain a TypedArray
                TypedArray ta = getTheme().obtainStyledAttributes(attrs);
                // Get the drawable
                Drawable drawableFromTheme = ta.getDrawable(0);
                // Dont forget this
                ta.recycle();
                rl_download.setBackgroundDrawable(drawableFromTheme);
            } catch (Exception e) {
            }

            tv_download_text = new TextView(this);
            RelativeLayout.LayoutParams text_download_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            text_download_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_download_text.setLayoutParams(text_download_params);
            tv_download_text.setTextSize(18);
            rl_download.addView(tv_download_text);
            tv_download_text.setText(getResources().getString(R.string.txt_download));
            tv_download_text.setTextColor(ContextCompat.getColor(this, R.color.total_color_primary));
            setContentView(linearLayout);
            // The package name appears twice: as the toolbar title and in the orange text inside
            // the title row.
            String name = downloadDataPackageObject.getName();
            toolbar.setTitle(name);
            textView.setText(name);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
            // The back arrow behaves exactly like the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter gets the same package object whose sub list was filtered above. It also
            // owns the selection map that every handler in this activity reads and writes.
            downloadAdapter = new DownloadAdapter(downloadDataPackageObject);
            downloadAdapter.setOnRecyclerOnClickListener(this);
            recyclerView.setAdapter(downloadAdapter);

            // Slides the bar up from rl_download_height pixels below its place to its place, over
            // 200ms at constant speed. At the end the bar is made VISIBLE and the animation is
            // cleared, so the view rests at its laid-out position.
            showDownloadButtonAnimation = new AnimationSet(true);
            TranslateAnimation animation_show = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, rl_download_height,
                    Animation.ABSOLUTE, 0);
            animation_show.setDuration(200);
            animation_show.setInterpolator(new LinearInterpolator());
            showDownloadButtonAnimation.addAnimation(animation_show);
            showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_download.setVisibility(View.VISIBLE);
                    rl_download.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            // Mirrors the show animation: slides from the bar's place down by rl_download_height
            // over 200ms. At the end the bar is set GONE, so the list can take the freed space.
            hideDownloadButtonAnimation = new AnimationSet(true);
            TranslateAnimation animation_hide = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, rl_download_height);
            animation_hide.setDuration(200);
            animation_hide.setInterpolator(new LinearInterpolator());
            hideDownloadButtonAnimation.addAnimation(animation_hide);
            Animation.AnimationListener hide_listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_download.setVisibility(View.GONE);
                    rl_download.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            hideDownloadButtonAnimation.setAnimationListener(hide_listener);

            // A zero-length copy of the hide slide that shares hide_listener, so its end would
            // also set the bar GONE and clear the animation.
            TranslateAnimation animation_hide_now = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, rl_download_height);
            animation_hide_now.setDuration(0);
            animation_hide_now.setInterpolator(new LinearInterpolator());
            animation_hide_now.setAnimationListener(hide_listener);

            // Hides the bar at once, without animation, when hideDownloadButtonCheck finds nothing
            // left to fetch.
            if (hideDownloadButtonCheck(downloadDataPackageObject)) {
                rl_download.setVisibility(View.GONE);
            }
            //如果最后只有他自己
            if (downloadDataPackageObject.getSub() != null &&
                    downloadDataPackageObject.getSub().size() == 0) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
            }

            // With no sub-items, the number of parts that exist (audio and data, each counted when
            // its size is positive) is compared with the number of those parts in state 0.
            // Example: audio and data both present, audio done, data not gives 2 against 1, so the
            // bar stays. If both sizes are 0, the counts are 0 and 0 and the bar is hidden.
            if (downloadDataPackageObject != null &&
                    downloadDataPackageObject.getSub().size() == 0) {
                // count of available parts and count of those already downloaded
                int count_can_down = 0;
                int count_can_down1 = 0;
                if (downloadDataPackageObject.getAudiosize() > 0) {
                    count_can_down++;
                    int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
                    boolean isDownloadDone = temp_state == 0 ? true : false;
                    if (isDownloadDone) {
                        count_can_down1++;
                    }
                }
                if (downloadDataPackageObject.getDatasize() > 0) {
                    count_can_down++;
                    int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                    boolean isDownloadDone = temp_state == 0 ? true : false;
                    if (isDownloadDone) {
                        count_can_down1++;
                    }
                }

                if (count_can_down == count_can_down1) {
                    rl_download.setVisibility(View.GONE);
                }

                Log.e("devuser", "255232232:" + count_can_down + "," + count_can_down1);
            }
        } else {
            // Without a usable package there is nothing to show, so the activity closes before any
            // view is built.
            finish();
        }
    }

    /**
     * App type 1 is treated as the single version. In that version the package's data row always
     * reads as done, and audio presence is judged from AssetsUtil.isExistZip together with the
     * download state.
     */
    private boolean isSingleVersion() {
        return GlobalParam.getCurrentAppType() == 1;
    }

    /**
     * Called by the adapter after a row has toggled its key in the selection map. obj[0] is that
     * key, or null. This method keeps the header checkbox in step with the map.
     */
    @Override
    public void onRecyclerOnClick(int position, Object... obj) {
        Log.e(TAG, TAG + "isSelectAll:" + isSelectAll + "position:" + position);
        // Any row click while select-all is on drops out of select-all. The header box is
        // unchecked with isNoAction set, so its clear-all branch does not run and the other
        // selections stay.
        if (isSelectAll) {
            isNoAction = true;
            checkBox.setChecked(false);
            isNoAction = false;
            isSelectAll = false;
            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            // obj[0] is the key the adapter just toggled. Removing it leaves that part unselected
            // whichever way the toggle went.
            if (obj[0] != null) {
                isSelectedMap.remove(obj[0]);
            }
        } else {
            // Otherwise, count the parts that are still selectable: each sub-item whose audio
            // state is -1, plus the package's own parts as counted below.
            int count = 0;
            if (downloadDataPackageObject != null) {
                //只考虑音频下载了几个
                if (downloadDataPackageObject.getSub() != null
                        && downloadDataPackageObject.getSub().size() > 0) {
                    for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                        DownloadDataPackageObject d =
                                downloadDataPackageObject.getSub().get(i);
                        int temp_state = DownloadService.isThisItemDownload(d.getId(), d.getType(), 21);
                        if (temp_state == -1) {
                            count++;
                        }
                    }
                }

                // In the single version the package adds one part only when isExistZip reports the
                // data archive alone. This matches the single package audio key that
                // onCheckedChanged adds in that case.
                if (isSingleVersion()) {
                    int isExistZip = AssetsUtil.isExistZip();
                    if (isExistZip != AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST) {
                        if (isExistZip == AssetsUtil.DATA_ZIP_EXIST) {
                            count++;
                        }
                    }
                } else {
                    // Outside the single version, each of the package's own parts with a positive
                    // size and state -1 adds one.
                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(),
                                downloadDataPackageObject.getType(), 21);
                        if (temp_state == -1) {
                            count++;
                        }
                    }

                    if (downloadDataPackageObject.getDatasize() > 0) {
                        int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(),
                                downloadDataPackageObject.getType(), 1);
                        if (temp_state == -1) {
                            count++;
                        }
                    }
                }
            }
            // If the map now holds as many keys as there are selectable parts, every part is
            // chosen, so the header box is checked without re-running select-all. Example: two
            // sub-items in state -1, plus a package whose audio and data are both in state -1,
            // give a count of 4. The fourth selection checks the box.
            if (count == downloadAdapter.getIsSelectedMap().size()) {
                //全选了
                isNoAction = true;
                isSelectAll = true;
                checkBox.setChecked(true);
                isNoAction = false;
            }
        }
    }

    /**
     * Acts only on user changes, that is, while isNoAction is false. Checking the box rebuilds the
     * map with a key for every part that is still selectable. Unchecking it clears the map through
     * cleanAll. Both paths redraw all rows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isNoAction) {
            if (isChecked) {
                isSelectAll = true;
                // The map is cleared first so keys left by earlier clicks or by default
                // preselection do not linger. It then holds exactly the selectable parts.
                downloadAdapter.getIsSelectedMap().clear();
                if (downloadDataPackageObject != null) {
                    // In the single version, only the package audio key can be added, and only
                    // when isExistZip reports the data archive alone. In other builds, the data
                    // key and the audio key are each added when that part is in state -1 and its
                    // size is positive.
                    if (isSingleVersion()) {
                        int isExistZip = AssetsUtil.isExistZip();
                        if (isExistZip != AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST) {
                            if (isExistZip == AssetsUtil.DATA_ZIP_EXIST) {
                                downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                            }
                        }
                    } else {
                        int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                        if (temp_state == -1 && downloadDataPackageObject.getDatasize() > 0) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_1", 1);
                        }

                        temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
                        if (temp_state == -1 && downloadDataPackageObject.getAudiosize() > 0) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    }
                    if (downloadDataPackageObject.getSub() != null
                            && downloadDataPackageObject.getSub().size() > 0) {
                        // Sub-item audio is keyed by name plus "_21". The audio size is not
                        // checked again here because onCreate kept only sub-items that have audio.
                        for (DownloadDataPackageObject d : downloadDataPackageObject.getSub()) {
                            int temp_state = DownloadService.isThisItemDownload(d.getId(), d.getType(), 21);
                            if (temp_state == -1) {
                                downloadAdapter.getIsSelectedMap().put(d.getName() + "_21", 21);
                            }
                        }

                    }
                }

                // A full refresh lets each row redraw from the new map and from isSelectAll.
                downloadAdapter.notifyDataSetChanged();
            } else {
                isSelectAll = false;
                downloadAdapter.cleanAll();
            }
            isNoAction = false;
        }
        Log.e(TAG, "isChecked:" + isChecked + ",isSelectAll" + isSelectAll);
    }

    /**
     * Turns the selection map into a list of packages to queue. The package itself is added once:
     * with downloadType 22 when both its "_21" and "_1" keys are present, with 21 or 1 when only
     * one is, and not at all when neither is.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int size = downloadAdapter.getIsSelectedMap().size();
            if (size > 0) {
                List<DownloadDataPackageObject> packageObjects = new ArrayList<>();
                String name = downloadDataPackageObject.getName();
                boolean contains_21 = downloadAdapter.getIsSelectedMap().containsKey(name + "_21");
                boolean contains_1 = downloadAdapter.getIsSelectedMap().containsKey(name + "_1");
                if (contains_21 || contains_1) {
                    if (contains_21 && contains_1) {
                        downloadDataPackageObject.downloadType = 22;
                    } else if (contains_21) {
                        downloadDataPackageObject.downloadType = 21;
                    } else if (contains_1) {
                        downloadDataPackageObject.downloadType = 1;
                    }
                    packageObjects.add(downloadDataPackageObject);
                }

                // Sub-items are matched only by their "_21" key, since only audio is offered for
                // them.
                List<DownloadDataPackageObject> packageObjectList = downloadDataPackageObject.getSub();
                if (packageObjectList != null
                        && packageObjectList.size() > 0) {
                    for (int i = 0; i < packageObjectList.size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObject = packageObjectList.get(i);
                        if (downloadAdapter.getIsSelectedMap().containsKey(downloadDataPackageObject.getName() + "_21")) {
                            downloadDataPackageObject.downloadType = 21;
                            // The prefix is written into the sub-item object itself, so its name
                            // changes from here on. For example, a package "City" and a sub-item
                            // "Gate" give "City-Gate".
                            downloadDataPackageObject.name = name + "-" + downloadDataPackageObject.name;
                            packageObjects.add(downloadDataPackageObject);
                        }
                    }
                }
                // All chosen packages go to DownloadService in one broadcast. RESULT_OK is then
                // set for the caller before the screen closes.
                DownloadService.sendAddDownloadBoradcast(SelectSubDownloadActivity.this, packageObjects);
                setResult(RESULT_OK);
                // Callers flagged as coming from the single or world version also land on
                // DownloadActivity. It receives the package and the single-version flag;
                // isFromWorldVersion itself is not passed on.
                if (isFromSingleVersion || isFromWorldVersion) {
                    Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("isFromSingleVersion", isFromSingleVersion);
                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);

                    v.getContext().startActivity(intent);
                }
                finish();
            } else {
                // With nothing selected, a short toast asks for at least one choice and the screen
                // stays open.
                Toast.makeText(SelectSubDownloadActivity.this, "至少勾选一个项目", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns true when the bar should be hidden: when the package is null, or when nothing is
     * left to fetch. Audio counts as pending for the package or any sub-item whose audio size is
     * positive and whose state is not 0. The package's data counts only outside the single
     * version, and only for type 0 with a positive data size and a data state that is not 0.
     * Example: a type 0 package with all audio done but data in state -1 returns false, which
     * keeps the bar.
     */
    private boolean hideDownloadButtonCheck(DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject == null) {
            return true;
        }

        boolean hideDownloadButton = true;
        boolean hideDownloadButtonAudio = true;

        if (downloadDataPackageObject.getSub() != null
                && downloadDataPackageObject.getSub().size() > 0) {
            for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                DownloadDataPackageObject d =
                        downloadDataPackageObject.getSub().get(i);
                int temp_state = DownloadService.isThisItemDownload(d.getId(), d.getType(), 21);
                boolean isDownloadDone = temp_state == 0 ? true : false;
                if (!isDownloadDone) {
                    if (d.getAudiosize() > 0) {
                        MyApp.saveLog("hideDownloadButton =" + false, "hideDownloadButtonCheck.log");
                        hideDownloadButtonAudio = false;
                    }
                }
            }
        }

        int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
        boolean isDownloadDone = temp_state == 0 ? true : false;

        MyApp.saveLog("downloadDataPackageObject.audiosize =" + downloadDataPackageObject.getAudiosize(), "hideDownloadButtonCheck.log");
        if (downloadDataPackageObject.getAudiosize() > 0 && !isDownloadDone) {
            hideDownloadButtonAudio = false;
            MyApp.saveLog("hideDownloadButton =" + hideDownloadButtonAudio, "hideDownloadButtonCheck.log");
        }
        hideDownloadButton = hideDownloadButtonAudio;
        if (!isSingleVersion() && downloadDataPackageObject.getType() == 0 && downloadDataPackageObject.getDatasize() > 0
                && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) != 0) {
            hideDownloadButton = false;
        }
        MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");

        return hideDownloadButton;
    }

    /**
     * True for default types 21 and 22. Together with the now_id and now_type match, it decides
     * whether an audio part is preselected.
     */
    private boolean needDownloadAudio(int defaultDownType) {
        if (defaultDownType == 21 || defaultDownType == 22) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for default types 1 and 22. It decides whether the package's data part is preselected,
     * without checking now_id.
     */
    private boolean needDownloadData(int defaultDownType) {
        if (defaultDownType == 1 || defaultDownType == 22) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lays out the list as a title row and the package row. When sub-items exist, a second title
     * row follows, then one row per sub-item. The adapter owns isSelectedMap, whose keys are item
     * name plus "_1" for data or "_21" for audio. Default preselection adds keys during binding,
     * and OnItemClickListener toggles them.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DATA = 2;
        /**
         * Receives the position and the toggled key after each row click. When it is null, clicks
         * only update the map.
         */
        private OnRecyclerOnClickListener onClickListener = null;
        private DownloadDataPackageObject downloadDataPackageObject;
        /**
         * Keys are built from names, so two items with the same name share one selection entry.
         */
        private ArrayMap<String, Integer> isSelectedMap;

        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }

        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
            this.downloadDataPackageObject = downloadDataPackageObject;
            isSelectedMap = new ArrayMap<>();
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * When sub-items exist, positions 0 and 2 are titles; otherwise only position 0 is.
         * Example with three sub-items: 0 title, 1 package, 2 title, 3 to 5 sub-items.
         */
        @Override
        public int getItemViewType(int position) {

            if (downloadDataPackageObject.getSub() != null
                    && downloadDataPackageObject.getSub().size() > 0) {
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

        /**
         * Two rows for the first title and the package. When there are sub-items, one more title
         * plus one row per sub-item: three sub-items give 2 + 1 + 3 = 6. A null package gives an
         * empty list.
         */
        @Override
        public int getItemCount() {
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getSub() != null
                        && downloadDataPackageObject.getSub().size() > 0) {
                    return 2 + 1 + downloadDataPackageObject.getSub().size();
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        }

        /**
         * Title rows get their text from their position. The data row at position 1 shows the
         * package, and every other data row shows sub-item position minus 3. Binding also changes
         * state: rows that qualify for default preselection write their key into isSelectedMap
         * each time they are bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int arg1) {
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // Position 0 uses download_city_data, or download_scene_data when the package type
                // is 2. The other title uses download_spot_audio.
                if (arg1 == 0) {
                    String text = holder.itemView.getContext().getString(R.string.download_city_data);
                    if (downloadDataPackageObject != null && downloadDataPackageObject.getType() == 2) {
                        text = holder.itemView.getContext().getString(R.string.download_scene_data);
                    }
                    titleViewHolder.tv_title.setText(text);
                } else {
                    titleViewHolder.tv_title.setText(holder.itemView.getContext().getString(R.string.download_spot_audio));
                }
            } else if (holder instanceof DataViewHolder) {
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                DownloadDataPackageObject downloadDataPackageObjectTmp = null;
                if (arg1 == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {
                    MyApp.saveLog("arg1-offset=" + (arg1 - 3),
                            "SelectSubDownloadActivity.log");
                    // Positions 0 to 2 are the two titles and the package, so the sub-item index
                    // is position minus 3. For example, position 4 reads sub-item 1.
                    downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(arg1 - 1 - 1 - 1);
                    if (downloadDataPackageObjectTmp != null) {
                        MyApp.saveLog("downloadDataPackageObjectTmp=" + downloadDataPackageObjectTmp.getName(),
                                "SelectSubDownloadActivity.log");
                    } else {
                        MyApp.saveLog("downloadDataPackageObjectTmp is null",
                                "SelectSubDownloadActivity.log");
                    }
                }
                if (downloadDataPackageObjectTmp != null) {
                    dataViewHolder.tv_data_name.setText(downloadDataPackageObjectTmp.getName());
                    MyApp.saveLog("arg1=" + arg1 + ",getName=" + downloadDataPackageObjectTmp.getName(),
                            "SelectSubDownloadActivity.log");
                    // The package row depends on its type: type 0 may show both a data part and an
                    // audio part, and type 2 shows only audio. Other types change only the name
                    // and leave the parts as the reused holder had them.
                    if (arg1 == 1) {
                        if (downloadDataPackageObjectTmp.getType() == 0) {
                            // The package row itself is not clickable; only its data and audio
                            // parts take clicks.
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);
                            //城市
                            if (downloadDataPackageObjectTmp.getDatasize() > 0) {
                                dataViewHolder.rl_data.setVisibility(View.VISIBLE);
                                //判断文件是否存在
                                if (isSingleVersion()) {
                                    dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                    dataViewHolder.checkBoxData.setVisibility(View.GONE);
                                    dataViewHolder.rl_data.setOnClickListener(null);
                                    dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                } else {
                                    // Only state -1 offers a checkbox. Any other state hides the
                                    // checkbox and shows status text: 2 reads as waiting and 0 as
                                    // done. State 1 reads as "now" when the item is first in the
                                    // wait list and as waiting otherwise.
                                    int temp_state = DownloadService.isThisItemDownload(
                                            downloadDataPackageObjectTmp.getId(),
                                            downloadDataPackageObjectTmp.getType(),
                                            1);

                                    if (temp_state == -1) {
                                        dataViewHolder.tv_data_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxData.setVisibility(View.VISIBLE);
                                        //如果需要，默认选中
                                        if (needDownloadData(defaultDownType)) {
                                            dataViewHolder.checkBoxData.setChecked(true);
                                            dataViewHolder.rl_data.setOnClickListener(null);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_1", 1);
                                        } else {
                                            dataViewHolder.checkBoxData.setChecked(false);
                                            dataViewHolder.rl_data.setOnClickListener(new OnItemClickListener(dataViewHolder, 1));
                                            if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_1") == null) {
                                                if (isSelectAll) {
                                                    dataViewHolder.checkBoxData.setChecked(true);
                                                } else {
                                                    dataViewHolder.checkBoxData.setChecked(false);
                                                }
                                            } else {
                                                dataViewHolder.checkBoxData.setChecked(true);
                                            }
                                        }
                                    } else {
                                        dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxData.setVisibility(View.GONE);
                                        dataViewHolder.rl_data.setOnClickListener(null);
                                        if (temp_state == 2){
                                            dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                        } else if (temp_state == 0) {
                                            dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        } else if (temp_state == 1) {
                                            int position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (position == 0) {
                                                dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                }

                                // The size label is formatted from the data size by
                                // StringProcesser.processByte.
                                dataViewHolder.tv_data.setText(
                                        holder.itemView.getContext().getString(R.string.offline_data) + ":"
                                                + StringProcesser.processByte(downloadDataPackageObjectTmp.getDatasize())
                                );
                            } else {
                                dataViewHolder.rl_data.setVisibility(View.GONE);
                            }

                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                dataViewHolder.rl_audio.setVisibility(View.VISIBLE);
                                //判断文件是否存在
                                if (isSingleVersion()) {
                                    // In the single version, audio counts as present when
                                    // isExistZip reports the audio archive alone or both archives,
                                    // or when the audio state is 0. Present audio is shown as
                                    // done.
                                    int isExistZip = AssetsUtil.isExistZip();
                                    boolean isExistAudio = isExistZip == AssetsUtil.AUDIO_ZIP_EXIST || isExistZip == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST ? true : false;
                                    int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(),
                                            downloadDataPackageObjectTmp.getType(),
                                            21);
                                    boolean isDownloadDone = temp_state == 0 ? true : false;
                                    isExistAudio |= isDownloadDone;
                                    if (isExistAudio) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    } else {
                                        //才去判断要不要下载的问题
                                        if (temp_state == -1) {
                                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            //如果需要，默认选中
                                            if (now_id == downloadDataPackageObjectTmp.getId()
                                                    && now_type == downloadDataPackageObjectTmp.getType()
                                                    && needDownloadAudio(defaultDownType)) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null) {
                                                    if (isSelectAll) {
                                                        dataViewHolder.checkBoxAudio.setChecked(true);
                                                    } else {
                                                        dataViewHolder.checkBoxAudio.setChecked(false);
                                                    }
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            // When the audio part cannot be selected, the whole
                                            // package row is also made unclickable before the
                                            // status text is set.
                                            dataViewHolder.ll_main.setOnClickListener(null);
                                            dataViewHolder.ll_main.setClickable(false);
                                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                            if (temp_state == 1) {
                                                int position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                                if (position == 0) {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                                } else {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                                }
                                            } else if (temp_state == 2) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            } else if (temp_state == 0) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            }
                                        }
                                    }
                                } else {
                                    int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(),
                                            downloadDataPackageObjectTmp.getType(), 21);
                                    if (temp_state == -1) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                        //如果需要，默认选中
                                        if (now_id == downloadDataPackageObjectTmp.getId()
                                                && now_type == downloadDataPackageObjectTmp.getType()
                                                && needDownloadAudio(defaultDownType)) {
                                            dataViewHolder.checkBoxAudio.setChecked(true);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                            dataViewHolder.rl_audio.setOnClickListener(null);
                                        } else {
                                            dataViewHolder.checkBoxAudio.setChecked(false);
                                            dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                            if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null) {
                                                if (isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                                }
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                            }
                                        }
                                    } else {
                                        // The done text is set first and then overwritten for
                                        // states 0, 1 and 2, so any other state also reads as
                                        // done.
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        if (temp_state == 0){
                                            dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        } else if (temp_state == 2) {
                                            dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                        } else if (temp_state == 1) {
                                            int position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (position == 0) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                }

                                dataViewHolder.tv_audio.setText(
                                        holder.itemView.getContext().getString(R.string.audio_data) + ":"
                                                + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize())
                                );
                            } else {
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        }
                        //景点
                        else if (downloadDataPackageObjectTmp.getType() == 2) {
                            // A type 2 package never offers data: the data part is hidden. Its
                            // audio part follows the same rules as the type 0 audio part.
                            dataViewHolder.rl_data.setVisibility(View.GONE);
                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                //判断文件是否存在
                                if (isSingleVersion()) {
                                    int isExistZip = AssetsUtil.isExistZip();
                                    boolean isExistAudio = isExistZip == AssetsUtil.AUDIO_ZIP_EXIST || isExistZip == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST ? true : false;
                                    int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(),
                                            downloadDataPackageObjectTmp.getType(),
                                            21);
                                    boolean isDownloadDone = temp_state == 0 ? true : false;
                                    isExistAudio |= isDownloadDone;
                                    if (isExistAudio) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    } else {
                                        //才去判断要不要下载的问题
                                        if (temp_state == -1) {
                                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            //如果需要，默认选中
                                            if (now_id == downloadDataPackageObjectTmp.getId()
                                                    && now_type == downloadDataPackageObjectTmp.getType()
                                                    && needDownloadAudio(defaultDownType)) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null) {
                                                    if (isSelectAll) {
                                                        dataViewHolder.checkBoxAudio.setChecked(true);
                                                    } else {
                                                        dataViewHolder.checkBoxAudio.setChecked(false);
                                                    }
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                            dataViewHolder.rl_audio.setOnClickListener(null);
                                            dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            if (temp_state == 0){
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            } else if (temp_state == 2) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            } else if (temp_state == 1) {
                                                int position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                                if (position == 0) {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                                } else {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(),
                                            downloadDataPackageObjectTmp.getType(), 21);
                                    if (temp_state == -1) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                        //如果需要，默认选中
                                        if (now_id == downloadDataPackageObjectTmp.getId()
                                                && now_type == downloadDataPackageObjectTmp.getType()
                                                && needDownloadAudio(defaultDownType)) {
                                            dataViewHolder.checkBoxAudio.setChecked(true);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                            dataViewHolder.rl_audio.setOnClickListener(null);
                                        } else {
                                            dataViewHolder.checkBoxAudio.setChecked(false);
                                            dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                            if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null) {
                                                if (isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                                }
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                            }
                                        }
                                    } else {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        if (temp_state == 2) {
                                            dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                        } else if (temp_state == 1) {
                                            int position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (position == 0) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                    // In this type 2 branch the audio size label is written only
                                    // on the non-single-version path.
                                    dataViewHolder.tv_audio.setText(
                                            holder.itemView.getContext().getString(R.string.audio_data) + ":"
                                                    + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize())
                                    );
                                }
                            } else {
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        //看这个景点是否存在并做处理
                        int temp_state = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(),
                                downloadDataPackageObjectTmp.getType(), 21);
                        // Sub-item rows show only audio. Here the whole row, not a sub-part, takes
                        // the click that toggles the "_21" key.
                        dataViewHolder.rl_data.setVisibility(View.GONE);
                        if (temp_state == -1) {
                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                            dataViewHolder.ll_main.setClickable(true);
                            //如果需要，默认选中
                            if (now_id == downloadDataPackageObjectTmp.getId()
                                    && now_type == downloadDataPackageObjectTmp.getType()
                                    && needDownloadAudio(defaultDownType)) {
                                // The sub-item the caller started from, moved to index 0 in
                                // onCreate, is preselected and locked when the default type
                                // includes audio.
                                dataViewHolder.checkBoxAudio.setChecked(true);
                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                dataViewHolder.ll_main.setOnClickListener(null);
                            } else {
                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null) {
                                    if (isSelectAll) {
                                        dataViewHolder.checkBoxAudio.setChecked(true);
                                    } else {
                                        dataViewHolder.checkBoxAudio.setChecked(false);
                                    }
                                } else {
                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                }
                                dataViewHolder.ll_main.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                            }
                        } else {
                            // In any other state the row is unclickable and shows status text.
                            // State 1 reads as "now" when the item is first in the wait list and
                            // as waiting otherwise; 2 reads as waiting and 0 as done.
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);
                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                            if (temp_state == 1) {
                                int position = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                if (position == 0) {
                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                } else {
                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                }
                            } else if (temp_state == 2) {
                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                            } else if (temp_state == 0) {
                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                            }
                        }
                        dataViewHolder.tv_audio.setText(
                                holder.itemView.getContext().getString(R.string.audio_data) + ":"
                                        + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize())
                        );
                    }
                }
            }
        }

        /**
         * Inflates the title layout or the data layout according to the view type. getItemViewType
         * returns only these two types, so it never leads to the null fallback.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_title, parent, false);
                return new TitleViewHolder(itemView);
            } else if (viewType == TYPE_DATA) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_data, parent, false);
                return new DataViewHolder(itemView);
            }
            return null;
        }

        /**
         * Drops every selection and redraws. Rows still draw checked while isSelectAll is true,
         * which is why onCheckedChanged clears that flag before calling this.
         */
        public void cleanAll() {
            isSelectedMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Holds the single text view of a section header row.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }

        /**
         * Holds one data row: the name, a data part and an audio part. Each part has a size label,
         * a checkbox, and a status text that replaces the checkbox when the part cannot be
         * selected.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_data_name, tv_data, tv_audio, tv_data_download, tv_audio_download;
            public CheckBox checkBoxData, checkBoxAudio;
            public RelativeLayout rl_data, rl_audio;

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
         * Toggles one part of a row's item, using downloadType 1 for data or 21 for audio. The key
         * is name + "_" + type, the same form used everywhere else. The item is found again from
         * the holder's current layout position, not from the position at bind time.
         */
        class OnItemClickListener implements View.OnClickListener {
            private int downloadType;
            private RecyclerView.ViewHolder viewHolder;

            public OnItemClickListener(RecyclerView.ViewHolder viewHolder, int downloadType) {
                this.viewHolder = viewHolder;
                this.downloadType = downloadType;
            }

            @Override
            public void onClick(View v) {
                int positon = viewHolder.getLayoutPosition();
                DownloadDataPackageObject downloadDataPackageObjectTmp;
                {
                    if (positon == 1) {
                        downloadDataPackageObjectTmp = downloadDataPackageObject;
                    } else {
                        // Same mapping as in onBindViewHolder: position 1 is the package, and a
                        // position p above 2 is sub-item p - 3.
                        downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(positon - 1 - 1 - 1);
                    }
                }
                String keyTmp = null;
                if (downloadDataPackageObjectTmp != null) {
                    keyTmp = downloadDataPackageObjectTmp.getName() + "_" + downloadType;
                    // A present key is removed and an absent key is added; the row is then rebound
                    // so its checkbox reflects the map. Example: an absent "Gate_21" becomes
                    // selected, and a second click removes it.
                    if (isSelectedMap.get(keyTmp) == null) {
                        isSelectedMap.put(keyTmp, downloadType);
                    } else {
                        isSelectedMap.remove(keyTmp);
                    }
                    notifyItemChanged(positon);
                }
                // The activity is told afterwards, so onRecyclerOnClick sees the map already
                // updated. The key is null only when no item was found.
                if (onClickListener != null) {
                    onClickListener.onRecyclerOnClick(positon, keyTmp);
                }
            }
        }
    }

}
