package com.alnora.yndl.data;

import android.util.SparseArray;

import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市和景区共有的部分：子景区在 subObjectList，景点在 spotList（spot.xml），还没有位置的是探索景点
 */
public abstract class SpotAreaObject extends TourDataBase {

	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/** 还没有位置的景点（探索景点） */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private ExploreObject exploreObject = null;
	private Rectangle rect = null;

	/** spot.xml 的下载数据类型（DataDownTool） */
	protected abstract int getSpotDataType();

	public void setExtended(int extended) {
	}

	public void setSpotTypeList(List<SpotTypeClass> list) {
		spotTypeList.clear();
		if (list != null)
			spotTypeList.addAll(list);
	}

	public List<SpotTypeClass> getSpotTypeList() {
		return spotTypeList;
	}

	/**
	 * 装载 spot.xml 中的景点和现场新增的景点；没有位置的景点放入探索列表
	 */
	public void initSpotData() {
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		list.addAll(DataLoad.loadSpotList(DataDownTool.getDataDownPath(getId(),
				getTourType(), getSpotDataType())));
		list.addAll(DataLoad.getOnsiteNewSpot(getId(), getTourType()));
		synchronized (this) {
			spotList.clear();
			exploreSpotList.clear();
			for (int i = 0; i < list.size(); i++) {
				SpotPlace sp = list.get(i);
				if (hasLocation(sp)) {
					if (!containSpot(spotList, sp))
						spotList.add(sp);
				} else if (!containSpot(exploreSpotList, sp)) {
					exploreSpotList.add(sp);
					TourDataTool.addTourData(TourDataTool.CACHE_EXPLORE, sp);
				}
			}
		}
	}

	private static boolean hasLocation(SpotPlace sp) {
		return Math.abs(sp.latitude) != 999 && Math.abs(sp.longitude) != 999
				&& !(sp.latitude == 0 && sp.longitude == 0);
	}

	private static boolean containSpot(List<SpotPlace> list, SpotPlace sp) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTourId() == sp.getTourId())
				return true;
		}
		return false;
	}

	public List<SpotPlace> getSpotList() {
		if (spotList.size() == 0 && exploreSpotList.size() == 0 && spot_num > 0) {
			initSpotData();
		}
		return spotList;
	}

	/** 本对象及已装载子景区的全部景点 */
	public List<SpotPlace> getAllSpotList() {
		List<SpotPlace> list = new ArrayList<SpotPlace>(getSpotList());
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
			if (td instanceof SceneObject) {
				List<SpotPlace> sub = ((SceneObject) td).getSpotList();
				for (int j = 0; j < sub.size(); j++) {
					if (!containSpot(list, sub.get(j)))
						list.add(sub.get(j));
				}
			}
		}
		return list;
	}

	/** 子景区与景点 */
	public List<ITourData> getAllITourData() {
		List<ITourData> res = new ArrayList<ITourData>();
		res.addAll(subObjectList);
		res.addAll(getSpotList());
		return res;
	}

	public void addOnsiteSpot(SpotPlace sp) {
		if (sp == null)
			return;
		synchronized (this) {
			if (!containSpot(spotList, sp))
				spotList.add(sp);
		}
		TourDataTool.addTourData(TourDataTool.CACHE_ALL, sp);
	}

	/** 探索景点有了现场位置：移入景点列表 */
	public void exploreSpotChange(SpotPlace sp) {
		if (sp == null)
			return;
		synchronized (this) {
			for (int i = exploreSpotList.size() - 1; i >= 0; i--) {
				if (exploreSpotList.get(i).getTourId() == sp.getTourId())
					exploreSpotList.remove(i);
			}
			if (!containSpot(spotList, sp))
				spotList.add(sp);
		}
		synchronized (TourDataTool.allExploreCacheList) {
			TourDataTool.allExploreCacheList.remove(sp.getTourId());
		}
		TourDataTool.addTourData(TourDataTool.CACHE_ALL, sp);
		if (exploreObject != null)
			exploreObject.setExploreSpotList(exploreSpotList);
	}

	public List<SpotPlace> getAllExploreSpotList() {
		return new ArrayList<SpotPlace>(exploreSpotList);
	}

	public Rectangle getRectangle() {
		if (rect == null) {
			GeoCoordinate geoMin = GeoCoordinate.autoConvertCoord(minLat, minLng);
			GeoCoordinate geoMax = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
			rect = new Rectangle(geoMin.getLatitude(), geoMin.getLongitude(),
					geoMax.getLatitude(), geoMax.getLongitude());
		}
		return rect;
	}

	/** 其它标注：探索景点的聚合标注 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> tourGeo) {
		if (tourGeo == null || exploreSpotList.size() == 0)
			return;
		if (exploreObject == null) {
			exploreObject = new ExploreObject();
			exploreObject.setParentId(getId());
			exploreObject.setParentType(getTourType());
		}
		exploreObject.setExploreSpotList(exploreSpotList);
		tourGeo.put(exploreObject.getTourId(), exploreObject.getGeoCoordinate());
	}

	/** 围栏范围内的子景区和景点 */
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		List<ITourData> res = new ArrayList<ITourData>();
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			if (TourDataTool.isTourDataFenceRange(list.get(i), fenceRange))
				res.add(list.get(i));
		}
		return res;
	}
}
