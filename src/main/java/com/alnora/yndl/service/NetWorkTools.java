/*
 * Builds server URLs by appending fixed path fragments and query strings to a base URL that
 * depends on region. getBaseUrl loads two base URLs from string resources on first use, or again
 * whenever either one is empty. It then returns BASE_URL_EN when
 * GlobalParam.checkInChinaForServer() is false and BASE_URL otherwise. resetBaseUrl sets both
 * fields to one value, so after it the region check no longer changes the result. Several
 * constants keep printf placeholders that callers fill in after getting the URL.
 */
package com.alnora.yndl.service;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;

import java.util.Locale;

public class NetWorkTools
{
	public static int Audio_Data_Type_Complex = 1;
	public static int Audio_Data_Type_Main;
	public static int Audio_Data_Type_Scene = 9;

	/**
	 * Both fields start empty, so the first getBaseUrl call loads them from resources.
	 */
	private static String BASE_URL = "";
	private static String BASE_URL_EN = "";

	private static String strWebAppURLAHTML = "more/";

	private static final String SHARE_URL = "Share/";

	private static final String imageBaseUrl = "tourUpload/image?";

	private static final String audioBaseUrl = "/tourUpload/audio?";

	private static final String tourUploadUrl = "tourUpload/";

	public static final String digestBaseUrl = "digest/";

	public static final String traceLineServerCheck = "tour/judge";
	
	public static final String traceLineServerUpload = "tour/youjiUpload";
	
	public static final String traceLineServerCreate = "tour/youjiView";

	/**
	 * The positional placeholders stay in the returned URL for String.format. For example, id 12
	 * and type 0 give tour/down?id=12&type=0&datatype=2.
	 */
	public static final String DOWNLOAD_URL = "tour/down?id=%1$d&type=%2$d&datatype=2";

	public static final String DOWNLOAD_SERVER = "tour/downinfonew?id=%1$d&type=%2$d";
	public static final String DOWNLOAD_SERVER_AUDIO = "tour/audiodowninfo?id=%1$d&type=%2$d";
	public static final String DOWNLOAD_SERVER_AUDIO_ALL = "tour/audiodowninfo";

	/**
	 * The three %d placeholders are filled in order as id, type and datatype.
	 */
	private static final String dataDownBaseUrl = "tour/data?id=%d&type=%d&datatype=%d";

	/**
	 * Passing an empty string makes the next getBaseUrl call reload both values from resources.
	 */
	public static void resetBaseUrl(String newUrl) {
		BASE_URL = newUrl;
		BASE_URL_EN = newUrl;
	}

	public static String getBaseUrl() {
		// If only one field is empty, both are reloaded, which also replaces a value set by
		// resetBaseUrl.
		if (BASE_URL.equals("") || BASE_URL_EN.equals("")) {
			Context context = MyApp.getInstance().getApplicationContext();
			BASE_URL = context.getString(R.string.base_url);
			BASE_URL_EN = context.getString(R.string.base_url_en);
		}

		// The region is checked on every call, so consecutive calls can return different bases.
		if( !GlobalParam.getInstance().checkInChinaForServer() ) {
			return BASE_URL_EN;
		} else {
			return BASE_URL;
		}
	}

	public static String getShareUrl() {
		return getBaseUrl() + SHARE_URL;
	}

	/***
	 * 景点下载
	 */
	public static String getDownloadUrl() {
		return getBaseUrl() + DOWNLOAD_URL;
	}

	public static String getDownloadServerUrl() {
		return getBaseUrl() + DOWNLOAD_SERVER;
	}

	public static String getAudioDownloadServerUrl() {
		return getBaseUrl() + DOWNLOAD_SERVER_AUDIO;
	}

	/***
	 * 
	 * @param parentId
	 *            城市或者主题ID
	 * @param parentType
	 *            城市或者主题
	 * @param audioType
	 *            数据或者音频
	 */

