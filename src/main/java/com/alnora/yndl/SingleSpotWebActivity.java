/*
 * Shows one tour spot on an AMap or a Google map, chosen by GlobalParam's check of whether the
 * user is in China, with a pull-down curtain panel above it that holds the spot name, an audio
 * progress ring, a text brief and an image pager. onCreate must run checkIsChina before any view
 * lookup, because that call picks and inflates the layout. onResume builds the AbstractMapLayout
 * 400 ms later, and until then every map action guarded by a null check is skipped. Broadcasts
 * from TourWebAppInterface and RingPlayer callbacks are turned into Handler messages or panel
 * updates, and these drive autoplay and stop on the map layout. The IMapAction methods mostly
 * return fixed values that set up the map, such as zoom 19 and the selected spot id.
 */
package com.alnora.yndl;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.alnora.yndl.ForJson.SpotIndexForTypeSeriable;
import com.alnora.yndl.ForJson.SpotTypeClass;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.curtain.CustomView;
import com.alnora.yndl.curtain.MoveTextView;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.AudioUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.map.AbstractMapLayout;
import com.alnora.yndl.map.GaodeMapLayout;
import com.alnora.yndl.map.GoogleMapLayout;
import com.alnora.yndl.map.IMapAction;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.HomeDisplayFragment;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPagerAdapter;
import com.alnora.yndl.rangeprogress.TasksCompletedView;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.ui.StatusBarTint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as a RingPlayer listener, which gets play start and stop events, and as the IMapAction
 * host that the map layout asks for its settings.
 */
