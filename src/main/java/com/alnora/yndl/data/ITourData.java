package com.alnora.yndl.data;

import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.total.model.SearchResultObject;

import java.util.List;

/**
 * 导游数据对象的公共接口（洲、国家、城市、景区、景点、线路等）
 */
public interface ITourData {
    int getParentType();

    int getParentId();

    int getTourId();

    int getId();

    int getTourType();

    String getTourName();

    String getTourNameEn();

    double getTourLat();

    double getTourLng();

    String getThumbPath();

    String getThumbName();

    double getTourScore();

    int getTourDataType();

    boolean isAudioFlag();

    boolean isAudioLocalExist();

    boolean isAudioZipNeedDownload();

    String getAudioPath();

    String getAudioPath_only();

    String getTtsBrief();

    String getDesc();

    String getDescSub();

    float getMinZoomForId(int id);

    float getMinZoom();

    float getMaxZoom();

    void setMaxZoom(float mz);

    void resetMaxZoom(float mz);

    double getMaxLat();

    double getMaxLng();

    double getMinLat();

    double getMinLng();

    int getToSelfDistance();

    int getToSelfDistance(double slfLat, double slfLng);

    double getTourRadius();

    void setTourRadius(double nr);

    GeoCoordinate getGeoCoordinate();

    String getLabelPath();

    String getIconPath();

    String getSelectIconPath();

    boolean isPlay();

    int getGuideNum();

    void loadGuideList();

    List<GuideObject> getGuideList();

    String getAudioUrl();

    float getMapLevel();

    void setLatlng(double lat, double lng);

    int getSpotNum();

    String getTourSpeaker();

    void setTourSpeaker(String ts);

    List<ComplexObject> getComplexList();

    int getAudioHead();

    int getComplexNum();

    int getComplexNumTotal();

    List<ITourData> getTrueVoiceList();

    int getTrueVoiceNum();

    void setTrueVoiceNum(int num);

    List<String> getParamList();

    int getRouteLineNum();

    List<String> getImageList();

    Route searchRouteForKey(String routeKey);

    List<Route> getRouteList();

    void setRouteList(List<Route> routeList);

    List<SearchResultObject> readSearchBank();

    String getAudioMd5();

    boolean isBeacon();

    void setBeacon(boolean isBeacon);

    boolean ContainTourId(int tourId);

    boolean isSpecial();

    boolean inScene(GeoCoordinate loc);

    /** 旧名称：同 isAudioFlag() */
    default boolean isAudio() {
        return isAudioFlag();
    }

    /** 旧名称：同 getAudioPath() */
    default String getAuidoPath() {
        return getAudioPath();
    }
}
