/*
 * Works out camera zoom levels that fit a tour's geographic extent on screen, and tests whether
 * the user's rough location is visible, for either an AMap or a GoogleMap passed as Object. Each
 * zoom path projects the screen corners to coordinates and converts spans to metres with
 * LocalLocationService. It then passes the screen span and the data span to recompDataZoom, which
 * shifts the current zoom by the log2 of their ratio. getScreenInfo captures a viewport snapshot
 * that getFullZoom later turns into a zoom for a latitude/longitude box. Unmeasurable input gives
 * -1.0 from the zoom methods (0 from getFullZoom), and intermediate values are appended to log
 * files through MyApp.saveLog.
 */
package com.alnora.yndl.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.CheckTourDataMaxZoomRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * 地图工具类
 */
public class MapUtil {

	/**
	 * 根据数据换取其屏幕宽高表示的真实世界距离
	 * @param map
	 * @return [widht,height],单位米
	 */
	public static double[] getScreenSize_realworld_google(GoogleMap map){
		// Projects opposite screen corners (0,0) and (width-1,height-1) to coordinates; width is
		// measured along the top edge's latitude and height along the left edge's longitude, so
		// result[0] is the east-west span and result[1] the north-south span in metres.
		double[] ret=null;
		Projection proj = map.getProjection();
		Point ptTopLeft=new Point(0, 0);
		LatLng latlngTopLeft = proj.fromScreenLocation(ptTopLeft);
		
		Point ptBottomRight=new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
		LatLng latlngBottomRight = proj.fromScreenLocation(ptBottomRight);

		double dWidth = LocalLocationService.getDistance(latlngTopLeft.latitude, latlngTopLeft.longitude, latlngTopLeft.latitude,
				latlngBottomRight.longitude);
		double dHeight = LocalLocationService.getDistance(latlngTopLeft.latitude, latlngTopLeft.longitude, latlngBottomRight.latitude,
				latlngTopLeft.longitude);
		ret=new double[]{dWidth,dHeight};
		return ret;
	}
	
	public static double getZoom_google(GoogleMap map,ITourData data){
		// Returns -1.0 for null data or when getTourDataDistanceX rejects the data; otherwise fits
		// the data's east-west span to the screen width at the current Google camera zoom.
		double zoom = -1.0;
		if (data == null) {
			return zoom;
		}
		double distanceX = getTourDataDistanceX(data);
		if (distanceX == -1.0) {
			return zoom;
		}
		double[] screenSize = getScreenSize_realworld_google(map);
		double dWidth = screenSize[0];
		
		zoom = recompDataZoom(dWidth, map.getCameraPosition().zoom, distanceX);
		return zoom;
	}
	
	/**
	 * 根据数据换取其屏幕宽高表示的真实世界距离
	 * @param map
	 * @return [widht,height],单位米
	 */
	public static double[] getScreenSize_realworld_gaode(AMap map){
		// Same corner projection as the Google version, but the width is measured at the mean of
		// the two corner latitudes, giving the span through the middle of the screen rather than
		// along its top edge.
		double[] ret=null;
		com.amap.api.maps.Projection proj = map.getProjection();
		Point ptTopLeft=new Point(0, 0);
		com.amap.api.maps.model.LatLng latlngTopLeft = proj.fromScreenLocation(ptTopLeft);
		
		Point ptBottomRight=new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
		com.amap.api.maps.model.LatLng latlngBottomRight = proj.fromScreenLocation(ptBottomRight);

		double dAvgLat = (latlngTopLeft.latitude + latlngBottomRight.latitude) / 2;
		double dWidth = LocalLocationService.getDistance(dAvgLat, latlngTopLeft.longitude, dAvgLat, latlngBottomRight.longitude);
		double dHeight = LocalLocationService.getDistance(latlngTopLeft.latitude, latlngTopLeft.longitude, latlngBottomRight.latitude,
				latlngTopLeft.longitude);
		ret=new double[]{dWidth,dHeight};
		return ret;
	}
	
