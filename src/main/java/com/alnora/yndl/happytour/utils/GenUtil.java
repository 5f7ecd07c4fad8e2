/*
 * Static logging helpers write to Android's verbose log behind two flags, and also append text to
 * a file and measure elapsed time. Messages pass through print, which drops any whose tag is in
 * the blocked array; systemPrint, systemPrintln and both printTime variants go through it. setTime
 * stores a start timestamp that the two-argument printTime reads, so setTime should be called
 * first, or the elapsed value is counted from epoch zero.
 */
package com.alnora.yndl.happytour.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

public class GenUtil {

	/**
	 * Public flag that gates only logv, independently of bPrint.
	 */
	public static boolean bLog=true;
	
	private static boolean bPrint=true;
	
	// tags whose messages are never printed
	private static String strActArray[]={"MyApp","TourWebAppInterface","MyLocationService"};
	
	public static void logv(String tag,String msg)
	{
		if(bLog)
		{
			Log.v(tag, msg);
		}
	}
	
	public static void print(String strTag,String strMsg)
	{
		if(!bPrint)
		{
			return;
		}
		// Tag matching is exact and case-sensitive, and a null strTag throws NullPointerException
		// here.
		for(int i=0;i<strActArray.length;i++)
		{
			if(strTag.equals(strActArray[i]))
			{
				return;				
			}
		}
		Log.v(strTag, strMsg);
	}
	
	public static void systemPrint(String strMsg)
	{
		if(bPrint)
		{
			print("audiotour", strMsg);
		}
	}
	
	
	public static void systemPrintln(String strMsg)
	{
		if(bPrint)
		{
			print("audiotour", strMsg);
		}
	}
	
	public static void printTime(String strActName)
	{
		 Date curDate=new Date();
		 if(bPrint)
		 {
			 // Logs the current epoch milliseconds under the tag "checktime".
			 print("checktime", strActName+"------------->"+curDate.getTime());	
		 }
		 
	}
	
	public static void printFile(String strFileName,String strContent)
	{
		FileOutputStream fos=null;
		try {
			 // The stream opens in append mode, so each call adds to the end of the file; if it
			 // cannot be opened, the trace is printed and nothing is written.
			 fos = new FileOutputStream(
					new File(strFileName), true);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(fos==null)
		{
			return;
		}
		// The writer encodes with the platform default charset.
		OutputStreamWriter out = new OutputStreamWriter(fos);
		try {
			out.write(strContent);
			out.flush();
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Start time in milliseconds, zero until setTime runs.
	 */
	private static Long lStart=0L;
	
	public static void setTime()
	{
		Date curDate=new Date();
		lStart=curDate.getTime();
	}
	
	public static void printTime(String str,String printMsg)
	{
		Date curDate=new Date();
		Long lCurrent=curDate.getTime();
		// For example, setTime at 1000 ms and a call at 1250 ms logs "250 " followed by printMsg.
		print(str, (lCurrent-lStart)+" "+printMsg);
	}
	
	
}