public class SingleSpotWebActivity extends BaseFragmentActivity implements
		RingPlayer.OnStateChangedListener,IMapAction {
	private String TAG = "SingleSpotWebActivity";
	int view_width;
	private boolean isChina=false;
	String url;
	String rooturl;
	private AMap aMap;
	private GoogleMap gMap;
	int view_widthss;
	TextView tx[];
	ImageView ib[];
	/**
	 * Tour id of the spot to centre on, taken from the intent extra "id"; -1 means none, and
	 * getLastCoord then returns null.
	 */
	int searchId = -1;
	Boolean choiceall = false;
	/**
	 * Filled in onCreate from GlobalParam's spot list 0 and turned into JSON by getSpotInfos.
	 */
	ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
	private int tag = 1;
	SpotPlace mSpotPlace;
	private AbstractMapLayout mapLayout;
	/**
	 * Set from the APP_AUTO_PLAY_TAG extra by mBroadcastReceiver and read when the handler
	 * processes message 1006, so the value travels between threads through the message queue.
	 */
	private int currentPlayId = -1;
	private int curPos = -1;
	private MapView mapView;
	/**
	 * Message code that makes the top panel and curtain visible; updateui makes the handler
	 * rebuild the panel for spotId without autoplay.
	 */
	public static final int CHANGEBUTTONSTATIU = 1017;
	public static final int updateui = 1018;
	public static String lastTitle = "";
	int spottype;
	LinearLayout sets,bt_center,bt_left;
	TextView play_audiotime;
	private ImageButton map_settolite;
	private ImageButton map_settraffic;
	private ImageButton map_setfood;
	private ImageButton map_setspot;
	private ImageButton map_setall;
	private ImageButton menu_web_set;

	TasksCompletedView mTasksView;
	Button btn_rg_play;
	LinearLayout showtop_spotdisplay, showttwo_spotdisplay,mainone;
	Button arrow_takeicon;//按钮——箭头形状
	MoveTextView play_spotname;
	TextView play_spotdistance;
	TextView play_spottext;

	Boolean topvisable = false;
	ImageView imageview;

	private ImageButton menu_back;
	IconPageIndicator mLargeIndicator;
	ViewPager mLargeViewPager;
	private HomeDisplayFragmentAdapter mLargePagerAdapter;
	
	String searchname;// 检索对应资源的名称
	private static ArrayList<String> list;

	View view_mask;
	CustomView mainview;//自定义的布局
	/**
	 * Stays 0 until the post in initview measures the scroll view after layout; every curtain
	 * animation and drag threshold is relative to it.
	 */
	private int curtainHeigh = 0;// 窗帘的高度.
	/**
	 * True when the curtain is pulled down and showing; onRopeClick and the drag handler flip it
	 * after they start their animations.
	 */
	private boolean isOpen = false;// 模拟状态
	private int downX;
	private int upX;
	AdvViewSM v_view;
	private Handler handlerv_view;
	int mview_height;
	LinearLayout playbtn_toback;//长按button响应控件
	/**
	 * Raw screen Y values for the drag on playbtn_toback; scrollY is moveY minus downY, so a
	 * negative value means an upward drag.
	 */
	private int downY = 0;// 按下时的Y
	private int moveY = 0;// 滑动时的Y
	private int scrollY = 0;// 总共滚动的Y
	private int upY = 0;// 抬起时的Y

	private int upDuration = 1000;// 默认动画执行速度
	private int downDuration = 1000;// 默认动画执行速度
	
	int scrwidth,scrcontainsize;
	ScrollView mscrollview;
	static public boolean isMove=false;
	
	String playtotaltime;
	protected MediaPlayer mMediaPlayer;//后台播放器
	/**
	 * Together with topplayedid this tracks what the top panel's play button controls; the
	 * progress loop keeps rescheduling only while this is true.
	 */
	boolean topaudioplay = false;// 顶部的播放状态（播放器）
	int topplayedid = -1;// 顶部播放的ID
	int audiodirection;
	int scroll_width;


	/**
	 * Written by the pager adapter's getItem as the requested position minus one.
	 */
	private int currrentItem=0;
	int spotId=-1;
	
	  /**
	   * The map layout is built only once, because of the null check, and 400 ms after resume; it
	   * wraps whichever of aMap or gMap checkIsChina set up in onCreate.
	   */
	  @Override
	    protected void onResume() {
	        super.onResume();
	        if (mapView!=null){
	        	mapView.onResume();
	        }
	        Handler handler = new Handler();  
	        handler.postDelayed(new Runnable() {
	          @Override  
              public void run() { 
	        	  if (mapLayout==null){
		            if (isChina){
		            	mapLayout=new GaodeMapLayout(aMap, SingleSpotWebActivity.this);
		            }
		            else{
		    		    mapLayout=new GoogleMapLayout(gMap, SingleSpotWebActivity.this);
		            }
	        	  }
	          }
             }, 400);  

	  
	    }

	    /**
	     * mapView is set only in the AMap branch, so on the Google map path these lifecycle
	     * forwards are skipped.
	     */
	    @Override
	    protected void onPause() {
	        if (mapView!=null){
	        	mapView.onPause();
	        }
	        super.onPause();
	    }

	    /**
	     * Calls setContentView, so it must run before any findViewById; its return value becomes
	     * isChina. Both branches turn on all gestures, rotation and the compass, and hide the zoom
	     * controls and the my-location button.
	     */
	    private boolean checkIsChina(Bundle savedInstanceState){
	    	 GlobalParam gp = GlobalParam.getInstance();
		 	 double	latitude = gp.getLastLat();
		 	 double longitude = gp.getLastLng();
		 	 if (latitude==0||longitude==0||DefinitionAdv.getDebugStatus()){
		 		 ArrayList<SpotPlace> spotList = GlobalParam.getInstance().getSpotPlaces(0);
		 		if(spotList.size()>0) {
		 			latitude = spotList.get(0).getLat();
					longitude = spotList.get(0).getLon();
				}	
		 	 }
	        isChina = GlobalParam.getInstance().checkUserIsChina(true);
	        if (isChina){
	     	   setContentView(R.layout.singlewebspot_amap);
	     	  // The AMap MapView needs its onCreate forwarded with the saved state before getMap
	     	  // is called.
	     	  mapView = (MapView) findViewById(R.id.amap);
	          mapView.onCreate(savedInstanceState);// 此方法必须重写
	          aMap = mapView.getMap();
	          aMap.setMapType(AMap.MAP_TYPE_NORMAL);
              UiSettings uiSettings=aMap.getUiSettings();
              uiSettings.setAllGesturesEnabled(true);//所有手势是否可用
              uiSettings.setCompassEnabled(true);//指南针是否可用
              uiSettings.setMyLocationButtonEnabled(false);
              uiSettings.setRotateGesturesEnabled(true);//是否可通过手势转动地图
              uiSettings.setZoomControlsEnabled(false);//拉伸到地图
              return true;
	        }else{
	        	  setContentView(R.layout.singlewebspot_gmap);
	        	  // On the Google path the map lives in a SupportMapFragment declared in the
	        	  // layout, so it is found through the fragment manager and not as a view.
	        	  SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager()
	                      .findFragmentById(R.id.gmap);
	              gMap = mMapFragment.getMap();
	              com.google.android.gms.maps.UiSettings uiSettings=gMap.getUiSettings();
	   	          uiSettings.setAllGesturesEnabled(true);//所有手势是否可用
	   	          uiSettings.setCompassEnabled(true);//指南针是否可用
	   	          uiSettings.setMyLocationButtonEnabled(false);
	   	          uiSettings.setRotateGesturesEnabled(true);//是否可通过手势转动地图
	   	          uiSettings.setZoomControlsEnabled(false);//拉伸到地图
	   	            return false;
	        }
	        
	    }
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		  initActionbar();
		  startRoute();
		  initAnim();
		  isChina=checkIsChina(savedInstanceState);//判断为国内或者国外
		  menu_web_set=(ImageButton) findViewById(R.id.menu_web_set);
		  Bundle bundle = getIntent().getExtras();
		  if (bundle != null) {
		   searchname = bundle.getString("name");
		   // When extras exist but lack "id" or "type", Bundle.getInt gives 0, not the -1 default
		   // of the field.
		   searchId = bundle.getInt("id");
		   spottype = bundle.getInt("type");
		  }
		  SpotTypeClass mSpotTypeClass=SpotTypeClass.getInstance();
		  mSpotTypeClass.resetallwebckeckstatiu();
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			scrwidth=metric.widthPixels; 
            places = GlobalParam.getInstance().getSpotPlaces(0);
            GenUtil.print(TAG, places.size()+"");
            // Both receivers registered here are unregistered in onDestroy; the connectivity one
            // is unregistered there without a guard.
            mNetworkStateReceiver=new NetworkStateReceiver();
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	        registerReceiver(mNetworkStateReceiver,filter);
	        registerBoradcastReceiver();
		}
	  NetworkStateReceiver mNetworkStateReceiver;
      private void initview(){
    	mMediaPlayer=new MediaPlayer();
    	DisplayMetrics metric = new DisplayMetrics();
    	bt_left=(LinearLayout) findViewById(R.id.bt_left);//顶部按钮
    	showtop_spotdisplay = (LinearLayout) findViewById(R.id.showtop_spotdisplay);
  		showttwo_spotdisplay=(LinearLayout) findViewById(R.id.showttwo_spotdisplay);//随垂帘滚动固定不可滚动
  		btn_rg_play = (Button) findViewById(R.id.btn_rg_play);
  		// Toggles playback of topplayedid: starting also starts the 400 ms progress loop and moves
  		// the map's autoplay marker, while pausing removes the pending loop runnable so
  		// updateSeekBar stops being scheduled.
  		btn_rg_play.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				 if (!topaudioplay) {
						TourWebAppInterface.spotAudioPlay(topplayedid, true, 0);
 						btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
 						topaudioplay = true;
 						updateSeekBar();
 						if (mapLayout!=null){
 						  mapLayout.autoPlayChange(topplayedid);
 						}
  				 }else{
  					 GenUtil.print(TAG,"spotAudioPlay  "+topplayedid);
  						TourWebAppInterface.spotAudioPlay(topplayedid, false, 0);
 						btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
 						topaudioplay=false;
 						mHandler.removeCallbacks(mUpdateSeekBar);
 				 }
  			}
  		});
  		mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view);
  		play_spotname = (MoveTextView) findViewById(R.id.play_spotname);
		play_spotdistance = (TextView) findViewById(R.id.play_spotdistance);
 		play_audiotime=(TextView) findViewById(R.id.play_audiotime);
  		
  		
  		bt_center=(LinearLayout) findViewById(R.id.bt_center);//底部按钮
  		mainone=(LinearLayout) findViewById(R.id.mainone);
  		mscrollview=(ScrollView) findViewById(R.id.scrollview);
  		mainview=(CustomView) findViewById(R.id.mainview);
	  	
	  	v_view=(AdvViewSM) findViewById(R.id.v_view);
	  	v_view.initMe(getResources().getDimensionPixelSize(R.dimen.guidscener), getResources().getDimensionPixelSize(R.dimen.guidscener));
	  	
	  	mLargeViewPager = (ViewPager) findViewById(R.id.vppic);
	  	mLargeIndicator = (IconPageIndicator) findViewById(R.id.page_indicator_other);
  	
	  	play_spottext = (TextView) findViewById(R.id.play_spottext);
	  	arrow_takeicon=(Button) findViewById(R.id.arrow_takeicon);
	  	//引绳
	  	view_mask = findViewById(R.id.view_mask);
	  	// A tap on the mask only closes the curtain; when the curtain is closed the tap does
	  	// nothing.
	  	view_mask.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (isOpen) {
			  			onRopeClick();} 
				}
	  		}
	  	);
		
		// The mask is shown while the curtain is out and hidden when it is dismissed, so taps
		// outside the panel reach view_mask only in the open state.
		mainview.setOnStatusListener(new CustomView.onStatusListener() {
			@Override
			public void onShow() {
				view_mask.setVisibility(View.VISIBLE);
			}
			@Override
			public void onDismiss() {
				view_mask.setVisibility(View.GONE);
			}
		});

	  	// Treats a horizontal move of 100 px or less between down and up as a tap that closes an
	  	// open curtain, for example down at x=40 and up at x=120 gives 80. Other actions return
	  	// false so the text view does not use them.
	  	play_spottext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
					if (Math.abs(upX - downX) <= 100) {
						if (isOpen) {
						onRopeClick();}
					}
				} else {
					result = false;
				}
				return result;
			}
		});
	  	//拉出长按button
	  	playbtn_toback=(LinearLayout) findViewById(R.id.playbtn_toback);
	  	playbtn_toback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 onRopeClick();
			}
		});
	  	
	  	// msg.what carries the ring angle to draw; messages that arrive after finish() are
	  	// dropped.
	  	handlerv_view=new Handler(){public void handleMessage(Message msg) {
			if (!isFinishing()){
				int fAngle = msg.what;
				v_view.setAngle(fAngle);
				v_view.invalidate();//更新圆环
		    }
		 }
	     };
	  	//能出现部分规定，即mview_height的高度
	  	mview_height=metric.heightPixels-48-115-10-DefinitionAdv.getStatusBarHeight(MyApp.getInstance());

	  	GenUtil.print(TAG, "mview_height:"+showtop_spotdisplay.getHeight());
	  
	    // The scroll view has no height until layout, so the curtain height is read in a post;
	    // scrolling mainview by that full height hides the panel, which is the closed start state.
	    mscrollview.post(new Runnable() {
			  @Override  
              public void run() { 
			      curtainHeigh = mscrollview.getHeight();
				  GenUtil.print(TAG, "curtainHeigh= "+curtainHeigh);
				  mainview.scrollTo(0, curtainHeigh);
			  }
		  });
	  	
	  	
	    // Drag handling for the curtain rope, ignored while isMove is true. ACTION_DOWN returns
	    // true so that the move and up events of the same gesture are delivered here as well.
	    playbtn_toback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if(!isMove){
			 		switch (event.getAction()) {
		 			case MotionEvent.ACTION_DOWN:{
		 				downY = (int) event.getRawY();
						int offViewY = downY - (int) event.getX();
						return true;
		 			}
		 			case MotionEvent.ACTION_UP:{
		 				upY = (int) event.getRawY();
		 				// A release within 10 px of the press counts as a click and toggles the
		 				// curtain instead of snapping it.
		 				if(Math.abs(upY-downY)<10){
		 					onRopeClick();
		 				}
		 				else {
						if (downY>upY) {
							// 从下往上
							if (isOpen) {
								// Upward drag on an open curtain: for example, with curtainHeigh
								// 800 a 500 px drag is past 400, so the rest of the way to 800 is
								// animated and the curtain closes; a 300 px drag animates back to
								// 0 and it stays open.
								if (Math.abs(scrollY) > curtainHeigh / 2) {// 滚出超过一半惯性往上滚出
									mainview.startMoveAnim(mainview.getScrollY(),
											curtainHeigh - mainview.getScrollY(),
											upDuration);
									isOpen = false;
								} else {// 如果关闭的距离不足一半,则恢复
									mainview.startMoveAnim(mainview.getScrollY(),
											-mainview.getScrollY(), upDuration);
									isOpen = true;
								}
							}
						} else {
							// 从上往下
							if (scrollY > curtainHeigh / 2) {// 滚出超过一半惯性往下滚出
									// A downward release is snapped by the same half-height rule
									// whatever the current isOpen value, either to fully open
									// (scroll 0) or back to fully closed (scroll curtainHeigh).
									mainview.startMoveAnim(mainview.getScrollY(),
											-mainview.getScrollY(), upDuration);
									isOpen = true;
							} else {// 如果关闭的距离不足一半,则恢复
									mainview.startMoveAnim(mainview.getScrollY(),
											curtainHeigh - mainview.getScrollY(),
											upDuration);
									isOpen = false;
							}
						}
						// Called after the snap decision so that CustomView's listener, which
						// drives the mask, sees the final state.
						mainview.changed(isOpen);
	                        }
	 		      break;
		 			}
			  
		 			case MotionEvent.ACTION_MOVE:{
		 				moveY = (int) event.getRawY();
						scrollY = moveY - downY;
						// While the finger moves the panel follows it directly: when open, scroll
						// up by the drag distance; when closed, reveal it by curtainHeigh minus
						// the downward distance, capped at curtainHeigh.
						if (scrollY < 0) {
							// 上滑
							if ( isOpen) {
								if (Math.abs(scrollY) <= mscrollview
										.getBottom()
										- 0) {
									mainview.scrollTo(0, -scrollY);
								}
							}
						} else {
							// 下滑
							if (!isOpen) {
								if (scrollY <= curtainHeigh) {
									mainview.scrollTo(0, curtainHeigh - scrollY);
								}
							}
						}
		 				break;
		 			}
		 		}
	 	   }
				return false;
				}
			});
    }
	  
	  public void toplayreset(SpotPlace mSpotPlaces) {
		  // Resets the panel to a not-yet-playing spot; the name is set in a post because
		  // MoveTextView needs its measured width, and the third argument is half of 50 dp in
		  // pixels, for example 50 at density 2.
		  mSpotPlace=mSpotPlaces;
		  btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		  play_spotname.post(new Runnable() {
			  @Override
			  public void run() {
			  DisplayMetrics metrice = new DisplayMetrics();
			  Display mDisplay = getWindowManager().getDefaultDisplay();
			  mDisplay.getMetrics(metrice);
			  float density = metrice.density;// 密度
			  play_spotname.setText(mSpotPlace.getName(),play_spotname.getWidth(),(int)((50*density)/2));
			  }
		  });
		// Only spots whose withaudio flag is "1" have a duration read from their audio file and
		// shown as the total time.
		if (mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {
			audiodirection = AudioUtil.getAudioDuration(mSpotPlace
					.getSpotAudioPath());
			playtotaltime = AudioUtil.getDurationFormat(audiodirection);
			play_audiotime.setText(playtotaltime);
			play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
		}
	  }
	  
		/**
		 * 更新指示进度条
		 */
		protected void updateSeekBar() {
			// When RingPlayer reports state 1, copies its duration, progress and formatted time
			// into the ring and label; otherwise it only sets the pause icon. It always reposts
			// mUpdateSeekBar after 400 ms, and that runnable continues only while topaudioplay
			// holds.
			if (RingPlayer.getShareRingPlayer().state() == 1) {
				mTasksView.setAllProgress(RingPlayer.getShareRingPlayer()
						.Duration());
				mTasksView.setProgress(RingPlayer.getShareRingPlayer().progress());
				play_audiotime.setText(RingPlayer.getShareRingPlayer()
						.progressformation());
			} else {
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
			}
			mHandler.postDelayed(mUpdateSeekBar, 400);
		}
		/**
		 * 更新指示进度条线程
		 */
		protected final Handler mHandler = new Handler();
		protected final Runnable mUpdateSeekBar = new Runnable() {
			@Override
			public void run() {
				if (topaudioplay) {
					updateSeekBar();
				}
			}
		};

		private void showPlayWindow(int tourId, boolean autoplay) {
			// topplayedid must be set before updateSeekBar or spotAudioPlay run, because both
			// refer to it.
			topaudioplay = false;
			topplayedid = tourId;
			if (autoplay) {
				updateSeekBar();
				topaudioplay = true;
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
			} else {
				// Without autoplay the spot's audio is told to stop, and the icon and ring are set
				// back to the idle state.
				TourWebAppInterface.spotAudioPlay(topplayedid, false, 0);
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
				mTasksView.setProgress(0);
			}
			TopSPotDisplayStatusChange(true);
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			ArrayList<SpotPlace> mlist = mGlobalParam.getSpotPlaces(0);
			// Looks the spot up by tourId in spot list 0; with no match the panel text and images
			// stay as before, and if ids repeat each match is applied in turn, so the last one
			// wins.
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).getTourId() == tourId) {
					mSpotPlace = mlist.get(i);
					play_spotname.post(new Runnable() {
						@Override
						public void run() {
							// A zero width means the view has not been laid out yet, so the name
							// is set again one layout pass later through a post on bt_left.
							if (play_spotname.getWidth() != 0) {
								DisplayMetrics metrice = new DisplayMetrics();
								Display mDisplay = getWindowManager().getDefaultDisplay();
								mDisplay.getMetrics(metrice);
								float density = metrice.density;// 密度
								play_spotname.setText(mSpotPlace.getName(),play_spotname.getWidth(),(int)((50*density)/2));
							}else{
								bt_left.post(new Runnable() {
									@Override
									public void run() {
										    DisplayMetrics metrice = new DisplayMetrics();
											Display mDisplay = getWindowManager().getDefaultDisplay();
											mDisplay.getMetrics(metrice);
											float density = metrice.density;// 密度
											play_spotname.setText(mSpotPlace.getName(),play_spotname.getWidth(),(int)((50*density)/2));
									}
								}); 
							}
						}
					});
					if (mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {
						btn_rg_play.setEnabled(true);
						audiodirection = AudioUtil.getAudioDuration(mSpotPlace.getSpotAudioPath());
						playtotaltime = AudioUtil.getDurationFormat(audiodirection);
						play_audiotime.setText(playtotaltime);
						play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
	
					} else {
						// Spots without audio get a disabled play button and the "no audio" text.
						btn_rg_play.setEnabled(false);
						play_audiotime.setText(getResources().getString(R.string.noaudio));
						play_audiotime.setTextColor(getResources().getColor(R.color.huise));
						play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
					}
	
					  String text = FileHandler.getFileContent(mSpotPlace.getSpotBriefPath());
					  play_spottext.setText(text);
					  // list is static and is also the array the adapter reads its paths from, so
					  // it has to hold the current spot's images before the pager rebuilds.
					  list=FileHandler.parseImages(mSpotPlace.getSpotXmlPath(), "");
					  // pageNum 1 gives one image per pager page; a new adapter is made for each
					  // spot instead of the old one being updated.
					  mLargePagerAdapter=new HomeDisplayFragmentAdapter(list, 1, R.layout.fragment_large_home_display);
					  mLargeViewPager.setAdapter(mLargePagerAdapter);//滚动
					  mLargePagerAdapter.notifyDataSetChanged();
					  mLargeIndicator.setViewPager(mLargeViewPager);//底部圆点
					  mLargeIndicator.notifyDataSetChanged();
					  mLargeViewPager.setCurrentItem(0);
				}
			}
	
		}
	
		/**
		 * 控制长按按钮
		 */
		private void TopSPotDisplayStatusChange(boolean status) {
			// true starts the 1500 ms show animation and makes the panel visible through the
			// handler; false returns the panel to the stopped state and cancels the progress loop.
			Log.v("TopSPotDisplayStatusChange", "mm" + status);
			if (status) {
				topvisable = true;
				showtop_spotdisplay.startAnimation(animShowtop);
				sendMessage(CHANGEBUTTONSTATIU);
				btn_rg_play.setClickable(true);
			} else {
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
				mTasksView.setProgress(0);
				play_audiotime.setText(playtotaltime);
				topaudioplay = false;
				mHandler.removeCallbacks(mUpdateSeekBar);
			}
		}
		
	       
		
		//######窗帘开始
		/**
		 * 点击窗帘
		 */
		public void onRopeClick() {
			// Opening animates the scroll from curtainHeigh by -curtainHeigh down to 0; closing
			// animates from 0 by +curtainHeigh. isOpen is flipped only after the animation starts.
			GenUtil.print(TAG, "isOpen:"+isOpen);
			if (isOpen)
				mainview.startMoveAnim(0, curtainHeigh, upDuration);
			else
				mainview.startMoveAnim(curtainHeigh, -curtainHeigh, downDuration);
			isOpen = !isOpen;
			mainview.changed(isOpen);
		}
		
		
		ArrayList<Spotindex>	webtypeselectlist=new ArrayList<Spotindex>();
		/**
		 * Rebuilds webtypeselectlist from the shared SpotIndexForTypeSeriable, keeping only
		 * entries whose id is below 200.
		 */
		private void inittyselsct() {
			webtypeselectlist.clear();
			SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
			for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
				if (mSpotIndexForTypeSeriable.getSpotindex(i).getId()<200) {
					webtypeselectlist.add(mSpotIndexForTypeSeriable.getSpotindex(i));
				}
			}
		}
		//######窗帘结束
		private void autoPlayChange(int id) {
			if (mapLayout!=null){
				  mapLayout.autoPlayChange(id);
			}
		}
		Animation animShowtop;
		/**
		 * fillAfter keeps the panel at the animation's end state instead of jumping back when the
		 * animation finishes.
		 */
		private void initAnim() {
			animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
			animShowtop.setDuration(1500);
			animShowtop.setFillAfter(true);

		}
	/**
	 * unregisterReceiver throws if the receiver is not registered, so the web-event receiver is
	 * unregistered inside a try; the map layout is cleared before the AMap view is destroyed.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mNetworkStateReceiver);
		if(mBroadcastReceiver!= null){
			try{
				unregisterReceiver(mBroadcastReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if (mapLayout!=null){
			mapLayout.clear();
		}
		if (mapView!=null){
			mapView.onDestroy();
		}
		super.onDestroy();
	} 
	/**
	 * Joins each place's JSON with commas into an Info array, for example places with JSON a and b
	 * give {"Info":[a,b],"InfoLen":2}; an empty list gives {"Info":[],"InfoLen":0}.
	 */
	public String  getSpotInfos(){
		String json = "";
		for (int i = 0; i < places.size();  i++) {
			SpotPlace mSpotPlace = places.get(i);
			String onjs = mSpotPlace.getJson();
			if (i == 0) {
				json = onjs ;
			} else {
				json = json + "," + onjs ;
 
			}
		}
		String jsonfinal = "{\"Info\":[" + json + "],\"InfoLen\":"+ places.size()+ "}";
		return jsonfinal;
	}
	/**
	 * Sends the code through the main-thread handler, so broadcast and callback work on views
	 * always runs on the UI thread.
	 */
	private void sendMessage(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; codes 1006 and 1007 pass autoplay and stop on to the map layout only once it exists.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				switch (msg.what) {
				case CHANGEBUTTONSTATIU:
					showtop_spotdisplay.setVisibility(View.VISIBLE);
					mainview.setVisibility(View.VISIBLE);
					break;
				case updateui:
					showPlayWindow(spotId, false);
				    break;
				case 1006:
					autoPlayChange(currentPlayId);
				    break;
				case 1007:
					if (mapLayout!=null){
						mapLayout.audioStop();
					}
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * Shows a long toast whenever a connectivity change leaves MyApp reporting no network; changes
	 * to an online state only log.
	 */
	public class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int lastStatus = MyApp.getInstance().networkStatus;
			if (!MyApp.getInstance().getNetworkStatus()) {
				Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
			}
			GenUtil.print(TAG, "网络状态改变  "+MyApp.getInstance().networkStatus);
		}
	}
	/**
	 * Splits adSource into pages of pageNum paths and gives each page a HomeDisplayFragment with
	 * local and download path arrays built from the thumbnail path constants.
	 */
	class HomeDisplayFragmentAdapter extends
			FragmentStatePagerAdapter implements IconPagerAdapter {

		private final ArrayList<String> adSource;
		private final int dataSize;

		private final int pageNum;
		private final int layoutId;

		public HomeDisplayFragmentAdapter(ArrayList<String> adSource,
				int pageNum, int layoutId) {
			super(getSupportFragmentManager());
			this.adSource = adSource;
			this.dataSize = adSource.size();
			this.pageNum = pageNum;
			this.layoutId = layoutId;
		}

		@Override
		public Fragment getItem(int position) {
			// Records position minus one, so pages 0 and 1 both leave the value 0.
			if (position>0) {
				currrentItem=position-1;
			}
			Fragment fragment=new HomeDisplayFragment(mSpotPlace.getFoldername());
			Bundle args = new Bundle();
			args.putInt("layout_res", layoutId);
			int pageMaxNum = pageNum;
			// For example, with dataSize 5 and pageNum 2, position 2 gives realPos 4 and remain 1,
			// so the last page holds one path.
			int realPos = position * pageMaxNum;
			int remain = dataSize - realPos;
			if (remain >= pageMaxNum)
				remain = pageMaxNum;
			String[] localPaths = new String[remain];
			String[] downPaths = new String[remain];
			String[] titleArray = new String[remain];
			int cp = 0;
			for (int i = realPos; i < realPos + remain; i++, cp++) {
				// Paths come from the static list, which is the same ArrayList that showPlayWindow
				// passes in as adSource.
				if (i < adSource.size()) { // 防止数组越界
					localPaths[cp] = DefinitionAdv.SUMMERPALACE_PATH+DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH+list.get(i);
					downPaths[cp] = DefinitionAdv.getBaseUrl()+DefinitionAdv.SUMMERPALACE_NAME+DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH+list.get(i);
				}
			}
			args.putInt("key_start_index", realPos);
			args.putStringArray("key_local_paths", localPaths);
			args.putStringArray("key_down_paths", downPaths);
			// titleArray is passed with only null entries.
			args.putStringArray("key_title", titleArray);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Rounds up: 5 items at 2 per page give 5/2 + 1 = 3 pages, and 0 items give 0.
			return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new
		 * spot's images replace the old ones.
		 */
		@Override
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}
		@Override
		public int getRealCount() {
			return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
		}
		@Override
		public int getIconResId(int index) {
			return R.drawable.circle_indicator_selector;
		}
	}
	
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret = true;
    // A back press is handled by quit and consumed; every other key goes to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        quit();
    } else {
		ret = super.onKeyDown(keyCode, event);
	}
	return ret;
}


 

