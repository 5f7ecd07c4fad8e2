package com.alnora.yndl.happytour.utils;

/**
 * 一篇游记攻略：标题、作者、简介、缩略图文件名(guide_icons/ 下)和正文文件名(yhy_report/ 下)
 */
public class SpotGuide {
	private String name = "";
	private String author = "";
	private String note = "";
	private String thumb = "";
	private String file = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
