package com.alnora.yndl.total.model;

import java.io.Serializable;

/**
 * 导览条目中的一个小节（标题与内容）
 */
public class Sub implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;

	public Sub(String title, String desc) {
		this.title = title;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
