/*
 * Draws and maintains the tour guide's map layer on an AMap instance. This includes spot markers,
 * route and footprint markers, a highlighted selection, the user's location marker, and route and
 * trace polylines. Three registries hold the drawn markers: markerList is keyed by tour id,
 * footMarkerList by trace action timestamp, and routeLineMarkerList by route spot id. Each camera
 * move that finishes posts changeMarkerSatus, which asks getSpotListForCoordinate2 which spots fit
 * the zoom and visible bounds, then removes or adds markers to match. Two handler loops move
 * markers over time: mUpdateSeekBar steps the line-animation marker every 50 ms, and moveSimulator
 * steps the simulated location marker every 200 ms. The constructor calls init, which loads the
 * trace line, routes and selection, then posts the rest of the map setup one second later.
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.HotSpot;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.MarkerGroupObject;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.download.FileUtil;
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
import com.alnora.yndl.service.TourWebAppInterface;
import com.alnora.yndl.service.onsiteObject;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.trace.TracePoint;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.util.GuideManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One object serves as the touch, marker-click, info-window, camera and click listener for the
 * wrapped AMap, so all map events arrive here and are forwarded to mapAction where the UI must
 * react.
 */
public class GaodeMapLayout extends AbstractMapLayout implements AMap.OnMapTouchListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener
        ,AMap.OnInfoWindowClickListener,AMap.OnMapClickListener, AMap.OnMapLongClickListener {
    static final int maxGroupPoints = 50;
    Marker tmp1;
    Marker tmp2;
    /**
     * Every overlay add, removal and camera animation in this class goes through this instance.
     */
    AMap map = null;
    /**
     * Marker for the user's position; initLatlng creates or moves it, initLatlng_simulator swaps
     * its icon by travel mode, setMyAngle rotates it, and changeMarkerSatus raises it above all
     * other markers.
     */
    private Marker myMarker = null;
    private Circle myCircle = null;

    /**
     * Separate marker drawn on top of the selected or playing spot while that spot's own marker
     * and label are hidden; only one exists at a time.
     */
    private Marker selectMarker = null;
    /**
     * Label image for the selected spot, anchored so it hangs below the point; changeMarkerSatus
     * recreates it if it is missing.
     */
    private Marker selectMarkerLabel = null;
    /**
     * GaodeMarkerObject that the current selection was built from; onMarkerClick reads its object
     * when the selection marker itself is tapped.
     */
    private GaodeMarkerObject selectMarkerObject = null;
    /**
     * Circle sized to the selected spot's tour radius; clearSelectMarker only hides it, and later
     * selections re-show, resize and re-center the same circle.
     */
    private Circle selectCircle = null;
    /**
     * Polyline of the recommended route drawn by drawRouteLine; it is replaced on each redraw and
     * removed by clearRouteLine, resetMarkerRouteNum and clear.
     */
    private Polyline routeLine = null;

    /**
     * Ordinary spot markers keyed by tour id (group markers by their group id); changeMarkerSatus
     * prunes and refills it after every camera move.
     */
    SparseArray<GaodeMarkerObject> markerList = new SparseArray<>();

    /**
     * Footprint markers keyed by TraceAction timestamp; getInfoWindow parses a marker title back
     * into this key to find the action to show.
     */
    LongSparseArray<GaodeMarkerObject> footMarkerList = new LongSparseArray<>();

    /**
     * Recommended-route spot markers keyed by spot id; changeMarkerSatus leaves these out of
     * markerList so a spot is never drawn twice.
     */
    SparseArray<GaodeMarkerObject> routeLineMarkerList = new SparseArray<>();

    /**
     * Marker moved along the line during the line animation; createMapLineMarker replaces it and
     * hands the new marker to mMapLineAnim, so the animation always moves the current one.
     */
    private Marker mapLineMarker = null;
    /**
     * Small circle created with the line-animation marker and passed to mMapLineAnim through
     * setMarkerCircle.
     */
    private Circle mapLineCircle = null;
    private Marker mapLineStopMarker = null;

    /**
     * Dotted red segment that joins the last trace point to the current location; initLatlng draws
     * it only when the two are less than 300 apart by compDist.
     */
    private Polyline myPolyline = null;
    /**
     * Dotted red line through the recent tail points from TracePointFilter; it is drawn instead of
     * myPolyline whenever that link segment cannot be drawn.
     */
    private Polyline myTestPolyline = null;

    /**
     * The marker whose info window was built last, kept so that clicks and animation steps can
     * hide that window before anything else happens.
     */
    private Marker lastInfoWindowMarker = null;
    /**
     * Cached options for the animated sign_play icon; the frame bitmaps are decoded once, and
     * later calls only move the position.
     */
    private MarkerOptions markerOptionsForSign_play = null;
    /**
     * Set once location data exists but no marker has been drawn yet; from then on
     * changeMyLocationCamera returns quietly instead of showing the no-location toast again.
     */
    private boolean bSkip = false;
    /**
     * Listeners are registered before init, so the markers init draws and the setup it schedules
     * already work against a fully wired map; init runs whether or not map is null.
     */
    public GaodeMapLayout(AMap map, IMapAction mapAction){
        this.map = map;
        if(map != null) {
            map.setOnMarkerClickListener(this);
            map.setOnMapTouchListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setInfoWindowAdapter(this);
            map.setOnMapClickListener(this);
            map.setOnMapLongClickListener(this);
            map.setOnMapLoadedListener(this);
            map.setOnCameraChangeListener(this);
        }
        init(mapAction);
    }


    @Override
    public void clear() {
        // The animation is stopped first, because mUpdateSeekBar only reposts itself while
        // mMapLineAnim is not stopped and would otherwise keep moving a marker that is about to be
        // removed.
        super.clear();
        if(mMapLineAnim != null)
            mMapLineAnim.setStop(true);
        // Each registry is emptied the same way: clearMarkerObject removes the marker and its
        // label from the map, then the array is cleared so no stale entry survives.
        int cout = footMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = footMarkerList.valueAt(i);
            clearMarkerObject(gmo);

        }
        footMarkerList.clear();

        cout = routeLineMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);
            clearMarkerObject(gmo);

        }
        routeLineMarkerList.clear();

        cout = markerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = markerList.valueAt(i);
            clearMarkerObject(gmo);

        }
        markerList.clear();
        // Each single overlay is removed from the map and its field set to null, so the next draw
        // call creates a fresh one instead of updating a removed object.
        if(routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if(selectCircle != null) {
            selectCircle.remove();
            selectCircle = null;
        }
        if(myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }

        setMyMarkerToNull("clear()");

        if(mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }
        if(mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }
        if(mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }
        // The location link lines, the trace polylines and the route-app line each have their own
        // helpers, because other methods also clear them one at a time.
        setMyPolylineToNull();

        setMyTestPolylineToNull();

        allTraceLineClear();

        clearRouteAppLine();

    }

    /**
     * Removes and forgets the tail polyline so drawMyTestPolyline can draw it again from scratch.
     */
    private void setMyTestPolylineToNull() {
        if(myTestPolyline != null) {
            myTestPolyline.remove();
            myTestPolyline = null;
        }
    }

    /**
     * Removing and nulling lets initLatlng draw a new link segment on every location fix.
     */
    private void setMyPolylineToNull() {
        if(myPolyline != null) {
            myPolyline.remove();
            myPolyline = null;
        }
    }

    /**
     * Removes the location marker; because the field becomes null, the next initLatlng creates a
     * new marker instead of moving the old one.
     */
    private void setMyMarkerToNull(String strFrom) {

        if(myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }
    }

    /**
     * No custom contents are supplied; the only custom window view comes from getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Only footprint markers get a window: autoAnimateFinish sets their title to the action
     * timestamp. Here that title is parsed back to look up footMarkerList, and a null return means
     * no window.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        View tmpView = null;
        lastInfoWindowMarker = marker;
        long timeStamp = -1;
        String title = marker.getTitle();
        // Long.valueOf throws on a null or non-numeric title; the catch leaves timeStamp at -1, so
        // such markers get no window.
        try {
            timeStamp = Long.valueOf(marker.getTitle());
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        if (timeStamp == -1)
            return tmpView;
        GaodeMarkerObject gmo = footMarkerList.get(timeStamp);
        if (gmo == null)
            return tmpView;
        TraceAction ta = (TraceAction) gmo.getObject();
        // mapAction is cast to the Activity that supplies the layout inflater for the window
        // views.
        Activity activity = (Activity) mapAction;
        if (ta == null || activity == null)
            return tmpView;
        // Action type 0 shows an image, type 1 shows nothing here because autoAnimateFinish plays
        // its audio instead, and any other type shows the action's text note.
        switch (ta.getType()) {
            case 0:
                if (mLine == null)
                    return tmpView;
                int iWidth = DefinitionAdv.getScreenWidth();

                // The local image path is the foot folder plus the trace line's md5 folder plus
                // the timestamp title with a .jpg suffix.
                String strTmp = DefinitionAdv.getFootfolder() + mLine.getTraceLineMd5() + File.separator + title + ".jpg";
                File file = new File(strTmp);
                // When the image is cached on disk its own proportions choose the layout:
                // landscape images use view_marker_img, the rest use view_marker_img2. A missing
                // or recycled bitmap leaves the view null, so no window appears.
                if(file.exists()) {
                    Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(strTmp);
                    if(bitmap != null && !bitmap.isRecycled()) {
                        if(bitmap.getWidth() > bitmap.getHeight() )
                            tmpView = activity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
                        else
                            tmpView = activity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
                        RoundedImageView iv_icon = (RoundedImageView) tmpView.findViewById(R.id.iv_icon);
                        iv_icon.setImageBitmap(bitmap);
                    }

                } else {

                    // Without a local file, the layout is chosen from the sizes stored on the
                    // action, and the image is fetched from the share URL into the
                    // RoundedImageView with a placeholder.
                    int defImgResource = R.drawable.def_load;
                    if (ta.getImageWidth() > ta.getImageHeight())
                        tmpView = activity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
                    else
                        tmpView = activity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);

                    RoundedImageView iv_icon = (RoundedImageView) tmpView.findViewById(R.id.iv_icon);
                    // Width -1 or height -1 means the size is unknown and the view keeps its
                    // default size. Otherwise the width is the screen width, and the height is 1.2
                    // times that for portrait or scaled by aspect: a screen 1080 wide and a
                    // 400x300 image give a height of 1080*300/400 = 810.
                    if (ta.getImageWidth() != -1 && ta.getImageHeight() != -1) {
                        iv_icon.setImageWidth(iWidth);
                        if (ta.getImageHeight() > ta.getImageWidth())
                            iv_icon.setImageHeight((int) ((double) iWidth * (1.2)));
                        else
                            iv_icon.setImageHeight(iWidth * ta.getImageHeight() / ta.getImageWidth());
                    }
                    // Portrait images use the def_load2 placeholder so the placeholder's shape
                    // matches the final image.
                    if (ta.getImageWidth() < ta.getImageHeight())
                        defImgResource = R.drawable.def_load2;

                    String markerImagePath = ta.getActionImagePath(mLine.getTraceLineMd5());
                    // The remote URL is built from the share base, the md5 folder and the
                    // timestamp, matching the local file name.
                    String url = NetWorkTools.getShareUrl() + mLine.getTraceLineMd5() + "/" + ta.getTimeStamp() + ".jpg";
                    iv_icon.setUrl(url, markerImagePath, defImgResource);

                }
                break;
            case 1:
                break;
            default:
                tmpView = activity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
                TextView textView = (TextView) tmpView.findViewById(R.id.tv_infowindowother);
                textView.setText(ta.getActionNote());
                break;
        }
        return tmpView;
    }

    /** 初始化地图 */
    private void ansyInitMap(){

        int initMapType = 100;
        if(mapAction != null) {
            initMapType = mapAction.getInitMapType();
        }
        Log.e("GMap","onMapLoaded " + initMapType);
        initMap(initMapType);
        if(mapAction != null) {
            mapAction.footAnimEvent(1999);
        }
    }

    /**
     * Setup does not wait for this callback; init posts ansyInitMap after a fixed one-second delay
     * instead.
     */
    @Override
    public void onMapLoaded() {

    }

    /**
     * Nothing happens during camera movement; markers are refreshed only once the movement ends,
     * in onCameraChangeFinish.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Hides any open info window, restarts the idle timer, and centers the tapped marker at the
     * current zoom over one second. It then finds what was tapped, in a fixed order: the selection
     * marker or its label, a marker carrying an ITourData, then route markers. Every path returns
     * true.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(lastInfoWindowMarker != null)
            lastInfoWindowMarker.hideInfoWindow();
        Log.e("GMap","onMarkerClick ..");
        resetMapTimer();
        if(marker == null){
            MyApp.saveLog("onMarkerClick marker == null", "UncaughtExceptionHandler.txt");
        } else {
            CameraPosition position = new CameraPosition.Builder().target(marker.getPosition()).zoom(map.getCameraPosition().zoom).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000, null);
        }
        // Tapping the selection marker or its label reports the selected object again.
        // selectMarkerObject is set in the same call that creates selectMarker, so it exists
        // whenever selectMarker does.
        if(selectMarker != null && (selectMarker.equals(marker) || (selectMarkerLabel != null && selectMarkerLabel.equals(marker)))){
            if(selectMarkerObject.getObject() != null) {
                if(mapAction != null) {
                    Object markerTag = selectMarkerObject.getObject();
                    mapAction.markerClick(markerTag);
                }
            }
            return true;
        }

        // A marker whose own object is an ITourData is passed straight to mapAction.
        Object tag = marker.getObject();
        if(tag instanceof ITourData) {
            ITourData td = (ITourData) tag;
            if(mapAction != null) {
                mapAction.markerClick(tag);
            }
            return true;
        }

        Log.e("GMap","onMarkerClick markerList 中未找到...");
        // Route markers are matched by marker or label identity, because the registry is keyed by
        // spot id and not by marker.
        int cout = routeLineMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);
            if(gmo != null) {
                if (marker.equals(gmo.getMarker()) || (gmo.getMarkerLabel() != null && marker.equals(gmo.getMarkerLabel()))) {
                    if (gmo.getObject() != null) {
                       // A group marker reports null, since it stands for several spots rather
                       // than one.
                       if (gmo.getObject() instanceof MarkerGroupObject) {
                            if (mapAction != null) {
                                mapAction.markerClick(null);
                            }
                            return true;
                        } else {
                            Object tagObject = gmo.getObject();
                            // A single route spot is highlighted first, so the selection already
                            // shows when mapAction reacts to the click.
                            initPointCircle(gmo);
                            if (mapAction != null) {
                                mapAction.markerClick(tagObject);
                            }
                            return true;
                        }

                    }
                }
            }

        }
        return true;
    }

    // 显示选中或播放中的景点标注，flag 为 0 时使用选中图标
    private void initSelectMarkerPlay(GaodeMarkerObject gmo, int flag){
        // A null object is ignored. The spot's own marker and label are hidden rather than
        // removed, so clearSelectMarker and changeMarkerSatus can restore or remove them later.
        if(gmo == null)
            return ;
        MyApp.saveLog("initSelectMarkerPlay= " + flag, "refreshMarkerIcon.log");
        if(gmo.getMarker() != null) {
            gmo.getMarker().setVisible(false);
        }
        if(gmo.getMarkerLabel() != null) {
            gmo.getMarkerLabel().setVisible(false);
        }
        // The play icon is the default, and flag 0 switches to the select icon; autoPlayChange
        // passes 1 while a spot is being read aloud.
        String markerIcon = gmo.getPlayIconPath();
        MyApp.saveLog("getPlayIconPath= " + markerIcon, "refreshMarkerIcon.log");
        if(flag == 0) {
            markerIcon = gmo.getSelectIconPath();

            MyApp.saveLog("getSelectIconPath= " + markerIcon, "refreshMarkerIcon.log");
        }

        // The previous selection marker is removed first, so exactly one selection marker is on
        // the map.
        if(selectMarker != null) {
            selectMarker.remove();
            selectMarker = null;
        }
        MyApp.saveLog("getSelectIconPath= " + markerIcon, "refreshMarkerIcon.log");
        LatLng latlng = gmo.getLatlng();
        String strName = gmo.getSpotName();
        if(latlng != null) {
            MyApp.saveLog("latlng != null ", "refreshMarkerIcon.log");
            // The icon file must exist on disk; otherwise a default marker is placed at the spot.
            if (markerIcon != null && new File(markerIcon).exists()) {
                MyApp.saveLog("1 latlng != null ", "refreshMarkerIcon.log");
                // Icons whose path ends in sign_play use frames sign_play0 to sign_play9 from the
                // poi_img folder, and missing indexes are skipped. The options are built once and
                // cached, so later selections only change the position.
                if (markerIcon.toLowerCase().endsWith("sign_play")) {
                    //1.获得动画图片
                    String strTmp = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "sign_play";
                    MyApp.saveLog("markerIconTmp= " + strTmp, "refreshMarkerIcon.log");

                    if(markerOptionsForSign_play == null) {
                        ArrayList<BitmapDescriptor> markerList = new ArrayList<>();
                        for(int i = 0; i < 10; i++) {
                            String strTmp2 = strTmp + i;
                            if(FileUtil.fileExist(strTmp2)) {
                                Bitmap bitmap = ImageTools.makeScaledBitmap(strTmp2);
                                MyApp.saveLog("===============》 strTmp= " + strTmp2, "refreshMarkerIcon.log");
                                MyApp.saveLog("===============》 bitmap.getWidth()= " + bitmap.getWidth(), "refreshMarkerIcon.log");
                                BitmapDescriptor bdTmp = BitmapDescriptorFactory.fromBitmap(bitmap);
                                markerList.add(bdTmp);

                            }
                        }

                        markerOptionsForSign_play = new MarkerOptions();
                        markerOptionsForSign_play
                                .position(latlng)
                                .icons(markerList)
                                .period(10)
                                .visible(true);
                    } else {
                        markerOptionsForSign_play.position(latlng);
                    }
                    selectMarker = map.addMarker(markerOptionsForSign_play);

                } else {

                    // Other icons look for frames named icon_0 to icon_9 next to the icon file and
                    // add them in index order, skipping missing ones.
                    Bitmap bitmap = ImageTools.makeScaledBitmap(markerIcon);
                    MyApp.saveLog("bitmap.getHeight()= " + bitmap.getHeight(), "refreshMarkerIcon.log");
                    ArrayList<BitmapDescriptor> markerList = new ArrayList<>();
                    for(int i = 0; i < 10; i++) {
                        String strTmp = markerIcon + "_" + i;
                        MyApp.saveLog("strTmp= " + strTmp, "refreshMarkerIcon.log");
                        if(FileUtil.fileExist(strTmp)) {
                            Bitmap bitmap1 = ImageTools.makeScaledBitmap(strTmp);
                            BitmapDescriptor bdTmp = BitmapDescriptorFactory.fromBitmap(bitmap1);
                            markerList.add(bdTmp);
                        }
                    }

                    // Anchor 0.5, 0.9 puts the map point near the bottom center of the icon, so a
                    // pin-shaped image points at the spot.
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions
                            .position(latlng)
                            .anchor(0.5f, 0.9f)
                            .icons(markerList)
                            .period(10)
                            .visible(true);
                    selectMarker = map.addMarker(markerOptions);
                }
            } else {
                MyApp.saveLog("2 latlng != null ", "refreshMarkerIcon.log");
                MarkerOptions mko = new MarkerOptions();
                mko.position(latlng).anchor(0.5f,0.9f).visible(true);
                selectMarker = map.addMarker(mko);
            }

                // The old label is dropped each time and recreated below only if the spot's label
                // file exists.
                if(selectMarkerLabel != null) {
                    selectMarkerLabel.remove();
                    selectMarkerLabel = null;
                }
                // Only ITourData spots get a radius circle; an existing circle is re-shown,
                // resized and re-centered instead of being added again.
                if(gmo.getObject() instanceof ITourData) {
                    ITourData td = (ITourData) gmo.getObject();
                    // 画圆圈
                    if (selectCircle == null) {
                        selectCircle = map.addCircle(new CircleOptions()
                                .center(latlng).
                                        radius(td.getTourRadius())
                                .strokeWidth(1)
                                .strokeColor(mStrokeColor)
                                .fillColor(mFillColor));
                    } else {
                        selectCircle.setVisible(true);
                        selectCircle.setRadius(td.getTourRadius());
                        selectCircle.setCenter(latlng);
                    }
                }

            // Anchor 0.5, 0.1 places the map point near the top of the label, so the label hangs
            // below the selection icon.
            String strTmp = gmo.getSpotLabelPath();
            if(strTmp != null && new File(strTmp).exists()) {
                selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f,0.1f).visible(true).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(strTmp))));
            }
        }
        // The selection object is recorded even when the spot has no coordinate, so later clicks
        // and refreshes still see what was selected.
        selectMarkerObject = gmo;

    }

    /**
     * Only GaodeMarkerObject arguments are highlighted; any other object is ignored.
     */
    @Override
    public void refreshSelectmarker(Object obj) {
        if(obj instanceof GaodeMarkerObject)
            initPointCircle((GaodeMarkerObject)obj);
    }

    /**
     * Draws the selection icon (flag 0) and then makes sure the radius circle matches the spot.
     * Objects that are not ITourData are cleared again at once, so a lasting selection always
     * belongs to an ITourData.
     */
    public void initPointCircle(GaodeMarkerObject gmo){
        if(gmo == null) {
            MyApp.saveLog("initPointCircle gmo is null", "refreshMarkerIcon.log");
            return;
        }

        initSelectMarkerPlay(gmo, 0);

        Object obj = gmo.getObject();
        if(obj instanceof ITourData) {
            MyApp.saveLog("instanceof ITourData", "refreshMarkerIcon.log");
            ITourData td = (ITourData)obj;
            LatLng centerLocation = gmo.getLatlng();
            if(centerLocation != null) {
                if (selectCircle == null) {
                    selectCircle = map.addCircle(new CircleOptions()
                            .center(centerLocation).
                                    radius(td.getTourRadius())
                            .strokeWidth(1)
                            .strokeColor(mStrokeColor)
                            .fillColor(mFillColor));
                } else {
                    selectCircle.setVisible(true);
                    selectCircle.setRadius(td.getTourRadius());
                    selectCircle.setCenter((centerLocation));
                }
            }
        }else {
            clearSelectMarker();
        }
    }

    /**
     * Only ACTION_DOWN restarts the idle timer, so a drag or pinch counts once rather than once
     * per move event.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            resetMapTimer();
        }
    }

    @Override
    public void startTraceLine() {
        // Old footprints are cleared first, because this method rebuilds markers and polylines for
        // whatever trace line mapAction now returns; a null trace line leaves the map cleared.
        clearAllTraceLine();
        mLine = mapAction.getTraceLine();
        if (mLine == null)
            return;
        // clearAllTraceLine stopped the animation, so it is re-enabled here for the new line.
        if (mMapLineAnim != null)
            mMapLineAnim.setStop(false);
        footCoordList = getFootSource();
        int cout = footCoordList.size();
        // Each point gets a footprint marker if it is tagged with a TraceAction, and is added to
        // the trace polyline with drawing deferred. allTraceLineDraw then draws all lines once
        // instead of once per point.
        for (int i = 0; i < cout; i++) {
            addTraceMarker(footCoordList.get(i));
            addMapTracePoint(footCoordList.get(i).getTag(),false);
        }

        allTraceLineDraw();
    }

    @Override
    public void clearAllTraceLine() {
        if(mMapLineAnim != null)
            mMapLineAnim.setStop(true);
        int cout = footMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = footMarkerList.valueAt(i);
            clearMarkerObject(gmo);

        }
        footMarkerList.clear();

        allTraceLineClear();
        footCoordList.clear();

        setMyPolylineToNull();

    }


    /**
     * super.init runs first because everything below reads mapAction and state set there. The
     * order then is: trace line, recommended route, preselected spot, line animation, click
     * policy, timer, and finally the delayed map setup.
     */
    @Override
    public void init(IMapAction mapAction) {
        super.init(mapAction);
        if(mapAction != null) {

            startTraceLine();

            routeList = mapAction.getCurrentRouteList();

            // The coordinate list is read only when a route id list exists; drawRouteLine prefers
            // those coordinates and falls back to the positions of the route markers.
            if(routeList != null) {
                coordList = mapAction.getCurrentRouteListNew();
                initRouteList();
                if(mapAction.isDrawTourLine()){
                    drawRouteLine();
                }

            }

            // -1 means nothing is preselected; otherwise the cached spot is drawn as the
            // highlighted selection.
            int selectId = mapAction.getSelectSpotId();
            if(selectId != -1){
                ITourData selectTd = TourDataTool.getTourDataCacheForId(selectId);
                if(selectTd != null) {
                    selectMarkerObject = createMarkerObject(selectTd.getGeoCoordinate());
                    initPointCircle(selectMarkerObject);
                }
            }

            // Init map types 3 and 4 start the line animation at once, type 3 along the footprint
            // line and type 4 along the route line.
            if(defInitMapType == 3 || defInitMapType == 4) {
                initMaplineAnim(defInitMapType);
            }

            // Removing the listener switches off onMarkerClick entirely when mapAction does not
            // want marker clicks.
            if(!mapAction.isMarkerClick()) {
                map.setOnMarkerClickListener(null);
            }
            super.startTimer();

            // ansyInitMap runs on the handler one second after init, not from onMapLoaded.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ansyInitMap();
                }
            }, 1000);
        }
    }

    /**
     * Stops the animation and detaches its marker and circle before removing them, so nothing
     * keeps moving them. Then changeMarkerSatus brings back the spot markers that
     * hideNotRouteLineMarker hid.
     */
    @Override
    public void clearMapLineAnim() {
        mMapLineAnim.setStop(true);
        mMapLineAnim.setMarkerCircle(null);
        Marker marker = (Marker)mMapLineAnim.getMarker();
        if(marker != null) {
            marker.remove();
            mMapLineAnim.setMarker(null);
        }
        if(mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }
        if(mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }
        if(mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }
        changeMarkerSatus();
    }

    /**
     * Type 3 animates the footprint line and any other type the route line; an empty line leaves
     * everything unchanged. mMapLineAnim receives the coordinates before any marker is placed.
     */
    @Override
    public void initMaplineAnim(int type){
        Log.e("test","initMaplineAnim " + type);
        List<GeoCoordinate>  coordList;
        if(type == 3) {
            coordList = getFootSource();
        } else{
            coordList = getRouteLineSource();
        }
        if(coordList.size() < 1)
            return;
        mMapLineAnim.init(coordList);

        String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "user_normal";
        LatLng mLatlng = new LatLng(coordList.get(0).getLatitude(),coordList.get(0).getLongitude());
        // A marker with the user_normal icon, or a default marker if that file is missing, is
        // placed at the first coordinate.
        if(mapLineMarker != null) {
            mapLineMarker.remove();
        }
        mapLineMarker = null;
        if(new File(markerIcon).exists()){
            mapLineMarker = map.addMarker(new MarkerOptions()
                    .position(mLatlng)
                    .anchor(0.5f,0.9f)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
        }else {
            mapLineMarker = map.addMarker(new MarkerOptions()
                    .position(mLatlng));
        }
        if(mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }
        // 画圆圈
        mapLineCircle = map.addCircle(new CircleOptions()
                .center(mLatlng).
                        radius(1)
                .strokeWidth(0)
                .strokeColor(mStrokeColor)
                .fillColor(mFillColor));
        // createMapLineMarker replaces mapLineMarker, so after this call the moving marker sits at
        // the last coordinate with the map_end icon and is the one mMapLineAnim moves.
        markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "map_end";

        mLatlng = new LatLng(coordList.get(coordList.size() - 1).getLatitude(),coordList.get(coordList.size() - 1).getLongitude());
        createMapLineMarker(markerIcon, mLatlng);

        mMapLineAnim.setMarkerCircle(mapLineCircle);
        // Spot markers that are not on the route are hidden while the line animation runs.
        hideNotRouteLineMarker();
    }


    /**
     * Centers on the last coordinate from mapAction using its preset zoom; a null coordinate
     * leaves the camera where it is.
     */
    @Override
    public void changeLastCoordCamera() {
        GeoCoordinate endCoord = mapAction.getLastCoord();
        if(endCoord != null) {
            Log.e("XXBB","changeLastCoordCamera " + endCoord.getLatitude() + "  " + endCoord.getLongitude());
            moveLatLng(new LatLng(endCoord.getLatitude(), endCoord.getLongitude()), true);
        }
    }
    @Override
    public void saveCfgFile() {
        // Only in debug mode is the current camera center and zoom written to the amap_ config
        // file in the foot folder.
        if (DefinitionAdv.getDebugStatus()) {
            LatLng latlng = map.getCameraPosition().target;
            String fileName = DefinitionAdv.getFootfolder() + "amap_" + DefinitionAdv.sCfgFile;

            saveCFGFile(fileName, map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
        }
    }

    /**
     * Centers on the line-animation marker if there is one, otherwise on the location marker. With
     * neither, a toast appears when no location data exists; once data exists, bSkip makes later
     * calls silent.
     */
    @Override
    public void changeMyLocationCamera() {
        Marker tmpMarker = (Marker)mMapLineAnim.getMarker();
        if(tmpMarker == null){
            Log.v("mylocation","tmpMarker is null");
            tmpMarker = myMarker;
        }
        Log.e("mylocation","tmpMarker != null called");
        if(tmpMarker != null) {
            float dZoom = map.getCameraPosition().zoom;
            Log.e("mylocation","tmpMarker is not null");
            Log.e("mylocation","---> in warkmode zoom1= " + dZoom);
            // A pending manual-location request is used once and then reset; only a negative zoom
            // is changed, and it becomes 0.
            if(GuideManager.getInstance().getManualLocation()) {
                if (dZoom < 0 ) {
                    if (GlobalParam.isWalkMode())
                        dZoom = 0;
                    else
                        dZoom = 0;
                }
                GuideManager.getInstance().setManualLocation(false);
            }
            Log.e("mylocation","---> in warkmode zoom2= " + dZoom);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(),dZoom);
            Log.e("mylocation","CameraUpdateFactory.newLatLngZoom called");
            Log.e("mylocation","tmpMarker.getPosition() = " + tmpMarker.getPosition());
            Log.e("mylocation","zoom = " + dZoom);
            map.animateCamera(cu, 1000,  null);
        } else {
            if(bSkip)
                return;
            AmapWifiInfo awInfo = GlobalParam.getInstance().getAmapWifiInfo("changeMyLocationCamera");
            // The toast shows when there is no AmapWifiInfo, or when that info and GlobalParam
            // both report a last timer of 0.
            if(awInfo == null || (awInfo != null && awInfo.getLastTimer() == 0 && GlobalParam.getInstance().getLastTimer() == 0)) {
                String strTmp = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.no_location_info);
                Toast.makeText(MyApp.getInstance().getApplicationContext(), strTmp, Toast.LENGTH_SHORT).show();

            } else {
                bSkip = true;
            }
        }
    }

    /**
     * Centers on the spot the TTS service is reading at the current zoom over 500 ms; nothing
     * moves when nothing is being read.
     */
    @Override
    public void changeAutoPlayTypeCamera() {
        ITourData currentTd = MyApp.getInstance().getTtsService().getTourData();

        if(currentTd != null){
            GeoCoordinate coordValue = currentTd.getGeoCoordinate();
            float zoom = map.getCameraPosition().zoom;
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(coordValue.getLatitude(), coordValue.getLongitude()), zoom);
            map.animateCamera(cu, 500, null);
        }
    }

    /**
     * Needs a mapAction and then reuses the all-spots camera logic.
     */
    @Override
    public void changeCustomSpotTypeCamera() {

        if(mapAction == null)
            return;

        changeAllSpotCamera();

    }


    /** 移动到指定点
     * latlng 指定点
     * bMapZoom 是否使用预设的地图级别
     *
     */
    private void moveLatLng(LatLng latlng, boolean bMapZoom){
        float zoom = map.getCameraPosition().zoom;
        MyApp.saveLog("moveLatLng called latlng.latitude=" + latlng.latitude, "refreshMarkerIcon.log");
        if(bMapZoom)
            moveLatLng(latlng, (float) mapAction.getMapZoom());
        else
            moveLatLng(latlng, map.getCameraPosition().zoom);
    }
    /**
     * Re-centers on the selection marker at the current zoom; with no selection the camera stays.
     */
    @Override
    public void moveSelectMarker(){
        if(selectMarker == null)
            return ;

            moveLatLng(selectMarker.getPosition(), map.getCameraPosition().zoom);
    }

    /** 移动到指定点 */
    private void moveLatLng(LatLng latlng, float mapZoom){
        if(latlng == null)
            return ;
        MyApp.saveLog("moveLatLng 1  called latlng.latitude=" + latlng.latitude + " zoom=" + mapZoom, "refreshMarkerIcon.log");
        CameraPosition position = new CameraPosition.Builder().target(latlng).zoom(mapZoom).build();
        changeCamera(CameraUpdateFactory.newCameraPosition(position), null);
    }

    /**
     * Removes only the route polyline, makes all ordinary spot markers visible again and drops the
     * selection; the route markers stay in routeLineMarkerList.
     */
    @Override
    public void clearRouteLine(){
        Log.e("test","clearRouteLine");
        if(routeLine != null) {
            routeLine.remove();
            routeLine = null;

        }
        resetMarkerList();
        clearSelectMarker();
    }
    /**
     * An explicit coordinate list wins over route ids. The id path reads positions from
     * routeLineMarkerList, so initRouteList must have filled it first, and ids without a marker
     * are skipped.
     */
    @Override
    public void drawRouteLine() {
        if(coordList == null && routeList == null)
            return ;
        PolylineOptions options = new PolylineOptions();
        // The line is 8 dp wide and blue; when the arrow texture asset loads, it is drawn over the
        // line.
        options.width(ImageTools.dp2Px(8)).color(Color.BLUE);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_blue_arrow");
        if(bitmapDescriptor != null)
            options.setCustomTexture(bitmapDescriptor);
        if(coordList != null && coordList.size() > 0) {
            int cout = coordList.size();
            for (int i = 0; i < cout; i ++) {
                GeoCoordinate temp = coordList.get(i);
                LatLng latlng = new LatLng(temp.getLatitude(),temp.getLongitude());
                if(latlng != null){
                    options.add(latlng);
                }
            }
        } else if (routeList != null) {
            int cout = routeList.size();

            for (int i = 0; i < cout; i ++) {
                GaodeMarkerObject gmo = routeLineMarkerList.get(routeList.get(i));
                if(gmo != null) {
                    LatLng latlng = gmo.getLatlng();

                    if (latlng != null) {
                        options.add(latlng);
                    }
                }
            }
        }
        // Any earlier route polyline is removed, so at most one route line is on the map.
        if(routeLine != null) {
            routeLine.remove();
            routeLine = null;

        }
        routeLine = map.addPolyline(options);

    }

    /**
     * The label is created hidden at the marker's position with the object's own vertical anchor,
     * and callers decide when to show it. It needs gmo to already have a marker, and any earlier
     * label is removed and replaced.
     */
    private void createMarkerLabel(GaodeMarkerObject gmo) {
        if(gmo == null)
            return;
        String strTmp = gmo.getSpotLabelPath();
        if(strTmp != null && new File(strTmp).exists()) {
            Marker marker = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition()).anchor(0.5f,gmo.getMarkerLableAnchor()).visible(false).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(strTmp))));
            if(gmo.getMarkerLabel() != null) {
                gmo.getMarkerLabel().remove();
                gmo.setMarkerLabel(null);
            }
            gmo.setMarkerLabel(marker);
        }

    }

    /**
     * 创建标注点的方法
     * @param coordValue 标注点的坐标
     */
    private GaodeMarkerObject createMarkerObject(GeoCoordinate coordValue) {
        return createMarkerObject(coordValue, 0);
    }

    /**
     * Returns null for a null coordinate. Otherwise the marker is added to the map right away, so
     * the caller owns it and must either store the object in a registry or remove the marker.
     */
    private GaodeMarkerObject createMarkerObject(GeoCoordinate coordValue, int routeNum) {
        if(coordValue == null )
            return null;
        LatLng latlng = new LatLng(coordValue.getLatitude(),coordValue.getLongitude());

        GaodeMarkerObject gmo = new GaodeMarkerObject();
        // The object and route number are set before getIconPath is read.
        gmo.setObject(coordValue.getTag());
        gmo.setRouteNum(routeNum);

        String markerIcon = gmo.getIconPath();
        MyApp.saveLog("  ming***createMarkerObject markerIcon=" + markerIcon, "clearSelectMarker.txt");
        Marker marker;
        // An existing icon file gives a scaled custom marker anchored near its bottom; otherwise a
        // default marker is used.
        if(markerIcon != null && new File(markerIcon).exists()){
            marker = map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .anchor(0.5f,0.9f)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
        }else {
            marker = map.addMarker(new MarkerOptions()
                    .position(latlng));
        }
        if(gmo.getMarker() != null) {
            gmo.getMarker().remove();
            gmo.setMarker(null);
        }
        gmo.setMarker(marker);

        return gmo;

    }

    /**
     * Builds a route marker with a visible label for each route id found in the cache. Route
     * numbers count only the spots found: ids [5, 9, 12] with 9 missing give 5 the number 1 and 12
     * the number 2.
     */
    private void initRouteList() {
        if(routeList == null)
            return ;
        int cout = routeList.size();
        ITourData td = null;
        int routeNum = 1;
        for (int i = 0; i < cout; i++) {
            td = TourDataTool.getTourDataCacheForId(routeList.get(i));
            if(td != null) {
                GaodeMarkerObject gmo = createMarkerObject(td.getGeoCoordinate(),routeNum);
                createMarkerLabel(gmo);

                if(gmo.getMarkerLabel() != null) {
                    Log.e("test","显示推荐路线标签" + String.valueOf(routeList.get(i)));
                    gmo.getMarkerLabel().setVisible(true);
                }
                routeLineMarkerList.put(routeList.get(i),gmo);
                routeNum++;

            } else {
                Log.e("test","推荐路线标注******： " + String.valueOf(routeList.get(i)));
            }

        }

    }

    /**
     * Only coordinates tagged with a TraceAction get a footprint marker, stored under the action's
     * timestamp; a repeated timestamp replaces the earlier registry entry.
     */
    private void addTraceMarker(GeoCoordinate coord) {
        if(coord != null && coord.getTag() != null && coord.getTag() instanceof TraceAction){

            GaodeMarkerObject gmo = null;

            gmo = createMarkerObject(coord);
            if(gmo != null) {
                TraceAction td = (TraceAction)coord.getTag();
                if(td != null) {
                    footMarkerList.put(td.getTimeStamp(),gmo);
                }
            }
        }

    }

    /**
     * The marker angle is the negated heading plus the camera bearing, so the icon keeps its real
     * direction when the map is rotated. Heading 30 and bearing 10 give -20; any sum above 360 has
     * 360 subtracted.
     */
    @Override
    public void setMyAngle(float fAngle) {
        float tmpfAngle = -fAngle;

        if(myMarker != null) {
            float dAngle = map.getCameraPosition().bearing;
            tmpfAngle += dAngle;
            if (tmpfAngle > 360) {
                tmpfAngle = tmpfAngle - 360;
            }
            myMarker.setRotateAngle(tmpfAngle);
        }
    }

    /**
     * In simulator mode the trace lines are dropped and the simulator path takes over. Otherwise
     * the coordinate is converted, the location marker is created or moved and raised, and a link
     * line is drawn.
     */
    @Override
    public void initLatlng(final double lastLat, final double lastLng, int iRadius ) {

        MyApp.saveLog("--------------initLatlng called  ", "GenLocationSimulatorming.log");
        MyApp.saveLog(" initLatlng  called  lastLat=" + lastLat + "  lastLng " + lastLng, "GenLocationSimulatorming.log");


        if(GuideManager.getInstance().getIsSimulator()){
            setMyPolylineToNull();
            allTraceLineClear();
            mLine = null;
            initLatlng_simulator(lastLat, lastLng, iRadius);
            return;
        }

        GeoCoordinate coordLatLng = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
        final LatLng mLatlng = new LatLng(coordLatLng.getLatitude(),coordLatLng.getLongitude());

        // The first fix creates the marker from the location icon, anchored at its center, or a
        // default marker if the icon is missing; later fixes only move it.
        if (myMarker == null ) {
            String folder = DefinitionAdv.getMainResourcefolder() + File.separator;
            String markerIcon = folder + "location";

            if(new File(markerIcon).exists()) {
                myMarker = map.addMarker(new MarkerOptions()
                        .position(mLatlng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
            }
            else {
                Log.v("mylocationming","File(markerIcon) not exist");
                myMarker = map.addMarker(new MarkerOptions()
                        .position(mLatlng));
            }
        }
        else {
            myMarker.setPosition(mLatlng);
        }
        if(myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }

        myMarker.setToTop();

        // Both link lines are removed before one of them is drawn again below.
        setMyPolylineToNull();

        setMyTestPolylineToNull();

        if(mLine == null)
            mLine = mapAction.getTraceLine();

        // When there is no trace line, foot lines are globally disabled, the foot line is hidden,
        // or the trace has no points, the tail line is drawn instead. In the globally disabled
        // case the trace polylines are also cleared and mLine is reset.
        if(mLine == null){
            drawMyTestPolyline();
            return;
        }

        if(!DefinitionAdv.isDrawFootLine()){
            allTraceLineClear();
            mLine = null;
            drawMyTestPolyline();
            return;
        }

        if(!GuideManager.getInstance().getShowFootLine()){
            drawMyTestPolyline();
            return;
        }

        if(mLine.pointList.size() < 1){
            drawMyTestPolyline();
            return;
        }

        MyApp.saveLog(" initLatlng ..  title=" + mLine.getLineTitle() + "  size " + mLine.pointList.size(), "atrace.log");

        // Both the last trace point and the fix go through the same coordinate conversion before
        // their distance is measured.
        TracePoint lastTracePoint = mLine.pointList.get(mLine.pointList.size() - 1);
        GeoCoordinate lastCoordLatLng = GeoCoordinate.autoConvertCoord(lastTracePoint.getLatitude(), lastTracePoint.getLongitude());

        int dist = (int) LocalLocationService.compDist(lastCoordLatLng.getLatitude(), lastCoordLatLng.getLongitude(), coordLatLng.getLatitude(), coordLatLng.getLongitude());
        // A location 300 or more away by compDist is not joined to the trace; only the tail line
        // is drawn.
        if(dist >= 300){
            drawMyTestPolyline();
            return;
        }
        // 绘制连接最后一个点的虚拟线
        PolylineOptions options = new PolylineOptions()
                .width(10)
                .color(Color.RED)
                .setDottedLine(true);
        options.add(new LatLng(lastCoordLatLng.getLatitude(), lastCoordLatLng.getLongitude()));
        options.add(myMarker.getPosition());

        myPolyline = map.addPolyline(options);
    }

    /**
     * Needs at least two tail points; each is converted before being added, so the line lines up
     * with the converted marker positions.
     */
    public void drawMyTestPolyline() {
        setMyTestPolylineToNull();
        ArrayList<GeoCoordinate> coordList = TracePointFilter.getTailArray(map,3);
        if(coordList.size() < 2)
            return;

        PolylineOptions options = new PolylineOptions()
                .width(10)
                .color(Color.RED)
                .setDottedLine(true);
        for (int i = 0; i < coordList.size(); i++) {
            GeoCoordinate coordLatLng = GeoCoordinate.autoConvertCoord(coordList.get(i).getLatitude(), coordList.get(i).getLongitude());
            options.add(new LatLng(coordLatLng.getLatitude(), coordLatLng.getLongitude()));
        }
        myTestPolyline = map.addPolyline(options);
    }



    /**
     * Icon currently on the simulated location marker: guider, car, or empty when none has been
     * drawn yet.
     */
    String strLastIcon = "";
    String strGuider = "guider";
    String strCar = "car";
    /**
     * Time of the previous simulated fix in ms, -1 until the first marker is drawn; diffTimer is
     * the gap between the last two fixes.
     */
    long lastTimer = -1;
    long diffTimer = -1;
    /**
     * Step period in ms of the simulated marker movement.
     */
    int iSimulatorInterval = 200;
    /**
     * The previous and current simulated fixes; moveSimulatorMarker interpolates from lastLatlng
     * towards thisLatlng.
     */
    LatLng lastLatlng = null;
    LatLng thisLatlng = null;

    /**
     * Runs only while the simulator is started. When the marker's icon does not match the walk or
     * drive mode, or no marker exists yet, the marker is rebuilt. Otherwise the new fix starts a
     * new interpolation step for moveSimulator.
     */
    public void initLatlng_simulator(final double lastLat, final double lastLng, int iRadius ) {
        if (!FloatWindowService.bSimulatorStarted)
            return;
        // The icon must switch when walk mode shows the car icon, drive mode shows the guider
        // icon, or no icon has been drawn yet.
        boolean bSwitch = false;
        if (GlobalParam.isWalkMode() && (strLastIcon.equals(strCar) || strLastIcon.equals(""))
                || !GlobalParam.isWalkMode() && (strLastIcon.equals(strGuider) || strLastIcon.equals("")))
            bSwitch = true;
        MyApp.saveLog("1 initLatlng_simulator GlobalParam.isWalkMode()= " + GlobalParam.isWalkMode(), "GenLocationSimulatorming.log");
        MyApp.saveLog("2 initLatlng_simulator strLastIcon= " + strLastIcon, "GenLocationSimulatorming.log");
        MyApp.saveLog("3 initLatlng_simulator bSwitch= " + bSwitch, "GenLocationSimulatorming.log");
        MyApp.saveLog("4 initLatlng_simulator lastTimer= " + lastTimer, "GenLocationSimulatorming.log");
        GeoCoordinate coordLatLng = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
        final LatLng mLatlng = new LatLng(coordLatLng.getLatitude(),coordLatLng.getLongitude());

        if (myMarker != null && !bSwitch && lastTimer >= 0) {
            lastLatlng = thisLatlng;
            thisLatlng = mLatlng;

            // Without a previous fix there is nothing to interpolate from; the fix is recorded as
            // the starting point.
            if(lastLatlng == null  || mLatlng == null) {
                lastTimer = System.currentTimeMillis();
                lastLatlng = mLatlng;
                return;
            }


            long curTimer = System.currentTimeMillis();
            diffTimer = curTimer - lastTimer;
            // Two fixes in the same millisecond are ignored, so no interpolation step is built
            // from a zero gap.
            if(diffTimer == 0)
                return;
            bNewTask = true;
            lastTimer = curTimer;
            // moveSimulator keeps reposting itself once started, so this flag ensures only one
            // loop is ever running.
            if(!bTaskStarted) {
                handler.postDelayed(moveSimulator, iSimulatorInterval);
                bTaskStarted = true;
            }

            MyApp.saveLog(" new initLatlng  called  diff time=" + diffTimer, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  mLatlng.latitude=" + mLatlng.latitude, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  mLatlng.longitude=" + mLatlng.longitude, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  lastLatlng.latitude=" + lastLatlng.latitude, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  lastLatlng.longitude=" + lastLatlng.longitude, "initLatlng_simulator.log");
        } else {
            // The icon file checked depends on the mode: guider0 in walk mode, car in drive mode.
            // A missing file falls back to a default marker.
            String folder = DefinitionAdv.getMainResourcefolder() + File.separator;

            String markerIcon = folder + strCar;
            if (GlobalParam.isWalkMode())
                markerIcon = folder + strGuider + 0;

            if(new File(markerIcon).exists()) {
                MyApp.saveLog(" initLatlng_simulator new initLatlng  called markerIcon= " + markerIcon, "initLatlng_simulator.log");
                MyApp.saveLog(" initLatlng_simulator new initLatlng  called markerIcon= " + markerIcon, "GenLocationSimulatorming.log");
                setMyMarkerToNull("initLatlng_simulator");
                // Walk mode uses frames guider0 and guider1 as an animated icon anchored near its
                // bottom.
                if (GlobalParam.isWalkMode()) {
                    String strGuiderPath = DefinitionAdv.getMainResourcefolder() + File.separator + strGuider;
                    ArrayList<BitmapDescriptor> markerList = new ArrayList<>();
                    for(int i = 0; i < 2; i++) {
                        String strTmp = strGuiderPath + i;
                        MyApp.saveLog("strTmp= " + strTmp, "refreshMarkerIcon.log");
                        if(FileUtil.fileExist(strTmp)) {
                            Bitmap bitmap = ImageTools.makeScaledBitmap(strTmp);
                            BitmapDescriptor bdTmp = BitmapDescriptorFactory.fromBitmap(bitmap);
                            markerList.add(bdTmp);
                        }
                    }
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions
                            .position(mLatlng)
                            .anchor(0.5f, 0.9f)
                            .icons(markerList)
                            .period(10)
                            .visible(true);
                    myMarker = map.addMarker(markerOptions);
                    strLastIcon = strGuider;
                } else {
                    // Drive mode uses the car icon anchored at its center and rotated by the
                    // negated walking direction.
                    String strCarPath = DefinitionAdv.getMainResourcefolder() + File.separator + strCar;
                    if (FileUtil.fileExist(strCarPath)) {
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(strCarPath));
                        myMarker = map.addMarker(new MarkerOptions()
                                .position(mLatlng)
                                .anchor(0.5f, 0.5f)
                                .icon(bd));
                        int iDirectionAngle = (int) TracePointFilter.getWalkingDirection();
                        myMarker.setRotateAngle(-iDirectionAngle);
                        strLastIcon = strCar;
                    }
                }
            }
            else {
                Log.v("mylocationming","File(markerIcon) not exist");
                myMarker = map.addMarker(new MarkerOptions()
                        .position(mLatlng));
            }
            // Recording the time and position here means the next fix interpolates from this
            // point.
            lastTimer = System.currentTimeMillis();
            thisLatlng = mLatlng;
        }
        myMarker.setToTop();
    }

    /**
     * bNewTask is set by each simulated fix and cleared by moveSimulator after it recomputes the
     * steps.
     */
    boolean bNewTask = false;
    boolean bTaskStarted = false;
    // 模拟定位时按固定间隔逐步移动标注
    protected final Runnable moveSimulator = new Runnable() {
        @Override
        public void run() {


            // A new fix is split into 200 ms steps: a 1000 ms gap gives nTimes 5 and per-step
            // offsets of one fifth of the latitude and longitude change. A gap under 200 ms gives
            // nTimes 0 and keeps the old step values.
            if (bNewTask) {
                nTimes = (int)(diffTimer / iSimulatorInterval);
                if(nTimes > 0) {
                    diffLat = (thisLatlng.latitude - lastLatlng.latitude) / nTimes;
                    diffLng = (thisLatlng.longitude - lastLatlng.longitude) / nTimes;
                    nTimesCounter = 0;
                    // In drive mode the car icon is turned to the current walking direction once
                    // per fix.
                    if (!GlobalParam.isWalkMode()){
                        int iDirectionAngle = (int)TracePointFilter.getWalkingDirection();
                        myMarker.setRotateAngle(-iDirectionAngle);
                    }
                    MyApp.saveLog(" new initLatlng  called nTimes=" + nTimes, "initLatlng_simulator.log");
                    MyApp.saveLog(" new initLatlng  called nTimesCounter=" + nTimesCounter, "initLatlng_simulator.log");
                    MyApp.saveLog(" new initLatlng  called diffLat=" + diffLat + " diffLng=" + diffLng, "initLatlng_simulator.log");
                }
                bNewTask = false;
            }
            moveSimulatorMarker();
        }
    };
    /**
     * nTimes is the step count for the current fix, nTimesCounter the steps already taken, and
     * diffLat and diffLng the size of one step.
     */
    int nTimes = 0;
    int nTimesCounter = 0;
    double diffLat = 0;
    double diffLng = 0;

    /**
     * Places the marker at lastLatlng plus counter times the step, for counters 0 to nTimes-2,
     * then holds that position until the next fix. With nTimes 5 it shows offsets of 0, 1/5, 2/5
     * and 3/5. It always reposts moveSimulator, so the loop never ends by itself.
     */
    private void moveSimulatorMarker(){
        if(nTimesCounter < nTimes -1) {
            double newLat = lastLatlng.latitude + diffLat * nTimesCounter;
            double newLng = lastLatlng.longitude + diffLng * nTimesCounter;
            if (myMarker != null)
                myMarker.setPosition(new LatLng(newLat, newLng));

            nTimesCounter++;
        }
        handler.postDelayed(moveSimulator, iSimulatorInterval);
    }


    /**
     * Only logs the position and tells mapAction about the tap.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        MyApp.saveLog("onMapClick lat=" + latLng.latitude + " lng=" + latLng.longitude, "onMapClick.log");

        if(mapAction != null){
            mapAction.mapOnClick();
        }
    }

    /**
     * Only logs the position and tells mapAction about the long press.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {

        MyApp.saveLog("onMapClick lat=" + latLng.latitude + " lng=" + latLng.longitude, "onMapClick.log");

        if(mapAction != null){
            mapAction.mapOnLongClick();
        }
    }

    /**
     * Zooms in two levels around the current camera center.
     */
    @Override
    public void mapFixedZoom() {
        mapFixedZoom(map.getCameraPosition().target);
    }

    @Override
    public void mapFixedZoom(double lat, double lng) {
        mapFixedZoom(new LatLng(lat,lng));
    }


    /**
     * Zooms two levels in around the given point over one second; a camera at 14 goes to 16.
     */
    public void mapFixedZoom(LatLng latlng) {
        float fDestZoom = map.getCameraPosition().zoom + 2;
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, fDestZoom);
        map.animateCamera(cu, 1000, null);
    }

    private void fullMapAnim(List<LatLng> latlngList){
        fullMapAnim(latlngList,false);
    }

    /**
     * Fits the camera to the points: a null or empty list does nothing, and one point is centered
     * at the preset zoom. Points with latitude or longitude equal to 999 are left out of the
     * bounding box.
     */
    private void fullMapAnim(List<LatLng> latlngList,boolean bCheck){
        if(latlngList == null)
            return;
        int cout = latlngList.size();
        if(cout < 1)
            return ;
        if(cout == 1){
            moveLatLng(latlngList.get(0), true);
            return ;
        }

        double maxLat = -9999f;
        double maxLng = -9999f;
        double minLat = 9999f;
        double minLng = 9999f;
        for (int i = 0; i < cout; i++) {
            double Lat = latlngList.get(i).latitude;
            double Lng = latlngList.get(i).longitude;
            if(Lat != 999 && Lng != 999) {
                if (Lat < minLat) {
                    minLat = Lat;
                }
                if (Lat > maxLat) {
                    maxLat = Lat;
                }
                if (Lng < minLng) {
                    minLng = Lng;
                }
                if (Lng > maxLng) {
                    maxLng = Lng;
                }
            }
        }
        // The caller's list is cleared here, so callers must not reuse it afterwards.
        latlngList.clear();

        float dZoom = (float) MapUtil.getNewCompMapZoom(map, map.getCameraPosition().zoom, minLat, maxLat, minLng, maxLng);
        Log.e("fullMapAnim","getNewCompMapZoom zoom=" + dZoom);
        // -1 from MapUtil means no zoom was found; the zoom then comes from the width in km of the
        // box's area.
        if(dZoom == -1) {
            RectF allRect = new RectF(TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng));
            double dWidthKM = allRect.width() / 1000.0;
            dZoom = TourDataTool.compMinZoomByWidth(minLat, dWidthKM);
        }

        ITourData td0 = MyApp.getLastSelectTourData();
        if(td0 != null) {
            Log.e("RouteLine", td0.getTourName() +  " \t\tzoom " + dZoom + "  td.getMaxZoom()  " + td0.getMaxZoom());
            // The zoom is kept above the last selected spot's maximum zoom: 12 with a maximum of
            // 13 becomes 13.1.
            if(dZoom <= td0.getMaxZoom())
                dZoom = td0.getMaxZoom() + 0.1F;

        }

        // The target is the center of the box: latitudes 30.0 to 30.2 and longitudes 120.0 to
        // 120.4 give 30.1, 120.2.
        LatLng latlng = new LatLng(minLat + (maxLat - minLat)/2, (maxLng - minLng)/2 + minLng);

        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, dZoom);
        map.animateCamera(cu, 1000, null);

    }

    /**
     * Fits the camera to the footprint markers that are currently visible.
     */
    @Override
    public void changeAllFootCamera() {
        List<LatLng> footList = new ArrayList<>();
        int cout = footMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = footMarkerList.valueAt(i);
            if(gmo != null) {
                Object obj = gmo.getObject();
                if(obj  instanceof TraceAction && gmo.getMarker().isVisible()){
                    LatLng latlng = gmo.getLatlng();
                    if(latlng != null)
                        footList.add(latlng);
                }
            }
        }
        fullMapAnim(footList);
    }


    /**
     * Centers on the main route's stored location at zoomSingle. When zoomSingle is still
     * negative, RouteApp_initZoom runs first to compute it; a missing main object is only logged.
     */
    public void changeAllSpotCamera_RouteApp() {

        /**
         * 规划路线景点
         */
        if(zoomSingle < 0)
            RouteApp_initZoom();
        Log.e("getInitMapType","RouteApp_changeAllSpotCamera called inside zoomSingle=" + zoomSingle);
        ITourData temp = MyApp.getInstance().getMainTourData("RouteApp_changeAllSpotCamera");

        if(temp != null){

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(temp.getTourLat(),temp.getTourLng()), (float) zoomSingle);
            map.animateCamera(cu, 1000, null);


        } else {
            MyApp.saveLogAbsolute("changeAllSpotCamera_RouteApp main null" , "UncaughtExceptionHandler.txt");
        }
    }

    /**
     * Loads the route coordinates and area from the main RouteDataObject only while the list is
     * still empty. It then finds the geographic box the screen covers and, for app type 1 with
     * main scene type 13, passes that box and the zoom to setRouteAppParam.
     */
    public void RouteApp_initZoom(){
        ITourData temp = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
        if(temp != null && getRouteCoordList().size() == 0){
            RouteDataObject rdo = (RouteDataObject) temp;
            setRouteCoordList(rdo.getRouteLine());
            setRoutArea(rdo.getRouteArea());
        }

        /* 算出地图的四角的坐标 */
        Point screenPoint = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        // The covered size is at least twice the pixel position of the camera center, so a center
        // at (540, 900) on a 1080x1920 screen covers 1080x1920.
        int mScreenWidth = Math.max(screenPoint.x*2, DefinitionAdv.getScreenWidth());
        int mScreenHeight = Math.max(screenPoint.y*2, DefinitionAdv.getScreenHeigth());

        LatLng mNEDevice = map.getProjection().fromScreenLocation(new Point(0,0));
        LatLng mSWDevice = map.getProjection().fromScreenLocation(new Point(mScreenWidth,mScreenHeight));

        // mNECoord gets the minimum latitude and longitude of the two corners and mSWCoord the
        // maximum, whatever their names say.
        GeoCoordinate mNECoord = new GeoCoordinate(Math.min(mNEDevice.latitude,mSWDevice.latitude), Math.min(mNEDevice.longitude,mSWDevice.longitude));
        GeoCoordinate mSWCoord = new GeoCoordinate(Math.max(mNEDevice.latitude,mSWDevice.latitude), Math.max(mNEDevice.longitude,mSWDevice.longitude));

        if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13) {
            setRouteAppParam(mNECoord, mSWCoord, map.getCameraPosition().zoom);
        }
    }


    /**
     * Fits the camera to the box around the simulator's route file, using MapUtil.getFullZoom with
     * a factor of 0.7. The center is converted only when GlobalParam reports China.
     */
    public void changeAllSpotCamera_simulator() {
        ScreenInfo screenInfo = MapUtil.getScreenInfo(map);
        List<GeoCoordinate> tmpList = TourDataTool.getRouteLine(DefinitionAdv.getRouteLocationSimulatorPath());
        double playerMinLng=0,playerMaxLng=0,playerMinLat=0,playerMaxLat=0;
        for (int i = 0; i < tmpList.size(); i++) {
            GeoCoordinate gCoord = tmpList.get(i);
            double lat = gCoord.getLatitude();
            double lng = gCoord.getLongitude();
            if(i==0) {
                playerMinLat = lat;
                playerMaxLat = lat;
                playerMinLng = lng;
                playerMaxLng = lng;

            }else {
                if(lat< playerMinLat)
                    playerMinLat = lat;
                if(lat > playerMaxLat)
                    playerMaxLat = lat;
                if(lng < playerMinLng)
                    playerMinLng = lng;
                if(lng > playerMaxLng)
                    playerMaxLng = lng;
            }
        }
        float dDestZoom = MapUtil.getFullZoom(screenInfo,playerMinLat,playerMaxLat,playerMinLng,playerMaxLng,0.7);
        double dCenterLat = (playerMinLat + playerMaxLat) / 2;
        double dCenterLng = (playerMinLng + playerMaxLng) / 2;
        if(GlobalParam.getInstance().isChina()) {
            GeoCoordinate coordLatLng = GeoCoordinate.autoConvertCoord(dCenterLat, dCenterLng);
            dCenterLat = coordLatLng.getLatitude();
            dCenterLng = coordLatLng.getLongitude();

        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(dCenterLat,dCenterLng), dDestZoom);
        map.animateCamera(cu, 1000, null);
    }

    /**
     * Main scene type 13 and simulator mode have their own camera logic. Otherwise the camera
     * moves to the spot with this id, and the spot's max zoom is checked against its parent once
     * the animation ends.
     */
    @Override
    public void changeAllSpotCamera(int spotId) {

        if(GlobalParam.getInstance().getAppMainSceneType() == 13) {
            changeAllSpotCamera_RouteApp();
            return;
        } else if(GuideManager.getInstance().getIsSimulator()) {
            changeAllSpotCamera_simulator();
            return;
        }

        Log.e("XXBB","changeAllSpotCamera " + spotId);
        ITourData td = TourDataTool.getTourDataCacheForId(spotId);
        if(td != null) {
            int type = td.getTourType();
            // For types 0 to 2 with no cached zoom, the camera first centers just below the
            // maximum zoom. compTourDataZoom then runs after that move finishes, and this call
            // returns early.
            if (type == 0 || type == 1 || type == 2) {
                if(MapZoomCache.getInstance().getZoom(spotId) == -1) {
                    GeoCoordinate coordValue = td.getGeoCoordinate();

                    float zoom = td.getMaxZoom() - 0.01F;

                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(coordValue.getLatitude(), coordValue.getLongitude()), zoom);

                    final ITourData finalTd = td;
                    map.animateCamera(cu, 500, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            compTourDataZoom(finalTd);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    MyApp.saveLog("先进行居中，再调用计算.. " + td.getTourName(), "amap.log");
                    return;
                }
            }
            GeoCoordinate latLng = td.getGeoCoordinate();
            GeoCoordinate destLatLng = null;
            float fDestZoom;
            // The main scene uses its saved center and zoom plus 0.1, unless the full-map flag is
            // set. A saved zoom that differs from the spot's maximum zoom is written back through
            // resetTourDataMaxZoom.
            if(td.getId() == GlobalParam.getInstance().getAppMainSceneId()
                    && td.getTourType() == GlobalParam.getInstance().getAppMainSceneType()
                    && GlobalParam.AppMainMapZoom != -1 && GlobalParam.AppMainCenterLat != 999 && GlobalParam.AppMainCenterLng != 999 && !MyApp.getFullMap()) {
                destLatLng = GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat,GlobalParam.AppMainCenterLng);
                fDestZoom = (float)GlobalParam.AppMainMapZoom + 0.1F;

                if(GlobalParam.AppMainMapZoom != td.getMaxZoom()) {
                    GlobalParam.resetTourDataMaxZoom(GlobalParam.AppMainMapZoom,td.getTourId());
                }
            } else {
                // Other spots use their own coordinate at the maximum zoom plus 0.1; type 3 always
                // uses zoom 20.
                destLatLng = td.getGeoCoordinate();
                fDestZoom = td.getMaxZoom() + 0.1F;
                MyApp.saveLog("changeAllSpotCamera td.getMaxZoom()=" + td.getMaxZoom(),"zoom.txt");
                if(td.getTourType() == 3) {
                    fDestZoom = 20;
                }

            }

            LatLng laglng = new LatLng(destLatLng.getLatitude(), destLatLng.getLongitude());
            TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "gaode changeAllSpotCamera");
            // For type 3 the parent is recorded as last selected and overrides the entry just set.
            // A spot whose latitude or longitude is 999 is centered on the middle of its parent's
            // box.
            if (td.getTourType() == 3) {
                TourDataTool.setLast_select_spot(td.getParentId(), td.getParentType(), "gaode changeAllSpotCamera");

                ITourData parentTd = TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());
                if ((td.getTourLat() == 999 || td.getTourLng() == 999) && parentTd != null) {
                    GeoCoordinate parentCenter = GeoCoordinate.autoConvertCoord((parentTd.getMaxLat() + parentTd.getMinLat()) / 2, (parentTd.getMaxLng() + parentTd.getMinLng()) / 2);

                    laglng = new LatLng(parentCenter.getLatitude(), parentCenter.getLongitude());
                }
            } else if (td.getSpotNum() == 1) {
                List<HotSpot> hotList = null;
                if (td.getTourType() == 1) {
                    hotList = ((CountryObject) td).hotSpotList;
                } else if (td.getTourType() == 0) {
                    hotList = ((CityObject) td).hotSpotList;
                } else if (td.getTourType() == 2) {
                    hotList = ((SceneObject) td).hotSpotList;
                }
                if (hotList != null && hotList.size() > 0) {
                    if(hotList.get(0) == null){
                        MyApp.saveLog("GaodeMapLayout changeAllSpotCamera hotList.get(0) null" , "UncaughtExceptionHandler.txt");
                    }
                    ITourData subTd = TourDataTool.getCompleteTourDataForId(hotList.get(0).getTourId());
                    if (subTd != null) {
                        laglng = new LatLng(subTd.getGeoCoordinate().getLatitude(), subTd.getGeoCoordinate().getLongitude());
                    }

                }
            }

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(laglng, fDestZoom);
            // After the move, checkParentDataZoom checks the last selected spot, which for type 3
            // is the parent.
            map.animateCamera(cu, 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    int parentType = TourDataTool.getLastSelectedSpotType();
                    int parentId = TourDataTool.getLastSelectedSpotId();
                    checkParentDataZoom(parentId, parentType);
                }

                @Override
                public void onCancel() {

                }
            });
            MyApp.saveLog(MyApp.getTimeShort() + "  changeAllSpotCamera " + "地图层级为： " + fDestZoom
                    + " lat1 " + td.getTourLat() + " lng1 " + td.getTourLng()
                    + " lat2 " + destLatLng.getLatitude() + " lng2 " + destLatLng.getLongitude()
                    , "amap.log");
            // The full-map flag is cleared, so the next call may use the main scene's saved camera
            // again.
            MyApp.setFullMap(false);
        } else {
            Log.e("HHEE","changeAllSpotCamera td == null " + spotId);
        }
    }

    /**
     * Shows every route marker and label whose route number is not -1, then fits the camera around
     * those markers; with no markers the camera stays.
     */
    @Override
    public void chnageRouteLineCamera() {

        List<LatLng> routeLineList = new ArrayList<>();
        int cout = routeLineMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);

            if(gmo != null && gmo.getObject() instanceof ITourData){
                if(gmo.getRouteNum() != -1) {
                    if(gmo.getMarker() != null) {
                        routeLineList.add(gmo.getMarker().getPosition());

                        gmo.getMarker().setVisible(true);
                    }
                    if(gmo.getMarkerLabel() != null)
                        gmo.getMarkerLabel().setVisible(true);
                }
            }
        }
        if(routeLineList.size() < 1)
            return ;
        fullMapAnim(routeLineList,false);
    }


    /**
     * Uses AMap's default animation duration, unlike the fixed 500 and 1000 ms moves elsewhere.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        map.animateCamera(update, callback);
    }


    /**
     * Looks the spot up in the cache, places a marker for it, and moves the camera there at the
     * current zoom; an unknown id does nothing.
     */
    @Override
    public void selectPoi(int selectid){
        Log.e("GMap","map selectPoi " + selectid);
        ITourData td = TourDataTool.getTourDataCacheForId(selectid);
        MyApp.saveLog("selectPoi " + selectid, "refreshMarkerIcon.log");
        if(td != null) {
            GeoCoordinate coord = td.getGeoCoordinate();
            MyApp.saveLog("selectPoi  找到对象...coord =" + coord.getLatitude(), "refreshMarkerIcon.log");
            GaodeMarkerObject gmo = createMarkerObject(coord);
            Log.e("GMap","map selectPoi td is ok ");
            if(gmo.getMarker() != null) {
                MyApp.saveLog("gmo.getMarker().getPosition() = " + gmo.getMarker().getPosition(), "refreshMarkerIcon.log");
                moveLatLng(gmo.getMarker().getPosition(), false);
            }
        }
    }

    @Override
    public void changeSpotPoint(String strData) {
        // A JSON parse failure or a null result ends the call without notifying mapAction.
        Gson gson = new Gson();
        Object obj = null;
        onsiteObject onsite = null;
        try {
            onsite = gson.fromJson(strData, onsiteObject.class);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        if(onsite == null)
            return;
        GaodeMarkerObject gmo = null;
        boolean bFind = false;
        // The parsed id is offset by 200000 before lookup, so id 37 becomes key 200037.
        int id = onsite.id + 200000;
        gmo = markerList.get(id);
        // An existing entry keeps its object, and gmo.clear() is called on it.
        if(gmo != null){
            bFind = true;
            obj = gmo.getObject();

            gmo.clear();
        }
        // Otherwise a marker and hidden label are built from the cached spot and stored; mapAction
        // receives the object either way, or null when nothing was found.
        if(!bFind) {
            ITourData td = TourDataTool.getTourDataCacheForId(id);
            if(td != null) {
                gmo = createMarkerObject(td.getGeoCoordinate());
                if (gmo != null) {
                    markerList.put(id, gmo);
                }
                obj = gmo.getObject();
                createMarkerLabel(gmo);
            }
        }
        if (mapAction != null) {
            mapAction.markerClick(obj);
        }
    }

    /**
     * A change of spot type only rebuilds the visible markers.
     */
    @Override
    public void spotTypeChange() {
        changeMarkerSatus();
    }

    /**
     * Drops every route marker and the route line, then reloads both lists from mapAction. A
     * non-empty route is rebuilt, drawn if wanted and fitted; an empty one makes spot markers
     * visible and refreshes them.
     */
    @Override
    public void resetTourLineForApp(boolean bForce) {

        resetMarkerRouteNum();

        routeList = mapAction.getCurrentRouteList();
        coordList = mapAction.getCurrentRouteListNew();
        if(routeList != null) {
            Log.e("test","resetTourLineForApp " + routeList.size());
            if(routeList.size() > 0) {
                initRouteList();
                if(mapAction.isDrawTourLine()){
                    drawRouteLine();

                }
                chnageRouteLineCamera();
            } else {
                resetMarkerList();

                changeMarkerSatus();
            }
        }
    }

    /**
     * Ending audio drops the playing or selected highlight and restores the spot's ordinary
     * marker.
     */
    @Override
    public void audioStop() {
        clearSelectMarker();
    }

    /**
     * Same as audioStop(): the type is only logged and the highlight is cleared.
     */
    @Override
    public void audioStop(int type) {
        MyApp.saveLog("audioStop called "  , "clearSelectMarker.txt");
        clearSelectMarker();
    }


    /**
     * Adds a point and redraws its trace line right away.
     */
    public void addMapTracePoint(Object obj){
        addMapTracePoint(obj, true);
    }

    /**
     * Points go to the last trace line, and a new GaodeTraceLine is started when there is none or
     * when addTracePoint rejects the point. With bDraw false, startTraceLine can draw all lines
     * once at the end.
     */
    public void addMapTracePoint(Object obj,boolean bDraw){
        IMapTraceLine mapTraceLine;
        int cout = mapTraceLineList.size();
        MyApp.saveLog("addMapTracePoint " + bDraw + "   mapTraceLineList.size()  " + mapTraceLineList.size(), "atrace.log");
        if(cout < 1) {
            mapTraceLine = new GaodeTraceLine();
            mapTraceLine.init(map);
            mapTraceLineList.add(mapTraceLine);

            MyApp.saveLog("addMapTracePoint mapTraceLineList.add(mapTraceLine) ", "atrace.log");
        } else {
            mapTraceLine = mapTraceLineList.get(cout - 1);

            MyApp.saveLog("addMapTracePoint mapTraceLineList.get(cout - 1) ", "atrace.log");
        }
        if(!mapTraceLine.addTracePoint(obj)){
            mapTraceLine = new GaodeTraceLine();
            mapTraceLine.init(map);
            mapTraceLine.addTracePoint(obj);
            mapTraceLineList.add(mapTraceLine);
        }
        if(bDraw)
            mapTraceLine.draw();
    }


    /**
     * A point without actions only extends the trace line. For a point with actions, only its last
     * action is used: a known timestamp updates the stored object, and a new one gets a footprint
     * marker, has its coordinate recomputed in mLine, and is added to the line.
     */
    @Override
    public void addTracePointObjectWithApp(TracePoint tp) {

        if(tp != null) {
            MyApp.saveLog("addTracePointObjectWithApp " + tp.getTimeStamp(), "atrace.log");
            if(tp.actionList.size() < 1) {
                addMapTracePoint(tp);
            } else {
                TraceAction lastAction = tp.actionList.get(tp.actionList.size() - 1);
                GaodeMarkerObject gmo = footMarkerList.get(lastAction.getTimeStamp());
                if(gmo != null) {
                    gmo.setObject(lastAction);
                } else {
                    GeoCoordinate coord = GeoCoordinate.autoConvertCoord(lastAction.getLat(), lastAction.getLng());
                    coord.setTag(lastAction);
                    addTraceMarker(coord);
                    if(mLine != null) {
                        mLine.recompActionCoord(lastAction);
                    }
                    addMapTracePoint(lastAction);
                }
            }
        }
    }

    /**
     * Guards autoPlayChange against running again while a call is still in progress; it is reset
     * only at the end of the method.
     */
    private boolean bStarted = false;
    @Override
    public void autoPlayChange(int selectId) {
        if(bStarted)
            return ;
        bStarted = true;
        MyApp.saveLog("  ***autoPlayChange " + selectId, "clearSelectMarker.txt");
        clearSelectMarker();

        ITourData td = TourDataTool.getTourDataCacheForId(selectId);

        if(td != null) {
            // The spot's ordinary marker is removed and its route marker hidden, so only the
            // playing icon shows at that point.
            GaodeMarkerObject gmo = markerList.get(selectId);
            if(gmo != null) {
                clearMarkerObject(gmo);
                markerList.remove(selectId);
            }
            GaodeMarkerObject gmoRoute = routeLineMarkerList.get(selectId);
            if(gmoRoute != null) {
                if(gmoRoute.getMarker() != null)
                    gmoRoute.getMarker().setVisible(false);
                if(gmoRoute.getMarkerLabel() != null)
                    gmoRoute.getMarkerLabel().setVisible(false);
            }

            // In a non-zero play mode for any type other than 1, the simulator leaves the camera
            // where it is; otherwise the camera targets the user's rough location at a zoom chosen
            // so the spot is visible.
            if (TtsService.getInstance().getPlayMode() != 0 && td.getTourType() != 1) {

                if(GuideManager.getInstance().getIsSimulator()) {
                    MyApp.saveLog("  ***autoPlayChange 手动播报,不要做平移" , "clearSelectMarker.txt");
                    gmo = createMarkerObject(td.getGeoCoordinate());
                    if (gmo != null) {
                        initSelectMarkerPlay(gmo, 1);
                        markerList.put(selectId, gmo);
                    }
                } else {
                    MyApp.saveLog("  ***autoPlayChange  要做平移", "clearSelectMarker.txt");
                    gmo = createMarkerObject(td.getGeoCoordinate());
                    if (gmo != null) {
                        initSelectMarkerPlay(gmo, 1);
                        markerList.put(selectId, gmo);

                        CameraPosition cameraPosition;
                        double dCurrZoom = map.getCameraPosition().zoom;

                        double dLat = GlobalParam.getInstance().getLocationRough().getLatitude();
                        double dLng = GlobalParam.getInstance().getLocationRough().getLongitude();
                        // The rough location is used only when both |lat| and |lng| are at least
                        // 0.01; otherwise the zoom is unchanged.
                        if (!(Math.abs(dLat) < 0.01) && !(Math.abs(dLng) < 0.01)) {
                            MyApp.saveLog("  ***autoPlayChange  td.getTourName()=" + td.getTourName() + "zoom=" + dCurrZoom, "clearSelectMarker.txt");

                            double locatLat = td.getTourLat();
                            double locatLng = td.getTourLng();

                            // dX is the east-west distance and dY the north-south distance from
                            // the spot to the user.
                            double dX = LocalLocationService.getDistance(locatLat, locatLng, locatLat, dLng);
                            double dY = LocalLocationService.getDistance(locatLat, locatLng, dLat, locatLng);
                            MyApp.saveLog("  ***autoPlayChange dX=" + dX + " dY=" + dY, "clearSelectMarker.txt");
                            double[] screenInfo = MapUtil.getScreenSize_realworld_gaode(map);
                            double dDistane = screenInfo[0];
                            double dDistane2 = screenInfo[1];
                            if (!(dDistane == 0) && !(dDistane2 == 0)) {
                                if (!(dX == 0) && !(dY == 0)) {
                                    // The limiting axis is chosen: when the screen's
                                    // height-to-width ratio is not greater than dY/dX, the height
                                    // span and dY are used.
                                    if (!(dDistane2 / dDistane > dY / dX)) {
                                        dDistane = dDistane2;
                                        dX = dY;
                                    }
                                    double dDistaneMid = dDistane / 2;
                                    double distanceMid = dDistaneMid * 0.5;
                                    // The zoom changes by log2 of a quarter of the screen span
                                    // over the distance. A span of 2000 m gives 500, and with a
                                    // distance of 1000 m log2(0.5) = -1, so zoom 16 becomes 15.
                                    dCurrZoom = dCurrZoom + (Math.log(distanceMid / dX) / Math.log(2));
                                    MyApp.saveLog("  ***autoPlayChange dScreenHalf=" + distanceMid + " dDistance=" + dX + " zoom=" + dCurrZoom, "clearSelectMarker.txt");
                                }
                            }
                        }

                        GeoCoordinate coordLatLng = GeoCoordinate.autoConvertCoord(dLat, dLng);
                        LatLng latlng = new LatLng(coordLatLng.getLatitude(), coordLatLng.getLongitude());
                        cameraPosition = new CameraPosition.Builder().target(latlng).zoom((float) dCurrZoom).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
                    }
                }

            } else {
                MyApp.saveLog("  ***autoPlayChange 手动播报,不要做平移" , "clearSelectMarker.txt");
                GeoCoordinate coordValue = td.getGeoCoordinate();
                gmo = createMarkerObject(coordValue);
                if(gmo != null) {
                    initSelectMarkerPlay(gmo, 1);
                    markerList.put(selectId, gmo);
                    CameraPosition cameraPosition;


                    cameraPosition = new CameraPosition.Builder().target(new LatLng(coordValue.getLatitude(), coordValue.getLongitude())).zoom(map.getCameraPosition().zoom).build();


                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
                }
            }
        }

        bStarted = false;
    }

    /**
     * Passes the current zoom and camera center to saveMapParam; it needs mapAction.
     */
    @Override
    public void getLastMapParam() {
        if(mapAction != null) {
            LatLng latlng = map.getCameraPosition().target;
            if(latlng != null) {
                Log.e("test","getLastMapParam:" + map.getCameraPosition().zoom + "  " + latlng.latitude + " " + latlng.longitude);
                saveMapParam(map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
            }
        }
    }

    /**
     * Marks every route marker as off the route (-1), removes its marker and label, and drops the
     * registry and the route polyline.
     */
    private void resetMarkerRouteNum() {
        int cout = routeLineMarkerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);
            if(gmo != null) {
                gmo.setRouteNum(-1);
                if(gmo.getMarker() != null)
                    gmo.getMarker().remove();
                gmo.setMarker(null);
                if(gmo.getMarkerLabel() != null) {
                    gmo.getMarkerLabel().remove();
                    gmo.setMarkerLabel(null);
                }
            }
        }
        routeLineMarkerList.clear();
        if(routeLine != null)
            routeLine.remove();
        routeLine = null;
    }

    /**
     * Reports the camera center to mapAction.
     */
    @Override
    public void getMapCenter() {
        if(mapAction != null) {
            LatLng latlng = map.getCameraPosition().target;
            if(latlng != null) {
                mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
            }
        }
    }

    /**
     * Replaces the line-animation marker with the given icon, or a default marker if the file is
     * missing, and hands it to mMapLineAnim so later steps move the new marker.
     */
    public void createMapLineMarker(String markerIcon, LatLng latlng) {
        if(mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }
        if(markerIcon != null && new File(markerIcon).exists()) {
            mapLineMarker = map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .anchor(0.5f,0.9f)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
        } else {
            mapLineMarker = map.addMarker(new MarkerOptions()
                    .position(latlng));
        }
        mMapLineAnim.setMarker(mapLineMarker);
    }

    /**
     * Start and target of the current animation leg; the target longitude may be shifted by 360 to
     * cross the 180th meridian.
     */
    double AT_startPosition_lat = 0.0;
    double AT_startPosition_lng = 0.0;
    double newPosition_lat = 0.0;
    double newPosition_lng = 0.0;
    /**
     * The marker counts as near the target within a quarter of the leg length; currentTimer is the
     * leg's start time in ms.
     */
    double playDist = 10.0;
    LatLng newPosition = null;
    long currentTimer = 0L;
    /**
     * Leg duration in ms, set in mapLineAnimStart: 3500 when the target is a tour spot, 200
     * otherwise.
     */
    double duration = 100.0;
    /**
     * One animation frame: when the animation is stopped, nothing reposts this runnable and the
     * loop ends.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if(!mMapLineAnim.isStop()) {
                updateAnim();
            }
        }
    };

    /**
     * Needs a coordinate and an existing line marker. The play state is reset so the new target
     * can start playback; the duration depends on whether the target is a tour spot. The marker is
     * rebuilt at its current place with a direction icon, then animated.
     */
    @Override
    public void mapLineAnimStart(GeoCoordinate coord) {
        if(coord == null || mapLineMarker == null)
            return;
        if(lastInfoWindowMarker != null)
            lastInfoWindowMarker.hideInfoWindow();
        if(coord.getTag() instanceof ITourData)
            duration = 3500.0;
        else
            duration = 200.0;
        currentPlayId = -1L;
        currentPlayPath = "";
        LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
        LatLng startLatlng = mapLineMarker.getPosition();
        double angle = MyApp.azimuthAngle(startLatlng.latitude, startLatlng.longitude, latlng.latitude, latlng.longitude);
        // Azimuths from 90 to 270 inclusive use map_start1 and all others map_start, so 180 gives
        // map_start1 and 45 gives map_start.
        String strIcon = angle >= 90.0 && angle <= 270.0 ? "map_start1" : "map_start";
        createMapLineMarker(DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + strIcon, startLatlng);
        animateTo(startLatlng, latlng);
    }

    /**
     * Like mapLineAnimStart, but the rebuilt marker appears directly at the coordinate with no
     * animation.
     */
    @Override
    public void mapLineChangePoint(GeoCoordinate coord) {
        if(coord == null || mapLineMarker == null)
            return;
        if(lastInfoWindowMarker != null)
            lastInfoWindowMarker.hideInfoWindow();
        LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
        LatLng startLatlng = mapLineMarker.getPosition();
        double angle = MyApp.azimuthAngle(startLatlng.latitude, startLatlng.longitude, latlng.latitude, latlng.longitude);
        String strIcon = angle >= 90.0 && angle <= 270.0 ? "map_start1" : "map_start";
        createMapLineMarker(DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + strIcon, latlng);
    }

    /**
     * Records the leg and its start time and schedules the first frame 50 ms later; a null end
     * point does nothing.
     */
    public void animateTo(LatLng startPosition, LatLng newPosition) {
        if(startPosition == null || newPosition == null)
            return;
        this.newPosition = newPosition;
        AT_startPosition_lat = startPosition.latitude;
        AT_startPosition_lng = startPosition.longitude;
        newPosition_lat = newPosition.latitude;
        newPosition_lng = newPosition.longitude;
        playDist = LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng) / 4.0;
        // 跨越180度经线时取较短的方向
        if(Math.abs(newPosition_lng - AT_startPosition_lng) > 180.0) {
            if(newPosition_lng > AT_startPosition_lng)
                newPosition_lng -= 360.0;
            else
                newPosition_lng += 360.0;
        }
        currentTimer = new Date().getTime();
        handler.postDelayed(mUpdateSeekBar, 50);
    }

    /**
     * Frames are timed from the leg's start time, so a late handler post causes a jump in
     * position, not slower movement.
     */
    protected void updateAnim() {
        animateStep(currentTimer);
    }

    /**
     * t is the fraction of the duration that has passed: 100 ms into a 200 ms leg gives 0.5, the
     * midpoint. While t is below 1 the marker moves linearly, and the camera follows whenever the
     * marker leaves the visible region.
     */
    public void animateStep(long startTimer) {
        double t = (new Date().getTime() - startTimer) / duration;
        if(t < 1.0) {
            LatLng latlng = new LatLng(AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * t,
                    AT_startPosition_lng + (newPosition_lng - AT_startPosition_lng) * t);
            mapLineMarker.setPosition(latlng);
            if(!map.getProjection().getVisibleRegion().latLngBounds.contains(latlng))
                moveLatLng(latlng, false);
            GeoCoordinate coord = mMapLineAnim.getCoord();
            // When the target is a tour spot, playback starts once the marker comes within
            // playDist of it; currentPlayId stops the same tour from being started again on later
            // frames.
            if(mMapLineAnim.isTarget() && coord != null && coord.getTag() instanceof ITourData) {
                ITourData td = (ITourData) coord.getTag();
                if(td == null){
                    MyApp.saveLog("GaodeMapLayout animateStep td null" , "UncaughtExceptionHandler.txt");
                }
                double dist = LocalLocationService.getDistance(latlng.latitude, latlng.longitude, newPosition_lat, newPosition_lng);
                Log.e("test","dist " + dist + "  td.getTourRadius() " + td.getTourRadius() + " currentPlayId " + currentPlayId);
                if(dist <= playDist && currentPlayId != td.getTourId()) {
                    Log.e("test"," 进入播报范围:" + td.getTourId());
                    startSpotPlay(td);
                }
            }
            // A new frame every 50 ms; once t reaches 1 the marker snaps to the target and
            // autoAnimateFinish decides what comes next.
            handler.postDelayed(mUpdateSeekBar, 50);
        } else {
            mapLineMarker.setPosition(newPosition);
            autoAnimateFinish();
        }
    }

    /**
     * Different start and stop indexes mean more of the line remains, so mMapLineAnim computes the
     * next point. Otherwise mapAction is told and the spot index moves past the stop point.
     */
    public void autoAnimateFinish() {
        Log.e("HHEE","autoAnimateFinish..");
        int startIndex = mMapLineAnim.getStartIndex();
        int stopIndex = mMapLineAnim.getStopIndex();
        mMapLineAnim.getSpotIndex();
        if(startIndex != stopIndex) {
            mMapLineAnim.autoCompNextPoint();
        } else {
            if(mapAction != null)
                mapAction.footAnimEvent(2);
            mMapLineAnim.setSpotIndex(stopIndex + 1);
            GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
            // A footprint at the stop point is shown. Type 1 plays its .amr audio from the trace
            // folder; other types put the timestamp into the marker title for getInfoWindow, open
            // the window, and call delayedRun after 6 seconds.
            if(coord != null && coord.getTag() instanceof TraceAction) {
                if(lastInfoWindowMarker != null)
                    lastInfoWindowMarker.hideInfoWindow();
                TraceAction ta = (TraceAction) coord.getTag();
                if(ta != null) {
                    GaodeMarkerObject gmo = footMarkerList.get(ta.getTimeStamp());
                    if(gmo != null) {
                        if(ta.getType() != 1) {
                            currentPlayId = ta.getTimeStamp();
                            gmo.getMarker().setTitle("" + ta.getTimeStamp());
                            gmo.getMarker().showInfoWindow();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    delayedRun();
                                }
                            }, 6000);
                        } else if(mLine != null) {
                            String strPath = DefinitionAdv.getTraceLineFolder(mLine) + ta.getTimeStamp() + ".amr";
                            currentPlayId = ta.getTimeStamp();
                            currentPlayPath = strPath;
                            TourWebAppInterface.footAudioPlay("" + ta.getTimeStamp(), mLine, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides ordinary spot markers with a route number below 1, which covers both the default 0 and
     * the reset value -1.
     */
    @Override
    public void hideNotRouteLineMarker() {
        int cout = markerList.size();
        for (int i = 0; i < cout; i++) {
            GaodeMarkerObject gmo = markerList.valueAt(i);
            if(gmo != null && gmo.getObject() instanceof ITourData && gmo.getRouteNum() < 1) {
                if(gmo.getMarker() != null)
                    gmo.getMarker().setVisible(false);
                if(gmo.getMarkerLabel() != null)
                    gmo.getMarkerLabel().setVisible(false);
            }
        }
    }

    /**
     * The refresh runs 100 ms after the camera stops rather than inside the callback.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeMarkerSatus();
            }
        }, 100);
    }

    /**
     * Projects both points to screen pixels; left and right come from the points' y values and top
     * and bottom from their x values.
     */
    public RectF getRect(double lat1, double lng1, double lat2, double lng2) {
        RectF rectf = new RectF();
        Point pt = map.getProjection().toScreenLocation(new LatLng(lat1, lng1));
        Point pt2 = map.getProjection().toScreenLocation(new LatLng(lat2, lng2));
        Log.e("HHEE","pt.x " + pt.x + " " + pt.y + " pt2.x " + pt2.x + " " + pt2.y);
        rectf.left = Math.min(pt.y, pt2.y);
        rectf.top = Math.min(pt.x, pt2.x);
        rectf.right = Math.max(pt.y, pt2.y);
        rectf.bottom = Math.max(pt.x, pt2.x);
        return rectf;
    }

    /**
     * Copies every cached continent's coordinate into spotMap under its tour id; a null map does
     * nothing.
     */
    public void getContinentSpot(SparseArray<GeoCoordinate> spotMap) {
        if(spotMap == null)
            return;
        SparseArray<ITourData> continentList = TourDataTool.allContinentsCacheList;
        int cout = continentList.size();
        for (int i = 0; i < cout; i++) {
            ITourData td = continentList.valueAt(i);
            if(td == null){
                MyApp.saveLog("GaodeMapLayout getContinentSpot td null" , "UncaughtExceptionHandler.txt");
            }
            Log.e("test", td.getTourName() + "  maxzoom " + td.getMaxZoom() + "  minzoom " + td.getMinZoom());
            spotMap.put(td.getTourId(), td.getGeoCoordinate());
        }
    }

    /**
     * Returns the coordinates, keyed by tour id, of the spots to draw at this zoom inside the
     * visible bounds. It starts from the last selected spot: zooming out below its maximum moves
     * up to the parent, otherwise its children are listed, and nearby spots are merged into group
     * markers.
     */
    public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom, RectF rectf, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
        // Pending image downloads are cleared before a new spot list is built.
        ImageDownloadRunnable.clearInDownTask();
        SparseArray<GeoCoordinate> coordList = new SparseArray<>();
        SparseArray spotMap = new SparseArray<>();
        double[] screenInfo = MapUtil.getScreenSize_realworld_gaode(map);
        double dDistane = screenInfo[0];
        double dDistane2 = screenInfo[1];
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        SparseArray<ITourData> tdList = TourDataTool.allCountryCacheList;
        int currentCityId = -1;
        // For app type 2 at zoom up to 3.31 the countries are returned, or the continents at 3.3
        // and below, each loaded on first use. The last selection becomes the last closed spot,
        // nothing is selected, and the bounds filter is skipped.
        if(zoom <= 3.31F && GlobalParam.getCurrentAppType() == 2) {
            if(TourDataTool.allCountryCacheList.size() < 1)
                DataLoad.loadAllCountry();
            if(zoom <= 3.3) {
                if(TourDataTool.allContinentsCacheList.size() < 1)
                    DataLoad.loadAllRegion();
                tdList = TourDataTool.allContinentsCacheList;
            }
            int cout = tdList.size();
            for (int i = 0; i < cout; i++) {
                ITourData td = tdList.valueAt(i);
                if(td == null){
                    MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null" , "UncaughtExceptionHandler.txt");
                }
                coordList.put(td.getTourId(), td.getGeoCoordinate());
            }
            int selectType = TourDataTool.getLastSelectedSpotType();
            TourDataTool.setLast_close_spot(TourDataTool.getLastSelectedSpotId(), selectType, "gaode getSpotListForCoordinate2");
            TourDataTool.setLast_select_spot(-1, -1, "gaode getSpotListForCoordinate2");
            return coordList;
        }
        int selectType = TourDataTool.getLastSelectedSpotType();
        int selectId = TourDataTool.getLastSelectedSpotId();
        ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
        // Type 100 is looked up among sub-objects by its combined id.
        if(selectType == 100)
            selectTd = TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(selectType, selectId));
        // When the selected spot is not among the loaded spots, its parent is used and recorded as
        // the new selection; without a parent the spot itself is used. A spot unknown to the cache
        // returns an empty list.
        if(selectTd == null && selectId != -1 && selectType != -1) {
            ITourData td = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectType, selectId));
            if(td == null)
                return coordList;
            selectTd = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(td.getParentType(), td.getParentId()));
            if(selectTd != null)
                TourDataTool.setLast_select_spot(selectTd.getId(), selectTd.getTourType(), "地图刷新异常处理");
            else
                selectTd = td;
        }
        Log.e("XXBB","   selectId=" + selectId + "  selectType = " + selectType);
        if(selectTd == null) {
            Log.e("XXBB"," selectTd = null selectId=" + selectId + "  selectType = " + selectType);
            // With nothing selected at all, the continents are listed.
            if(selectId == -1 || selectType == -1)
                getContinentSpot(spotMap);
        } else {
            MyApp.saveLog("type " + selectType + " id " + selectId + " zoom " + zoom + " name " + selectTd.getTourName()
                    + "  countrySize  " + TourDataTool.allCountryCacheList.size(), "amap.log");
            if(selectType != 100)
                MapUtil.checkTourDataMaxZoom(selectTd, zoom, dDistane, dDistane2);
            int currentId = selectTd.getTourId();
            int closeId = TourDataTool.getLast_Close_Spot_Id();
            int closeType = TourDataTool.getLast_Close_Spot_Type();
            int lastCloseTourId = -1;
            // A previously closed neighbour that is neither the selection nor its parent, is
            // zoomed in far enough and intersects the view contributes its spots. The current id
            // then points at it.
            if(closeId != -1 && closeType != -1 && selectId != closeId && selectType != closeType
                    && selectTd.getParentId() != closeId && selectTd.getParentType() != closeType) {
                ITourData lastSelectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, closeId, closeType);
                if(lastSelectTd != null && zoom >= lastSelectTd.getMaxZoom()) {
                    GeoCoordinate lastMinCoord = GeoCoordinate.autoConvertCoord(lastSelectTd.getMinLat(), lastSelectTd.getMinLng());
                    GeoCoordinate lastMaxCoord = GeoCoordinate.autoConvertCoord(lastSelectTd.getMaxLat(), lastSelectTd.getMaxLng());
                    LatLng lastMinLatlng = new LatLng(lastMinCoord.getLatitude(), lastMinCoord.getLongitude());
                    LatLng lastMaxLatlng = new LatLng(lastMaxCoord.getLatitude(), lastMaxCoord.getLongitude());
                    if(bounds.intersects(new LatLngBounds(lastMinLatlng, lastMaxLatlng))) {
                        lastCloseTourId = lastSelectTd.getTourId();
                        MyApp.saveLog("lastSelectTd.getTourName()  " + lastSelectTd.getTourName(), "amap.log");
                        MyApp.getAllGeoCoordinate(spotMap, lastSelectTd, zoom);
                        currentId = lastCloseTourId;
                    }
                }
            }
            int parentType = selectTd.getParentType();
            int parentId = selectTd.getParentId();
            if(parentId > 0 && GlobalParam.getCurrentAppType() == 2 && parentType != 100)
                TourDataTool.getCompleteTourDataForId(parentId, parentType);
            // Zooming out below the selection's maximum zoom moves up one level: the selection
            // becomes the closed spot, its parent the selected one, and a quit event is broadcast.
            // The main scene stays selected but still gets the broadcast.
            if(zoom < selectTd.getMaxZoom()) {
                MyApp.saveLog("当前层级\u3000" + zoom + " 最小层级\u3000" + selectTd.getMinZoom() + "  " + selectTd.getTourName()
                        + " spotMap.size() " + spotMap.size(), "amap.log");
                int mainId = GlobalParam.getInstance().getAppMainSceneId();
                int mainType = GlobalParam.getInstance().getAppMainSceneType();
                if(selectId == mainId && selectType == mainType) {
                    Log.e("XXBB","currentId == main_id ");
                } else {
                    MyApp.saveLog("setLast_close_spot " + selectId + " type " + selectType + "  setLast_select_spot " + parentId
                            + " type " + parentType + "  getParentSpotList " + selectTd.getTourName(), "amap.log");
                    TourDataTool.setLast_close_spot(selectId, selectType, "gaode getSpotListForCoordinate2");
                    TourDataTool.setLast_select_spot(parentId, parentType, "gaode getSpotListForCoordinate2");
                    MyApp.getParentSpotList(spotMap, selectTd, zoom);
                }
                spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
                Intent intent = new Intent("Map_Object_Quit_Event");
                MyApp.getInstance().sendBroadcast(intent);
            } else {
                MyApp.getAllGeoCoordinate(spotMap, selectTd, zoom);
                MyApp.saveLog(" 2222  获取当前选中对象的景点：\u3000" + selectTd.getTourName() + " spotMap.size() " + spotMap.size(), "amap.log");
                // A selection with no children at this zoom falls back to its parent's list plus
                // itself.
                if(spotMap.size() < 1) {
                    MyApp.getParentSpotList(spotMap, selectTd, zoom);
                    spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
                }
            }
            // The neighbour itself is removed so that only its spots remain.
            if(lastCloseTourId > 0)
                spotMap.remove(lastCloseTourId);
            // App type 2 starts a download of the last city when none is known yet; main scene
            // type 1 uses the known city.
            if(GlobalParam.getCurrentAppType() == 2) {
                if(FenceTool.getLastCityId() < 1)
                    GetLastCityInfoRunnable.startDownTask();
                else
                    currentCityId = FenceTool.getLastCityId();
            } else if(GlobalParam.getInstance().getAppMainSceneType() == 1) {
                currentCityId = FenceTool.getLastCityId();
            }
            MyApp.saveLog(" currentCityId=" + currentCityId + "  currentId = " + selectId, "amap.log");
            // The current city's spots are added when it is not the selected city and is zoomed in
            // enough; if that added anything, the city's own entry and the current id are removed.
            if(currentCityId > 0 && (selectId != currentCityId || selectType != 0)) {
                ITourData cityTd = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0, currentCityId));
                if(cityTd != null && zoom >= cityTd.getMaxZoom()) {
                    int oldSize = spotMap.size();
                    MyApp.getAllGeoCoordinate(spotMap, cityTd, zoom);
                    if(spotMap.size() > oldSize) {
                        spotMap.remove(cityTd.getTourId());
                        spotMap.remove(currentId);
                    }
                }
            }
        }
        List<Object> groupTdList = new ArrayList<>();
        List<ITourData> allTdList = new ArrayList<>();
        double mapScale = GlobalParam.getMapScale(zoom);
        int cout = spotMap.size();
        for (int i = 0; i < cout; i++) {
            GeoCoordinate coord = (GeoCoordinate) spotMap.valueAt(i);
            if(coord != null) {
                // SpotPlace entries must not be alike, must be zoomed in to their minimum, and
                // must lie in the view; every one that passes also becomes a group candidate.
                if(coord.getTag() instanceof SpotPlace) {
                    SpotPlace sp = (SpotPlace) coord.getTag();
                    if(sp != null && !sp.isAlike() && zoom >= sp.getMinZoom()) {
                        sp.getTourDataType();
                        if(bounds.contains(new LatLng(coord.getLatitude(), coord.getLongitude()))) {
                            coordList.put(sp.getTourId(), coord);
                            groupTdList.add(sp);
                        }
                    }
                } else if(coord.getTag() instanceof ITourData) {
                    ITourData td = (ITourData) coord.getTag();
                    if(td == null){
                        MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null" , "UncaughtExceptionHandler.txt");
                    }
                    allTdList.add(td);
                    boolean bShow;
                    // With more than 20 spots, SubObjects of types 0 to 2 must reach their minimum
                    // zoom, except type 1, which is always shown.
                    if((td.getTourType() == 0 || td.getTourType() == 1 || td.getTourType() == 2)
                            && td instanceof SubObject && spotMap.size() > 20) {
                        bShow = zoom >= td.getMinZoom();
                        if(td.getTourType() == 1)
                            bShow = true;
                    } else {
                        bShow = true;
                    }
                    if(bShow && bounds.contains(new LatLng(coord.getLatitude(), coord.getLongitude()))) {
                        coordList.put(td.getTourId(), coord);
                        // Type 2 spots become group candidates only once more than 20 coordinates
                        // are already listed.
                        if(td.getTourType() == 2 && coordList.size() > 20)
                            groupTdList.add(td);
                    }
                }
            }
        }
        // 距离过近的景点合并为一个分组标注
        double groupDistance = mapScale * 1.399999976158142;
        int groupCout = groupTdList.size();
        int start;
        // With 20 or fewer visible spots, the first (20 - size) * 2 candidates are never grouped;
        // 12 visible spots give a start of 16.
        if(coordList.size() > 20)
            start = 0;
        else
            start = (20 - coordList.size()) * 2;
        if(groupCout > start) {
            List<MarkerGroupObject> groupObjectList = new ArrayList<>();
            SparseIntArray groupedIds = new SparseIntArray();
            for (int i = start; i < groupCout; i++) {
                ITourData td = (ITourData) groupTdList.get(i);
                if(td == null){
                    MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null" , "UncaughtExceptionHandler.txt");
                }
                MarkerGroupObject mgo = null;
                // Later candidates not yet grouped are compared with this one, but only while at
                // least 25 coordinates remain, so grouping stops once removals bring the list
                // below 25.
                if(groupedIds.get(td.getTourId()) == 0) {
                    for (int j = groupCout - 1; j > i; j--) {
                        ITourData td2 = (ITourData) groupTdList.get(j);
                        if(td2 == null){
                            MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td2 null" , "UncaughtExceptionHandler.txt");
                        }
                        if(groupedIds.get(td2.getTourId()) == 0 && coordList.size() >= 25
                                && LocalLocationService.compDist(td.getTourLat(), td.getTourLng(), td2.getTourLat(), td2.getTourLng()) < groupDistance) {
                            if(mgo == null)
                                mgo = new MarkerGroupObject();
                            mgo.getGroupList().add(td2);
                        }
                    }
                }
                // A group needs at least two matches plus the candidate itself; its members are
                // removed from the result and marked as grouped so they are not grouped again.
                if(mgo != null && mgo.getGroupList().size() > 1) {
                    mgo.getGroupList().add(td);
                    for (int j = 0; j < mgo.getGroupList().size(); j++) {
                        ITourData tmpTd = (ITourData) mgo.getGroupList().get(j);
                        if(tmpTd == null){
                            MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 tmpTd null" , "UncaughtExceptionHandler.txt");
                        }
                        coordList.delete(tmpTd.getTourId());
                        groupedIds.put(tmpTd.getTourId(), tmpTd.getTourId());
                    }
                    groupObjectList.add(mgo);
                }
            }
            // Each group with a center coordinate gets an id and its own tagged entry, which
            // onMarkerClick later recognises as a MarkerGroupObject.
            for (int i = 0; i < groupObjectList.size(); i++) {
                GeoCoordinate centerCoord = groupObjectList.get(i).getCenterCoord();
                if(centerCoord != null) {
                    groupObjectList.get(i).createId();
                    centerCoord.setTag(groupObjectList.get(i));
                    if(groupObjectList.get(i) == null){
                        MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 groupObjectList.get(i) null" , "UncaughtExceptionHandler.txt");
                    }
                    coordList.put(groupObjectList.get(i).getTourId(), centerCoord);
                }
            }
            groupObjectList.clear();
            groupedIds.clear();
        }
        groupTdList.clear();
        return coordList;
    }

    /**
     * Creates a marker and a visible label for each spot and stores it under the tour id,
     * replacing any entry with the same key.
     */
    public void drawMarker(List<ITourData> spotList) {
        if(spotList == null)
            return;
        for (int i = 0; i < spotList.size(); i++) {
            ITourData td = spotList.get(i);
            if(td == null){
                MyApp.saveLog("GaodeMapLayout drawMarker td null" , "UncaughtExceptionHandler.txt");
            }
            GaodeMarkerObject gmo = createMarkerObject(td.getGeoCoordinate());
            createMarkerLabel(gmo);
            if(gmo.getMarkerLabel() != null)
                gmo.getMarkerLabel().setVisible(true);
            markerList.put(td.getTourId(), gmo);
        }
    }


    @Override
    public void changeTracePoint(String desc) {

    }

    /**
     * Finds the geographic box the screen covers, as in RouteApp_initZoom, and passes it with the
     * spot's own box and the current zoom to getTargetZoom.
     */
    @Override
    public float calcZoom(ITourData td) {
        float dZoom = -1;
        Point screenPoint = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        int mScreenWidth = Math.max(screenPoint.x*2, DefinitionAdv.getScreenWidth());
        int mScreenHeight = Math.max(screenPoint.y*2, DefinitionAdv.getScreenHeigth());

        RectF mRectf = new RectF(0,0,mScreenWidth,mScreenHeight);
        LatLng mNEDevice = map.getProjection().fromScreenLocation(new Point(0,0));
        LatLng mSWDevice = map.getProjection().fromScreenLocation(new Point(mScreenWidth,mScreenHeight));

        GeoCoordinate mNECoord = new GeoCoordinate(Math.min(mNEDevice.latitude,mSWDevice.latitude), Math.min(mNEDevice.longitude,mSWDevice.longitude));
        GeoCoordinate mSWCoord = new GeoCoordinate(Math.max(mNEDevice.latitude,mSWDevice.latitude), Math.max(mNEDevice.longitude,mSWDevice.longitude));

        float curZoom = map.getCameraPosition().zoom;

        GeoCoordinate mMinCoord = new GeoCoordinate(td.getMinLat(), td.getMinLng());
        GeoCoordinate mMaxCoord = new GeoCoordinate(td.getMaxLat(), td.getMaxLng());

        MyApp.saveLog("minTargetNow lat lng " + mMinCoord.getLatitude() + " " + mMinCoord.getLongitude(),"getTargetZoom.log");
        MyApp.saveLog("minCoordNow lat lng " + mNECoord.getLatitude() + " " + mNECoord.getLongitude(),"getTargetZoom.log");
        MyApp.saveLog("maxTargetNow lat lng " + mMaxCoord.getLatitude() + " " + mMaxCoord.getLongitude(),"getTargetZoom.log");
        MyApp.saveLog("maxCoordNow lat lng " + mSWCoord.getLatitude() + " " + mSWCoord.getLongitude(),"getTargetZoom.log");
        MyApp.saveLog("zoomNow=" + curZoom,"getTargetZoom.log");

        dZoom = getTargetZoom(mMinCoord, mMaxCoord, mNECoord, mSWCoord, curZoom);

        return dZoom;
    }

    /**
     * The main refresh after camera moves. It keeps markers that are still wanted, removes the
     * rest, draws newly wanted spots in drawSortList type order, raises special markers, and then
     * notifies mapAction.
     */
    @Override
    public void changeMarkerSatus(){

        Point screenPoint = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        int mScreenWidth = Math.max(screenPoint.x*2, DefinitionAdv.getScreenWidth());
        int mScreenHeight = Math.max(screenPoint.y*2, DefinitionAdv.getScreenHeigth());
        RectF mRectf = new RectF(0,0,mScreenWidth,mScreenHeight);
        LatLng mNEDevice = map.getProjection().fromScreenLocation(new Point(0,0));
        LatLng mSWDevice = map.getProjection().fromScreenLocation(new Point(mScreenWidth,mScreenHeight));

        GeoCoordinate mNECoord = new GeoCoordinate(Math.min(mNEDevice.latitude,mSWDevice.latitude), Math.min(mNEDevice.longitude,mSWDevice.longitude));
        GeoCoordinate mSWCoord = new GeoCoordinate(Math.max(mNEDevice.latitude,mSWDevice.latitude), Math.max(mNEDevice.longitude,mSWDevice.longitude));

        SparseArray<GeoCoordinate> coordList = null;

        float zoom = map.getCameraPosition().zoom;

        // With main scene type 13 in app type 1, the route-app line is drawn and the spot list
        // comes from getSpotList for the current bounds. Otherwise the simulator may draw the
        // route line, and a playing route shows no spots at all.
        if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
            changeMarkerStatus_routeApp();
            zoom = map.getCameraPosition().zoom;
            setRouteAppParam(mNECoord,mSWCoord,zoom);
            coordList = getSpotList(zoom);

            MyApp.saveLog("changeMarkerSatus spotLists.size()=" + zoom + " " + coordList.size(), "changeMarkerSatus.log");
        } else {
            MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()=" + routeAppCoordList.size(), "changeMarkerSatus.log");

            MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()=" + routeAppCoordList.size(), "drawRouteAppLine.log");
            MyApp.saveLog("changeMarkerSatus NewGuidMapActivity_SdkMapNew.isSimulator=" + GuideManager.getInstance().getIsSimulator(), "drawRouteAppLine.log");
            if(routeAppCoordList.size() > 0 && GuideManager.getInstance().getIsSimulator()) {
                changeMarkerStatus_routeApp();
            }

            if(isPlayRoute)
                coordList = new SparseArray<>();
            else
                coordList = getSpotListForCoordinate2(map.getCameraPosition().zoom, mRectf, mNECoord, mSWCoord);
        }

        List<Integer> spotIdList = new ArrayList<>();
        int cout = markerList.size();


        // Markers no longer wanted, or now shown as route markers, are removed from the map at
        // once. Their keys are only collected here so the array is not changed while keyAt indexes
        // are in use.
        for(int i = 0; i < cout; i++ ){
            GaodeMarkerObject gmo;
            gmo = markerList.valueAt(i);

            if(gmo != null && gmo.getObject() instanceof ITourData ) {
                ITourData td = (ITourData)gmo.getObject();
                if(td == null){
                    MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null" , "UncaughtExceptionHandler.txt");
                }
                boolean bContain = true;
                GeoCoordinate coord = coordList.get(td.getTourId());
                GaodeMarkerObject gmoRoute = routeLineMarkerList.get(td.getTourId());
                if (coord != null && gmoRoute == null ) {
                    if (gmo.getMarkerLabel() != null )
                        gmo.getMarkerLabel().setVisible(true);

                } else
                    bContain = false;

                if (bContain == false) {
                    if (gmo.getMarker() != null) {
                        gmo.getMarker().remove();
                        gmo.setMarker(null);
                    }
                    if (gmo.getMarkerLabel() != null) {
                        gmo.getMarkerLabel().remove();
                        gmo.setMarkerLabel(null);
                    }
                    spotIdList.add(markerList.keyAt(i));
                }
            }

        }

        // The selected spot's ordinary marker is removed and the spot is taken out of the new
        // list, so only the selection marker shows there; a missing selection label is recreated.
        if(selectMarkerObject != null && selectMarkerObject.getObject() instanceof ITourData) {
            MyApp.saveLog("  ***changeMarkerSatus selectMarkerObject clear " , "clearSelectMarker.txt");
            ITourData td = (ITourData)selectMarkerObject.getObject();
            if(td == null){
                MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null" , "UncaughtExceptionHandler.txt");
            }
            GaodeMarkerObject gmo1 = markerList.get(td.getTourId());
            if(gmo1 != null) {
                clearMarkerObject(gmo1);
                spotIdList.add(td.getTourId());
            }

            if(coordList.indexOfKey(td.getTourId()) != -1) {
                coordList.remove(td.getTourId());
            }

            LatLng latlng = selectMarkerObject.getLatlng();
            if(latlng != null) {
                if (selectMarkerLabel == null) {
                    String strTmp = selectMarkerObject.getSpotLabelPath();
                    if(strTmp != null && new File(strTmp).exists()) {
                        selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f,0.1f).visible(true).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(strTmp))));
                    }
                }
            }
        }


        // Keys may appear twice when the selected spot was also pruned; the second lookup finds
        // nothing and is skipped.
        for (int i = 0; i < spotIdList.size(); i++) {
            GaodeMarkerObject gmo = markerList.get(spotIdList.get(i));
            if(gmo != null) {
                clearMarkerObject(gmo);
                markerList.remove(spotIdList.get(i));
            }
        }
        SparseArray<List<ITourData>> spotListMap = new SparseArray<>();
        List<ITourData> spotList;

        cout = coordList.size();

        for(int i = 0; i < cout; i++){
            GeoCoordinate coord = coordList.valueAt(i);
            if(coord != null ){

                if(coord.getTag() instanceof ITourData) {
                    ITourData td = (ITourData) coord.getTag();
                    if(td == null){
                        MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null" , "UncaughtExceptionHandler.txt");
                    }
                    GaodeMarkerObject gmo1 = routeLineMarkerList.get(td.getTourId());
                    // Spots already drawn, or drawn as route markers, are skipped; the rest are
                    // grouped by tour type.
                    if(markerList.get(td.getTourId()) == null && gmo1 == null) {
                        int type = td.getTourType();

                        spotList = spotListMap.get(type);
                        if (spotList == null) {
                            spotList = new ArrayList<>();
                            spotList.add(td);
                            spotListMap.put(type,spotList);
                        } else
                            spotList.add(td);
                    }
                }

            }
        }
        // Types are drawn in drawSortList order; types not in that array are not drawn.
        for (int i = 0; i < drawSortList.length; i++) {
            spotList = spotListMap.get(drawSortList[i]);
            if(spotList != null){

                drawMarker(spotList);

            }
        }
        coordList.clear();


        // Route markers, then the selection, then the location marker are raised in turn, so the
        // location marker ends on top.
        if(routeLineMarkerList.size() > 0)
            allRouteMarkerTop();

        if(selectMarker != null)
            selectMarker.setToTop();
        if(myMarker!=null)
            myMarker.setToTop();

        changeMarkerLockSatus = false;
        MyApp.saveLog(" 刷新完成.. " + cout + " zoom " +  map.getCameraPosition().zoom, "amap.log");

        if(mapAction != null) {
            mapAction.mapCameraChangeFinish(0, null, null);
        }
    }


    /**
     * The route-app refresh only draws the route-app line.
     */
    public void changeMarkerStatus_routeApp() {

        drawRouteAppLine();
    }

    /**
     * Start and end markers and the polyline of the route-app line; clearRouteAppLine removes all
     * three.
     */
    Marker markerRouteStart = null;
    Marker markerRouteEnd = null;
    Polyline polylineRouteAppLine = null;

    /**
     * Removing the polyline lets drawRouteAppLine draw again.
     */
    @Override
    public void clearRouteAppLine(){

        Log.e("test","clearRouteAppLine");
        if (polylineRouteAppLine != null) {
            polylineRouteAppLine.remove();
            polylineRouteAppLine = null;
        }
        if(markerRouteStart != null) {
            markerRouteStart.remove();
            markerRouteStart = null;
        }
        if (markerRouteEnd != null) {
            markerRouteEnd.remove();
            markerRouteEnd = null;
        }
    }
    /**
     * Draws only when no route-app line exists, so new coordinates need clearRouteAppLine first.
     * It uses the same blue 8 dp arrow style as drawRouteLine.
     */
    @Override
    public void drawRouteAppLine() {
        MyApp.saveLog("drawRouteAppLine called", "drawRouteAppLine.log");
        if(polylineRouteAppLine != null)
            return ;
        if(routeAppCoordList == null)
            return ;
        int cout = routeAppCoordList.size();
        PolylineOptions options = new PolylineOptions();
        options.width(ImageTools.dp2Px(8)).color(Color.BLUE);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_blue_arrow");
        if(bitmapDescriptor != null)
            options.setCustomTexture(bitmapDescriptor);

        MyApp.saveLog("drawRouteAppLine called cout=" + cout, "drawRouteAppLine.log");

        for (int i = 0; i < cout; i++) {
            GeoCoordinate coord = routeAppCoordList.get(i);
            if(coord != null) {
                MyApp.saveLog(i + " drawRouteAppLine called " + coord.getName(), "drawRouteAppLine.log");
                LatLng latlng = new LatLng(coord.getLatitude(),coord.getLongitude());
                if(latlng != null) {
                    MyApp.saveLog(i + " options.add(latlng " + latlng.latitude, "drawRouteAppLine.log");

                    options.add(latlng);
                    // The first and last coordinates get circle_start and circle_end markers; an
                    // existing marker is moved instead, and a single coordinate puts both on the
                    // same point.
                    if(i == 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_start);

                        if (markerRouteStart == null  && bitmap != null) {
                            markerRouteStart = map.addMarker(new MarkerOptions()
                                    .position(latlng)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                        } else {
                            markerRouteStart.setPosition(latlng);
                        }

                    }
                    if(i == cout - 1) {
                        Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_end);
                        if (markerRouteEnd == null && bitmap != null) {
                            markerRouteEnd = map.addMarker(new MarkerOptions()
                                    .position(latlng)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                        } else {
                            markerRouteEnd.setPosition(latlng);
                        }
                    }
                }
            }
        }
        MyApp.saveLog(" map.addPolyline(options) called ", "drawRouteAppLine.log");
        polylineRouteAppLine = map.addPolyline(options);
    }

    /**
     * Does nothing unless both a selection object and a selection marker exist. A route spot gets
     * its route marker shown again; any other spot gets a new ordinary marker with a visible label
     * in markerList.
     */
    @Override
    public void clearSelectMarker(){
        MyApp.saveLog("clearSelectMarker() called ", "clearSelectMarker.txt");
        if(selectMarkerObject == null || selectMarker == null)
            return ;
        MyApp.saveLog("start clearSelectMarker  ", "clearSelectMarker.txt");
        if(selectMarkerObject.getObject() instanceof ITourData) {
            ITourData td = (ITourData) selectMarkerObject.getObject();
            if(td == null){
                MyApp.saveLog("GaodeMapLayout clearSelectMarker td null" , "UncaughtExceptionHandler.txt");
            }
            MyApp.saveLog("  clearSelectMarker td.getTourName()=" + td.getTourName(), "clearSelectMarker.txt");
            GaodeMarkerObject gmo = routeLineMarkerList.get(td.getTourId());
            if (gmo != null) {

                MyApp.saveLog("  clearSelectMarker 推荐路线中的点", "clearSelectMarker.txt");
                if(gmo.getMarker() != null) {
                    Log.e("routefragment","清除选择标注，在推荐路线中找到：");

                    gmo.getMarker().setVisible(true);
                }
                if(gmo.getMarkerLabel() != null)
                    gmo.getMarkerLabel().setVisible(true);
            } else {
                MyApp.saveLog("  clearSelectMarker 景点列表中的点", "clearSelectMarker.txt");
                GeoCoordinate coord = td.getGeoCoordinate();
                coord = td.getGeoCoordinate();
                if (coord != null) {
                    gmo = createMarkerObject(coord);

                    createMarkerLabel(gmo);
                    if(gmo.getMarkerLabel() != null)
                        gmo.getMarkerLabel().setVisible(true);
                    markerList.put(td.getTourId(), gmo);

                }
            }
        }
        if(selectMarker != null){

            selectMarker.remove();
            selectMarker = null;
        }
        // The circle is only hidden, so the next selection can reuse it.
        if(selectCircle != null){
            selectCircle.setVisible(false);
        }
        if(selectMarkerLabel != null) {
            selectMarkerLabel.remove();
            selectMarkerLabel = null;
        }

        // The selection object's own hidden marker and label are removed last.
        clearMarkerObject(selectMarkerObject);

        selectMarkerObject = null;
    }

    /**
     * Raises every route marker above ordinary spot markers.
     */
    public void allRouteMarkerTop() {

        int cout = routeLineMarkerList.size();
        for(int i = 0; i < cout; i++ ){
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);

            if(gmo != null && gmo.getMarker() != null){
                gmo.getMarker().setToTop();
            }
        }
    }

    /**
     * A spot in markerList is rebuilt with a fresh marker and a visible label. Otherwise, if the
     * id matches the current selection, the selection icon is redrawn with the select icon; any
     * other id does nothing.
     */
    @Override
    public void refreshMarkerIcon(int id) {
        Log.e("GMap","refreshMarkerIcon " + id);
        MyApp.saveLog("refreshMarkerIcon id=" + id, "refreshMarkerIcon.log");
        GaodeMarkerObject gmo = markerList.get(id);
        if(gmo != null) {
            MyApp.saveLog("refreshMarkerIcon 标注池找到对象 ", "refreshMarkerIcon.log");
            if(gmo.getObject() instanceof ITourData) {
                ITourData td = (ITourData)gmo.getObject();
                if(td != null) {
                    MyApp.saveLog("refreshMarkerIcon 标注池找到对象 td != null ", "refreshMarkerIcon.log");
                    gmo.clear();
                    GeoCoordinate coord = td.getGeoCoordinate();
                    MyApp.saveLog("refreshMarkerIcon 标注池找到对象coord getLatitude = " + coord.getLatitude(), "refreshMarkerIcon.log");
                    GaodeMarkerObject gmo1 = createMarkerObject(coord);
                    if (gmo1 != null) {
                        markerList.put(id, gmo1);
                    }

                    createMarkerLabel(gmo1);
                    if(gmo1.getMarkerLabel() != null)
                        gmo1.getMarkerLabel().setVisible(true);
                }
            }
            MyApp.saveLog("refreshMarkerIcon 标注池找到对象  end", "refreshMarkerIcon.log");
        } else {
            MyApp.saveLog("refreshMarkerIcon 标注池没有找到对象。。。", "refreshMarkerIcon.log");
            if(selectMarkerObject != null && selectMarker != null && selectMarkerObject.getObject() instanceof ITourData){
                ITourData td = (ITourData)selectMarkerObject.getObject();
                if(td == null){
                    MyApp.saveLog("GaodeMapLayout refreshMarkerIcon td null" , "UncaughtExceptionHandler.txt");
                }
                MyApp.saveLog("refreshMarkerIcon selectMarkerObject= " + td.getTourId() + "  id " + id + "  name " + td.getTourName(), "refreshMarkerIcon.log");
                if(td.getTourId() == id) {
                    selectMarkerObject.clear();
                    selectMarkerObject.setObject(td);
                    initSelectMarkerPlay(selectMarkerObject,0);
                }
            }
        }
    }

    /**
     * Creates and shows the label only when its file exists, replacing any earlier label.
     */
    @Override
    public void refreshMarkerLabel(int selectId) {

        Log.e("refreshMarkerLabel","refreshMarkerLabel " + selectId);
        GaodeMarkerObject gmo = markerList.get(selectId);
        if(gmo != null) {

            Log.e("refreshMarkerLabel","refreshMarkerLabel gmo ok. ");

            String strTmp = gmo.getSpotLabelPath();

            if(new File(strTmp).exists()) {
                createMarkerLabel(gmo);
                if(gmo.getMarkerLabel() != null)
                    gmo.getMarkerLabel().setVisible(true);
            }

        }
    }

    /**
     * Takes the marker and label off the map and clears the references; the object itself stays in
     * whatever registry holds it.
     */
    public void clearMarkerObject(GaodeMarkerObject gmo){
        if(gmo != null) {
            MyApp.saveLog("*** clearMarkerObject ", "clearSelectMarker.txt");
            if (gmo.getMarker() != null) {
                gmo.getMarker().remove();
                gmo.setMarker(null);
            }

            if (gmo.getMarkerLabel() != null) {
                gmo.getMarkerLabel().remove();
                gmo.setMarkerLabel(null);
            }
        }
    }
    /**
     * Makes every ordinary spot marker and label visible again, for example after route-only
     * views.
     */
    public void resetMarkerList(){
        GaodeMarkerObject gmo = null;
        int cout = markerList.size();
        for (int i = 0; i < cout; i++) {
            gmo = markerList.valueAt(i);
            if(gmo.getMarker() != null)
                gmo.getMarker().setVisible(true);
            if(gmo.getMarkerLabel() != null)
                gmo.getMarkerLabel().setVisible(true);
        }
    }
    /**
     * Removes every route marker and label from the map and empties the route registry.
     */
    public void clearRouteMarkers(){
        GaodeMarkerObject gmo = null;
        int cout = routeLineMarkerList.size();
        for (int i = 0; i < cout; i++) {
            gmo = routeLineMarkerList.valueAt(i);
            clearMarkerObject(gmo);
        }
        routeLineMarkerList.clear();
    }
    /**
     * Drops the location marker, its circle and both link lines, so the next fix draws everything
     * new.
     */
    @Override
    public void locationException() {

        MyApp.saveLog(MyApp.getTimeShort() + " locationException ... " , "Logzzy1.txt");
        setMyMarkerToNull("locationException()");

        if(myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }
        setMyPolylineToNull();
        setMyTestPolylineToNull();
    }

    /**
     * Acts only on spots already in markerList, replacing their marker with a new one without a
     * label.
     */
    @Override
    public void reloadMarker(ITourData td) {

        if(td == null)
            return ;
        GaodeMarkerObject gmo = markerList.get(td.getTourId());
        if(gmo != null) {
            clearMarkerObject(gmo);
            markerList.remove(td.getTourId());
            gmo = createMarkerObject(td.getGeoCoordinate());
            if(gmo != null)
                markerList.put(td.getTourId(), gmo);
        }
    }
}
