/*
 * Builds a two-pane destination browser: a narrow left list of continents read from the bundled
 * continents.json asset, and a two-column grid of image cards on the right. Selecting a left row
 * resets paging and refills the grid, but only when getCurrentAppType() returns 2. For the first
 * continent, pages come from the server through GetDestinationAsyncTask and more are fetched as
 * the grid scrolls to its end. For any other continent, data comes synchronously from
 * TourDataTool. When the app type is 1, the left pane is hidden and onViewCreated fills the grid
 * once from the main tour data or the route data. dataSource is the list RightAdapter holds by
 * reference, and nowId, now_page and isLoading are shared by the loader, the scroll listener and
 * both adapters; tapping a card opens DetailActivity.
 */
package com.alnora.yndl.total.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.imagedownloader.ImageDownloader;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.ContinentIndexObject;
import com.alnora.yndl.total.model.ContinentObject;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.ModelCityObject;
import com.alnora.yndl.total.model.OnRecyclerOnClickListener;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDestinationFragment extends MyFragment {
    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    /**
     * Holds the grid's items as a mix of ModelCityObject, ContinentObject, SubObject and
     * ITourData. RightAdapter keeps this same list instance, so every add or clear here must be
     * followed by a notify call on rightAdapter.
     */
    private List<Object> dataSource;
    /**
     * Filled once in onCreate from the asset. Several places read continents.get(0), so the asset
     * must yield at least one entry before any selection, scroll, bind or click.
     */
    private List<ContinentIndexObject> continents;
    /**
     * Both widths are in pixels and are derived from the screen width in onCreateView.
     */
    private int rightRecyclerViewWidth = 0;
    private int leftWidth = 0;

    /**
     * Zero-based index of the next page to request from the server. It goes back to 0 on a
     * continent change and is incremented only after a successful, non-empty server result.
     */
    private int now_page = 0;
    /**
     * Id of the selected continent. It is 0 until the first selection, so if the first continent's
     * id is also 0, the initial onSelected sees no change and loads nothing.
     */
    private int nowId = 0;
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private ProgressBar progressBar;
    /**
     * Set at the start of loadDataFromNet and cleared when results are applied. While it is true,
     * the scroll listener does not request another page and left-row clicks are ignored.
     */
    private boolean isLoading = false;
    private String line_color = "#e1ded5";
    private TextView tv_no_network;
    private boolean isViewLoaded = false;

    /**
     * Implements endless paging for the first continent only. Example: with 20 items, once
     * position 19 becomes visible, 19 + 1 == 20, so page now_page is requested and appended.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int count = dataSource.size();
                int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (lastVisibleItemPosition + 1 == count) {
                    // The isLoading check stops repeated onScrolled calls from starting several
                    // requests for the same page while one is still in flight.
                    if (!isLoading && nowId == continents.get(0).getId() && GlobalParam.getCurrentAppType() == 2) {
                        loadDataFromNet(now_page, nowId, false);
                    }
                }
            }
        }
    };

    /**
     * Called by LeftAdapter both for user taps and for the automatic selection of row 0 in
     * setNewData.
     */
    private OnLeftSelected onLeftSelected = new OnLeftSelected() {
        @Override
        public void onSelected(int position) {
            Log.d("左边选中", position + "");
            int oldId = nowId;
            nowId = continents.get(position).getId();
            // Selecting the row that is already active does nothing, so the current grid and
            // paging position are kept.
            if (oldId != nowId) {
                now_page = 0;
                if (GlobalParam.getCurrentAppType() == 2) {
                    loadDataFromNet(now_page, nowId, true);
                }
            }
        }
    };

    /**
     * Receives the item object in args[0] and the tapped overlay view in args[1], as passed by
     * RightAdapterViewHolder, and opens DetailActivity for it.
     */
    private OnRecyclerOnClickListener onClickListener = new OnRecyclerOnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onRecyclerOnClick(int position, Object... args) {
            if (args[0] != null) {
                View view = (View) args[1];
                int id = -1;
                int tourType = -1;
                String descriptionMd5 = null;
                String name = null;
                // The image size passed on matches the one the grid loaded for this continent: mid
                // on the first continent, small otherwise, so the detail screen can reuse the same
                // image.
                int imgType = ImageDownloaderClass.small;
                if (nowId == continents.get(0).getId()) {
                    imgType = ImageDownloaderClass.mid;
                }
                if (args[0] instanceof ModelCityObject) {
                    ModelCityObject modelCityObject = (ModelCityObject) args[0];
                    id = modelCityObject.getCity_id();
                    tourType = 0;//城市
                    name = modelCityObject.getName();
                    descriptionMd5 = modelCityObject.getThumb_file_md5();
                } else if (args[0] instanceof ContinentObject) {
                    ContinentObject continentObject = (ContinentObject) args[0];
                    id = continentObject.getId();
                    tourType = 1;//国家
                    name = continentObject.getName();
                    descriptionMd5 = continentObject.getThumb_file_md5();
                } else if (args[0] instanceof ITourData) {
                    ITourData iTourData = (ITourData) args[0];
                    id = iTourData.getId();
                    tourType = iTourData.getTourType();
                    name = iTourData.getTourName();
                    descriptionMd5 = iTourData.getThumbName();
                }
                // Items whose type matches none of the branches keep the -1 defaults and are not
                // opened. A null name also blocks navigation.
                if (id != -1 && tourType != -1 && name != null) {
                    Intent intent = new Intent(view.getContext(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putInt("type", tourType);
                    bundle.putString("name", name);
                    bundle.putString("image", descriptionMd5);
                    bundle.putInt("image_type", imgType);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Parses the continent list and creates both adapters here rather than in onCreateView, so
     * they survive view re-creation. The left listener must be attached before setNewData runs in
     * onCreateView, because setNewData fires the first selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        continents = new ArrayList<>();
        // Any read or parse failure is only printed. continents then keeps whatever entries were
        // added before the failure, and may be empty.
        try {
            String body = ConnectServerObject.readInputStream(MyApp.getInstance().getAssets().open("continents.json"));
            JSONArray jsonArray = new JSONArray(body);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("name");
                int id = object.getInt("id");
                ContinentIndexObject continentIndexObject = new ContinentIndexObject(name, id);
                continents.add(continentIndexObject);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same list object is handed to RightAdapter, so later edits to dataSource are what
        // the grid shows.
        dataSource = new ArrayList<>();
        leftAdapter = new LeftAdapter();
        leftAdapter.setOnLeftSelectedListener(onLeftSelected);
        rightAdapter = new RightAdapter(dataSource);
        rightAdapter.setOnRecyclerOnClickListener(onClickListener);
    }

    /**
     * Builds the whole layout in code: a horizontal row with the left pane (a white box, a 1dp
     * right-edge separator and the continent list) and the right pane (the grid, a centred spinner
     * and a centred message text, the last two hidden at first).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Example on a 1080-pixel-wide screen: leftWidth = 216, so the grid gets 1080 - 216 = 864
        // pixels, or the full 1080 when the app type is 1 and the left pane is hidden.
        leftWidth = (int) (screenWidth() / 5.0f);
        if (GlobalParam.getCurrentAppType() == 1) {
            rightRecyclerViewWidth = screenWidth();
        } else {
            rightRecyclerViewWidth = screenWidth() - leftWidth;
        }
        LinearLayout parent = new LinearLayout(container.getContext());
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout leftLinearLayout = new RelativeLayout(container.getContext());
        leftLinearLayout.setBackgroundColor(container.getContext().getResources().getColor(android.R.color.white));
        leftLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(leftWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(leftLinearLayout);
        View v = new View(container.getContext());
        v.setBackgroundColor(Color.parseColor(line_color));
        // The separator is added before the list, so the list is drawn over it. The left rows draw
        // their own right-edge line for that reason.
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.setLayoutParams(leftLayoutParams);
        leftLinearLayout.addView(v);

        leftRecyclerView = new RecyclerView(container.getContext());
        leftRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftRecyclerView.setLayoutParams(layoutParams);
        leftLinearLayout.addView(leftRecyclerView);

        if (GlobalParam.getCurrentAppType() == 1) {
            leftLinearLayout.setVisibility(View.GONE);
        }
        RelativeLayout rightLinearLayout = new RelativeLayout(container.getContext());
        rightLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(rightLinearLayout);

        rightRecyclerView = new RecyclerView(container.getContext());
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A 2dp gap on the top, left and right of the grid. Together with the 2dp card margins in
        // RightAdapter it gives even spacing.
        int tryMinSpaceDip = 2;
        int tryMinSpace = DensityUtil.dip2px(tryMinSpaceDip);
        rightLayoutParams.topMargin = tryMinSpace;
        rightLayoutParams.leftMargin = tryMinSpace;
        rightLayoutParams.rightMargin = tryMinSpace;
        rightRecyclerView.setLayoutParams(rightLayoutParams);
        rightLinearLayout.addView(rightRecyclerView);

        progressBar = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLayoutParams);
        rightLinearLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);

        tv_no_network = new TextView(container.getContext());
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_no_network.setLayoutParams(layoutParams1);
        tv_no_network.setText(getString(R.string.no_network));
        rightLinearLayout.addView(tv_no_network);
        tv_no_network.setVisibility(View.GONE);

        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(container.getContext());
        // Two columns. The scroll listener only pages when the layout manager is a
        // GridLayoutManager.
        GridLayoutManager rightLayoutManager = new GridLayoutManager(container.getContext(), 2);
        leftRecyclerView.setLayoutManager(leftLayoutManager);
        rightRecyclerView.setLayoutManager(rightLayoutManager);
        leftAdapter.setItemWidth(leftWidth);
        leftRecyclerView.setAdapter(leftAdapter);
        // Must run before the grid creates any rows, because only onCreateViewHolder reads
        // itemHeight. Example: 864 / 2 = 432, so each card is 432 by 432 pixels.
        rightAdapter.setItemHeight(rightRecyclerViewWidth / 2);
        rightRecyclerView.setAdapter(rightAdapter);
        rightRecyclerView.addOnScrollListener(onScrollListener);
        parent.setBackgroundColor(Color.parseColor("#fbf7ec"));
        rightRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // Runs last, after progressBar and tv_no_network exist. It triggers onSelected(0) and, for
        // app type 2, the first load, which touches those views.
        leftAdapter.setNewData(continents);
        Log.d("zhouxi", "test:initNewDestinationView");
        isViewLoaded = true;
        return parent;
    }

    /**
     * Only in app type 1 is the grid filled here, once the view hierarchy exists. Scene type 13
     * reads route data; any other scene type reads the main tour data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (GlobalParam.getCurrentAppType() == 1) {
            //处理单景点包括飞行路线
            if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                reloadingWhenRouteAppMode();
            } else {
                reloadingWhenSingleMode();
            }
        }
    }

    /**
     * Fills the grid from the app's main tour data, but only when dataSource is still empty, so
     * re-creating the view does not add duplicates.
     */
    private void reloadingWhenSingleMode() {
        Log.d("zhouxi", "test:NewDestinationFragment_reloading______reloadingWhenCountryMode");
        if (dataSource != null) {
            int size = dataSource.size();

            if (size == 0) {
                // When the main data is null, a line is written to the app log and the grid stays
                // empty.
                ITourData root = MyApp.getInstance().getMainTourData("NewDestiFrag reloadingWhenSingleMode");
                if (root == null) {
                    MyApp.saveLogAbsolute("reloadingWhenSingleMode main null", "UncaughtExceptionHandler.txt");
                    return;
                }

                // The cast in each branch assumes the runtime class of root matches the scene
                // type: CountryObject for 1, CityObject for 0, SceneObject for 2. Any other value
                // adds nothing, though the adapter is still notified.
                int department = GlobalParam.getInstance().getAppMainSceneType();
                if (department == 1) {//一国多点
                    Log.e("zhouxi", "23333:ohohohoho");
                    // Only sub-objects with tour type 0 are shown. Other sub-objects of the
                    // country are skipped.
                    List<SubObject> subObjectList = ((CountryObject) root).subObjectList;

                    for (int i = 0; i < subObjectList.size(); i++) {
                        SubObject subObject = subObjectList.get(i);
                        if (subObject.getTourType() == 0) {
                            dataSource.add(subObject);
                        }
                    }
                } else if (department == 0) {//一城多景点
                    // City and scene data both go through TourDataTool.getUniArray before reaching
                    // the grid.
                    List<ITourData> iTourDataList = ((CityObject) root).getAllITourData();
                    dataSource.addAll(TourDataTool.getUniArray(iTourDataList));
                } else if (department == 2) {//单一景点
                    List<ITourData> iTourDataList = ((SceneObject) root).getAllITourData();
                    dataSource.addAll(TourDataTool.getUniArray(iTourDataList));
                }
                // A full refresh is used because the list went from empty to filled in one step.
                rightAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the grid from FenceTool's route data, keeping only entries with tour type 0, and only
     * while dataSource is empty.
     */
    private void reloadingWhenRouteAppMode() {
        Log.d("zhouxi", "test:NewDestinationFragment_reloading______reloadingWhenCountryMode");
        if (dataSource != null) {
            int size = dataSource.size();
            if (size == 0) {
                List<ITourData> iTourDatas = FenceTool.readRouteLineData();
                for (int i = 0; i < iTourDatas.size(); i++) {
                    ITourData iTourData = iTourDatas.get(i);
                    if (iTourData.getTourType() == 0) {
                        //城市
                        dataSource.add(iTourData);
                    }
                }
                rightAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads one page for request_id into dataSource. clearOldData replaces the current items
     * instead of appending to them. The first continent is fetched asynchronously from the server;
     * every other id is read synchronously from local data.
     */
    private void loadDataFromNet(int page, int request_id, boolean clearOldData) {
        Log.d("zhouxi", "loadDataFromNet:" + page + "," + request_id + "," + clearOldData);
        Log.d("zhouxi", "23333:这条代码只在总版出现");
        // Raised before either branch. Both paths lower it again once results are applied, which
        // re-enables paging and left-row taps.
        isLoading = true;
        // A fresh list hides the grid behind the spinner. Appending a page leaves the current
        // items visible.
        if (clearOldData) {
            if (rightRecyclerView != null) {
                rightRecyclerView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        Log.d("zhouxi", request_id + "," + clearOldData);
        // Only the first continent's id goes to the server, so it is also the only one that can
        // page further.
        if (request_id == continents.get(0).getId()) {
            new GetDestinationAsyncTask(page, request_id, new ServerConnectionReturn2() {
                @Override
                public void ServerConnectionReturn2(Object obj) {
                    MyApp.saveLog("ServerConnectionReturn2 start", "Destination.log");
                    // A null result means no usable response: the request status was not accepted,
                    // the body was null, or it was neither a JSON array nor a JSON object.
                    if (obj == null) {
                        //没有取到数据
                        MyApp.saveLog("ServerConnectionReturn2 没有取到数据", "Destination.log");
                        Log.d("loadDataFromNet", "没有取到数据");
                        // Only a failed first page clears old items. A failed later page keeps
                        // what is already shown.
                        if (dataSource.size() > 0 && page == 0) {
                            dataSource.clear();
                            rightAdapter.notifyDataSetChanged();
                        }
                        // The message text depends on connectivity: checkNetworkStatus() above 0
                        // shows no_any_data, otherwise no_network. It is shown only while now_page
                        // is still 0, so a failed later page leaves the grid without a message.
                        if (tv_no_network != null && now_page == 0) {
                            int netType = MyApp.checkNetworkStatus();
                            if (netType > 0) {
                                tv_no_network.setText(tv_no_network.getContext().getString(R.string.no_any_data));
                            } else {
                                tv_no_network.setText(tv_no_network.getContext().getString(R.string.no_network));
                            }
                            tv_no_network.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tv_no_network != null) {
                            tv_no_network.setVisibility(View.GONE);
                        }
                        MyApp.saveLog("ServerConnectionReturn2  取到数据", "Destination.log");
                        Log.d("loadDataFromNet", "取到数据");
                        List<Object> returnObjects = (List<Object>) obj;
                        // lastPosition is captured before any clear so an appended page can be
                        // announced as a range. Example: 20 items plus 10 returned gives
                        // notifyItemRangeInserted(20, 10), covering positions 20 through 29.
                        int lastPosition = dataSource.size();
                        int itemCount = returnObjects.size();
                        if (clearOldData) {
                            dataSource.clear();
                        }
                        dataSource.addAll(returnObjects);
                        // A non-null but empty list, such as the one produced when the body is a
                        // JSON object, leaves dataSource empty on a cleared load. The code then
                        // shows no_any_data instead of advancing the page.
                        if (dataSource.size() > 0) {
                            now_page++;
                            if (clearOldData) {
                                rightAdapter.notifyDataSetChanged();
                                if (rightRecyclerView != null) {
                                    // After a replaced list, the grid jumps back to the top so the
                                    // new continent starts at its first item.
                                    rightRecyclerView.scrollToPosition(0);
                                }
                            } else {
                                rightAdapter.notifyItemRangeInserted(lastPosition, itemCount);
                            }
                        } else {
                            tv_no_network.setText(tv_no_network.getContext().getString(R.string.no_any_data));
                            tv_no_network.setVisibility(View.VISIBLE);
                        }
                    }
                    // Undoes the hiding done at the start of a cleared load. This runs on both the
                    // success and failure paths.
                    if (rightRecyclerView != null && rightRecyclerView.getVisibility() != View.VISIBLE) {
                        rightRecyclerView.setVisibility(View.VISIBLE);
                    }
                    if (page != 0) {
                        isLoading = false;
                    }
                    if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    isLoading = false;
                }
            }).execute();
        } else {
            // Local data for a non-first continent is read synchronously, so the spinner shown
            // above is hidden again within this same call.
            List<ITourData> iTourDataList = TourDataTool.getCountryForType(request_id);
            if (tv_no_network != null) {
                tv_no_network.setVisibility(View.GONE);
            }
            Log.d("loadDataFromNet", "取到数据");
            // As in the server path, the old size is taken before clearing. An appended batch is
            // announced starting at the old end.
            int lastPosition = dataSource.size();
            int itemCount = iTourDataList.size();
            if (clearOldData) {
                dataSource.clear();
            }
            dataSource.addAll(iTourDataList);
            if (dataSource.size() > 0) {
                if (clearOldData) {
                    rightAdapter.notifyDataSetChanged();
                    if (rightRecyclerView != null) {
                        rightRecyclerView.scrollToPosition(0);
                    }
                } else {
                    rightAdapter.notifyItemRangeChanged(lastPosition, itemCount);
                }
            } else {
                // An empty local result shows no_any_data rather than a network message.
                tv_no_network.setText(getString(R.string.no_any_data));
                tv_no_network.setVisibility(View.VISIBLE);
            }
            if (rightRecyclerView != null && rightRecyclerView.getVisibility() != View.VISIBLE) {
                rightRecyclerView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
            isLoading = false;
        }
    }

    /**
     * Fetches one page of destinations off the main thread and hands the parsed list, or null, to
     * the callback on the UI thread. The result travels in the continentObjects field, not in the
     * return value.
     */
    public class GetDestinationAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int requestPage = 0;
        private ServerConnectionReturn2 serverConnectionReturn;
        /**
         * Stays null unless the request succeeds and the body parses. The callback treats null as
         * a failed load.
         */
        private List<Object> continentObjects;
        private IOStatusObject ioStatusObject;
        private int request_id;

        public GetDestinationAsyncTask(int page, int request_id, ServerConnectionReturn2 serverConnectionReturn) {
            this.request_id = request_id;
            this.requestPage = page;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // A cancelled task skips the request entirely, so onPostExecute would deliver a
                // null result. The server pages are one-based, so page 0 here is requested as 1.
                ConnectServerObject connectServerObject = new ConnectServerObject();
                //requestPage:从0开始
                ioStatusObject = connectServerObject.destination(request_id, requestPage + 1);
                // Status 111 with a non-null body is the only case that is parsed. Every other
                // response leaves the result null.
                if (ioStatusObject.getStatus() == 111 && ioStatusObject.getRaw() != null) {
                    //解析数据
                    String body = ioStatusObject.getRaw();
                    try {
                        // Waits 200 ms before parsing. An interruption only prints the exception
                        // and parsing goes ahead.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray dataArray = new JSONArray(body);
                        continentObjects = new ArrayList<>();
                        // The first continent's body is decoded as city objects. For any other id,
                        // each array element is read field by field into a ContinentObject.
                        if (request_id == continents.get(0).getId()) {
                            List<ModelCityObject> modelCityObjects = DecodeJSONObject.decodeCityObject(dataArray);
                            if (modelCityObjects != null) {
                                continentObjects.addAll(modelCityObjects);
                                modelCityObjects.clear();
                            }
                        } else {
                            // getString throws when a key is missing, which ends the loop in the
                            // catch below with only the earlier elements kept in continentObjects.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject itemObject = dataArray.getJSONObject(i);
                                Log.d("zhouxi", "test:" + itemObject.toString());
                                String name = itemObject.getString("name");
                                String country_name_en = itemObject.getString("country_name_en");
                                int id = DataLoad.getIntVal(itemObject.getString("id"));
                                int score = DataLoad.getIntVal(itemObject.getString("score"));
                                int collect_num = DataLoad.getIntVal(itemObject.getString("collect_num"));
                                int thumbnail_id = DataLoad.getIntVal(itemObject.getString("thumb_file_id"));
                                String description_md5 = itemObject.getString("thumb_file_md5");
                                ContinentObject continentObject = new ContinentObject(name, country_name_en, id, score, collect_num, thumbnail_id, description_md5);
                                continentObjects.add(continentObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the body is not an array but is a valid JSON object, the result
                        // becomes an empty list rather than null. The callback then shows
                        // no_any_data instead of a network message.
                        try {
                            new JSONObject(body);
                            continentObjects = new ArrayList<>();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // The return value is always null. onPostExecute reads the field instead.
            return null;
        }

        /**
         * Runs on the UI thread, which is why the callback can touch views and dataSource
         * directly.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn2(continentObjects);
            }
        }
    }

    /**
     * Callback from LeftAdapter with the adapter position of the newly selected row.
     */
    public interface OnLeftSelected {
        void onSelected(int position);
    }

    /**
     * Draws the continent names and marks the selected row with the primary colour and an arrow.
     * Row height is three quarters of the pane width.
     */
    public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.LeftAdapterViewHolder> {
        private List<ContinentIndexObject> nameList;
        private OnLeftSelected onLeftSelected;
        /**
         * Adapter position of the highlighted row. It is reset to 0 whenever new data is set.
         */
        private int nowSelectPosition = 0;
        private int itemWidth = 0;
        private int itemHeight = 0;

        public void setOnLeftSelectedListener(OnLeftSelected onLeftSelected) {
            this.onLeftSelected = onLeftSelected;
        }

        /**
         * Stable ids are plain positions, which fits because the list only changes through
         * setNewData.
         */
        public LeftAdapter() {
            nameList = new ArrayList<>();
            setHasStableIds(true);
        }

        /**
         * Null or empty input is ignored. Otherwise the list is replaced, row 0 is selected, and
         * onSelected(0) fires so the grid loads the first continent at once.
         */
        public void setNewData(List<ContinentIndexObject> data) {
            if (data != null && data.size() > 0) {
                if (nameList == null) {
                    nameList = new ArrayList<>();
                }
                nameList.clear();
                nameList.addAll(data);
                nowSelectPosition = 0;
                notifyDataSetChanged();
                if (this.onLeftSelected != null) {
                    this.onLeftSelected.onSelected(nowSelectPosition);
                }
            }
        }

        /**
         * Example: width 216 gives height 216 / 4 * 3 = 162. Both values are read only when rows
         * are created, so this must run before the adapter is attached.
         */
        public void setItemWidth(int width) {
            itemWidth = width;
            itemHeight = (int) (width / 4.0f * 3.0f);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return nameList.size();
        }

        /**
         * Both branches set colour and arrow visibility, so a reused row never keeps the highlight
         * of its previous position.
         */
        @Override
        public void onBindViewHolder(LeftAdapterViewHolder holder, int position) {
            String name = nameList.get(position).getName();
            if (name != null) {
                holder.textView.setText(name);
            }
            if (position == nowSelectPosition) {
                holder.textView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.total_color_primary));
                holder.triangle.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(Color.parseColor("#161616"));
                holder.triangle.setVisibility(View.GONE);
            }
        }

        /**
         * Builds each row in code. The text and arrow views are tagged so the view holder can find
         * them with findViewWithTag; the tag strings here and there must stay identical.
         */
        @Override
        public LeftAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout parentLayout = new RelativeLayout(parent.getContext());
            parentLayout.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
            parentLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));

            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Looked up by this tag in LeftAdapterViewHolder.
            textView.setTag("textView");
            textView.setTextColor(Color.parseColor("#161616"));
            textView.setMaxEms(6);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_small));
            //添加侧线
            View v = new View(parent.getContext());
            RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            v.setLayoutParams(leftLayoutParams);
            parentLayout.addView(v);
            v.setBackgroundColor(Color.parseColor(line_color));
            // A 20dp arrow centred on the right edge. onBindViewHolder shows it only on the
            // selected row.
            View triangle = new View(parent.getContext());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            triangle.setLayoutParams(layoutParams1);
            triangle.setBackgroundResource(R.drawable.home_ic_arrow);
            triangle.setTag("tri");
            parentLayout.addView(triangle);
            // The text is added last, so it is drawn above the separator and the arrow.
            parentLayout.addView(textView);
            LeftAdapterViewHolder viewHolder = new LeftAdapterViewHolder(parentLayout, onLeftSelected);
            return viewHolder;
        }

        /**
         * Rebinds both the previously selected row and the new one so only one row shows the
         * highlight. Negative positions, as getLayoutPosition returns for a row being removed, are
         * ignored.
         */
        public void setSelected(int position) {
            if (position >= 0) {
                int oldSelectPosition = nowSelectPosition;
                nowSelectPosition = position;
                notifyItemChanged(oldSelectPosition);
                notifyItemChanged(nowSelectPosition);
            }
        }

        /**
         * Position-based ids, matching setHasStableIds(true) in the constructor.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public class LeftAdapterViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private View triangle;

            public LeftAdapterViewHolder(View itemView, final OnLeftSelected onLeftSelected) {
                super(itemView);
                // These lookups depend on the tags set in onCreateViewHolder.
                textView = (TextView) itemView.findViewWithTag("textView");
                triangle = itemView.findViewWithTag("tri");
                if (onLeftSelected != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps are ignored while a load is running, so the selection cannot
                            // change under an in-flight request. The highlight moves before the
                            // listener starts the new load.
                            if (!isLoading) {
                                int position = getLayoutPosition();
                                setSelected(position);
                                onLeftSelected.onSelected(position);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Renders dataSource as square image cards with a name and a secondary line, and reports taps
     * on a card's top overlay.
     */
    public class RightAdapter extends RecyclerView.Adapter<RightAdapter.RightAdapterViewHolder> {
        /**
         * The fragment's dataSource instance, shared rather than copied, so the fragment's edits
         * show here after a notify call.
         */
        private List<Object> list;
        private RecyclerView recyclerView;
        private OnRecyclerOnClickListener onClickListener;
        private int itemHeight = 0;

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public RightAdapter(List<Object> list) {
            this.list = list;
            setHasStableIds(true);
        }

        /**
         * The value becomes both width and height of each card, and only rows created after this
         * call use it.
         */
        public void setItemHeight(int height) {
            itemHeight = height;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clears the image as the row is recycled so a reused card does not briefly show the
         * previous picture.
         */
        @Override
        public void onViewRecycled(RightAdapterViewHolder holder) {
            holder.imageView.setImageResource(0);
            super.onViewRecycled(holder);
        }

        /**
         * Binds one card. A placeholder bitmap is shown first, then the thumbnail is requested,
         * and a late result is applied only if the view's tag still names the expected image.
         */
        @Override
        public void onBindViewHolder(RightAdapterViewHolder holder, int position) {
            MyApp.saveLog("onBindViewHolder arg1=" + position, "Destination.log");
            Log.d("ImgRefresh", "arg1 " + position);
            final ImageView imageView = holder.imageView;
            // Set before anything else, so even a null item or an unknown type shows the
            // placeholder instead of a stale image.
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            Object object = list.get(position);
            if (object == null) {
                return;
            }
            // Each supported type maps to an id, a tour type, names and a thumbnail key.
            // ModelCityObject has no English name, so its info line is set to null and shows
            // empty.
            int id = -1;
            int tourType = -1;
            String descriptionMd5 = null;
            String name = null;
            String nameEn = null;
            if (object instanceof ContinentObject) {
                ContinentObject continentObject = (ContinentObject) object;
                id = continentObject.getId();
                tourType = 1;
                name = continentObject.getName();
                nameEn = continentObject.getCountry_name_en();
                descriptionMd5 = continentObject.getThumb_file_md5();
            } else if (object instanceof ModelCityObject) {
                ModelCityObject modelCityObject = (ModelCityObject) object;
                id = modelCityObject.getCity_id();
                tourType = 0;
                name = modelCityObject.getName();
                descriptionMd5 = modelCityObject.getThumb_file_md5();
            } else if (object instanceof ITourData) {
                ITourData iTourData = (ITourData) object;
                id = iTourData.getId();
                tourType = iTourData.getTourType();
                name = iTourData.getTourName();
                nameEn = iTourData.getTourNameEn();
                descriptionMd5 = iTourData.getThumbName();
            }
            // Both paths are computed from the same thumbnail key. Which one becomes the view's
            // tag depends on the size loaded below.
            final String imgName = DefinitionAdv.getImageSavePath(descriptionMd5, ImageDownloaderClass.small);
            final String imgNameLarge = DefinitionAdv.getImageSavePath(descriptionMd5, ImageDownloaderClass.mid);
            // Items matching no branch keep -1 and get neither an image request nor text. A reused
            // row then keeps its earlier texts.
            if (id != -1 && tourType != -1) {
                // The first continent's cards load mid-size images through the app. Other
                // continents use the shared small-image downloader.
                if (nowId == continents.get(0).getId()) {
                    // The tag records which image this view expects. A recycled view gets a new
                    // tag, so a late callback for an older item fails the comparison below.
                    imageView.setTag(imgNameLarge);
                    // 这个handler在onBindViewHolder会被循环调用，因此imageView有可能是之前的那个，所以这里也要传递参数，判断是不是要设置。
                    MyApp.getInstance().loadMidImageUnlimted(descriptionMd5, imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(final Bitmap bmp, Object arg1, final ImageView arg2, boolean fromlocal) {
                            // This loader's callback is also required to pass a non-null arg1
                            // before the bitmap is applied.
                            if (arg2 != null && arg2.getTag() != null && arg1 != null && arg2.getTag().toString().equalsIgnoreCase(imgNameLarge)) {
                                if (bmp != null && !bmp.isRecycled()) {
                                    // The callback may run off the UI thread, so the bitmap is
                                    // posted to it. It is dropped when the fragment is no longer
                                    // attached to an activity.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                arg2.setImageBitmap(bmp);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    // The small-image path is tagged the same way, so its callback can also tell
                    // whether the view was rebound.
                    imageView.setTag(imgName);
                    ImageDownloader.getInstance().download(descriptionMd5, imageView, ImageDownloaderClass.small, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(final Bitmap bmp, Object arg1, final ImageView arg2, boolean fromlocal) {
                            if (arg2 != null && arg2.getTag() != null && arg2.getTag().toString().equalsIgnoreCase(imgName)) {
                                if (bmp != null && !bmp.isRecycled()) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                arg2.setImageBitmap(bmp);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    }, true, false);
                }
                holder.name.setText(name);
                holder.infoTextView.setText(nameEn);
            }
        }

        /**
         * Builds one card in code: a square outer box, a CardView with 2dp margins, a white
         * RelativeLayout holding the image, a translucent dark mask, a bottom column with the name
         * and info lines, and a full-size overlay that takes clicks.
         */
        @SuppressLint("NewApi")
        @Override
        public RightAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout parentLayout = new LinearLayout(parent.getContext());
            // Uses itemHeight for both dimensions. With two columns that gives square cards, for
            // example 432 by 432 pixels.
            ViewGroup.LayoutParams parentLayoutParams = new ViewGroup.LayoutParams(itemHeight, itemHeight);
            Log.d("zhouxi", "dataSource" + itemHeight);
            parentLayout.setLayoutParams(parentLayoutParams);

            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cardViewLayoutParams.gravity = Gravity.CENTER;
            int tryMinSpace = DensityUtil.dip2px(2);
            cardViewLayoutParams.bottomMargin = tryMinSpace;
            cardViewLayoutParams.topMargin = tryMinSpace;
            cardViewLayoutParams.leftMargin = tryMinSpace;
            cardViewLayoutParams.rightMargin = tryMinSpace;
            cardView.setLayoutParams(cardViewLayoutParams);
            cardView.setCardElevation(0f);
            parentLayout.addView(cardView);

            RelativeLayout rightLinearLayout = new RelativeLayout(parent.getContext());
            rightLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rightLinearLayout.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
            cardView.addView(rightLinearLayout);

            ImageView imageView = new ImageView(parent.getContext());
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The holder finds the image by this numeric id, so the two values must stay the same.
            imageView.setId(144179);
            rightLinearLayout.addView(imageView);

            // The translucent mask darkens the photo so the white name text stays readable.
            View alphaMaskView = new View(parent.getContext());
            ViewGroup.LayoutParams alphaMaskViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alphaMaskView.setLayoutParams(alphaMaskViewLayoutParams);
            alphaMaskView.setBackgroundColor(Color.parseColor("#22000000"));
            rightLinearLayout.addView(alphaMaskView);

            LinearLayout textLayout = new LinearLayout(parent.getContext());
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textLayoutParams.leftMargin = DensityUtil.dip2px(8);
            textLayoutParams.bottomMargin = DensityUtil.dip2px(8);
            textLayoutParams.rightMargin = DensityUtil.dip2px(8);
            textLayout.setLayoutParams(textLayoutParams);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            rightLinearLayout.addView(textLayout);

            TextView nameTextView = new TextView(parent.getContext());
            nameTextView.setSingleLine();
            nameTextView.setTag("name");
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_small));
            nameTextView.setTextColor(nameTextView.getContext().getResources().getColor(android.R.color.white));
            nameTextView.getPaint().setFakeBoldText(true);
            nameTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textLayout.addView(nameTextView);

            // The info line is 1dp smaller than the name and drawn in a muted colour.
            TextView infoTextView = new TextView(parent.getContext());
            infoTextView.setTag("info");
            infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_small) - DensityUtil.dip2px(1));
            infoTextView.getPaint().setFakeBoldText(true);
            infoTextView.setTextColor(Color.parseColor("#bcb7b4"));
            infoTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            infoTextView.setSingleLine();
            textLayout.addView(infoTextView);

            // This overlay is added last so it sits above every other child and receives the taps.
            View v1 = new View(parent.getContext());
            // setTransitionName exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 21) {
                v1.setTransitionName("img");
            }
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Uses the theme's selectableItemBackground as the overlay background for touch
            // feedback. Any failure here is swallowed and leaves the overlay without a background.
            try {
                int[] attrs = new int[]{
                        android.R.attr.selectableItemBackground
                };
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable rippleDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                v1.setBackgroundDrawable(rippleDrawable);
            } catch (Exception e) {

            }
            rightLinearLayout.addView(v1);
            v1.setTag("topView");

            // The click listener is passed in at creation, so setOnRecyclerOnClickListener must be
            // called before rows are created to take effect.
            RightAdapterViewHolder viewHolder = new RightAdapterViewHolder(parentLayout, onClickListener);
            return viewHolder;
        }

        /**
         * Position-based ids, matching setHasStableIds(true) in the constructor.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public class RightAdapterViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView name;
            public TextView infoTextView;
            public View topView;

            /**
             * Resolves the child views by the id and tags set in onCreateViewHolder, and wires the
             * overlay's click when a listener exists.
             */
            public RightAdapterViewHolder(View itemView, final OnRecyclerOnClickListener onClickListener) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(144179);
                name = (TextView) itemView.findViewWithTag("name");
                infoTextView = (TextView) itemView.findViewWithTag("info");
                topView = itemView.findViewWithTag("topView");
                if (onClickListener != null) {
                    topView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is rebound first. The listener then gets the position, the
                            // item at that position, and the overlay view, which the fragment uses
                            // as args[0] and args[1].
                            notifyItemChanged(getLayoutPosition());
                            onClickListener.onRecyclerOnClick(getLayoutPosition(), list.get(getLayoutPosition()), topView);
                        }
                    });
                }
            }
        }
    }

}
