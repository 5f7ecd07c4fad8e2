/*
 * Holds one country and the places under it (subObjectList), and derives map data from them: the
 * bounding rectangle, a fence radius, icon paths and per-place minimum zoom levels. Places are
 * ranked by their list position into zoom bands (coutArray), so the order of subObjectList decides
 * which places show first when zooming in. resetMaxZoom feeds changeSubMinzoom, and
 * getMinZoomForId computes the same bands for a single id. Several results are computed once and
 * cached in fields (rect, fenceValue, the nearby list, trueVoiceList).
 */
package com.alnora.yndl.data;

import android.util.SparseArray;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 国家点class
 *
 *
 */
public class CountryObject extends TourDataBase {
   private  long loadTimer=0L;// 加载时间戳


    /**
     * 返回所有点的区域
     */
    Rectangle rect=null;
    /**
     * Built once from the min/max corners, after each corner passes through
     * GeoCoordinate.autoConvertCoord; later changes to the bounds are not reflected because rect
     * is never reset.
     */
    public  Rectangle  getRectangle(){
        if (rect==null){
            GeoCoordinate geoMin= GeoCoordinate.autoConvertCoord(minLat,minLng);
            GeoCoordinate geMax= GeoCoordinate.autoConvertCoord(maxLat,maxLng);
            rect=new  Rectangle( geoMin.getLatitude(), geoMin.getLongitude(),
                    geMax.getLatitude() ,
                    geMax.getLongitude());
        }
        return  rect;
    }
    /**
     * Returns a new list on each call, so callers may modify it without touching subObjectList;
     * readSearchBank calls it in every loop step, creating a copy each time.
     */
    public List<ITourData> getAllITourData(){
        List<ITourData> res=new ArrayList<>();
        res.addAll(subObjectList);
        return  res;
    }

    public long getLoadTimer() {
        return loadTimer;
    }

    public void setLoadTimer(long loadTimer) {
        this.loadTimer = loadTimer;
    }

    /**
     * Stamps loadTimer with the creation time, so a freshly built country reports when it was
     * loaded without a setLoadTimer call.
     */
    public CountryObject(){
        super();
        object_type_id=1;
        loadTimer=System.currentTimeMillis();
        classType=1;
    }

    @Override
    public String getIconPath(){
        // A thumb name that is not exactly 32 characters long skips the file lookup and gets the
        // default "scene" icon.
        String code=getThumbName();
        if (code.length()!=32)
            return DefinitionAdv.getSpotCoodDefPath("scene");
        String path=DefinitionAdv.getCountryPath(getId())+code+"_"+getId();
        if (new File(path).exists()){
            return path;
        }
        // When the marker file is missing, checkMarkerImage is asked to produce it (0 for the
        // normal icon, 1 for the selected one) and the default icon is used until it exists.
        TourDataTool.checkMarkerImage(this,0,path,this.spot_num);
        return DefinitionAdv.getSpotCoodDefPath("scene");
    }

    @Override
    public String getSelectIconPath(){
        String code=getThumbName();
        if (code.length()!=32)
            return DefinitionAdv.getSpotCoodDefPath("scene");
        String path=DefinitionAdv.getCountryPath(getId())+code+"_"+getId()+"_s";
        if (new File(path).exists()){
            return path;
        }
        TourDataTool.checkMarkerImage(this,1,path,this.spot_num);
        return DefinitionAdv.getSpotCoodDefPath("scene_select");
    }

    /**
     * Fills the caller's map keyed by each place's tour id; a duplicate tour id keeps the
     * coordinate of the later place in the list.
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> tourGeo) {
        if (tourGeo==null)
            return;
        for (int i=0;i<subObjectList.size();i++){
             tourGeo.put(subObjectList.get(i).getTourId(),subObjectList.get(i).getGeoCoordinate());
        }
    }
    /**
     * -1 marks "not computed yet"; the radius is the distance from the min corner to the box
     * centre, truncated to int.
     */
    private  int fenceValue=-1;
    public  int getObjectRange(){
        if (fenceValue==-1){
            fenceValue=  (int)LocalLocationService.compDist(minLat,minLng,(minLat+maxLat)/2.0,(minLng+maxLng)/2.0);
        }
        return  fenceValue ;
    }

