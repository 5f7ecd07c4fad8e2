/*
 * Callbacks and queries through which a map layout reports events to its host and asks it for
 * scene settings such as template type, route spots, zoom and which markers or lines to show.
 */
package com.alnora.yndl.map;

import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.trace.TraceLine;

import java.util.List;

public interface IMapAction {

	/**
	 * Codes 100 to 106 for full-map scenes; FULL_MAP_LAST＿LOCATION and FULL_MAP_MY＿LOCATION use a
	 * full-width underscore and must be written exactly so.
	 */
	public static final int		FULL_MAP_SCENE_SPOT		= 100;
	public static final int		FULL_MAP_LAST＿LOCATION	= 101;
	public static final int		FULL_MAP_ROUTE_SPOT		= 102;
	public static final int		FULL_MAP_FOOT_SPOT		= 103;
	public static final int		FULL_MAP_MY＿LOCATION	= 104;
	public static final int		FULL_MAP_CUSTOM_TYPE	= 105;
	public static final int		FULL_MAP_AUTO_PLAY_TYPE	= 106;

	public static final int		TemplateType_Foot		= 3;							// 足迹
	public static final int		TemplateType_RoureLine	= 4;							// 导览
	public static final int  	FULL_MAP_ANIM_FINISH       = 1999;

	public static final int 	DEFAULT_MAP_ZOOM = 19;
	
	
	public String getCacheParam();

	public TraceLine getTraceLine();

	public int getInitMapType();

	public void markerClick(Object obj);

	public void mapCameraChangeFinish(float zoom, GeoCoordinate mapCenter, GeoCoordinate newPosition);

	public void sendMapParam(float zoom, double latitude, double longitude);

	public void sendMapCenter(double latitude, double longitude);

	public void sceneMapFull(int status);

	public void footAnimEvent(int animEvent);

	public List<Integer> getCurrentRouteList();

	/**
	 * By default this returns null, so an implementer that only supplies getCurrentRouteList gives
	 * no coordinate list.
	 */
	public default List<GeoCoordinate> getCurrentRouteListNew() {
		return null;
	}

	public int getTemplateType();

	public List<Integer> getCustomSpotTypes();

	public int getSelectSpotId();

	public boolean isLineAnimate();

	public GeoCoordinate getLastCoord();

	public float getMapZoom();

	public boolean isShowSpot();

	public boolean isDrawTourLine();

	/**
	 * By default a long click is ignored.
	 */
	public default void mapOnLongClick() {
	}

	public void mapOnClick();

	public boolean isMarkerClick();

	public boolean isSnapsshot();

	public boolean isShowMarkerLabel();

}
