/*
 * A shared base activity for the guide map screens that keeps one popup at a time over a dimming
 * shadow, runs the footprint (trace) menu and recording, plays the audio of selected tour objects,
 * and shows dialogs for GPS, network, exit and story start and finish. initCommonView must run
 * before any popup is shown, because view_shadow is created there and used without a null check.
 * Popup state lives in isPopupWindowVisible and visiblePopupWindow, which commonPopupWindowShow
 * sets and onDismiss clears. Footprint buttons flow through Bottom_btn_action into
 * startCameraContinue, and processed photos end in addFootAction, which attaches an action to a
 * point on today's trace line for the current story. The empty methods are hooks that a subclass
 * overrides to react to these steps.
 */
package com.alnora.yndl.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MapViewDetailActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootListV2;
import com.alnora.yndl.bcui.CustomAudioPlayView;
import com.alnora.yndl.bcui.CustomPopView;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.Route;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SpotTypeObject;
import com.alnora.yndl.data.TourDataBase;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.map.utils.GeoUtils;
import com.alnora.yndl.happytour.utils.BlueToothUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.map.popupwindow.GuideSettingPopupwindowBCImage;
import com.alnora.yndl.map.popupwindow.GuiderSpotListPopupWindowNewBCImage;
import com.alnora.yndl.map.popupwindow.MyPopupWindow;
import com.alnora.yndl.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.alnora.yndl.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.alnora.yndl.trace.DialogUtil;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TraceLineActivity;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.ui.NewMapClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnDismissListener so that every popup shown through commonPopupWindowShow reports
 * back to onDismiss, and GuideListener so that a pick in the nearby-spot list arrives at
 * onClickSPOT_LIST_REQUEST.
 */
public class CommonActivity extends BaseAppCompatActivity implements PopupWindow.OnDismissListener, GuiderSpotListPopupWindowNewBCImage.GuideListener {
    /**
     * Holds the object last passed to playObject. It is replaced by the complete tour data when
     * the passed object has children that are not loaded yet.
     */
    protected ITourData selectObject = null;

    /**
     * popview_foot is bound in initFootView. popview_more and popview_autoplay are never assigned
     * in this class, so they must be non-null before mapClickEvent, RefreshAutoPlay or the foot
     * menu runs.
     */
    protected CustomPopView popview_foot, popview_more, popview_location, popview_fixmap, popview_autoplay;
    /**
     * Container for the bottom location-error panel. Every method that touches it checks for null
     * first, so a layout without it just shows no panel.
     */
    protected LinearLayout ll_exception;
    protected LinearLayout ll_arrow;
    protected NewMapClick mNewMapClick;
    /**
     * Static, so once set it applies to every instance for the life of the process, and
     * getLocationPermit then never asks for the permission again.
     */
    static protected boolean bGpsPermissionSet = false;
    /**
     * Static counter that limits the footprint-start toast in createNewStoryDialog to the first
     * story created in the process.
     */
    static protected int iMessageCounter = 0;
    /**
     * When it equals 1, getLocationPermit shows the location settings message and moves it to 2,
     * so the message appears once. Nothing in this class sets it to 1.
     */
    static protected int iReminder = 0;

    //地图组件
    protected CustomAudioPlayView mCustomAudioPlayView;
    /**
     * Stays null until loadCatalogs fills it, so getSpotTypeObjects can return null.
     */
    private List<SpotTypeObject> spotTypeObjects;

    /**
     * -1 means no bottom panel is shown. showGetLocationError sets it to
     * GuideManager.BOTTOM_LAYOUT_GET_LOCATION, and hideBottom resets it.
     */
    protected int bottomLayoutType = -1;

    private View view_shadow;                               // 阴影视图

    public GuideSettingPopupwindowBCImage guideSettingPopupwindow;      // 设置弹出窗口
    public TTSPlayedPopupWindowBCImage ttsPlayedPopupWindow;            // 播放历史弹出窗口
    public SelectSpotLinePopupWindowBCImage selectSpotLinePopupWindow;
    public GuiderSpotListPopupWindowNewBCImage guiderSpotListPopupWindow;
    /**
     * Always changed together with isPopupWindowVisible. Both are set in commonPopupWindowShow and
     * cleared in onDismiss, which keeps at most one popup open at a time.
     */
    private MyPopupWindow visiblePopupWindow;               // 当前显示的弹出窗口
    public boolean isPopupWindowVisible = false;            // 弹出窗口是否已经显示

    /**
     * Created on first use in showProgressBar and reused afterwards. hideProgressBar only hides
     * it.
     */
    protected ProgressDialog progressDialog = null;

    /**
     * Route name restored from the saved bundle. getTourLineIndex matches list entries against
     * this field.
     */
    protected String lastTourLineName = "";
    /**
     * When filled, index 0 is a placeholder "no route" entry and the tour data's own routes follow
     * it.
     */
    protected List<Route> mRouteList = new ArrayList<>();

    protected long currentTracePointId = 0;

