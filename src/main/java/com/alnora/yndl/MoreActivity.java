/*
 * Shows two catalogs of apps described by JSON fetched from a server: a list of MoreSpotOne
 * entries with name and introduction, and a grid of MoreSpot entries with name only. Both read
 * their entries from the SpotTmp singleton. When it holds nothing, an AsyncTask fetches the JSON,
 * JXJson parses it into SpotTmp, and initdata or initdataone installs a fresh adapter. Each
 * adapter binds text in getView and fetches icons only for visible rows when scrolling stops,
 * using its own four-thread pool and a disk cache named by the MD5 of the icon URL. Tapping an
 * entry launches the installed package or opens a download URL built from its package name.
 */
package com.alnora.yndl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.getmore.MoreSpot;
import com.alnora.yndl.getmore.MoreSpotOne;
import com.alnora.yndl.getmore.SpotTmp;
import com.alnora.yndl.happytour.reglex.HtmlRequest;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.happytour.utils.ToJudgeLanguage;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.webview.MyGridView;
import com.alnora.yndl.webview.MyListView;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoreActivity extends BaseActivity {
	String TAG = "MoreActivity";
	MyListView lv_spots;
	MyGridView grid;
	private ArrayList<MoreSpotOne> listSpotone;
	/**
	 * Despite the .xml names, the fetched content is parsed as a JSON array by JXJson; the names
	 * are appended to url, e.g. base + "tourmore/" + "audiotourone.xml".
	 */
	String xml_baseone = "audiotourone.xml";
	String xml_base = "audiotour.xml";
	/**
	 * Icon URLs are built as url + "image/" + the entry's icon value, e.g. base +
	 * "tourmore/image/a.png".
	 */
	String image_base = "image/";
	/**
	 * Written by doInBackground on a worker thread and read afterwards in onPostExecute on the
	 * main thread.
	 */
	String getdata, getdataone;

	private SpotAdapter adapter;
	private ArrayList<MoreSpot> listSpot;
	private ImageAdapter mImageAdapter;
	String url = DefinitionAdv.getBaseUrl() + "tourmore/";
	String apkurl = DefinitionAdv.getBaseUrl();
	/**
	 * Overwritten on every tap in either view; the value from the latest tap is the one used to
	 * build the download URL.
	 */
	String apkname;
	AnimationDrawable animationDrawable;
	/**
	 * Message codes for handler: each START shows and each FINISH hides the progress bar of its
	 * section (no suffix for the grid, "one" for the list).
	 */
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	public static final int LOAD_STARTone = 1003;
	public static final int LOAD_FINISHone = 1004;
	ProgressBar progressbar, progressbarone;
	ImageButton menu_back;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, including the first one right after onCreate, so the grid section
		// is always filled from here.
		delayedLoad();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// cancelTask shuts down each adapter's icon pool, dropping queued downloads and
		// interrupting running ones before the activity goes away.
		if (adapter != null) {
			adapter.cancelTask();
		}
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		super.onDestroy();
	}

	private LoadAsyncTaskone mLoadTaskone;

	/**
	 * Starts a new list download only when none exists or the last one has finished, so the
	 * onCreate call and the delayedLoad call a second later do not run two at once.
	 */
	private void startLoadone() {
		if (mLoadTaskone == null
				|| mLoadTaskone.getStatus() == AsyncTask.Status.FINISHED) {
			mLoadTaskone = new LoadAsyncTaskone();
			mLoadTaskone.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		// The title comes from the "title" extra and is left empty when the intent carries no
		// extras.
		Bundle bundle = getIntent().getExtras();
		String strTitle = "";
		if (null != bundle) {
			strTitle = bundle.getString("title");
		}
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(strTitle);
		lv_spots = (MyListView) this.findViewById(R.id.lv_spots);
		lv_spots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView adaptView, View view,
					int iIndex, long lindex) {
				// Index bounds are checked against listSpotone, which initdataone points at
				// SpotTmp's list before the adapter is set.
				if (iIndex >= 0 && iIndex <= listSpotone.size() - 1) {
					MoreSpotOne mMoreSpotOne = (MoreSpotOne) listSpotone
							.get(iIndex);
					String strPackName = mMoreSpotOne.getPackagename();
					String name = mMoreSpotOne.getName_en();
					GenUtil.print(TAG, "strPackName = " + strPackName);

					// Takes the text after the last dot: "com.example.tour" gives "tour.apk"; with
					// no dot, lastIndexOf returns -1, so +1 gives 0 and "tour" also gives
					// "tour.apk".
					apkname = strPackName.substring(
							strPackName.toString().lastIndexOf(".") + 1,
							strPackName.toString().length())
							+ ".apk";

					boolean isInstall = checkApkExist(MyApp.getInstance(),
							strPackName);
					if (isInstall) {
						// Installed package: start its launch activity.
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(strPackName);
						startActivity(intent);
					} else {
						// Not installed: ask the system to view apkurl + apkname, e.g. base +
						// "tour.apk".
						Intent localIntent = new Intent(
								"android.intent.action.VIEW", Uri
										.parse(apkurl + apkname));
						startActivity(localIntent);
					}
				}
			}

		});
		grid = (MyGridView) this.findViewById(R.id.grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int iIndex, long id) {
				// Same launch-or-download logic as the list, but bounds are checked against
				// listSpot for the grid.
				if (iIndex >= 0 && iIndex <= listSpot.size() - 1) {
					MoreSpot mSpot = listSpot.get(iIndex);
					String strPackName = mSpot.getPackagename();
					String name = mSpot.getName_en();
					GenUtil.print(TAG, "strPackName = " + strPackName);

					apkname = strPackName.substring(
							strPackName.toString().lastIndexOf(".") + 1,
							strPackName.toString().length())
							+ ".apk";

					boolean isInstall = checkApkExist(MyApp.getInstance(),
							strPackName);
					if (isInstall) {
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(strPackName);
						startActivity(intent);
					} else {
						Intent localIntent = new Intent(
								"android.intent.action.VIEW", Uri
										.parse(apkurl + apkname));
						startActivity(localIntent);
					}
				}
			}
		});
		progressbar = (ProgressBar) this.findViewById(R.id.img_progressbar);
		progressbarone = (ProgressBar) this.findViewById(R.id.img_progressone);
		// Only the list section is filled here, from SpotTmp if it already holds an entry,
		// otherwise by download; the grid waits for delayedLoad.
		SpotTmp mSpotTmp = SpotTmp.getInstance();
		MoreSpot mMoreSpot = mSpotTmp.getMoreSpot();
		MoreSpotOne mMoreSpotOne = mSpotTmp.getMoreSpotOne();
		System.out.println("mMoreSpot:" + mMoreSpot);
		if (null != mMoreSpotOne) {
			initdataone();
		} else {
			startLoadone();
		}


		menu_back = (ImageButton) this.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});
	}

	/**
	 * One second after each resume, re-checks SpotTmp for both sections and reuses what it holds,
	 * otherwise downloads. The grid task has no guard like startLoadone, so every resume that
	 * finds no grid entry starts a new grid download.
	 */
	private void delayedLoad() {
		new Handler().postDelayed(new Runnable() {
			public void run() {

				SpotTmp mSpotTmp = SpotTmp.getInstance();
				MoreSpot mMoreSpot = mSpotTmp.getMoreSpot();
				MoreSpotOne mMoreSpotOne = mSpotTmp.getMoreSpotOne();
				if (null != mMoreSpotOne) {
					initdataone();
				} else {
					startLoadone();
				}
				if (null != mMoreSpot) {
					initdata();
				} else {
					new LoadAsyncTask().execute();
				}
			}
		}, 1000);
	}

	/**
	 * Returns false for null or empty names without querying; otherwise true when the package
	 * manager knows the name. GET_UNINSTALLED_PACKAGES also matches packages removed with their
	 * data kept; NameNotFoundException maps to false.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Points listSpot at SpotTmp's pointList itself, not a copy, and cancels the old adapter's
	 * downloads before replacing it. The new adapter starts with isFirstEnter set, so its first
	 * onScroll with visible rows loads icons.
	 */
	private void initdata() {
		listSpot = null;
		SpotTmp mSpotTmp = SpotTmp.getInstance();
		listSpot = mSpotTmp.pointList;
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		mImageAdapter = new ImageAdapter(this, grid);
		grid.setAdapter(mImageAdapter);

	}

	/**
	 * List counterpart of initdata, using spointonelist and SpotAdapter.
	 */
	private void initdataone() {
		listSpotone = null;
		SpotTmp mSpotTmp = SpotTmp.getInstance();
		listSpotone = mSpotTmp.spointonelist;
		if (adapter != null) {
			adapter.cancelTask();
		}
		adapter = new SpotAdapter(this, lv_spots);
		lv_spots.setAdapter(adapter);
	}

	/**
	 * Fetches the page body synchronously; it is called only from doInBackground. onPostExecute
	 * treats a null result as a failed fetch.
	 */
	private String webcontext(String url) {
		String context = HtmlRequest.getPage(url);
		return context;
	}

	/**
	 * type 2 fills grid entries (MoreSpot) and type 1 fills list entries (MoreSpotOne). Each
	 * object in the top-level array adds one entry to SpotTmp, sets fields by key, then saves. Any
	 * exception is caught and printed, so entries added before the failure remain. Example:
	 * [{"name":"A","icon":"a.png"}] adds one entry named "A" with icon "a.png".
	 */
	public void JXJson(String jsonData, int type) {
		System.out.println("jsonData:" + jsonData);
		if (type == 2) {
			try {
				JsonReader jsonread = new JsonReader(new StringReader(jsonData));
				jsonread.beginArray();
				while (jsonread.hasNext()) {
					SpotTmp mSpotTmp = SpotTmp.getInstance();
					MoreSpot mMoreSpot = mSpotTmp.addMoreSpot();
					System.out.println("一轮开始");
					jsonread.beginObject();
					while (jsonread.hasNext()) {
						String key = jsonread.nextName();
						// nextString is read for every value, so each value must be a JSON string
						// or number; any other type throws and ends the parse.
						String value = jsonread.nextString();
						if (key.equals("name")) {
							mMoreSpot.setName(value);
							System.out.println("name--->" + value);
						} else if (key.equals("name_en")) {
							mMoreSpot.setName_en(value);
						} else if (key.equals("icon")) {
							mMoreSpot.setIcon(value);
							System.out.println("icon--->" + value);
						} else if (key.equals("packagename")) {
							mMoreSpot.setPackagename(value);
							System.out.println("apkpath--->" + value);
						} else if (key.endsWith("version")) {
							mMoreSpot.setVersion(value);
						}
					}
					// Saved once per object, after its fields are set and before the object is
					// closed.
					mSpotTmp.SaveObjectData();
					jsonread.endObject();
				}
				jsonread.endArray();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}else if(type == 1){
			try {
				JsonReader jsonread = new JsonReader(new StringReader(jsonData));
				jsonread.beginArray();
				while (jsonread.hasNext()) {
					SpotTmp mSpotTmp = SpotTmp.getInstance();
					MoreSpotOne mMoreSpotOne = mSpotTmp.addMoreSpotOne();
					System.out.println("一轮开始");
					jsonread.beginObject();
					while (jsonread.hasNext()) {
						String key = jsonread.nextName();
						String value = jsonread.nextString();
						if (key.equals("name")) {
							mMoreSpotOne.setName(value);
							System.out.println("name--->" + value);
						} else if (key.equals("name_en")) {
							mMoreSpotOne.setName_en(value);
						} else if (key.equals("icon")) {
							mMoreSpotOne.setIcon(value);
							System.out.println("icon--->" + value);
						} else if (key.equals("introduction")) {
							mMoreSpotOne.setIntroduction(value);
						} else if (key.equals("introduction_en")) {
							mMoreSpotOne.setIntroduction_en(value);
						} else if (key.equals("packagename")) {
							mMoreSpotOne.setPackagename(value);
						} else if (key.endsWith("version")) {
							mMoreSpotOne.setVersion(value);
						}
					}
					mSpotTmp.SaveObjectData();
					jsonread.endObject();
				}
				jsonread.endArray();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Item count for SpotAdapter; zero when the list is empty.
	 */
	private int getSize() {
		GenUtil.print(TAG, "" + listSpotone.size());
		return (listSpotone != null && listSpotone.size() > 0) ? listSpotone
				.size() : 0;
	}

	/**
	 * Returns null for an index outside the list, instead of throwing.
	 */
	private Object getElement(int index) {
		if (listSpotone != null && index >= 0 && index < listSpotone.size()) {
			return listSpotone.get(index);
		}
		return null;
	}

	/**
	 * These four helpers run only from handler, so they execute on the main thread.
	 */
	private void dismissProgress() {
		progressbar.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressbar.setVisibility(View.VISIBLE);
	}

	private void dismissProgressone() {
		progressbarone.setVisibility(View.GONE);
	}

	private void showProgressone() {
		progressbarone.setVisibility(View.VISIBLE);
	}

	/**
	 * Grid loader: onPreExecute posts LOAD_START, doInBackground fetches audiotour.xml into
	 * getdata, and onPostExecute hides the bar, parses as type 2 and rebuilds the grid adapter. A
	 * null fetch leaves the grid unchanged.
	 */
	private class LoadAsyncTask extends AsyncTask {

		protected void onPreExecute() {
			super.onPreExecute();

			sendMessage(LOAD_START);
		}

		protected Object doInBackground(Object... params) {
			getdata = webcontext(url + xml_base);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			sendMessage(LOAD_FINISH);
			if (getdata != null) {
				JXJson(getdata, 2);
				SpotTmp mSpotTmp = SpotTmp.getInstance();
				MoreSpot mSpot = mSpotTmp.getMoreSpot();
				initdata();
			}
		}
	}
	
	/**
	 * List loader: same flow with audiotourone.xml, getdataone, type 1 and initdataone.
	 */
	private class LoadAsyncTaskone extends AsyncTask {

		protected void onPreExecute() {
			super.onPreExecute();

			sendMessage(LOAD_STARTone);
		}

		protected Object doInBackground(Object... params) {
			getdataone = webcontext(url + xml_baseone);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			sendMessage(LOAD_FINISHone);
			if (getdataone != null) {
				JXJson(getdataone, 1);
				initdataone();
			}
		}
	}

	/**
	 * Created during activity construction on the main thread, so every message is handled there;
	 * the show and hide calls run when the queued message is reached, not at once.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_START:
				showProgress();
				break;
			case LOAD_FINISH:
				dismissProgress();
				break;
			case LOAD_STARTone:
				showProgressone();
				break;
			case LOAD_FINISHone:
				dismissProgressone();
				break;
			default:
				break;
			}
		}
	};

	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	/**
	 * Holds one list row's views; the image and progress bar are also tagged by icon path so other
	 * code can find them.
	 */
	public class ViewHolder {
		public ProgressBar item_pb;
		private ImageView ivIco;
		private TextView tvname,tvinstruction;
	}

	/**
	 * Binds list rows from SpotTmp and loads their icons: cached icons appear in getView, missing
	 * ones are downloaded by showImage for the visible rows when scrolling stops.
	 */
	public class SpotAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {

		private LayoutInflater inflater = null;
		private ViewHolder holder;
		private final Context context;
		final ImageDownLoader mImageDownLoader;
		private final ListView mListView;
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		/**
		 * Appended to the icon path to tag the progress bar apart from the image view, which is
		 * tagged with the path alone; findViewWithTag matches by equals.
		 */
		final String Pb_Marker = "pb";
		/**
		 * The first layout reports onScroll but no scroll-state change, so this flag triggers one
		 * icon load for the first screen.
		 */
		private boolean isFirstEnter = true;
		public SpotAdapter(Context context, ListView listView) {
			this.context = context;
			this.mListView = listView;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			// The adapter registers itself as the scroll listener, replacing any listener already
			// set on the view.
			mListView.setOnScrollListener(this);
		}

		public int getCount() {
			return getSize();
		}

		public Object getItem(int index) {
			return getElement(index);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are read through SpotTmp.getMoreSpotOne(position), not listSpotone. The icon is
		 * cleared first so a recycled row never shows its previous icon. A cached bitmap is shown;
		 * otherwise the progress bar stays visible, and no download starts here.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				}
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.moreoneitem, null);
				holder.ivIco = (ImageView) convertView.findViewById(R.id.ivIco);
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.tvinstruction = (TextView) convertView.findViewById(R.id.instruction);
				holder.item_pb = (ProgressBar) convertView
						.findViewById(R.id.imageLoading);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			SpotTmp mSpotTmp = SpotTmp.getInstance();
			MoreSpotOne mMoreSpotOne = mSpotTmp.getMoreSpotOne(position);
			final String downUrl = url + image_base + mMoreSpotOne.getIcon();
			String md5 = MD5Util.getStringMd5(downUrl);
			// Example: icon "a.png" gives url + "image/a.png", whose MD5 becomes the file name
			// under MORESMALLPIC_PATH.
			final String path = DefinitionAdv.MORESMALLPIC_PATH +md5;
			// A recycled row is retagged with its new path, so a late callback for the old path no
			// longer finds it.
			holder.ivIco.setTag(path);
			holder.item_pb.setTag(path + Pb_Marker);
			// ToJudge picks between the plain fields and the _en fields.
			if (ToJudgeLanguage.ToJudge(MoreActivity.this)) {
				holder.tvname.setText(mMoreSpotOne.getName());
				holder.tvinstruction.setText(mMoreSpotOne.getIntroduction());
			} else {
				holder.tvname.setText(mMoreSpotOne.getName_en());
				holder.tvinstruction.setText(mMoreSpotOne.getIntroduction_en());
			}
			GenUtil.print(TAG, "downUrl " + downUrl);
			holder.ivIco.setImageBitmap(null);
			boolean isExist = new File(path).exists();
			if (isExist) {
				holder.item_pb.setVisibility(View.GONE);
				Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
						.showCacheBitmap(path);
				if (null != bitmap) {
					holder.ivIco.setImageBitmap(bitmap);
				} else {
					
					holder.item_pb.setVisibility(View.VISIBLE);
				}
			}else{
				holder.item_pb.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Records the visible range for the next idle state; loads icons only on the first call
		 * that reports visible rows.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			System.out.println("mFirstVisibleItem:" + mFirstVisibleItem
					+ ";mVisibleItemCount:" + mVisibleItemCount);
			if (isFirstEnter && visibleItemCount > 0) {
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}
		private int getLastVisiblePosition = 0;
		private int lastVisiblePositionY = 0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle loads the visible rows; any other state shuts down the pool so downloads do not
			// pile up during a fling, and the next download creates a fresh pool.
			if (scrollState == SCROLL_STATE_IDLE) {
				System.out.println("177行mFirstVisibleItem:"
						+ mFirstVisibleItem + "177行;mVisibleItemCount:"
						+ mVisibleItemCount);

				showImage(mFirstVisibleItem, mVisibleItemCount);
				getLastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			} else {
				cancelTask();
			}
		}
		private ExecutorService mImageThreadPool = null;
		/**
		 * Visits positions first to first+count-1, e.g. first 3 and count 4 give 3 to 6. Each row
		 * looks up its views by path tag, shows a cached bitmap, or shows the progress bar and
		 * downloads.
		 */
		private void showImage(int firstVisibleItem, int visibleItemCount) {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				SpotTmp mSpotTmp = SpotTmp.getInstance();
				MoreSpotOne mMoreSpotOne = mSpotTmp.getMoreSpotOne(i);
				String downUrl = url + image_base + mMoreSpotOne.getIcon();
				String md5 = MD5Util.getStringMd5(downUrl);
				final String path = DefinitionAdv.MORESMALLPIC_PATH +md5;
				final ImageView mImageView = (ImageView) mListView
						.findViewWithTag(path);

				mImageView.setImageBitmap(null);
				final ProgressBar progressBarDialog = (ProgressBar) mListView
						.findViewWithTag(path + Pb_Marker);
				Bitmap bitmap = mImageDownLoader.showCacheBitmap(path);
				if (bitmap == null) {
					progressBarDialog.setVisibility(View.VISIBLE);
					downloadImage(path, downUrl,
							new ImageDownLoader.onImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String url) {
									GenUtil.print(TAG,
											"****onImageLoader....");
									ImageView tmpImg = (ImageView) mListView
											.findViewWithTag(url);
									ProgressBar pbDlg = (ProgressBar) mListView
											.findViewWithTag(url
													+ Pb_Marker);
									// The result is dropped when the views no longer carry this
									// path or the bitmap is null; after a failed download the
									// progress bar stays visible.
									if (tmpImg != null && pbDlg != null
											&& bitmap != null) {
										pbDlg.setVisibility(View.GONE);
										tmpImg.setImageBitmap(bitmap);
									}
								}
							});
				} else {
					progressBarDialog.setVisibility(View.GONE);
					mImageView.setImageBitmap(bitmap);
				}

			}
		}
		/**
		 * The Handler is made on the calling main thread, so the listener runs there. The worker
		 * fetches the icon, saves it to savePath, adds it to the memory cache, then posts the
		 * bitmap, which may be null. The method itself returns null; results arrive only through
		 * the listener.
		 */
		public Bitmap downloadImage(final String savePath, final String netUrl,
				final ImageDownLoader.onImageLoaderListener listener) {

			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					listener.onImageLoader((Bitmap) msg.obj, savePath);
				}
			};

			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = mImageDownLoader
							.getBitmapFormUrl(netUrl);
					if (bitmap != null) {
						try {
							// A save failure is printed, and the bitmap is still cached in memory
							// and delivered.
							mImageDownLoader.savaBitmap(savePath, bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						mImageDownLoader.addBitmapToMemoryCache(savePath,
								bitmap);
					}

					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			});

			return null;
		}
		/**
		 * Creates the pool lazily, with POOL_SIZE (4) threads, and checks twice under a lock on
		 * ExecutorService.class.
		 */
		public ExecutorService getThreadPool() {
			if (mImageThreadPool == null) {
				synchronized (ExecutorService.class) {
					if (mImageThreadPool == null) {
						mImageThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
					}
				}
			}
			return mImageThreadPool;
		}
		private final int POOL_SIZE = 4;

		/**
		 * shutdownNow interrupts running downloads and drops queued ones; clearing the field lets
		 * getThreadPool build a new pool. Results already posted to a handler are still delivered.
		 */
		public void cancelTask() {
			if (mImageThreadPool != null) {
				mImageThreadPool.shutdownNow();
				mImageThreadPool = null;
			}
		}
	}

	/**
	 * Grid counterpart of SpotAdapter. Differences: it shows the app icon as a placeholder instead
	 * of a blank, counts listSpot directly, and in getView does not set the progress bar visible
	 * when the file is missing.
	 */
	public class ImageAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {
		private final GridView mGridView;
		final ImageDownLoader mImageDownLoader;
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		List<String> xiaotu;
		private final Context context;
		private boolean isFirstEnter = true;
		final String Pb_Marker = "pb";
		final String Tv_Marker = "tv";
		public ImageAdapter(Context context, GridView gridview) {
			this.context = context;
			this.mGridView = gridview;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			mGridView.setOnScrollListener(this);

		}

		@Override
		public int getCount() {
			// listSpot is set by initdata before this adapter is created.
			System.out.println("listSpot.size():" + listSpot.size());
			return listSpot.size();

		}

		@Override
		public Object getItem(int position) {
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.smallpicitem, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.grid_img);
				holder.item_title = (TextView) convertView.findViewById(R.id.sbtext);
				holder.item_pb = (ProgressBar) convertView
						.findViewById(R.id.imageLoading);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SpotTmp mSpotTmp = SpotTmp.getInstance();
			MoreSpot mSpot = mSpotTmp.getMoreSpot(position);
			final String downUrl = url + image_base + mSpot.getIcon();
			String md5 = MD5Util.getStringMd5(downUrl);
			final String path = DefinitionAdv.MORESMALLPIC_PATH +md5;
			holder.item_img.setTag(path);
			holder.item_pb.setTag(path + Pb_Marker);
			if (ToJudgeLanguage.ToJudge(MoreActivity.this)) {
				holder.item_title.setText(mSpot.getName());
			} else {
				holder.item_title.setText(mSpot.getName_en());
			}
			GenUtil.print(TAG, "downUrl " + downUrl);
			// The placeholder resource is decoded anew on every bind.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.appicon);
			holder.item_img.setImageBitmap(bitmap);
			// When the file is absent, the progress bar keeps whatever visibility it had;
			// showImage sets it later.
			boolean isExist = new File(path).exists();
			if (isExist) {
				holder.item_pb.setVisibility(View.GONE);
				bitmap = ImageDownLoader.getShareImageDownLoader()
						.showCacheBitmap(path);
				if (null != bitmap) {
					holder.item_img.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			System.out.println("mFirstVisibleItem:" + mFirstVisibleItem
					+ ";mVisibleItemCount:" + mVisibleItemCount);
			if (isFirstEnter && visibleItemCount > 0) {
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}
		private int getLastVisiblePosition = 0;
		private int lastVisiblePositionY = 0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				System.out.println("177行mFirstVisibleItem:"
						+ mFirstVisibleItem + "177行;mVisibleItemCount:"
						+ mVisibleItemCount);

				showImage(mFirstVisibleItem, mVisibleItemCount);
				getLastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			} else {
				cancelTask();
			}
		}

		/**
		 * Same visible-range loop as the list, but it puts the placeholder in place before
		 * checking the cache.
		 */
		private void showImage(int firstVisibleItem, int visibleItemCount) {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				SpotTmp mSpotTmp = SpotTmp.getInstance();
				MoreSpot mSpot = mSpotTmp.getMoreSpot(i);
				String downUrl = url + image_base + mSpot.getIcon();
				String md5 = MD5Util.getStringMd5(downUrl);
				final String path = DefinitionAdv.MORESMALLPIC_PATH +md5;
				final ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(path);

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.appicon);
				mImageView.setImageBitmap(bitmap);
				final ProgressBar progressBarDialog = (ProgressBar) mGridView
						.findViewWithTag(path + Pb_Marker);

				bitmap = mImageDownLoader.showCacheBitmap(path);
				if (bitmap == null) {
					progressBarDialog.setVisibility(View.VISIBLE);
					downloadImage(path, downUrl, new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							GenUtil.print(TAG, "****onImageLoader....");
							ImageView tmpImg = (ImageView) mGridView
									.findViewWithTag(url);

							ProgressBar pbDlg = (ProgressBar) mGridView
									.findViewWithTag(url + Pb_Marker);

							if (tmpImg != null && pbDlg != null
									&& bitmap != null) {

								pbDlg.setVisibility(View.GONE);

								tmpImg.setImageBitmap(bitmap);
							}
						}
					});
				} else {
					progressBarDialog.setVisibility(View.GONE);

					mImageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Same download-and-callback path as SpotAdapter.downloadImage, with a separate pool per
		 * adapter.
		 */
		public Bitmap downloadImage(final String savePath, final String netUrl,
				final ImageDownLoader.onImageLoaderListener listener) {

			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					listener.onImageLoader((Bitmap) msg.obj, savePath);
				};
			};

			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = mImageDownLoader
							.getBitmapFormUrl(netUrl);
					if (bitmap != null) {
						try {
							mImageDownLoader.savaBitmap(savePath, bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						mImageDownLoader.addBitmapToMemoryCache(savePath,
								bitmap);
					}

					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			});

			return null;
		}

		private ExecutorService mImageThreadPool = null;

		public ExecutorService getThreadPool() {
			if (mImageThreadPool == null) {
				synchronized (ExecutorService.class) {
					if (mImageThreadPool == null) {
						mImageThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
					}
				}
			}
			return mImageThreadPool;
		}

		private final int POOL_SIZE = 4;

		/**
		 * Called on scroll, on adapter replacement and from onDestroy.
		 */
		public void cancelTask() {
			if (mImageThreadPool != null) {
				mImageThreadPool.shutdownNow();
				mImageThreadPool = null;
			}
		}

		/**
		 * Within ImageAdapter, this nested class hides the outer ViewHolder, so getView's
		 * ViewHolder refers to this one.
		 */
		public final class ViewHolder {
			public ImageView item_img;
			public TextView item_title;
			public ProgressBar item_pb;
		}
	}
}
