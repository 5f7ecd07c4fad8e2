/*
 * Activity listing the saved entries held by the SaveInformation singleton, each with a thumbnail,
 * title and text. Tapping a row opens WebActivity with that entry and reloads the list when it
 * returns. A long press asks for confirmation, then deletes, persists and refreshes, and closes
 * the screen once nothing is left. Thumbnails are found through a cache file path built from the
 * MD5 of the image URL. That path also tags each row's views, so downloads, which start only when
 * the list is at rest, can later find the row still showing that image.
 */
package com.alnora.yndl.pulltorefresh;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.ui.StatusBarTint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowSaveList extends Activity
{
	AnimationDrawable animationDrawable;
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	/**
	 * Request code for WebActivity; onActivityResult reloads the list only for this code.
	 */
	public static final int SHWOSAVE = 1003;
	private ListView lvSpot;
	private AbstractAdapter adapter;
	String indexpath;

	private CustomAlertDialog mInfoDialog;
	ImageButton menu_back; // 顶部返回键
	/**
	 * Backing list for the adapter; replaced with the singleton's list in onCreate and again after
	 * WebActivity returns.
	 */
	ArrayList<SaveDetailed> dataList = new ArrayList<SaveDetailed>();
	private LinearLayout ll_noitem;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity at once, and the event is still passed on to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Shuts down the download pool so that image downloads stop once the screen is destroyed.
		if (adapter != null) {
			adapter.cancelTask();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.showsavelist);
		dataList = SaveInformation.getInstance().getSaveDetailedList();
		indexpath = DefinitionAdv.WEIXINABATRACTSAVE_PATH+DefinitionAdv.WEIXINABATRACTSAVE_Name;
		initview();
	}

	
	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);

		// 获取自定义View的顶部返回键
		menu_back = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置Title
		TextView txt_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.collection));
	}
	/**
	 * 初始化控件
	 * */

	private void initview() {

		lvSpot = (ListView) findViewById(R.id.lv_spots);
		ll_noitem = (LinearLayout) findViewById(R.id.ll_noitem);
		// The adapter registers itself as the list's scroll listener, and that listener drives all
		// image loading.
		adapter = new AbstractAdapter(ShowSaveList.this, lvSpot);
		lvSpot.setAdapter(adapter);
		lvSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView adaptView, View view, int iIndex,
					long lindex) {
				Intent intent = new Intent(ShowSaveList.this, WebActivity.class);
				Bundle bundle=new Bundle();  
		        // The tapped entry is passed as a Serializable extra under "information";
		        // getElement yields null for an out-of-range index.
		        bundle.putSerializable("information", (SaveDetailed)getElement(iIndex));
		        intent.putExtras(bundle);  
				// Started for a result so that onActivityResult can reload the list once
				// WebActivity closes.
				startActivityForResult(intent, SHWOSAVE);
			}

		});
		lvSpot.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				upFiles(position);
				// Returning true consumes the long press so it is not also handled as a tap.
				return true;
			}
		});
		// The empty-state view is made visible only here and is not hidden again by this code.
		if (dataList.size() == 0) {
			ll_noitem.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHWOSAVE:
			// The list is fetched again from the singleton, and the screen closes if no entries
			// are left.
			dataList = SaveInformation.getInstance().getSaveDetailedList();
			if (dataList.size() <1 ) {
				finish();
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	
	/**
	 * Asks before deleting the entry at position, a value fixed when the dialog opens; any earlier
	 * dialog is dismissed first so only one is shown.
	 */
	private void upFiles(final int position) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		String t1 = getResources().getString(R.string.suretodelete);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.text_dialog_confirm);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SaveInformation mSaveInformation = SaveInformation.getInstance();
				// The delete is written out with saveObject before the list is redrawn.
				mSaveInformation.deleteSaveDetail(position);
				mSaveInformation.saveObject();
				
				// The emptiness check reads the singleton's size, not dataList.
				if (mSaveInformation.getmSaveDetailedSize()<1) 
				{
					finish();
				}
				adapter.notifyDataSetChanged();
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.show();
	}	

	private int getSize() {
		return dataList.size();
	}

	/**
	 * Returns null for an out-of-range index instead of throwing, so callers must handle null.
	 */
	private Object getElement(int index) {

		if (index >= 0 && index < dataList.size()) {
			return dataList.get(index);
		}

		return null;
	}

	

	/**
	 * Adapter and scroll listener in one: it tracks the visible range and loads thumbnails when
	 * scrolling stops or cancels their downloads when it starts.
	 */
	public class AbstractAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {
		private LayoutInflater inflater = null;
		private ViewHolder holder;
		/**
		 * Suffix added to the image path to tag each row's progress bar, so both views of a row
		 * can be found with findViewWithTag.
		 */
		final String Pb_Marker = "pb";
		private final Context context;
		private final ListView mListView;

		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		/**
		 * True until the first onScroll that reports visible items, which triggers the first image
		 * load.
		 */
		private boolean isFirstEnter = true;
		private ExecutorService mImageThreadPool = null;
		private final int POOL_SIZE = 4;
		final ImageDownLoader mImageDownLoader;
		
		public AbstractAdapter(Context context, ListView mListView) {
			this.context = context;
			this.mListView = mListView;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			mListView.setOnScrollListener(this);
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


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their child views kept in a ViewHolder set as the view's
			// tag, which recycled views reuse.
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapteritem, null);
				holder.ivIco =  (ImageView) convertView.findViewById(R.id.ivIco);
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.tvinstruction = (TextView)convertView.findViewById(R.id.instruction);
				holder.item_pb = (ProgressBar) convertView.findViewById(R.id.imageLoading);
				holder.ifsave = (Button) convertView.findViewById(R.id.ifsave); 
				holder.allclick = (LinearLayout) convertView.findViewById(R.id.allclick);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			SaveDetailed mSaveDetailed = (SaveDetailed) getElement(position);
			if (mSaveDetailed != null) 
			{
				String downUrl = "";
				String md5 = "";
				String path = "";
				holder.ifsave.setVisibility(View.GONE);
				downUrl = mSaveDetailed.getImageurl();
				md5 = MD5Util.getStringMd5(downUrl);
				path = DefinitionAdv.WEIXINABATRACTPIC_TMPPATH +md5;
				// A recycled row is retagged with its new item's path, so late downloads for its
				// old item no longer find it.
				holder.ivIco.setTag(path);
				holder.item_pb.setTag(path+Pb_Marker);
				holder.tvname.setText(mSaveDetailed.getTitle());
				holder.tvinstruction.setText(mSaveDetailed.getContext());
				// Clears the bitmap left over from the row's previous item.
				holder.ivIco.setImageBitmap(null);
				// Bitmaps are only read from cache here; on a miss the spinner shows and the
				// download is left to showImage at the next idle state.
				if (new File(path).exists()) 
				{
					holder.item_pb.setVisibility(View.GONE);
					Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
					if (bitmap != null) 
					{
						holder.ivIco.setImageBitmap(bitmap);
					}
					else{
						holder.item_pb.setVisibility(View.VISIBLE);
					}
				}
				else{
					holder.item_pb.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Stores the visible range for later use when scrolling stops; this method itself
			// loads images only on the first call that has visible items.
			this.mFirstVisibleItem = firstVisibleItem;
	        this.mVisibleItemCount = visibleItemCount;
	        // 首次有可见项时主动加载一次图片
	        if (isFirstEnter && visibleItemCount > 0) {
	        	showImage(mFirstVisibleItem, mVisibleItemCount);
	            isFirstEnter = false;
	        }
		}


	    private int getLastVisiblePosition = 0;
	    private int lastVisiblePositionY = 0;
	    
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// Images load only when the list is at rest; any other state shuts the pool down,
			// dropping queued downloads and interrupting running ones.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
			{
				System.out.println("177行"+"mFirstVisibleItem:"+mFirstVisibleItem+"177行"+";mVisibleItemCount:"+mVisibleItemCount);
				showImage(mFirstVisibleItem, mVisibleItemCount);
                getLastVisiblePosition = 0;
                lastVisiblePositionY = 0;
				}else{
				cancelTask();
			}
		}

		/**
		 * For each visible position, for example first 3 with count 5 covering 3 to 7, shows the
		 * cached bitmap or else shows the spinner and queues a download. Entries are read from the
		 * singleton by position, not from dataList.
		 */
		private void showImage(int firstVisibleItem, int visibleItemCount) {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) 
            {
				SaveInformation mSaveInformation = SaveInformation.getInstance();
				SaveDetailed mSaveDetailed = mSaveInformation.getSaveDetailed(i);
				String downUrl = mSaveDetailed.getImageurl();
				String md5 = MD5Util.getStringMd5(downUrl);
				String path = DefinitionAdv.WEIXINABATRACTPIC_TMPPATH +md5;
				// Finds the row by its path tag; null means no on-screen row currently carries
				// this path.
				ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
				if (mImageView != null) 
				{
					// Cleared before the cache check, so a miss leaves the row blank under its
					// spinner.
					mImageView.setImageBitmap(null);
				}
				ProgressBar progressBarDialog = (ProgressBar) mListView.findViewWithTag(path+Pb_Marker);
				Bitmap bitmap = mImageDownLoader.showCacheBitmap(path);
				if (bitmap == null) 
				{
					if (progressBarDialog != null) 
					{
						progressBarDialog.setVisibility(View.VISIBLE);
					}
					
					downloadImage(path, downUrl, new ImageDownLoader.onImageLoaderListener() {
						
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// The url argument is the save path, so these lookups use the tags set
							// in getView. If the row was rebound meanwhile, nothing is found and
							// the bitmap is not shown.
							ImageView tmpImg = (ImageView) mListView.findViewWithTag(url);
							ProgressBar pbDlg = (ProgressBar) mListView.findViewWithTag(url+Pb_Marker);
							// A null bitmap means the download failed, and the spinner then stays
							// visible.
							if (tmpImg != null && pbDlg != null  && bitmap != null) 
							{
								pbDlg.setVisibility(View.GONE);
								tmpImg.setImageBitmap(bitmap);
							}
						}
					});
				}
				else{
					if (progressBarDialog != null) 
					{
						progressBarDialog.setVisibility(View.GONE);
					}
					if (mImageView != null) 
					{
						mImageView.setImageBitmap(bitmap);
					}
					
				}
                        
            }
        }
		/**
		 * 多线程下载图片
		 * @param savePath 图片保存地址
		 * @param netUrl 图片网络地址
		 * @param listener 回调监听
		 * @return 始终返回null，结果通过listener回调
		 */
		public Bitmap downloadImage(final String savePath, final String netUrl, final ImageDownLoader.onImageLoaderListener listener){
			// Created on the calling thread, the UI thread for scroll callbacks, so handleMessage
			// and the listener run there and may touch views.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
				 	super.handleMessage(msg);
					listener.onImageLoader((Bitmap)msg.obj, savePath);
				}
			}; 
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					 // Runs on a pool thread: it fetches the image, writes it to savePath, and
					 // caches it in memory under that same path, which is the key getView and
					 // showImage read.
					 Bitmap mBitmap = mImageDownLoader.getBitmapFormUrl(netUrl);
		                if(mBitmap != null){
		                    try {
		                    	mImageDownLoader.savaBitmap(savePath, mBitmap);
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }
		                    mImageDownLoader.addBitmapToMemoryCache(savePath, mBitmap);
		                }
		                
		                // A message is sent even when the fetch returned null, so the listener is
		                // always called.
		                Message msg = handler.obtainMessage();
		                msg.obj = mBitmap;
		                handler.sendMessage(msg);
				}
			};
			getThreadPool().execute(runnable);
			return null;
		}
		/**
		 * 获取线程池的方法
		 * @return 下载图片用的线程池
		 */
		public ExecutorService getThreadPool() {
            // Created lazily with a double check. cancelTask clears the field, so the first
            // download after a cancel builds a fresh pool.
            if (mImageThreadPool == null) {
                synchronized (ExecutorService.class) {
                    if (mImageThreadPool == null) {
                        // 用POOL_SIZE个线程来下载图片
                        mImageThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
                    }
                }
            }

            return mImageThreadPool;
        }

        /**
         * 取消正在下载的任务
         */
        public void cancelTask() {
            if (mImageThreadPool != null) {
                // A pool cannot be reused after shutdown, which is why the field is cleared.
                mImageThreadPool.shutdownNow();
                mImageThreadPool = null;
            }
        }

	}

	public class  ViewHolder{
		private ImageView ivIco;
		private TextView tvname;
		public ProgressBar item_pb;
		private Button ifsave;
		private TextView tvinstruction;
		private LinearLayout allclick;
	}
}
