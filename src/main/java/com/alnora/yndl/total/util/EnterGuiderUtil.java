/*
 * Routes a tap on the tour entry button to the right screen: map mode 1 goes straight to
 * BcImageActivity, a trial build first asks the server to verify activation, and a full build
 * checks the network before choosing between the guide map and a simulation prompt. Most dialog
 * builders reuse and reconfigure the one DialogPlus held in dialogPlus, replacing its listener
 * each time, so the activation callbacks write their messages into whichever dialog is currently
 * on screen. In this class the guide map is launched only through gotoTour. That method ignores
 * repeat entries while GuideManager reports the guide UI is already entered, records iId and
 * iTourType through TourDataTool, and packs the simulation flags, auto type and route into the
 * launch intent. Callers build the helper with a context and tour data, optionally refresh it with
 * setTourData, then call startEnterGuider.
 */
package com.alnora.yndl.total.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.bcui.BcImageActivity;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.AsyncTaskActivateVerify;
import com.alnora.yndl.pay.AsyncTaskGetCodeVerify;
import com.alnora.yndl.pay.LoginByPhoneCompareActivity;
import com.alnora.yndl.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.yndl.service.EvilTransform;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.util.GuideManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入 语音导览的辅助类  主要检测用户登录情况和自由模式的情况
 */

public class EnterGuiderUtil {
    /**
     * Holds the relocation prompt built by createRelocationDialog, separate from dialogPlus, so
     * dismissInfoDialog can close the previous prompt before a new one is shown.
     */
    private android.support.v7.app.AlertDialog mInfoDialog;

    /**
     * iId and iTourType are handed to TourDataTool.setLast_select_spot twice: when entry starts
     * and again just before the guide map launches.
     */
    private int iId = -1;
    private int iTourType = -1;
    /**
     * Copied from the startEnterGuider argument so the asynchronous callback in startTrialProcess,
     * which cannot see that argument, can still choose between the first and the second trial
     * dialog.
     */
    private boolean bShowSimulator = true;  //是否显示 模拟演示
    /**
     * Set only by the RouteObject constructor or by setTourData; when non-null, gotoTour adds it
     * to the intent as the serializable extra "routeobject".
     */
    private RouteObject routeObject = null;
    /**
     * Set only by the int constructor; gotoTour adds it as "autoType" only when it is not -1, so a
     * helper built with the RouteObject constructor never sends it.
     */
    private int iAutoType = -1;
    private String TAG = "EnterGuiderUtil";
    /**
     * Shared dialog that the create methods reuse and that the activation callbacks update with
     * their results; it is created lazily, except in createNetworkWarningDialog, which always
     * replaces it.
     */
    private DialogPlus dialogPlus = null;
    /**
     * Preference keys passed to OtherAppUtil.getDialogCheck and setDialogCheck to remember the
     * "don't show again" choice of the two trial dialogs; a key is set to true only when its
     * checkbox is ticked at a button press.
     */
    private String strTTSFreeDialog = "ttsfreedialog";
    private String strTTSFreeDialog_cont = "ttsfreedialog_cont";

    /**
     * Set to true by gotoTour on each launch of the guide map; callers can reset it through
     * setShiftDone.
     */
    private boolean bShiftDone = false;
    private Context context;

    /**
     * Variant that carries iAutoType; routeObject stays null, so gotoTour sends no route extra.
     */
    public EnterGuiderUtil(Context context, int iId, int iTourType, int iAutoType) {
        this.context = context;
        this.iId = iId;
        this.iTourType = iTourType;
        this.iAutoType = iAutoType;
    }

    /**
     * Variant that carries a selected route; iAutoType stays -1, so gotoTour sends no autoType
     * extra.
     */
    public EnterGuiderUtil(Context context, int iId, int iTourType, RouteObject object_selected) {
        this.context = context;
        this.iId = iId;
        this.iTourType = iTourType;
        this.routeObject = object_selected;
    }

    /**
     * Replaces the tour data used by later calls; iAutoType keeps whatever the constructor set, so
     * a value given to the int constructor is still sent.
     */
    public void setTourData(int iId, int iTourType, RouteObject routeObject) {
        this.iId = iId;
        this.iTourType = iTourType;
        this.routeObject = routeObject;
    }

    private Context getContext() {
        return context;
    }

