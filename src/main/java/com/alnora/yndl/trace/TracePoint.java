/*
 * Holds one location fix (timestamp, latitude, longitude, accuracy, speed) and the TraceActions
 * attached to it, where the code treats type 0 as image and type 1 as audio. The point serializes
 * itself as a CSV save line, as plain JSON and as an HTML-oriented JSON with converted
 * coordinates, and compareTo orders points by timestamp. Adding an action clears the filter flag.
 * Adding actions and building the JSON strings are synchronized on the point, so they do not
 * interleave.
 */
package com.alnora.yndl.trace;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TracePoint implements Serializable,Comparable<TracePoint> {
	private static String TAG="TracePoint";
	private static final long serialVersionUID=1531355478977540210L;
	/**
	 * Serves as the point's id in both JSON forms and as the sort key in compareTo.
	 */
	private long timeStamp=0;
	private double latitude=0;
	private double longitude=0;

	private int accuracy = 0;
	private double speed = 0;

	public ArrayList<TraceAction> actionList=new ArrayList<TraceAction>();
	/**
	 * The no-argument and five-argument constructors read it from GlobalParam; it is saved as "1"
	 * or "0" in getPointSaveString.
	 */
	private boolean isFilterMode = false;

	/**
	 * imageX and imageY start at -1 and change only through their setters.
	 */
	private float imageX = -1;
	private float imageY = -1;

	public TracePoint(){
		isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
	}

	public TracePoint(long _timeStamp, double _latitude, double _longitude, boolean filterMode, int _accuracy, double _speed){
		timeStamp=_timeStamp;
		latitude=_latitude;
		longitude=_longitude;
		isFilterMode = filterMode;
		accuracy = _accuracy;
		speed = _speed;
	}

	public TracePoint(long _timeStamp, double _latitude, double _longitude, int _accuracy, double _speed){
		timeStamp=_timeStamp;
		latitude=_latitude;
		longitude=_longitude;
		accuracy = _accuracy;
		speed = _speed;
		isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
	}
	/**
	 * Rejects a point when either coordinate lies within 0.01 of zero; for example (0.005, 116.4)
	 * returns false.
	 */
	public boolean checkCoord(){
		if(Math.abs(getLatitude())<0.01 ||  Math.abs(getLongitude())<0.01){
			return false;
		}
		return true;
	}
	public boolean isImageAction(){
		for(int i=0;i< actionList.size();i++){
			if(actionList.get(i).getType()==0){
				return true;
			}
		}
		return false;
	}
	/**
	 * Field order is timestamp, latitude, longitude, filter flag, accuracy, speed; for example
	 * "1000,25.0,102.7,0,10,1.5\r\n".
	 */
	public String getPointSaveString(){
		String strfilter = "0";
		if(IsFilterMode()){
			strfilter = "1";
		}
		return getTimeStamp()+","+getLatitude()+","+getLongitude()+","+ strfilter +","+getAccuracy()+","+getSpeed()+"\r\n";
	}

	@Override
	public int compareTo(TracePoint another) {
		long compareTimestamp=another.getTimeStamp();   
	    return (this.timeStamp<compareTimestamp ? -1 : (this.timeStamp==compareTimestamp ? 0 : 1));
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timestamp) {
		this.timeStamp = timestamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Clears the filter flag on every call; an action already in the list, judged by
	 * TraceAction.equals, is not added twice.
	 */
	public synchronized void AddTraceAction(TraceAction tempTraceAction){
		isFilterMode = false; // 重置不滤镜，添加照片后
		if(!actionList.contains(tempTraceAction)){
			actionList.add(tempTraceAction);
		}
	}

	/**
	 * Concatenates each action's JSON with no separator added here.
	 */
	public synchronized String getActionJsons(){
		String value = "";
		int count=actionList.size();
		for(int i=0;i<count;i++){
			value += actionList.get(i).getJsonData();
		}
		return value;
	}

	/**
	 * Coordinates go through GeoCoordinate.autoConvertCoord first. Audio actions are left out, and
	 * j counts the emitted entries so commas go only between them; actions [image, audio, note]
	 * give two entries and one comma.
	 */
	public synchronized String getHtmlActionJsons() {

		StringBuffer result = new StringBuffer();
		GeoCoordinate coordinate = GeoCoordinate.autoConvertCoord(getLatitude(), getLongitude());
		result.append("{\"id\":\"" + getTimeStamp() + "\",\"lat\":\"" + coordinate.getLatitude() + "\",\"lng\":\"" + coordinate.getLongitude() + "\",\"action\":[");
		int count = actionList.size();
		int j = 0;

		for (int i = 0; i < count; i++) {
			TraceAction traceAction = actionList.get(i);
			// skip audio actions (type 1)
			if(traceAction.getType()==1){
				continue;
			}
			if(j>0){
				result.append(",");
			}
			j ++;
			result.append(actionList.get(i).getHtmlJsonData());
		}
		result.append("]}");

		return result.toString();
	}

	/**
	 * Returns the last action's timestamp minus the first, so it depends on the list order; with
	 * no actions get(0) throws IndexOutOfBoundsException.
	 */
	public long Getallactiontime(){
		for (int i = 0; i < actionList.size(); i++) {
		}
		long totaltime = actionList.get(0).getTimeStamp();
		return actionList.get(actionList.size() - 1).getTimeStamp() - totaltime;
	}

	/**
	 * Lists only image actions whose file exists on disk; each entry starts with a comma, which
	 * substring(1) removes. Any single entry is longer than 8 characters, so "" comes back only
	 * when no file was found.
	 */
	public String getImageListJson(String traceLineMd5){
		String value="";
		for(int i=0;i< actionList.size();i++){
			if(actionList.get(i).getType()==0){
				String filepath = DefinitionAdv.getFootfolder(traceLineMd5)  +  actionList.get(i).getTimeStamp()+ ".jpg";
				if((new File(filepath)).exists()){
					value += ",{\"name\":\"" + "../yhy_footstep/" +traceLineMd5 +"/" + actionList.get(i).getTimeStamp()+ ".jpg\"}";
				}
			}
		}
		if(value.length()>8){
			return value.substring(1);
		}
		return "";
	}
	
	/**
	 * The joined action text loses its first character, and text of 2 characters or fewer becomes
	 * empty, giving "action":[] for that point.
	 */
	public synchronized String getJsonData(){
        GenUtil.print(TAG, DateUtil.timerFormatter.format(new Date(timeStamp)));
		String value="{\"lat\":"+latitude+",\"lng\":"+longitude+",\"id\":"+timeStamp+", \"action\":[";
		int count=actionList.size();
		String actionString="";
		for(int i=0;i<count;i++){
			actionString+=actionList.get(i).getJsonData();
		}
		if(actionString.length()>2){
			actionString=actionString.substring(1);
		}else{
			actionString="";
		}
		value=value+actionString+"]}";
		return value;
	}

	/**
	 * The argument is used as a list index, not a time; values outside 0..size-1 return null.
	 */
	public synchronized TraceAction getTraceAction(int timeStamp) {
		if(timeStamp<0 || timeStamp>=actionList.size()) {
			return null;
		}
		return actionList.get(timeStamp);
	}

	//返回actionlist消息的长度
    public int getsize(){
    	return actionList.size();
    }

	public boolean IsFilterMode() {
		return isFilterMode;
	}

	public void setFilterMode(boolean filterMode) {
		isFilterMode = filterMode;
	}

	/**
	 * Counts the actions as image (type 0), audio (type 1) or other. One kind alone picks the
	 * photo, audio or note icon, while a mix or an empty list picks "other". The count suffix is
	 * capped at "10", so 3 images give "poi/trace_photo_3" and 12 give "trace_photo_10".
	 */
	public String getPointIcon() {

		int imgCount=0;
        int audioCount = 0;
        int textCount = 0;

		String strFilenameforimage = "";

		for(int i=0;i< actionList.size();i++){
			TraceAction traceAction = actionList.get(i);
			int itype = traceAction.getType();
            if(itype==0){
				imgCount++;
            }else if(itype==1){
				audioCount++;
            }else{
                textCount++;
            }
		}
        String strCount = actionList.size()<=9? (actionList.size() + "") : "10";

        if(imgCount>0 && audioCount<1 && textCount<1){
            strFilenameforimage = "trace_photo_" + strCount;
            strFilenameforimage = "poi" + File.separator + strFilenameforimage;
        }else if(imgCount<1 && audioCount>0 && textCount<1){
            strFilenameforimage = "trace_audio_" + strCount;
            strFilenameforimage = "poi" + File.separator + strFilenameforimage;
        }else if(imgCount<1 && audioCount<1 && textCount>0){
            strFilenameforimage = "trace_note_" + strCount;
            strFilenameforimage = "poi" + File.separator + strFilenameforimage;
        }else{
            strFilenameforimage = "trace_other_" + strCount;
            strFilenameforimage = "poi" + File.separator + strFilenameforimage;
        }

		return DefinitionAdv.getPoiImagePath(File.separator+strFilenameforimage);
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public float getImageX() {
		return imageX;
	}

	public void setImageX(float imageX) {
		this.imageX = imageX;
	}

	public float getImageY() {
		return imageY;
	}

	public void setImageY(float imageY) {
		this.imageY = imageY;
	}
}
