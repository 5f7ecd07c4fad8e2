package com.alnora.yndl.data;

/**
 * 服务器 tour/sc 返回的 info 数组中的一项：最近的城市（type 0）或国家（type 1）
 */
public class SearchLastCity {
	public int id;
	public int type;
	public int parent_id;
}
