/*
 * Loads the user's collected items from the server on a background thread, hands every decoded
 * item to the app-wide collect list, and returns a sorted, filtered result through a callback. The
 * selector field picks the result shape: with -1 (default) the callback gets a
 * List<CollectReturnObject> of all items; with 7 each matching item is turned into a RouteObject
 * by a second request per item; with other values it gets the collect objects themselves. State
 * moves from doInBackground to onPostExecute through the io_status and data fields, so setSelector
 * must be called before execute().
 */
package com.alnora.yndl.total.user;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.total.model.CollectReturnObject;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 加载收藏数据(包括路线)
 */
public class GetRouteLineCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int u_type;
    private String name;
    private String pw;
    /**
     * -1 keeps every type; Integer.MAX_VALUE keeps everything except type 7; Integer.MIN_VALUE
     * keeps everything; any other value keeps only items of that object type.
     */
    private int selector = -1;
    private OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish;
    private ProgressBar progressBar;
    /**
     * Stays -1 if the task is cancelled before the request is made, and is passed unchanged to the
     * callback.
     */
    private int io_status = -1;
    private Object data;//可能为List<CollectReturnObject>或List<RouteObject>

    public GetRouteLineCollectAsyncTask(int u_type, String name, String pw, OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish, ProgressBar progressBar) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.onRouteLineCollectAsyncTaskFinish = onRouteLineCollectAsyncTaskFinish;
        this.progressBar = progressBar;
    }

    /**
     * Read only in doInBackground, so it has effect only when set before execute().
     */
    public void setSelector(int selector) {
        this.selector = selector;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled() && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            // Blocking network call; it runs on the worker thread because doInBackground is not on
            // the UI thread.
            IOStatusObject ioStatusObject = new ConnectServerObject().getCollectList(u_type, name, pw);
            io_status = ioStatusObject.getStatus();
            // Only status 111 leads to parsing; for any other status data stays null and the
            // caller gets only the status.
            if (io_status == 111) {
                String raw = ioStatusObject.getRaw();
                List<CollectReturnObject> collectReturnObjectList;
                List<Object> routeObjectList = new ArrayList<>();
                List<CollectReturnObject> temp_collectReturnObjectList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(raw);
                    collectReturnObjectList = DecodeJSONObject.decodeCollectReturnObject(jsonArray);
                    for (CollectReturnObject collectReturnObject : collectReturnObjectList) {
                        // Every decoded collect is stored in the app, before any selector
                        // filtering, so the app's list fills even when the result is narrowed.
                        MyApp.getInstance().addCollectToCollectList(collectReturnObject);//加载收藏
                        if (selector != -1) {
                            if (selector != Integer.MAX_VALUE && selector != Integer.MIN_VALUE) {//加载类型为selector
                                if (collectReturnObject.getObject_type_id() == selector) {
                                    temp_collectReturnObjectList.add(collectReturnObject);
                                }
                            } else {//加载最新的收藏列表
                                temp_collectReturnObjectList.add(collectReturnObject);
                            }
                        } else {//加载所有类型的收藏
                            temp_collectReturnObjectList.add(collectReturnObject);
                        }
                    }
                    // Sorts ascending by collect_id and the reverse below makes it descending, so
                    // ids 3, 9, 5 come out as 9, 5, 3 (newest first if ids grow over time).
                    Collections.sort(temp_collectReturnObjectList, new Comparator<CollectReturnObject>() {
                        @Override
                        public int compare(CollectReturnObject lhs, CollectReturnObject rhs) {
                            return Integer.valueOf(lhs.getCollect_id()).compareTo(rhs.getCollect_id());
                        }
                    });
                    Collections.reverse(temp_collectReturnObjectList);

                    if (selector != -1) {
                        for (int j = 0; j < temp_collectReturnObjectList.size(); j++) {
                            CollectReturnObject train = temp_collectReturnObjectList.get(j);
                            if (selector == 7) {
                                // Fetches the route for this item with one more blocking request;
                                // items whose route cannot be loaded are dropped.
                                RouteObject temp_r = getRouteObjectObject(train.getComplex_id());
                                if (temp_r != null) {
                                    routeObjectList.add(temp_r);
                                }
                            } else if (selector == Integer.MAX_VALUE) {
                                // The MAX_VALUE case filters route items out here, since the first
                                // pass let all types through.
                                if (train.getObject_type_id() != 7) {
                                    Log.e("collectdebug4", "城市景区景点");
                                    Log.e("collectdebug4", train.getObject_type_id() + "");
                                    routeObjectList.add(train);
                                }
                            } else {
                                // Reached for MIN_VALUE and for any specific type other than 7.
                                routeObjectList.add(train);
                                Log.e("collectdebug4", "返回collectReturnObject");
                            }
                        }
                        // With a selector set, an empty result leaves data null, while the -1
                        // branch below passes an empty list.
                        if (routeObjectList != null && routeObjectList.size() > 0) {
                            data = routeObjectList;
                        }
                    } else {
                        data = temp_collectReturnObjectList;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The return value is unused; results travel through the io_status and data fields.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            if (onRouteLineCollectAsyncTaskFinish != null) {
                // The caller must know which list type data holds from the selector it set.
                onRouteLineCollectAsyncTaskFinish.onRouteLineCollectAsyncTaskFinish(io_status, data);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first route the server gives for complex_id, or null when the status is not 111,
     * the body is not a JSON array, or the decoded list is empty.
     */
    private RouteObject getRouteObjectObject(int complex_id) {
        IOStatusObject ioStatusObject = new ConnectServerObject().getRouteLineUseId(complex_id);
        RouteObject routeObject = null;
        if (ioStatusObject.getStatus() == 111) {
            String raw = ioStatusObject.getRaw();
            try {
                JSONArray jsonArray = new JSONArray(raw);
                List<RouteObject> routeObjectList = DecodeJSONObject.decodeRouteObejct(jsonArray);
                RouteObject temp_route = null;
                try {
                    // An empty or null list throws here; the exception is caught so temp_route
                    // stays null.
                    temp_route = routeObjectList.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (temp_route != null) {
                    routeObject = temp_route;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return routeObject;
    }


    /**
     * Called once on the UI thread with the raw status and the data object, which may be null.
     */
    public interface OnRouteLineCollectAsyncTaskFinish {
        void onRouteLineCollectAsyncTaskFinish(int io_status, Object data);
    }

}
