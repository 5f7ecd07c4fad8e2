/*
 * Shows tour points, recommended routes, footprint traces and the user's own position on a Google
 * Map, and animates a marker along a footprint or route. The class registers itself for the map's
 * callbacks and keeps map objects in three keyed lists: markerList holds ordinary tour-data
 * markers by tour id, footMarkerList holds trace-action markers by timestamp, and
 * routeLineMarkerList holds route stops by tour id. Each camera change schedules changeMarkerSatus
 * 100 ms later. That method asks getSpotListForCoordinate2 which points belong on screen, removes
 * stale markers and draws the missing ones by type. A separate selection layer (selectMarker, its
 * label and selectCircle) highlights one point. Playback runs a 50 ms handler loop
 * (mUpdateSeekBar, animateStep) that mMapLineAnim steers from point to point.
 */
package com.alnora.yndl.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.AlikeMarkerObject;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ExploreObject;
import com.alnora.yndl.data.HotSpot;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.MarkerGroupObject;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.runnable.GetLastCityInfoRunnable;
import com.alnora.yndl.runnable.ImageDownloadRunnable;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.service.MapZoomCache;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.service.Rectangle;
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.service.onsiteObject;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.util.GuideManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述： 谷歌地图
 */
public class GoogleMapLayout extends AbstractMapLayout implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnCameraChangeListener, TouchableWrapper.OnGoogleMapTouchListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
    /**
     * Map that every marker, circle and polyline is added to. The constructor tolerates null, but
     * most methods call it directly, so they need a non-null map.
     */
    private GoogleMap map;


    /**
     * Marker and play-radius circle for the user's own position. initLatlng creates them lazily,
     * and clear and locationException remove them.
     */
    private Marker myMarker = null;
    private Circle myCircle = null;

    /**
     * Selection layer: selectMarker is drawn at the selected point with a select or play icon,
     * while that object's own marker and label are hidden by initSelectMarkerPlay.
     */
    private Marker selectMarker = null;
    private Marker selectMarkerLabel = null;
    private GoogleMarkerObject selectMarkerObject = null;

    /**
     * Ordinary tour-data markers keyed by tour id. changeMarkerSatus rebuilds this list on each
     * camera refresh; changeSpotPoint and autoPlayChange also add to it.
     */
    SparseArray<GoogleMarkerObject> markerList = new SparseArray<GoogleMarkerObject>();
    /**
     * Footprint markers keyed by TraceAction timestamp. getInfoWindow finds an entry again by
     * parsing a marker title back into that timestamp.
     */
    LongSparseArray<GoogleMarkerObject> footMarkerList = new LongSparseArray<GoogleMarkerObject>();
    /**
     * Recommended route stops keyed by the ids in routeList. Ids listed here are never given a
     * second marker in markerList by changeMarkerSatus.
     */
    SparseArray<GoogleMarkerObject> routeLineMarkerList = new SparseArray<GoogleMarkerObject>();

    /**
     * Blue route polyline from drawRouteLine. Each call replaces it, and clear and clearRouteLine
     * remove it.
     */
    Polyline routeLine;

    /**
     * Moving marker of the playback animation. createMapLineMarker replaces it and hands it to
     * mMapLineAnim, and animateStep moves it.
     */
    private Marker mapLineMarker = null;
    /**
     * Circle of radius 1 created with the animation marker; initMaplineAnim hands it to
     * mMapLineAnim.
     */
    private Circle mapLineCircle = null;
    private Marker mapLineStopMarker = null;

    /**
     * Red segment from the last recorded trace point to the current position, drawn by initLatlng
     * when the two are less than 300 apart.
     */
    Polyline myPolyline = null;
    /**
     * Red line through the filtered tail of recent positions, redrawn by drawMyTestPolyline.
     */
    Polyline myTestPolyline = null;
    /**
     * Last foot marker whose info window getInfoWindow built. Marker clicks and animation steps
     * hide its window before doing anything else.
     */
    Marker lastInfoWindowMarker = null;

    /**
     * Set in changeMyLocationCamera once wifi info with a timer exists; after that, calls made
     * while no position marker exists return silently instead of showing the toast.
     */
    private boolean bSkip = false;
    /**
     * Re-entry guard for autoPlayChange. It is cleared again at the end of that method, so it only
     * blocks calls made while one is still running.
     */
    private boolean bStarted = false;

    /**
     * Listeners are registered before init, so callbacks raised while init draws markers already
     * reach this object.
     */
    public GoogleMapLayout(GoogleMap map, IMapAction mapAction) {
        super();
        this.map = map;
        if (map != null) {
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setInfoWindowAdapter(this);
            map.setOnMapClickListener(this);
            map.setOnMapLongClickListener(this);
            map.setOnCameraChangeListener(this);
            map.setOnMapLoadedCallback(this);
        }
        // startTraceLine and the rest of init read the mapAction field, so it must be assigned
        // before init runs.
        this.mapAction = mapAction;
        init(mapAction);
    }

    /**
     * Removes every map object this layout owns and empties all three marker lists.
     */
    @Override
    public void clear() {
        super.clear();

        // Stopping the animation first matters: mUpdateSeekBar reschedules steps only while
        // mMapLineAnim is not stopped, so the 50 ms loop ends instead of moving a removed marker.
        if (mMapLineAnim != null) {
            mMapLineAnim.setStop(true);
        }

        // Each list entry has its marker and label removed from the map before the list itself is
        // cleared; clearing alone would leave them drawn.
        int size = footMarkerList.size();
        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = footMarkerList.valueAt(i);
            clearMarkerObject(mo);

        }
        footMarkerList.clear();
        int size2 = routeLineMarkerList.size();
        for (int i = 0; i < size2; i++) {
            GoogleMarkerObject mo = routeLineMarkerList.valueAt(i);
            clearMarkerObject(mo);

        }
        routeLineMarkerList.clear();

        int size3 = markerList.size();
        for (int i = 0; i < size3; i++) {
            GoogleMarkerObject mo = markerList.valueAt(i);
            clearMarkerObject(mo);

        }
        markerList.clear();

        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        if (selectCircle != null) {
            selectCircle.remove();
            selectCircle = null;
        }

        if (myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }
        if (myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }

        if (mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }

        if (mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }

        if (mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }
        // Both user polylines and the drawn trace lines are removed last, after markers and
        // circles.
        setMyPolylineToNull();
        setMyTestPolylineToNull();

        allTraceLineClear();
    }

    private void setMyTestPolylineToNull() {
        if (myTestPolyline != null) {
            myTestPolyline.remove();
            myTestPolyline = null;
        }
    }

    private void setMyPolylineToNull() {
        if (myPolyline != null) {
            myPolyline.remove();
            myPolyline = null;
        }
    }

    /**
     * Map taps, and long taps below, are only forwarded to mapAction; the tapped position is not
     * passed on.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mapAction != null) {
            mapAction.mapOnClick();
        }
    }
    
    @Override
	public void onMapLongClick(LatLng point)
	{
	     if(mapAction != null)
	     {
	    	 mapAction.mapOnLongClick();
	     }
			
	}

    /**
     * Any press or release restarts the inherited map timer; other touch actions such as moves
     * leave it running.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getAction() == MotionEvent.ACTION_DOWN)
                || (ev.getAction() == MotionEvent.ACTION_UP)) {
            super.resetMapTimer();
        }
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                break;
        }

    }

    /**
     * Returning null here and a custom view from getInfoWindow means the custom view replaces the
     * whole window. When both return null, the map shows its default info window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Builds a window only for foot markers. autoAnimateFinish sets their title to the action
     * timestamp, and that title is parsed back into the footMarkerList key here.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        String title = marker.getTitle();
        long timeStamp = -1;
        try {
            timeStamp = Long.valueOf(marker.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or non-numeric title makes Long.valueOf throw, which leaves timeStamp at -1, and
        // the method returns null so the default window is used.
        if (timeStamp != -1) {
            GoogleMarkerObject mo = footMarkerList.get(timeStamp);

            if (mo != null && mLine != null) {
                // Spot places on the trace, and every case when no trace line is loaded, get the
                // default window.
                if (mo.getObject() instanceof SpotPlace) {
                    return null;
                }

                // Remembered so the next marker click or animation step can hide this window
                // first.
                lastInfoWindowMarker = marker;

                TraceAction action = (TraceAction) mo.getObject();
                View view = null;
                // mapAction must be an Activity, because its layout inflater builds the window
                // view.
                Activity act = (Activity) mapAction;
                if (action == null || act == null) {
                    return view;
                }
                // Type 0 shows the action's photo and type 1 gets no view (autoAnimateFinish plays
                // those actions as audio). Any other type shows the action note in a text view.
                switch (action.getType()) {
                    case 0:
                        // Local photo path is foot folder + trace line MD5 + separator + timestamp
                        // title + ".jpg".
                        String imgPath = DefinitionAdv.getFootfolder() + mLine.getTraceLineMd5()
                                + File.separator + title + ".jpg";
                        File f = new File(imgPath);
                        if (f != null && f.exists()) {
                            ImageDownLoader im = ImageDownLoader.getInstance();

                            Bitmap bm = im.showCacheBitmap(imgPath);

                            // Landscape bitmaps use view_marker_img and others use
                            // view_marker_img2. If the file exists but no usable cached bitmap is
                            // returned, view stays null and the default window appears.
                            if (bm != null && !bm.isRecycled()) {
                                if (bm.getWidth() > bm.getHeight()) {
                                    view = act.getLayoutInflater().inflate(R.layout.view_marker_img,
                                            null);
                                } else {
                                    view = act.getLayoutInflater()
                                            .inflate(R.layout.view_marker_img2, null);
                                }
                                RoundedImageView iv = (RoundedImageView) view
                                        .findViewById(R.id.iv_icon);

                                iv.setImageBitmap(bm);
                            } 
                        } else {
                            // Without a local file the view is sized from the recorded image size.
                            // Example: screen width 1080 and image 4000×3000 give height
                            // 1080×3000/4000 = 810, while a portrait image gets 1080×1.2 = 1296.
                            int targetWidth = DefinitionAdv.getScreenWidth();
                            int def = R.drawable.def_load;
                            if (action.getImageWidth() > action.getImageHeight()) {
                                view = act.getLayoutInflater().inflate(R.layout.view_marker_img,
                                        null);
                            } else {
                                view = act.getLayoutInflater().inflate(R.layout.view_marker_img2,
                                        null);
                            }
                            RoundedImageView iv = (RoundedImageView) view
                                    .findViewById(R.id.iv_icon);

                            // A width or height of -1 leaves the view at its layout size.
                            if (action.getImageWidth() != -1 && action.getImageHeight() != -1) {
                                iv.setImageWidth(targetWidth);

                                if (action.getImageHeight() > action.getImageWidth()) {
                                    iv.setImageHeight((int) (targetWidth * 1.2));
                                } else {
                                    iv.setImageHeight(targetWidth * action.getImageHeight()
                                            / action.getImageWidth());
                                }

                            }

                            // Portrait images use the def_load2 placeholder and others use
                            // def_load. The view receives the share URL (share base + MD5 + "/" +
                            // timestamp + ".jpg"), the local path and the placeholder.
                            int h = R.drawable.def_load2;
                            if (action.getImageWidth() < action.getImageHeight()) {
                                def = h;
                            }
                            String localPath = action.getActionImagePath(mLine.getTraceLineMd5());
                            iv.setUrl(NetWorkTools.getShareUrl() + mLine.getTraceLineMd5() + "/"
                                    + action.getTimeStamp() + ".jpg", localPath, def);
                            
                        }
                        break;
                    case 1:
                        break;
                    default:
                        view = act.getLayoutInflater().inflate(R.layout.view_marker_context, null);
                        TextView tv = (TextView) view.findViewById(R.id.tv_infowindowother);
                        tv.setText(action.getActionNote());
                        break;
                }

                return view;
            }

        } 

        return null;
    }

    /**
     * Runs once, 1 s after init, through the handler. Without mapAction the initial map type
     * defaults to 100; footAnimEvent(1999) is then sent after initMap.
     */
    private void ansyInitMap() {
        Log.e("GMap", "ansyInitMap  called ");
        int def = 100;
        if (mapAction != null) {
            def = mapAction.getInitMapType();
        }
        Log.e("GMap", "ansyInitMap type = " + def);
        initMap(def);

        if (mapAction != null) {
            mapAction.footAnimEvent(1999);
        }
    }

    /**
     * Always returns true, which consumes the click so the map does not apply its own centring and
     * info window. The camera is centred on the clicked marker instead.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        super.resetMapTimer();
        if (lastInfoWindowMarker != null) {
            lastInfoWindowMarker.hideInfoWindow();
        }
        Log.e("test", "onMarkerClick");
        super.resetMapTimer();

        // Keeps the current zoom and only moves the target, animating over 1000 ms.
        CameraPosition cp = new CameraPosition.Builder().target(marker.getPosition())
                .zoom(map.getCameraPosition().zoom).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);

        // A click on the selection marker or its label reports the selected object;
        // selectMarkerObject is set whenever selectMarker is, so it is present here.
        if (selectMarker != null) {
            if (selectMarker.equals(marker)
                    || (selectMarkerLabel != null && selectMarkerLabel.equals(marker))) {

                if (selectMarkerObject.getObject() != null) {
                    if (mapAction != null) {
                        mapAction.markerClick(selectMarkerObject.getObject());
                    }
                }

                return true;
            }
        }

        // Otherwise the first markerList entry whose marker or label is the clicked one is
        // reported. Group, explore and alike objects are passed on like any other object.
        int size = markerList.size();
        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = markerList.valueAt(i);
            if (mo == null) {
                continue;
            }
            if (marker.equals(mo.getMarker())
                    || (mo.getMarkerLabel() != null && marker.equals(mo.getMarkerLabel()))) {
                if (mo.getObject() != null) {

                    Object obj = null;

                    if (mo.getObject() instanceof MarkerGroupObject) {
                        if (mapAction != null) {
                            mapAction.markerClick(mo.getObject());
                        }
                        return true;
                    } else if (mo.getObject() instanceof ExploreObject
                            || mo.getObject() instanceof AlikeMarkerObject) {

                        if (mapAction != null) {
                            mapAction.markerClick(mo.getObject());
                        }
                        return true;

                    }
                    obj = mo.getObject();
                    if (mapAction != null) {
                        mapAction.markerClick(obj);
                    }
                    return true;
                }
            }
        }

        // Route stops are searched last. Unlike markerList hits, a route stop that is not a group
        // also becomes the selection through initPointCircle.
        int size2 = routeLineMarkerList.size();
        for (int i = 0; i < size2; i++) {
            GoogleMarkerObject mo = routeLineMarkerList.valueAt(i);

            if (mo == null) {
                continue;
            }
            if (marker.equals(mo.getMarker())
                    || (mo.getMarkerLabel() != null && marker.equals(mo.getMarkerLabel()))) {
                if (mo.getObject() != null) {
                    Object obj = null;

                    // A grouped route entry reports null rather than the group object.
                    if (mo.getObject() instanceof MarkerGroupObject) {
                        if (mapAction != null) {
                            mapAction.markerClick(null);
                        }
                        return true;
                    }
                    obj = mo.getObject();

                    initPointCircle(mo);
                    if (mapAction != null) {
                        mapAction.markerClick(obj);
                    }
                    return true;
                }
            }
        }

        // Clicks on markers found in no list, such as user or animation markers, are still
        // consumed.
        return true;
    }

    /**
     * Highlight circle around the selected tour point. clearSelectMarker only hides it, so later
     * selections reuse it and just change radius and centre.
     */
    private Circle selectCircle;
    /**
     * Type 0 uses the object's select icon and any other type uses its play icon. The object's own
     * marker and label are hidden so only the highlight is visible at that position.
     */
    private void initSelectMarkerPlay(GoogleMarkerObject mo, int type) {
        if (mo == null) {
            return;
        }
        if (mo.getMarker() != null) {
            mo.getMarker().setVisible(false);
        }
        if (mo.getMarkerLabel() != null) {
            mo.getMarkerLabel().setVisible(false);
        }

        String fileName = mo.getPlayIconPath();
        if (type == 0) {
            fileName = mo.getSelectIconPath();
        }

        // Only one selection marker exists at a time; the previous one is removed before the new
        // one is added.
        if (selectMarker != null) {
            selectMarker.remove();
            selectMarker = null;
        }

        LatLng latlng = mo.getLatlng();
        if (latlng != null) {
            if (fileName != null && new File(fileName).exists()) {
                // Anchor (0.5, 0.9) puts the icon's lower edge near the point. If the icon file is
                // missing, a default marker is used.
                selectMarker = map.addMarker(new MarkerOptions().position(latlng)
                        .anchor(0.5f, 0.9f)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(fileName)))
                        .visible(true));

            } else {
                selectMarker = map
                        .addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.9f).visible(true));
            }
            if (selectMarkerLabel != null) {
                selectMarkerLabel.remove();
                selectMarkerLabel = null;
            }
            // Tour data also gets a circle whose radius is the tour radius; other objects leave
            // the circle as it was.
            if (mo.getObject() instanceof ITourData) {
                ITourData td = (ITourData) mo.getObject();

                if (selectCircle == null) {
                    selectCircle = map.addCircle(new CircleOptions().center(latlng)
                            .radius(td.getTourRadius())
                            .strokeWidth(1)
                            .strokeColor(mStrokeColor)
                            .fillColor(mFillColor));

                } else {
                    selectCircle.setVisible(true);
                    selectCircle.setRadius(td.getTourRadius());
                    selectCircle.setCenter(latlng);
                }
            }

            // The label anchor (0.5, 0.1) hangs the label just under the point, below the pin.
            String spotLabelFileName = mo.getSpotLabelPath();
            if (spotLabelFileName != null && new File(spotLabelFileName).exists()) {
                selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng)
                        .anchor(0.5f, 0.1f)
                        .visible(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(spotLabelFileName))));
            }
        }
        // Recorded even when the object has no position, so later refreshes still treat it as the
        // selection.
        selectMarkerObject = mo;
    }

    /**
     * Moves to mapAction's last coordinate using mapAction's preferred zoom rather than the
     * current one.
     */
    @Override
    public void changeLastCoordCamera() {

        GeoCoordinate coord = mapAction.getLastCoord();
        if (coord != null) {
            LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
            moveLatLng(latlng, true);
        }
    }

    /**
     * Only in debug status, and only then, writes the current zoom and centre to a cfg file named
     * with a "google_" prefix in the foot folder.
     */
    @Override
    public void saveCfgFile() {
        if (DefinitionAdv.getDebugStatus()) {
            LatLng latlng = map.getCameraPosition().target;
            saveCFGFile(DefinitionAdv.getFootfolder() + "google_" + DefinitionAdv.sCfgFile, map
                    .getCameraPosition().zoom, latlng.latitude, latlng.longitude);
        }
    }

    /**
     * Centres on the animation marker if one exists, otherwise on the user marker. mMapLineAnim is
     * dereferenced unconditionally, so it must exist.
     */
    @Override
    public void changeMyLocationCamera() {
        Log.v("mylocationming", "changeMyLocationCamera called");
        Marker tmpMarker = (Marker) mMapLineAnim.getMarker();
        if (tmpMarker == null) {
            Log.v("mylocationming", "tmpMarker is null");
            tmpMarker = myMarker;
            if (myMarker == null) {
                Log.v("mylocationming", "myMarker is null");
            } else {
                Log.v("mylocationming", "myMarker is not null");
            }
        }

        Log.v("mylocationming", "if tmpMarker != null called");

        if (tmpMarker != null) {
            float zoom = map.getCameraPosition().zoom;
            Log.v("mylocationming", "tmpMarker is not null zoom=" + zoom);
            Log.e("mylocation", "---> in warkmode zoom1= " + zoom);
            // A manual-location request is a one-shot flag: a negative zoom is raised to 0 and the
            // flag is reset.
            if (GuideManager.getInstance().getManualLocation()) {
                if (zoom < 0) {
                    GlobalParam.isWalkMode();
                    zoom = 0;
                }
                GuideManager.getInstance().setManualLocation(false);
            }

            CameraUpdate u = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), zoom);
            Log.v("mylocationming", "CameraUpdateFactory.newLatLngZoom called");
            Log.v("mylocationming", "tmpMarker.getPosition() = " + tmpMarker.getPosition());
            Log.v("mylocationming", "zoom = " + zoom);

            map.animateCamera(u, 1000, null);

        } else {
            // Without any position marker the method either returns silently (bSkip) or reports
            // that no location is known.
            if (bSkip) {
                return;
            }
            AmapWifiInfo lastWifi = GlobalParam.getInstance().getAmapWifiInfo(
                    "changeMyLocationCamera");

            // The test reduces to: wifi info exists and either its timer or GlobalParam's timer is
            // non-zero. Only then is bSkip set; otherwise a toast is shown.
            if (lastWifi != null
                    && (lastWifi == null || lastWifi.getLastTimer() != 0
                            || GlobalParam.getInstance().getLastTimer() != 0)) {
                bSkip = true;
            } else {
                Toast.makeText(
                        MyApp.getInstance().getApplicationContext(),
                        MyApp.getInstance().getApplicationContext().getResources()
                                .getString(R.string.no_location_info), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Centres on the tour data currently held by the TTS service, keeping the zoom, over 500 ms.
     */
    @Override
    public void changeAutoPlayTypeCamera() {
        ITourData td = MyApp.getInstance().getTtsService().getTourData();

        if (td != null) {
            GeoCoordinate coord = td.getGeoCoordinate();
            float zoom = map.getCameraPosition().zoom;
            CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(coord.getLatitude(),
                    coord.getLongitude()), zoom);
            map.animateCamera(u, 500, null);
        }
    }

    @Override
    public void changeCustomSpotTypeCamera() {
        changeAllSpotCamera();

    }

    /**
     * With isUseMapCallBack the zoom comes from mapAction.getMapZoom(); otherwise the current
     * camera zoom is kept.
     */
    private void moveLatLng(LatLng latlng, boolean isUseMapCallBack) {

        float zoom = map.getCameraPosition().zoom;
        if (isUseMapCallBack) {
            zoom = mapAction.getMapZoom();
        } else {
            zoom = map.getCameraPosition().zoom;
        }
        moveLatLng(latlng, zoom);

    }
    
    
    
    /**
     * Re-centres on the selection marker at the current zoom, and does nothing when there is no
     * selection.
     */
    @Override
    public void moveSelectMarker() {

    	if(selectMarker == null)return;
    	 
    	moveLatLng(selectMarker.getPosition(), map.getCameraPosition().zoom);
    }

    /**
     * A null target is ignored. The move goes through changeCamera, which uses the map's default
     * animation duration.
     */
    private void moveLatLng(LatLng latlng, float zoom) {
        if (latlng == null) {
            return;
        }
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latlng).zoom(zoom)
                .build());
        changeCamera(update, null);
    }

    /**
     * Removes the route polyline, then makes every markerList marker visible again
     * (hideNotRouteLineMarker may have hidden them) and drops the selection. Route stop markers
     * stay.
     */
    @Override
    public void clearRouteLine() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        resetMarkerList();
        clearSelectMarker();
    }

    /**
     * Drawing needs coordList or routeList. coordList wins when it is non-empty; otherwise stops
     * are taken from routeLineMarkerList in routeList order.
     */
    @Override
    public void drawRouteLine() {
        if (coordList == null && routeList == null) {
            return;
        }

        // Line width is 8 dp converted to pixels, in blue.
        PolylineOptions line = new PolylineOptions().width(ImageTools.dp2Px(8))
                .color(Color.BLUE);
        if (coordList != null && coordList.size() > 0) {
            int size = coordList.size();
            for (int i = 0; i < size; i++) {
                GeoCoordinate coord = coordList.get(i);
                LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
                if (latlng != null) {
                    line.add(latlng);
                }

            }
        } else if (routeList != null) {
            // Ids without a route marker or position are skipped, so the line joins only the stops
            // that exist.
            int size = routeList.size();
            for (int i = 0; i < size; i++) {
                GoogleMarkerObject mo = routeLineMarkerList.get(routeList.get(i));
                if (mo != null) {
                    LatLng latlng = mo.getLatlng();
                    if (latlng != null) {
                        line.add(latlng);
                    }
                }
            }
        }

        // The new line replaces the old one. If coordList is empty and routeList is null, an empty
        // polyline is still added.
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        routeLine = map.addPolyline(line);

    }

    /**
     * Creates the label hidden, using the object's label anchor; callers decide when to show it.
     * Any old label is removed first, and a missing label file leaves the object with no label.
     */
    private void createMarkerLabel(GoogleMarkerObject mo) {
        if (mo == null) {
            return;
        }

        String spotLabelPath = mo.getSpotLabelPath();
        Marker marker = null;
        LatLng latlng = mo.getLatlng();
        if (latlng != null && spotLabelPath != null && new File(spotLabelPath).exists()) {
            marker = map.addMarker(new MarkerOptions().position(latlng)
                    .anchor(0.5f, mo.getMarkerLableAnchor())
                    .visible(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(spotLabelPath))));
        }
        if (mo.getMarkerLabel() != null) {
            mo.getMarkerLabel().remove();
            mo.setMarkerLabel(null);

        }
        mo.setMarkerLabel(marker);
    }

    /**
     * Only GoogleMarkerObject arguments are acted on; anything else is ignored.
     */
    @Override
    public void refreshSelectmarker(Object o) {
        if (o instanceof GoogleMarkerObject) {
            GoogleMarkerObject mo = (GoogleMarkerObject) o;
            initPointCircle(mo);
        }

    }

    /**
     * Selects the object with its select icon. Tour data keeps the selection and circle; for any
     * other object the selection just drawn is removed again by clearSelectMarker.
     */
    public void initPointCircle(GoogleMarkerObject mo) {

        if (mo == null) {
            return;
        }
        // 播放标注
        initSelectMarkerPlay(mo, 0);

        if (mo.getObject() instanceof ITourData) {
            ITourData td = (ITourData) mo.getObject();

            LatLng latlng = mo.getLatlng();
            if (latlng != null) {

                if (selectCircle == null) {
                    selectCircle = map.addCircle(new CircleOptions().center(latlng)
                            .radius(td.getTourRadius())
                            .strokeWidth(1)
                            .strokeColor(mStrokeColor)
                            .fillColor(mFillColor));
                } else {
                    selectCircle.setVisible(true);
                    selectCircle.setRadius(td.getTourRadius());
                    selectCircle.setCenter(latlng);
                }
            }

        } else {
            // 不是景点数据，隐藏圆圈
            clearSelectMarker();
        }
    }

    /* 足迹和地图动画start */

    @Override
    public void startTraceLine() {
        // Loads the trace line from mapAction. It resumes the animation, adds a foot marker and a
        // trace point for each foot coordinate, and draws all trace lines once at the end.
        mLine = mapAction.getTraceLine();
        if (mLine != null) {

            if (mMapLineAnim != null) {
                mMapLineAnim.setStop(false);
            }

            // Replaces footCoordList with a fresh source; points are added without drawing so that
            // allTraceLineDraw draws each line only once.
            footCoordList = getFootSource();
            int size = footCoordList.size();
            for (int i = 0; i < size; i++) {
                addTraceMarker(footCoordList.get(i));
                addMapTracePoint(footCoordList.get(i).getTag(), false);
            }

            allTraceLineDraw();
        }

    }

    /**
     * 清除足迹
     */
    @Override
    public void clearAllTraceLine() {
        // Stops the animation loop first, then removes foot markers, the short user segment, the
        // drawn trace lines and the foot coordinates.
        if (mMapLineAnim != null) {
            mMapLineAnim.setStop(true);
        }

        int size = footMarkerList.size();

        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = footMarkerList.valueAt(i);
            clearMarkerObject(mo);

        }
        footMarkerList.clear();
        setMyPolylineToNull();
        allTraceLineClear();
        footCoordList.clear();
    }

    /**
     * Setup order: trace line, recommended route markers and line, selected spot, optional
     * playback animation, the click policy, then the inherited timer and a delayed ansyInitMap.
     */
    @Override
    public void init(IMapAction mapAction) {
        super.init(mapAction);
        Log.e("test", "	map.getScalePerPixel():");
        Log.e("GMap", "开始google地图初始化");
        if (mapAction != null) {
            // 获取足迹线
            Log.e("GMap", "获取足迹线。。");
            startTraceLine();
            // 获取当前推荐路线begin

            Log.e("GMap", "获取当前推荐路线。。");
            // coordList is read only when routeList exists, so a route without stop ids draws
            // nothing here.
            routeList = mapAction.getCurrentRouteList();
            if (routeList != null) {

                coordList = mapAction.getCurrentRouteListNew();
                initRouteList();
                Log.e("GMap", "推荐路线初始化完成");

                if (mapAction.isDrawTourLine()) {
                    drawRouteLine();

                }

                Log.e("GMap", "推荐路线绘制完成");

            }
            // 获取当前推荐路线end
            // 获取当前选中点begin

            int selectId = mapAction.getSelectSpotId();
            Log.e("GMap", "mapAction.getSelectSpotId() called selectId=" + selectId);
            // A selected spot id of -1 means no selection. Otherwise a new marker object from the
            // cache is highlighted, with its circle for tour data.
            if (selectId != -1) {
                ITourData td = TourDataTool.getTourDataCacheForId(selectId);
                if (td != null) {
                    selectMarkerObject = createMarkerObject(td.getGeoCoordinate());
                    initPointCircle(selectMarkerObject);
                }

            }
            // 获取当前选中点end

            if (defInitMapType == 3 || defInitMapType == 4) {
                // Initial map types 3 and 4 start the playback animation right away, with type 3
                // using the footprint source.
                initMaplineAnim(defInitMapType);

            }

            // When mapAction disallows marker clicks, the listener is removed, so onMarkerClick
            // never runs and the map's default click handling applies.
            if (!mapAction.isMarkerClick()) {
                map.setOnMarkerClickListener(null);
            }

            // ansyInitMap is posted 1 s later, so initMap runs after this constructor-time setup
            // has finished.
            super.startTimer();
            handler.postDelayed(new Runnable() {
                public void run() {
                    ansyInitMap();
                }
            }, 1 * 1000);

        }

    }

    /**
     * Removes the animation marker, stops the loop, removes the other animation objects, and
     * refreshes the ordinary markers through changeMarkerSatus.
     */
    @Override
    public void clearMapLineAnim() {
        Marker tmpMarker = (Marker) mMapLineAnim.getMarker();
        if (tmpMarker != null) {
            tmpMarker.remove();
            mMapLineAnim.setMarker(null);
        }

        mMapLineAnim.setStop(true);

        if (mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }

        if (mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }

        if (mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }

        changeMarkerSatus();
    }

    /**
     * Type 3 animates along the footprint and any other type along the route line. The source list
     * must hold at least one coordinate, because its first and last entries are read.
     */
    @Override
    public void initMaplineAnim(int type) {

        List<GeoCoordinate> coordList = null;
        if (type == 3) {
            // 足迹
            coordList = getFootSource();
        } else {
            // 路线
            coordList = getRouteLineSource();

        }
        mMapLineAnim.init(coordList);

        String resPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img"
                + File.separator + "user_normal";

        // The start marker and the radius-1 circle are both placed at the first coordinate.
        LatLng latlng = new LatLng(coordList.get(0).getLatitude(), coordList.get(0).getLongitude());
        if (mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }
        if (mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }

        if (new File(resPath).exists()) {
            mapLineMarker = map.addMarker(new MarkerOptions().position(latlng)
                    .anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(resPath))));
        } else {
            mapLineMarker = map.addMarker(new MarkerOptions().position(latlng));
        }
        if (mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }

        // Zero stroke width leaves only the fill, and the circle is handed to mMapLineAnim.
        mapLineCircle = map.addCircle(new CircleOptions().center(latlng).radius(1)
                .strokeWidth(0)
                .strokeColor(mStrokeColor)
                .fillColor(mFillColor));

        String endPhoto = DefinitionAdv.getResourcefolder() + File.separator + "poi_img"
                + File.separator + "map_end";

        LatLng end = new LatLng(coordList.get(coordList.size() - 1).getLatitude(),
                coordList.get(coordList.size() - 1).getLongitude());
        // The end icon goes through createMapLineMarker, which replaces mapLineMarker and
        // registers that marker with mMapLineAnim.
        createMapLineMarker(endPhoto, end);

        mMapLineAnim.setMarkerCircle(mapLineCircle);

        // During playback, ordinary markers that are not route stops are hidden.
        hideNotRouteLineMarker();
    }

    /**
     * Creates a marker object with route number 0, which hideNotRouteLineMarker treats as not on
     * the route.
     */
    private GoogleMarkerObject createMarkerObject(GeoCoordinate coord) {
        return createMarkerObject(coord, 0);
    }

    /**
     * The coordinate's tag becomes the object, and the icon path is derived from it. A null
     * coordinate returns null; a missing icon file gives a default marker.
     */
    private GoogleMarkerObject createMarkerObject(GeoCoordinate coord, int routeNum) {
        if (coord == null) {
            return null;
        }
        LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
        GoogleMarkerObject mo = new GoogleMarkerObject();
        mo.setObject(coord.getTag());
        mo.setRouteNum(routeNum);

        String fileName = mo.getIconPath();
        Marker marker = null;
        if (fileName != null && new File(fileName).exists()) {
            marker = map.addMarker(new MarkerOptions().position(latlng)
                    .anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(fileName))));
        } else {
            marker = map.addMarker(new MarkerOptions().position(latlng));

        }
        if (mo.getMarker() != null) {
            mo.getMarker().remove();
            mo.setMarker(null);
        }
        mo.setMarker(marker);
        return mo;
    }

    /**
     * Route numbers start at 1 and advance only for ids that resolve to cached data with a
     * coordinate. Example: routeList [5, 9, 12] where 9 is not cached gives 5→1 and 12→2.
     */
    private void initRouteList() {
        if (routeList == null) {
            return;
        }
        int size = routeList.size();
        int i = 1;
        for (int j = 0; j < size; j++) {

            ITourData td = TourDataTool.getTourDataCacheForId(routeList.get(j));
            if (td != null) {
                GeoCoordinate coord = td.getGeoCoordinate();
                if (coord != null) {
                    GoogleMarkerObject mo = createMarkerObject(coord, i);
                    // Route stop labels are shown at once, unlike labels made for other markers.
                    createMarkerLabel(mo);
                    if (mo.getMarkerLabel() != null) {
                        mo.getMarkerLabel().setVisible(true);
                    }
                    i++;
                    routeLineMarkerList.put(routeList.get(j), mo);
                }
            }
        }
    }

    /**
     * Only coordinates tagged with a TraceAction get a foot marker, stored under the action
     * timestamp.
     */
    private void addTraceMarker(GeoCoordinate coord) {

        if (coord == null) {
            return;
        }

        if (coord.getTag() == null || !(coord.getTag() instanceof TraceAction)) {
            return;
        }

        GoogleMarkerObject mo = createMarkerObject(coord);
        if (mo == null) {
            return;
        }
        TraceAction action = (TraceAction) coord.getTag();
        if (action == null) {
            return;
        }
        footMarkerList.put(action.getTimeStamp(), mo);

    }

    /**
     * Adds the camera bearing so the marker's heading stays right when the map is rotated.
     * Example: angle 300 with bearing 90 gives 390, which becomes 30.
     */
    @Override
    public void setMyAngle(float angle) {
        if (myMarker != null) {
            float map_angle = map.getCameraPosition().bearing;
            angle += map_angle;
            if (angle > 360) {
                angle -= 360;
            }
            myMarker.setRotation(angle);
        }
    }

    /**
     * Moves or creates the user marker and radius circle, then redraws one of the two red user
     * lines.
     */
    @Override
    public void initLatlng(double lat, double lng, int radius) {
        // The circle radius is the given radius plus the app play radius. The position is passed
        // through autoConvertCoord before use.
        int r = radius + GlobalParam.getAppPlayRadius();
        GeoCoordinate map_coord = GeoCoordinate.autoConvertCoord(lat, lng);
        LatLng latlng = new LatLng(map_coord.getLatitude(), map_coord.getLongitude());

        // The location icon is centred with anchor (0.5, 0.5). If the icon file is missing, a
        // default marker is used.
        if (myMarker == null) {
            String resPath = DefinitionAdv.getMainResourcefolder() + File.separator + "location";
            if (resPath != null && new File(resPath).exists()) {
                myMarker = map.addMarker(new MarkerOptions().position(latlng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(resPath))));
            } else {
                myMarker = map.addMarker(new MarkerOptions().position(latlng));
            }
        } else {
            myMarker.setPosition(latlng);
        }

        // Walk mode shows no radius circle and removes an existing one.
        if (GlobalParam.isWalkMode()) {
            // 漫步 不显示圈
            if (myCircle != null) {
                myCircle.remove();
                myCircle = null;
            }
        } else {

            if (myCircle == null) {
                myCircle = map.addCircle(new CircleOptions().center(latlng)
                        .radius(r)
                        .strokeWidth(1)
                        .strokeColor(mStrokeColor)
                        .fillColor(mFillColor));
            } else {
                myCircle.setCenter(latlng);
                myCircle.setRadius(r);

            }
        }

        // Both red lines are removed first, so each call draws at most one of them.
        setMyPolylineToNull();
        setMyTestPolylineToNull();
        if (mLine == null) {
            mLine = mapAction.getTraceLine();
        }
        if (mLine == null) {
            drawMyTestPolyline();
            return;
        }
        // When footprint lines are turned off, the drawn traces and mLine are dropped and only the
        // tail line is drawn.
        if (!DefinitionAdv.isDrawFootLine()) {
            allTraceLineClear();
            mLine = null;
            drawMyTestPolyline();
            return;
        }

        if (!GuideManager.getInstance().getShowFootLine()) {
            // 重绘测试线
            drawMyTestPolyline();
            return;
        }

        // An empty trace line, or footprint display switched off, also falls back to the tail
        // line.
        if (mLine.pointList.size() < 1) {
            // 重绘测试线
            drawMyTestPolyline();
            return;
        }
        TracePoint tp = mLine.pointList.get(mLine.pointList.size() - 1);
        GeoCoordinate tmp = GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude());
        double dist = LocalLocationService.compDist(tmp.getLatitude(), tmp.getLongitude(), map_coord.getLatitude(),
                map_coord.getLongitude());
        int dist2 = (int) (dist);
        // The compDist result is truncated to an int. Example: 120.7 becomes 120, which is below
        // 300, so a red segment joins the last trace point to the marker.
        if (dist2 < 300) {

            PolylineOptions polyline = new PolylineOptions().width(10).color(Color.RED);
            polyline.add(new LatLng(tmp.getLatitude(), tmp.getLongitude()));
            polyline.add(myMarker.getPosition());
            myPolyline = map.addPolyline(polyline);
        } else {
            // 重绘测试线
            drawMyTestPolyline();
        }
    }

    /**
     * 绘制测试线
     */
    public void drawMyTestPolyline() {
        // Redraws the red line through the last filtered positions, taking up to three from
        // TracePointFilter.
        setMyTestPolylineToNull();

        ArrayList<GeoCoordinate> list = TracePointFilter.getTailArray(map, 3);

        // At least two points are needed for a line; otherwise nothing is drawn.
        if (list.size() < 2) {
            return;
        }

        PolylineOptions testpolyline = new PolylineOptions().width(10).color(Color.RED);

        for (int i = 0; i < list.size(); i++) {
            GeoCoordinate coordinate = GeoCoordinate.autoConvertCoord(list.get(i).getLatitude(),
            		list.get(i).getLongitude());
            testpolyline.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        }

        myTestPolyline = map.addPolyline(testpolyline);

    }

    /**
     * Zooms in two levels (four times the scale) around the current centre.
     */
    @Override
    public void mapFixedZoom() {

        mapFixedZoom(map.getCameraPosition().target);

    }

    @Override
    public void mapFixedZoom(double lat, double lng) {
        mapFixedZoom(new LatLng(lat, lng));
    }

    /**
     * Animates to the given point at the current zoom + 2 over 1000 ms.
     */
    public void mapFixedZoom(LatLng latlng) {

        float zoom = map.getCameraPosition().zoom + 2f;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, zoom);

        map.animateCamera(update, 1000, null);
    }

    private void fullMapAnim(List<LatLng> list) {
        fullMapAnim(list, false);
    }

    /**
     * Fits the camera to the points. A null or empty list does nothing, and a single point is
     * centred at mapAction's zoom.
     */
    private void fullMapAnim(List<LatLng> list, boolean isZoomout) {
        if (list == null) {
            return;
        }
        int size = list.size();
        if (size < 1) {
            return;
        }
        if (size == 1) {
            moveLatLng(list.get(0), true);
            return;
        }

        // The starting values of ±9999 lie outside any latitude or longitude, so the first point
        // always replaces them.
        double maxLat = -9999;
        double maxLng = -9999;

        double minLat = 9999;
        double minLng = 9999;

        for (int i = 0; i < size; i++) {
            double lat = list.get(i).latitude;
            double lng = list.get(i).longitude;

            if (lat < minLat) {
                minLat = lat;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lng < minLng) {
                minLng = lng;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
        }
        // The caller's list is emptied after its bounds are read.
        list.clear();
        float zoom = (float) (MapUtil.getNewCompMapZoom(map, map.getCameraPosition().zoom, minLat,
                maxLat, minLng, maxLng));
        Log.e("fullMapAnim", "getNewCompMapZoom zoom=" + zoom);

        // When getNewCompMapZoom returns -1, the zoom is estimated from the box width instead (the
        // area width divided by 1000).
        if (zoom == -1) {
            android.graphics.Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
            zoom = TourDataTool.compMinZoomByWidth(minLat, rect.width() / 1000.0);
        }

        ITourData td = MyApp.getLastSelectTourData();
        if (td != null) {
            Log.e("RouteLine", td.getTourName() + " zoom " + zoom + "  td.getMaxZoom()  "
                    + td.getMaxZoom());

            // The zoom is kept above the last selected tour's max zoom by raising it to that value
            // + 0.1.
            if (zoom <= td.getMaxZoom()) {
                zoom = td.getMaxZoom() + 0.1f;
            }
        }
        // Centres on the box midpoint. Example: latitudes 30.0–30.2 and longitudes 120.0–120.4
        // give a centre of (30.1, 120.2).
        CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(minLat + (maxLat - minLat)
                / 2, (maxLng - minLng) / 2 + minLng), zoom);

        map.animateCamera(u, 1000, null);

    }

    /**
     * Fits the camera to the visible footprint markers; each one must still have a marker.
     */
    @Override
    public void changeAllFootCamera() {
        List<LatLng> mList = new ArrayList<LatLng>();
        int footSize = footMarkerList.size();
        for (int i = 0; i < footSize; i++) {
            GoogleMarkerObject mo = footMarkerList.valueAt(i);
            if (mo != null) {
                if (mo.getObject() instanceof TraceAction && mo.getMarker().isVisible()) {
                    LatLng latlng = mo.getLatlng();
                    if (latlng != null) {
                        mList.add(latlng);
                    }
                }

            }
        }

        fullMapAnim(mList);

    }
    
    public void RouteApp_changeAllSpotCamera(){
		// A negative zoomSingle is computed first through RouteApp_initZoom.
		if(zoomSingle<0){
			RouteApp_initZoom();
		}
		Log.e("getInitMapType", "RouteApp_changeAllSpotCamera called inside zoomSingle=" + zoomSingle);
    	
		// Centres on the main tour data at zoomSingle. If there is no main tour data, this is
		// logged and the camera stays put.
		ITourData td = MyApp.getInstance().getMainTourData("RouteApp_changeAllSpotCamera");
    	if(td == null)
    	{
    		 MyApp.saveLogAbsolute("RouteApp_changeAllSpotCamera main null", "UncaughtExceptionHandler.txt");
    		 return;
    	}
    	
	     CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(td.getTourLat(),
	     td.getTourLng()), zoomSingle);
	     map.animateCamera(u, 1000, null);

    	
    }
    
    public void RouteApp_initZoom(){
    	ITourData td = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
    	// The route line and area are loaded from the main tour data, cast to RouteDataObject,
    	// only while the route coordinate list is empty.
    	if(td !=null && getRouteCoordList().size()==0 ){
    		RouteDataObject rdo = (RouteDataObject)td;
    		setRouteCoordList(rdo.getRouteLine());
    		setRoutArea(rdo.getRouteArea());
    	}
    	
    	
    	//max window width and height
    	 Point center =
    			 map.getProjection().toScreenLocation(map.getCameraPosition().target);
    	 // Corners are read at twice the centre's screen position, but never less than the screen
    	 // size. Example: centre (540, 900) on 1080×1920 gives 1080×1920.
    	 int width = Math.max(center.x * 2,DefinitionAdv.getScreenWidth());
    	 int heigth = Math.max(center.y * 2,DefinitionAdv.getScreenHeigth());
    
    	 // location coordinates for the window
    	 LatLng lefttop = map.getProjection().fromScreenLocation(new Point(0,0));
    	 LatLng rightbottom = map.getProjection().fromScreenLocation(new Point(
    	 width,heigth));
    	 
    	 // leftCoord gets the smaller latitude and longitude and normalCoord the larger ones,
    	 // whichever screen corner they came from.
    	 GeoCoordinate  leftCoord = new GeoCoordinate(Math.min(lefttop.latitude,
    			 rightbottom.latitude),Math.min(lefttop.longitude, rightbottom.longitude));
    	 GeoCoordinate normalCoord = new GeoCoordinate(Math.max(lefttop.latitude,
    			 rightbottom.latitude),Math.max(lefttop.longitude,rightbottom.longitude));
    
    
    	 // The route parameters are updated only for app type 1 with main scene type 13.
    	 if(GlobalParam.getCurrentAppType() == 1 &&
    	 GlobalParam.getInstance().getAppMainSceneType()==13 ){
    		 setRouteAppParam(leftCoord, normalCoord, map.getCameraPosition().zoom);
    	 }
    	
    }

    @Override
    public void changeAllSpotCamera(int tour_id) {
        MyApp.saveLog("google changeAllSpotCamera tour_id="+tour_id, "zoom.txt");
        
		Log.e("getInitMapType", "changeAllSpotCamera " + tour_id);
		
        // Main scene type 13 uses the route-app camera and nothing below.
        if(GlobalParam.getInstance().getAppMainSceneType()==13 ){
        	Log.e("getInitMapType", "RouteApp_changeAllSpotCamera called " );
        	RouteApp_changeAllSpotCamera();
        	return;
        }

        final ITourData td = TourDataTool.getTourDataCacheForId(tour_id);
        if (td != null) {
            int type = td.getTourType();
            // Types 0, 1 and 2 with no cached zoom (-1) animate to just under max zoom, and
            // compTourDataZoom runs when that animation finishes.
            if (type == 0 || type == 2 || type == 1) {
                double dzoom = MapZoomCache.getInstance().getZoom(tour_id);
                MyApp.saveLog("changeAllSpotCamera dzoom = " + dzoom, "changeAllSpotCamera.log");
                if (dzoom == -1) {
                    GeoCoordinate coord = td.getGeoCoordinate();
                    LatLng latlng = null;
                    latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
                    CameraUpdate u = CameraUpdateFactory.newLatLngZoom(latlng,
                            td.getMaxZoom() - 0.01f);

                    map.animateCamera(u, 1000, new GoogleMap.CancelableCallback() {

                        @Override
                        public void onFinish() {
                            compTourDataZoom(td);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    return;
                }
            }
            // Otherwise a target and zoom are chosen; the + 0.1 places the camera past max zoom,
            // so the next spot refresh lists this tour's children.
            GeoCoordinate coord = td.getGeoCoordinate();
            LatLng latlng = null;
            float zoom = 0;
            // For the app's main scene, the saved main centre and zoom are used when all are valid
            // and full-map mode is off, and a differing saved zoom is written back as the tour's
            // max zoom.
            if (GlobalParam.getInstance().getAppMainSceneId() == td.getId()
                    && GlobalParam.getInstance().getAppMainSceneType() == td.getTourType()
                    && GlobalParam.AppMainMapZoom != -1
                    && GlobalParam.AppMainCenterLat != 999
                    && GlobalParam.AppMainCenterLng != 999 && !MyApp.getFullMap()) {
                coord = GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat,
                        GlobalParam.AppMainCenterLng);
                zoom = (float) (GlobalParam.AppMainMapZoom + 0.1f);
                if(GlobalParam.AppMainMapZoom!=td.getMaxZoom()){
                	GlobalParam.resetTourDataMaxZoom(GlobalParam.AppMainMapZoom,td.getTourId());
                }
            } else {
                zoom = td.getMaxZoom() + 0.1f;

                MyApp.saveLog("changeAllSpotCamera td.getMaxZoom()=" + td.getMaxZoom(), "zoom.txt");
                
                // Type 3 always uses zoom 20.
                if(td.getTourType() == 3){
                	zoom = 20;
                }
            
            }
            latlng = new LatLng(coord.getLatitude(), coord.getLongitude());

            // Marks this tour as selected. For type 3 the parent then overwrites that, so the
            // parent is the selection.
            TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "google changeAllSpotCamera");
            
            if (td.getTourType() == 3) {
                TourDataTool.setLast_select_spot(td.getParentId(), td.getParentType(), "google changeAllSpotCamera");

                Log.e("HHEE", "是景点    " + td.getTourName() + " lat " + td.getTourLat() + " lng "
                        + td.getTourLng());
                ITourData parentTd = TourDataTool.getCompleteTourDataForId(td.getParentId(),
                        td.getParentType());
                // For type 3, when the spot's latitude or longitude is 999 and the parent is
                // known, the centre of the parent's bounds is used instead.
                if ((td.getTourLat() == 999 || td.getTourLng() == 999)
                        && parentTd != null) {
                    Log.e("HHEE", "景点父对象获取成功    " + parentTd.getTourName());
                    GeoCoordinate tmp = GeoCoordinate.autoConvertCoord(
                            (parentTd.getMaxLat() + parentTd.getMinLat()) / 2,
                            (parentTd.getMaxLng() + parentTd.getMinLng()) / 2);
                    latlng = new LatLng(tmp.getLatitude(), tmp.getLongitude());
                }
            } else if (td.getSpotNum() == 1) {
                // A tour with exactly one hot spot is centred on the first hot spot of its
                // country, city or scene list.
                List<HotSpot> mList = null;
                if (td.getTourType() == 1) {
                    CountryObject object = (CountryObject) td;
                    mList = object.hotSpotList;
                } else if (td.getTourType() == 0) {
                    CityObject object = (CityObject) td;
                    mList = object.hotSpotList;

                } else if (td.getTourType() == 2) {
                    SceneObject object = (SceneObject) td;
                    mList = object.hotSpotList;
                }
                if (mList != null && mList.size() > 0 && mList.get(0) != null) {
                    ITourData tourData = TourDataTool.getCompleteTourDataForId(mList.get(0)
                            .getTourId());
                    if (tourData != null) {
                        latlng = new LatLng(tourData.getGeoCoordinate().getLatitude(), tourData
                                .getGeoCoordinate().getLongitude());
                    }
                }
            }   
            MyApp.saveLog(MyApp.getTimeShort() + "  google changeAllSpotCamera 地图层级为： "	+ zoom
            		+ " latlng.latitude "	+ latlng.latitude
            		+ " latlng.longitude "	+ latlng.longitude
            	, "zoom.txt");
            
            CameraUpdate u = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
            MyApp.saveLog(MyApp.getTimeShort() + "  google changeAllSpotCamera 地图层级为： "	+ zoom
            		+" lat1 "	+td.getTourLat()
            		+" lng1 "	+td.getTourLng()
            		+" lat2 "	+coord.getLatitude()
            		+" lng2 "	+coord.getLongitude()
            	, "zoom.txt");
            
            // After the animation, the zoom of the last selected spot's parent data is checked.
            // For type 3 that is the parent.
            map.animateCamera(u, 1000, new GoogleMap.CancelableCallback() {
                public void onFinish() {

                    int type = TourDataTool.getLastSelectedSpotType();
                    int id = TourDataTool.getLastSelectedSpotId();
                    checkParentDataZoom(id, type);

                }

                public void onCancel() {

                }
            });
            MyApp.saveLog("setFullMap called step=" + zoom, "markerClick.log");
            // Full-map mode is cleared after every move on this path.
            MyApp.setFullMap(false);

        } else {
            Log.e("HHEE", "changeAllSpotCamera td == null " + tour_id);
        }
    }

    /**
     * Shows every route stop marker and label, then fits the camera to the stops.
     */
    @Override
    public void chnageRouteLineCamera() {
        List<LatLng> mList = new ArrayList<LatLng>();
        int routeSize = routeLineMarkerList.size();
        for (int i = 0; i < routeSize; i++) {
            GoogleMarkerObject mo = routeLineMarkerList.valueAt(i);
            if (mo != null) {
                if (mo.getObject() instanceof ITourData) {
                    // Stops with a route number of -1 are neither shown nor counted.
                    if (mo.getRouteNum() != -1) {
                        if (mo.getMarker() != null) {
                            mList.add(mo.getMarker().getPosition());
                            mo.getMarker().setVisible(true);

                        }
                        if (mo.getMarkerLabel() != null) {
                            mo.getMarkerLabel().setVisible(true);
                        }

                    }
                }

            }
        }
        if (mList.size() < 1) {
            return;
        }
        int size = mList.size();
        // A single stop is centred at mapAction's zoom.
        if (mList.size() == 1) {
            moveLatLng(mList.get(0), true);
            return;
        }

        double maxLat = -9999;
        double maxLng = -9999;

        double minLat = 9999;
        double minLng = 9999;

        for (int i = 0; i < size; i++) {
            double lat = mList.get(i).latitude;
            double lng = mList.get(i).longitude;
            // Positions with 999 as latitude or longitude are left out of the box.
            if (lat == 999 || lng == 999) {
                continue;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lng < minLng) {
                minLng = lng;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
        }
        mList.clear();
        // Without last selected tour data the camera is not moved.
        ITourData td = MyApp.getLastSelectTourData();
        if (td != null) {
            android.graphics.Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
            float zoom = TourDataTool.compMinZoomByWidth(minLat, rect.width() / 1000.0);

            // The estimated zoom is raised to the tour's max zoom + 0.2 when it does not exceed
            // it.
            if (zoom <= td.getMaxZoom()) {
                zoom = td.getMaxZoom() + 0.2f;
                Log.e("test", "td.getMaxZoom()+0.2f :" + zoom);
            }

            CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(minLat + (maxLat -
            minLat)
                    / 2, (maxLng - minLng) / 2 + minLng), zoom);
            map.animateCamera(u, 1000, null);
        }
    }

    /**
     * Uses the map's default animation duration, unlike the 1000 ms calls elsewhere.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        map.animateCamera(update, callback);
    }

    /**
     * Highlights a cached tour with a new marker object that is not added to markerList, and
     * centres on it at the current zoom.
     */
    @Override
    public void selectPoi(int tour_id) {
        ITourData td = TourDataTool.getTourDataCacheForId(tour_id);
        if (td != null) {
            GoogleMarkerObject mo = createMarkerObject(td.getGeoCoordinate());
            initPointCircle(mo);
            if (mo.getMarker() != null) {
                moveLatLng(mo.getMarker().getPosition(), false);

            }
        }
    }

    /**
     * Parses a JSON node with Gson into an onsiteObject. A malformed string or a null result ends
     * the call.
     */
    @Override
    public void changeSpotPoint(String znode) {
        Object obj = null;
        Gson gson = new Gson();
        onsiteObject spot = null;
        try {
            spot = gson.fromJson(znode, onsiteObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (spot == null) {
            return;
        }
        boolean isContained = false;
        // The parsed id is offset by 200000 before both the markerList lookup and the cache
        // lookup.
        int id = spot.id + 200000;
        GoogleMarkerObject mo = markerList.get(id);
        // An existing entry is cleared and its object reported.
        if (mo != null) {
            isContained = true;
            obj = mo.getObject();
            mo.clear();
        }
        // Otherwise a marker is built from the cache and stored, with a hidden label. If the id is
        // not cached, null is reported.
        if (!isContained) {

            ITourData td = TourDataTool.getTourDataCacheForId(id);

            if (td != null) {
                mo = createMarkerObject(td.getGeoCoordinate());
                if (mo != null) {
                    markerList.put(id, mo);
                }
                obj = mo.getObject();
                createMarkerLabel(mo);
            }
        }
        if (mapAction != null) {
            mapAction.markerClick(obj);
        }
    }

    @Override
    public void spotTypeChange() {
        changeMarkerSatus();
    }

    /**
     * Reads the visible corners the same way as changeMarkerSatus, then lets getTargetZoom compare
     * the tour's bounds with them at the current zoom.
     */
    @Override
    public float calcZoom(ITourData td) {
        // max window width and height
        Point center = map.getProjection().toScreenLocation(
                map.getCameraPosition().target);
        int width = Math.max(center.x * 2, DefinitionAdv.getScreenWidth());
        int heigth = Math.max(center.y * 2, DefinitionAdv.getScreenHeigth());

        RectF mapView = new RectF(0, 0, width, heigth);

        // location coordinates for the window
        LatLng lefttop = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng rightbottom = map.getProjection().fromScreenLocation(
                new Point(width, heigth));

        GeoCoordinate leftCoord = new GeoCoordinate(Math.min(lefttop.latitude,
                rightbottom.latitude), Math.min(lefttop.longitude,
                rightbottom.longitude));
        GeoCoordinate normalCoord = new GeoCoordinate(Math.max(lefttop.latitude,
                rightbottom.latitude), Math.max(lefttop.longitude,
                rightbottom.longitude));

        float zoom = map.getCameraPosition().zoom;

        return getTargetZoom(new GeoCoordinate(td.getMinLat(), td.getMinLng()),
                new GeoCoordinate(td.getMaxLat(), td.getMaxLng()), leftCoord,
                normalCoord, zoom);

    }

    /**
     * Debounces refreshes: the first change sets changeMarkerLockSatus and posts changeMarkerSatus
     * 100 ms later, and later changes are ignored until changeMarkerSatus clears the flag at its
     * end.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        Log.e("test", "onCameraChangeFinish ");

        if (!changeMarkerLockSatus) {
            changeMarkerLockSatus = true;
            handler.postDelayed(new Runnable() {
                public void run() {

                    changeMarkerSatus();

                }
            }, 100);
        }

    }

    /**
     * Projects the two geographic corners to screen points and takes the min and max of their
     * coordinates, so corner order does not matter.
     */
    public RectF getRect(double minLat, double minLng, double maxLat, double maxLng) {

        RectF rect = new RectF();
        Point pt = map.getProjection().toScreenLocation(new LatLng(minLat, minLng));
        Point pt2 = map.getProjection().toScreenLocation(new LatLng(maxLat, maxLng));

        Log.e("HHEE", "pt.x " + pt.x + " " + pt.y + " pt2.x " + pt2.x + " " + pt2.y);

        rect.left = Math.min(pt.y, pt2.y);
        rect.top = Math.min(pt.x, pt2.x);

        rect.right = Math.max(pt.y, pt2.y);
        rect.bottom = Math.max(pt.x, pt2.x);

        return rect;
    }
    
    /**
     * Adds every cached continent to spotMap under its tour id, and leaves a null map unchanged.
     */
    public void getContinentSpot(SparseArray<GeoCoordinate> spotMap) {
    	if(spotMap == null){
    		return;
    	}
    	SparseArray<ITourData> list = TourDataTool.allContinentsCacheList;
    	int size = list.size();
    	for(int i=0;i<size;i++){
    		ITourData td = list.valueAt(i);
    		if(td != null){
	    		Log.e("test", td.getTourName() + "  maxzoom " + td.getMaxZoom() + "  minzoom "
	                    + td.getMinZoom());
	    		spotMap.put(td.getTourId(), td.getGeoCoordinate());
    		}
    	}
    	return;
    }

    /**
     * Returns tour id → coordinate for what should be drawn. It chooses a source set from the
     * selection and zoom, filters it to the visible bounds and zoom thresholds, then merges
     * clusters into group markers.
     */
    public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom, RectF screenRectF,
            GeoCoordinate coord1, GeoCoordinate coord2) {

    	ImageDownloadRunnable.clearInDownTask();
    	
    	SparseArray<GeoCoordinate> spotList = new SparseArray<GeoCoordinate>();

        SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();
        Rectangle rect = new Rectangle(coord1.getLatitude(), coord1.getLongitude(),
                coord2.getLatitude(), coord2.getLongitude());

        // Real-world screen width and height, used by the max-zoom check below.
        double[] mapScreenSize = MapUtil.getScreenSize_realworld_google(map);
        double w = mapScreenSize[0];
        double h = mapScreenSize[1];

        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        // For app type 2 at zoom ≤ 3.31 the whole list is returned without bounds filtering or
        // grouping. Example: 3.305 shows countries and 3.2 shows continents. Each cache is loaded
        // when empty.
        if (zoom <= 3.31f && GlobalParam.getCurrentAppType() == 2) {

        	SparseArray<ITourData> list = TourDataTool.allCountryCacheList;

            if (TourDataTool.allCountryCacheList.size() < 1) {

                DataLoad.loadAllCountry();
            }
            if (zoom <= 3.3) {
                if (TourDataTool.allContinentsCacheList.size() < 1) {
                	DataLoad.loadAllRegion();
                }
                list = TourDataTool.allContinentsCacheList;
            }

            
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ITourData td = list.valueAt(i);
                if (td != null) {
                    Log.e("test", td.getTourName() + "  maxzoom " + td.getMaxZoom() + "  minzoom "
                            + td.getMinZoom());
                    spotMap.put(td.getTourId(), td.getGeoCoordinate());
                }
            }

            // At this level the current selection becomes the last-closed spot and the selection
            // is cleared to -1.
            int currentType = TourDataTool.getLastSelectedSpotType();
            int currentId = TourDataTool.getLastSelectedSpotId();
            TourDataTool.setLast_close_spot(currentId, currentType, "google getSpotListForCoordinate2");
            TourDataTool.setLast_select_spot(-1, -1, "google getSpotListForCoordinate2");
            
  
            return spotMap;
        }

        // The selection is resolved from the spot cache. Selection type 100 is resolved from the
        // sub objects.
        int selectType = TourDataTool.getLastSelectedSpotType();
        int selectId = TourDataTool.getLastSelectedSpotId();

        // 当前选中
        ITourData tmp = null;
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId,
                selectType);
        if (selectType == 100) {
            td = TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(selectType, selectId));
        }

        // If it is not in the spot cache, its parent in the full cache becomes the selection; with
        // no parent, the entry itself is used. An id that is not cached at all returns an empty
        // map.
        if (td == null && selectId != -1 && selectType != -1) {
            tmp = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectType,
                    selectId));
            if (tmp != null) {
               
                ITourData parent = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(
                        tmp.getParentType(), tmp.getParentId()));

                if (parent != null) {
                    td = parent;
                    TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "地图刷新异常处理");
                } else {
                    td = tmp;
                }
            } else {
                return spotMap;
            }
        }

        // With no selection, continents are listed.
        if (td == null) {

            if (selectId == -1 || selectType == -1) {
            	getContinentSpot(spotMap);
            }

        } else {
        	MyApp.saveLog(
        			"selectType " + selectType 
        			+ " selectId " + selectId
        			+ " zoom  " + zoom
        			+ "  最小层级　　" + td.getMinZoom()
        			+ "  最大层级　　" + td.getMaxZoom() 
        			+ "  "+td.getTourName()   
        			+ " spotMap.size() " + spotMap.size()
        		, "zoom.txt");
        
            // The max-zoom check runs for every selection type except 100.
            if(selectType != 100){
            	 // 四个值的最大层级设置
                MapUtil.checkTourDataMaxZoom(td, zoom, w, h);
            }  

            int lastId = -1;
            int tourId = td.getTourId();
            int currentCloseId = TourDataTool.getLast_Close_Spot_Id();
            int currentCloseType = TourDataTool.getLast_Close_Spot_Type();

            // A tour closed earlier, different from the selection and its parent, that is still on
            // screen at or beyond its max zoom contributes its children. lastId is removed at the
            // end, so its own marker is not drawn.
            if (currentCloseId != -1 && currentCloseType != -1 && selectId != currentCloseId
                    && selectType != currentCloseType && td.getParentId() != currentCloseId
                    && td.getParentType() != currentCloseType) {
                ITourData lastSelectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, currentCloseId,
                        currentCloseType);
                if (lastSelectTd != null && zoom >= lastSelectTd.getMaxZoom()
                        && RectF.intersects(screenRectF, getRect(lastSelectTd.getMinLat(),
                                lastSelectTd.getMinLng(), lastSelectTd.getMaxLat(),
                                lastSelectTd.getMaxLng()))) {
                    lastId = lastSelectTd.getTourId();
                    Log.e("HHEE", "lastSelectTd.getTourName()  " + lastSelectTd.getTourName());
                    MyApp.getAllGeoCoordinate(spotMap, lastSelectTd, zoom);
                    tourId = lastId;
                }
            }
            int pType = td.getParentType();
            int pId = td.getParentId();
            
            MyApp.saveLog("getSpotListForCoordinate2 1", "zoom.txt");

            if (pId > 0 && GlobalParam.getCurrentAppType() == 2 && pId > 0 && pType != 100) {

                TourDataTool.getCompleteTourDataForId(pId, pType);

            }
            
            MyApp.saveLog("getSpotListForCoordinate2 2", "zoom.txt");
            
            // Below max zoom the tour counts as zoomed out of. Unless it is the main scene, the
            // parent becomes the selection and its spots are listed, and the tour itself is always
            // kept.
            if (zoom < td.getMaxZoom()) {
                int typeId = GlobalParam.getInstance().getAppMainSceneId();
                int typeId2 = GlobalParam.getInstance().getAppMainSceneType();

                if (selectId != typeId || selectType != typeId2) {
                    TourDataTool.setLast_close_spot(selectId, selectType, "google getSpotListForCoordinate2");
                    TourDataTool.setLast_select_spot(pId, pType, "google getSpotListForCoordinate2");
                    MyApp.getParentSpotList(spotMap, td, zoom);
                    Log.e("HHEE", " isLoadParent  1 =  " +  spotMap.size());
                }      
             
                spotMap.put(td.getTourId(), td.getGeoCoordinate());

                // The quit broadcast is sent on every zoomed-out refresh.
                Intent intent = new Intent("Map_Object_Quit_Event");
                MyApp.getInstance().sendBroadcast(intent);
            } else {
                MyApp.getAllGeoCoordinate(spotMap, td, zoom);
                if (spotMap.size() < 1) {
                	MyApp.getParentSpotList(spotMap, td, zoom);

                    spotMap.put(td.getTourId(), td.getGeoCoordinate());
                }
            }
            
            MyApp.saveLog("getSpotListForCoordinate2 3", "zoom.txt");

            if (lastId > 0) {
                spotMap.remove(lastId);
            }

            // 当前城市删除
            int currentCityId = -1;

            // The current city comes from FenceTool. For app type 2 with no city, a download of
            // the last city is started; other apps use it only for main scene type 1.
            if (GlobalParam.getCurrentAppType() == 2) {
                // 外部App
                if (FenceTool.getLastCityId() >= 1) {
                    currentCityId = FenceTool.getLastCityId();
                } else {
                    GetLastCityInfoRunnable.startDownTask();
                }
            } else {
                if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                    currentCityId = FenceTool.getLastCityId();
                }
            }
            MyApp.saveLog(" currentCityId=" + currentCityId + "  currentId = " + selectId, "amap.log");
            // When the city is not the selected city (type 0) and the zoom reaches its max zoom,
            // its children are added. If any were added, the city and tourId entries are removed
            // so only children show.
            if (currentCityId > 0 && (selectId != currentCityId || selectType != 0)) {
                ITourData currentTd = TourDataTool.getCompleteTourDataForId(TourDataTool
                        .getTourDataId(0, currentCityId));
                if (currentTd != null) {
                    if (zoom >= currentTd.getMaxZoom()) {
                        
                        int size = spotMap.size();

                       
                        MyApp.getAllGeoCoordinate(spotMap, currentTd, zoom);
                        
                        if (spotMap.size() > size) {
                            spotMap.remove(currentTd.getTourId());
                            spotMap.remove(tourId);
                        }
                    }
                }

            }

        }

        // Filters the source map into spotList, collecting group candidates on the way.
        List<ITourData> groupList = new ArrayList<ITourData>();
        
        List<ITourData> tourDataList = new ArrayList<ITourData>();

        double mapScale = GlobalParam.getMapScale(zoom);

        int size = spotMap.size();
        
        for (int i = 0; i < size; i++) {
            GeoCoordinate coord = spotMap.valueAt(i);
            if (coord == null) {
                continue;

            }
            
            // Spot places are skipped when alike or below their min zoom, and are kept only inside
            // the visible bounds, where each also becomes a group candidate.
            if (coord.getTag() instanceof SpotPlace) {
                SpotPlace sp = (SpotPlace) coord.getTag();

                if (sp == null) {
                    continue;
                }
                if (sp.isAlike()) {
                    continue;
                }

                if (zoom < sp.getMinZoom()) {
                    continue;
                }
                sp.getTourDataType();

                LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());

                if (bounds.contains(latlng)) {
                    spotList.put(sp.getTourId(), coord);

                    groupList.add(sp);

                } else {
                    MyApp.saveLog("***景点不在屏幕范围内：" + sp.getTourName(), "amap.log");
                }

            }

            else if (coord.getTag() instanceof ITourData) {

                ITourData td2 = (ITourData) coord.getTag();

                if (td2 != null) {

                    tourDataList.add(td2);

                    LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());

                    // 是否缩放到一定层级才显示
                    boolean isHidden = true;

                    int typeTmp = td2.getTourType();
                    // Despite its name, isHidden true means the item is kept. With more than 20
                    // source entries, type 0 and type 2 sub objects below their min zoom are
                    // dropped, while type 1 is always kept.
                    if ((typeTmp == 0
                            || typeTmp == 1 
                            || typeTmp == 2) 
                            && td2 instanceof SubObject && spotMap.size() > 20) {

                        if (zoom >= td2.getMinZoom()) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                        if (typeTmp == 1) {
                            isHidden = true;
                        }
                    }

                    if (isHidden) {
                    	if (bounds.contains(latlng)) {
                    		spotList.put(td2.getTourId(), coord);
                            // Type 2 items become group candidates only after spotList already
                            // holds more than 20 entries.
                            if (td2.getTourType() == 2 && spotList.size()>20) {
                                groupList.add(td2);
                            }
                        }

                    }

                }
            }

        }
        
        
        
        MyApp.saveLog("getSpotListForCoordinate2 4", "zoom.txt");

        // Grouping radius is 1.4 × the map scale for this zoom, compared against compDist results.
        double dist_group = 1.4f * mapScale;


        int size1 = groupList.size();

        // With 20 or fewer visible spots, the first (20 − n) × 2 candidates are never grouped.
        // Example: 15 spots gives start 10, and 5 spots gives 30, so grouping happens only with
        // more candidates than that.
        int start = 0;
        if (spotList.size() > 20) {
            start = 0;
        } else {
            start = (20 - spotList.size()) * 2;
        }

        if (size1 > start) {

            SparseIntArray groupMap = new SparseIntArray();

            List<MarkerGroupObject> objectList = new ArrayList<MarkerGroupObject>();
            for (int i = start; i < size1; i++) {

                if (groupList == null || i >= groupList.size()) {
                    continue;
                }

                ITourData groupTd = (ITourData) groupList.get(i);
                if (groupTd == null) {
                    continue;
                }
                MarkerGroupObject mgo = null;
                // A groupMap value of 0 means not yet grouped. Later ungrouped candidates within
                // the radius are collected, but none are while spotList holds fewer than 25
                // entries.
                if (groupMap.get(groupTd.getTourId()) == 0) {

                    for (int j = size1 - 1; j > i; j--) {
                        ITourData innertd2 = (ITourData) groupList.get(j);
                        if (groupMap.get(innertd2.getTourId()) != 0) {
                            continue;
                        }
                        if (spotList.size() < 25) {
                            continue;
                        }
                        double dist = LocalLocationService.compDist(groupTd.getTourLat(), groupTd.getTourLng(),
                                                            innertd2.getTourLat(), innertd2.getTourLng());
                        if (dist < dist_group) {
                            if (mgo == null) {
                                mgo = new MarkerGroupObject();
                            }
                            mgo.getGroupList().add(innertd2);
                        }

                    }

                }
                if (mgo != null) {
                    // A group needs at least two neighbours, so three points in all. Example: A, B
                    // and C within the radius become one group marker, and all three are removed
                    // from spotList.
                    if (mgo.getGroupList().size() > 1) {

                        mgo.getGroupList().add(groupTd);
                        int ss = mgo.getGroupList().size();
                        for (int k = 0; k < ss; k++) {
                            ITourData gp = (ITourData) mgo.getGroupList().get(k);
                            if (gp != null) {
                                spotList.delete(gp.getTourId());
                                groupMap.put(gp.getTourId(), gp.getTourId());
                            }
                        }

                        objectList.add(mgo);
                    }
                }

            }
            // Each group gets an id and is tagged onto its centre coordinate, which is stored in
            // spotList under the group's id.
            for (int i = 0; i < objectList.size(); i++) {
                if (objectList.get(i) != null) {
                    GeoCoordinate gc = objectList.get(i).getCenterCoord();
                    if (gc != null) {
                    	
                        objectList.get(i).createId();
                        gc.setTag(objectList.get(i));
                        spotList.put(objectList.get(i).getTourId(), gc);

                    }

                }
            }

            objectList.clear();
            groupMap.clear();
        }

      
        groupList.clear();

        MyApp.saveLog("getSpotListForCoordinate2 5", "zoom.txt");
       
        return spotList;

    }

    /**
     * Creates a marker with a visible label for each tour and stores it under the tour id.
     * changeMarkerSatus only passes ids that have no entry yet.
     */
    public void drawMarker(List<ITourData> list) {
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {

            ITourData td = list.get(i);
            if (td != null) {
                GoogleMarkerObject mo = createMarkerObject(td.getGeoCoordinate());
                createMarkerLabel(mo); 
                if(mo.getMarkerLabel() != null){
                	 mo.getMarkerLabel().setVisible(true);
                }
               

                markerList.put(td.getTourId(), mo);

            }
        }
    }

    /**
     * Refreshes markers after a camera change. It computes the visible corners, gets the target
     * set, removes stale markers, restores the selection label, and draws the missing ones.
     */
    @Override
    public void changeMarkerSatus() {

        // Corners are read at twice the centre's screen position, or at least at screen size.
        // leftCoord holds the minimum and normalCoord the maximum of latitude and longitude.
        Point center = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        int width = Math.max(center.x * 2, DefinitionAdv.getScreenWidth());
        int heigth = Math.max(center.y * 2, DefinitionAdv.getScreenHeigth());

        RectF mapView = new RectF(0, 0, width, heigth);

        // location coordinates for the window
        LatLng lefttop = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng rightbottom = map.getProjection().fromScreenLocation(new Point(width, heigth));

        GeoCoordinate leftCoord = new GeoCoordinate(Math.min(lefttop.latitude, rightbottom.latitude),
                Math.min(lefttop.longitude, rightbottom.longitude));
        GeoCoordinate normalCoord = new GeoCoordinate(Math.max(lefttop.latitude,
                rightbottom.latitude), Math.max(lefttop.longitude, rightbottom.longitude));
        
        SparseArray<GeoCoordinate> spotLists = null;
        // Route apps (app type 1, scene type 13) draw the route line, update route parameters and
        // use the inherited getSpotList.
        if (GlobalParam.getCurrentAppType() == 1 
        		&& GlobalParam.getInstance().getAppMainSceneType() == 13) {

            changeMarkerStatus_routeApp();
            float zoom = map.getCameraPosition().zoom;
            setRouteAppParam(leftCoord, normalCoord, zoom);
            spotLists = getSpotList(zoom);

            MyApp.saveLog("changeMarkerSatus spotLists.size()=" + zoom
            		+" "+spotLists.size(), "changeMarkerSatus.log");
        } 
        else {
        	
        	MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()="
        			+ routeAppCoordList.size(), "changeMarkerSatus.log");
            // In the simulator, a loaded route line is drawn for other apps as well.
            if(routeAppCoordList.size() > 0 && GuideManager.getInstance().getIsSimulator() ){
        		MyApp.saveLog("changeMarkerStatus_routeApp called","changeMarkerStatus_routeApp.log");
            	changeMarkerStatus_routeApp();
            }
            // During route playback the target set is empty, so every ordinary marker is removed.
            if(isPlayRoute){
            	 spotLists = new SparseArray<GeoCoordinate>();
            }else{
	            MyApp.saveLog("changeMarkerSatus called and calling getSpotListForCoordinate2", "zoom.txt");
	            spotLists = getSpotListForCoordinate2(map.getCameraPosition().zoom, mapView,
	                    leftCoord, normalCoord);
            }
        }

       
        GlobalParam.recommendAppDescription = "";
        List<Integer> mapList = new ArrayList<Integer>();

        // Markers not in the target set, or belonging to route stops, are removed. Their keys are
        // collected first and deleted after the loop, because deleting during the index walk would
        // shift positions.
        int size = markerList.size();

        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = markerList.valueAt(i);
            if (mo == null) {
                continue;
            }
            if (mo.getObject() instanceof ITourData) {
                ITourData td = (ITourData) mo.getObject();
                if (td != null) {
                    GeoCoordinate coord = spotLists.get(td.getTourId());
                    GoogleMarkerObject tmp_mo = routeLineMarkerList.get(td.getTourId());
                    if (coord == null || tmp_mo != null) {
                         if(mo.getMarker() != null){
                        	 mo.getMarker().remove();
                        	 mo.setMarker(null);
                         }
                        
                        if (mo.getMarkerLabel() != null) {
                            mo.getMarkerLabel().remove();
                            mo.setMarkerLabel(null);
                        }
                        mapList.add(markerList.keyAt(i));
                    } else {
                        if (mo.getMarkerLabel() != null) {
                            mo.getMarkerLabel().setVisible(true);
                        }
                        

                    }
                }
            }

        }
        
        // 处理选中的点
        if (selectMarkerObject != null && selectMarkerObject.getObject() instanceof ITourData) {
            // The selected tour's ordinary marker is removed and its id taken out of the target
            // set, so only the highlight shows at that point.
            ITourData selectTd = (ITourData) selectMarkerObject.getObject();
            if (selectTd != null) {
                GoogleMarkerObject tmp = markerList.get(selectTd.getTourId());
                if (tmp != null) {
                    if (tmp.getMarker() != null) {
                        tmp.getMarker().remove();
                        tmp.setMarker(null);
                    }

                    if (tmp.getMarkerLabel() != null) {
                        tmp.getMarkerLabel().remove();
                        tmp.setMarkerLabel(null);
                    }
                    mapList.add(selectTd.getTourId());

                }

                if (spotLists.indexOfKey(selectTd.getTourId()) != -1) {
                    spotLists.remove(selectTd.getTourId());
                }

                LatLng latlng = selectMarkerObject.getLatlng();

                // The selection label is recreated if something removed it.
                if (latlng != null && selectMarkerLabel == null) {
                    String spotLabelFileName = selectMarkerObject.getSpotLabelPath();

                    if (spotLabelFileName != null && new File(spotLabelFileName).exists()) {
                        selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng)
                                .anchor(0.5f, 0.1f)
                                .visible(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(spotLabelFileName))));
                    }
                }
            }
        }
        
        
        for (int i = 0; i < mapList.size(); i++) {
            GoogleMarkerObject mo = markerList.get(mapList.get(i));
            if (mo != null) {
                clearMarkerObject(mo);
                markerList.remove(mapList.get(i));
            }
        }
        

        int size2 = spotLists.size();

        // 按类型分组待绘制的标注
        SparseArray<List<ITourData>> spotMap = new SparseArray<List<ITourData>>();
        // Target points without a marker or route stop are grouped by tour type.
        for (int i = 0; i < size2; i++) {
            GeoCoordinate coord = spotLists.valueAt(i);
            if (coord == null || coord.getTag() == null) {
                continue;
            }
            if (coord.getTag() instanceof ITourData) {
                ITourData td = (ITourData) coord.getTag();
                if (td == null) {
                    continue;
                }
                GoogleMarkerObject tmp = routeLineMarkerList.get(td.getTourId());
                GoogleMarkerObject tmp2 = markerList.get(td.getTourId());
                if (tmp2 == null && tmp == null) {

                    int type = td.getTourType();
                    List<ITourData> mList = spotMap.get(type);
                    if (mList == null) {
                        mList = new ArrayList<ITourData>();
                        mList.add(td);
                        spotMap.put(type, mList);
                    } else {
                        mList.add(td);
                    }
                }

            }
        }

        // Types are drawn in drawSortList order; types not listed there are not drawn.
        for (int i = 0; i < drawSortList.length; i++) {
            List<ITourData> mList = spotMap.get(drawSortList[i]);
            if (mList != null) {
                drawMarker(mList);
            }
        }

        spotLists.clear();
        MyApp.saveLog(" 刷新完成.. " + size2 + " zoom " + map.getCameraPosition().zoom, "amap.log");

        // Clearing the flag lets the next camera change schedule another refresh.
        changeMarkerLockSatus = false;

        if (mapAction != null) {
            mapAction.mapCameraChangeFinish(0, null, null);
        }
    }
    
    
	/**
	 * Route-app marker refresh draws the route-app line and nothing else.
	 */
	public void changeMarkerStatus_routeApp()
	{
    	drawRouteAppLine();
	}
	
	/**
	 * Removes the route-app line and its start and end markers, after which drawRouteAppLine can
	 * draw again.
	 */
	@Override
	public void clearRouteAppLine()
	{
		
		Log.e("test", "clearRouteAppLine");
	     if(polylineRouteAppLine != null)
	     {
	        	polylineRouteAppLine.remove();
	        	polylineRouteAppLine = null;
	     }
	     
	     if(markerRouteStart != null)
	     {
	    	 markerRouteStart.remove();
	    	 markerRouteStart = null;
	     }
	     
	     if(markerRouteEnd != null)
	     {
	    	 markerRouteEnd.remove();
	    	 markerRouteEnd = null;
	     }
	}
	   
    
    /**
     * Route-app line and its start and end markers, owned by drawRouteAppLine and
     * clearRouteAppLine.
     */
    Polyline polylineRouteAppLine = null;
    Marker markerRouteStart = null;
    Marker markerRouteEnd = null;
    
	/**
	 * Draws the route-app coordinates as a blue line with start and end markers.
	 */
	@Override
	public void drawRouteAppLine()
	{
		MyApp.saveLog("drawRouteAppLine called","drawRouteAppLine.log");
		// Drawn only once: while the line exists, later calls return at once.
		if(polylineRouteAppLine!= null)
		{
			return; // 路线已绘制
		} 
		
		if(routeAppCoordList == null)
		{
			return;
		}
		
		int cout = routeAppCoordList.size();
		
		PolylineOptions line = new PolylineOptions().width(ImageTools.dp2Px(8))
                .color(Color.BLUE);
		
		MyApp.saveLog("drawRouteAppLine called cout="+cout,"drawRouteAppLine.log");
		
		for (int i = 0; i < cout; i++)
		{
			GeoCoordinate coord = routeAppCoordList.get(i);
			if (coord == null)
			{
				continue;
			}
			
			MyApp.saveLog(i+" drawRouteAppLine called " + coord.getName(),"drawRouteAppLine.log");
			
			LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
			
			if(latlng != null)
			{
				MyApp.saveLog(i+" options.add(latlng "+latlng.latitude,"drawRouteAppLine.log");
				line.add(latlng);
				
				// Index 0 gets the start marker and the last index the end marker; a null
				// coordinate at either place gets none. A single-point list puts both on the same
				// point.
				if(i== 0)
				{
					Bitmap bp = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(),R.drawable.circle_start);
					if(markerRouteStart == null && bp != null)
					{
						 markerRouteStart = map.addMarker(new MarkerOptions()
				            .position(latlng)
				            .anchor(0.5f, 0.5f)
				            .icon(BitmapDescriptorFactory.fromBitmap(bp)));

					}
					else
					{
						markerRouteStart.setPosition(latlng);
					}
					
				}
				
				if(i==cout-1)
				{
					Bitmap bp = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(),R.drawable.circle_end);
					if(markerRouteEnd == null && bp != null)
					{
						 markerRouteEnd = map.addMarker(new MarkerOptions()
				            .position(latlng)
				            .anchor(0.5f, 0.5f)
				            .icon(BitmapDescriptorFactory.fromBitmap(bp)));

					}
					else
					{
						markerRouteEnd.setPosition(latlng);
					}
				}             
			}
		}

		MyApp.saveLog(" map.addPolyline(options) called ","drawRouteAppLine.log");
		polylineRouteAppLine = map.addPolyline(line);

	}

    /**
     * Acts only when both a selected object and a selection marker exist. It restores the point's
     * normal marker before removing the highlight.
     */
    @Override
    public void clearSelectMarker() {

        if (selectMarkerObject != null && selectMarker != null) {

            if (selectMarkerObject.getObject() instanceof ITourData) {
                ITourData selectTd = (ITourData) selectMarkerObject.getObject();
                if (selectTd != null) {
                    // 在推荐路线中显示selectMaker
                    GoogleMarkerObject itemRouteMarker = routeLineMarkerList.get(selectTd.getTourId());
                    // A route stop has its own marker and label shown again. Any other tour gets a
                    // new markerList entry with a hidden label.
                    if (itemRouteMarker != null) {
                        if (itemRouteMarker.getMarker() != null) {
                            Log.e("test", "清除选择标注，在推荐路线中找到：");
                            itemRouteMarker.getMarker().setVisible(true);
                        }
                        if (itemRouteMarker.getMarkerLabel() != null) {
                            itemRouteMarker.getMarkerLabel().setVisible(true);
                        }
                    } else {
                        GeoCoordinate coord = selectTd.getGeoCoordinate();
                        coord = selectTd.getGeoCoordinate();
                        if (coord != null) {
                            GoogleMarkerObject mo = createMarkerObject(coord);
                            createMarkerLabel(mo);
                            markerList.put(selectTd.getTourId(), mo);
                        }
                    }

                }
            }

            if (selectMarker != null) {
                selectMarker.remove();
                selectMarker = null;
            }
            
            
            
            // The circle is only hidden so initSelectMarkerPlay can reuse it.
            if (selectCircle != null) {
                selectCircle.setVisible(false);
            }

            if (selectMarkerLabel != null) {
                selectMarkerLabel.remove();
                selectMarkerLabel = null;
            }

            // Also removes any marker the selected object itself still holds.
            clearMarkerObject(selectMarkerObject);

            selectMarkerObject = null;

        }
    }

    /**
     * An entry in markerList is rebuilt from its tour data with a visible label. Otherwise, if the
     * id is the selection, the highlight is redrawn with the select icon.
     */
    @Override
    public void refreshMarkerIcon(int id) {
        GoogleMarkerObject mo = markerList.get(id);
        if (mo != null) {
            if (mo.getObject() instanceof ITourData) {
                ITourData td = (ITourData) mo.getObject();
                if (td != null) {
                    mo.clear();
                    GoogleMarkerObject Newmo = createMarkerObject(td.getGeoCoordinate());
                    if (Newmo != null) {
                        markerList.put(id, Newmo);
                    }

                    createMarkerLabel(Newmo);
                    if (Newmo.getMarkerLabel() != null) {
                        Newmo.getMarkerLabel().setVisible(true);
                    }

                }
            }
        } else if (selectMarkerObject != null && selectMarker != null) {
            if (selectMarkerObject.getObject() instanceof ITourData) {
                ITourData td = (ITourData) selectMarkerObject.getObject();
                if (td != null && td.getTourId() == id) {
                    selectMarkerObject.clear();
                    selectMarkerObject.setObject(td);
                    initSelectMarkerPlay(selectMarkerObject, 0);
                }
            }

        }
    }

    /**
     * Rebuilds and shows the label only when the label file now exists.
     */
    @Override
    public void refreshMarkerLabel(int id) {
        GoogleMarkerObject mo = markerList.get(id);
        if (mo != null) {

            String spotLabelPath = mo.getSpotLabelPath();
            Log.e("test", "@@@@刷新标签：新建");

            if (new File(spotLabelPath).exists()) {
                createMarkerLabel(mo);
                if (mo.getMarkerLabel() != null) {
                    mo.getMarkerLabel().setVisible(true);
                }
            }

        }
    }

    /**
     * Removes the marker and label from the map and nulls them; a null object or null members are
     * skipped.
     */
    public void clearMarkerObject(GoogleMarkerObject mo) {
        if(mo != null){
        	if(mo.getMarker() != null ){
        		 mo.getMarker().remove();
        		 mo.setMarker(null);
        	}
        
        	if(mo.getMarkerLabel() != null){
        		mo.getMarkerLabel().remove();
        		mo.setMarkerLabel(null);
        	}
        }
    }

    /**
     * Shows every markerList marker and label again, undoing hideNotRouteLineMarker.
     */
    public void resetMarkerList() {
        int size = markerList.size();
        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = markerList.valueAt(i);
            if(mo.getMarker() != null){
            	mo.getMarker().setVisible(true);
            }
           if(mo.getMarkerLabel() != null){
        	   mo.getMarkerLabel().setVisible(true);
           }
        	
        }
    }

    /**
     * Removes the route stop markers and empties routeLineMarkerList; the route polyline is left.
     */
    public void clearRouteMarkers() {
        int size = routeLineMarkerList.size();
        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = routeLineMarkerList.valueAt(i);
            clearMarkerObject(mo);

        }
        routeLineMarkerList.clear();
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * Removes the user marker, its circle and both red user lines.
     */
    @Override
    public void locationException() {
        MyApp.saveLog(MyApp.getTimeShort() + " locationException ... ", "Logzzy1.txt");

        if (myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }

        if (myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }

        setMyPolylineToNull();
        setMyTestPolylineToNull();

    }

    /**
     * Only an existing entry is rebuilt from the given data. The new entry has no label.
     */
    @Override
    public void reloadMarker(ITourData td) {
        if (td == null) {
            return;
        }
        GoogleMarkerObject mo = markerList.get(td.getTourId());
        if (mo != null) {
            clearMarkerObject(mo);
            markerList.remove(td.getTourId());
            GoogleMarkerObject tmp = createMarkerObject(td.getGeoCoordinate());
            if (tmp != null) {
                markerList.put(td.getTourId(), tmp);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {

    }

    /**
     * Stopping audio clears the selection. The tourId overload below does the same, whatever the
     * id.
     */
    @Override
    public void audioStop() {
        clearSelectMarker();
    }
    
    @Override
    public void audioStop(int tourId) {
        clearSelectMarker();
    }

    public void addMapTracePoint(Object obj) {
        addMapTracePoint(obj, true);
    }

    /**
     * Appends to the newest trace line, creating the first one if none exists. When the line
     * rejects the point, a new line starts with it; only that last line is drawn, and only with
     * isMakeLine.
     */
    public void addMapTracePoint(Object obj, boolean isMakeLine) {
        IMapTraceLine ml = null;
        int i = mapTraceLineList.size();
        if (i < 1) {
            ml = new GoogleTraceLine();
            ml.init(map);
            mapTraceLineList.add(ml);
        } else {
            ml = mapTraceLineList.get(i - 1);
        }
        if (!ml.addTracePoint(obj)) {
            ml = new GoogleTraceLine();
            ml.init(map);
            ml.addTracePoint(obj);
            mapTraceLineList.add(ml);
        }

        if (isMakeLine) {
            ml.draw();
        }
    }

    @Override
    public void addTracePointObjectWithApp(TracePoint tp) {
        if (tp != null) {
            // A point without actions only extends the trace line.
            if (tp.actionList.size() < 1) {
                addMapTracePoint(tp);
            } else {
                TraceAction ta = tp.actionList.get(tp.actionList.size() - 1);
                // Only the newest action is handled. An existing foot marker just gets the new
                // object, and the trace point is not added again.
                GoogleMarkerObject mo = footMarkerList.get(ta.getTimeStamp());
                if (mo != null) {
                    mo.setObject(ta);
                } else {
                    // A new action gets a marker at its converted position, its coordinate
                    // recomputed on the trace line, and its point added.
                    GeoCoordinate coord = GeoCoordinate.autoConvertCoord(ta.getLat(), ta.getLng());
                    coord.setTag(ta);
                    addTraceMarker(coord);
                    if (mLine != null) {
                        mLine.recompActionCoord(ta);
                    }
                    addMapTracePoint(tp);
                }
            }

        }
    }


    @Override
    public void changeTracePoint(String znode) {

    }

    /**
     * Highlights the spot now being played, with the play icon, and moves the camera to it or to
     * the user.
     */
    @Override
    public void autoPlayChange(int id) {

        if (bStarted) {
            return;
        }
        bStarted = true;
        clearSelectMarker();
        ITourData td = TourDataTool.getTourDataCacheForId(id);

        if (td != null) {
            // Any ordinary marker of this id is replaced, and its route stop marker hidden, so
            // only the play highlight shows there.
            GoogleMarkerObject itemMarker = markerList.get(id);
            if (itemMarker != null) {
                clearMarkerObject(itemMarker);
                markerList.remove(id);
            }
            GoogleMarkerObject itemRouteMarker = routeLineMarkerList.get(id);

            if (itemRouteMarker != null) {
                if (itemRouteMarker.getMarker() != null) {
                    itemRouteMarker.getMarker().setVisible(false);
                }
                if (itemRouteMarker.getMarkerLabel() != null) {
                    itemRouteMarker.getMarkerLabel().setVisible(false);
                }
            }
            GeoCoordinate coord = td.getGeoCoordinate();

            // In play mode 0, or for type 1 tours, the camera centres on the spot at the current
            // zoom.
            if (TtsService.getInstance().getPlayMode() == 0 || td.getTourType() == 1) {
                GoogleMarkerObject mo = createMarkerObject(coord);
                if (mo != null) {
                    initSelectMarkerPlay(mo, 1);
                    markerList.put(id, mo);
                    CameraPosition cp = new CameraPosition.Builder().target(new LatLng(
                            coord.getLatitude(), coord.getLongitude()))
                            .zoom(map.getCameraPosition().zoom).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
                }

            } else {
                // 是自动播放时，定位到自身位置
                GoogleMarkerObject mo = createMarkerObject(coord);
                if (mo != null) {
                    initSelectMarkerPlay(mo, 1);
                    markerList.put(id, mo);
                    // Otherwise the camera centres on the user's rough position. The zoom is
                    // adjusted only when neither coordinate is within 0.01 of zero.
                    double zoom = map.getCameraPosition().zoom;

                    double curLocationLat = GlobalParam.getInstance().getLocationRough().getLatitude();
                    double curLocationLng = GlobalParam.getInstance().getLocationRough().getLongitude();

                    if (!(Math.abs(curLocationLat) < 0.01) && !(Math.abs(curLocationLng) < 0.01)) {

                        MyApp.saveLog("autoPlayChange td.getTourName()=" + td.getTourName(),
                                "GaodeMapLayout.log");
                        MyApp.saveLog("autoPlayChange zoom=" + zoom, "GaodeMapLayout.log");
                        double x = td.getTourLat();
                        double y = td.getTourLng();

                
                        // dX is the east–west and dY the north–south distance between spot and
                        // user, both measured along the spot's own latitude or longitude.
                        double dX = LocalLocationService.getDistance(x, y, x, curLocationLng);
                        double dY = LocalLocationService.getDistance(x, y, curLocationLat, y);

                        MyApp.saveLog("autoPlayChange dX=" + dX + " dY=" + dY, "GaodeMapLayout.log");

                        double[] mapScreenSize = MapUtil.getScreenSize_realworld_google(map);
                        double w = mapScreenSize[0];
                        double h = mapScreenSize[1];
                        if (w != 0 && h != 0 && dX != 0 && dY != 0) {
                            double dBase = 0;
                            // The tighter screen side sets the scale. Example: w = 2000, h = 3500,
                            // dX = 1000, dY = 600 gives 1.75 > 0.6, so the width is used.
                            if (h / w > dY / dX) {
                                dBase = w;

                            } else {
                                dBase = h;
                                dX = dY;

                            }
                            double dScreenHalf = (dBase / 2) * 0.5;

                            // Zoom changes by log2(quarter screen ÷ distance). In the example, 500
                            // ÷ 1000 gives −1 level, so the spot lands a quarter screen-width from
                            // the centre.
                            zoom = zoom + Math.log(dScreenHalf / dX) / Math.log(2);

                            MyApp.saveLog("autoPlayChange dScreenHalf=" + dScreenHalf + " dDistance=" + dX
                                    + " zoom=" + zoom, "GaodeMapLayout.log");
                        }
                    }
                    GeoCoordinate locationCoord = GeoCoordinate.autoConvertCoord(curLocationLat,
                            curLocationLng);
                    LatLng latlng = new LatLng(locationCoord.getLatitude(), locationCoord.getLongitude());
                    CameraPosition cp = new CameraPosition.Builder().target(latlng)
                            .zoom((float) zoom).build();

                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
                }

            }

        }
        // Cleared at the end, so only calls made while this one is still running are refused.
        bStarted = false;
    }

    /**
     * Reports the camera target to mapAction, and does nothing without one.
     */
    @Override
    public void getMapCenter() {
        if (mapAction != null) {
            LatLng latlng = map.getCameraPosition().target;
            if (latlng != null) {
                mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
            }
        }
    }

    /**
     * Saves the current zoom and centre through saveMapParam, but only when mapAction exists.
     */
    @Override
    public void getLastMapParam() {

        if (mapAction != null) {
            LatLng latlng = map.getCameraPosition().target;
            if (latlng != null) {
                saveMapParam(map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
            }
        }
    }

    /**
     * Moves the animation marker to coord, with an icon facing its direction of travel. Nothing
     * happens without a coordinate or an animation marker.
     */
    @Override
    public void mapLineChangePoint(GeoCoordinate coord) {
        
        if(coord == null)   return;
        if (mapLineMarker == null) {
            return;
        }

        if (lastInfoWindowMarker != null) {
            lastInfoWindowMarker.hideInfoWindow();
        }

        LatLng curPosition = new LatLng(coord.getLatitude(), coord.getLongitude());
        LatLng lastMaker = mapLineMarker.getPosition();

        double angle = MyApp.azimuthAngle(lastMaker.latitude, lastMaker.longitude,
                curPosition.latitude, curPosition.longitude);

        String userPicName = "map_start";
        // Headings from 90 to 270 inclusive use map_start1 and others use map_start. Example: 180
        // gives map_start1 and 45 gives map_start.
        if (angle >= 90 && angle <= 270) {
            userPicName = "map_start1";
        }
        String startPhoto = DefinitionAdv.getResourcefolder() + File.separator + "poi_img"
                + File.separator + userPicName;
        createMapLineMarker(startPhoto, curPosition);
    }

    /**
     * Replaces the animation marker, using a default marker when the icon file is missing.
     */
    public void createMapLineMarker(String resPath, LatLng latlng) {
        if (mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }

        if (resPath != null && new File(resPath).exists()) {
            mapLineMarker = map.addMarker(new MarkerOptions().position(latlng)
                    .anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(resPath))));
        } else {
            mapLineMarker = map.addMarker(new MarkerOptions().position(latlng));
        }
        // mMapLineAnim must always hold the current marker, because changeMyLocationCamera and
        // clearMapLineAnim read it there.
        mMapLineAnim.setMarker(mapLineMarker);
    }

    /**
     * Starts one animation segment from the marker's current position to coord.
     */
    @Override
    public void mapLineAnimStart(GeoCoordinate coord) {

        if (coord == null) {
            return;
        }
        if (mapLineMarker == null) {
            return;
        }

        if (lastInfoWindowMarker != null) {
            lastInfoWindowMarker.hideInfoWindow();
        }

        // A segment lasts 3500 ms toward tour data and 200 ms otherwise.
        if (coord.getTag() instanceof ITourData) {
            duration = 3500;
        } else {
            duration = 200;

        }

        // Resetting the play id lets the next spot trigger playback again.
        currentPlayId = -1;

        currentPlayPath = "";

        LatLng curPosition = new LatLng(coord.getLatitude(), coord.getLongitude());
        LatLng lastMaker = mapLineMarker.getPosition();

        // 方向
        double angle = MyApp.azimuthAngle(lastMaker.latitude, lastMaker.longitude,
                curPosition.latitude, curPosition.longitude);

        String userPicName = "map_start";
        if (angle >= 90 && angle <= 270) {
            userPicName = "map_start1";
        }

        String startPhoto = DefinitionAdv.getResourcefolder() + File.separator + "poi_img"
                + File.separator + userPicName;
        // The directional icon is placed at the old position, and animateTo then moves it.
        createMapLineMarker(startPhoto, lastMaker);
        // 渐变
        animateTo(lastMaker, curPosition);
    }

    /**
     * Segment duration in ms used by animateStep; it holds 100 until mapLineAnimStart sets it.
     */
    double duration = 100;
    // 渐变
    public void animateTo(LatLng start, LatLng end) {

        if (start == null || end == null) {
            return;
        }
        // Records the segment ends. playDist is a quarter of the segment length and is used as the
        // playback trigger distance.
        newPosition = end;

        AT_startPosition_lat = start.latitude;
        AT_startPosition_lng = start.longitude;
        newPosition_lat = end.latitude;
        newPosition_lng = end.longitude;

        playDist = LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng) / 4;

        // Crossing the ±180 meridian: a longitude gap over 180 shifts the end by 360. Example: 179
        // to −179 becomes 179 to 181, a 2° path instead of 358°.
        if (Math.abs(newPosition_lng - AT_startPosition_lng) > 180) {
            if (newPosition_lng > AT_startPosition_lng) {
                newPosition_lng -= 360;
            } else {
                newPosition_lng += 360;
            }
        }
        // The start time drives interpolation, and the first step runs after 50 ms.
        currentTimer = new Date().getTime();
        handler.postDelayed(mUpdateSeekBar, 50);
    }

    /**
     * Segment endpoints and trigger distance shared between animateTo and animateStep.
     */
    double AT_startPosition_lat = 0;
    double AT_startPosition_lng = 0;

    double newPosition_lat = 0;
    double newPosition_lng = 0;

    double playDist = 10;

    /**
     * Exact end position applied once the segment's time is up.
     */
    LatLng newPosition = null;
    long currentTimer = 0;

    /**
     * Runs one step only while the animation is not stopped. Steps are rescheduled only from
     * animateStep, so stopping ends the loop.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {

            if (!mMapLineAnim.isStop()) {
                updateAnim();
            }

        }
    };

    protected void updateAnim() {
        animateStep(currentTimer);
    }

    /**
     * Moves the marker by linear interpolation over duration, then either reschedules itself or
     * finishes the segment.
     */
    public void animateStep(long startTime) {

        long elapsedTime = new Date().getTime() - startTime;
        // Example: duration 200 and 50 ms elapsed give t = 0.25, so latitude 10 → 10.4 is drawn at
        // 10.1.
        double t = elapsedTime / duration;
        if (t < 1.0) {
            double lat = AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * t;
            double lng = AT_startPosition_lng + (newPosition_lng - AT_startPosition_lng) * t;

            LatLng currentLatLng = new LatLng(lat, lng);
            mapLineMarker.setPosition(currentLatLng);

            // The camera follows at the current zoom whenever the marker leaves the visible
            // region.
            if (!map.getProjection().getVisibleRegion().latLngBounds.contains(currentLatLng)) {
                moveLatLng(currentLatLng, false);
            }
            GeoCoordinate curCoord = mMapLineAnim.getCoord();
            // When heading to a tour target, playback starts within playDist of the end;
            // currentPlayId stops the same spot from starting twice.
            if (mMapLineAnim.isTarget() && curCoord != null && curCoord.getTag() instanceof ITourData) {
                ITourData td  = (ITourData) curCoord.getTag();
               
                double dist = LocalLocationService.getDistance(lat, lng, newPosition_lat,
                        newPosition_lng);
                        
                if (td != null) {
                    Log.e("test","dist " + dist + "  td.getTourRadius() " + td.getTourRadius()
                            + " currentPlayId " + currentPlayId);

                    if (dist <= playDist && currentPlayId != td.getTourId()) {
                        Log.e("test", " 进入播报范围:" + td.getTourId());
                         startSpotPlay(td);
                       
                    }
                }
            }
            // Next step in 50 ms.
            handler.postDelayed(mUpdateSeekBar, 50);
        } else {
            // Snaps to the exact end, then asks mMapLineAnim for the next segment or handles
            // arrival.
            mapLineMarker.setPosition(newPosition);
            autoAnimateFinish();
        }
    }

    /**
     * Between start and stop indices mMapLineAnim computes the next point. At the stop index,
     * arrival is reported and any trace action there is shown.
     */
    public void autoAnimateFinish() {
        int currentStart = mMapLineAnim.getStartIndex();
        int currentStop = mMapLineAnim.getStopIndex();
        int spotIndex = mMapLineAnim.getSpotIndex();

        if (currentStart != currentStop) {
            mMapLineAnim.autoCompNextPoint();
        } else {
            if (mapAction != null) {
                mapAction.footAnimEvent(2);
            }
            // The spot index moves past the reached stop.
            spotIndex = currentStop + 1;
            mMapLineAnim.setSpotIndex(spotIndex);

            GeoCoordinate coord = mMapLineAnim.getCoord(currentStop);
            if (coord != null) {
                if (coord.getTag() instanceof TraceAction) {
                    if (lastInfoWindowMarker != null) {
                        lastInfoWindowMarker.hideInfoWindow();
                    }
                    TraceAction action = (TraceAction) coord.getTag();
                    if (action != null) {
                        GoogleMarkerObject mo = footMarkerList.get(action.getTimeStamp());
                        if (mo != null) {
                            // Non-audio actions show the marker's info window; its title is set to
                            // the timestamp that getInfoWindow parses.
                            if (action.getType() != 1) {
                                currentPlayId = action.getTimeStamp();

                                mo.getMarker().setTitle("" + action.getTimeStamp());
                                mo.getMarker().showInfoWindow();
                                // delayedRun is called 5 s after the window opens.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        delayedRun();
                                    }
                                }, 5 * 1000);

                            } else {
                                // Audio actions (type 1) play the timestamp's .amr file from the
                                // trace line folder.
                                if (mLine != null) {
                                    String path = DefinitionAdv.getTraceLineFolder(mLine)
                                            + action.getTimeStamp() + ".amr";

                                    currentPlayId = action.getTimeStamp();
                                    currentPlayPath = path;

                                    TourWebAppInterface.footAudioPlay("" + action.getTimeStamp(),
                                            mLine, true);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Hides markerList tour markers whose route number is below 1. Those made through
     * createMarkerObject(coord) have 0, so all of them are hidden; resetMarkerList shows them
     * again.
     */
    @Override
    public void hideNotRouteLineMarker() {
        int size = markerList.size();
        for (int i = 0; i < size; i++) {
            GoogleMarkerObject mo = markerList.valueAt(i);
            if (mo == null) {
                continue;
            }
            if (mo.getObject() instanceof ITourData) {
                if (mo.getRouteNum() < 1) {
                    if (mo.getMarker() != null) {
                        mo.getMarker().setVisible(false);
                    }
                    if (mo.getMarkerLabel() != null) {
                        mo.getMarkerLabel().setVisible(false);
                    }
                }
            }
        }
    }

}
