package com.alnora.yndl.tts;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.service.AutoPlayLock;
import com.alnora.yndl.service.GlobalParam;
import com.iflytek.cloud.SpeechUtility;

/**
 * 当前使用的播报服务：在旧的 TtsServcie（讯飞合成、真人语音切换）之上，
 * 加入播放状态、播放对象和 AudioPlayBase 的公共监听者
 */
public class TtsService extends TtsServcie {
	private static TtsService instance = null;

	// 只用来访问 AudioPlayBase 的公共监听者列表
	private static final AudioPlayBase listenerBase = new AudioPlayBase() {
	};

	private int playStatus = AudioPlayBase.IDLE_STATUS;
	private ITourData currentTourData = null;

	public static synchronized TtsService getInstance() {
		if (instance == null) {
			instance = new TtsService();
		}
		return instance;
	}

	public TtsService() {
		super();
		// 真人语音（播放类型 2）在讯飞读完提示后交给 RingPlayer：RingPlayer 播完时这次播放也结束了
		RingPlayer.getShareRingPlayer().addListenerSelf(new RingPlayer.OnStateChangedListener() {
			@Override
			public void onStateChanged(int state) {
			}

			@Override
			public void onError(int error) {
			}

			@Override
			public void onOnlinePlayStop() {
				if (getCurrentPlayType() == 2 && playStatus == AudioPlayBase.PLAYING_STATUS) {
					setPlayStatus(AudioPlayBase.STOPPED_STATUS, "RingPlayer onOnlinePlayStop");
				}
			}

			@Override
			public void onPauseEvent(String strTag, float paused_count) {
			}
		});
	}

	/**
	 * 对象是否是当前（最后）播放的对象
	 */
	public static boolean getObjectIsPlay(Object object) {
		return AudioPlayBase.isLastPlayObject(object);
	}

	/**
	 * 对象是否是当前播放的对象并且正在播放
	 */
	public static boolean getObjectIsPlayStatus(Object object) {
		if (!getObjectIsPlay(object)) {
			return false;
		}
		return getInstance().getPlayStatus() == AudioPlayBase.PLAYING_STATUS
				|| RingPlayer.getShareRingPlayer().getPlayStatus() == AudioPlayBase.PLAYING_STATUS;
	}

	/**
	 * 播放模式是否允许这次播放：自动播放要开启自动导览，且不打断正在进行的手动播放
	 */
	public static boolean autoModeMatch(int playMode) {
		if (playMode != PLAY_MODE_AUTO) {
			return true;
		}
		if (!GlobalParam.getAppAutoPlay()) {
			MyApp.saveLog("autoModeMatch 自动导览没有开启", "autoTourControl.log");
			return false;
		}
		TtsService service = getInstance();
		RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();
		boolean ttsManualPlaying = service.getPlayStatus() == AudioPlayBase.PLAYING_STATUS
				&& service.getPlayMode() == PLAY_MODE_MANUAL;
		boolean ringManualPlaying = ringPlayer.getPlayStatus() == AudioPlayBase.PLAYING_STATUS
				&& ringPlayer.getPlayMode() == PLAY_MODE_MANUAL;
		if (ttsManualPlaying || ringManualPlaying) {
			MyApp.saveLog("autoModeMatch 手动播放中，不自动播放", "autoTourControl.log");
			return false;
		}
		return true;
	}

