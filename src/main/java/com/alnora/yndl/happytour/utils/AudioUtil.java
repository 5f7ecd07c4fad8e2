/*
 * Static audio helpers that read a local audio file's length in whole seconds with a short-lived
 * MediaPlayer, format seconds as zero-padded MM:SS, and check whether the app's asset root holds
 * audio.zip.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioUtil {
	/**
	 * Returns 0 for a null path, a missing file or any failure while loading, and the player is
	 * released in finally.
	 */
	public static int getAudioDuration(String strFileName){
		int ilength=0;
		MediaPlayer mediaPlayer=null;
		if (strFileName==null)
    		return ilength;
		try {
    		if (!new File(strFileName).exists()){
    			return ilength;
    		}
    		mediaPlayer=new MediaPlayer();
    		mediaPlayer.setDataSource(strFileName);   		
    		mediaPlayer.prepare();
			ilength=mediaPlayer.getDuration();
			mediaPlayer.reset();
			// Milliseconds are truncated to whole seconds, so 125999 ms gives 125.
			ilength=ilength/1000;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mediaPlayer!=null)
				mediaPlayer.release();
		}
		
		return ilength;
		
	}
	public static String getDurationFormat(int ilength)
	{
		String strlength="";
		if (ilength<1){
			strlength="00:00";
			return strlength;
		}
		try {
			// Minutes are not capped at 59 or carried into hours, so 3725 seconds formats as
			// 62:05.
			int nMinute=ilength/60;
			if(nMinute>9)
				strlength=nMinute+":";
			else
				strlength="0"+nMinute+":";
			int nSecond=ilength%60;
			if(nSecond>9)
				strlength+=""+nSecond;
			else
				strlength+="0"+nSecond;
		} catch (Exception e) {
			e.printStackTrace();
			strlength="";
		}
		
		return strlength;
	}
	public static boolean checkAudio_zipExist(Context context)
	{
		boolean bAudio_zip=false;
		 try {	        
					// Only top-level asset entries are listed, so an audio.zip inside a subfolder
					// is not found.
					final String[] files = context.getAssets().list("");// your Folder
				        for (String file : files) {
				        	String strFile=file;
				        	if (strFile.equals("audio.zip")){
				        		bAudio_zip=true;
				        	}
				          System.out.println(file);
				        }
				    
				} catch (IOException e) {
				    e.printStackTrace();
				}
		return bAudio_zip;
	}
}
