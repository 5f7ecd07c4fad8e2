/*
 * Shows a bottom popup that lists tour spots. Each row has a thumbnail, a distance, a played or
 * playing label and an audio play/pause icon. show() displays the progress bar, anchors the popup
 * at the pressed view and starts a LoadAsyncTask. The task's background step refills the shared
 * dataSource at most once per 20 seconds, from either the main scene's spots or the fence spots
 * inside a radius. Both loaders store the current position in mylat/mylng before sorting, because
 * the comparator reads those fields. The adapter draws rows from the same list, and a row click
 * either pauses/resumes the current audio or closes the popup and hands the spot to the
 * GuideListener.
 */
package com.alnora.yndl.map.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioProcessInfo;
import com.alnora.yndl.tts.TtsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuiderSpotListPopupWindowNewBCImage extends MyPopupWindow implements View.OnClickListener {

	/**
	 * Receives the spot chosen from a row. Some click branches call it without a null check, so it
	 * should be set before the list is shown.
	 */
	private GuideListener listener;

	public void setListener(GuideListener listener) {
		this.listener = listener;
	}

	public interface GuideListener {
		void onClickSPOT_LIST_REQUEST(ITourData itemBind);
	}

	private LinearLayout content;
	private RecyclerView recyclerView;
	private Activity activity;
	private Context context;
	private NearbySpotAdapter spotAdapter;
	private List<ITourData> dataSource;// 数据源
	private ProgressBar progressBar;
	/**
	 * While true, the layout manager refuses vertical scrolling. It is raised around adapter setup
	 * and around publishing results.
	 */
	private boolean isRefreshing;
	private TextView no_spot;
	private View view_close;

	/**
	 * Kept so dismiss() can cancel a load that is still running.
	 */
	LoadAsyncTask loadAsyncTask = null;
	/**
	 * Time of the last completed load. Because it starts at 0, the first load always passes the
	 * 20-second check.
	 */
	long lastLoadTimer = 0;

	@SuppressLint("InflateParams")
	public GuiderSpotListPopupWindowNewBCImage(Activity activity) {
		this.activity = activity;
		this.context = activity;
		final View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guiderspotlist_bcimage, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
		setAnimationStyle(R.style.bottom_popup_anim);

		content = (LinearLayout) view.findViewById(R.id.content);
		content.setOnClickListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
			@Override
			public boolean canScrollVertically() {
				return !isRefreshing;
			}
		};
		// Scrolling stays locked until the adapter is attached; it is released a few lines below.
		isRefreshing = true; // 锁定滚动条
		recyclerView.setLayoutManager(layoutManager); // 设置线性布局管理器
		no_spot = (TextView) view.findViewById(R.id.no_spot);
		no_spot.setText(String.format(context.getString(R.string.no_spot), DefinitionAdv.getRadiusKm()));
		dataSource = new ArrayList<ITourData>();
		// screen mode 1 is landscape
		boolean screenModeIsLandscape = (ConfigReader.getScreenMode() == 1);
		if (screenModeIsLandscape) {
			spotAdapter = new NearbySpotAdapterLandscape(dataSource);
		} else {
			spotAdapter = new NearbySpotAdapter(dataSource);
		}
		recyclerView.setAdapter(spotAdapter);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		isRefreshing = false;
		TextView title_text_view = (TextView) view.findViewById(R.id.title_text_view);
		if (ConfigReader.getScreenMode() == 1) {
			title_text_view.setText(context.getString(R.string.spot_string));
		} else {
			title_text_view.setText(context.getString(R.string.nearby_spots));
		}
		view_close = view.findViewById(R.id.view_close);
		view_close.setOnClickListener(this);

	}

	@Override
	public void show() {
		MyApp.saveLog("----------> passeded ", "blockedme.log");
		Log.e("LoadAsyncTask", "show");
		// The progress bar is shown here and hidden again in onPostExecute once the task finishes.
		init();
		showIt();
		loadAsyncTask = new LoadAsyncTask();
		loadAsyncTask.execute();
	}

	/**
	 * Static, so it counts completed loads across all popups. It is only written to the log.
	 */
	static int cout = 0;

	class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
		private volatile boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {

			Log.e("LoadAsyncTask", "doInBackground");

			// If the task was cancelled before the background step started, no data is loaded.
			if (!isCancelled()) {
				initData();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!isCancelled()) {
				cout++;
				Log.e("LoadAsyncTask", "onPostExecute  cout=" + cout);
				// Scrolling is locked while the adapter rebinds its rows and unlocked once the
				// views are updated.
				isRefreshing = true;
				spotAdapter.notifyDataSetChanged();
				// An empty list shows the no_spot text. This also happens when the range loader
				// found nothing inside the radius.
				if (dataSource.size() == 0) {
					no_spot.setVisibility(View.VISIBLE);
				} else {
					no_spot.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
				isRefreshing = false; // 开启滚动条
				// Stamping the time here means another show() within 20 seconds reuses the current
				// list instead of reloading.
				lastLoadTimer = System.currentTimeMillis();
			}

		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		Log.e("LoadAsyncTask", "dismiss");
		// Cancelling with interrupt, combined with the isCancelled check in onPostExecute, keeps a
		// dismissed popup from touching its views or updating lastLoadTimer.
		if (loadAsyncTask != null) {

			if (!loadAsyncTask.isCancelled()) {
				Log.e("LoadAsyncTask", "loadAsyncTask  cancel");
				loadAsyncTask.cancel(true);
			}
		}
	}

	/**
	 * 在按下的控件处显示，向上偏移其半个高度和标题栏高度
	 */
	private void showIt() {

		Log.e("LoadAsyncTask", "showIt");

		// Height of the pressed view supplied by MyPopupWindow, used for the vertical offset
		// below.
		int parentViewHeight = getPressView().getBottom() - getPressView().getTop();

		int actionBarHeight = 0;
		// The action bar height is read from the theme attribute, and the TypedArray is recycled
		// once the value is taken.
		final TypedArray styledAttributes = context.getTheme()
				.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		actionBarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		// Example: a 100 px pressed view and a 56 px action bar give a y offset of -50 - 56 =
		// -106.
		showAsDropDown(getPressView(), 0, -parentViewHeight / 2 - actionBarHeight);

	}

	private void init() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void initData() {
		{
			// Example: with lastLoadTimer at 10 000 ms and the clock at 25 000 ms, the gap is 15
			// 000, so nothing reloads and the adapter redraws the old list.
			boolean reload = false;
			// 20秒才刷新一下
			if (System.currentTimeMillis() - lastLoadTimer > 20000)
				reload = true;

			if (reload) {
				// App type 1 together with main scene type 2 selects the whole-scene list; every
				// other combination uses the radius-limited fence list.
				if (GlobalParam.getCurrentAppType() == 1
						&& GlobalParam.getInstance().getAppMainSceneType() == 2) {
					initData_scene_version();
				} else {
					initData_range_version();
				}
			}
		}

	}

	double mylat = 0D;
	double mylng = 0D;

	private void initData_scene_version() {

		List<ITourData> iTourDatas = new ArrayList<ITourData>();

		GeoCoordinate localGeoCoordinate = GlobalParam.getInstance().getLocationRough();
		// A coordinate counts as usable only when both latitude and longitude exceed 0.01 in
		// magnitude. A default of (0, 0) is therefore treated as unknown.
		boolean validLocation = (Math.abs(localGeoCoordinate.getLatitude()) > 0.01
				&& Math.abs(localGeoCoordinate.getLongitude()) > 0.01);

		ITourData main_tourData = MyApp.getInstance().getMainTourData("");
		// Without a main scene nothing is published, so the popup keeps whatever list it had
		// before.
		if (main_tourData == null) {
			MyApp.saveLogAbsolute("initData_scene_version main null", "UncaughtExceptionHandler.txt");
			return;
		}

		iTourDatas.addAll(((SceneObject) main_tourData).getAllITourData());

		final List<ITourData> newData = new ArrayList<ITourData>();
		if (iTourDatas != null && iTourDatas.size() > 0) {
			mylat = localGeoCoordinate.getLatitude();
			mylng = localGeoCoordinate.getLongitude();

			for (int i = 0; i < iTourDatas.size(); i++) {
				ITourData tmp = (ITourData) iTourDatas.get(i);
				// Entries whose name starts with this prefix never appear in the list.
				if (tmp.getTourName().startsWith("参考点")) {
					continue;
				}

				newData.add(iTourDatas.get(i));
			}

			// With no usable position the spots keep the scene's own order. The scene list is
			// neither limited by radius nor capped in length.
			if (validLocation) {
				// 根据距离排序
				Collections.sort(newData, new ITourDataSort());
			}

		}

		// The list shared with the adapter is replaced on the UI thread, and the adapter is
		// notified in the same step.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dataSource.clear();
				dataSource.addAll(newData);
				spotAdapter.notifyDataSetChanged();
			}
		});

	}

	private void initData_range_version() {

		GeoCoordinate lastLocation = GlobalParam.getInstance().getLastLocation();
		// With no last location the method returns before clearing, so the previous list stays.
		if (lastLocation == null)
			return;

		List iTourDatas = FenceTool.getFenceSpotList();

		MyApp.saveLog(
				"GuiderSpotListPopupWindow GlobalParam.isWalkMode() " + GlobalParam.isWalkMode(),
				"GuiderSpotListPopupWindow.log");

		// This loader fills dataSource directly from the background thread; onPostExecute then
		// notifies the adapter.
		dataSource.clear();
		if (iTourDatas != null && iTourDatas.size() > 0) {

			MyApp.saveLog(
					"GuiderSpotListPopupWindow called iTourDatas iSize = " + iTourDatas.size(),
					"GuiderSpotListPopupWindow.log");

			mylat = lastLocation.getLatitude();
			mylng = lastLocation.getLongitude();

			for (int i = 0; i < iTourDatas.size(); i++) {
				ITourData tourData = (ITourData) iTourDatas.get(i);
				// tour type 3 is a spot
				if (tourData.getTourType() == 3) {
					SpotPlace spotPlace = (SpotPlace) tourData;

					// 区域地图讲解点列表跳过导览点（父类型 2），只有现场模式可以显示导览点
					if (!GlobalParam.isWalkMode()) {
						if (tourData.getParentType() == 2) {
							continue;
						}
					}

				}

				// CHECK for radius
				float spotDistance = tourData.getToSelfDistance(mylat, mylng);
				// The radius is given in kilometres and scaled by 1000. Example: radius 2 gives
				// 2000, so a spot at 1999.5 is kept and one at 2000 is dropped.
				if (spotDistance < DefinitionAdv.getRadiusKm() * 1000) {
					dataSource.add(tourData);
				}
			}

			// 根据距离排序
			Collections.sort(dataSource, new ITourDataSort());

			int iSize = dataSource.size();
			// After sorting nearest first, the farthest entries are removed until 20 remain.
			// Example: 23 matches lose the last three.
			while (iSize > 20) {
				dataSource.remove(iSize - 1);
				iSize = dataSource.size();
			}

			MyApp.saveLog(
					"GuiderSpotListPopupWindow dataSource.size() " + dataSource.size(),
					"GuiderSpotListPopupWindow.log");

		} else {
			MyApp.saveLog(
					"GuiderSpotListPopupWindow called iTourDatas  finally size=0 ",
					"GuiderSpotListPopupWindow.log");
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The content panel is registered only so that its own taps are handled here and do
		// nothing.
		case R.id.content:
			break;
		case R.id.view_close:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * When run, it only writes a log line.
	 */
	protected final Runnable mResetBlock = new Runnable() {

		@Override
		public void run() {

			MyApp.saveLog("----------> bLock reset to false ", "blockedme.log");

		}
	};

	public class NearbySpotAdapter extends RecyclerView.Adapter<NearbySpotAdapter.MyViewHolder> {

		private List<ITourData> list;
		/**
		 * Decoded once per adapter and used as the placeholder in each row before its thumbnail
		 * arrives.
		 */
		private Bitmap defaultpicture;

		public NearbySpotAdapter(List<ITourData> list) {

			this.list = list;
			defaultpicture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.defaultpicture);

		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		public ITourData getITourData(int position) {
			return list.get(position);
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			// The placeholder is reset first so a recycled row never keeps the previous spot's
			// image.
			holder.iv_ico.setImageBitmap(defaultpicture);
			ITourData iTourData = getITourData(position);
			holder.setData(iTourData, position);
			holder.tv_spot_tile.setText(iTourData.getTourName());

			final String image = iTourData.getThumbName();
			final ImageView imageView = (ImageView) holder.iv_ico;
			// The thumbnail name is tagged on the view so a late download can tell whether the row
			// still shows this spot.
			imageView.setTag(image);

			MyApp.getInstance().loadMidImageUnlimted(image, imageView, new OnImageDownloadedReturn() {

				@Override
				public void onSuccess(final Bitmap bmp, Object tag, ImageView view, boolean readFromCache) {

					// A download for a row that has since been rebound to another spot carries a
					// different tag and is ignored.
					if (view.getTag() != null && view.getTag().equals(image)) {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageView.setImageBitmap(bmp);
							}
						});
					}
				}

				@Override
				public void onFailed() {

				}
			});

			GeoCoordinate localGeoCoordinate = GlobalParam.getInstance().getLocationRough();
			boolean validLocation = (Math.abs(localGeoCoordinate.getLatitude()) > 0.01
					&& Math.abs(localGeoCoordinate.getLongitude()) > 0.01);

			if (validLocation) {

				double mylat = localGeoCoordinate.getLatitude();
				double mylng = localGeoCoordinate.getLongitude();
				double myspotlat = iTourData.getTourLat();
				double myspotlng = iTourData.getTourLng();

				float[] results = new float[1];
				// Location.distanceBetween writes metres into results[0]; the value is truncated
				// to whole metres before formatting.
				Location.distanceBetween(mylat, mylng, myspotlat, myspotlng, results);
				int result_in_m = (int) results[0];

				String text = "";
				if (result_in_m > -1) {
					text = activity.getString(R.string.destance) + ":"
							+ OtherUtil.FormatDistanceNew(result_in_m, "1");
				}
				setDistance(holder, text);
			} else {
				String text = activity.getString(R.string.destance) + ":" + activity.getString(R.string.unknown);
				setDistance(holder, text);
			}

			// A non-null point tag marks the spot as already played. It reads as playing only when
			// media is playing and the TTS service's current spot has the same tour id.
			if (GlobalParam.getInstance().getPointTag(iTourData.getParentId(), iTourData.getTourName()) != null) {
				String str = activity.getResources().getString(R.string.txt_spot_played);
				if (MyApp.isMediaPlaying()) {
					TtsService ttsService = MyApp.getInstance().getTtsService();
					ITourData curtourData = ttsService.getTourData();
					if (curtourData != null && curtourData.getTourId() == iTourData.getTourId()) {
						str = activity.getResources().getString(R.string.txt_spot_playing);
					}
				}
				holder.spot_played.setText(str);
				holder.spot_played.setVisibility(View.VISIBLE);
			} else {
				holder.spot_played.setVisibility(View.INVISIBLE);
			}

			holder.rating_bar.setRating(100);
			// The star count is the score divided by 20 and truncated. Example: a score of 80
			// gives (80.01)/20 = 4.0005, so 4 stars.
			int rate = (int) ((iTourData.getTourScore() + 0.01) / 20);
			holder.rating_bar.setNumStars(rate);
			MyApp.saveLog("iTourData=" + iTourData.getTourName() + " " + iTourData.getTourScore(), "ratebartest.log");
		}

		/**
		 * Overridden by the landscape adapter to wrap the text in parentheses.
		 */
		public void setDistance(MyViewHolder holder, String text) {

			holder.spot_distance.setText(text);
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// 类动态加载器，获得View
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_spot_map_item2_bc_image, parent,
					false);
			return new MyViewHolder(view);

		}

		public class MyViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, AudioPlayBase.NewTtsStateChangedListener {

			public LinearLayout ll_main;
			public RoundedImageView iv_ico;
			public TextView tv_spot_tile;
			public TextView spot_distance;
			public TextView spot_played;
			public RatingBar rating_bar;
			public ImageView main_image_compass;
			/**
			 * Set by setData on each bind. The TTS callbacks compare against it to choose the
			 * icon.
			 */
			public ITourData itemBind = null;
			public int index = -1;

			public MyViewHolder(View itemView) {
				super(itemView);

				ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
				iv_ico = (RoundedImageView) itemView.findViewById(R.id.iv_ico);
				tv_spot_tile = (TextView) itemView.findViewById(R.id.tv_spot_tile);
				spot_distance = (TextView) itemView.findViewById(R.id.spot_distance);
				spot_played = (TextView) itemView.findViewById(R.id.spot_played);
				rating_bar = (RatingBar) itemView.findViewById(R.id.rating_bar);
				main_image_compass = (ImageView) itemView.findViewById(R.id.main_image_compass);

				ll_main.setOnClickListener(this);

			}

			@Override
			public void onClick(View v) {
				// The position is read at click time, so the spot matches the row as it is
				// currently laid out.
				if (v.equals(ll_main)) {
					// 点击事件后，后取出对应下标位置的数据
					int p = getLayoutPosition();
					ITourData iTourData = list.get(p);

					MyApp.saveLog("GuiderSpotList SPOT_LIST_REQUEST called iTourData.getId()=" + iTourData.getId(),
							"GuiderSpotList.log");
					MyApp.saveLog(
							"GuiderSpotList SPOT_LIST_REQUEST called iTourData.getTourType()=" + iTourData.getTourType(),
							"GuiderSpotList.log");

					// The item is not the one playing. If it matches the TTS service's current
					// spot, or failing that the last played object, playback is paused and
					// resumed, and the listener is asked to start it only when resuming fails.
					if (!TtsService.getObjectIsPlayStatus(itemBind)) {
						TtsService ttsService = TtsService.getInstance();
						ITourData curtourData = ttsService.getTourData();

						if (itemBind != null) {
							Object tmp = AudioPlayBase.getLastPlayObject();
							if (curtourData != null) {
								if (itemBind.equals(curtourData)) {
									// same pause and resume

									TtsService.getInstance().pauseSpeak();
									setPauseStatus();

									if (!ttsService.resumeSpeak()) {
										// start
										listener.onClickSPOT_LIST_REQUEST(iTourData);
									}
								} else {
									// A different spot closes the popup before handing the choice
									// to the listener.
									dismiss();
									if (listener != null) {
										listener.onClickSPOT_LIST_REQUEST(iTourData);
									}
								}
							} else if (tmp != null) {
								if (itemBind.equals(tmp)) {
									// same
									TtsService.getInstance().pauseSpeak();
									setPauseStatus();
									if (!ttsService.resumeSpeak()) {
										// start
										listener.onClickSPOT_LIST_REQUEST(iTourData);
									}
								} else {
									dismiss();
									if (listener != null) {
										listener.onClickSPOT_LIST_REQUEST(iTourData);
									}
								}
							} else {
								dismiss();
								// new
								if (listener != null) {
									listener.onClickSPOT_LIST_REQUEST(iTourData);
								}
							}
						}
					} else {
						// The item is playing, so a click pauses it and switches the row to the
						// play icon.
						TtsService.getInstance().pauseSpeak();
						setPlayStatus();
					}

				}
			}

			/**
			 * Plays or pauses this row's spot directly through the TTS service without involving
			 * the listener.
			 */
			public void onPlayClick() {

				if (itemBind == null)
					return;

				boolean isCurrentItemPlay = TtsService.getObjectIsPlayStatus(itemBind);

				// In a trial app, when the item is neither playing nor current and has an audio
				// path longer than one character, a true result from isPlayTrueVoice ends the
				// click without playing.
				if (!TtsService.getObjectIsPlay(itemBind) && !isCurrentItemPlay && OtherAppUtil.isTrialApp()) {
					String audioFile = "";
					if (itemBind != null && itemBind.isAudioFlag()) {
						audioFile = itemBind.getAudioPath();
					}
					if (audioFile.length() > 1) {
						boolean isValid = OtherAppUtil.isPlayTrueVoice(audioFile);
						if (isValid) {
							return;
						}
					}
				}

				TtsService tts = TtsService.getInstance();

				ITourData curtourData = tts.getTourData();

				if (!isCurrentItemPlay) {

					// Other media is paused before this item resumes or starts.
					if (MyApp.isNowMediaPlaying()) {
						tts.pauseSpeak();
					}

					if (itemBind != null) {
						Object tmp = AudioPlayBase.getLastPlayObject();

						if (curtourData != null) {
							// The same spot is resumed; if resuming fails, playback starts from
							// the beginning.
							if (itemBind.equals(curtourData)) {
								// same pause and resume
								if (!tts.resumeSpeak()) {
									// start
									tts.chooseStartPlay(itemBind, 0, 0);
								}
							} else {

								tts.chooseStartPlay(itemBind, 0, 0);

							}
						} else if (tmp != null) {
							if (itemBind.equals(tmp)) {
								if (!tts.resumeSpeak()) {
									tts.chooseStartPlay(itemBind, 0, 0);
								}
							} else {
								// new
								tts.chooseStartPlay(itemBind, 0, 0);
							}
						} else {
							// new
							tts.chooseStartPlay(itemBind, 0, 0);
						}
					}
				} else {
					tts.pauseSpeak();
				}
			}

			/**
			 * Binding refreshes the icon: a playing item shows pause, any other item shows play.
			 */
			public void setData(ITourData iTourData, int position) {
				index = position;
				itemBind = iTourData;
				boolean isCurrentItemPlay = TtsService.getObjectIsPlayStatus(itemBind);
				if (isCurrentItemPlay) {
					setPauseStatus();

				} else {
					setPlayStatus();
				}
			}

			@Override
			public void onSpeakProgress(AudioProcessInfo audioProcessInfo) {

				// Unlike the other callbacks, a progress event for a different item resets this
				// row to the play icon.
				if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
					setPauseStatus();

				} else {
					setPlayStatus();
				}

			}

			@Override
			public void onSpeakStop() {

				// The remaining callbacks change the icon only when the event concerns this row's
				// item.
				if (itemBind != null && TtsService.getObjectIsPlay(itemBind))
					setPlayStatus();
			}

			@Override
			public void onSpeakStart(int dur) {

				if (itemBind != null && TtsService.getObjectIsPlay(itemBind))
					setPauseStatus();

			}

			@Override
			public void onSpeakPause() {

				if (itemBind != null && TtsService.getObjectIsPlay(itemBind))
					setPlayStatus();
			}

			@Override
			public void onSpeakResumed() {

				if (itemBind != null && TtsService.getObjectIsPlay(itemBind))
					setPauseStatus();
			}

			@Override
			public void onSpeakError() {

				if (itemBind != null && TtsService.getObjectIsPlay(itemBind))
					setPlayStatus();
			}

			public void setPlayStatus() {
				// Posted to the view so the icon changes on the UI thread even when a TTS callback
				// arrives from another thread.
				main_image_compass.post(new Runnable() {
					@Override
					public void run() {
						main_image_compass.setImageResource(R.drawable.re_play_normal_bc_image);
					}
				});

			}

			public void setPauseStatus() {

				main_image_compass.post(new Runnable() {
					@Override
					public void run() {
						main_image_compass.setImageResource(R.drawable.re_pause_normal_bc_image);
					}
				});
			}
		}

	}

	/**
	 * Landscape variant: it uses a wider row layout, hides the rating, shows the description and
	 * parenthesises the distance.
	 */
	public class NearbySpotAdapterLandscape extends NearbySpotAdapter {

		public NearbySpotAdapterLandscape(List<ITourData> list) {
			super(list);
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.new_spot_map_item2_bc_image_landscape, parent, false);

			return new MyViewHolderLandscape(view);

		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			super.onBindViewHolder(holder, position);

			ITourData iTourData = getITourData(position);
			// The check guards rows that may not have been created by this adapter's
			// onCreateViewHolder.
			if (holder instanceof MyViewHolderLandscape) {
				((MyViewHolderLandscape) holder).tv_desc.setText(iTourData.getDesc());
			}

		}

		@Override
		public void setDistance(MyViewHolder holder, String text) {
			holder.spot_distance.setText("（" + text + "）");
		}

		public class MyViewHolderLandscape extends MyViewHolder {

			public TextView tv_desc;

			public MyViewHolderLandscape(View itemView) {
				super(itemView);
				// The rating bar stays hidden in landscape even though the base bind still sets
				// its stars.
				rating_bar.setVisibility(View.GONE);
				tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
			}

		}
	}

	/**
	 * Orders spots from nearest to farthest from mylat/mylng. Example: distances 120 and 450 give
	 * 450 - 120 = 330 > 0, so the compare returns -1 and the 120 spot comes first.
	 */
	class ITourDataSort implements Comparator<ITourData> {
		@Override
		public int compare(ITourData o1, ITourData o2) {

			// When both distances are exactly 0, the spots compare equal without computing the
			// difference.
			if (o1.getToSelfDistance(mylat, mylng) == 0 && o2.getToSelfDistance(mylat, mylng) == 0)
				return 0;

			float distance1 = o1.getToSelfDistance(mylat, mylng);
			float[] result1 = new float[1];
			result1[0] = distance1;
			float distance2 = o2.getToSelfDistance(mylat, mylng);
			float[] result2 = new float[1];
			result2[0] = distance2;
			// 以最短距离到目标距离排序,从近到远。
			if (result2[0] - result1[0] > 0) {
				return -1;
			} else if (result2[0] - result1[0] < 0) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Rebinds every row without reloading, so the distances, played labels and icons reflect the
	 * current location and playback.
	 */
	public void listRefresh() {

		if (spotAdapter != null) {
			spotAdapter.notifyDataSetChanged();
		}
	}
}