private void startRoute() {
}

private void initActionbar() {
	StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);
		menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});
		TextView txt_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.spotmap));
		
}
private void endRoute() {
	
}

/**
 * Returns result code 20 with an empty intent before finishing, then plays the exit transition.
 */
private void quit() {
	endRoute();
    Intent data = new Intent();
    setResult(20, data);
    finish();
    exitActivityAnimation();
}

@Override
public void onStateChanged(int state) {
	
}

@Override
public void onStartOnlinePlay(String url) {
	// Only in RingPlayer play mode 1 does the panel follow an online play: it resets to the first
	// spot whose audio path matches the url, ignoring case, and then shows the pause icon.
	if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
		ArrayList<SpotPlace> mlist=GlobalParam.getInstance().getSpotPlaces(0);
			for (int i = 0; i < mlist.size(); i++) {
			if(mlist.get(i).getSpotAudioPath().equalsIgnoreCase(url)){
				toplayreset(mlist.get(i));
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
				return;
			}
		}
	}
}

@Override
public void onPauseEvent(String url, float percentage) {
	
}

@Override
public void onOnlinePlayStop() {
	// Resets the top panel only if this screen thought its audio was playing.
	if (topaudioplay) {
		TopSPotDisplayStatusChange(false);
	}

}

@Override
public void onError(int error) {
	
}

