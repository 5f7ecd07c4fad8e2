/*
 * Plays tour-guide narration, either as speech synthesized by the iFlytek SpeechSynthesizer or as
 * a recorded voice file played through the shared RingPlayer, and tracks progress for the UI. The
 * startTrueVoicePlay variants pick the path: real-voice data with a local audio file, the local
 * engine, or the cloud engine. Each path sets playText and calls mTtsSound.startTtsSound();
 * synthesis itself begins only when TtsSound calls back onTtsSoundPlayStop. mTtsListener then
 * drives the start, progress and stop events, chains the recorded audio after the spoken
 * directions, and reports to registered listeners. Play state is mirrored into the global
 * GlobalParam.playLock, and a stop releases it to 0 only after a five-second delay.
 */
package com.alnora.yndl.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alnora.yndl.ApkXFInstaller;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.PreferencesUtils;
import com.alnora.yndl.data.CityTipObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneTipObject;
import com.alnora.yndl.happytour.utils.AudioUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.trace.TracePointFilter;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TtsServcie implements TtsSound.OnTtsSoundChangedListener {
	public static final String TTSErrorAction = "TTSErrorAction";
	public static final String TTSErrorQuitAction = "TTSErrorQuitAction";
	/**
	 * Static, so it is shared by every instance; the start methods set it before setParam() reads
	 * it, and setParam() may switch it from "local" to "cloud".
	 */
	private static  String mEngineType="local";
	
	/**
	 * Set to false by speakPlayError() after a synthesis start fails.
	 */
	public static boolean ttsStatus=true;
	
	static int errorNum=0;
	
	public static String voicer = "xiaoyan";// 发音人
	public static String enVoicer = "henry";// 发音人
	public static final int PLAY_MODE_MANUAL = 0;
	public static final int PLAY_MODE_AUTO = 1;
	public static final int IDLE_STATE = 0;
	public static final int PLAYING_STATE = 1;
	public static final int PLAYING_PAUSED_STATE = 2;
	public static final int PLAYING_STOP_STATE = 3;
	

	private int mState = IDLE_STATE;
	private SpeechSynthesizer mSpeechSynthesizer = null;
	private TtsSound mTtsSound = null;
	
	/**
	 * Selects what stopSpeak() stops and what IsTTSMode() reports: 1 is set by the local-engine
	 * path, 2 by the recorded-voice path (RingPlayer), and 3, the default, by the online path.
	 */
	private int currentPlayType = 3;
	private int playMode = PLAY_MODE_MANUAL;

	public synchronized boolean speechIsInit() {
		return mSpeechSynthesizer != null;
	}

	/**
	 * Creates the synthesizer lazily on first use, so setParam() and the speak calls work even if
	 * init() was never called.
	 */
	public synchronized SpeechSynthesizer getSpeechSynthesizer() {
		if (mSpeechSynthesizer == null) {
			init();
		}

		return mSpeechSynthesizer;
	}

	public TtsServcie() {
		// In a new instance mState is IDLE_STATE, so this does not reach stopSpeak(); that matters
		// because mTtsSound is still null at this point.
		changePlayMode();

		mTtsSound = new TtsSound(this);
	}

	public void changePlayMode() {
		if (getState() == PLAYING_STATE) {
			stopSpeak();
		}
	}

	public void init() {
		if (mSpeechSynthesizer == null) {
			mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(MyApp
					.getInstance().getApplicationContext(), mTtsInitListener);
		}
	}

	/**
	 * Same as init(), but uses the caller's context, skips a null context and logs creation
	 * failures instead of throwing.
	 */
	public void init(Context context) {
		if (mSpeechSynthesizer == null && context != null) {
			try {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
						context, mTtsInitListener);
			} catch (Exception e) {
				e.printStackTrace();
				MyApp.appendLogContext("TTS初始化错误：" + e.getMessage());
			}
		}
	}

	/**
	 * Stops synthesis before destroying the engine and clears the field, so a later
	 * getSpeechSynthesizer() builds a fresh one.
	 */
	public void SpeechDestroy() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
			mSpeechSynthesizer.destroy();
			mSpeechSynthesizer = null;
		}
	}

	public InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	private ITourData mTourData = null;
	private String playText="";

	public ITourData getTourData() {
		return mTourData;
	}

	/**
	 * Resolves the spot id to its map coordinate; play starts only if the coordinate exists and
	 * its tag is an ITourData, otherwise the call does nothing.
	 */
	public void chooseStartPlay(int spotId, float percentage, int playMode) {
		Log.v("testnew", "chooseStartPaly1 spotId = " + spotId);
		GeoCoordinate coord = MyApp.getSpotForTourId(spotId);
		if (coord != null && coord.getTag() instanceof ITourData) {
			chooseStartPlay((ITourData) coord.getTag(), percentage, playMode);
		}
	}

	public void startXFofflinePlay(ITourData td) {
	   Log.e("test", "开始迅飞本地播报...");
	   MyApp.saveLog("开始迅飞本地播报... td = "+td.getTourName(), "radiusnew.log");
		if (td != null) {
			GlobalParam.playLock.setState(4);
			// Even this local path uses the cloud engine when the app version code is 1, which
			// also selects the English voice in setParam().
			if(GlobalParam.getAppVersionCode()==1){
				mEngineType="cloud";
			}else{
				mEngineType="local";
			}
			
			setCurrentPlayType(1);
			setParam();
			Log.e("test", "开始迅飞本地播报...  " + td.getTtsBrief());
			startSpeak(td);
		}
	}
	
	
	  public void startXFonlinePlay(ITourData td){
		  Log.e("test", "开始迅飞在线播报...");
		// Without a network the online engine cannot run, so the stop event is raised at once to
		// release the play lock.
		if(MyApp.getInstance().getNetworkStatus()){
			GlobalParam.playLock.setState(4);
			mEngineType="cloud";
			setCurrentPlayType(3);
			setParam();
			  startSpeak(td);
		}else{
			onSpeakStopEvent();
		}
	  }
	  
	/**
	 * 开始播报导览数据：真人语音或讯飞语音合成
	 * 
	 * @param td
	 */
	public void startTrueVoicePlay(ITourData td) {
		// Scene and city tips are always synthesized directly; they need either a network or an
		// installed speech service, otherwise the lock is reset to 0 and nothing plays.
		if(td instanceof SceneTipObject||td instanceof CityTipObject){
			if(MyApp.getInstance().getNetworkStatus()){
				GlobalParam.playLock.setState(4);
				mEngineType="local";
				setParam();
				  startSpeak(td);
			}else{
				//如果无网络检测是否安装了讯飞
				if(SpeechUtility.getUtility()!=null&&SpeechUtility.getUtility().checkServiceInstalled()){
					GlobalParam.playLock.setState(4);
					mEngineType="local";
					setParam();
					startSpeak(td);
				}else{
					// 设置播放状态为结束
					MyApp.saveLog(MyApp.getTimeShort()+" startTrueVoicePlay 设置为0", "2015-10-19.log");
					GlobalParam.playLock.setState(0);
				}
			}
			
		}else{
			//如果是真人语音直接播放，如果没有迅飞则默认播放迅飞在线
			if (td.isAudioLocalExist()) {
				GlobalParam.playLock.setState(4);
				// 开始播报真人语音
				DefinitionAdv.setSpeakHead("");
				if (mTourData != null) {
					MyApp.appendLogContext("startSpeak called  mTourData != null");
					 // With a local recording, only the direction text is synthesized first; when
					 // it completes, onCompleted() plays the recording at mTourData's audio path.
					 playText = TourGuider.getDirection(mTourData, getPlayMode() == PLAY_MODE_AUTO, OtherUtil.getLangType(mTourData.getTtsBrief()), true);
					
				}

				if (playText.length() > 0) {
					setCurrentPlayType(2);
					initPlayTimer();
					 mTtsSound.startTtsSound();
				} else {
					// If there is no direction text to speak, the recording is played straight
					// away without synthesis.
					RingPlayer.getShareRingPlayer().onlinePlay(mTourData.getAudioPath(), 0,
							mTourData.getTourName(), playMode);
				}
			} else {
				// No recording: use the installed speech service when one is found, else fall back
				// to cloud synthesis, which needs a network.
				if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
					Log.e("test", "-------------> 检查到迅飞已安装");
					startXFofflinePlay(td);
				} else {
					Log.e("test", "============> 检查到迅飞没有安装");
					startXFonlinePlay(td);
				}
			}
		}
	}
	
	
	/**
	 * 开始播报导览数据：真人语音或讯飞语音合成，景区提示不播报
	 * 
	 * @param td
	 */
	public void startTrueVoicePlayMing(ITourData td) {
		
		// Unlike startTrueVoicePlay, scene tips are skipped entirely and city tips take the normal
		// data path; the recorded-voice branch starts TtsSound even when the direction text is
		// empty.
		if(!(td instanceof SceneTipObject)){
			//如果是真人语音直接播放，如果没有迅飞则默认播放迅飞在线
			if (td.isAudioLocalExist()) {
				// 开始播报真人语音
				DefinitionAdv.setSpeakHead("");
				if (td != null) {
					MyApp.appendLogContext("startSpeak called  mTourData != null");
					 playText = TourGuider.getDirection(td, getPlayMode() == PLAY_MODE_AUTO, OtherUtil.getLangType(td.getTtsBrief()), true);
				}

				GlobalParam.playLock.setState(4);

				setCurrentPlayType(2);
				initPlayTimer();
				 mTtsSound.startTtsSound();
			} else {
				if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
					Log.e("test", "-------------> 检查到迅飞已安装");
					startXFofflinePlay(td);
				} else {
					Log.e("test", "============> 检查到迅飞没有安装");
					startXFonlinePlay(td);
				}
			}
		}
	}
	
	/**************************************
	 * 播放临时语音提示文本
	 *************************************/
	public void startTrueVoicePlayByText(String strText) {
		setPlayMode(PLAY_MODE_MANUAL);
		if (MyApp.getInstance().getNetworkStatus()) {
			GlobalParam.playLock.setState(4);
			mEngineType = "local";
			setParam();
			startSpeak(strText);
		} else {
			if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
				GlobalParam.playLock.setState(4);
				mEngineType = "local";
				setParam();
				startSpeak(strText);
			} else {
				// 设置播放状态为结束
				MyApp.saveLog(MyApp.getTimeShort()+" startTrueVoicePlayByText 设置为0", "2015-10-19.log");
				GlobalParam.playLock.setState(0);
				
			}
		}
		// Clearing the tour data means onCompleted() will not chain a recording and pause/resume
		// act on the synthesizer only.
		mTourData = null;
	}
	

	/**
	 * Stores the data before playing because the completion, pause, resume and error handlers all
	 * read mTourData; a null td leaves every state untouched.
	 */
	public void chooseStartPlay(ITourData td, float percentage, int playMode) {
		// 保存播报的数据
		mTourData = td;
		if(mTourData!=null){
			setPlayMode(playMode);
			MyApp.saveLog("---------------> mTourData = "+mTourData.getTourName(), "radius.log");
			GlobalParam.playLock.setState(4);
			startTrueVoicePlay(mTourData);
		}
	}

	public float playProgress() {
		// A stored play mode of 2 means the recording is playing, so progress comes from
		// RingPlayer; otherwise it is the last synthesis percent.
		if (PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey) == 2) {
			return RingPlayer.getShareRingPlayer().playProgress();
		} else {
			return percent;
		}
	}

	public void newStop() {

	}

	public void stopSpeak() {
		// The stop event runs first so listeners and the play lock are updated even if nothing is
		// currently playing.
		onSpeakStopEvent();
		if (currentPlayType == 2) {
			RingPlayer.getShareRingPlayer().stopPlayback("TtsServcie stopSpeak");
		} else {
			// 不管是否播放都关闭播放TTS
			if (getSpeechSynthesizer() != null) {
				getSpeechSynthesizer().stopSpeaking();
				// 停止播放后立刻关闭铃声线程
				mTtsSound.stopTtsSound();
			}
		}

	}

	// 暂停
	public void pauseSpeak() {
		Log.e("test", "TTS pauseSpeak");
		MyApp.saveLog(MyApp.getTimeShort()+" 暂停播放：", "2015-10-19.log");

		// A recording may be playing after synthesized directions, so the RingPlayer is paused as
		// well; the synthesizer is paused in every case.
		if (mTourData != null && mTourData.isAudioLocalExist()) {
			if (getSpeechSynthesizer() != null) {
				getSpeechSynthesizer().pauseSpeaking();
			}
			RingPlayer.getShareRingPlayer().pausePlayback();
		}
		if (getSpeechSynthesizer() != null) {
			getSpeechSynthesizer().pauseSpeaking();
		}

		onSpeakPauseEvent();
	}

	// 继续
	public void resumeSpeak(float percentage) {
		onSpeakStartEvent();
		if (mTourData != null && mTourData.isAudioLocalExist()) {
			RingPlayer.getShareRingPlayer().startPlayback(percentage);
		} else {
			
			// Shifts the start time back by the elapsed seconds so the elapsed counter continues
			// from where it paused instead of restarting at zero.
			resetStartTime();
			if (getSpeechSynthesizer() != null) {
				Boolean statiu = MyApp
						.getInstance()
						.getSharedPreferences("ifremind", Context.MODE_PRIVATE)
						.getBoolean("BG_AUDIO_STATUS_TAG", false);
				if (statiu) {
					mTtsSound.restartTtsSound();
				}

				getSpeechSynthesizer().resumeSpeaking();
			}
		}

	}

	/**
	 * An empty text only logs and returns, leaving the play lock as it was, unlike
	 * startSpeak(ITourData), which resets it to 0.
	 */
	public void startSpeak(String text) {
		Log.e("test", "-----> startSpeak " + text);
		DefinitionAdv.setSpeakHead("");
		playText = text;
		MyApp.appendLogContext("startSpeak " + playText);
		if (playText.length() < 1) {
			MyApp.appendLogContext("startSpeak tts 文本为空返回  ");
		} else {
			initPlayTimer();
			mTtsSound.startTtsSound();
		}
	}

	public void startSpeak(ITourData iTData) {
		Log.e("test", "-----> startSpeak " + iTData.getTtsBrief());
		DefinitionAdv.setSpeakHead("");
		String strTextBody;
		strTextBody = iTData.getTtsBrief();

		if (iTData != null) {
			MyApp.appendLogContext("startSpeak called  iTData != null");
			// Scene tips speak just their brief; other data is prefixed with route directions from
			// TourGuider, separated by CRLF.
			if(iTData instanceof SceneTipObject){
				playText = strTextBody;
			}else{
				playText = TourGuider.getDirection(iTData, getPlayMode() == PLAY_MODE_AUTO, OtherUtil.getLangType(iTData.getTtsBrief()), true) + " \r\n" + strTextBody;
			}
			
		}
		MyApp.appendLogContext("startSpeak " + playText);
		MyApp.saveLog("startSpeak playText = "+playText, "radiusnew.log");
		if (playText.length() < 1) {
			MyApp.appendLogContext("startSpeak tts 文本为空返回  ");
			// 设置播放状态为结束
			MyApp.saveLog(MyApp.getTimeShort()+" startSpeak 设置为0", "2015-10-19.log");
			GlobalParam.playLock.setState(0);

		} else {
			initPlayTimer();
			mTtsSound.startTtsSound();
		}
	}

	
	/**
	 * Same as startSpeak(String) but without logging the text.
	 */
	public void startSpeakOnly(String text) {
		Log.e("test", "startSpeakOnly -----> startSpeak " + text);
		DefinitionAdv.setSpeakHead("");
		
		playText = text;
		if (playText.length() < 1) {
			MyApp.appendLogContext("startSpeak tts 文本为空返回  ");
		} else {
			initPlayTimer();
			mTtsSound.startTtsSound();
		}
	}
	
	
	 
	
	public SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			// Progress timing is measured from the moment audio actually begins, not from the
			// start request.
			setStartTime(System.currentTimeMillis());
			initPlayTimer();
			onSpeakStartEvent();
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			setPercent(percent);
		}

		@Override
		public void onCompleted(SpeechError error) {
			MyApp.getInstance().clearAllNotify();
			MyApp.getInstance().mStopUiUpdate = true;
			if (error == null) {
				MyApp.saveLog(MyApp.getTimeShort()+" onCompleted ", "2015-10-19.log");
				// Chains the recorded voice after the synthesized directions; the play lock is set
				// back to 4 so the stop sequence is not entered between the two.
				if (mTourData != null && mTourData.isAudioLocalExist()) {			
					Log.e("test", "如果真人语音文件存在，则继续播报真人语音	");
					MyApp.saveLog("如果真人语音文件存在，则继续播报真人语音	"+mTourData.getTourName(), "Logzzy.txt");
					MyApp.saveLog("如果真人语音文件存在，则继续播报真人语音	"+mTourData.getTourName(), "radiusnew.log");
					MyApp.saveLog(MyApp.getTimeShort()+"如果真人语音文件存在，则继续播报真人语音	"+mTourData.getTourName(), "2015-10-19.log");
					// 设置播放状态
					GlobalParam.playLock.setState(4);
					RingPlayer.getShareRingPlayer().onlinePlay(mTourData.getAudioPath(), 0,
							mTourData.getTourName(), playMode);
				} else {
					onSpeakStopEvent();
					// 停止播放后立刻关闭铃声线程
					mTtsSound.stopTtsSound();
				}
			} else {
				onSpeakStopEvent();
				// 停止播放后立刻关闭铃声线程
				mTtsSound.stopTtsSound();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// 合成引擎异常时重新创建合成对象
			if (eventType == 21001) {
				mSpeechSynthesizer = null;
				init();
			}
		}
	};

	/**
	 * Handles a synthesis start failure: stops playback, removes the tour id from GlobalParam and
	 * broadcasts TTSErrorQuitAction. It then plays the stored error audio if its file exists, else
	 * restarts the app.
	 */
	private void speakPlayError() {
		MyApp.getInstance().clearAllNotify();
		MyApp.getInstance().mStopUiUpdate = true;
		onSpeakStopEvent();
		mTtsSound.stopTtsSound();
		
		MyApp.appendLogContext("重新初始化  mSpeechSynthesizer errorNum = " + errorNum);
		if (MyApp.getInstance().getApplicationContext() == null) {
			MyApp.appendLogContext("MyApp.getInstance().getApplicationContext() is null ");
		}
		MyApp.appendLogContext("sendBroadcast called " + errorNum);
		if (mTourData != null) {
			GlobalParam.getInstance().removeForId(mTourData.getTourId());
		}
		Intent mIntent = new Intent(TTSErrorQuitAction);
		MyApp.getInstance().sendBroadcast(mIntent);
		
		errorNum = 0;
		String ttsErrorAudioPath = DefinitionAdv.getTtsErrorAudioPath();
		File toFile = new File(ttsErrorAudioPath);
		if (toFile.exists()) {
			RingPlayer.getShareRingPlayer().onlinePlay(ttsErrorAudioPath, 0, "", 0);
		} else {
			//重启App
			MyApp.getInstance().restartApp();
		}
		ttsStatus=false;
		
	}

	// 调用文字转语音的方法
	public void startSpeakEvent() {
		// Called from onTtsSoundPlayStop(); a non-zero return code means the engine refused to
		// start, which triggers the error path.
		int code = getSpeechSynthesizer().startSpeaking(playText, mTtsListener);
		MyApp.appendLogContext("TTS startSpeak:" + playText + " code " + code);
		if (code != 0) {
			speakPlayError();
			MyApp.appendLogContext("TTS speakPlayError  code " + code);
			
		}
	}

	/*******************************************************************/
	//整句播放进度实时对接回调方法
	long startPlayTimer = 0;
	/**
	 * Estimated total duration in seconds.
	 */
	public int playSumTimer = 0;
	/**
	 * Elapsed seconds since startPlayTimer.
	 */
	public int currentPlayTimer = 0;
	/**
	 * Counts how many times the total estimate has been refreshed; compared with percent modulo 20
	 * in setPercent().
	 */
	public int analysisNum = 0;
	int percent = 0;
	
	public int getPercent() {
		return percent;
	}

	/**
	 * Example: after 12 elapsed seconds the start becomes now minus 12000 ms, so the next progress
	 * update reports 12 or more.
	 */
	public void resetStartTime() {
		if (currentPlayTimer > 0) {
			startPlayTimer = System.currentTimeMillis() - currentPlayTimer*1000;
		} else {
			startPlayTimer = System.currentTimeMillis();
		}
	}

	public void setStartTime(long t) {
		startPlayTimer = t;
	}

	// 播放事件开始，初始化相关成员
	private void initPlayTimer() {
		playSumTimer = 0;
		currentPlayTimer = 0;
		analysisNum = 0;
		percent = 0;
	}

	public int getPlaySumTimer() {
		return playSumTimer;
	}

	public int getCurrentPlayTimer() {
		return currentPlayTimer;
	}

	/**
	 * Formats elapsed seconds with AudioUtil, or "00:00" when nothing has elapsed.
	 */
	public String getDisplayPlayTimer() {
		if (currentPlayTimer > 0) {
			String s = AudioUtil.getDurationFormat(currentPlayTimer);
			return s;
		} else {
			return "00:00";
		}
	}

	public String getDisplaySumPlayTimer() {
		if (playSumTimer > 0) {
			String s = AudioUtil.getDurationFormat(playSumTimer);
			return s;
		} else {
			return "00:00";
		}
	}

	public void setPercent(int p) {
		// Zero progress is ignored, which also guards the division by p below.
		if (p >= 1) {
			percent = p;
			onSpeakProgressEvent(p);
			long num = System.currentTimeMillis() - startPlayTimer;
			int sumTimer = 0;
			if (p > 0) {
				// Total is elapsed divided by the fraction done: 5000 ms elapsed at 10% gives
				// (5000 / 10) * 0.1 = 50 seconds.
				sumTimer = (int) (num / p * 0.1F);
				if (playSumTimer < 1) {
					playSumTimer = sumTimer;
				}
				// The first estimate is kept until p % 20 exceeds the refresh count; at p = 10
				// with count 0, 10 > 0 refreshes the total and raises the count to 1.
				int tmp = p % 20;
				if(tmp>analysisNum){
					playSumTimer = sumTimer;
					analysisNum = analysisNum + 1;
				}
				currentPlayTimer = (int) (num / 1000);
			}

		}
	}
	/******************************************************************************/

	public void onSpeakProgressEvent(int p) {
		// Notifications iterate by index and skip null entries; listeners must not add or remove
		// themselves from inside a callback.
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakProgress(p);
			}
		}
	}
	/**
	 * Playback state 2 in the global lock marks a pause.
	 */
	public synchronized void onSpeakPauseEvent() {
		mTtsSound.pauseTtsSound();
		mState = PLAYING_PAUSED_STATE;
		GlobalParam.playLock.setState(2);
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakPause();
			}
		}
	}
	
	//延时后将播放状态置为空闲
	public synchronized void delayedPlay() {
		MyApp.saveLog("调用TTSService delayedPlay 延时播报", "Logzzy.txt");
		MyApp.saveLog("调用TTSService delayedPlay 延时播报", "radiusSound.log");
		GlobalParam.playLock.setState(4);
		mTtsSound.stopTtsSound();
		mTourData = null;
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the main thread.
		Handler hadler = new Handler();
		hadler.postDelayed( new Runnable(){
			public void run() {
				// After five seconds the service is marked stopped and the global lock is released
				// to 0, letting the next item start.
				mState = PLAYING_STOP_STATE;
				// 播放完解锁
				MyApp.saveLog(MyApp.getTimeShort()+" delayedPlay 设置为0", "2015-10-19.log");
				GlobalParam.playLock.setState(0);
				MyApp.saveLog("调用TTSService delayedPlay 延时完成", "Logzzy.txt");
			}
		}, 5000);
	}
	
	

	// 播放结束事件
	public synchronized void onSpeakStopEvent() {
		// 关闭播放时关闭铃声线程
		mTtsSound.stopTtsSound();
		mState = PLAYING_STOP_STATE;
		// Marks a finished scene tip with status 101.
		if(mTourData!=null && mTourData instanceof SceneTipObject){
			SceneTipObject sto = (SceneTipObject)mTourData;
			if(sto!=null){
				sto.setPlayStatus(101);
			}
		}
		//增加延时播报
		
		MyApp.saveLog(MyApp.getTimeShort()+" onSpeakStopEvent delayedPlay：", "2015-10-19.log");
		// Clears mTourData before listeners are notified, so listeners see no current tour data.
		delayedPlay();

		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakStop();
			}
		}
	}

	public synchronized void onSpeakStartEvent() {

		mState = PLAYING_STATE;
		// 正在播放
		GlobalParam.playLock.setState(1);
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakStart();
			}
		}
	}

	/**
	 * Duplicates are ignored so a listener is notified once per event.
	 */
	public synchronized void addListener(OnTtsStateChangedListener listen) {
		if (!listenList.contains(listen)) {
			listenList.add(listen);
		}
	}

	public synchronized void removeListener(OnTtsStateChangedListener listen) {
		if (listenList.contains(listen)) {
			listenList.remove(listen);
		}
	}

	private List<OnTtsStateChangedListener> listenList = new ArrayList<OnTtsStateChangedListener>();

	public interface OnTtsStateChangedListener {
		public void onSpeakStart();

		public void onSpeakPause();

		public void onSpeakStop();

		public void onSpeakResumed();
		
		public void onSpeakProgress(int p);
	}

	// 参数设置
	public void setParam() {
		// 清空参数
		getSpeechSynthesizer().setParameter("params", null);
		// 判断当前是否可以使用本地引擎
		if (mEngineType == "local") {
			// Local synthesis needs the installed speech service; without it the engine falls back
			// to cloud and play mode 3 is saved to preferences.
			if (SpeechUtility.getUtility() != null&&!SpeechUtility.getUtility().checkServiceInstalled()) {
				PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
				mEngineType = "cloud";
			}
		}
		if (mEngineType.equals("cloud")) {
			getSpeechSynthesizer().setParameter("engine_type", "cloud");
			// 根据合成引擎设置相应参数
			if (GlobalParam.getAppVersionCode() == 1) {
				getSpeechSynthesizer().setParameter("voice_name", enVoicer);
			} else {
				// 设置在线合成发音人
				getSpeechSynthesizer().setParameter("voice_name", voicer);
			}
			// 设置播放器音频流类型、语速、音调和音量
			getSpeechSynthesizer().setParameter("stream_type", "3");
			getSpeechSynthesizer().setParameter("speed", "35");
			getSpeechSynthesizer().setParameter("pitch", "40");
			getSpeechSynthesizer().setParameter("volume", "50");

		} else {
			// 设置使用本地引擎
			getSpeechSynthesizer().setParameter("engine_type", "local");
			// An empty voice name lets the local engine pick its voice.
			getSpeechSynthesizer().setParameter("voice_name", "");
		}
	}

	public synchronized int getState() {
		return mState;
	}

	@Override
	public void onTtsSoundPlayStop() {
		startSpeakEvent();
	}

	/**
	 * Only manually started playback is stopped; auto-mode playback keeps running.
	 */
	public void clearManualPlay(){
		if(getPlayMode()==PLAY_MODE_MANUAL){
				stopSpeak();
		}
	}
	
	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public int getCurrentPlayType() {
		return currentPlayType;
	}

	public void setCurrentPlayType(int currentPlayType) {
		this.currentPlayType = currentPlayType;
	}
	
	   /**
	    * 判断当前播放类型
	    * 
	    */
	   public boolean IsTTSMode(){
			// Queries the app-wide service instance, not this object; any play type other than 2
			// counts as synthesized speech.
			if(MyApp.getInstance().getTtsService().getCurrentPlayType()!=2){
				return true;
			}else{
				return false;
			}
	   }
}
