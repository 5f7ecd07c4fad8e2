/*
 * Shows one tour spot from the SpotPlace passed in the "cur_spot" extra: its name, a brief text
 * read on a background thread, a one-image-per-page picture pager, an audio button tied to the
 * shared RingPlayer, and a compass that points toward the spot. Orientation sensor events reach
 * mListener, which first sizes the compass view and then posts relative angles through handler so
 * the view is redrawn. onResume registers the player listener and sensor listener, and onStop
 * removes both. The static list and curSpotPlace are set in onCreate and read by the pager
 * adapter, ImageAdapter, ViewpagerTask and the sensor listener.
 */
package com.alnora.yndl;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.AdItem;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.HomeDisplayFragment;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GuidDetailSpotActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RingPlayer.OnStateChangedListener{
	
	private final static String TAG = "GuidDetailSpotActivity";
    
	/**
	 * Image file names parsed from the spot XML in onCreate; because it is static, each new
	 * instance overwrites it for every reader, including the adapters and ViewpagerTask.
	 */
	private static ArrayList<String> list;
	
    public static final int  UPDATE_PROGRESS = 1203 ;
    public static final int UPDATE_SECOND_PROGRESS = 1204;
    public static final int   RESET_PLAYER = 1205;
    public static final int PREVIEW_END = 1200;// 试听完毕
    public static final int SHOW_PLAY = 1201;
    public static final int SHOW_PAUSE = 1202;
    public static final int COMPASS_START = 1206;
    public static final int GOMAP = 1207;
    
    private TextView tvBrief;
    
    private Animation myFadeInAnimation;
    private ImageButton menu_back;
    ImageButton menu_coordinate;
  
    private TextView tvSpotname;
    private String strCurRootPath;
    /**
     * Set from the intent extras in onCreate; the click listeners and sensor listener read it
     * later, so it must be non-null before they fire.
     */
    public static SpotPlace curSpotPlace;
    private int mGalleryItemBackground;
	AdvView vView;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private Handler handler;
	private boolean bFlag = true;
	TextView diatancetotag;
    private IconPageIndicator mLargeIndicator;
    private ViewPager mLargeViewPager;
    private HomeDisplayFragmentAdapter mLargePagerAdapter;
    ArrayList<AdItem> largeAdList = new ArrayList<AdItem>();
    String largeClassName = "";
    ImageView main_player;
    FrameLayout frame;
    AnimationDrawable animationDrawable;
	TextView txt_title;
    /**
     * Page index for the pager: getItem writes it as position-1, ViewpagerTask advances it, and
     * handlers applies it with setCurrentItem.
     */
    private int currrentItem = 0;//当前页码 
    /**
     * Selects the branch of the play button: true means the next click pauses, false means it
     * starts playback; only the click listener changes it.
     */
    private Boolean onplay = false;
	@Override
	protected void onStop() {
		super.onStop();
		RingPlayer.getShareRingPlayer().removeListener(this);

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mListener);
		}
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.guid_detail_spot);
		WindowManager wm = (WindowManager) getWindowManager();
		// Screen width in pixels sets the frame's minimum height through the DefinitionAdv.bili
		// ratio; for example a width of 1080 with a ratio of 0.5 would give 540.
		int width = wm.getDefaultDisplay().getWidth();
		
		frame=(FrameLayout) findViewById(R.id.frame);
		 frame.setMinimumHeight((int)(DefinitionAdv.bili * width));
		sView = (ScrollView) findViewById(R.id.scrollview);
		diatancetotag=(TextView) findViewById(R.id.diatancetotag);
		txt_title=(TextView) findViewById(R.id.txt_title);
		
		GenUtil.print(TAG, "GuidDetailSpotActivity called");

		Bundle bundle = getIntent().getExtras();
		// With no extras, curSpotPlace keeps whatever an earlier instance stored, or stays null,
		// in which case the setText after this block throws.
		if (bundle != null) {
			curSpotPlace = (SpotPlace) bundle
					.getSerializable("cur_spot");
			String strSpotname = curSpotPlace.getName();
			// An empty name shows "error" and returns early, skipping the listeners, sensor setup
			// and handler; onResume and onStop then find mSensorManager null and skip the sensor.
			if (strSpotname != null && strSpotname.length() > 0) {
			}else {
				tvSpotname = (TextView) findViewById(R.id.tv_spot_name);
				tvSpotname.setText("error");
				return;
			}		
		}
		  
		txt_title.setText(curSpotPlace.getName());
		menu_back = (ImageButton)findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//首先取得系统的传感器服务，通过它获取传感器SensorManager
		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		//实例化相应的Sensor    
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		vView = (AdvView) findViewById(R.id.v_view);
		
		
		// Placeholder size only; mListener calls initMe again with the measured width and height
		// once the view has been laid out.
		vView.initMe(DefinitionAdv.iCompassSizeBig, DefinitionAdv.iCompassSizeBig);
		
		mLargeViewPager = (ViewPager) findViewById(R.id.vppic);
		// Lets the ScrollView take the gesture on ACTION_DOWN but forbids interception for every
		// later event, so a horizontal swipe that has started stays with the pager; returning
		// false keeps the pager's own handling.
		mLargeViewPager.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {  
                 case MotionEvent.ACTION_DOWN: 
                	 sView.requestDisallowInterceptTouchEvent(false); 
                     break;      
				 default:
					 sView.requestDisallowInterceptTouchEvent(true);
					 break;
				 }
				return false;
			}
			
		});
		
        mLargeIndicator = (IconPageIndicator) findViewById(R.id.page_indicator_other);
        
		 tvSpotname = (TextView) findViewById(R.id.tv_spot_name);			
			String strTmp = curSpotPlace.getName();
			// Pads short names with spaces to at least 10 characters; longer names are left as
			// they are.
			strTmp = padding(strTmp, 10, " ");
			tvSpotname.setText(strTmp);
			strCurRootPath = DefinitionAdv.SUMMERPALACE_SPOT_PATH + curSpotPlace.getFoldername() + "/";
			//解析XML文件 						
			list = FileHandler.parseImages(curSpotPlace.getSpotXmlPath(), "");
			
            // A page size of 1 makes the page count equal to the number of image names.
            mLargePagerAdapter = new HomeDisplayFragmentAdapter(list, 1, R.layout.fragment_large_home_display);
            mLargeViewPager.setAdapter(mLargePagerAdapter);

            mLargeViewPager.setOnPageChangeListener(this);

            mLargeIndicator.setViewPager(mLargeViewPager);


		

		main_player = (ImageView) findViewById(R.id.main_player);
		//判断mp3文件是不是在本地存在,不存在就不显示按钮
		if(!new File(curSpotPlace.getSpotAudioPath()).exists()){
			  main_player.setVisibility(View.GONE);
		  }else{
			  main_player.setVisibility(View.VISIBLE);
		  }
		
		main_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between pausing the shared player and starting playback; the animation
				// is started before the file check, so it runs even if the file has since
				// disappeared.
				if(onplay){//正处于播放的状态 那么就应该暂停 
						RingPlayer.getShareRingPlayer().pausePlayback();
						stopanimation();
						onplay=false;
				}else{
					startanimation();//开始播放的动画效果
					String strAudio = curSpotPlace.getSpotAudioPath();
					File f = new File(strAudio);
					GenUtil.print(TAG, "铃声本地的地址为：" + strAudio);
					if (f.exists()) {
						RingPlayer.getShareRingPlayer().onlinePlay(strAudio,
								curSpotPlace.getName(),0);
					}
					
				
					onplay=true;
				}
					
			}
		});
					 //view的初始化
			initView();
			// Created on the UI thread in onCreate, so the compass is drawn there; msg.what
			// carries the angle in degrees, and the isFinishing check stops drawing after finish.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!isFinishing()) {
						int fAngle = msg.what;
						vView.setAngle(fAngle);
						vView.invalidate();
					}
				}
			};

	}
	
	
	/**
	 * 播放动画的开始
	 */
	private void startanimation() {
		System.out.println("切换动画开始的");
		// Replaces the button image with the animation resource, so getDrawable below must be cast
		// to AnimationDrawable.
		main_player.setImageResource(R.anim.play_animation); //播放动画
		main_player.setScaleType(ImageView.ScaleType.FIT_XY);// 设置动画的适合度

		animationDrawable = (AnimationDrawable) main_player.getDrawable();// 获得动画资源
		animationDrawable.setOneShot(false);
		// Calling start on a running AnimationDrawable does nothing, so stopping it first makes it
		// restart from the first frame.
		if (animationDrawable.isRunning()) { // 是否正在运行
			animationDrawable.stop();// 停止
		}
		animationDrawable.start(); //如果没有运行，则启动

	}
	/**
	 * 停止动画
	 */
	private void stopanimation() {
		 
		// Player callbacks can call this before any animation has been created, hence the null
		// check.
		if(animationDrawable!=null)
		animationDrawable.stop();
	}
	
	
	private ScrollView sView;
	private void initView() {
		tvBrief = (TextView) findViewById(R.id.tv_details);      //景点简介的TextView
		
	
		// Reads the brief file off the UI thread, then posts to tvBrief so setText runs on the UI
		// thread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				 final String text = FileHandler.getFileContent(curSpotPlace.getSpotBriefPath());
					tvBrief.post(new Runnable() {
						@Override
						public void run() {
							tvBrief.setText(text);
						}
					});
			}
			
		}).start();
	
		
		
		// 坐标按钮监听器，将景点类型和编号返回给上一个界面
		menu_coordinate = (ImageButton) findViewById(R.id.menu_coordinate);
		// Returns the spot's type and folder name as "type" and "id" with result code 2002,
		// reusing the launching intent, then closes the activity.
		menu_coordinate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(curSpotPlace==null){
					return;
				}
				Intent intent = getIntent();
				if (intent != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", curSpotPlace.getType());
					bundle.putInt("id", curSpotPlace.getFoldername());
					intent.putExtras(bundle);
					GenUtil.print(TAG,
							curSpotPlace.getType() + "");
					setResult(2002, intent);
				} else {
					GenUtil.print(TAG, "intent is null");
				}
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity that ends with result code 20 closes this activity too.
		if (20 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 判断文件是否存在
	 * @param strFoldPath
	 * @param list
	 * @return
	 */
	public static boolean isFilesExist(String strFoldPath, ArrayList<String> list){
		// Returns true for an empty list and stops at the first missing file; paths are joined
		// directly, so strFoldPath must end with a separator, for example "a/" plus "x.jpg" gives
		// "a/x.jpg".
		boolean bRet = true;
		for (int i = 0; i < list.size(); i++) {			
			String strFilePath = strFoldPath + (String) list.get(i);
			
			if (!FileUtil.fileExist(strFilePath)) {
				bRet =  false;
				break;
			}
		}
		return bRet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 模拟android:paddingRight="10dp" 属性
	 * @param iLenMax
	 * @return
	 */
	public String padding(String strIn, int iLenMax, String strRepeat){
		// Appends strRepeat once for each missing character; "Tower" with iLenMax 10 and " " gets
		// five spaces, and a null strIn throws at length().
		String strTmp = strIn;
		int iLen = strIn.length();
		if (iLen < iLenMax) {
			for (int i = 0; i < iLenMax - iLen; i ++) {
				strTmp  = strTmp + strRepeat;
			}
		}
		
		return strTmp; 		
	}

    /**
     * Pager adapter that groups pageNum image names per page and hands each page's local and
     * download paths to a HomeDisplayFragment.
     */
    class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        private final ArrayList<String> adSource;
        private final int dataSize;
        private final int pageNum;
        private final int layoutId;

        public HomeDisplayFragmentAdapter(ArrayList<String> source, int num, int id) {
            super(GuidDetailSpotActivity.this.getSupportFragmentManager());
            this.adSource = source;
            this.dataSize = source.size();
            this.pageNum = num;
            this.layoutId = id;
        }

        @Override
        public Fragment getItem(int position) {
        	// Runs when the pager creates a fragment, including neighbours it preloads, so
        	// currrentItem follows the last created page rather than the one on screen.
        	if(position>0){
        	      //获取当前页码 方便进行滑动动画用
			currrentItem=position-1;
        	}
            HomeDisplayFragment fragment = new HomeDisplayFragment(curSpotPlace.getFoldername());
            Bundle bundle = new Bundle();
            bundle.putInt("layout_res", layoutId);
            int pageMaxNum = pageNum;
            // Slices the data for this page: with 7 names and pageNum 3, page 2 gets realPos 6 and
            // realPageNum 7-6=1, while earlier pages are capped at 3.
            int realPos = position * pageMaxNum;
            int realPageNum = dataSize - realPos;
            if (realPageNum >= pageMaxNum)
                realPageNum = pageMaxNum;
            final String[] imageUrls = new String[realPageNum];
            final String[] localImageUrls = new String[realPageNum];
            final String[] titles = new String[realPageNum];
            for (int i = realPos, j = 0; i < realPos + realPageNum; i++, j++) {
                if (i < adSource.size()) {
                	// Paths are built from the static list, which is the same list this adapter
                	// was given in onCreate; titles entries stay null.
                	localImageUrls[j] = DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(i);
                	imageUrls[j] = DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(i);
                }
            }
            bundle.putInt("key_start_index", realPos);
            bundle.putStringArray("key_local_paths", localImageUrls);
            bundle.putStringArray("key_down_paths", imageUrls);
            bundle.putStringArray("key_title", titles);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Ceiling division of names by page size, for example 7 and 3 give 2+1=3 pages, and an
            // empty list gives 0.
            return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged in onResume rebuild every page
            // instead of keeping existing fragments.
            return POSITION_NONE;
        }
        @Override
        public int getIconResId(int index) {
            return R.drawable.circle_indicator_selector;
        }

        @Override
        public int getRealCount() {
            return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
        }
    }
    
    /**
     * Created during field setup on the UI thread, so the pager is moved on that thread even when
     * a ViewpagerTask message comes from elsewhere.
     */
    private Handler handlers = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 if (!isFinishing()) {
		    	  mLargeViewPager.setCurrentItem(currrentItem);
		          }
		 	}
    	
    };
    
    class ViewpagerTask implements Runnable {
        @Override
        public void run() {
              // Wraps to the first page after the last, for example with 4 names index 3 goes back
              // to 0; comparing with list.size matches the page count only because the page size
              // is 1.
              if(currrentItem+1>list.size()-1){
            	  currrentItem=0;
              }else{
            	  currrentItem=currrentItem+1;
              }
        	
              handlers.sendEmptyMessage(0);
        }

    }

    
    @Override
    protected void onResume() {
    	super.onResume();
    	RingPlayer.getShareRingPlayer().addListener(this);
    	//注册对传感事件的监听，这里获取的是方向传感，还有很多其他的传感，SensorManager.SENSOR_ACCELEROMETER这个就是加速度传感，大致一样的写法
		if (mSensorManager != null) {
			mSensorManager.registerListener(mListener, mSensor,
					SensorManager.SENSOR_DELAY_GAME);
			mLargePagerAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Gallery adapter whose constructor stores the styled background resource in the outer
     * activity's mGalleryItemBackground field.
     */
    public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
			
			TypedArray typedArray = c
					.obtainStyledAttributes(R.styleable.brief_gallery);
			mGalleryItemBackground = typedArray.getResourceId(
					0, 0);
			typedArray.recycle();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on every call, ignoring convertView, and loads the local
		 * thumbnail scaled to iConSize when it exists.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);

			imageView.setLayoutParams(new Gallery.LayoutParams(
					DefinitionAdv.iConSize, DefinitionAdv.iConSize));
			imageView.getScaleType();
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);

			int ip = DefinitionAdv.iConPadding;
			imageView.setPadding(ip, ip, ip, ip);

			// 本地没有此图片时从网络获取
			String strImagePath = DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(position);
			GenUtil.print(TAG, "getView: img g =" + strImagePath
					+ "  " + position);

			
			Bitmap bitmapa = null;
			if(FileUtil.fileExist(strImagePath))
			{
				bitmapa = OtherUtil.getBitmapFromLargeWidth(strImagePath, DefinitionAdv.iConSize);
			}else {
				GenUtil.print(TAG, "not exist!");
				
				// Without a local file, the same relative path is fetched from the base URL; any
				// URL or IO error is printed and leaves the view without an image.
				String strURl = DefinitionAdv.getBaseUrl()  + DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(position);
				GenUtil.print(TAG, "getView: imgurl="
						+ strURl);

				URL aURI;
				try {
					aURI = new URL(strURl);
					InputStream is;
					try {
						URLConnection conn = aURI.openConnection();
						conn.connect();
						is = conn.getInputStream();
						bitmapa = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}


				GenUtil.print(TAG, "strURl = "   + strURl);
				
			}
			
			if(bitmapa != null){
				
			            GenUtil.print(TAG, "set bitmap  position = "  + position);
			            imageView.setImageBitmap(bitmapa);
			}
			
			return imageView;
		}

		private Context mContext;

    }

    
    
	/**
	 * Player callbacks only log, except stop and error, which also end the button animation; none
	 * of them reset onplay.
	 */
	@Override
	public void onStateChanged(int state) {
		GenUtil.print(TAG, "onStateChanged()");
	}
	

	@Override
	public void onPauseEvent(String url, float percentage) {
		GenUtil.print(TAG, "onPauseEvent " + url + " " + percentage);
	}
	@Override
	public void onStartOnlinePlay(String url) {
		GenUtil.print(TAG, "onStartOnlinePlay()");
		

	}
	@Override
	public void onOnlinePlayStop() {
		GenUtil.print(TAG, "onOnlinePlayStop()");
		stopanimation();

	}
	
	/**
	 * On Back, clears the shared player when its play mode is 0 so the audio ends with the screen,
	 * then finishes and still passes the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			if(RingPlayer.getShareRingPlayer().getPlayMode() == 0)
			RingPlayer.getShareRingPlayer().clear();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onError(int error) {
		Toast.makeText(this, R.string.playrong, Toast.LENGTH_SHORT).show();
		stopanimation();


	}

	private boolean bSet = false;
	
	//sensor监听
	private final SensorEventListener mListener = new SensorEventListener() {  
	           @Override  
	           public void onSensorChanged(SensorEvent event) {  
	                float[] mValues = event.values;  
	                System.out.println("这边有没有执行");
	                if (bSet)
	                {
						Message msg = new Message();   							
						int iAngle =  NewPopSpotMapActivity.directionAngle(curSpotPlace);   			
						GenUtil.print(TAG, "sensorChanged north " + event.values[0] + ", angle " + iAngle);						
						// Relative angle is the spot's bearing minus the heading in values[0]; a
						// bearing of 30 and a heading of 90 give -60, which becomes 300.
						iAngle = (int) (iAngle - mValues[0]);
						if (iAngle < 0) iAngle = 360 + iAngle;  
				        GenUtil.print(TAG, "iAngle:----"+iAngle);
						msg.what = iAngle;
						handler.sendMessage(msg);			
						int dis =	curSpotPlace.getToDist();
						 String distanceTo = OtherUtil.FormatDistanceNew(dis);
				            diatancetotag.setText(distanceTo);
	                }
					else
					{				
						int iW = vView.getWidth();
						int iH = vView.getHeight();						
						
					    if (iW > 0)
					    {
					    	 vView.initMe(iW, iH);
					    	 GenUtil.print(TAG, "init vView.getWidth() = " +vView.getWidth());
							 GenUtil.print(TAG, "init vView.getHeight() = " + vView.getHeight());					    	 					    	 
					    	 bSet = true;
					    }
					}
	          }  
	            
	           @Override  
	           public void onAccuracyChanged(Sensor sensor, int accuracy) {  
	  
	           }  
	       };


	/**
	 * These page callbacks are required by OnPageChangeListener and do nothing; page tracking
	 * happens in getItem and ViewpagerTask.
	 */
	public void onPageSelected(int arg0) {
		
	}

	public void onPageScrollStateChanged(int arg0) {
		
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

}
