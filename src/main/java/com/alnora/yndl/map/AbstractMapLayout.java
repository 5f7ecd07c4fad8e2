/*
 * Base class for map screens that keeps the camera, route and foot-trace drawing and the narration
 * state in step. The constructor registers the object with the TTS service and the ring player,
 * and clear() unregisters it. After startTimer(), a Timer fires every 3 s and hands message 1 to a
 * Handler on the constructing thread's looper. The Handler recentres the map once the idle time
 * since lastClickTimer exceeds ResetMapTimer. Camera moves go through changePoint/initMap to
 * abstract methods, and audio stop callbacks advance the MapLineAnim when the item that finished
 * is the one recorded by startSpotPlay.
 */
package com.alnora.yndl.map;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.MapZoomCache;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceDay;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioProcessInfo;
import com.alnora.yndl.util.GuideManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMapLayout implements IMapLayout, AudioPlayBase.NewTtsStateChangedListener,
		TouchableWrapper.OnGoogleMapTouchListener {
	IMapAction mapAction;
	
	/**
	 * Idle time in milliseconds before the Handler recentres the map. It is static, so every
	 * layout instance shares it, and resetMapTimer and the Handler both overwrite it.
	 */
	public static int ResetMapTimer= 6000;  //重计时器时间 默认6秒
	Timer timer;

	protected static final int Dotted_LINE_WIDTH = 10;
	protected static final int LINE_WIDTH = 8;

	int defInitMapType = 104;
	/**
	 * Time of the last camera change or reset, in milliseconds. The Handler measures idle time
	 * from this value.
	 */
	long lastClickTimer = 0;

	protected boolean changeMarkerLockSatus = false;
	public int[] drawSortList = {3, 102, 103, 101, 2, 0, 1, 100};
	
	/**
	 * Static flag shared by all layouts. The setter logs the caller's text to autoTourControl.log
	 * so changes can be traced.
	 */
	protected static boolean bDrawFootLine;
	public static void setFootLineDraw(boolean bDrawFootLineIn,String strLog) {		
		bDrawFootLine = bDrawFootLineIn;
		MyApp.saveLog("setFootLineDraw called  bDrawFootLineIn=" + bDrawFootLineIn + " " + strLog   , "autoTourControl.log");
	}
	public static boolean getFootLineDraw() {
		return bDrawFootLine;
	}
	
	protected List<Integer> routeList = null;
	/**
	 * Callers that need the route's coordinates get a fresh list from getRouteLineSource;
	 * routeList stays null until it is set, and clear() sets it back to null.
	 */
	protected List<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();

	public MapLineAnim mMapLineAnim = null;
	TraceLine mLine = null;
	TraceDay mTraceDay;

	List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
	/**
	 * Filled once by setRouteCoordList and emptied only by clear().
	 */
	List<GeoCoordinate> routeAppCoordList = new ArrayList<GeoCoordinate>(); //app 路线坐标数组
	
	List<IMapTraceLine> mapTraceLineList = new ArrayList<IMapTraceLine>();
	
	public AbstractMapLayout() {
		MyApp.getInstance().getTtsService().addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		
		mFillColor = Color.argb(20, 77, 172, 239);
		mStrokeColor = Color.argb(100, 77, 172, 239);
	}
	
	/**
	 * With auto play off, the threshold becomes 1,000,000 ms, so the Handler effectively never
	 * recentres. With auto play on, both branches below set 20,000 ms whatever the tour type.
	 * Either way, lastClickTimer is restarted, so the idle countdown begins again from now.
	 */
	public void resetMapTimer() {
		if(!GlobalParam.getAppAutoPlay()) {
			ResetMapTimer = 1000000; //设置一个不会触发的值
			return;
		}
		
		ITourData object = MyApp.getInstance().getMainTourData("resetMapTimer");
		int tempTimer = 2000;
		
		if(object != null && object.getTourType() == 2) {
			tempTimer = 100;
		}
		
		if(tempTimer < 1000)
			ResetMapTimer = 20000;
		else {
			ResetMapTimer = 20 * 1000;
		}
			
		lastClickTimer = System.currentTimeMillis();
	}

	/**
	 * 视角发生变化保存 视角，Lat，Lng
	 * 
	 * @param zoom
	 * @param lat
	 * @param lng
	 */
	public void saveMapParam(float zoom, double lat, double lng) {
		Log.e("test", "saveMapParam" + " " + "zoom" + " " + zoom + " " + "lat" + " " + lat + " " + "lng" + " " + lng);
	
		GlobalParam param = GlobalParam.getInstance();
		param.setLastMapZoom(zoom);
		param.setLastUseLat(lat);
		param.setLastUseLng(lng);
		param.setLastCacheTimer(System.currentTimeMillis());
		param.SaveObjectData();
		
		MyApp.appendLogContext("当前地图层级是：" + zoom +" lat "+ lat + " lng " + lng);		
	}
	
	/**
	 * Writes a small XML file holding the centre, passed through GeoCoordinate.autoEncryptCoord,
	 * and the zoom. The old file is deleted first and then recreated. Any exception is printed and
	 * swallowed, so a failed write leaves no file or the old one without the caller knowing.
	 */
	public void saveCFGFile(String strCFGPath, float zoom, double lat, double lng) {
		String strText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
		strText += "<root>\r\n";
		GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(lat,  lng);
		strText += "<center_lat>" + coord.getLatitude() + "</center_lat>\r\n";
		strText += "<center_lng>" + coord.getLongitude() + "</center_lng>\r\n";
		strText += "<zoom>" + zoom + "</zoom>\r\n";
		strText += "</root>\r\n";

		try {
			FileUtil.delFile(strCFGPath);
			FileUtil.createFile(strCFGPath, strText, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	
	/**
	 * Resolves each id in routeList against TourDataTool.allSpotCacheList and collects the
	 * matching coordinates in route order. If routeList is null, the result is an empty list.
	 */
	public List<GeoCoordinate> getRouteLineSource(){
		List<GeoCoordinate> latlngList = new ArrayList<GeoCoordinate>();
		GeoCoordinate ltln = null;
		if(routeList != null){
			int size = routeList.size();
			for(int i=0;i<size;i++){
				int id = routeList.get(i);
				ITourData ti = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
				if(ti != null)
					ltln = ti.getGeoCoordinate();
							
				if(ltln!=null){
					latlngList.add(ltln);
				}
			}
		}
		return latlngList;
	}
	
	/**
	 * Flattens mLine into one coordinate list: each trace point, tagged with its TracePoint,
	 * followed by its actions, each tagged with its TraceAction. Downstream code such as
	 * delayedRun relies on these tags to tell the entries apart.
	 */
	public List<GeoCoordinate> getFootSource(){
		List<GeoCoordinate> latlngList = new ArrayList<GeoCoordinate>();
		if(mLine != null){					
			int size = mLine.pointList.size();
			MyApp.saveLog(" getFootSource .. size = " + size + "  title " + mLine.getLineTitle(), "atrace.log");
			for(int i=0;i<size;i++){
				TracePoint tp = mLine.pointList.get(i);
				
				int subSize = tp.actionList.size();
				
				// A point whose latitude or longitude is within 0.01 of zero, for example lat
				// 0.005, is treated as having no position. It is skipped together with all of its
				// actions.
				if(Math.abs(tp.getLatitude()) < 0.01 || Math.abs(tp.getLongitude()) < 0.01) {
					
				} else {					
					GeoCoordinate o = GeoCoordinate.autoConvertCoord(tp.getLatitude(),tp.getLongitude());
					o.setTag(tp);
					latlngList.add(o);	//添加每天线路的坐标

					for (int j = 0; j < subSize; j++) { //添加一小段景点的坐标
						TraceAction ta = tp.actionList.get(j);
						// The action's coordinate is recomputed from the line before it is
						// converted, so the list reflects the line's current geometry.
						mLine.recompActionCoord(ta);
						GeoCoordinate a = GeoCoordinate.autoConvertCoord(ta.getLat(), ta.getLng()); //为什么好重新算呢 ？？？
						a.setTag(ta);
						latlngList.add(a);
					}					
				}
			}
		}
		
		
		return latlngList;
	}	
	
	public void allTraceLineClear() {
		MyApp.saveLog(" allTraceLineClear .. ", "atrace.log");
		if (mapTraceLineList != null) {
			int size = mapTraceLineList.size();
			for (int i = 0; i < size; i++) {
				IMapTraceLine mapLine = mapTraceLineList.get(i);
				mapLine.clear();
			}
		}
	}
	
	/**
	 * Drawing is gated on DefinitionAdv.isDrawFootLine() and skips null entries.
	 * allTraceLineClear, by contrast, calls clear() on every entry without a null check.
	 */
	public void allTraceLineDraw() {
		MyApp.saveLog(" allTraceLineDraw .. ", "atrace.log");		
		if (!DefinitionAdv.isDrawFootLine())
			return;
		
		if (mapTraceLineList != null) {
			int size = mapTraceLineList.size();
			for (int i = 0; i < size; i++) {
				if (mapTraceLineList.get(i) != null ) 
					mapTraceLineList.get(i).draw();
			}
		}
	}
	
	
    public void startTimer(){
    	// Any running timer is cancelled first so that only one periodic check exists at a time.
    	if ( timer !=null) {
    		timer.cancel();
    		timer = null;
    	}
    	
    	lastClickTimer = System.currentTimeMillis();
        timer = new Timer();
    	// The first tick comes after 500 ms and then one every 3000 ms. lastClickTimer was just
    	// reset, so the first recentre cannot happen before a full ResetMapTimer interval.
    	timer.schedule(task, 500, 3000);
    }
	
    
	@Override
	public void clear() {
		currentPlayId = -1;
		currentPlayPath = "";
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (routeList != null) {
			routeList.clear();
		}
		routeList = null;

		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsService().removeListener(this);
		routeAppCoordList.clear();
		rectRouteArea = null;
	}

	@Override
	public void init(IMapAction map) {
		this.mapAction = map;
		this.defInitMapType = map.getTemplateType();
		mMapLineAnim = new MapLineAnim(map, this);
	}

	@Override
	public void changePoint(int controlType) {
		resetMapTimer();
		initMap(controlType);
	}

	/**
	 * Starts from the last selected spot. In app type 1, when the guide UI is not open or nothing
	 * is selected, scene type 1 keeps a present selection and otherwise falls back to the main
	 * tour data. Any other scene type always uses the main tour data. Nothing moves if no object
	 * results.
	 */
	public void changeAllSpotCamera() {
		resetMapTimer();

		ITourData mainObject = TourDataTool
				.getTourDataCacheForId(TourDataTool.getTourDataId(TourDataTool
						.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId())); // 获取最后选中的spot
		if (GlobalParam.getCurrentAppType() == 1) {
			if (!GuideManager.getInstance().getIsEnterGuideUI()
					|| mainObject == null) {
				int sceneType = GlobalParam.getInstance()
						.getAppMainSceneType();
				
				if (sceneType == 1) { // 切换线路主线到主界面
					if (mainObject == null)
						mainObject = MyApp.getInstance().getMainTourData("changeAllSpotCamera");
				} else {
					mainObject = MyApp.getInstance().getMainTourData("changeAllSpotCamera1");
				}
			}

		}

		if (mainObject != null) {
			changeAllSpotCamera(mainObject.getTourId());
		}
	}
	
	@Override
	public void startLineAnimateForApp() {
		// A spot index of -1 means the animation has no current spot, so it starts from the
		// beginning; otherwise it continues through startForApp2.
		if (mMapLineAnim.getSpotIndex() == -1) {
			mMapLineAnim.startForApp();
		} else {
			mMapLineAnim.startForApp2();
		}
	}
	
	@Override
	public void autoAnimateStop() {
		mMapLineAnim.autoAnimateStop();
	}
	
	/**
	 * Maps control codes 100 to 106 to the abstract camera methods. Any other code does nothing.
	 * The idle Handler always uses 104, the user-location view.
	 */
	protected void initMap(int controlType) {
		switch (controlType) {
		
		case 100: //切换控制界面上的全城
			changeAllSpotCamera();
			break;
		case 101://定位到最后一个
			changeLastCoordCamera();
			break;
		case 102://初始化路线当前省距离
			chnageRouteLineCamera();
			break;
		case 103:
			changeAllFootCamera();
			break;
		case 104:
			Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
			changeMyLocationCamera();
			break;
		case 105:
			changeCustomSpotTypeCamera();
			break;
		case 106:
			changeAutoPlayTypeCamera();
			break;
		}
	}

	/**
	 * Timer threads must not touch the map, so the task only posts message 1 and the Handler does
	 * the work on its looper thread.
	 */
	TimerTask task = new TimerTask() {
	    public void run() {
	    	Message message = new Message();      
	        message.what = 1;      
	        handler.sendMessage(message);      
	    } 
	};

	/**
	 * The audio path and id are recorded before playback starts, so onSpeakStop can recognise when
	 * this item finishes. The broadcast then tells the web interface which tour id is
	 * auto-playing.
	 */
	public void startSpotPlay(ITourData mainObject) {
		if(mainObject == null)
			return;
		
		currentPlayPath = mainObject.getAudioPath();
		currentPlayId = mainObject.getTourId();
		MyApp.getInstance().getTtsService().chooseStartPlay(mainObject, 0.0F, 0);//自动播放景点;

		Intent intent = new Intent("WEB_INTERFACE_EVNET");
		intent.putExtra("WEBINFTERFACE_TYPE", TourWebAppInterface.ACTION_TYPE_APP_AUTO_PLAY);
		intent.putExtra("APP_AUTO_PLAY_TAG", mainObject.getTourId());	
		MyApp.getInstance().sendBroadcast(intent);
	}
	
	public long currentPlayId = -1;// 当前播放的语音id
	public String currentPlayPath = "";// 当前播放语音path
	public boolean isPlayRoute = false;// 是否播放路线
	/**
	 * 播放完成一个线路动画后，开启下一个动画
	 * 
	 */
	public  void delayedRun(){
		int index = mMapLineAnim.getStopIndex();	
		GeoCoordinate ltln = mMapLineAnim.getCoord(index);
		if(ltln != null){					
			if(ltln.getTag() instanceof SpotPlace)
				return;	
			
			TraceAction ta = (TraceAction) ltln.getTag();
			if(ta != null && ta.getTimeStamp() == currentPlayId){
				mMapLineAnim.startLineAnimate();
			}				
		}
	}
	
	
	/**
	 * Only the first call on an empty list takes effect; each coordinate is passed through
	 * autoConvertCoord. Later calls are ignored until clear() empties the list.
	 */
	public void setRouteCoordList(List<GeoCoordinate> routeCoordList) {
		if(routeAppCoordList.size() > 0) {
			return; //已经设置了进来
		}
			
		for (int i = 0; i < routeCoordList.size(); i++) {
			GeoCoordinate t = routeCoordList.get(i);
			GeoCoordinate n = GeoCoordinate.autoConvertCoord(t.getLatitude(), t.getLongitude());
			routeAppCoordList.add(n);
		}
	}
	
	public List<GeoCoordinate> getRouteCoordList() {
		return routeAppCoordList;
	}
	
	/**
	 * Stays null until setRoutArea is called; setRouteAppParam does nothing while it is null.
	 */
	Rect rectRouteArea = null; //路书的可视区域

	public Rect getRoutArea() {
		return rectRouteArea;
	}
	
	public void setRoutArea(Rect rect) {
		rectRouteArea = rect;
	}
	
	/**
	 * Zoom thresholds used by getSpotList. They stay at -1 until setRouteAppParam computes them
	 * once.
	 */
	float zoomSingle = -1;
	float zoomHalfAll = -1;
	float zoomFullAll = -1;

	/**
	 * 获取 固定比例的地图层级
	 * @return
	 */
	public  float getTargetZoom(GeoCoordinate swCoord,GeoCoordinate neCoord,
			GeoCoordinate actionSW,GeoCoordinate actionNE,
			float zoomNow) {
		Rect rect;
		rect = TourDataTool.getObjectarea(actionSW.getLatitude(),
				actionNE.getLatitude(), actionSW.getLongitude(),
				actionNE.getLongitude());

		double width;
		double height;

		Rect objectRect = TourDataTool.getObjectarea(swCoord.getLatitude(),
				neCoord.getLatitude(), swCoord
						.getLongitude(), neCoord.getLongitude());
		width = rect.width();
		height = rect.height();
		
		MyApp.saveLog("getTargetZoom width height =" + rect.width() + " " + rect.height(), "getTargetZoom.log");
		MyApp.saveLog("getTargetZoom zoomNow=" + zoomNow, "getTargetZoom.log");
		
		double dLength;
		double dLengthZoom;
		
		if(objectRect.width() > objectRect.height()) {
			dLength = objectRect.width();
			dLengthZoom = width;
		}
		else {
			dLength = objectRect.height();
			dLengthZoom = height;
		}
		
	
		float x = (float) (Math.log(2 * dLength / dLengthZoom) / Math.log(2));
		float zoomSingle = zoomNow - x; 
			
			

		MyApp.saveLog("getTargetZoom dLength=" + dLength, "getTargetZoom.log");
		MyApp.saveLog("getTargetZoom dLengthZoom=" + dLengthZoom, "getTargetZoom.log");			
		MyApp.saveLog("getTargetZoom x=" + x, "getTargetZoom.log");
		MyApp.saveLog("getTargetZoom zoomSingle=" + zoomSingle, "getTargetZoom.log");		

		
		return zoomSingle;
	}

	/**
	 * 设置路线适配地图的一些参数
	 * @param swCoord
	 * @param neCoord
	 * @param zoomNow
	 */
	public  void setRouteAppParam(GeoCoordinate swCoord,GeoCoordinate neCoord, float zoomNow) {
		if(zoomSingle > 0)
			return; //以前完成过了一次
		
		if(rectRouteArea == null)
			return;
		
		
		Rect rect;
		rect = TourDataTool.getObjectarea(swCoord.getLatitude(),
				neCoord.getLatitude(), swCoord
						.getLongitude(), neCoord.getLongitude());

		double width;
		double height;

		width = rect.width();
		height = rect.height();
		
		MyApp.saveLog("setRouteAppParam width height =" + rect.width() + " " + rect.height(), "drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam zoom=" + zoomNow, "drawRouteAppLine.log");
		
		double dLength;
		double dLengthZoom;
		
		if(rectRouteArea.width() > rectRouteArea.height()) {
			dLength = rectRouteArea.width();
			dLengthZoom = width;
		}
		else {
			dLength = rectRouteArea.height();
			dLengthZoom = height;
		}
		
	
		float x = (float) (Math.log(2 * dLength / dLengthZoom) / Math.log(2));
		this.zoomSingle = zoomNow - x; 
			
			

		MyApp.saveLog("setRouteAppParam dLength=" + dLength, "drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam dLengthZoom=" + dLengthZoom, "drawRouteAppLine.log");			
		MyApp.saveLog("setRouteAppParam x=" + x, "drawRouteAppLine.log");
		MyApp.saveLog("setRouteAppParam zoomSingle=" + zoomSingle, "drawRouteAppLine.log");		

		// The factors 2, 0.5 and 0.2 give increasing thresholds for any positive ratio. For
		// example, with dLength/dLengthZoom = 4 and zoomNow 10: log2(8) = 3 gives zoomSingle 7,
		// log2(2) = 1 gives zoomHalfAll 9, and log2(0.8) ≈ -0.32 gives zoomFullAll ≈ 10.32.
		x = (float) (Math.log(0.5 * dLength / dLengthZoom) / Math.log(2));
		this.zoomHalfAll = zoomNow - x; 
		
		MyApp.saveLog("setRouteAppParam zoomHalfAll=" + zoomHalfAll, "drawRouteAppLine.log");		

		x = (float)(Math.log(0.2 * dLength / dLengthZoom) / Math.log(2));
		this.zoomFullAll = zoomNow - x; 
		
		MyApp.saveLog("setRouteAppParam zoomFullAll=" + zoomFullAll, "drawRouteAppLine.log");
	}
	
	List<ITourData> cityListStartEnd = new ArrayList<ITourData>();
	List<ITourData> cityList = new ArrayList<ITourData>();
	List<ITourData>spotsList = new ArrayList<ITourData>();
	
	
	/**
	 * Loads the city and spot lists once, the first time cityList is empty, and only when the main
	 * tour data has type 13. The spot list keeps every entry whose tour type is not 0. If the main
	 * data is of another type, the lists stay empty and the load is retried on every call.
	 */
	public SparseArray<GeoCoordinate> getSpotList(float zoomNow) {		
		List<ITourData> tourList = new ArrayList<ITourData>();
				
		if(cityList.size() == 0) {
			ITourData mainTd = MyApp.getInstance().getMainTourData("autoScenePlayMode");
			if(mainTd == null)
				MyApp.saveLogAbsolute("getSpotList main null", "UncaughtExceptionHandler.txt");
			
			mainObject = mainTd;
			
			if (mainObject != null && mainObject.getTourType() == 13) {
				RouteDataObject tdObject = (RouteDataObject) mainTd;
				cityList.addAll(tdObject.getAllCityList());
				cityListStartEnd.addAll(tdObject.getStartEndCities());
				
				spotsList.clear();
				List<ITourData> tdListAll = tdObject.getAllITourData();
                
				for(int i=0; i<tdListAll.size(); ++i ) {
					ITourData td = tdListAll.get(i);
					if ( td.getTourType() != 0 ) 
					    spotsList.add(td);
				}
			}
		}
		
		MyApp.saveLog("changeMarkerSatus cityList.size()=" + cityList.size() , "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus spotsList.size()=" + spotsList.size() , "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus zoomSingle=" + zoomSingle , "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus zoomHalfAll=" + zoomHalfAll , "changeMarkerSatus.log");
		MyApp.saveLog("changeMarkerSatus zoomFullAll=" + zoomFullAll , "changeMarkerSatus.log");

		// Below zoomSingle only the start and end cities are shown, and below zoomHalfAll all
		// cities are shown. At any higher zoom, cities and spots are shown. While the thresholds
		// are still -1, any positive zoom falls through to cities plus spots.
		if(zoomNow < zoomSingle) {
			tourList.addAll(cityListStartEnd); 
		} else if(zoomNow < zoomHalfAll) {
			tourList.addAll(cityList); 
		} else if(zoomNow < zoomFullAll) {
			tourList.addAll(cityList); 
			tourList.addAll(spotsList); //景点 
		} else {
			tourList.addAll(cityList); 
			tourList.addAll(spotsList); //所有的景点
		}			
		
		// Keyed by tour id, so a later entry with the same id replaces an earlier one. Null
		// entries are logged and skipped.
		SparseArray<GeoCoordinate> markerMap = new SparseArray<GeoCoordinate>();
		int size1 = tourList.size();
		
		for(int i=0;i<size1;i++){
			ITourData ti = tourList.get(i);
			if(ti == null)
				MyApp.saveLog("AbstractMapLayout getSpotList td null", "UncaughtExceptionHandler.txt");
			else
			    markerMap.put(ti.getTourId(), ti.getGeoCoordinate());
		}
				
       return markerMap;		
	}	
		
	ITourData mainObject = null;


	final Handler handler = new Handler() {  
        @Override  
        public void handleMessage(android.os.Message msg) {  
	            switch (msg.what) {
	            case 1:
	                long aftTime = System.currentTimeMillis();
	            	long disTimer = aftTime - lastClickTimer;
	            	// When the threshold is passed, lastClickTimer is reset first, so the next
	            	// check needs another full interval even when no move happens.
	            	if (disTimer > ResetMapTimer) {
	            		lastClickTimer = aftTime;
	            		
	            		if(GlobalParam.getCurrentAppType() == 1) {
	            			
	            			if(GlobalParam.getInstance().isInActiveArea()) {
	            			    changePoint(104);
		            		    // This must come after changePoint, because changePoint calls
		            		    // resetMapTimer, which sets 20,000 ms. The shorter 6 s value is
		            		    // what is left afterwards.
		            		    ResetMapTimer = 6000;
	            			}
		            		
	            		}
	            		else {
	            			ITourData mainTd = MyApp.getInstance().getMainTourData("AbstractMapLayout handler");
		            		if (mainTd != null
		            				&& (mainTd.getId() != TourDataTool.getLastSelectedSpotId()
		            				|| mainTd.getTourType() != TourDataTool.getLastSelectedSpotType())) {
		            			// 当前选择对象与当前城市不同，不自动移到用户位置。。
		            			Log.e("HHEE", " 当前选择对象与当前城市不同，不自动移到用户位置。。");
		            			// This return also skips super.handleMessage; the map stays where
		            			// the user put it while another object than the main one is
		            			// selected.
		            			return;
		            		}
		            		changePoint(104);
	            		}


   
	            	}

	            	break;  
	            }  
	            super.handleMessage(msg);  
        }  
	};  

	/**
	 * 只针对 绘制路线用的回调
	 */
	@Override
	public void onSpeakStop() {		
		if (MyApp.getInstance().getTtsService().getCurrentPlayType() != 2) {
			ITourData tour = MyApp.getInstance().getTtsService().getTourData();
			if (tour != null && tour.getTourId() == currentPlayId) {
				currentPlayPath = "";
				currentPlayId = -1;
				mMapLineAnim.startLineAnimate();
			}	
		} else {
			if (RingPlayer.getShareRingPlayer().currentPlayPath
					.equalsIgnoreCase(currentPlayPath)) {
				currentPlayPath = "";
				currentPlayId = -1;
				if(mMapLineAnim != null){
					mMapLineAnim.startLineAnimate();
				}
			}
		}
		
		ITourData tourData = AudioPlayBase.getLastPlayTourData();
		if(tourData != null){
			audioStop(tourData.getTourId());
		}
	}
	
	@Override
	public void onSpeakStart(int startType) {
		ITourData tourData = AudioPlayBase.getLastPlayTourData();
		if(tourData != null){
			autoPlayChange(tourData.getTourId());
		}
	}
	
	
	@Override
	public void onSpeakProgress(AudioProcessInfo info) {
		
	}

	@Override
	public void onSpeakError() {
		
	}

	@Override
	public void onSpeakPause() {
		clearSelectMarker();	
	}

	@Override
	public void onSpeakResumed() {
		ITourData tourData = AudioPlayBase.getLastPlayTourData();
		if(tourData != null){
			autoPlayChange(tourData.getTourId());
		}
	}
	
	//足迹
	public void footLineChange() {
		if(mapTraceLineList != null){
			int size = mapTraceLineList.size();
			for(int i=0;i<size;i++){
								
				if(mapTraceLineList.get(i) != null){
					
					//根据标志 判断是显示还是隐藏足迹
					if(GuideManager.getInstance().getShowFootLine()) {
						mapTraceLineList.get(i).show();
						changeAllFootCamera();
					}						
					else 
						mapTraceLineList.get(i).hide();
					}
			}
		}
	}
	
	/*
	 * 计算对象的适合展示的地图层级，当前仅针对城市，和景点
	 */
	
	public float calcZoom(ITourData td){ //计算 适合城市，poi等非足迹，线路等的 最大地图层级
		if(td == null)
			return -1;	
		return td.getMaxZoom();
	}
	
	/**
	 * Returns early if either value is -1. A cached zoom other than -1 is kept as is. Otherwise
	 * the parent is loaded asynchronously and its zoom is computed without redrawing; a load
	 * failure is ignored.
	 */
	public  void checkParentDataZoom(int parentId,int parentType) {
		if(parentId == -1 || parentType == -1)
			return;
		
		int id = TourDataTool.getTourDataId(parentType, parentId);			
		double startZoom = MapZoomCache.getInstance().getZoom(id);
		if(startZoom == -1) {//没有缓存
			TourDataTool.loadCompleteTourDataForId(parentId, parentType,  new TourDataTool.onTourDataLoadListener() {
				
				@Override
				public void Success(ITourData td) {
					compTourDataZoom(td,false);
				}
				
				@Override
				public void Failure() {
					
				}
			});
		} 
	}
	
	public void compTourDataZoom(ITourData td) { //根据对象 展示实体建 同时缓存展示实体
		compTourDataZoom(td,true);
	}
	
	/**
	 * Two specific ids get fixed zooms of 5.5 and 9.5. Other objects use getMaxZoom, with values
	 * up to 3.31 raised to 3.34 and values at or above 18.4 capped at 18.4. For example, 20
	 * becomes 18.4 and 2 becomes 3.34. The result is stored in GlobalParam, and the scene is
	 * redrawn only when reDraw is true.
	 */
	public void compTourDataZoom(ITourData td,boolean reDraw) { 
		if(td == null)
			return;

		int id = td.getTourId();
		
		double defZoom = 18.4f;
		double tempZoom = -1;
        
        if (id == 8666) {
            defZoom = 5.5;
        }
        else if( id  == 10001 ) {
        	defZoom = 9.5;
        }
        else
        {
			tempZoom = calcZoom(td);
			
			if (tempZoom <= 3.31f) {
				tempZoom = 3.34f;
			}
			
			if (tempZoom >= 18.4f) {
				tempZoom = 18.4f;
			}
			defZoom = tempZoom;
        }
        
		if(defZoom != -1) {	
			GlobalParam.resetTourDataMaxZoom(defZoom, id);
			if( reDraw )
			     mapAction.sceneMapFull(id);
		}	
	}

	
	@Override
	public void initLatlng(double latitude,double longitude, int useType) {
		
	}	
	
	@Override
	public void audioStop() {	
	}
	
	@Override
	public void setMyAngle(float angle) {
		
	}
	
	@Override
	public void changeSpotPoint(String switchPlayPath) {
		
	}
	
	@Override
	public void changeTracePoint(String switchPlayPath) {
		
	}
	
	@Override
	public void autoPlayChange(int tourDataId) {
	}
	
	@Override
	public void audioStop(int tourDataId) {
	}
	
	@Override
	public void getLastMapParam() {
	}
	
	@Override
	public void getMapCenter() {

	}
	
	@Override
	public void selectPoi(int poiId) {
	}
	
	
	@Override
	public void resetTourLineForApp(boolean appStartPlay) {
	}
	
	@Override
	public void addTracePointObjectWithApp(TracePoint point) {

	}
	
	/**
	 * Subclasses may override this to draw a solid line instead of a dotted one.
	 */
	protected boolean isDrawDottedLine() {
		return true;
	}
	
	@Override
	public void spotTypeChange() {
		
	}

	/**
	 * Fill and stroke use the same blue set in the constructor, with alpha 20 for the fill and 100
	 * for the stroke, so the fill stays much lighter than its outline.
	 */
	protected int mFillColor ;
	
	protected int mStrokeColor ;
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
		
	}
	
	
	
	public void saveCfgFile() {
		
	}
	
	public void refreshSelectmarker(Object dif) {
	}
	
	public void reloadMarker(ITourData td) {
	}

	/**
	 * The map-specific subclass provides drawing, camera moves and marker handling; initMap,
	 * footLineChange and the audio callbacks above call into these methods.
	 */
	public abstract void clearRouteLine();
	
	public abstract void clearMapLineAnim();

	public abstract void drawRouteLine();
	
	public abstract void clearRouteAppLine() ;
	
	public abstract void drawRouteAppLine();
	
	public abstract void clearAllTraceLine();
	
	public abstract void mapFixedZoom();
	
	public abstract void mapFixedZoom(double d, double e);
	
	public abstract void changeLastCoordCamera();
	
	public abstract void chnageRouteLineCamera();
	
	public abstract void changeAllFootCamera();
	
	public abstract void changeMyLocationCamera();
	
	public abstract void hideNotRouteLineMarker();
	
	public abstract void changeCustomSpotTypeCamera();
	
	public abstract void changeAllSpotCamera(int tourDataId);
	
	public abstract void changeAutoPlayTypeCamera();
	
	public abstract void mapLineAnimStart(GeoCoordinate ltln);
	
	public abstract void mapLineChangePoint(GeoCoordinate mapLineAnimCoord);
	
	public abstract void initMaplineAnim(int spotId);	
	
	public abstract void startTraceLine();
	
	public abstract void changeMarkerSatus();
	
	public abstract void clearSelectMarker();
	
	public abstract void moveSelectMarker();
}
