package com.alnora.yndl.tts;

/**
 * 播放进度信息：进度百分比、当前秒数、总秒数
 */
public class AudioProcessInfo {
	public int process = 0;
	public int currentTime = 0;
	public int duration = 0;

	public AudioProcessInfo(int process, int currentTime, int duration) {
		this.process = process;
		this.currentTime = currentTime;
		this.duration = duration;
	}
}