	public static double getTourDataDistanceX(double minLat, double maxLat, double minLng, double maxLng) {
		// An absolute value of exactly 999 on any bound makes the box unmeasurable and yields
		// -1.0, the value callers test for.
		if (Math.abs(minLat) == 999 || Math.abs(maxLat) == 999 || Math.abs(minLng) == 999 || Math.abs(maxLng) == 999) {
			return -1.0;
		}
		// The east-west span is taken at the box's mean latitude, so compDist between the two
		// longitudes gives the width through the box's middle.
		double avgLat = (minLat + maxLat) / 2;
		double distanceX = LocalLocationService.compDist(avgLat, minLng, avgLat, maxLng);
		MyApp.saveLog("getTourDataDistanceX 2 distanceX=" + distanceX, "zoom.txt");
		MyApp.saveLog("getTourDataDistanceX 2 avgLat=" + avgLat, "zoom.txt");
		MyApp.saveLog("getTourDataDistanceX 2 minLng=" + minLng, "zoom.txt");
		MyApp.saveLog("getTourDataDistanceX 2 maxLng=" + maxLng, "zoom.txt");
		return distanceX;
	}

	public static double getTourDataDistanceY(double minLat, double maxLat, double minLng, double maxLng) {
		if (Math.abs(minLat) == 999 || Math.abs(maxLat) == 999 || Math.abs(minLng) == 999 || Math.abs(maxLng) == 999) {
			return -1.0;
		}
		// The north-south span is measured along the mean longitude, mirroring how the east-west
		// span uses the mean latitude; the same 999 rule applies above.
		double avgLng = (minLng + maxLng) / 2;
		double distanceY = LocalLocationService.compDist(minLat, avgLng, maxLat, avgLng);
		MyApp.saveLog("getTourDataDistanceX 2 distanceY=" + distanceY, "zoom.txt");
		MyApp.saveLog("getTourDataDistanceX 2 avgLat=" + avgLng, "zoom.txt");
		
		return distanceY;
	}
	/**
	 * 获取坐标点连接线的距离
	 * @param data
	 * @return
	 */
	public static double getTourDataDistanceX(ITourData data) {
		double minLat, maxLat, minLng, maxLng;
		// Only tour types 0, 1 and 2 are measured here; any other type, like null data, gives
		// -1.0.
		if (data != null) {
			int type = data.getTourType();
			if (type == 2 || type == 0 || type == 1) {
			} else {
				return -1.0;
			}
		} else {
			return -1.0;
		}
		minLat = data.getMinLat();
		maxLat = data.getMaxLat();
		minLng = data.getMinLng();
		maxLng = data.getMaxLng();
		if (Math.abs(minLat) == 999 || Math.abs(maxLat) == 999 || Math.abs(minLng) == 999 || Math.abs(maxLng) == 999) {
			return -1.0;
		}
		double avgLat = (minLat + maxLat) / 2;
		double distanceX = LocalLocationService.compDist(avgLat, minLng, avgLat, maxLng);
		MyApp.saveLog("distanceX=" + distanceX, "zoom.txt");
		MyApp.saveLog("avgLat=" + avgLat, "zoom.txt");
		MyApp.saveLog("minLng=" + minLng, "zoom.txt");
		MyApp.saveLog("maxLng=" + maxLng, "zoom.txt");
		return distanceX;
	}

	/**
	 * 重新计算缩放级别
	 * @param dWidth 屏幕宽度对应的真实距离
	 * @param currentZoom 当前缩放级别
	 * @param distanceX 数据的跨度
	 * @return
	 */
	public static double recompDataZoom(double dWidth, double currentZoom, double distanceX) {
		// A zero or negative span would make the log ratio undefined or infinite, so -1.0 is
		// returned instead.
		if (distanceX <= 0) {
			return -1.0;
		}
		double zoom = currentZoom;
		// Each zoom level halves the ground shown, so adding log2(screen span / data span) scales
		// the view until the data spans the screen; e.g. a 2000 m screen, a 500 m data span and
		// zoom 10 give 10 + 2 = 12, and 11.25 after the step below.
		zoom += (Math.log(dWidth / distanceX) / Math.log(2));

		MyApp.saveLog("getZoom_gaode SceneObject screen dWidth=" + dWidth, "zoom.txt");
		MyApp.saveLog("getZoom_gaode SceneObject country width distanceX=" + distanceX, "zoom.txt");
		MyApp.saveLog("getZoom_gaode SceneObject currentZoom=" + currentZoom, "zoom.txt");
		MyApp.saveLog("getZoom_gaode SceneObject zoom=" + zoom, "zoom.txt");
		// Backs off 0.75 of a level, so the data covers about 2^-0.75 ≈ 59% of the screen span
		// instead of all of it.
		zoom -= 0.75;
		return zoom;
	}

