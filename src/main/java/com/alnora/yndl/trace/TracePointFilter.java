/*
 * Screens incoming location fixes before they reach the day's guide trace line, keeps short
 * rolling buffers of recent fixes, and derives a walking heading and a spoken relative direction
 * from them. locationPoint is the entry point. It drops fixes that are not GPS or exceed the
 * accuracy limit, feeds accepted fixes into the direction and tail buffers, and publishes them to
 * GlobalParam. From the third accepted fix on, it decides whether to append the raw point, an
 * averaged point or nothing to TraceCollection. The static lists are shared by every caller, while
 * speedArray and tpTailArrayTmp belong to the singleton. getWalkingDirection reads the direction
 * buffer, and getDirectionText and getDirectionAngle turn its heading into a phrase or a relative
 * angle.
 */
package com.alnora.yndl.trace;

import android.location.Location;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.map.MapUtil;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public class TracePointFilter 
{
	/**
	 * Lower bound applied to recorded speeds in addSpeed, and the speed stored for the first point
	 * of an empty trace line.
	 */
	public static final double defCompVal = 0.01212;

	private static TracePointFilter instance;

	/**
	 * Rolling window of the last iMaxSpeedCounter speeds; addSpeed drops the oldest entry when the
	 * window is full.
	 */
	private ArrayList<Double> speedArray = new ArrayList<Double>();
	private int iMaxSpeedCounter = 6;
	
	/**
	 * Any accuracy above gpsAcValueGood sends a fix down the averaging path in locationPoint, so
	 * with 0 only a zero accuracy takes the direct path.
	 */
	public static double gpsAcValueGood = 0;
	/**
	 * Fixes with accuracy above this still update position but are never added to the trace;
	 * locationPoint_parameter_reset keeps it within 30 to 80.
	 */
	public static double gpsAcValueBad = 60;
	
	/**
	 * Cached zoom and tail length, so the screen size is recomputed only after the zoom moves by
	 * more than 0.1.
	 */
	private static float lastZoom = -1;
	private static double tailLength = -1;
	/**
	 * Movement at or below minDist is ignored; minDistFinal is the spacing a new trace point needs
	 * and is clamped into [iMinDistanceGap, iMaxDistanceGap].
	 */
	private static int minDist = 2;
	private static int minDistFinal = 10;
	private static int iMinDistanceGap = 10;
	private static int iMaxDistanceGap = 100;

	/**
	 * One minute in milliseconds; a candidate arriving later than this after the previous one
	 * restarts the track buffer.
	 */
	private int iMaxTimeGap = 1*60*1000;
	
	private static int iMaxTPCounter = 10;
	/**
	 * Recent candidates used for averaging, capped at iMaxTPCounter; an average is produced once
	 * it holds at least half that many.
	 */
	private static ArrayList<TracePoint> tpTrackArray = new ArrayList<TracePoint>();

	private static int iMaxDirectionCounter = 20;
	/**
	 * Up to 20 accepted fixes spaced at least 2 m apart, read newest first by getWalkingDirection.
	 */
	private static ArrayList<TracePoint> tpDirectionArray = new ArrayList<TracePoint>();
	
	/**
	 * The last iTailAverageSize raw fixes; their mean becomes one entry of tailCoordListAll, which
	 * is capped at iMaxTailArraySize.
	 */
	ArrayList<TracePoint> tpTailArrayTmp = new ArrayList<TracePoint>();
	private static int iTailAverageSize = 5;
	private static int iMaxTailArraySize = 100;
	private static ArrayList<GeoCoordinate> tailCoordListAll = new ArrayList<GeoCoordinate> ();
	
	public static int iMaxBuffer = 50;
	
	public static void resetTailArray()
	{
		tailCoordListAll.clear();
	}

	/**
	 * Accepted fixes since the last reset; trace writing starts only at the third.
	 */
	public static int locationSuccessNum = 0;


	
	/**
	 * Accuracy ceiling for accepting a fix: 60 in walk mode and 100 otherwise, in the same units
	 * as the accuracy passed to locationPoint.
	 */
	public static int getMaxAccuracy()
	{
		if( GlobalParam.isWalkMode() )
		{
			return 60;
		}
		else{
			return 100;
		}
	}
	
	
	/**
	 * The null check sits inside the class lock so concurrent first calls create only one
	 * instance.
	 */
	public static TracePointFilter getInstance() {
		synchronized (TracePointFilter.class) {
			if (null == instance) {
				instance = new TracePointFilter();
			}
		}
		return instance;
	}

	public static void reset()
	{
		tpTrackArray.clear();
		locationSuccessNum = 0;
	}
	
	/**
	 * The rejection decision, the GlobalParam update, the warm-up count, the stale-trace reset and
	 * the raw-versus-averaged trace decision all run in this order.
	 */
	public void locationPoint(final double dLatit, final double dLong, 
			final int iAccurary,  boolean isGPS ) 
	{
		GenLocation.isFirstLocation = true;
		boolean isStatusBad = true;
		
		int iAccurary_threshold = getMaxAccuracy();
		
		MyApp.appendLogContext("locationPoint isGPS =" + isGPS + " ac=" + iAccurary + " iAccurary=" + iAccurary_threshold);

		MyApp.saveLog("locationPoint isGPS =" + isGPS + " ac=" + iAccurary + " iAccurary=" + iAccurary_threshold,"addgps.txt");
		
		// Both timestamps come from the local clock; the GPS timestamp is stored only when the fix
		// is from GPS.
		long dTimerLocal = DateUtil.getMillis();
		long dTimerGps = dTimerLocal;

		
		TracePoint tp = new TracePoint( dTimerLocal, dLatit, dLong, iAccurary , 0.0   );
		// Example in walk mode: a GPS fix with accuracy 45 passes (45 <= 60), while accuracy 75 or
		// any non-GPS fix is rejected.
		if(iAccurary <= iAccurary_threshold && isGPS==true){
			isStatusBad = false;
		}

		GlobalParam gp = GlobalParam.getInstance();
		
		// Outside walk mode a rejected fix still replaces the published position. In walk mode
		// only the accuracy changes, so the last lat/lng stay at the last accepted fix.
		if( isStatusBad ){
			if( GlobalParam.isWalkMode() == false )
			{
				MyApp.appendLogContext("不在景区范围W内...");

				gp.setLastLat(dLatit);
				gp.setLastLng(dLong);
				gp.setLastAccuracy(iAccurary);
				gp.setLastTimer(dTimerLocal);
				if(isGPS) {
					gp.setLastGpsTimer(dTimerGps);
				}
				gp.changeEvent();
			}
			else
			{
				gp.setLastAccuracy(iAccurary);
				gp.changeEvent();
			}
			Log.e("locationPoint", "statusBad return");

			return;
		}
		
		// Only accepted fixes reach the direction and tail buffers, and they do so before the
		// warm-up count below.
		addDirectionCandidate( tp );
		
		gp.setLastLat(dLatit);
		gp.setLastLng(dLong);
		gp.setLastAccuracy(iAccurary);
		gp.setLastTimer(dTimerLocal);
		if(isGPS) {
			gp.setLastGpsTimer(dTimerGps);
		}
		gp.changeEvent();
		

		locationSuccessNum ++ ;		

		// The first two accepted fixes only update position and the buffers, which lets the fix
		// settle before anything is written to the trace.
		if( locationSuccessNum < 3 )
		{
			return ;
		}
		
		
		String story = GlobalParam.getCurrentStory();
		TraceLine tl = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(story);
		if(tl==null)
		{
			return;
		}
		
		TracePoint tpLast = tl.getLastPoint();
		
		if( tpLast!=null ){
			long t = Math.abs(tpLast.getTimeStamp() - dTimerLocal);
			// A gap of over ten minutes since the last trace point, with more than 8 successes,
			// clears the speed and track buffers and restarts warm-up. With 8 or fewer successes
			// it carries on.
			if( t > 10*60*1000 )
			{
				if( locationSuccessNum > 8 ){
					speedArray.clear();
					tpTrackArray.clear();
					locationSuccessNum = 0;
					return ;
				}
			}
		}
		
		// Logs every fix that gets this far, whether or not it ends up in the trace.
		savePointData( tp );

		if( tpLast == null )
		{
			// The first point of an empty trace line is written directly, using defCompVal as its
			// speed.
			TraceCollection.addTracePoint( dTimerLocal, dLatit, dLong, iAccurary , defCompVal);
		}
		else if( tpLast!=null )
		{
			double dSpeedTmp = calcSpeed(tpLast.getTimeStamp() , tpLast.getLatitude() , tpLast.getLongitude() ,
					dTimerLocal, dLatit , dLong );

			double dist = LocalLocationService.compDist(tpLast.getLatitude(), tpLast.getLongitude(), dLatit, dLong );
			
			// A fix within minDist of the last trace point is dropped here without becoming a
			// candidate.
			if( dist > minDist )
			{
				if( iAccurary <= gpsAcValueBad )
				{
					addSpeed( dSpeedTmp );
				}

				// Fixes worse than gpsAcValueBad stop here, so their speed is never recorded
				// either.
				if( iAccurary > gpsAcValueBad ) {

					return;
				}
				
				TracePoint tpLastLocation = tpLast;
				
				{
				    TracePoint tp2 = tl.getLastPointPlusOne();
					int mindistcomp = minDistFinal;

					// When an earlier point exists, spacing is measured from the point before the
					// last and the threshold doubles, for example from 10 to 20.
					if( tp2 != null ){
						mindistcomp = minDistFinal*2;
						tpLastLocation = tp2;
					}
					

					if( iAccurary > gpsAcValueGood )
					{
					    // The average is written only if it lies beyond the threshold from the
					    // reference point; it carries zero accuracy and speed.
					    TracePoint tp3 = compAverageTPValue();
						if( tp3 != null){
							

							double dist2 = LocalLocationService.compDist(tpLastLocation.getLatitude(), tpLastLocation.getLongitude(), 
									tp3.getLatitude(), tp3.getLongitude());
							if( dist2 > mindistcomp ){

								TraceCollection.addTracePoint( tp3.getTimeStamp(), tp3.getLatitude() , tp3.getLongitude() , 
										tp3.getAccuracy() , tp3.getSpeed() );
							}
						}
					}
					
					
					TracePoint tp4 = new TracePoint( dTimerLocal,dLatit, dLong, iAccurary , dSpeedTmp  );
					if( iAccurary > gpsAcValueGood ){
						addTracePointCandidate( tp4 );
					}
					else{
						double distFinal = LocalLocationService.compDist(tpLastLocation.getLatitude(), tpLastLocation.getLongitude(), dLatit, dLong);
    		    		Log.e("locationPoint", "distFinal =" + distFinal + "\t\tminDistComp="+mindistcomp );

    		    		// Direct path: the raw fix is written when far enough. The buffer is then
    		    		// cleared so later averages start fresh from this fix, which is re-added
    		    		// as the first candidate below.
    		    		if( distFinal > mindistcomp )
						{
							double dSpeedGap = dSpeedTmp; 
							TraceCollection.addTracePoint( dTimerLocal, dLatit , dLong , iAccurary , dSpeedGap );
							
    		    		    tpTrackArray.clear();
						}
						addTracePointCandidate( tp4 );
					}
				}
			}
		}
	
	}
	
	/**
	 * Null-safe adapter that unpacks a GeoCoordinate into locationPoint.
	 */
	public void locationPoints( final GeoCoordinate coord )
	{
		if( coord == null  )
			return ;

		locationPoint( coord.getLatitude() , coord.getLongitude() , coord.getAccuracy(), coord.isGps() );
	}

	/**
	 * Restarts averaging with the given point as the only candidate.
	 */
	public static void resetTPArray( TracePoint tp )
	{
		tpTrackArray.clear();
		tpTrackArray.add( tp );
	}

	/**
	 * Example: accuracy 40 gives 60, which is kept; accuracy 10 gives 15, raised to 30. A distance
	 * of 35.7 truncates to 35, 5 is raised to 10, and 250 is capped at 100.
	 */
	public static void locationPoint_parameter_reset( double dAccuracy, double dDistance )
	{
		double dAcBad = dAccuracy * 1.5;
		if( dAcBad < 30.0 )
		{
			gpsAcValueBad = 30.0;
		}
		else if( dAcBad > 80.0 )
		{
			gpsAcValueBad = 80.0;
		}
		else
		{
			gpsAcValueBad = dAcBad;
		}

		minDistFinal = (int) dDistance;
		if( dDistance < iMinDistanceGap )
		{
			minDistFinal = iMinDistanceGap;
		}
		else if( dDistance > iMaxDistanceGap )
		{
			minDistFinal = iMaxDistanceGap;
		}

		iMaxTPCounter = 10;
		MyApp.saveLog("set gpsAcValueBad = " + gpsAcValueBad + " minDistFinal = " + minDistFinal, "foot.log");
	}
	
	/**
	 * The millisecond gap is divided by 1000 in long arithmetic first, so 1500 ms counts as 1 s.
	 * Distances under 0.1 return a fixed 0.1.
	 */
	public double compSpeed( double dlatit1, double dlong1 ,  double dlatit2,  double dlong2 , long iDeltaTime  )
	{
		double speed;
		double dist = LocalLocationService.compDist(dlatit2, dlong2, dlatit1, dlong1);
		double dTime = iDeltaTime/1000;
		
		if( dist < 0.1 )
		{
			speed = 0.1;
		}
		else
		{
			speed = dist/dTime;
		}
			
		return speed;
	}
	
	/**
	 * Speeds below defCompVal are raised to it before entering the bounded window.
	 */
	public void addSpeed( double dSpeed_in )
	{
		double dSpeed = dSpeed_in;
		if( dSpeed < defCompVal ){
			dSpeed = defCompVal;
		}
		if( speedArray.size() >= iMaxSpeedCounter )
		{
			speedArray.remove(0);
		}
		speedArray.add( dSpeed );
	}
	
	public void addTracePointCandidate( TracePoint tp )
	{
		addTrackCandidate( tp );  
	}
	
	/**
	 * A gap of more than iMaxTimeGap after the newest candidate leaves only this point in the
	 * buffer. Otherwise the oldest candidate is dropped once the cap is reached.
	 */
	public void addTrackCandidate( TracePoint tp )
	{
		if( tpTrackArray.size() > 0 )
		{
			Long timeStampCurrent = tp.getTimeStamp();
			Long timeStampLast = tpTrackArray.get( tpTrackArray.size()-1 ).getTimeStamp();
			
			if( (timeStampCurrent - timeStampLast) > iMaxTimeGap )
			{
				tpTrackArray.clear();
				tpTrackArray.add(tp);
				return;
			}
		}
		
		if( tpTrackArray.size() >= iMaxTPCounter )
		{
			tpTrackArray.remove(0);
		} 
		tpTrackArray.add( tp );
	}
	
	/**
	 * The tail length is one tenth of the first value returned by MapUtil for the visible map, and
	 * it is cached until the zoom changes.
	 */
	public static ArrayList<GeoCoordinate> getTailArray( AMap aMap, int minOut )
	{
		float fZoom = aMap.getCameraPosition().zoom;
		if( Math.abs(fZoom - lastZoom) > 0.1 )
		{
			double[] vSize = MapUtil.getScreenSize_realworld_gaode(aMap);
			tailLength = vSize[0] * 0.1f;
			lastZoom = fZoom;
		}
		
		return getTailArray( tailLength , minOut );
	}

	/**
	 * Google Maps counterpart sharing the cached tail length; it calls the builder with a fixed
	 * minimum of 3.
	 */
	public static ArrayList<GeoCoordinate> getTailArray( GoogleMap aMap, int minOut )
	{
		float fZoom = aMap.getCameraPosition().zoom;
		if( Math.abs(fZoom - lastZoom) > 0.1 )
		{
			double[] vSize = MapUtil.getScreenSize_realworld_google(aMap);
			tailLength = vSize[0] * 0.1f;
		}
		
		return getTailArray( tailLength , 3 );
	}
	
	/**
	 * Walks tail coordinates from newest to oldest and measures each in metres from the current
	 * position. Example with minOut 3, distance 200 and points at 50, 120, 250, 300 m: all four
	 * are kept, because the distance stop applies only once more than 3 are collected. Any point
	 * beyond 5000 m always stops the walk, and the current position is inserted at index 0.
	 */
	private static ArrayList<GeoCoordinate> getTailArray( double distance, int minOut )
	{
		ArrayList<GeoCoordinate> tailArray = new ArrayList<GeoCoordinate>();

		GlobalParam gp = GlobalParam.getInstance();

		double latit_walk = 0;
		double long_walk = 0;

		
		if( GlobalParam.isWalkMode() )
		{

			if( gp.locationReady_gps() ){
				 latit_walk = gp.getLastLat();
				 long_walk = gp.getLastLng();
			}
			else{
				 return tailArray;
			}
			
		}
		else{
			if( gp.locationReady_rough() ){
				 latit_walk = gp.getLocationRough().getLatitude();
				 long_walk = gp.getLocationRough().getLongitude();
			}
			else{
				 return tailArray;
			}
		}
		
		int iSize = tailCoordListAll.size();
		for(int i = 0; i < iSize; i++)
		{
			GeoCoordinate coord = tailCoordListAll.get( iSize - i - 1 );
			float[] dis = new float[1];
            Location.distanceBetween( coord.getLatitude() , coord.getLongitude() , latit_walk , long_walk , dis);

            if( dis[0] > distance && tailArray.size() > minOut )
            {
				break;
            }
			if( dis[0] > 5000)
			{
				break;
			}
            
			tailArray.add( coord );
		}
	            
		GeoCoordinate coordwalk = new GeoCoordinate( latit_walk , long_walk  );
		tailArray.add( 0 , coordwalk );

		return tailArray;
	}
	

	/**
	 * Every accepted fix feeds the tail average first; the direction buffer then skips fixes
	 * within 2 m of its newest entry.
	 */
	public void addDirectionCandidate( TracePoint tp )
	{
		addTailCandidate( tp );
		
		int iMinDistance = 2;
		
		if( tpDirectionArray.size() > 0 )
		{
			float[] dis = new float[1];
			TracePoint tptmp = tpDirectionArray.get( tpDirectionArray.size()-1 );
            Location.distanceBetween( tp.getLatitude() , tp.getLongitude() , tptmp.getLatitude() , tptmp.getLongitude() , dis);
			
			if( dis[0] < iMinDistance )
			{
				return;
			}
		}
		
		if( tpDirectionArray.size() >= iMaxDirectionCounter )
		{
			tpDirectionArray.remove(0);
		} 
		tpDirectionArray.add( tp );
		
		MyApp.saveLog("addDirectionCandidate called tpDirectionArray.size() ="+tpDirectionArray.size(),"addgps.txt");
	}
	
	/**
	 * Averages the last 5 fixes only once the window is full. The mean is skipped if it lies
	 * within 2 m of the previous tail coordinate.
	 */
	public void addTailCandidate( TracePoint tp )
	{
		if( tpTailArrayTmp.size() >= iTailAverageSize )
		{
			tpTailArrayTmp.remove(0);
		} 
		tpTailArrayTmp.add( tp );
		
		if( tpTailArrayTmp.size() < iTailAverageSize ) {
			return;
		}

		double dLatit = 0;
		double dLong = 0;
		for(int i = 0; i < tpTailArrayTmp.size(); i++)
		{
			dLatit += tpTailArrayTmp.get(i).getLatitude();
			dLong += tpTailArrayTmp.get(i).getLongitude();
		}
		dLatit /= iTailAverageSize;
		dLong /= iTailAverageSize;
		
		GeoCoordinate coord = new GeoCoordinate( dLatit , dLong);
		
		if( tailCoordListAll.size() == 0 )
		{
			tailCoordListAll.add(coord);
			return;
		}
		
		float[] dis = new float[1];
		GeoCoordinate coord_tmp = tailCoordListAll.get( tailCoordListAll.size()-1 );
        Location.distanceBetween( coord.getLatitude() , coord.getLongitude(), 
				coord_tmp.getLatitude() , coord_tmp.getLongitude() , dis);
        
        if(  dis[0] < 2 ) {
			return;
		}
        if( tailCoordListAll.size() >= iMaxTailArraySize )
        {
        	tailCoordListAll.remove(0);
        }
        tailCoordListAll.add( coord );
	}

	/**
	 * Heading codes below -1000 mean no usable heading, which yields an empty string.
	 */
	public static String getDirection( double latit_obj, double long_obj, String iLang )
	{
		int iAngle_total = getWalkingDirection();
		if( iAngle_total < -1000 ) {
			return "";
		}
		MyApp.appendLogContext("iAngle final = " + iAngle_total );
		return getDirectionText( latit_obj, long_obj,  iAngle_total , iLang);

	}
	
	/**
	 * Return codes are -1000 for no position, -4000 for fewer than 3 buffered points, -2000 for a
	 * stale point and -30000 for no agreement. The scan runs from the newest point and keeps the
	 * first two valid angles from a buffered point to the current position.
	 */
	public static int getWalkingDirection()
	{
		MyApp.saveLog("getWalkingDirection called ", "addgps.txt");

		GlobalParam gp = GlobalParam.getInstance();

		double latit_walk = 0;
		double long_walk = 0;

		if( GlobalParam.isWalkMode() )
		{
			if( gp.locationReady_gps() ){
				 latit_walk = gp.getLastLat();
				 long_walk = gp.getLastLng();
			}
			else{
				 return -1000;
			}
		}
		else{
			if( gp.locationReady_rough() ){
				 latit_walk = gp.getLocationRough().getLatitude();
				 long_walk = gp.getLocationRough().getLongitude();
			}
			else{
				return -1000;
			}
		}

		int iSize = tpDirectionArray.size();

		MyApp.appendLogContext("getDirection iSize = " + iSize );
		if( iSize <3 )
		{
			return -4000;
		}
		
		MyApp.appendLogContext("getDirection dLan  dLong" );

		int iAngle0 = -30000;
		int iReturn = -30000;
		
		int[] iAngle = new int[2];
		iAngle[0] = -30000;
		iAngle[1] = -30000;

		int[] iAnglePosition = new int[2];
		iAnglePosition[0] = -1;
		iAnglePosition[1] = -1;
		
		int iAngleCount = 0;

		long lTimer = DateUtil.getMillis();
		for(int j = 0; j < iSize; j++)
		{
			int jreal = iSize - j - 1;
			TracePoint tp = tpDirectionArray.get( jreal );
			MyApp.appendLogContext("jreal = " + jreal + "/" + iSize + " " + tp.getLatitude() + " " + tp.getLongitude() );
			
			long lTimerDelta = lTimer - tp.getTimeStamp();
			// The age check runs before each angle, so reaching a point older than 60 s aborts
			// even after one valid angle was found.
			if( lTimerDelta > 60000 )
			{
				MyApp.appendLogContext("iTimeOut.............. ");
				return -2000;
			}
			
	        iAngle0 = LocalLocationService.directionAngle( tp.getLatitude() , tp.getLongitude() , latit_walk , long_walk , 5);
	        MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
			MyApp.saveLog("j=" + jreal + " getWalkingDirection called iAngle0="+iAngle0,"addgps.txt");

			if( iAngle0 > -1000 && iAngleCount < 2 ) {
				iAngle[iAngleCount] = iAngle0;
				iAnglePosition[iAngleCount] = jreal;
				iAngleCount ++;
			}
			if( iAngleCount == 2 ){
				break;
			}
		}
		
		MyApp.saveLog("iAnglePosition[0]="+iAnglePosition[0] + " " + iAngle[0],"addgps.txt");
		MyApp.saveLog("iAnglePosition[1]="+iAnglePosition[1] + " " + iAngle[1],"addgps.txt");

		MyApp.saveLog("Delta iAngle=" + Math.abs(iAngle[0] - iAngle[1]),"addgps.txt");

		// only accept two adjacent samples whose directions agree within 10 degrees
		if( iAnglePosition[0] == iAnglePosition[1]+1 && 
				Math.abs(iAngle[0] - iAngle[1]) < 10 )
		{
			// Example: angles 92 at index 19 and 86 at index 18 differ by 6 and average to 89 in
			// integer arithmetic.
			iReturn = (iAngle[0] + iAngle[1])/2 ;
			
			MyApp.saveLog("getWalkingDirection called iAngleReturn="+iReturn,"addgps.txt");

		}
		else{
			iReturn = -30000;
		}
		
		return iReturn;
	}

	/**
	 * Returns the first valid angle found scanning from the newest point, using the same error
	 * codes. If none is valid, it returns the last angle computed.
	 */
	public static int getWalkingDirection_old()
	{
		MyApp.saveLog("getWalkingDirection called ", "addgps.txt");

		GlobalParam gp = GlobalParam.getInstance();

		double latit_walk = 0;
		double long_walk = 0;

		if( GlobalParam.isWalkMode() )
		{
			if( gp.locationReady_gps() ){
				 latit_walk = gp.getLastLat();
				 long_walk = gp.getLastLng();
			}
			else{
				 return -1000;
			}
		}
		else{
			if( gp.locationReady_rough() ){
				 latit_walk = gp.getLocationRough().getLatitude();
				 long_walk = gp.getLocationRough().getLongitude();
			}
			else{
				return -1000;
			}
		}

		int iSize = tpDirectionArray.size();

		MyApp.appendLogContext("getDirection iSize = " + iSize );
		if( iSize <3 )
		{
			return -4000;
		}
		
		MyApp.appendLogContext("getDirection dLan  dLong" );

		int iAngle0 = -30000;
		long lTimer = DateUtil.getMillis();
		for(int j = 0; j < iSize; j++)
		{
			int jreal = iSize - j - 1;
			TracePoint tp = tpDirectionArray.get( jreal );
			MyApp.appendLogContext("jreal = " + jreal + "/" + iSize + " " + tp.getLatitude() + " " + tp.getLongitude() );
			
			long lTimerDelta = lTimer - tp.getTimeStamp();
			if( lTimerDelta > 60000 )
			{
				MyApp.appendLogContext("iTimeOut.............. ");
				return -2000;
			}
			
	        iAngle0 = LocalLocationService.directionAngle( tp.getLatitude() , tp.getLongitude() , latit_walk , long_walk , 5);
	        MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
			MyApp.saveLog("j=" + jreal + " getWalkingDirection called iAngle0="+iAngle0,"addgps.txt");
			if( iAngle0 > -1000 ){
				break;
			}
		}
		
		MyApp.saveLog("getWalkingDirection called iAngle0="+iAngle0,"addgps.txt");
		return iAngle0;
	}
	
	/**
	 * Bearing from the user to the object minus the heading, shifted by 360 once if negative.
	 * Example: bearing 30 and heading 300 give -270, which becomes 90 and picks strDirection[2].
	 * Angles from 345 up to 15 pick index 0, and the result is also handed to setSpeakHead.
	 */
	public static String getDirectionText( double latit_obj, double long_obj, int iAngle_total, String iLang )
	{
		GlobalParam gp = GlobalParam.getInstance();

		double latit_walk = 0;
		double long_walk = 0;

		if( GlobalParam.isWalkMode() )
		{
			if( gp.locationReady_gps() ){
				 latit_walk = gp.getLastLat();
				 long_walk = gp.getLastLng();
			}
			else{
				 return "";
			}
		}
		else{
			if( gp.locationReady_rough() ){
				 latit_walk = gp.getLocationRough().getLatitude();
				 long_walk = gp.getLocationRough().getLongitude();
			}
			else{
				return "";
			}
		}

		MyApp.appendLogContext("getDirectionText dLan  dLong" );

		if( iAngle_total < -1000 ) {
			return "";
		}
		MyApp.appendLogContext("iAngleMan final = " + iAngle_total );
		
		int iAngleOut = LocalLocationService.directionAngle( latit_walk , long_walk , latit_obj , long_obj , 5);
		iAngleOut -= iAngle_total;

		MyApp.appendLogContext("iAngleOut = " + iAngleOut) ;

		if( iAngleOut < 0 )
		{
			iAngleOut += 360;
		}
		String strOut = "";
		String[] strDirection = DefinitionAdv.getStringArrayLang("strDirection" , iLang);
		if( strDirection!=null ){
			if( iAngleOut >=15 && iAngleOut < 345 )
			{
				if(iAngleOut<75) {
					strOut = strDirection[1];
				} else if(iAngleOut<105) {
					strOut = strDirection[2];
				} else if(iAngleOut<165) {
					strOut = strDirection[3];
				} else if(iAngleOut<195) {
					strOut = strDirection[4];
				} else if(iAngleOut<255) {
					strOut = strDirection[5];
				} else if(iAngleOut<285) {
					strOut = strDirection[6];
				} else if(iAngleOut<345) {
					strOut = strDirection[7];
				}
			}
			else {
				strOut = strDirection[0];
			}
		}

		DefinitionAdv.setSpeakHead( strOut );
		MyApp.appendLogContext("strOut = " + strOut);

		return strOut;
	}
	
	/**
	 * Same relative angle as getDirectionText without the phrase lookup; -10000 signals no
	 * position or no heading.
	 */
	public static int getDirectionAngle( double latit_obj, double long_obj, int iAngle_total )
	{
		GlobalParam gp = GlobalParam.getInstance();

		double latit_walk = 0;
		double long_walk = 0;

		if( GlobalParam.isWalkMode() )
		{
			if( gp.locationReady_gps() ){
				 latit_walk = gp.getLastLat();
				 long_walk = gp.getLastLng();
			}
			else{
				 return -10000;
			}
		}
		else{
			if( gp.locationReady_rough() ){
				 latit_walk = gp.getLocationRough().getLatitude();
				 long_walk = gp.getLocationRough().getLongitude();
			}
			else{
				return -10000;
			}
		}

		MyApp.appendLogContext("getDirectionText dLan  dLong" );

		if( iAngle_total < -1000 ) {
			return -10000;
		}
		MyApp.appendLogContext("iAngleMan final = " + iAngle_total );
		
		int iAngleOut = LocalLocationService.directionAngle( latit_walk , long_walk , latit_obj , long_obj , 5);
		iAngleOut -= iAngle_total;
		MyApp.appendLogContext("iAngleOut = " + iAngleOut);

		if( iAngleOut < 0 )
		{
			iAngleOut += 360;
		}
		return iAngleOut;
	}
	
	/**
	 * Averages latitude, longitude and timestamp over the whole buffer once it holds at least
	 * iMaxTPCounter/2 points, which is 5 with the default; accuracy and speed are zero.
	 */
	private TracePoint compAverageTPValue() {
		int iSize = tpTrackArray.size();
		if(iSize >= iMaxTPCounter/2 ) {
			Long iTime = 0L;
			double dLatit = 0;
			double dLong = 0;
			for(int i = 0; i < iSize; i++) {
				dLatit+=tpTrackArray.get(i).getLatitude();
				dLong+=tpTrackArray.get(i).getLongitude();
				iTime+=tpTrackArray.get(i).getTimeStamp();
			}

			iTime = iTime/iSize;
			return new TracePoint(iTime,dLatit/iSize, dLong/iSize, 0, 0.0 );
		}
		
		return null;
	}

	/**
	 * Appends one CSV line (timestamp, latitude, longitude, filter flag as 1/0, accuracy, speed)
	 * ending in CRLF to the trace log in the foot folder.
	 */
	public void savePointData(TracePoint tp) 
	{
		if( tp != null )
		{
			String filename = DefinitionAdv.getFootfolder() + "tracelog.txt";
			String strIsFilter = tp.IsFilterMode() ? "1" : "0";
			
			String strTmp = tp.getTimeStamp() + "," + tp.getLatitude() + "," + 
					tp.getLongitude() + "," + strIsFilter +"," + 
					tp.getAccuracy() + "," + tp.getSpeed() + "\r\n";
			
			TraceLine.writeContextInfo(filename, strTmp );
		}
	}

	/**
	 * Uses the absolute time difference in seconds, so point order does not matter; a zero
	 * difference returns 0 instead of dividing.
	 */
	public static double calcSpeed(long tPrev, double latitPrev, double longitPrev, 
			long tTimeStamp, double latit, double longit)
	{
		double dOut = 0;
		
		double dist = LocalLocationService.compDist(latitPrev, longitPrev, latit, longit);
		double dTime = ( tTimeStamp - tPrev )/1000.0;
		if(dTime != 0){
			dOut = dist / Math.abs(dTime);
		}
		return dOut;
	}

	// 自动导游进入城市、景区、景点时要读的提示文字
	public static String getInfoInCity(ITourData td, float fDistance) {
		// The language comes from the tour name, and the template receives the name and a distance
		// note in that language.
		String strLang = OtherUtil.getLangType(td.getTourName());
		return String.format(DefinitionAdv.getStringLang("txt_in_city", strLang), td.getTourName(),
				OtherUtil.getDistanceNote(fDistance, strLang));
	}

	/**
	 * Same formatting as getInfoInCity with the arrival template, applied to the given tour.
	 */
	public static String getInfoEnterCity(ITourData tdLast, float fDistance) {
		String strLang = OtherUtil.getLangType(tdLast.getTourName());
		return String.format(DefinitionAdv.getStringLang("txt_reach_city", strLang), tdLast.getTourName(),
				OtherUtil.getDistanceNote(fDistance, strLang));
	}

	/**
	 * The distance note uses the tour's own stored distance rather than a caller-supplied value.
	 */
	public static String getInfoEnterScene(ITourData td) {
		String strLang = OtherUtil.getLangType(td.getTourName());
		return String.format(DefinitionAdv.getStringLang("txt_reach_scene", strLang), td.getTourName(),
				OtherUtil.getDistanceNote(td.getToSelfDistance(), strLang));
	}

	/**
	 * Spot-level counterpart of getInfoEnterScene using the spot arrival template.
	 */
	public static String getInfoEnterSpot(ITourData td) {
		String strLang = OtherUtil.getLangType(td.getTourName());
		return String.format(DefinitionAdv.getStringLang("txt_reach_spot", strLang), td.getTourName(),
				OtherUtil.getDistanceNote(td.getToSelfDistance(), strLang));
	}
}
