package com.alnora.yndl.tts;

import android.os.Handler;
import android.os.Looper;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.service.AutoPlayLock;
import com.alnora.yndl.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器（TTS、真人语音）的公共部分：播放状态、播放模式、最后播放的对象、
 * 以及所有播放器共用的状态监听者列表
 */
public abstract class AudioPlayBase {
	public static final int IDLE_STATUS = 0;
	public static final int PLAYING_STATUS = 1;
	public static final int PAUSED_STATUS = 2;
	public static final int STOPPED_STATUS = 3;

	// 暂停或结束后多久解开自动播放锁
	private static final long DELAYED_PLAY_TIME = 5000;

	public interface NewTtsStateChangedListener {
		public void onSpeakStart(int startType);

		public void onSpeakPause();

		public void onSpeakStop();

		public void onSpeakResumed();

		public void onSpeakProgress(AudioProcessInfo info);

		public void onSpeakError();
	}

	private static final List<NewTtsStateChangedListener> listenList = new ArrayList<NewTtsStateChangedListener>();
	private static Object lastPlayObject = null;
	private static ComplexObject lastComplexObject = null;

	private static Handler delayHandler = null;
	private static final Runnable delayedTask = new Runnable() {
		@Override
		public void run() {
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "AudioPlayBase delayedPlay");
		}
	};

	protected int audio_duration = 0;
	private int playStatus = IDLE_STATUS;
	private int playMode = 0;

	/**
	 * 最后播放（或正在播放）的对象：ITourData 或 ComplexObject
	 */
	public static synchronized Object getLastPlayObject() {
		return lastPlayObject;
	}

	public static synchronized void setLastPlayObject(Object object) {
		lastPlayObject = object;
		if (!(object instanceof ComplexObject)) {
			lastComplexObject = null;
		}
	}

	public static synchronized ComplexObject getLastComplexObject() {
		return lastComplexObject;
	}

	public static synchronized void setLastComplexObject(ComplexObject complexObject) {
		lastComplexObject = complexObject;
		lastPlayObject = complexObject;
	}

	/**
	 * 最后播放对象所属的导览数据
	 */
	public static ITourData getLastPlayTourData() {
		Object object = getLastPlayObject();
		if (object instanceof ITourData) {
			return (ITourData) object;
		}
		if (object instanceof ComplexObject) {
			return TourDataTool.getCompleteTourDataForId(((ComplexObject) object).getTourId());
		}
		return null;
	}

	/**
	 * 对象是否为最后播放的对象
	 */
	public static boolean isLastPlayObject(Object object) {
		Object last = getLastPlayObject();
		return object != null && last != null && (object == last || object.equals(last));
	}

	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int status, String strFrom) {
		MyApp.saveLog(getClass().getSimpleName() + " setPlayStatus " + status + " strFrom=" + strFrom, "autoTourControl.log");
		playStatus = status;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int mode, String strFrom) {
		MyApp.saveLog(getClass().getSimpleName() + " setPlayMode " + mode + " strFrom=" + strFrom, "autoTourControl.log");
		playMode = mode;
	}

	public void addListener(NewTtsStateChangedListener listener) {
		synchronized (listenList) {
			if (listener != null && !listenList.contains(listener)) {
				listenList.add(listener);
			}
		}
	}

	public void removeListener(NewTtsStateChangedListener listener) {
		synchronized (listenList) {
			listenList.remove(listener);
		}
	}

	/**
	 * 去掉列表项（NewModuleSpotViewHolderB）注册的监听，列表刷新时调用
	 */
	public void clearAllListenerNewModuleSpotViewHolderB() {
		synchronized (listenList) {
			for (int i = listenList.size() - 1; i >= 0; i--) {
				if (listenList.get(i).getClass().getSimpleName().equals("NewModuleSpotViewHolderB")) {
					listenList.remove(i);
				}
			}
		}
	}

	private static List<NewTtsStateChangedListener> copyListeners() {
		synchronized (listenList) {
			return new ArrayList<NewTtsStateChangedListener>(listenList);
		}
	}

	static void notifyStart(int startType) {
		for (NewTtsStateChangedListener listener : copyListeners()) {
			listener.onSpeakStart(startType);
		}
	}

	static void notifyPause() {
		for (NewTtsStateChangedListener listener : copyListeners()) {
			listener.onSpeakPause();
		}
	}

	static void notifyStop() {
		for (NewTtsStateChangedListener listener : copyListeners()) {
			listener.onSpeakStop();
		}
	}

	static void notifyResumed() {
		for (NewTtsStateChangedListener listener : copyListeners()) {
			listener.onSpeakResumed();
		}
	}

	static void notifyProgress(int process, int currentTime, int duration) {
		AudioProcessInfo info = new AudioProcessInfo(process, currentTime, duration);
		for (NewTtsStateChangedListener listener : copyListeners()) {
			listener.onSpeakProgress(info);
		}
	}

	public void onSpeakStartEvent() {
		clearDelayedTask();
		setPlayStatus(PLAYING_STATUS, "onSpeakStartEvent");
		notifyStart(getPlayMode());
	}

	public void onSpeakPauseEvent() {
		setPlayStatus(PAUSED_STATUS, "onSpeakPauseEvent");
		notifyPause();
	}

	public void onSpeakResumedEvent() {
		setPlayStatus(PLAYING_STATUS, "onSpeakResumedEvent");
		notifyResumed();
	}

	public void onSpeakStopEvent() {
		setPlayStatus(STOPPED_STATUS, "onSpeakStopEvent");
		notifyStop();
	}

	public void onSpeakProgressEvent(int process, int currentTime, int duration) {
		notifyProgress(process, currentTime, duration);
	}

	private static synchronized Handler getDelayHandler() {
		if (delayHandler == null) {
			delayHandler = new Handler(Looper.getMainLooper());
		}
		return delayHandler;
	}

	/**
	 * 暂停后延时解开自动播放锁，让自动导览可以继续
	 */
	public void delayedPlay() {
		Handler handler = getDelayHandler();
		handler.removeCallbacks(delayedTask);
		handler.postDelayed(delayedTask, DELAYED_PLAY_TIME);
	}

	public void clearDelayedTask() {
		getDelayHandler().removeCallbacks(delayedTask);
	}

	/**
	 * 是否可以从暂停处继续播放
	 */
	public boolean isResumd() {
		return false;
	}

	public void clearManualPlay() {
	}

	/**
	 * 离开页面时结束这个播放器的播放
	 */
	public void clear() {
		clearManualPlay();
		setPlayStatus(IDLE_STATUS, "clear");
	}
}
