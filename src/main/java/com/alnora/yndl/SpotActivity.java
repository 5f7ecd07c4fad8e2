/*
 * Shows the spot places returned by GlobalParam in a grid of square image cells, each half the
 * screen width. Users can switch the set with a spinner, open a spot's detail or search screen,
 * and play a spot's audio file through the shared RingPlayer. The activity owns listSpot and the
 * playback markers curPos and bPause; adapter click handlers set them, RingPlayer callbacks reset
 * them, and notifyDataSetChanged redraws the play icons. The grid gets a PhotoWallAdapter, which
 * shows already cached icons in getView and decodes missing ones in showImage when the grid is
 * first shown or comes to rest. The activity adds itself as a player listener in onResume and
 * removes itself in onPause.
 */
package com.alnora.yndl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.ForJson.SpotTypeClass;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.MyImageView;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.happytour.utils.SpotType;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.search.SearchActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spinner.SpinnerOnlyForSelect;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that RingPlayer state events and spinner selections are
 * delivered to this activity.
 */
public class SpotActivity extends BaseActivity implements
	RingPlayer.OnStateChangedListener,SpinnerOnlyForSelect.OnSpinnerChangedListener
{
	private static final String TAG = "SpotActivity";
	private GridView lvSpot;
	/**
	 * Position of the row whose audio a tap last started, or -1 for none; getView compares it with
	 * each position to pick the play icon.
	 */
	private int curPos = -1;
	/**
	 * Set true when a tap starts playback on curPos, and false after a tap pauses it or when the
	 * player reports a pause or stop.
	 */
	private boolean bPause = false;
	private int lastPos = -1;
	/**
	 * The play animation assigned by SpotAdapter and stopped by onError; PhotoWallAdapter keeps
	 * its own field of the same name.
	 */
	AnimationDrawable animationDrawable;
	private boolean bFlag = true;
	String strTitleName = "";
	//Load Data
	private int iSleep = 3000;
	private int iHandleDelay = 200;
	/**
	 * Message codes for handler; LoadRunnable sends LOADEND_LISTVIEW once iCurrent + iTotals
	 * reaches the list size.
	 */
	public static final int UPDATE_LISTVIEW = 1001;
	public static final int LOADERROR_LISTVIEW = 1002;
	public static final int LOADEND_LISTVIEW = 1003;
	/**
	 * Rows for the current spinner choice; onSpinnerChanged replaces it, and getSize and
	 * getElement treat null as empty.
	 */
	private ArrayList<SpotPlace> listSpot;
	private int iTotals, iCurrent;
	private ILoadListData loadListData;
	private LoadRunnable loadRunnable;
	private Handler handler;

	/**
	 * Replaced by the intent's "spotFilter" map and forwarded unchanged to the detail screen.
	 */
	private Map<String, SpotType> spotTypeFilter= new HashMap<String, SpotType>();
	SpotPlace curSpotPlace;
	/**
	 * Text forms of each spot's coordinates, in listSpot order; only onCreate fills them, so a
	 * spinner change does not update them.
	 */
	List<String> lon=new ArrayList<String>();
	List<String> lat=new ArrayList<String>();
	SpinnerOnlyForSelect spinner;
	ArrayList<String> spinnerList=new ArrayList<String>();
	private ArrayAdapter<String> adapterss;
	private Animation myFadeInAnimation;
	private PhotoWallAdapter adapter;
	/**
	 * Category code sent to GlobalParam.getSpotPlaces and forwarded to the search and detail
	 * screens: 1000 for the first spinner entry, otherwise the entry index plus one.
	 */
	int spinnerindex;

	RelativeLayout btn_layout_top;
	ImageButton menu_back,menu_coordinate;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot);

		Display localDisplay = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		// 两列图片之间的留白间距
		int space=(int)(localDisplayMetrics.widthPixels/localDisplayMetrics.densityDpi*2.0);
		// widthPixels / densityDpi is integer division before the multiply, e.g. 1080 / 480 gives
		// 2, so space is 4 and width is (1080 - 4) / 2 = 538.
		int width=(localDisplayMetrics.widthPixels-space)/2;
		// Stored statically because PhotoWallAdapter sizes each new cell from these values; they
		// must be set before initView builds the adapter.
		DefinitionAdv.spotshowimgwidth = width;
		DefinitionAdv.spotshowimgHeight = width;
		btn_layout_top=(RelativeLayout)findViewById(R.id.btn_layout_top);
		GenUtil.print(TAG, "SpotActivity called");
		menu_back=(ImageButton)findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				exitActivityAnimation();
			}
		});
		loadRunnable = new LoadRunnable();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			// The unchecked cast expects the caller to put a Map<String, SpotType> under
			// "spotFilter".
			spotTypeFilter =(Map<String, SpotType>) bundle.getSerializable("spotFilter");
			strTitleName = bundle.getString("titleName");
		}
		// The visible title comes from "title", a different key from the "titleName" kept in
		// strTitleName.
		String strTitle="";
		if(bundle!=null){
			strTitle = bundle.getString("title");
		}
		
		TextView tvTitle=(TextView) findViewById(R.id.txt_title);
		tvTitle.setText(strTitle);
		
		GlobalParam mGlobalParam=GlobalParam.getInstance();
		spinnerindex=1000;
		SpotTypeClass.getInstance();
		
		// Code 1000 matches what onSpinnerChanged uses for index 0, so the first load equals
		// picking the first spinner entry.
		listSpot = mGlobalParam.getSpotPlaces(1000);
		for (int i = 0; i < listSpot.size(); i++) {
			curSpotPlace = listSpot.get(i);
			lon.add(curSpotPlace.getLon() + "");
			lat.add(curSpotPlace.getLat() + "");
		}
		menu_coordinate=(ImageButton)findViewById(R.id.menu_coordinate);
		menu_coordinate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// SearchActivity receives type 1, the current category code, and forguid false.
				Intent intent=new Intent(SpotActivity.this,SearchActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("type",1);
				bundle.putInt("spinnerindex", spinnerindex);
				bundle.putBoolean("forguid", false);
				intent.putExtras(bundle);
				startActivity(intent);
				startActivityAnimation();
				
			}
		});
		// Runs last because the adapter it builds wraps the listSpot loaded above and needs the
		// cell size stored earlier.
		initView();
	}
	@Override
	public void onSpinnerChanged(int index) {
		// Empties the previous list before dropping the reference, then fetches the new category.
		if (listSpot != null) {
			listSpot.clear();
			listSpot = null;
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		// Example: index 0 loads code 1000; index 2 loads code 3 and stores spinnerindex 3.
		if (index == 0) {
			spinnerindex=1000;
			listSpot = mGlobalParam.getSpotPlaces(1000);
		} else {
			listSpot = mGlobalParam.getSpotPlaces(index + 1);
			spinnerindex=index+1;
		}
		// Only moves curSpotPlace along the list, leaving it at the last element; on an empty list
		// it keeps its previous value.
		for (int i = 0; i < listSpot.size(); i++) {
			curSpotPlace = listSpot.get(i);
		}
		GenUtil.print(TAG, "295");
		// A new adapter is built because PhotoWallAdapter keeps its own list reference. Its
		// constructor sets itself as the scroll listener, and its fresh isFirstEnter flag makes
		// the next onScroll load the visible images.
		if (adapter != null) {
			lvSpot.setAdapter(null);
			adapter = null;
		}

		GenUtil.print(TAG, "listSpot:" + listSpot);
		adapter = new PhotoWallAdapter(this,
				(GridView) lvSpot, listSpot);
		lvSpot.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	protected void initView()
	{
		// Resets the shared spinner selection to the first entry, which matches spinnerindex 1000
		// set in onCreate.
		SpinnerOnlyForSelect.currentIndex=0;
		
		lvSpot = (GridView) findViewById(R.id.lv_spots);
		
		//为选项设置监听器
		lvSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// iIndex is the grid position. getElement returns null when iIndex is out of range, so
			// "cur_spot" may be null.
			@Override
			public void onItemClick(AdapterView arg0, View arg1, int iIndex,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("cur_spot", (Serializable)getElement(iIndex));
				bundle.putSerializable("spotFilter", (Serializable)spotTypeFilter);
				bundle.putSerializable("spotFilter", (Serializable)spotTypeFilter);
				bundle.putInt("spinnerindex", spinnerindex);
				// The detail screen gets the position within the current category list together
				// with its code, so it can locate the spot again.
				bundle.putInt("listposi", iIndex);
				bundle.putBoolean("forguid", false);
				bundle.putBoolean("forsearch", false);
				// 跳转指定页面-景点信息详情页面
				Intent localIntent = new Intent(SpotActivity.this, DetailSpotTestActivity.class);
				localIntent.putExtras(bundle);
				startActivity(localIntent);
				startActivityAnimation();
			}
		});
		// On the first call adapter is still null, so this detach only matters if initView runs
		// again.
		if (adapter != null) {
			lvSpot.setAdapter(null);
			adapter = null;
		}
		adapter = new PhotoWallAdapter(this,
				(GridView) lvSpot, listSpot);
		lvSpot.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void resetView()
	{
		// Clears both playback markers so every row redraws with the idle listen icon.
		curPos = -1;
		bPause = false;
		adapter.notifyDataSetChanged();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	private int getSize()
	{
		// Returns 0 for both a null and an empty list.
		return (listSpot != null && listSpot.size() > 0) ? listSpot.size() : 0;
	}

	private Object getElement(int index)
	{
		// Bounds-checked: with five spots, index 5 or -1 returns null instead of throwing.
		return (listSpot != null && index >= 0 && index < listSpot.size())
				? listSpot.get(index) : null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears manual playback on the app's TTS service when the screen is destroyed.
		MyApp.getInstance().getTtsServcie().clearManualPlay();
	}

	@Override
	public void onResume()
	{
		MobclickAgent.onResume(this);
		GenUtil.print(TAG, "spotActivity onResume...");
		super.onResume();
		// No row is marked as playing after a resume, but bPause keeps its value.
		curPos = -1;
		adapter.notifyDataSetChanged();
		// Paired with removeListener in onPause, so player events arrive only while the screen is
		// in the foreground.
		RingPlayer.getShareRingPlayer().addListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Playback stops on leaving only in play mode 0; in other modes the audio keeps playing.
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 0)
		{
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
		RingPlayer.getShareRingPlayer().removeListener(this);
	}

	@Override
	public void onStateChanged(int state)
	{

	}

	@Override
	public void onPauseEvent(String url, float percentage)
	{
		GenUtil.print(TAG, "onPauseEvent " + url + " " + percentage);
		// A pause reported by the player clears both markers, so no row shows the animation.
		curPos = -1;
		bPause = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStartOnlinePlay(String url)
	{

	}

	@Override
	public void onOnlinePlayStop()
	{
		// Unlike onPauseEvent, curPos is kept, so the same row's next tap takes the restart branch
		// with mode 0.
		bPause = false;
		adapter.notifyDataSetChanged();

	}
	
	/*
	 * 全部景点
	 */
	public class SpotAdapter extends BaseAdapter
	{
		/**
		 * Obtained lazily the first time a new row has to be inflated.
		 */
		private LayoutInflater inflater = null;

		public SpotAdapter()
		{
		}

		@Override
		public int getCount()
		{
			System.out.println("SpotActivity.this.getSize():"+SpotActivity.this.getSize());
			return SpotActivity.this.getSize();
		}

		@Override
		public Object getItem(int index)
		{
			return SpotActivity.this.getElement(index);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Shared field overwritten by every getView call, so it is only meaningful during the
		 * current call.
		 */
		private ViewHolder holder;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				if (inflater == null)
				{
					inflater = (LayoutInflater) SpotActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.spot_item, null);
				holder.ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_spot_tile);
				holder.tv_spot_small_tile = (TextView) convertView
						.findViewById(R.id.tv_spot_small_tile);
				holder.main_player = (ImageView) convertView.findViewById(R.id.main_player);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final SpotPlace info = (SpotPlace) SpotActivity.this.getElement(position);

			holder.main_player.setImageResource(R.drawable.listen);
			
			holder.main_player.setVisibility(View.GONE);
			
			ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			String strImagePath = info.getSpotIconPath();
			// Falls back to the same path with ".jpg" appended, e.g. a missing "x/icon" is looked
			// up as "x/icon.jpg".
			if (!FileUtil.fileExist(strImagePath)) strImagePath = strImagePath + ".jpg";
			Bitmap bmp;
			if (FileUtil.fileExist(strImagePath))
			{
				// Decoded from the file and scaled to DefinitionAdv.iConSize.
				bmp = mImageDownLoader.showCacheFromBigBitmap(strImagePath, DefinitionAdv.iConSize);
			}
			else
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpicture);
			}
			holder.ivIco.setImageBitmap(bmp);
			// A missing or recycled bitmap leaves the previous image, except that user-made spots
			// get the def_user picture.
			if (bmp != null && !bmp.isRecycled())
			{
				holder.ivIco.setImageBitmap(bmp);
			}
			else
			{
				if (info.getUserspot())
				{
					holder.ivIco.setImageResource(R.drawable.def_user);
				}
			}

			holder.tvTitle.setText(info.getName());
			// 取短简介
			String text = FileHandler.getFileContent(info
					.getSpotBriefPath());
			// The short description is read from the file at getSpotBriefPath.
			holder.tv_spot_small_tile.setText(text);
			// Rows other than curPos stop the shared animation only when nothing is marked
			// playing. The curPos row restarts the looping play animation on its icon.
			if (curPos != position)
			{
				if (!bPause)
				{
					if (animationDrawable != null)
					{
						animationDrawable.stop();
						holder.main_player.setImageResource(R.drawable.listen);
					}
				}
			}
			else
			{
				holder.main_player.setImageResource(R.anim.play_animation);
				holder.main_player.setScaleType(ImageView.ScaleType.FIT_XY);
				animationDrawable = (AnimationDrawable) holder.main_player.getDrawable();
				animationDrawable.setOneShot(false);

				if (animationDrawable.isRunning())
				{
					animationDrawable.stop();
					holder.main_player.setImageResource(R.drawable.listen);
				}
				animationDrawable.start();
			}
			// Tapping another row marks it playing and plays it in mode 2. Tapping the playing row
			// pauses it. Tapping it again replays it in mode 0. Nothing plays if the audio file is
			// missing.
			holder.main_player.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (curPos != position)
					{
						bPause = true;
						curPos = position;
						adapter.notifyDataSetChanged();
						SpotPlace info = (SpotPlace) getElement(position);
						String strAudio = info.getSpotAudioPath();
						File f = new File(strAudio);
						if (f.exists())
						{
							RingPlayer.getShareRingPlayer().onlinePlay(strAudio, info.getName(),
									2);
						}
					}
					else
					{
						if (bPause)
						{
							curPos = position;
							adapter.notifyDataSetChanged();
							RingPlayer.getShareRingPlayer().pausePlayback();
							bPause = false;
						}
						else
						{
							bPause = true;
							curPos = position;
							adapter.notifyDataSetChanged();
							SpotPlace info = (SpotPlace) getElement(position);
							String strAudio = info.getSpotAudioPath();
							File f = new File(strAudio);
							if (f.exists())
							{
								RingPlayer.getShareRingPlayer().onlinePlay(strAudio,
										info.getName(), 0);
							}
						}

					}
				}
			});
			return convertView;
		}

	}
	
	interface ILoadListData
	{
		void onLoadDataComplete(int index);

		void onLoadDataError(String msg);
	}

	class LoadRunnable implements Runnable
	{
		private boolean isloading = false;

		public LoadRunnable()
		{

		}

		public boolean isLoading()
		{
			return isloading;
		}

		@Override
		public void run()
		{
			isloading = true;
			try
			{
				Thread.sleep(iSleep);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			finally
			{
				isloading = false;
			}
			if (listSpot == null)
			{
				return;
			}
			if (iCurrent + iTotals >= listSpot.size())
			{
				Message msg = handler.obtainMessage();
				msg.what = LOADEND_LISTVIEW;
				msg.sendToTarget();
			}
			else
			{
				int i = (iCurrent + iTotals) < listSpot.size() ? (iCurrent + iTotals)
						: listSpot.size();
				loadListData.onLoadDataComplete(i);
			}
		}
	}
	
	public class ViewHolder
	{
		private ImageView ivIco;
		private TextView tvTitle;
		private TextView tv_spot_small_tile;
		ImageView main_player;

	}

	/**
	 * Acts as the grid's scroll listener as well as its adapter, so it knows which positions are
	 * visible when decoding icons.
	 */
	public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener
	{
		AnimationDrawable animationDrawable;
		/**
		 * 一屏有多少个Item
		 */
		private int mFirstVisibleItem;
		/**
		 * Visible window from the last onScroll; showImage uses it when scrolling stops.
		 */
		private int mVisibleItemCount;
		/**
		 * 记录是否刚打开程序，用于解决进入程序不滚动屏幕，不会加载图片的问题。
		 */
		private boolean isFirstEnter = true;
		/**
		 * Suffix appended to an icon path to build the progress bar's tag, so the image and the
		 * bar of one cell have different tags.
		 */
		final String Pb_Marker = "pb";
		final String Tv_Marker = "tv";
		private final Context context;

		final ImageDownLoader mImageDownLoader;
		private final GridView mGridView;
		/**
		 * The list given at construction. The click handler still reads the activity's listSpot
		 * through getElement, and both point to the same list after onSpinnerChanged.
		 */
		ArrayList<SpotPlace> listSpot;

		public PhotoWallAdapter(Context context, GridView photoWall, ArrayList<SpotPlace> xiaotu_url)
		{
			this.context = context;
			mGridView = photoWall;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			
			listSpot = xiaotu_url;
			photoWall.setOnScrollListener(this);
		}

		@Override
		public int getCount()
		{
			return listSpot.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.photogridview_item, null);
				
				holder.item_img = (MyImageView) convertView.findViewById(R.id.grid_img);
				holder.item_pb = (ProgressBar) convertView.findViewById(R.id.imageLoading);
				holder.main_player = (ImageView) convertView.findViewById(R.id.main_player);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_spot_tile);
				
				// Gives every inflated cell the square size computed in onCreate.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						DefinitionAdv.spotshowimgwidth, DefinitionAdv.spotshowimgHeight);
				
				convertView.setLayoutParams(params);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final SpotPlace info = listSpot.get(position);
			
			String path = info.getSpotIconPath();

			// These tags let showImage find this cell's views with findViewWithTag.
			holder.item_img.setTag(path);
			holder.item_pb.setTag(path + Pb_Marker);

			// The title shows the debug name directly followed by the name.
			holder.tvTitle.setText(info.getDebugName()+info.getName());

			// Clears the image a recycled cell was showing for another position.
			holder.item_img.setImageBitmap(null);
			
			File file = new File(path);
			// When the file exists, only an already cached bitmap is shown here. On a cache miss
			// the cell stays blank until showImage decodes it.
			if (file.exists())
			{
				holder.item_pb.setVisibility(View.GONE);
				Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
				if (bitmap != null) holder.item_img.setImageBitmap(bitmap);
			}
			else
			{
				//没有下载，取默认图
				Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.defaultpicture);
				// Caching the default under the spot's path lets showImage hit the cache instead
				// of decoding it again.
				mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
				holder.item_img.setImageBitmap(bitmap);
			}

			holder.main_player.setImageResource(R.drawable.listen);
			// The player icon is hidden, though its image and animation are still updated below.
			holder.main_player.setVisibility(View.GONE);
			if (curPos != position)
			{
				GenUtil.print(TAG, "1111111111111");
				if (!bPause)
				{
					GenUtil.print(TAG, "2222222222222");
					if (animationDrawable != null)
					{
						animationDrawable.stop();
						holder.main_player.setImageResource(R.drawable.listen);
					}
				}
			}
			else
			{
				// The animation runs only on the curPos row, and only while bPause is true.
				if (!bPause)
				{
					holder.main_player.setImageResource(R.drawable.listen);
				}
				else
				{
					holder.main_player.setImageResource(R.anim.play_animation);
					holder.main_player.setScaleType(ImageView.ScaleType.FIT_XY);
					animationDrawable = (AnimationDrawable) holder.main_player.getDrawable();
					animationDrawable.setOneShot(false);

					if (animationDrawable.isRunning())
					{
						animationDrawable.stop();
						holder.main_player.setImageResource(R.anim.play_animation);
					}
					animationDrawable.start();
				}
			}
			// Same three-way toggle as SpotAdapter: another row plays in mode 2, the playing row
			// pauses, and a paused curPos row replays in mode 0.
			holder.main_player.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (curPos != position)
					{
						bPause = true;
						curPos = position;
						adapter.notifyDataSetChanged();
						SpotPlace info = (SpotPlace) getElement(position);
						String strAudio = info.getSpotAudioPath();
						File f = new File(strAudio);
						if (f.exists())
						{
							RingPlayer.getShareRingPlayer().onlinePlay(strAudio, info.getName(),
									2);
						}
					}
					else
					{
						if (bPause)
						{
							curPos = position;
							adapter.notifyDataSetChanged();
							RingPlayer.getShareRingPlayer().pausePlayback();
							bPause = false;
						}
						else
						{
							bPause = true;
							curPos = position;
							adapter.notifyDataSetChanged();
							SpotPlace info = (SpotPlace) getElement(position);
							String strAudio = info.getSpotAudioPath();
							File f = new File(strAudio);
							if (f.exists())
							{
								RingPlayer.getShareRingPlayer().onlinePlay(strAudio,
										info.getName(), 0);
							}
						}
					}
					
				}
			});

			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// Recorded for onScrollStateChanged, which receives no positions of its own.
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;

			System.out.println("mFirstVisibleItem:" + mFirstVisibleItem + ";mVisibleItemCount:" + mVisibleItemCount);
			
			// 加载图片应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
			// 因此在这里为首次进入程序加载图片。
			if (isFirstEnter && visibleItemCount > 0)
			{
				// After this first load, images are loaded only when scrolling stops.
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// 仅当GridView静止时才去加载图片
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				// Loads icons for the window recorded by the last onScroll.
				System.out.println("177行mFirstVisibleItem:" + mFirstVisibleItem + "177行;mVisibleItemCount:" + mVisibleItemCount);
				showImage(mFirstVisibleItem, mVisibleItemCount);
			}
		}

		/**
		 * 加载可见区域内的图片
		 */
		private void showImage(int firstVisibleItem, int visibleItemCount)
		{
			// Reused for every cell in the loop.
			Bitmap bitmap = null;
			
			// Covers positions firstVisibleItem through firstVisibleItem + visibleItemCount - 1,
			// e.g. 4 and 6 give positions 4 to 9.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++)
			{
				SpotPlace info = listSpot.get(i);
				String path = info.getSpotIconPath();
				
				// Null when no attached cell carries this path, for example one already scrolled
				// away, and that position is skipped.
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				
				if (mImageView == null) continue;
				mImageView.setImageBitmap(null);
				
				ProgressBar progressBarDialog = (ProgressBar) mGridView.findViewWithTag(path + Pb_Marker);
				if (progressBarDialog == null) continue;

				//先从缓存中查看是否存在
				bitmap = mImageDownLoader.showCacheBitmap(path);
				// On a miss the icon is decoded from the file at iConSize or replaced by the
				// default picture. Either way it is cached and shown.
				if (bitmap == null)
				{
					//缓存中不存在，则从本地文件读取，没有文件时取默认图
					progressBarDialog.setVisibility(View.VISIBLE);
					if (FileUtil.fileExist(path))
					{
						bitmap = mImageDownLoader.showCacheFromBigBitmap(path, DefinitionAdv.iConSize);
					}
					else
					{
						bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.defaultpicture);
					}
					// Cached under the path so later getView and showImage calls reuse it.
					mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
					
					GenUtil.print(TAG, "****onImageLoader....");
					progressBarDialog.setVisibility(View.GONE);
					
					if (mImageView != null && progressBarDialog != null && bitmap != null)
					{
						mImageView.setImageBitmap(bitmap);
					}
					
				}
				else
				{
					// On a cache hit the bitmap is shown directly and the progress bar is hidden.
					progressBarDialog.setVisibility(View.GONE);
					
					mImageView.setImageBitmap(bitmap);
				}
			}
		}
		
		/**
		 * Views of one grid cell, kept in the cell's tag so recycled cells skip findViewById.
		 */
		public final class ViewHolder
		{
			
			public MyImageView item_img;
			public ProgressBar item_pb;
			public TextView tvTitle;
			public ImageView main_player;
		}
	}


	@Override
	public void onError(int iError)
	{
		// Shows the playback error message and stops the activity's own animation;
		// PhotoWallAdapter's animation field is not touched.
		Toast.makeText(this, R.string.playrong, Toast.LENGTH_SHORT).show();
		if (animationDrawable != null)
		{
			animationDrawable.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the default back handling, the player is cleared when it is in play mode 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
				RingPlayer.getShareRingPlayer().clear();
			}
		}
		return super.onKeyDown(keyCode,
				event);
	}
	
}
