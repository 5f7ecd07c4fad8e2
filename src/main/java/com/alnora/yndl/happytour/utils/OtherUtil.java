/*
 * Stateless static helpers that turn numbers into display text and do small conversions. They
 * format durations, distances, file sizes and transfer speeds, and shift Date wall-clock fields
 * between time zones. They also classify files by extension, guess whether text is mostly
 * non-ASCII, and split titles into two lines. Distance units come from DefinitionAdv.getStringLang
 * for a language code or from app resources through MyApp. formatNumber supplies the rounding for
 * FormatDistanceNew and FormatDuration_foot. The only fields are the media-type constants returned
 * by getMediaType.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.trace.DateUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OtherUtil {
	/**
	 * Media-type codes returned by getMediaType; UNKNOWN is the fallback for unmatched extensions.
	 */
	public static final int IMAGE = 0;
	public static final int VIDEO = 1;
	public static final int AUDIO = 2;
	public static final int TEXT = 3;
	public static final int UNKNOWN = -1;
	public static void setConfigCallback(WindowManager windowManager) {
	    try {
	        // Walks private fields by reflection: from WebView's mWebViewCore to the declared
	        // type's mBrowserFrame, then to that type's sConfigCallback. Each getType step uses
	        // the field's declared type. Any missing field or access error ends in the empty catch
	        // with nothing changed.
	        Field field = WebView.class.getDeclaredField("mWebViewCore");
	        field = field.getType().getDeclaredField("mBrowserFrame");
	        field = field.getType().getDeclaredField("sConfigCallback");
	        field.setAccessible(true);
	        // Passing null reads sConfigCallback as a static field; when it is null there is no
	        // object to update.
	        Object configCallback = field.get(null);

	        if (null == configCallback) {
	            return;
	        }

	        field = field.getType().getDeclaredField("mWindowManager");
	        field.setAccessible(true);
	        field.set(configCallback, windowManager);
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Takes whole seconds and zero-pads each part. For example, 3725 gives 1 h, 2 min, 5 s and
	 * "01:02:05", while 125 gives "02:05" because the hour part is left out when zero.
	 */
	public static String FormatDuration_re(int secondsIn) {
		int hours = secondsIn/3600;
		int minutes = (secondsIn%3600)/60;
		int seconds = secondsIn%60;
		if (hours > 0) {
			return  GetFormatted(hours) + ":" + GetFormatted(minutes) + ":" + GetFormatted(seconds);	
		}
		else {
			return  GetFormatted(minutes) + ":" + GetFormatted(seconds);	
		}
		
	}
	
	
	/**
	 * Values below 10 get a leading zero, so 7 gives "07"; larger values are unchanged.
	 */
	public static String GetFormatted(int value) {
		String rtnstr = "" + value;
		if (value < 10) rtnstr = "0" + rtnstr;
		return rtnstr;
	}
	/**
	 * Takes milliseconds and does not pad, so 65000 gives "1:5" and 3725000 gives "1:2:5".
	 */
	public static String FormatDuration(int duration) {	
		int durationSeconds = duration/1000;
		int hours = durationSeconds/3600;
		int minutes = (durationSeconds%3600)/60;
		int seconds = durationSeconds%60;
		if (hours > 0) {
			return  hours + ":" + minutes + ":" + seconds;	
		}
		else {
			return  minutes + ":" + seconds;	
		}
		
	}
	
	/**
	 * Takes milliseconds and drops leading zero units: 3725000 gives "1h2m5s", 65000 gives "1m5s"
	 * and 5000 gives "5s".
	 */
	public static String FormatDurationTime(int duration) {	
		int durationSeconds = duration/1000;
		int hours = durationSeconds/3600;
		int minutes = (durationSeconds%3600)/60;
		int seconds = durationSeconds%60;
		if (hours > 0) {
			return  hours + "h" + minutes + "m" + seconds + "s";	
		}
		else if(minutes >0) {
			return  minutes + "m" + seconds + "s";	
		}
		else{
			return seconds + "s";
		}
		
	}
	
	/**
	 * From 1000 up, the kilometre count is truncated, so 1999 gives 1 km. Below that, the float
	 * prints with its decimal, such as "250.0", before the meter label.
	 */
	public static String FormatDistanceOld(float distance, String lang) {
		if (distance >= 1000) {
			float distanceKmFloat = distance/1000;
			int distanceKmInt = (int) distanceKmFloat;
			return distanceKmInt + DefinitionAdv.getStringLang("str_txt_kilometer", lang);
		}
		else {
			return distance + DefinitionAdv.getStringLang("str_txt_meter", lang);
		}
		
	}
	
	public static String FormatDistanceNew(double distance) {
		return FormatDistanceNew(distance, "1");
	}

	public static Bitmap getBitmapFromLargeWidth(String strImgPath, int nWidth) {
		return ImageUtil.getBitmapFromLargeWidth(strImgPath, nWidth);
	}

	/**
	 * Above 10000 m it rounds to whole km, so 12345 gives "12". Above 1000 m it keeps one decimal,
	 * so 1250 gives "1.3" by half-up rounding. Exactly 1000 or less stays in truncated metres. The
	 * one-argument overload passes language code "1".
	 */
	public static String FormatDistanceNew(double distance, String lang) {
		if (distance > 10000) {
			return formatNumber(distance/1000, 0) + DefinitionAdv.getStringLang("str_txt_kilometer", lang);
		}
		else if (distance > 1000) {
			return formatNumber(distance/1000, 1) + DefinitionAdv.getStringLang("str_txt_kilometer", lang);
		}
		else {
			return (int)distance + DefinitionAdv.getStringLang("str_txt_meter", lang);
		}
		
	}

	public static String formatNumber(double n, int scale) {
		BigDecimal bd;
		try {
			// new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below
			// that, rounds to "2.67" at scale 2. NaN or infinity throws NumberFormatException and
			// falls back to zero.
			bd = new BigDecimal(n);
		} catch (Exception e) {
			bd = new BigDecimal(0.0);
		}
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}

	public static float formatNumberFloat(float n, int scale) {
		BigDecimal bd;
		try {
			bd = new BigDecimal(n);
		} catch (Exception e) {
			bd = new BigDecimal(0.0);
		}
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}
	public static String FormatDistance(float distance) {
		
		// DecimalFormat rounds half-even and uses the default locale's decimal separator. For
		// example, 1234 m gives "1.2" plus the km resource string, and 12.345 below 1000 gives
		// "12.35" with the resource spot_dist_mi.
		DecimalFormat twoPlacesMi = new DecimalFormat("0.##");
		DecimalFormat twoPlacesKiloMeter = new DecimalFormat("0.#");
		if (distance >= 1000) {
			return twoPlacesKiloMeter.format((distance/1000)) + MyApp.getInstance().getApplicationContext().getResources().getString(R.string.spot_dist_km);
		}
		else {
			return twoPlacesMi.format(distance) + MyApp.getInstance().getApplicationContext().getResources().getString(R.string.spot_dist_mi);
		}
		
	}
	
    /**
     * Kilobytes are truncated by integer division, so 1536 gives "1KB/s"; from 1048576 up, two
     * decimals show, so 3145728 gives "3.00MB/s".
     */
    public static String FormatSpeed(long bytes) {
        if (bytes < 1024) {
            return (bytes) + "B/s";
        } else if (bytes < 1048576) {
            return (bytes / 1024) + "KB/s";
        } else {
            DecimalFormat twoplaces = new DecimalFormat("0.00");
            return twoplaces.format(bytes / 1048576.0) + "MB/s";
        }
    }
    public static String FormatFileSize(long bytes){ 
    	return FormatFileSize(bytes,"0.00");
    }
    public static String FormatFileSize(long bytes,String twoplacesStr) {
        DecimalFormat twoplaces = new DecimalFormat(twoplacesStr);
        if (bytes < 1024) {
            return (bytes) + "B";
        } else if (bytes < 1048576) {
            return (bytes / 1024) + "KB";
        } else if (bytes < 1048576 * 1024) {
            return twoplaces.format(bytes / 1048576.0) + "MB";
        } else {
            return twoplaces.format(bytes / (1048576.0 * 1024)) + "GB";
        }
    }
    public static Date Gregorian2Local(Date date) {
    	TimeZone fromtz = TimeZone.getTimeZone("Europe/London");
    	 Calendar cal = Calendar.getInstance(fromtz);
    	 // Date counts years from 1900, hence the +1900. Month, day, hour, minute and second are
    	 // copied as they are; the millisecond field keeps the value from getInstance.
    	 cal.set(date.getYear()+1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
    	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	 sdf.setTimeZone(fromtz);
    	 TimeZone totz = TimeZone.getDefault();
    	 sdf.setTimeZone(totz);    	
    	 // The calendar's zone is replaced before getTime, and the returned instant comes from the
    	 // copied fields as the calendar holds them at that call.
    	 cal.setTimeZone(totz);
    	 return cal.getTime();
    }
    
    public static Date Local2Gregorian(Date date) {
    	TimeZone fromtz = TimeZone.getDefault();
    	 Calendar cal = Calendar.getInstance(fromtz);
    	 cal.set(date.getYear()+1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
    	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	 sdf.setTimeZone(fromtz);
    	 TimeZone totz = TimeZone.getTimeZone("Europe/London");
    	 sdf.setTimeZone(totz);    	
    	 cal.setTimeZone(totz);
    	 return cal.getTime();
    }
    
    /**
     * Wraps the Date overload for epoch milliseconds.
     */
    public static long Local2Gregorian(long dateMs) {
    	Date dateIn = new Date(dateMs);
    	Date dateOutDate = Local2Gregorian(dateIn);
    	
    	return dateOutDate.getTime();
    }
     
   public static int getMediaType(String filePath) {
    	int typeValue = UNKNOWN;
    	// Upper-casing makes the extension match case-insensitive, so "a.jpg" and "A.JPG" both
    	// give IMAGE.
    	String fileName = filePath.toUpperCase();
    	
    	if (fileName.endsWith(".JPG") || fileName.endsWith(".JPEG")) {
			typeValue = IMAGE;
		}
		else if ( fileName.endsWith(".MP4")||fileName.endsWith(".3GP")) {
			typeValue = VIDEO;
		}
		else if ( fileName.endsWith(".MP3")|| fileName.endsWith(".AMR")) {
			typeValue = AUDIO;
		}
		else if (fileName.endsWith(".TXT") || fileName.endsWith(".XML")) {
			typeValue = TEXT;
		}
		else {
			typeValue = UNKNOWN;
		}
		
		return typeValue;
    }
    
   public static  double getRadarRadius(int num ,double orignal,int cut){
	   double ret ;
	  // Below or at the cut count the radius is unchanged. Above it, the radius scales by
	  // sqrt(cut/num), so the circle's area shrinks by cut/num; for example, num 400, cut 100 and
	  // radius 50 gives 25.
	  if(num <=cut)return orignal ;
	  
	   ret = orignal * Math.sqrt((double)cut/(double)num);
	   return ret;
   }
   public static String getDistanceNote(float distance,String lang){
	   String ret ;
	   if (distance > 1000*1000) {
			// All of this is integer arithmetic, so 2500000 gives 2500000/1000000 = 2, then 2000:
			// the value rounds down to a whole thousand km.
			float distanceKmFloat = (int) distance /(1000*1000)*1000;
			int distanceKmInt = (int) distanceKmFloat;
			ret = distanceKmInt + DefinitionAdv.getStringLang("str_txt_kilometer_full", lang);
		}else if (distance > 1000) {
			float distanceKmFloat = distance/1000;
			int distanceKmInt = (int) distanceKmFloat;
			ret = distanceKmInt + DefinitionAdv.getStringLang("str_txt_kilometer_full", lang);
		}
		else {
			// Adding 5 then truncating tenths rounds to the nearest 10 m: 123 gives 12.8, then 12
			// and "120"; 125 gives 13 and "130".
			double distance_round = ((distance + 5.0) / 10.0);
			int distanceInt = (int) distance_round;
			ret = (distanceInt * 10) + DefinitionAdv.getStringLang("str_txt_meter_full", lang);
		}
	   return ret;
   }
   

   
   
   
   
   public static boolean isChinese2(String str) {
       char[] chars = str.toCharArray();
       int chineseNum = 0;
       int EnglishNum = 0 ;
       for(int i=0;i<chars.length;i++){
      // A char keeps its value through a byte cast only for 0–127 and 0xFF80–0xFFFF; every other
      // char counts toward chineseNum.
      if((char)(byte)chars[i]!=chars[i]){
           chineseNum++;
      }else{
           EnglishNum++;
      }   
       }     
       // The English count is halved with integer division, so "ab中" gives 1 > 1, which is false,
       // while "a中" gives true; an empty string gives false.
       return chineseNum >EnglishNum/2 ?true:false;
   }
   
   public static String[] spiltWordsChinese(String strIn,int num){
		String []strArray = {"",""};
		Log.v("getWords","------- strIn="+strIn);
		Log.v("getWords","strIn length="+strIn.length());
		
		if(strIn.length()>num)
		{
			// Strings longer than num split at length/2 - 1, so "abcdefgh" gives "abc" and
			// "defgh"; otherwise the whole string goes in the first slot and the second stays
			// empty.
			int location=strIn.length()/2-1;
			 strArray[0]  = strIn.substring(0, location);
			 strArray[1]  = strIn.substring(location);
		}
		else
		{
			strArray[0]=strIn;
		}

		
		return strArray;
	}
   
   public static String[] spiltWordsEnglish(String strIn,int num){
		String []strArray = {"",""};
		Log.v("getWords","------- strIn="+strIn);
		Log.v("getWords","strIn length="+strIn.length());
		
		
		String strSplit[] = strIn.split("\\ ");
		
		// The split pattern is an escaped regex space; when it finds none, the string is split
		// again on non-breaking spaces.
		if(strSplit.length==1) //in case the char has no space,only &nbsp , try again
			strSplit=strIn.split("\\\u00a0");
		
		Log.v("getWords","strSplit length="+strSplit.length);
		
		String strTemp = "";
		
		if(strIn.length()<num)
		{
			strArray[0]=strIn;
		}
		
		else if(strSplit.length==1) // one word without space
		{
			strArray[0]=strIn;
		}
		else if(strSplit.length==2) // two word 
		{
			strArray[0]=strSplit[0];
			strArray[1]=strSplit[1];
		}
		else
		{
			for (int i=0;i<strSplit.length;i++)
			{
				if(i>0)
					strTemp=strTemp+" ";
				
				strTemp=strTemp+strSplit[i];
				// Words are rejoined with single spaces into strTemp. Once its length reaches half
				// of strIn, every later word goes to the second line, because strTemp only grows.
				// For example, "one two three four" puts "one two" first and "three four" second.
				if(strTemp.length()<strIn.length()/2)
				{	
					if(strArray[0].length()>0)
						strArray[0]=strArray[0]+" ";
					
					strArray[0]=strArray[0]+strSplit[i];
				}
				
				else
				{
					if(strArray[1].length()>0)
						strArray[1]=strArray[1]+" ";					
					
					strArray[1]=strArray[1]+strSplit[i];
				}
			}
		}

		Log.v("getWords","strArray[0]="+strArray[0]);		
		Log.v("getWords","strArray[1]="+strArray[1]);		

		
		return strArray;
	}
    
    	/*get language type: 0->chinese , 1->english or others*/
       public static String getLangType(String str) {
          char[] chars = str.toCharArray();
          String strType="";
          int chineseNum = 0;
          int EnglishNum = 0 ;
          for(int i=0;i<chars.length;i++){
	          if((char)(byte)chars[i]!=chars[i]){
	               chineseNum++;
	          }
	          else
	          	 EnglishNum++;
	          }     
	          
       	   strType="1";
           // Uses the same byte-cast test and threshold as isChinese2: "0" when the text counts as
           // mostly non-ASCII, otherwise "1".
           strType=chineseNum >EnglishNum/2 ?"0":"1";
	          
           return strType;          
       }  
    
   

    public static String getStoryTitle(Context context){
    	String footLabel = MyApp.getInstance().getString(R.string.foot_print_label);
    	String defaultTitle = "";
		// Joins the app name, the footprint label, a hyphen and the current time formatted by
		// DateUtil.footTitleTime.
		defaultTitle = context.getString(R.string.app_name)+ footLabel + "-"+DateUtil.footTitleTime.format(new Date());
		return defaultTitle;
    }
    



	
	
	public static int getDuration(String filePath) {
		// Returns -1 for a missing file or when setDataSource or prepare throws
		// IllegalArgumentException or IOException; other exceptions reach the caller.
		if (!FileUtil.fileExist(filePath)) {
			return -1;
		}
		MediaPlayer mMediaPlayer = new MediaPlayer(); 
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
			mMediaPlayer.prepare();
			// MediaPlayer reports the duration in milliseconds; the finally block releases the
			// player on every return path.
			int duration = mMediaPlayer.getDuration();
			return duration;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			mMediaPlayer.release();
		}
	}
	
	
	
	
	public static String FormatDuration_foot(int secondsIn) {
		// Values below one second give an empty string. Otherwise hours get two decimals, so 5400
		// gives 1.5 and "1.50" before the hour resource string.
		if(secondsIn<1)return "";
		
		double hours = secondsIn/3600.0;
		
		return formatNumber(hours,2)+ MyApp.getInstance().getApplicationContext().getResources().getString(R.string.hour);
	}
	
	
}
