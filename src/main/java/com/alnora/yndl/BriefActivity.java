/*
 * Shows a brief screen: a title taken from the intent extras, an image carousel that turns its own
 * pages, built from a file list parsed from local storage, and a local HTML page in a web view
 * below it. onCreate sets up the views, parses the image and audio lists, attaches the pager
 * adapter and indicator, places a TouchWebView inside an AsyncWebView and starts the page load.
 * When the page finishes loading, webviewLoadFinish fades out the loading overlay. onResume
 * schedules ViewpagerTask on a single-thread executor; the task advances currrentItem with
 * wraparound and posts to handlerss, which moves the pager on the main thread, and onStop shuts
 * the executor down. Page-change callbacks keep currrentItem in step with swipes, so auto-advance
 * resumes from whatever page the user picked.
 */
package com.alnora.yndl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.yndl.animal.LoadAnimationView;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.FirstDisplayFragment;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPagerAdapter;
import com.alnora.yndl.service.AsyncWebView;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.webview.TouchWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BriefActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "BriefActivity";

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Stores the page the user landed on, so the next ViewpagerTask run advances from here.
		currrentItem = pos;
	}

	/**
	 * Exposed to page scripts under the name "Android"; jsPrint can be called but does nothing.
	 */
	public class WebAppInterface {
		@JavascriptInterface
		public void jsPrint(String value) {
		}
	}

	/**
	 * Called from the web view client's onPageFinished. One shared AlphaAnimation fades the
	 * loading background and the loading animation together over loadHideAnimTimer ms. Fill-after
	 * keeps both transparent until onAnimationEnd stops the load animation and sets both views to
	 * GONE.
	 */
	public void webviewLoadFinish() {
		mAsyncWebView.setnull();
		Animation hideAnim = new AlphaAnimation(1.0f, (float) (0.0));
		hideAnim.setDuration(loadHideAnimTimer);
		hideAnim.setFillAfter(true);
		loadbg.startAnimation(hideAnim);
		loadAnimationView.startAnimation(hideAnim);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// Calls the page's own resetParam() as soon as the fade begins.
				webview.loadUrl("javascript:resetParam()");
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				GenUtil.print("onAnimationEnd", "onAnimationEnd..");
				loadAnimationView.stopAnim();
				loadAnimationView.setVisibility(View.GONE);
				loadbg.setVisibility(View.GONE);
			}
		});
	}

	LoadAnimationView loadAnimationView;// 加载动画
	/**
	 * Fade-out duration of the loading overlay, in milliseconds.
	 */
	protected int loadHideAnimTimer = 3000;
	ImageView loadbg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brief);
		loadAnimationView = (LoadAnimationView) this.findViewById(R.id.loadAnimationView);
		loadbg = (ImageView) this.findViewById(R.id.loadbg);

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		Bundle bundle = this.getIntent().getExtras();
		String strTitle = "";
		if (bundle != null) {
			strTitle = bundle.getString("title");
		}
		tvTitle = (TextView) this.findViewById(R.id.txt_title);
		tvTitle.setText(strTitle);
		frame = (FrameLayout) this.findViewById(R.id.frame);
		// The carousel frame's minimum height scales with screen width; for example, a 1080 px
		// wide screen with a factor of 0.5 gives 540 px.
		frame.setMinimumHeight((int) (DefinitionAdv.bili * width));

		sView = (ScrollView) this.findViewById(R.id.scrollview);

		viewPager = (ViewPager) findViewById(R.id.vppic);
		// Both lists come from the same images file: audio entries are selected by tag, and image
		// names are resolved against the thumbnail folder.
		maudio.clear();
		maudio = FileHandler.parseByTag(DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE, "audio");
		list = FileHandler.parseImages(DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE, DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.THUMB_PATH);

		mLargeIndicator = (IconPageIndicator) findViewById(R.id.page_indicator_other);

		// One image per pager page (pageNum is 1), so the page count equals the list size.
		mLargePagerAdapter = new HomeDisplayFragmentAdapter(list, 1, R.layout.fragment_large_home_display);

		viewPager.setAdapter(mLargePagerAdapter);

		viewPager.setOnPageChangeListener(this);

		// ACTION_DOWN lets the scroll view intercept again, and every later event in the gesture
		// asks it not to. This keeps a horizontal swipe on the carousel from being taken over by
		// vertical scrolling. Returning false leaves the event for the pager itself.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sView.requestDisallowInterceptTouchEvent(false);
				} else
					sView.requestDisallowInterceptTouchEvent(true);

				return false;
			}
		});

		// The activity is also registered on the indicator, so page selection through either path
		// updates currrentItem.
		mLargeIndicator.setViewPager(viewPager);
		mLargeIndicator.setOnPageChangeListener(this);

		mAsyncWebView = (AsyncWebView) this.findViewById(R.id.webview);
		int height = wm.getDefaultDisplay().getHeight();
		// The web view's minimum height is what remains of the screen after the carousel frame,
		// the status bar and the top bar; for example, 1920 − 540 − 60 − 150 leaves 1170 px.
		mAsyncWebView.setMinimumHeight((int) (height - DefinitionAdv.bili * width - DefinitionAdv.getStatusBarHeight(MyApp.getInstance()) - getResources().getDimension(R.dimen.topheight)));

		webview = new TouchWebView(BriefActivity.this);
		LocalLocationService.setCacheForWebView(webview);

		webview.addJavascriptInterface(new WebAppInterface(), "Android");

		// The reverse of the pager's rule: on ACTION_UP the scroll view is told not to intercept,
		// and on any other action it may. Returning false keeps the web view's own touch handling.
		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					sView.requestDisallowInterceptTouchEvent(true);

				} else
					sView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(true);
		// The TouchWebView is created in code and placed inside the AsyncWebView container from
		// the layout.
		mAsyncWebView.addSubView(webview);

		new Timer();

		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The exit transition is started after finish() so the leaving activity is
				// animated.
				exitActivityAnimation();
			}
		});

		// Loads the local brief page as a file URL; the client's onPageFinished below then starts
		// the overlay fade.
		mAsyncWebView.setUrl("file:///" + DefinitionAdv.SUMMERPALACE_REPORT_PATH + DefinitionAdv.SUMMERPALACE_BRIEF_FILE, false);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				webviewLoadFinish();
			}

		});

	}

	private void startanimation() {
		System.out.println("切换动画开始的");
	}

	private void stopanimation() {
	}

	private Handler handlerss = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The executor keeps posting until onStop, so messages that arrive while the activity
			// is finishing are dropped.
			if (isFinishing()) // 如果请求结果时候activity已经finished,则不处理消息。
				return;
			// The ViewPager is changed here on the main thread; ViewpagerTask only computes the
			// index.
			viewPager.setCurrentItem(currrentItem);

		}
	};

	/**
	 * Runs on the executor thread and wraps the index. With 4 images and currrentItem at 3, 3+1 >
	 * 3, so it resets to 0; from 1 it moves to 2.
	 */
	class ViewpagerTask implements Runnable
	{
		public void run() {
			if (currrentItem + 1 > list.size() - 1)
			{
				currrentItem = 0;
			}
			else
			{
				currrentItem++;
			}

			handlerss.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onStop()
	{
		// shutdownNow cancels the repeating task. Nulling the field makes onResume build a fresh
		// executor, because a shut-down executor rejects new schedules.
		scheduledExecutorService.shutdownNow();
		scheduledExecutorService = null;
		super.onStop();
	}

	/**
	 * Returns true only if every name appended to the folder path exists, and true for an empty
	 * list. The path is joined by plain concatenation, so the folder string needs its trailing
	 * separator.
	 */
	public static boolean isFilesExist(String strFoldPath, ArrayList<String> arrays)
	{
		for (int i = 0; i < arrays.size(); i++)
		{
			String strFilePath = strFoldPath + arrays.get(i);
			if ( !(FileUtil.fileExist(strFilePath)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits the image list into pages of pageNum items; each page is a FirstDisplayFragment set
	 * up through its argument bundle.
	 */
	class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter, ViewPager.OnPageChangeListener
	{
		private final ArrayList<String> adSource;
		private final int dataSize;

		private final int pageNum;

		private final int layoutId;

		public HomeDisplayFragmentAdapter(ArrayList<String> source, int num, int id)
		{
			super(getSupportFragmentManager());
			adSource = source;
			dataSize = adSource.size();
			pageNum = num;
			layoutId = id;
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = new FirstDisplayFragment();
			Bundle arg = new Bundle();
			arg.putInt("layout_res", layoutId);
			// Takes this page's slice, and the last page may be short. For example, 7 images,
			// pageNum 3, position 2: startPos is 6, and 7−6=1 < 3, so displayNum is 1.
			int startPos = position * pageNum;
			int displayNum = pageNum;
			if (dataSize - startPos < pageNum)
			{
				displayNum = dataSize - startPos;
			}
			String[] arrImageUrl = new String[displayNum];
			String[] title = new String[displayNum];

			for (int i = startPos, j = 0; i < startPos + displayNum; i++, j++)
			{
				if (i < adSource.size())
				{
					// The path is built from the activity's list, which is the same list onCreate
					// passes in as adSource.
					arrImageUrl[j] = DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.THUMB_PATH + list.get(i);
				}
			}
			arg.putInt("key_start_index", startPos);
			arg.putStringArray("key_local_paths", arrImageUrl);
			arg.putStringArray("key_title", title);
			fragment.setArguments(arg);
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Rounds up: 7 items with pageNum 3 give 2 + 1 = 3 pages, and zero items give zero
			// pages.
			return dataSize / pageNum + ((dataSize % pageNum == 0) ? 0 : 1);
		}

		@Override
		public CharSequence getPageTitle(int pos)
		{
			return null;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes notifyDataSetChanged rebuild every fragment instead of keeping
			// existing ones.
			return POSITION_NONE;
		}

		@Override
		public int getIconResId(int arg0)
		{
			return R.drawable.circle_indicator_selector;
		}

		public int getRealCount()
		{
			return dataSize / pageNum + ((dataSize % pageNum == 0) ? 0 : 1);
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int pos)
		{
			currrentItem = pos;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// In play mode 0, playback stops when the screen leaves the foreground; other modes keep
		// playing.
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode 0, Back clears the shared player before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
			RingPlayer.getShareRingPlayer().clear();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilds all carousel pages each time the screen returns to the foreground.
		mLargePagerAdapter.notifyDataSetChanged();
		if (scheduledExecutorService == null)
		{
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		}
		// The first advance comes after 10 seconds, then one every 5 seconds at a fixed rate.
		scheduledExecutorService.scheduleAtFixedRate(new ViewpagerTask(), 10, 5, TimeUnit.SECONDS);
	}

	/**
	 * A plain PagerAdapter over imageViews by position. getCount reads imageResId, so both must be
	 * set, with matching lengths, before this adapter is attached.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	private TextView tvTitle;
	FrameLayout frame;

	AsyncWebView mAsyncWebView;
	TouchWebView webview;

	ImageButton menu_back;

	public ArrayList<String> list;

	public ArrayList<String> maudio = new ArrayList<String>();
	private ViewPager viewPager;

	private List<ImageView> imageViews;

	private List<View> dots;

	private ScrollView sView;

	private int[] imageResId;
	private int currnum;
	private String[] titles;

	private IconPageIndicator mLargeIndicator;
	private HomeDisplayFragmentAdapter mLargePagerAdapter;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Index of the shown carousel page. It is written by page-change callbacks on the main thread
	 * and by ViewpagerTask on the executor thread.
	 */
	private int currrentItem = 0;

	private int mGalleryItemBackground;
}