	/**
	 * 讯飞离线合成可用时返回它的发音人，英文版不支持离线合成，返回空串
	 */
	public static String getOffLineTTSLanguageName() {
		SpeechUtility utility = SpeechUtility.getUtility();
		if (utility == null || !utility.checkServiceInstalled()) {
			return "";
		}
		if (GlobalParam.getAppVersionCode() == 1) {
			return "";
		}
		return voicer;
	}

	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int status, String strFrom) {
		MyApp.saveLog("TtsService setPlayStatus " + status + " strFrom=" + strFrom, "autoTourControl.log");
		playStatus = status;
	}

	@Override
	public ITourData getTourData() {
		return currentTourData;
	}

	public void setTourData(ITourData tourData) {
		currentTourData = tourData;
	}

	public void addListener(AudioPlayBase.NewTtsStateChangedListener listener) {
		listenerBase.addListener(listener);
	}

	public void removeListener(AudioPlayBase.NewTtsStateChangedListener listener) {
		listenerBase.removeListener(listener);
	}

	public void clearAllListenerNewModuleSpotViewHolderB() {
		listenerBase.clearAllListenerNewModuleSpotViewHolderB();
	}

	/**
	 * 准备播放一个导览对象的真人语音集合（之后由 SoundCollection 播放）
	 */
	public void chooseStartPlayInit(ITourData td, int playMode) {
		MyApp.saveLog("chooseStartPlayInit playMode=" + playMode + " td="
				+ (td == null ? "null" : td.getTourName()), "autoTourControl.log");
		if (getState() == PLAYING_STATE && getCurrentPlayType() != 2) {
			stopSpeak();
		}
		currentTourData = td;
		AudioPlayBase.setLastPlayObject(td);
		setPlayMode(playMode);
		setCurrentPlayType(2);
		GlobalParam.playLock.setState(4, "chooseStartPlayInit");
		if (td != null && td.isAudioLocalExist()) {
			new AudioPlayUtil().checkAndReportAudioEvent(td);
		}
	}

	@Override
	public void chooseStartPlay(ITourData td, float percentage, int playMode) {
		currentTourData = td;
		AudioPlayBase.setLastPlayObject(td);
		if (td != null && td.isAudioLocalExist()) {
			new AudioPlayUtil().checkAndReportAudioEvent(td);
		}
		super.chooseStartPlay(td, percentage, playMode);
	}

	/**
	 * 用 TTS 播报一个导览对象的提示文本
	 */
	public void startTrueVoicePlayByText(ITourData td, String strText, int playMode) {
		currentTourData = td;
		AudioPlayBase.setLastPlayObject(td);
		setCurrentPlayType(3);
		startTrueVoicePlayByText(strText);
		setPlayMode(playMode);
	}

	/**
	 * 暂停：真人语音（集合或单个音频）在播时暂停 RingPlayer，否则暂停 TTS
	 */
	@Override
	public void pauseSpeak() {
		RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();
		if (ringPlayer.isPlaying()) {
			if (MyApp.CollectionIsPlaying()) {
				MyApp.CollectionPauseSound("TtsService pauseSpeak");
			} else {
				ringPlayer.pausePlayback();
			}
			return;
		}
		super.pauseSpeak();
	}

	/**
	 * 从暂停处继续播放，不能继续时返回 false
	 */
	public boolean resumeSpeak() {
		if (MyApp.CollectionIsResumd("TtsService resumeSpeak")) {
			return MyApp.CollectionResumeSound("TtsService resumeSpeak");
		}
		RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();
		if (ringPlayer.isResumd() && ringPlayer.getPlayStatus() == AudioPlayBase.PAUSED_STATUS) {
			ringPlayer.resumePlay();
			return true;
		}
		if (getCurrentPlayType() != 2 && getState() == PLAYING_PAUSED_STATE && speechIsInit()) {
			resumeSpeak(0);
			return true;
		}
		return false;
	}

	/**
	 * 程序重新启动时恢复到空闲状态
	 */
	public void appRestartConfig() {
		currentTourData = null;
		AudioPlayBase.setLastPlayObject(null);
		setPlayStatus(AudioPlayBase.IDLE_STATUS, "appRestartConfig");
		setPlayMode(PLAY_MODE_MANUAL);
		GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "appRestartConfig");
	}

	/**
	 * 合成引擎出错后重新创建
	 */
	public void reInit() {
		SpeechDestroy();
		init();
	}

	@Override
	public synchronized void onSpeakStartEvent() {
		super.onSpeakStartEvent();
		setPlayStatus(AudioPlayBase.PLAYING_STATUS, "onSpeakStartEvent");
		AudioPlayBase.notifyStart(getPlayMode());
	}

	@Override
	public synchronized void onSpeakPauseEvent() {
		super.onSpeakPauseEvent();
		setPlayStatus(AudioPlayBase.PAUSED_STATUS, "onSpeakPauseEvent");
		AudioPlayBase.notifyPause();
	}

	@Override
	public synchronized void onSpeakStopEvent() {
		super.onSpeakStopEvent();
		setPlayStatus(AudioPlayBase.STOPPED_STATUS, "onSpeakStopEvent");
		AudioPlayBase.notifyStop();
	}

	@Override
	public void onSpeakProgressEvent(int p) {
		super.onSpeakProgressEvent(p);
		AudioPlayBase.notifyProgress(p, getCurrentPlayTimer(), getPlaySumTimer());
	}
}
