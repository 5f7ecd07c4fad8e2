package com.alnora.yndl.happytour.utils;

/**
 * 图标列表的一项：名称与图标资源
 */
public class IconIndex {
	private String name;
	private int resId;

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
}
