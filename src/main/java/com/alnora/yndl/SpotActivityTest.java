/*
 * Shows scenic spots as a two-column staggered grid, taking the list for the fixed type 1000 from
 * GlobalParam and the title from the launch extras. onCreate must call initActionBar first,
 * because that method assigns tvTitle and menu_coordinate, which onCreate uses right after. The
 * tile width is worked out from the screen metrics and stored in static DefinitionAdv fields,
 * which StaggeredAdapter.getView reads for every tile. The adapter is attached in onResume. The
 * search button opens SearchActivity, and tapping a tile opens DetailSpotTestActivity with the
 * tile's position.
 */
package com.alnora.yndl;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.yndl.ForJson.SpotTypeClass;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.multilist.MultiColumnListView;
import com.alnora.yndl.multilist.PLA_AdapterView;
import com.alnora.yndl.multilist.ScaleImageView;
import com.alnora.yndl.search.SearchActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;

/**
 * 景点列表
 *
 */
public class SpotActivityTest extends BaseActivity implements RingPlayer.OnStateChangedListener {

    private StaggeredAdapter mAdapter;
    private MultiColumnListView mAdapterView = null;
    private ArrayList<SpotPlace> listSpot;
    private int spinnerindex;
    private ImageButton menu_back;
    private ImageButton menu_coordinate;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在setContentView()之前就需要执行的方法和一些初始化的东西
        initActionBar();
        setContentView(R.layout.spottest);

        // 图片显示宽高
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int horizontalSpacing = (int) (dm.widthPixels / dm.densityDpi * 2.0);
        int iWidth = dm.widthPixels;
        int iWidth2 = (iWidth - horizontalSpacing) / 2;
        // Width and height are both set to the column width, so a tile with no image stays square.
        DefinitionAdv.spotshowimgwidth = iWidth2;
        DefinitionAdv.spotshowimgHeight = iWidth2;

        Bundle bundleLaunch = getIntent().getExtras();
        String title = "";
        if (bundleLaunch != null) {
            title = bundleLaunch.getString("title");
        }

        // tvTitle was assigned in initActionBar. The text stays empty without extras, and becomes
        // whatever getString returns when the "title" key is absent.
        tvTitle.setText(title);

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // The same value goes out as "spinnerindex" to both the search screen and the detail
        // screen.
        spinnerindex = 1000;
        int type = spinnerindex;
        SpotTypeClass.getInstance();

        // listSpot must be set before onResume builds the adapter, because getCount and getView
        // read it directly.
        listSpot = mGlobalParam.getSpotPlaces(type);