    /**
     * Rank thresholds for zoom bands: a place at list index i falls into the first band j with i <
     * coutArray[j]. Indexes 0–19 give band 0, 20–29 band 1, and 75–359 band 6.
     */
    int [] coutArray={20,30,40,50,60,75,360,480,600,5000000};
    /**
     * 用于控制地点在地图上的显示顺序
     */
    public  void  changeSubMinzoom(){
        MyApp.saveLog(getTourName()+" 国家 changeSubMinzoom ："+subObjectList.size(),"asub.log");
       for (int i=0;i<subObjectList.size();i++){
           SubObject sub=subObjectList.get(i);
           // For id 666 each place resets its own min zoom instead of using the ranked bands.
           if (getId() !=666){ // 普通国家
               for (int j=0;j<coutArray.length;j++){
                   if (i<coutArray[j]) {
                       // Each band adds 0.8 to the country's maxZoom; with maxZoom 5, the place at
                       // index 100 is in band 6 and gets minZoom 5 + 6*0.8 = 9.8.
                       sub.minZoom = this.maxZoom+j*0.8f;
                       sub.syncSubObjectMinZoom();
                       break;
                   }
               }
           }else {
               sub.resetMinZoom();
           }

       }
    }
    /**
     * Builds a fresh list on every call with no caching, unlike getNearbyObjects below.
     */
    public List<SubObject> getNearbyObjectList(int fenceRanst){
        List<SubObject> res=new ArrayList<>();
        for (int i=0;i<subObjectList.size();i++){
            if (TourDataTool.isTourDataFenceRange(subObjectList.get(i),fenceRanst)){
                res.add(subObjectList.get(i));
            }
        }
        MyApp.saveLog(" 国家 "+getTourName() + " getNearbyObjectList... "+res.size(), "fenceDataRefresh.log");
        return  res;
    }
    /**
     * Shared result list for getNearbyObjects; the same instance is handed out and later cleared
     * and refilled in place, so a caller holding it sees it change.
     */
    List<SubObject> list=new ArrayList<>();
    private  long lastListTimer=0L;

    public List<SubObject> getNearbyObjects(int fenceRanst) {
        MyApp.saveLog("getNearbyObjects called  fenceRange="+fenceRanst, "FenceTool.log");
        long currTime=System.currentTimeMillis();
        // Results are reused for five minutes (300,000 ms); lastListTimer of 0 means no list has
        // been built yet.
        if (currTime-lastListTimer<5*60*1000 &&lastListTimer>0){
            MyApp.saveLog("getNearbyObjects called list 直接返回 list size = "+list.size()+" fenceRange="+fenceRanst, "FenceTool.log");
            return  list;
        }
        GeoCoordinate geo= GlobalParam.getInstance().getLocationRough();
        // A latitude or longitude within 0.01 of zero is treated as "no position yet"; the
        // previous list is returned and the timer is left alone, so the next call tries again.
        if (Math.abs(geo.getLatitude())<0.01 || Math.abs(geo.getLongitude())<0.01){
            MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的"+" "+list.size(), "FenceTool.log");
            return  list;
        }
        list.clear();
        for (int i=0;i<subObjectList.size();i++){
            SubObject subObject= subObjectList.get(i);
            if (TourDataTool.isTourDataFenceRange(subObject,fenceRanst)){
                list.add(subObject);
            }
        }
        lastListTimer=currTime;
        return  list;
    }

