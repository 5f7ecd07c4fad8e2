/*
 * Simulates travel along a fixed list of coordinates and hands out AMapLocation fixes to a caller
 * that polls it. resetLocation picks the start point and direction and seeds lastGeoLocation.
 * setCurrentPosition works out per-meter factors and a heading for the segment leaving the current
 * point. getCurrentLocation then moves lastGeoLocation by speed times the whole seconds elapsed,
 * either along that segment or by snapping to the next point. getLocation turns lastGeoLocation
 * into the returned fix. Until resetLocation runs, iStart stays -1 and getCurrentLocation returns
 * the position without moving it.
 */
package com.alnora.yndl.service;

import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.guidedevice.ConfigReader;

import java.util.ArrayList;
import java.util.List;

public class GenLocationSimulator {
	
	/**
	 * Route points; the constructor copies the given list's elements into this list, so later
	 * changes to the caller's list do not affect it.
	 */
	private List<GeoCoordinate> geoList = new ArrayList();
	
	private int iStart = -1;
	/**
	 * Index where the current segment starts; it runs to iCurrent+1 when isFromStart is true and
	 * to iCurrent-1 otherwise.
	 */
	private int iCurrent = -1;
	/**
	 * Degrees of latitude, and below of longitude, per meter along the current segment; the sign
	 * gives the direction, and both are zeroed at the final point.
	 */
	private double latPerMeter = 0;
	private double lngPerMeter = 0;

	private double latDistance= 0;
	private double lngDistance = 0;
	private double angle = 0;
	/**
	 * Direction of travel through geoList: forward when true, backward when false.
	 */
	private boolean isFromStart  =true;
	
	private int accuracy = -1;
	private String strType = LocationManager.GPS_PROVIDER;

	private int speed = -1;
	private int speed_in_scene = -1;
	private int speed_in_city = -1;
	
	private int interval = -1;


	
	public boolean bDataSelectOnly = false;
	private int gpsType = 0;
	
	/**
	 * Last emitted position; its timer is the base for measuring elapsed time on the next step.
	 */
	private GeoCoordinate lastGeoLocation = new GeoCoordinate();
	private boolean bSimulatorStarted = false;


	/**
	 * Only stores the route and settings; nothing is positioned until resetLocation is called.
	 */
	public GenLocationSimulator(List<GeoCoordinate> dataList,
			int accuracy, String strType,int speed_in_city,int speed_in_scene,int interval,boolean bDataOnly,int gpsType){
		
		this.geoList.clear();
		this.geoList.addAll(dataList);
		
		this.iStart=iStart;
		
		this.accuracy = accuracy;
		this.strType=strType;

		this.speed_in_city = speed_in_city;
		this.speed_in_scene = speed_in_scene;
		this.interval = interval;
		
		this.gpsType = gpsType;
		this.bDataSelectOnly = bDataOnly;
		Loge("GenLocationSimulator","1GenLocationSimulator geoList.size()="+this.geoList.size());
		Loge("GenLocationSimulator","1GenLocationSimulator iStart="+iStart);
		Loge("GenLocationSimulator","1GenLocationSimulator accuracy="+accuracy);
		Loge("GenLocationSimulator","1GenLocationSimulator strType="+this.strType);
		Loge("GenLocationSimulator","1GenLocationSimulator speed="+speed);
		

		
	}
	

	
	/**
	 * Returns the current position without advancing it.
	 */
	public AMapLocation getInitLocation() {
		return getLocation();
		
	}
	
	// 得到本地模拟的位置信息
	private AMapLocation getLocation() {
		// Provider comes from the isGps flag, with "lbs" used otherwise; accuracy is copied, and
		// error code 0 marks the fix as valid.
		Location loc = new Location(LocationManager.GPS_PROVIDER);

		double  lat = lastGeoLocation.getLatitude();
		double   lng = lastGeoLocation.getLongitude();


		Loge("GenLocationSimulator", "----》 getCurrentLocation gpsType="+gpsType);

		loc.setLatitude(lat);
		loc.setLongitude(lng);
		
		if(lastGeoLocation.isGps()){
			loc.setProvider(LocationManager.GPS_PROVIDER);
		}else{
			loc.setProvider("lbs");
		}
		loc.setAccuracy(lastGeoLocation.getAccuracy());
		AMapLocation result=new AMapLocation(loc);
		result.setLocationDetail("simulator");
		Loge("GenLocationSimulator", "----》 getCurrentLocation called location="+loc.getLatitude());
		MyApp.saveLog(" getLocation  called  getLatitude="+loc.getLatitude()+"  getLongitude "+loc.getLongitude(),"GenLocationSimulatorming.log");
		result.setErrorCode(0);

		
		return result;
		
	}
	
	
	
	
	// 重置起点
	public void resetLocation(boolean pIsFromStart,int iStartPoint) {
		this.isFromStart = pIsFromStart;
		Loge("GenLocationSimulator", "GenLocationSimulator iStartPoint="+iStartPoint+" isFromStart="+pIsFromStart);

		
		// -1 selects the first point and -2 the last, so with 5 points -2 gives iStart 4; other
		// negative values keep the previous iStart.
		if(iStartPoint == -1){
			this.iStart = 0;
		}else if(iStartPoint == -2){
			this.iStart = geoList.size()-1;
		}else if(iStartPoint >=0){
			this.iStart = iStartPoint;
		}
		Loge("GenLocationSimulator", "GenLocationSimulator  this.iStart="+this.iStart);

		
		
		// An out-of-range start leaves the position unchanged; otherwise the timer is set to now,
		// so the first step measures time from the reset.
		if(this.iStart >= 0 && this.iStart <this.geoList.size()) {
			this.iCurrent = this.iStart;
			setCurrentPosition(this.iStart);
			
			this.lastGeoLocation.setLatitude(geoList.get(iCurrent).getLatitude());
			this.lastGeoLocation.setLongitude(geoList.get(iCurrent).getLongitude());
			this.lastGeoLocation.setAccuracy(this.accuracy);
			// The configured provider name decides whether fixes are reported as GPS.
			if(this.strType.equals(LocationManager.GPS_PROVIDER)){
				this.lastGeoLocation.setGps(true);
			}else{
				this.lastGeoLocation.setGps(false);
			}
			this.lastGeoLocation.setTimer(System.currentTimeMillis());
		}
		
	}
	
