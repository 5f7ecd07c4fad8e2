/*
 * Drives the app's home screen: a two-page pager with a small map preview, category counts and a
 * "more" menu on the first page, and the scenic-area introduction with featured spots on the
 * second. onCreate runs the setup in a fixed order. It registers the receivers, starts a
 * background URL probe whose result reaches initXunfei through the handler, inflates the layout,
 * fills the views from the shared GlobalParam, MainResourceInfo and MyApp state, and finally shows
 * the map. Every entry point into the full map guide goes through gotoMapGuide, whose guideLock
 * flag onResume clears again. The activity also acts as an IMapAction host for its map layout,
 * mostly with fixed answers, and manages a DownloadManager download and install of a recommended
 * app.
 */
package com.alnora.yndl;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.alnora.yndl.ForJson.DataTag;
import com.alnora.yndl.ForJson.JsonFDate;
import com.alnora.yndl.ForJson.MainResourceInfo;
import com.alnora.yndl.ForJson.TopDataTag;
import com.alnora.yndl.camera.CameraLib;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SpotTypeClass;
import com.alnora.yndl.dialog.CustomAlterDialogforcheck;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.map.utils.GeoUtils;
import com.alnora.yndl.happytour.map.utils.PackageInfos;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.image.WallpaperUtil;
import com.alnora.yndl.map.AbstractMapLayout;
import com.alnora.yndl.map.GaodeMapLayout;
import com.alnora.yndl.map.GoogleMapLayout;
import com.alnora.yndl.map.IMapAction;
import com.alnora.yndl.newmainactivity.MoreDialog;
import com.alnora.yndl.newmainactivity.MyViewPagerAdapter;
import com.alnora.yndl.newmainactivity.PoiAdapter;
import com.alnora.yndl.newmainactivity.SpotAdapter;
import com.alnora.yndl.runnable.CreateGoodSpotMarkerRunnable;
import com.alnora.yndl.runnable.CreateSceneMarkerRunnable;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spotview.SpotActivityV3;
import com.alnora.yndl.spotview.SubSceneActivity;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.ui.DownloadDialog;
import com.google.android.gms.maps.GoogleMap;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioTourTestActivityNew extends NewBaseFragmentActivity implements IMapAction {
    public static boolean FirstEnter;
    /**
     * Boolean preference read by initXunfei; while it is false, the first-launch branch runs and
     * chooses the play mode.
     */
    public static String PreferencesfirstKey = "FirstDownMenu";//讯飞引擎
    /**
     * Appended to the foot folder path to name an empty marker file, which onCreate creates once
     * if it is missing.
     */
    public static String App_Code_Version = "V2.13";
    /**
     * Filled by initData in step with listToptext: index i of each list comes from top data tag i.
     * Entry 0 is handed to AuthorInformation when the toolbar icon is tapped.
     */
    ArrayList<String> listTopImage = new ArrayList<>();
    ArrayList<String> listToptext = new ArrayList<>();
    private static String TAG = AudioTourTestActivityNew.class.getSimpleName();
    private LinearLayout ll_fab, ll_replace;
    private ViewPager vp_viewpager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TextView tv_brieftitle, tv_inscription, tv_baseinfomation, tv_fullinfomation;
    private ScrollView scrollView1;
    private GridView gv_pois,gv_spots;
    private Button btn_more,btn_allspots;
    private boolean needtodialog =true;
    private AlertDialog mInfoDialog;
    private CustomAlterDialogforcheck mInfoDialogforcheck;
    private ApkXFInstaller apkInstaller;
    private Toolbar toolbar;
    private long reference;
    private BroadcastReceiver receiver;
    private DownloadDialog downloadDialog;
    private Menu menu;
    private File file;
    private AlertDialog openGpsDialog;
    private RoundedImageView riv_image;
    NetworkStateReceiver mNetworkStateReceiver;
    int needup;
    /**
     * Stays null until initMap builds a Gaode or Google layout, and stays null if the Google
     * fragment returns no map. Every use checks for null first.
     */
    private AbstractMapLayout mapLayout = null;

    /**
     * True only between onResume and onPause; mBroadcastReceiver drops every event while it is
     * false.
     */
    boolean activityStatus = false;
    /**
     * Built during field initialisation on the main thread, so handleMessage runs there. Any plain
     * message, such as the empty message sent after the URL probe, runs initXunfei. Runnables
     * posted with postDelayed run their own code instead of handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initXunfei();
        }
    };

    /**
     * Set once initMap has run, so showMap inflates and configures the map only on its first call.
     */
    private boolean isInit = false;


    /**
     * Null-safe, because popInfoDialog calls it before the dialog has ever been created.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }
    private void dismissInfoDialogforcheck() {
        if (mInfoDialogforcheck != null) {
            mInfoDialogforcheck.dismiss();
        }
    }

    /**
     * Swaps the placeholder picture for the map container. The map itself is built only on the
     * first call, with the region chosen from the user's position.
     */
    private void showMap(){
    	Log.e("test","showMap");
    	riv_image.setVisibility(View.GONE);
    	ll_replace.setVisibility(View.VISIBLE);
    	if(!isInit){
    		boolean isChina = GlobalParam.getInstance().checkUserIsChina(true);
    		initMap(isChina);
    	}
    }
    
    /**
     * Reverses showMap's visibility swap and leaves the map and mapLayout in place, so a later
     * showMap only toggles visibility again.
     */
    private void hideMap(){
    	Log.e("test","hideMap");
    	riv_image.setVisibility(View.VISIBLE);
    	ll_replace.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so marker and finish broadcasts are caught from the start; onDestroy
        // unregisters it.
        registerBoradcastReceiver();
        MyApp.getInstance().startBaiduLocation();
        // Creates an empty marker file named after App_Code_Version if it is missing. A creation
        // failure is only logged.
        String appCodeVersionPath = DefinitionAdv.getFootfolder() + App_Code_Version;
        if (!new File(appCodeVersionPath).exists()) {
            try {
                new File(appCodeVersionPath).createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
        GlobalParam.initSpotTypeData();  
        // The reachability probe does network I/O, so it runs off the main thread. When offline it
        // skips the request and records false. It always ends by signalling the handler, so
        // initXunfei runs on the main thread after the live-voice flag is set.
        new Thread() {
            public void run() {
                if (MyApp.getInstance().getNetworkStatus()) {
                    String strURL = DefinitionAdv.getAudioDownUrl();
                    GlobalParam.setIsLiveVoice(checkURL(strURL));
                } else {
                    GlobalParam.setIsLiveVoice(false);
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
      
        // The layout must be set before initMainView, initData, initSpotsCount and initHotSpots,
        // since each of them looks up or fills views from it. initMainView must run first because
        // the other three use the fields it assigns.
        setContentView(R.layout.mainpage_new);
        boolean isChina = GlobalParam.isSceneInChina();
        initMainView(isChina);
        initData();
        initSpotsCount();
        initHotSpots();
        GlobalParam.tourDataUpdate(0);

        // Listens for connectivity changes; onDestroy unregisters it.
        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);

        //获取后台相机图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraLib.getCameraImages();
            }
        }).start();

        // This local handler shadows the field, so the delayed runnable below runs readOnsiteData
        // on the main thread about 3000 ms later and does not trigger initXunfei.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GlobalParam.getInstance().readOnsiteData();
            }
        };
        handler.postDelayed(runnable,3000);

        //初始化下载工具
        registerDownload();

        // When neither marker file tells the filter screen or a restart path has been taken, and
        // checkNetworkStatus reports anything but 0, the restart marker is deleted and the map
        // guide opens at once.
        if(!GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath()) && !GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getRestartMarkerPath())){
            if(MyApp.checkNetworkStatus() != 0) {
                GlobalParam.deleteTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
                gotoMapGuide();
            }
        }
        // Runs last, so the map is built only after the views and data are ready.
        showMap();
    }

    /**
     * Chooses the voice play mode stored under ApkXFInstaller.PlayModeKey. On first use it stores
     * mode 1 if the speech service is installed; otherwise it stores mode 3 and shows the
     * installer dialog. On later launches a stored mode 1 falls back to 3 when the service has
     * since disappeared. Any other stored mode is left unchanged.
     */
    private void initXunfei() {
        Log.v(TAG, "initXunfei GlobalParam.getInstance().isLiveVoice() = " + GlobalParam.getInstance().isLiveVoice());
        if (!PreferencesUtils.getBoolean(this, PreferencesfirstKey)) {
            Log.v(TAG, "initXunfei GlobalParam.getInstance().isLiveVoice() = " + GlobalParam.getInstance().isLiveVoice());
            // getUtility can return null, so it is checked before checkServiceInstalled.
            if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) { //已安装讯飞引擎 则为 科大讯飞转语音模式
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 1);
            } else { // 没有安装讯飞引擎 
                // Only this branch creates apkInstaller, and onResume relies on it when
                // ApkXFInstaller.INSTALLE_APK is set.
                apkInstaller = new ApkXFInstaller(AudioTourTestActivityNew.this);
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);//默认新模式
                apkInstaller.initDownDialog(true);
            }
        } else {//检测后台是否已删除讯飞模块
            int xfType = PreferencesUtils.getInt(ApkXFInstaller.PlayModeKey);
            if (xfType == 1) { // 科大讯飞转语音模式
                if (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled()) {
                    PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        Log.e("test", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (!GooglePlayUtil.isGoogleVersion(this)){
            try {
                // Lists the top level of the assets folder. An IOException only skips the extra
                // menu item.
                String[] list = getAssets().list("");
                boolean isOpenAd = false;
                for (String s:list){
                    if(s.equals("recommend.xml")){
                        isOpenAd = true;
                    }
                }
                if(isOpenAd){
                    addMenu();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.share) {
            share();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override  
    protected void onResume() {  
    	// Clears the lock set by gotoMapGuide, so the guide can be opened again after returning to
    	// this screen.
    	guideLock = false;
        activityStatus = true; 
        Log.e("test", "首页onResume");
        super.onResume();  
        MobclickAgent.onResume(this);
        // Returning to the screen restarts the double-press exit count.
        backPressCount = 0; 
        // INSTALLE_APK marks a pending return from the speech installer. If the service is now
        // installed, the dialog is confirmed as is; otherwise choice 3 is forced before
        // confirming. Both paths clear the flag so this runs once per install attempt.
        if(SpeechUtility.getUtility()!=null
                    && SpeechUtility.getUtility().checkServiceInstalled() && ApkXFInstaller.INSTALLE_APK){
            apkInstaller.dialogSetOk();
            ApkXFInstaller.INSTALLE_APK = false;
        }else if(ApkXFInstaller.INSTALLE_APK){
            ApkXFInstaller.iCurrentChoice = 3;
            apkInstaller.dialogSetOk();
            ApkXFInstaller.INSTALLE_APK = false;
        }
        if (mapLayout != null) {
            // Lets the map preview readjust its spot camera, since the shared data may have
            // changed while another screen was open.
            mapLayout.changeAllSpotCamera();
        }
        // spotAdapter is set by initHotSpots during onCreate, so it exists here; the refresh picks
        // up changes made elsewhere.
        spotAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Each registerReceiver call in onCreate is matched here. Only the image and marker
        // receiver is wrapped in try and catch.
        unRegisterDownload();
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(mNetworkStateReceiver);
        // The application quits when this home screen is destroyed.
        MyApp.getInstance().quitApplication();
    }

    @Override  
    protected void onPause() {  
        // From here on, mBroadcastReceiver ignores events until the next onResume.
        activityStatus = false;  
        Log.e("test","首页onPause");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Inflates the two pager pages, wires their buttons and the page dots, and stores the views
     * that later init methods fill. The isChina flag only configures MoreDialog.
     */
    private void initMainView(boolean isChina){
    	 
        vp_viewpager = (ViewPager)findViewById(R.id.vp_viewpager);
        List<View> views=new ArrayList<>();
        
        View view1 = LayoutInflater.from(this).inflate(R.layout.view_first, null);
        ll_replace = (LinearLayout)view1.findViewById(R.id.ll_replace);
        riv_image = (RoundedImageView) view1.findViewById(R.id.riv_image);
        riv_image.setImageResource(R.drawable.nomap);
        // A single listener shared by the picture, the map container and the floating button, so
        // all three open the guide through startGuide.
        View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGuide();
			}
		};
		riv_image.setOnClickListener(listener);
		ll_replace.setOnClickListener(listener);
		
      
        btn_more = (Button) view1.findViewById(R.id.btn_more);
        gv_pois = (GridView) view1.findViewById(R.id.gv_pois);
        final MoreDialog moreDialog = new MoreDialog(this,isChina);
        final MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
        // The menu callbacks read this list by fixed index: 0 brief, 1 spots, 2 footprints, 3
        // articles, 4 more apps, 5 settings. It must therefore hold at least six entries when a
        // button is tapped. Each callback starts its screen only if the tag's activity name
        // matches, ignoring case.
        final ArrayList<DataTag> listMain = mMainResourceInfo.mDataTag;
        moreDialog.setOnBriefOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strActivity = listMain.get(0).getActivity();
                String strTitle = listMain.get(0).getTitle();
                Bundle bundleLocal = new Bundle();
                bundleLocal.putString("title", strTitle);
                // A tag with a different activity name makes the tap do nothing.
                if (strActivity.equalsIgnoreCase("BriefActivityV2")) {
                    Intent intent = new Intent(AudioTourTestActivityNew.this, BriefActivityV2.class);
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            }
        });
        moreDialog.setOnSpotOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strActivity = listMain.get(1).getActivity();
                String strTitle = listMain.get(1).getTitle();
                Bundle bundleLocal = new Bundle();
                bundleLocal.putString("title", strTitle);
                // The spot list is scoped to the app's main scene id.
                bundleLocal.putInt("scene_id", GlobalParam.getInstance().getAppMainSceneId());
                if (strActivity.equalsIgnoreCase("SpotActivityTest")) {
                    Intent intent = new Intent(AudioTourTestActivityNew.this, SpotActivityV3.class);
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            }
        });
        moreDialog.setOnArticleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strActivity = listMain.get(3).getActivity();
                String strTitle = listMain.get(3).getTitle();
                Bundle bundleLocal = new Bundle();
                bundleLocal.putString("title", strTitle);
                if (strActivity.equalsIgnoreCase("WeiXinAbstartTest")) {
                    Intent intent = new Intent(AudioTourTestActivityNew.this, WeiXinAbstartTest.class);
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            }
        });
        moreDialog.setOnShowFootOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strActivity = listMain.get(2).getActivity();
                String strTitle = listMain.get(2).getTitle();
                Bundle bundleLocal = new Bundle();
                bundleLocal.putString("title", strTitle);
                if (strActivity.equalsIgnoreCase("ShowFootPrint_SdkMap")) {
                    Intent intent = new Intent(AudioTourTestActivityNew.this, ShowFootListV2.class);
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            }
        });
        moreDialog.setOnMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
       
               // Google builds open the developer's store page; other builds go through tag 4 to
               // the more-apps web page.
               if (GooglePlayUtil.isGoogleVersion(AudioTourTestActivityNew.this)){
            	   String strPlayDev = getResources().getString(R.string.googledevname);
                   GooglePlayUtil.OpenGoogleAcct(AudioTourTestActivityNew.this, strPlayDev);
               }else{
            	   gotoMoreApp(listMain);
               }
            }
        });
        moreDialog.setOnSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strActivity = listMain.get(5).getActivity();
                String strTitle = listMain.get(5).getTitle();
                Bundle bundleLocal = new Bundle();
                bundleLocal.putString("title", strTitle);
                if (strActivity.equalsIgnoreCase("AudioTourSetActivity")) {
                    Intent intent = new Intent(AudioTourTestActivityNew.this, AudioTourSetActivity.class);
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            }
        });
       
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.show();
            }
        });
        ll_fab = (LinearLayout)view1.findViewById(R.id.ll_fab);
        ll_fab.setOnClickListener(listener);
        
        views.add(view1);
        View view2 =LayoutInflater.from(this).inflate(R.layout.view_second, null);
        tv_brieftitle = (TextView)view2.findViewById(R.id.tv_brieftitle);
        tv_inscription = (TextView)view2.findViewById(R.id.tv_inscription);
        tv_baseinfomation = (TextView)view2.findViewById(R.id.tv_baseinfomation);
        tv_fullinfomation = (TextView)view2.findViewById(R.id.tv_fullinfomation);
        gv_spots = (GridView) view2.findViewById(R.id.gv_spots);
        btn_allspots = (Button) view2.findViewById(R.id.btn_allspots);
        // Opens the same spot list as the "spots" entry of the more menu, using the same tag 1 and
        // the same main scene id.
        btn_allspots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strActivity = listMain.get(1).getActivity();
                String strTitle = listMain.get(1).getTitle();
                Bundle bundleLocal = new Bundle();
                bundleLocal.putString("title", strTitle);
                bundleLocal.putInt("scene_id", GlobalParam.getInstance().getAppMainSceneId());
                if (strActivity.equalsIgnoreCase("SpotActivityTest")) {
                    Intent intent = new Intent(AudioTourTestActivityNew.this, SpotActivityV3.class);
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            }
        });
        scrollView1 = (ScrollView) view2.findViewById(R.id.scrollView1);
        views.add(view2);
        
        myViewPagerAdapter = new MyViewPagerAdapter(views);
        vp_viewpager.setAdapter(myViewPagerAdapter);

        // The two dots jump straight to pages 0 and 1. Any exception from setCurrentItem is
        // swallowed.
        final View selector_one = (View) findViewById(R.id.selector_one);  
        selector_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					vp_viewpager.setCurrentItem(0);
				} catch (Exception e) {
				}
			}
		});
        final View selector_two = (View) findViewById(R.id.selector_two);  
        selector_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					vp_viewpager.setCurrentItem(1);
				} catch (Exception e) {
				}
			}
		});
        
        // Keeps the dots in step with the visible page. Any page change also resets the back-press
        // counter, so a back press after swiping warns again first.
        vp_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override  
            public void onPageSelected(int arg0) {  
            	backPressCount = 0; 
                if(arg0 == 0){  
                    selector_one.setBackgroundResource(R.drawable.circle_selected);  
                    selector_two.setBackgroundResource(R.drawable.circle_unselected);  
                }else if(arg0 == 1){  
                    selector_one.setBackgroundResource(R.drawable.circle_unselected);  
                    selector_two.setBackgroundResource(R.drawable.circle_selected);  
                }  
            }  
            @Override  
            public void onPageScrolled(int arg0, float arg1, int arg2) {  
            }  
            @Override  
            public void onPageScrollStateChanged(int arg0) {  
            }  
        });  
    }
    
    /**
     * Builds the preview inside ll_replace from a Gaode map inside China or a Google map
     * elsewhere, decided by checkUserIsChina(true). In both cases gestures, compass, location
     * button and zoom controls are off, so the map only displays. A tap on the map or a marker
     * opens the guide.
     */
    private void initMap(boolean isUserInChina){
	    // Clears any previous content before one map layout is inflated into the container.
	    ll_replace.removeAllViews();
	    final boolean isChina = GlobalParam.getInstance().checkUserIsChina(true);//检测用户当前是否位于国内
		if(isChina){
			View v = LayoutInflater.from(this).inflate(R.layout.map_amap, null);//地图地图布局
			ll_replace.addView(v);
			// The fragment tagged amap_fragment must already be known to the support fragment
			// manager here, because getMap is called on it without a null check.
			SupportMapFragment amapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("amap_fragment");
			AMap amap = amapFragment.getMap();
	    	UiSettings uiSettings = amap.getUiSettings();
	    	uiSettings.setAllGesturesEnabled(false);
	    	uiSettings.setCompassEnabled(false);
	    	uiSettings.setMyLocationButtonEnabled(false);
	    	uiSettings.setRotateGesturesEnabled(false);
	    	uiSettings.setZoomControlsEnabled(false);
	    	mapLayout = new GaodeMapLayout(amap,this);
	    	amap.setOnMapClickListener(new AMap.OnMapClickListener() {				
				@Override
				public void onMapClick(LatLng arg0) {
					startGuide();
				}
			});
	    	amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {				
				@Override
				public boolean onMarkerClick(Marker arg0) {
					startGuide();
					// Returning true consumes the marker click, so the map does not run its
					// default marker handling.
					return true;
				}
			});
		}else{
			View v = LayoutInflater.from(this).inflate(R.layout.map_gmap, null);//地图地图布局
			ll_replace.addView(v);
			com.google.android.gms.maps.SupportMapFragment gmapFragment = 
					(com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentByTag("gmap_fragment");
			GoogleMap gMap = gmapFragment.getMap();
			// When the Google map is null, mapLayout and the click listeners are left unset, yet
			// isInit still becomes true, so showMap will not try again.
			if (gMap != null) {
				com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
				uiSettings.setAllGesturesEnabled(false);
				uiSettings.setCompassEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setRotateGesturesEnabled(false);
				uiSettings.setZoomControlsEnabled(false);
				mapLayout = new GoogleMapLayout(gMap, this);
				gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(com.google.android.gms.maps.model.LatLng arg0) {
						Log.e("test","home onMapClick");
						startGuide();
					}
				});
				gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(com.google.android.gms.maps.model.Marker arg0) {
						Log.e("test","home onMarkerClick");
						startGuide();
						return true;
					}
				});
			}
		}
		// Set in both branches, so later showMap calls skip the rebuild.
		isInit = true;
    }
    
    /**
     * Goes straight to the map guide when checkNetworkStatus returns anything other than 0. A
     * status of 0 first shows an offline-mode dialog. Its positive button opens the guide when GPS
     * is on; otherwise it asks for GPS first.
     */
    private void startGuide(){
		int networkStatus = MyApp.checkNetworkStatus();
		if (networkStatus == 0) { 
			// popInfoDialog must run before the setButton calls, because it creates mInfoDialog on
			// first use.
			popInfoDialog(R.string.txt_offline_mode, R.string.tv_infomation);
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only -1, DialogInterface.BUTTON_POSITIVE, does anything; the cancel button
					// just closes the dialog.
					switch (which) {
						case -1:
							if (!GeoUtils.gpsIsOpen()) {
								AudioTourTestActivityNew.this.startOpenGpsDialog();
							} else {
								gotoMapGuide();
							}
							break;
						default:
							break;
					}
				}
			};
			mInfoDialog.setButton(-1, getString(R.string.tv_enter), onClickListener);
			mInfoDialog.setButton(-2, getString(R.string.btn_cancel), onClickListener);
			// Skips showing the dialog while the activity is finishing, since showing a dialog for
			// a finishing activity can fail.
			if (!this.isFinishing()) {
				mInfoDialog.show();
			}
		} else if (networkStatus == 1) {
			gotoMapGuide();
		} else {
			gotoMapGuide();
		}
    }
    
    /**
     * Uses tag 4 of the main data list and opens WebMoreApp only when that tag names it.
     */
    private void gotoMoreApp(ArrayList<DataTag> listMain){
        String strActivity = listMain.get(4).getActivity();
        String strTitle = listMain.get(4).getTitle();
        Bundle bundleLocal = new Bundle();
        bundleLocal.putString("title", strTitle);
        if (strActivity.equalsIgnoreCase("WebMoreApp")) {
            Intent intent = new Intent(AudioTourTestActivityNew.this, WebMoreApp.class);
            intent.putExtras(bundleLocal);
            startActivity(intent);

        }
    }
    
    /**
     * All the ways into the guide funnel through here, including map and marker taps, the dialogs,
     * markerClick, onActivityResult and onCreate. The lock lets only the first of several quick
     * calls start the guide, until onResume clears it again.
     */
    private void gotoMapGuide(){
    	if(!guideLock){
	    	guideLock = true;
	    	String strTitle = "";
	        Bundle bundleLocal = new Bundle();
	        bundleLocal.putString("title", strTitle);
	        Intent intent = new Intent(AudioTourTestActivityNew.this, NewGuidMapActivity_SdkMapNew.class);
	        intent.putExtras(bundleLocal);
	        startActivity(intent);
    	}
    }
    
    /**
     * Creates the dialog on first use and reuses it afterwards. Each call dismisses it, then
     * replaces its title and message, and leaves the buttons and showing to the caller.
     */
    public void popInfoDialog(int contextId, int titleResId) {
        dismissInfoDialog();
        if (mInfoDialog == null) {
            mInfoDialog = new AlertDialog.Builder(this, R.style.dialog_material_design).create();
        }
        mInfoDialog.setTitle(getResources().getString(titleResId));
        String t1 = getResources().getString(contextId);
        Log.v("test", "t1 " + t1);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
    }
    /**
     * Rebuilds the GPS prompt on every call, dismissing any earlier one. The positive button opens
     * the system location settings with request code 102, which onActivityResult handles.
     */
    private void startOpenGpsDialog() {
        if (openGpsDialog != null) {
            openGpsDialog.dismiss();
        }
        openGpsDialog = new AlertDialog.Builder(this, R.style.dialog_material_design).create();
        openGpsDialog.setIcon(R.drawable.icon);
        String strTitle = getResources().getString(R.string.txt_warning_title);
        String t1 = getResources().getString(R.string.tv_open_gps_info);
        Log.v("test", "t1 " + t1);
        String positiveName = getResources().getString(R.string.btn_gps_open);
        String negativeName = getResources().getString(R.string.btn_cancel);
        openGpsDialog.setTitle(strTitle);
        openGpsDialog.setMessage(t1);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1:
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                        break;
                }
            }
        };
        openGpsDialog.setButton(-1, positiveName, onClickListener);
        openGpsDialog.setButton(-2, negativeName, onClickListener);
        if (!this.isFinishing()) {
            openGpsDialog.show();
        }
    }
    
    
    /**
     * Fills the header and introduction page. It may write the auto-play flag, loads the main
     * resource JSON when needed, copies the top tags, sets the author icon and title on the
     * toolbar, and shows the scene note. The views from initMainView must exist before this runs.
     */
    private void initData(){

        PackageInfos pkgObj = PackageInfos.getShareAdObject();
        if (pkgObj != null) {
            // The auto-play preference is written only when the package info object reports an
            // update status. Its value comes from AppSceneDensityIsOk.
            if (pkgObj.updateStatus) {
                SharedPreferences preferences = this.getSharedPreferences("ifremind",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
                boolean isAutoPlay = GlobalParam.AppSceneDensityIsOk();
                editor.putBoolean("SCENE_AUTO_PLAY_STATUS_TAG", isAutoPlay);
                Log.e("test", "第一次启动配置   isAutoPlay " + isAutoPlay);
                editor.commit();
            }
        }
    	// Must run before reading MainResourceInfo, because it parses the JSON whenever the tag
    	// lists are empty.
    	initmainsourse();
        MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
        listTopImage.clear();
        listToptext.clear();
        // Clearing first keeps repeated calls from appending duplicates. The loop runs over every
        // top tag, so an empty top list leaves both lists empty.
        for (int i = 0; i < MainResourceInfo.getInstance().getmTopDataTagSize(); i++) {
            TopDataTag mTopDataTag = mMainResourceInfo.getTopDataTag(i);
            listTopImage.add(mTopDataTag.getImg());
            listToptext.add(mTopDataTag.getText_introduce());
        }
        DefinitionAdv.forauthorandsecence();
        ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
        //显示一个圆形图片在左上，带缓存
        initActionBar();
 
        Bitmap bmpTmp = NewImageUtil.makeAuthorPic(this);
        // Scales the author picture to 48 dp square and stores it in the memory cache under the
        // author-icon key, so other screens can reuse it.
        Bitmap bmp = WallpaperUtil.ScaleBitmap(bmpTmp, ImageTools.dp2Px(48), ImageTools.dp2Px(48));
        mImageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bmp);
        if(bmp!=null&&toolbar!=null)
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), bmp));
        if(toolbar!=null) {
            toolbar.setTitle(DefinitionAdv.sScenicName);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundleLocal = new Bundle();
                    Intent intent = new Intent(AudioTourTestActivityNew.this, AuthorInformation.class);
                    // Needs at least one top tag by the time of the tap, or get(0) throws.
                    bundleLocal.putString("img", listTopImage.get(0));
                    intent.putExtras(bundleLocal);
                    startActivity(intent);
                }
            });
        }
        tv_brieftitle.setText(DefinitionAdv.sScenicName);

        String inscription = null;
        if(inscription!=null&&!inscription.isEmpty()){
            tv_inscription.setText(inscription);
        } else {
            tv_inscription.setVisibility(View.GONE);
        }
        SceneObject so = MyApp.getInstance().getSceneObject();
        if (so != null){
            // Notes longer than TEXT_LIMIT are cut. A 500-character note shows its first 350
            // characters plus "..." and makes the toggle visible; a 200-character note shows in
            // full with the toggle hidden.
            if (so.getScene_note().length() > TEXT_LIMIT) {
                tv_baseinfomation.setText(so.getScene_note().substring(0, TEXT_LIMIT) + "...");
                tv_fullinfomation.setVisibility(View.VISIBLE);
            } else {
                tv_baseinfomation.setText(so.getScene_note());
                tv_fullinfomation.setVisibility(View.GONE);
            }
        }
        tv_fullinfomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	SceneObject so = MyApp.getInstance().getSceneObject(GlobalParam.getInstance().getAppMainSceneId());
                if (so.getScene_note() != null) {
                    // The shown text's length tells the state apart. When it equals the full
                    // note's length, the note is expanded and is collapsed back to 350 characters
                    // plus "..."; otherwise it is expanded. The button label switches to match.
                    if (tv_baseinfomation.getText().toString().length() == so.getScene_note().length()) {
                        tv_baseinfomation.setText(so.getScene_note().substring(0, TEXT_LIMIT) + "...");
                        tv_fullinfomation.setText(getString(R.string.full_infomation));
                    } else {
                        tv_baseinfomation.setText(so.getScene_note());
                        tv_fullinfomation.setText(getString(R.string.pack_up));
                    }
                }
            }
        });
    }
    
    /**
     * A compile-time constant, so the earlier uses in initData see 350 even though it is declared
     * after them.
     */
    private final int TEXT_LIMIT = 350;
    /**
     * Blocks repeated starts of the map guide; gotoMapGuide sets it and onResume clears it.
     */
    private boolean guideLock = false;
    /**
     * 0 means the next back press only warns; onResume and page changes reset it.
     */
    private int backPressCount = 0;
    /**
     * The number of featured spots requested for the second page's grid.
     */
    private int topSize = 6;

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount == 0) {
                backPressCount++;
                Toast.makeText(this, getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                GlobalParam.tourDataUpdate(2);
            }
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void finish() {
        super.finish();
        try {
            if (!GooglePlayUtil.isGoogleVersion(this)){
                String[] list = getAssets().list("");
                boolean isOpenAd = false;
                for (String s:list){
                    if(s.equals("recommend.xml")){
                        isOpenAd = true;
                    }
                }
                if(isOpenAd){
                    Intent intent = new Intent(this,ADActivity.class);
                    startActivity(intent);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    SpotAdapter spotAdapter;
    /**
     * Fills the featured-spot grid with up to topSize items of the current scene. A tap opens a
     * SubSceneActivity for a scene item, or the detail screen for a spot item.
     */
    private void initHotSpots(){
    	List<ITourData> list = MyApp.getInstance().getSceneObject().getGoodTourData(topSize);
    	spotAdapter = new SpotAdapter(list, scrollView1);
        gv_spots.setAdapter(spotAdapter);
        
        gv_spots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Reads from the adapter's own list, so positions always match what the grid
            	// shows.
            	List<ITourData> spotPlaces = spotAdapter.getSpotPlaces();
                ITourData spotPlace = spotPlaces.get(position);
                if (spotPlace != null) { 
                	if (spotPlace instanceof SceneObject){
                		SceneObject sceneObject = (SceneObject)spotPlace;
                		int sub_scene_id = sceneObject.getScene_id();
                		Bundle bundle = new Bundle();
                        bundle.putInt("sub_scene_id", sub_scene_id);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(AudioTourTestActivityNew.this, SubSceneActivity.class);
                        startActivity(intent);
                	}else if(spotPlace instanceof SpotPlace){
						// Finds the spot's index in the list returned by getSpotPlaces(1000) by
						// comparing tour ids. With duplicates the last match wins. With no match,
						// truePosition stays -1 and nothing opens.
						int truePosition = -1;
						ArrayList<SpotPlace> p = GlobalParam.getInstance().getSpotPlaces(1000);
		                for (int i=0;i<p.size();i++){
		                	SpotPlace checkPlace = p.get(i);
		                	if(spotPlace.getTourId()==checkPlace.getTourId()){
		                		truePosition = i;
		                	}
		                }
						if(truePosition!=-1){
							Bundle bundle = new Bundle();
							// spinnerindex 1000 matches the argument of the getSpotPlaces lookup,
							// so listposi indexes the same list on the detail screen.
							bundle.putInt("spinnerindex", 1000);
							bundle.putInt("listposi", truePosition);
							bundle.putBoolean("forguid", false);
							bundle.putBoolean("forsearch", false);
							Intent localIntent = new Intent(AudioTourTestActivityNew.this,DetailSpotTestActivity.class);
							localIntent.putExtras(bundle);
							startActivity(localIntent);
						}
                	}
              
                }
            }
        });
    }
    
    /**
     * Builds the category-count grid. With more than five spot types, the first four show on their
     * own and the rest are summed into one extra cell under key 107; with five or fewer, every
     * type shows. The grid has one column per cell.
     */
    private void initSpotsCount(){
    	SceneObject so = MyApp.getInstance().getSceneObject();
    	if (so != null) {
    		 List<SpotTypeClass> spotTypeList = so.getSpotTypeList();
    		 if(spotTypeList!=null) {
    			 int size;
    			 List<Map<Integer,Integer>> spotsCountList = new ArrayList<Map<Integer,Integer>>();
    			 // Example: seven types give size 4, so four typed cells plus one summed cell make
    			 // five columns. Five types give size 5 and no summed cell.
    			 if (spotTypeList.size()>5) {
    				 size = 4;
    			 } else {
    				 size = spotTypeList.size();
    			 }
    			 //过滤数据，将默认类型分类排到后面
    			 Log.e("test","initSpotsCount "+spotTypeList.size());
    			 for (int i=0;i<spotTypeList.size();i++){
    				 SpotTypeClass mSpotTypeClass = spotTypeList.get(i);
    				 Log.e("test",mSpotTypeClass.getSpotType()+" "+mSpotTypeClass.getSpotNumber());
    			 }
    			 int index = -1;
    			 // Stops at the first type equal to 107.
    			 for (int i=0;i<spotTypeList.size();i++){
    				 SpotTypeClass mSpotTypeClass = spotTypeList.get(i);
					 Log.e("test",mSpotTypeClass.getSpotType()+" "+mSpotTypeClass.getSpotNumber());
    				 if (mSpotTypeClass.getSpotType()==107) {
    					 index = i;
    					 break;
    				 }
    			 }
    			 // Moves that entry to the end of the list that getSpotTypeList returned, in
    			 // place. With [a, 107, b] the order becomes [a, b, 107], so type 107 falls into
    			 // the summed tail when there is one.
    			 if (index!=-1) {
    				SpotTypeClass mSpotTypeClass = spotTypeList.get(index);
    				spotTypeList.remove(index);
    				spotTypeList.add(mSpotTypeClass);
    			 }

    			 for (int i=0;i<size;i++) {
    				 SpotTypeClass mSpotTypeClass = spotTypeList.get(i);
    				 Map<Integer,Integer> map = new HashMap<Integer, Integer>();
    				 map.put(mSpotTypeClass.getSpotType(), mSpotTypeClass.getSpotNumber());
    				 spotsCountList.add(map);
    			 }
    			 // Example: seven types in the order [a,b,c,d,e,f,107] with size 4 sum the counts
    			 // of e, f and 107 into one cell keyed 107.
    			 if (spotTypeList.size()-size>0) {
    				 int num = 0;
    				 for (int i=size;i<spotTypeList.size();i++) {
                         SpotTypeClass mSpotTypeClass = spotTypeList.get(i);
    					 num += mSpotTypeClass.getSpotNumber();
    				 }
					 Log.e("test","num "+num);
    				 Map<Integer,Integer> otherMap = new HashMap<Integer, Integer>();
    				 otherMap.put(107, num);
    				 spotsCountList.add(otherMap);
    			 }

    			 PoiAdapter adapter = new PoiAdapter(spotsCountList);
    			 gv_pois.setAdapter(adapter);
    			 // The column count follows the number of cells, so all of them sit on one row.
    			 gv_pois.setNumColumns(spotsCountList.size());
    		 }
         }
    }
     
    /**
     * Parses the main and top JSON data when either tag list in MainResourceInfo is empty. The
     * stale jsoninfo file is deleted first. The two file names come from string resources and the
     * files are read as UTF-8. If reading fails, the error is only logged and the lists stay as
     * they were.
     */
    private void initmainsourse(){
    	if((MainResourceInfo.getInstance().getmDataTagSize()==0)||(MainResourceInfo.getInstance().getmTopDataTagSize()==0)) {
            if(new File(DefinitionAdv.getMainResourcefolder()+"/"+"jsoninfo").exists())
                FileUtil.delFile(DefinitionAdv.getMainResourcefolder() + "/" + "jsoninfo");
            try {
                String jsname = getResources().getString(R.string.mainindex);
                String jsnametop = getResources().getString(R.string.mainindextop);
                String data = FileUtil.readTxt(DefinitionAdv.getMainResourcefolder()+ File.separator+jsname,"utf-8");
                String datatop = FileUtil.readTxt(DefinitionAdv.getMainResourcefolder()+ File.separator+jsnametop,"utf-8");
                Log.v("dadddd",data);
                JsonFDate.JXJsonmain(data);
                JsonFDate.JXJsonmaintop(datatop);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                GlobalParam.tourDataUpdate(13);
                if (GeoUtils.gpsIsOpen()) {
                    gotoMapGuide();
                }
                break;
        }
    }    
    
    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Assigns the toolbar field that initData uses, so this must run before those uses.
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Most IMapAction methods below give fixed answers: no zoom, cache, route, trace line, last
     * coordinate or selection, and no-op callbacks. The preview map then only draws spots and
     * forwards marker clicks.
     */
    @Override
    public void sendMapParam(float zoom, double lat, double lng) {

    }

    public boolean btnChange(boolean status) {
        return false;
    }

    public boolean isCache() {
        return false;
    }

    @Override
    public String getCacheParam() {
        return null;
    }

    public void RangeChange(boolean status) {

    }

    @Override
    public List<Integer> getCurrentRouteList() {
        return null;
    }


    @Override
    public boolean isDrawTourLine() {
        return false;
    }

    @Override
    public TraceLine getTraceLine() {
        return null;
    }

    @Override
    public int getSelectSpotId() {
        return -1;
    }

    @Override
    public boolean isShowSpot() {
        return true;
    }

    @Override
    public boolean isLineAnimate() {
        return false;
    }

    /**
     * Map layouts report marker clicks here; the home screen answers by opening the guide, subject
     * to guideLock.
     */
    @Override
    public void markerClick(Object obj) {
    	Log.e("test","markerClick ");
    	gotoMapGuide();
    }

    @Override
    public void sendMapCenter(double lat, double lng) {

    }

    @Override
    public int getInitMapType() {
        return 105;
    }

    @Override
    public GeoCoordinate getLastCoord() {
        return null;
    }

    @Override
    public float getMapZoom() {
        return 0;
    }

    @Override
    public int getTemplateType() {
        return 1;
    }

    @Override
    public void footAnimEvent(int eventCode) {

    }

    @Override
    public void mapOnClick() {

    }

    @Override
    public boolean isSnapsshot() {
        return false;
    }

    @Override
    public boolean isMarkerClick() {
        return false;
    }

    /**
     * Returns a new list holding the spot types 1 and 11 on every call.
     */
    @Override
    public List<Integer> getCustomSpotTypes() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        list.add(11);
        return list;
    }

    @Override
    public void mapCameraChangeFinish(float currentMapZoom, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
    }

    /**
     * Handles the custom broadcasts registered by registerBoradcastReceiver, and only while the
     * activity is in the foreground. A downloaded image triggers building a marker bitmap on a new
     * thread. The two marker actions refresh the matching map marker after a delay.
     * FinishAllAction closes this screen.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityStatus) {
                String action = intent.getAction();
                if (action.equals("ImageDownAction")) {
                    int id = intent.getIntExtra("ImageDownActionId", -1);
                    if (id != -1) {
                        // Looks up the coordinate by tour id. Its tag decides which marker builder
                        // runs; a null coordinate or any other tag type does nothing.
                        GeoCoordinate coord = MyApp.getSpotForTourId(id);
                        if (coord != null) {
                            if (coord.getTag() instanceof SpotPlace) {
                                SpotPlace sp = (SpotPlace) coord.getTag();
                                String thumbPath = sp.getSpotIconPath();
                                // Builds the marker only when the thumbnail file is actually on
                                // disk.
                                if (new File(thumbPath).exists()) {
                                    new Thread(new CreateGoodSpotMarkerRunnable(sp.getTourId(), thumbPath, sp.getGoodSpotIconPath())).start();
                                }
                            } else if (coord.getTag() instanceof SceneObject) {
                                SceneObject so = (SceneObject) coord.getTag();
                                String thumbPath = so.getSmIconPath();
                                Log.e("test", "thumbPath " + thumbPath);
                                if (new File(thumbPath).exists()) {
                                    new Thread(new CreateSceneMarkerRunnable(so.getTourId(), thumbPath, so.getSceneMarkerPath(), so.getSpotNum())).start();
                                }
                            }
                        }
                    }
                } else if (action.equals("CreateGoodSpotMarkerAction")) {
                    final int id = intent.getIntExtra("CreateGoodSpotMarkerActionId", -1);
                    if (id != -1) {
                        // Waits 1000 ms on the field handler before refreshing. The Runnable runs
                        // instead of handleMessage, so initXunfei is not called. A null mapLayout
                        // skips the refresh.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mapLayout != null) {
                                    mapLayout.refreshMarkerIcon(id);
                                }
                            }
                        }, 1000);
                    }
                } else if (action.equals("CreateSceneMarkerRunnableAction")) {
                    final int id = intent.getIntExtra("CreateSceneMarkerRunnableActionId", -1);
                    if (id != -1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mapLayout != null) {
                                    mapLayout.refreshMarkerIcon(id);
                                }
                            }
                        }, 1000);
                    }
                } else if (action.equals("FinishAllAction")) {
                    Log.v("mingming", "finish called");
                    // Finishing runs the overridden finish, so the advertisement check runs here
                    // too.
                    AudioTourTestActivityNew.this.finish();
                }
            }
        }
    };

    /**
     * Adds the four custom action names to one filter. onDestroy unregisters the receiver inside a
     * try block.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("CreateGoodSpotMarkerAction");
        myIntentFilter.addAction("CreateSceneMarkerRunnableAction");
        myIntentFilter.addAction("FinishAllAction");
        //注册
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public boolean isShowMarkerLabel() {
        return false;
    }

    @Override
    public void sceneMapFull(int scene_id) {

    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int lastStatus = MyApp.getInstance().networkStatus;
            if (!MyApp.getInstance().getNetworkStatus()) {
                if (lastStatus == 0) {
                } else {
                }
            } else {
            }
        }
    }

    //检测当前手机是否有网络可用
    public static boolean checkNetWorkStatus(Context context) {
        boolean result;
        // 得到连接管理器对象
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active. Both null and a network
        // that is not yet connected give false.
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            result = true;
            Log.i(TAG, "The net was connected");
        } else {
            result = false;
            Log.i(TAG, "The net was bad!");
        }
        return result;
    }

    /**
     * Opens a connection to the URL and returns true only for an HTTP 200 response. Any other
     * status, a malformed URL or an I/O failure returns false. It blocks on the network, so it
     * must not run on the main thread; onCreate calls it from a worker thread.
     */
    public static boolean checkURL(String url) {
        boolean value = false;
        Log.i(TAG, "url =  " + url);
        try {
            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            int code = conn.getResponseCode();
            Log.i(TAG, ">>>>>>>>>>>>>>>> " + code + " <<<<<<<<<<<<<<<<<<");

            if (code != HttpURLConnection.HTTP_OK) {
                value = false;
            } else {
                value = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i(TAG, "e =  " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "e =  " + e.toString());
        }
        return value;
    }

    /**
     * Builds share text from the txt_share_text template. On Google builds the link is the store
     * link for this package; otherwise it is the txt_other_app_share template filled with the
     * package name. The text is sent as plain text with the scenic name as both the chooser title
     * and the subject.
     */
    private void share() {
        Log.e("mingming", "share() called");
        String shareTitle = DefinitionAdv.sScenicName;
        String shareText = this.getString(R.string.txt_share_text);
        String appName = this.getString(R.string.app_name);
        String nowPackageName = MyApp.getInstance().getPackageName();
        String shareLink;
        if (GooglePlayUtil.isGoogleVersion(this)) {
            String strURL = GooglePlayUtil.getGoogleApkURL(this, nowPackageName);
            shareLink = strURL;
        } else {
            shareLink = String.format(getString(R.string.txt_other_app_share), nowPackageName);
        }
        // The template receives the link as its first argument and the app name as its second.
        shareText = String.format(shareText, shareLink, appName);
        Log.e("mingming", "share() called shareText = " + shareText);
        shareMsg(this, shareTitle, shareTitle, shareText, null);
    }

    /**
     * Set after the first addMenu call whatever the outcome, so the download item can be added at
     * most once per activity instance.
     */
    private boolean isAddMenu = false;
    /**
     * Adds a download item, id 0 and order 98, always shown as an action. It is added only when
     * the menu exists, no item was added yet, and this app is not itself the recommended package.
     */
    private void addMenu(){
        final String nowPackageName = MyApp.getInstance().getPackageName();
        Log.e("nowPackageName",nowPackageName);
        final String recommandPackageName = GlobalParam.recommendAppPackageName;
        final String recommandAppDescription = GlobalParam.recommendAppDescription;
        final String recommandAppName = GlobalParam.recommendAppName;
        Log.e("recommandPackageName", recommandPackageName);
        if (menu != null && !isAddMenu && !nowPackageName.equals(recommandPackageName)) {
            MenuItem menuItem = menu.add(0, 0, 98, getString(R.string.txt_download));
            menuItem.setIcon(R.drawable.btn_home_download);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    download(recommandPackageName, recommandAppDescription, recommandAppName);
                    // Returning false leaves the click unhandled here, so it still reaches
                    // onOptionsItemSelected, which passes it to the superclass.
                    return false;
                }
            });
        }
        isAddMenu = true;
    }

    /**
     * The dialog is built on the first call only. Later calls reuse the package name, description
     * and name captured then. Positive starts the system download; neutral (-3) opens the
     * more-apps page.
     */
    private void download(final String recommandPackageName, String recommandAppDescription, final String recommandAppName) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this, recommandPackageName);
            downloadDialog.setMessage(recommandAppDescription);
            downloadDialog.setTitle(recommandAppName);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("test", "test" + which);
                    switch (which) {
                        case -1:
                            //系统下载
                            useSystemDownload(recommandPackageName, recommandAppName);
                            break;
                        case -3:
                            MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
                            final ArrayList<DataTag> listMain = mMainResourceInfo.mDataTag;
                            gotoMoreApp(listMain);
                            break;
                    }
                }
            };
            downloadDialog.setOnClickListener(onClickListener);
        }
        downloadDialog.show();
    }

    /**
     * Downloads the recommended app's APK from the tour upload server into the external cache
     * directory. If a file with that name is already there, installation starts at once. Otherwise
     * DownloadManager is asked to fetch it, with a visible notification.
     */
    private void useSystemDownload(String packageName,String name){
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        String link = DefinitionAdv.getTourUploadUrl() + "update/newapk/" + packageName + ".apk";
        //本地文件名
        String fileName = this.getExternalCacheDir().toString() + "/" + packageName + ".apk";

        // Stored in the field because openInstall later reads it, both here and from the
        // completion receiver.
        file = new File(fileName);
        if (file.exists() && file.isFile()){
            openInstall();
        }else {
            try {
                Uri uri = Uri.parse(link);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationUri(Uri.fromFile(file));
                request.setTitle(name);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                String s = getString(R.string.app_name);
                request.setDescription(s);
                // The returned id is kept so the completion receiver reacts only to this download.
                // A later call overwrites both the id and file.
                reference = downloadManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens for DownloadManager completions. Only the id stored in reference triggers
     * installation; completions of other downloads are ignored.
     */
    private void registerDownload(){
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference2 = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                if (reference == reference2){
                    openInstall();
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    /**
     * Pairs with registerDownload in onCreate; onDestroy calls it before anything else.
     */
    private void unRegisterDownload(){
        unregisterReceiver(receiver);
    }

    /**
     * Opens the package installer on the last file chosen by useSystemDownload, using a file Uri
     * and the APK MIME type.
     */
    private void openInstall(){
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent2);
    }

    /**
     * 调用系统分享执行分享文字方法
     *
     * @param msgTitle 分享标题名称
     * @param msgText  发送的信息
     * @param imgPath  path为分享图片的路径
     */
    private void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
                          String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty image path sends plain text. A path that names an existing file sends it
        // as a PNG stream. If the file is missing, no MIME type is set.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // The flag lets the chooser start correctly even when context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }
}
