/*
 * Keeps a cached copy of MyApp's tour data and builds the point play list from it, reloading the
 * copy only when the set of scenes around the last known location changes. The first call to
 * getPointPlayList always loads the copy; later calls reload it only when compScene reports a
 * change. compScene finds the ids of the scenes that contain the location and share the highest
 * max zoom, compares them with lastIndex, and stores them there when they differ. All of this
 * state is static and shared by every caller.
 */
package com.alnora.yndl.floatwindow;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于刷新点列表
 *
 */
public class FenceSpot {

    /**
     * Set to true after the first load, so later calls depend on compScene's result.
     */
    public static boolean isInit = false;
    public static ArrayList<ITourData> spotList = new ArrayList<ITourData>();
    /**
     * Scene ids found at the last detected change; compScene compares against them and replaces
     * them.
     */
    static List<Integer> lastIndex = new ArrayList<Integer>();

    public static ArrayList<PointTag> getPointPlayList() {
        ArrayList<PointTag> pintTagList;
        if (!isInit) {
            // The return value is ignored here, but the call still records the current scene ids
            // in lastIndex for the next comparison.
            compScene();
            spotList.clear();
            spotList.addAll(MyApp.getITourDataList());
            isInit = true;
            pintTagList = MyApp.getInstance().getPointPlayList(spotList);
        } else {
            if (compScene()) {
                spotList.clear();
                spotList.addAll(MyApp.getITourDataList());
                pintTagList = MyApp.getInstance().getPointPlayList(spotList);
            } else {
                pintTagList = MyApp.getInstance().getPointPlayList(spotList);
            }
        }
        return pintTagList;
    }

    public static boolean compScene() {
        MyApp.appendLogContext("@@@@compScene： ");
        boolean isChange = false;
        // Before the first location fix, or when either coordinate is 0, this returns false and
        // leaves lastIndex unchanged.
        if (GenLocation.isFirstLocation) {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            // Only the deepest-zoom scenes are kept. For example, if scenes with max zoom 15, 17
            // and 17 contain the point, allIndex ends up with the ids of the two zoom-17 scenes.
            double maxZoom = -99999;
            List<Integer> allIndex = new ArrayList<Integer>();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            if (lat1 != 0 && lng1 != 0) {
                GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                int size = MyApp.getInstance().sceneList.size();
                for (int i = 0; i < size; i++) {
                    SceneObject so = MyApp.getInstance().sceneList.get(i);
                    if (so.inScene(coord)) {
                        if (so.getMaxZoom() > maxZoom) {
                            allIndex.clear();
                            maxZoom = so.getMaxZoom();
                            allIndex.add(so.getScene_id());
                        } else if (so.getMaxZoom() == maxZoom) {
                            allIndex.add(so.getScene_id());
                        }
                    }
                }
                // With equal sizes, the lists count as unchanged when every new id is already in
                // lastIndex, so order does not matter; a different size always counts as a change.
                if (lastIndex.size() == allIndex.size()) {
                    // 全包含二次确认
                    for (int index = 0; index < allIndex.size(); index++) {
                        int tempIndex = allIndex.get(index);
                        if (!lastIndex.contains(tempIndex)) {
                            isChange = true;
                            break;
                        }
                    }
                } else {
                    isChange = true;
                }
                if (isChange) {
                    lastIndex.clear();
                    lastIndex.addAll(allIndex);
                    String txt = "";
                    for (int i = 0; i < allIndex.size(); i++) {
                        txt += allIndex.get(i) + ",";
                    }
                    MyApp.appendLogContext("景区不同列表进行刷新！  lastSceneId " + txt);
                }
            }
        }
        return isChange;
    }
}
