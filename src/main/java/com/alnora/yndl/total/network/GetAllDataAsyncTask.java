/*
 * Fetches the home-screen data in the background. It takes the current location from GlobalParam
 * and sends county|city|province names, coordinates and the month to ConnectServerObject.rmHome.
 * The returned JSON arrays are parsed into model lists and wrapped in a MainActivityDataReturn.
 * That object is stored in the mainActivityDataReturn field by doInBackground and read back in
 * onPostExecute, which hands it to the ServerConnectionReturn2 callback and hides the optional
 * progress bar. If the task is cancelled before doInBackground does its work, no result object is
 * built.
 */
package com.alnora.yndl.total.network;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.newmodule.objects.ContinentJSONObject;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.fragment.MainActivityDataReturn;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.model.ModelCityObject;
import com.alnora.yndl.total.model.RecommendObject;
import com.alnora.yndl.total.model.RouteObject;
import com.alnora.yndl.total.model.ThemePlayObject;
import com.alnora.yndl.total.model.TopRecommendObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllDataAsyncTask extends AsyncTask<Void, Integer, Integer> {
	private int month ;
	private MainActivityDataReturn mainActivityDataReturn;
	private ServerConnectionReturn2 serverConnectionReturn;
	private ProgressBar progressBar;
	/**
	 * Defaults to true for the three-argument constructor and is passed unchanged to rmHome.
	 */
	private boolean useCache = true;
	public GetAllDataAsyncTask(int month,ServerConnectionReturn2 serverConnectionReturn,ProgressBar progressBar) {
		this.month = month;
		this.serverConnectionReturn = serverConnectionReturn;
		this.progressBar = progressBar;
	}
	public GetAllDataAsyncTask(int month,ServerConnectionReturn2 serverConnectionReturn,ProgressBar progressBar,boolean useCache) {
		this.month = month;
		this.serverConnectionReturn = serverConnectionReturn;
		this.progressBar = progressBar;
		this.useCache = useCache;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!isCancelled()&&progressBar!=null)
			progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		if(!isCancelled()){
			AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("GetAllDataAsyncTask doInBackground");
			long zzy1 = System.currentTimeMillis();
			// The location key joins county, city and province with "|", each with spaces removed
			// and lower-cased. For example, "Xi Shan", "Kun Ming" and "Yun Nan" become
			// "xishan|kunming|yunnan". Latitude and longitude are sent as strings.
			IOStatusObject iosObjec = new ConnectServerObject().rmHome(month,amapWifiInfo.getCountyName().replace(" ", "").toLowerCase()+"|"+amapWifiInfo.getCityName().replace(" ", "").toLowerCase()+"|"+amapWifiInfo.provinceName.replace(" ", "").toLowerCase(),""+amapWifiInfo.getLat(),""+amapWifiInfo.getLng(),useCache);//获取json数据
			Log.e("zzy","GetAllDataAsyncTask rmHome="+(System.currentTimeMillis()-zzy1));
			MyApp.saveLog(" county and city 1 =  "+ amapWifiInfo.getCountyName().replace(" ", "").toLowerCase()+"|"+amapWifiInfo.getCityName().replace(" ", "").toLowerCase()+"|"+amapWifiInfo.provinceName.toLowerCase(),"zzyout.log");
			zzy1 = System.currentTimeMillis();
			// Only status 111 is parsed; any other status produces a failure result.
			if(iosObjec.getStatus()==111){
				String raw = iosObjec.getRaw();
				MyApp.saveLog(" raw =  "+ raw ,"zzyout.log");
				try {
					JSONObject jsonObject = new JSONObject(raw);
					//home为登陆首页主题列表
					JSONArray home = jsonObject.getJSONArray("home");
					//scene为地理围栏主题列表
					JSONArray scene = jsonObject.getJSONArray("scene");
					//city为城市包列表
					JSONArray city = jsonObject.getJSONArray("city");
					MyApp.saveLog(" county and city 2 =  "+ jsonObject.getJSONArray("city"),"zzyout.log");
					//subject为主题联票列表
					JSONArray subject = jsonObject.getJSONArray("subject");
					//索引线路
					JSONArray routeline = jsonObject.getJSONArray("routeline");
					//索引语音
					JSONArray voicelist = jsonObject.getJSONArray("voicelist");

					// isLocation is optional: a missing or non-integer value is swallowed here so
					// the rest of the parse still proceeds.
					try {
						int isLocationAvailable = jsonObject.getInt("isLocation");
						Log.e("zhouxi","isLocation:"+isLocationAvailable);
						MyApp.getInstance().saveLastKnownLocationCityStatus(isLocationAvailable);
					}catch (Exception exception){}

					//解析索引数据
					List<TopRecommendObject>  topRecommendObjects = DecodeJSONObject.decodeTopRecommendObject(home);
					List<RecommendObject> recommendObjects = DecodeJSONObject.decodeRecommendObject(scene);
					// TourDataTool.initRecommendDatas is called only when the scene list has at
					// least one entry.
					if(recommendObjects.size()>0) {
						Log.e("FenceTool", "GetAllDataAsyncTask ... ");
						TourDataTool.initRecommendDatas(recommendObjects);
					}
					List<ModelCityObject>  modelCityObjects = DecodeJSONObject.decodeCityObject(city);
					List<ThemePlayObject>  themePlayObjects = DecodeJSONObject.decodeThemePlayObejct(subject);
					List<RouteObject> routeObjects = DecodeJSONObject.decodeRouteObejct(routeline);
					List<ContinentJSONObject> continentJSONObjects = DecodeJSONObject.decodeContinentJSONObjects(voicelist);

					// Collects at most six voice entries by walking continent, then country or
					// city, then voice entries in order, skipping any level whose sub list is null
					// or empty. The innermost break and the index < 6 guards on the outer loops
					// stop all three loops once six are taken. For example, if the first country
					// holds four entries and the second holds three, the list gets four and then
					// two.
					List<CityOrCountryVoiceJSONObject> cityOrCountryVoiceJSONObjectList = new ArrayList<>();
					int index = 0;
					for (int i = 0; i < continentJSONObjects.size() && index < 6; i++) {
						ContinentJSONObject continentJSONObject = continentJSONObjects.get(i);
						if (continentJSONObject.sub != null && continentJSONObject.sub.size() > 0) {
							for (int j = 0; j < continentJSONObject.sub.size() && index < 6; j++) {
								CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = continentJSONObject.sub.get(j);
								if (cityOrCountryVoiceJSONObject.sub != null && cityOrCountryVoiceJSONObject.sub.size() > 0) {
									for (int k = 0; k < cityOrCountryVoiceJSONObject.sub.size(); k++) {
										CityOrCountryVoiceJSONObject voiceObj = (CityOrCountryVoiceJSONObject) cityOrCountryVoiceJSONObject.sub.get(k);
										cityOrCountryVoiceJSONObjectList.add(voiceObj);
										index++;
										if (index == 6) {
											break;
										}
									}
								}
							}
						}
					}

					// The three empty lists fill constructor slots that this response does not
					// supply.
					mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, topRecommendObjects, recommendObjects, modelCityObjects, themePlayObjects, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), routeObjects,amapWifiInfo,cityOrCountryVoiceJSONObjectList);
				} catch (JSONException e) {
					e.printStackTrace();
					fail();
				}
			}else {
				fail();
			}
		}
		// The Integer result is never used; the outcome travels to onPostExecute through the
		// mainActivityDataReturn field.
		return null;
	}
	/**
	 * Gives the callback a STATUS_FAIL object instead of null when the status is bad or parsing
	 * fails.
	 */
	private void fail() {
		mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_FAIL);
	}
	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		// The callback and hiding the progress bar both happen only when the task has not been
		// cancelled.
		if(!isCancelled()){
			if(serverConnectionReturn!=null){
				serverConnectionReturn.ServerConnectionReturn2(mainActivityDataReturn);
			}
			if(progressBar!=null)
				progressBar.setVisibility(View.GONE);
		}
	}
}
