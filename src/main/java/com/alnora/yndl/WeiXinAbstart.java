/*
 * An Android screen that searches article summaries for a keyword, lists the results page by page,
 * downloads thumbnails lazily and lets the user open an item or view saved items. The search
 * button clears the shared AbstractSeriable and SaveInformation singletons on a worker thread,
 * builds the query, reloads saved entries from a JSON file and then posts DOSEARCH to the
 * main-thread handler. The handler rebuilds the adapter and starts LoadAsyncTaskone, whose result
 * getList appends to AbstractSeriable before the list refreshes. The adapter reads rows from
 * AbstractSeriable and saved ids from SaveInformation. Thumbnails load only once loadstatiu is
 * true and scrolling has stopped, through a four-thread pool.
 */
package com.alnora.yndl;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.animal.LoadAnimationView;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.forshare.ShareClient;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageDownLoader.onImageLoaderListener;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiXinAbstart extends BaseActivity {

	/**
	 * Message codes for the handler switch; SHWOSAVE is also the request code for both activities
	 * started here, so returning from either reloads the saved entries.
	 */
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	public static final int SHWOSAVE = 1003;
	public static final int DOSEARCH = 1004;
	public static final int HINDJIANPANG =1006;
	public static final int ADAPTERNOTIFY = 1007;
	
	LoadAnimationView loadAnimationView;
	
	/**
	 * Upper bound for the bottom-load page counter and the denominator of the page label; nothing
	 * in this class changes it.
	 */
	public static int totalpage = 500;
	

	EditText ev_title;
	Button dosearch;
	ImageButton havaselect;
	DropDownListView lvSpot;
	ImageButton menu_back;
	TextView pages;
	
	int currentposition;
	
	AbstractAdapter adapter;

	ImageButton showcollection;
	
	TextView nonet;
	
	/**
	 * Path of the saved-entries JSON file; it is assigned before every read, and upFiles writes
	 * the whole file back to it.
	 */
	String savepath;
	
	AnimationDrawable animationDrawable;
	/**
	 * Pattern with four capture groups, passed to UrlGetDate.getReg together with the four keys in
	 * sPArray.
	 */
	String regular = "onerror=\"imgErr\\(this.parentNode\\)\" src=\".*url=(.+?)\"></a>\\s+</div>\\s+<div class=\"txt-box\">\\s+<h4>\\s+<a target=\"_blank\" href=\"(.+?)\" id=\"sogou_vr_.*_title_.\">(.+?)</a>\\s+</h4>\\s+<p id=\"sogou_vr_.*_summary_.\">(.+?)</p>";
	/**
	 * Search URL template: doInBackground replaces '#' with the URL-encoded query and '@' with
	 * current_page, so page 2 ends in "&page=2".
	 */
	String searchnet = "http://weixin.sogou.com/weixin?type=2&query=#&page=@";

	String topnewurl = "http://www.digest-service.example/digest/select?key=";
	
	/**
	 * spotname stays the base keyword; zhongwen is the current query, either spotname or
	 * "spotname+typed text".
	 */
	String spotname = "";
	String zhongwen = "";

	ArrayList<HashMap<String, String>> playList = null;
	/**
	 * Row keys read by getList by position: 0 image URL, 1 link, 2 title, 3 summary.
	 */
	String[] sPArray = new String[] { "ONE", "TWO", "THREE", "FOUR" };

	/**
	 * Fade-out duration in milliseconds for the loading animation.
	 */
	protected int loadHideAnimTimer = 3000;

	/**
	 * One-based page of results last requested.
	 */
	int current_page = 1;

	String allpagereglex = "<resnum id=\"scd_num\">(.+?)</resnum>";
	private CustomAlertDialog mInfoDialog;
	
	/**
	 * Gates thumbnail loading: false while a page is being fetched, set true in onPostExecute.
	 */
	boolean loadstatiu = false;
	/**
	 * Count returned by JXJsonaddtop; in the base query, rows at positions below it show the
	 * ifsave button.
	 */
	int topSelectsize = 0;

	@Override
	protected void onDestroy() {
		// Shuts down the adapter's download pool so queued thumbnail downloads stop with the
		// activity.
		if (adapter != null) {
			adapter.cancelTask();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixinabstart);
		spotname = GlobalParam.getAppSearchKey();
		zhongwen = GlobalParam.getAppSearchKey();
		nonet = (TextView) findViewById(R.id.nonet);
		lvSpot = (DropDownListView) findViewById(R.id.content_view);
		// Bottom-of-list load: it blocks thumbnail loading until the fetch finishes and stops at
		// totalpage, e.g. at page 499 it fetches 500, and at 500 it does nothing.
		lvSpot.setOnBottomListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadstatiu = false;
				if (current_page < totalpage) {
					current_page++;
					new LoadAsyncTaskone().execute();
				}
			}
		});
		
		showcollection = (ImageButton) findViewById(R.id.showcollection);
		pages = (TextView) findViewById(R.id.pages);
		loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);

		ev_title = (EditText) findViewById(R.id.ev_title);
		dosearch = (Button) findViewById(R.id.dosearch);
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		
		menu_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});
		// Keeps the keyboard hidden even though ev_title is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Makes sure the save folder exists before any read or write; a failure is only printed.
		try {
			FileUtil.createFolders(DefinitionAdv.WEIXINABATRACTSAVE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a network, no listeners are set and no search runs, so only the nonet notice is
		// shown.
		if (MyApp.getInstance().getNetworkStatus()) {
			nonet.setVisibility(View.GONE);
			initview();
			current_page = 1;
			initdata();
		} else {
			nonet.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Converts dp to pixels, rounded to nearest: 10 dp at density 1.5 gives (int)(15 + 0.5) = 15.
	 */
	public int getConversionDip(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void initview() {
		showcollection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShowSaveList receives the current query under "choices".
				Intent intent = new Intent(WeiXinAbstart.this, ShowSaveList.class);
				Bundle bundle = new Bundle();

				bundle.putString("choices", zhongwen);
				intent.putExtras(bundle);
				startActivityForResult(intent, SHWOSAVE);
				startActivityAnimation();
			}
		});
		dosearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detaches the adapter at once so the list does not draw from the singletons while
				// the worker thread clears them.
				lvSpot.setAdapter(null);
				// Network and file work runs on this thread; UI changes go back through
				// sendMessage to the main-thread handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						// Both result and saved lists are emptied; the saved list is rebuilt from
						// the file further down.
						SaveInformation mSaveInformation= SaveInformation.getInstance();
							mSaveInformation.cleardata();
							
						AbstractSeriable mAbstractSeriable=AbstractSeriable.getInstance();
							mAbstractSeriable.mAbstractinformationClear();
							
							String searchtext=ev_title.getText().toString();
							
							// Query rule: empty text gives spotname; text without spotname gives
							// "spotname+text" (spotname "abc", typed "xyz" gives "abc+xyz"); text
							// already containing spotname is used as typed.
							if(ev_title.getText().length() ==0)
								searchtext= spotname;
							else if(!ev_title.getText().toString().contains(spotname)){
								StringBuffer sb=new StringBuffer();
								sb.append(spotname);
								sb.append("+"+searchtext);
								searchtext = sb.toString();
							}
							// Top items are fetched only for the plain base query, keyed by
							// spotname without '+'; otherwise topSelectsize keeps its previous
							// value.
							if(searchtext.equalsIgnoreCase(spotname)){
								String topurl = topnewurl + getSaveKey(spotname);
								String topnew=ShareClient.getbackdata(topurl);
								if(topnew!=null && topnew.length()!=0){
									topSelectsize=JsonFDate.JXJsonaddtop(topnew);
								}
							}
							// The keyboard is hidden through the handler because this code is not
							// on the main thread.
							sendMessage(HINDJIANPANG);
							// zhongwen is updated before DOSEARCH is posted so the fetch task
							// builds its URL from the new query.
							zhongwen = searchtext;
							
							// Reloads saved entries into SaveInformation from the JSON file if it
							// exists; an IOException is printed and leaves the saved list empty.
							savepath = DefinitionAdv.WEIXINABATRACTSAVE_PATH+DefinitionAdv.WEIXINABATRACTSAVE_Name;
							File mFile = new File(savepath);
							if (mFile.exists()) {
								String text;
								try {
									text = FileUtil.readTxt(savepath, "utf-8");
									JsonFDate.JXJsonsaveinformation(text);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						// Posted last so the adapter is rebuilt only after both singletons hold
						// the new data.
						sendMessage(DOSEARCH);
					}
				}).start();
			}
		});
		// Opens the tapped row in WebActivity with its position and the query stripped of '+'; the
		// shared request code makes the return reload saves.
		lvSpot.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
				Abstractinformation mAbstractinformation = mAbstractSeriable.getAbstractinformation(position);
				Intent intent = new Intent(WeiXinAbstart.this, WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("information", mAbstractinformation);
				bundle.putInt("poi", position);
				bundle.putString("searchname",getSaveKey(zhongwen));
				intent.putExtras(bundle);
				startActivityForResult(intent, SHWOSAVE);
				startActivityAnimation();

			}
		});
	}

	/**
	 * After a started screen returns, the saved entries are reloaded from disk and the list
	 * refreshed, so "saved" markers reflect changes made there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHWOSAVE:
			SaveInformation mSaveInformation = SaveInformation.getInstance();
			mSaveInformation.cleardata();
			savepath = DefinitionAdv.WEIXINABATRACTSAVE_PATH+DefinitionAdv.WEIXINABATRACTSAVE_Name;
			File mFile = new File(savepath);
			if (mFile.exists()) {
				String text;
				try {
					text = FileUtil.readTxt(savepath, "utf-8");
					JsonFDate.JXJsonsaveinformation(text);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	/**
	 * Shows a confirm dialog; on confirm, the row at position is appended to SaveInformation and
	 * the entire saved list is rewritten to savepath as a JSON array.
	 */
	private void upFiles(final int position) {

		dismissInfoDialog();
		
		mInfoDialog = new CustomAlertDialog(WeiXinAbstart.this);
		String t1 = getResources().getString(R.string.txt_download_message);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.text_dialog_confirm);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
				Abstractinformation mAbstractinformation = mAbstractSeriable.getAbstractinformation(position);
				SaveInformation mSaveInformation =SaveInformation.getInstance();
				
				SaveDetailed mSaveDetailed = mSaveInformation.addSaveDetailed();

				// The id is the row's MD5, the value getView compares to mark a row as saved.
				mSaveDetailed.setId(mAbstractinformation.getMd5());
				mSaveDetailed.setImageurl(mAbstractinformation.getImageurl());
				mSaveDetailed.setTitle(mAbstractinformation.getTitle());
				mSaveDetailed.setContext(mAbstractinformation.getContext());
				mSaveDetailed.setIntenturl(mAbstractinformation.getIntenturl());
				// Each entry is prefixed with a comma, then the first comma is dropped and
				// brackets added: two entries give ",{..},{..}", then "{..},{..}", then
				// "[{..},{..}]"; no entries give "[]".
				String json = "";
				for (int i = 0; i < mSaveInformation.getmSaveDetailedSize(); i++) {
					SaveDetailed mmSaveDetailed = mSaveInformation.getSaveDetailed(i);
					json +=",{"+"\"Id\""+":"+"\""+mmSaveDetailed.getId()+"\""+","
							+"\"imageurl\""+":"+"\""+mmSaveDetailed.getImageurl()+"\""+","
							+"\"title\""+":"+"\""+mmSaveDetailed.getTitle()+"\""+","
							+"\"context\""+":"+"\""+mmSaveDetailed.getContext()+"\""+","
							+"\"intenturl\""+":"+"\""+mmSaveDetailed.getIntenturl()+"\""
							+"}";
				
				}
				if(json.length()>1)
					json = json.replaceFirst(",", "");
				json="["+json+"]";
				try {
					FileUtil.createFile(savepath, json, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Refreshes rows so the newly saved entry shows its marker.
				adapter.notifyDataSetChanged();
				mInfoDialog.dismiss();
			}
		});

		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();

			}
		});
		mInfoDialog.show();

	}

	private void initdata() {
		dosearch.performClick();

	}

	/**
	 * Fetches one page with a referer and cookie and appends its rows when any were found.
	 */
	public void getplayneed(String path, String regular, String[] sP, String refer, String cookie) {
		playList = UrlGetDate.getReg(path, regular, sP, refer, cookie, allpagereglex);
		if (playList.size() != 0)
			getList(playList, sP);
	}

	/**
	 * Appends one row per parsed map, filling fields by key position, and removes the new row
	 * again if its link's MD5 matches an existing row, e.g. a link already shown on page 1 that
	 * appears again on page 2.
	 */
	private void getList(ArrayList<HashMap<String, String>> mList, String[] sPArray) {

		AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
		Abstractinformation mAbstractinformation;
		boolean ifcontain;
		Abstractinformation haveAbstractinformation;
		for (int i = 0; i < mList.size(); i++) {
			ifcontain=false;
			HashMap<String, String> map = mList.get(i);
			mAbstractinformation = mAbstractSeriable.addAbstractinformation();
			for (int iMap = 0; iMap < sPArray.length; iMap++) {
				if (iMap == 0) {
					mAbstractinformation.setImageurl(map.get(sPArray[iMap]));
				} else if (iMap == 1) {
					for(int m=0;m<mAbstractSeriable.getmAbstractinformationSize();m++){
						haveAbstractinformation=mAbstractSeriable.getAbstractinformation(m);
						if(haveAbstractinformation.getMd5().equalsIgnoreCase(MD5Util.getStringMd5(map.get(sPArray[iMap])))){
							ifcontain=true;
						}
					}
					mAbstractinformation.setIntenturl(map.get(sPArray[iMap]));
					mAbstractinformation.setMd5(MD5Util.getStringMd5(map.get(sPArray[iMap])));
				} else if (iMap == 2) {
					mAbstractinformation.setTitle(map.get(sPArray[iMap]));
				} else if (iMap == 3) {
					mAbstractinformation.setContext(map.get(sPArray[iMap]));
				}
			}
			// Relies on removelastAbstractinformation removing the row added at the top of this
			// iteration.
			if(ifcontain)
				mAbstractSeriable.removelastAbstractinformation();
		}
	}

	// 发送 handler命令
	private void sendMessage(int id) {
		// The handler was created on the main thread, so this may be called from any thread and
		// the work still runs on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

	/**
	 * Caches a row's views; the ivIco and item_pb tags are later used to find these views by image
	 * path.
	 */
	public class ViewHolder {
		public ProgressBar item_pb;
		private RoundedImageView ivIco;
		private TextView tvname;
		private TextView havesave;
		private TextView tvinstruction;
		private Button ifsave;
		private LinearLayout allclick;
	}

	/**
	 * Adapter over the AbstractSeriable singleton through the outer getSize and getElement; it is
	 * also the list's scroll listener, so thumbnail downloads follow the scroll state.
	 */
	public class AbstractAdapter extends BaseAdapter implements OnScrollListener {
		private final Context context;
		private final ListView mListView;
		final ImageDownLoader mImageDownLoader;
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		
	
		

		/**
		 * Suffix that makes the progress bar's tag differ from its image view's tag even though
		 * both are built from the same path.
		 */
		final String Pb_Marker = "pb";// ProgressBar的marker,为了使之和相应的imageview对应

		
		private LayoutInflater inflater = null;

		public AbstractAdapter(Context context, ListView mListView) {
			this.context = context;
			this.mListView = mListView;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			// Replaces any scroll listener the list already had with this adapter.
			this.mListView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(int index) {
			return getElement(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Lets onScroll start the first thumbnail load once, since the idle scroll state is not
		 * reported on first display.
		 */
		private boolean isFirstEnter = true;
		private ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when no recycled view is offered; otherwise the holder is taken from
			// the view's tag.
			if (convertView == null) {

				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapteritem, null);
				holder.ivIco = (RoundedImageView) convertView.findViewById(R.id.ivIco);
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.havesave = (TextView) convertView.findViewById(R.id.havesave);
				holder.tvinstruction = (TextView) convertView.findViewById(R.id.instruction);
				
				holder.item_pb = (ProgressBar) convertView.findViewById(R.id.imageLoading);
				holder.ifsave = (Button) convertView.findViewById(R.id.ifsave);
				holder.allclick= (LinearLayout) convertView.findViewById(R.id.allclick);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
			final Abstractinformation mAbstractinformation= mAbstractSeriable.getAbstractinformation(position);
			
			// Both markers are reset first because recycled views keep the visibility of their
			// previous row.
			holder.ifsave.setVisibility(View.GONE);
			holder.havesave.setVisibility(View.GONE);
			// In both branches every row is checked against the saved ids; only the base-query
			// branch can show ifsave, and only for positions below topSelectsize (with 3,
			// positions 0 to 2).
			if(zhongwen.length()<=spotname.length()){
				if(position<topSelectsize)
					holder.ifsave.setVisibility(View.VISIBLE);
					SaveInformation mSaveInformation= SaveInformation.getInstance();
					SaveDetailed mSaveDetailed;
					
					for (int i = 0; i < mSaveInformation.getmSaveDetailedSize(); i++) {
						mSaveDetailed=mSaveInformation.getSaveDetailed(i);
						if(mSaveDetailed.getId().equalsIgnoreCase(mAbstractinformation.getMd5()))
							holder.havesave.setVisibility(View.VISIBLE);
					}
			}else{
				SaveInformation mSaveInformation= SaveInformation.getInstance();
				SaveDetailed mSaveDetailed;
				for (int i = 0; i < mSaveInformation.getmSaveDetailedSize(); i++) {
					mSaveDetailed=mSaveInformation.getSaveDetailed(i);
					if(mSaveDetailed.getId().equalsIgnoreCase(mAbstractinformation.getMd5()))
						holder.havesave.setVisibility(View.VISIBLE);
				}
			}
			
			// The thumbnail's file name is the MD5 of its URL; the same path tags the views so
			// showImage and the download callback can find this row.
			final String  downUrl= mAbstractinformation.getImageurl();
			Log.e("test", "downUrl "+downUrl);
			final String picnamestring= MD5Util.getStringMd5(downUrl);
			
			final String path=DefinitionAdv.WEIXINABATRACTPIC_TMPPATH+picnamestring;
			holder.ivIco.setTag(path);
			holder.item_pb.setTag(path + Pb_Marker);
			// 设置文本信息
			holder.tvname.setText(mAbstractinformation.getTitle());
			holder.tvinstruction.setText(mAbstractinformation.getContext());
			// Clears the image so a recycled view does not show the previous row's picture;
			// getView never starts downloads, only showImage does.
			holder.ivIco.setImageBitmap(null);
			// If the file exists but showCacheBitmap returns null, the progress bar stays visible
			// until showImage runs.
			if (new File(path).exists()) {
				holder.item_pb.setVisibility(View.GONE);
				// 取缓存图片
				Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
				if (bitmap != null) {
					holder.ivIco.setImageBitmap(bitmap);
				} else {
					holder.item_pb.setVisibility(View.VISIBLE);
				}
			} else {
				holder.item_pb.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		// 滚动时调用
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
			// 因此在这里为首次进入程序开启下载任务。
			if (isFirstEnter && loadstatiu && visibleItemCount > 0) {
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}

		private int getLastVisiblePosition = 0;
		private int lastVisiblePositionY = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 停止滑动
			if (scrollState == SCROLL_STATE_IDLE && loadstatiu) {
				System.out.println("177行" + "mFirstVisibleItem:" + mFirstVisibleItem + "177行;mVisibleItemCount:"
						+ mVisibleItemCount);
				showImage(mFirstVisibleItem, mVisibleItemCount);
				getLastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			} else {
				cancelTask();
			}
		}

		/**
		 * 仅加载显示范围的图片
		 * 
		 * @param firstPosition
		 * @param count
		 */
		private void showImage(int firstPosition, int count) {
			for (int i = firstPosition; i < firstPosition + count; i++) {
				AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
				final Abstractinformation mAbstractinformation = mAbstractSeriable.getAbstractinformation(i);
				if(mAbstractinformation ==null)
					break;
				
				final String downUrl = mAbstractinformation.getImageurl();
				final String picnamestring = MD5Util.getStringMd5(downUrl);
				final String path=DefinitionAdv.WEIXINABATRACTPIC_TMPPATH+picnamestring;
				
				// Returns null when no visible view carries this tag; the download is still
				// queued.
				ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
				if(mImageView != null){
					mImageView.setImageBitmap(null);
				}
				// 取得相应的ProgressBar
				ProgressBar progressBarDialog = (ProgressBar) mListView.findViewWithTag(path+Pb_Marker);
					// 取缓存图片
				Bitmap bitmap = mImageDownLoader.showCacheBitmap(path);
				if(bitmap == null)  {
					if(progressBarDialog != null){
						progressBarDialog.setVisibility(View.VISIBLE);
					}
						// The callback runs on the main thread with the save path as url; the
						// views are looked up again because the row may have been recycled
						// meanwhile, in which case nothing matches and nothing is drawn.
						downloadImage(path, downUrl, new onImageLoaderListener() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								
								// 通过Tag找到该ImageView， 因为Android会对ImageView进行重用
								ImageView tmpImg = (ImageView) mListView.findViewWithTag(url);
								// 取得相应的ProgressBar
								ProgressBar pbDlg = (ProgressBar) mListView.findViewWithTag(url+Pb_Marker);
								if(tmpImg != null&&pbDlg != null&&bitmap!=null){
									pbDlg.setVisibility(View.GONE);
									tmpImg.setImageBitmap(bitmap);
								}
							}
						});
			
				}else{
					if(progressBarDialog != null){
						progressBarDialog.setVisibility(View.GONE);
					}
					if(mImageView != null){
						// 设置已经下载好的图片
						mImageView.setImageBitmap(bitmap);
					}
				}
			}
		}

		/**
		 * Queues the download on the pool; a non-null bitmap is saved to disk and added to the
		 * memory cache, and the result, possibly null, is always posted back. The method always
		 * returns null; the bitmap arrives through the listener.
		 */
		public Bitmap downloadImage(final String savePath,final String netUrl, final ImageDownLoader.onImageLoaderListener listener){
			// Bound to the calling thread's looper, so this must be called from a thread with a
			// looper; showImage runs on the main thread.
			final Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					listener.onImageLoader((Bitmap)msg.obj,savePath);
				};
			};
			
			getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
						Bitmap bitmap = mImageDownLoader.getBitmapFormUrlforabs(netUrl);
						if(bitmap!=null) {
							try {
								mImageDownLoader.savaBitmap(savePath, bitmap);
							} catch (IOException e) {
								
								e.printStackTrace();
							}
							mImageDownLoader.addBitmapToMemoryCache(savePath,bitmap);
						}
					
					
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					
					handler.sendMessage(msg);
				}
			});
			return null;
		}
		private ExecutorService mImageThreadPool = null;
		private final int POOL_SIZE = 4;// 线程池大小
		/**
		 * 获取线程池的方法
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

		/**
		 * shutdownNow interrupts running downloads and drops queued ones; setting the field to
		 * null makes the next getThreadPool build a fresh pool.
		 */
		public void cancelTask() {
			if (mImageThreadPool != null) {
				mImageThreadPool.shutdownNow();
				mImageThreadPool = null;
			}
		}
	}

	/**
	 * Returns the row count, or 0 when the list is empty.
	 */
	private int getSize() {
		AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
		if(mAbstractSeriable.getmAbstractinformationSize() != 0&&mAbstractSeriable.getmAbstractinformationSize() >0)
			return mAbstractSeriable.getmAbstractinformationSize();  
		return 0;
	}

	/**
	 * Returns null for any index outside 0 to size minus 1.
	 */
	private Object getElement(int index) {
		AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
		if (mAbstractSeriable.getmAbstractinformationSize() != 0 && index >= 0
				&& index < mAbstractSeriable.getmAbstractinformationSize())
			return (Abstractinformation) mAbstractSeriable.getAbstractinformation(index);

		return null;
	}
	
	/**
	 * URL-encodes the text as UTF-8 for the query string: spaces become '+', and the '+' in
	 * "abc+xyz" becomes "%2B". An encoding failure returns an empty string.
	 */
	public static String getUTF8XMLString(String xml) { 
		StringBuffer sb = new StringBuffer(); 
		sb.append(xml); 
		String xmlUTF8=""; 
		try { 
			xmlUTF8 = URLEncoder.encode(new String(sb.toString().getBytes("UTF-8")), "UTF-8" ); 
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
		} 
		return xmlUTF8;
	} 

	// 处理加载开始、加载完成、搜索、隐藏键盘和页码刷新等消息
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case ADAPTERNOTIFY:
				// Shows e.g. "3/500" and re-enables the search button that DOSEARCH disabled.
				pages.setText(current_page + "/" + totalpage);
				dosearch.setClickable(true);
				break;
			case LOAD_START:
				loadAnimationView.startAnim();
				loadAnimationView.setVisibility(View.VISIBLE);
				break;
			case HINDJIANPANG:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
				imm.hideSoftInputFromWindow(ev_title.getWindowToken(), 2);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				break;

			case LOAD_FINISH:
				// Fades the loading view from opaque to transparent over loadHideAnimTimer;
				// fillAfter keeps it transparent until the listener stops and hides it.
				Animation animation = new AlphaAnimation(1, 0);
				animation.setDuration(loadHideAnimTimer);
				animation.setFillAfter(true);
				loadAnimationView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						loadAnimationView.stopAnim();
						loadAnimationView.setVisibility(View.GONE);
					}
				});

				// Redraws the list with the rows getList just appended.
				adapter.notifyDataSetChanged();
				break;

			case DOSEARCH:
				// Blocks thumbnail loading, cancels the old adapter's downloads, attaches a fresh
				// adapter and fetches page 1 with the search button disabled until ADAPTERNOTIFY.
				loadstatiu = false;
				if (adapter != null) {
					adapter.cancelTask();
					adapter = null;
					lvSpot.setAdapter(null);
				}

				adapter = new AbstractAdapter(WeiXinAbstart.this, lvSpot);
				lvSpot.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				current_page = 1;
				dosearch.setClickable(false);
				new LoadAsyncTaskone().execute();

				break;
			}
		}
	};

	/**
	 * 异步加载的子线程
	 * 
	 */
	private class LoadAsyncTaskone extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			String replace = getUTF8XMLString(zhongwen);
			// Encoded text contains no '$' or '\', so replaceAll inserts it literally.
			String path = searchnet.replaceAll("#", replace).replaceAll("@", current_page + "");
			playList = UrlGetDate.getReg(path, regular, sPArray, null, null, allpagereglex);
			return playList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading animation before the background fetch starts.
			sendMessage(LOAD_START);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ArrayList<HashMap<String, String>> mList = (ArrayList<HashMap<String, String>>) result;
			if (mList.size() != 0)
				getList(mList, sPArray);
			// Set only after the rows are appended, so scroll-stop loading sees the new page.
			loadstatiu = true;
			sendMessage(LOAD_FINISH);
			sendMessage(ADAPTERNOTIFY);
		}
	}

	/**
	 * Removes every '+', so "abc+xyz" becomes "abcxyz"; the backslashes are needed because '+' is
	 * special in a regex.
	 */
	private String getSaveKey(String strKey){
		strKey = strKey.replaceAll("\\+", "");
		return strKey;
	}
	
}