	/**
	 * 计算地图 缩放级别
	 * 
	 * @param map 地图引擎
	 * @param data 数据
	 * */
	public static double getNewCompMapZoom(Object map, ITourData data) {
		// Dispatches by map type; an object that is neither AMap nor GoogleMap leaves zoom at
		// -1.0.
		double zoom = -1.0;
		if (map == null || data == null) {
			return zoom;
		}
		if (map instanceof AMap) {
			zoom = getZoom_gaode((AMap) map, data);
		} else if (map instanceof GoogleMap) {
			zoom = getZoom_google((GoogleMap) map, data);
		}

		// Any positive result below 4 is raised to 4, while the -1.0 failure value passes through
		// unchanged so callers can still detect it.
		if (zoom > 0 && zoom < 4) {
			zoom = 4;
		}
		return zoom;
	}
	
	
	public static double getNewCompMapZoom(Object map,float currentZoom, double minLat, double maxLat, double minLng, double maxLng) {
		double zoom = -1.0;
		double[] screenSize=null;
		// When any bound is ±999, both spans are -1.0, so the max below is -1.0 and the method
		// returns early.
		double distanceX=getTourDataDistanceX(minLat, maxLat, minLng, maxLng);
		double distanceY=getTourDataDistanceY(minLat, maxLat, minLng, maxLng);
		Log.e("routefragment", "getNewCompMapZoom  distanceX=" + distanceX +"  \tdistanceY = "+ distanceY);
		// Records which axis is longer, so that the matching screen dimension (height for a tall
		// box, width for a wide one) is passed to recompDataZoom.
		boolean isHeightForZoom=distanceX<distanceY;
		distanceX=Math.max(distanceX, distanceY); //取最大距离，使其在屏幕上不越出屏幕
		if (distanceX == -1.0) {
			return zoom;
		}
		if(map!=null){
			if(map instanceof AMap){
				screenSize = getScreenSize_realworld_gaode((AMap) map);
			}else if(map instanceof GoogleMap){
				screenSize = getScreenSize_realworld_google((GoogleMap) map);
			}
			// A map of neither supported type leaves screenSize null and the result at -1.0.
			if(screenSize!=null){
				double dWidth = screenSize[0];
				double dHeight=screenSize[1];
				// The caller-supplied currentZoom is the base level here, not the map's live
				// camera zoom, so the result only fits if it matches the view the corners were
				// projected from.
				zoom = recompDataZoom(isHeightForZoom?dHeight:dWidth, currentZoom, distanceX);
			}
		}
		if (zoom > 0 && zoom < 4) {
			zoom = 4;
		}
		return zoom;
	}
	

