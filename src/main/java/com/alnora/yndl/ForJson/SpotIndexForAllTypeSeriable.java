package com.alnora.yndl.ForJson;

import java.util.ArrayList;

/**
 * 全部景点类型表（新增景点时选择类型用，由 SpotTypeClass 装载）
 */
public class SpotIndexForAllTypeSeriable {
	private static SpotIndexForAllTypeSeriable instance = null;

	public ArrayList<Spotindex> mSpotIndexs = new ArrayList<Spotindex>();

	public static synchronized SpotIndexForAllTypeSeriable getInstance() {
		if (instance == null) {
			instance = new SpotIndexForAllTypeSeriable();
			SpotTypeClass.getInstance();
		}
		return instance;
	}

	public Spotindex getSpotindex(int index) {
		return mSpotIndexs.get(index);
	}
}