    /**
     * 程序初始化统一插入的内容
     *
     * @param savedInstanceState
     */
    public void initBundleParam(Bundle savedInstanceState) {

        // Reset first, so a call with no usable RouteObject leaves an empty name and an empty list
        // rather than values from an earlier call.
        lastTourLineName = "";
        mRouteList.clear();

        //获取参数
        if (savedInstanceState != null) {
            // The route is read from the bundle under the key "routeobject". If that value is not
            // a RouteObject, the cast below throws.
            Serializable serializable = savedInstanceState.getSerializable("routeobject");
            if (serializable != null) {
                RouteObject routeObject = (RouteObject) serializable;
                if (routeObject != null) {
                    // The parent type and id are mapped to a tour data id. That id, the route name
                    // and the last selected spot (with a label built from the name) are all stored
                    // globally.
                    int tourDataId = TourDataTool.getTourDataId(routeObject.getParentType(), routeObject.getParentId());
                    GlobalParam.getInstance().lastTourLineTourID = tourDataId;
                    GlobalParam.getInstance().setLastTourLineName(routeObject.getName());
                    TourDataTool.setLast_select_spot(routeObject.getParentId(), routeObject.getParentType(), "手动选择路线" + routeObject.getName());
                    lastTourLineName = routeObject.getName();

                    // Looks the id up only in TourDataTool.allSpotCacheList. If it is not cached,
                    // or has no routes, mRouteList stays empty even though the global values above
                    // were already updated.
                    ITourData iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourDataId);
                    if (iTourData != null) {
                        List<Route> routeList = iTourData.getRouteList();
                        if (routeList != null) {
                            // The placeholder shifts every route by one. Example: routes [A, B]
                            // become mRouteList [no-route, A, B], so route B sits at index 2 here
                            // but index 1 in getRouteList.
                            Route route = new Route();
                            route.setName(getString(R.string.txt_no_route_line));
                            mRouteList.add(0, route);

                            mRouteList.addAll(routeList);
                        }
                    }
                }
            }

        }
    }

    /**
     * 初始化通用的界面
     */
    public void initCommonView() {

        // Searches the layout's root view, the first child of android.R.id.content, for a
        // RelativeLayout. The layout must contain one, because the result is used without a null
        // check.
        RelativeLayout rootRelativeLayout = getFirstRelativeLayout((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

        view_shadow = new View(rootRelativeLayout.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view_shadow.setLayoutParams(layoutParams);
        // Black at alpha 0x7f (127 of 255), so the content behind shows through dimmed.
        view_shadow.setBackgroundColor(Color.parseColor("#7f000000"));
        // Kept hidden until commonPopupWindowShow makes it visible, and onDismiss hides it again.
        view_shadow.setVisibility(View.GONE);
        rootRelativeLayout.addView(view_shadow);
        // Added last and brought to the front so the shadow covers every other child of that
        // RelativeLayout.
        view_shadow.bringToFront();

        view_shadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onViewShadowTouched();
                // Returning false leaves the touch unconsumed. Any touch on the shadow dismisses
                // the open popup through onViewShadowTouched.
                return false;
            }
        });

    }

    /*
    * 地图弹出菜单
    * */
    protected void mapClickEvent() {
        // Posted to the view's queue, so the three menus collapse after the current UI work
        // finishes. popview_more, popview_foot and popview_autoplay must all be set.
        popview_more.post(new Runnable() {
            @Override
            public void run() {
                popview_more.hasHide();
                popview_foot.hasHide();
                popview_autoplay.hasHide();
            }
        });
    }

    protected void initAudioPlayView() {

        // The layout must contain R.id.audioPlayView. OpenCustomAudioPlayView and
        // CloseCustomAudioPlayView use the field without a null check, so this must run first.
        mCustomAudioPlayView = (CustomAudioPlayView) findViewById(R.id.audioPlayView);
        mCustomAudioPlayView.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                // Tab id 4096 is only logged, and every other id is ignored.
                if (id == 4096) {
                    Log.e("BcImageActivity", "点击关闭");
                }
            }
        });

        mCustomAudioPlayView.setCustomAudioPlayViewListener(new CustomAudioPlayView.CustomAudioPlayViewListener() {
            @Override
            public boolean canShowView() {
                // Visibility is handed to canShowViewAudioPlay so that a subclass can block the
                // player. Complex (child) content is always allowed.
                return canShowViewAudioPlay();
            }

            @Override
            public boolean canShowComplex() {
                return true;
            }

        });
    }

    //子类覆盖决定是否显示（如果在运行中不能显示，则返回false）
    protected boolean canShowViewAudioPlay() {
        return true;
    }

    /**
     * 查找视图树的第一个RelativeLayout
     *
     * @param root 父视图
     * @return 找到的RelativeLayout
     */
    private RelativeLayout getFirstRelativeLayout(ViewGroup root) {
        // Depth-first search. The root itself is only the fallback: a RelativeLayout found among
        // its children or deeper replaces it. Example: a RelativeLayout root whose LinearLayout
        // child holds RelativeLayout X returns X, not the root.
        RelativeLayout ret = null;
        if (root != null) {
            if (root instanceof RelativeLayout) {
                ret = (RelativeLayout) root;
            }
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = root.getChildAt(i);
                if (child instanceof RelativeLayout) {
                    ret = (RelativeLayout) child;
                    break;
                } else if (child instanceof ViewGroup) {
                    RelativeLayout found = getFirstRelativeLayout((ViewGroup) child);
                    if (found != null) {
                        ret = found;
                        break;
                    }
                }
            }

        }
        return ret;
    }

    /**
     * 显示弹出窗口(通用)
     *
     * @param commonPopupWindow 将要显示的弹出窗口
     */
    public void commonPopupWindowShow(MyPopupWindow commonPopupWindow, View view) {
        // While any popup is open, a request for another one is ignored, so callers must dismiss
        // the open one first. A null window is also ignored.
        if (isPopupWindowVisible || commonPopupWindow == null) {
            return;
        }
        // Registering this activity is what brings onDismiss back. Without it,
        // isPopupWindowVisible would stay true and block every later popup.
        commonPopupWindow.setOnDismissListener(this);
        // 设置阴影视图显示
        view_shadow.setVisibility(View.VISIBLE);
        // The pressed view is passed to the window before show(), so the window already has it
        // when it is displayed.
        commonPopupWindow.setPressView(view);
        commonPopupWindow.show();
        isPopupWindowVisible = true;
        visiblePopupWindow = commonPopupWindow;
    }

    /**
     * 隐藏弹出窗口(通用隐藏)
     */
    private void commonPopupWindowHide () {
        if (isPopupWindowVisible && visiblePopupWindow != null) {
            // Only dismisses the window. The shadow and flags are reset in onDismiss, which the
            // window calls back.
            visiblePopupWindow.dismiss();
        }
    }

    /**
     * 遮罩视图点击事件
     */
    private void onViewShadowTouched () {
        if (isPopupWindowVisible) {
            commonPopupWindowHide();
        }
    }

    /* * 统一处理弹出窗口消失时周边视图的变化
    */
    @Override
    public void onDismiss() {
        // 隐藏阴影视图
        view_shadow.setVisibility(View.GONE);
        // Clearing both fields here lets commonPopupWindowShow accept the next popup.
        isPopupWindowVisible = false;
        visiblePopupWindow = null;
    }

    /**
     * 刷新附近景点列表
     */
    public void guideSpotListRefresh() {
        // Does nothing until onGuideSpotList has created the list window.
        if (guiderSpotListPopupWindow != null) {
            guiderSpotListPopupWindow.listRefresh();
        }
    }

    /**
     * 显示附近景点列表弹出窗口
     *
     * @param view 按钮点击视图
     */
    public void onGuideSpotList(View view, GuiderSpotListPopupWindowNewBCImage.GuideListener listener) {
        // The window is built once and then reused. Only the listener from the first call is kept,
        // and listeners passed later are ignored.
        if (guiderSpotListPopupWindow == null) {
            guiderSpotListPopupWindow = new GuiderSpotListPopupWindowNewBCImage(this);
            if (guiderSpotListPopupWindow != null) {
                guiderSpotListPopupWindow.setListener(listener);
            }
        }

        commonPopupWindowShow(guiderSpotListPopupWindow, view);
    }

    /**
     * 点击了设置按钮，弹出设置窗口
     *
     * @param view 点击的视图
     */
    public void onSettingsButtonPress (View view, PopupWindow.OnDismissListener listener) {
        // Acts as a toggle: if any popup is open, even a different one, this press only closes it.
        if (isPopupWindowVisible) {
            commonPopupWindowHide();
        } else {
            if (guideSettingPopupwindow == null) {
                guideSettingPopupwindow = new GuideSettingPopupwindowBCImage(this);
            }
            // Unlike the other popups, the hide listener is replaced on every press, so the latest
            // caller's listener is the one that receives the hide.
            guideSettingPopupwindow.setOnHideListener(listener);
            commonPopupWindowShow(guideSettingPopupwindow, view);
        }
    }

    /**
     * 点击了播放历史按钮，弹出播放历史界面
     *
     * @param view 点击的视图
     */
    public void onGuidePlayHistoryPress (boolean bGuideMode, View view, TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener listener) {
        // Built once with the first call's view, mode and listener. Values passed in later calls
        // do not reach the existing window.
        if (ttsPlayedPopupWindow == null) {
            ttsPlayedPopupWindow = new TTSPlayedPopupWindowBCImage(view, bGuideMode);

            ttsPlayedPopupWindow.setOnPlayedItemPressListener(listener);
        }

        commonPopupWindowShow(ttsPlayedPopupWindow, view);
    }

    /**
     * 初始化多条路线选择列表弹窗
     * @param routeList Route列表
     * @param bGuideMode 是否显示演示
     */
    public void initAndShowSelectedRouteList(List<Route> routeList, boolean bGuideMode, SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener listener, View view) {

        // A new window is built on every call, filled with routeList and set to select row 0. This
        // method does not show it or pass it to commonPopupWindowShow.
        selectSpotLinePopupWindow = new SelectSpotLinePopupWindowBCImage(view);
        selectSpotLinePopupWindow.setShowDemo(bGuideMode);
        selectSpotLinePopupWindow.setOnSpotRouteSelectedListener(listener);
        selectSpotLinePopupWindow.setData(routeList);
        selectSpotLinePopupWindow.setSelection(0);
    }

    /**
     * 导览过程中创建退出Dialog
     */
    public void createExitDialog() {

        DialogUtil.createExitDialog(this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // The positive button logs, closes the dialog, and then finishes this activity.
                MyApp.saveLog("createExitDialog() setEnterGuideUI(false)", "bSpeakServiceStart.log");

                dialogPlus.dismiss();
                finish();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
    }

    /**
     * 在模拟器模式下，不允许点击播放音频
     *
     * @return true means on simulator, otherwise false
     */
    public boolean checkIsSimulato () {
        // Returns true only when the app runs as a simulator and the guide UI has been entered. In
        // that case the no-play dialog is shown as a side effect.
        final boolean simulator = GuideManager.getInstance().getIsSimulator();
        if (simulator && GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            return true;
        }
        return false;
    }

    /**
     * 导览界面下，点击播放条后弹出音频窗口
     */
    public void OpenCustomAudioPlayView() {
        // Opens the player menu only while media is playing. Posting it runs the call on the
        // view's queue.
        if (MyApp.isNowMediaPlaying()) {
            mCustomAudioPlayView.post(new Runnable() {
                @Override
                public void run() {
                    mCustomAudioPlayView.showMenu();
                }
            });
        }
    }

    /**
     * 导览界面下，点击其他按钮弹出音频关闭按钮
     */
    public void CloseCustomAudioPlayView() {
        // Hides the menu only when getWindowStatus reports true, so a call with the menu closed
        // does nothing.
        if (mCustomAudioPlayView.getWindowStatus()) {
            mCustomAudioPlayView.post(new Runnable() {
                @Override
                public void run() {
                    mCustomAudioPlayView.hideMenu();
                }
            });
        }
    }

    /**
     * 调用 addFootAction() 真实的处理
     *
     * @param action 足迹动作
     */
    protected synchronized void addFootAction(TraceAction action) {
        // The method is synchronized on the activity, so calls from ImageProcessTask in the
        // background and from the UI run one at a time. A null action is dropped.
        if (action == null) {
            return;
        }

        //注意 此处的traceline 如果来自缓存读取，则一定要有相应的同步处理
        String strStoryName = GlobalParam.getCurrentStory();
        // The action goes onto today's trace line for the current story. If there is none, the
        // action is logged and discarded, and nothing is saved.
        TraceLine traceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strStoryName);
        if (traceLine == null) {
            MyApp.saveLog("NewGuidMapActivity_SdkMapNew  addFootAction() 没有当前traceline ？？？？？？？？？？？？？？？？？ ", "trace.txt");
            return;
        }

        GlobalParam param = GlobalParam.getInstance();

        TracePoint curTracePoint = null;

        //先用上次点替换新点
        GeoCoordinate reGeoCoordinate = GlobalParam.getLastCoord();
        // A fresh point is made only when the last coordinate's accuracy value is at most
        // TracePointFilter.gpsAcValueGood (smaller means more accurate). The point is saved and
        // appended while the line is locked.
        if (reGeoCoordinate != null && reGeoCoordinate.getAccuracy() <= TracePointFilter.gpsAcValueGood) {
            curTracePoint = new TracePoint(action.getTimeStamp(), reGeoCoordinate.getLatitude(), reGeoCoordinate.getLongitude(), reGeoCoordinate.getAccuracy(), 0.01212);

            action.setLat(curTracePoint.getLatitude());
            action.setLng(curTracePoint.getLongitude());

            //每次增加动作同步处理
            synchronized (traceLine) {
                traceLine.savePointData(curTracePoint);
                traceLine.pointList.add(curTracePoint);
            }
        }
        //精度不够，用之前记录的最新点替换新点
        else {
            // When the fix is poor, the line's latest point at this time stamp is reused. A new
            // point is created only when the line yields none.
            curTracePoint = traceLine.getNewLastTracePoint(action.getTimeStamp());

            if (curTracePoint == null) {
                //列表为空 添加进 pointlist  saveTracePoint
                if (reGeoCoordinate != null) { //有坐标，直接使用
                    curTracePoint = new TracePoint(action.getTimeStamp(), reGeoCoordinate.getLatitude(), reGeoCoordinate.getLongitude(), reGeoCoordinate.getAccuracy(), 0.01212);
                } else {
                    //新点
                    if (Math.abs(param.getLastLat()) < 0.01 || Math.abs(param.getLastLng()) < 0.01) {
                        //查找最新的点也没有
                        return;
                    } else {
                        //简单模拟精度
                        curTracePoint = new TracePoint(action.getTimeStamp(), param.getLastLat(), param.getLastLng(), param.getLastAccuracy(), 0.01212);
                    }
                }

                //每次增加动作同步处理
                synchronized (traceLine) {
                    traceLine.savePointData(curTracePoint);
                    traceLine.pointList.add(curTracePoint);
                    // Only a point created in this fallback is used to reset the filter's point
                    // array. The good-accuracy branch above does not reset it.
                    TracePointFilter.resetTPArray(curTracePoint);
                }

            }

            // The action always takes the coordinates of the point it ends up attached to, whether
            // that point was reused or newly made.
            action.setLat(curTracePoint.getLatitude());
            action.setLng(curTracePoint.getLongitude());
        }

        //核心动作
        curTracePoint.AddTraceAction(action);

        //更新引用
        traceLine.updateAction(action);

        traceLine.actionList.add(action);

        //文件保存
        traceLine.saveActionData(curTracePoint.getTimeStamp(), action);

        // Hook for subclasses. It receives the point the action was attached to.
        addFootActionCall(curTracePoint);
    }

    //复写
    protected void addFootActionCall(TracePoint curTracePoint) {
    }

    /**
     * 导览过程中创建完成Dialog
     */
    public void createFinishStoryDialog() {

        DialogPlus dialogPlus = new DialogPlus(this);
        // Outside touches cannot close the dialog, so the story ends only through one of its two
        // buttons.
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getString(R.string.txt_finish_story_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        // The text input is hidden, because this is a yes/cancel confirmation.
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {

                // The current story is cleared before the hook runs, so
                // createFinishStoryDialogCall sees the story already ended.
                GlobalParam.clearCurrentStory();
                MyApp.saveLog("createFinishStoryDialog clearMapTraceLine ", "atrace.log");
                createFinishStoryDialogCall();

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    protected void createFinishStoryDialogCall() {
    }

    public void checkAndstartBeacon() {

        MyApp.saveLog("checkAndstartBeacon() called", "beaconstatus.txt");
        // Starts the beacon only in beacon mode and when blueToothStatus returns 1. Otherwise it
        // only writes the log line.
        if (FenceTool.isBeaconMode() && (BlueToothUtil.blueToothStatus() == 1)) {
            FloatWindowService.startBeacon();
        }
    }

    /**
     * 导览过程中创建新足迹Dialog
     */
    public void createNewStoryDialog() {
        DialogUtil.createNewStoryDialog(this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                String strTitle = dialogPlus.getInput().getText().toString();
                // An empty title shows a toast and leaves the dialog open so the user can type
                // one.
                if (strTitle.equals("")) {
                    Toast.makeText(CommonActivity.this, getResources().getString(R.string.txt_title_empty),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Creates today's trace line with the given title. Its md5 name becomes the
                    // current story, which addFootAction and the foot menu read.
                    TraceLine curTraceLine = DefinitionAdv.createTraceLineForToday(strTitle, true);
                    final String curGuideTraceLineName = curTraceLine.getTraceLineMd5();

                    // 设置当前的路线信息
                    GlobalParam.setCurrentStory(curGuideTraceLineName);
                    //重置哪段轨迹保留
                    TracePointFilter.reset();

                    MyApp.saveLog("createNewStoryDialog startMapTraceLine 1 ", "atrace.log");

                    // The creation date is recorded and the subclass hook is called only when
                    // GlobalParam.isFootLineOk() returns false.
                    if (!GlobalParam.isFootLineOk()) {

                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 2 ", "atrace.log");

                        //记录最后一次创建足迹的时间
                        GlobalParam.setLastFootDate();

                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 3", "atrace.log");

                        createNewStoryDialogCall();

                        MyApp.saveLog("createNewStoryDialog startMapTraceLine 4", "atrace.log");
                    }

                    // The static counter limits this hint toast to the first story created in the
                    // process.
                    if (iMessageCounter == 0) {
                        Toast.makeText(
                                CommonActivity.this,
                                getResources().getString(
                                        R.string.txt_footstart_note_3),
                                Toast.LENGTH_LONG).show();

                        iMessageCounter++;
                    }

                    dialogPlus.dismiss();

                    // Triggers the foot menu's main click after the dialog closes, so popview_foot
                    // must be set.
                    popview_foot.mainClick();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });

    }

    public void createNewStoryDialogCall() {
    }

    /**
     * Reused across calls, so each call reconfigures the same dialog instead of building a new
     * one.
     */
    DialogPlus dialogPlusOpenNetworkDialog_data = null;

    /*
    * 导览模式挂失，没有网络，不能播放音频
    * */
    public void createOpenNetworkDialog_data(String name) {
        // Once the user ticks "no remind" and declines, this warning never appears again.
        if (GuideManager.getInstance().getNoNetworkWarning_data()) {
            return;
        }

        // The same spot name twice in a row shows nothing. Example: calls for "A", "A", "B" show
        // the dialog for "A" and "B" only. The name is recorded before the dialog is built.
        if (GuideManager.getInstance().getLastSpotName().equals(name)) {
            return;
        }

        GuideManager.getInstance().setLastSpotName(name);

        if (dialogPlusOpenNetworkDialog_data == null) {
            dialogPlusOpenNetworkDialog_data = new DialogPlus(this);
        }
        dialogPlusOpenNetworkDialog_data.setCanceledOnTouchOutside(false);

        String strTitle = getResources().getString(R.string.txt_autoplay_title);
        dialogPlusOpenNetworkDialog_data.setTitleText(strTitle);

        // The spot name is inserted into the localized message format.
        String strContent = String.format(getResources().getString(R.string.msg_no_network_for_spot_data), name);

        dialogPlusOpenNetworkDialog_data.setDesc(strContent);
        dialogPlusOpenNetworkDialog_data.setPositiveButtonText(getString(R.string.txt_open_network));
        dialogPlusOpenNetworkDialog_data.setNegativeButtonText(getString(R.string.txt_no_need));
        dialogPlusOpenNetworkDialog_data.setEditTextStatus(false, "");

        dialogPlusOpenNetworkDialog_data.setClose(false);
        String str = getString(R.string.no_remind);
        dialogPlusOpenNetworkDialog_data.setCheckText(str, false);

        dialogPlusOpenNetworkDialog_data.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {

                Intent intent;
                // On API levels above 10 this opens the general settings screen. At level 10 and
                // below it opens the wireless settings component by class name.
                if (Build.VERSION.SDK_INT > 10) {
                    // api version 大于 10
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                } else {
                    // api version 10 及以下
                    intent = new Intent();
                    intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");

                }
                startActivity(intent);

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {

                // The "no remind" checkbox only takes effect through the negative button, so
                // opening settings does not mute later warnings.
                if (dialogPlus.getCheck().isChecked()) {
                    GuideManager.getInstance().setNoNetworkWarning_data(true);
                }
                dialogPlus.dismiss();
            }
        });

        dialogPlusOpenNetworkDialog_data.show();

    }

    /*
    * 自动播放
    * */
    public void RefreshAutoPlay() {
        // The button icon follows GlobalParam's auto-play flag, so callers run this after they
        // change that flag.
        if (GlobalParam.getAppAutoPlay()) {
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_play);
        } else {
            popview_autoplay.setMainViewId(R.drawable.guide_autoplay_pause);
        }
    }

    /**
     * 请求打开GPS定位功能
     *
     * @param messageId string id
     */
    public void showRequestOpenGPS(int messageId) {
        createSetGpsDialog();
    }

    /**
     * Blocks a second GPS dialog from stacking up. It is true from creation until either button is
     * pressed.
     */
    boolean gpsDialogOn = false;

    /**
     * 导览过程中创建设置打开GPS对话框
     */
    public void createSetGpsDialog() {
        if (gpsDialogOn) {
            return;
        }

        // Auto-play is switched off and the icon refreshed before the dialog appears. Dismissing
        // the dialog does not turn auto-play back on.
        GuideManager.getInstance().setAppAutoPlay(false, false);
        RefreshAutoPlay();

        DialogUtil.createSetGpsDialog(this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // 转到手机设置界面，用户设置GPS
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the location source settings with request code 102, so the activity
                // receives the result when the user returns.
                startActivityForResult(intent, 102); // 设置完成后返回到原来的界面

                GlobalParam.tourDataUpdate(3);

                dialogPlus.dismiss();
                gpsDialogOn = false;
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                GuideManager.getInstance().setAppAutoPlay(false, false);
                RefreshAutoPlay();
                dialogPlus.dismiss();
                gpsDialogOn = false;
            }
        });
        gpsDialogOn = true;
    }

    /**
     * 显示进度条
     *
     * @param strText 要显示的信息
     */
    public void showProgressBar(String strText) {
        // Only the first call builds the dialog. Later calls change the message and show the same
        // instance again.
        if (progressDialog == null) {
            Log.e("zhouxi", "progressDialog createing strText=" + strText);
            progressDialog = new ProgressDialog(CommonActivity.this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Because the dialog is not cancelable, back would otherwise do nothing. Here
                    // back finishes the whole activity and consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        Log.e("zhouxi", "progressDialog show called 1");
        progressDialog.setMessage(strText);
        Log.e("zhouxi", "progressDialog show called 2");
        progressDialog.show();
        Log.e("zhouxi", "progressDialog show called 3");
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressBar() {
        Log.e("zhouxi", "progressDialog hide called ");
        if (progressDialog != null) {
            // Uses hide rather than dismiss, so showProgressBar can show the same dialog again
            // later.
            progressDialog.hide();
        }
    }

    public void getLocationPermit() {
        MyApp.saveLog(" bGpsPermissionSet called initial ", "beaconstatus.txt");

        int iStatus = ContextCompat.checkSelfPermission(CommonActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        MyApp.saveLog(" bGpsPermissionSet called  iStatus=" + iStatus, "beaconstatus.txt");
        MyApp.saveLog(" bGpsPermissionSet called  bGpsPermissionSet=" + bGpsPermissionSet, "beaconstatus.txt");

        // The permission is requested at most once per process, because the flag is static and set
        // before the request.
        if (!bGpsPermissionSet) {
            // 信标模式但是蓝牙没有打开，那么不要提示->这样不引发定位权限申请
            if (FenceTool.isBeaconMode() && (BlueToothUtil.blueToothStatus() == 0)) {
                return;
            }

            if (!GeoUtils.gpsIsOpen()) {
                return;
            }

            // Set whether or not the permission is granted, so a denied request is not repeated.
            bGpsPermissionSet = true;

            if (iStatus != PackageManager.PERMISSION_GRANTED) {
                MyApp.saveLog(" bGpsPermissionSet called  inside ", "beaconstatus.txt");
                // Asks for fine location with request code 2 only when it is not granted yet.
                ActivityCompat.requestPermissions(CommonActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
            }
        }

        // Runs even after the one-time request above. With iReminder at 1 it shows the settings
        // message and moves to 2, so the message appears once.
        if (iReminder == 1) {
            String strContent = String.format(
                    getResources().getString(R.string.txt_permission_setting_for_location),
                    getResources().getString(R.string.app_name));
            String strTitle = getResources().getString(R.string.txt_modify_title);

            MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" + strTitle, "camera.log");
            MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + strContent, "camera.log");

            DialogPlusUtil.createMessageDialog(CommonActivity.this, strTitle, strContent);
            iReminder = 2;
            return;
        }
    }

    public void showGetLocationError(final int stringId) {
        // Resolves the string resource and uses the String overload.
        showGetLocationError(getString(stringId));
    }

    /**
     * 自动定位失败
     */
    public void showGetLocationError(String message) {

        // Without a container the error is not shown, and bottomLayoutType is left unchanged.
        if (ll_exception != null) {

            // The old panel is removed first, so repeated errors replace each other instead of
            // stacking.
            ll_exception.removeAllViews();

            bottomLayoutType = GuideManager.BOTTOM_LAYOUT_GET_LOCATION;
            View exception_layout = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);

            RelativeLayout relativeLayout = (RelativeLayout) exception_layout.findViewById(R.id.rl_gpserror_bg);
            TextView tvGpsError = (TextView) exception_layout.findViewById(R.id.tv_gpserror);
            tvGpsError.setText(message);
            Button btn = (Button) exception_layout.findViewById(R.id.btn_setgps);
            // The set-GPS button is removed from the inflated layout, so this panel only shows the
            // message.
            relativeLayout.removeView(btn);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvGpsError.getLayoutParams();
            // Adds 16dp side margins so the centered text does not touch the screen edges.
            params.setMargins(ImageTools.dp2Px(16), 0, ImageTools.dp2Px(16), 0);
            tvGpsError.setLayoutParams(params);

            tvGpsError.setGravity(Gravity.CENTER);
            ll_exception.addView(exception_layout);
        }
    }

    /*
       * 隐藏 定位失败 面板
       * */
    protected void hideBottom() {
        if (ll_exception != null) {
            try {
                ll_exception.removeAllViews();
                // Resets the panel type to -1 to match the now empty container.
                bottomLayoutType = -1;
            } catch (Exception e) {
            }
        }
    }

    protected int getTourLineIndex(List<Route> list, String name) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Compares against the field lastTourLineName, ignoring case, and returns the
                // first match or -1 for a null list or no match. Example: [no-route, "East",
                // "West"] with "west" returns 2.
                if (list.get(i).getName().equalsIgnoreCase(lastTourLineName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /*
    * Activity 倒计时闪烁逻辑处理
    * */
    protected void processGPS(long seconds) {
        // Apps that do not need GPS never get these warnings.
        if (!OtherAppUtil.isGPSNeeded())
            //APP不需要GPS则不显示 失败的提示
            return;

        // With GPS off, only the open-GPS dialog is shown, and createSetGpsDialog keeps it from
        // being stacked.
        if (!GeoUtils.gpsIsOpen()) {

            //没有打开gps 直接提示失败
            showRequestOpenGPS(R.string.txt_open_gps_text);
        } else {
            // With GPS on, the panel is cleared on every call. It returns only once the value
            // passes 30 * 1000: 30000 shows nothing, 30001 shows the error.
            hideBottom();
            //显示失败
            if (seconds > 30 * 1000) {
                // The error appears only in walk mode. Guider mode 1 selects the beacon-mix
                // message and any other mode the plain GPS message.
                if (GlobalParam.isWalkMode()) {
                    if (FenceTool.getGuiderMode() == 1) {
                        showGetLocationError(R.string.txt_location_gps_error_beaconmix);
                    } else {
                        showGetLocationError(R.string.txt_location_gps_error);
                    }
                }
            }

        }
    }

    /**
     * 打开景点详情界面
     *
     * @param data 景点数据
     */
    public void gotoDetail(ITourData data) {
        // The detail activity class is resolved through ApplyConfigClass, so the screen can be
        // replaced by configuration. thumb_id is always -1 here.
        Intent intent = new Intent(this, ApplyConfigClass.getTrueClassWithConfig(MapViewDetailActivity.class));
        intent.putExtra("id", data.getId());
        intent.putExtra("type", data.getTourType());
        intent.putExtra("thumb_id", -1);
        intent.putExtra("name", data.getTourName());
        intent.putExtra("name_en", data.getTourNameEn());
        startActivity(intent);
    }

    @Override
    public void onClickSPOT_LIST_REQUEST(ITourData data) {
        // Complete data is loaded first. On success it is played, and on failure only a toast is
        // shown.
        TourDataTool.loadCompleteTourDataForId(data.getId(), data.getTourType(), new TourDataTool.onTourDataLoadListener() {
            @Override
            public void Success(ITourData tourData) {
                playObject(tourData);
            }

            @Override
            public void Failure() {
                Toast.makeText(CommonActivity.this, getResources().getString(R.string.load_tourdata_failure),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 播放景点音频
     *
     * @param selectObject 选中的景点
     */
    public void playObject(ITourData selectObject) {
        // A null object is ignored, and selectObject keeps its old value.
        if (selectObject == null) {
            return;
        }
        this.selectObject = selectObject;

        //有子景点但尚未加载，取完整数据
        if (selectObject.getComplexNum() > 0 && selectObject.getComplexList() == null) {
            ITourData completeTourData = TourDataTool.getCompleteTourDataForId(selectObject.getTourId());
            if (completeTourData != null) {
                this.selectObject = completeTourData;
                selectObject = completeTourData;
            }
        }

        if (selectObject instanceof SpotPlace) {
            MyApp.saveLog("markerClick() in SpotPlace ", "markerClick.log");
            SpotPlace spotPlace = (SpotPlace) selectObject;
            // A SpotPlace plays only when its data type is below 100 or its score is at least
            // 100.0. Example: type 120 with score 80 plays nothing.
            if (spotPlace.getTourDataType() < 100 || spotPlace.getTourScore() >= 100.0) {
                // Any current speech is paused before the new audio starts.
                if (MyApp.isNowMediaPlaying()) {
                    MyApp.getInstance().getTtsService().pauseSpeak();
                }
                AudioPlayUtil.audioPassChecked_with_tts(this, selectObject, 0, 0);
            }
        } else {
            MyApp.saveLog("markerClick() in others ", "markerClick.log");
            if (MyApp.isNowMediaPlaying()) {
                MyApp.getInstance().getTtsService().pauseSpeak();
            }
            AudioPlayUtil.audioPassChecked_with_tts(this, selectObject, 0, 0);
        }
    }

    public void initFootView() {
        // The margin is 5dp despite its name. Sub buttons are spaced 50dp plus that margin apart.
        int margin_4 = DensityUtil.dip2px(this, 5);
        int space = DensityUtil.dip2px(this, 50) + margin_4;

        popview_foot = (CustomPopView) findViewById(R.id.popview_foot);

        //如果是故事模式，则显示
        if (ConfigReader.isShowMapBtnTripStory()) {
            popview_foot.setSpace(space);
            popview_foot.setHorizontal(true);
            popview_foot.setMainViewId(R.drawable.guide_foot);
            popview_foot.addImageView(R.drawable.guide_foot_stop);
            popview_foot.addImageView(R.drawable.guide_foot_view);
            popview_foot.addImageView(R.drawable.guide_foot_camera);
            popview_foot.addImageView(R.drawable.guide_show_foot);
            RelativeLayout.LayoutParams footParams = (RelativeLayout.LayoutParams) popview_foot.getLayoutParams();
            footParams.setMargins(0, 0, margin_4, margin_4);

            popview_foot.setOnTabClickListener(new MyApp.OnTabClickListener() {
                @Override
                public void onTabClick(int id) {
                    switch (id) {
                        // Tab ids 1000 and 1001 are the main button's open and close. The other
                        // cases use the drawable ids added above as their tab ids.
                        case 1000: //main 弹出
                            // In simulator guide mode the sub buttons are hidden and the menu
                            // collapsed, so no footprint action can start.
                            if (checkIsSimulato()) {
                                Log.e("BcImageActivity", "返回隐藏足迹菜单");
                                popview_foot.hideImage(R.drawable.guide_foot_camera);
                                popview_foot.hideImage(R.drawable.guide_foot_view);
                                popview_foot.hideImage(R.drawable.guide_foot_stop);
                                popview_foot.hideImage(R.drawable.guide_show_foot);
                                popview_foot.hasHide();
                                break;
                            }

                            CloseCustomAudioPlayView();

                            Log.e("BcImageActivity", "点击足迹弹出");

                            // Opening this menu collapses the other two and closes the audio
                            // player menu.
                            popview_foot.changeMainImage(R.drawable.guide_foot_close);
                            popview_more.hasHide();
                            popview_autoplay.hasHide();

                            //重置子按钮
                            popview_foot.resetImageView();

                            //如果当前没有在录制足迹，则改变足迹图标
                            if (GlobalParam.getCurrentStory().equals("")) {
                                popview_foot.changeImage(R.drawable.guide_foot_stop, R.drawable.guide_foot_start);
                                popview_foot.changeImage(R.drawable.guide_foot_view, R.drawable.guide_foot_history);
                                popview_foot.hideImage(R.drawable.guide_foot_camera);
                                popview_foot.hideImage(R.drawable.guide_show_foot);
                            } else {
                                popview_foot.changeImage(R.drawable.guide_foot_stop, R.drawable.guide_foot_stop);
                                popview_foot.changeImage(R.drawable.guide_foot_view, R.drawable.guide_foot_view);
                            }

                            //显示打开选中状态
                            if (GuideManager.getInstance().getShowFootLine()) {
                                popview_foot.changeImage(R.drawable.guide_show_foot, R.drawable.guide_hide_foot);
                            } else {
                                popview_foot.changeImage(R.drawable.guide_show_foot, R.drawable.guide_show_foot);
                            }

                            break;

                        case 1001://关闭子菜单
                            popview_foot.changeMainImage(R.drawable.guide_foot);

                            break;

                        case R.drawable.guide_foot_camera://足迹拍照
                            Log.e("BcImageActivity", "点击足迹拍照");
                            Bottom_btn_action(1);
                            break;

                        case R.drawable.guide_foot_stop://停止足迹
                            Bottom_btn_action(5);
                            Log.e("BcImageActivity", "点击停止足迹");
                            break;

                        case R.drawable.guide_foot_view://足迹查看
                            Bottom_btn_action(6);
                            Log.e("BcImageActivity", "点击足迹查看");
                            break;

                        case R.drawable.guide_show_foot://隐藏足迹
                            // Flips the shared show-line flag, then lets the subclass redraw
                            // through ShowOrHideFootLine.
                            boolean showFootLine = GuideManager.getInstance().getShowFootLine();
                            GuideManager.getInstance().setShowFootLine(!showFootLine);
                            ShowOrHideFootLine();

                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // When the foot menu is disabled, popview_more takes its place with a 5dp bottom
            // margin. Its layout params must be RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popview_more.getLayoutParams();
            params.bottomMargin = DensityUtil.dip2px(this, 5);
            popview_foot.setVisibility(View.GONE);

        }
    }

    public void ShowOrHideFootLine() {
    }

    //底部按钮事件处理
    public void Bottom_btn_action(int BtnId) {

        // Ids: 1 is photo, 5 is start or stop a story, 6 is view the footprint. Every id,
        // including 5, then goes on to startCameraContinue.
        switch (BtnId) {
            case 1://照相
                showProgress();
                break;
            case 5://停止足迹
                // A running story gets the finish dialog. Otherwise the foot line is hidden and
                // the new-story dialog opens.
                if (!GlobalParam.getCurrentStory().equals("")) {
                    createFinishStoryDialog();
                } else {
                    GuideManager.getInstance().setShowFootLine(false);
                    createNewStoryDialog();
                }
                break;
            case 6://查看足迹
                showProgress();
                break;
        }

        startCameraContinue(BtnId);
    }

    public void showProgress(){}

    private void startCameraContinue(int BtnId) {

        MyApp.saveLogAbsolute("LaunchTask start..." , "atask.log");
        try {
            // Waits 200ms on the calling thread before acting, and the interruption is only
            // printed.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        switch (BtnId) {
            case 1://照相、录像、视频
                // The camera hook runs, then the footprint date is recorded.
                startCamera();
                GlobalParam.setLastFootDate();
                break;

            case 6://查看足迹

                // With no story, the saved footprint list opens. With a story that has no trace
                // line or no actions, the viewFootEmpty hook runs instead.
                if (GlobalParam.getCurrentStory().equals("")) {
                    //没有当前足迹，显示足迹列表
                    Intent intent = new Intent(this, ShowFootListV2.class);
                    startActivity(intent);
                } else {
                    //当前路线轨迹
                    String strStoryName = GlobalParam.getCurrentStory();
                    TraceLine traceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strStoryName);

                    if (traceLine == null || traceLine.actionList.size() == 0) {
                        viewFootEmpty();
                    } else {
                        // 如果存在当前路线轨迹日志
                        Intent intent = new Intent(this, TraceLineActivity.class);
                        Bundle b = new Bundle();
                        // TraceLineActivity receives type 0 and the line's md5 name, which is the
                        // same value stored as the current story.
                        b.putInt("type", 0);
                        b.putString("linename", traceLine.getTraceLineMd5());
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
                break;
        }

        MyApp.saveLogAbsolute("LaunchTask stop..." , "atask.log");
    }

    public void startCamera(){};
    public void viewFootEmpty(){};

    class LaunchTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {

            // The first parameter must be the Integer button id, or the cast and unboxing throw.
            int BtnId = (Integer) (params[0]);

            startCameraContinue(BtnId);

            return true;
        }
    }

    /*
     * 初始化 附近地址 上下文参数
     *
     * 仅地址分类使用
     * */
    public void loadCatalogs() {
        // Only app type 1 with map catalogs enabled loads the list, and only from main tour data
        // that is a TourDataBase.
        if (GlobalParam.getCurrentAppType() == 1) {

            if (ConfigReader.isShowMapCatalogs()) {
                ITourData iTourData = MyApp.getInstance().getMainTourData("");
                if (iTourData != null && iTourData instanceof TourDataBase) {
                    TourDataBase tourDataBase = (TourDataBase) iTourData;

                    // The existing list is cleared and refilled instead of replaced, so references
                    // returned earlier by getSpotTypeObjects see the new content.
                    if (spotTypeObjects != null) {
                        spotTypeObjects.clear();
                    } else {
                        spotTypeObjects = new ArrayList<>();
                    }
                    spotTypeObjects.addAll(tourDataBase.SpotTypeObjectList);
                }
            }
        }
    }

    public List<SpotTypeObject> getSpotTypeObjects() {
        return this.spotTypeObjects;
    }

    /*
     * 图片处理线程
     * */
    public class ImageProcessTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            //为多次异步任务 添加时间 测试任务
            MyApp.saveLogAbsolute("ImageProcessTask start..." , "atask.log");

            // Parameter order: the original image path, the save path, and the time stamp as a
            // boxed long.
            String strImgOriginal = (String) (arg0[0]);
            String strSaveImgPath = (String) (arg0[1]);
            long myTimer = (long) (arg0[2]);

            MyApp.saveLog("imageProcessTask strImgOriginal:  " + strImgOriginal, "camera.log");
            MyApp.saveLog("imageProcessTask strSaveImgPath:  " + strSaveImgPath, "camera.log");
            MyApp.saveLog("imageProcessTask myTimer:  " + myTimer, "camera.log");

            // If the image file is not created, the task returns false and no footprint action is
            // added.
            if (!NewImageUtil.createImageFile(strImgOriginal, strSaveImgPath, 1200)) {
                return false;
            }

            // 添加足迹项
            TraceAction action = new TraceAction();
            // Type 0 with the passed time stamp. addFootAction places it on the current story's
            // trace line.
            action.setType(0);
            action.setTimeStamp(myTimer);
            if (action != null) {
                addFootAction(action);
            }

            MyApp.saveLogAbsolute("ImageProcessTask stop..." , "atask.log");
            return true;
        }
    }

}
