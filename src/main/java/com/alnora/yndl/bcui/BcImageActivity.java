/*
 * Displays a base map image loaded from assets in a zoomable PhotoView and links it to the app's
 * guided audio playback. onCreate builds the toolbar, the optional category tabs, the map view and
 * the NewMapClick panel, then sets up routes, floating pop buttons, the beacon check, a broadcast
 * receiver and the TTS listener; onDestroy removes the listeners and the receiver and cancels the
 * timer. selectObject holds the current spot for the whole activity: map taps, panel callbacks,
 * played-history picks and speech start all write it, and playback and detail display read it. A
 * Timer started in onResume posts message 1012 every 1.5 seconds to the main-thread handler, which
 * checks Bluetooth or GPS while auto play is on.
 */
package com.alnora.yndl.bcui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.beacon.BeaconTestActivity;
import com.alnora.yndl.beacon.iBeaconLocation;
import com.alnora.yndl.beacon.iImageMapSpot;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.Route;
import com.alnora.yndl.data.SpotTypeObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataBase;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.map.utils.GeoUtils;
import com.alnora.yndl.happytour.utils.BlueToothUtil;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.happytour.utils.CreateDialogUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.alnora.yndl.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.runnable.RouteCheckRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusSpotDetail;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioProcessInfo;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.ui.NewMapClick;
import com.alnora.yndl.util.CommonActivity;
import com.alnora.yndl.util.GuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity implements the speech-state, toolbar centre press, played-item, route selection and
 * tab callbacks, so this one instance receives all of them. Fields used without a declaration
 * here, such as selectObject, mRouteList, mNewMapClick and the pop views, come from the
 * superclass.
 */
