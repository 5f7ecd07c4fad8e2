/*
 * Pairs one map data object, either an ITourData spot or a TraceAction, with its Amap marker and
 * label marker, and derives the position, icon path and label anchor the map draws it with.
 * setObject should come before setMarker and setMarkerLabel, because those copy the current object
 * into the marker at the time of the call. The static isTourLine flag is shared by every instance
 * and switches the icon used for TraceAction objects. clear removes both markers from the map and
 * drops the object, but the marker references stay set.
 */
package com.alnora.yndl.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.trace.TraceAction;

import java.io.File;

public class GaodeMarkerObject {

	// 当前对象
	private Object	object;
	// 对象在地图上的标记
	private Marker	marker;
	// 对象在地图上的标签标记
	private Marker	markerLabel;
	// 当前对象在地图上的状态
	private int		status			= 16;
	// 对象在地图上的路线顺序
	private int		routeNum		= -1;

	/**
	 * A placed marker's position wins over the object's own coordinates; with no marker and no
	 * object, or an object of neither type, the result is null.
	 */
	public LatLng getLatlng() {
		if (marker != null) {
			return marker.getPosition();
		} else if (object != null) {
			if (object instanceof ITourData) {
				ITourData poi = ((ITourData) object);
				GeoCoordinate geoCoord = poi.getGeoCoordinate();
				return new LatLng(geoCoord.getLatitude(), geoCoord.getLongitude());
			} else if (object instanceof TraceAction) {
				TraceAction action = ((TraceAction) object);
				// TraceAction coordinates go through autoConvertCoord, while an ITourData
				// GeoCoordinate is used as is.
				GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
				return new LatLng(geoCoord.getLatitude(), geoCoord.getLongitude());
			}
		}

		return null;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
		if (this.marker != null) {
			this.marker.setObject(object);
		}
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getSpotLabelPath() {
		if (object instanceof ITourData) {
			ITourData poi = ((ITourData) object);
			return poi.getLabelPath();
		}
		return "";
	}

	public String getSpotName() {
		if (object instanceof ITourData) {
			return ((ITourData) object).getTourName();
		}
		return "";
	}

	public String getIconPath() {
		if (object instanceof ITourData) {
			String iconPath;
			// A route order replaces the spot's own icon with a numbered one, e.g. routeNum 3
			// gives the number folder path, a separator and JD_3.
			if (routeNum > 0) {
				iconPath = DefinitionAdv.getPoiImagePath("/number") + File.separator + "JD_" + routeNum;
			} else {
				ITourData poi = ((ITourData) object);
				iconPath =  poi.getIconPath();
				// Only app type 1 with main scene type 13 and tour type 2 swaps in the fixed
				// spot_marker_icon_web_1 path, and that choice is logged.
				if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
					if(poi.getTourType() ==  2){
						iconPath =DefinitionAdv.getResourcefolder() + File.separator+"poi_img"+ File.separator+"spot_marker_icon_web_1";
						MyApp.saveLog("markerPath="+iconPath, "getSpotTypeMarkerIcon.log");
					}
				}
			}
			return iconPath;
		} else if (object instanceof TraceAction) {
			TraceAction action = ((TraceAction) object);
			if (action != null) {
				if (GaodeMarkerObject.isTourLine) {
					return action.getPointIcon();
				} else {
					return DefinitionAdv.getResourcefolder() + File.separator+"poi_img"+ File.separator+"apoint_end";
				}
			}
		}
		return null;
	}
	
	public String getSelectIconPath(){
		if (object instanceof ITourData) {
			return ((ITourData) object).getSelectIconPath();
		}
		
		return null;
	}
	
	public String getPlayIconPath(){
		if (object instanceof ITourData) {
			return ((ITourData) object).getSelectIconPath();
		}
		
		return null;
	}

	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	public Marker getMarkerLabel() {
		return markerLabel;
	}

	public void setMarkerLabel(Marker markerLabel) {
		this.markerLabel = markerLabel;
		if (this.markerLabel != null) {
			this.markerLabel.setObject(object);
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void clear() {
		if (marker != null) {
			marker.remove();
		}
		if (markerLabel != null) {
			markerLabel.remove();
		}
		object = null;
	}

	public static boolean isTourLine = false;

	private float	  marker1 = -0.2f;
	private float	  marker2 = -0.05f;

	public float getMarkerLableAnchor() {

		if (object != null && object instanceof ITourData) {

			ITourData data = (ITourData) object;
			int t = data.getTourType();
			// Types 100, 1, 0 and 2, or type 3 with a score of exactly 100.0, get the larger
			// offset -0.2; every other case, including a null object or a TraceAction, gets -0.05.
			if (t == 100 || t == 1 || t == 0 || t == 2) {
				return marker1;
			} else if (t == 3 && data.getTourScore() == 100.0) {
				return marker1;
			}
		} 
		return marker2;
	}
}