        // The button is wired only when the custom action bar layout gave a view for
        // menu_coordinate.
        if (menu_coordinate != null) {
            menu_coordinate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_keyword = new Intent(SpotActivityTest.this,
                            SearchActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putInt("spinnerindex", spinnerindex);
                    bundle.putBoolean("forguid", false);

                    intent_keyword.putExtras(bundle);
                    startActivity(intent_keyword);
                }
            });
        }
        
        
        // The list is only configured here; its adapter is attached in onResume.
        mAdapterView = (MultiColumnListView) findViewById(R.id.list);
        mAdapterView.setDrawSelectorOnTop(true);
		mAdapterView.setSelector(getResources().getDrawable(R.drawable.gridselector));
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Bundle bundleRet = new Bundle();
				
				bundleRet.putInt("spinnerindex", spinnerindex);
				// The clicked position goes out as "listposi", an index into the list for the same
				// spinnerindex.
				bundleRet.putInt("listposi", position);
				bundleRet.putBoolean("forguid", false);
				bundleRet.putBoolean("forsearch", false);
				Intent intent = new Intent();
				intent.setClass(SpotActivityTest.this, DetailSpotTestActivity.class);
				intent.putExtras(bundleRet);
				startActivity(intent);

				// This update is sent after the detail activity has been started.
				GlobalParam.tourDataUpdate(12);
			}
		});

		GlobalParam.tourDataUpdate(11);
    }

	/**
	 * This RingPlayer callback and the three that follow, like onError below, have empty bodies,
	 * so the activity reacts to none of these events.
	 */
	@Override
	public void onStartOnlinePlay(String strOnlineUrlString) {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onPauseEvent(String message, float nProgress) {
		
	}

	@Override
	public void onOnlinePlayStop() {
	}

    /**
     * Replaces the action bar with the actionbar_search layout, tints the status bar, makes the
     * back button finish the activity, and keeps the title and search views for onCreate.
     */
    private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_search);
		
		menu_back = (ImageButton) mActionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		tvTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.txt_title);
		menu_coordinate = (ImageButton) mActionBar.getCustomView().findViewById(R.id.menu_coordinate);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is made only on the first resume; later resumes reuse it without reloading
        // listSpot.
        if (mAdapter == null) {
        	mAdapter = new StaggeredAdapter(this);
			mAdapterView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onError(int error) {

    }
    
	/**
	 * Binds each SpotPlace to an infos_list tile: name, brief text read from a file, star rating,
	 * and an icon whose height follows the picture's aspect ratio.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		final ImageDownLoader mImageDownLoader;

		public StaggeredAdapter(Context context) {
			mContext = context;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position must lie within listSpot; getCount reports its size.
			SpotPlace mSpotPlace = listSpot.get(position);
			ViewHolder holder;
			// New views are inflated once and given a ViewHolder tag, so recycled views skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list, null);
				holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.news_context = (TextView) convertView
						.findViewById(R.id.news_context);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);

				convertView.setTag(holder);
				// 2 or 3 lines of brief text, chosen at random
				int maxline = (int) Math.round(Math.random() + 2);
				holder.news_context.setMaxLines(maxline);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contentView.setText(mSpotPlace.getName());
			String text = FileHandler.getFileContent(mSpotPlace.getSpotBriefPath());
			holder.news_context.setText(text);
			
			// A score of 90 gives 90/20 = 4.5 stars.
			float fScore = (float) ((float) mSpotPlace.getScore() / 20.0);
			holder.ratingBar.setRating(fScore);

			String thumbnailUrl = mSpotPlace.getSpotIconPath();
			// The image view's tag holds the icon path.
			holder.imageView.setTag(thumbnailUrl);

			// The icon path is treated as a local file; whether it exists decides between the
			// cached bitmap and the default picture.
			File fDirIcon = new File(thumbnailUrl);
			if (fDirIcon.exists() == true) {
				Bitmap bitmap_ = null;
				try {
					bitmap_ = ImageDownLoader.getShareImageDownLoader()
							.showCacheBitmap(thumbnailUrl);
					if (bitmap_ != null) {
						int iImgWidth = bitmap_.getWidth();
						int iImgHeight = bitmap_.getHeight();

						holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
						// The height keeps the aspect ratio in integer math: for a 400x300 image
						// at width 538, 538*300/400 gives 403.
						holder.imageView.setImageHeight((DefinitionAdv.spotshowimgwidth * iImgHeight)
								/ iImgWidth);
						holder.imageView.setImageBitmap(bitmap_);
					}
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					System.gc();
					try {
						bitmap_ = ImageDownLoader.getShareImageDownLoader()
								.showCacheBitmap(thumbnailUrl);
						if (bitmap_ != null) {
							int iImgWidth = bitmap_.getWidth();
							int iImgHeight = bitmap_.getHeight();

							holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
							holder.imageView.setImageHeight((DefinitionAdv.spotshowimgwidth * iImgHeight)
									/ iImgWidth);
							holder.imageView.setImageBitmap(bitmap_);
						}
					} catch (OutOfMemoryError ex2) {
						System.gc();
					}
				}
			} else {
				// A missing icon gets a square tile of the column width.
				holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
				holder.imageView.setImageHeight(DefinitionAdv.spotshowimgHeight);
				Bitmap bitmapDefault = BitmapFactory
						.decodeResource(MyApp.getInstance()
								.getResources(),
								R.drawable.defaultpicture);
				// The default picture is cached under the icon path key.
				mImageDownLoader.addBitmapToMemoryCache(thumbnailUrl, bitmapDefault);
				holder.imageView.setImageBitmap(bitmapDefault);
			}

			
			return convertView;
		}

		/**
		 * Holds a tile's child views between recycles; getView fills contentView, imageView,
		 * news_context and ratingBar.
		 */
		class ViewHolder {
			TextView contentView;
			TextView timeView;
			ScaleImageView imageView;
			TextView news_context;
			RatingBar ratingBar;
		}

		@Override
		public int getCount() {
			return listSpot.size();
		}

		@Override
		public Object getItem(int position) {
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click handler relies on position instead.
			return 0;
		}
	}
}
