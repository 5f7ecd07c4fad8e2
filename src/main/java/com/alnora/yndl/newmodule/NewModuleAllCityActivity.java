/*
 * Shows a list of voice-guide places in a four-column grid and opens one place's screen when it is
 * tapped. The screen runs in one of two modes, picked by the "countryid" intent extra. In country
 * mode, the cities of one country that have voice content are read from TourDataTool. In the other
 * mode, a continent list is fetched through GetVoiceListAsyncTask and flattened into full-width
 * continent headers, each followed by its leaf places. Both modes fill one shared list that the
 * adapter reads directly, and the adapter and the grid's span lookup both pick row layout by the
 * element's class.
 */
package com.alnora.yndl.newmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.newmodule.objects.ContinentJSONObject;
import com.alnora.yndl.newmodule.util.BitmapSizeCalcUtil;
import com.alnora.yndl.newmodule.util.GetVoiceListAsyncTask;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

// 新行程 全城市 页面
public class NewModuleAllCityActivity extends BaseAppCompatActivity {
	/**
	 * Stays -1 unless a non-empty "countryid" extra is parsed by DataLoad.getIntVal; any value >=
	 * 0 makes getData take the country path instead of the network path.
	 */
	private int iCountryId=-1;//>=0表示国家版
    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";
    /**
     * Shared by the grid layout manager, the full-row span of continent headers and the
     * column-width sum in the city view holder, so changing it changes all three together.
     */
    private static int spanCount = 4;//row item
    /**
     * False unless the launching intent sets FLAG_NEED_DOWNLOAD_DATA_WHEN_IN to true; here it is
     * only read into the log.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Button btn_retry;
    private ProgressBar progressBar;

    /**
     * Holds ContinentJSONObject headers mixed with CityOrCountryVoiceJSONObject entries; the same
     * instance is handed to the adapter, so changes show after notifyDataSetChanged.
     */
    private List<Object> recyclerViewDataSource;// 数据源
    private NewModuleCityListAdapter adapter = null;// recyclerview adapter
    /**
     * Keeps the last continent list the network call returned; it is set only in non-country mode.
     */
    private List<ContinentJSONObject> dataList;// 从网络获取的语音城市列表 如果只显示单个国家类的语音 此变量无效


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false)) {
            NEED_DOWNLOAD_DATA_WHEN_IN = true;
        }
        Log.e("initITourData", "NewModuleMainActivity NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN);

        // 从bundle获取国家id 在进入activity时
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // An empty default lets a missing key fall through without parsing, leaving
                // iCountryId at -1.
                String sId = bundle.getString("countryid","");
                if(!sId.equals("")){
                    iCountryId= DataLoad.getIntVal(sId);
                }
            }
        }
        setContentView(R.layout.activity_new_module_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.new_module_city_list));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        // Retry reruns the same mode, because it passes the current iCountryId to getData.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(iCountryId);
            }
        });

        // recyclerview init and data loading
        recyclerViewDataSource = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        // A city takes one of the four columns and a continent takes the whole row, so each header
        // starts a new row. For example, a header with five cities lays out as a header row, a row
        // of four cities and a row of one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned below before setAdapter, so it is set by the time layout
                // asks for span sizes.
                Object item = adapter.dataSource.get(position);
                if (item instanceof CityOrCountryVoiceJSONObject) {
                    return 1;
                } else if (item instanceof ContinentJSONObject) {
                    return spanCount;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new NewModuleCityListAdapter(recyclerViewDataSource);
        recyclerView.setAdapter(adapter);
        getData(iCountryId);
    }

    /**
     * Hides both the spinner and the retry button before dispatching; the network path shows the
     * spinner again itself.
     */
    private void getData(int id){
        btn_retry.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if(id>=0){
            getData_countryversion(id);
        }else{
            getData_all();
        }

    }

    // 国家版加载语音 当iCountryId>=0时，countryid直接为iCountryId
    private void getData_countryversion(int id){
        // A null result returns at once, leaving the list empty with no spinner and no retry
        // button.
        CountryObject itData_country = (CountryObject)TourDataTool.getCompleteTourDataForId(id, 1);
        if(itData_country==null)return;
        List<ITourData> allCityList = itData_country.getAllITourData();
        Log.e("loadDataWhenCountryMode","loadDataWhenCountryMode() allCityList="+allCityList.size());


        for(int ii=0;ii<allCityList.size();ii++){
            ITourData itData = allCityList.get(ii);
            Log.e("loadDataWhenCountryMode","loadDataWhenCountryMode() itData="+itData.getTourName()+" "+itData.getTrueVoiceNum());
            // Only places with at least one voice are added; others are skipped, not shown empty.
            if(itData.getTrueVoiceNum()>0){
                CityOrCountryVoiceJSONObject object = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                Log.e("loadDataWhenCountryMode","loadDataWhenCountryMode() before added");
                recyclerViewDataSource.add(object);
            }
        }

        adapter.notifyDataSetChanged();
    }

    // 无国家版加载语音
    private void getData_all(){
        // The spinner stays visible until one of the two callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);
        GetVoiceListAsyncTask asyncTask = new GetVoiceListAsyncTask(new GetVoiceListAsyncTask.OnGetVoiceListInterface() {
            @Override
            public void onGetVoiceListSuccess(Object result) {
                // A null or non-List result leaves the shown rows unchanged, but the spinner and
                // retry button are still hidden after this block.
                if (result != null && (result instanceof List)) {
                    dataList = (List<ContinentJSONObject>) result;
                    // Clearing first keeps a retry from appending a second copy of the rows.
                    recyclerViewDataSource.clear();
                    // Flattens three levels into two. Each continent is added as a header, its
                    // direct sub entries are not added, and only their own sub children are. For
                    // example, continent A with X(c1, c2) and Y(sub null) becomes [A, c1, c2].
                    for (int ii=0;ii<dataList.size(); ii++) {
                        ContinentJSONObject continentJSONObject = dataList.get(ii);
                        recyclerViewDataSource.add(continentJSONObject);

                        for (int j = 0; j < continentJSONObject.sub.size(); j++) {
                            CityOrCountryVoiceJSONObject cityJSONObject = continentJSONObject.sub.get(j);
                            if (cityJSONObject.sub != null) {
                                for (int k = 0; k < cityJSONObject.sub.size(); k++) {
                                    recyclerViewDataSource.add(cityJSONObject.sub.get(k));
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
            }

            @Override
            public void onGetVoiceListFailed() {
                // INVISIBLE rather than GONE keeps the spinner's space in the layout while the
                // retry button is shown.
                progressBar.setVisibility(View.INVISIBLE);
                btn_retry.setVisibility(View.VISIBLE);
            }
        });
        asyncTask.execute();
    }


    @Override
    protected void onDestroy() {
        // Drops the cached rounded placeholder along with the bitmap it wraps, so a later
        // getDefaultBitmap call would decode it again.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            roundedDefaultBitmap = null;
            defaultBitmap.recycle();
            defaultBitmap = null;
        }


        System.gc();
        super.onDestroy();
    }

    private Bitmap defaultBitmap;// 封面-无图片-头像
    private RoundedBitmapDrawable roundedDefaultBitmap;
    /**
     * Decodes the placeholder once and caches it, so the size passed by the first caller decides
     * the sampling and later callers get the same drawable. The first decode reads only the
     * bounds. The smaller of width and height, squared, is then given as the pixel limit, for
     * example 250×250 gives 62500, and the second decode uses the resulting sample size.
     */
    private Drawable getDefaultBitmap(int width, int height) {
        if (defaultBitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.default_no_pictrue, opts);
            int radius = width <= height ? width : height;
            opts.inSampleSize = BitmapSizeCalcUtil.computeSampleSize(opts, -1, radius * radius);
            opts.inJustDecodeBounds = false;
            Bitmap newDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_no_pictrue, opts);
            if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
            defaultBitmap = newDefaultBitmap;

            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), defaultBitmap);
            // Half the width as corner radius gives a circle when the decoded bitmap is square.
            rounded.setCornerRadius(defaultBitmap.getWidth() / 2);
            rounded.setAntiAlias(true);
            roundedDefaultBitmap = rounded;
        }
        return roundedDefaultBitmap;
    }

    /**
     * Opens NewModuleCityActivity with the download flag off. The tapped entry's id, type and name
     * are packed into a DownloadDataPackageObject under "object", with ActivityStyleType fixed at
     * 1.
     */
    private void onItemPress(CityOrCountryVoiceJSONObject item) {
        Intent intent = new Intent(this, NewModuleCityActivity.class);
        Bundle pack = new Bundle();
        pack.putBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);

        DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
        downloadDataPackageObject.id = item.complex_id;
        downloadDataPackageObject.type = item.object_type_id;
        downloadDataPackageObject.name = item.name;
        downloadDataPackageObject.ActivityStyleType = 1;

        pack.putSerializable("object", downloadDataPackageObject);
        intent.putExtras(pack);
        startActivity(intent);
    }

    /**
     * Center-crops to a square whose side is the shorter edge. Landscape 400×300 first becomes
     * x=200-150=50, giving 300×300, and the second crop then starts at y=0 and keeps it whole.
     * Portrait 300×400 skips the first step, and the second crop takes y=200-150=50, giving
     * 300×300.
     */
    private Bitmap cropBitmapToSquare(Bitmap source) {
        // crop longer edge
        if (source.getWidth() >= source.getHeight()) {
            source = Bitmap.createBitmap(
                    source,
                    source.getWidth() / 2 - source.getHeight() / 2,
                    0,
                    source.getHeight(),
                    source.getHeight()
            );
        }

        // crop shorter edge
        source = Bitmap.createBitmap(
                source,
                0,
                source.getHeight() / 2 - source.getWidth() / 2,
                source.getWidth(),
                source.getWidth()
        );
        return source;
    }

    /**
     * Maps continent elements to a title row and city elements to an image tile, choosing the view
     * type by the element's class.
     */
    class NewModuleCityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int VIEW_HOLDER_TYPE_TITLE = 1;
        public static final int VIEW_HOLDER_TYPE_CITY = 2;

        public class NewModuleMainActivityCityViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout linearLayout;
            public ImageView imageView;
            public TextView textView;

            /**
             * Sizes the image as a square that fills one column minus the tile's horizontal
             * padding. For example, a 1080 px wide screen gives 270 per column, and padding of
             * 10+10 leaves a 250×250 image.
             */
            @SuppressLint("NewApi")
            public NewModuleMainActivityCityViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int columnWidth = dm.widthPixels / spanCount;

                linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);

                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
                imageViewLayoutParams.width = columnWidth - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight();
                imageViewLayoutParams.height = imageViewLayoutParams.width;

                textView = (TextView) itemView.findViewById(R.id.textView);
                // setTextAlignment needs API 17, so older devices keep the layout's own alignment.
                if (Build.VERSION.SDK_INT >= 17) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so a recycled holder opens the entry
                        // it shows now; the cast holds because only city holders get this
                        // listener.
                        int index = getLayoutPosition();
                        onItemPress((CityOrCountryVoiceJSONObject) dataSource.get(index));
                    }
                });
            }
        }

        public class NewModuleMainActivityTitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;

            public NewModuleMainActivityTitleViewHolder(View itemView) {
                super(itemView);

                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }


        private List<Object> dataSource;//数据源

        // Provide a suitable constructor (depends on the kind of dataset)
        public NewModuleCityListAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = dataSource.get(position);
            if (item instanceof ContinentJSONObject) {
                return VIEW_HOLDER_TYPE_TITLE;
            } else if (item instanceof CityOrCountryVoiceJSONObject) {
                return VIEW_HOLDER_TYPE_CITY;
            }
            // The library default returns 0, which onCreateViewHolder maps to neither layout.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_HOLDER_TYPE_CITY) {
                // create a new view
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_new_module_main_activity_city_view_holder, parent, false);
                return new NewModuleMainActivityCityViewHolder(view);
            } else if (viewType == VIEW_HOLDER_TYPE_TITLE) {
                // create a new view
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_new_module_main_activity_title_view_holder, parent, false);
                return new NewModuleMainActivityTitleViewHolder(view);
            }
            return null;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NewModuleMainActivityCityViewHolder) {
                CityOrCountryVoiceJSONObject item = (CityOrCountryVoiceJSONObject) dataSource.get(position);
                final NewModuleMainActivityCityViewHolder viewHolder = (NewModuleMainActivityCityViewHolder) holder;
                viewHolder.textView.setText(item.name);
                final String url = item.thumb_md5;
                // The tag holds the thumb_md5 last requested for this view; rebinding the same
                // entry skips the placeholder and the reload, so the loaded image does not
                // flicker.
                boolean isNeedToReload = !(viewHolder.imageView.getTag() != null && viewHolder.imageView.getTag().equals(url));
                if (isNeedToReload) {
                    viewHolder.imageView.setImageDrawable(getDefaultBitmap(viewHolder.imageView.getLayoutParams().width, viewHolder.imageView.getLayoutParams().height));
                    viewHolder.imageView.setTag(url);

                    // The callback compares the tag with its own url, because by then the holder
                    // may have been recycled for another entry, and a stale image must not
                    // overwrite it.
                    MyApp.getInstance().loadMidImageUnlimted(url, viewHolder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap newBitmap, Object parameters, ImageView imageView, boolean fromCache) {
                            if (url.equals(viewHolder.imageView.getTag())) {
                                if (newBitmap != null) {
                                    Bitmap squareBitmap = cropBitmapToSquare(newBitmap);
                                    final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), squareBitmap);
                                    roundedBitmapDrawable.setCornerRadius(newBitmap.getWidth() / 2);
                                    // The drawable swap is posted with runOnUiThread, so the
                                    // ImageView is only touched on the main thread whichever
                                    // thread delivers onSuccess.
                                    NewModuleAllCityActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewHolder.imageView.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            } else if (holder instanceof NewModuleMainActivityTitleViewHolder) {
                ContinentJSONObject item = (ContinentJSONObject) dataSource.get(position);
                NewModuleMainActivityTitleViewHolder viewHolder = (NewModuleMainActivityTitleViewHolder) holder;
                viewHolder.tv_title.setText(item.name);
            }

        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return dataSource == null ? 0 : dataSource.size();
        }
    }
}
