package com.alnora.yndl;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.map.AbstractMapLayout;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.tts.AudioPlayAsyncTask;
import com.alnora.yndl.tts.TourGuider;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.tts.VoiceDataReturn;
import com.alnora.yndl.util.GuideManager;

public class MyApp extends MultiDexApplication {
    public static ITourData soMain = null;
    public static ITourData soMainCity = null;
    public static ITourData lastMain = null;
    public static ITourData lastCity = null;
    public static boolean bEnterMain = false;

    public static int autoCityPlayMode() {
        final int PlayPass = 1;// 跳过再来
        final int PlayReadyed = 2;
        if (isMediaPlaying())
            return 0;

        if (soMainCity == null) {
            soMainCity = MyApp.getInstance().getMainTourData("autoCityPlayMode");
            if (soMainCity == null) {
                saveLogAbsolute("autoCityPlayMode main null", "UncaughtExceptionHandler.txt");
                return PlayPass;
            }
        }

        saveLog("autoCityPlayMode() soMainCity = " + soMainCity.getTourName(), "autoTourControl.log");

        if (GlobalParam.getInstance().locationReady_rough()) {
            GlobalParam global = GlobalParam.getInstance();
            double lat = global.getLocationRough().getLatitude();
            double lng = global.getLocationRough().getLongitude();
            GeoCoordinate geo = new GeoCoordinate(lat, lng);
            if (objectCompare(soMainCity, 0)) {
                CityObject cO = (CityObject) soMainCity;
                bEnterMain = cO.inScene(geo);
                saveLog("设置 bEnterMain = " + bEnterMain, "autoTourControl.log");
            }
        }

        if (ThreeNetWorkCondition(soMainCity)) {
            saveLog("autoCityPlayMode 讯飞在线播报，但没有网络，****跳过播放 " + soMainCity.getTourName(),
                    "Logsort.txt");
            if (sendNetworkWarningMsg(soMainCity)) {
                return PlayReadyed;
            }
            return PlayPass;
        }

        boolean bRet = GlobalParam.getInstance().locationReady_rough();
        if (bRet) {
            if (bEnterMain) {
                saveLog(" inside city ", "autoTourControl.log");
                if (lastCity == null && !GuideManager.getInstance().getIsSimulator()) {

                    int lang = OtherUtil.getLangType(soMainCity.getTtsBrief());
                    VoiceDataReturn vdr = TourGuider.getInfoInCityNew(soMainCity, lang);
                    playAudio(vdr);
                    lastCity = soMainCity;
                } else {
                    return autoCompPlayMode();
                }
            } else {
                if (lastCity == null && !GuideManager.getInstance().getIsSimulator()) {

                    boolean bPlay = TtsService.autoModeMatch(1);
                    if (!bPlay)
                        return PlayPass; // 当前播放模式不匹配

                    int lang = OtherUtil.getLangType(soMainCity.getTtsBrief());
                    VoiceDataReturn vdr = TourGuider.getInfoOutofcity(soMainCity, lang);
                    playAudio(vdr);
                    lastCity = soMainCity;
                    return 0;
                }
            }
            return PlayReadyed;
        } else {
            return PlayPass;
        }
    }

