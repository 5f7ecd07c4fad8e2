package com.alnora.yndl.data;

import android.graphics.Rect;

import com.alnora.yndl.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路数据（object_type_id 13）：按顺序途经的城市（0）和景区（2）
 */
public class RouteDataObject extends TourDataBase {

	/** 起点城市与终点城市 */
	public ITourData itCityStart = null;
	public ITourData itCityEnd = null;

	public RouteDataObject() {
		object_type_id = 13;
		classType = 13;
	}

	public void setSubObjectList(List<SubObject> list) {
		subObjectList.clear();
		if (list != null)
			subObjectList.addAll(list);
		List<ITourData> cities = getAllCityList();
		itCityStart = cities.size() > 0 ? cities.get(0) : null;
		itCityEnd = cities.size() > 0 ? cities.get(cities.size() - 1) : null;
	}

	/** 途经城市（按顺序） */
	public List<ITourData> getAllCityList() {
		List<ITourData> list = new ArrayList<ITourData>();
		for (int i = 0; i < subObjectList.size(); i++) {
			if (subObjectList.get(i).getTourType() == 0)
				list.add(subObjectList.get(i));
		}
		return list;
	}

	public List<ITourData> getStartEndCities() {
		List<ITourData> list = new ArrayList<ITourData>();
		if (itCityStart != null)
			list.add(itCityStart);
		if (itCityEnd != null && itCityEnd != itCityStart)
			list.add(itCityEnd);
		return list;
	}

	/** 已装载的途经城市、景区中的景点 */
	public List<SpotPlace> getSpotList() {
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
			if (td instanceof CityObject) {
				list.addAll(((CityObject) td).getSpotList());
			} else if (td instanceof SceneObject) {
				list.addAll(((SceneObject) td).getSpotList());
			}
		}
		synchronized (this) {
			spotList.clear();
			spotList.addAll(list);
		}
		return spotList;
	}

	/** 途经的城市、景区与已装载的景点 */
	public List<ITourData> getAllITourData() {
		List<ITourData> list = new ArrayList<ITourData>();
		list.addAll(subObjectList);
		list.addAll(spotList);
		return list;
	}

	/** 当前位置所在的途经城市，不在任何城市内时为 null */
	public ITourData getCurrentCity(GeoCoordinate geo) {
		if (geo == null)
			return null;
		List<ITourData> cities = getAllCityList();
		for (int i = 0; i < cities.size(); i++) {
			if (cities.get(i).inScene(geo))
				return cities.get(i);
		}
		return null;
	}

	/** 路线：按顺序连接途经对象的坐标 */
	public List<GeoCoordinate> getRouteLine() {
		List<GeoCoordinate> list = new ArrayList<GeoCoordinate>();
		for (int i = 0; i < subObjectList.size(); i++) {
			SubObject so = subObjectList.get(i);
			if (CheckCoord(so.getTourLat()) && CheckCoord(so.getTourLng()))
				list.add(so.getGeoCoordinate());
		}
		return list;
	}

	public Rect getRouteArea() {
		return TourDataTool.getRouteArea(getRouteLine());
	}
}
