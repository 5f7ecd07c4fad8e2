package com.alnora.yndl.ForJson;

/**
 * 首页顶部轮播项（mainindextop.json 的一项）；urltype 为 web 或 activity
 */
public class TopDataTag {
	private String img = "";
	private String text_introduce = "";
	private String url = "";
	private String urltype = "";
	private String para = "";
	private boolean intentdata = false;

	public String getImg() {
		return img;
	}

	public String getText_introduce() {
		return text_introduce;
	}

	public String getUrl() {
		return url;
	}

	public String getUrltype() {
		return urltype;
	}

	public String getPara() {
		return para;
	}

	public boolean isIntentdata() {
		return intentdata;
	}
}
