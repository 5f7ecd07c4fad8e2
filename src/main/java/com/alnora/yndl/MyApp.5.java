package com.alnora.yndl;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.AmapWifiLocation;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.MainActivityLandscape;
import com.alnora.yndl.trace.TracePointFilter;
import com.alnora.yndl.tts.TtsService;
import com.iflytek.cloud.SpeechUtility;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends MultiDexApplication {

	public static boolean bEnterMain =false;

	private static MyApp mInstance;

	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	// 0: 无网络, 1: WIFI, 2: 移动网络
	public int networkStatus = 0;

	private TtsService mTtsServcie = null;
	private static AmapWifiLocation mAmapWifiLocation=null;

    public NotificationManager mNotificationManager = null;

    Vibrator mVibrator;

    GenLocation mGenLocation;

    public boolean isInitGaodeLocation = false;

	public ButtonBroadcastReceiver bReceiver;

    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.notifications.intent.action.ButtonClick")) {
                int buttonId = intent.getIntExtra("ButtonId", 0);

            }else if (action.equals("Upload_Broadcast")) {
				int eventType = intent.getIntExtra("Upload_Event_Type", 0);
				switch (eventType) {
					case 257: // 上传开始
						showProgressNotify();
						break;
					case 258: // 上传进度变化
						int progress = intent.getIntExtra("Upload_Change_Event", 0);
						uploadNotifyUpdate(progress);
						break;
					case 259: // 上传结束
						clearNotify(4626);
						break;
					default:
						break;
				}
			}

        }
    }

	/* 获取播放队列 */
	public ArrayList<PointTag> getPointPlayList(List<ITourData> tdList) {
		ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();

		if (tdList == null) {
			return pointTagListTmp;
		}

		saveLog("getPointPlayList 开始 spotList= "+tdList.size(), "LogPT.txt");
		// 非简版
    	if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 1) {
    		if (bEnterMain){
    			if(GlobalParam.getInstance().getAppMainSceneType() != 0 || !GlobalParam.isWalkMode()){
	    			PointTag pointTag = AddMainObject();
					if (pointTag != null) {
						pointTagListTmp.add(pointTag);
					}
    			}
    		} else {

				if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
					PointTag pointTag = AddMainObject();
					if (pointTag != null) {
						pointTagListTmp.add(pointTag);
					}
				}

			}
    	}else {
    		if(!GlobalParam.isWalkMode()){
    			PointTag pointTag = AddMainObject();
    			if (pointTag != null) {
    				pointTagListTmp.add(pointTag);
    			}
    		}
    	}

		int step = GlobalParam.getAppPlayRadius();

		try {
			saveLog("new sort: step = " + step, "LogPT.txt");
			int iWalkingAngle = TracePointFilter.getWalkingDirection();
			saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle,"LogPT.txt");
			GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
			saveLog("我的位置 = " + coord.getLatitude()+"　"+coord.getLongitude(),"LogPT.txt");

			if(Math.abs(coord.getLatitude())<0.01||Math.abs(coord.getLongitude())<0.01)
			{
				return new ArrayList<PointTag>();
			}
			saveLog("getPointPlayList 开始  "+tdList.size(),"LogPT.txt");
			for (int j = 0; j < tdList.size(); ++j) {
            	ITourData itd = tdList.get(j);
            	if (itd.getTourType() == 2 || itd.getTourType() == 3) {
					// 类型2为区域
					boolean isInPolygon = (itd.getTourType() == 2 ? true : false);

					if (itd.getTourRadius() < 1.1) {
                		itd.setTourRadius(50.0);
                	}

                	int r = step + (int)itd.getTourRadius();
     
                    int radius = itd.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
                    
                    if (radius != -1) {
	                    boolean isNearBy = false;
	                    
	                    if (GlobalParam.isWalkMode()) {
	                    	if (isInPolygon) {
	                    		isNearBy = inScene(itd, coord);
	                    	} else {
	                    		// 周边点
	                    		if (radius == 0 || radius > r) {
	                    			isNearBy = false;
	                    		} else {
	                    			isNearBy = true;
	                    		}
	                    	}
	                    } else {
	                    	// 周边点
                			if (radius == 0 || radius > r) {
                				isNearBy = false;
                			} else {
                				isNearBy = true;
                			}
	                    }
		                 
						  if ( isNearBy )
	                      {   
		                    if (!GlobalParam.isWalkMode()) {
		                    	// 按行走方向与点方位的夹角对距离加权
		                    	int nAngle = 50;
		                    	int psAngle = LocalLocationService.directionAngleTo(itd.getTourLat(), itd.getTourLng(), nAngle);
		                    	int factAngle = psAngle - iWalkingAngle;
		                    	double weight = getWeightByAngle(factAngle, 0.3);
		                    	radius /= weight;
		                    }
		                    
		                    if (GlobalParam.getInstance().getPointTag(itd.getParentId(), itd.getTourName()) == null) {

								PointTag pointTag = PointTag.createPointTag(itd.getTourId(), itd.getTourName(), true);

								/**
								 * 设置点的分数
								 */
								pointTag.setTourScore(itd.getTourScore());

								/**
								 * 为应的点设置类型
								 */
								if (isInPolygon) {
									pointTag.setObjectType(2);
								} else {
									pointTag.setObjectType(1);
								}

		                    	if(step != 0)
		                    	{
		                    		//数字更大说明距离更远
		                    		pointTag.setDistanceRank(3*radius/step);
		                    	}
								 if (GlobalParam.isWalkMode() && isInPolygon)//步行模式，景区距离播放设为2
		                         {
		                        	 pointTag.setDist(2);
		                         }
		                    	 else //其他情况依然按距离
		                         {
		                        	 pointTag.setDist(radius);
		                         }

								 pointTagListTmp.add(pointTag);

								saveLog("j="+j+" "+pointTag.getTagId()+" "+pointTag.getPlayName()+" "+pointTag.getDist()+" "+itd.getTourRadius()+" r="+r+" dr="+pointTag.getDistanceRank(), "LogPT.txt");
		                    }
	                    }
                    }
            	}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(pointTagListTmp);		
		
		saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");

		int n=5;
        if(n>pointTagListTmp.size())
        {
        	n=pointTagListTmp.size();
        }

        for (int i = 0; i < n; ++i) {
			saveLog("i="+i+" name="+pointTagListTmp.get(i).getPlayName()+" Score="+pointTagListTmp.get(i).getTourScore() +" dist="+pointTagListTmp.get(i).getDist()+" step = " + step,"LogPT.txt");
		}
  
		return pointTagListTmp;
	}

	/**
	 * 获取距当前位置最近的点
	 * */
	public ITourData getPointNearByByDistance(List<ITourData> tdList)
	{
		GeoCoordinate coord = null;
		if(tdList==null)
		{
			return null;
		}
		ITourData tourDataMinDist = null;
		try {
			coord = GlobalParam.getInstance().getLocationRough();
			if(Math.abs(coord.getLatitude())<0.01||Math.abs(coord.getLongitude())<0.01)
			{
				return null;
			}
			
			saveLog("getPointNearByByDistance 开始  "+tdList.size(),"getNearbySpotAllIncluded.log");
			int minDist = 100000000;
			int iDisThreshold = 50;//步行默认50米
			if(GlobalParam.isWalkMode())
			{
				iDisThreshold = 50;
			}
			else
			{
				iDisThreshold = 500;
			}
			
			saveLog("getPointNearByByDistance iDisThreshold=  "+iDisThreshold,"getNearbySpotAllIncluded.txt");
			
    		for (int j = 0; j < tdList.size(); ++j) {
    	    	ITourData itd = tdList.get(j);
    	    	if(!GlobalParam.isWalkMode())//车模式，景区大小的点也加入排序
    	    	{
    				if (itd.getTourType() == 2 || (itd.getTourType() == 3 && itd.getParentType() != 2))
    				{
    					if(itd.getTourRadius()<1.1)
    	    	    	{
    	    	    		itd.setTourRadius(50.0);
    	    	    	}
    	    			int r = (int)itd.getTourRadius();
    	                int tdDist = itd.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
						 
						if (tdDist != -1) {
							int iDisThresholdTmp = tdDist - r;
							saveLog("getPointNearByByDistance  tdDist=  "+tdDist+ " radius=  "+r+" iDisThresholdTmp=  "+iDisThresholdTmp,"getNearbySpotAllIncluded.log");
							if(iDisThresholdTmp < iDisThreshold)
							{
								if (tdDist < minDist)
								{
									saveLog("getPointNearByByDistance tdCandidate.getTourName()=  "+itd.getTourName(),"getNearbySpotAllIncluded.log");
									tourDataMinDist = itd;
									minDist = tdDist;
								}
							}
						}
    				}
    	    	}
    	    	else{//步行模式
    	    	
		    		if (itd.getTourType() == 3) 
		            {
		    			if(itd.getTourRadius()<1.1)
		    	    	{
		    	    		itd.setTourRadius(50.0);
		    	    	}
		    			int r = (int)itd.getTourRadius();
		                int tdDist = itd.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
						if (tdDist != -1) {
							int iDisThresholdTmp = tdDist - r;
							saveLog("getPointNearByByDistance  tdDist=  "+tdDist+ " radius=  "+r+" iDisThresholdTmp=  "+iDisThresholdTmp,"getNearbySpotAllIncluded.log");
							if (iDisThresholdTmp < iDisThreshold) {
								if (tdDist < minDist) {
									saveLog("getPointNearByByDistance tdCandidate.getTourName()=  " + itd.getTourName(), "getNearbySpotAllIncluded.log");
									tourDataMinDist = itd;
									minDist = tdDist;
								}
							}
                    	}
			
    	    		}
				}
    	    	
    	    	
    		}
			
			return tourDataMinDist;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return tourDataMinDist;
	}

	public synchronized void addPlayTag(PointTag pointTag){
		if (pointTag == null)
			return;

		for (int i = 0; i < pointTagList.size(); ++i) {
			if(pointTagList.get(i).getTagId() == pointTag.getTagId())
				return;
		}
		pointTagList.add(pointTag);
	}

	public boolean getNetworkStatus() {
		networkStatus = checkNetworkStatus(getApplicationContext());
		return networkStatus == 0 ? false : true;
	} 


	public static int checkNetworkStatus() {
		return checkNetworkStatus(getInstance().getApplicationContext());
	}

	public static int checkNetworkStatus(Context context) {
		int status = 0;

		if (context == null)
			return status;

		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			{
				status = 1;
			}
			else
			{
				NetworkInfo.State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
				{
					status = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}

	@Override
	public void onTerminate() {
		this.quitApplication();
		super.onTerminate();
	}
	
	@Override
	public void onCreate()		
	{
   		super.onCreate();
   		initApplication();
	}



	public static void startWifiLocation(){
		Log.e("startWifiLocation","continue with startWifiLocation");
		if(mAmapWifiLocation == null) {
			mAmapWifiLocation = new AmapWifiLocation(MyApp.getInstance().getApplicationContext());
			mAmapWifiLocation.startLocation(true, 3000);
		}
		saveLog("mAmapWifiLocation.startLocation ", "GenLocationSimulator.log");
	}

	public static void stopWifiLocation(){
		if(mAmapWifiLocation != null) {
			mAmapWifiLocation.stopLocation();
			mAmapWifiLocation = null;
		}
	}

	/**
	 * 根据偏移量纠偏原始位置信息
	 */
	public static GeoCoordinate getLocationShift(double lat, double lon, String caller) {
		GeoCoordinate coord = new GeoCoordinate();
		coord.setLatitude(lat);
		coord.setLongitude(lon);

		saveLog("getLocationShift called from " + caller, "getLocationShift.log");
		if (Math.abs(DefinitionAdv.getDShiftLat()) > 0 || Math.abs(DefinitionAdv.getDShiftLng()) > 0) {
			if (DefinitionAdv.getLocationShiftLat() == 0 && DefinitionAdv.getLocationShiftLng() == 0) {
				DefinitionAdv.setlocationShift(lat, lon);
				saveLog("setlocationShift called ", "getLocationShift.log");
			}

			if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0 || Math.abs(DefinitionAdv.getLocationShiftLng()) > 0) {
				double fLat = lat + DefinitionAdv.getLocationShiftLat();
				double fLng = lon + DefinitionAdv.getLocationShiftLng();
				coord.setLatitude(fLat);
				coord.setLongitude(fLng);
			}
		}
		return coord;
	}

	/**
	 * 获得定位信息并存入GlobalParam
	 */
	public static void checkCityInfo(AMapLocation amapLocation) {
		long loctime=System.currentTimeMillis();
		saveLog("checkCityInfo  　amapLocation.getErrorCode()="+amapLocation.getErrorCode()+"　"+amapLocation.getLatitude()+"　"+amapLocation.getAccuracy(),"locationset.log");
		if (amapLocation.getErrorCode() == 0) {
			AmapWifiInfo wifiInfo = new AmapWifiInfo();

			saveLog("checkCityInfo  　"+wifiInfo.getLat()+"　"+wifiInfo.getLng()+"　"+wifiInfo.getAccuracy(),"locationset.log");

			wifiInfo.setAddress(amapLocation.getAddress());
			wifiInfo.setCountry(amapLocation.getCountry());
			wifiInfo.setCityCode(amapLocation.getCityCode());
			wifiInfo.setCityName(amapLocation.getCity());
			wifiInfo.provinceName = amapLocation.getCountry();
			wifiInfo.setCountyCode(amapLocation.getAdCode());
			wifiInfo.setCountyName(amapLocation.getDistrict());
			wifiInfo.setLocation(true);
			wifiInfo.resetLastMap();
			
			GeoCoordinate coord=LocalLocationService.autoConvertCoord(amapLocation.getLatitude(), amapLocation.getLongitude(), (int)amapLocation.getAccuracy(),false,amapLocation.getLocationDetail()); 
			wifiInfo.setLng(coord.getLongitude());
			wifiInfo.setLat(coord.getLatitude());
			wifiInfo.setAccuracy((int)amapLocation.getAccuracy());
			wifiInfo.setLastTimer(loctime);

			saveLog("checkCityInfo  after　"+wifiInfo.getLat()+"　"+wifiInfo.getLng()+"　"+wifiInfo.getAccuracy(),"locationset.log");

			GlobalParam.getInstance().setAmapWifiInfo(wifiInfo,"checkCityInfo");
		}

	}

	public void initApplication() {

		mInstance = this;

		mTtsServcie = getTtsService();
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		// 初始化接收器
		initButtonReceiver();
		
		initService();		

		isInitGaodeLocation=false;

		mGenLocation = new GenLocation(this);

		updatedate();

		Thread.setDefaultUncaughtExceptionHandler(restartHandler);//处理线程未捕获异常
		
		try {
                // 讯飞语音组件未创建时先创建
                if(SpeechUtility.getUtility()==null)
                {
                    SpeechUtility.createUtility(this, "appid="+DefinitionAdv.XunFeiAppId+",force_login=true");
                    saveLog("SpeechUtility.createUtility called","logtts.txt");
                }
                if(!MyApp.getInstance().getTtsService().speechIsInit())
                {
                	MyApp.getInstance().getTtsService().init(MyApp.this);
                	saveLog("MyApp.getInstance().getTtsService().init called","logtts.txt");
                }
        } catch(Exception e) {
                e.printStackTrace();
        }
	}
	
	public void startAppForPackName(String packname) {
		PackageManager manager=getPackageManager();
		if (checkPackInfo(packname)) {
		
			Intent i=manager.getLaunchIntentForPackage(packname);
			startActivity(i);
		}
		else
		{
			Toast.makeText(getApplicationContext(),"没有安装"+packname, Toast.LENGTH_LONG).show();
		}
	}

	public boolean checkPackInfo(String packname) {

		PackageInfo packageInfo = null;
		try {
			PackageManager pm = getPackageManager();
			packageInfo = pm.getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo == null ? false : true;

	}
	
	public void restartApp() {
		//创建标志位//
		   GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
		   Intent mStartActivity = new Intent(mInstance,ModeSelectActivity.class);
		        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mInstance.startActivity(mStartActivity);
		        android.os.Process.killProcess(android.os.Process.myPid());    
		  }
	
	public String getDeviceId_2()
	{
		// 优先取手机设备号 IMEI，取不到时用WiFi的MAC地址
		String msgDeviceId = ((TelephonyManager)getInstance().getSystemService(TELEPHONY_SERVICE)).getDeviceId();

		if (msgDeviceId == null)
		{
			WifiManager locationWifi = (WifiManager)getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			msgDeviceId = locationWifi.getConnectionInfo().getMacAddress();
		}
		
		return msgDeviceId;
	}
	
	public String getUMengId()
	{
		return getResources().getString(R.string.umengstorename);
	}
	
	public void updatedate(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					SharedPreferences prFile=getSharedPreferences("apkinformation", 0);
					
					int n_logintime = prFile.getInt("logintime", 0);
					n_logintime ++;
					
					String mDeviceId = getDeviceId_2();
					String mPhoneType = Build.MODEL;

					String mVersionName = "";

					PackageInfo pinfo;
					try {
						pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						mVersionName = pinfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					SharedPreferences.Editor ed = prFile.edit();
					ed.putInt("logintime", n_logintime);
					
					ed.commit();
				} catch (Exception e) {

				}
			}
		}).start();
	}

	public void restartGaoDeLocation() {
		if (mGenLocation != null) {
			mGenLocation.startLocation();
		}
	}

	public void startGaoDeLocation() {
		saveLog("MyApp startGaoDeLocation restartLocation" , "locationset.log");
		if (mGenLocation != null) {
			mGenLocation.startLocation();
		}
	}

	public void stopGaoDeLocation() {
		if (mGenLocation != null) {
			mGenLocation.stopLocation();
		}
	}


	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);
	}
	
	public boolean checkPackage(String pagName) {
		if (pagName == null || "".equals(pagName))
			return false;
		try {
			getInstance().getPackageManager().getApplicationInfo(pagName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void initService(){
		if(mNotificationManager == null) {
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	public NotificationManager getNotificationManager()
	{
		initService();
		return mNotificationManager;
	}

	public void clearNotify(int notifyId){
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify()
	{
		if(checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		}else
			clearNotify(1001);
	}

	public PendingIntent getDefalutIntent(int flags){
		return PendingIntent.getActivity(this, 1, new Intent(), flags);
	}

	public static MyApp getInstance() {
		return mInstance;
	}
	
	 @Override
	 public void onLowMemory() {
	   super.onLowMemory();
	   System.gc();
	 }


    public void quitApplication() {
    	ImageUtil.clearAssetsBitmap();

    	clearAllNotify();

		if(mTtsServcie != null){
			mTtsServcie.SpeechDestroy();
			mTtsServcie = null;
		}

		stopFloatWindowService();


		RingPlayer.getShareRingPlayer().pausePlayback();

		//震动监听
		stopShakeListener();
		mGenLocation.clear();
		stopWifiLocation();
		saveLog();
    }

	public void startNewVibrato() {
		mVibrator.vibrate(new long[] { 100, 50, 100, 50, }, -1);
	}

	public boolean isExistMainActivity()
	{
		saveLog("isExistMainActivity ...", "alog.txt");

		Class<?> clzMain = null;

		String exitCode = OtherAppUtil.getLastExitCode();
		if(exitCode != null && exitCode.length() > 2)
		{
			if(ConfigReader.isQuitCustomGuideMode(exitCode))
			{
				saveLog("isExistMainActivity exitCode="+exitCode, "alog.txt");
				return true;
			}
		}

		if(ConfigReader.isCustomGuideMode())
		{
			clzMain = MainActivityLandscape.class;
		}
		else
		{
			clzMain = MainActivity.class;
		}
		return isExistMainActivity(clzMain);
	}

	private boolean isExistMainActivity(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean flag = false;
		if (cmpName != null)
		{ // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获得当前运行的task
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList)
			{
				if (taskInfo.baseActivity.equals(cmpName))
				{ // 说明它已经启动了
					flag = true;
					break; // 跳出循环，优化效率
				}
			}
		}

		saveLog("isExistMainActivity flag="+flag, "alog.txt");

		return flag;
	}




	public boolean isAppaLive() {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) this
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
		String MY_PKG_NAME =this.getApplicationContext().getPackageName();//App包名
		for (ActivityManager.RunningTaskInfo amTaskInfo : runningTaskInfos) {
			if (amTaskInfo.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| amTaskInfo.baseActivity.getPackageName().equals(
					MY_PKG_NAME)) {
				return true;
			}
		}
		return false;
	}
}
