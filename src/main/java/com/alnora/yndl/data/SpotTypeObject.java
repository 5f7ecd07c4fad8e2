package com.alnora.yndl.data;

/**
 * 景点类型统计（spot_type 中的 t 元素：类型 id 与数量）
 */
public class SpotTypeObject implements Comparable<SpotTypeObject> {
	private int id;
	private String title = "";

	public void setId(int id) {
		this.id = id;
	}

	public void setNum(int num) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int compareTo(SpotTypeObject another) {
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
