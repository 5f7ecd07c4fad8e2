package com.alnora.yndl.pulltorefresh;

import java.io.Serializable;

/**
 * 一条公众号文章摘要（搜索结果列表项）
 */
public class Abstractinformation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imageurl = "";
	private String intenturl = "";
	private String md5 = "";
	private String title = "";
	private String context = "";

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl == null ? "" : imageurl;
	}

	public String getIntenturl() {
		return intenturl;
	}

	public void setIntenturl(String intenturl) {
		this.intenturl = intenturl == null ? "" : intenturl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5 == null ? "" : md5;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context == null ? "" : context;
	}
}