	// 设置当前的位置点，计算角度和单位距离
	private boolean setCurrentPosition(int pointPos) {

		// At least two points are needed to form a segment.
		if (geoList.size() <= 1)
			return false;
		if (pointPos < 0 || pointPos > geoList.size() - 1 )
			return false;
		if(isFromStart){
			// The last point in the travel direction has no outgoing segment, so the factors are
			// zeroed and later interpolation adds nothing.
			if(pointPos == geoList.size() - 1) {
				this.iCurrent = pointPos;
				this.latPerMeter = 0;
				this.lngPerMeter = 0;
				return false;
			}
		}else{
			if(pointPos == 0) {
				this.iCurrent = pointPos;
				this.latPerMeter = 0;
				this.lngPerMeter = 0;
				return false;
			}	
		}
		
		this.iCurrent = pointPos;
		
		
		Loge("GenLocationSimulator", "------------ 》  setCurrentPosition isFromStart="+isFromStart);
		Loge("GenLocationSimulator", "setCurrentPosition iCurrent="+iCurrent);
		Loge("GenLocationSimulator", "setCurrentPosition geoList.size()="+geoList.size());
		
		GeoCoordinate pDataCurrent = geoList.get(this.iCurrent);
		
		GeoCoordinate pDataNext ;
		if(isFromStart)
			pDataNext = geoList.get(this.iCurrent+1);
		else
			pDataNext = geoList.get(this.iCurrent-1);
		// Splits the segment into a north-south leg, measured along the mid-longitude, and an
		// east-west leg, measured along the mid-latitude, both in getDistance units.
		this.latDistance = LocalLocationService.getDistance(pDataCurrent.getLatitude(),
					(pDataCurrent.getLongitude()+pDataNext.getLongitude())/2,pDataNext.getLatitude(), 
					(pDataCurrent.getLongitude()+pDataNext.getLongitude())/2);
		this.lngDistance = LocalLocationService.getDistance(
				(pDataCurrent.getLatitude()+pDataNext.getLatitude())/2,pDataCurrent.getLongitude(),
				(pDataCurrent.getLatitude()+pDataNext.getLatitude())/2, pDataNext.getLongitude());
		
		    // A zero-length segment has no direction, so no factors or angle are computed for it.
		    if (this.latDistance == 0 && this.lngDistance ==0){
		    	return false;
		    }
			
			// Pure north-south movement: an angle of pi/2 puts the whole step into latitude.
			if (this.latDistance !=0  && this.lngDistance ==0){
			    this.latPerMeter = (pDataNext.getLatitude() - pDataCurrent.getLatitude())
						/ this.latDistance;
			    this.lngPerMeter = 0;
			    this.angle = Math.PI/2 ; // 垂直向上
			}
			
			else if (this.latDistance ==0  && this.lngDistance !=0){
				this.latPerMeter = 0;
			    this.lngPerMeter = (pDataNext.getLongitude() - pDataCurrent
						.getLongitude())
						/ this.lngDistance;
			    this.angle = 0; // 水平
			}
			
			else {
			this.latPerMeter = (pDataNext.getLatitude() - pDataCurrent.getLatitude())
					/ this.latDistance;
		    this.lngPerMeter = (pDataNext.getLongitude() - pDataCurrent
					.getLongitude())
					/ this.lngDistance;
		    // Example: legs of 300 and 400 give atan(0.75), about 0.6435 rad, and a 100 step later
		    // splits into 60 of latitude and 80 of longitude.
		    this.angle = Math.atan(this.latDistance
					/ this.lngDistance); // 夹角
			}
		
			Loge("GenLocationSimulator", "setCurrentPosition latDistance="+this.latDistance);
			Loge("GenLocationSimulator", "setCurrentPosition lngDistance="+this.lngDistance);
			Loge("GenLocationSimulator", "setCurrentPosition angle="+this.angle);
			Loge("GenLocationSimulator", "setCurrentPosition latPerMeter="+this.latPerMeter);
			Loge("GenLocationSimulator", "setCurrentPosition lngPerMeter="+this.lngPerMeter);
			
		
		
		

		return true;
	}
	
