/*
 * Runs a keyword search against a web search results page, scrapes each result's image, link,
 * title and summary with a regular expression, and shows them in a list that loads one more page
 * when scrolled to the bottom. Tapping the search button (also done once at creation when the
 * network is up) clears the shared result and saved-item singletons on a worker thread, builds the
 * query, reloads saved items from a file, then posts DOSEARCH. The handler installs a fresh
 * adapter and starts LoadAsyncTaskone, whose results are appended to the AbstractSeriable
 * singleton on the main thread. The adapter reads rows straight from that singleton and marks rows
 * found in SaveInformation. Thumbnails come from a disk cache or a four-thread pool, and are
 * fetched only while the list is idle.
 */
package com.alnora.yndl;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.forshare.ShareClient;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.pulltorefresh.AbstractSeriable;
import com.alnora.yndl.pulltorefresh.Abstractinformation;
import com.alnora.yndl.pulltorefresh.DropDownListView;
import com.alnora.yndl.pulltorefresh.JsonFDate;
import com.alnora.yndl.pulltorefresh.SaveDetailed;
import com.alnora.yndl.pulltorefresh.SaveInformation;
import com.alnora.yndl.pulltorefresh.ShowSaveList;
import com.alnora.yndl.pulltorefresh.UrlGetDate;
import com.alnora.yndl.pulltorefresh.WebActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiXinAbstartTest extends BaseActivity
{

	private DropDownListView lvSpot;
	private AbstractAdapter adapter;
	private Button dosearch;
	private EditText ev_title;
	private CustomAlertDialog mInfoDialog;
	/**
	 * Upper bound on current_page for bottom-loading and the denominator of the page counter;
	 * being static, it is shared by every instance of this activity.
	 */
	public static int totalpage = 500;
	private String zhongwen = "";
	/**
	 * getList reads the map keys in sPArray positionally as image URL, link, title and summary,
	 * matching the order of the four capture groups here.
	 */
	private String regular = "onerror=\"imgErr\\(this.parentNode\\)\" src=\".*url=(.+?)\"></a>\\s+</div>\\s+<div class=\"txt-box\">\\s+<h4>\\s+<a target=\"_blank\" href=\"(.+?)\" id=\"sogou_vr_.*_title_.\">(.+?)</a>\\s+</h4>\\s+<p id=\"sogou_vr_.*_summary_.\">(.+?)</p>";
	private ArrayList<HashMap<String, String>> playList = null;
	private String[] sPArray = { "ONE", "TWO", "THREE", "FOUR" };

	/**
	 * 1-based page number substituted for '@' in searchnet; reset to 1 on each new search.
	 */
	private int current_page = 1;
	private String allpagereglex = "<resnum id=\"scd_num\">(.+?)</resnum>";

	/**
	 * True only after a page load has finished; the adapter's scroll callbacks load thumbnails
	 * only while it is true, and it is cleared at the start of every search or next-page load.
	 */
	private boolean loadstatiu = false;

	private TextView pages;
	private TextView nonet;

	public final static int LOAD_START = 1001;
	public final static int LOAD_FINISH = 1002;

	public final static int DOSEARCH = 1004;

	// 显示save列表
	public final static int SHWOSAVE = 1003;
	public final static int HINDJIANPANG = 1006;
	public final static int ADAPTERNOTIFY = 1007;
	/**
	 * Count returned when the top list is parsed; rows whose position is below it show the ifsave
	 * button in getView, and it keeps its old value when a search has typed text.
	 */
	private int topSelectsize = 0;
	private String savepath;
	AnimationDrawable animationDrawable;

	private ImageButton menu_back;
	private ImageButton showcollection;

	/**
	 * Created on the main thread, so every case below runs there; background code reaches the
	 * views only through sendMessage or post on this handler.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case LOAD_FINISH:
			{
				adapter.notifyDataSetChanged();
				break;
			}
			case DOSEARCH:
			{
				// The old adapter's download pool is shut down before it is replaced, so pending
				// downloads for the previous results stop.
				loadstatiu = false;
				if (adapter != null)
				{
					adapter.cancelTask();
					adapter = null;
					lvSpot.setAdapter(null);
				}
				adapter = new AbstractAdapter(WeiXinAbstartTest.this, lvSpot);
				lvSpot.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				current_page = 1;
				// Disabled until ADAPTERNOTIFY re-enables it, so a second search cannot start
				// while this first page is loading.
				dosearch.setClickable(false);
				new LoadAsyncTaskone().execute();

				break;
			}

			// Worker threads cannot touch the keyboard or window, so the search thread asks for
			// this through the handler.
			case HINDJIANPANG:
			{
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(ev_title.getWindowToken(), 2);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 强制隐藏键盘
				break;
			}
			case ADAPTERNOTIFY:
			{
			    pages.setText(current_page + "/" + totalpage);
		    	dosearch.setClickable(true);
				adapter.notifyDataSetChanged();
				// Tells the list the bottom load is done so it can trigger the next page.
				lvSpot.onBottomComplete();
				break;
			}
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// Stops thumbnail downloads so pool threads do not outlive the activity.
		if (adapter != null)
		{
			adapter.cancelTask();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        initActionBar();
		this.setContentView(R.layout.weixinabstart);
		zhongwen = GlobalParam.getAppSearchKey();
		Log.e("test", "WeiXinAbstartTest zhongwen " + zhongwen);
		nonet = (TextView) findViewById(R.id.nonet);
		lvSpot = (DropDownListView) this.findViewById(R.id.content_view);
		// Each bottom reach loads the next page up to totalpage; getList appends without clearing,
		// so pages accumulate in one list.
		lvSpot.setOnBottomListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loadstatiu = false;
				if (current_page < totalpage)
				{
					current_page++;
					new LoadAsyncTaskone().execute();
				}
			}
		});
		pages = (TextView) this.findViewById(R.id.pages);
		ev_title = (EditText) findViewById(R.id.ev_title);
		dosearch = (Button) findViewById(R.id.dosearch);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 强制隐藏键盘
		// A folder-creation failure is only logged; later reads and writes of the save file then
		// fail on their own.
		try {
			FileUtil.createFolders(DefinitionAdv.WEIXINABATRACTSAVE_PATH);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Without network only the notice is shown: initview is skipped, so the search button gets
		// no listener and nothing loads.
		if(MyApp.getInstance().getNetworkStatus()){
			nonet.setVisibility(View.GONE);
			initview();
			current_page = 1;
			initdata();
			
		}else{
			nonet.setVisibility(View.VISIBLE);
		}

	}

    private void initActionBar()
    {
        // The collection button opens the saved list with SHWOSAVE, so onActivityResult reloads
        // the saved file when it returns.
        StatusBarTint.tintActivity(this);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_stories);
        menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.weixinabstract));
        
        showcollection = (ImageButton) actionBar.getCustomView().findViewById(R.id.showcollection);
        showcollection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WeiXinAbstartTest.this,ShowSaveList.class);
				startActivityForResult(intent,SHWOSAVE);
			}
		});
    }

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/*
	 * dp转px
	 */
	public int getConversionDip(float dpValue)
	{
		// Rounds to nearest by adding 0.5 before truncating, for example 10 dp at density 2.0
		// gives 20.5, which becomes 20 px.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void initview()
	{
		dosearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The list is detached first so it stops reading the shared singletons while the
				// thread below clears them.
				lvSpot.setAdapter(null);
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						SaveInformation mSaveInformation = SaveInformation
								.getInstance();
						mSaveInformation.cleardata();
						AbstractSeriable mAbstractSeriable = AbstractSeriable
								.getInstance();
						mAbstractSeriable.mAbstractinformationClear();
						// getSearchKey always prefixes the app search key, e.g. key "a+b" with
						// empty input gives "a b".
						String strTextValue = ev_title.getText().toString()
								.trim();
						String searchtext = getSearchKey(strTextValue);
						// Only an empty input fetches the top list; its URL uses the key without
						// '+', so "a+b" becomes "ab".
						if(strTextValue.equals("")){
							String url = topnewurl
									+ getSaveKey(GlobalParam.getAppSearchKey());
							String topnew = ShareClient.getbackdata(url);
							if (topnew != null && topnew.length() != 0)
							{
								topSelectsize = JsonFDate
										.JXJsonaddtop(topnew);
							}
						}
						sendMessage(HINDJIANPANG);
						// Written from this worker thread; LoadAsyncTaskone and getView read it
						// later, after DOSEARCH is handled.
						zhongwen = searchtext;
						savepath = DefinitionAdv.WEIXINABATRACTSAVE_PATH
								+ DefinitionAdv.WEIXINABATRACTSAVE_Name;
						// SaveInformation was cleared above, so saved items are reloaded from the
						// file for getView to mark saved rows; a read failure leaves it empty.
						File f = new File(savepath);
						if (f.exists())
						{
							try {
								String text = FileUtil.readTxt(savepath,
										"utf-8");
								JsonFDate.JXJsonsaveinformation(text);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Posted last, so the new adapter is installed only after the singletons
						// and zhongwen are ready.
						sendMessage(DOSEARCH);
					}
				}).start();
			}
		});
		// The clicked position indexes the shared result list directly; the entry is copied into a
		// SaveDetailed and opened in WebActivity with SHWOSAVE so saved marks refresh on return.
		lvSpot.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				AbstractSeriable mAbstractSeriable = AbstractSeriable
						.getInstance();
				Abstractinformation mAbstractinformation = mAbstractSeriable
						.getAbstractinformation(position);
				SaveDetailed mSaveDetailed = new SaveDetailed();
				mSaveDetailed.setId(mAbstractinformation.getMd5());
				mSaveDetailed.setContext(mAbstractinformation.getContext());
				mSaveDetailed.setImageurl(mAbstractinformation.getImageurl());
				mSaveDetailed.setIntenturl(mAbstractinformation.getIntenturl());
				mSaveDetailed.setTitle(mAbstractinformation.getTitle());
				Intent intent = new Intent(WeiXinAbstartTest.this,
						WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("information", mSaveDetailed);
				intent.putExtras(bundle);
				startActivityForResult(intent, SHWOSAVE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles SHWOSAVE whatever the resultCode, since the opened screen may have changed the
		// save file.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case SHWOSAVE:
		{
			// Cleared before reading so the file replaces rather than duplicates the in-memory
			// saved items.
			SaveInformation mSaveInformation = SaveInformation.getInstance();
			mSaveInformation.cleardata();
			savepath = DefinitionAdv.WEIXINABATRACTSAVE_PATH
					+ DefinitionAdv.WEIXINABATRACTSAVE_Name;
			File f = new File(savepath);
			if (f.exists())
			{
				try {
					String text = FileUtil.readTxt(savepath, "utf-8");
					JsonFDate.JXJsonsaveinformation(text);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}

			break;
		}
		}
	}

	private void dismissInfoDialog()
	{
		if (mInfoDialog != null)
		{
			mInfoDialog.dismiss();
		}
	}

	/**
	 * Asks for confirmation, then appends the entry at position to SaveInformation and rewrites
	 * the whole save file from every saved item.
	 */
	private void upFiles(final int position)
	{
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		String t1 = this.getResources().getString(
				R.string.txt_download_message);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.text_dialog_confirm);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

		mInfoDialog.setPositiveClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AbstractSeriable mAbstractSeriable = AbstractSeriable
						.getInstance();
				Abstractinformation mAbstractinformation = mAbstractSeriable
						.getAbstractinformation(position);
				// 保存从搜索页面传过来的数据。
				SaveInformation mSaveInformation = SaveInformation
						.getInstance();
				SaveDetailed mSaveDetailed = mSaveInformation
						.addSaveDetailed();
				mSaveDetailed.setId(mAbstractinformation.getMd5());
				mSaveDetailed.setImageurl(mAbstractinformation.getImageurl());
				mSaveDetailed.setTitle(mAbstractinformation.getTitle());
				mSaveDetailed.setContext(mAbstractinformation.getContext());
				mSaveDetailed.setIntenturl(mAbstractinformation.getIntenturl());
				String json = "";
				for (int i = 0; i < mSaveInformation.getmSaveDetailedSize(); i++)
				{
					SaveDetailed mmSaveDetailed = mSaveInformation
							.getSaveDetailed(i);
					// Each item adds a leading comma, e.g. two items give ",{...},{...}".
					json = json + ",{\"Id\":\"" + mmSaveDetailed.getId()
							+ "\",\"imageurl\":\""
							+ mmSaveDetailed.getImageurl()
							+ "\",\"title\":\"" + mmSaveDetailed.getTitle()
							+ "\",\"context\":\""
							+ mmSaveDetailed.getContext()
							+ "\",\"intenturl\":\""
							+ mmSaveDetailed.getIntenturl() + "\"}";
				}
				// The first comma is stripped, giving "[{...},{...}]"; with no items json stays
				// empty and the file gets "[]".
				if (json.length() > 1)
				{
					json = json.replaceFirst(",", "");
				}
				json = "[" + json + "]";
				try
				{
					// Writes to the savepath field, which the search thread or onActivityResult
					// must have set.
					FileUtil.createFile(savepath, json, "UTF-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				mInfoDialog.dismiss();
			}
		});

		mInfoDialog.setNegativeClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.show();
	}

	private void initdata()
	{
		// Runs the same click path as a user tap, so the first load goes through the search thread
		// and DOSEARCH.
		dosearch.performClick();
	}

	private class LoadAsyncTaskone extends AsyncTask
	{

		@Override
		protected Object doInBackground(Object... params)
		{
			// The query is URL-encoded first, e.g. zhongwen "a b" on page 2 gives
			// query=a+b&page=2.
			String replace = WeiXinAbstartTest.getUTF8XMLString(zhongwen);
			String path = searchnet.replaceAll("#", replace).replaceAll("@",
					"" + current_page);
			getplayneed(path, regular, sPArray, null, null);
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// Set before the messages so scroll callbacks may load thumbnails once the rows
			// appear.
			loadstatiu = true;
			sendMessage(LOAD_FINISH);
			sendMessage(ADAPTERNOTIFY);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			sendMessage(LOAD_START);
		}

		@Override
		protected void onProgressUpdate(Object... values)
		{
			super.onProgressUpdate(values);
		}

	}

	private String searchnet = "http://weixin.sogou.com/weixin?type=2&query=#&page=@";

	public void getplayneed(String path, String regular, String[] sPArray,
			String refer, String cookie)
	{
		// Runs on the task's background thread; an empty result posts nothing, leaving the list
		// unchanged.
		playList = UrlGetDate.getReg(path, regular, sPArray, refer, cookie,
				allpagereglex);
		if (playList.size() != 0)
		{
			// Captured in a final local so the posted runnable keeps this page's list even if a
			// later load replaces playList.
			final ArrayList<HashMap<String, String>> mList = playList;
			// getList mutates the singleton the adapter reads, so it runs on the main thread
			// rather than here.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					getList(mList, sPArray);
					adapter.notifyDataSetChanged();
				}
			});

		}

	}
	private String topnewurl = "http://api.example/digest/select?key=";
	/**
	 * Appends one entry per scraped map, then removes it again if its link's MD5 matches, ignoring
	 * case, an entry already in the shared list, so a repeat across pages is dropped.
	 */
	private void getList(ArrayList<HashMap<String, String>> mList,
			String[] sPArray)
	{

		AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
		for (int i = 0; i < mList.size(); i++)
		{
			HashMap<String, String> map = mList.get(i);

			Abstractinformation mAbstractinformation = mAbstractSeriable
					.addAbstractinformation();
			boolean ifcontain = false;
			for (int m = 0; m < sPArray.length; m++)
			{
				if (m == 0)
				{
					mAbstractinformation.setImageurl(map.get(sPArray[m]));

				} else if (m == 1)
				{
					// Compares against each entry in the list before this one's MD5 is set.
					for (int j = 0; j < mAbstractSeriable
							.getmAbstractinformationSize(); j++)
					{
						Abstractinformation haveAbstractinformation = mAbstractSeriable
								.getAbstractinformation(j);
						if (haveAbstractinformation.getMd5().equalsIgnoreCase(
								MD5Util.getStringMd5(map.get(sPArray[m]))))
						{
							ifcontain = true;
						}
					}
					mAbstractinformation.setIntenturl(map.get(sPArray[m]));
					mAbstractinformation.setMd5(MD5Util.getStringMd5(map
							.get(sPArray[m])));

				} else if (m == 2)
				{
					mAbstractinformation.setTitle(map.get(sPArray[m]));

				} else if (m == 3)
				{
					mAbstractinformation.setContext(map.get(sPArray[m]));

				}
			}
			// The duplicate is removed only after all fields are set, using the remove-last call
			// since it was the last one added.
			if (ifcontain)
			{
				mAbstractSeriable.removelastAbstractinformation();
			}
		}

	}

	/**
	 * Holds no rows of its own: count and items come from the AbstractSeriable singleton, it
	 * registers itself as the list's scroll listener, and it owns a lazily created download pool.
	 */
	public class AbstractAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener
	{
		@Override
		public int getCount()
		{
			return getSize();
		}

		@Override
		public Object getItem(int index)
		{
			return getElement(index);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private LayoutInflater inflater = null;
		private ViewHolder holder;
		private final Context context;
		private final ListView mListView;
		final ImageDownLoader mImageDownLoader;
		final String Pb_Marker = "pb";
		/**
		 * Lets the first onScroll after a load show thumbnails once, since no idle event arrives
		 * until the user scrolls.
		 */
		private boolean isFirstEnter = true;

		/**
		 * Cached by onScroll for onScrollStateChanged, which gets no positions of its own.
		 */
		private int mFirstVisibleItem;
		private int mVisibleItemCount;

		private ExecutorService mImageThreadPool = null;

		public AbstractAdapter(Context context, ListView mListView)
		{
			this.context = context;
			this.mListView = mListView;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			this.mListView.setOnScrollListener(this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled; holder views are looked up once and kept in the row's tag.
			if (convertView == null)
			{
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.adapteritem, null);
				holder.ivIco = (RoundedImageView) convertView
						.findViewById(R.id.ivIco);
				holder.tvname = (TextView) convertView
						.findViewById(R.id.tvname);
				holder.havesave = (TextView) convertView
						.findViewById(R.id.havesave);
				holder.tvinstruction = (TextView) convertView
						.findViewById(R.id.instruction);
				holder.item_pb = (ProgressBar) convertView
						.findViewById(R.id.imageLoading);
				holder.ifsave = (Button) convertView.findViewById(R.id.ifsave);
				holder.allclick = (LinearLayout) convertView
						.findViewById(R.id.allclick);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
			final Abstractinformation mAbstractinformation = mAbstractSeriable
					.getAbstractinformation(position);

			// Both markers are reset because a recycled row may carry the previous item's
			// visibility.
			holder.ifsave.setVisibility(View.GONE);
			holder.havesave.setVisibility(View.GONE);
			String key = GlobalParam.getAppSearchKey();
			// With key "a+b" and no typed text, zhongwen is "a b" (3 ≤ 3), so top rows get ifsave;
			// typing "c" gives "a b c" (5 > 3), so only saved marks are shown.
			if (zhongwen.length() <= key.length())
			{
				if (position < topSelectsize)
				{
					holder.ifsave.setVisibility(View.VISIBLE);
				}
				SaveInformation mSaveInformation = SaveInformation
						.getInstance();
				for (int i = 0; i < mSaveInformation.getmSaveDetailedSize(); i++)
				{
					SaveDetailed mSaveDetailed = mSaveInformation
							.getSaveDetailed(i);
					if (mSaveDetailed.getId().equalsIgnoreCase(
							mAbstractinformation.getMd5())
							&& mSaveDetailed.isFav())
					{
						holder.havesave.setVisibility(View.VISIBLE);

					}
				}
			} else
			{

				SaveInformation mSaveInformation = SaveInformation
						.getInstance();
				for (int i = 0; i < mSaveInformation.getmSaveDetailedSize(); i++)
				{
					SaveDetailed mSaveDetailed = mSaveInformation
							.getSaveDetailed(i);
					if (mSaveDetailed.getId().equalsIgnoreCase(
							mAbstractinformation.getMd5())
							&& mSaveDetailed.isFav())
					{
						holder.havesave.setVisibility(View.VISIBLE);

					}
				}
			}

			holder.tvname.setText(mAbstractinformation.getTitle());

			holder.tvinstruction.setText(mAbstractinformation.getContext());
			// Cleared so a recycled row does not briefly show the previous item's image.
			holder.ivIco.setImageBitmap(null);
			String downUrl = mAbstractinformation.getImageurl();

			// URLs shorter than 10 characters are treated as missing and get the default picture.
			if (downUrl.length() < 10)
			{

				holder.item_pb.setVisibility(View.GONE);
				holder.ivIco.setImageBitmap(null);
				holder.ivIco.setImageResource(R.drawable.defaultpicture);

			} else
			{
				Log.e("test", "downUrl " + downUrl);
				Log.e("test", "getIntenturl "+mAbstractinformation.getIntenturl());

				// The image and progress views are tagged with the cache path, plus the "pb"
				// suffix for the bar, so showImage and the download callback can find them by tag.
				String md5 = MD5Util.getStringMd5(downUrl);
				String path = DefinitionAdv.WEIXINABATRACTPIC_TMPPATH + md5;
				holder.ivIco.setTag(path);
				holder.item_pb.setTag(path + Pb_Marker);

				Bitmap bmp = null;
				// On a cache hit the bar is hidden; otherwise setUrl shows the default picture and
				// the bar stays visible until a download arrives.
				if (FileUtil.fileExist(path))
				{
					holder.item_pb.setVisibility(View.GONE);
					bmp = mImageDownLoader.showCacheBitmap(path);
				}

				if (bmp != null)
				{
					holder.ivIco.setImageBitmap(bmp);
				} else
				{
					holder.ivIco.setUrl(downUrl, path,
							R.drawable.defaultpicture);
					holder.item_pb.setVisibility(View.VISIBLE);

				}
			}
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// Runs only once per adapter, and only after a load finished and rows are visible.
			if (isFirstEnter && loadstatiu && visibleItemCount > 0)
			{
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			 // Idle after a load fills the visible rows; any other state shuts the pool down,
			 // which drops queued downloads while scrolling.
			 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					 && loadstatiu)
				{
					System.out.println("177行mFirstVisibleItem:"
							+ mFirstVisibleItem + "177行;mVisibleItemCount:"
							+ mVisibleItemCount);
					showImage(mFirstVisibleItem, mVisibleItemCount);

					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				} else
				{
					cancelTask();
				}
		}

		/**
		 * 显示图片
		 * 
		 * @param startIndex
		 *            开始位置
		 * @param endIndex
		 *            可见数量
		 */
		private void showImage(int startIndex, int endIndex)
		{
			// endIndex is a count, not an end position: start 3 with 4 visible covers indexes 3 to
			// 6; null entries are skipped.
			for (int i = startIndex; i < startIndex + endIndex; i++)
			{
				Bitmap bitmap = null;
				AbstractSeriable mAbstractSeriable = AbstractSeriable
						.getInstance();
				final Abstractinformation mAbstractinformation = mAbstractSeriable
						.getAbstractinformation(i);
				if (mAbstractinformation != null)
				{
					String downUrl = mAbstractinformation.getImageurl();
					String md5 = MD5Util.getStringMd5(downUrl);
					final String path = DefinitionAdv.WEIXINABATRACTPIC_TMPPATH
							+ md5;
					final ImageView mImageView = (ImageView) mListView
							.findViewWithTag(path);
					if (mImageView != null)
						mImageView.setImageBitmap(null);

					final ProgressBar progressBarDialog = (ProgressBar) mListView
							.findViewWithTag(path + Pb_Marker);
					File file = new File(path);
					if (file.exists())
					{
						bitmap = mImageDownLoader.showCacheBitmap(path);
					}

					// downloadImage always returns null, so this branch only shows the bar; the
					// listener sets the image later.
					if (bitmap == null)
					{
						if (progressBarDialog != null)
							progressBarDialog.setVisibility(View.VISIBLE);

						bitmap = downloadImage(path, downUrl,
								new ImageDownLoader.onImageLoaderListener()
								{

									@Override
									public void onImageLoader(Bitmap bitmap,
											String url)
									{

										// Views are looked up again by tag, so a row recycled to
										// another item in the meantime is not found and does not
										// get the wrong image.
										ImageView tmpImg = (ImageView) mListView
												.findViewWithTag(url);
										ProgressBar pbDlg = (ProgressBar) mListView
												.findViewWithTag(url
														+ Pb_Marker);
										if (tmpImg != null && pbDlg != null
												&& bitmap != null)
										{
											pbDlg.setVisibility(View.GONE);
											tmpImg.setImageBitmap(bitmap);
										}

									}
								});

					} else
					{
						if (progressBarDialog != null)
						{
							progressBarDialog.setVisibility(View.GONE);
						}
						if (mImageView != null)
							mImageView.setImageBitmap(bitmap);
					}
				}
			}
		}

		public Bitmap downloadImage(final String savePath,
				final String netUrl, final ImageDownLoader.onImageLoaderListener listener)
		{

			// Built on the calling thread, the main thread from the scroll callbacks, so the
			// listener runs there; it gets the bitmap, possibly null, and the save path as its
			// url.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					listener.onImageLoader((Bitmap) msg.obj, savePath);
				}
			};

			getThreadPool().execute(new Runnable()
			{
				@Override
				public void run()
				{
					Bitmap bitmap = mImageDownLoader
							.getBitmapFormUrlforabs(netUrl);
					if (bitmap != null)
					{
						try
						{
							// A disk save failure is only logged; the bitmap still goes to the
							// memory cache and the listener.
							mImageDownLoader.savaBitmap(savePath, bitmap);
						} catch (IOException e)
						{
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
		 * 获取线程池的方法，因为涉及到并发的问题，我们加上同步锁
		 * 
		 * @return
		 */
		public ExecutorService getThreadPool()
		{
			// Lazily created with a double check; the lock is on ExecutorService.class, shared by
			// every adapter instance.
			if (mImageThreadPool == null)
			{
				synchronized (ExecutorService.class)
				{
					if (mImageThreadPool == null)
					{
						// 为了下载图片更加的流畅，我们用了4个线程来进行下载
						mImageThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
					}
				}
			}
			return mImageThreadPool;
		}

		/*
		 * 取消正在下载的任务
		 */
		public void cancelTask()
		{
			// shutdownNow interrupts running downloads and drops queued ones; the field is cleared
			// so the next getThreadPool call builds a new pool.
			if (mImageThreadPool != null)
			{
				mImageThreadPool.shutdownNow();
				mImageThreadPool = null;
			}
		}

		private final int POOL_SIZE = 4; // 单个CPU线程池大小

		private int getLastVisiblePosition = 0;
		private int lastVisiblePositionY = 0;
	}

	public class ViewHolder
	{
		private TextView tvname;
		private TextView tvinstruction;
		private RoundedImageView ivIco;
		private TextView havesave;
		private Button ifsave;
		public ProgressBar item_pb;
		private LinearLayout allclick;

	}

	private int getSize()
	{
		// Returns the shared list's size, or 0 when it is empty.
		AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();

		if (mAbstractSeriable.getmAbstractinformationSize() != 0
				&& mAbstractSeriable.getmAbstractinformationSize() > 0)
		{
			return mAbstractSeriable.getmAbstractinformationSize();
		} else
		{
			return 0;
		}
	}

	private Object getElement(int index)
	{
		AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();

		// Out-of-range or empty-list indexes return null instead of reaching the singleton.
		if (mAbstractSeriable.getmAbstractinformationSize() != 0
				&& index >= 0
				&& index < mAbstractSeriable.getmAbstractinformationSize())
		{
			return mAbstractSeriable.getAbstractinformation(index);
		} else
		{
			return null;
		}
	}

	private void sendMessage(int id)
	{
		// Can be called from worker threads; the message is handled on the main thread by handler.
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

	/**
	 * 获取UTF－8编码
	 * 
	 * @return
	 */
	public static String getUTF8XMLString(String xml)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(xml);
		String xmString = "";
		String xmlUTF8 = "";
		try
		{
			// The bytes are decoded with the platform default charset, UTF-8 on Android, so the
			// text is unchanged before URL-encoding; "a b" gives "a+b", and on an exception the
			// result stays empty.
			xmString = new String(sb.toString().getBytes("UTF-8"));
			xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return xmlUTF8;
	}

	private String getSaveKey(String strKey)
	{
		// Drops every '+', e.g. "a+b" becomes "ab".
		String strSaveKey = strKey.replaceAll("\\+", "");
		return strSaveKey;
	}

	private String getSearchKey(String strSearchText)
	{
		String key = GlobalParam.getAppSearchKey();
		// Key parts are removed from the typed text as regular expressions: key "a+b" and input "a
		// c" give "c" after trimming, so the result is "a b c".
		String[] strKeyArray = key.split("\\+");
		String strKeyName = strSearchText;
		for (int i = 0; i < strKeyArray.length; i++)
		{
			strKeyName = strKeyName.replaceAll(strKeyArray[i], "");
		}
		strKeyName = strKeyName.trim();
		if (strKeyName.equals(""))
		{
			return key.replaceAll("\\+", " ");
		} else
		{
			return key.replaceAll("\\+", " ") + " " + strKeyName;
		}
	}
}