    //游客一点进入按钮，判断是否是完整版，是否有网络
    public void startEnterGuider(boolean bshowsimulator) {

        Loge("getOrderInfo", " startEnterGuider called");

        // Records the chosen spot before any branching, so the selection is stored even when a
        // dialog stops the flow here.
        TourDataTool.setLast_select_spot(iId, iTourType, "startEnterGuider");
        // Pauses speech through TtsService when media is playing, before any dialog or screen
        // change.
        if (MyApp.isMediaPlaying()) {
            TtsService.getInstance().pauseSpeak();
        }
        // Map mode 1 skips the trial and network checks entirely and leaves bShowSimulator
        // unchanged; getMainTourData is called with an empty argument before the class chosen by
        // ApplyConfigClass is launched.
        if (OtherAppUtil.getMapMode() == 1) {

            // 直接进入 BcImageActivity
            MyApp.getInstance().getMainTourData("");
            Intent mIntent = new Intent(getContext(), ApplyConfigClass.getTrueClassWithConfig(BcImageActivity.class));
            getContext().startActivity(mIntent);


        } else {
            bShowSimulator = bshowsimulator;
            // Trial builds must reach the server to verify activation; only network status 1 or 2
            // lets them continue, and any other value shows a plain notice and ends the flow.
            if (OtherAppUtil.isTrialApp(context)) {
                Loge("getOrderInfo", " isTrialApp true 不是完整版 ");

                int iNetworkStatus = MyApp.checkNetworkStatus();
                if (iNetworkStatus == 1 || iNetworkStatus == 2) {
                    startTrialProcess();
                } else {
                    String title = context.getString(R.string.txt_dialog_title);
                    String strPrompt = context.getString(R.string.no_network_trial_mode);
                    DialogPlusUtil.createSimpleDialog(context, title, strPrompt);
                }

            } else {
                Loge("getOrderInfo", " isTrialApp false 是完整版 ");

                // Full builds also continue directly only on status 1 or 2; otherwise the warning
                // dialog's positive button still leads into startNormalProcess with the same flag.
                int iNetworkStatus = MyApp.checkNetworkStatus();
                if (iNetworkStatus == 1 || iNetworkStatus == 2) {
                    startNormalProcess(bshowsimulator);
                } else {
                    Loge("getOrderInfo", " createNetworkWarningDialog called");

                    createNetworkWarningDialog(bshowsimulator);
                }
            }
        }
    }

    /**
     * Appends the line to a log file named after the tag, e.g. tag "getOrderInfo" writes to
     * getOrderInfo.txt.
     */
    private static void Loge(String tag, String strLog) {
        MyApp.saveLog(strLog, tag + ".txt");
    }

    /**
     * Chooses between entering the map directly and asking about a simulation, using two paths
     * from DefinitionAdv. A non-empty default path always wins and enters the map with a waiting
     * dialog. Otherwise the simulation dialog appears only when a route path exists and
     * bshowsimulator is true. For example, a default of "" with route "x" and true leads to
     * createSimulatorDialog, while the same paths with false enter the map.
     */
    private void startNormalProcess(boolean bshowsimulator) {

        String strRoutePath = DefinitionAdv.getRouteLocationSimulatorPath();
        String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();

        MyApp.saveLog("btn_tour strRoutePath " + strRoutePath, "LogsortLogsort.txt");
        MyApp.saveLog("btn_tour strDefaultPath " + strDefaultPath, "LogsortLogsort.txt");

        if (!strDefaultPath.equals("")) {    // 有预播的模拟演示路径
            MyApp.saveLog("gotoTour 1 ", "LogsortLogsort.txt");
            gotoTour(false, true);  //前往导览地图，不启动模拟演示
        } else if (strRoutePath.equals("")              // 没有规划路线 或不显示模拟演示
                || !bshowsimulator) {
            MyApp.saveLog("gotoTour 2 ", "LogsortLogsort.txt");
            gotoTour(false, true);  //前往导览地图，不启动模拟演示
        } else {    //开始规划导览，询问是否模拟演示
            MyApp.saveLog("btn_tour strDefaultPath inside " + strDefaultPath, "LogsortLogsort.txt");
            createSimulatorDialog();

        }
    }

