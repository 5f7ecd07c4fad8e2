package com.alnora.yndl;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.newmodule.NewModuleCityActivity;
import com.alnora.yndl.newmodule.NewModuleSpotActivity;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.yndl.total.download.DownloadActivity;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.model.SearchResultObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.TtsService;
import com.iflytek.cloud.SpeechUtility;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyApp extends MultiDexApplication {
    private static int iLabelSize = -1;

    private ITourData mainTourData = null;

    public class InitTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] p1) {

            saveLogAbsolute("InitTask start...", "atask.log");
            String strOfflineScriptDatafolder = DefinitionAdv.getFootfolder() + "";
            File f = new File(strOfflineScriptDatafolder + "TourAutoPlayMarker.c");
            if (f.exists() == false) {
                try {
                    FileUtil.createFolders(strOfflineScriptDatafolder + "TourAutoPlayMarker.c");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            SharedPreferences siPrefs = MyApp.this.getSharedPreferences("ifremind", 0);
            int iTrackRemindRange = siPrefs.getInt("range_play", 0);

            if (iTrackRemindRange == 0) {
                SharedPreferences.Editor ed = siPrefs.edit();

                iTrackRemindRange = AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2;

                ed.putInt("range_play", iTrackRemindRange);
                ed.commit();
            }

            AssetsUtil.checkAssetFileCopy();

            if (!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder()))
            {
                CopyAssets("mainresourse", DefinitionAdv.getMainResourcefolder());
            }


            saveLogAbsolute("InitTask stop...", "atask.log");

            return null;
        }
    }

    public static void startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(Activity context,
                                                                               CityOrCountryVoiceJSONObject cityData, boolean bNeedDownloadInstantly) {

        if (cityData != null) {
            Intent duIntent = new Intent(context, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadInstantly);

            DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
            if (cityData.object_type_id == 2) {
                downloadDataPackageObject.ActivityStyleType = 2;
            } else if (cityData.object_type_id == 0) {
                downloadDataPackageObject.ActivityStyleType = 1;
            } else if (cityData.object_type_id == 3) {
                downloadDataPackageObject.ActivityStyleType = 2;
            } else {
                return;
            }

            downloadDataPackageObject.id = cityData.complex_id;

            downloadDataPackageObject.type = cityData.object_type_id;

            downloadDataPackageObject.name = cityData.name;

            bundle.putSerializable("object", downloadDataPackageObject);
            Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type + " name=" + downloadDataPackageObject.name + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
            duIntent.putExtras(bundle);
            context.startActivity(duIntent);
        }
    }

    public static void startCityTrueVoiceActivity_with_input(Activity context,
                                                             int ActivityStyleType, int id, int type, String name, boolean bNeedDownloadInstantly) {
        Intent duIntent = new Intent(context, NewModuleCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadInstantly);

        DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
        downloadDataPackageObject.ActivityStyleType = ActivityStyleType;
        downloadDataPackageObject.id = id;
        downloadDataPackageObject.type = type;
        downloadDataPackageObject.name = name;

        bundle.putSerializable("object", downloadDataPackageObject);

        Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type + " name=" + downloadDataPackageObject.name + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
        duIntent.putExtras(bundle);
        context.startActivity(duIntent);
    }


    public static void startSpotTrueVoiceActivity(Activity context, List<Object> objects, int nPosition) {
        if ((objects != null) && (nPosition > -1)) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", nPosition);
            bundle.putSerializable("objects", (Serializable) objects);
            Intent duIntent = new Intent(context, NewModuleSpotActivity.class);
            duIntent.putExtras(bundle);
            context.startActivity(duIntent);
        }
    }

    public static boolean ThreeNetWorkCondition(ITourData mTourData) {
        //是否内置自带真人音频
        boolean bTrueVoice = false;
        //是否需要在线TTS
        boolean bTTSOnline = false;

        int iNetwork = MyApp.checkNetworkStatus();

        Log.e("testclick", "-------------> a iNetwork = " + iNetwork);

        //当前讯飞离线模式是否可用,当前语言是否支持讯飞离线模式

        if ((SpeechUtility.getUtility() != null) && SpeechUtility.getUtility().checkServiceInstalled() && (!(TtsService.getOffLineTTSLanguageName()).equals(""))) {
            Log.e("testclick", "-------------> 检查到讯飞已安装");
            bTTSOnline = false;
        } else {
            Log.e("testclick", "============> 检查到讯飞没有安装");
            bTTSOnline = true;
        }

        Log.e("testclick", "-------------> bTTSOnline = " + bTTSOnline);

        //是否内置自带真人音频
        if (mTourData.isAudioLocalExist()) {
            bTrueVoice = true;
        }

        Log.e("testclick", "-------------> 1 bTrueVoice = " + bTrueVoice);

        if (iNetwork == 0 && bTTSOnline && (!bTrueVoice)) {
            return true;
        } else {
            return false;
        }
    }

    //取得位置信息的描述文本
    public static String getLocationStr(AMapLocation location) {
        if (null == location) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        if (location.getErrorCode() == 0) {
            sb.append("定位成功\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            if (location.getProvider().equalsIgnoreCase(
                    android.location.LocationManager.GPS_PROVIDER)) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + location.getSatellites() + "\n");
            } else {
                // 提供者是GPS时是没有以下信息的
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("城市编码 : " + location.getCityCode() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("区域 码   : " + location.getAdCode() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
                sb.append("兴趣点    : " + location.getPoiName() + "\n");
            }
        } else {
            //定位失败
            sb.append("定位失败\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }

        return sb.toString();
    }

    public static void updateViewForWifi(AMapLocation amapLocation, boolean bDirect, String strFrom) {
        if (amapLocation == null) {
            saveLog("updateViewForWifi amapLocation is null ", "locationset.log");
            return;
        }

        saveLog("updateViewForWifi ---> 　AMapLocation " + getLocationStr(amapLocation) + " strFrom=" + strFrom, "locationset.log");

        if (Math.abs(amapLocation.getLatitude()) < 0.01 || Math.abs(amapLocation.getLongitude()) < 0.01) {
            return;
        }

        checkCityInfo(amapLocation);

        if (bDirect) {

            FenceTool.startFenceDataRefresh_direct("MyApp updateViewForWifi");

        } else {

            FenceTool.startFenceDataRefresh("MyApp updateViewForWifi");

        }

        Intent intent = new Intent("AmapWifiLocationAction");
        MyApp.getInstance().sendBroadcast(intent);

        MyApp.saveLog("updateViewForWifi " + "从 AmapWifiLocation 发出一条信息 ", "gpslocationok.log");
    }

    public static void updateViewForGps(AMapLocation amapLocation) {

        if (amapLocation == null) {
            saveLog("updateViewForGps location is null", "locationset.log");
            return;
        }

        String strLocation = "updateView " + "Amap " +
                "系统GPS　" + " lng " + amapLocation.getLongitude() + " lat " +
                amapLocation.getLatitude() + " Accuracy " + amapLocation.getAccuracy() + " provider:" + amapLocation.getProvider();

        if (amapLocation.getLatitude() == 0 || amapLocation.getLongitude() == 0) {
            return;
        }

        saveLog(getTimeShort() + strLocation, "locationset.log");

        double fLat = amapLocation.getLatitude();
        double fLon = amapLocation.getLongitude();
        int iAccuracyI = (int) amapLocation.getAccuracy();

        GlobalParam mGlobalParam = GlobalParam.getInstance();

        //run once to make sure China
        if (!GenLocation.isFirstLocation) {
            mGlobalParam.setChina(Rectangle.IsInsideChina(new GeoCoordinate(fLat, fLon)));
            GenLocation.isFirstLocation = true;
        }

        GeoCoordinate new_geo = LocalLocationService.autoConvertCoord(amapLocation.getLatitude(), amapLocation.getLongitude(), (int) amapLocation.getAccuracy(), false, amapLocation.getLocationDetail());

        new_geo.setTimer(DateUtil.getMillis());

        new_geo.setAccuracy(iAccuracyI);

        if (amapLocation.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            new_geo.setGps(true);

            if (new_geo.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
                GlobalParam.addLastCoord(new_geo);
            }
        }

        if (amapLocation.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            FenceTool.startFenceDataRefresh("MyApp updateViewForGps");

            TracePointFilter.getInstance().locationPoints(new_geo);

        }

        return;

    }

    public static void initSearchBank() {
        if (GlobalParam.getInstance().searchBank.size() == 0) {
            if (AssetsUtil.isAssetFileExist("searchbank.txt")) {
                List<String> list = AssetsUtil.readTxtArray("searchbank.txt", true);
                Log.e("1 SearchResultObject", "searchBank.size() =" + GlobalParam.getInstance().searchBank.size());
                for (int i = 0; i < list.size(); i++) {
                    String s = list.get(i);
                    SearchResultObject sro = new SearchResultObject(s);

                    GlobalParam.getInstance().searchBank.add(sro);
                }

                Log.e("2 SearchResultObject", "searchBank.size() =" + GlobalParam.getInstance().searchBank.size());

            } else {
                Log.e("SearchResultObject", "searchBank.size() == 0 called");
                ITourData mDataTemp = MyApp.getInstance().getMainTourData("SearchActivity initSearchBank");
                if (mDataTemp == null) {
                    MyApp.saveLogAbsolute("initSearchBank main null", "UncaughtExceptionHandler.txt");
                    return;
                }

                int i = 0;
                GlobalParam.getInstance().searchBank = mDataTemp.readSearchBank();

                String strFullSearchPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "searchbank.txt";
                if (FileUtil.fileExist(DefinitionAdv.SUMMERPALACE_TEMP_PATH) == false) {
                    try {
                        FileUtil.createFolder(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FileUtil.delFile(strFullSearchPath);

                StringBuffer sb = new StringBuffer("");

                for (i = 0; i < GlobalParam.getInstance().searchBank.size(); i++) {
                    sb.append(GlobalParam.getInstance().searchBank.get(i).getDataString() + "\r\n");
                }

                try {
                    FileUtil.createFile(strFullSearchPath, sb.toString(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //存储对象
                GlobalParam.getInstance().SaveObjectData();
            }
        }
    }

    public static boolean isRouteTour() {
        if (GlobalParam.getCurrentAppType() == 1) {

            ITourData mDataTemp = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
            if (mDataTemp != null) {

                saveLog("isRouteTour ", "changeMarkerSatus.log");

                if ((mDataTemp.getTourType() == 13)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isSingleCountry() {
        boolean bReturn = false;
        if (GlobalParam.getCurrentAppType() == 1) {

            ITourData mDataTemp = MyApp.getInstance().getMainTourData("autoRoutePlayMode");

            if (mDataTemp != null) {
                if ((mDataTemp.getTourType() == 1)) {
                    bReturn = true;
                }
            }
        }

        saveLog("isSingleCountry  bReturn=" + bReturn, "isSingleCountry.log");

        return bReturn;
    }

    public static boolean isSingleDownload() {
        if (isRouteTour())
        {
            return true;
        }

        return false;
    }

    public static void startDownloadProcess(final Context context, ITourData mDataTemp) {
        if (mDataTemp == null) {
            return;
        }

        MyApp.saveLog("startDownloadProcess 2 ITourData", "gotoDownloadActivity.log");

        int Id = mDataTemp.getId();
        int TourType = mDataTemp.getTourType();

        CheckHaveDownloadPackageAsyncTask downloadCheckTack = new CheckHaveDownloadPackageAsyncTask(TourType, Id, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String jsonString = ioStatusObject.getRaw();

                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);

                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);

                        MyApp.saveLog("jsonArray=" + jsonArray, "startDownloadProcess.log");

                        if (downloadDataPackageObject != null) {
                            startDownloadProcess(context, downloadDataPackageObject);
                        }
                    } catch (JSONException ex) {
                        Log.e("tourdev", "没有下载的东西");
                    }
                }
            }

        });
        downloadCheckTack.execute();
    }

    public static void startDownloadProcess(final Context context, final DownloadDataPackageObject downloadDataPackageObjectIn) {
        MyApp.saveLog("startDownloadProcess 1 Data", "gotoDownloadActivity.log");

        int iNetwork = checkNetworkStatus();
        if ((iNetwork == 1) || (iNetwork == 2)) {
            //do nothing
        } else {
            Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean bAudioCompleted = TourDataTool.isAllAudioDataComplete(downloadDataPackageObjectIn.id, downloadDataPackageObjectIn.type);

        MyApp.saveLog("gotoDownloadActivity() bAudioCompleted=" + bAudioCompleted, "gotoDownloadActivity.log");

        if (bAudioCompleted) {
            if (isSingleDownload()) {
                Toast.makeText(context, context.getResources().getString(R.string.audio_package_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            startDownloadTotal(context, downloadDataPackageObjectIn);
        } else {
            if (iNetwork == 2) {
                nowifiifwork_download(context, downloadDataPackageObjectIn);
            } else {
                startDownloadTotal(context, downloadDataPackageObjectIn);
            }
        }
    }

    private static void nowifiifwork_download(final Context context, final DownloadDataPackageObject downloadDataPackageObjectIn) {
        DialogPlus dialogPlus = new DialogPlus(context);

        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.title_wifi_disconnect));
        dialogPlus.setDesc(context.getString(R.string.nowifi_ifshare));
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_confirm_richman));
        dialogPlus.setNegativeButtonText(context.getString(R.string.btn_cancel));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                startDownloadTotal(context, downloadDataPackageObjectIn);

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    private static void startDownloadTotal(Context context, DownloadDataPackageObject downloadDataPackageObject) {

        if (downloadDataPackageObject == null) {
            return;
        }

        if (isSingleDownload()) {
            startSingleTrueVoiceActivity(context, downloadDataPackageObject, true);
        } else {
            List<DownloadDataPackageObject> list = new ArrayList<DownloadDataPackageObject>();

            downloadDataPackageObject.downloadType = TourDataTool.getDataType(downloadDataPackageObject.type);

            list.add(downloadDataPackageObject);

            int count = DownloadService.getDBCount(downloadDataPackageObject.id, downloadDataPackageObject.type);

            MyApp.saveLog(" startDownloadTotal " + " ADD_OBJECT_DOWNLOAD_ACTION called " + " count=" + count +
                    " downloadDataPackageObject.downloadType=" + downloadDataPackageObject.downloadType, "DataDownloadPopupWindow.log");

            //是否已经存在否则发出下载指令，
            //要判断一下，如果已经有图片或者音频下载信息，则不用发广播发送到下载列队了
            if (count == 0) {
                DownloadService.sendAddDownloadBoradcast(context, list);
            }

            Intent intent = new Intent(context, DownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromSingleVersion", false);
            bundle.putSerializable("object", downloadDataPackageObject);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }

    //标签字号(dp)
    public static int getLabelSize() {
        if (iLabelSize < 0) {

            Context context = getInstance().getApplicationContext();

            DisplayMetrics metric = new DisplayMetrics();
            float density = context.getResources().getDisplayMetrics().density; //屏幕密度（0.75 / 1.0 / 1.5）

            iLabelSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.labelsize) / density);

        }

        return iLabelSize;
    }

    public static void gotoWebViewActivity(Context context, String strTitle, String strUrl) {

        //没有网络
        if (!NetworkUtils.isConnectInternet(context)) {
            Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", strTitle);
            bundle.putString("url", strUrl);
            Intent intent = new Intent(context, WebViewWindow.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public void startShakeListener() {
        return;
    }

    public void stopShakeListener() {
        return;
    }

    public void startVibrato() {
        return;
    }

    public void startMainActivity() {
        return;
    }

    public void getDownloadScene() {
        return;
    }

    public static boolean isLoadParent(int isLogin, int mIsNew) {
        boolean isLoadParent = false;
        return isLoadParent;
    }

    //处理通知按钮与上传进度广播
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.notifications.intent.action.ButtonClick")) {
                intent.getIntExtra("ButtonId", 0);

            } else if (action.equals("Upload_Broadcast")) {
                int type = intent.getIntExtra("Upload_Event_Type", 0);
                switch (type) {

                    case 257:

                        showProgressNotify();
                        break;

                    case 258:

                        int iValue = intent.getIntExtra("Upload_Change_Event", 0);
                        uploadNotifyUpdate(iValue);
                        break;

                    case 259:
                        clearNotify(4626);
                        break;
                }
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }
}
