/*
 * Represents a "discover more" marker attached to a parent tour object and the spots gathered
 * under it. Its position and minimum zoom come from the parent looked up through MyApp, and its id
 * is offset from the parent's id. Icons and labels are read from files when present; otherwise a
 * background task is started to build them and a fallback is returned.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.CreateGroupMarkerRunnable;
import com.alnora.yndl.runnable.CreateMarkerLableRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现更多 数据类
 *
 *
 */
public class ExploreObject extends TourDataBase {
    public ExploreObject(){
        object_type_id=103;
    }
    public String getLabelPath(){
        // A missing label file starts a task that creates it at this path, and "" is returned
        // until then.
        String path= DefinitionAdv.getSceneMapTextIconPath()+getTourId();
           File f=new File(path);
           if(f.exists()){
               return  path;
           }

        CreateMarkerLableRunnable.startTask(getTourId(), getName(), path, false);
           return  "";
    }
    public  int  getTourId(){
        // The tour id is the parent id plus 3,000,000, so parent 12 yields 3000012.
        return getParentId()+3000000;
    }

    public  double   getTourLat(){
        ITourData data= MyApp.getInstance().getTourData(getParentType(),getParentId());
        if (data!=null)
            return  data.getTourLat();
        // Missing parent data gives coordinate 0.
        return  0;
    }
    public  double   getTourLng(){
        ITourData data= MyApp.getInstance().getTourData(getParentType(),getParentId());
        if (data!=null)
            return  data.getTourLng();
        return  0 ;
    }

    public  float getMinZoom(){
        ITourData data= MyApp.getInstance().getTourData(getParentType(),getParentId());
        // The marker appears from the parent's max zoom upward, and 0 is returned when the parent
        // is missing.
        if (data!=null)
            return  data.getMaxZoom();
        return  0 ;
    }

    public  float  getMaxZoom(){
        return  22f;
    }

    private List<SpotPlace> exploreSpotList=new ArrayList<>();

    public List<SpotPlace> getExploreSpotList() {
        return exploreSpotList;
    }

    public void setExploreSpotList(List<SpotPlace> exploreSpotList) {
        // Copies the given items into the existing list, so later changes to the caller's list
        // have no effect here.
        this.exploreSpotList.clear();
        this.exploreSpotList.addAll(exploreSpotList);
    }

    private String name=null;
    public String getName() {
        if (name==null)
            name= MyApp.getInstance().getResources().getString(R.string.txt_wanted);
        return name;
    }

    public String  getIconPath(){
        // The group marker file depends on the spot count and type 103; while it is missing, a
        // task is started to draw it and the default explore icon is returned.
        String path= PathTools.getGroupMarkerPath(exploreSpotList.size(),103);
        if (new File(path).exists())
            return  path;
        else {
            CreateGroupMarkerRunnable.startTask(TourDataTool.getMarkerGroupTypeId(exploreSpotList.size(),103),path,exploreSpotList.size(),103);
            return  DefinitionAdv.getSpotCoodDefPath("exploreMarker");
        }
    }

}
