/*
 * Records one announcement decision: the tour object just entered, the one entered before it, and
 * when the record was made. isInTimeWindow compares two records by both tour ids and checks that
 * this record is younger than its play limit, so a caller can skip repeating the same
 * announcement. getSpeakText picks the spoken text by classifying the current object and checking
 * whether the previous one is absent, the same or different.
 */
package com.alnora.yndl.data;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.trace.TracePointFilter;

/*
 * 播放对象的属性
 */

public class PlayObject {
    private ITourData iTData = null;
    private ITourData iTDataLast = null;

    /**
     * Ids are copied at construction, and -1 stands for a null tour object, so two records made
     * with null on the same side still compare equal.
     */
    private int iTourId = -1;
    private int iTourIdLast = -1;
    
    private long lPlayTime = -1;
    /**
     * In milliseconds; isInTimeWindow uses this record's limit, not the argument's.
     */
    private long lPlayLimit = -1;
    
    
    private final  int ISCITY        = 0;        // 城市的界面
    private final  int ISSCENEWITHCHILD    = 1;        // 非主场景切换
    private final  int ISSCENEWITHOUTCHILD    = 2;        // 非主场景切换
    private final  int ISSPOT            = 3;        // 进入景点  
    
    public PlayObject (ITourData iTData, ITourData iTDataLast, long lPlayLimit) {
        this.iTData = iTData;
        this.iTDataLast = iTDataLast;
        
        if (iTData != null) {
            iTourId = iTData.getTourId();
        }
        if (iTDataLast != null) {
            iTourIdLast = iTDataLast.getTourId();
        }
        
        this.lPlayLimit = lPlayLimit;
        lPlayTime = System.currentTimeMillis();
    }
    
    /*
     * 当前播放对象如果和参数对象一致，并在播放限制时间范围内，则返回true
     */
    public boolean isInTimeWindow(PlayObject po) {
        // Example: a record made with a limit of 60000, checked 45000 ms later with the same two
        // ids, returns true; at 60000 ms or later it returns false.
        return (po.iTourId == iTourId && po.iTourIdLast == iTourIdLast && timePassed() < lPlayLimit);
    }
    
    /*
     * 获得已经经过的时间(毫秒)
     */
    private long timePassed() {
        long lCurrTime = System.currentTimeMillis();
        
        return (lCurrTime - lPlayTime);
    }
    
    /*
     * 如果参数对象和当前对象一致，则为true
     */
    public boolean isSame(PlayObject po) {
        // Unlike isInTimeWindow, the previous object is compared by reference rather than by id,
        // and elapsed time is not checked.
        return (po.iTourId == iTourId && po.iTDataLast == iTDataLast);
    }
    
    /*
     * 打印当前对象属性的方法
     */
    public String print() {
        return iTourId + " "+ iTourIdLast + " " + timePassed()/1000 + " " + lPlayLimit/1000;
    }
    
    /**
     * 获得要TTS读的文字
     * @param fAppAutoMdePlayDist
     * @return
     */
    public String getSpeakText(float fAppAutoMdePlayDist) {
        int iObjectType = -1;
        String strText = "";
        
        // 判断iTData的类型
        iObjectType = getType(iTData);

        if (iTDataLast == null) {
            // 之前没有进入，现在第一次进入某个景区景点等
            
            switch (iObjectType) {
            // 进入景区
            case ISCITY:
                // The distance argument is scaled by 1000 before it is passed, so 0.5 becomes 500.
                strText = TracePointFilter.getInfoInCity(iTData, fAppAutoMdePlayDist*1000);
                MyApp.saveLog("第一次进入了 ISCITY","radiusnew.log");
                break;
            case ISSCENEWITHCHILD:
            	strText = TracePointFilter.getInfoEnterScene(iTData);
            	MyApp.saveLog("第一次进入了  ISSCENEWITHCHILD","radiusnew.log");
            	break;

            case ISSCENEWITHOUTCHILD:
            	MyApp.saveLog("第一次进入了  ISSCENEWITHOUTCHILD","radiusnew.log");
            	break;
                // 进入景点(子场景)
            case ISSPOT:
                strText = TracePointFilter.getInfoEnterSpot(iTData);
                MyApp.saveLog("第一次进入了  ISSPOT","radiusnew.log");
                break;
            default:
                break;    
            }
        }else {
            // iTData is dereferenced here, so a record that has a previous object also needs a
            // current one.
            if (iTData.getTourId() == iTDataLast.getTourId()) {
                // 仍然处于最近一次进入的区域，不播报
            	strText = "";
            }else {
                // 切换了景区或者景点
            	MyApp.saveLog("切换了景点或者景区 " + iTData.getTourName(),"radiusnew.log");
                switch (iObjectType) {
                // 进入景区
                case ISCITY:
                    MyApp.saveLog("进入了 ISCITY","radiusnew.log");
                	// On returning to the main scene, the text is built from the scene just left,
                	// and only when that was a SceneObject. Going from a spot straight to the city
                	// yields empty text.
                	if (iTDataLast instanceof SceneObject) {
						strText = TracePointFilter.getInfoEnterCity(iTDataLast,
								fAppAutoMdePlayDist * 1000);
					}
                    break;
                case ISSCENEWITHCHILD:
                	MyApp.saveLog("进入了  ISSCENEWITHCHILD","radiusnew.log");
                    strText = TracePointFilter.getInfoEnterScene(iTData);
                    break;
                case ISSCENEWITHOUTCHILD:
                	MyApp.saveLog("进入了  ISSCENEWITHOUTCHILD","radiusnew.log");
                	break;
                    // 进入景点
                case ISSPOT:
                    strText = TracePointFilter.getInfoEnterSpot(iTData);
                    MyApp.saveLog("进入了  ISSPOT","radiusnew.log");
                    break;
                }
            }
        }
        
        return strText;
    }
    
    /**
     * Only SceneObject instances are split by scene id: the one matching the app's main scene id
     * counts as the city, and any other as a scene with children. Every other object, null
     * included, counts as a spot.
     */
    private int getType(ITourData iTData) {
        int i = -1;
        if (iTData instanceof SceneObject) {
        	SceneObject so = (SceneObject)iTData; 
        	int main_scene_id = GlobalParam.getInstance().getAppMainSceneId();
        	if(so.getScene_id()==main_scene_id){
        		i = ISCITY;
        	}else{
        		 i = ISSCENEWITHCHILD;
        	}
        	// 城市仅定义为主场景
           
        } else {
            i = ISSPOT;
        }
        return i;
    }
    
    public ITourData getITourData() {
        return iTData;
    }
    
    public ITourData getITourDataLast() {
        return iTDataLast;
    }
}
