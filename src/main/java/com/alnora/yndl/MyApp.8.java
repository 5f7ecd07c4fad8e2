package com.alnora.yndl;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.newmodule.NewModuleAllCityActivity;
import com.alnora.yndl.newmodule.NewModuleCityActivity;
import com.alnora.yndl.newmodule.NewModuleSingleActivity;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.tts.SoundCollection;
import com.alnora.yndl.tts.VoiceUnit;
import com.alnora.yndl.util.GuideManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends MultiDexApplication {

	private static ExecutorService cachedThreadPool;
	
	private static ExecutorService dataDownThreadPool = Executors.newFixedThreadPool(2);
	
	private static ExecutorService createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
	
	
	private static ExecutorService createMarkerThreadPool = Executors.newFixedThreadPool(1);
	
	
	private static SoundCollection collection = new SoundCollection();
	
	
	public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();
	
	
	
	private void CopyAssets(String assetDir, String dir)  
	{  
	   String[] files;  
	   try {   
	    files = this.getResources().getAssets().list(assetDir);   
	   } catch (IOException e1) {   
	    return;  
	   }  
	    File mWorkingPath = new File(dir);  
	      
	   for (int i = 0; i < files.length; i++) {   
	    try {   
	     String fileName = files[i];   
	     // a name without '.' is treated as a folder.   
	     if (!fileName.contains(".")) {   
	      if (0 == assetDir.length()) {    
	        CopyAssets(fileName, dir + fileName + "/");  
	      } else {   
	          CopyAssets(assetDir + "/" + fileName, dir + "/"+ fileName + "/");  
	      }   
	      continue;   
	     }   
	     File outFile = new File(mWorkingPath, fileName);   
	     if (outFile.exists())   
	      continue;   
	     InputStream in = null;   
	     if (0 != assetDir.length())   
	      in = getAssets().open(assetDir+"/"+fileName);   
	     else   
	      in = getAssets().open(fileName);   
	     OutputStream out = new FileOutputStream(outFile);   
	  
	     // Transfer bytes from in to out   
	     byte[] buf = new byte[1024];   
	     int len;   
	     while ((len = in.read(buf)) > 0) {   
	      out.write(buf, 0, len);   
	     }   
	     in.close();   
	     out.close();   
	    } catch (FileNotFoundException e) {   
	     e.printStackTrace();   
	    } catch (IOException e) {   
	     e.printStackTrace();   
	    }   
	   }   
	  }   
	
	public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> m_SparseArray_geo, ITourData itData, float dlongitude){
		if(m_SparseArray_geo !=  null && itData!=null){
			
			if(itData instanceof SubObject){//州必须转换为大洲
				if(itData.getTourType() == 100){
					TourDataTool.getContinentAllGeoCoordinate(m_SparseArray_geo, itData.getId());
				}
			}else{
				if(itData.getTourType() == 2){
					SceneObject sceneObject = (SceneObject)itData;
					sceneObject.getAllGeoCoordinate(m_SparseArray_geo);
				}else if(itData.getTourType() == 0){
					CityObject cityObject = (CityObject)itData;
					cityObject.getAllGeoCoordinate(m_SparseArray_geo, dlongitude);
				}else if(itData.getTourType() == 1){
					CountryObject countryObject = (CountryObject)itData;
					countryObject.getAllGeoCoordinate(m_SparseArray_geo);
				}	
			}
		}
	}
	
	
	public static boolean objectCompare(ITourData itData, int tourType){
		
		if(itData==null){
			return false;
		}
		
		return itData.getTourType() == tourType;		
	}
	
	
	public static ExecutorService getCachedThreadPool(){
		if(cachedThreadPool==null){
			cachedThreadPool = Executors.newFixedThreadPool(5);
		}
		return cachedThreadPool;
	}
	
	public static ExecutorService getDataDownThreadPool(){
		if(dataDownThreadPool==null){
			dataDownThreadPool = Executors.newFixedThreadPool(2);
		}
		return dataDownThreadPool;
	}
	
	public static ExecutorService getCreateMarkerLabelThreadPool(){
		if(createMarkerLabelThreadPool==null){
			createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerLabelThreadPool;
	}
	
	public static ExecutorService getCreateMarkerThreadPool(){
		if(createMarkerThreadPool==null){
			createMarkerThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerThreadPool;
	}
		
	
	
	public static void recordFunTimer(String str, long begintime){		
		long duration = System.currentTimeMillis() - begintime;		
		saveLog(str+" 用时："+duration,"recordFunTimer.log");
	}
	
	public static void checkAndSubmitWOQUGUO(final int now_id,  final int now_type){
		
		if(getInstance().checkIsWOQUGUO(now_type, now_id)){
			saveLog("now_id="+now_id+" now_type="+now_type+"  已经提交过了","mainactivity.log");
			return;
		}
		
		saveLog("开始 now_id="+now_id+" now_type="+now_type,"mainactivity.log");
		SubmitWOQUGUOAsyncTask task = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {			
			@Override
			public void ServerConnectionReturn(IOStatusObject data) {

				if (data.getStatus() == 111) {

					String reurnString = data.getRaw();
					saveLog( "raw=" + reurnString ,"mainactivity.log");

					int iStatus = 0;
					int object_type_id = -1;
					int complex_id = -1;

					try {
						// {"status": 210, "complex_id": 1, "object_type_id":
						// 2}
						JSONObject jsonObject = new JSONObject(reurnString);
						iStatus = jsonObject.getInt("status"); // 有可能是负数返回值
						complex_id = jsonObject.getInt("complex_id"); // 有可能是负数返回值
						object_type_id = jsonObject.getInt("object_type_id"); // 有可能是负数返回值							
						
						saveLog("status="+iStatus,"mainactivity.log");
						saveLog("complex_id="+complex_id,"mainactivity.log");
						saveLog("object_type_id="+object_type_id,"mainactivity.log");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

					if (iStatus == 210 && object_type_id>=0 && complex_id>=0) {// 添加到我去过					
						getInstance().addWOQUGUO(object_type_id, complex_id);
					}	
					
				}
			}
		});
		task.execute();
	}
	
	public static void scanfile(File file) {
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanFileIntent.setData(Uri.fromFile(file));
		MyApp.getInstance().sendBroadcast(scanFileIntent);
	}
	
	
	public static Bitmap getAuthorBmp(Context context){	
		Bitmap bitmap = ImageUtil.getBitmapFromFile(DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML);
		Bitmap b = null;
		if(bitmap==null){
			bitmap = ImageDownLoader.getInstance().getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
			if(bitmap==null){
				bitmap = NewImageUtil.makeAuthorPic(context);
			}
		}else{
			b = bitmap;
			bitmap = ImageUtil.toRoundBitmap(bitmap, context,10);
			if(b!=null && !b.isRecycled()){ b.recycle(); }	
		}

		Bitmap newbm = null;
		try {
			newbm = NewImageUtil.zoomBitmap(bitmap, ImageTools.dp2Px(48), ImageTools.dp2Px(48));

			if(bitmap!=null && bitmap!=newbm && !bitmap.isRecycled()){bitmap.recycle();}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newbm;
	}
	
	public static String getCurrentAuthorIcon(){
		return DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
	}
	public boolean isExistInAssets(String strname,Context context){
		boolean bExist = true;
				
		InputStream inputStream = null;
		try{	
			inputStream = context.getResources().getAssets().open(strname);
			if(inputStream != null){
				if(inputStream.available() > 0){
					return bExist;
				}else{
					bExist = false;
				}
			}else{
				bExist = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			bExist = false;
		}	
		finally{
			try {
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return bExist;
	}
	
	
	public static void CollectionPlaySound(List<VoiceUnit> mplayerList ,int pStartNum){
		
		 saveLog("CollectionPlaySound called GuideManager.getInstance().getIsEnterGuideUI()= "+GuideManager.getInstance().getIsEnterGuideUI(),"logtts.txt");
		
		 if(!GuideManager.getInstance().getIsEnterGuideUI() &&  pStartNum == 1){
			
			 return;
		 }
		 
		 if(collection.isPlaying()){
			 
			 collection.stopPlayback();
		 }
		 
		 
		 
		 saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(),"logtts.txt");
	
		
		Intent intent = new Intent("TrueVoicePlay");//开始播发器播放
		 MyApp.getInstance().sendBroadcast(intent);
		 
		 
		 saveLog("CollectionPlaySound  发出一条信息 ","logtts.txt");
		 
		 
		 collection.Play(mplayerList, pStartNum);

	}
	
	
	
	public static boolean CollectionResumeSound(String strMarker){
		
		boolean blog = false;
		 saveLog("CollectionPsuseSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null){
			
			 saveLog("CollectionPsuseSound called ok","logtts.txt");
			blog =  collection.continuePlayback();
		}
		return blog;
	}
	
	public static boolean CollectionIsResumd(String strMarker){
		saveLog("CollectionPsuseSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null){
			return collection.isResumable();
		}
		return false;
	}
	
	
	public static void CollectionPauseSound(String strMarker){
		saveLog("CollectionPauseSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null  && collection.isPlaying()){
			saveLog("CollectionPauseSound called ok","logtts.txt");
			collection.pausePlayback();
		} 
	}
	
	
	public static void CollectionStopSound(String strMarker){
		
		 saveLog("CollectionStopSound called strMarker="+strMarker,"logtts.txt");
		if(collection != null && (collection.isPlaying() || collection.isResumable())){
			
			 saveLog("CollectionStopSound called ok","logtts.txt");
			collection.stopPlayback();
		} 
	}
	
	
	public static boolean CollectionPlayNext(){
		saveLog("CollectionPlayNext called","logtts.txt");
		if(collection != null){
			return collection.playNext();
		}
		return false;
	}
	
	public static boolean CollectionIsPlaying(){
		saveLog("CollectionIsPlaying called","logtts.txt");
		if(collection != null){
			return collection.isPlaying();
		}
		return false;
	}
	
	public static boolean canCollectionPlayNext(){
		saveLog("canCollectionPlayNext called","logtts.txt");
		if(collection != null){
			return collection.canPlayNext();
		}else{
			
			return false;
		}
	}
	
	
	
	public static void ResetAllMediaPlay( String strmarker){

		CollectionStopSound("ResetAllMediaPlay");
		RingPlayer.getShareRingPlayer().clearManualPlay();	
		
	}

	
	public static void StopAllMediaPlay( String strmarker){
		
		saveLog(" StopAllMediaPlay() called  但是我不来控制了 "+strmarker,"autoTourControl.log");

		RingPlayer.getShareRingPlayer().pausePlayback();//停止音效
		
		getInstance().getTtsService().pauseSpeak();
		

		CollectionPauseSound("StopAllMediaPlay");//词条
		
	}
	
	//如果提醒过了就不提醒，提醒了之后就加入到列表，下次不提醒
		public static boolean sendNetworkWarningMsg(ITourData itData) {
			if(GuideManager.getInstance().getNoNetworkWarning_play()){//在某些情况下，没有网络的提醒是不需要的
				saveLog("sendNetworkWarningMsg 不需要通知了  "+(itData == null ? null : itData.getTourName()),"Logsort.txt");
				return true;
			}
			
			if(itData==null){
				saveLog("MyApp createNetworkWarningDialog itData null","UncaughtExceptionHandler.txt");
				return true;
			}
			
			saveLog(" createNetworkWarningDialog called "+itData.getTourName(),"Logsort.txt");
			for(int s=0;s<tourDataListWarning.size();s++){
				if(itData.getTourId() == tourDataListWarning.get(s).getTourId()){
					saveLog(" createNetworkWarningDialog 已经提醒过了 "+itData.getTourName(),"Logsort.txt");
					return true;//已提醒过
				}
			}
			
			tourDataListWarning.add(itData);
						
			Intent mIntent = new Intent("Guide_no_network_for_play");
			mIntent.putExtra("playname", itData.getTourName());
			mIntent.putExtra("playid", itData.getTourId());
			
			MyApp.getInstance().sendBroadcast(mIntent);
			
			saveLog(" calling MyApp.getInstance().sendBroadcast(mIntent) finished ","Logsort.txt");
			
			
			return false;
		}
	
	public GeoCoordinate getDefaultCenter(){
		double dlat = 0;
		double dlng = 0;
		GeoCoordinate geo = new GeoCoordinate();
		
		String strLat = getValueFromConfigAssets("dShiftLat");
		String strLng = getValueFromConfigAssets("dShiftLng");
		
		if(strLat.equals("") || strLng.equals("")){
			return null;
		}else{
			
			
			dlat = Double.parseDouble(strLat);
			dlng = Double.parseDouble(strLng);
			
			geo.setLatitude(dlat);
			geo.setLongitude(dlng);
			return geo;
		}
	}
	
	
	public boolean skipTitlePlay(){
		String strskip = getValueFromConfigAssets("skip_play_title");
		if(strskip.equals("") || strskip.toLowerCase().equals("n")){
			return false;
		}
		return true;
	}
	
	
	
	public static String getValueFromConfigAssets(String strItem){
		List<String> strList = AssetsUtil.readTxtArray("config_assets.txt");
		
		Log.e("AssetsUtil", "getValueFromConfigAssets strList.size()="+strList.size());	
		
		String strvalue = "";
		for(int i =0; i<strList.size(); i++){
			String strLine = strList.get(i);
			if(strLine.startsWith("#")){
				continue;
			}
			
			String[] strarray = strLine.split("=");
			if (strarray.length == 2 && strItem.equalsIgnoreCase(strarray[0])) {
			strvalue = (String)(strarray[1]);
			break;
				
			}
		}
		return strvalue.trim();
	}
	
	
	public static  void startMainTrueVoiceActivity(Activity mActivity,ITourData pItData, boolean bNeedDownloadData) {
		
		Intent intent = new Intent(mActivity, NewModuleAllCityActivity.class);		
		Bundle mBundle = new Bundle();
		
		mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
		
		if(pItData != null && pItData.getTourType() == 1){
			mBundle.putString("countryid", ((CountryObject)pItData).getId()+"");
		}
		intent.putExtras(mBundle);
		
		mActivity.startActivity(intent);
	}
	
	
	public static void startCityTrueVoiceActivity_ITourData(final Activity context, ITourData itData, boolean bNeedDownloadData) {
		
		if(itData==null){
			return;
		}
		Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called ");			
		
		DownloadDataPackageObject dpObject = new DownloadDataPackageObject();
		
		

		Intent intent = new Intent(context, NewModuleCityActivity.class);		
		Bundle mBundle = new Bundle();
		
		 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
		
		int iId = 0;
		
		if(itData.getTourType() == 2){
			SceneObject itD = (SceneObject)itData;
			iId = itD.getId();
			dpObject.ActivityStyleType = 2;
			
		}else if(itData.getTourType() == 13){
			RouteDataObject itD = (RouteDataObject)itData;
			iId = itD.getId();
			dpObject.ActivityStyleType = 1;
			
		}else if(itData.getTourType() == 0){
			CityObject itD = (CityObject)itData;
			iId =  itD.getId();	
			dpObject.ActivityStyleType = 1;
			
		}else if(itData.getTourType() == 3){
			SpotPlace itD = (SpotPlace)itData;
			iId =  itD.getId();	
			dpObject.ActivityStyleType =  2;
			
		}else if(itData.getTourType() == 1){
			CountryObject itD = (CountryObject)itData;
			iId =  itD.getId();	
			dpObject.ActivityStyleType = 1;
			
		}else {
			return;
		}
		
		Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called iId="+iId);	
		
		dpObject.id = iId;
		dpObject.type = itData.getTourType();
		dpObject.name = itData.getTourName();
		
		
		
		mBundle.putSerializable("object", dpObject);
		intent.putExtras(mBundle);
		
		context.startActivity(intent);
	}
	
	


public static  void startSingleTrueVoiceActivity(Activity mActivity,ITourData pItData, boolean bNeedDownloadData, boolean mShowTruevoiceWindow) {
		
	if(pItData==null){
		return;
	}
	Log.e("v_voice_more", "startCountryTrueVoiceActivity_ITourData Scene called ");			
	
	DownloadDataPackageObject dpObject = new DownloadDataPackageObject();

		Intent intent = new Intent(mActivity, NewModuleSingleActivity.class);		
		Bundle mBundle = new Bundle();
		
		 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
		 mBundle.putBoolean("FLAG_NEED_SHOW_TRUEVOICEWINDOW", mShowTruevoiceWindow);
		
		int iId = 0;
		
			iId =  pItData.getId();
			dpObject.ActivityStyleType = 1;
		
		Log.e("v_voice_more", "startCountryTrueVoiceActivity_ITourData Scene called iId="+iId);	
		dpObject.id = iId;
		dpObject.type = pItData.getTourType();
		dpObject.name = pItData.getTourName();
	
		mBundle.putSerializable("object", dpObject);
		intent.putExtras(mBundle);
		
		mActivity.startActivity(intent);
	}

public static  void startSingleTrueVoiceActivity(Context context,DownloadDataPackageObject dd, boolean bNeedDownloadData) {
	Log.e("dddddddddddddd","1"+"startSingleTrueVoiceActivity ll_download called "+
			"2");
	if(dd==null){
		return;
	
	}
	Log.e("dddddddddddddd","2"+"startSingleTrueVoiceActivity ll_download called "+
					"2");

	Intent intent = new Intent(context, NewModuleSingleActivity.class);		
		Bundle mBundle = new Bundle();
		
		 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
	
		mBundle.putSerializable("object", dd);
		intent.putExtras(mBundle);
		
		context.startActivity(intent);
	}



public static void startCityTrueVoiceActivity_ITourData_complex(final Activity context, ITourData itData, boolean bNeedDownloadData) {
	
	if(itData==null){
		return;
	}
	Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData_complex Scene called ");			
	
	DownloadDataPackageObject dpObject = new DownloadDataPackageObject();
	
	Intent intent = new Intent(context, NewModuleCityActivity.class);		
	Bundle mBundle = new Bundle();
	
	 mBundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", bNeedDownloadData);
	

	dpObject.ActivityStyleType = 2;
	
	
	
	int iId = 0;
	
	iId =  itData.getId();
	
	dpObject.id = iId;
	dpObject.type = itData.getTourType();
	dpObject.name = itData.getTourName();
	
	
	mBundle.putSerializable("object", dpObject);
	mBundle.putBoolean("complexonly", true);
	intent.putExtras(mBundle);
	
	context.startActivity(intent);
}
	
	
	
}
