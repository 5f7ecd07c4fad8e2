/*
 * Shows a vertical list of route cards and opens a detail screen when a card is tapped. The routes
 * come either from a list passed in the launching Intent or from a server, one page at a time.
 * onCreate reads the Intent in initData and builds the views in initView. It then either loads the
 * passed-in routes once or requests the first network page; the RecyclerView's load-more callback
 * asks for later pages, but only in network mode. GetRouteLineAsyncTask fetches a page off the UI
 * thread and hands its IOStatusObject to the callback in getDataFromNetwork, which decodes it,
 * appends it to routeObjects and advances nowPage. The adapter shares routeObjects with the
 * activity, keeps loaded thumbnails keyed by file id, and rebinds the visible rows when scrolling
 * stops.
 */
package com.alnora.yndl.total.RouteLine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLineListActivity extends MyActivity {

    private MyRecyclerView rv;

    //生命周期变量
    private int place;//地点
    /**
     * Set to 1 by initData only when the Intent carries a "routelist" extra; it decides the
     * toolbar title and whether load-more may hit the network.
     */
    private int pageMode = 0;//0为网络获取路线 1为景点已包含路线
    /**
     * Stays null in network mode, so onCreate uses null to choose between initLocalData and
     * getDataFromNetwork.
     */
    private List<RouteObject> routeObjectListEntered = null;

    //数据
    private List<RouteObject> routeObjects;
    /**
     * Built over the same routeObjects instance, so an addAll on routeObjects followed by a notify
     * is enough to show new rows.
     */
    private RouteLineListAdapter routeLineListAdapter;

    //网络变量
    private int nowPage = 0;

    //view
    private ProgressBar progressBar;
    private LinearLayout ll_load;
    private AlertDialog noNetworkAlertDialog;

    /**
     * Cleared only after a non-empty page arrives; while it is true, a no-network failure shows a
     * dialog whose negative button closes the screen.
     */
    private boolean isFirstGetData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData may call finish(); the isFinishing() check stops the layout from being built
        // for a missing position or an empty route list.
        super.onCreate(savedInstanceState);
        initData();
        if (isFinishing()) {
            return;
        }
        initView();
        if (routeObjectListEntered == null) {
            Log.e("RouteLineListActivity", "getDataFromNetwork called nowPage = " + nowPage);
            // nowPage is 0 here, so the task requests server page 1 and the footer spinner stays
            // hidden.
            getDataFromNetwork(nowPage);//网络获取路线的前置操作
        } else {
            Log.e("RouteLineListActivity", "routeObjectListEntered = " + routeObjectListEntered.size());
            initLocalData(routeObjectListEntered);
        }
    }

    /**
     * One dialog is created lazily and reused; its message and buttons are reset on each call so
     * the same instance serves both the first-load and later-load cases.
     */
    private void showNoNetworkDialog(final boolean canCancel) {
        Log.e("devtag", "test:showNoNetworkDialog");
        if (noNetworkAlertDialog == null) {
            noNetworkAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setMessage(getString(R.string.server_error)).create();
        }
        // A checkNetworkStatus() result of 0 selects the no-network text; any other value is
        // treated as a connection that returned nothing usable.
        if (MyApp.checkNetworkStatus() == 0) {
            noNetworkAlertDialog.setMessage(getString(R.string.no_network));
        } else {
            noNetworkAlertDialog.setMessage(getString(R.string.no_data));
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // On a first-load failure the negative button is labelled "return" and
                        // closes the activity, because there is no list behind the dialog to fall
                        // back to.
                        if (!canCancel) {
                            finish();
                        }
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // Retries the page that failed, because nowPage only advances after a
                        // successful non-empty page.
                        getDataFromNetwork(nowPage);
                        break;
                }
            }
        };
        if (canCancel) {
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), listener);
        } else {
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_return), listener);
        }
        noNetworkAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry), listener);
        // When canCancel is false, back and outside taps are blocked, so the user must either
        // retry or leave.
        noNetworkAlertDialog.setCancelable(canCancel);
        noNetworkAlertDialog.setCanceledOnTouchOutside(canCancel);
        noNetworkAlertDialog.show();
    }


    private void initData() {
        Intent intent = this.getIntent();
        // -1 marks a missing extra; the activity cannot pick a title or a server query without it.
        place = intent.getIntExtra("position", -1);
        if (place == -1) {
            finish();
            return;
        }
        Log.e("RouteLineListActivity", "place=" + place);
        Serializable serializable = intent.getSerializableExtra("routelist");
        if (serializable != null) {
            routeObjectListEntered = (List<RouteObject>) serializable;
            pageMode = 1;
            // An empty passed-in list finishes at once; initView relies on element 0 existing to
            // build the title.
            if (routeObjectListEntered.size() == 0) {
                finish();
                return;
            }
        } else {
            Log.e("RouteLineListActivity", "serializable is null");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_routelinelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // In network mode only place 0 and place 1 set a title; any other value leaves the toolbar
        // title unchanged.
        if (pageMode == 0) {//网络获取
            if (place == 0) {
                toolbar.setTitle(getString(R.string.local_route));
            } else if (place == 1) {
                toolbar.setTitle(getString(R.string.foreign_route));
            }
        } else {//本地获取
            toolbar.setTitle(String.format(getString(R.string.scene_route), routeObjectListEntered.get(0).getRoute_line_address()));
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        rv = (MyRecyclerView) findViewById(R.id.rv);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        routeObjects = new ArrayList<>();
        routeLineListAdapter = new RouteLineListAdapter(routeObjects, rv);
        rv.setAdapter(routeLineListAdapter);
        rv.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Passed-in routes are shown in full at once, so load-more does nothing in that
                // mode.
                if (pageMode == 0) {
                    getDataFromNetwork(nowPage);
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        // The footer is shown only while a later page (page > 0) is loading; the full-screen
        // progressBar covers the first load.
        ll_load.setVisibility(View.GONE);
    }

    /**
     * Starts RouteLineViewActivity with the route under the "route" extra; views must hold at
     * least two entries, with the card image at index 1.
     */
    @SuppressLint("NewApi")
    private void gotoRouteLineView(RouteObject routeObject, View... views) {
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(views[1], "img"));
        Intent intent = new Intent(RouteLineListActivity.this, RouteLineViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", routeObject);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getDataFromNetwork(int page) {
        Log.e("RouteLineListActivity", "serializable is null page=" + page);
        // Example: nowPage 2 shows the footer, and the task requests server page 3 because it
        // sends page + 1.
        if (page > 0) {
            ll_load.setVisibility(View.VISIBLE);
        }
        new GetRouteLineAsyncTask(page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // The response can arrive after the user has left; returning here avoids touching
                // views or showing dialogs on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                // 111 is the only status treated as a successful read; its raw body is expected to
                // be a JSON array of routes.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    try {
                        List<RouteObject> tempArrayList = DecodeJSONObject.decodeRouteObejct(new JSONArray(raw));
                        if (tempArrayList.size() > 0) {
                            // nowPage counts non-empty pages received, so after the first success
                            // it is 1 and the next load-more asks for page 2; an empty page leaves
                            // it unchanged and only shows a toast.
                            nowPage++;
                            // Tells the custom RecyclerView the load has finished so it can
                            // trigger load-more again.
                            rv.loadFinish(null);
                            isFirstGetData = false;
                            initNetData(tempArrayList);
                            if (isFirstGetData) {
                                isFirstGetData = false;
                            }
                        } else {
                            initNetData(tempArrayList);
                        }
                    } catch (JSONException e) {
                        // A body that is not an array is parsed as an object to inspect its
                        // "status" field; whatever the outcome, the user sees the no-data toast.
                        try {
                            if (new JSONObject(raw).getInt("status") == 100) {
                                Log.e("网络获取", "没数据");
                            }
                            Toast.makeText(RouteLineListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(RouteLineListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (MyApp.getInstance().isNetworkConnected()) {//有网络 服务器连接错误
                    Toast.makeText(RouteLineListActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                } else if (isFirstGetData) {//第一次进入界面 没网络
                    showNoNetworkDialog(false);
                } else {
                    showNoNetworkDialog(true);
                }
                // Runs after every outcome so neither the first-load spinner nor the footer stays
                // visible after a success or failure.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                ll_load.setVisibility(View.GONE);
            }
        }, place).execute();
    }

    private void initNetData(List<RouteObject> arrayList) {
        if (arrayList.size() > 0) {
            // Appends rather than replaces, so pages build up in request order.
            routeObjects.addAll(arrayList);
            try {
                routeLineListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void initLocalData(List<RouteObject> arrayList) {
        // Local data is shown synchronously, so both loading indicators end hidden once this
        // method returns.
        progressBar.setVisibility(View.GONE);
        ll_load.setVisibility(View.VISIBLE);
        if (arrayList.size() > 0) {
            routeObjects.addAll(arrayList);
            try {
                routeLineListAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        } else {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
        ll_load.setVisibility(View.GONE);
    }

    /**
     * The scroll listener and the image callback share scrollState; thumbnails that arrive while
     * the list is moving are only stored in loadedMap and shown on the rebind that follows when
     * scrolling stops.
     */
    public class RouteLineListAdapter extends RecyclerView.Adapter<RouteLineListAdapter.RouteLineListViewHolder> {
        /**
         * Holds at most the bitmaps whose ids were last bound to a holder; an entry is dropped
         * when its holder is rebound to a different id.
         */
        private ArrayMap<String, Bitmap> loadedMap;
        private List<RouteObject> list;
        private short scrollState = 0;
        private OnRouteLineListOnClickListener listener;

        public void setListener(OnRouteLineListOnClickListener listener) {
            this.listener = listener;
        }

        public RouteLineListAdapter(List<RouteObject> list, RecyclerView recyclerView) {
            this.list = list;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int oldFirst, oldLast;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrollState = (short) newState;
                    // Rebinding only when the visible range differs from the previous idle range
                    // avoids redundant redraws. Example: first 2 and last 5 rebind 4 items
                    // starting at position 2.
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if (oldFirst != first || oldLast != last) {
                            notifyItemRangeChanged(first, last - first + 1);
                            oldFirst = first;
                            oldLast = last;
                        }
                    }
                }
            });

        }

        @Override
        public RouteLineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
            return new RouteLineListViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(final RouteLineListViewHolder holder, int position) {
            // Created on the first bind instead of in the constructor; every later call reuses the
            // same map.
            if (loadedMap == null) {
                loadedMap = new ArrayMap<>();
            }
            final RouteObject routeObject = list.get(position);
            final String thumb_file_id = routeObject.getThumb_file_id();
            // The ImageView's tag holds the id it was last bound to; a different id means the
            // holder has been recycled, so the old bitmap is released.
            if (holder.iv_route.getTag() != null && !holder.iv_route.getTag().equals(thumb_file_id)) {
                loadedMap.remove(holder.iv_route.getTag());//复用的item换了图片，释放旧图
            }
            holder.iv_route.setTag(thumb_file_id);
            // Shows the stored bitmap when there is one, and otherwise the default 640x400
            // placeholder until the download returns.
            if (loadedMap.get(thumb_file_id) != null) {
                holder.iv_route.setImageBitmap(loadedMap.get(thumb_file_id));
            } else {
                holder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
            }
            // The load is requested on every bind, even when a bitmap is already stored, and its
            // result goes through the tag check below.
            MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, holder.iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object imageTag, ImageView imageView, boolean fromCache) {
                    // The tag check discards results for a holder that was rebound to another id
                    // while the download ran, so a card never shows another route's image.
                    if (imageView.getTag() != null && imageView.getTag().equals(thumb_file_id)) {
                        loadedMap.put(thumb_file_id, bmp);
                        // While scrolling, the bitmap is only stored; the idle-state rebind in the
                        // scroll listener then picks it up from loadedMap.
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_route.setImageBitmap(bmp);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed() {

                }
            });
            holder.tv_title.setText(routeObject.getName());
            holder.tv_detail.setText(routeObject.getRoute_desc());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Each card is sized from screenWidth(), and a tap on the view_press overlay opens the
         * route at the holder's current layout position.
         */
        public class RouteLineListViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_route;
            public TextView tv_title, tv_detail;
            public RelativeLayout rl_main;
            public CardView cv_main;
            public View view_press;
            public OnRouteLineListOnClickListener listener;

            public RouteLineListViewHolder(View view, OnRouteLineListOnClickListener listener) {
                super(view);
                rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
                this.iv_route = (ImageView) view.findViewById(R.id.iv_route);
                this.tv_title = (TextView) view.findViewById(R.id.tv_title);
                this.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
                this.listener = listener;
                ViewGroup.LayoutParams layoutParams = rl_main.getLayoutParams();
                layoutParams.width = screenWidth();
                // The height is 0.73 of the width; for example, a width of 1080 gives (int) 788.4
                // = 788.
                layoutParams.height = (int) (screenWidth() * 0.73);
                rl_main.setLayoutParams(layoutParams);
                view_press = view.findViewById(R.id.view_press);
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition() is read at click time, so the route matches the row
                        // as currently laid out, not the position at creation.
                        gotoRouteLineView(list.get(getLayoutPosition()), view_press, iv_route);
                    }
                });
            }
        }


    }

    /**
     * Delivers the position of a tapped route card.
     */
    public interface OnRouteLineListOnClickListener {
        void onRouteLineListOnClick(int position);
    }

    /**
     * Fetches one page of routes on a background thread and passes the resulting IOStatusObject to
     * the given callback on the UI thread.
     */
    public class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * This copy of the page index is fixed at construction, so the activity changing its own
         * nowPage does not affect a request already running.
         */
        private int nowPage;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;
        private int position;

        public GetRouteLineAsyncTask(int nowPage, ServerConnectionReturn serverConnectionReturn, int position) {
            this.nowPage = nowPage;
            this.serverConnectionReturn = serverConnectionReturn;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // The server pages are 1-based, hence nowPage + 1; position carries the activity's
                // place value.
                ioStatusObject = new ConnectServerObject().getRouteLine(nowPage + 1, position);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A cancelled task never calls back, so the activity receives no result for it.
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }


}