@Override
public void sendMapParam(float scaleRate, double lat, double lon) {
	
}

public boolean btnChange(boolean banable) {
	return false;
}

public boolean isCache() {
	return false;
}

@Override
public String getCacheParam() {
	return null;
}

@Override
public boolean isShowSpot() {
	return true;
}

public void RangeChange(boolean Current) {
	
}
@Override
public List<Integer> getCurrentRouteList() {
	return null;
}
@Override
public boolean isDrawTourLine() {
	return false;
}
@Override
public TraceLine getTraceLine() {
	return null;
}
@Override
public int getSelectSpotId() {
	return searchId;
}
@Override
public boolean isLineAnimate() {
	return false;
}
@Override
public void markerClick(Object polyline) {
	
	// A null argument re-applies the map's fixed zoom after 200 ms.
	if(polyline==null){
		Handler handler = new Handler();  
        handler.postDelayed(new Runnable() {
          @Override  
          public void run() {
        	  mapLayout.mapFixedZoom();
          }
         }, 200);
	}
	
}
@Override
public void sendMapCenter(double lat, double lon) {
	
}
@Override
public int getInitMapType() {
	return 101;
}
@Override
public GeoCoordinate getLastCoord() {
	// With no selected spot the map gets no last coordinate and uses its own default.
	return searchId!=-1?MyApp.getSpotForTourId(searchId):null;
}
@Override
public float getMapZoom() {
	return 19;
}
@Override
public int getTemplateType() {
	return 0;
}
@Override
public void footAnimEvent(int type) {
	
}
@Override
public void mapOnClick() {
	
}
@Override
public boolean isSnapsshot() {
	 return false;
}
@Override
public boolean isMarkerClick() {
	return true;
}
@Override
public List<Integer> getCustomSpotTypes() {
	return null;
}
@Override
public void mapCameraChangeFinish(float zoom,GeoCoordinate ltm, GeoCoordinate brm) {
	
}
   //注册广播
	public void registerBoradcastReceiver(){
		// Listens for the web interface event action and for an action equal to the package name;
		// mBroadcastReceiver is a field initializer, so it exists before onCreate calls this.
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");  			
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());
		//注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}
	/**
	 * Handles only WEB_INTERFACE_EVNET and hands work to the handler: an autoplay stores the spot
	 * id (default -1) and sends 1006, and a play finish sends 1007. A missing type extra defaults
	 * to 1.
	 */
	private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver(){       
		@Override        
		public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            if (action.equals("WEB_INTERFACE_EVNET")){
            	int type=intent.getIntExtra("WEBINFTERFACE_TYPE",1);
            	switch(type){
            	case TourWebAppInterface.ACTION_TYPE_APP_AUTO_PLAY:
            		currentPlayId=intent.getIntExtra("APP_AUTO_PLAY_TAG",-1);
            		sendMessage(1006);
            		break;
                case TourWebAppInterface.ACTION_TYPE_APP_PLAY_FINISH:
                	sendMessage(1007);
                	break;
            	default:
            		break;
            	}
            } 
		}
};
@Override
public void sceneMapFull(int scene_id) {
	
}
@Override
public boolean isShowMarkerLabel() {
	return true;
}
}
