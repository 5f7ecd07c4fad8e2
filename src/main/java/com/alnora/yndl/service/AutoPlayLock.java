package com.alnora.yndl.service;

import com.alnora.yndl.MyApp;

/**
 * 自动播放锁：记录当前播放所处的阶段，自动导览据此决定能否开始新的播放
 */
public class AutoPlayLock {
	public static final int IDLE_STATE = 0;
	public static final int PLAYING_STATE = 1;

	private int state = IDLE_STATE;

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		setState(state, "");
	}

	public synchronized void setState(int state, String strFrom) {
		MyApp.saveLog("AutoPlayLock setState " + this.state + " -> " + state + " strFrom=" + strFrom, "autoTourControl.log");
		this.state = state;
	}
}
