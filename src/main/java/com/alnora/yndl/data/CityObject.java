package com.alnora.yndl.data;

import android.util.SparseArray;

import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市（object_type_id 0）：子景区在 subObjectList，景点在 spotList（spot.xml）
 */
public class CityObject extends SpotAreaObject {

	public CityObject() {
		object_type_id = 0;
		classType = 0;
	}

	@Override
	protected int getSpotDataType() {
		return DataDownTool.data_type_city_spot;
	}

	/**
	 * 子景区和景点的坐标；findRadius > 0 且位置已知时只取当前位置 findRadius 米内的
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> tourGeo, float findRadius) {
		if (tourGeo == null)
			return;
		GeoCoordinate loc = GlobalParam.getInstance().getLocationRough();
		boolean useRadius = findRadius > 0 && loc != null
				&& Math.abs(loc.getLatitude()) > 0.01 && Math.abs(loc.getLongitude()) > 0.01;
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			ITourData td = list.get(i);
			if (useRadius && LocalLocationService.compDist(loc.getLatitude(),
					loc.getLongitude(), td.getTourLat(), td.getTourLng()) > findRadius)
				continue;
			tourGeo.put(td.getTourId(), td.getGeoCoordinate());
		}
	}

	/** 包含当前位置的子景区和景点 */
	public List<ITourData> getContainObjectId() {
		List<ITourData> res = new ArrayList<ITourData>();
		GeoCoordinate u = GlobalParam.getInstance().getLastLocation();
		if (u == null)
			return res;
		List<ITourData> list = getAllITourData();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).inScene(u))
				res.add(list.get(i));
		}
		return res;
	}
}