	/**
	 * 获取高德地图的的屏幕缩放级别
	 * 
	 * @param map 地图引擎
	 * @param data 数据
	 * */
	public static double getZoom_gaode(AMap map, ITourData data) {
		// AMap counterpart of getZoom_google, reading the base zoom from the AMap camera.
		double zoom = -1.0;
		if (data == null) {
			return zoom;
		}
		double distanceX = getTourDataDistanceX(data);
		if (distanceX == -1.0) {
			return zoom;
		}
		double[] screenSize = getScreenSize_realworld_gaode(map);
		double dWidth = screenSize[0];
		
		zoom = recompDataZoom(dWidth, map.getCameraPosition().zoom, distanceX);
		return zoom;
	}
	
	
	public static boolean isOnScreen(Object map){
		boolean ret = false;
		if (map != null) {
			// Coordinates within 0.01 degrees of zero on either axis are treated as having no
			// position, and the method reports false.
			GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
			if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
				return ret;
			}

			if (map instanceof AMap) {
				ret = isOnScreen_gaode((AMap) map, coord);
			} else if (map instanceof GoogleMap) {
				ret = isOnScreen_google((GoogleMap) map, coord);
			}
		}
		return ret;
	}

	
	public static boolean isOnScreen_gaode(AMap map,GeoCoordinate coord) {
		boolean ret = false;

		com.amap.api.maps.Projection proj = map.getProjection();
		Point ptTopLeft=new Point(0, 0);
		com.amap.api.maps.model.LatLng latlngTopLeft = proj.fromScreenLocation(ptTopLeft); // 屏幕左上角经纬度坐标

		MyApp.saveLog("isOnScreen_gaode latLngTopLeft=" + latlngTopLeft.latitude + " " + latlngTopLeft.longitude, "zoom.txt");
		
		Point ptBottomRight=new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
		com.amap.api.maps.model.LatLng latLngBottomRight = proj.fromScreenLocation(ptBottomRight); // 屏幕右下角经纬度坐标
		
		MyApp.saveLog("isOnScreen_gaode latLngBottomRight=" + latLngBottomRight.latitude + " " + latLngBottomRight.longitude, "zoom.txt");
		
		double lat = coord.getLatitude();
		double lng = coord.getLongitude();
		
		// The tour looked up here is only logged; it plays no part in the result.
		ITourData itRussia = TourDataTool.getCompleteTourDataForId(681, 1);
		if(itRussia!=null){
			MyApp.saveLog("itRussia lat,Lng =" + itRussia.getTourLat() + "," + itRussia.getTourLng(), "zoom.txt");
		}else{
			MyApp.saveLog("itRussia is none", "zoom.txt");
		}
		
		MyApp.saveLog("isOnScreen_gaode lat=" + lat + " lng=" + lng, "zoom.txt");
		
		// The strict comparisons treat the top-left corner as the north-west bound and the
		// bottom-right as the south-east bound, so a point exactly on an edge counts as off
		// screen.
		if (lat < latlngTopLeft.latitude 
				&& lat > latLngBottomRight.latitude 
				&& lng < latLngBottomRight.longitude 
				&& lng > latlngTopLeft.longitude) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Same bounds test as isOnScreen_gaode for a GoogleMap, logging to a different file.
	 */
	public static boolean isOnScreen_google(GoogleMap map,GeoCoordinate coord) {
		boolean ret = false;

		Projection proj = map.getProjection();
		Point ptTopLeft = new Point(0, 0);
		LatLng latlngTopLeft = proj.fromScreenLocation(ptTopLeft); // 屏幕左上角经纬度坐标

		MyApp.saveLog("isOnScreen_gaode latLngTopLeft=" + latlngTopLeft.latitude + " " + latlngTopLeft.longitude, "GaodeMapLayout.log");

		Point ptBottomRight = new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
		LatLng latLngBottomRight = proj.fromScreenLocation(ptBottomRight); // 屏幕右下角经纬度坐标

		MyApp.saveLog("isOnScreen_gaode latLngBottomRight=" + latLngBottomRight.latitude + " " + latLngBottomRight.longitude, "GaodeMapLayout.log");

		double lat = coord.getLatitude();
		double lng = coord.getLongitude();

		MyApp.saveLog("isOnScreen_gaode lat=" + lat + " lng=" + lng, "GaodeMapLayout.log");

		if (lat < latlngTopLeft.latitude && lat > latLngBottomRight.latitude && lng < latLngBottomRight.longitude && lng > latlngTopLeft.longitude) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Hands the data, distance and zoom values to CheckTourDataMaxZoomRunnable.startTask; null
	 * data starts nothing.
	 */
	public static void checkTourDataMaxZoom(ITourData data, double distanceX, double zoom, double zoomRecomp) {
		if (data == null) {
			return;
		}
		
		CheckTourDataMaxZoomRunnable.startTask(data,distanceX, zoom, zoomRecomp);
	}
	
	
	/**
	 * 获取数据坐标范围
	 * @param map 地图引擎，高德/谷歌
	 */
	public static ScreenInfo getScreenInfo(Object map){
		// Fields start at ScreenInfo defaults and only the AMap branch fills them, so a GoogleMap
		// or any other object yields null coordinates and a zoomNow of -1.
		ScreenInfo ret=new ScreenInfo();
		GeoCoordinate coordMin=null;
		GeoCoordinate coordMax=null;
		float zoomNow=-1;
		double latperpixel = 0;
		double lngperpixel = 0;
		int iWidth = 0;
		int iHeight = 0;
		
		if(map instanceof AMap){
			AMap aMap=(AMap)map;
			// Doubling the camera target's screen position gives the view size when the target
			// sits at the centre, e.g. a target at (540, 960) gives 1080 by 1920; a result smaller
			// than the DefinitionAdv screen size is replaced by that size.
			Point ptLeft=aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
			iWidth = ptLeft.x * 2;
			iHeight = ptLeft.y * 2;
			if (iWidth < DefinitionAdv.getScreenWidth()) {
				iWidth = DefinitionAdv.getScreenWidth();
			}
			if (iHeight < DefinitionAdv.getScreenHeigth()) {
				iHeight = DefinitionAdv.getScreenHeigth();
			}
			
			Log.e("changeAllSpotCamera_simulator", "pt.x * 2=" + ptLeft.x * 2);
			Log.e("changeAllSpotCamera_simulator", "DefinitionAdv.getScreenWidth()=" + DefinitionAdv.getScreenWidth());
			
			com.amap.api.maps.model.LatLng lngTopLeft = aMap.getProjection().fromScreenLocation(new Point(0, 0));
			com.amap.api.maps.model.LatLng lngBottomRight = aMap.getProjection().fromScreenLocation(new Point(iWidth, iHeight));
			double lat1 = lngTopLeft.latitude;
			double lat2 = lngBottomRight.latitude;
			double lng1 = lngTopLeft.longitude;
			double lng2 = lngBottomRight.longitude;
			
			// Taking min and max per axis lets minCoord and maxCoord bound the view whichever
			// corner holds the larger value.
			double lat3 = Math.min(lat1, lat2);
			double lat4 = Math.max(lat1, lat2);
			double lng3 = Math.min(lng1, lng2);
			double lng4 = Math.max(lng1, lng2);
			
			coordMin=new GeoCoordinate(lat3, lng3);
			coordMax=new GeoCoordinate(lat4, lng4);
			
			// Signed steps from top-left to bottom-right per pixel; with north up the latitude
			// step is negative, e.g. lat1 30.0 and lat2 29.0 over 1920 px give about -0.00052
			// degrees per pixel.
			latperpixel = (lat2 - lat1) / iHeight;
			lngperpixel = (lng2 - lng1) / iWidth;
			MyApp.saveLog(" getScreenInfo latperpixel=" + latperpixel, "initLatlng_simulator.log");
			MyApp.saveLog(" getScreenInfo lngperpixel=" + lngperpixel, "initLatlng_simulator.log");
			
			ret.latperpixel=latperpixel;
			ret.lngperpixel=lngperpixel;
			zoomNow = aMap.getCameraPosition().zoom;
			
			ret.zoomNow=zoomNow;
			ret.maxCoord=coordMax;
			ret.minCoord=coordMin;
			ret.iWidth=iWidth;
			ret.iHeight=iHeight;
			
			
		}else if(map instanceof GoogleMap){
			GoogleMap gMap=(GoogleMap) map;
		}
		
		return ret;
	}
	
	
	public static float getFullZoom(ScreenInfo screenInfo,double latmin,double latmax,double lngmin,double lngmax,double screenUseScale){
		// A non-positive share of the screen would make the log ratio undefined, so 0 is returned.
		if(screenUseScale<=0){
			return 0;
		}
		float zoomMax=0;	
		// screenInfo must come from getScreenInfo with an AMap, since its coordinates are
		// dereferenced directly.
		GeoCoordinate coordMin=screenInfo.minCoord;
		GeoCoordinate coordMax=screenInfo.maxCoord;
		float zoomNow=screenInfo.zoomNow;
		
		// Both boxes go through the same getObjectarea conversion, so their Rect sides can be
		// divided directly below.
		Rect rectScreen = TourDataTool.getObjectarea(coordMin.getLatitude(), coordMax.getLatitude(), coordMin.getLongitude(), coordMax.getLongitude()); // 当前地图看到的世界面积
		Rect rectRoute = TourDataTool.getObjectarea(latmin, latmax, lngmin, lngmax); // 路线所在世界面积
		
		MyApp.saveLog("setRouteAppParam width height =" + rectScreen.width() + " " + rectScreen.height(), "changeAllSpotCamera_simulator.log");
		
		MyApp.saveLog("setRouteAppParam zoom=" + zoomNow, "changeAllSpotCamera_simulator.log");

		// The route's longer side and the screen side on the same axis form the ratio; a tie uses
		// height.
		double dLength = 0;
		double dLengthZoom = 0;
		// 比较宽高，取较大的一边为取放缩的参考
		if (rectRoute.width() > rectRoute.height()) {
			dLength = rectRoute.width();
			dLengthZoom = rectScreen.width();

		} else {
			dLength = rectRoute.height();
			dLengthZoom = rectScreen.height();
		}
		
		MyApp.saveLog("setRouteAppParam dLength=" + dLength, "changeAllSpotCamera_simulator.log");
		MyApp.saveLog("setRouteAppParam dLengthZoom=" + dLengthZoom, "changeAllSpotCamera_simulator.log");
		
		
		// zoom = zoomNow - log2(route / scale / screen); e.g. route side 400, screen side 1000 and
		// scale 0.8 give 0.5, log2 is -1, so the result is one level above zoomNow and the route
		// fills 80% of that side.
		zoomMax = zoomNow - (float) (Math.log(dLength/screenUseScale/ dLengthZoom) / Math.log(2));

		MyApp.saveLog("setRouteAppParam zoomOut=" + zoomMax, "changeAllSpotCamera_simulator.log");
		return zoomMax;
	}
}