	public AMapLocation getCurrentLocation() {
		Loge("GenLocationSimulator", "----》 getCurrentLocation called iCurrent="+iCurrent);
		// Already at the final point in the travel direction, so the position is returned
		// unchanged.
		if(isFromStart){
			if(iCurrent >= geoList.size() - 1)
				return getLocation();
		}else{
			if(iCurrent <= 0)
				return getLocation();
		}
		
		GlobalParam rgn=GlobalParam.getInstance();
		
		boolean isWalkMode = rgn.isWalkMode();
		
		
		
		// In walk mode with continuous autoplay, the position is frozen while media plays, and the
		// timer is reset so the playing time is not later counted as travel.
		if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCONTINUE){
				boolean isPlaying = MyApp.isMediaPlaying();
				if(isWalkMode &&  isPlaying){
					this.lastGeoLocation.setTimer(System.currentTimeMillis());
					return getLocation();
				}
		}
		
			
		// speed is a per-second distance, compared below with getDistance results.
		if(isWalkMode){
			this.speed = this.speed_in_scene;
		}else
			this.speed = this.speed_in_city;
		


		GeoCoordinate pDataNext;
		
		if(!(iStart>=0 && iStart <=geoList.size() - 1))
			return getInitLocation();
		
		// 根据移动的速度，计算与上次位置的时间差
		long currentTimer = System.currentTimeMillis();
		long diff = currentTimer - this.lastGeoLocation.getTimer();
		// Elapsed time is truncated to whole seconds; 2.7 s at speed 5 gives a distance of 10.
		int second = (int) (diff / 1000);
		
		double distance = this.speed * second;

		Loge("GenLocationSimulator", "getCurrentLocation timeDiff="+diff);
		Loge("GenLocationSimulator", "getCurrentLocation distanceTraveled="+distance);
		
		
	    pDataNext = isFromStart?geoList.get(iCurrent + 1):geoList.get(iCurrent -1);
		// If the step would pass the next point, the position snaps to that point instead of
		// interpolating, and any leftover distance is dropped.
		if (distance > LocalLocationService.getDistance(this.lastGeoLocation.getLatitude(),
				this.lastGeoLocation.getLongitude(),pDataNext.getLatitude(), pDataNext.getLongitude()))

		{

			if(isFromStart ){
				// The next point is the final one: snap to it and keep iCurrent, so later calls
				// stay at the end.
				if (iCurrent +1 == geoList.size() - 1) {
					this.lastGeoLocation.setLatitude(pDataNext.getLatitude());
					this.lastGeoLocation.setLongitude(pDataNext.getLongitude());
					this.lastGeoLocation.setTimer(currentTimer);
					return getLocation();
				}
			}else{
				if (iCurrent -1 == 0) {
					this.lastGeoLocation.setLatitude(pDataNext.getLatitude());
					this.lastGeoLocation.setLongitude(pDataNext.getLongitude());
					this.lastGeoLocation.setTimer(currentTimer);
					return getLocation();
				}
				
			}
			
			int iNext = isFromStart?this.iCurrent + 1:this.iCurrent - 1;
			Loge("GenLocationSimulator", "已经到下一个节点了 iNext="+iNext);
			// Only when the new segment is valid are the position and timer moved to the point
			// just reached.
			if (setCurrentPosition(iNext)) {
				this.lastGeoLocation.setLatitude(pDataNext.getLatitude());
				this.lastGeoLocation.setLongitude(pDataNext.getLongitude());
				this.lastGeoLocation.setTimer(currentTimer);
			}
		}

		else {


				// The abs values give only magnitudes; the signs of latPerMeter and lngPerMeter
				// supply the direction.
				double latTraveled = Math.abs(Math.sin(this.angle) * distance);
			    double lngTraveled = Math.abs( distance * Math.cos(this.angle));
			    
				Loge("GenLocationSimulator", "getCurrentLocation latTraveled="+latTraveled);
				Loge("GenLocationSimulator", "getCurrentLocation lngTraveled="+lngTraveled);

				
				
				double newLatitude = this.lastGeoLocation.getLatitude() + latTraveled * this.latPerMeter;
				 
				 double newLongitude = this.lastGeoLocation.getLongitude() + lngTraveled * this.lngPerMeter;
				 
				this.lastGeoLocation.setLatitude(newLatitude);
				this.lastGeoLocation.setLongitude(newLongitude);
				this.lastGeoLocation.setTimer(currentTimer);
				
		}
			
		
		return getLocation();

	}
	
	
	
	/**
	 * Returns the configured interval unchanged.
	 */
	public int getInterval(){
		return this.interval;
	}
	
	

	/**
	 * Appends the message to a log file named after the tag.
	 */
	private void Loge(String tag, String inputmsg){
		MyApp.saveLog(inputmsg, tag + ".log");
		
		
	}
	
	/**
	 * Has no body, so calling it changes no state.
	 */
	public void clear(){
	}

}
