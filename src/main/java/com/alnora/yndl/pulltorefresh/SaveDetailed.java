package com.alnora.yndl.pulltorefresh;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一篇收藏的文章，json: {"Id":"","imageurl":"","title":"","context":"","intenturl":""}
 */
public class SaveDetailed implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("Id")
	private String id = "";
	private String imageurl = "";
	private String title = "";
	private String context = "";
	private String intenturl = "";
	// 保存文件里没有fav的条目就是收藏中的
	private boolean fav = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getIntenturl() {
		return intenturl;
	}

	public void setIntenturl(String intenturl) {
		this.intenturl = intenturl;
	}

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
	}
}
