/*
 * Plays a chime sound file from the app's resource folder and, when it ends, notifies a listener
 * and may loop a background track depending on a saved preference. Each startPlay call releases
 * any earlier MediaPlayer, builds and prepares a new one, and onPrepared starts it at reduced
 * volume. Completion routing compares currentPlayUrl against the two resource paths: the chime
 * leads to diDongPlayFinish, while the background track restarts itself while the TTS service
 * reports state 1.
 */
package com.alnora.yndl.tts;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.File;

public class TtsSound implements OnCompletionListener, OnErrorListener, OnBufferingUpdateListener, OnPreparedListener{
	private MediaPlayer mPlayer=null;
	/**
	 * Set only after the file-exists check passes, so a missing file leaves the previous path here
	 * while the player is already gone.
	 */
	private String currentPlayUrl=""; 
	private OnTtsSoundChangedListener mChangeListener=null;
	
	final Handler handler = new Handler();
	public interface OnTtsSoundChangedListener{
		public void onTtsSoundPlayStop();
	}
	
	public TtsSound(){
		
	}
	
	public TtsSound(OnTtsSoundChangedListener mChangeListener) {
		setTtsSoundChangedListener(mChangeListener);
	}

	public void setTtsSoundChangedListener(OnTtsSoundChangedListener mChangeListener) {
		this.mChangeListener = mChangeListener;
	}

	public void startTtsSound()
	{
		startDiDongPlay();
	}

	public void stopTtsSound()
	{
		stopPlayback();
	}
	
	public void pauseTtsSound(){
		if(mPlayer!=null)
		{
			mPlayer.pause();
		}
	}
	
	public void restartTtsSound()
	{
		if(mPlayer!=null)
		{
			mPlayer.start();
		}
	}
	
	public void startPlay(String url)
	{
		MyApp.saveLog("startPlay url "+url, "logtts.txt");
		// The old player is released before the existence check, so a missing file stops current
		// audio and leaves mPlayer null.
		stopPlayback();
		File file = new File(url);
		if(!file.exists())
		{
			return;
		}
		mPlayer = new MediaPlayer();
		try{
			MyApp.saveLog("startPlay 1 ", "logtts.txt");
			this.currentPlayUrl = url;
			MyApp.saveLog("startPlay 2 ", "logtts.txt");
			
			mPlayer.setDataSource(this.currentPlayUrl);
			MyApp.saveLog("startPlay 3 ", "logtts.txt");
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			MyApp.saveLog("startPlay 4 ", "logtts.txt");
			mPlayer.setOnCompletionListener(this);
			MyApp.saveLog("startPlay 5 ", "logtts.txt");
			mPlayer.setOnErrorListener(this);
			MyApp.saveLog("startPlay 6 ", "logtts.txt");
			mPlayer.setOnBufferingUpdateListener(this);
			MyApp.saveLog("startPlay 7 ", "logtts.txt");
			mPlayer.setOnPreparedListener(this);
			MyApp.saveLog("startPlay 8 ", "logtts.txt");
			// Playback does not start here; onPrepared starts it after preparation.
			mPlayer.prepare();
			MyApp.saveLog("startPlay finished ", "logtts.txt");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MyApp.saveLog(MyApp.getTimeShort() + " 后台音频播报错误："+e.getMessage(), "Didong.log");
			// mPlayer was assigned before the try block, so it is non-null here and must be
			// released to free the native player.
			mPlayer.release();
			mPlayer=null;
		}
	}
	
	public void startDiDongPlay()
	{
		MyApp.saveLog("-startDiDongPlay()" + " xt ", "logtts.txt");
		String url = "";
		url = DefinitionAdv.getResourcefolder() + File.separator + "raw/didong.mp3";
		startPlay(url);
		this.startBridge();
	}
	
	private void startBackgroundPlay()
	{
		String url = "";
		url = DefinitionAdv.getResourcefolder() + File.separator + "raw/background.mp3";
		startPlay(url);
	}
	
	private void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}
	
	private void startBridge()
	{
	}
	
	private void stopBridge()
	{
	}
	
	private void diDongPlayFinish()
	{
		MyApp.saveLog("3 应该是叮咚播放播放结束" + currentPlayUrl, "logtts.txt");
		{
			if(mChangeListener!=null)
			{
				mChangeListener.onTtsSoundPlayStop();
			}

			// With no saved value the flag defaults to false, so the player is stopped rather than
			// switched to background audio.
			SharedPreferences setting = MyApp.getInstance().getSharedPreferences("ifremind", 0);
			Boolean user_first = setting.getBoolean("BG_AUDIO_STATUS_TAG", false);
			if(user_first)
			{
				startBackgroundPlay();
			}
			else
			{
				stopPlayback();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopBridge();
		MyApp.saveLog("2 应该是叮咚播放播放结束" + currentPlayUrl, "logtts.txt");
		TtsService ttsService = MyApp.getInstance().getTtsService();
		String url = DefinitionAdv.getResourcefolder() + File.separator + "raw/didong.mp3";
		// The path is rebuilt the same way startDiDongPlay builds it, so the two strings match
		// only if the resource folder has not changed in between.
		if(currentPlayUrl.equalsIgnoreCase(url))
		{
			MyApp.saveLog("2-1 应该是叮咚播放播放结束" + currentPlayUrl, "logtts.txt");
			diDongPlayFinish();
		}
		else
		{
			if(ttsService.getState()==1)
			{
				url = DefinitionAdv.getResourcefolder() + File.separator + "raw/background.mp3";
				if(currentPlayUrl.equalsIgnoreCase(url))
				{
					if(mPlayer!=null)
					{
						// Restarting the finished player from its end makes the background track
						// loop for as long as the service state stays 1.
						mPlayer.start();
					}
				}
			}			
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mp!=null)
		{
			// Ignores callbacks from a player that a later startPlay has already replaced.
			if(mp==mPlayer)
			{
				// Both channels are set to 30% of full volume.
				mp.setVolume(0.3f, 0.3f);
				mp.start();
			}
		}
	}
}
