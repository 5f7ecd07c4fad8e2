package com.alnora.yndl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;

/**
 * 导览界面（地图导览、图片导览）的运行参数：是否在导览界面、是否模拟器、
 * 是否显示足迹、手动定位、无网络提醒等
 */
public class GuideManager {
	public static final int BOTTOM_LAYOUT_GET_LOCATION = 104;
	public static final String KEY_IS_SIMULATOR = "issimulator";

	private static GuideManager instance = null;

	private boolean isEnterGuideUI = false;
	private boolean isSimulator = false;
	private boolean isAnalogPlay = false;
	private boolean showFootLine = true;
	private boolean manualLocation = false;
	private boolean noNetworkWarning_data = false;
	private boolean noNetworkWarning_play = false;
	private String lastSpotName = "";

	public static synchronized GuideManager getInstance() {
		if (instance == null) {
			instance = new GuideManager();
		}
		return instance;
	}

	/**
	 * 进入导览界面时读取启动参数
	 */
	public void initParam(Bundle bundle, Context context) {
		isEnterGuideUI = true;
		isSimulator = bundle != null && bundle.getBoolean(KEY_IS_SIMULATOR, false);
		isAnalogPlay = false;
		manualLocation = false;
		noNetworkWarning_data = false;
		noNetworkWarning_play = false;
		lastSpotName = "";
		MyApp.saveLog("GuideManager initParam isSimulator=" + isSimulator + " from " + context, "autoTourControl.log");
	}

	/**
	 * 导览界面启动后的检查：启动自动导览服务，模拟器时按景区的模拟路线给出位置
	 */
	public void GuideInitCheckSpecial() {
		if (isSimulator) {
			FloatWindowService.startSimulator(DefinitionAdv.getRouteLocationSimulatorPath(), true, -1, "GuideInitCheckSpecial");
		}
		MyApp.getInstance().startFloatWindowService();
	}

	/**
	 * 离开导览界面
	 */
	public void destroyParam() {
		if (isSimulator) {
			FloatWindowService.stopSimulator("GuideManager destroyParam");
			FenceTool.RestoreFenceTool();
		}
		isEnterGuideUI = false;
		isSimulator = false;
		isAnalogPlay = false;
		manualLocation = false;
	}

	public boolean getIsEnterGuideUI() {
		return isEnterGuideUI;
	}

	public void setIsEnterGuideUI(boolean isEnterGuideUI) {
		this.isEnterGuideUI = isEnterGuideUI;
	}

	public boolean getIsSimulator() {
		return isSimulator;
	}

	public boolean getIsAnalogPlay() {
		return isAnalogPlay;
	}

	public void setIsAnalogPlay(boolean isAnalogPlay) {
		this.isAnalogPlay = isAnalogPlay;
	}

	public void setSimulaterPlayed(boolean simulaterPlayed) {
	}

	public boolean getShowFootLine() {
		return showFootLine;
	}

	public void setShowFootLine(boolean showFootLine) {
		this.showFootLine = showFootLine;
	}

	public boolean getManualLocation() {
		return manualLocation;
	}

	public void setManualLocation(boolean manualLocation) {
		this.manualLocation = manualLocation;
	}

	public boolean getNoNetworkWarning_data() {
		return noNetworkWarning_data;
	}

	public void setNoNetworkWarning_data(boolean noNetworkWarning_data) {
		this.noNetworkWarning_data = noNetworkWarning_data;
	}

	public boolean getNoNetworkWarning_play() {
		return noNetworkWarning_play;
	}

	public void setNoNetworkWarning_play(boolean noNetworkWarning_play) {
		this.noNetworkWarning_play = noNetworkWarning_play;
	}

	public String getLastSpotName() {
		return lastSpotName;
	}

	public void setLastSpotName(String lastSpotName) {
		this.lastSpotName = lastSpotName == null ? "" : lastSpotName;
	}

	/**
	 * 设置自动导览开关（bCache 为 true 时保存）
	 */
	public void setAppAutoPlay(boolean status, boolean bCache) {
		GlobalParam.setAppAutoPlay(status, bCache, "GuideManager");
	}

	/**
	 * 打开当前导览对象的真人语音列表
	 */
	public void openTrueVoiceWindow(Activity activity) {
		ITourData main = MyApp.getInstance().getMainTourData("openTrueVoiceWindow");
		if (main == null || main.getTourType() == 1) {
			MyApp.startMainTrueVoiceActivity(activity, main, false);
		} else {
			MyApp.startCityTrueVoiceActivity_ITourData(activity, main, false);
		}
	}

	/**
	 * 没有网络不能播放时提醒用户打开网络；选择不打开后本次导览不再提醒
	 */
	public static void createOpenNetworkDialog_play(final Activity activity, String name, int playid) {
		if (activity == null || activity.isFinishing() || getInstance().getNoNetworkWarning_play()) {
			return;
		}
		MyApp.saveLog("createOpenNetworkDialog_play name=" + name + " playid=" + playid, "Logsort.txt");
		String message = activity.getString(R.string.txt_open_network_play, name == null ? "" : name);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.txt_network_issue)
				.setMessage(message)
				.setPositiveButton(R.string.btn_open_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getInstance().setNoNetworkWarning_play(true);
					}
				})
				.show();
	}
}
