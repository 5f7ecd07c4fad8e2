package com.alnora.yndl;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.tts.TtsService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends MultiDexApplication {
    private ITourData mainTourData = null;
    public boolean recordingMode = false;
    private TtsService mTtsServcie = null;

    public static void compDisplayTourData(float zoom,Rectangle bounds, ITourData data, SparseArray<GeoCoordinate> spotCoords) {
        if(data == null)
            return;
        if(data instanceof SubObject)
        {
            SubObject sub = (SubObject)data;
            if(!sub.PreloadData(true))
                return;
            data = MyApp.getInstance().getTourData(sub.getTourType(),sub.getId());
        }
        int lastSpotType =  TourDataTool.getLastSelectedSpotType();
        int lastSpotId = TourDataTool.getLastSelectedSpotId();
        Rectangle rect = null;
        if(objectCompare(data,0))
        {
            CityObject cityData = (CityObject) data;
            rect = cityData.getRectangle();
        }
        else if(objectCompare(data,2))
        {
            SceneObject sceneData = (SceneObject) data;
            rect = sceneData.getRectangle();
        }
        else  if(objectCompare(data,1))
        {
            CountryObject countryData = (CountryObject) data;
            rect = countryData.getRectangle();
        }
        else
        {
            spotCoords.put(data.getTourId(), data.getGeoCoordinate());
            return;
        }
        if(Rectangle.Intersect(bounds,rect))
        {

            Log.e("newTest2","@@@@当前地图与景区相交 "+data.getTourName());
            if(zoom > data.getMaxZoom())//显示点
            {
                Log.e("newTest2","大于最大显示层级"+data.getTourName());
                if(data.getId() != lastSpotId && data.getTourType() != lastSpotType && data.getTourType()!=0)
                    spotCoords.put(data.getTourId(),data.getGeoCoordinate());
                List<SubObject> subObjectList = null;
                if(objectCompare(data,0))
                {
                    CityObject cityData = (CityObject) data;
                    spotCoords.remove(data.getTourId());
                    subObjectList = cityData.subObjectList;
                    for (int k = 0; k < cityData.getSpotList().size(); k++)
                    {
                        SpotPlace spot = (SpotPlace) cityData.getSpotList().get(k);
                        spotCoords.put(spot.getTourId(), spot.getGeoCoordinate());
                    }
                    cityData.getOtherGeoCoordinate(spotCoords);
                }
                else if(objectCompare(data,2))
                {
                    SceneObject sceneData = (SceneObject) data;
                    subObjectList = sceneData.subObjectList;
                }

                GlobalParam global = GlobalParam.getInstance();
                double lat = global.getLocationRough().getLatitude();
                double lng = global.getLocationRough().getLongitude();

                if (lat != 0 && lng != 0)
                {
                    GeoCoordinate curCoord = new GeoCoordinate(lat, lng);
                    boolean bNeed = inScene(data,curCoord);
                    if (bNeed)
                    {
                        spotCoords.remove(data.getTourId());

                        if(objectCompare(data,2))
                        {
                            SceneObject scene = (SceneObject)data;
                            subObjectList = scene.subObjectList;
                            List<SpotPlace> sList = scene.getSpotList();
                            for (int k = 0; k < sList.size(); k++)
                            {
                                SpotPlace spot = sList.get(k);
                                spotCoords.put(spot.getTourId(), spot.getGeoCoordinate());
                            }
                            scene.getOtherGeoCoordinate(spotCoords);
                        }
                    }

                }

                if(subObjectList!=null)
                {
                    for (int j = 0; j < subObjectList.size(); j++)
                    {
                        SubObject object = subObjectList.get(j);
                        ITourData subTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,object.getTourId());
                        if (subTourData != null)
                        {

                            compDisplayTourData(zoom,bounds, subTourData, spotCoords);
                        }
                        else
                        {
                            spotCoords.put(object.getTourId(), object.getGeoCoordinate());
                        }

                    }
                }
            }
            else  if(zoom<data.getMinZoom())
            {
                Log.e("newTest2"," 小于最小显示层级:"+data.getTourName());
                if(data.getTourType()==0)
                    spotCoords.put(data.getTourId(),data.getGeoCoordinate());
            }
            else
            {
                Log.e("newTest2"," 处于最小与最大层级之间:"+data.getTourName());
                if(data.getId() != lastSpotId && data.getTourType() != lastSpotType)
                {
                    Log.e("newTest2"," 添加地图对象:"+data.getTourName()+"  "+data.getTourLat()+"  "+data.getTourLng());
                    spotCoords.put(data.getTourId(),data.getGeoCoordinate());
                }
            }
        }
    }

    public static void getWorldTourData(float zoom,Rectangle bounds, SparseArray<GeoCoordinate> spotCoords)
    {
        int lastObjId = TourDataTool.getLastKnownLocationId();
        int lastObjType = TourDataTool.getLastKnownLocationObjectType();
        int lastTourId = TourDataTool.getTourDataId(lastObjType,lastObjId);
        ITourData lastKnownLocationData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,lastObjId,lastObjType);
        if(lastKnownLocationData == null)
            return;
        compDisplayTourData(zoom,bounds,lastKnownLocationData,spotCoords);

        if(lastTourId == TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(),TourDataTool.getLastSelectedSpotId()))
            return;
        ITourData lastSelectDate = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getLastSelectedSpotId(),TourDataTool.getLastSelectedSpotType() );
        if(lastSelectDate == null)
            return;
        compDisplayTourData(zoom,bounds,lastSelectDate,spotCoords);
    }
    public static void getAppSingleTourData(float zoom,Rectangle bounds, SparseArray<GeoCoordinate> spotCoords)
    {
        ITourData singleData =  MyApp.getInstance().getMainTourData("getAppSingleTourData");
        if(singleData == null)
            return;
        Log.e("newTest2","getAppSingleTourData ");
        compDisplayTourData(zoom,bounds, singleData, spotCoords);
    }



    public static ITourData getLastSelectTourData()
    {
        int lastObjType = TourDataTool.getLastSelectedSpotType();
        int lastObjId = TourDataTool.getLastSelectedSpotId();
        ITourData lastSpotData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,lastObjId,lastObjType);
        return lastSpotData;
    }
    public TtsService getTtsService()
    {
        if(mTtsServcie == null)
            mTtsServcie = TtsService.getInstance();
        return mTtsServcie;
    }

    public synchronized ITourData getMainTourData(String strFrom) {
        saveLog("getMainTourData strFrom "+strFrom,"Logsort.txt");

        if (GlobalParam.getCurrentAppType() == 1)
        {
            if (mainTourData == null){
                int id = GlobalParam.getInstance().getAppMainSceneId();
                int type = GlobalParam.getInstance().getAppMainSceneType();
                saveLog("first time getMainTourData id "+id+" type "+type,"Logsort.txt");
                if (id < 0 || type < 0){
                    saveLogAbsolute("getMainTourData  id < 0 || type < 0 null "
                            ,"UncaughtExceptionHandler.txt");
                    return null;
                }
                mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
                if (mainTourData == null){
                    saveLog("getMainTourData mainTourData is null ","Logsort.txt");
                }
                saveLog("getMainTourData set 单行本版 called id="+id+" type="+type,"fenceDataRefresh.log");
            }
            else {
                saveLog("1getMainTourData id "+GlobalParam.getInstance().getAppMainSceneId()+
                        " type "+GlobalParam.getInstance().getAppMainSceneType(),"Logsort.txt");
                saveLog("1getMainTourData mainTourData.getId() "+mainTourData.getId(),"Logsort.txt");
            }
        }
        else {
            int id = TourDataTool.getLastKnownLocationId();
            int type = TourDataTool.getLastKnownLocationObjectType();
            saveLog("getMainTourData set 总版 called id="+id+" type="+type,"fenceDataRefresh.log");
            saveLog("getMainTourData set 总版 called id="+id+" type="+type,"Logsort.txt");
            mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
        }
        if (mainTourData == null)
        saveLogAbsolute("getMainTourData return null "
                ,"UncaughtExceptionHandler.txt");
        return mainTourData;
    }

    public synchronized ITourData getMainTourData_world() {
        int id = TourDataTool.getLastKnownLocationId();
        int type = TourDataTool.getLastKnownLocationObjectType();
        Log.e("FenceTool" ,"getMainTourData "+id+" type "+type);
        mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
        saveLog("getMainTourData_world set 总版 called id="+id+" type="+type,"fenceDataRefresh.log");
        saveLog("getMainTourData_world set 总版 called id="+id+" type="+type,"Logsort.txt");
        if (mainTourData == null)
            saveLogAbsolute("getMainTourData_world return null "
                    ,"UncaughtExceptionHandler.txt");
        return mainTourData;
    }

    // Offsets the id by object type: city, scene, spot; -1 for other types.
    public  synchronized  int getTourId(int objType,int id)
    {
        if(objType == 0)
            return id + 10000;
        else if(objType == 2)
            return  id + 100000;
        else if(objType == 3)
            return  id + 200000;
        return -1;
    }


    public synchronized ITourData getTourData(int objType, int id) {
        if (objType < 0 || id < 0)
            return null;
        return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,id,objType);
    }
    public synchronized ITourData getParentTourData(int id,int objType)
    {
        ITourData tourData = getInstance().getTourData(objType,id);
        if(tourData != null)
        {
            int parentId = tourData.getParentId();
            int parentType = tourData.getParentType();
            return getInstance().getTourData(parentType,parentId);
        }
        return null;
    }


    public synchronized CityObject getCityObject(int iCityId) {
        CityObject tmpCity = null;
        ITourData cityObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,iCityId,0);
        if (cityObject != null && objectCompare(cityObject, 0)) {
            tmpCity = (CityObject) cityObject;
        } else {
            tmpCity = DataLoad.loadCityObject(iCityId);
        }
        return tmpCity;
    }

    public synchronized SceneObject getSceneObject(int iSceneId) {
        SceneObject tmpScene = null;
        ITourData tempObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,iSceneId,2);
        if (tempObject != null && objectCompare(tempObject, 2)) {
            tmpScene = (SceneObject) tempObject;
        } else {
            tmpScene = DataLoad.loadSceneObject(iSceneId);
        }
        return tmpScene;
    }

    public synchronized void startRecordingMode() {
        this.recordingMode = true;
    }

    public synchronized void stopRecordingMode() {
        this.recordingMode = false;
    }

    public double getWeightByAngle(int angle, double distance) {
        int a = Math.abs(angle);
        double w = 1;
        if (a <= 90 || a > 180) {
            w = 1;
        } else {
            double dis = Math.abs(distance);
            w = dis >= 1 ? 1 : (dis + (1 - dis) * Math.abs((Math.sin(3.14159 * a / 180))));
        }
        return w;
    }


    private PointTag AddMainObject() {
        ITourData mainTd = null;
        if (GlobalParam.getCurrentAppType() == 1) {
            mainTd = getInstance().getMainTourData("AddMainObject");
        }
        else {
            mainTd = getInstance().getMainTourData_world();
        }
        if (mainTd == null) {
            saveLogAbsolute("MyApp AddMainObject mainTd null"
                    ,"UncaughtExceptionHandler.txt");
            return null;
        }

        PointTag mpointTag = GlobalParam.getInstance().getPointTag(mainTd.getParentId(),
                mainTd.getTourName());
        if (mpointTag == null) {
            PointTag forBtn = PointTag.createPointTag(mainTd.getTourId(), mainTd.getTourName(), true);
            forBtn.setTourScore(100);
            forBtn.setObjectType(2);
            forBtn.setDist(1.0f);
            saveLog(forBtn.getTagId() + " " + forBtn.getPlayName() + " " + forBtn.getDist()+" "
                    ,"radius.log");

            return forBtn;
        }
        return null;
    }

    /**
     * 为 beacon 触发的对象构建播放列表，按列表顺序设置距离。
     * @param spotList
     * @return
     */

    public ArrayList<PointTag> getPointPlayList_beacon(List<ITourData> spotList) {

        ArrayList<PointTag> pointTagListTmp = new ArrayList<>();
        if (spotList == null)
            return pointTagListTmp;

        saveLog(" getPointPlayList_beacon spotList.size() = "+spotList.size(),"LogPTBeacon.txt");

        try {
            for (int j = 0; j < spotList.size(); j++) {
                ITourData td = spotList.get(j);
                if (td == null){
                    saveLog("MyApp dataList td null"
                            ,"UncaughtExceptionHandler.txt");
                    continue;
                }
                saveLog(j+" name= " + td.getTourName(),"LogPTBeacon.txt");
                GlobalParam globalParam = GlobalParam.getInstance();
                PointTag pointTag = globalParam.getPointTag(td.getParentId(),
                        td.getTourName());

                if (pointTag == null){
                    PointTag pt = PointTag.createPointTag(
                            td.getTourId(), td.getTourName(), true);

                    pt.setTourScore(td.getTourScore());

                    pt.setDist((float) (3+j*0.1));
                    if (td.getTourType() == 2)
                    {
                        pt.setDist(2.0F);
                    }
                    pointTagListTmp.add(pt);
                    saveLog("j="+j+" "+pt.getTagId()+" "+ pt.getPlayName()+" "+pt.getDist()+"  dr="+pt.getDistanceRank()
                            ,"LogPTBeacon.txt");
                }


            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPTBeacon.txt");
        for (int i = 0 ; i < pointTagListTmp.size() ; i++){
            saveLog("i=" + i
                    + " name=" + pointTagListTmp.get(i).getPlayName()
                    + " Score="+ pointTagListTmp.get(i).getTourScore()
                    + " dist="+ pointTagListTmp.get(i).getDist(),"LogPTBeacon.txt");
        }

        return pointTagListTmp;
    }


    public ArrayList<PointTag> getPointPlayListNew(List<ITourData> spotList) {
        ArrayList<PointTag> pointTagListTmp = new ArrayList<>();

        if (spotList == null)
            return pointTagListTmp;

        int step = GlobalParam.getAppPlayRadius();

        try {
            saveLog("new sort: step = "+step,"LogPT.txt");
            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            saveLog("我的位置 = " + coord.getLatitude() + "\u3000" +coord.getLongitude(),"LogPT.txt");

            if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01){
                return new ArrayList<PointTag>();
            }



            saveLog("getPointPlayList 开始 "
                    + " size=" + spotList.size()
                    +" flag="+ OtherAppUtil.getAutoPlayAllSpot()
                    ,"LogPTPT.txt"
            );

            for (int j = 0; j < spotList.size(); j++) {

                ITourData td = spotList.get(j);
                if (td == null){
                    saveLogAbsolute("MyApp dataList td null"
                            ,"UncaughtExceptionHandler.txt");
                    continue;
                }

                if (td.getTourType() == 0) {
                    continue;
                }

                if (OtherAppUtil.getAutoPlayAllSpot().equals("n")
                        && !td.isAudioFlag()
                        && td.getTourType() == 3){
                    saveLog("spot skiped name=" + td.getTourName(),"LogPT.txt");
                    continue;
                }

                // 子对象只在靠近时加载完整数据，本轮不参与计算
                if (td instanceof SubObject)
                {
                    if(td.getToSelfDistance(coord.getLatitude(), coord.getLongitude())< step+td.getTourRadius())
                    {
                        TourDataTool.getCompleteTourDataForId(td.getTourId());
                    }
                    continue;
                }

                if (td.getTourType() != 2
                        && td.getTourType() != 3
                        && td.getTourType() != 0) {
                    continue;
                }

                saveLog(j+" name= " + td.getTourName() + " " + td.isAudioFlag()
                        ,"LogPT.txt");

                if (GlobalParam.getCurrentAppType() == 1
                        &&  GlobalParam.getInstance().getAppMainSceneType() != 13)
                {
                    if (td.getTourType() == 3)
                    {
                        SpotPlace sp3 = (SpotPlace)td;
                        if(!GlobalParam.isWalkMode() && sp3.getParentType() == 2)
                        {
                            saveLog(td.getTourName()+ " 在城市模式， 景区里面的景点，不参与计算", "LogPT.txt");
                            continue;
                        }
                    }
                    else if(td.getTourType() == 0)
                        {
                            if(GlobalParam.isWalkMode()) {
                                continue;
                            }
                        }
                    }
                    if(td.getTourRadius() < 1.1)
                    {
                        td.setTourRadius(50);
                    }
                    int distance = (int) td.getTourRadius() + step;



                    int dist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
                    if (dist != -1) {
                        boolean bTaken = false;

                        {

                            if (GlobalParam.isWalkMode())//散步模式
                            {
                                if(td.getTourType() == 2)
                                    bTaken = inScene(td,coord);
                                else
                                    {
                                        if( (td.getTourType() == 3)
                                                && (dist != 0 ) &&
                                                (dist <=td.getTourRadius())
                                            ){
                                            bTaken = true;
                                        }
                                    }
                            }else{
                                //阅读模式

                                if (td.getTourScore() < 45 && td.getTourType() == 3)//两星景点或以下，要在到达景点后，才播报。
                                {
                                    if( (dist != 0 ) &&
                                            (dist <=td.getTourRadius())
                                            ){
                                        bTaken = true;
                                    }
                                    saveLog("name =  " + td.getTourName() + " score < 30的景点， 两星景点或以下， 要在到达景点后，才播报。", "LogPT.txt");
                                }
                                else
                                {
                                    if( (dist != 0 ) &&
                                            (dist <=distance)
                                            ){
                                        bTaken = true;
                                    }
                                    saveLog("景点 =  " + dist+ " radius="+ distance , "LogPT.txt");
                                }
                            }
                        }
                        if (td.getTourType() == 0) //城市
                        {
                            bTaken = inScene(td,coord);

                            saveLog("城市 bTaken = " + bTaken,"LogPT.txt");
                        }

                        if (bTaken)
                        {

                            saveLog(td.getTourName() + " being taken","LogPT.txt");
                            PointTag pointTag = GlobalParam.getInstance().getPointTag(td.getParentId(),
                                    td.getTourName());
                            if (pointTag == null) {
                                pointTag = PointTag.createPointTag(
                                        td.getTourId(), td.getTourName(), true);

                                pointTag.setTourScore(td.getTourScore());
                                pointTag.setDist(dist);
                                if (td.getTourType() == 2) {


                                    if (GlobalParam.isWalkMode()){
                                        pointTag.setDist(2.0f);
                                    }

                                }
                                else if (td.getTourType() == 0) //城市
                                {
                                    pointTag.setDist(1.0f);
                                }
                                pointTagListTmp.add(pointTag);
                                saveLog("j="+j+" "+pointTag.getTagId()+" "+ pointTag.getPlayName()+" "+pointTag.getDist()+" "+td.getTourRadius()+" r="+distance+" dr="+pointTag.getDistanceRank()
                                        ,"LogPT.txt");
                            } else {
                                pointTag.setDist(dist);
                                pointTagListTmp.add(pointTag);
                            }
                        }
                    }
                }
            }


        catch (Exception e) {
            e.printStackTrace();
        }

        Collections.sort(pointTagListTmp);

        saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPT.txt");
        int nPlayCount = 10;

        if (nPlayCount > pointTagListTmp.size()) {
            nPlayCount = (int)pointTagListTmp.size();
        }

        for (int i = 0 ; i < nPlayCount ; i++){
            saveLog("i=" + i
                    + " name=" + pointTagListTmp.get(i).getPlayName()
                    + " Score="+ pointTagListTmp.get(i).getTourScore()
                    + " dist="+ pointTagListTmp.get(i).getDist()
                    + " step = "+step,"LogPT.txt"
            );
        }
        return pointTagListTmp;
    }


}
