/*
 * Holds one point as latitude and longitude, with optional extras: a timestamp, an accuracy, a GPS
 * flag, an arbitrary tag, a name, a route number and an owning marker group. The two static
 * factories build a point from the given latitude and longitude. They pass it through
 * EvilTransform only when Rectangle.IsInsideChina accepts it, and otherwise return the point
 * unchanged.
 */
package com.alnora.yndl.service;

import com.alnora.yndl.data.MarkerGroupObject;

/**
 * 地理经纬度坐标类
 */

public class GeoCoordinate {
	private double Longitude=0;
	private double Latitude=0;
	private long Timer=0;
	private int Accuracy=0;
	private boolean isGps=false ;
	private Object tag=null;
	private String name="";
	/**
	 * Starts at -1 and keeps that value until setRouteNum is called.
	 */
	private int routeNum = -1;
	
	
	/**
	 * Null until setMarkerGroupObject is called; the setter stores the reference it is given.
	 */
	private MarkerGroupObject markerGroupObject = null;

	public GeoCoordinate(){
		
	}
	
	/**
	 * Latitude comes first and longitude second, the reverse of the field order; every other field
	 * keeps its default.
	 */
	public GeoCoordinate(double lat,double lng){
		this.Latitude=lat;
		this.Longitude=lng;
	}
	
	public GeoCoordinate(double lat,double lng,long timer,int accuracy){
		this.Latitude=lat;
		this.Longitude=lng;
		this.setTimer(timer);
		this.setAccuracy(accuracy);
	}
	
	public double getLongitude() {
		return Longitude;
	}
	
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	
	public double getLatitude() {
		return Latitude;
	}
	
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	
	public long getTimer() {
		return Timer;
	}

	public void setTimer(long timer) {
		Timer = timer;
	}
	
	public int getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(int accuracy) {
		Accuracy = accuracy;
	}
	
	public boolean isGps() {
		return isGps;
	}


	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}

	public Object getTag() {
		return tag;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	
	
	
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	

	/**
	 * Inside the region test the result is the new object from EvilTransform.transform; outside
	 * it, the point built here comes back unconverted.
	 */
	public static GeoCoordinate autoConvertCoord(double lat,double lng){
		GeoCoordinate g=new GeoCoordinate(lat,lng);
		if(Rectangle.IsInsideChina(g)){
			return EvilTransform.transform(g.getLatitude(), g.getLongitude());
		}
		return g;
	}
	
	/**
	 * Same flow as autoConvertCoord, but points inside the region go through EvilTransform.gcj2wgs
	 * instead.
	 */
	public static GeoCoordinate autoEncryptCoord(double lat,double lng){
		GeoCoordinate g=new GeoCoordinate(lat,lng);
		if(Rectangle.IsInsideChina(g)){
			return EvilTransform.gcj2wgs(g.getLatitude(), g.getLongitude());
		}
		return g;
	}

	public int getRouteNum() {
		return routeNum;
	}
	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	public MarkerGroupObject getMarkerGroupObject() {
		return markerGroupObject;
	}

	public void setMarkerGroupObject(MarkerGroupObject markerGroupObject) {
		this.markerGroupObject = markerGroupObject;
	}

}
