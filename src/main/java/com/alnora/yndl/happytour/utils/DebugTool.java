/*
 * Times sections of code in milliseconds and writes the results to DebugTool.txt through
 * MyApp.saveLog.
 */
package com.alnora.yndl.happytour.utils;

import com.alnora.yndl.MyApp;

import java.util.Date;

public class DebugTool {
	public static long lStartTime=0l;
	public static long lStartTimeInit=0l;
	
	public static void setStartTime(String strInfo)
	{
		Date dd=new Date();
		lStartTime=dd.getTime();
		lStartTimeInit=lStartTime;
		printLog("-------------> setStartTime <"+strInfo+"> "+lStartTime);
	}
	/**
	 * Logs the time since the previous mark and since setStartTime, then moves the mark. Set at 0,
	 * calls at 200 and 500 log "200 / 200" and then "300 / 500".
	 */
	public static void getElapseTime(String strInfo)
	{
		Date dd=new Date();
		long lElapse=dd.getTime()-lStartTime;
		long lElapseFromInit=dd.getTime()-lStartTimeInit;
		printLog("getElapseTime <"+strInfo+"> "+lElapse+" / "+lElapseFromInit);
		lStartTime=dd.getTime();
	}
	private static void printLog(String strData)
	{
		MyApp.saveLog(strData,"DebugTool.txt");
	}

}
