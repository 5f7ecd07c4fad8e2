/*
 * A settings popup for the guide map screen that inflates its layout once in the constructor,
 * wires its switches and two radio groups to listeners, and rereads the stored setting values each
 * time it is shown through any of the show overrides. Switch changes are written straight to
 * GlobalParam or to the "ifremind" shared preferences. Tapping a row flips its switch, which then
 * fires the same checked-change listener. Picking a map mode saves the mode, starts the matching
 * map activity and finishes the host activity, but only once the constructor has set bChecked.
 * Adding a spot needs a rough location fix, and closing the popup notifies an optional hide
 * listener.
 */
package com.alnora.yndl.map.popupwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.ApkXFInstaller;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.MyRadioGroup;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.bcui.BcImageActivity;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spotrectification.AddSpotNameTypeActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The lint suppression covers the inflate call in the constructor, which passes a null parent
 * because the popup's content view has no parent to attach to.
 */
@SuppressLint("InflateParams")
public class GuideSettingPopupwindowBCImage extends MyPopupWindow implements MyRadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private RelativeLayout rl_slideSwitch_common;
    private SwitchCompat slideSwitch_common;

    private RelativeLayout rl_slideSwitch_periphery;
    private SwitchCompat slideSwitch_periphery;

    private RelativeLayout rl_slideSwitch_auto_play;
    private SwitchCompat slideSwitch_auto_play;

    private RelativeLayout rl_slideSwitch_spot_noreport;
    private SwitchCompat slideSwitch_spot_noreport;

    private RelativeLayout rl_slideSwitch_bg_audio;
    private SwitchCompat slideSwitch_bg_audio;

    private RelativeLayout rl_slideSwitch_click_play;
    private SwitchCompat slideSwitch_click_play;

    private AppCompatRadioButton rb_map;
    private AppCompatRadioButton rb_imagemap;
    private MyRadioGroup myMapModeGroup;

    private AppCompatRadioButton rb_trueaudio;
    private AppCompatRadioButton rb_allaudio;
    private MyRadioGroup myAudioGroup;

    /**
     * Stays false while the constructor makes its own check calls on the radio groups. If those
     * calls notify the listener, the mode is only stored and no map activity is launched or host
     * finished. It is set true at the end of the constructor, and from then on user selections
     * navigate.
     */
    private boolean bChecked = false;

    public static boolean hasDownTm;
    public static boolean CHOSSEDOWN = false;

    File tmpFile;
    ApkXFInstaller apkInstaller;

    private TextView tv_add_newspot;

    private Activity activity = null;
    private Context context;

    private TextView title_text_view;

    public GuideSettingPopupwindowBCImage(Activity activity) {
        this.activity = activity;
        this.context = activity;

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guidesetting_bcimage, null);

        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可获取焦点
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));//透明色背景

        setAnimationStyle(R.style.right_popup_anim_setting_popup_bc_image);// 设置动画

        //常规导览设置
        rl_slideSwitch_common = view.findViewById(R.id.rl_slideSwitch_common);
        rl_slideSwitch_common.setOnClickListener(this);

        slideSwitch_common = view.findViewById(R.id.slideSwitch_common);

        slideSwitch_common.setOnCheckedChangeListener(this);

        //周边旅游设置
        rl_slideSwitch_periphery = view.findViewById(R.id.rl_slideSwitch_periphery);
        rl_slideSwitch_periphery.setOnClickListener(this);
        slideSwitch_periphery = view.findViewById(R.id.slideSwitch_periphery);
        slideSwitch_periphery.setOnCheckedChangeListener(this);
        // The fetched tour data decides which spot-type switches appear. With counts such as {4,
        // 0, 7}, index 1 is zero, so only the periphery row is hidden. Index 2 gates the common
        // row, and when both are zero the whole card is hidden.
        ITourData main_tour_data = MyApp.getInstance().getMainTourData("autoCityPlayMode");

        if (main_tour_data != null) {

            int[] counts = GlobalParam.getAllSpotTypeCount(main_tour_data);
            if (counts[2] == 0) {//不用显示常规导览开关
                rl_slideSwitch_common.setVisibility(View.GONE);
            }
            if (counts[1] == 0) {//不用显示周边旅游开关
                rl_slideSwitch_periphery.setVisibility(View.GONE);
            }

            if (counts[1] == 0 && counts[2] == 0) {
                CardView cardView = view.findViewById(R.id.mapset_cardview);
                cardView.setVisibility(View.GONE);
            }
        } else {
            // Without tour data both rows stay visible and only a log line is written.
            MyApp.saveLogAbsolute("GuideSettingPopupwindowBC main null", "UncaughtExceptionHandler.txt");
        }

        //自动导览设置
        rl_slideSwitch_auto_play = view.findViewById(R.id.rl_slideSwitch_auto_play);
        rl_slideSwitch_auto_play.setOnClickListener(this);
        slideSwitch_auto_play = view.findViewById(R.id.slideSwitch_auto_play);
        slideSwitch_auto_play.setOnCheckedChangeListener(this);

        rl_slideSwitch_spot_noreport = view.findViewById(R.id.rl_slideSwitch_spot_noreport);
        rl_slideSwitch_spot_noreport.setOnClickListener(this);
        // This switch gets no checked-change listener, and initData hides its row on every show.
        slideSwitch_spot_noreport = view.findViewById(R.id.slideSwitch_spot_noreport);

        //后台音频播放
        rl_slideSwitch_bg_audio = view.findViewById(R.id.rl_slideSwitch_bg_audio);
        rl_slideSwitch_bg_audio.setOnClickListener(this);
        slideSwitch_bg_audio = view.findViewById(R.id.slideSwitch_bg_audio);
        slideSwitch_bg_audio.setOnCheckedChangeListener(this);

        //点击播放按钮自动讲解设置
        rl_slideSwitch_click_play = view.findViewById(R.id.rl_slideSwitch_click_play);
        rl_slideSwitch_click_play.setOnClickListener(this);
        slideSwitch_click_play = view.findViewById(R.id.slideSwitch_click_play);
        slideSwitch_click_play.setOnCheckedChangeListener(this);
        ((LinearLayout) view.findViewById(R.id.content)).setOnClickListener(this);

        TextView addNewSpotView = view.findViewById(R.id.tv_add_newspot);
        addNewSpotView.setOnClickListener(this);
        // Draws the link-style text underlined.
        addNewSpotView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        rb_map = view.findViewById(R.id.rb_map);
        rb_imagemap = view.findViewById(R.id.rb_imagemap);
        // One color is shared by all four radio buttons of both groups.
        int textColor = ContextCompat.getColor(context, R.color.setlinecolor);
        rb_map.setClickable(true);
        rb_map.setTextColor(textColor);
        rb_imagemap.setClickable(true);
        rb_imagemap.setTextColor(textColor);

        myMapModeGroup = view.findViewById(R.id.myMapModeGroup);
        myMapModeGroup.setOnCheckedChangeListener(this);
        String bg_image = MyApp.getValueFromConfigAssets("map_mode");
        // A config value of "0" or an empty string hides the map mode card and its divider. Any
        // other value preselects image map when the saved mode is 1 and the normal map otherwise.
        if (bg_image.equals("0") || bg_image.equals("")) {
            CardView cardView = view.findViewById(R.id.mapmode_cardview);
            cardView.setVisibility(View.GONE);
            View line = view.findViewById(R.id.mapmode_line);
            line.setVisibility(View.GONE);
        } else {
            if (OtherAppUtil.getMapMode() == 1) {
                myMapModeGroup.check(R.id.rb_imagemap);
            } else {
                myMapModeGroup.check(R.id.rb_map);
            }
        }

        rb_trueaudio = view.findViewById(R.id.rb_trueaudio);
        rb_allaudio = view.findViewById(R.id.rb_allaudio);
        rb_trueaudio.setClickable(true);
        rb_trueaudio.setTextColor(textColor);
        rb_allaudio.setClickable(true);
        rb_allaudio.setTextColor(textColor);

        myAudioGroup = view.findViewById(R.id.myAudioGroup);
        myAudioGroup.setOnCheckedChangeListener(this);
        // The stored flag is trimmed and lower-cased, so " N " still selects the true-audio
        // button. Every other value, including an empty string, selects all-audio.
        String autoPaAl = OtherAppUtil.getAutoPlayAllSpot().trim().toLowerCase(Locale.getDefault());
        if (autoPaAl.equals("n")) {
            myAudioGroup.check(R.id.rb_trueaudio);
        } else {
            myAudioGroup.check(R.id.rb_allaudio);
        }

        bChecked = true;

        // Language version 1 hides the spot selection card and its divider.
        if (OtherAppUtil.getLanguageVersion() == 1) {
            CardView cardView = view.findViewById(R.id.spot_selection_cardview);
            cardView.setVisibility(View.GONE);
            View line = view.findViewById(R.id.spot_selection_line);
            line.setVisibility(View.GONE);
        }

        title_text_view = view.findViewById(R.id.title_text_view);
        title_text_view.setText(context.getString(R.string.txt_guide_setting));
        view.findViewById(R.id.view_close).setOnClickListener(this);
    }

    private void gotoMapGuide() {

        // Reads the mode just saved by onCheckedChanged. Mode 1 opens the image map activity,
        // resolved through ApplyConfigClass. Any other value first records the last known location
        // id and object type as the last selected spot, then opens the SDK map activity.
        if (OtherAppUtil.getMapMode() == 1) {
            Intent myIntent = new Intent(activity, ApplyConfigClass.getTrueClassWithConfig(BcImageActivity.class));
            activity.startActivity(myIntent);
        } else {
            TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(),
                    TourDataTool.getLastKnownLocationObjectType(), "MainActivity gotoMapGuide");
            Intent myIntent = new Intent(activity, ApplyConfigClass.getTrueClassWithConfig(NewGuidMapActivity_SdkMapNew.class));
            activity.startActivity(myIntent);
        }
    }

    @Override
    public void onCheckedChanged(MyRadioGroup radioGroup, int id) {
        // Handles both radio groups in one switch, because the button ids are distinct across the
        // groups.
        switch (id) {
            case R.id.rb_map:
                // The mode is saved before navigation because gotoMapGuide reads it back to choose
                // the activity.
                OtherAppUtil.setMapMode(0);//改为普通地图模式
                if (bChecked) {
                    gotoMapGuide();
                    // The host activity is finished after the replacement map activity has been
                    // started.
                    activity.finish();
                }
                break;
            case R.id.rb_imagemap:
                OtherAppUtil.setMapMode(1);//改为图片地图模式
                if (bChecked) {
                    gotoMapGuide();
                    activity.finish();
                }
                break;
            case R.id.rb_allaudio:
                // The constructor reads this stored "y"/"n" back without regard to case to
                // preselect a button.
                OtherAppUtil.setAutoPlayAllSpot("y"); //地图模式下自动播放所有景点
                break;
            case R.id.rb_trueaudio:
                OtherAppUtil.setAutoPlayAllSpot("n");//地图模式下不自动播放所有景点
                break;
        }
    }

    /**
     * 设置项的值不在初始化时获取，而是在窗口弹出时读取
     */
    private void initData() {

        // Each setChecked that changes a switch fires onCheckedChanged, which writes the same
        // value back to its store. Reloading here is therefore harmless, and it picks up changes
        // made elsewhere since the last show.
        boolean show_flag = GlobalParam.getShowCommodSpot();
        slideSwitch_common.setChecked(show_flag);

        boolean show_neighbour = GlobalParam.getShowPeripherySpot();
        slideSwitch_periphery.setChecked(show_neighbour);

        boolean app_auto_play_flag = GlobalParam.getAppAutoPlay();
        slideSwitch_auto_play.setChecked(app_auto_play_flag);

        SharedPreferences preferences = context.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        // These keys and the "ifremind" file must match those written in onCheckedChanged.
        // Background audio defaults to off when unset.
        boolean bg_audio = preferences.getBoolean("BG_AUDIO_STATUS_TAG", false);
        Log.e("test", "bg_audio " + bg_audio);
        slideSwitch_bg_audio.setChecked(bg_audio);
        // Click-to-play defaults to on when the key has never been written.
        slideSwitch_click_play.setChecked(preferences.getBoolean("CLICK_PLAY_STATUS_TAG", true));

        // The no-report row is hidden again on every show, whatever the layout says.
        rl_slideSwitch_spot_noreport.setVisibility(View.GONE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Every show path calls super first and then initData, so the switches always reflect the
        // stored values when the popup is visible.
        super.showAtLocation(parent, gravity, x, y);
        initData();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        initData();

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        initData();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        initData();
    }

    @Override
    public void show() {
        // Shows through the three-argument override, so initData still runs. The negative offset
        // equal to the pressed view's height lifts the popup so its top edge lines up with that
        // view's top instead of its bottom.
        showAsDropDown(getPressView(), 0, -getPressView().getHeight());
    }

    @Override
    public void onClick(View view) {
        // Row clicks only invert the switch. Storing the value is left to the checked-change
        // listener that the inversion triggers.
        switch (view.getId()) {
            case R.id.rl_slideSwitch_common:
                slideSwitch_common.setChecked(!slideSwitch_common.isChecked());
                break;
            case R.id.rl_slideSwitch_periphery:
                slideSwitch_periphery.setChecked(!slideSwitch_periphery.isChecked());
                break;
            case R.id.rl_slideSwitch_auto_play:
                slideSwitch_auto_play.setChecked(!slideSwitch_auto_play.isChecked());
                break;
            case R.id.rl_slideSwitch_spot_noreport:
                slideSwitch_spot_noreport.setChecked(!slideSwitch_spot_noreport.isChecked());
                break;
            case R.id.rl_slideSwitch_bg_audio:
                slideSwitch_bg_audio.setChecked(!slideSwitch_bg_audio.isChecked());
                break;
            case R.id.rl_slideSwitch_click_play:
                slideSwitch_click_play.setChecked(!slideSwitch_click_play.isChecked());
                break;

            // An empty case that swallows taps on the panel background.
            case R.id.content:
                break;
            case R.id.tv_add_newspot:
                addNewSpot();
                break;
            case R.id.view_close:
                dismiss();
                break;
        }
    }

    /**
     * 判断获取当前的定位是否已经存在
     */
    private boolean isLocation() {
        // Any non-null rough location counts as a fix, however coarse.
        return GlobalParam.getInstance().getLocationRough() != null;
    }

    private void addNewSpot() {
        //判断是否获取定位信息
        if (isLocation()) {// 生成新景点
            // A new spot is created with no argument. Its tour data type is set to the first
            // displayed spot index id when that list is non-empty, and is left untouched when the
            // list is empty.
            DefinitionAdv.createSpNew(null);
            List<Spotindex> displaySpotindex = GlobalParam.getDisplaySpotindex();
            if (displaySpotindex.size() > 0) {
                DefinitionAdv.spNew.tour_data_type = displaySpotindex.get(0).getId();
            }

            // 清空临时文件夹
            try {
                // Clearing the temp folder is best-effort: a failure is only printed, and the
                // add-spot screen still opens.
                FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intentAdd = new Intent(activity, AddSpotNameTypeActivity.class);
            activity.startActivity(intentAdd);
        } else {
            locationErrorTip();
        }
    }

    /**
     * 获取当前的定位信息失败的提示
     */
    private void locationErrorTip() {
        String toastString = activity.getResources().getString(R.string.text_gps_error);
        Toast toast = Toast.makeText(activity, toastString,
                Toast.LENGTH_SHORT);
        // The toast is centered rather than shown at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Fires both for user taps and for the setChecked calls in initData and onClick.
        Log.e("test", "isChecked = " + isChecked);
        switch (button.getId()) {
            case R.id.slideSwitch_common:
                // 更新设置到全局
                GlobalParam.setShowCommodSpot(isChecked);
                break;
            case R.id.slideSwitch_periphery:
                // 更新设置到全局
                GlobalParam.setShowPeripherySpot(isChecked);
                break;
            case R.id.slideSwitch_auto_play:
                GlobalParam.setAppAutoPlay(isChecked, true, "GuideSettingPopupwindow");
                break;
            case R.id.slideSwitch_bg_audio:
                // apply writes asynchronously, so the call returns without waiting for the disk
                // write.
                SharedPreferences sp = context.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("BG_AUDIO_STATUS_TAG", isChecked);
                spEditor.apply();
                break;
            case R.id.slideSwitch_click_play:
                context.getSharedPreferences("ifremind", Context.MODE_PRIVATE).edit().putBoolean("CLICK_PLAY_STATUS_TAG", isChecked).apply();
                break;
        }
    }

    /**
     * A separate callback from PopupWindow's own dismiss listener, used only by the dismiss
     * override below. It is optional and may stay null.
     */
    private PopupWindow.OnDismissListener onHideListener;

    public void setOnHideListener(PopupWindow.OnDismissListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    @Override
    public void dismiss() {
        // The hide listener runs after super.dismiss, so it sees the window already closed.
        super.dismiss();
        if (onHideListener != null) {
            onHideListener.onDismiss();
        }
    }

    /**
     * Mirrors the MyRadioGroup callback signature. The class itself implements
     * MyRadioGroup.OnCheckedChangeListener, not this nested interface.
     */
    public interface OnCheckedChangeListener {

        /**
         * 监听radioButton选中触发事件
         *
         * @param group     RadioGroup
         * @param checkedId 新被选的id
         */
        void onCheckedChanged(MyRadioGroup group, int checkedId);

    }
}
