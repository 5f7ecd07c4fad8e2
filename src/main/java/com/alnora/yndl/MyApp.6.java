package com.alnora.yndl;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.BaseTools;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DefinitionAdvPara;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.ZipUtil;
import com.alnora.yndl.service.myService;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.util.GuideManager;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyApp extends MultiDexApplication {

	private boolean isStartService = false;
	public NotificationManager mNotificationManager = null;

	public void startMyService() {
		startService(new Intent(getApplicationContext(), myService.class));
	}

	private Class<?> lastEnterClass = null;
	public void setLastEnterClass(Class<?> lastEnterClass){
		this.lastEnterClass = lastEnterClass;
	}
	public Class<?> getLastEnterClass(){
		if(lastEnterClass == null){
			lastEnterClass = MainActivity.class;
		}
		return lastEnterClass;
	}
	public void startSpActivity(){
		Intent intent = new Intent(getApplicationContext(), ModeSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getApplicationContext().startActivity(intent);
	}
	public void startFloatWindowService(){
		if(!isStartService){
			isStartService = true;
			startService(new Intent(getApplicationContext(), FloatWindowService.class));
		}
	}
	public void stopFloatWindowService(){
		isStartService = false;
		stopService(new Intent(getApplicationContext(), FloatWindowService.class));
	}

	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
	private PointTag currnetPointTag = null;

	public synchronized int getPlayIndex(){
		return getPlayIndex(currnetPointTag);
	}

	public synchronized int getPlayIndex(PointTag pt){
		int index = -1;
		if(pt != null){
			for(int i=0;i<pointTagList.size();i++){
				if(pointTagList.get(i).getTagId()==pt.getTagId()){
					return i;
				}
			}
		}
		return index;
	}
	/**
	 * 自动播放时更新播放列表，并在条件满足时开始播放第一个有效的点
	 *
	 * @param pointPlayListIn 新的播放列表
	 * @return 是否开始了播放
	 */
	public boolean updatePlayList(ArrayList<PointTag> pointPlayListIn) {

		if(pointPlayListIn != null && pointPlayListIn.size() >= 1) {
			//只有自动播放的情况下才有listPoint的更新。 
			if(!getAutoPlayMarker()){
				return false;
			}

			pointTagList.clear();
			pointTagList.addAll(pointPlayListIn);

			//正在播放且为连续播放模式时不打断
			if (isMediaPlaying()) {
				if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCONTINUE) {
					return false;
				}
			}

			saveLog("updatePlayList() called 2  TtsServcie \u53ef\u4ee5\u64ad\u653e", "Logsort.txt");

			// 跳过已播报或当前网络下无法播报的点，并受个数限制
			int index = getValidPlayIndex(pointTagList);
			saveLog("updatePlayList()  index="+index+" DefinitionAdvPara.maxSpotNum="+DefinitionAdvPara.maxSpotNum,"Logsort.txt");

			if(index<0 || index>=DefinitionAdvPara.maxSpotNum) {
				return false;
			}else{

				if(isMediaPlaying()){
					if(ConfigReader.getAutoPlayMode() == ConfigReader.AUTOPLAYCONTINUE){
						return false;
					}
					if(!shouldIContinue(pointTagList.get(index), currnetPointTag)){
						return false;
					}
				}


				if(!GuideManager.getInstance().getIsEnterGuideUI()){
					return false;
				}
				return startPlay(index);
			}
		}
		return false;
	}

	//判断是否用将要播放的点打断正在播放的点
	private static boolean shouldIContinue(PointTag pt , PointTag ptPlaying){

		if(pt == null ||  ptPlaying == null){
			return false;
		}

		//不要影响正在播放的同一个 Spot
		if(pointTagList.equals(ptPlaying)){
			return false;
		}

		GeoCoordinate location = GlobalParam.getInstance().getLocationRough();
		saveLog("\u6211\u7684\u4f4d\u7f6e = " + location.getLatitude() + "\u3000" + location.getLongitude(), "LogPT.txt");
		if(Math.abs(location.getLatitude())<0.01 || Math.abs(location .getLongitude())<0.01){
			return false;
		}

		//正在播放
		ITourData dataPlaying = TourDataTool.getCompleteTourDataForId(ptPlaying.getTagId());

		//将要播放的
		ITourData data = TourDataTool.getCompleteTourDataForId(pt.getTagId());

		if(dataPlaying == null || dataPlaying.getTourType()!= 3){
			return false;
		}


		if(data == null || data.getTourType()!= 3){
			return false;
		}

		if(data.getTourName().equals(dataPlaying.getTourName())){
			return false;
		}


		double distPlaying = dataPlaying.getToSelfDistance(location.getLatitude() ,location.getLongitude());
		double dist = data.getToSelfDistance(location.getLatitude() ,location.getLongitude());

		//当前播放的 距离 小的优先级比较高, 大值不受影响
		if( distPlaying >=  dist ){
			return true;
		}

		return false;
	}

	public static void setMediaPlayStatusOffline(){
		getInstance().getTtsService().setPlayStatus(0,"setMediaPlayStatusOffline");
		RingPlayer.getShareRingPlayer().setPlayStatus(0,"setMediaPlayStatusOffline");
		GlobalParam.playLock.setState(0, "setMediaPlayStatusOffline()");
	}


	public static boolean isNowMediaPlaying(){

		Log.e("CheckLog", "TtsServcie().getPlayStatus()== " + (TtsService.getInstance().getPlayStatus() == 1) + "  = " +TtsService.getInstance().getPlayStatus());

		Log.e("CheckLog", "RingPlayer getPlayStatus() ==   " + (RingPlayer.getShareRingPlayer().getPlayStatus() == 1) + " = " + RingPlayer.getShareRingPlayer().getPlayStatus());

		Log.e("CheckLog", "playLock.getState() ==  " + (GlobalParam.playLock.getState() == 1) + " = " + GlobalParam.playLock.getState());
		return TtsService.getInstance().getPlayStatus()==1
				||RingPlayer.getShareRingPlayer().getPlayStatus()==1
				||GlobalParam.playLock.getState() == 1;
	}

	public static boolean isMediaPlaying() {
		saveLog("MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE" + (TtsService.getInstance().getState() == 1), "autoTourControl.log");
		saveLog("RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE" + (RingPlayer.getShareRingPlayer().state() == 1), "autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE" + (GlobalParam.playLock.getState() == 4), "autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE" + (GlobalParam.playLock.getState() == 1), "autoTourControl.log");
		
		return TtsService.getInstance().getPlayStatus()==1
				||RingPlayer.getShareRingPlayer().getPlayStatus()==1
				||GlobalParam.playLock.getState() == 4
				||GlobalParam.playLock.getState() == 1;
	}


	public synchronized void updateFloatWindow() {
	}

	/**
	 * 播放列表中从0开始的第 index 个点
	 */
	public synchronized boolean startPlay(int index) {

		if(index >= 0 && index <pointTagList.size()){
			saveLog("startPlay called index= " + index, "Logsort.txt");
			PointTag mPointTag = pointTagList.get(index);
			saveLog("mPointTag = " +mPointTag.getPlayName()  + " " +mPointTag.getDist(), "Logsort.txt");

			for(int i=0;i<pointTagList.size();i++){
				PointTag szz = pointTagList.get(i);
				saveLog(" i = " + i + " " +szz.getPlayName()  + " " +szz.getDist(), "Logsort.txt");
			}

			if(currnetPointTag != null && currnetPointTag.isEqualTo(mPointTag)){
				return false;
			}

			currnetPointTag = mPointTag;

			saveLog("mPointTag.getTagId()=" + mPointTag.getTagId(), "Logsort.txt");

			ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
			if (td != null) {

				// 非walkMode 时，父亲是城市且尚未播报过的，先播放父亲

				if(td.getParentType()==0  && !GlobalParam.isWalkMode()){

					saveLog("\u7236\u4eb2\u662f\u57ce\u5e02\uff0c \u5b83\u53eb  name=" + td.getTourName() + " " + td.getTourId() +" "+td.getTourType(), "Logsortcity.txt");
					ITourData parentitem = TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());

					//是否解析出来，是否播放过
					if (parentitem == null) {
						return false;
					}

					PointTag parenttag  = GlobalParam.getInstance().getPointTag(parentitem.getParentId(), parentitem.getTourName());

					saveLog("1 city \u4f18\u5148\uff0c \u5148\u64ad\u653e\u4e86 city name=" + parentitem.getTourName() , "Logsortcity.txt");

					if(parenttag == null){
						saveLog("2 city \u4f18\u5148\uff0c \u5148\u64ad\u653e\u4e86 city name=" + parentitem.getTourName() , "Logsortcity.txt");
						td = parentitem;
					}
				}

				if (ThreeNetWorkCondition(td)) {
					saveLog("startPlay \u8baf\u98de\u5728\u7ebf\u64ad\u62a5\uff0c\u4f46\u6ca1\u6709\u7f51\u7edc\uff0c****\u8df3\u8fc7\u64ad\u653e " + mPointTag.getPlayName(), "Logsort.txt");
					sendNetworkWarningMsg(td);
					return false;
				}

				appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
				saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");


				saveLog("\u5f00\u59cb\u64ad\u62a5\uff1a" + td.getTourName(), "Logsort.txt");
				saveLogAbsolute("\u5f00\u59cb\u64ad\u62a5\uff1a" + td.getTourName(), "autoTourControl.log");
				MyApp.getInstance().getTtsService().chooseStartPlay(td, 0.0F, 1);

				saveLog("addPointTag called", "Logsort.txt");

				return true;
			} else {
				saveLog("addPointTag td == null", "Logsort.txt");

				//数据不可用且网络不可用时，未设置不再提示则广播提示
				int result = checkNetworkStatus();
				if(result != 1 && result != 2){
					if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
						Intent intent = new Intent("Guide_no_network_for_data");
						intent.putExtra("playname", mPointTag.getPlayName());
						MyApp.getInstance().sendBroadcast(intent);
					}
				}
				return false;
			}
		}else{
			return false;
		}
	}


	public synchronized int getValidPlayIndex(ArrayList<PointTag> pointPlayListIn) {


		ITourData tdb = null;
		int index = 0;
		int index_valid = -1;
		saveLog("getValidPlayIndex pointPlayListIn.size() = " + pointPlayListIn.size() , "Logsort.txt");


		for (; index < pointPlayListIn.size(); index++) {
			PointTag mPointTag = pointPlayListIn.get(index);
			saveLog(index + " getValidPlayIndex mPointTag = " +mPointTag.getPlayName()  + " " +mPointTag.getDist(), "Logsort.txt");

			//是否播报过
			PointTag pt =  GlobalParam.getInstance().getPointTag(mPointTag.getParentId(),mPointTag.getPlayName());
			if(pt!=null){
				saveLog("getValidPlayIndex mPointTag = " +mPointTag.getPlayName()  + "  \u5df2\u7ecf\u64ad\u62a5\u7684\uff0c\u5c31\u4e0d\u8981\u53c2\u4e0e\u4e86", "Logsort.txt");
				continue;
			}

			ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
			if (td != null) {
				if(!ThreeNetWorkCondition(td)){
					break;
				}
				//当前网络下无法播报的点，记下来用于提示
				index_valid = index;
				tdb = td;
			}
		}
		if (index >= pointPlayListIn.size()) {
			index = -1;
		}

		saveLog("----\u300b final index = " + index , "Logsort.txt");
		if(index <0 && index_valid>=0 && index_valid<DefinitionAdvPara.maxSpotNum){
			sendNetworkWarningMsg(tdb);
		}


		return index;
	}


	public SpotPlace curSpotPlace;
	RemoteViews mRemoteViews;
	Notification notify;

	//通知栏进度的定时刷新
	protected final Handler nHandler;
	public boolean mStopUiUpdate;
	protected final Runnable mUpdateSeekBar;
	Bitmap bmpNotify;

	public void showButtonNotify(SpotPlace curSpotPlace) {
		MyApp.getInstance().clearAllNotify();
		this.curSpotPlace = curSpotPlace;
		if(this.curSpotPlace == null)
			return;

		mStopUiUpdate = false;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				MyApp.getInstance());

		mRemoteViews = new RemoteViews(MyApp.getInstance().getPackageName(),
				R.layout.view_custom_button_small);
		String bpath = this.curSpotPlace.getSpotIconPath();
		if(!FileUtil.fileExist(bpath)){
			bpath+=".jpg";
		}
		if(FileUtil.fileExist(bpath)) {
			bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(bpath);
		}
		mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
		int dist = curSpotPlace.getToDist();
		this.curSpotPlace.updateDistance();
		mRemoteViews.setTextViewText(R.id.tv_space,
				OtherUtil.FormatDistanceNew(dist, "1"));
		mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getTourName());

		if(BaseTools.getSystemVersion() <= 9){
			//低版本隐藏按钮
			mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
		}else{
			mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);
		}

		Intent buttonIntent = new Intent("com.notifications.intent.action.ButtonClick");
		buttonIntent.putExtra("ButtonId", 2);
		PendingIntent intent_play = PendingIntent.getBroadcast(
				MyApp.getInstance(), 2, buttonIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_play);


		Intent intent = new Intent(getApplicationContext(),
				NewGuidMapActivity_SdkMapNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent_notify = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContent(mRemoteViews).setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(true)
				.setSmallIcon(R.drawable.icon).setContentIntent(intent_notify);
		notify = builder.build();
		notify.flags = Notification.FLAG_ONGOING_EVENT;
		notify.contentView = mRemoteViews;
		upDataSeekBar();
	}

	private void upDataSeekBar() {
		String timestr;
		if (PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey) != 2) {
			String sumtimestr = MyApp.getInstance().getTtsService().getDisplaySumPlayTimer();
			timestr = MyApp.getInstance().getTtsService().getDisplayPlayTimer();
			if (sumtimestr.length() > 0)
				timestr = timestr + "/" + sumtimestr;
			
			mRemoteViews.setTextViewText(R.id.tv_alltime,timestr);
		} else{
			mRemoteViews.setTextViewText(R.id.tv_alltime, RingPlayer.getShareRingPlayer().getPlayProgress() );
		}
		if(curSpotPlace!=null)
		mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(curSpotPlace.getToDist(), "1"));
		nHandler.postDelayed(mUpdateSeekBar , 200);
		mNotificationManager.notify(1001, notify);
	}

	NotificationCompat.Builder uploadBuilder;
	private void initNotify() {
		uploadBuilder = new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0))
				 .setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.drawable.icon);
	}
	public void showProgressNotify(){
		if(uploadBuilder == null){
			initNotify();
		}
		uploadBuilder.setContentTitle("Upload ...")
				.setContentText("")
				.setTicker("Start Upload...");
		uploadBuilder.setProgress(0,0,true);
		mNotificationManager.notify(4626, uploadBuilder.build());
	}

	private void uploadNotifyUpdate(int progress){
		uploadBuilder.setProgress(100,progress,false);
		uploadBuilder.setContentText(progress+"%");
		mNotificationManager.notify(4626, uploadBuilder.build());
	}
	public synchronized PointTag getPlayPointTag(){
		return currnetPointTag;
	}




	public synchronized void autoPlayNextChange() {

		Intent intent = new Intent("WEB_INTERFACE_EVNET");
		intent.putExtra("WEBINFTERFACE_TYPE", 1011);
		MyApp.getInstance().sendBroadcast(intent);
	}

	// 自由播放的结束
	public synchronized void appPlayFinish() {
		Intent intent = new Intent("WEB_INTERFACE_EVNET");
		intent.putExtra("WEBINFTERFACE_TYPE", 1007);
		MyApp.getInstance().sendBroadcast(intent);
		mStopUiUpdate=true;
		clearAllNotify();
	}


	public boolean getAutoPlayMarker(){
		return MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("remind_radio", true);
	}

	public boolean getSceneAutoDialog(){
		return MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("scene_auto_dialot", false);
	}

	public void setSceneAutoDialot(boolean showAutoScene) {
		SharedPreferences.Editor editor = MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.edit();
		editor.putBoolean("scene_auto_dialot", showAutoScene);
		editor.commit();
	}

	public boolean getAutoPlayMarkerCenterSwitch() {
		return MyApp.getInstance().getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("AutoPlayMarkerCenterSwitch", false);

	}

	public void setAutoPlayMarkerCenterSwitch(boolean bchecked) {
		SharedPreferences.Editor editor = MyApp.getInstance().getSharedPreferences(
				"ifremind", MODE_PRIVATE).edit();
		editor.putBoolean("AutoPlayMarkerCenterSwitch", bchecked);
		editor.commit();
	}

	//【功能】获取导览设置是否显示弹框
	public boolean getGuideDialog() {
		return MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.getBoolean("guide_dialot", false);
	}

	//【功能】设置导览是否显示弹框
	public void setGuideDialog(boolean showGuideDialog) {
		SharedPreferences.Editor editor = MyApp.getInstance()
				.getSharedPreferences("ifremind", MODE_PRIVATE)
				.edit();
		editor.putBoolean("guide_dialot", showGuideDialog);
		editor.commit();
	}

	public static Bitmap getAssetImage(String sPath) {
		AssetManager am = MyApp.getInstance().getAssets();
		Bitmap bmp = null;
		InputStream istr = null;
		try {
			istr = am.open(sPath);
			if(istr!=null){
				bmp = BitmapFactory.decodeStream(istr)
						.copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (Exception e) {
			// 读取失败时返回 null
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (Exception e) {
				}
			}
		}
		return bmp;

	}

	/*****************************************************************
	 * 【功能】解压 assets 中的资源包
	 ******************************************************************/
	public static void resourceUnzip() {
		AssetManager am = MyApp.getInstance().getAssets();
		InputStream is=null;
		try {
			is = am.open("resource.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is != null)
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());

		unzipToMainFolder("guide.zip");
		DefinitionAdv.createNoMedia(DefinitionAdv.getHtmlImagePath());
	}

	public static void unzipToMainFolder (String zipFile) {
		AssetManager am = MyApp.getInstance().getAssets();
		InputStream is=null;
		try {
			is = am.open(zipFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is != null)
			ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
		if (is != null)
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/* Get the Current activity name */
	public String getRunningActivityName() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningActivities = manager.getRunningTasks(1);
		String activityName = runningActivities.get(0).topActivity.getClassName();
		return activityName;
	}


}
