/*
 * Fetches current weather for a coordinate pair on a background thread using two sequential HTTP
 * requests: a reverse-geocode lookup turns the position into an area code ("adcode"), which then
 * feeds a weather query. Results go to the optional WeatherUtilInterface: the raw weather response
 * on success, onGetWeatherFailed when either request does not return status 111 or the code cannot
 * be parsed. Callbacks run on the worker thread, so the listener must move any UI work itself. Set
 * the listener before startGetWeather, because results are dropped while it is null.
 */
package com.alnora.yndl.total.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtil implements Runnable {
    /**
     * Static, so one lookup is shared by all instances once it succeeds.
     */
    private static String key;
    private WeatherUtilInterface weatherUtilInterface;

    private double lng;
    private double lat;

    public WeatherUtil(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }

    public interface WeatherUtilInterface{
        void onGetWeatherSuccess(String content);

        void onGetWeatherFailed();
    }

    public void setWeatherUtilInterface(WeatherUtilInterface weatherUtilInterface) {
        this.weatherUtilInterface = weatherUtilInterface;
    }

    public void startGetWeather(){
        // Each call starts a new thread, so repeated calls run concurrent lookups.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Runs the whole flow, not just the city lookup; each failure branch ends in error(), and the
     * weather request is only made after a non-null code.
     */
    private void getCityCode(){
        ConnectServerObject connectServerObject = new ConnectServerObject();
        IOStatusObject ioStatusObject = connectServerObject.common(getGeoCodeString(), false, true);
        if(ioStatusObject.getStatus() == 111){
            String cityCodeString = getCityCodeFromJSON(ioStatusObject.getRaw());
            if(cityCodeString != null){
                ioStatusObject = connectServerObject.common(getWeatherQueryUrlString(cityCodeString), false, true);
                if(ioStatusObject.getStatus() == 111){
                    if(weatherUtilInterface != null){
                        weatherUtilInterface.onGetWeatherSuccess(ioStatusObject.getRaw());
                    }
                }else{
                    error();
                }
            }else{
                error();
            }
        }else{
            error();
        }
    }

    @Override
    public void run() {
        getCityCode();
    }

    private String getGeoCodeString(){
        // The location parameter puts longitude first, e.g. lat 39.99 and lng 116.27 give
        // "location=116.27,39.99", while the constructor takes lat first.
        return "https://restapi.amap.com/v3/geocode/regeo?key=" + getKey() + "&location=" + String.valueOf(lng) + "," + String.valueOf(lat) + "&radius=1000&extensions=all&batch=false&roadlevel=0";
    }

    private String getWeatherQueryUrlString(String cityCode){
        return "https://restapi.amap.com/v3/weather/weatherInfo?city=" + cityCode + "&key=" + getKey();
    }

    private String getKey(){
        // A failed lookup leaves key null, so the next call tries again.
        if(key == null){
            PackageManager pm = MyApp.getInstance().getPackageManager();
            String pkgName = MyApp.getInstance().getPackageName();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                key = appInfo.metaData.getString("gaodewebkey");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     * Returns null when the response is not JSON or lacks regeocode.addressComponent.adcode, which
     * getCityCode treats as failure.
     */
    private String getCityCodeFromJSON(String geoCode){
        String cityCode = null;
        try {
            JSONObject jsonObject = new JSONObject(geoCode);
            jsonObject = jsonObject.getJSONObject("regeocode");
            jsonObject = jsonObject.getJSONObject("addressComponent");
            cityCode = jsonObject.getString("adcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityCode;
    }

    private void error(){
        if(weatherUtilInterface != null){
            weatherUtilInterface.onGetWeatherFailed();
        }
    }
}
