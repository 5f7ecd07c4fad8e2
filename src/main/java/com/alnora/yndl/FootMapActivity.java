/*
 * Displays a recorded trace line on a map and runs a play/pause and previous/next control over its
 * animated walk-through. onCreate reads the line's type and key from the intent extras and looks
 * up the line. It then chooses Gaode (AMap) or Google Maps by whether a rough position lies inside
 * China, and inflates the matching layout. onResume schedules a delayed creation of the map
 * layout, which supplies the point indices the buttons step through. The layout reports animation
 * progress back through footAnimEvent, which updates the shared currentFootIndex and the button
 * states on the UI thread.
 */
package com.alnora.yndl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.map.AbstractMapLayout;
import com.alnora.yndl.map.GaodeMapLayout;
import com.alnora.yndl.map.GoogleMapLayout;
import com.alnora.yndl.map.IMapAction;
import com.alnora.yndl.map.MySupportMapFragment;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.google.android.gms.maps.GoogleMap;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FootMapActivity extends  BaseFragmentActivity implements IMapAction, 
		RingPlayer.OnStateChangedListener {

	String TAG = "FootMapActivity";
	ImageView forplay;
	ImageView forplay_last;
	ImageView forplay_next;
	/**
	 * True while the line animation is playing; btnPlayEvent flips it on each press.
	 */
	boolean animalopen = false;
	/**
	 * Point the animation is currently at, compared against currentFootIndexList to decide which
	 * step buttons are enabled.
	 */
	int currentFootIndex = 0;
	/**
	 * Point indices taken from the layout's line animation and replaced on each delayed map init;
	 * footIndexChangeEvent uses its first and last entries as the stepping bounds.
	 */
	ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
	String topname;
	ImageButton menu_close;
	/**
	 * Set only on the Google Maps path of checkIsChina.
	 */
	MySupportMapFragment mMySupportMapFragment = null;
	
	/**
	 * Fixed once in onCreate; decides which map layout DelayedInitMap builds.
	 */
	private boolean isChina;
	private AMap aMap;
	private GoogleMap gMap;
	private com.amap.api.maps.MapView mapView;
	private AbstractMapLayout mapLayout;
	
	//用来获取TraceLine的参数
	private int type = 0;
	private String lineMd5 = "";
	
	/**
	 * Stays null when there are no extras or the collection has no matching line; most
	 * line-dependent calls check for this.
	 */
	private TraceLine currentTraceLine = null;
	List<TraceAction> actionList = null;
	
	
	/**
	 * Only the route-animation-finished event type is recognised, and it is only logged; a missing
	 * type extra defaults to 1.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();

            if (action.equals("WEB_INTERFACE_EVNET"))
            {
            	int eventType = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
            	if (eventType == TourWebAppInterface.ACTION_TYPE_APP_ROUTE_ANIM_FINISH)
            	{
            		Log.e("test","路线动画播放结束事件");
            	}
            }		
        }
    };
	

	
	/*检查是否是国内*/
	private boolean checkIsChina(Bundle savedInstanceState)
	{
		// A rough coordinate within 0.01 of zero on either axis is treated as unknown, as is any
		// position in debug mode; the first spot place's tour coordinates replace it when the list
		// is non-empty. For example, a rough position of (0.005, 116.4) fails the check on
		// latitude, so the first spot is used. The method also inflates the content view, so it
		// has to run before initView looks up any views.
		GlobalParam param = GlobalParam.getInstance();
		
		double currentMapRoughLat = param.getLocationRough()
				.getLatitude();
		double currentMapRoughLng = param.getLocationRough()
				.getLongitude();
		
		if (Math.abs(currentMapRoughLat) < 0.01 || Math.abs(currentMapRoughLng) < 0.01 || DefinitionAdv.getDebugStatus() ) {
			ArrayList<SpotPlace> places = GlobalParam.getInstance().getSpotPlaces(0);
			if (places.size() > 0) {
				currentMapRoughLat = places.get(0).getTourLat();
				currentMapRoughLng = places.get(0).getTourLng();
			}
		}
		
		// AMap's MapView needs the activity lifecycle forwarded to it, starting with onCreate here
		// and continuing in onResume, onPause and onDestroy.
		if (Rectangle.IsInsideChina(new GeoCoordinate(currentMapRoughLat, currentMapRoughLng))) 
		{
			setContentView(R.layout.foot_map_amap);
			mapView = (MapView) findViewById(R.id.amap);
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();

			aMap.setMapType(1);
			com.amap.api.maps.UiSettings mUiSettings = aMap.getUiSettings();
			mUiSettings.setAllGesturesEnabled(true);
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setRotateGesturesEnabled(true);
			mUiSettings.setZoomControlsEnabled(false);
			
			return true;
		}else
		{
			// The Google map comes from a support fragment declared in the inflated layout, so it
			// needs no lifecycle forwarding here.
			setContentView(R.layout.foot_map_gmap);
			mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
			gMap = mMySupportMapFragment.getMap();
            com.google.android.gms.maps.UiSettings mUiSettings= gMap.getUiSettings();
            mUiSettings.setAllGesturesEnabled(true);
            mUiSettings.setCompassEnabled(true);
            mUiSettings.setMyLocationButtonEnabled(false);
            mUiSettings.setRotateGesturesEnabled(true);
            mUiSettings.setZoomControlsEnabled(false);
			
			return false;
		}
		
		
	}


	
	
	
	/**
	 * The order matters: the extras give the trace line, checkIsChina sets the content view, and
	 * only then can initView bind views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerBoradcastReceiver();
		
		//读取type跟lineMd5参数
		Bundle bundle = this.getIntent().getExtras();
		
		// Without extras, type and lineMd5 keep their defaults and currentTraceLine stays null.
		if (bundle != null)
		{
			this.type = bundle.getInt("type");
			this.lineMd5 = bundle.getString("linename");
			currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);
			if (currentTraceLine != null)
				topname = currentTraceLine.getLineTitle();
		}

      //检查是否在国内
      isChina = this.checkIsChina(savedInstanceState);
      
      //初始化页面
      initView();
	}
	
	
	/**
	 * The step buttons are shown only when at least two points exist. Previous is disabled at or
	 * before the first listed index, and next is disabled at or after the last. With a list of
	 * [0,5,9], index 5 enables both buttons, while index 9 disables next.
	 */
	private void footIndexChangeEvent() 
	{
		if (currentFootIndexList.size() < 2)
		{
			forplay_last.setVisibility(View.GONE);
			forplay_next.setVisibility(View.GONE);
			return;
		} else {
			forplay_last.setVisibility(View.VISIBLE);
			forplay_next.setVisibility(View.VISIBLE);
		}

		if (currentFootIndexList.get(0) >= currentFootIndex) {
			forplay_last.setEnabled(false);
			forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		} else {
			forplay_last.setEnabled(true);
			forplay_last.setBackgroundResource(R.drawable.re_last);
		}

		if (currentFootIndexList.get(currentFootIndexList.size()-1) <= currentFootIndex) {
			forplay_next.setEnabled(false);
			forplay_next.setBackgroundResource(R.drawable.re_next_disable);
		} else {
			forplay_next.setEnabled(true);
			forplay_next.setBackgroundResource(R.drawable.re_next);
		}
	}
	
	//切换播放/暂停状态
	private void btnPlayEvent()
	{
		// Both step buttons are disabled first; footIndexChangeEvent re-enables them once the
		// layout reports a new point.
		banBtnStatus();
		
		// The pause path stops the animation, shows the play icon and pauses TTS speech.
		if ( animalopen ) {
			animalopen = false;
			
			if (mapLayout != null)
				mapLayout.autoAnimateStop();
			
			forplay.setBackgroundResource(R.drawable.re_play);
			MyApp.getInstance().getTtsService().pauseSpeak();
		} else {
				// The play path starts the animation and moves currentFootIndex forward through
				// playNextSpot.
				animalopen = true;
				
				if (mapLayout != null)
					mapLayout.startLineAnimateForApp();
				
				playNextSpot();
				
				forplay.setBackgroundResource(R.drawable.re_pause);
		}
		
	}
	/**
	 * play next point
	 */
	private void playNextSpot() 
	{
		// Takes the first listed index greater than currentFootIndex, or 0 if there is none. With
		// [0,5,9], index 5 gives 9 and index 9 gives 0.
		int currentindextemp = 0;
		for (int i=0;i < currentFootIndexList.size(); i++)
		{
			if (currentFootIndexList.get(i) > currentFootIndex)
			{
				currentindextemp = currentFootIndexList.get(i);
				break;
			}
		}
		
		changePointPlay(currentFootIndex,currentindextemp);
	}
	
	/**
	 * 直接设置跳转的点
	 * @param nextSpotIndex
	 */
	private void changePointPlay(int currentFootIndextemp,int nextSpotIndex) 
	{
		// The TTS pause is posted to the calling thread's looper and runs 400 ms later.
		currentFootIndex = nextSpotIndex;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MyApp.getInstance().getTtsService().pauseSpeak();
			}
		}, 400);
		
  	  	banBtnStatus();
	}
	/**
	 *  禁用上一个/下一个按钮
	 */
	private void banBtnStatus() 
	{
 	  	// Called before each play, step and resume action; only footIndexChangeEvent turns the
 	  	// buttons back on.
 	  	forplay_last.setEnabled(false);
		forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		
 	  	forplay_next.setEnabled(false);
		forplay_next.setBackgroundResource(R.drawable.re_next_disable);
 	  	
	}
	
	/**
	 * 初始化页面
	 */
	public void initView()
	{
		// The step listeners delegate to the layout's line animation. The layout stays null until
		// DelayedInitMap runs, which is why they check it first.
		forplay = (ImageView)findViewById(R.id.forplay);
		forplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPlayEvent();
			}
		});
		
		forplay_next = (ImageView)findViewById(R.id.forplay_next);
		forplay_next.setEnabled(false);
		forplay_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				banBtnStatus();
  	  			if (mapLayout != null)
  	  				mapLayout.mMapLineAnim.jumpToNextForApp();
			}
		});
		forplay_last = (ImageView)findViewById(R.id.forplay_last);
		forplay_last.setEnabled(false);
		forplay_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				banBtnStatus();
  	  			if (mapLayout != null)
  	  				mapLayout.mMapLineAnim.jumpToLastForApp();
			}
		});
		menu_close = (ImageButton)findViewById(R.id.menu_close);
		menu_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The line's distance is reset for every type except 1.
		if (type != 1 && currentTraceLine != null)
			currentTraceLine.resetLineDist();
	}

	@Override
	protected void onResume() {
		// The RingPlayer listener added here is removed in onPause, so the two calls stay paired
		// across each resume/pause cycle.
		super.onResume();
        MobclickAgent.onResume(this);
        if (mapView != null)
        	mapView.onResume();
        RingPlayer.getShareRingPlayer().addListenerSelf(this);
        banBtnStatus();
        DelayedInitMap();
	}

	/**
	 * After 300 ms, the layout is built once and then kept across resumes. The index list and
	 * currentFootIndex, however, are reloaded on every resume, so stepping restarts at 0.
	 */
	private void DelayedInitMap()
	{
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				
				if (mapLayout == null)
				{
					if (isChina)
						mapLayout = new GaodeMapLayout(aMap, FootMapActivity.this);
					else
						mapLayout = new GoogleMapLayout(gMap, FootMapActivity.this);
				}
				
		            if (mapLayout != null)
		            {
		            	currentFootIndexList.clear();
		            	currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
		            	currentFootIndex = 0;
		            }
				
			}
		}, 300);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        if (mapView != null)
        	mapView.onPause();
        // Audio is stopped only in play mode 0; in other modes it continues after the screen
        // pauses.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
			//直接停止音频播放
			RingPlayer.getShareRingPlayer().stopPlayback("FootMapActivity onPause()");
		}
		
		RingPlayer.getShareRingPlayer().removeListenerSelf(this);
	}

	public void registerBoradcastReceiver(){  
	     IntentFilter myIntentFilter = new IntentFilter();  
	     myIntentFilter.addAction("WEB_INTERFACE_EVNET");  
	     //注册广播        
	     registerReceiver(mBroadcastReceiver, myIntentFilter);  
	} 

	@Override
	protected void onDestroy() {
		// Unregistering happens inside a try block, so a failure is only printed and the remaining
		// cleanup still runs: manual TTS playback is cleared, the layout is cleared and the
		// MapView is destroyed.
		super.onDestroy();
		if (mBroadcastReceiver != null)
		try {
			unregisterReceiver(mBroadcastReceiver);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		
		MyApp.getInstance().getTtsService().clearManualPlay();

		if (mapLayout!=null)
			mapLayout.clear();

		if (mapView != null)
			mapView.onDestroy();
	}
	
	/**
	 * Falls back to an object with an empty "Info" array when no line was found;
	 * getCurrentFootJson does the same with the line's second JSON form.
	 */
	public String getCurrentFootLineJson()
	{
		if (currentTraceLine!=null)
			return currentTraceLine.getFootLineJson();
		return "{\"Info\":[]}";
	}
	
	public String getCurrentFootJson()
	{
		if (currentTraceLine!=null)
			return currentTraceLine.getFootLineJson2();
		return "{\"Info\":[]}";
	}
	
	@Override
	public void onOnlinePlayStart(String message) {

	}

	@Override
	public void onOnlinePlayStop() {
		audioStopPlay();
	}

	@Override
	public void onPauseEvent(String message, float progress) {

	}

	@Override
	public void onError(int e) {

	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate center,
			GeoCoordinate alternate) {

	}

	@Override
	public void markerClick(Object marker) {

		if (marker == null)
			return;
	}

	@Override
	public void mapOnClick() {

	}

	@Override
	public void mapOnLongClick() {

	}

	@Override
	public void sendMapParam(float zoom, double lat, double lng) {

	}

	@Override
	public void sendMapCenter(double lat, double lng) {

	}

	@Override
	public int getSelectSpotId() {
		return -1;
	}


	private void audioStopPlay() {
	}

	@Override
	public int getInitMapType() {
		return 103;
	}

	@Override
	public List<Integer> getCurrentRouteList() {
		return null;
	}

	@Override
	public List<GeoCoordinate> getCurrentRouteListNew() {
		return null;
	}
	
	@Override
	public boolean isShowMarkerLabel() {
		return false;
	}

	@Override
	public boolean isMarkerClick() {
		return true;
	}

	@Override
	public boolean isLineAnimate() {
		return false;
	}
	@Override
	public boolean isSnapsshot() {
		return false;
	}
	@Override
	public boolean isDrawTourLine() {
		return false;
	}
	@Override
	public boolean isShowSpot() {
		return false;
	}

	@Override
	public void sceneMapFull(int index) {
	}

	@Override
	public GeoCoordinate getLastCoord() {
		return null;
	}
	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}
	@Override
	public int getTemplateType() {
		return 3;
	}

	@Override
	public float getMapZoom() {
		// The map opens at a fixed zoom of 19.
		return 19.0F;
	}

	@Override
	public String getCacheParam() {

		return null;
	}

	/**
	 * Returns the line loaded in onCreate, which may be null.
	 */
	@Override
	public TraceLine getTraceLine() {
		return this.currentTraceLine;
	}

	@Override
	public void footAnimEvent(int foottype) {
		footAnimEvent_Action(foottype);
	}
	
	/**
	 * Events can arrive off the UI thread, so all view work is posted through runOnUiThread.
	 */
	public void footAnimEvent_Action(int foottype) {
		
		switch (foottype) {
		// Type 1: disables both step buttons.
		case 1:
			runOnUiThread(new Runnable() {
	        public void run() {
	      	  	banBtnStatus();
	        }
			});		
			break;
		// Type 2: reads the animation's current spot index into currentFootIndex and then
		// refreshes the step buttons.
		case 2:
			currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
			runOnUiThread(new Runnable() {
				public void run() {
				footIndexChangeEvent();
				}
			});		
			break;
		// Type 3: forces animalopen to true before toggling, so btnPlayEvent always takes the
		// pause path. The animation stops, the play icon returns and TTS is paused.
		case 3:
			runOnUiThread(new Runnable() {
				public void run() {
					animalopen = true;
				 	banBtnStatus();
				 	btnPlayEvent();
				}
			});	
			break;
		default:
			break;
			
		}
	}
}
