package com.alnora.yndl.ForJson;

import java.util.ArrayList;

/**
 * 首页资源：功能入口与顶部轮播（由 JsonFDate 从主资源目录的 JSON 装载）
 */
public class MainResourceInfo {
	private static MainResourceInfo instance = null;

	public ArrayList<DataTag> mDataTag = new ArrayList<DataTag>();
	public ArrayList<TopDataTag> mTopDataTag = new ArrayList<TopDataTag>();

	public static synchronized MainResourceInfo getInstance() {
		if (instance == null)
			instance = new MainResourceInfo();
		return instance;
	}

	public int getmDataTagSize() {
		return mDataTag.size();
	}

	public DataTag getDataTag(int index) {
		return mDataTag.get(index);
	}

	public int getmTopDataTagSize() {
		return mTopDataTag.size();
	}

	public TopDataTag getTopDataTag(int index) {
		return mTopDataTag.get(index);
	}
}
