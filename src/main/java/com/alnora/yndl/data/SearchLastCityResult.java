package com.alnora.yndl.data;

import java.util.List;

/**
 * 服务器 tour/sc 的返回：查询位置 lat/lng 与最近的城市/国家列表
 */
public class SearchLastCityResult {
	public double lat;
	public double lng;
	public List<SearchLastCity> info;
	public int selectNum;
}