	public static String getDownloadFromServerUrl(int parentId, int parentType,
                                                  int audioType) {
		// An empty string is returned whenever the type or the audio type matches no known value.
		String urlPath = "";

		String spotType = "";
		// Type 0 maps to c, 2 to s and 1 to a; any other value ends the method early.
		if (parentType == 0) {
			spotType = "c";
		} else if (parentType == 2) {
			spotType = "s";
		} else if (parentType == 1) {
			spotType = "a";
		}

		if (spotType.equals("")) {
			return urlPath;
		}

		String audioTypename = "";
		if (audioType == 1) {
			audioTypename = "data.zip";
		} else if (audioType == 21) {
			audioTypename = "all_audio.zip";
		} else if (audioType == 2) {
			audioTypename = "audio.zip";
		}

		if (audioTypename.equals("")) {

			return urlPath;

		}
		// For example, parentId 15, parentType 2 and audioType 21 give base +
		// datazip/s/15/all_audio.zip.
		urlPath = getBaseUrl() + "datazip/" + spotType + "/" + parentId + "/"
				+ audioTypename;
		return urlPath;
	}

	public static String getDataUrl() {
		return getBaseUrl() + dataDownBaseUrl;
	}

	public static String getMoreUrl() {
		String url = getBaseUrl() + strWebAppURLAHTML;

		if (isLanguageCn()) {
			url = url + "index_cn.html";
		} else {
			url = url + "index_en.html";
		}
		Log.e("zzy", "getMoreUrl " + url );
		return url;
	}

	private static boolean isLanguageCn()
	{
		Resources resources = MyApp.getInstance().getResources();
		Locale locale = resources.getConfiguration().locale;
		String language = locale.getLanguage();
		// The check is against the locale's language code only, so any Chinese region variant
		// selects index_cn.html.
		return language.endsWith("zh");
	}

	public static String getTourUploadUrl() {
		return getBaseUrl() + tourUploadUrl;
	}

	public static String getImageUrl() {
		return getBaseUrl() + imageBaseUrl;
	}

	/***
	 * 语音合成地址
	 */
	public static String getAudioUrl(String text, int sceneId, int poiId,
			int datatype) {

		// The text parameter fills the md5 field, and poiId fills the type field.
		String postUrl = getBaseUrl() + audioBaseUrl + "md5=" + text + "&id="
				+ sceneId + "&type=" + poiId + "&data_type=" + datatype;

		MyApp.saveLog("", "logtts.txt");
		return postUrl;
	}

	public static String getDigestUrl() {
		return getBaseUrl() + digestBaseUrl;
	}

	public static String getTourTraceLineServerCheckUrl() {
		return getBaseUrl() + traceLineServerCheck;
	}

	public static String getTraceLineServerUploadUrl() {
		return getBaseUrl() + traceLineServerUpload;
	}
	
	public static String getTraceLineServerCreate() {
		return getBaseUrl() + traceLineServerCreate;
	}
	
	public static String getTraceLineUrl(String traceId)
	{
		return getBaseUrl() + "tour/tripStoryInfo?id=" + traceId;
	}
	
	public static String getTraceLineForntCoverUrl(String fileMD5, String suffixName)
	{
		return getBaseUrl() + "tour/youji/" + fileMD5 + "/" + suffixName;
	}
	
	public static String getTraceLineDefForntCoverUrl()
	{
		return getBaseUrl() + "tour/youji/tytx.jpg";
	}
	
	/***
	 * 获取当前用户，离当前位置最近的城市
	 * @param lat
	 * @param lng
	 */
	public static String getLastCityUrl(double lat, double lng)
	{
		// Doubles are turned into text with Double.toString. For example, 31.2 becomes "31.2", but
		// 0.0001 becomes "1.0E-4".
		return getBaseUrl() + "tour/sc?lat="+lat+"&lng="+lng;
	}

	// 获取订单信息

	public static String getOrderInfoUrl(String packagename) {
		return getBaseUrl() + "tour/orderInfo?packname=" + packagename;
		
	}

}
