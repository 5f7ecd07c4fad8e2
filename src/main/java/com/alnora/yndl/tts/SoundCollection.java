package com.alnora.yndl.tts;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.RingPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 顺序播放一组真人语音（VoiceUnit），由 RingPlayer 播放每一段，
 * 一段结束后 RingPlayer 通过 MyApp.CollectionPlayNext() 播放下一段
 */
public class SoundCollection {
	private final List<VoiceUnit> playList = new ArrayList<VoiceUnit>();
	private int index = -1;
	private int playMode = 0;
	private boolean paused = false;

	public synchronized void Play(List<VoiceUnit> list, int playMode) {
		playList.clear();
		if (list != null) {
			playList.addAll(list);
		}
		index = -1;
		paused = false;
		this.playMode = playMode;
		playNext();
	}

	/**
	 * 播放下一段存在的音频，没有可播放的了返回 false
	 */
	public synchronized boolean playNext() {
		paused = false;
		while (index + 1 < playList.size()) {
			index++;
			VoiceUnit unit = playList.get(index);
			if (new File(unit.getPath()).exists()) {
				MyApp.saveLog("SoundCollection playNext " + index + " " + unit.getPath(), "logtts.txt");
				RingPlayer.getShareRingPlayer().startPlayback(unit.getPath(), unit.getName(), 0, playMode);
				return true;
			}
			MyApp.saveLog("SoundCollection 文件不存在 " + unit.getPath(), "logtts.txt");
		}
		playList.clear();
		index = -1;
		return false;
	}

	public boolean canPlayNext() {
		List<VoiceUnit> rest;
		synchronized (playList) {
			rest = new ArrayList<VoiceUnit>(playList.subList(Math.min(index + 1, playList.size()), playList.size()));
		}
		for (int i = 0; i < rest.size(); i++) {
			if (new File(rest.get(i).getPath()).exists()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasCurrent() {
		return index >= 0 && index < playList.size();
	}

	public synchronized boolean isPlaying() {
		return hasCurrent() && !paused && RingPlayer.getShareRingPlayer().isPlaying();
	}

	public synchronized boolean isResumable() {
		return hasCurrent() && paused && RingPlayer.getShareRingPlayer().isResumd();
	}

	public synchronized void pausePlayback() {
		if (hasCurrent()) {
			paused = true;
			RingPlayer.getShareRingPlayer().pausePlayback();
		}
	}

	public synchronized boolean continuePlayback() {
		if (isResumable()) {
			paused = false;
			RingPlayer.getShareRingPlayer().resumePlay();
			return true;
		}
		return false;
	}

	public synchronized void stopPlayback() {
		boolean wasActive = hasCurrent();
		playList.clear();
		index = -1;
		paused = false;
		if (wasActive) {
			RingPlayer.getShareRingPlayer().stopPlayback("SoundCollection stopPlayback");
		}
	}
}
