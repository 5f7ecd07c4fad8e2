/*
 * Keeps one process-wide list of recorded trace days, loaded once from a root folder and then
 * extended as new points arrive. The first getInstance call scans each subfolder and reads a
 * TraceLine from it. It files that line under the day its timer formats to, then sorts the days.
 * addTracePoint adds each point to the last line of today's day, and the day lookup creates and
 * appends a missing day. getContentValues flattens every day's values into one list.
 */
package com.alnora.yndl.trace;

import android.content.ContentValues;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollectionGen implements Serializable{
	private static final long serialVersionUID = 6793416945168746119L;
	public static final String cfgName="TraceCollection";
	private static String TAG="TraceCollection";
	
	public static final String DayTitleTag="DayTitleTag";
	public static final String LineIndexTag="LineIndexTag";
	public static final String TextTitleTag="TextTitleTag";

	/**
	 * Static and shared by every caller; the instance methods read and grow this same list.
	 */
	public static ArrayList<TraceDay> dayList=new ArrayList<TraceDay>();
	private static TraceCollectionGen instance;
	private static String strFootFolderPath;

	public static TraceCollectionGen getInstance(String strFootFolderPathIn ){
		synchronized (TraceCollectionGen.class) {
			// The path is replaced on every call, but folders are scanned only when no instance
			// exists yet.
			strFootFolderPath = strFootFolderPathIn;
			if (instance==null){
				instance = new TraceCollectionGen();
				TraceLine mTraceLine = null;
				
				String footPath = strFootFolderPath;
				File dir = new File(footPath);
				File[] file = dir.listFiles();
				for (int i = 0; file != null && i < file.length; i++) {
					if (file[i].isDirectory()) {
						String cfgPath=file[i].getAbsolutePath() + File.separator + cfgName;
						GenUtil.print(TAG,"cfgPath "+cfgPath);		
						mTraceLine = null;
						// A subfolder whose config read throws is skipped, because mTraceLine
						// stays null.
						try{
							mTraceLine = TraceLine.readConfigData(file[i].getAbsolutePath());
						}catch(Exception ex){
							
						}
						if(mTraceLine!=null){
							TraceDay mTraceDay=instance.getTraceInfoForDay(mTraceLine.getTimer());
							mTraceDay.lineList.add(mTraceLine);
						}
					}
				}
				// Sorting happens only after the initial load; days created later are appended
				// unsorted.
				Collections.sort(dayList);
			}
			return instance;
		}
	}

	public static void addTracePoint(long timer,double lat,double lng,int ac, double speed){
		// The filter flag is taken from the stored marker status for the tour filter path.
		addTracePoint(timer, lat, lng,GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath()), ac,speed);
	}

	/**
	 * Points with a zero latitude or longitude are ignored.
	 */
	public static void addTracePoint(long timer,double lat,double lng,boolean isFilter,int ac, double speed){
		// Compares string forms, so a value of exactly 0.0 formats as "0.0" and the point is
		// dropped.
		if(("" + lat).equalsIgnoreCase("" + 0.0) || ("" + lng).equalsIgnoreCase("" + 0.0)) return;
		TracePoint tracepoi=new TracePoint(timer,lat,lng,isFilter,ac,speed);
		TraceCollectionGen mTraceCollection=TraceCollectionGen.getInstance(strFootFolderPath);
		TraceLine mTraceLine=mTraceCollection.getTraceInfoForDay().getLastTraceLineOrCreate();
		mTraceLine.AddTracePoint(tracepoi);
	}

	public TraceDay getTraceInfoForDay(){
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(System.currentTimeMillis())));
	}
	
	public TraceDay getTraceInfoForDay(long timer){
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(timer)));
	}
	
	/**
	 * Titles match case-insensitively; when no day matches, a new day with that title is appended
	 * and returned.
	 */
	public TraceDay getTraceInfoForDay(String day){
		TraceDay mTraceDay=null;
		for (int i = 0; i < dayList.size(); i++) {
			if (dayList.get(i).getDayTitle().equalsIgnoreCase(day)) {
				mTraceDay=dayList.get(i);
				break;
			}
		}
		
		if(mTraceDay==null){
			mTraceDay=new TraceDay();
            mTraceDay.setDayTitle(day);
            dayList.add(mTraceDay);
		}
		return mTraceDay;
	}
	
	public TraceDay getLastTraceDay(){
		TraceDay mTraceDay=null;
		// Returns null when no day has been loaded or created.
		if(dayList.size()>0){
			mTraceDay=dayList.get(dayList.size()-1);
		}
		return mTraceDay;
	}
	
    /**
     * Collects the content values of every day.
     */
    public List<ContentValues> getContentValues(){
    	List<ContentValues> list = new ArrayList<ContentValues>();
    	// write dayList
        for(int i = 0; i < dayList.size(); i++){	TraceDay mTraceDay=dayList.get(i); 	   	
        	list.addAll(mTraceDay.getContentValues());
        }
        return list;
    }
}
