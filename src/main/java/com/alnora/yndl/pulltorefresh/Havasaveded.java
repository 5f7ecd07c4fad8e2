package com.alnora.yndl.pulltorefresh;

import java.util.ArrayList;

/**
 * 已保存的文章列表（单例），由 JsonFDate.Jsonforsavedselect 读入
 */
public class Havasaveded {
	private static Havasaveded instance = null;

	public ArrayList<SaveDetailed> mSaveDetailed = new ArrayList<SaveDetailed>();

	public static Havasaveded getInstance() {
		if (instance == null) {
			instance = new Havasaveded();
		}
		return instance;
	}

	public SaveDetailed getSaveDetailed(int index) {
		if (index >= 0 && index < mSaveDetailed.size()) {
			return mSaveDetailed.get(index);
		}
		return null;
	}

	public int getmSaveDetailedSize() {
		return mSaveDetailed.size();
	}

	public void deleteSaveDetail(int index) {
		if (index >= 0 && index < mSaveDetailed.size()) {
			mSaveDetailed.remove(index);
		}
	}
}
