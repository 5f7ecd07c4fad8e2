/*
 * Shows one spot as a page in a pager of spots. It takes the SpotPlace at its page index from
 * DetailSpotTestActivity.listSpot, puts the spot image and text into a zooming list header, and
 * drives a play button, seek bar and time label. Spots with recorded audio play through the shared
 * RingPlayer, and other spots are spoken by the app's TTS service. The fragment registers with
 * both in onCreate and unregisters in onDestroy, and their callbacks move the bar. onCreateView
 * builds the views and picks the spot, while setUserVisibleHint posts message 1001 so that
 * initViewData later wires the play button and starts the seek-bar refresh loop.
 */
package com.alnora.yndl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.AlbumView;
import com.alnora.yndl.ApkXFInstaller;
import com.alnora.yndl.DetailSpotTestActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.PreferencesUtils;
import com.alnora.yndl.R;
import com.alnora.yndl.SingleSpotWebActivity;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.AudioUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.tts.TtsServcie;
import com.alnora.yndl.ui.PullToZoomListView;
import com.alnora.yndl.ui.SpotInfoAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CalendarFragment extends Fragment implements
		ViewPager.OnPageChangeListener, RingPlayer.OnStateChangedListener,
		TtsServcie.OnTtsStateChangedListener {

	public static final String ARG_SPINDEX = "spinnerindex";

	AnimationDrawable animationDrawable;// 定义动画

	private CheckBox cb_select;

	ImageButton btn_play, menu_back;
	ImageButton btn_spot_coord;

	/**
	 * Argument key whose int value is the index into DetailSpotTestActivity.listSpot for this
	 * page; read in onCreate.
	 */
	public static final String ARG_PAGE = "page";

	private int mPageNumber;

	SeekBar progress_horizontal;

	TextView txt_title;
	TextView txt_time;

	/**
	 * Spot shown by this page. It is cleared at the start of onCreateView and then set from the
	 * shared list, so callbacks and click handlers expect it to be set once the view exists.
	 */
	public SpotPlace curSpotPlace;

	/**
	 * Scale of the seek bar. Positions from 0 to 100 are divided by it to get the fraction that
	 * resume and start calls take; for example, 40 becomes 0.4f.
	 */
	protected static final int SEEK_BAR_MAX = 100;

	Activity mactivity;

	PullToZoomListView listView;

	RelativeLayout rl_topplay, spot_info_head_layout, spot_info_top_layout;

	ViewGroup rootView;

	Boolean forguid = false;// 判断是否从向导界面进入

	/**
	 * Last bar position on the 0..100 scale, kept so that paused audio or speech resumes from
	 * where it stopped.
	 */
	protected int currentPlayProgress = 0;

	private String strCurRootPath;

	ImageView img_top;

	/**
	 * Height in pixels, filled in onCreate; it stays 0 if the reflective lookup fails, and then
	 * the top bar keeps its layout margin.
	 */
	private int statusBarHeight = 0;

	/**
	 * Kept so that building a new wifi dialog can first dismiss the one left from a previous tap.
	 */
	private AlertDialog mInfoDialog;

	// 音频时长
	int strInfo = 1;

	/**
	 * Posted to handler. updateSeekBar posts it again every 100 ms while this spot's audio is
	 * playing, so a single post starts a self-renewing loop that ends once its condition fails.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			updateSeekBar();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the overridePendingTransition call in forintent.
		mactivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null; the "forguid" and ARG_PAGE keys default to false and 0
		// when absent.
		forguid = getArguments().getBoolean("forguid");
		mPageNumber = getArguments().getInt(ARG_PAGE);

		// Paired with the removals in onDestroy. Both players are shared singletons, so a missing
		// removal would keep them calling back into a destroyed fragment.
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsServcie().addListener(this);
		statusBarHeight = getStatusBarHeight();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible or hidden both trigger a refresh; a visible page refreshes after 50 ms
		// and a hidden one after 200 ms, through message 1001 and initViewData.
		long delayTimer = isVisibleToUser ? 50 : 200;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendMessage(1001);
			}
		}, delayTimer);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("test", "CalendarFragment onResume");
		
		{
			// Header image: use the cached bitmap for the icon path when one exists. Otherwise
			// build a download URL from the thumbnail name and hand it to setHeadViewUrl with the
			// icon path and a default drawable.
			String md5 = "";
			String strURl = "";
			String path = curSpotPlace.getSpotIconPath();
			Bitmap bmp = ImageDownLoader.getShareImageDownLoader()
					.showCacheBitmap(path);
			if (bmp == null) {
				md5 = curSpotPlace.getSpotThumbName();
				// A URL is built only for 32-character thumbnail names; any other length leaves
				// strURl empty when it is passed on.
				if (md5.length() == 32) {
					// 下载图片
					strURl = DefinitionAdv.getImageDownloadUrl(md5, 2);
				}
			}

			if (bmp != null) {
				listView.getHeaderView().setImageBitmap(bmp);
			} else {
				listView.setHeadViewUrl(strURl, curSpotPlace.getSpotIconPath(),
						R.drawable.defaultpicture);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	private boolean wifiremind = false;

	/**
	 * Warns about loading images without wifi. OK stores the checkbox state as "wifiremind" in
	 * "first_pref"; once that is true, header taps skip this dialog. OK then opens the album if
	 * the icon path is non-blank, and Cancel only closes the dialog.
	 */
	private void wifidialog() {
		dismissInfoDialog(); // 清除上次遗留
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.view_wifidialog, null);
		mInfoDialog = new AlertDialog.Builder(getActivity(),
				R.style.dialog_material_design).setView(view).create();
		String t1 = "", t2 = "";

		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		cb_select = (CheckBox) view.findViewById(R.id.cb_select);

		t1 = getResources().getString(R.string.wifi_disconnect_online_warning);
		t2 = getResources().getString(R.string.title_wifi_disconnect);
		mInfoDialog.setTitle(t2);
		mInfoDialog.setIcon(R.drawable.icon);
		
		tv_message.setText(t1);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON1:
					// Both branches write the flag, so the stored value always equals the checkbox
					// state when OK is pressed.
					if (wifiremind) {
						SharedPreferences preferences = MyApp
								.getInstance()
								.getSharedPreferences("first_pref",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("wifiremind", true);
						editor.commit();
					} else {
						SharedPreferences preferences = MyApp
								.getInstance()
								.getSharedPreferences("first_pref",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("wifiremind", false);
						editor.commit();
					}
					if (curSpotPlace.getSpotIconPath() == null
							|| curSpotPlace.getSpotIconPath().trim().isEmpty()) {
						return;
					} else {
						forintent();
					}
					break;
				case DialogInterface.BUTTON2:
					break;
				default:
					break;
				}
			}
		};
		mInfoDialog.setButton(DialogInterface.BUTTON1, getActivity()
				.getString(R.string.btn_ok), onClickListener);
		mInfoDialog.setButton(DialogInterface.BUTTON2, getActivity()
				.getString(R.string.text_dialog_cancle), onClickListener);
		// wifiremind is a field that is not reset when the dialog is rebuilt; only this listener
		// changes it.
		cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				wifiremind = isChecked;
			}
		});
		mInfoDialog.show();
	}

	/**
	 * Opens AlbumView at image 0 with the spot's image list, local image folder, image root URL,
	 * tour id (under "cur_name") and title, then plays a slide-in transition. Callers reach it
	 * only after checking that the icon path is non-blank.
	 */
	public void forintent() {
		Bundle localBundle = new Bundle();
		localBundle.putInt("cur_index", 0);
		Intent intent = new Intent(getActivity(), AlbumView.class);
		ArrayList<String> list = curSpotPlace.getSpotImageList();

		localBundle.putString("cur_imgdir", DefinitionAdv.getImagePath());

		localBundle.putString("cur_imgroot", DefinitionAdv.getImageDownloadUrl("",1));
		localBundle.putInt("cur_name", curSpotPlace.getTourId());
		localBundle.putStringArrayList("cur_list", list);
		localBundle.putString("titlename", curSpotPlace.getName());
		intent.putExtras(localBundle);
		this.startActivity(intent);
		mactivity.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_stay_orig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Initialises the shared TTS service before any play state below is read from it.
		MyApp.getInstance().getTtsServcie().init();
		curSpotPlace = null;

		currentPlayProgress = 0;
		rootView = (ViewGroup) inflater.inflate(R.layout.spot_info, container,
				false);

		listView = (PullToZoomListView) rootView
				.findViewById(R.id.listview);
		// The head and top layouts are read from the list view after this call, and their child
		// views are looked up only when the layout is non-null.
		listView.loadSpotInfoHeadLayout();

		spot_info_head_layout = listView.spot_info_head_layout;
		if (spot_info_head_layout != null) {
			btn_play = (ImageButton) spot_info_head_layout
					.findViewById(R.id.btn_play);
			progress_horizontal = (SeekBar) spot_info_head_layout
					.findViewById(R.id.progress_horizontal);
			txt_time = (TextView) spot_info_head_layout
					.findViewById(R.id.txt_time);
		}

		spot_info_top_layout = listView.spot_info_top_layout;
		if (spot_info_top_layout != null) {
			// Pushes the top bar down by the status bar height; this relies on its layout params
			// being FrameLayout params.
			if (statusBarHeight > 0) {
				FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) spot_info_top_layout
						.getLayoutParams();
				mLayoutParams.setMargins(0, statusBarHeight, 0, 0);
				spot_info_top_layout.setLayoutParams(mLayoutParams);
			}

			txt_title = (TextView) spot_info_top_layout
					.findViewById(R.id.txt_title);
			menu_back = (ImageButton) spot_info_top_layout
					.findViewById(R.id.menu_back);
			menu_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			btn_spot_coord = (ImageButton) spot_info_top_layout
					.findViewById(R.id.btn_spot_coord);
			btn_spot_coord.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When entered from the guide, returns result 2002 with the spot's type and id
					// to the calling activity and closes. Otherwise opens SingleSpotWebActivity
					// with request code 100.
					if (forguid) {// 判断是否从向导界面进入
						Intent intent = getActivity().getIntent();
						if(intent != null){
							Bundle bundle = new Bundle();
							bundle.putInt("type", curSpotPlace.getType());
							bundle.putInt("id", curSpotPlace.getTourId());
							intent.putExtras(bundle);
							getActivity().setResult(2002,
									intent);
						}
						getActivity().finish();

					} else {
						Intent intent = new Intent(getActivity(),
								SingleSpotWebActivity.class);
						intent.putExtra("type", curSpotPlace.getType());
						intent.putExtra("name", curSpotPlace.getName());
						intent.putExtra("id", curSpotPlace.getTourId());
						startActivityForResult(intent, 100);
					}
				}
			});

		}

		// mPageNumber indexes the shared static list; an index out of range throws
		// IndexOutOfBoundsException.
		curSpotPlace = DetailSpotTestActivity.listSpot.get(mPageNumber);

		// The list body has a single row holding the spot's text.
		listView.setAdapter(new SpotInfoAdapter(getActivity(),
				new String[] { curSpotPlace.getSpotContext() }));

		img_top = listView.getHeaderView();

		// 点击打开图集
		img_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferencedata = getActivity()
						.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
				// Network status 0 shows a toast. Any status other than 1 without a stored
				// "wifiremind" shows the warning dialog, and otherwise the album opens directly
				// when the icon path is non-blank.
				if (MyApp.checkNetworkStatus() == 0) {
					Toast.makeText(getActivity(), R.string.data_disconnect, Toast.LENGTH_LONG).show();
				} else if ((MyApp.checkNetworkStatus() != 1)
						&& !preferencedata.getBoolean("wifiremind", false)) {
					wifidialog();
				} else {
					if (curSpotPlace.getSpotIconPath() == null
							|| curSpotPlace.getSpotIconPath().trim().isEmpty()) {
						return;
					} else {
						forintent();
					}
				}
			}

		});

		if (curSpotPlace != null) {
			ImageDownLoader.getShareImageDownLoader().showCacheBitmap(curSpotPlace.getSpotIconPath());
			Log.v("devtag","curSpotPlace.getSpotIconPath() = " + curSpotPlace.getSpotIconPath());
		}

		listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);

		String strTmp = curSpotPlace.getName();
		padding(strTmp, 10, " ");

		 rl_topplay = (RelativeLayout)rootView.findViewById(R.id.rl_topplay);
		 rl_topplay.setVisibility(View.VISIBLE);

		// Sets the initial play state. For a TTS spot, the bar shows only if the TTS service holds
		// this spot's tour id. For an audio spot, the bar is visible, and progress is restored
		// only when RingPlayer's current path matches the audio path, ignoring case. Player state
		// 1 shows the pause icon.
		if (!curSpotPlace.isAudio()) {
			if (curSpotPlace == null
					|| MyApp.getInstance().getTtsServcie().getTourData() == null
					|| MyApp.getInstance().getTtsServcie().getTourData()
							.getTourId() != curSpotPlace.getTourId()) {
				progress_horizontal.setVisibility(View.GONE);
				progress_horizontal.setProgress(0);
				btn_play.setBackgroundResource(R.drawable.btn_play);
			} else {
				progress_horizontal.setProgress(MyApp.getInstance()
						.getTtsServcie().getPercent());
				progress_horizontal.setVisibility(View.VISIBLE);
				if (MyApp.getInstance().getTtsServcie().getState() == 1) {
					btn_play.setBackgroundResource(R.drawable.btn_pause);
				} else {
					btn_play.setBackgroundResource(R.drawable.btn_play);
				}
			}
		} else if (curSpotPlace == null) {
			 rl_topplay.setVisibility(View.GONE);
		} else {
			progress_horizontal.setVisibility(View.VISIBLE);
			if (curSpotPlace == null
					|| !RingPlayer
							.getShareRingPlayer()
							.currentPlayPath
							.equalsIgnoreCase(curSpotPlace.getSpotAudioPath())) {
				progress_horizontal.setProgress(0);
				btn_play.setBackgroundResource(R.drawable.btn_play);
			} else {
				progress_horizontal.setProgress(RingPlayer
						.getShareRingPlayer().progress());
				if (RingPlayer.getShareRingPlayer().state() == 1) {
					btn_play.setBackgroundResource(R.drawable.btn_pause);
				} else {
					btn_play.setBackgroundResource(R.drawable.btn_play);
				}
			}
		}
		return rootView;
	}

	/**
	 * Runs on every 1001 message. It repeats the state setup from onCreateView, adds the time
	 * text, and sets a new play-button listener each time. The bar is disabled, so it only reports
	 * progress and cannot be dragged.
	 */
	private void initViewData() {
		progress_horizontal.setEnabled(false);
		if (curSpotPlace != null) {
			// Only audio spots read a duration from the file; TTS spots keep 1, and any value
			// below 2 leaves the time label blank.
			if (curSpotPlace.isAudio())
				strInfo = AudioUtil.getAudioDuration(curSpotPlace
						.getSpotAudioPath());
		}

		txt_title.setText(curSpotPlace.getName());
		if (strInfo < 2)
			txt_time.setText("");
		else
			txt_time.setText("00:00" + "/"
					+ AudioUtil.getDurationFormat(strInfo));

		if (!curSpotPlace.isAudio()) {
			if (curSpotPlace == null
					|| MyApp.getInstance().getTtsServcie().getTourData() == null
					|| MyApp.getInstance().getTtsServcie().getTourData()
							.getTourId() != curSpotPlace.getTourId()) {
				progress_horizontal.setVisibility(View.GONE);
				progress_horizontal.setProgress(0);
				btn_play.setBackgroundResource(R.drawable.btn_play);
			} else {
				progress_horizontal.setProgress(MyApp.getInstance()
						.getTtsServcie().getPercent());
				progress_horizontal.setVisibility(View.VISIBLE);
				txt_time.setText(MyApp.getInstance().getTtsServcie()
						.getDisplayPlayTimer()
						+ "/"
						+ MyApp.getInstance().getTtsServcie()
								.getDisplaySumPlayTimer());
				if (MyApp.getInstance().getTtsServcie().getState() == 1) {
					btn_play.setBackgroundResource(R.drawable.btn_pause);
				} else {
					btn_play.setBackgroundResource(R.drawable.btn_play);
				}
			}
		} else {
			progress_horizontal.setVisibility(View.VISIBLE);
			if (curSpotPlace == null
					|| !RingPlayer
							.getShareRingPlayer()
							.currentPlayPath
							.equalsIgnoreCase(curSpotPlace.getSpotAudioPath())) {
				progress_horizontal.setProgress(0);
				btn_play.setBackgroundResource(R.drawable.btn_play);
			} else {
				progress_horizontal.setProgress(RingPlayer
						.getShareRingPlayer().progress());
				txt_time.setText(RingPlayer.getShareRingPlayer()
						.getPlayProgress());
				if (RingPlayer.getShareRingPlayer().state() == 1) {
					// If this spot's audio is already playing, restarts the refresh loop that
					// updateSeekBar keeps alive.
					handler.postDelayed(mUpdateSeekBar, 200);
					btn_play.setBackgroundResource(R.drawable.btn_pause);
				} else {
					btn_play.setBackgroundResource(R.drawable.btn_play);
				}
			}
		}
		btn_play.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings({ "static-access", "unused" })
			@Override
			public void onClick(View v) {

				if (!curSpotPlace.isAudio()) {
					Log.e("test", "btn_play onclick...  tts语音");
					// TTS spot: with version code 1 or play mode 3 and no network, only a toast
					// appears. If the TTS service already holds this spot, the tap toggles pause
					// and resume, resuming at currentPlayProgress/100. Otherwise any speech in
					// progress is paused and this spot starts from
					// TourWebAppInterface.getPercentage().
					if ((GlobalParam.getAppVersionCode() == 1 || PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey) == 3)
							&& MyApp.checkNetworkStatus() == 0) {
						Toast.makeText(getActivity(),
								getResources().getText(R.string.no_network_play), Toast.LENGTH_SHORT).show();
					} else {
						if (MyApp.getInstance().getTtsServcie().getTourData() != null
								&& MyApp.getInstance().getTtsServcie()
										.getTourData().getTourId() == curSpotPlace
										.getTourId()) {
							if (MyApp.getInstance().getTtsServcie().getState() == 1) {
								btn_play.setBackgroundResource(R.drawable.btn_play);
								MyApp.getInstance().getTtsServcie().pauseSpeak();
							} else {
								btn_play.setBackgroundResource(R.drawable.btn_pause);
								MyApp.getInstance()
										.getTtsServcie()
										.resumeSpeak(
												((float) currentPlayProgress)
														/ ((float) SEEK_BAR_MAX));
							}
						} else {
							if (MyApp.getInstance().getTtsServcie().getState() == 1) {
								MyApp.getInstance().getTtsServcie().pauseSpeak();
							}
							btn_play.setBackgroundResource(R.drawable.btn_pause);
							MyApp.getInstance()
									.getTtsServcie()
									.chooseStartPlay(
											curSpotPlace,
											TourWebAppInterface.getPercentage(),
											0);
						}
					}
				} else {
					Log.e("test", "btn_play onclick...  真人语音");
					// Audio spot: if RingPlayer is on another path, playback starts through the
					// TTS service's chooseStartPlay with the raw 0..100 value. Otherwise pausing
					// saves the bar position, and playing resumes from that fraction and restarts
					// the refresh loop.
					if (curSpotPlace == null
							|| !RingPlayer
									.getShareRingPlayer()
									.currentPlayPath
									.equalsIgnoreCase(
											curSpotPlace.getSpotAudioPath())) {
						btn_play.setBackgroundResource(R.drawable.btn_pause);
						MyApp.getInstance()
								.getTtsServcie()
								.chooseStartPlay(
										curSpotPlace,
										currentPlayProgress,
										0);
					} else {
						if (RingPlayer.getShareRingPlayer().state() == 1) {
							btn_play.setBackgroundResource(R.drawable.btn_play);
							currentPlayProgress = progress_horizontal
									.getProgress();
							RingPlayer.getShareRingPlayer().pausePlayback();
						} else {
							btn_play.setBackgroundResource(R.drawable.btn_pause);
							RingPlayer.getShareRingPlayer()
									.startPlayback(
											curSpotPlace.getSpotAudioPath(),
											curSpotPlace.getName(),
											((float) currentPlayProgress)
													/ ((float) SEEK_BAR_MAX));
							handler.postDelayed(mUpdateSeekBar, 200);
						}
					}
				}
			}
		});
	}

	/**
	 * Converts RingPlayer's fraction to the bar scale, for example 0.37 × 100 gives 37, and saves
	 * it as currentPlayProgress. It posts itself again only while this spot's audio is in state 1.
	 */
	protected void updateSeekBar() {
		if (progress_horizontal != null
				&& RingPlayer.getShareRingPlayer().currentPlayPath
						.equalsIgnoreCase(curSpotPlace.getSpotAudioPath())
				&& RingPlayer.getShareRingPlayer().state() == 1) {
			progress_horizontal.setProgress((int) (RingPlayer
					.getShareRingPlayer().playProgress() * SEEK_BAR_MAX));
			currentPlayProgress = progress_horizontal.getProgress();
			txt_time.setText(RingPlayer.getShareRingPlayer().getPlayProgress());
			handler.postDelayed(mUpdateSeekBar, 100);
		}
	}

	private void sendMessage(int id) {
		// Message code 1001 is the only code the handler acts on, and it runs initViewData.
		final Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

	private void stopanimation() {
		if (animationDrawable != null)
			animationDrawable.stop();
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				initViewData();
				break;
			}
		}

	};

	/**
	 * Returns true only if every name, appended directly to the folder path (no separator is
	 * added), exists as a file. It stops at the first missing file, and an empty list gives true.
	 */
	public static boolean isFilesExist(String strFoldPath,
			ArrayList<String> list) {
		boolean retValue = true;
		for (int i = 0; i < list.size(); i++) {
			String strFilePath = strFoldPath + list.get(i);
			if (!FileUtil.fileExist(strFilePath)) {
				retValue = false;
				break;
			}
		}
		return retValue;
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations from onCreate.
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsServcie().removeListener(this);
		super.onDestroy();
	}

	/**
	 * Appends (iLenMax - length) copies of strRepeat; for example, "abc" with 10 and " " gets 7
	 * spaces and ends with length 10. Inputs already at or past iLenMax come back unchanged.
	 */
	public String padding(String strIn, int iLenMax, String strRepeat) {
		String strTmp = strIn;
		int iLen = strIn.length();

		if (iLen < iLenMax) {
			for (int i = 0; i < (iLenMax - iLen); i++) {
				strTmp += strRepeat;
			}
		}
		return strTmp;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onSpeakStop() {
		// Affects TTS spots only: resets the bar and the time label to "00:00/total". There is no
		// tour-id check, so every registered TTS page resets when speech stops.
		if (!curSpotPlace.isAudio()) {
			if (progress_horizontal != null) {
				progress_horizontal.setProgress(0);
				currentPlayProgress = 0;
				txt_time.setText("00:00/"
						+ MyApp.getInstance().getTtsServcie()
								.getDisplaySumPlayTimer());
			}
			if (btn_play != null) {
				btn_play.setBackgroundResource(R.drawable.btn_play);
			}
		}
	}

	@Override
	public void onSpeakStart() {
	}

	@Override
	public void onSpeakPause() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onStartOnlinePlay(String url) {
		// When RingPlayer starts this spot's audio path, the refresh loop begins 200 ms later.
		if (curSpotPlace != null && curSpotPlace.isAudio()) {
			if (RingPlayer
							.getShareRingPlayer()
							.currentPlayPath
							.equalsIgnoreCase(curSpotPlace.getSpotAudioPath())) {
				handler.postDelayed(mUpdateSeekBar, 200);
			}
		}
	}

	@Override
	public void onError(int error) {
		// Shows the playback error toast and stops the animation if one is set.
		Toast.makeText(getActivity(), R.string.playrong, 0).show();
		stopanimation();

	}

	@Override
	public void onPauseEvent(String url, float percentage) {
	}

	@Override
	public void onOnlinePlayStop() {
		// When this spot's audio stops, the button, the bar, and the time label (using the
		// duration stored in strInfo) go back to their start state.
		if (curSpotPlace.isAudio()
				&& RingPlayer.getShareRingPlayer().currentPlayPath
						.equalsIgnoreCase(curSpotPlace.getSpotAudioPath())) {
			btn_play.setBackgroundResource(R.drawable.btn_play);
			progress_horizontal.setProgress(0);
			txt_time.setText("00:00/"
					+ AudioUtil.getDurationFormat(strInfo));
			stopanimation();
		}
	}

	@Override
	public void onSpeakProgress(int percent) {
		// The percent value is used directly as the 0..100 bar position, and only when the TTS
		// service holds this spot's tour id and the spot has no recorded audio.
		if (curSpotPlace != null
				&& MyApp.getInstance().getTtsServcie().getTourData() != null
				&& MyApp.getInstance().getTtsServcie().getTourData().getTourId() == curSpotPlace
						.getTourId() && !curSpotPlace.isAudio()) {
			if (progress_horizontal != null) {
				progress_horizontal.setVisibility(View.VISIBLE);
				progress_horizontal.setProgress(percent);
				currentPlayProgress = percent;
			}
			if (txt_time != null) {
				txt_time.setText(MyApp.getInstance().getTtsServcie()
						.getDisplayPlayTimer()
						+ "/"
						+ MyApp.getInstance().getTtsServcie()
								.getDisplaySumPlayTimer());
			}
		}
	}

	@Override
	public void onSpeakResumed() {
	}

	// 取得状态栏高度
	private int getStatusBarHeight() {
		// Reads the status_bar_height resource id from the platform's internal R$dimen class by
		// reflection and converts it to pixels. Any failure is logged and 0 is returned.
		int sbar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}

}