    @Override
    public void resetMaxZoom(float zoom) {
        MyApp.saveLog("国家 resetMaxZoom  "+zoom+" maxZoom "+maxZoom, "a_resetMaxZoom.log");
        // Nothing happens if the zoom is unchanged, which avoids repeated re-ranking of the
        // places.
        if (this.maxZoom!=zoom){
            this.maxZoom=zoom;
            for (int i=0;i<routeList.size();i++){
                RouteObject rout=  routeList.get(i);
                rout.setMinZoom(this.getMinZoom()+0.1f);//  保证路线的minZoom 比点大
            }
            // Re-ranking is posted 50 ms later on the app's handler instead of run inline, so the
            // places' minZoom values change after this method returns.
            MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeSubMinzoom();
                }
            },50L);

        }
    }

    private boolean bTrueVoiceLoaded = false;
    @Override
    public List<ITourData> getTrueVoiceList() {
        // The combined list is built on the first call only; later calls return it as is, even if
        // the places' own lists have changed since.
        if (!bTrueVoiceLoaded) {
            List<ITourData> allTourData  = getAllITourData();
            trueVoiceList.clear();
            MyApp.saveLog("country allTourData.size()="+allTourData.size(),"getTrueVoiceList.log");
            for (int i = 0; i < allTourData.size(); i++) {
                ITourData itData = allTourData.get(i);
                MyApp.saveLog(i+" "+itData.getTourName()+" country itData.getTrueVoiceList().size()="+itData.getTrueVoiceList().size(),"getTrueVoiceList.log");
                trueVoiceList.addAll(itData.getTrueVoiceList());
            }
            // The country adds itself last when its audio zip still needs downloading.
            if (isAudioZipNeedDownload()) {
                trueVoiceList.add(this);
            }

            bTrueVoiceLoaded = true;
        }
        return trueVoiceList;
    }

    @Override
    public List<SearchResultObject> readSearchBank() {
        List<SearchResultObject> list=new ArrayList<>();

        // Order of results: the country itself, then its complex entries, then the search entries
        // of each place.
        SearchResultObject parentObject=TourDataTool.getSearchResultObject(this);
        if (parentObject!=null)
            list.add(parentObject);

        if (this.getComplexNum()>0){
            for (int i=0;i<complexList.size();i++){
             SearchResultObject _resultObject=TourDataTool.getSearchResultObject(this,complexList.get(i));
              if (_resultObject!=null){
                  list.add(_resultObject);
              }
            }
        }
        for (int i=0;i<getAllITourData().size();i++){
           ITourData itData= getAllITourData().get(i);
            // A SubObject is swapped for the full data loaded by its id and type; if that lookup
            // returns null the place adds nothing.
            if (itData instanceof SubObject){
                itData=TourDataTool.getCompleteTourDataForId(itData.getId(),itData.getTourType());
            }
            if (itData!=null)
            list.addAll(itData.readSearchBank());
        }
        return  list;

    }

    @Override
    public String getTtsBrief() {
        return this.desc;
    }

    /**
     * Returns 1.2 for id 666, otherwise 0.5 for type 2 and 0.8 for all other types; the tag
     * argument does not change the result.
     */
    public float compZoomStep(int tag,int type){
        float temp=0.8f;
        if (type==2)
           temp=0.5f;
        if (getId()==666)
           return  1.2f;
        return  temp;
    }

    /**
     * Uses the same bands as changeSubMinzoom, with the place's index as its rank; an id that is
     * not found, or an index past all thresholds, yields maxZoom.
     */
    @Override
    public float getMinZoomForId(int tourId){
        List<ITourData> list=getAllITourData();
        for (int i=0;i<list.size();i++){
          if (list.get(i).getTourId()==tourId){
              if (getId()==666)
                return  maxZoom+compZoomStep((int)list.get(i).getTourScore(),list.get(i).getTourType());
              else {
                  for (int j = 0; j < 10; j++) {
                      if (i < coutArray[j]) {
                          return maxZoom + j * 0.8f;
                      }
                  }
              }
          }
        }
       return  maxZoom;
    }

    @Override
    public boolean isPlay(){
        return true;
    }

}
