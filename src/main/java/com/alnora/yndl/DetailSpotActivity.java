/*
 * Shows one spot place passed in the launching intent: its name, a brief text read on a background
 * thread, a paged image carousel, an audio play toggle and a button that opens
 * SingleSpotWebActivity. onCreate stores the SpotPlace in the static curSpotPlace, parses image
 * file names from the spot XML into the static list and feeds them to HomeDisplayFragmentAdapter.
 * The adapter and ViewpagerTask both write currrentItem; a scheduled executor runs ViewpagerTask
 * every five seconds and it messages the handlers Handler, which moves the pager on the main
 * thread. ImageAdapter reads the same list and downloads a thumbnail when no local file exists.
 */
package com.alnora.yndl;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DetailSpotActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {
	
	private static final String TAG = "DetailSpotActivity";
	
	private boolean bFlag = true;

	/**
	 * Static and replaced on every onCreate; the pager adapter, ImageAdapter and ViewpagerTask all
	 * index into it.
	 */
	private static ArrayList<String> list;
	FrameLayout frame;
	private TextView tvSpotname;// 景点的名字
	private TextView tvBrief;
	private ImageButton menu_back;
	private String strCurRootPath;
	/**
	 * Set from the intent in onCreate and read later by click listeners and by the adapter's
	 * getItem; without intent extras it keeps the value from an earlier launch.
	 */
	public static SpotPlace curSpotPlace;
	private Animation myFadeInAnimation;
	ImageButton menu_coordinate;
	private ScrollView sView;

	ImageButton main_player;
	private ScheduledExecutorService scheduledExecutorService;

	private int mGalleryItemBackground;

	ArrayList<AdItem> largeAdList = new ArrayList<AdItem>();
	private Handler handler;

	String largeClassName = "";
	private IconPageIndicator mLargeIndicator;
	private HomeDisplayFragmentAdapter mLargePagerAdapter;
	private ViewPager mLargeViewPager;
	
	/**
	 * Index the auto-scroll moves the pager to; written on the executor thread by ViewpagerTask
	 * and on the main thread by the adapter's getItem.
	 */
	private int currrentItem = 0;

	AnimationDrawable animationDrawable;

	/**
	 * Flipped on every play-button click, even when no audio file was found to play.
	 */
	private Boolean onplay = false;

	public static final int PREVIEW_END = 1200;
	public static final int SHOW_PLAY = 1201;
	public static final int SHOW_PAUSE = 1202;
	public static final int UPDATE_PROGRESS = 1203;
	public static final int UPDATE_SECOND_PROGRESS = 1204;
	public static final int RESET_PLAYER = 1205;
	public static final int COMPASS_START = 1206;
	public static final int GOMAP = 1207;

	TextView txt_title;

	@Override
	protected void onStop() {
		super.onStop();
		// The executor is created only after the spot-name check in onCreate, so an early return
		// there leaves it null.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}
	
	/**
	 * Created with the main thread's looper during construction, so ViewpagerTask's messages from
	 * the executor thread can safely change the ViewPager; skipped once the activity is finishing.
	 */
	private Handler handlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				mLargeViewPager.setCurrentItem(currrentItem);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 加载界面布局
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_spot);

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		frame = (FrameLayout) findViewById(R.id.frame);

		// Ties the frame's minimum height to screen width: a ratio of 0.5 on a 1080-pixel-wide
		// display gives 540.
		frame.setMinimumHeight((int) (DefinitionAdv.bili * width));

		sView = (ScrollView) findViewById(R.id.scrollview);

		txt_title = (TextView) findViewById(R.id.txt_title);

		GenUtil.print(TAG, "DetailSpotActivity called");

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			curSpotPlace = (SpotPlace) bundle
					.getSerializable("cur_spot");
			String strSpotname = curSpotPlace.getName();

			// A null or empty name shows "error" and returns before the listeners, pager and
			// executor are set up.
			if ((strSpotname != null) && (strSpotname.length() > 0)) {
			} else {
				tvSpotname = (TextView) findViewById(R.id.tv_spot_name);
				tvSpotname.setText("error");
				return;
			}

		}

		txt_title.setText(curSpotPlace.getName());

		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		mLargeViewPager = (ViewPager) findViewById(R.id.vppic);
		mLargeIndicator = (IconPageIndicator) findViewById(R.id.page_indicator_other);

		tvSpotname = (TextView) findViewById(R.id.tv_spot_name);

		String strTmp = curSpotPlace.getName();

		// Pads short names with spaces to at least 10 characters, so a 4-character name gains 6
		// spaces.
		strTmp = padding(strTmp, 10, " ");

		tvSpotname.setText(strTmp);

		strCurRootPath = DefinitionAdv.SUMMERPALACE_SPOT_PATH
				+ curSpotPlace.getFoldername() + "/";

		list = FileHandler.parseImages(curSpotPlace.getSpotXmlPath(), "");
		
		// One image per page, so the page count equals the number of parsed image names.
		mLargePagerAdapter = new HomeDisplayFragmentAdapter(list, 1,
				R.layout.fragment_large_home_display);
		mLargeViewPager.setAdapter(mLargePagerAdapter);
		
		mLargeViewPager.setOnPageChangeListener(this);
		mLargeIndicator.setViewPager(mLargeViewPager);
		
		
		
		// First tick after one second, then every five seconds; each tick advances currrentItem
		// and asks handlers to move the pager.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ViewpagerTask(),
				1, 5, TimeUnit.SECONDS);
		
		
		// On finger down the scroll view may intercept again; for later events it is told not to,
		// so a horizontal drag stays with the pager. Returning false lets the pager still handle
		// every event.
		mLargeViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					sView.requestDisallowInterceptTouchEvent(false);
				}else{
					sView.requestDisallowInterceptTouchEvent(true);
				}
				
				return false;
			}
		});

		main_player = (ImageButton) findViewById(R.id.main_player);
		// The play button is shown only when the spot's audio file is on disk.
		if (!new File(curSpotPlace.getSpotAudioPath()).exists()) {
			main_player.setVisibility(View.GONE);
		} else
		{
			main_player.setVisibility(View.VISIBLE);
		}
		main_player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Alternates between pausing the shared RingPlayer and starting playback with the
				// looping button animation.
				if (onplay) {
					RingPlayer.getShareRingPlayer().pausePlayback();
			
					stopanimation();
					onplay = false;
				} else {
					
					startanimation();
					
					String strAudio = curSpotPlace.getSpotAudioPath();
					File f = new File(strAudio);
					GenUtil.print(TAG, "铃声本地的地址为：" + strAudio);
					if (f.exists()) {
						RingPlayer
								.getShareRingPlayer()
								.onlinePlay(strAudio, curSpotPlace.getName(), 0);
					}

					onplay = true;
				}
			}

		});

		// 初始化界面信息
		initView();

	}

	private void startanimation() {
		System.out.println("切换动画开始的");
		// Setting the animation resource makes getDrawable return an AnimationDrawable;
		// setOneShot(false) makes it loop.
		main_player.setImageResource(R.anim.play_animation);
		main_player.setScaleType(ImageView.ScaleType.FIT_XY);
		animationDrawable = (AnimationDrawable) main_player.getDrawable();
		animationDrawable.setOneShot(false);

		// Stopping a running animation first makes start restart it from its first frame.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		animationDrawable.start();
	}

	private void stopanimation() {
		// Null until startanimation has run once.
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * 初始化界面信息
	 */
	private void initView() {


		// 图文简介
		tvBrief = (TextView) findViewById(R.id.tv_details);
		// The brief file is read off the main thread and the text is posted back to the TextView
		// so it is set on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String text = FileHandler.getFileContent(curSpotPlace
						.getSpotBriefPath());
				tvBrief.post(new Runnable() {

					@Override
					public void run() {
						tvBrief.setText(text);
					}
				});
			}
		}).start();

		menu_coordinate = (ImageButton) findViewById(R.id.menu_coordinate);
		menu_coordinate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (curSpotPlace != null) {
					Intent intent = new Intent(DetailSpotActivity.this,
							SingleSpotWebActivity.class);
					intent.putExtra("type", curSpotPlace.getType());
					intent.putExtra("name", curSpotPlace.getName());
					intent.putExtra("id", curSpotPlace.getTourId());
					// Request code 100; see onActivityResult for how the child's result closes
					// this screen.
					startActivityForResult(intent, 100);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 20 closes this screen too, whatever the request code.
		if (20 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds square, padded thumbnail views for a Gallery; the constructor writes the style's
	 * background resource into the outer mGalleryItemBackground.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;

			TypedArray typedArray = c.obtainStyledAttributes(R.styleable.brief_gallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					DefinitionAdv.iConSize, DefinitionAdv.iConSize));

			imageView.getScaleType();
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);

			imageView.setPadding(DefinitionAdv.iConPadding,
					DefinitionAdv.iConPadding, DefinitionAdv.iConPadding,
					DefinitionAdv.iConPadding);

			String strImagePath = DefinitionAdv.SUMMERPALACE_PATH
					+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH
					+ list.get(position);
			
			GenUtil.print(TAG, "getView: img g ="
					+ strImagePath + "  " + position);

			Bitmap bitmap = null;

			// A local thumbnail is decoded scaled to iConSize; otherwise the same file name is
			// fetched from the base URL and decoded from the response stream inside getView.
			if (FileUtil.fileExist(strImagePath)) {
				bitmap = OtherUtil.getBitmapFromLargeWidth(strImagePath,
						DefinitionAdv.iConSize);
			} else {
				GenUtil.print(TAG, "not exist!");
				String strURl = DefinitionAdv.getBaseUrl()
						+ DefinitionAdv.SUMMERPALACE_NAME
						+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH
						+ list.get(position);
				GenUtil.print(TAG, "getView: imgurl=" + strURl);

				URL url = null;

				try {
					url = new URL(strURl);

					try {
						URLConnection conn = url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();

					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				GenUtil.print(TAG, "strURl = " + strURl);

			}
			{
				// When neither source gave a bitmap, the padded ImageView is returned empty.
				if (bitmap != null) {
					GenUtil.print(TAG, "set bitmap  position = " + position);
					imageView.setImageBitmap(bitmap);
				}
			}
			return imageView;
		}

	}

	/**
	 * Stops at the first name not found under strFoldPath and returns false; an empty list returns
	 * true.
	 */
	public static boolean isFilesExist(String strFoldPath,
			ArrayList<String> list) {
		String strFilePath;

		for (int i = 0; i < list.size(); i++) {
			strFilePath = strFoldPath + list.get(i);

			if (!FileUtil.fileExist(strFilePath)) {
				return false;
			}
		}

		return true;
	}

	protected void onDestroy() {
		super.onDestroy();

		MyApp.getInstance().getTtsServcie().clearManualPlay();

	};

	/**
	 * Appends the padding string once per missing character, so a multi-character padding can
	 * overshoot: ("abc", 5, "-") gives "abc--", while strings of length 5 or more come back
	 * unchanged.
	 */
	public String padding(String str, int length, String padding) {
		String strTmp = str;
		int iLen = str.length();

		if (iLen < length) {
			for (int i = 0; i < (length - iLen); i++)
				strTmp = strTmp + padding;
		}

		return strTmp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The shared RingPlayer is cleared only in play mode 0; the key still goes on to the
		// superclass after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
				RingPlayer.getShareRingPlayer().clear();
			}

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();

		// Because the adapter returns POSITION_NONE, this rebuilds every page on each resume.
		if (mLargePagerAdapter != null) {
			mLargePagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
	}

	/**
	 * Pages the spot images, {@code pageNum} images per
	 * {@link HomeDisplayFragment}.
	 */
	class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {

		/**
		 * Captured once in the constructor, so later changes to the list do not change the page
		 * count.
		 */
		private final int dataSize;
		private final int pageNum;
		private final int layoutId;
		private final ArrayList<String> adSource;

		public HomeDisplayFragmentAdapter(ArrayList<String> adSource, int num,
				int layoutId) {
			super(getSupportFragmentManager());
			this.adSource = adSource;
			this.dataSize = adSource.size();
			this.pageNum = num;
			this.layoutId = layoutId;
		}

		@Override
		public Fragment getItem(int position) {
			// Sets currrentItem to the page before the one being built, so the next timer tick,
			// which adds one, lands on that page; position 0 leaves it unchanged.
			if (position > 0) {
				currrentItem = position - 1;
			}

			HomeDisplayFragment fragment = new HomeDisplayFragment(
					curSpotPlace.getFoldername());
			Bundle bundle = new Bundle();
			bundle.putInt("layout_res", layoutId);
			int pageMaxNum = pageNum;
			// With 5 images and 3 per page, page 1 starts at index 3 and holds 2 paths; with 1 per
			// page, page 2 starts at index 2 and holds 1.
			int startIndex = position * pageMaxNum;
			int viewSize = dataSize - startIndex > pageMaxNum ? pageMaxNum
					: dataSize - startIndex;
			String[] localPaths = new String[viewSize];
			// Titles are never filled, so every entry stays null.
			String[] localTitles = new String[viewSize];
			for (int i = startIndex, j = 0; i < startIndex + viewSize; i++, j++) {
				if (i < adSource.size()) {
					localPaths[j] = DefinitionAdv.SUMMERPALACE_PATH
							+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH
							+ list.get(i);

				}

			}
			bundle.putInt("key_start_index", startIndex);
			bundle.putStringArray("key_local_paths", localPaths);
			bundle.putStringArray("key_title", localTitles);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Ceiling division: 5 images at 3 per page gives 1 + 1 = 2 pages.
			return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged drop and recreate every page instead of keeping existing
			// fragments.
			return POSITION_NONE;
		}

		@Override
		public int getIconResId(int index) {
			// Every indicator dot uses the same selector drawable.
			return R.drawable.circle_indicator_selector;
		}

		public int getRealCount() {
			return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
		}
	}
	
	class ViewpagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps to 0 after the last index of list: with 4 images, index 3 goes back to 0.
			if (currrentItem + 1 > list.size() - 1) {
				currrentItem = 0;
			} else {
				
				currrentItem  = currrentItem + 1;
			}
			handlers.sendEmptyMessage(0);
		}
	}

}
