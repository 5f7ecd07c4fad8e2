/*
 * Holds the shared data of one tour item and implements most of ITourData over public fields that
 * outside code fills in directly. The fields cover a point, a bounding box, audio and thumbnail
 * md5 names, sub-objects, spots and routes. Several getters do extra work when called. Coordinates
 * equal to ±999 count as unset, and getTourLat/getTourLng replace them with the box center. The
 * GeoCoordinate is built once and cleared by setLatlng, and distances are cached for four seconds.
 * getThumbPath, getLabelPath and getGuideList start downloads, rendering or loading when their
 * data is missing. reCompCoordArea rebuilds the box from subObjectList and spotList, so it only
 * gives a result after those lists are filled.
 */
package com.alnora.yndl.data;

import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.CreateMarkerLableRunnable;
import com.alnora.yndl.runnable.ImageDownloadRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TourDataBase implements ITourData {
    /**
     * getParentId and getParentType return these two values only when no special container claims
     * this item's tour id.
     */
    public int parentId = 0;
    public int parentType = 0;
    /**
     * Together with object_type_id, this forms getTourId. -1 means unset. getTourLat/getTourLng
     * derive a center only when object_type_id is 0, 1 or 2.
     */
    public int complex_id = -1;
    public int object_type_id = -1;
    public String name = "";
    public String name_en = "";
    public String parent_name = "";
    public String parent_name_en = "";
    public int classType = -1;
    public String desc = "";
    public String sub_desc = "";
    public String tts_desc = "";
    public double radius = 0;
    public float minZoom = 0;
    public float maxZoom = 0;
    public float mapLevel = 0;
    public int lang_type_id = 0;

    public ExtendRange extendRange = new ExtendRange();

    /**
     * 999 marks an unset bound. getToSelfDistance, inScene and getTourLat/getTourLng all test for
     * it. reCompCoordArea overwrites these bounds only when it finds a complete, ordered box.
     */
    public double minLat = 999;
    public double minLng = 999;
    public double maxLat = 999;
    public double maxLng = 999;

    public int is_audio = 0;
    /**
     * audio_md5 and thumb_md5 are used only when exactly 32 characters long. Otherwise getAudioUrl
     * gives null and getThumbPath gives "".
     */
    public String audio_md5 = "";
    public String thumb_md5 = "";
    public String speaker = "";

    /**
     * Stays 999 until set. The first getTourLat/getTourLng call may store the box center here
     * permanently.
     */
    public double latitude = 999;
    public double longitude = 999;

    public int score_value = 0;
    public int tour_data_type = 0;

    public int spot_num = 0;
    public int guide_num = 0;
    public int link_data_type_id = 0;
    public int irregular_range = 0;
    private boolean isBeaconFlag = false;//依据显示是否beacon激活

    public List<SpotTypeObject> SpotTypeObjectList = new ArrayList<SpotTypeObject>();
    public List<String> images = new ArrayList<String>();
    public List<GuideObject> guideList = new ArrayList<GuideObject>();
    public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
    public List<SubObject> subObjectList = new ArrayList<SubObject>();
    public List<RefObject> refList = new ArrayList<RefObject>();
    public List<ComplexObject> complexList = new ArrayList<ComplexObject>();

    public List<ITourData> trueVoiceList = new ArrayList<ITourData>();
    public List<String> paramList = new ArrayList<String>();

    /**
     * routeList is read through the copy from getRouteList and replaced through setRouteList.
     * spotList feeds reCompCoordArea and ContainTourId.
     */
    protected List<SpotPlace> spotList = new ArrayList<SpotPlace>();
    protected List<Route> routeList = new ArrayList<Route>();

    public int audio_head = 0;
    public int complex_num = 0;
    public int complex_num_total = 0;
    public int audio_num = 0;
    public int line_num = 0;
    public int is_play = 0;
    public int special = 0;
    public int audio_duration = 0;

    // 距离缓存
    private int cacheDist = -1;
    /**
     * Starts at -1, so on the first call the elapsed time is huge and the cache is skipped.
     */
    private long cacheTimer = -1;

    // 坐标缓存
    private GeoCoordinate mGeoCoordinate = null;

    @Override
    public int getParentType() {
        // A special item is a container itself, so it reports -1 instead of looking for a parent.
        if (isSpecial()) {
            return -1;
        }

        // The app type chooses where the container comes from. For type 1 it is MyApp's main tour
        // data, which is used only if it is special and lists this tour id. For other types it is
        // the last special tour data. Both fall back to the stored parentType.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData mainTd = MyApp.getInstance().getMainTourData(
                    "getParentType");

            if (mainTd != null && mainTd.isSpecial()
                    && mainTd.ContainTourId(getTourId())) {
                return mainTd.getTourType();
            }
        } else {
            ITourData specialTd = TourDataTool.getLastSpecialTourData();
            if (specialTd != null && specialTd.ContainTourId(getTourId())) {
                return specialTd.getTourType();
            }
        }

        return parentType;
    }

    @Override
    public int getParentId() {
        // Uses the same lookup as getParentType, but returns the container's id. Keep the two
        // methods in step so the parent's type and id always come from the same container.
        if (isSpecial()) {
            return -1;
        }

        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData mainTd = MyApp.getInstance().getMainTourData(
                    "getParentType");
            if (mainTd != null && mainTd.isSpecial()
                    && mainTd.ContainTourId(getTourId())) {
                return mainTd.getId();
            }
        } else {
            ITourData specialTd = TourDataTool.getLastSpecialTourData();
            if (specialTd != null && specialTd.ContainTourId(getTourId())) {
                return specialTd.getId();
            }
        }

        return parentId;
    }

    @Override
    public int getTourId() {
        // equals and ContainTourId compare this combined value, not complex_id alone.
        return TourDataTool.getTourDataId(object_type_id, complex_id);
    }

    @Override
    public int getId() {
        return complex_id;
    }

    @Override
    public int getTourType() {
        return object_type_id;
    }

    @Override
    public String getTourName() {
        return name;
    }

    @Override
    public String getTourNameEn() {
        return name_en;
    }

    @Override
    public double getTourLat() {
        // If latitude is still ±999 and the type is 0 to 2, the box center is written into
        // latitude, so later calls skip this step. Example: minLat 30.0 and maxLat 30.4 give 30.2.
        // If the box is also unset, (999+999)/2 = 999, so the value stays unset.
        if (Math.abs(latitude) == 999 && object_type_id >= 0
                && object_type_id < 3) {
            latitude = (maxLat + minLat) / 2;
        }

        return latitude;
    }

    @Override
    public double getTourLng() {
        if (Math.abs(longitude) == 999 && object_type_id >= 0
                && object_type_id < 3) {
            longitude = (minLng + maxLng) / 2;
        }

        return longitude;
    }

    @Override
    public String getThumbPath() {
        // A 32-character md5 names the file inside the thumbnail folder. If the file is missing, a
        // download task is started, but the path is still returned, so the file may not exist yet
        // when the caller reads it.
        if (thumb_md5.length() == 32) {
            String thumbPath = DefinitionAdv.getThumbPath() + thumb_md5;
            if (!new File(thumbPath).exists()) {
                ImageDownloadRunnable.startTask(getTourId(), thumb_md5,
                        thumbPath, 2);
            }
            return thumbPath;
        } else {
            return "";
        }
    }

    @Override
    public String getThumbName() {
        return thumb_md5;
    }

    @Override
    public double getTourScore() {
        return score_value;
    }

    @Override
    public int getTourDataType() {
        return tour_data_type;
    }

    @Override
    public boolean isAudioFlag() {
        return is_audio == 1;
    }

    @Override
    public boolean isAudioLocalExist() {
        // Returns true only for flagged audio whose file exists at getAudioPath. The path is
        // logged on every call.
        if (isAudioFlag()) {
            String audioPath = getAudioPath();
            Log.e("isAudioLocalExist", "isAudioLocalExist audioPath="
                    + audioPath);
            if (new File(audioPath).exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAudioZipNeedDownload() {
        // True only when audio is flagged and no local file exists. Unflagged items never need a
        // download.
        if (isAudioFlag() && !isAudioLocalExist()) {
            return true;
        }

        return false;
    }

    @Override
    public String getAudioPath() {
        return PathTools.getLocalAudioPath(complex_id, object_type_id);
    }

    @Override
    public String getAudioPath_only() {
        return getAudioPath();
    }

    @Override
    public String getTtsBrief() {
        return tts_desc;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getDescSub() {
        return sub_desc;
    }

    @Override
    public float getMinZoomForId(int id) {
        return maxZoom;
    }

    @Override
    public float getMinZoom() {
        // A special item reports 0 so it is not hidden by a zoom lower bound.
        if (isSpecial()) {
            return 0;
        }

        return minZoom;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public void setMaxZoom(float mz) {
        maxZoom = mz;
    }

    @Override
    public void resetMaxZoom(float mz) {
        maxZoom = mz;
    }

    @Override
    public double getMaxLat() {
        return maxLat;
    }

    @Override
    public double getMaxLng() {
        return maxLng;
    }

    @Override
    public double getMinLat() {
        return minLat;
    }

    @Override
    public double getMinLng() {
        return minLng;
    }

    @Override
    public int getToSelfDistance() {
        // Uses GlobalParam's rough location as the device position.
        GeoCoordinate slfLoc = GlobalParam.getInstance().getLocationRough();
        return getToSelfDistance(slfLoc.getLatitude(), slfLoc.getLongitude());
    }

    @Override
    public int getToSelfDistance(double slfLat, double slfLng) {
        // 4秒内直接返回缓存的距离
        long timeInterval = System.currentTimeMillis() - cacheTimer;
        // The cache depends only on time. Within 4000 ms it returns the last result even if
        // slfLat/slfLng changed, and even if that result was -1.
        if (timeInterval < 4000)
            return cacheDist;

        double dist = -1;
        // A position within 0.01 degrees of zero on either axis is treated as no fix. It returns
        // -1 without touching the cache.
        if (Math.abs(slfLat) > 0.01 && Math.abs(slfLng) > 0.01) {
            // When the point is unset, the box center is used, but only if all four bounds are
            // set. Otherwise dist stays -1 and that -1 is cached. Example: self at (30.0, 120.0)
            // with lat 30.2..30.4 and lng 120.0..120.2 measures to (30.3, 120.1).
            if (latitude == 999 || longitude == 999) {
                if (minLat != 999 && maxLat != 999 && minLng != 999
                        && maxLng != 999) {
                    dist = LocalLocationService.compDist(slfLat, slfLng,
                            (maxLat + minLat) / 2, (maxLng + minLng) / 2);
                }
            } else {
                // getTourLat/getTourLng may derive the center here as a side effect.
                dist = LocalLocationService.compDist(slfLat, slfLng,
                        getTourLat(), getTourLng());
            }

            cacheTimer = System.currentTimeMillis();
            // The distance from compDist is truncated to int before it is cached and returned.
            cacheDist = (int) dist;

            return (int) dist;
        }

        return -1;
    }

    @Override
    public double getTourRadius() {
        return radius;
    }

    @Override
    public void setTourRadius(double nr) {
        radius = nr;
    }

    @Override
    public GeoCoordinate getGeoCoordinate() {
        // Built lazily and tagged with this item, so the coordinate leads back to its tour data.
        // setLatlng clears it so the next call rebuilds it from the new point.
        if (mGeoCoordinate == null) {
            mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(),
                    getTourLng());
            mGeoCoordinate.setTag(this);
        }

        return mGeoCoordinate;
    }

    @Override
    public String getLabelPath() {
        // An existing label file returns its path. Otherwise a render task gets the name and
        // target path, with image download enabled only for audio items, and "" is returned until
        // the file appears.
        String labelPath = PathTools.getLocalLabelPath(complex_id,
                object_type_id);
        if (new File(labelPath).exists()) {
            return labelPath;
        }

        boolean isDownPic = isAudioFlag();
        CreateMarkerLableRunnable.startTask(getTourId(), getTourName(),
                labelPath, isDownPic);

        return "";
    }

    @Override
    public String getIconPath() {
        return PathTools
                .getIconPath(complex_id, object_type_id, thumb_md5);
    }

    @Override
    public String getSelectIconPath() {
        // The same fixed resource path is returned for every item.
        String signPath = DefinitionAdv.getResourcefolder()
                + File.separator + "poi_img" + File.separator
                + "sign_play";
        return signPath;
    }

    @Override
    public boolean isPlay() {
        return false;
    }

    @Override
    public int getGuideNum() {
        return guide_num;
    }

    @Override
    public void loadGuideList() {
        // Loads only when guide_num is positive. Loaded guides are appended, not swapped in.
        if (guide_num > 0) {
            List<GuideObject> guideList = DataLoad.loadGuide(complex_id,
                    object_type_id, DataDownTool.data_type_spot_guide);
            if (guideList.size() > 0)
                this.guideList.addAll(guideList);
        }
    }

    @Override
    public List<GuideObject> getGuideList() {
        // Loading is triggered by an empty list, so an item that has no guides retries the load on
        // every call.
        if (guideList.size() < 1) {
            loadGuideList();
        }

        return guideList;
    }

    @Override
    public String getAudioUrl() {
        // Unlike getThumbPath, this returns null rather than "" when the md5 is unusable.
        if (audio_md5.length() == 32) {
            return NetWorkTools.getAudioUrl(audio_md5, getId(), getTourType(),
                    NetWorkTools.Audio_Data_Type_Main);
        } else {
            return null;
        }
    }

    @Override
    public float getMapLevel() {
        return mapLevel;
    }

    @Override
    public void setLatlng(double lat, double lng) {
        latitude = lat;
        longitude = lng;
        // Clearing the cached coordinate forces getGeoCoordinate to rebuild it. The four-second
        // distance cache is not reset here.
        mGeoCoordinate = null;
    }

    @Override
    public int getSpotNum() {
        return spot_num;
    }

    @Override
    public String getTourSpeaker() {
        return speaker;
    }

    @Override
    public void setTourSpeaker(String ts) {
        speaker = ts;
    }

    @Override
    public List<ComplexObject> getComplexList() {
        return complexList;
    }

    @Override
    public int getAudioHead() {
        return audio_head;
    }

    @Override
    public int getComplexNum() {
        return complex_num;
    }

    @Override
    public int getComplexNumTotal() {
        return complex_num_total;
    }

    @Override
    public List<ITourData> getTrueVoiceList() {
        return trueVoiceList;
    }

    @Override
    public int getTrueVoiceNum() {
        return audio_num;
    }

    @Override
    public void setTrueVoiceNum(int num) {
        this.audio_num = num;
    }

    @Override
    public List<String> getParamList() {
        return paramList;
    }

    @Override
    public int getRouteLineNum() {
        return line_num;
    }

    @Override
    public List<String> getImageList() {
        return images;
    }

    @Override
    public Route searchRouteForKey(String routeKey) {
        // First checks this item's own routes by case-insensitive name. It then recurses into the
        // full data of each sub-object found in allSpotCacheList, depth first, and the first match
        // wins.
        for (int i = 0; i < routeList.size(); i++) {
            if (routeList.get(i).getName().equalsIgnoreCase(routeKey)) {
                return routeList.get(i);
            }
        }

        for (int i = 0; i < subObjectList.size(); i++) {
            ITourData ti = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, subObjectList.get(i)
                            .getTourId());
            if (ti != null) {
                Route mm = ti.searchRouteForKey(routeKey);
                if (mm != null)
                    return mm;
            }
        }

        return null;
    }

    @Override
    public List<Route> getRouteList() {
        // Returns a new list, so callers can change it without touching routeList. The size is
        // logged.
        List<Route> list = new ArrayList<Route>();
        for (int i = 0; i < routeList.size(); i++) {
            list.add(routeList.get(i));
        }

        Log.e("getRouteList", getTourName() + "   getRouteList size="
                + list.size());
        return list;
    }

    @Override
    public void setRouteList(List<Route> routeList) {
        Log.e("setRouteList", getTourName() + "   setRouteList size="
                + routeList.size() + " classType = " + classType);
        // The contents are copied in, so later changes to the caller's list do not reach this
        // object.
        this.routeList.clear();
        this.routeList.addAll(routeList);
    }

    @Override
    public List<SearchResultObject> readSearchBank() {
         // Nothing is stored here, so a new empty list is returned each time.
         return  new ArrayList<SearchResultObject>();
    }

    @Override
    public String getAudioMd5() {
        return audio_md5;
    }


    public void setIrregular_range(int irregular_range) {
        this.irregular_range = irregular_range;
    }

    public int getIrregular_range() {
        return this.irregular_range;
    }


    @Override
    public boolean equals(Object oo) {
        if (oo == null)
            return false;

        // Two tour data objects are equal when their tour ids match. A ComplexObject matches when
        // its id, its type and its title (ignoring case) match this item.
        if (oo instanceof TourDataBase) {
            TourDataBase to = (TourDataBase) oo;
            if (to.getTourId() == getTourId()) {
                return true;
            }
        } else if (oo instanceof ComplexObject) {
            ComplexObject co = (ComplexObject) oo;
            if (co.id == getId() && co.type == getTourType()
                    && co.title.equalsIgnoreCase(getTourName())) {
                return true;
            }
        }

        return false;
    }

    public ComplexObject convertToComplexObject() {
        // Packs this item's own title, audio, thumbnail, description and duration into a
        // ComplexObject with fixed media_type_id 3 and recommended 1.
        ComplexObject co = new ComplexObject();
        co.title = getTourName();
        co.source = audio_md5;
        co.thumb = thumb_md5;
        co.detail = getDesc();
        co.id = getId();
        co.type = getTourType();
        co.media_type_id = 3;
        co.audio_duration = audio_duration;
        co.recommended = 1;
        return co;
    }

    public int getComplexObjectIndex(ComplexObject co) {
        // Index 0 means the object is this item itself, using the same test as equals. Position i
        // in complexList gives i + 1, so a match at index 2 returns 3. -1 means null or not found.
        if (co != null) {
            if (co.id == getId() && co.type == getTourType()
                    && co.title.equalsIgnoreCase(getTourName())) {
                return 0;
            } else if (complexList != null) {
                for (int i = 0; i < complexList.size(); i++) {
                    if (complexList.get(i).equals(co))
                        return i + 1;
                }
            }
        }

        return -1;
    }

    @Override
    public boolean isBeacon() {
        return this.isBeaconFlag;
    }

    @Override
    public void setBeacon(boolean isBeacon) {
        this.isBeaconFlag = isBeacon;
    }

    public void reCompCoordArea() {
        // Extremes start inverted, so the first valid value sets both min and max. 9999 passes
        // CheckCoord, so the ordering test below is what rejects an empty result.
        double newMinLat = 9999;
        double newMaxLat = -9999;
        double newMinLng = 9999;
        double newMaxLng = -9999;

        // subObjectList
        if (subObjectList != null) {
            for (int i = 0; i < subObjectList.size(); i++) {
                SubObject temp = subObjectList.get(i);
                if (temp != null) {
                    // A sub-object with both latitude bounds valid adds both of them to min and
                    // max, so reversed bounds are still handled. Otherwise its single point is
                    // used, if valid.
                    if (CheckCoord(temp.minLat)
                            && CheckCoord(temp.maxLat)) {
                        newMinLat = Math.min(newMinLat, temp.minLat);
                        newMaxLat = Math.max(newMaxLat, temp.minLat);
                        newMinLat = Math.min(newMinLat, temp.maxLat);
                        newMaxLat = Math.max(newMaxLat, temp.maxLat);
                    } else if (CheckCoord(temp.latitude)) {
                        newMinLat = Math.min(newMinLat, temp.latitude);
                        newMaxLat = Math.max(newMaxLat, temp.latitude);
                    }

                    if (CheckCoord(temp.minLng)
                            && CheckCoord(temp.maxLng)) {
                        newMinLng = Math.min(newMinLng, temp.minLng);
                        newMaxLng = Math.max(newMaxLng, temp.minLng);
                        newMinLng = Math.min(newMinLng, temp.maxLng);
                        newMaxLng = Math.max(newMaxLng, temp.maxLng);
                    } else if (CheckCoord(temp.longitude)) {
                        newMinLng = Math.min(newMinLng, temp.longitude);
                        newMaxLng = Math.max(newMaxLng, temp.longitude);
                    }
                }
            }
        }

        // spotList
        if (spotList != null) {
            for (int i = 0; i < spotList.size(); i++) {
                SpotPlace temp = spotList.get(i);
                // Spots have only points. Latitude and longitude are checked separately, so a spot
                // can widen just one axis.
                if (CheckCoord(temp.latitude)) {
                    newMinLat = Math.min(newMinLat, temp.latitude);
                    newMaxLat = Math.max(newMaxLat, temp.latitude);
                }

                if (CheckCoord(temp.longitude)) {
                    newMinLng = Math.min(newMinLng, temp.longitude);
                    newMaxLng = Math.max(newMaxLng, temp.longitude);
                }
            }
        }

        // All four bounds are replaced together, or none are. If no valid longitude was found,
        // newMinLng stays 9999 and exceeds newMaxLng -9999, so the old box is kept. A
        // latitude/longitude already derived from the old box is not recomputed.
        if (CheckCoord(newMinLat) && CheckCoord(newMinLng)
                && CheckCoord(newMaxLat) && CheckCoord(newMaxLng)
                && newMinLat <= newMaxLat && newMinLng <= newMaxLng) {
            minLat = newMinLat;
            maxLat = newMaxLat;
            minLng = newMinLng;
            maxLng = newMaxLng;
        }
    }

    @Override
    public boolean ContainTourId(int tourId) {
        // Ids that are zero or negative never match. Only direct sub-objects and spots are
        // searched, with no recursion into nested items.
        if (tourId > 0) {
            if (subObjectList != null) {
                for (int i = 0; i < subObjectList.size(); i++) {
                    if (subObjectList.get(i).getTourId() == tourId) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).getTourId() == tourId) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isSpecial() {
        return special == 1;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setComplex_id(int complex_id) {
        this.complex_id = complex_id;
    }

    @Override
    public boolean inScene(GeoCoordinate loc) {
        // Writes the bounds and the location to autoTourControl.log on every call. A valid
        // extendRange takes precedence over the box. Otherwise the box is used only when no bound
        // is ±999, and any other case gives false.
        if (loc != null) {
            MyApp.saveLog(name + " inScene " + minLat + "  " + minLng+"  "+ maxLat +" " +  maxLng
                    + " coord "+ loc.getLatitude() + "  " + loc.getLongitude(),
                    "autoTourControl.log");
            if (extendRange.isValid()) {
                return extendRange.inScene(loc);
            } else if (Math.abs(minLat) != 999 && Math.abs(minLng) != 999
                    && Math.abs(maxLat) != 999 && Math.abs(maxLng) != 999) {
                return Rectangle.InRectangle(new Rectangle(minLat, minLng,
                        maxLat, maxLng), loc);
            }
        }
        return false;
    }

    public boolean CheckCoord(double coor) {
        // 0, 999 and -999 are rejected. Any other value, including out-of-range ones such as 9999,
        // passes.
        return !(coor == 0 || coor == 999 || coor == -999);
    }
}
