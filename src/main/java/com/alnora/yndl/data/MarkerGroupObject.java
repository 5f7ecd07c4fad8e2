package com.alnora.yndl.data;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.CreateGroupMarkerRunnable;
import com.alnora.yndl.service.GeoCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图上距离过近而合并显示的一组标注（类型 101）
 */
public class MarkerGroupObject extends TourDataBase {
	private List<ITourData> groupList = new ArrayList<ITourData>();
	private int groupId = -1;

	public MarkerGroupObject() {
		object_type_id = 101;
		classType = 101;
	}

	public List<ITourData> getGroupList() {
		return groupList;
	}

	/** 由组内对象的 tourId 生成本组的 id */
	public void createId() {
		int id = 0;
		for (int i = 0; i < groupList.size(); i++) {
			id = id * 31 + groupList.get(i).getTourId();
		}
		groupId = -(Math.abs(id % 1000000) + 1000000);
	}

	@Override
	public int getTourId() {
		return groupId;
	}

	/**
	 * 组的中心（地图坐标）；同时记下原始坐标的中心作为本对象的经纬度
	 * @return 组为空时为 null
	 */
	public GeoCoordinate getCenterCoord() {
		int n = groupList.size();
		if (n == 0)
			return null;
		double lat = 0, lng = 0, mapLat = 0, mapLng = 0;
		for (int i = 0; i < n; i++) {
			ITourData td = groupList.get(i);
			lat += td.getTourLat();
			lng += td.getTourLng();
			GeoCoordinate g = td.getGeoCoordinate();
			mapLat += g.getLatitude();
			mapLng += g.getLongitude();
		}
		setLatlng(lat / n, lng / n);
		return new GeoCoordinate(mapLat / n, mapLng / n);
	}

	@Override
	public String getIconPath() {
		int num = groupList.size();
		String path = PathTools.getGroupMarkerPath(num, 101);
		if (new File(path).exists())
			return path;
		CreateGroupMarkerRunnable.startTask(
				TourDataTool.getMarkerGroupTypeId(num, 101), path, num, 101);
		return DefinitionAdv.getSpotCoodDefPath("exploreMarker");
	}

	@Override
	public String getLabelPath() {
		return "";
	}

	@Override
	public float getMinZoom() {
		return 0;
	}

	@Override
	public float getMaxZoom() {
		return 22;
	}
}
