package com.alnora.yndl.data;

/**
 * 导游对象内推荐路线的基本属性：所属对象 id、名称、地图最小显示层级
 */
public class RouteObject {

	private int id = -1;
	private String name = "";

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

	public void setMinZoom(float minZoom) {
	}
}
