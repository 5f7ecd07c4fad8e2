/*
 * Connects the web map page with native audio playback. It builds the JSON list of scenic spots
 * that the page receives, and it starts, pauses or stops audio for trace footprints and for spots.
 * The static methods work through shared singletons: GlobalParam, RingPlayer and the app's TTS
 * service. A static percentage keeps a progress value between calls. The integer action codes and
 * string tag keys name the messages that pass between the page and the app.
 */
package com.alnora.yndl.service;

import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.trace.TraceLine;

import java.io.File;
import java.util.ArrayList;

public class TourWebAppInterface {
    private String TAG = "TourWebAppInterface";
    /**
     * Event codes run from 1002 to 1015 with gaps, and each is described by its trailing comment.
     */
    public static final int ACTION_TYPE_MAP_LOAD_FINISH = 1002;//地图加载完成
    public static final int ACTION_TYPE_SCENE_STATUS = 1003;//地图全屏状态改变
    public static final int ACTION_TYPE_APP_AUTO_PLAY = 1006;//播放结束自动播放下一个
    public static final int ACTION_TYPE_APP_PLAY_FINISH = 1007;//播放结束
    public static final int ACTION_TYPE_ADD_TRACE_POINT = 1009;//点击插入轨迹或者地面马克
    public static final int ACTION_TYPE_ADD_TRACE_IMAGE = 1010;//拍照
    public static final int ACTION_TYPE_APP_AUTO_NEXT_PLAY = 1011;//播放下一个
    public static final int ACTION_TYPE_APP_ROUTE_ANIM_FINISH = 1012;//路线网红变灰动画播完
    public static final int ACTION_TYPE_LOAD_FOOTLINE_FINISH = 1013;//功能键加载完成
    public static final int ACTION_TYPE_LOAD_FOOTLINE_DATA_FINISH = 1014;  //初始化行程点展示
    public static final int ACTION_TYPE_FOOTLINE_EVENT = 1015; //行程点事件


    public static final String ADD_TRACE_POINT_ID_TAG = "ADD_TRACE_POINT_ID_TAG";
    public static final String ADD_TRACE_IMAGE_TAG = "ADD_TRACE_IMAGE_TAG";
    public static final String APP_AUTO_PLAY_TAG = "APP_AUTO_PLAY_TAG";
    public static final String APP_AUTO_PLAY_NEXT_TAG = "APP_AUTO_PLAY_NEXT_TAG";
    public static final String FOOT_LINE_EVENT_ID = "FOOT_LINE_EVENT_ID";
    public static final String MARKER_CLICK_ID_TAG = "MARKER_CLICK_ID_TAG";
    public static final String WEB_BTN_STATUS_CHANGE_TAG = "WEB_BTN_STATUS_CHANGE_TAG";
    public static final String WEBINFTERFACE_TYPE = "WEBINFTERFACE_TYPE";
    public static final String FOOT_LINE_EVENT_TYPE = "FOOT_LINE_EVENT_TYPE";


    /**
     * Static, so every instance and every caller shares one value, and only the setter below
     * changes it.
     */
    private static float percentage;
    public static int locationCout;
    public static int footCout;
    int spotType;
    private String searchId = "";

    public TourWebAppInterface(int type) {
        spotType = type;
    }

    public void setSpotType(int type) {
        spotType = type;
    }

    public void setSearchId(String id) {
        searchId = id;
    }


    public static String getSpotInfos() {
        // Uses the list GlobalParam returns for argument 0.
        ArrayList<SpotPlace> spotPlaces = GlobalParam.getInstance().getSpotPlaces(0);
        return getSpotInfos(spotPlaces);
    }

