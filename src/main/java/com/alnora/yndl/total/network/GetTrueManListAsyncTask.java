/*
 * Fetches the list of downloadable packages from the server, decodes each JSON element into a
 * DownloadDataPackageObject and builds one flat list that onPostExecute hands to the listener.
 * When the app type is 1, only entries matching the current main tour's id and type are kept: for
 * a city, the city itself plus its subs with positive audio size; for a scene, the matching sub
 * entries. For any other app type, the entry nearest the rough location is moved to the front.
 * With showAllObjects set, each top entry is then followed by its filtered subs. A null or empty
 * result reports failure.
 */
package com.alnora.yndl.total.network;

import android.os.AsyncTask;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTrueManListAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Stays null unless the status is 111; onPostExecute treats null and empty alike as failure.
	 */
	private List<DownloadDataPackageObject> downloadDataPackageObjects;
	/**
	 * usecache is passed to audiodowninfo; showAllObjects chooses between a flattened list with
	 * subs and the top-level entries only.
	 */
	private boolean usecache,showAllObjects;
	private OnDataGetListener onDataGetListener;

	public interface OnDataGetListener{
		public void onDataGet(List<DownloadDataPackageObject> downloadDataPackageObjects);
		public void onDataGetFailed();
	}

	public GetTrueManListAsyncTask(OnDataGetListener onDataGetListener,boolean usecache,boolean showAllObjects){
		this.onDataGetListener = onDataGetListener;
		this.usecache = usecache;
		this.showAllObjects = showAllObjects;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		IOStatusObject iosObjec = new ConnectServerObject().audiodowninfo(usecache);
		if(iosObjec.getStatus()==111){
			try {
				// Created before parsing, so if a JSONException hits part-way, the entries already
				// added are still delivered when the list is non-empty.
				downloadDataPackageObjects = new ArrayList<DownloadDataPackageObject>();
				JSONArray jsonArray = new JSONArray(iosObjec.getRaw());
				// Used only by the branch for app types other than 1.
				List<DownloadDataPackageObject> citys2 = new ArrayList<>();
				MyApp.saveLog("datadownload doInBackground ","DataDownloadPopupWindow.log");
				//1为单行本
				if(GlobalParam.getCurrentAppType()==1){
					MyApp.saveLog("datadownload doInBackgroun 单行本","DataDownloadPopupWindow.log");
					// -1 stays when there is no main tour, or when it is neither a city nor a
					// scene, so only entries with id and type -1 could match.
					int iId=-1;
					int iType=-1;
					boolean bCity = false;
					ITourData iTourData = MyApp.getInstance().getMainTourData("GetTrueManListAsyncTask");
					if(iTourData!=null ){
						MyApp.saveLog("getMainTourData  getName=" + iTourData.getTourName() + " getId=" + iTourData.getTourId() + " getType=" + iTourData.getTourType(), "DataDownloadPopupWindow.log");
						if (iTourData instanceof CityObject) {
							CityObject cityObject1 = (CityObject) iTourData;
							iType = cityObject1.getTourType();
							iId = cityObject1.getId();
							bCity = true;
						} else {
							if(iTourData instanceof SceneObject){
								SceneObject sceneObject1 = (SceneObject) iTourData;
								iType = sceneObject1.getTourType();
								iId = sceneObject1.getId();
							}
						}
						MyApp.saveLog("getMainTourData out  getName=" + iTourData.getTourName() +" iType="+iType+" iId=" + iId, "DataDownloadPopupWindow.log");
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is wrapped in a one-element array because the decoder takes
						// an array.
						DownloadDataPackageObject d = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(jsonArray.getJSONObject(i)));
						// In this branch, entries with no sub list or with an audio size of zero
						// or less are skipped.
						if (d.getSub() != null){
							MyApp.saveLog("doInBackground started i="+i,"DataDownloadPopupWindow.log");
							long audioSize = d.getAudiosize();
							if(audioSize>0) {
								MyApp.saveLog("City i="+i+" getName=" + d.getName() + " getId=" + d.getId() + " getType=" + d.getType(), "DataDownloadPopupWindow.log");
								// For a scene, the subs of every city are searched, so a scene
								// listed under several cities is added once per city.
								if(!bCity) {
									List<DownloadDataPackageObject> scenes = d.getSub();
									for (int j = 0; j < scenes.size(); j++) {
										DownloadDataPackageObject dScene = scenes.get(j);
										if(dScene.getId()==iId&&dScene.getType()==iType){
											downloadDataPackageObjects.add(dScene);
										}
										MyApp.saveLog("scene j=" + j + " getName=" + dScene.getName() + " getId=" + dScene.getId() + " getType=" + dScene.getType(), "DataDownloadPopupWindow.log");
									}
								}else{
									if(d.getId()==iId&&d.getType()==iType) {
										downloadDataPackageObjects.add(d);
										List<DownloadDataPackageObject> scenes = d.getSub();
										for (int j = 0; j < scenes.size(); j++) {
											DownloadDataPackageObject dScene = scenes.get(j);
											if (dScene.getAudiosize() > 0)
												downloadDataPackageObjects.add(dScene);
											MyApp.saveLog("scene j=" + j + " getName=" + dScene.getName() + " getId=" + dScene.getId() + " getType=" + dScene.getType(), "DataDownloadPopupWindow.log");
										}
									}
								}
							}
						}
					}
				}else{
					GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
					int iPosition=-1;
					// Any coordinate whose absolute value is below 0.01 counts as no fix; both
					// must be at least 0.01 for the nearest-entry search to run.
					if(!(Math.abs(geoCoordinate.getLatitude())<0.01)&&!(Math.abs(geoCoordinate.getLongitude())<0.01)){
						MyApp.saveLog("doInBackground started ","DataDownloadPopupWindow.log");
						int iPositionForMin=-1;
						int iFor=-1;
						for (int i = 0; i < jsonArray.length(); i++) {
							DownloadDataPackageObject d = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(jsonArray.getJSONObject(i)));
							MyApp.saveLog("doInBackground started i="+i+"\u3000"+d.getAudiosize(),"DataDownloadPopupWindow.log");
							citys2.add(d);
							// The distance is truncated to int before comparison.
							iFor = (int) LocalLocationService.compDist(d.getLat(), d.getLng(), geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
							MyApp.saveLog("i="+citys2.size()+" "+d.getName()+" "+iFor,"DataDownloadPopupWindow.log");
							// The first entry seeds the minimum, and later ones replace it only
							// when strictly smaller, so ties keep the earliest: distances 30, 12,
							// 12 give iPosition 1.
							if(iPositionForMin<0) {
								iPosition = citys2.size()-1;
								iPositionForMin = iFor;
							}else{
								if(iFor<iPositionForMin){
									iPosition = citys2.size()-1;
									iPositionForMin = iFor;
								}
							}
						}
						MyApp.saveLog("iPosition="+iPosition,"DataDownloadPopupWindow.log");
					}else{
						MyApp.saveLog("doInBackground started ","DataDownloadPopupWindow.log");
						for (int i = 0; i < jsonArray.length(); i++) {
							DownloadDataPackageObject d = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(jsonArray.getJSONObject(i)));
							MyApp.saveLog("doInBackground started i="+i,"DataDownloadPopupWindow.log");
							citys2.add(d);
						}
					}
					// Moves the nearest entry to the front: [A,B,C] with iPosition 2 becomes
					// [C,A,B]. Without a location fix, iPosition stays -1 and the order is
					// unchanged.
					if(iPosition>=0){
						MyApp.saveLog("iPosition="+iPosition+" removed","DataDownloadPopupWindow.log");
						DownloadDataPackageObject downloadDataPackageObject = citys2.get(iPosition);
						citys2.remove(iPosition);
						citys2.add(0, downloadDataPackageObject);
					}
					if(showAllObjects){
						for(int i=0;i<citys2.size();i++){
							DownloadDataPackageObject d = citys2.get(i);
							MyApp.saveLog("final i="+i+" "+d.getName(),"DataDownloadPopupWindow.log");
							List<DownloadDataPackageObject> subs = d.getSub();
							// Every top-level entry is tagged object type 0 in this mode.
							d.setObjectType(0);
							if(subs!=null&&subs.size()>0){
								// The loop runs backwards, so removing index j does not shift
								// entries not yet visited. Only negative audio sizes are removed;
								// zero is kept.
								for(int j=subs.size()-1;j>=0;j--){
									DownloadDataPackageObject dsub = subs.get(j);
									MyApp.saveLog("j="+j+" "+dsub.getName()+" "+dsub.getAudiosize(),"DataDownloadPopupWindow.log");
									if(dsub.getAudiosize()<0){
										subs.remove(j);
									}
								}
							}else{
								// A local empty list lets the size checks below run; d's own sub
								// list is not replaced.
								subs=new ArrayList<>();
							}
							// A top entry is kept if its own audio size is positive or it still
							// has subs, and its subs follow it directly.
							if(d.getAudiosize()>0||subs.size()>0){
								downloadDataPackageObjects.add(d);
								if(subs.size()>0){
									downloadDataPackageObjects.addAll(d.getSub());
								}
							}
						}
					}else{
						// Without showAllObjects, top-level entries are added in distance order
						// with no audio-size filtering.
						downloadDataPackageObjects.addAll(citys2);
					}
				}
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
		return null;
	}


	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// Runs on the UI thread; the listener is called without a null check, so it must not be
		// null.
		if(downloadDataPackageObjects!=null&&downloadDataPackageObjects.size()>0)
			onDataGetListener.onDataGet(downloadDataPackageObjects);
		else
			onDataGetListener.onDataGetFailed();
	}
}
