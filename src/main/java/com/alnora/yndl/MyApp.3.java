package com.alnora.yndl;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DefinitionAdvPara;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.runnable.DataDownloadRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.tts.AudioPlayAsyncTask;
import com.alnora.yndl.tts.TourGuider;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.tts.VoiceDataReturn;
import com.alnora.yndl.util.GuideManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends MultiDexApplication {

    public static long lastUpdateTime;

    public static ITourData lastCity;
    private static ITourData itLastCitySpot;
    public static ITourData soMainCity;

    private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<>();

    private ITourData mainTourData = null;
    public static int autoWorldPlayMode() {

        if (isMediaPlaying() == true) {
            return 0;
        }
        saveLog("autoWorldPlayMode called","autoTourControl.log");


        soMainCity = FenceTool.getCurrentMainObject();
        saveLog("autoWorldPlayMode called 1111","autoTourControl.log");

        if (soMainCity != null) {
            saveLog("autoWorldPlayMode called 1111"+soMainCity.getTourName(),"autoTourControl.log");
            ITourData itMainScene = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());

            if (itMainScene == null) {
                saveLog("autoWorldPlayMode called 2222"+soMainCity.getTourName(),"autoTourControl.log");

                int nNetworkStatusCode = checkNetworkStatus();
                if ( !((nNetworkStatusCode == 1) || (nNetworkStatusCode == 2))){
                    if(GuideManager.getInstance().getNoNetworkWarning_data() == false){
                        Intent intent = new Intent("Guide_no_network_for_data");
                        intent.putExtra("playname", soMainCity.getTourName());
                        getInstance().sendBroadcast(intent);
                    }

                }

                saveLog("autoWorldPlayMode called before return 1","autoTourControl.log");
                return 1;
            }else{

                saveLog("autoWorldPlayMode = "+soMainCity.getTourName(),"autoTourControl.log");

                saveLog("ThreeNetWorkCondition(itMainScene)="+ThreeNetWorkCondition(itMainScene),"autoTourControl.log");
                if (ThreeNetWorkCondition(itMainScene)){
                   saveLog("autoWorldPlayMode 讯飞在线播报，但没有网络，****跳过播放 "+itMainScene.getTourName(),"autoTourControl.log");

                   if(sendNetworkWarningMsg(itMainScene))  return 2; else return 1;
                }

                if (GlobalParam.getInstance().locationReady_rough()) {
                    GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();
                    if (!(Math.abs(locationRough.getLatitude()) < 0.01) && !(Math.abs(locationRough.getLongitude()) < 0.01)) {
                        saveLog("autoWorldPlayMode 进入边界播报控制 ","autoTourControl.log");

                        VoiceDataReturn vdReturn = null;
                        if (lastCity == null) {
                            vdReturn = TourGuider.getInfoInCityNew(itMainScene, OtherUtil.getLangType(itMainScene.getTtsBrief()));
                            saveLog("autocityPlayMode vdReturn.isTrueVoice() 2 = "+vdReturn.isTrueVoice(),"logtts.txt");
                            lastCity = soMainCity;
                            GlobalParam.getInstance().setLastITData(soMainCity);
                        } else if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {
                            vdReturn = TourGuider.getInfoInCityNew(itMainScene, OtherUtil.getLangType(itMainScene.getTtsBrief()));
                            lastCity = soMainCity;
                            saveLog("autoWorldPlayMode 2 strText="+"","autoTourControl.log");
                            GlobalParam.getInstance().setLastITData(soMainCity);
                        }

                        if (vdReturn != null && GuideManager.getInstance().getIsSimulator()
                                && vdReturn.getITourData().getTourType() == 0 && vdReturn.getITourData().getId() == 1) {
                            if (!TtsService.autoModeMatch(1)) return 1;

                            new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                @Override
                                public void ServerConnectionReturn(IOStatusObject object) {
                                    VoiceDataReturn vdr = object.getVoiceDataReturn();
                                    ITourData itData = vdr.getITourData();
                                    if (itData == null) return;
                                    MyApp.getInstance().startVibrato();
                                    if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                        MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                        MyApp.CollectionPlaySound(vdr.getTrueVoiceAll(), 1);
                                    } else {
                                        String strText = vdr.getTextBody();
                                        if (!strText.equals("")) {
                                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                        }
                                    }
                                }
                            }).execute();
                            return 0;
                        }

                        saveLog("autoWorldPlayMode 边界没有要播报的， 继续 autoCompPlayMode","autoTourControl.log");
                        return autoCompPlayMode();
                    }
                }

            }
        } else {

            saveLog("soMainCity is not ready yet ","autoTourControl.log");

            return 1;
        }

        return  0;
    }




    public static int autoCompPlayMode() {


        saveLogAbsolute("autoCompPlayMode() calling ","autoTourControl.log");

        int result = 2;
        if (GlobalParam.getInstance().locationReady_rough()) {
            GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();
            if (Math.abs(locationRough.getLatitude()) < 0.01 || Math.abs(locationRough.getLongitude()) < 0.01) return 1;



            saveLogAbsolute("before call getFenceSpotList()  ","autoTourControl.log");

            List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);

            saveLogAbsolute("after call getFenceSpotList()  ","autoTourControl.log");

            if (iTourDataListAround == null || iTourDataListAround.size() == 0) {
                saveLogAbsolute("autoCompPlayMode() 围栏还没有好 返回1","autoTourControl.log");

                return 1;
            }
            int iCount = iTourDataListAround.size();
            saveLog("iTourDataListAround size calling size = "+iCount,"autoTourControl.log");
            ITourData iCurrentITData = null;
            for(int i=0;i<iCount;i++){
                ITourData iTData = iTourDataListAround.get(i);
                if (iTData == null){
                    saveLog("MyApp autoCompPlayMode iTData null","UncaughtExceptionHandler.txt");
                    return 1;
                }
                saveLog(i+" "+iTData.getTourName()+"iTData.getTourType() = "+iTData.getTourType(),"autoTourControl.log");

                if (iTData.getTourType() == 2) {
                    if (inScene(iTData, locationRough)) {

                        saveLog("---------------> 进入景区 = "+iTData.getTourName(),"autoTourControl.log");


                        if(iCurrentITData == null ){
                            iCurrentITData = iTData;
                        }else if (iTData.getToSelfDistance() <
                                iCurrentITData.getToSelfDistance(locationRough.getLatitude(), locationRough.getLongitude())) {
                            iCurrentITData = iTData;
                        }
                        if(iTData instanceof SubObject){
                            ITourData obj = TourDataTool.getCompleteTourDataForId(iTData.getTourId());
                            if(obj != null && obj instanceof SceneObject){
                                SceneObject so = (SceneObject)obj;
                                FenceTool.sceneLoadFinish(so);
                            }
                       }else if(iTData instanceof SceneObject){
                            SceneObject so = (SceneObject)iTData;
                            FenceTool.sceneLoadFinish(so);
                       }



                    }else{
                        saveLog("---------------> 景区外面 = "+iTData.getTourName(),"autoTourControl.log");
                    }
                }else if(iTData.getTourType() == 3 && iTData.getParentType() == 0){
                      PointTag pt = GlobalParam.getInstance().getPointTag(iTData.getParentId(), iTData.getTourName());
                      if(pt != null) {
                          if (pt.getNotification() == 0 ){
                              if(itLastCitySpot == null || iTData.getTourId() != itLastCitySpot.getTourId()){
                                  if (iTData.getToSelfDistance(locationRough.getLatitude(),locationRough.getLongitude()) <
                                          iTData.getTourRadius()) {

                                      saveLog("i"+i+" inside spot "+iTData.getTourName(),"radiusspot.log");

                                      if (pt != null) {
                                          if (GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTData, false) == true) {
                                              result = 0;
                                          }

                                      }

                                      itLastCitySpot = iTData;

                                      GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());



                                  }
                              }
                          }
                      }



                }
            }


            if (iCurrentITData == null) {
                    saveLog("iCurrentITData is null ","autoTourControl.log");

                    ITourData iTourData = null;
                    if (GlobalParam.getCurrentAppType() == 1) {
                        if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                            iTourData = MyApp.getInstance().getMainTourData("autoCompPlayMode");
                        } else {
                            if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                                return 0;
                            }
                            iTourData = MyApp.getInstance().getMainTourData("autoCompPlayMode");
                        }
                    } else {

                        iTourData = MyApp.getInstance().getMainTourData_world();
                    }

                    boolean status = loadData(iTourData);
                    saveLog("iCurrentITData is status = "+status,"autoTourControl.log");
                    if (!status) {
                        return 0;
                    }else  if(GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTourData,false) == true){
                        result = 0;
                    }
                }else{

                   saveLog("iCurrentITData = "+iCurrentITData.getTourName(),"autoTourControl.log");

                      boolean status = loadData(iCurrentITData);
                      if(!status){
                          saveLog("loadData return false ","autoTourControl.log");
                          return 1;
                      }else  if(GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData,true) == true){
                           result = 0;
                      }
                }

        }
        return result;

    }



    public static boolean loadData(ITourData iTourData) {

        if(iTourData == null) return  false;

        if (iTourData instanceof SubObject) {
            SubObject cityTD = (SubObject) iTourData;
            if (!DataLoad.startDataLoad(cityTD.complex_id, cityTD.object_type_id, 0)) {
                saveLog(MyApp.getTimeShort()+" 加载景区失败：  " +cityTD.getTourName(),"newMapLog.txt");
                appendLogContext(" DataLoad.startDataLoad called ","radius.log");


                Log.e("FenceTool","startDownTask  loadData ");
                DataDownloadRunnable.startDownTask(cityTD.complex_id, cityTD.object_type_id, DataDownTool.data_type_all_zip);
                return false;
            }else{
                saveLog(MyApp.getTimeShort()+" 加载景区成功：  " +cityTD.getTourName(),"newMapLog.txt");
            }

        }
        return  true;

    }



    public static void setCityModeRadiusNew() {

        long currentTime = System.currentTimeMillis();
        long count= currentTime-lastUpdateTime;

        List<Integer> iDistanceList = new ArrayList<Integer>();
        saveLog("setCityModeRadiusNew() called GlobalParam.getAppAutoModePlayDist()=" + GlobalParam.getAppAutoModePlayDist(),"autoTourControl.log");

        if(count < 60*1000) return;
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 2) return;
        saveLog("setCityModeRadiusNew() called inside","autoTourControl.log");
        saveLog("开始 进行 Radius 计算","autoTourControl.log");
        GeoCoordinate locationRough = GlobalParam.getInstance().getLocationRough();
        if (Math.abs(locationRough.getLatitude()) > 0.01 && Math.abs(locationRough.getLongitude()) > 0.01) {

            double mLatitude = locationRough.getLatitude();
            double mLongitude = locationRough.getLongitude();
            if (mLatitude != 0 && mLongitude != 0) {
                saveLog("Radius 位置已经准备好了， 开始计算","autoTourControl.log");
                lastUpdateTime = currentTime;
                List<ITourData> iTourDataListAround = FenceTool.getFenceSpotList(false);
                if (iTourDataListAround != null && iTourDataListAround.size() != 0) {
                    saveLog("iTourDataListAround size "+iTourDataListAround.size(),"autoTourControl.log");

                    for (int i = 0; i < iTourDataListAround.size(); i++) {
                        ITourData iTourData = iTourDataListAround.get(i);
                        if (iTourData.getParentType() == 2) continue;
                        int iDistance = iTourData.getToSelfDistance(mLatitude, mLongitude);
                        if (iDistance <= (DefinitionAdv.getRadiusKm() * 1000)) {
                            iDistanceList.add(iDistance);
                            saveLog("included "+iTourData.getTourName()+" "+iDistanceList.size(),"autoTourControl.log");
                        }
                    }

                }else {
                    saveLog("iTourDataListAround is null or 0","autoTourControl.log");
                    GlobalParam.setAppAutoModePlayDist(DefinitionAdv.getRadiusKm());
                    Log.e("GMap", " setCityModeRadius  cityListInit() called  ");
                    return;
                }
            }

            float mFBDistKm;
            if (iDistanceList.size() >= DefinitionAdvPara.maxSpotNum) {
                Collections.sort(iDistanceList);
                mFBDistKm = OtherUtil.formatNumberFloat((float) ((float) (iDistanceList.get(DefinitionAdvPara.maxSpotNum - 1)) * 1.05 / 1000), 1);
            } else {
                mFBDistKm = DefinitionAdv.getRadiusKm();
            }


            GlobalParam.setAppAutoModePlayDist(mFBDistKm);

        }


    }

    public static void clearSpotList(){
        allSpotList.clear();
    }

    public static ITourData getNearbySpot(double lat,double lng){

        ITourData mainTour=getInstance().getMainTourData("getNearbySpot");
        if(mainTour == null) return null;
        double mindistance=99999.9;

        GeoCoordinate geo=new GeoCoordinate(lat,lng);
        ITourData result=null;


        if(inScene(mainTour,geo)){
            double ds=LocalLocationService.compDist(lat,lng,mainTour.getTourLat(),mainTour.getTourLng());
            if(ds<mindistance){
                mindistance=ds;
                result=mainTour;
            }
        }

        List<SubObject> subObjs=new ArrayList<SubObject>();
        if(objectCompare(mainTour,0)){
            subObjs=((CityObject)mainTour).subObjectList;
        }else if(objectCompare(mainTour,2)){
            subObjs=((SceneObject)mainTour).subObjectList;
        }
        for(int i=0;i<subObjs.size();i++){
            if(inScene(subObjs.get(i),geo)==true){
                double ds=LocalLocationService.compDist(lat,lng,subObjs.get(i).getTourLat(),subObjs.get(i).getTourLng());
                if(ds<mindistance){
                    mindistance=ds;
                    result=subObjs.get(i);
                }
            }
        }


        if (!(mindistance < 50.0))  return null;
        return result;
    }


    public static ITourData getNearbySpotAllIncluded(double lat,double lng){

        return getInstance().getPointNearByByDistance(FenceTool.getPointPlayList());

    }







    public static void getParentSpotList(SparseArray<GeoCoordinate>  spotMap,ITourData currTD,float find_radius){

        if(spotMap==null||currTD==null) return ;

        Log.e("HHEE","getParentSpotList "+currTD.getTourName()+" spotMap "+spotMap.size());

        int ptype_0=currTD.getParentType();
        int pid_0=currTD.getParentId();

        ITourData pardata=getInstance().getTourData(ptype_0,pid_0);
        if(pardata!=null){

            if(pardata instanceof SubObject){
                if(((SubObject)pardata).PreloadData(true)==false) return ;
                pardata=getInstance().getTourData(ptype_0,pid_0);
            }
            if(objectCompare(pardata,2)){
                SceneObject so=(SceneObject)pardata;
                so.getAllGeoCoordinate(spotMap);

            }else if(objectCompare(pardata, 0)){
                CityObject co=(CityObject)pardata;
                co.getAllGeoCoordinate(spotMap,find_radius);

            }else if(objectCompare(pardata, 1)){
                CountryObject so=(CountryObject)pardata;
                so.getAllGeoCoordinate(spotMap);

            }

            spotMap.remove(currTD.getTourId());
            getParentSpotList(spotMap,pardata,find_radius);
        }else{
            Log.e("HHEE","父对象为空。。。");
        }

    }


    public static boolean inScene(ITourData data){
        Log.d("NewModuleCityActivity","inScene() called");
        if(GlobalParam.getInstance().locationReady_rough()==false) return false;
        Log.d("NewModuleCityActivity","inScene() called 1");
        GlobalParam global=GlobalParam.getInstance();
        double lat1=global.getLocationRough().getLatitude();
        double lng1=global.getLocationRough().getLongitude();
        Log.d("NewModuleCityActivity","inScene() lat1="+lat1);
        Log.d("NewModuleCityActivity","inScene() lng1="+lng1);

        if(lat1==0 || lng1==0) return false;

        boolean bInScene = inScene(data, new GeoCoordinate(lat1,lng1));
        Log.d("NewModuleCityActivity","inScene() called bInScene="+bInScene);
        return bInScene;
    }

    public static boolean inScene(ITourData td, GeoCoordinate crd){

        if (td == null || crd == null) return false;

        if(td instanceof SubObject){
            saveLog("inScene：SubObject "+td.getTourName(),"FenceTool.log");
            SubObject so=(SubObject)td;
            return so.inScene(crd);
        }else if (objectCompare(td, 0)){
            saveLog("inScene：CityObject td="+td.getTourName(),"FenceTool.log");
            CityObject city=(CityObject)td;
            return city.inScene(crd);
        }else if(objectCompare(td, 2)){
            saveLog("inScene：SceneObject ","FenceTool.log");
            SceneObject scene=(SceneObject)td;
            return scene.inScene(crd);
        }else if(objectCompare(td,1)){
            saveLog("inScene: CountryObject","FenceTool.log");
            CountryObject co=(CountryObject)td;
            return co.inScene(crd);
        }else if(objectCompare(td,3)){
            saveLog("inScene: CountryObject","FenceTool.log");
            SpotPlace co=(SpotPlace) td;
            return co.inScene(crd);
        }
        return false;
    }
    public static boolean inSceneback(ITourData td, GeoCoordinate crd){

        if (td == null || crd == null) return false;

        if(td instanceof SubObject){
            saveLog("inScene：SubObject ","FenceTool.log");
            SubObject so=(SubObject)td;
            return so.inScene(crd);
        }else if (objectCompare(td, 0)){
            saveLog("inScene：CityObject ","FenceTool.log");
            CityObject city=(CityObject)td;
            return city.inScene(crd);
        }else if(objectCompare(td, 2)){
            saveLog("inScene：SceneObject ","FenceTool.log");
            SceneObject scene=(SceneObject)td;
            return scene.inScene(crd);
        }else if(objectCompare(td,1)){
            saveLog("inScene: CountryObject","FenceTool.log");
            CountryObject co=(CountryObject)td;
            return co.inScene(crd);
        }

        return false;
    }

}
