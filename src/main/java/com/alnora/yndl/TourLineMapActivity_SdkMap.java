/*
 * Shows a tour route on a WebView map and steps through its points by calling functions on the
 * page's lineTest object. onCreate registers the activity with the RingPlayer and the app's TTS
 * service and sets the title from the "title" intent extra. It then calls initView, which wires
 * the buttons and runs reloadTourLine to reset state. Play, next and previous all go through
 * changePointPlay: it stops the page animation and moves currentFootIndex at once, then 400 ms
 * later asks the page to animate between the old and new points and refreshes the arrow buttons.
 * When audio or speech stops, audioStopPlay may tell the page which audio finished.
 */
package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.data.Route;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.happytour.utils.ToJudgeLanguage;
import com.alnora.yndl.service.AsyncWebView;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.tts.TtsServcie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TourLineMapActivity_SdkMap extends BaseActivity implements RingPlayer.OnStateChangedListener,TtsServcie.OnTtsStateChangedListener {
	private static boolean isFirst = true;
	private TextView tvTitle;
	private String TAG = "TourLineMapActivity_SdkMap";
	RelativeLayout botton_bt;
	/**
	 * True while playback is running. btnPlayEvent toggles it, reloadTourLine clears it, and it
	 * decides whether the play button pauses or starts.
	 */
	boolean animalopen = false; // 是否示播放中
	ListView listview; // 设置按钮下拉列表
	int spottype = 1;
	RelativeLayout load,btn_layout_top;
	ImageView forplay, forplay_next, forplay_last,guidicom;// 播放，下一步，上一步
	/**
	 * Point positions 0..n-1 of the first route, built by initFootIndexList. The previous and next
	 * searches assume it is sorted ascending.
	 */
	ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
	int currentFootIndex = 0; // 当前播放第几个步点

	int selectTourLineIndex = 0;
	private List<Route> routeList = null;

	/**
	 * -1 means no route has been picked yet, so no row in the picker gets the mark.
	 */
	int lastTourLine = -1;

	/**
	 * Set once reloadTourLine has finished. Until then destroyTourLine does not send the stop
	 * script to the page.
	 */
	private boolean isInit = false;

	protected int loadHideAnimTimer = 3000;

	private AlertDialog dlgs;

	ImageButton menu_back, ib_setselect;
  
	WebView contentWebView;
	AsyncWebView mAsyncWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both listeners are removed again in onDestroy, so each add here must keep its matching
		// remove.
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsServcie().addListener(this);
		setContentView(R.layout.tourline);
		String currentRoadName = "";
		// With no extras the title stays an empty string.
		Bundle bundle = TourLineMapActivity_SdkMap.this.getIntent().getExtras();
		if (bundle != null) {
			currentRoadName = bundle.getString("title");
		}

		tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(currentRoadName);

		load = (RelativeLayout) findViewById(R.id.load);
		ib_setselect = (ImageButton) findViewById(R.id.ib_setselect);
		btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
		botton_bt = (RelativeLayout) findViewById(R.id.botton_bt);
		guidicom = (ImageView) findViewById(R.id.guidicom);
		// A true result selects the cn legend drawable; otherwise the en one is used.
		if (ToJudgeLanguage.ToJudge(MyApp.getInstance())) {
			guidicom.setBackgroundResource(R.drawable.map_note_cn);
		} else {
			guidicom.setBackgroundResource(R.drawable.map_note_en);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		destroyTourLine();
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsServcie().removeListener(this);
		MyApp.getInstance().getTtsServcie().clearManualPlay();
		super.onDestroy();
	}

	private void destroyTourLine() {
		// Only play mode 0 is paused; audio in any other mode keeps playing.
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
			RingPlayer.getShareRingPlayer().pausePlayback();
		}
		if(contentWebView != null && isInit){
			contentWebView.loadUrl("javascript:lineTest.autoAnimateStop()");
		}
	}

	private void initFootIndexList() {
		// The index is fixed at 0, so only the first route is read. The list stores positions
		// rather than the route's values, which are only logged: values [7,3,9] give [0,1,2].
		int index = 0;
		GenUtil.print(TAG, "index " + index);
		if (routeList != null
				&& routeList.size() >= 1) {
			// If routeList is null or empty, the list is left as it was.
			if (index >= 0 && index <= routeList.size() - 1
					&& routeList.size() != 0) {
				List<Integer> tmp = routeList.get(index).getList();
				currentFootIndexList.clear();
				for (int i = 0; i < tmp.size(); i++) {
					GenUtil.print(TAG, String.valueOf(tmp.get(i)));
					currentFootIndexList.add(i);
				}
			} else {
				currentFootIndexList.clear();
			}
		}
	}

	private void initView() {
		initFootIndexList();

		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TourLineMapActivity_SdkMap.this.finish();
				exitActivityAnimation();
			}

		});
		forplay = (ImageView) findViewById(R.id.forplay);
		forplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnPlayEvent();
			}
		});

		forplay_next = (ImageView) findViewById(R.id.forplay_next);
		forplay_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				playNextSpot();
			}
		});

		forplay_last = (ImageView) findViewById(R.id.forplay_last);
		forplay_last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				playLastSpot();
			}
		});

		ib_setselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The picker opens only when routeList is set.
				if (routeList != null) {
					select_setdialog(routeList);
				}
			}
		});

		reloadTourLine();
	}

	private void reloadTourLine() {
		// Resets to point 0 and stops audio and animation. The arrows stay disabled until a later
		// footIndexChangeEvent. On the first call from initView, isInit is still false, so
		// destroyTourLine sends no stop script.
		currentFootIndex = 0;
		destroyTourLine();

		banBtnStatus();
		animalopen = false;
		forplay.setBackgroundResource(R.drawable.re_play);
		analgoStart();
		isInit = true;
	}

	@SuppressLint("NewApi")
	private void select_setdialog(List<Route> routes) {
		if (!isFinishing()) {

			LayoutInflater inflater = LayoutInflater.from(MyApp.getInstance());
			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.linelistchoice, null);
			listview = (ListView) view
					.findViewById(R.id.formcustomspinner_list);

			// Each name has every mark and every space stripped, then gets either the mark (the
			// last picked route) or one space. For example, "Route A√" at index 1 with
			// lastTourLine 1 becomes "RouteA√". The Route objects are changed in place, so the new
			// names persist.
			String strChar = "√";
			String strCharEmpty = " ";

			for(int i =0; i <routes.size();i++){
				String str = routes.get(i).getName();
				str = str.replace(strChar,"");
				str = str.replace(strCharEmpty,"");
				if(i == lastTourLine){
					str = str+strChar;
				}else{
					str = str +strCharEmpty; //用半角空格做占位符
				}
				routes.get(i).setName(str);
			}

			ListviewAdapterforset adapters = new ListviewAdapterforset(
					MyApp.getInstance(), routes);
			listview.setAdapter(adapters);

			// 处理点击事件
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dlgs.dismiss();
					// Tapping the row that is already marked only closes the dialog.
					// reloadTourLine does not read lastTourLine, so updating it afterwards is
					// fine.
					if (position != lastTourLine) {
						reloadTourLine();
						lastTourLine = position;
					}
				}
			});

			// The dialog is shown before its window attributes are read, and the content view is
			// added last.
			dlgs = new AlertDialog.Builder(this, R.style.dialog).create();
			dlgs.setCanceledOnTouchOutside(true);
			dlgs.show();
			WindowManager.LayoutParams localLayoutParams = dlgs.getWindow()
					.getAttributes();
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = getWindowManager().getDefaultDisplay().getHeight();

			DisplayMetrics metrice = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(metrice);

			float density = metrice.density;
			dlgs.getWindow();
			new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			Window dialogWindow = dlgs.getWindow();

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			WindowManager m = (WindowManager) MyApp.getInstance()
					.getSystemService(Context.WINDOW_SERVICE);

			GenUtil.print("importent",
					"ib_setselect.getWidth():" + ib_setselect.getWidth());
			GenUtil.print("importent", "listview.getWidth():"
					+ listview.getWidth());
			GenUtil.print("importent", "w:" + w);
			// Starts at half the screen width minus half the button width, then subtracts 70 dp
			// and 4 dp in pixels. With w 1080, button 96 and density 3: 540-48=492, minus 210,
			// minus 12, gives 270.
			lp.x = (int) (((w / 2) - ib_setselect.getWidth() / 2)
					- 140.0f * density / 2 - 8.0f * density / 2);
			GenUtil.print(
					"importent",
					"sssss:"
							+ (int) (((w / 2) - ib_setselect.getWidth() / 2)
									- 70.0f * density / 2 - 8.0f
									* density / 2));
			// routes.size()*41/2 uses integer division before the float scaling. With 4 routes,
			// 164/2=82, and 82*3/2=123 at density 3. With top bar 150, status bar 72 and h 1920, y
			// is 150+72+123-960 = -615. Five routes give 102 from 205/2, because the .5 is
			// dropped.
			lp.y = (int) (btn_layout_top.getHeight()+DefinitionAdv.getStatusBarHeight(MyApp.getInstance()) + routes.size()*41/2
					* density / 2 - (h / 2));
			GenUtil.print("weizhidian",
					"y:"
							+ (int) ((btn_layout_top.getHeight()+DefinitionAdv.getStatusBarHeight(MyApp.getInstance()) + ((routes
									.size() * listview.getHeight()) / 2))
									* density / 2 - (h / 2)));
			GenUtil.print(
					"weizhidian",
					"height1:" + listview.getHeight() + ";btn_layout_top.getHeight()2:" + btn_layout_top.getHeight());
			dialogWindow.setAttributes(lp);
			dlgs.addContentView(view, localLayoutParams);

		}
	}

	private String analgoNoPlay() {
		// The path is returned even when the file is missing; it is played only if the file
		// exists.
		String strAudio = DefinitionAdv.getResourcefolder() + File.separator
				+ "raw/analog_no_player.mp3";
		File f = new File(strAudio);
		if (f.exists()) {
			RingPlayer.getShareRingPlayer().onlinePlay(strAudio,
					DefinitionAdv.sScenicName, 0);
		}
		return strAudio;
	}

	private void analgoStart() {
		// Runs only when the marker status is false. It plays the start prompt if present and
		// deletes TourAutoPlayMarker.c from the foot folder.
		if (!GlobalParam.getTourAutoPlayMarkerStatus()) {
			String strAudio = DefinitionAdv.getResourcefolder() + File.separator
					+ "raw/analog_start.mp3";
			File f = new File(strAudio);
			if (f.exists()) {
				RingPlayer.getShareRingPlayer().onlinePlay(strAudio,
						DefinitionAdv.sScenicName, 0);
			}

			String path = DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c";
			if (new File(path).exists()) {
				try {
					new File(path).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void playLastSpot() {
		// Scans from the end for the largest entry below currentFootIndex, so [0,1,2,3] with
		// current 2 gives 1. If none is found, the target is 0.
		int index = 0;
		for (int i = currentFootIndexList.size() - 1; i >= 0; i--) {
			if (currentFootIndexList.get(i) < currentFootIndex) {
				index = currentFootIndexList.get(i);
				break;
			}
		}
		changePointPlay(currentFootIndex, index);
	}

	private void playNextSpot() {
		// Takes the first entry above currentFootIndex. If none exists, the index stays 0, so from
		// point 3 in [0..3] playback wraps back to point 0.
		int index = 0;
		for (int i = 0; i < currentFootIndexList.size(); i++) {
			if (currentFootIndexList.get(i) > currentFootIndex) {
				index = currentFootIndexList.get(i);
				break;
			}
		}
		changePointPlay(currentFootIndex, index);
	}

	private void changePointPlay(final int start, final int stop) {
		if (contentWebView != null) {
			contentWebView.post(new Runnable() {
				@Override
				public void run() {
					contentWebView
							.loadUrl("javascript:lineTest.autoAnimateStop()");
				}
			});
		}

		// currentFootIndex changes at once, so another tap inside the 400 ms steps on from the new
		// point. start and stop are final copies, so the delayed script uses the values from this
		// call.
		currentFootIndex = stop;
		// 延时400ms执行
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (contentWebView != null) {
					contentWebView.post(new Runnable() {
						@Override
						public void run() {
							contentWebView
									.loadUrl("javascript:lineTest.changePointPlay("
											+ start + "," + stop + ")");
						}
					});
				}

				// Playback in mode 0 is paused only when the player reports state 1.
				if (RingPlayer.getShareRingPlayer().getPlayMode() == 0
						&& RingPlayer.getShareRingPlayer().state() == 1) {
					RingPlayer.getShareRingPlayer().pausePlayback();
				}
				footIndexChangeEvent();
			}
		}, 400);
		// Both arrows are disabled right away and re-enabled by footIndexChangeEvent after the
		// delay, which blocks taps during the transition.
		banBtnStatus();
	}

	private void banBtnStatus() {
		forplay_last.setEnabled(false);
		forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		forplay_next.setEnabled(false);
		forplay_next.setBackgroundResource(R.drawable.re_next_disable);
	}

	private void footIndexChangeEvent() {
		// With fewer than two points the arrows are hidden.
		if (currentFootIndexList.size() < 2) {
			forplay_last.setVisibility(View.GONE);
			forplay_next.setVisibility(View.GONE);
		} else {
			forplay_last.setVisibility(View.VISIBLE);
			forplay_next.setVisibility(View.VISIBLE);
			// With [0,1,2] and current 0, previous is disabled and next is enabled. At current 2
			// it is the other way round.
			if (currentFootIndexList.get(0) >= currentFootIndex) {
				forplay_last.setEnabled(false);
				forplay_last.setBackgroundResource(R.drawable.re_last_disable);
			} else {
				forplay_last.setEnabled(true);
				forplay_last.setBackgroundResource(R.drawable.re_last);
			}
			if (currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
				forplay_next.setEnabled(false);
				forplay_next.setBackgroundResource(R.drawable.re_next_disable);
			} else {
				forplay_next.setEnabled(true);
				forplay_next.setBackgroundResource(R.drawable.re_next);
			}
		}
	}

	private void btnPlayEvent() {
		banBtnStatus();
		// Pausing stops the animation and speech but leaves the arrows disabled until the next
		// changePointPlay. Starting moves forward from the current point through playNextSpot.
		if (animalopen) {
			animalopen = false;
			if (contentWebView != null) {
				contentWebView.post(new Runnable() {
					@Override
					public void run() {
						contentWebView
								.loadUrl("javascript:lineTest.autoAnimateStop()");
					}
				});
			}
			MyApp.getInstance().getTtsServcie().pauseSpeak();
			forplay.setBackgroundResource(R.drawable.re_play);
		} else {
			animalopen = true;
			playNextSpot();
			forplay.setBackgroundResource(R.drawable.re_pause);
		}
	}

	public String getCurrentFootJson() {
		// Always returns a fixed JSON object with an empty Info array.
		return "{\"Info\":[]}";
	}

	@Override
	public void onStateChanged(int paramInt) {
	}

	@Override
	public void onPauseEvent(String paramString, float paramFloat) {

	}

	@Override
	public void onStartOnlinePlay(String paramString) {

	}

	private String currentPlayUrl ="";
	@Override
	public void onOnlinePlayStop() {
		// Runs only outside TTS mode; the end of speech is handled by onSpeakStop.
		if(!MyApp.getInstance().getTtsServcie().IsTTSMode()){
			audioStopPlay();
		}
	}
	@Override
	public void onError(int paramInt) {

	}

	private void audioStopPlay(){
		// Needs both tour data and the WebView. The page is told only when currentPlayUrl matches
		// the spot's audio path, ignoring case, and the URL is passed inside single quotes.
		if(MyApp.getInstance().getTtsServcie().getTourData() != null && contentWebView != null){
			SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(MyApp.getInstance().getTtsServcie().getTourData().getTourId());
			if (mSpotPlace != null && currentPlayUrl.equalsIgnoreCase(mSpotPlace.getSpotAudioPath())){
				final String postUrl = currentPlayUrl;
				contentWebView.post(new Runnable() {
					@Override
					public void run() {
						contentWebView
								.loadUrl("javascript:lineTest.autoPlayFinish('" +postUrl+ "')");
					}
				});
			}
		}
	}

	@Override
	public void onSpeakStop() {
		// Speech stops with play type 2 are ignored.
		if(MyApp.getInstance().getTtsServcie().getCurrentPlayType() != 2){
			audioStopPlay();
		}

	}

	@Override
	public void onSpeakStart() {

	}

	@Override
	public void onSpeakPause() {

	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onSpeakProgress(int paramInt) {

	}

	public class ListviewAdapterforset extends BaseAdapter {
		private Context context;
		/**
		 * This is the same list select_setdialog just rewrote, so the rows show the marked names.
		 */
		List<Route> routeList;

		public ListviewAdapterforset(Context context,
									 List<Route> routeLists) {
			this.context = context;
			this.routeList = routeLists;
		}

		/**
		 * The number of items in the list is the number of routes.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return routeList.size();
		}

		/**
		 * Returns the position itself as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int arg1) {
			GenUtil.print(TAG, "getItem " + arg1);
			// getItem returns the boxed position, not the Route.
			return arg1;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int arg1) {
			GenUtil.print(TAG, "getItemId " + arg1);
			return arg1;
		}

		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			GenUtil.print("list", "list.size():" + routeList.size()
					+ ";arg1:" + convertView);

			// A new row is inflated and its holder stored as the tag; a recycled row reuses the
			// holder from its tag.
			if (convertView == null && routeList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_dialog_item, null);
				viewHolder.itemText = (TextView) convertView
						.findViewById(R.id.itemText);
				viewHolder.bgcolor = (RelativeLayout) convertView
						.findViewById(R.id.bgcolor);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String info = (String) routeList.get(position).getName();
			viewHolder.itemText.setText(info);
			// Every row gets the same colour, so the mark in the name is the only sign of the
			// selection.
			viewHolder.bgcolor.setBackgroundColor(getResources().getColor(
					R.color.spinner_colorpress));

			return convertView;
		}

	}

}
