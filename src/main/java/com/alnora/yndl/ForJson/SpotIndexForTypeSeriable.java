package com.alnora.yndl.ForJson;

import java.util.ArrayList;

/**
 * 可筛选显示的景点类型表（由 SpotTypeClass 装载）
 */
public class SpotIndexForTypeSeriable {
	private static SpotIndexForTypeSeriable instance = null;

	public ArrayList<Spotindex> mSpotIndex = new ArrayList<Spotindex>();

	public static synchronized SpotIndexForTypeSeriable getInstance() {
		if (instance == null) {
			instance = new SpotIndexForTypeSeriable();
			SpotTypeClass.getInstance();
		}
		return instance;
	}

	public int getmSpotindexSize() {
		return mSpotIndex.size();
	}

	public Spotindex getSpotindex(int index) {
		return mSpotIndex.get(index);
	}

	/**
	 * @param all true 全部类型，false 只取选中的
	 */
	public ArrayList<Spotindex> getSpotIndexs(boolean all) {
		ArrayList<Spotindex> list = new ArrayList<Spotindex>();
		for (int i = 0; i < mSpotIndex.size(); i++) {
			if (all || mSpotIndex.get(i).isChecked())
				list.add(mSpotIndex.get(i));
		}
		return list;
	}
}
