/*
 * Holds the app's process-wide guide state. It combines one persisted singleton with many static
 * settings, caches and helpers covering auto-played place prompts, point tags, location freshness,
 * spot type filters, map zoom and scale math, and configuration read from assets. getInstance
 * restores the instance by Java deserialization from the main folder, and SaveObjectData writes it
 * back, so only non-static, non-transient fields such as pointTagList, the last GPS fix and
 * iInChinaNow survive a restart. Static settings live only in memory or in the "ifremind" and
 * "cheselected" SharedPreferences files. getLocationRough prefers a GPS fix younger than
 * MaxFilterTimer, then a recent Wi-Fi fix, then (0,0), and its callers treat coordinates within
 * 0.01 degrees of zero as no fix.
 */
package com.alnora.yndl.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.alnora.yndl.ApkXFInstaller;
import com.alnora.yndl.ForJson.SpotIndexForTypeSeriable;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.PreferencesUtils;
import com.alnora.yndl.data.BorderPlayObject;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SpotTypeClass;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataBase;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.map.utils.GeoUtils;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.runnable.DownImageObject;
import com.alnora.yndl.total.model.SearchResultObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.SerializabelUtil;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.AudioPlayAsyncTask;
import com.alnora.yndl.tts.VoiceDataReturn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Serializable so getInstance and SaveObjectData can store the singleton as one object file.
 * Static members are not part of that stream and start from their initializers in each process.
 */
public class GlobalParam implements Serializable {