@SuppressLint("HandlerLeak")
public class BcImageActivity extends CommonActivity implements AudioPlayBase.NewTtsStateChangedListener,
        CenterToolbar.OnCenterToolbarPressListener,
        TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener,
        SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener,
        TabLayout.OnTabSelectedListener {


    public LinearLayout ll_back;
    public CenterToolbar toolbar;
    RelativeLayout mainLayout;
    /**
     * Stays null unless app type is 1 and map catalogs are enabled, because only that branch of
     * onCreate assigns it.
     */
    private TabLayout tabLayout;
    /**
     * Null until onCreate finds the view. location and autoMoveToSelectSpot check it for null
     * before use, but most other callers assume onCreate has already run.
     */
    private PhotoView mPhotoView = null;
    /**
     * Used only by the debounced redraw in startDelayedUpdatePhotoView. Numbered messages and the
     * other delayed tasks go through the separate handler field.
     */
    final Handler mHandler = new Handler();
    /**
     * onResume creates it only while it is null, and only onDestroy cancels and clears it, so at
     * most one polling timer runs for each activity instance.
     */
    Timer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared GuideManager gets the launch extras here. onDestroy calls destroyParam to
        // undo initParam.
        GuideManager.getInstance().setShowFootLine(false);
        GuideManager.getInstance().initParam(getIntent().getExtras(), this);
        setContentView(R.layout.bc_activity_img2);
        toolbar = (CenterToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null when no action bar is attached, so the up arrow is
        // enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setOnCenterToolbarPressListener(this);
        // The toolbar arrow, ll_back and the back key all go through processBeforeExit. That
        // method asks for confirmation while auto play is on and only finishes directly when auto
        // play is off.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processBeforeExit();
            }
        });
        ITourData main = MyApp.getInstance().getMainTourData("");
        // The title comes from the main tour. If no main tour is loaded, the layout's own title
        // stays.
        if (main != null) {
            BcImageActivity.this.setTitle(main.getTourName());
        }
        toolbar.setRightButton(ContextCompat.getDrawable(this, R.drawable.setting_orange));
        // The right toolbar button opens the same settings handler that the more menu's guide_set
        // case calls.
        toolbar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingsButtonPress(toolbar, null);
            }
        });

        ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);
        // Category tabs appear only when the app type is 1 and the config enables map catalogs. In
        // both other branches ll_arrow is hidden and no tab is built.
        if (GlobalParam.getCurrentAppType() == 1) {
            if (ConfigReader.isShowMapCatalogs()) {
                ll_arrow.setVisibility(View.VISIBLE);
                BcImageActivity.this.loadCatalogs();
                tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                tabLayout.setOnTabSelectedListener(this);
                List<SpotTypeObject> objectList = BcImageActivity.this.getSpotTypeObjects();
                // The first tab carries a null tag and stands for all types. Each later tab
                // carries its SpotTypeObject as the tag, which onTabSelected reads back. With two
                // spot types, for example, the bar holds three tabs: all, the first type and the
                // second type.
                TabLayout.Tab tabAll = tabLayout.newTab();
                tabAll.setTag(null);
                tabAll.setText(getString(R.string.all));
                tabLayout.addTab(tabAll);
                for (int i = 0; i < objectList.size(); i++) {
                    SpotTypeObject spotTypeObject = objectList.get(i);
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(spotTypeObject.getTitle());
                    tab.setTag(spotTypeObject);
                    tabLayout.addTab(tab);
                }
            } else {
                ll_arrow.setVisibility(View.GONE);
            }
        } else {
            ll_arrow.setVisibility(View.GONE);
        }

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processBeforeExit();
            }
        });
        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mPhotoView = (PhotoView) findViewById(R.id.img1);
        // A long press opens the beacon test screen only when debug status is on and beacon mode
        // is active. Returning false leaves the long press unconsumed.
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (DefinitionAdv.getDebugStatus() && FenceTool.isBeaconMode()) {
                    Intent intent = new Intent(BcImageActivity.this, BeaconTestActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
        // mapClickEvent runs for every tap, including a tap that hits no spot. On a hit, the
        // spot's tour data becomes selectObject, the panel shows it, and the view pans to the
        // spot's pixel position. Both UI steps are posted, so they run after the current touch
        // handling has returned.
        mPhotoView.setOnProcessListener(new PhotoView.OnProcessListener() {
            @Override
            public void onClick(iImageMapSpot spObj) {
                mapClickEvent();
                if (spObj == null) {
                    return;
                }
                selectObject = spObj.getSpTourData();
                if (selectObject != null) {
                    if (mNewMapClick != null) {
                        mPhotoView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNewMapClick.show(selectObject);
                            }
                        });
                    }

                }
                mPhotoView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pan is posted even when getSpTourData gave null, so tapping a spot
                        // with no tour data still centres the map on it.
                        mPhotoView.moveToMyLocation(spObj.getPixel_x(), spObj.getPixel_y());
                    }
                });
            }
        });

        // The view is given the decoded bitmap's size before the bitmap itself. If the asset
        // cannot be decoded, the view gets neither, but enable still runs below.
        Bitmap bm = TourDataTool.getImageFromAssetsFile("beacon/base_map.jpg");
        if (bm != null) {
            int w = bm.getWidth();
            int h = bm.getHeight();
            mPhotoView.setImageSize(w, h);
            mPhotoView.setImageBitmap(bm);
        }
        mPhotoView.enable();
        // The panel hides its calibration, guide and enter controls. The listener below acts on
        // state 1 by playing and on state 3 by opening details; any other state only updates
        // selectObject.
        mNewMapClick = new NewMapClick(this);
        mNewMapClick.hideCalib();
        mNewMapClick.hideGuide();
        mNewMapClick.hideEnter();

        mNewMapClick.setListener(new NewMapClick.OnMapClickStateChangedListener() {
            @Override
            public void onMapClickStateChanged(ITourData td, int state) {
                // A null td is written to two log files and otherwise ignored, so selectObject
                // keeps its previous value.
                if (td == null) {
                    MyApp.saveLog("onMapClickStateChanged called td == null", "markerClick.log");
                    MyApp.saveLog("onMapClickStateChanged called td == null", "UncaughtExceptionHandler.txt");
                    return;
                }
                selectObject = td;
                if (selectObject != null) {
                    // A SubObject is replaced by the entry in the cached spot list that has the
                    // same tour id, so later actions use that spot. When no such spot exists, the
                    // SubObject itself stays selected.
                    if (selectObject instanceof SubObject) {
                        ITourData spot = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectObject.getTourId());
                        if (spot != null) {
                            selectObject = spot;
                        }
                    }
                }
                if (state == 1) {
                    MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");
                    // The network condition is checked against td, while markerClick plays
                    // selectObject, which can be the replacement spot found above. When the
                    // condition holds, a no-audio dialog is shown and nothing plays.
                    if (MyApp.ThreeNetWorkCondition(td)) {
                        CreateDialogUtil.createNoAudioDialog(BcImageActivity.this, td);
                        return;
                    }
                    markerClick();

                } else if (state == 3) {
                    MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
                    // Details are opened for td itself, not for any replacement spot stored in
                    // selectObject.
                    startSceneOrSpotPlaceShow(td);
                }
            }
        });
        // initRouteData fills mRouteList before the list is shown. checkSelectSpot needs
        // mPhotoView and mNewMapClick, which are both assigned above it.
        initSelectedRouteList();
        initPopView();
        initAudioPlayView();
        checkAndstartBeacon();
        registerBoradcastReceiver();
        checkSelectSpot();
        initCommonView();
        GuideManager.getInstance().GuideInitCheckSpecial();
        // The TTS listener is added last and removed in onDestroy. The speech callbacks below
        // update selectObject and restart the map timer.
        TtsService.getInstance().addListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with initParam in onCreate. The shared guide state is released before the
        // listeners are removed.
        GuideManager.getInstance().destroyParam();
        {
            RingPlayer.getShareRingPlayer().removeListener(this);
            TtsService.getInstance().removeListener(this);
        }
        if (mBroadcastReceiver != null) {
            try {
                // Unregistering is wrapped so that an exception, such as the one for a receiver
                // that is not registered, is printed and the rest of teardown still runs.
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCustomAudioPlayView.clear();
        if (mNewMapClick != null) {
            // Clearing the panel's listener stops play and detail callbacks from reaching this
            // destroyed activity.
            mNewMapClick.mOnMapClickStateChangedListener = null;
        }

        // Cancelling the timer stops new 1012 messages. Any messages already queued are dropped by
        // the isFinishing check in handler.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the route data and then shows the selected-route list in mainLayout. The false
     * argument and this listener are passed to the shared helper.
     */
    private void initSelectedRouteList() {
        initRouteData();
        initAndShowSelectedRouteList(mRouteList, false, this, mainLayout);
    }

    /**
     * Rebuilds mRouteList from the main tour's routes. When at least one route exists, a Route
     * named with txt_no_route_line is put at index 0; two routes A and B, for example, give [none,
     * A, B]. With no main tour or no routes, mRouteList stays empty and holds no placeholder.
     */
    private void initRouteData() {
        mRouteList.clear();
        List<Route> routeList = new ArrayList<>();
        ITourData cicty = MyApp.getInstance().getMainTourData("");
        if (cicty != null) {
            routeList.addAll(cicty.getRouteList());
        }
        if (routeList.size() < 1) {
            return;
        }
        Route route = new Route();
        route.setName(getString(R.string.txt_no_route_line));
        routeList.add(0, route);
        mRouteList.addAll(routeList);
    }

    /**
     * Places the my-location marker. In GPS mode, the last coordinate is mapped to image pixels
     * through FenceTool. Otherwise, the last auto-played tag is used. The location button passes
     * true and gets toasts; broadcasts pass false and stay silent.
     */
    public void location(boolean showMsgTips) {
        if (mPhotoView == null) {
            return;
        }
        if (showMsgTips) {
            MyApp.saveLog("ddd", "ddd");
        }
        if (OtherAppUtil.isGPSNeeded()) {//需要显示GPS定位
            GeoCoordinate currentLocation = GlobalParam.getInstance().getLastLocation();
            // When there is no fix yet, the method stops and shows a toast only if one was asked
            // for.
            if (currentLocation == null) {
                if (showMsgTips) {
                    Toast.makeText(BcImageActivity.this, R.string.no_location_info, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            iBeaconLocation bl = FenceTool.getBeaconXY_simple(currentLocation.getLatitude(), currentLocation.getLongitude());
            // A null mapping means the coordinate falls outside every area FenceTool knows, so it
            // is reported as outside the area.
            if (bl == null) {
                if (showMsgTips) {
                    Toast.makeText(BcImageActivity.this, getResources().getString(R.string.txt_outside_of_area), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Either negative pixel coordinate counts as outside the image. A point at exactly x =
            // 0 or y = 0 is still drawn.
            if (bl.pixel_x < 0 || bl.pixel_y < 0) {
                if (showMsgTips) {
                    Toast.makeText(BcImageActivity.this, getResources().getString(R.string.txt_outside_of_area), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            mPhotoView.initMyLocation(bl.pixel_x, bl.pixel_y, showMsgTips);
        } else {
            // lastTagId stays -1 when nothing has been auto-played, which falls into the no-play
            // toast below.
            int lastTagId = -1;
            PointTag lastPoint = GlobalParam.getInstance().getLastAutoPlayObject();
            if (lastPoint != null) {
                lastTagId = lastPoint.getTagId();
            }
            // Only tag ids above 1 are used, and the marker moves there only when tips are
            // requested. In this mode a silent call from a broadcast changes nothing.
            if (lastTagId > 1) {
                if (showMsgTips) {
                    mPhotoView.initMyLocation(lastTagId);
                }
            } else {

                if (showMsgTips) {
                    Toast.makeText(BcImageActivity.this, R.string.image_guide_noplay_info, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    public void initPopView() {
        // Space is one 50dp button plus a 5dp gap, converted to pixels. If dip2px gives 10 and
        // 100, for example, Space is 110, so the auto play button's bottom margin of margen +
        // Space is 120 px, one row above the location button.
        int margen = DensityUtil.dip2px(this, 5);
        int mainViewSize = DensityUtil.dip2px(this, 50);
        int Space = margen + mainViewSize;
        //定位
        popview_location = (CustomPopView) findViewById(R.id.popview_location);
        // The location button sits at the bottom left. Its icon depends on whether GPS is needed
        // or the last-played tag is used, which matches the two branches of location.
        popview_location.setSpace(Space);
        popview_location.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        if (OtherAppUtil.isGPSNeeded()) {//需要显示GPS定位
            popview_location.setMainViewId(R.drawable.btn_guide_loaction);
        } else {
            popview_location.setMainViewId(R.drawable.btn_guide_loaction_lastplay);
        }

        RelativeLayout.LayoutParams btnParam_location = (RelativeLayout.LayoutParams) popview_location.getLayoutParams();
        btnParam_location.setMargins(margen, 0, 0, margen);
        popview_location.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int currentTab) {
                // Codes 1000 and 1001 both refresh the location with tips shown. Any other code is
                // ignored.
                switch (currentTab) {
                    case 1000:
                    case 1001: {
                        location(true);
                        break;
                    }
                }
            }
        });
        //自由游
        popview_autoplay = (CustomPopView) findViewById(R.id.popview_autoplay);
        // The auto play button shares the left edge and sits one Space higher than the location
        // button.
        popview_autoplay.setSpace(Space);
        popview_autoplay.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
        RelativeLayout.LayoutParams btnParam_autoplay = (RelativeLayout.LayoutParams) popview_autoplay.getLayoutParams();
        btnParam_autoplay.setMargins(margen, 0, 0, margen + Space);

        // Auto play starts off in the trial app. Otherwise it starts on only when
        // callFromMainActivity finds that the last selected item is the main tour itself.
        // RefreshAutoPlay then shows that state on the button.
        if (OtherAppUtil.isTrialApp()) {
            GlobalParam.setAppAutoPlay(false, false, "");
        } else {
            if (callFromMainActivity()) {
                GlobalParam.setAppAutoPlay(true, false, "");
            } else {
                GlobalParam.setAppAutoPlay(false, false, "");
            }
        }
        RefreshAutoPlay();
        // The added image's drawable id is also the code that the listener's third case receives
        // when this sub-button is pressed.
        popview_autoplay.addImageView(R.drawable.set_guide_autoplay_pause);
        MyApp.saveLog("addImageView  R.drawable.set_guide_autoplay_pause = " + R.drawable.set_guide_autoplay_pause, "BcImageActivity.log");
        popview_autoplay.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int currentTab) {
                MyApp.saveLog("点击打开自动播报 currentTab = " + currentTab, "BcImageActivity.log");
                switch (currentTab) {
                    case 1000: {
                        // In the trial app the sales warning is shown, but the menu still opens
                        // below it.
                        if (OtherAppUtil.isTrialApp()) {
                            createSaleWarning_auto_guider(BcImageActivity.this);
                        }
                        popview_autoplay.resetImageView();
                        popview_autoplay.setMainViewId(R.drawable.guide_more_close);
                        MyApp.saveLog("点击设置 GlobalParam.getAppAutoPlay()=" + GlobalParam.getAppAutoPlay(), "BcImageActivity.log");
                        // The sub-button keeps the pause drawable while auto play is on and gets
                        // the play drawable while it is off. iReminder is set to 1 only in the off
                        // state.
                        if (GlobalParam.getAppAutoPlay()) {
                            popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause, R.drawable.set_guide_autoplay_pause);
                            MyApp.saveLog("set_guide_autoplay_play to set_guide_autoplay_pause", "BcImageActivity.log");
                        } else {
                            MyApp.saveLog("set_guide_autoplay_pause to set_guide_autoplay_play", "BcImageActivity.log");
                            popview_autoplay.changeImage(R.drawable.set_guide_autoplay_pause, R.drawable.set_guide_autoplay_play);
                            iReminder = 1;
                        }
                        // Opening this menu collapses the more and foot menus, so only one pop
                        // menu is expanded at a time.
                        popview_more.hasHide();
                        popview_foot.hasHide();
                        break;
                    }
                    case 1001: {
                        // Code 1001 resets the main icon to show the current auto play state: the
                        // play icon while on and the pause icon while off.
                        if (GlobalParam.getAppAutoPlay()) {
                            popview_autoplay.changeMainImage(R.drawable.guide_autoplay_play);
                        } else {
                            popview_autoplay.changeMainImage(R.drawable.guide_autoplay_pause);
                        }
                        break;
                    }
                    case R.drawable.set_guide_autoplay_pause: {
                        MyApp.saveLog("点击关闭自动播报", "BcImageActivity.log");
                        // Pressing the sub-button toggles GlobalParam auto play and sets the main
                        // icon to match the new state.
                        if (GlobalParam.getAppAutoPlay()) {
                            GlobalParam.setAppAutoPlay(false, false, "");
                            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
                        } else {
                            GlobalParam.setAppAutoPlay(true, false, "");
                            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
                        }
                        break;
                    }
                }
            }
        });
        //更多
        popview_more = (CustomPopView) findViewById(R.id.popview_more);
        popview_more.setSpace(Space);
        // The more menu always holds play history. The route and spot list entries depend on
        // config, so which cases below can fire depends on what was added here.
        popview_more.setMainViewId(R.drawable.guide_more);
        popview_more.addImageView(R.drawable.guide_play_history);
        //确定是否显示推荐路线
        ITourData tourData = null;
        // The main tour is looked up only for app type 1. For other types isShowMapBtnRoute
        // receives null.
        if (GlobalParam.getCurrentAppType() == 1) {
            tourData = MyApp.getInstance().getMainTourData("BcImageActivty");
        }
        if (ConfigReader.isShowMapBtnRoute(tourData)) {
            popview_more.addImageView(R.drawable.guide_route);
        }
        if (ConfigReader.isShowMapBtnAllSpots()) {
            // Screen mode 1 picks the alternate spot list icon. Both icons reach the same case
            // below.
            boolean b = (ConfigReader.getScreenMode() == 1);
            if (b) {
                popview_more.addImageView(R.drawable.guide_spot_list2);
            } else {
                popview_more.addImageView(R.drawable.guide_spot_list);
            }
        }
        RelativeLayout.LayoutParams btnParam_more = (RelativeLayout.LayoutParams) popview_more.getLayoutParams();
        // Margins put this button at the right edge, at the same height as the auto play button.
        btnParam_more.setMargins(0, 0, margen, margen + Space);
        popview_more.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int currentTab) {
                switch (currentTab) {
                    // Code 1000 swaps in the close icon and collapses the auto play and foot
                    // menus. Code 1001 restores the more icon.
                    case 1000: {
                        popview_more.changeMainImage(R.drawable.guide_more_close);
                        popview_autoplay.hasHide();
                        popview_foot.hasHide();
                        break;
                    }
                    case 1001: {
                        popview_more.changeMainImage(R.drawable.guide_more);
                        break;
                    }
                    case R.drawable.guide_play_history: {
                        Log.e("BcImageActivity", "播报历史");
                        onGuidePlayHistoryPress(true, mainLayout, BcImageActivity.this);
                        break;
                    }
                    case R.drawable.guide_route: {
                        //推荐路线
                        if (checkIsSimulato()) {
                            // When checkIsSimulato returns true, the listener returns at once and
                            // the route popup does not open. The spot list case below behaves the
                            // same way.
                            return;
                        }
                        showSelectSpotLinePopupWindow();
                        Log.e("BcImageActivity", "点击景区推荐路线");
                        break;
                    }
                    case R.drawable.guide_spot_list:
                    case R.drawable.guide_spot_list2: {
                        //景点列表
                        if (checkIsSimulato()) {
                            return;
                        }
                        Log.e("BcImageActivity", "点击景点列表");
                        // The spot list is opened inside mainLayout, using this activity as the
                        // context.
                        onGuideSpotList(mainLayout, BcImageActivity.this);
                        break;
                    }
                    case R.drawable.guide_toilet: {
                        Log.e("BcImageActivity", "点击厕所");
                        break;
                    }
                    case R.drawable.guide_set: {
                        onSettingsButtonPress(toolbar, null);
                        break;
                    }
                }
            }
        });

        // The foot pop view is set up last. popview_foot must exist before the autoplay and more
        // listeners call hasHide on it.
        initFootView();
    }


    @Override
    public void ShowOrHideFootLine() {
        // Redraws the map so that the foot line setting changed through GuideManager takes effect.
        mPhotoView.invalidate();
    }

    /**
     * Restores the last selected item from TourDataTool after first clearing any highlight with
     * -1, -1. If the stored type and id resolve to the main tour, the detail dialog opens and true
     * is returned. Any other resolved item is highlighted, and after 1000 ms the view pans to it
     * and the panel shows it; false is returned in that case and when nothing resolves.
     */
    private boolean checkSelectSpot() {
        mPhotoView.setSelectSpotIdType(-1, -1);
        int lastSelectType = TourDataTool.getLastSelectedSpotType();
        int lastSelectId = TourDataTool.getLastSelectedSpotId();

        int selectedTourId = TourDataTool.getTourDataId(lastSelectType, lastSelectId);
        final ITourData td = TourDataTool.getTourDataCacheForId(selectedTourId);
        if (td != null) {
            {
                ITourData main = MyApp.getInstance().getMainTourData("checkSelectSpot");
                if (main != null) {
                    if (main.getTourId() == selectedTourId) {
                        createSpotDetailDialog(this);
                        return true;
                    }
                }
            }

            // The argument order is id first, then type, which is the reverse of how the values
            // were read above.
            mPhotoView.setSelectSpotIdType(lastSelectId, lastSelectType);

            // td is final so the delayed runnable can read it. selectObject is set only when the
            // runnable runs, not at this point.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoMoveToSelectSpot();
                    selectObject = td;
                    if (mNewMapClick != null) {
                        mNewMapClick.show(selectObject);
                    }
                }
            }, 1000);
        }
        return false;
    }

    /**
     * Repeats the lookup in checkSelectSpot without any UI effect. It returns true only when the
     * last selection resolves to cached data whose id is the main tour's id.
     */
    private boolean callFromMainActivity() {
        int lastSelectType = TourDataTool.getLastSelectedSpotType();
        int lastSelectId = TourDataTool.getLastSelectedSpotId();

        int selectedTourId = TourDataTool.getTourDataId(lastSelectType, lastSelectId);
        ITourData app = TourDataTool.getTourDataCacheForId(selectedTourId);
        if (app != null) {
            {
                ITourData main = MyApp.getInstance().getMainTourData("checkSelectSpot");
                if (main != null) {
                    if (main.getTourId() == selectedTourId) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    private void autoMoveToSelectSpot() {
        if (mPhotoView == null) {
            return;
        }
        // Posting defers the pan until the view's queue runs, after any pending layout.
        mPhotoView.post(new Runnable() {
            @Override
            public void run() {
                mPhotoView.autoMoveToSelectSpot();
            }
        });
    }

    /**
     * Plays whatever selectObject holds at call time. When nothing is selected, nothing plays.
     */
    private void markerClick() {
        if (selectObject == null) {
            return;
        }
        ITourData spot = selectObject;
        playObject(spot);
    }

    private void startSceneOrSpotPlaceShow(ITourData td) {
        // A null td is ignored. Otherwise the inherited gotoDetail opens the item.
        if (td == null) {
            return;
        }
        gotoDetail(td);
    }

    /**
     * Registers for the app's package name used as an action, several custom actions and Bluetooth
     * state changes, all handled in mBroadcastReceiver. Registration happens in onCreate and
     * removal in onDestroy, so broadcasts also arrive while the activity is in the background.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TrueVoicePlay");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");
        myIntentFilter.addAction("AmapWifiLocationAction");
        myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
        myIntentFilter.addAction("MODIFY_SPOT_EVENT");
        myIntentFilter.addAction("location_lbs_ready_action");
        myIntentFilter.addAction("Map_Object_Quit_Event");
        myIntentFilter.addAction("Guide_no_network_for_play");
        myIntentFilter.addAction("Guide_no_network_for_data");
        myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
        myIntentFilter.addAction("CitySwitched");
        myIntentFilter.addAction("gps_loc_permission_action");
        myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, final Intent intent) {
            // Broadcasts are ignored while finishing, and so is any intent without an action, so
            // the string comparisons below never see a null action.
            if (BcImageActivity.this.isFinishing())
                return;
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();
            if (action.equals("Tour_Create_Market_Label_Icon")) {
                // Label icon changes go through the debounced redraw. Spot and group icon changes
                // instead schedule an update after 1000 ms, but only when the id extra is present.
                startDelayedUpdatePhotoView();
            } else if (action.equals("Tour_Create_Spot_Market_Icon") || action.equals("Tour_Create_Group_Market_Icon")) {
                int id = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                if (id != -1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPhotoView.update();
                        }
                    }, 1000);
                }
            } else if (action.equals(MyApp.getInstance().getPackageName())) {
                location(false);
            } else if (action.equals("gps_loc_permission_action")) {
                getLocationPermit();
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Bluetooth on and off changes both re-run the beacon start check.
                checkAndstartBeacon();
            } else if (action.equals("WEB_INTERFACE_EVNET")) {
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                if (type == TourWebAppInterface.ACTION_TYPE_ADD_TRACE_POINT) {
                    currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
                    sendMessage(1009);
                }

            } else if (action.equals("AmapWifiLocationAction")) {

                location(false);


            } else if (action.equals("Guide_no_network_for_play")) {

                String gname = intent.getStringExtra("playname");
                int gid = intent.getIntExtra("playid", -1);
                // A missing playid defaults to -1, so no network dialog is shown for it.
                if (gid >= 0) {
                    GuideManager.createOpenNetworkDialog_play(BcImageActivity.this, gname, gid);
                }
            } else if (action.equals("Guide_no_network_for_data")) {

                String gname = intent.getStringExtra("playname");

                // Unlike the play case, the data case shows its dialog even when the playname
                // extra is missing.
                createOpenNetworkDialog_data(gname);

            } else if (action.equals("TrueVoicePlay")) {

                MyApp.getInstance().getTtsService().getTourData();


            } else if (action.equals("TTSErrorQuitAction")) {


            } else if (action.equals("TTSErrorAction")) {

                Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
                //重新初始化前，尝试删除景点
                {
                    // In play mode 1, the tour currently held by the TTS service is removed from
                    // GlobalParam by id before re-initialising, and a successful removal is
                    // logged. reInit runs in every case.
                    int play_mode = TtsService.getInstance().getPlayMode();
                    if (play_mode == 1) {
                        ITourData itd = MyApp.getInstance().getTtsService().getTourData();
                        if (itd != null) {
                            if (GlobalParam.getInstance().removeForId(itd.getTourId())) {
                                MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功 " + itd.getTourName());
                            }
                        }
                    }
                }
                MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");
                MyApp.saveLog("TTSErrorAction and 重新初始化", "logtts.txt");
                TtsService.getInstance().reInit();


            } else if (action.equals("ImageDownAction")) {
                MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
                int id = intent.getIntExtra("ImageDownActionId", -1);
                MyApp.saveLog("id = " + id, "ImageDownAction.log");
                // With an id present, the panel image reloads only when that id matches the
                // current selection. The changed item is then looked up among spots first and sub
                // objects second.
                if (id != -1) {
                    if (selectObject != null) {
                        if (selectObject.getTourId() == id) {
                            mNewMapClick.resetImage(selectObject);

                        }
                    }
                    //根据id找变化的对象
                    ITourData sp = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
                    if (sp == null) {

                        sp = TourDataTool.getSubObjectForId(id);
                    }
                    if (sp != null) {
                        sp.getIconPath();
                    }

                }

            }

        }
    };

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");
        // Request code 2 only sets iReminder to 1 and does not call super. Every other code is
        // passed to the superclass.
        switch (requestCode) {
            case 2: {
                iReminder = 1;
                MyApp.saveLog(" bGpsPermissionSet iReminder = " + iReminder, "beaconstatus.txt");
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

    /**
     * A stamp for the debounced redraw. It changes only when a redraw actually runs.
     */
    private long lastDelayedTimer = 0;

    /**
     * Each call captures the current stamp and compares it 1000 ms later. Calls at 0 and 300 ms,
     * for example, both capture stamp S; at 1000 ms the first still sees S, redraws and sets the
     * stamp to the current time, and at 1300 ms the second sees a changed stamp and skips. A burst
     * of calls therefore yields one redraw.
     */
    public void startDelayedUpdatePhotoView() {
        final long requestedTimer = lastDelayedTimer;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePhotoView(requestedTimer);
            }
        }, 1000);
    }

    public void updatePhotoView(long requestedTimer) {
        if (lastDelayedTimer == requestedTimer) {

            Log.e("PhotoView", "updatePhotoView ok..");
            mPhotoView.invalidate();

            lastDelayedTimer = System.currentTimeMillis();
        } else {
            Log.e("PhotoView", "updatePhotoView  cancle..");
        }
    }

    /**
     * Created on the first call to createSpotDetailDialog and reused through init on later opens.
     */
    DialogPlusSpotDetail dialogPlus = null;

    @Override
    protected void onResume() {
        super.onResume();
        hideProgressBar();
        // The timer is started only once: first after 100 ms, then every 1500 ms. TimerTask runs
        // on the timer's own thread, so it only sends message 1012 and the work happens on the
        // main thread.
        if (timer == null) {
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    sendMessage(1012);
                }
            };
            timer = new Timer();
            timer.schedule(task, 100, 1500);//0.1秒后执行，每1.5秒执行一次
        }
    }

    private void sendMessage(int id) {
        // obtainMessage takes a message from the shared pool rather than allocating a new one.
        // Only what is set before sending.
        Message message = handler.obtainMessage();
        message.what = id;
        handler.sendMessage(message);

    }

    /**
     * A Handler created without a looper binds to the thread that builds this activity, so every
     * case runs on the main thread. All messages are dropped once the activity is finishing.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1009: {
                    addTracePoint();
                    break;
                }
                case 7: {
                    showProgressBar(getResources().getString(R.string.txt_progress_general));
                    break;
                }
                case 8: {
                    hideProgressBar();
                    break;
                }
                // Message 9 closes the progress bar and shows a camera permission notice. This
                // handler is passed to CameraUtil in startCamera.
                case 9: {
                    hideProgressBar();
                    String content = getResources().getString(R.string.txt_permission_setting_for_camera);
                    String title = getResources().getString(R.string.txt_modify_title);
                    MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + title, "camera.log");
                    MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + content, "camera.log");
                    DialogPlusUtil.createMessageDialog(BcImageActivity.this, title, content);
                    break;
                }
                case 3101: {
                    hideProgressBar();
                    String strFootView = getResources().getString(R.string.txt_footstart_note);
                    Toast.makeText(BcImageActivity.this, strFootView, Toast.LENGTH_LONG).show();
                    break;
                }
                // Message 1012 comes from the timer and is skipped in simulator or analog play.
                // While auto play is on, beacon mode with Bluetooth status 0 asks to enable
                // Bluetooth; otherwise processGPS runs with the milliseconds since the last GPS
                // fix. A fix 45000 ms old, for example, passes 45000, which is over the 30 s limit
                // in processGPS.
                case 1012: {
                    MyApp.saveLog(" CHECKGPSORBLUETOOTH called  FenceTool.isBeaconMode()" + FenceTool.isBeaconMode(), "beaconstatus.txt");
                    if (!GuideManager.getInstance().getIsSimulator()) {
                        if (GuideManager.getInstance().getIsAnalogPlay()) {
                            break;
                        }
                        long locationTimer = DateUtil.getMillis() - GlobalParam.getInstance().getLastGpsTimer();
                        if (GlobalParam.getAppAutoPlay() && !GuideManager.getInstance().getIsSimulator()) {

                            if (FenceTool.isBeaconMode()) {
                                MyApp.saveLog(" bluetooth status =  " + BlueToothUtil.blueToothStatus(), "beaconstatus.txt");
                                if (BlueToothUtil.blueToothStatus() == 0) {
                                    BlueToothUtil.enableBlueTooth(BcImageActivity.this);
                                } else {

                                    processGPS(locationTimer);
                                }
                            } else {
                                processGPS(locationTimer);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onSpeakStop() {
        // Stop, resume and error all refresh the guide spot list so it shows the current play
        // state.
        guideSpotListRefresh();
    }

    @Override
    public void onSpeakStart(int type) {
        // Records the played object as a point tag with the playback type first. selectObject then
        // prefers the TTS service's tour data and falls back to the last played object when that
        // is a TourDataBase. If neither exists, selectObject is unchanged and the map timer does
        // not start.
        GlobalParam.getInstance().addPointTagByTourData(AudioPlayBase.getLastPlayObject(), type);
        TourDataBase selctObjectTmp = (TourDataBase) TtsService.getInstance().getTourData();
        if (selctObjectTmp == null) {
            Object lastPlayObject = AudioPlayBase.getLastPlayObject();
            if (lastPlayObject != null && lastPlayObject instanceof TourDataBase) {
                selctObjectTmp = (TourDataBase) lastPlayObject;
            }
            if (selctObjectTmp == null) return;
        }
        selectObject = selctObjectTmp;
        mPhotoView.startMapTimer();
    }

    @Override
    public void onSpeakPause() {
        // A pause marks the speak service inactive. Resume does not set it back here; it only
        // refreshes the list.
        FloatWindowService.setSpeakServiceStatus(false, "onSpeakPause");

    }

    @Override
    public void onSpeakResumed() {
        guideSpotListRefresh();
    }

    @Override
    public void onSpeakProgress(AudioProcessInfo info) {

    }

    @Override
    public void onSpeakError() {
        guideSpotListRefresh();
    }


    /**
     * Opens the main tour detail dialog just below the toolbar, with the toolbar arrow pointing up
     * while the dialog is open and turned back on exit. When no main tour exists, the method logs
     * and returns before the dialog is created or shown.
     */
    public void createSpotDetailDialog(Context context) {
        if (!toolbar.isArrowUp()) {
            toolbar.rotate_arrow();
        }

        ITourData main = MyApp.getInstance().getMainTourData("createSpotDetailDialog");
        if (main == null) {
            MyApp.saveLogAbsolute("createSpotDetailDialog main null", "UncaughtExceptionHandler.txt");
            return;
        }
        if (dialogPlus == null) {
            // The dialog is built once with the main tour. Later calls reuse it and call init
            // instead of building a new one.
            dialogPlus = DialogPlusSpotDetail.getDialogPlusSpotDetail(this, main);
        } else {
            dialogPlus.init();
        }
        // Back presses and outside taps cannot close the dialog, so onDialogPlusBeforeExit is the
        // only shown path that turns the arrow back and dismisses it.
        dialogPlus.setCancelable(false);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setDialogPlusListener(new DialogPlusSpotDetail.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlusSpotDetail dialogPlus) {
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlusSpotDetail dialogPlus) {

            }

            @Override
            public void onDialogPlusBeforeExit(DialogPlusSpotDetail dialogPlus) {
                if (toolbar.isArrowUp()) {
                    toolbar.rotate_arrow();
                }
                dialogPlus.dismiss();
            }

        });

        Window dialogWindow = dialogPlus.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Top gravity together with a y offset equal to the resolved action bar height places the
        // dialog's top edge right under the toolbar.
        lp.y = (int) getToolBarHeight();
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        showDialogPlus();
    }

    public void showDialogPlus() {
        if (dialogPlus != null) {
            dialogPlus.show();
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to its dimension resource and converts it to
     * pixels.
     */
    private float getToolBarHeight() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        return getResources().getDimension(typedValue.resourceId);
    }

    @Override
    public void onCenterToolbarPress(CenterToolbar toolbar) {
        createSpotDetailDialog(this);
    }

    @Override
    public void viewFootEmpty() {
        Message message = handler.obtainMessage();
        message.what = 3101;
        handler.sendMessage(message);
    }

    @Override
    public void showProgress() {
        // Sends message 7 and then sleeps 200 ms on the calling thread. Called on the main thread,
        // the progress bar cannot appear until this method returns.
        handler.sendEmptyMessage(7);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to processBeforeExit. The method returns false for every key and never calls
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            processBeforeExit();
        }
        return false;
    }

    @Override
    public void startCamera() {
        // The speak service is marked active before the camera starts. onActivityResult marks it
        // inactive on cancel and calls startCamera again after a saved photo, so shooting repeats
        // until the user cancels.
        CameraUtil.StartCameraWithPermissionCheck(BcImageActivity.this, handler);
        FloatWindowService.setSpeakServiceStatus(true, "BcImageActivity startCamera()");
    }

    private void myLocationClick() {
        // In the trial app, outside the simulator, only the sales warning is shown.
        if (OtherAppUtil.isTrialApp()) {
            if (!GuideManager.getInstance().getIsSimulator()) {
                createSaleWarning_auto_guider(BcImageActivity.this);
                return;
            }

        }
        Log.v("mylocation", "btn_mylocation called");
        mPhotoView.resetMapTimer();
        // The manual-location flag is set after 200 ms (false when the main scene type is 13, true
        // otherwise) and cleared after 1000 ms, so it stays on for about 800 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                    GuideManager.getInstance().setManualLocation(false);
                } else {
                    GuideManager.getInstance().setManualLocation(true);
                }
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideManager.getInstance().setManualLocation(false);
            }
        }, 1000);
    }

    @Override
    public void processGPS(long locationTimer) {
        if (!OtherAppUtil.isGPSNeeded()) {
            return;
        }
        if (!GeoUtils.gpsIsOpen())//如果gps开关没有开，提醒
        {
            showRequestOpenGPS(R.string.txt_open_gps_text);
        } else {
            ITourData main = MyApp.getInstance().getMainTourData("autoScenePlayMode");
            if (main == null) {
                MyApp.saveLogAbsolute(" BCImageAc processGPS main null", "UncaughtExceptionHandler.txt");
                return;
            }
            boolean isInScene = MyApp.isWithinScene(main);
            MyApp.saveLog(" processGPS isInScene =  " + isInScene, "processGPS.txt");
            hideBottom();
            if (isInScene)//在景区范围内
            {
                MyApp.saveLog(" processGPS locationTimer =  " + locationTimer, "processGPS.txt");
                if (locationTimer > 30 * 1000)//如果30秒没有定位，提醒
                {
                    if (FenceTool.getGuiderMode() == 1) {
                        showGetLocationError(R.string.txt_location_gps_error_beaconmix);
                    } else {
                        showGetLocationError(R.string.txt_location_gps_error);
                    }
                }
            }
        }
    }

    @Override
    public void createFinishStoryDialogCall() {
        mPhotoView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("test", "requestCode = " + requestCode + " resultCode = " + resultCode);
        MyApp.saveLog("requestCode = " + requestCode + " resultCode = " + resultCode, "camera.log");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 102 handles the return from GPS settings. Auto play follows whether GPS is now
            // on, a toast is shown when it is still off, and RefreshAutoPlay updates the button.
            case 102:
                MyApp.saveLog(" gps返回,检查GPS是否打开  " + resultCode, "CheckGpsOpen.log");

                GlobalParam.tourDataUpdate(13);
                if (GeoUtils.gpsIsOpen()) {
                    GuideManager.getInstance().setAppAutoPlay(true, false);
                } else {
                    GuideManager.getInstance().setAppAutoPlay(false, false);
                    Toast.makeText(BcImageActivity.this, getResources().getString(R.string.txt_gps_not_turn_on), Toast.LENGTH_LONG).show();
                }
                RefreshAutoPlay();
                break;
            case 256://请求权限后回调
                MyApp.saveLog("CAMERA_requestPermissions_code called", "camera.log");
                break;
            case CameraUtil.CAMERA_REQUEST_NATIVE:
                if (resultCode == RESULT_CANCELED) {
                    FloatWindowService.setSpeakServiceStatus(false, "BcImageActivity CameraUtil.CAMERA_REQUEST_NATIVE");
                    break;
                } else {
                    String strImgPath = CameraUtil.getCurrentImgPath();
                    File file = new File(strImgPath);
                    // The modification time in milliseconds becomes the saved file's name; a value
                    // of 123456, for example, gives the trace folder path plus 123456.jpg. A
                    // missing file stops before anything is scanned or saved.
                    long fileName = file.lastModified();
                    if (!file.exists()) {
                        break;
                    }
                    MyApp.scanfile(file);
                    String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + fileName + ".jpg";
                    MyApp.saveLog("strSaveImgPath:  " + strSaveImgPath, "camera.log");
                    // The task gets the source path, the target path and the timestamp. It runs
                    // off the main thread, so the success toast can appear before the copy
                    // finishes.
                    new ImageProcessTask().execute(strImgPath, strSaveImgPath, fileName);
                    Toast.makeText(BcImageActivity.this, getResources().getString(R.string.txt_photo_success), Toast.LENGTH_SHORT).show();
                }
                MyApp.saveLog("BTNCAMERA called", "camera.log");
                startCamera();
                break;
            default:
                break;
        }

    }


    @Override
    public void addFootActionCall(TracePoint rs) {
        // A newly added foot trace point triggers a map update.
        mPhotoView.update();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab's tag is either its SpotTypeObject or null for the all tab. Selection here only
        // logs which one was chosen.
        Object obj = tab.getTag();
        if (obj != null && obj instanceof SpotTypeObject) {
            Log.e("zhouxi", "tab:" + ((SpotTypeObject) obj).getTitle());
        } else {
            Log.e("zhouxi", "tab:全部");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPlayedItemPress(int position) {
        // The history tag is resolved to complete tour data, which becomes selectObject and is
        // played from position 0.0f. An unknown position shows a toast instead.
        PointTag tag = ttsPlayedPopupWindow.getPlayedPointTag(position);
        if (tag != null) {
            selectObject = TourDataTool.getCompleteTourDataForId(tag.getTagId());
            MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0f, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
        }
    }

    private void processBeforeExit() {
        // While auto play is on, leaving needs the exit dialog. Otherwise the activity finishes
        // immediately.
        if (GlobalParam.getAppAutoPlay()) {
            createExitDialog();
            return;
        }
        finish();
    }

    private void showSelectSpotLinePopupWindow() {
        int tmp = -1;
        // Moves the last chosen route to index 1, just after the placeholder at 0, and preselects
        // it. [none, A, B, C] with last route C at index 3, for example, becomes [none, C, A, B]
        // with selection 1. An index of 1 or below leaves the order unchanged. Because mRouteList
        // itself is reordered, later positions refer to the new order.
        tmp = getTourLineIndex(mRouteList, lastTourLineName);
        Log.e("routefragment", "****显示路线：" + lastTourLineName + " tmp " + tmp);
        if (tmp > 1) {
            Route route = mRouteList.get(tmp);
            mRouteList.remove(tmp);
            mRouteList.add(1, route);
            selectSpotLinePopupWindow.setData(mRouteList);
            selectSpotLinePopupWindow.setSelection(1);
        }
        commonPopupWindowShow(selectSpotLinePopupWindow, mainLayout);
    }

    @Override
    public void onSpotRouteSelectAndPreview(int position) {
        // The trial app shows the sales warning instead of applying the route.
        if (OtherAppUtil.isTrialApp(this)) {
            createSaleWarning_auto_guider(this);
        } else {
            spotRoute(true, position);
        }
    }

    @Override
    public void onSpotRouteSelect(int position) {
        spotRoute(false, position);
    }

    private void spotRoute(boolean isPreView, int position) {
        setSpotRoute(isPreView, position);
    }


    /**
     * Ignores -1 and out-of-range positions, and choosing the route already recorded as last does
     * nothing. Any other route is recorded as last and checked with RouteCheckRunnable; its id and
     * name are stored and saved in GlobalParam, and its tour ids are passed to the map view.
     * isPreView is only logged.
     */
    private void setSpotRoute(boolean isPreView, int position) {
        Log.e("routefragment", "isPreView " + isPreView + " position " + position);
        if (position == -1 || position >= mRouteList.size()) {
            return;
        }
        int tmp = getTourLineIndex(mRouteList, lastTourLineName);
        if (position == tmp) {
            //代表选择最后一条线路
        } else {
            Route route = mRouteList.get(position);

            lastTourLineName = route.getName();
            RouteCheckRunnable.startTask(route.getId(), route.getName(), route.getTourIdList());
            GlobalParam.getInstance().lastTourLineTourID = route.getId();
            GlobalParam.getInstance().setLastTourLineName(route.getName());
            GlobalParam.getInstance().SaveObjectData();// 记录最后一条路线

            mPhotoView.setRouteIdList(route.getTourIdList());
        }
    }

    /**
     * Both buttons collapse the auto play menu and dismiss the dialog. Only the positive button
     * also opens the sale dialog.
     */
    public void createSaleWarning_auto_guider(final Context context) {
        final DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(context.getString(R.string.txt_dialog_title));
        dialog.setDesc(context.getString(R.string.txt_autoguider_sales));
        dialog.setPositiveButtonText(context.getString(R.string.btn_yes));
        dialog.setNegativeButtonText(context.getString(R.string.btn_cancel));
        dialog.setEditTextStatus(false, "");
        dialog.setClose(false);
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                CreateDialogUtil.createSaleDialog(context);
                popview_autoplay.hasHide();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                popview_autoplay.hasHide();

                dialogPlus.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs when the handler receives message 1009.
     */
    private void addTracePoint(){


    }
}