    public static void playAudio(VoiceDataReturn vdReturn) {
        if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
            MyApp.getInstance().startVibrato();
            MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
            CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
        } else {
            new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject returnObject) {
                    VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                    final ITourData tour = vdReturn.getITourData();
                    if (tour == null) {
                        return;
                    }
                    MyApp.getInstance().startVibrato();

                    if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                        MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                        CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                    } else {
                        String strText = vdReturn.getTextBody();
                        if (!strText.equals("")) {
                            saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                        }
                    }
                }
            }).execute();
        }
    }

    public static int autoCountryPlayMode() {
        final int PlayPass = 1;// 跳过再来
        final int PlayReadyed = 2;
        if (isMediaPlaying())
            return 0;

        saveLog("autoCountryPlayMode called", "autoTourControl.log");
        if (soMain == null) {
            soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode");
            if (soMain == null) {
                saveLogAbsolute("autoCountryPlayMode main null", "UncaughtExceptionHandler.txt");
                return PlayPass;
            }
        }

        if (ThreeNetWorkCondition(soMain)) {
            if (sendNetworkWarningMsg(soMain)) {
                return PlayReadyed;
            }
            return PlayPass;
        }

        boolean bRet = GlobalParam.getInstance().locationReady_rough();
        if (bRet) {
            GlobalParam global = GlobalParam.getInstance();
            double lat = global.getLocationRough().getLatitude();
            double lng = global.getLocationRough().getLongitude();
            if ((Math.abs(lat) < 0.01) || (Math.abs(lng) < 0.01))
                return 0;

            GeoCoordinate geo = new GeoCoordinate(lat, lng);

            CountryObject cO = (CountryObject) soMain;
            if (cO == null)
                return PlayPass;

            bRet = cO.inScene(geo);
            if (bRet == false) {
                if (lastMain == null) {
                    int lang = OtherUtil.getLangType(soMain.getTtsBrief());
                    VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, lang);
                    saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                    boolean bPlay = TtsService.autoModeMatch(1);
                    if(!bPlay)
                        return PlayPass; // 当前播放模式不匹配
                    PlayASpot(vdReturn, 1);
                    lastMain = soMain;
                }
                return PlayPass;
            } else {
                soMainCity = FenceTool.getCurrentMainObject();
                if (soMainCity == null) {
                    return PlayPass;
                }

                ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId()); // 获取最新数据
                if (itData == null) {
                    int networkRet = checkNetworkStatus();
                    if (networkRet != 1 && networkRet != 2 &&
                            GuideManager.getInstance().getNoNetworkWarning_data() == false) {
                        Intent intent = new Intent("Guide_no_network_for_data");
                        intent.putExtra("playname", soMainCity.getTourName());
                        getInstance().sendBroadcast(intent);
                    }
                    return PlayPass;
                }

                if (ThreeNetWorkCondition(itData)) {
                    sendNetworkWarningMsg(itData);
                    return PlayPass;
                }

                VoiceDataReturn vdReturn = null;
                saveLog("autoCountryPlayMode 进入边界播报控制 ", "autoTourControl.log");
                if (lastCity == null) {
                    int lang = OtherUtil.getLangType(itData.getTtsBrief());
                    vdReturn = TourGuider.getInfoInCityNew(itData, lang);
                    lastCity = soMainCity;
                    saveLog("autoCountryPlayMode 刚刚开始进入软件，初始化  setLastITData  lastCity.getTourName()="
                           + lastCity.getTourName(), "autoTourControl.log");
                    GlobalParam.getInstance().setLastITData(soMainCity);
                } else {
                    soMainCity.getTourId();
                    lastCity.getTourId();
                }

                if (vdReturn != null) {
                    saveLog("autocityPlayMode vdReturn != null ", "autoTourControl.log");
                    new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject returnObject) {
                            VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                            final ITourData tour = vdReturn.getITourData();
                            if (tour == null) {
                                return;
                            }
                            MyApp.getInstance().startVibrato();

                            if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                                CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                            } else {
                                String strText = vdReturn.getTextBody();
                                if (!strText.equals("")) {
                                    saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoTourControl.log");
                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                                }
                            }
                        }
                        }).execute();
                    return 0;
                } else {
                    saveLog("autoCountryPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
                    return autoCompPlayMode();
                }
            }
        }
        return 0;
    }

    public static int autoRoutePlayMode() {
        final int PlayPass = 1;// 跳过再来
        final int PlayReadyed = 2;

        if (isMediaPlaying()) {
            saveLog("autoRoutePlayMode isMediaPlaying", "autoTourControl.log");
            return 0;
        }

        saveLog("autoRoutePlayMode called", "autoTourControl.log");
        if (soMain == null) {
            saveLog("autoRoutePlayMode soMain is null", "autoTourControl.log");
            soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
            if (soMain == null) {
                saveLogAbsolute("autoRoutePlayMode main null", "UncaughtExceptionHandler.txt");
                return PlayPass;
            }
        }

        if (ThreeNetWorkCondition(soMain)) {
            saveLog("autoRoutePlayMode ThreeNetWorkCondition(soMain inside", "autoTourControl.log");
            if (sendNetworkWarningMsg(soMain)) {
                return PlayReadyed;
            }
            return PlayPass;
        }

        if (lastMain == null) { // 进入的第一次播报请求，不用判断边界了，直接进行播报。
            if (GlobalParam.getInstance().getPointTag(soMain.getParentId(), soMain.getTourName()) == null) {
                int lang = OtherUtil.getLangType(soMain.getTtsBrief());
                VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, lang);
                saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                boolean bPlay = TtsService.autoModeMatch(1);
                if(!bPlay)
                    return PlayPass; // 当前播放模式不匹配
                saveLog("null autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    saveLog("null calling collectionplay ", "logtts.txt");
                    MyApp.getInstance().startVibrato();
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                    CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                } else {
                    new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject returnObject) {
                            VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                            final ITourData tour = vdReturn.getITourData();
                            if (tour == null) {
                                return;
                            }
                            MyApp.getInstance().startVibrato();

                            if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                                CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                            } else {
                                String strText = vdReturn.getTextBody();
                                if (!strText.equals("")) {
                                    saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                                }
                            }
                        }
                    }).execute();
                }
            }
            lastMain = soMain;
            saveLog("autoRoutePlayMode 第一次 lastMain 是 null", "autoTourControl.log");
            return PlayPass;
        }

        boolean bRet = GlobalParam.getInstance().locationReady_rough();
        if (bRet) {
            GlobalParam global = GlobalParam.getInstance();
            double lat = global.getLocationRough().getLatitude();
            double lng = global.getLocationRough().getLongitude();
            if ((Math.abs(lat) < 0.01) || (Math.abs(lng) < 0.01))
                return PlayReadyed;
            GeoCoordinate currentgeo = new GeoCoordinate(lat, lng);

            RouteDataObject routeMain = (RouteDataObject) soMain;
            if (routeMain == null)
                return PlayPass;

            if (!AbstractMapLayout.getFootLineDraw()) {
                AbstractMapLayout.setFootLineDraw(true, "autoRoutePlayMode()");
            }

            soMainCity = routeMain.getCurrentCity(currentgeo);
            saveLog("country inside 1", "autoTourControl.log");
            if (soMainCity == null) {
                saveLog("soMainCity is not ready yet ", "autoTourControl.log");
                return PlayReadyed;
            }

            saveLog("country inside 2 = " + FloatWindowService.hmap.size(), "autoTourControl.log");
            if (FloatWindowService.hmap.containsKey(soMainCity.getId())) {
                return PlayReadyed; //已经在展示列表里，不做播报
            }
            FloatWindowService.hmap.put(soMainCity.getId(), "");
            saveLog("FloatWindowService.hmap.put called soMainCity.getId()=" + soMainCity.getId(), "autoTourControl.log");
            saveLog("country is soMainCity=" + soMainCity.getTourName(), "autoTourControl.log");

            VoiceDataReturn vdReturn = null;
            ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId()); // 获取最新数据
            if (itData == null) {
                int networkRet = checkNetworkStatus();
                if (networkRet != 1 && networkRet != 2 &&
                        GuideManager.getInstance().getNoNetworkWarning_data() == false) {
                    Intent intent = new Intent("Guide_no_network_for_data");
                    intent.putExtra("playname", soMainCity.getTourName());
                    getInstance().sendBroadcast(intent);
                }
                saveLog("autoRoutePlayMode itData == null 没有拿到", "autoTourControl.log");
                return PlayPass;
            }
            if (ThreeNetWorkCondition(itData)) {
                sendNetworkWarningMsg(itData);
                saveLog("soMainCity ThreeNetWorkCondition(itData) true ", "autoTourControl.log");
                return PlayPass;
            }

            saveLog("autoRoutePlayMode 进入边界播报控制 ", "autoTourControl.log");
            if (lastCity == null || soMainCity.getTourId() != lastCity.getTourId()) { // 第一次进入或城市变化时播报
                int lang = OtherUtil.getLangType(itData.getTtsBrief());
                vdReturn = TourGuider.getInfoInCityNew(itData, lang);
                lastCity = soMainCity;
                String strText = "";
                saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
                GlobalParam.getInstance().setLastITData(soMainCity);
            }

            if (vdReturn != null) {
                saveLog("autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    MyApp.getInstance().startVibrato();
                    saveLog("calling collectionplay ", "logtts.txt");
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                    CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                } else {
                    new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject returnObject) {
                            VoiceDataReturn vdReturn = returnObject.getVoiceDataReturn();
                            final ITourData tour = vdReturn.getITourData();
                            if (tour == null) {
                                return;
                            }
                            MyApp.getInstance().startVibrato();

                            if (tour.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) { // 本地录音
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(tour, 1);
                                CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                            } else {
                                String strText = vdReturn.getTextBody();
                                if (!strText.equals("")) {
                                    strText += "\r\n " + tour.getTtsBrief();
                                    saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(tour, strText, 1);
                                }
                            }
                        }
                    }).execute();
                }
                return 0;
            } else {
                saveLog("autoRoutePlayMode 边界没有要播报的，进行景点播报把", "autoTourControl.log");
            }
            return PlayReadyed;
        }
        return PlayReadyed;
    }
}