    /**
     * Joins each spot's getJson output as is, with no escaping. For example, two spots giving {a}
     * and {b} produce {"Info":[{a},{b}],"InfoLen":2}, and an empty list gives
     * {"Info":[],"InfoLen":0}. A null list throws NullPointerException.
     */
    public static String getSpotInfos(ArrayList<SpotPlace> spotPlaces) {
        String spotinfoStr = "";
        for (int i = 0; i < spotPlaces.size(); i++) {
            SpotPlace spotPlace = spotPlaces.get(i);
            String spotJson = spotPlace.getJson();
            // The first element is written without a comma, so no separator comes before it.
            if (i == 0) {
                spotinfoStr = spotJson;
            } else {
                spotinfoStr += "," + spotJson;
            }
        }
        spotinfoStr = "{\"Info\":[" + spotinfoStr + "],\"InfoLen\":" + spotPlaces.size() + "}";
        return spotinfoStr;
    }

    public static void footAudioPlay(String audioName, boolean isPlay) {
        if (isPlay) {
            // The path is the trace folder plus the name plus ".amr". If that file does not exist,
            // nothing plays and nothing is reported.
            String path = DefinitionAdv.getTraceLineFolder() + audioName + ".amr";
            if (new File(path).exists()) {
                RingPlayer.getShareRingPlayer().onlinePlay(path, 0, DefinitionAdv.sScenicName, 0);
            }
        } else {
            RingPlayer.getShareRingPlayer().pausePlayback();
        }
    }

    /**
     * Builds the folder from the given trace. The stop branch calls the TTS service's stopSpeak
     * instead of pausing RingPlayer.
     */
    public static void footAudioPlay(String audioName, TraceLine trace, boolean isPlay) {
        if (isPlay) {
            String path = DefinitionAdv.getTraceLineFolder(trace) + audioName + ".amr";
            if (new File(path).exists()) {
                RingPlayer.getShareRingPlayer().onlinePlay(path, 0, DefinitionAdv.sScenicName, 0);
            }
        } else {
            MyApp.getInstance().getTtsService().stopSpeak();
        }
    }

    public static float getPercentage() {
        return percentage;
    }

    public static void setPercentage(float percentage) {
        TourWebAppInterface.percentage = percentage;
    }

    /**
     * Returns the spot's audio path when play starts, and an empty string when the spot is null or
     * when stopping. The per value and play mode 0 go straight to chooseStartPlay.
     */
    public static String spotAudioPlayManual(ITourData spot, boolean isPlay, float per) {
        String spotPath = "";
        if (isPlay) {

            if (spot == null) {
                return spotPath;
            }


            spotPath = spot.getAudioPath();
            MyApp.getInstance().getTtsService().chooseStartPlay(spot, per, 0);
            Log.e("TtsSound", "spotAudioPlayManual input playModeIn  =" + 0);
        } else {
            // Stopping ends all media, and the method returns the empty path.
            MyApp.StopAllMediaPlay("spotAudioPlayManual");
        }
        return spotPath;
    }

    public static String spotAudioPlay(int spotId, boolean isPlay, float per) {
        // Pausing returns the path of what was playing, while playing looks up spotId and starts
        // it.
        if (!isPlay) {
            MyApp.getInstance().getTtsService().pauseSpeak();
            // With no tour data, or when the service is not in TTS mode, the RingPlayer's current
            // path is the answer.
            if( MyApp.getInstance().getTtsService().getTourData() == null || !MyApp.getInstance().getTtsService().IsTTSMode() ) {
//            正在播放的该景点音频路径 如果是tts 音频播放，本处无法获取
                return RingPlayer.getShareRingPlayer().currentPlayPath;
            }
            ITourData sPlace = MyApp.getInstance().getTtsService().getTourData();
            SpotPlace spot =null;
            // A SpotPlace reports getSpotAudioPath, and any other ITourData reports getAudioPath.
            if (sPlace != null && sPlace instanceof SpotPlace) {
                spot = (SpotPlace) sPlace;
            }
            if (spot != null) {
                return spot.getSpotAudioPath();
            }
            return sPlace.getAudioPath();
        }
        String spotPath = "";
        // An id missing from the cached list returns an empty string and starts nothing.
        ITourData webSpot = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotId);
        if (webSpot != null) {
            spotPath = webSpot.getAudioPath();
            MyApp.getInstance().getTtsService().chooseStartPlay(webSpot, per, 0);
        }
        return spotPath;
    }
}
