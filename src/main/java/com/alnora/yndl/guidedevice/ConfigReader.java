package com.alnora.yndl.guidedevice;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.Route;
import com.alnora.yndl.data.DataLoad;

import java.util.List;

/**
 * 定制导览机的配置，读自 assets 的 config_assets.txt (key=value)：
 * custom_guide_mode=y      定制导览机模式 (默认 n)
 * exit_code=xxx            退出定制导览机模式的密码
 * screen_mode=1            1 横屏，0 竖屏 (默认：定制导览机为横屏)
 * auto_play_mode=1         1 正在播放时不打断 (默认 0)
 * show_map_btn_play_history / show_map_btn_route / show_map_btn_all_spots / show_map_btn_setting /
 * show_map_btn_trip_story / show_map_catalogs = y|n   地图上的按钮 (默认 y)
 */
public class ConfigReader {

	public static final int AUTOPLAYNORMAL = 0;
	public static final int AUTOPLAYCONTINUE = 1;

	private static String getValue(String key) {
		return MyApp.getValueFromConfigAssets(key);
	}

	private static boolean isYes(String key, boolean defaultValue) {
		String value = getValue(key);
		if (value.equals("")) {
			return defaultValue;
		}
		return value.equalsIgnoreCase("y");
	}

	private static int getInt(String key, int defaultValue) {
		String value = getValue(key);
		if (value.equals("")) {
			return defaultValue;
		}
		return DataLoad.getIntVal(value);
	}

	public static boolean isCustomGuideMode() {
		return isYes("custom_guide_mode", false);
	}

	/**
	 * 输入的密码是否为退出定制导览机模式的密码
	 */
	public static boolean isQuitCustomGuideMode(String code) {
		String exitCode = getValue("exit_code");
		if (code == null || exitCode.equals("")) {
			return false;
		}
		return exitCode.equals(code.trim());
	}

	public static int getScreenMode() {
		return getInt("screen_mode", isCustomGuideMode() ? 1 : 0);
	}

	public static int getAutoPlayMode() {
		return getInt("auto_play_mode", AUTOPLAYNORMAL);
	}

	public static boolean isShowMapBtnPlayHistory() {
		return isYes("show_map_btn_play_history", true);
	}

	/**
	 * 配置允许，并且景区有推荐路线 (tourData 为 null 时不检查路线)
	 */
	public static boolean isShowMapBtnRoute(ITourData tourData) {
		if (!isYes("show_map_btn_route", true)) {
			return false;
		}
		if (tourData == null) {
			return true;
		}
		List<Route> routeList = tourData.getRouteList();
		return routeList != null && routeList.size() > 0;
	}

	public static boolean isShowMapBtnAllSpots() {
		return isYes("show_map_btn_all_spots", true);
	}

	public static boolean isShowMapBtnSetting() {
		return isYes("show_map_btn_setting", true);
	}

	public static boolean isShowMapBtnTripStory() {
		return isYes("show_map_btn_trip_story", true);
	}

	public static boolean isShowMapCatalogs() {
		return isYes("show_map_catalogs", true);
	}
}