    /**
     * True only when setLastFootDate ran earlier on the same local day, compared as getFootDate
     * strings. strLastFootDate starts empty, so the result is false until the first set.
     */
    public static boolean isFootLineOk() {
        Log.e("NewGuidMapActivity", "isFootLineOk called isFootLineOk=" + strLastFootDate);
        if (getFootDate().equals(strLastFootDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records today's day key and then saves the singleton. The key itself is a static field, so
     * it lives in memory only.
     */
    public static void setLastFootDate() {
        strLastFootDate = getFootDate();
        GlobalParam.getInstance().SaveObjectData();
    }

    /**
     * Builds a day key from the deprecated Date getters. getYear counts from 1900 and getMonth
     * from zero, so the text is not a readable calendar date. Two calls on the same local day
     * still give equal strings, which is all isFootLineOk compares.
     */
    public static String getFootDate() {
        Date date = new Date();
        String strDate = date.getYear() + "-" + date.getMonth() + "-" + date.getDate();
        return strDate;
    }

    /**
     * Marks media play offline once more than MaxAutoPlayIdleTimer (600000 ms) has passed since
     * lastTtsPlayTimer. A zero timer means nothing has played and is skipped. Resetting the timer
     * to zero makes the reset fire only once per play.
     */
    public static void checkAutoPlayStatus() {

        long currentTimer = System.currentTimeMillis();

        if (lastTtsPlayTimer > 0) {
            if (currentTimer - lastTtsPlayTimer > MaxAutoPlayIdleTimer) {
                MyApp.saveLog(" checkAutoPlayStatus() resetted  ", "autoTourControl.log");
                MyApp.setMediaPlayStatusOffline();
                lastTtsPlayTimer = 0;
            }
        }
    }

    /**
     * Stops speech if either the TTS service or the ring player reports status 1. It then returns
     * playLock to state 0 only from states 1 or 4, the same two states SceneTipSpeakPoNew treats
     * as busy.
     */
    public static void resetPlayStatus() {
        if (MyApp.getInstance().getTtsService().getPlayStatus() == 1
                || RingPlayer.getShareRingPlayer().getPlayStatus() == 1) {
            MyApp.getInstance().getTtsService().stopSpeak();
        }
        if (playLock.getState() == 1 || playLock.getState() == 4) {
            playLock.setState(0, "GlobalParam resetPlayStatus");
        }
    }

    /**
     * Orders spots by descending tour score. For scores 3 and 5, ll1 - ll = 2 > 0 and the result
     * is 1, so the 5-score spot sorts first; two zero scores compare equal. This is an inner
     * non-static class, so creating it needs an enclosing GlobalParam.
     */
    public class Sort implements Comparator<SpotPlace> {

        public int compare(SpotPlace arg0, SpotPlace arg1) {
            if (arg0.getTourScore() == 0 && arg1.getTourScore() == 0)
                return 0;
            double[] ll = new double[1];
            ll[0] = arg0.getTourScore();
            double[] ll1 = new double[1];
            ll1[0] = arg1.getTourScore();
            if (ll1[0] - ll[0] > 0)
                return 1;
            else if (ll1[0] - ll[0] < 0)
                return -1;
            else
                return 0;
        }
    }

    private static final long serialVersionUID = 3319348365093581179L;
    /**
     * Freshness limit for GPS and Wi-Fi fixes, 5 * 60 * 1000 = 300000 ms, used by
     * locationReady_gps, locationReady_rough and getLocationRough.
     */
    public static final int MaxFilterTimer = 5 * 60 * 1000;
    public static final int Absent_City_Status = 1001;
    public static final int In_City_Status = 1000;
    public static final int In_Scene_Status = 1002;
    private static final String refInfoName = "refInfo";

    public static final String SHOW_COMMOD_STATUS_TAG = "SHOW_COMMOD_STATUS_TAG";
    public static final String SHOW_PERIPHERY_STATUS_TAG = "SHOW_PERIPHERY_STATUS_TAG";

    /**
     * Idle limit for checkAutoPlayStatus: 10 * 60 * 1000 = 600000 ms since the last TTS play.
     */
    public static final long MaxAutoPlayIdleTimer = 10 * 60 * 1000;
    public static final int MaxGPSTimeOut = 30 * 1000;
    /**
     * Auto-play distance in kilometres as set by setAppAutoModePlayDist. getAppPlayRadius and
     * AppSceneDensityIsOk multiply it by 1000 to compare in metres.
     */
    private static float fAppAutoModePlayDist;

    /**
     * Epoch milliseconds of the last TTS play. Zero means none, and checkAutoPlayStatus skips its
     * idle test in that case.
     */
    public static long lastTtsPlayTimer;
    public static boolean isCallPhoneStatus;
    public static boolean webviewLoadFinish;
    /**
     * getFootDate key of the last foot-line. It starts empty, so no day matches until
     * setLastFootDate runs.
     */
    private static String strLastFootDate = "";

    public static String recommendAppDescription = "";
    public static String recommendAppName = "";
    public static String recommendAppPackageName = "";

    // set new latlng for last map;
    public static double AppMainCenterLat = 999;
    /**
     * 999 lies outside any valid latitude or longitude, and -1 is no valid zoom. These initial
     * values stay until readSceneMainConfig reads cfg.xml.
     */
    public static double AppMainCenterLng = 999;
    public static float AppMainMapZoom = -1;
    /**
     * Fields parsed from main.xml by readSceneMain. The lazy getters treat a negative value as not
     * yet read and trigger the read.
     */
    private static int AppMainSceneId = -1;
    private static int AppMainSceneType = -1;
    private static int AppMainFileNumCode = -1;
    private static int AppMainAudioFileNumCode = -1;
    private static int AppMainVersionCode = -1;
    private static int AppVersionCode = -1;

    public static final String AUTO_PLAY_TYPE_STATUS_TAG = "AUTO_PLAY_TYPE_STATUS_TAG";
    public static final String AUTO_PLAY_DIST_TAG = "AUTO_PLAY_DIST_TAG";
    /**
     * Below 1 means not yet detected. getCurrentAppType fills it once with App_Type_Single_Mode or
     * App_Type_World_Mode.
     */
    private static int Current_App_Type = -1;
    private static String AppSearchKey;
    public static final int App_Type_World_Mode = 2;
    public static final int App_Type_Single_Mode = 1;
    public static final int Upload_Enter_Soft = 0;
    public static final int Upload_Enter_Guide = 1;
    public static final int Upload_Exit_Soft = 2;
    public static final int Upload_Open_Gps = 3;
    public static final int Upload_Analog_Guide = 4;
    public static final int Upload_Start_Analog_Guide = 5;
    public static final int Upload_Foot_List = 6;
    public static final int Upload_Foot_Info = 7;
    public static final int Upload_Foot_Share = 8;
    public static final int Upload_Enter_Correction = 9;
    public static final int Upload_Correction_Ok = 10;
    public static final int Upload_Enter_Spot_List = 11;
    public static final int Upload_Enter_Spot_Details = 12;
    public static final int Upload_Set_GPS_RETURN = 13;

    private static boolean bWalkMode;

    /**
     * Prompt held back because the player was busy. It is retried when
     * setAppAutoModePlayStatusBySpot sees the same tour again and dropped when a different tour
     * arrives.
     */
    private static BorderPlayObject poPending;
    /**
     * Last tour passed through setAppAutoModePlayStatusBySpot. Tour ids are compared with it to
     * detect arrival at a new place.
     */
    private static ITourData lastITData;
    private static GeoCoordinate sceneCenterCoord, sceneSouthWestCoord;
    /**
     * Position where the last fresh prompt was spoken. isValidArea refuses new prompts within 30 m
     * of it.
     */
    private static GeoCoordinate coorDead;
    private static SceneObject soLastScene;
    private static boolean bLastEnterScene;

    /**
     * Play history for isRecentPlayed. Entries outside their time window are dropped each time a
     * new prompt is checked.
     */
    public static List<BorderPlayObject> playHistoryList = new ArrayList<BorderPlayObject>();
    public static ArrayList<Integer> arrayTourId = new ArrayList<Integer>();
    public static AutoPlayLock playLock = new AutoPlayLock();
    /**
     * Recent fixes, newest at index 0, filled by addLastCoord and read by setFilterParas and
     * getLastCoord.
     */
    private static ArrayList<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();

    /**
     * iCounter counts addLastCoord calls between filter recalibrations. dCutPct picks the accuracy
     * percentile (0.5 is the median) and iSetStep sets the interval.
     */
    private static int iCounter;
    private static double dCutPct = 0.5;
    private static int iSetStep = 10;

    // 新的分类标注的名称
    private static List<String> newSpotList = new ArrayList<String>();
    // 手机上发布过的APP时间
    private static List<String[]> publishapp = new ArrayList<String[]>();

    /**
     * MD5 of the current story trace line. An empty string makes getCurrentStory reload it from
     * preferences.
     */
    private static String traceLineMd5_current = "";

    /**
     * Maps a (name, groupName) pair to an id from 1000 up. The MD5 of the concatenation is looked
     * up in newSpotList, appended if new, and its index plus 1000 is returned. The first new pair
     * gets 1000, a second distinct pair 1001, and a repeat of the first pair 1000 again. The list
     * is static and not saved, so ids depend on call order within one process.
     */
    public static int getNewSpotId(String name, String groupName) {
        Log.e("test", "getNewSpotIdID：" + groupName + " spotName: " + name);
        String str = MD5Util.getStringMd5(name + groupName);
        int i = 1000;
        int result = newSpotList.indexOf(str);
        if (result == -1) {
            newSpotList.add(str);
            result = newSpotList.size() - 1;
            Log.e("test", "生成标注分组ID：" + (1000 + result) + " md5: " + str);
        }
        return result + i;
    }

    public static void tourDataUpdate(final int type) {
        // Returns at once when checkNetworkStatus reports 0, so no thread is started while
        // offline.
        if (MyApp.checkNetworkStatus() == 0) {
            return;
        }
        // Builds and sends the report on a new thread so the caller does not wait on network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String project = NetWorkTools.getDigestUrl() + "TourUpdate?";
                String str = project + "id=" + MyApp.getInstance().getDeviceId_2();
                str = str + "&p=" + MyApp.getInstance().getPackageName();
                // A failed version lookup is printed and skipped, and the query simply has no v
                // parameter.
                try {
                    PackageManager manager = MyApp.getInstance().getPackageManager();
                    PackageInfo info = manager.getPackageInfo(MyApp.getInstance().getPackageName(), 0);
                    str = str + "&v=" + info.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long time1 = System.currentTimeMillis();
                str = str + "&time=" + time1;
                // status is 1 when LocalLocationService reports the user inside the scene area,
                // otherwise 0.
                int iStatus = 0;
                if (LocalLocationService.getSceneArea())
                    iStatus = 1;
                str = str + "&status=" + iStatus;
                str = str + "&type=" + type;
                if (GeoUtils.gpsIsOpen()) {
                    str = str + "&gps=1";
                } else {
                    str = str + "&gps=0";
                }
                // Spaces are stripped from the device model so it can go into the query string
                // without encoding.
                str = str + "&model=" + Build.MODEL.replace(" ", "");
                str = str + "&umeng=" + MyApp.getInstance().getUMengId();
                // 是否可以播放声音
                str = str + "&audio=" + PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
                ShareClientNew.getbackdata(str);
            }
        }).start();
    }

	/**
	 * -2 means not loaded. getAppLastMap then reads Last_Location_Map with default -1, so -1 means
	 * nothing stored.
	 */
	private static int lastMap = -2;

	/**
	 * Writes the preference first and then the cache, so getAppLastMap returns the new value
	 * without reloading.
	 */
	public static void setAppLastMap(int iMap) {
		SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("Last_Location_Map", iMap);
		editor.commit();
		lastMap = iMap;
	}

    public static boolean isWalkMode() {
        return bWalkMode;
    }

    public static void setWalkMode(boolean status) {
        bWalkMode = status;
    }

    public void setLastITData(ITourData data) {
        lastITData = data;
    }

    /**
     * Returns whether a prompt was played or queued for tdObject. Null input, country objects
     * (tour type 1) and ids with no complete data return false before walk mode is touched.
     * Prompts only start when the resolved target's id differs from lastITData.
     */
    public boolean setAppAutoModePlayStatusBySpot(ITourData tdObject, boolean status) {

        if (tdObject == null) {
            return false;
        }

        boolean bPending = false;

        if (tdObject.getTourType() == 1) {
            return false;
        }
        // Resolves to the complete tour object, so later checks and the prompt use full data
        // rather than the caller's object.
        ITourData target = TourDataTool.getCompleteTourDataForId(tdObject.getTourId());
        if (target == null)
            return false;

        // A parked prompt is retried only when the same tour id comes in again; any other tour
        // discards it.
        if (poPending != null) {

            ITourData pendingData = poPending.getITourData();
            if (pendingData != null && pendingData.getTourId() == target.getTourId()) {
                SceneTipSpeakPoNew(poPending, true);
                bPending = true;
            } else {
                poPending = null;
            }
        }

        // Walk mode is updated before the tour-change test, so it changes even when the same place
        // is reported again.
        setWalkMode(status);
        MyApp.saveLog(" setAppAutoModePlayStatusBySpot setWalkMode(status);", "autoTourControl.log");

        if (lastITData == null || target.getTourId() != lastITData.getTourId()) {

            if (status) {
                // Entering a scene (tour type 2) with status true submits a visited record for it.
                if (target.getTourType() == 2) {
                    MyApp.saveLog("我们到了这个景区 name=" + target.getTourName(), "autoTourControl.log");
                    MyApp.checkAndSubmitWOQUGUO(target.getId(), target.getTourType());
                }
            }

            // 60 * 30 * 1000 = 1800000 ms, a 30-minute window that isRecentPlayed uses to suppress
            // repeats of the same prompt.
            BorderPlayObject po = new BorderPlayObject(target, lastITData,
                    60 * 30 * 1000L);

            // Moving city to city (tour type 0), or seeing a city first, only updates lastITData
            // and returns false with no prompt.
            if (target.getTourType() == 0 &&
                    (lastITData == null || lastITData.getTourType() == 0)) {
                lastITData = target;
                return false;
            }

            lastITData = target;
            // Plays only when no equal prompt is still inside its time window in playHistoryList.
            if (!isRecentPlayed(po)) {
                MyApp.saveLog(" SceneTipSpeakPo called " + po.getITourData().getTourName(), "autoTourControl.log");
                SceneTipSpeakPoNew(po, false);
                bPending = true;
            }
        }

        return bPending;
    }

    /**
     * Returns true if any history item inside its time window isSame as po, leaving the list
     * untouched. Otherwise the list is rebuilt from the in-window items plus po, with
     * out-of-window items logged and dropped. The singleton is then saved and false is returned.
     */
    private boolean isRecentPlayed(BorderPlayObject po) {
        List<BorderPlayObject> destPaths = new ArrayList<>();
        for (int i = 0; i < playHistoryList.size(); i++) {
            BorderPlayObject ori = playHistoryList.get(i);
            if (playHistoryList.get(i).isInTimeWindow(po)) {
                if (ori.isSame(po)) {
                    return true;
                } else {
                    destPaths.add(ori);
                }
            } else {
                MyApp.saveLog(i + " > " + ori.print(), "radiusplay.log");
            }
        }

        destPaths.add(po);
        playHistoryList.clear();
        playHistoryList.addAll(destPaths);
        SaveObjectData();
        return false;
    }

    /**
     * Forgets auto-play history so the next reported place counts as new. Clearing coorDead also
     * lifts the 30 m suppression for the next prompt.
     */
    public void resetAutoPlayService() {
        soLastScene = null;
        bLastEnterScene = false;
        playHistoryList.clear();
        setLastITData(null);
        coorDead = null;
    }

    /**
     * Speaks the enter or leave prompt for po unless the user is within 30 m of the last prompt
     * point. If TTS state is 1 or playLock is in state 1 or 4, po replaces poPending and nothing
     * plays. Otherwise the content is built with the current radius and handed to
     * AudioPlayAsyncTask.
     */
    private static void SceneTipSpeakPoNew(BorderPlayObject po, boolean isPending) {

        MyApp.saveLog("SceneTipSpeakPoNew called", "logtts.txt");
        if (!isValidArea()) {
            MyApp.saveLog("SceneTipSpeakPoNew 检查是否是刚刚播放过的区域，已经播报过东西了，就不播了", "logtts.txt");
            return;
        }

        if (MyApp.getInstance().getTtsService().getState() == 1 ||
                playLock.getState() == 4 ||
                playLock.getState() == 1) {
            MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
            poPending = po;
            return;
        }

        MyApp.saveLog("SceneTipSpeakPoNew called 1", "logtts.txt");
        VoiceDataReturn vdReturn = po.getSpeakContent(DefinitionAdv.getRadiusKm());
        MyApp.saveLog("autoScenePlayMode vdReturn.isTrueVoice() = " + vdReturn.isTrueVoice(), "logtts.txt");

        // On completion, vibrates and plays local true-voice audio when it exists and audio is
        // playable; otherwise it speaks the text body by TTS. A result with no tour object ends
        // silently before vibrating.
        new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {

            @Override
            public void ServerConnectionReturn(IOStatusObject status) {
                Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");
                VoiceDataReturn vdReturn = status.getVoiceDataReturn();

                ITourData itData = vdReturn.getITourData();
                if (itData == null) {
                    return;
                }
                Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called" + itData.getTourName());
                MyApp.getInstance().startVibrato();
                
                if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                    MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);

                } else {
                    String strReturn = vdReturn.getTextBody();
                    MyApp.saveLog("---------------> 已经有空档了，播报进入或者离开景区提示 ", "radius.log");
                    MyApp.saveLog("call startTrueVoicePlayByText from SceneTipSpeakPo", "autoWorldPlayMode.log");

                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData,
                            strReturn, 1);
                }
            }
        }).execute();

        // Runs right after execute, not after playback ends. A retried pending prompt clears
        // poPending, while a fresh prompt moves the dead point to the current position.
        if (isPending) {
            poPending = null;
        } else {
            setDeadArea();
        }
    }

    /**
     * Relies on isValidArea having created coorDead earlier in the same SceneTipSpeakPoNew call,
     * then copies the current rough location into it.
     */
    private static void setDeadArea() {
        GlobalParam input = GlobalParam.getInstance();
        coorDead.setLatitude(input.getLocationRough().getLatitude());
        coorDead.setLongitude(input.getLocationRough().getLongitude());
    }

    /**
     * Rejects a missing fix, meaning either coordinate within 0.01 degrees of zero, which
     * getLocationRough returns when no fix is fresh. The first valid call records the point and
     * returns true. Later calls refuse anything within 30 m of it: 12 m away is refused and 45 m
     * is allowed.
     */
    private static boolean isValidArea() {
        GlobalParam input = GlobalParam.getInstance();
        GeoCoordinate myLocation = input.getLocationRough();

        if (Math.abs(myLocation.getLatitude()) < 0.01
                || Math.abs(myLocation.getLongitude()) < 0.01) {
            return false;
        }

        double dLat = myLocation.getLatitude();
        double dLng = myLocation.getLongitude();

        if (coorDead == null) {
            coorDead = new GeoCoordinate(dLat, dLng);
            return true;
        }

        float[] distanceBet = new float[1];

        Location.distanceBetween(dLat, dLng, coorDead.getLatitude(),
                coorDead.getLongitude(), distanceBet);

        float distance = distanceBet[0];
        MyApp.saveLog("isValidArea distance=" + distance + " DefinitionAdvPara.dRadiusDead=" + 30.0, "logtts.txt");
        if (distance < 30.0) {
            return false;
        }

        return true;
    }

    public static void setAppAutoModePlayDist(float dist) {
        MyApp.saveLog("setAppAutoModePlayDist dist=" + dist, "autoTourControl.log");
        fAppAutoModePlayDist = dist;
    }

    public static float getAppAutoModePlayDist() {
        return fAppAutoModePlayDist;
    }

	private static int appDriveAutoPlayRadius = -1;

	/**
	 * Clamps to 1..10 km before storing, so 0 becomes 1, 15 becomes 10 and 4 stays 4. The value is
	 * saved under AUTO_PLAY_DIST_TAG and cached so getAppDriveAutoPlayRadius skips the preference
	 * read.
	 */
	public static void setAppDriveAutoPlayDist(int radiusKm) {
		if (radiusKm < 1) {
			radiusKm = 1;
		} else if (radiusKm > 10) {
			radiusKm = 10;
		}

		SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(GlobalParam.AUTO_PLAY_DIST_TAG, radiusKm);
		editor.commit();

		appDriveAutoPlayRadius = radiusKm;
	}

    /**
     * Walk mode gives 0. Otherwise the kilometre setting is converted to whole metres, so 1.5
     * becomes 1500 and 0.0004 truncates to 0.
     */
    public static int getAppPlayRadius() {
        if (isWalkMode()) {
            return 0;
        } else {
            return (int) (getAppAutoModePlayDist() * 1000);
        }
    }

	/**
	 * A negative cache means not loaded. The first call reads the preference, defaulting to 1 km
	 * when nothing is stored.
	 */
	public static int getAppDriveAutoPlayRadius() {
		if (appDriveAutoPlayRadius < 0) {
			SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
			int iValue = mSharedPreferences.getInt(GlobalParam.AUTO_PLAY_DIST_TAG, 1);
			appDriveAutoPlayRadius = iValue;
		}

		return appDriveAutoPlayRadius;
	}

    public static DownImageObject createDownImageObject(String downUrl) {
        if (downUrl.startsWith("http://")) {
            //解析type和md5
            String md5 = null;
            String sType = null;
            // Takes the 32 characters after "md5=" and the single character after "type=". A URL
            // too short for either makes substring throw; the exception is caught and that value
            // stays null.
            int pos = downUrl.indexOf("md5=");
            if (pos != -1) {
                pos += "md5=".length();
                int pos2 = pos + 32;
                try {
                    md5 = downUrl.substring(pos, pos2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pos = downUrl.indexOf("type=");
            if (pos != -1) {
                pos += "type=".length();
                int pos2 = pos + 1;
                try {
                    sType = downUrl.substring(pos, pos2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DownImageObject downImageObject = new DownImageObject();
            downImageObject.downUrl = downUrl;
            // If either part is missing, the MD5 of the whole URL becomes the key and type
            // defaults to 2. The same URL therefore always maps to the same save path.
            if (md5 == null || sType == null) {
                downImageObject.md5 = MD5Util.getStringMd5(downUrl);
                downImageObject.type = 2;
                downImageObject.savePath = DefinitionAdv.getImageSavePath(downImageObject.md5, downImageObject.type);
            } else {
                downImageObject.md5 = md5;
                downImageObject.type = DataLoad.getIntVal(sType);
                downImageObject.savePath = DefinitionAdv.getImageSavePath(md5, downImageObject.type);
                Log.e("newTest3", "md5=" + md5 + "  type=" + sType + " savePath " + downImageObject.savePath);
            }
            return downImageObject;
        } else if (downUrl.length() == 32) {
            // type = 2 md5_type
            DownImageObject downImageObject = new DownImageObject();
            // A bare MD5 becomes a request on the image base URL with type 2, saved under that
            // MD5.
            downImageObject.downUrl = NetWorkTools.getImageUrl() + "type=2&md5=" + downUrl;
            downImageObject.md5 = downUrl;
            downImageObject.type = 2;
            downImageObject.savePath = DefinitionAdv.getImageSavePath(downUrl, downImageObject.type);
            return downImageObject;
        }

        return null;
    }

    /**
     * Reads both flags with default false and writes them back through the setters. This stores
     * them explicitly and sets both reload markers to -1.
     */
    public static void initialShowSpots(Context context) {
        SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
        isShowCommonSpot = mSharedPreferences.getBoolean(SHOW_COMMOD_STATUS_TAG, false);
        setShowCommodSpot(isShowCommonSpot);
        // 是否播报附近
        isShowPeripherySpot = mSharedPreferences.getBoolean(SHOW_PERIPHERY_STATUS_TAG, false);
        setShowPeripherySpot(isShowPeripherySpot);
    }

    /**
     * return count[0] other spots  count[1] periphery spots  count[2] commod spots
     *
     * @param itData
     * @return count is -1 -1 -1 when there is no spot list
     */
    public static int[] getAllSpotTypeCount(final ITourData itData) {
        // Starts from {-1,-1,-1}, returned as-is for tour types other than city (0) and scene (2)
        // or when the list is null. Each spot's raw type is grouped by getSpotType: 205 counts in
        // count[2], 206 in count[1] and everything else in count[0]. Raw types 106, 301 and 20
        // give {1, 0, 2}.
        List<SpotPlace> spList = null;
        int count[] = new int[3];
        count[0] = count[1] = count[2] = -1;

        MyApp.saveLog("getAllSpotTypeCount itData.getTourType() =" +
                itData.getTourType(), "getAllSpotTypeCount.log");

        if (itData.getTourType() == 0) {
            // The casts rely on tour type 0 objects being CityObject and type 2 being SceneObject.
            spList = ((CityObject) itData).getSpotList();
        } else if (itData.getTourType() == 2) {
            spList = ((SceneObject) itData).getSpotList();
        }

        if (spList == null) {
            return count;
        }

        count[0] = count[1] = count[2] = 0;
        for (int i = 0; i < spList.size(); i++) {
            int iType = getSpotType(spList.get(i).getTourDataType());

            MyApp.saveLog(
                    i + " name=" + spList.get(i).getTourName() +
                            " Type =" + iType +
                            " spList.get(i).getTourType() =" + spList.get(i).getTourDataType(), "getAllSpotTypeCount.log");

            if (iType == 205) {
                count[2]++;
            } else if (iType == 206) {
                count[1]++;
            } else {
                count[0]++;
            }
        }

        MyApp.saveLog("countArray=" + count[0] + " " + count[1] + " " + count[2] + " ", "getAllSpotTypeCount.log");
        return count;
    }

    /**
     * Only the grouped types 205 and 206 can be shown, each by its own user setting. Every other
     * type returns false.
     */
    public static boolean checkSpotDataType(int tourDataType) {
        boolean bShow = false;

        int iType = getSpotType(tourDataType);


        if (iType == 205) {
            bShow = getShowCommodSpot();
        } else if (iType == 206) {
            bShow = getShowPeripherySpot();
        }
        return bShow;
    }

    /**
     * Writes the preference and then the cache. Setting isSetCommodSpot to -1 makes
     * getShowCommodSpot read preferences again on its next call.
     */
    public static void setShowCommodSpot(boolean status) {
        // 点评的特色商家
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(SHOW_COMMOD_STATUS_TAG, status);
        editor.commit();
        isShowCommonSpot = status;
        isSetCommodSpot = -1;
    }

    /**
     * While isSetCommodSpot is negative, every call reloads from preferences with default true, so
     * the result follows the stored value.
     */
    public static boolean getShowCommodSpot() {
        if (isSetCommodSpot < 0) {
            SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
            isShowCommonSpot = mSharedPreferences.getBoolean(SHOW_COMMOD_STATUS_TAG, true);
        }
        return isShowCommonSpot;
    }

    /**
     * Same write-then-mark pattern as setShowCommodSpot, for the periphery group.
     */
    public static void setShowPeripherySpot(boolean status) {
        Log.v("commonsetting", "setShowPeripherySpot status = " + status);
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(SHOW_PERIPHERY_STATUS_TAG, status);
        editor.commit();
        isShowPeripherySpot = status;
        isSetPeripherySpot = -1;
    }

    /**
     * Same lazy preference read as getShowCommodSpot, default true.
     */
    public static boolean getShowPeripherySpot() {
        if (isSetPeripherySpot < 0) {
            SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
            isShowPeripherySpot = mSharedPreferences.getBoolean(SHOW_PERIPHERY_STATUS_TAG, true);
        }
        return isShowPeripherySpot;
    }

    /**
     * -2 marks an unloaded cache; the stored value or its default -1 replaces it on first use.
     */
    public static int getAppLastMap() {
		if (lastMap == -2) {
			SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
			int iValue = mSharedPreferences.getInt("Last_Location_Map", -1);
			lastMap = iValue;
		}
		return lastMap;
	}

    public static boolean isTourLinePlayStatus = false;

	/**
	 * Updates the in-memory flag and persists it only when bCache is true. AUTOGUIDESET is
	 * broadcast only when switching on. Setting isSetAutoPlay to 0 makes getAppAutoPlay return the
	 * memory value instead of preferences, so even an uncached change holds for this process.
	 */
	public static void setAppAutoPlay(boolean status, boolean bCache, String strFrom) {

		MyApp.saveLog("setAppAutoPlay status=" + status, "BcImageActivity.log");
		isAutoPlay = status;
		MyApp.saveLog(strFrom + " setAppAutoPlay status = " + status + " " + bCache, "getAppAutoPlay.log");
		if (bCache) {
			SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean("SCENE_AUTO_PLAY_STATUS_TAG", status);
			editor.commit();
		}
		if (isAutoPlay) {
			Intent intent = new Intent("AUTOGUIDESET");
			MyApp.getInstance().sendBroadcast(intent);
		}
        isSetAutoPlay = 0;
    }

    /**
     * Each negative isSet marker makes its getter read preferences. isSetAutoPlay becomes 0 after
     * setAppAutoPlay.
     */
    private static boolean isAutoPlay = true;
    public static int isSetAutoPlay = -1;
    public static int isSetCommodSpot = -1;
    public static int isSetPeripherySpot = -1;
    private static boolean isShowCommonSpot = true;
    private static boolean isShowPeripherySpot = true;

    /**
     * Reads preferences with default true only while isSetAutoPlay is negative; after
     * setAppAutoPlay the cached flag wins.
     */
    public static boolean getAppAutoPlay() {
        if (isSetAutoPlay < 0) {
            SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
            boolean bValue = mSharedPreferences.getBoolean("SCENE_AUTO_PLAY_STATUS_TAG", true);
            isAutoPlay = bValue;
        }
        return isAutoPlay;
    }

    private static boolean bLiveVoice = false;

    // 是否可以在线播放真人语音
    public static void setIsLiveVoice(boolean status) {
        // Plain in-memory flag, not stored anywhere, so it resets to false with the process.
        bLiveVoice = status;
    }

    public static boolean isLiveVoice() {
        return bLiveVoice;
    }

    // 步行/开车的自动播放设置只给移动步行(0)类型的景区
    public static boolean isAllowDriveMode() {
        // True only for main scene type 0. Calling it may trigger the first main.xml, cfg.xml and
        // recommend.xml reads through getAppMainSceneType.
        return getInstance().getAppMainSceneType() == 0;
    }

    /**
     * 景区景点是否够密，适合自动播放：每个景点到最近景点的平均距离不超过自动播放距离
     */
    public static boolean AppSceneDensityIsOk() {
        // Compares the average nearest-neighbour distance between spots with the auto-play
        // distance in metres. Spots on a line at 0, 100 and 300 m have nearest distances 100, 100
        // and 200, an average of about 133 m, which passes a 0.2 km (200 m) setting. Fewer than
        // two spots returns false. The cost grows with the square of the spot count.
        ArrayList<SpotPlace> list = getInstance().getSpotPlaces(0);
        if (list.size() < 2) {
            return false;
        }
        double total = 0;
        for (int i = 0; i < list.size(); i++) {
            double min = Double.MAX_VALUE;
            for (int j = 0; j < list.size(); j++) {
                if (i != j) {
                    min = Math.min(min, LocalLocationService.compDist(list.get(i).getTourLat(), list.get(i).getTourLng(),
                            list.get(j).getTourLat(), list.get(j).getTourLng()));
                }
            }
            total += min;
        }
        return total / list.size() <= getAppAutoModePlayDist() * 1000;
    }

    /**
     * Tells "never set" apart from a stored value, which getAppAutoPlay cannot do because it
     * defaults to true.
     */
    public static boolean isAppAutoPlaySet() {
        SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
        return mSharedPreferences.contains("SCENE_AUTO_PLAY_STATUS_TAG");
    }

    public static boolean isFirstPlayInfo = true;

    /**
     * Each main.xml getter loads the file on first use, detected by the -1 sentinel. In world mode
     * readSceneMain reads nothing, so the value stays -1 and the read is attempted on every call.
     */
    public int getAppMainFileNumCode() {
        if (AppMainFileNumCode < 0) {
            readSceneMain();
        }
        return AppMainFileNumCode;
    }

    public int getAppMainAudioFileNumCode() {
        if (AppMainAudioFileNumCode < 0) {
            readSceneMain();
        }
        return AppMainAudioFileNumCode;
    }

    public int getAppMainVersionCode() {
        if (AppMainVersionCode < 0) {
            readSceneMain();
        }
        return AppMainVersionCode;
    }

    public int getAppMainSceneId() {
        if (AppMainSceneId < 0) {
            readSceneMain();
        }
        return AppMainSceneId;
    }

    /**
     * Combines the main scene type and id through TourDataTool.getTourDataId into a tour id,
     * loading main.xml first if either is unset.
     */
    public int getAppMainTourId() {
        if (AppMainSceneId < 0 || AppMainSceneType < 0) {
            readSceneMain();
        }
        return TourDataTool.getTourDataId(AppMainSceneType,
                AppMainSceneId);
    }

    /**
     * True only for a SceneObject whose id equals the main scene id; cities and other objects
     * always give false.
     */
    public boolean isMainObject(ITourData itData) {

        if (itData instanceof SceneObject) {
            if (((SceneObject) itData).getId() == getAppMainSceneId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first call also loads cfg.xml map settings and recommend.xml; both are skipped in world
     * mode.
     */
    public int getAppMainSceneType() {
        if (AppMainSceneType < 0) {
            readSceneMain();
            readSceneMainConfig();
            readRecommendConfig();
        }
        return AppMainSceneType;
    }

    /**
     * Returns the text of the first element with the tag, or "" when dom is null or the tag is
     * absent.
     */
    public static String getXmlTag(Document dom, String strTag) {
        String strResult = "";
        if (dom != null) {
            NodeList elements0 = dom.getElementsByTagName(strTag);
            if (elements0.getLength() > 0) {
                strResult = elements0.item(0).getFirstChild().getNodeValue();
            }
        }
        return strResult;
    }

    /**
     * Single mode only. The description uses "#*#" as a line-break marker, converted to CRLF.
     * Errors are printed and ignored, leaving the earlier values.
     */
    private void readRecommendConfig() {
        if (getCurrentAppType() == App_Type_World_Mode) {
            return;
        }
        try {
            InputStream is3 = MyApp.getInstance().getAssets().open("recommend.xml");
            if (is3 != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document dom = db.parse(is3);
                recommendAppPackageName = getXmlTag(dom, "pkg_name");
                recommendAppName = getXmlTag(dom, "name");
                recommendAppDescription = getXmlTag(dom, "description").replace("#*#", "\r\n");
                Log.e("test", "readRecommendConfig name " + recommendAppName + " recommendAppPackageName " + recommendAppPackageName
                        + " description " + recommendAppDescription);
                is3.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the map center and zoom from cfg.xml and caps zoom at 18. A parse failure partway
     * through leaves fields already parsed updated and the rest unchanged.
     */
    private void readSceneMainConfig() {
        if (getCurrentAppType() == App_Type_World_Mode) {
            return;
        }

        if (!AssetsUtil.isAssetFileExist("cfg.xml")) {
            return;
        }

        Log.e("zzy", "readSceneMainConfig 0 ");

        try {
            Log.e("zzy", "readSceneMainConfig 1 ");
            InputStream is = MyApp.getInstance().getAssets().open("cfg.xml");
            Log.e("zzy", "readSceneMainConfig 2 ");
            if (is != null) {
                Log.e("zzy", "readSceneMainConfig 3 ");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document dom = db.parse(is);
                String strLat = getXmlTag(dom, "center_lat");
                String strLng = getXmlTag(dom, "center_lng");
                String strZoom = getXmlTag(dom, "zoom");
                Log.e("zzy", "readSceneMainConfig lat " + strLat + " lng " + strLng + " zoom " + strZoom);
                AppMainCenterLat = Double.parseDouble(strLat);
                AppMainCenterLng = Double.parseDouble(strLng);
                AppMainMapZoom = Float.parseFloat(strZoom);
                if (AppMainMapZoom > 18.0F) {
                    AppMainMapZoom = 18.0F;
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each "id=zoom" line, caps the zoom at 18 and puts it into both MapZoomCache stores.
     * Lines that do not split into exactly two parts are skipped, and a bad number ends the loop
     * for the remaining lines.
     */
    public void readMzcFile() {
        try {
            InputStream is = MyApp.getInstance().getAssets().open("mzc");
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                String[] values = line.split("=");
                if (values.length == 2) {
                    int id = (Integer.valueOf(values[0])).intValue();
                    double mzc = (Double.valueOf(values[1])).doubleValue();
                    if (mzc > 18.0) {
                        mzc = 18.0;
                    }
                    MapZoomCache.getInstance().addZoomNoSave(id, mzc);
                    MapZoomCache.getInstance().addZoomToConfigCache(id, mzc);
                }
            }
            reader.close();
            streamReader.close();
            is.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The id tag in main.xml holds underscore-separated fields: type, id, version, file number and
     * an optional audio file number. "2_15_3_7" sets type 2, id 15, version 3 and file number 7,
     * and leaves the audio code at -1. Fewer than four parts set nothing.
     */
    private void readSceneMain() {
        if (getCurrentAppType() == App_Type_World_Mode) {
            return;
        }
        try {
            InputStream is2 = MyApp.getInstance().getAssets().open("main.xml");
            String strValue = FileHandler.parseByTagSingle(is2, "id");
            String[] strReturn = strValue.split("_");
            if (strReturn.length >= 4) {
                AppMainSceneType = DataLoad.getIntVal(strReturn[0]);
                AppMainSceneId = DataLoad.getIntVal(strReturn[1]);
                AppMainVersionCode = DataLoad.getIntVal(strReturn[2]);
                AppMainFileNumCode = DataLoad.getIntVal(strReturn[3]);
                if (strReturn.length == 5) {
                    AppMainAudioFileNumCode = DataLoad.getIntVal(strReturn[4]);
                }
            }
            is2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves to 0 on the first call and returns the cached value afterwards.
     */
    public static int getAppVersionCode() {
        if (AppVersionCode < 0) {
            if (getCurrentAppType() == App_Type_World_Mode) {
                AppVersionCode = 0;
            } else {
                AppVersionCode = 0;
            }
        }
        return AppVersionCode;
    }

    /**
     * Never returns null; an unset key becomes "".
     */
    public static String getAppSearchKey() {
        if (AppSearchKey == null) {
            AppSearchKey = "";
        }
        return AppSearchKey;
    }

    /**
     * Single mode when the asset root contains main.xml (case-insensitive), otherwise world mode.
     * World mode is stored before listing, so an asset error leaves world mode. Synchronized so
     * concurrent first calls detect only once.
     */
    public static synchronized int getCurrentAppType() {
        if (Current_App_Type < 1) {
            try {
                Current_App_Type = App_Type_World_Mode;
                String[] files = MyApp.getInstance().getAssets().list("");
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].equalsIgnoreCase("main.xml")) {
                            Current_App_Type = App_Type_Single_Mode;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Current_App_Type;
    }

    /**
     * addPointTag inserts new and replacing tags at index 0, so this returns the most recently
     * added tag with speech on, or null.
     */
    public PointTag getLastAutoPlayObject() {
        ArrayList<PointTag> pList = getInstance()
                .getPointTagList();

        for (int i = 0; i < pList.size(); i++) {
            PointTag pt = pList.get(i);
            if (pt.getSpeechStatus()) {
                return pt;
            }
        }
        return null;
    }

    /**
     * Returns a shallow copy so callers can iterate while the live list is changed by add, remove
     * or clear.
     */
    public ArrayList<PointTag> getPointTagList() {

        ArrayList<PointTag> oneTag = new ArrayList();
        for (int i = 0; i < pointTagList.size(); i++) {
            oneTag.add(pointTagList.get(i));
        }

        return oneTag;
    }

    public void clearPointTagList() {
        pointTagList.clear();
        SaveObjectData();
    }

    /**
     * Empties the story in preferences and memory. The empty md5 also makes the next
     * getCurrentStory read preferences again.
     */
    public static void clearCurrentStory() {
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("ifremind",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editorSession = sharedPre.edit();
        editorSession.putString("currentstorymd5", "");
        editorSession.putString("currentstorydate", "");
        editorSession.commit();
        traceLineMd5_current = "";
        MyApp.saveLog(" clearCurrentStory traceLineMd5_current = " +
                " " + traceLineMd5_current, "CurrentStory.log");
    }

    /**
     * Stores the md5 together with today's getDateString key. getInstance compares that key with
     * the current day and clears a story from another day.
     */
    public static void setCurrentStory(String md5) {
        traceLineMd5_current = md5;
        MyApp.saveLog(" setCurrentStory traceLineMd5 = " +
                " " + traceLineMd5_current, "CurrentStory.log");
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("ifremind",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editorSession = sharedPre.edit();
        editorSession.putString("currentstorymd5", traceLineMd5_current);
        Date mDate = new Date();
        String strDate = getDateString(mDate);
        MyApp.saveLog(" setCurrentStory strDate = " +
                " " + strDate, "CurrentStory.log");
        editorSession.putString("currentstorydate", strDate);
        editorSession.commit();
    }

    /**
     * An empty cached value triggers a read from preferences. A 32-character md5 with no matching
     * trace line for today is cleared there and in memory, so the caller gets "".
     */
    public static String getCurrentStory() {
        if (traceLineMd5_current.equals("")) {
            SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("ifremind",
                    Activity.MODE_PRIVATE);
            traceLineMd5_current = sharedPre.getString("currentstorymd5", "");
            if (traceLineMd5_current.length() == 32) {
                if (TraceCollection.getInstance().getTraceInfoForDay()
                        .getTodayGuideTraceLineNew(traceLineMd5_current) == null) {
                    setCurrentStory("");
                    traceLineMd5_current = "";
                }
            }
        }
        MyApp.saveLog(" getCurrentStory traceLineMd5_current = " +
                " " + traceLineMd5_current, "CurrentStory.log");
        return traceLineMd5_current;
    }

    public static String getCurrentStoryDate() {
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("ifremind",
                Activity.MODE_PRIVATE);
        return sharedPre.getString("currentstorydate", "");
    }

    /**
     * Removes the first tag with that id and saves. If nothing matches, it returns false without
     * saving.
     */
    public boolean removeForId(int tagId) {
        boolean status = false;
        for (int i = 0; i < pointTagList.size(); i++) {
            if (pointTagList.get(i).getTagId() == tagId) {
                pointTagList.remove(i);
                status = true;
                SaveObjectData();
                break;
            }
        }

        return status;
    }

    /**
     * Examines only the first tag with the same parent id and play name. It is returned only when
     * speech is on and, in walk mode, in-scene speech is on, or out of walk mode, out-of-scene
     * speech is on. Every other case, including no match, gives null.
     */
    public PointTag getPointTag(int parentId, String strPlayName) {
        PointTag tag = null;

        for (int i = 0; i < pointTagList.size(); i++) {
            PointTag ori = pointTagList.get(i);
            if (ori.getParentId() == parentId && ori.getPlayName().equals(strPlayName)) {
                if (pointTagList.get(i).getSpeechStatus()) {
                    MyApp.saveLog("getPointTag parentId= " + parentId + " not null", "LogPT.txt");
                    MyApp.saveLog("getPointTag Name= " + strPlayName + " not null", "LogPT.txt");
                    MyApp.saveLog("isWalkMode()= " + isWalkMode(), "LogPT.txt");
                    if (isWalkMode()) {
                        if (pointTagList.get(i).getInSceneSpeech()) {
                            MyApp.saveLog("pointTagList.get(i) returned ", "LogPT.txt");
                            tag = pointTagList.get(i);
                        } else {
                            tag = null;
                        }
                    } else {
                        if (pointTagList.get(i).getOutSceneSpeech()) {
                            tag = pointTagList.get(i);
                        } else {
                            tag = null;
                        }
                    }
                    break;
                } else {
                    MyApp.saveLog("getPointTag parentId= " + parentId + " null", "LogPT.txt");
                    tag = null;
                    break;
                }
            }
        }
        return tag;
    }

    public void addPointTagNotification(int tagId) {
        for (int i = 0; i < pointTagList.size(); i++) {
            if (pointTagList.get(i).getTagId() == tagId) {
                pointTagList.get(i).addNotification();
            }
        }
    }

    /**
     * Tour objects pass straight through. A ComplexObject is resolved to its cached tour and
     * tagged only when it sits at index 0 in it, so only the first complex object of a tour adds a
     * tag.
     */
    public void addPointTagByTourData(Object obj, int type) {
        if (obj == null) {
            return;
        }
        if (obj instanceof ITourData) {
            ITourData itData = (ITourData) obj;
            if (itData != null) {
                addPointTagByTourData(itData, type,
                        "addPointTagByTourData 1");
            }
        } else if (obj instanceof ComplexObject) {
            ComplexObject coo = (ComplexObject) obj;
            if (coo != null) {
                ITourData itData = TourDataTool.getTourDataCacheForId(coo
                        .getTourId());
                if (itData != null) {
                    int complexIndex = ((TourDataBase) itData)
                            .getComplexObjectIndex(coo);
                    if (complexIndex != 0) {
                        return;
                    }
                    addPointTagByTourData(itData, type,
                            "addPointTagByTourData 2");
                }
            }
        }
    }

    /**
     * type 1 turns speech on; any other value adds a silent tag. Tour types map to object types
     * 2→2, 3→1 and 0→3; other types keep the default from createPointTag.
     */
    public void addPointTagByTourData(ITourData itData, int type, String strFrom) {
        if (itData == null) {
            return;
        }
        MyApp.saveLog("", "");
        MyApp.saveLog("addPointTagByTourData called and strFrom=" + strFrom, "logtts.txt");
        PointTag pt = PointTag.createPointTag(itData.getTourId(),
                itData.getTourName(), true);
        pt.setTourScore(itData.getTourScore());
        if (type == 1) {
            pt.setSpeechStatus(true);
        } else {
            pt.setSpeechStatus(false);
        }
        // 0 城市 1国家 2是景区 3景点
        if (itData.getTourType() == 2) {
            pt.setObjectType(2);
        } else if (itData.getTourType() == 3) {
            pt.setObjectType(1);
        } else if (itData.getTourType() == 0) {
            pt.setObjectType(3);
        }

        addPointTag(pt, strFrom);
    }

    /**
     * Completes pt from its tour data and merges it into pointTagList by tag id, then saves. Tags
     * whose id has no complete tour data are ignored.
     */
    public void addPointTag(PointTag pt, String strFrom) {

        MyApp.saveLog("1 addPointTag strFrom=" + strFrom, "LogPT.txt");
        ITourData itData = TourDataTool.getCompleteTourDataForId(pt.getTagId());
        MyApp.saveLog("2 addPointTag strFrom=" + strFrom, "LogPT.txt");
        if (itData == null) {
            MyApp.saveLog("itData is null", "LogPT.txt");
            return;
        }
        MyApp.saveLog("addPointTag strFrom=" + strFrom, "LogPT.txt");
        // Parent id and play name come from the resolved data so getPointTag can later find the
        // tag by them.
        pt.setParentId(itData.getParentId());
        pt.setPlayName(itData.getTourName());
        if (pt == null) {
            return;
        }
        MyApp.saveLog("addPointTag getPlayName=" + pt.getPlayName(), "LogPT.txt");
        MyApp.saveLog("addPointTag setParentId=" + pt.getParentId(), "LogPT.txt");
        // Out-of-scene speech is always on. In-scene speech is on in walk mode or for non-scene
        // objects, so a scene tag added while not walking stays silent inside the scene.
        pt.setOutSceneSpeech(true);
        if (GlobalParam.isWalkMode()) {
            MyApp.saveLog("addPointTag isWalkMode() true set tag.setInSceneSpeech(true) ", "LogPT.txt");
            pt.setInSceneSpeech(true);
        } else {
            if (itData.getTourType() != 2) {
                MyApp.saveLog("addPointTag 不是 Scene时候， set tag.setInSceneSpeech(true) ", "LogPT.txt");
                pt.setInSceneSpeech(true);
            }
        }

        // For spots, being within 1.5 radii counts as being at the spot. With radius 40 m and
        // distance 55 m (< 60) a notification is added now, so the approach prompt is not repeated
        // later.
        if (itData.getTourType() == 3) {
            SpotPlace sp = (SpotPlace) itData;
            double spotRadius = sp.getTourRadius();
            double distance = sp.getToSelfDistance(
                    GlobalParam.getInstance().getLocationRough().getLatitude(),
                    GlobalParam.getInstance().getLocationRough().getLongitude());

            MyApp.saveLog("addPointTag 景点里面吗？  dRadius = " + spotRadius, "LogPT.txt");
            MyApp.saveLog("addPointTag 景点里面吗？  dDistance = " + distance, "LogPT.txt");
            if (distance < spotRadius * 1.5) {
                MyApp.saveLog("addPointTag 在景点里面或者很近叫的， 以后就不要再叫接近景点了 ", "LogPT.txt");
                pt.addNotification();
            } else {
                MyApp.saveLog("addPointTag 在景点外面叫的， 以后还要再叫 - 接近景点了 ", "LogPT.txt");
            }
        }

        int pos = -1;
        for (int i = 0; i < pointTagList.size(); i++) {
            if (pointTagList.get(i).getTagId() == pt.getTagId()) {
                pos = i;
                MyApp.saveLog("pointTagList.get(i)= " + pointTagList.get(i).toString(), "LogPT.txt");
                break;
            }
        }
        MyApp.saveLog("tag= " + pt.toString(), "LogPT.txt");

        // New ids go to the front. For an existing id, a silent new tag changes nothing and
        // returns without saving. A new tag with in-scene speech replaces the old one and moves to
        // the front; otherwise it replaces only an old tag that was silent.
        if (pos == -1) {
            pointTagList.add(0, pt);
            MyApp.saveLog("addPointTag add new tag= " + pt.getTagId(), "LogPT.txt");
        } else {
            // 任何一种情况下，当前的资料都不会播放
            if (!pt.getSpeechStatus()) {
                MyApp.saveLog("addPointTag replace 不用做了  tag= " + pt.getTagId(), "LogPT.txt");
                return;
            } else {
                // 新标记可在景区内播报，或原有标记不播报时，替换原有标记并放到最前
                if (pt.getInSceneSpeech()) {
                    pointTagList.remove(pos);
                    pointTagList.add(0, pt);
                    MyApp.saveLog("addPointTag replace tag= " + pt.getTagId(), "LogPT.txt");
                } else {
                    if (!pointTagList.get(pos).getSpeechStatus()) {
                        pointTagList.remove(pos);
                        pointTagList.add(0, pt);
                        MyApp.saveLog("addPointTag replace tag= " + pt.getTagId(), "LogPT.txt");
                    }
                }
            }
        }

        // 每次增加
        lastPTTimer = System.currentTimeMillis();
        // lastPTTimer is checked by getInstance, which drops all tags when it falls on another
        // day.
        SaveObjectData();
    }

    /**
     * Serializes this whole instance under TAG in the main folder; static and transient fields are
     * not written. Synchronized so concurrent saves do not interleave. Failures are printed and
     * ignored.
     */
    public synchronized void SaveObjectData() {
        MyApp.saveLog("SaveObjectData pointTagList size =" + pointTagList.size(), "SaveObjectData.log");
        try {
            String strFileName = DefinitionAdv.getMainfolder();
            SerializabelUtil.SaveObject(strFileName, TAG, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing in world mode. Otherwise the spot is added to the main city or scene, and a
     * missing main object is only logged.
     */
    public void addNewSpotPlace(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        Log.e("test", "addNewSpotPlace " + sp.getId());
        // 将新景点放进去
        if (getCurrentAppType() != App_Type_World_Mode) {
            ITourData itData = MyApp.getInstance().getMainTourData("addNewSpotPlace");
            if (itData != null) {
                if (itData instanceof CityObject) {
                    ((CityObject) itData).addOnsiteSpot(sp);
                } else if (itData instanceof SceneObject) {
                    ((SceneObject) itData).addOnsiteSpot(sp);
                }
            } else {
                MyApp.saveLogAbsolute("addNewSpotPlace main null", "UncaughtExceptionHandler.txt");
            }
        }
    }

    /**
     * Linear search over every spot of the main tour data; spot type 0 means all types.
     */
    public SpotPlace getSpotPlaceForId(int id) {
        ArrayList<SpotPlace> pList = getSpotPlaces(0);
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i).getTourId() == id) {
                return pList.get(i);
            }
        }
        return null;
    }

    public SpotPlace getSpotPlaceForName(String name) {
        // Same scan as getSpotPlaceForId, matching the tour name case-insensitively.
        ArrayList<SpotPlace> pList = getSpotPlaces(0);
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i).getTourName().equalsIgnoreCase(name)) {
                return pList.get(i);
            }
        }
        return null;
    }

    public synchronized SpotPlace getSpotPlaceForUrl(String url) {
        // Same scan, matching the audio path case-insensitively.
        ArrayList<SpotPlace> pList = getSpotPlaces(0);
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i).getSpotAudioPath().equalsIgnoreCase(url)) {
                return pList.get(i);
            }
        }
        return null;
    }

    /**
     * 读入用户在现场新加/校正的景点（yhy_onsite/<景点>/otherinfo.txt）
     */
    public void readOnsiteData() {
        // Scans each subfolder for its otherinfo file. A missing or unreadable onsite folder gives
        // null from listFiles and the method returns.
        File[] folders = new File(DefinitionAdv.SUMMERPALACE_ONSITE_PATH).listFiles();
        if (folders == null) {
            return;
        }
        for (int i = 0; i < folders.length; i++) {
            File ff = new File(folders[i], DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE);
            if (folders[i].isDirectory() && ff.isFile()) {
                getOnsiteObject(ff);
            }
        }
    }

    /**
     * Parses one onsite JSON file into a spot, deleting files that fail to parse. With an id other
     * than -1, the spot is looked up first in the spot cache and then in the explore cache. A
     * found spot gets its position, type and radius updated in place; a new one gets an id from
     * getNewSpotId with the folder name as group and joins the main tour data. Every resolved spot
     * is finally registered through TourDataTool.addTourData with 8.
     */
    private void getOnsiteObject(File ff) {
        if (ff == null) {
            return;
        }

        String strContent = FileUtil.readFileContext(ff);
        onsiteObject kso = null;

        Gson gson = new Gson();
        try {
            kso = gson.fromJson(strContent, onsiteObject.class);
        } catch (Exception e) {
            try {
                ff.delete();
            } catch (Exception e1) {

            }
            e.printStackTrace();
        }

        boolean bExplore = false;
        if (kso != null) {
            SpotPlace spOld = null;
            if (kso.id != -1) {
                // 查找已经存在的景点信息
                int iSpotId = kso.id;
                spOld = null;
                ITourData itData = TourDataTool.getTourDataForId(
                        TourDataTool.allSpotCacheList, kso.id,
                        3);
                if (itData != null && itData instanceof SpotPlace) {
                    spOld = (SpotPlace) itData;
                }
                // 在探索景区寻找
                if (spOld == null) {
                    SpotPlace sp = null;
                    itData = TourDataTool.getTourDataForId(
                            TourDataTool.allExploreCacheList, kso.id,
                            3);
                    if (itData != null && itData instanceof SpotPlace) {
                        sp = (SpotPlace) itData;
                    }

                    if (sp != null) {
                        bExplore = true;
                        spOld = sp;
                    }
                }
            }

            SpotPlace sp = null;
            if (spOld != null) {
                // Both existing and new spots record the containing folder's name as their onsite
                // name, which getNewSpotId also uses as the group.
                sp = spOld;
                sp.setOnsiteName(new File(ff.getParent()).getName());
                // 修改位置信息
            } else {
                sp = new SpotPlace();
                sp.setLocalSpot(false);
                sp.setOnsiteName(new File(ff.getParent()).getName());
                sp.name = kso.name;
            }
            // 景点的位置
            sp.latitude = kso.lat;
            sp.longitude = kso.lng;
            sp.tour_data_type = kso.type;
            sp.setTourRadius(kso.radius);

            if (spOld == null) {
                // 设置景点ID
                sp.complex_id = GlobalParam.getNewSpotId(kso.name, sp.getOnsiteName());
                // 将新景点放进去
                addNewSpotPlace(sp);
            } else {
                ITourData itData = MyApp.getInstance().getMainTourData("getOnsiteObject");

                // 一个探索景点的动态改变原因
                if (bExplore && itData != null) {
                    if (itData instanceof CityObject) {
                        // 得到探索指标的动态变化
                        ((CityObject) itData).exploreSpotChange(sp);
                    } else if (itData instanceof SceneObject) {
                        // 得到探索指标的动态变化
                        ((SceneObject) itData).exploreSpotChange(sp);
                    }
                }
                sp.getTourId();
            }

            // 简介
            if (kso.text == 1) {
                // When the text flag is 1, the brief file in the same folder is read as the spot's
                // description.
                String strFileName = "";
                strFileName = ff.getParent() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
                sp.setSpotContext(FileUtil.readFileContext(new File(strFileName)));
            }

            TourDataTool.addTourData(8, sp);
        }
    }

    /**
     * Cache for checkUserIsChina: -1 unknown, 0 and 2 answer true, 1 answers false. It is a
     * non-transient instance field, so it is written with the saved instance.
     */
    private int iInChinaNow = -1;

    public boolean checkInChinaForServer() {
        return getInstance().getAmapWifiInfo("checkInChinaForServer()").isChina();
    }

    public void resetInChinaNow() {
        iInChinaNow = -1;
    }

    public int getInChinaNow() {
        return iInChinaNow;
    }

    public boolean checkUserIsChina(boolean bCheckGoogle) {
        return checkUserIsChina(bCheckGoogle, MyApp.getInstance());
    }

    /**
     * Answers in this order: the cached value; the map type from LocalLocationService, where 1
     * gives false and other values except -1 give true; missing Google Play services when
     * bCheckGoogle is set, which gives true and code 2. No main tour data, or main data inside
     * China's rectangle, gives true. After that the Wi-Fi info decides if a rough fix is ready; if
     * none is ready the answer is true and nothing is cached, so the check runs again next time.
     */
    public boolean checkUserIsChina(boolean bCheckGoogle, Context ctx) {
        Log.e("checkIsChina", "checkUserIsChina called");

        if (iInChinaNow == 0) {
            return true;
        } else if (iInChinaNow == 1) {
            return false;
        } else if (iInChinaNow == 2) {
            return true;
        }

        int MapType = LocalLocationService.getMapType();
        if (MapType != -1) {
            if (MapType == 1) {
                iInChinaNow = 1;
                return false;
            } else {
                iInChinaNow = 0;
                return true;
            }
        } else {

            if (bCheckGoogle) {
                int iCk = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
                if (iCk != ConnectionResult.SUCCESS) {
                    Log.e("checkIsChina", "no google service and return in china");
                    iInChinaNow = 2;
                    return true;
                } else {
                    Log.e("checkIsChina", " with google service and continue");
                }

            }

            ITourData td = MyApp.getInstance().getMainTourData("autoCityPlayMode");
            if (td == null) {
                Log.e("checkIsChina", "td==null and return in china");
                iInChinaNow = 0;
                return true;
            }
            Log.e("checkIsChina", "td is not null and td=" + td.getTourName());
            if (Rectangle.IsInsideChina(new GeoCoordinate(
                    td.getTourLat(), td.getTourLng()))) {
                iInChinaNow = 0;
                return true;
            }
            MyApp.saveLog(MyApp.getTimeShort()
                    + "checkUserIsChina  定位不成功！ true ", "Logzzy1.txt");

            boolean bInChina = true;
            if (getInstance().locationReady_rough()) {
                bInChina = getInstance().getAmapWifiInfo("checkUserIsChina").isChina();
                if (bInChina) {
                    iInChinaNow = 0;
                } else {
                    iInChinaNow = 1;
                }
                Log.e("checkIsChina", "getAmapWifiInfo.isChina()=" + bInChina);
            }
            Log.e("checkIsChina", " final output true");
            return bInChina;
        }
    }

    // 到某点的距离（米），从当前大概位置算起
    public double getToDistNew(double lat, double lng) {
        // Measures from getLocationRough, so with no fresh fix it measures from (0,0).
        GeoCoordinate loc = getLocationRough();
        return LocalLocationService.compDist(loc.getLatitude(), loc.getLongitude(), lat, lng);
    }

    /**
     * True when there is no main tour data or its center lies inside China's rectangle, otherwise
     * false.
     */
    public static boolean isSceneInChina() {
        boolean bInChina = true;
        ITourData td = MyApp.getInstance().getMainTourData("isSceneInChina");
        if (td == null) {
            bInChina = true;
        } else if (Rectangle.IsInsideChina(new GeoCoordinate(
                td.getTourLat(), td.getTourLng()))) {
            bInChina = true;
        } else {
            bInChina = false;
        }
        return bInChina;
    }

    /**
     * 得到探索景区 的景点的所有类型 或者单独 景点下列的所有类型
     *
     * @return
     */
    public static List<Integer> getSpotAllTypes() {
        //tourDataType list
        List<Integer> Ls = new ArrayList();
        // Collects the spot type ids of the main city or scene; the list is empty when there is no
        // main data.
        ITourData itData = MyApp.getInstance().getMainTourData("getSpotAllTypes");
        if (itData != null) {

            List<SpotTypeClass> Lsptc = new ArrayList();

            if (itData instanceof CityObject) {
                Lsptc = ((CityObject) itData).getSpotTypeList();
            } else if (itData instanceof SceneObject) {
                Lsptc = ((SceneObject) itData).getSpotTypeList();
            }

            for (int i = 0; i < Lsptc.size(); i++) {

                Ls.add(Integer.valueOf(Lsptc.get(i).getSpotType()));
            }
        }
        return Ls;
    }

    /**
     * Delegates with the main tour's id, or returns an empty list when there is no main tour data.
     */
    public synchronized ArrayList<SpotPlace> getSpotPlaces(int spotType) {
        ITourData itData = MyApp.getInstance().getMainTourData("getSpotPlaces");
        if (itData != null) {
            return getSpotPlaces(spotType, itData.getTourId());
        }
        return new ArrayList();
    }

    /**
     * 得到景点列表 ok
     *
     * @return
     */
    public synchronized ArrayList<SpotPlace> getSpotPlaces(int spotType, int cityId) {
        // spotType 0, or any value of 1000 or more, returns all spots; other values keep spots
        // whose tour type equals spotType. An id missing from the spot cache gives an empty list.
        ArrayList<SpotPlace> spList = new ArrayList<SpotPlace>();
        ITourData itData = TourDataTool.getTourDataForId(
                TourDataTool.allSpotCacheList, cityId);
        if (itData != null) {
            if (itData instanceof CityObject) {
                List<SpotPlace> pList = ((CityObject) itData).getAllSpotList();
                if (spotType < 1000) {
                    for (int i = 0; i < pList.size(); i++) {
                        if (pList.get(i).getTourType() == spotType || spotType == 0) {
                            spList.add(pList.get(i));
                        }
                    }
                } else {
                    spList.addAll(pList);
                }
            } else if (itData instanceof SceneObject) {
                SceneObject mSceneObject = (SceneObject) itData;
                List<SpotPlace> pList = mSceneObject.getAllSpotList();
                if (spotType < 1000) {
                    for (int i = 0; i < pList.size(); i++) {
                        if (pList.get(i).getTourType() == spotType || spotType == 0) {
                            spList.add(pList.get(i));
                        }
                    }
                } else {
                    spList.addAll(mSceneObject.getAllSpotList());
                }
            }
        }
        return spList;
    }

    /**
     * Prefers the last selected tour when it still resolves, otherwise falls back to the main
     * scene from main.xml.
     */
    public synchronized List<SpotPlace> getExploreSpotPlaces() {
        int tourType = TourDataTool.getLastSelectedSpotType();
        int id = TourDataTool.getLastSelectedSpotId();
        ITourData mITourData = MyApp.getInstance().getTourData(tourType, id);
        if (mITourData != null) {
            return getExploreSpotPlaces(id, tourType);
        }
        return getExploreSpotPlaces(getInstance().getAppMainSceneId(),
                getInstance().getAppMainSceneType());
    }

    /**
     * Empty list when the tour cannot be resolved or is neither a city nor a scene.
     */
    public List<SpotPlace> getExploreSpotPlaces(int id, int tourType) {
        ITourData itData = MyApp.getInstance().getTourData(tourType, id);
        List<SpotPlace> esList = new ArrayList();
        if (itData != null) {
            if (itData instanceof CityObject) {
                esList = ((CityObject) itData).getAllExploreSpotList();
            } else if (itData instanceof SceneObject) {
                esList = ((SceneObject) itData).getAllExploreSpotList();
            }
        }
        return esList;
    }

    /**
     * Produces one single-entry map per spot index with id in 0..99, keyed by the id as text with
     * the name as value.
     */
    public ArrayList<Map<String, String>> gettypeFileter(int CollectionTousType) {

        ArrayList<Map<String, String>> choiceitems = new ArrayList();

        SpotIndexForTypeSeriable mpotIndex = SpotIndexForTypeSeriable.getInstance();

        for (int i = 0; i < mpotIndex.mSpotIndex.size(); i++) {

            Spotindex s = mpotIndex.mSpotIndex.get(i);

            if (s.getId() >= 0 && s.getId() <= 99) {
                Map<String, String> map1 = new HashMap<String, String>();

                map1.put("" + mpotIndex.mSpotIndex.get(i).getId(), mpotIndex.mSpotIndex.get(i).getName());
                choiceitems.add(map1);
            }
        }

        return choiceitems;

    }

    private static GlobalParam instance;
    private static String TAG = "GlobalParam";

    /**
     * Restores the singleton from disk on first use, under the class lock. On restore, a story
     * saved on another day is cleared and point tags whose lastPTTimer is not today are dropped.
     * Read or cast errors are logged, and a fresh instance is created whenever nothing was
     * restored.
     */
    public static GlobalParam getInstance() {
        synchronized (GlobalParam.class) {
            if (instance == null) {
                try {
                    Object obj = SerializabelUtil.ReadObject(
                            DefinitionAdv.getMainfolder(), TAG);

                    MyApp.saveLog("getInstance called", "atrace.log");

                    if (obj != null) {
                        instance = (GlobalParam) obj;
                        GlobalParam bb = instance;


                        MyApp.saveLog("getInstance  instance.getCurrentStory()" + instance.getCurrentStory(), "CurrentStory.log");
                        String strDateStory = getCurrentStoryDate();
                        String strDateNow = getDateString(new Date());
                        MyApp.saveLog("getInstance  strDateNow = " + strDateNow, "CurrentStory.log");
                        MyApp.saveLog("getInstance  strDateStory = " + strDateStory, "CurrentStory.log");
                        if (!strDateNow.equals(strDateStory)) {
                            MyApp.saveLog("getInstance  instance.clearCurrentStory() called ", "atrace.log");
                            instance.clearCurrentStory();
                        }

                        if (!GlobalParam.isSameDate(instance.lastPTTimer)) {
                            instance.pointTagList.clear();
                        }
                    }

                } catch (Exception ex) {
                    Log.e("initApplication", "ex = " + ex.toString());
                }
            }

            if (instance == null) {
                instance = new GlobalParam();
            }

            return instance;
        }
    }

    /**
     * Day key in the same style as getFootDate but with underscores; it must match the format
     * setCurrentStory stores for getInstance's comparison.
     */
    private static String getDateString(Date date) {
        String strDate = date.getYear()
                + "_" + date.getMonth() + "_" + date.getDate();
        return strDate;
    }

    /**
     * Empties the recent-fix buffer without changing iCounter, so recalibration timing carries on.
     */
    public static void resetLastCoord() {
        if (coordList != null) {
            coordList.clear();
        }
    }

    /**
     * Keeps the newest fix first. When the size exceeds iMaxBuffer, the oldest entry is removed
     * before inserting, so the list holds at most iMaxBuffer + 1 fixes.
     */
    public static void addLastCoord(GeoCoordinate coord) {
        if (coord == null) {
            return;
        }

        if (coordList.size() > TracePointFilter.iMaxBuffer) {
            coordList.remove(coordList.size() - 1);
        }
        coordList.add(0, coord);
        setFilterParas(coordList);
    }

    /**
     * Recalibrates on every 12th call, because iCounter is compared before it increments: 0..10
     * skip and 11 passes, then it resets. It takes the accuracy at dCutPct of the ascending list.
     * Accuracies 5, 8, 10, 20 and 40 give index 2 and value 10, so the speed parameter is 10 and
     * the max move radius 5.0.
     */
    private static void setFilterParas(ArrayList<GeoCoordinate> coordList) {
        // set parameters after time expires
        if (iCounter++ > iSetStep) {
            iCounter = 0;
            List<Integer> accuracyList = new ArrayList<Integer>();
            for (int i = 0; i < coordList.size(); i++) {
                accuracyList.add(Integer.valueOf(coordList.get(i).getAccuracy()));
            }
            // 增序排列，从小到大排
            Collections.sort(accuracyList, new SortAccurary());
            int i = (int) (accuracyList.size() * dCutPct);
            if (i < 0)
                i = 0;
            if (i >= accuracyList.size())
                i = accuracyList.size() - 1;
            int iSpeed = accuracyList.get(i);
            double dMaxMoveRadius = 0.5 * accuracyList.get(i);
            TracePointFilter.locationPoint_parameter_reset(iSpeed, dMaxMoveRadius);
        }
    }

    /**
     * Newest fix, or null when addLastCoord has not run since the last reset.
     */
    public static GeoCoordinate getLastCoord() {
        if (coordList.size() < 1) {
            return null;
        } else {
            return coordList.get(0);
        }
    }

    /**
     * Compares formatted day strings of now and oldTimer. A zero lastPTTimer maps to the epoch
     * day, so a never-set timer counts as another day.
     */
    public static boolean isSameDate(long oldTimer) {
        long now = System.currentTimeMillis();
        String date = DateUtil.dateFormatter.format(new Date(now));
        String oldDate = DateUtil.dateFormatter.format(new Date(oldTimer));
        MyApp.saveLog("isSameDate date " + date + "  oldDate " + oldDate, "globalparam.log");
        if (date.equalsIgnoreCase(oldDate)) {
            return true;
        }
        return false;
    }

    /**
     * Latest GPS latitude; locationReady_gps treats values within 0.1 degree of zero as no fix.
     */
    private double lastLat = 0;

    public synchronized double getLastLat() {
        return lastLat;
    }

    public synchronized void setLastLat(double lastLat) {

        Log.v("mylocation", "GlobalParam setLastLat called lastLat=" + lastLat);
        this.lastLat = lastLat;
    }

    /**
     * Zeroing both coordinates makes locationReady_gps fail until a new fix is set.
     */
    public synchronized void resetLastLocation() {
        setLastLat(0);
        setLastLng(0);
    }

    private double lastLng = 0;

    public synchronized double getLastLng() {
        return lastLng;
    }

    public synchronized void setLastLng(double lastLng) {
        this.lastLng = lastLng;
    }

    /**
     * Time of the latest GPS fix, the reference for the 5-minute freshness check and the one-hour
     * accuracy expiry.
     */
    private long lastTimer = 0;

    public synchronized long getLastTimer() {
        return lastTimer;
    }

    public synchronized void setLastTimer(long lastTimer) {
        this.lastTimer = lastTimer;
    }

    /**
     * Broadcasts an intent whose action is the package name.
     */
    public void changeEvent() {
        Intent intent = new Intent(MyApp.getInstance().getPackageName());
        MyApp.getInstance().sendBroadcast(intent);
    }

    private float lastMapZoom = 0;

    public float getLastMapZoom() {
        return lastMapZoom;
    }

    public synchronized void setLastMapZoom(float lastMapZoom) {
        this.lastMapZoom = lastMapZoom;
    }

    /**
     * 999 lies outside valid coordinates, like AppMainCenterLat, until a map position is stored.
     */
    private double lastUseLat = 999;

    public double getLastUseLat() {
        return lastUseLat;
    }

    public synchronized void setLastUseLat(double lastUseLat) {
        this.lastUseLat = lastUseLat;
    }

    private double lastUseLng = 999;

    public double getLastUseLng() {
        return lastUseLng;
    }

    public synchronized void setLastUseLng(double lastUseLng) {
        this.lastUseLng = lastUseLng;
    }

    private long lastCacheTimer = 0;

    private int lastMapType = 2;

    public int getLastMapType() {
        return lastMapType;
    }

    public void setLastMapType(int lastMapType) {
        this.lastMapType = lastMapType;
    }

    /**
     * Transient, so it is 0 after a restore from disk.
     */
    private transient int lastAccuracy = 0;

    /**
     * Accuracy older than one hour (3600000 ms since lastTimer) reads as 0 and is cleared.
     */
    public int getLastAccuracy() {
        if (System.currentTimeMillis() - lastTimer > 3600 * 1000)
            lastAccuracy = 0;
        return lastAccuracy;
    }

    public void setLastAccuracy(int lastAccuracy) {
        this.lastAccuracy = lastAccuracy;
    }

    private int lastLocationType = 1;

    public int getLastLocationType() {
        return lastLocationType;
    }

    public void setLastLocationType(int lastLocationType) {
        this.lastLocationType = lastLocationType;
    }

    /**
     * Hand-built JSON of the last used map view, for example
     * {"lat":10.5,"lng":20.25,"type":2,"zoom":15.0}.
     */
    public String getMapCacheParam() {
        String strReturn;
        strReturn = "{\"lat\":" + getLastUseLat() + ",\"lng\":"
                + getLastUseLng() + ",\"type\":" + getLastMapType()
                + ",\"zoom\":" + getLastMapZoom() + "}";

        return strReturn;
    }

    public List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();

    public int lastTourLineTourID = -1;
    private String lastTourLineName = "";

    public synchronized long getLastGpsTimer() {
        return lastGpsTimer;
    }

    public synchronized void setLastGpsTimer(long lastGpsTimer) {
        this.lastGpsTimer = lastGpsTimer;
    }

    private long lastGpsTimer = 0;

    /**
     * Resets the web check status, then takes each spot index with id 0..99. The matching entry in
     * getSpotIndexs(true) is marked checked and stored as selected in "cheselected".
     */
    public static void initSpotTypeData() {
        com.alnora.yndl.ForJson.SpotTypeClass.getInstance().resetallwebckeckstatiu();
        List<Spotindex> checkList = new ArrayList<Spotindex>();
        SpotIndexForTypeSeriable mpotIndex = SpotIndexForTypeSeriable.getInstance();
        ArrayList<Spotindex> spotIndexs = mpotIndex.getSpotIndexs(true);
        for (int i = 0; i < spotIndexs.size(); i++) {
            checkList.add(spotIndexs.get(i));
        }
        for (int i = 0; i < mpotIndex.getmSpotindexSize(); i++) {
            Spotindex s = mpotIndex.getSpotindex(i);
            if (s.getId() >= 0 && s.getId() <= 99) {
                for (int j = 0; j < checkList.size(); j++) {
                    if (checkList.get(j).getId() == s.getId()) {
                        checkList.get(j).setChecked(true);
                        spotTypeSelected(checkList.get(j), true);
                    }
                }
            }
        }
    }

    /**
     * Lists only spot types present in the main tour data, with the checked state read from
     * preferences, default true.
     */
    public static List<Spotindex> getDisplaySpotindex() {
        List<Spotindex> displayList = new ArrayList<Spotindex>();
        com.alnora.yndl.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mpotIndex = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("cheselected",
                Activity.MODE_PRIVATE);
        List<Integer> allTypes = getSpotAllTypes();
        for (int i = 0; i < mpotIndex.getmSpotindexSize(); i++) {
            Spotindex s = mpotIndex.getSpotindex(i);
            if (allTypes.contains(s.getId())) {
                s.setChecked(sharedPre.getBoolean("" + s.getId(), true));
                displayList.add(s);
            }
        }
        return displayList;
    }

    /**
     * Unset types default to true here, so types never toggled count as selected.
     */
    public static List<Integer> getDisplaySpotType() {
        List<Integer> typeList = new ArrayList<Integer>();
        com.alnora.yndl.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mpotIndex = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("cheselected",
                Activity.MODE_PRIVATE);
        for (int i = 0; i < mpotIndex.getmSpotindexSize(); i++) {
            Spotindex s = mpotIndex.getSpotindex(i);
            if (sharedPre.getBoolean("" + s.getId(), true)) {
                typeList.add(Integer.valueOf(s.getId()));
            }
        }
        return typeList;
    }

    /**
     * Unset types default to false here, unlike getDisplaySpotType. Each item adds at least 11
     * characters, so a length over 10 means at least one item, and substring(1) drops the leading
     * comma. Ids 3 and 12 give {"Info":[{"id":"3"},{"id":"12"}]}; none give {"Info":[]}.
     */
    public static String getSpotTypeJson() {
        com.alnora.yndl.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mpotIndex = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("cheselected",
                Activity.MODE_PRIVATE);
        String strEmpty = "";
        String strItems = "";
        for (int i = 0; i < mpotIndex.getmSpotindexSize(); i++) {
            Spotindex s = mpotIndex.getSpotindex(i);
            if (sharedPre.getBoolean("" + s.getId(), false)) {
                strItems = strItems + ",{\"id\":\"" + s.getId() + "\"}";
            }
        }
        // 去掉开头的逗号
        return "{\"Info\":[" + (strItems.length() > 10 ? strItems.substring(1) : strEmpty) + "]}";
    }

    /**
     * Stores the checked state under the spot type id as text in the "cheselected" preferences.
     */
    public static void spotTypeSelected(Spotindex spotindex, boolean checked) {
        SharedPreferences sharedPre = MyApp.getInstance().getSharedPreferences("cheselected",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("" + spotindex.getId(), checked);
        editor.commit();
    }

    /**
     * Markers are folders. Their presence makes getTourFilterMarkerStatus return false and their
     * absence true. Creation errors are printed and ignored.
     */
    public static void createTourFilterMarker(String strPath) {
        Log.e("test", "****创建导游标记...");
        if (!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteTourFilterMarker(String strPath) {
        Log.e("test", "****删除导游标记...");
        if (new File(strPath).exists()) {
            try {
                new File(strPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when no marker exists at the path.
     */
    public static boolean getTourFilterMarkerStatus(String strPath) {
        return !new File(strPath).exists();
    }

    /**
     * Same rule for the fixed TourAutoPlayMarker.c path in the foot folder.
     */
    public static boolean getTourAutoPlayMarkerStatus() {
        return !new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").exists();
    }

    /**
     * True only when a rough fix exists and lies inside the main city or scene according to its
     * inScene. No fix or no main data gives false.
     */
    public boolean isInActiveArea() {
        GeoCoordinate myLocation = getInstance().getLocationRough();
        MyApp.saveLog("我的位置 = " + myLocation.getLatitude() + "　"
                + myLocation.getLongitude(), "LogPT.txt");
        boolean bInArea = false;
        if (Math.abs(myLocation.getLatitude()) < 0.01
                || Math.abs(myLocation.getLongitude()) < 0.01) {
            return false;
        }
        ITourData itData = MyApp.getInstance().getMainTourData("isInObjectArea");
        if (itData == null) {
            return false;
        }
        getInstance();
        if (itData instanceof CityObject) {
            bInArea = ((CityObject) itData).inScene(myLocation);
        } else if (itData instanceof SceneObject) {
            bInArea = ((SceneObject) itData).inScene(myLocation);
        }
        return bInArea;
    }

    /**
     * 对 pointTagList 的操作都应该是立刻就保存
     */
    public ArrayList<PointTag> pointTagList = new ArrayList();

    /**
     * Time of the last addPointTag; getInstance clears pointTagList when it is not today.
     */
    private long lastPTTimer = 0;

    /**
     * Transient, so it is null after deserialization; getAmapWifiInfo recreates it on demand.
     */
    private transient AmapWifiInfo amapWifiInfo = new AmapWifiInfo();

    public ArrayList<Long> delCameraInfo = new ArrayList<Long>();

    private boolean isChina = false;

    public boolean isChina() {
        return isChina;
    }

    public void setChina(boolean chain) {
        Log.v("locationready", "setChina　＝　" + chain);
        isChina = chain;
    }

    private boolean isScenicAreaRecordFoots = true;

    public boolean isScenicAreaRecordFoots() {
        return isScenicAreaRecordFoots;
    }

    public void setScenicAreaRecordFoots(boolean s) {
        isScenicAreaRecordFoots = s;
        SaveObjectData();
    }

    /**
     * Map scale per zoom level, from level 18 at index 0 down to level 0 at the last index.
     */
    public static final int[] SCALE = new int[]{20, 50, 100, 200, 500, 1000,
            2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000,
            1000000, 2000000, 5000000, 10000000};

    /**
     * Interpolates linearly between whole levels. Zoom 15.5 takes 200 at level 15 and 100 at level
     * 16, giving 200 - 100 * 0.5 = 150. At 18.x the next level has no scale, so the level-18 value
     * 20 is returned unchanged.
     */
    public static double getMapScale(float zoomLevel) {
        int iv = (int) zoomLevel;
        int result = getMapScale(iv);
        int next = getMapScale(iv + 1);
        if (next < 0) {
            return result;
        }
        return result - (result - next) * (zoomLevel - iv);
    }


    /**
     * The index is SCALE.length - level - 1, so level 18 gives 20 and level 0 gives 10000000;
     * levels outside 0..18 give -1.
     */
    public static int getMapScale(int level) {
        int scaleLevel = SCALE.length - level - 1;
        if (scaleLevel >= 0 && scaleLevel < SCALE.length) {
            return SCALE[scaleLevel];
        } else {
            return -1;
        }
    }


    /**
     * Parallel to zoomArray: each distance threshold in metres is paired with the zoom at the same
     * index.
     */
    static float[] distArray = {25f, 50f, 100f, 250f, 500f, 1000f, 2500f,
            5000f, 10000f, 12500f, 25000f, 50000f, 100000f, 250000f, 500000f,
            1000000f, 2500000f};

    static int[] zoomArray = {18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6,
            5, 4, 3, 2};

    /**
     * Uses the first threshold above meters and adds up to two levels for the spare room. 300 m
     * stops at 500 (zoom 14) with dt = 200 / 250 = 0.8, giving 14.8; 0 m gives 18 + 2 = 20.
     * Distances of 2500000 m or more give 1.
     */
    public static float getMinZoom(int meters) {

        for (int i = 0; i < distArray.length; i++) {
            if (meters < distArray[i]) {

                float dt = (distArray[i] - (float) meters)
                        / (distArray[i] / 2f);

                return zoomArray[i] + dt;
            }
        }
        return 1f;
    }

    public String getLastTourLineName() {
        return lastTourLineName;
    }

    public synchronized void setLastTourLineName(String lastTourLineName) {
        this.lastTourLineName = lastTourLineName;
    }

    public synchronized long getLastCacheTimer() {
        return lastCacheTimer;
    }

    public synchronized void setLastCacheTimer(long lastCacheTimer) {
        this.lastCacheTimer = lastCacheTimer;
    }

    /**
     * Returns null instead of the (0,0) placeholder when no fresh fix exists.
     */
    public GeoCoordinate getLastLocation() {
        GlobalParam input = GlobalParam.getInstance();
        GeoCoordinate myLocation = input.getLocationRough();
        if (Math.abs(myLocation.getLatitude()) < 0.01
                || Math.abs(myLocation.getLongitude()) < 0.01) {
            return null;
        }
        return myLocation;
    }

    /**
     * 实时反馈精度 通过gps和wifi 获取精度
     */

    public GeoCoordinate getLocationRough() {
        // Returns the GPS fix when locationReady_gps passes. Otherwise it returns Wi-Fi info
        // younger than MaxFilterTimer, or (0,0) when both are stale. Callers test for that zero
        // value instead of null.
        MyApp.saveLog("locationReady_gps() called ", "locationset.log");
        boolean isGps = locationReady_gps();
        MyApp.saveLog("locationReady_gps() called isGps=" + isGps, "locationset.log");
        if (isGps) {
            GeoCoordinate input4 = new GeoCoordinate(getLastLat(), getLastLng());
            input4.setAccuracy(getLastAccuracy());
            MyApp.saveLog("locationReady_gps() called 　" + input4.getLatitude() + "　" +
                    input4.getLongitude() + "　" + input4.getAccuracy(), "locationset.log");
            return input4;
        }
        AmapWifiInfo mAmapWifiInfo = getInstance().getAmapWifiInfo("getLocationRough()");
        if (mAmapWifiInfo == null) {
            MyApp.saveLog("mAmapWifiInfo mAmapWifiInfo == null", "locationset.log");
            return new GeoCoordinate(0, 0);
        }
        MyApp.saveLog("mAmapWifiInfo mAmapWifiInfo.getLastTimer()="
                        + mAmapWifiInfo.getLastTimer() + " mAmapWifiInfo.getLat()=" + mAmapWifiInfo.getLat(),
                "locationset.log");
        if (System.currentTimeMillis() - mAmapWifiInfo.getLastTimer() < GlobalParam.MaxFilterTimer) {
            GeoCoordinate coord = new GeoCoordinate(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng());
            coord.setAccuracy(mAmapWifiInfo.getAccuracy());
            MyApp.saveLog("locationReady_wifi called 　" + coord.getLatitude()
                    + "　" + coord.getLongitude() + "　" + coord.getAccuracy(), "locationset.log");
            return coord;
        } else {
            MyApp.saveLog("没有办法了， 给个 0 0", "locationset.log");
            return new GeoCoordinate(0, 0);
        }
    }

    /**
     * 精度匹配 gps 和 wifi
     ***/
    public boolean locationReady_rough() {
        // True with a fresh GPS fix, or else with Wi-Fi info updated within MaxFilterTimer.
        if (locationReady_gps()) {
            return true;
        }
        AmapWifiInfo mAmapWifiInfo = getInstance().getAmapWifiInfo("locationReady_rough");
        if (mAmapWifiInfo == null) {
            return false;
        }
        return System.currentTimeMillis() - mAmapWifiInfo.getLastTimer()
                < GlobalParam.MaxFilterTimer ? true : false;
    }

    /**
     * Makes both sources read as stale until new fixes arrive: lastTimer 0 fails the freshness
     * test, and getAmapWifiInfo builds a new Wi-Fi info object on next access.
     */
    public void resetLocationParam() {
        lastTimer = 0;
        amapWifiInfo = null;
    }

    /**
     只用gps判定位置精准度
     * 未知   --》   gps信号
     * 室外   --》   gps信号
     * 室内   --》   gps信号
     * @return
     */
    public boolean locationReady_gps() {
        // False when the last GPS fix is older than 300000 ms or either coordinate is within 0.1
        // degree of zero.
        MyApp.saveLog("locationReady_gps ready called " + lastTimer, "locationset.log");
        if (System.currentTimeMillis() - lastTimer > GlobalParam.MaxFilterTimer) {
            MyApp.saveLog("location ready called false 1", "locationset.log");
            return false;
        }
        if (Math.abs(lastLat) < 0.1 || Math.abs(lastLng) < 0.1) {
            MyApp.saveLog("location ready called false 2", "locationset.log");
            return false;
        } else {
            MyApp.saveLog("location ready called true", "locationset.log");
            return true;
        }
    }

    /**
     * Never returns null, because a missing object is created before returning.
     */
    public AmapWifiInfo getAmapWifiInfo(String strFrom) {
        MyApp.saveLog("getAmapWifiInfo called strFrom=" + strFrom, "locationset.log");
        if (amapWifiInfo == null) {
            MyApp.saveLog("amapWifiInfo==null ", "locationset.log");
            amapWifiInfo = new AmapWifiInfo();
        } else {
            if (amapWifiInfo != null) {
                MyApp.saveLog("getAmapWifiInfo amapWifiInfo.getLat()=" + amapWifiInfo.getLat(), "locationset.log");
            }
        }
        return amapWifiInfo;
    }

    /**
     * Accepts null; the next getAmapWifiInfo call then creates a new object.
     */
    public void setAmapWifiInfo(AmapWifiInfo wifiInfo, String strFrom) {
        MyApp.saveLog("setAmapWifiInfo called strFrom=" + strFrom, "locationset.log");
        if (wifiInfo != null) {
            MyApp.saveLog("setAmapWifiInfo amapWifiInfo.getLat()=" + wifiInfo.getLat(), "locationset.log");
        } else {
            MyApp.saveLog("setAmapWifiInfo is null", "locationset.log");
        }
        amapWifiInfo = wifiInfo;
    }

    /**
     * Reads one serialized object from path/name. IO and class errors are swallowed and give null.
     */
    public Object getObject(String path, String name) {
        File file = new File(path + "/" + name);
        Object something = null;

        //声明一个对象输进流对象
        ObjectInputStream in;
        try {
            //实例化对象输进流文件
            FileInputStream fin = new FileInputStream(file);
            in = new ObjectInputStream(fin);
            //将反序列化的结果还原给原来的对象
            something = in.readObject();
            in.close();
            fin.close();
        } catch (IOException ex) {
        } catch (ClassNotFoundException ey) {
        }
        return something;
    }

    /**
     * Overwrites the file as UTF-8, writing a single space for null content. Errors are printed or
     * swallowed.
     */
    public static void WriteFileForUtf_8(String strContext, String strPath) {

        try {
            String strTemp = "";
            if (strContext == null) {
                strTemp = " ";
            } else {
                strTemp = strContext;
            }

            OutputStreamWriter out = null;
            try {

                out = new OutputStreamWriter(new FileOutputStream(strPath), "UTF-8");
                out.write(strTemp);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A maxZoom of -1 skips the cache but still updates the objects. The SubObject with that id is
     * updated, then the spot cache entry is updated by tour type: 2 scene, 0 city, 1 country.
     * Entries that are SubObjects are skipped there because they were handled above.
     */
    public static void resetTourDataMaxZoom(double maxZoom, int TourId) {
        // 这个方法是将动态返回的MaxZoom设置好
        float mMaxZoom = (float) maxZoom;
        MyApp.saveLog("resetTourDataMaxZoom  " + maxZoom + " id = " + TourId, "a_resetMaxZoom.log");
        if (maxZoom != -1) {
            MyApp.saveLog("resetTourDataMaxZoom  插入缓存 ", "a_resetMaxZoom.log");
            MapZoomCache.getInstance().addZoom(TourId, maxZoom);
        }

        SubObject obj = TourDataTool.getSubObjectForId(TourId);
        if (obj != null) {
            MyApp.saveLog("resetTourDataMaxZoom  SubObject resetMaxZoom ", "a_resetMaxZoom.log");
            obj.resetMaxZoom(mMaxZoom);
        }

        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourId);
        if (td != null && !(td instanceof SubObject)) {
            int tdType = td.getTourType();
            MyApp.saveLog("resetTourDataMaxZoom  getTourDataForId resetMaxZoom tdType=" + tdType, "a_resetMaxZoom.log");
            if (tdType == 2) {
                ((SceneObject) td).resetMaxZoom(mMaxZoom);
            } else if (tdType == 0) {
                ((CityObject) td).resetMaxZoom(mMaxZoom);
            } else if (tdType == 1) {
                ((CountryObject) td).resetMaxZoom(mMaxZoom);
            }
        }
    }

    /**
     * Appends in UTF-8; null or empty text is ignored. Synchronized so concurrent appends do not
     * interleave.
     */
    public static synchronized void writeContextInfo(String strPath,
                                                     String strContext) {
        try {

            if (strContext == null || strContext.equals("")) {
                return;
            }

            Log.e("XXBB", "writeContextInfo  " + strContext);

            FileOutputStream fos = new FileOutputStream(strPath, true);
            OutputStreamWriter oSW = new OutputStreamWriter(fos, "UTF-8");
            oSW.write(strContext);
            oSW.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isGuideExist(int tourType, int tourId) {

        ITourData mITourData = TourDataTool.getCompleteTourDataForId(
                tourType, tourId);

        return isGuideExist(mITourData);
    }

    /**
     * True when the object exists and has at least one guide.
     */
    public static boolean isGuideExist(ITourData mITourData) {
        if (mITourData != null && mITourData.getGuideNum() > 0) {
            return true;
        }
        return false;
    }

    public static String getRefInfo(int iDataId, int iDataType) {
        String strServerPath = NetWorkTools.getBaseUrl();
        if (strServerPath.equals("")) {
            strServerPath = "www.tour-guide.example";
        }
        if (!strServerPath.toLowerCase().startsWith("http")) {
            strServerPath = "http://" + strServerPath;
        }
        if (!strServerPath.toLowerCase().endsWith("/")) {
            strServerPath += "/";
        }

        return strServerPath + "tour/refInfo?id=" + iDataId + "&type=" + iDataType;
    }

    /**
     * Cache file name; id 5 and type 2 give refInfo_5_2.html.
     */
    private static String getRefInfoName(int iDataId, int iDataType) {
        return refInfoName + "_" + iDataId + "_" + iDataType + ".html";
    }

    private static String getHtmlDynamicPathName() {
        return "cache";
    }

    /**
     * Groups raw spot types: 106, 107 and 301–303 become 205, the commod group counted in count[2]
     * by getAllSpotTypeCount. 103–105, 304 and 305 become 206, the periphery group. Any other type
     * is returned unchanged, for example 20 stays 20.
     */
    public static int getSpotType(int type) {
        if ((type == 106 || type == 107) ||
                (type == 301 || type == 302 || type == 303)) {
            return 205;
        } else if ((type == 103 || type == 104 || type == 105) ||
                (type == 304 || type == 305)) {
            return 206;
        }
        return type;
    }
}
