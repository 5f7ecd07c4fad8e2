package com.alnora.yndl.ForJson;

import java.io.Serializable;

/**
 * 景点类型：id、名称、图标（主资源目录中的文件名），以及是否选中显示
 */
public class Spotindex implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	private String spot_icon_web = "";
	private String spot_icon_web_select = "";
	private boolean checked = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpot_icon_web() {
		return spot_icon_web;
	}

	public void setSpot_icon_web(String spot_icon_web) {
		this.spot_icon_web = spot_icon_web;
	}

	public String getSpot_icon_web_select() {
		return spot_icon_web_select;
	}

	public void setSpot_icon_web_select(String spot_icon_web_select) {
		this.spot_icon_web_select = spot_icon_web_select;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