    /**
     * Shows a waiting dialog with only a close control and asks the server to verify activation
     * for this package, sending the verify key and the hour value from OtherAppUtil. A 200 reply
     * stores the expiry and the code. It then continues into startNormalProcess when days left is
     * zero or more, or when the trial mode is free use, and shows a trial dialog otherwise. Any
     * other outcome leaves the waiting dialog up with the server error message.
     */
    private void startTrialProcess() {

        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }

        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(context.getString(R.string.wait_for_start));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setNegativeButton(false);
        dialogPlus.setPositiveButton(false);
        dialogPlus.setClose(true);
        dialogPlus.setEditTextStatus(false, "");

        int iHoursSinceNow = OtherAppUtil.getHoursToday();
        String strPackageName = MyApp.getInstance().getPackageName();
        String activateCode = OtherAppUtil.getVeryfyKey(context);
        AsyncTaskActivateVerify getOrderInfoAsyncTask = new AsyncTaskActivateVerify(context, activateCode, strPackageName, "" + iHoursSinceNow, "", new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatus) {
                // Only status 111 leads to parsing the reply; any other status triggers a
                // connectivity check and then falls through to the error message below.
                if (ioStatus.getStatus() == 111) {
                    String raw = ioStatus.getRaw();
                    Log.e("test", raw);
                    int status = -1;
                    int count = -1;
                    // Status and count share one try, while daysleft and code each get their own,
                    // so a missing "daysleft" or "code" does not undo the status read; anything
                    // missing keeps its default of -1, -99999 or an empty string.
                    try {
                        JSONObject jObject = new JSONObject(raw);
                        status = jObject.getInt("status");
                        count = jObject.getInt("count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int iDaysLeft = -99999;
                    try {
                        JSONObject jObject = new JSONObject(raw);
                        iDaysLeft = jObject.getInt("daysleft");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String strCode = "";
                    try {
                        JSONObject jObject = new JSONObject(raw);
                        strCode = jObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success status=" + status);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success daysleft=" + iDaysLeft);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success strCode=" + strCode);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success count=" + count);


                    if (status == 200) {
                        OtherAppUtil.setExpireDateByDays(iDaysLeft);
                        OtherAppUtil.setActivateCode(strCode);
                        MyApp.Loge(TAG, "after setActivateCode");

                        // Zero or more days left counts as activated; a missing daysleft keeps
                        // -99999 and so takes the trial branch.
                        if (iDaysLeft >= 0) {
                            Log.e(TAG, "机器已经激活");
                            startNormalProcess(bShowSimulator);
                        } else {
                            Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + count);
                            // In free-use trial mode both trial dialogs are skipped; otherwise
                            // bShowSimulator decides which of the two appears first.
                            if (OtherAppUtil.getTrialMode() == OtherAppUtil.TRUEVOICEFREEUSE) {
                                startNormalProcess(bShowSimulator);
                            } else {
                                if (bShowSimulator) {
                                    createTrialTTSFreeDialog();
                                } else {
                                    createTrialTTSFree_cont_Dialog();
                                }

                            }
                        }

                        // Broadcasts the refresh again after storing the new expiry and code, then
                        // returns so the error text below does not overwrite the dialog just
                        // chosen.
                        sendActivateAction();
                        return;
                    }


                } else {
                    MyApp.getInstance().checkNetWorkConnected();
                }

                // Reached for any status other than 111, or for a 111 reply whose parsed status is
                // not 200; it replaces the waiting text in the still-open dialog.
                String strPrompt = context.getString(R.string.txt_msg_server_error);
                dialogPlus.setDesc(strPrompt);

            }
        });
        // This broadcast goes out once before the request starts, whatever the request's outcome.
        sendActivateAction();

        getOrderInfoAsyncTask.execute();
        // The callback later updates this same dialogPlus instance, either with a new
        // configuration or with the error text.
        dialogPlus.show();
    }

    /**
     * Sends the ACTIVATEREFRESH broadcast from the application instance rather than from context,
     * and logs each send to handlerSetMsg.txt.
     */
    private static void sendActivateAction() {
        MyApp.saveLog("EnterGuider sendActivateAction ", "handlerSetMsg.txt");
        Intent intent = new Intent(AudioPlayUtil.ACTIVATEREFRESH);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Offers ordering or a demo. The positive button opens the payment activity when
     * GooglePlayUtil.isGoogleVersion is true and the code entry dialog otherwise. The negative
     * button starts the tour in simulation mode and closes the dialog.
     */
    private void createTrialDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }

        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        String strDemoPrompt = context.getString(R.string.txt_order_demo);
        String strPrompt = context.getString(R.string.txt_order_desc_guider);
        dialogPlus.setDesc(strPrompt);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_order_code));
        dialogPlus.setNegativeButtonText(strDemoPrompt);
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                if (GooglePlayUtil.isGoogleVersion(context)) {
                    Intent mIntent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                    mIntent.putExtra("phone", "");
                    mIntent.putExtra("strOrderString", "");
                    context.startActivity(mIntent);
                } else {
                    createEnterCodeDialog();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                gotoTour(true, false);
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Always builds a new DialogPlus rather than reusing the field; only the positive button does
     * anything, continuing into startNormalProcess with the flag captured from startEnterGuider.
     */
    private void createNetworkWarningDialog(final boolean bshowsimulator) {
        dialogPlus = new DialogPlus(context);

        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        String strPrompt = context.getString(R.string.txt_msg_nonetwork_warning_map);
        dialogPlus.setDesc(strPrompt);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_continue));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                startNormalProcess(bshowsimulator);
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {

            }
        });
        dialogPlus.show();
    }

    /**
     * Asks for either an 8-character activation code or an 11-character phone number, and appends
     * the product price to the prompt when OtherAppUtil returns a non-blank one. The dialog stays
     * open while activation runs, because activateByCode writes its result into dialogPlus.
     */
    public void createEnterCodeDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        MyApp.saveLog("createEnterCodeDialog() called ", "createEnterCodeDialog.log");
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImage(R.drawable.pic);
        String strPrompt = context.getString(R.string.txt_order_desc_order);
        String strProductPrice = OtherAppUtil.getProductPrice();
        String strPriceUnit = OtherAppUtil.getProductPriceUnit();
        // A blank price such as "  " adds nothing; otherwise a new line with the price label, the
        // price and its unit follows.
        if (!strProductPrice.trim().equals("")) {

            strPrompt += "\r\n" + context.getString(R.string.produceprice) + strProductPrice + strPriceUnit;
        }


        dialogPlus.setDesc(strPrompt);
        dialogPlus.getDescTextView().setTextColor(context.getResources().getColor(R.color.dialog_plus_marker_color));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_order_enter_code));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_order_start_buy));
        dialogPlus.setEditTextStatus(true, "");

        String strHint = context.getString(R.string.txt_order_activate_code_hint);
        dialogPlus.getInput().setHint(strHint);

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // Length is measured after trim, but the untrimmed text is passed on, e.g. "
                // 12345678 " counts as 8 and reaches activateByCode with its spaces.
                String strCode = dialog.getInput().getText().toString();
                MyApp.saveLog("strCode=" + strCode, "createEnterCodeDialog.log");
                int iCodeLength = strCode.trim().length();
                MyApp.saveLog("iCodeLength=" + iCodeLength, "createEnterCodeDialog.log");

                if (iCodeLength == 8)  // code enter
                {
                    activateByCode(strCode);
                } else if (iCodeLength == 11) //手机模式
                {
                    MyApp.saveLog("2 strCode=" + strCode, "createEnterCodeDialog.log");
                    // Letters change under case conversion, so equal upper and lower forms mean
                    // the text has no cased letters: "12345678901" passes, "1234567890a" fails.
                    if (strCode.toUpperCase().equals(strCode.toLowerCase())) { //not English character
                        // Stores the number through OtherAppUtil.setLocalPhone before opening
                        // LoginByPhoneCompareActivity; any length other than 8 or 11 shows the
                        // empty-code message in red and shakes the dialog.
                        OtherAppUtil.setLocalPhone(strCode);

                        Intent mIntent = new Intent(context, LoginByPhoneCompareActivity.class);
                        context.startActivity(mIntent);

                        dialog.dismiss();

                    } else {
                        String strPrompt = context.getString(R.string.txt_msg_phone_not_number);
                        dialog.setDesc(strPrompt);
                        dialog.getDescTextView().setTextColor(Color.RED);
                        dialog.shake();
                    }
                } else {
                    String strPrompt = context.getString(R.string.txt_code_empty);
                    dialog.setDesc(strPrompt);
                    dialog.getDescTextView().setTextColor(Color.RED);
                    dialog.shake();
                }

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                // The buy button always opens the phone login screen; an 11-character text with no
                // cased letters is saved as the phone first, and any other text is not saved.
                String strData = dialog.getInput().getText().toString();
                int iCodeLength = strData.trim().length();

                MyApp.saveLog("iCodeLength=" + iCodeLength, "createEnterCodeDialog.log");
                if (iCodeLength == 11) //手机模式
                {
                    if (strData.toUpperCase().equals(strData.toLowerCase())) { //not English character
                        OtherAppUtil.setLocalPhone(strData);
                    }
                }
                Intent mIntent = new Intent(context, LoginByPhoneCompareActivity.class);
                context.startActivity(mIntent);
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Asks whether to tour normally or as a simulation. Either button starts the map without a
     * separate waiting dialog and turns this dialog into a button-less waiting message instead of
     * closing it.
     */
    private void createSimulatorDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(context.getString(R.string.txt_appsimulation));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_gototour));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_simulator));
        dialogPlus.setEditTextStatus(false, "");

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                gotoTour(false, false);
                dialog.setPositiveButton(false);
                dialog.setNegativeButton(false);
                dialog.setDesc(context.getString(R.string.wait_for_start));
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                gotoTour(true, false);
                dialog.setPositiveButton(false);
                dialog.setNegativeButton(false);
                dialog.setDesc(context.getString(R.string.wait_for_start));
            }
        });
        dialogPlus.show();

    }

    /**
     * First trial dialog; once its "don't show again" flag is stored, it goes straight to the
     * continue dialog. Its positive button moves on to that dialog by reconfiguring the same
     * dialogPlus, and its negative button starts a simulation.
     */
    private void createTrialTTSFreeDialog() {
        if (OtherAppUtil.getDialogCheck(strTTSFreeDialog)) {  //true 不显示
            createTrialTTSFree_cont_Dialog();
        } else {
            if (dialogPlus == null) {
                dialogPlus = new DialogPlus(context);
            }
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
            dialogPlus.setImageVisible(false);
            dialogPlus.setDesc(context.getString(R.string.txt_appsimulation));
            dialogPlus.setCheckText(context.getString(R.string.dont_show_again), false);
            dialogPlus.setPositiveButtonText(context.getString(R.string.txt_gototour));
            dialogPlus.setNegativeButtonText(context.getString(R.string.txt_simulator));
            dialogPlus.setEditTextStatus(false, "");

            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {

                    // The checkbox is read only when a button is pressed, so the choice is stored
                    // only on a button press.
                    if (dialog.getCheck().isChecked()) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog, true);
                    }
                    createTrialTTSFree_cont_Dialog();

                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                    if (dialog.getCheck().isChecked()) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog, true);
                    }

                    gotoTour(true, false);
                    dialog.setPositiveButton(false);
                    dialog.setNegativeButton(false);
                    dialog.setDesc(context.getString(R.string.wait_for_start));
                }
            });
            dialogPlus.show();

        }
    }

    /**
     * Second trial dialog; once its flag is stored, it enters the map directly without simulation.
     * The positive button tours on and closes the dialog, and the negative one leads to payment or
     * code entry as in createTrialDialog.
     */
    private void createTrialTTSFree_cont_Dialog() {
        if (OtherAppUtil.getDialogCheck(strTTSFreeDialog_cont)) {
            gotoTour(false, false);
        } else {
            if (dialogPlus == null) {
                dialogPlus = new DialogPlus(context);
            }
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
            dialogPlus.setImageVisible(false);

            String strTTSPlay = context.getString(R.string.txt_audioplay_ttsplay_desc);
            // The text depends on the trial mode: NOTTSFREEUSE picks the other description, and
            // either description has its "xxxx" placeholder replaced by the maxaudioplay string.
            int iTrialTTSFreeMode = OtherAppUtil.getTrialMode();
            String strDesc = strTTSPlay;
            if (iTrialTTSFreeMode == OtherAppUtil.NOTTSFREEUSE) {
                strDesc = context.getString(R.string.txt_audioplay_nottsplay_desc);
            }

            String strAudioNumberTTSFree = context.getString(R.string.maxaudioplay);
            strDesc = strDesc.replace("xxxx", ("" + strAudioNumberTTSFree));

            dialogPlus.setDesc(strDesc);
            dialogPlus.setCheckText(context.getString(R.string.dont_show_again), false);
            dialogPlus.setPositiveButtonText(context.getString(R.string.txt_continue_tour));
            dialogPlus.setNegativeButtonText(context.getString(R.string.txt_order_code));
            dialogPlus.setEditTextStatus(false, "");

            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {

                    if (dialog.getCheck().isChecked()) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog_cont, true);
                    }

                    gotoTour(false, false);
                    dialog.setPositiveButton(false);
                    dialog.setNegativeButton(false);
                    dialog.setDesc(context.getString(R.string.wait_for_start));
                    dialog.dismiss();

                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                    if (dialog.getCheck().isChecked()) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog_cont, true);
                    }

                    if (GooglePlayUtil.isGoogleVersion(context)) {
                        Intent mIntent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                        mIntent.putExtra("phone", "");
                        mIntent.putExtra("strOrderString", "");
                        context.startActivity(mIntent);
                    } else {
                        createEnterCodeDialog();
                    }
                }
            });
            dialogPlus.show();


        }
    }


    /**
     * Shows the waiting text with the close control hidden; gotoTour uses it when asked for a
     * waiting dialog.
     */
    private void createWaitingDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }

        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(context.getString(R.string.wait_for_start));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setClose(false);
        dialogPlus.setEditTextStatus(false, "");

        dialogPlus.show();
    }

    /**
     * Calls hide on dialogPlus when it exists and does nothing before any dialog has been created.
     */
    public void hideDialog() {
        Log.e(TAG, "hideDialog called");
        if (dialogPlus != null) {
            Log.e(TAG, "hideDialog called");
            dialogPlus.hide();
        }

    }

    /**
     * Launches the guide map. It returns at once while GuideManager says the guide UI is already
     * entered, so repeated taps open only one screen. Otherwise it records the spot again and
     * builds the intent: simulation adds issimulator and isFromStart, iAutoType adds autoType
     * unless it is -1, and routeObject adds routeobject when set.
     */
    private void gotoTour(boolean isSimulator, boolean bshowwaitingdialog)    //bshowwaitingdialog 是否显示等待对话框
    {

        //  保证重复点击 不多次进入 指南界面
        if (GuideManager.getInstance().getIsEnterGuideUI()) {
            return;
        }

        if (bshowwaitingdialog) {
            createWaitingDialog();
        }


        // Marks the switch as done before the launch; setShiftDone lets callers reset it.
        bShiftDone = true;
        TourDataTool.setLast_select_spot(iId, iTourType, "MainFragment R.id.btn_tour 1");
        Intent mIntent = new Intent(getContext(), ApplyConfigClass.getTrueClassWithConfig(NewGuidMapActivity_SdkMapNew.class));
        Bundle bundle = new Bundle();
        if (isSimulator) {
            bundle.putBoolean("issimulator", true);
            bundle.putBoolean("isFromStart", true);
        }

        if (iAutoType != -1) {
            bundle.putInt("autoType", iAutoType);
        }

        if (routeObject != null) {
            bundle.putSerializable("routeobject", routeObject);
        }
        mIntent.putExtras(bundle);
        getContext().startActivity(mIntent);
    }


    /**
     * Sends the typed code with the package name and the verify key to the server. A 200 reply
     * stores the expiry and code, shows a success or expiry toast depending on daysleft, closes
     * the code dialog and offers the simulation choice. Status 502 and 503 show the used-code and
     * wrong-code texts, and any other status a registration failure. A transport failure shows a
     * server or network message depending on connectivity.
     */
    private void activateByCode(final String strCode) {

        String strPackageName = MyApp.getInstance().getPackageName();

        String activateCode = OtherAppUtil.getVeryfyKey(context);

        AsyncTaskGetCodeVerify asyncTask = new AsyncTaskGetCodeVerify(strCode, strPackageName, activateCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                MyApp.saveLog("HttpRunServerApiAsyncTask return ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "HttpRunServerApiAsyncTask.txt");
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test", raw);
                    Log.e(TAG, "GetOrderInfoAsyncTask raw=" + raw);

                    int status = -1;
                    int iDaysLeft = -99999;
                    String strCode = "";
                    // One try covers all three fields, so if "daysleft" is missing, status keeps
                    // its parsed value while daysleft stays -99999 and the code stays empty; with
                    // status 200 that expiry is still stored.
                    try {
                        JSONObject jObject = new JSONObject(raw);
                        status = jObject.getInt("status");
                        iDaysLeft = jObject.getInt("daysleft");
                        strCode = jObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "GetOrderInfoAsyncTask success status=" + status);
                    Log.e(TAG, "GetOrderInfoAsyncTask success daysLeft=" + iDaysLeft);

                    if (status == 200) {
                        Log.e(TAG, "GetOrderInfoAsyncTask success");

                        Log.e("getOrderInfo", "getOrderInfo raw=" + raw);
                        OtherAppUtil.setExpireDateByDays(iDaysLeft);
                        OtherAppUtil.setActivateCode(strCode);

                        // Zero days left still counts as success, e.g. daysleft 0 shows
                        // pay_success_hint1, while -1 shows the expired message.
                        if (iDaysLeft >= 0) {

                            Toast.makeText(context, context.getString(R.string.pay_success_hint1), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.activate_failed_code_expired), Toast.LENGTH_SHORT).show();
                        }
                        // Dismisses the code dialog before createSimulatorDialog_red reconfigures
                        // and shows the same instance again.
                        dialogPlus.dismiss();
                        createSimulatorDialog_red();
                        sendActivateAction();
                        return;
                    } else if (status == 502) {
                        String strPrompt = context.getString(R.string.txt_code_used);//code has been used
                        dialogPlus.setDesc(strPrompt);
                    } else if (status == 503) {
                        String strPrompt = context.getString(R.string.txt_code_wrong);// code is wrong
                        dialogPlus.setDesc(strPrompt);

                    } else {
                        String strPrompt = context.getString(R.string.register_failed);
                        dialogPlus.setDesc(strPrompt);
                    }

                } else {

                    boolean bNetworkStable = MyApp.getInstance().checkNetWorkConnected();
                    if (bNetworkStable) {
                        String strPrompt = context.getString(R.string.server_error);
                        dialogPlus.setDesc(strPrompt);
                    } else {
                        String strPrompt = context.getString(R.string.network_error);
                        dialogPlus.setDesc(strPrompt);
                    }
                }

                // Every non-200 path ends here: the dialog shakes, its message turns red, and the
                // refresh broadcast is still sent.
                dialogPlus.shake();
                dialogPlus.getDescTextView().setTextColor(Color.RED);
                sendActivateAction();

            }
        });

        asyncTask.execute();
    }


    /**
     * Variant of the simulation dialog shown after activation, with red text; unlike
     * createSimulatorDialog, both buttons close it after starting the map.
     */
    private void createSimulatorDialog_red() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }

        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(context.getString(R.string.txt_appsimulation_afteractive));
        dialogPlus.getDescTextView().setTextColor(Color.RED);
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_gototour));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_simulator));
        dialogPlus.setEditTextStatus(false, "");

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {

                gotoTour(false, false);
                dialog.dismiss();

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                gotoTour(true, false);
                dialog.dismiss();
            }
        });
        dialogPlus.show();

    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    public void setShiftDone(boolean bshiftdone) {
        this.bShiftDone = bshiftdone;
    }

    /**
     * Offers to use the given location before entering the tour. The start button passes its
     * latitude and longitude through EvilTransform.transform, stores the result with
     * DefinitionAdv.setlocationOriginal and then enters the map. Skip enters the map without
     * storing anything. Any earlier prompt is dismissed first, so mInfoDialog holds only one.
     */
    public void createRelocationDialog(final GeoCoordinate autoLocation) {
        //autoLocation  ,  用autolocation ，直接在界面上 显示 标记 ，进入导览
        this.dismissInfoDialog();
        mInfoDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.dialog_material_design).setIcon(
                R.drawable.icon).setTitle(context.getString(R.string.text_tips)).setMessage(context.getString(R.string.txt_movetoscenearea)).setPositiveButton(context.getString(R.string.txt_autoplay_start),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GeoCoordinate location = EvilTransform.transform(autoLocation.getLatitude(), autoLocation.getLongitude());
                        DefinitionAdv.setlocationOriginal(location.getLatitude(), location.getLongitude());

                        gotoTour(false, false);
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getString(R.string.txt_skip),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoTour(false, false);
                        dialog.dismiss();
                    }
                }).create();

        mInfoDialog.show();
        // Buttons are fetched after show, when the dialog has created them; setAllCaps(false)
        // keeps the labels in their original case, and the null checks skip any button that is
        // missing.
        Button mPositiveBtn = (Button) mInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (mPositiveBtn != null)
            mPositiveBtn.setAllCaps(false);

        Button mNegativeBtn = (Button) mInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (mNegativeBtn != null)
            mNegativeBtn.setAllCaps(false);
    }
}
