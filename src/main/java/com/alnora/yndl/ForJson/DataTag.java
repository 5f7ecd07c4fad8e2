package com.alnora.yndl.ForJson;

/**
 * 首页功能入口（mainindex.json 的一项）
 */
public class DataTag {
	private String title = "";
	private String titleSub = "";
	private String activity = "";
	private String iconname = "";
	private String iconsm = "";

	public String getTitle() {
		return title;
	}

	public String getTitleSub() {
		return titleSub;
	}

	public String getActivity() {
		return activity;
	}

	public String getIconname() {
		return iconname;
	}

	public String getIconsm() {
		return iconsm;
	}
}
