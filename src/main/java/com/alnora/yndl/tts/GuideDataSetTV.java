package com.alnora.yndl.tts;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一个发音人的语音设定包（speaker.zip 解压到 DefinitionAdv.getAudioPath() 下的 &lt;发音人&gt; 目录）。
 * 包里每个情景一段提示音，文件名（不含扩展名）就是情景名，例如 enter_scene.mp3；
 * 每个 getInfo* 方法给出：该情景的提示音 + 导览对象自己的真人语音（详细内容）
 */
public class GuideDataSetTV {
	public static final String KEY_ENTER_SPOT = "enter_spot";
	public static final String KEY_SCENE_ENTER_CITY = "scene_enter_city";
	public static final String KEY_OUT_CITY = "out_city";
	public static final String KEY_IN_CITY = "in_city";
	public static final String KEY_ENTER_SCENE = "enter_scene";
	public static final String KEY_OUTSIDE_SCENE = "outside_scene";
	public static final String KEY_SINGLE = "single";
	public static final String KEY_SPOT_AUTO = "spot_auto";

	private String strPackLocation;
	private final Map<String, String> promptMap = new TreeMap<String, String>();

	public GuideDataSetTV(String strPackLocation) {
		this.strPackLocation = strPackLocation;
	}

	/**
	 * 读取语音包目录下的提示音，目录不存在时返回 false
	 */
	public boolean init() {
		promptMap.clear();
		if (strPackLocation == null) {
			return false;
		}
		File folder = new File(strPackLocation);
		if (!folder.isDirectory()) {
			return false;
		}
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (file.isFile() && dot > 0) {
					promptMap.put(name.substring(0, dot).toLowerCase(), file.getAbsolutePath());
				}
			}
		}
		return true;
	}

	public void printMe() {
		MyApp.saveLog("GuideDataSetTV " + strPackLocation + " prompts=" + promptMap.keySet(), "logtts.txt");
	}

	private VoiceDataReturn build(ITourData td, String strKey, boolean bPromptOnly) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		vdr.setITourData(td);
		if (strKey != null && promptMap.containsKey(strKey)) {
			vdr.addTrueVoice(new VoiceUnit(promptMap.get(strKey), strKey, VoiceUnit.TYPE_PROMPT));
		}
		if (!bPromptOnly && td != null && td.isAudioFlag()) {
			vdr.addTrueVoice(new VoiceUnit(td.getAudioPath(), td.getTourName(), VoiceUnit.TYPE_DETAIL));
		}
		return vdr;
	}

	public VoiceDataReturn getInfoEnterSpot(ITourData td, boolean bPromptOnly) {
		return build(td, KEY_ENTER_SPOT, bPromptOnly);
	}

	public VoiceDataReturn getInfoSceneEnterCity(ITourData td, boolean bPromptOnly) {
		return build(td, KEY_SCENE_ENTER_CITY, bPromptOnly);
	}

	public VoiceDataReturn getInfoOutofcity(ITourData td, boolean bPromptOnly) {
		return build(td, KEY_OUT_CITY, bPromptOnly);
	}

	public VoiceDataReturn getInfoInCity(ITourData td, boolean bPromptOnly) {
		return build(td, KEY_IN_CITY, bPromptOnly);
	}

	/**
	 * 进入景区，iDistance 为到景区中心的米数
	 */
	public VoiceDataReturn getInfoEnterScene(ITourData td, int iDistance, boolean bPromptOnly) {
		MyApp.saveLog("GuideDataSetTV getInfoEnterScene iDistance=" + iDistance, "logtts.txt");
		return build(td, KEY_ENTER_SCENE, bPromptOnly);
	}

	public VoiceDataReturn getInfoOutsideScene(ITourData td, boolean bPromptOnly) {
		return build(td, KEY_OUTSIDE_SCENE, bPromptOnly);
	}

	/**
	 * 直接播主要内容，没有提示音
	 */
	public VoiceDataReturn getInfoDirect(ITourData td, boolean bPromptOnly) {
		return build(td, null, bPromptOnly);
	}

	/**
	 * 单条信息：提示音（按语言 single_&lt;lang&gt;，没有则 single）+ 主要内容，文字为简介
	 */
	public VoiceDataReturn getSingleMessage(ITourData td, String strLang) {
		String strKey = KEY_SINGLE + "_" + (strLang == null ? "" : strLang.toLowerCase());
		if (!promptMap.containsKey(strKey)) {
			strKey = KEY_SINGLE;
		}
		VoiceDataReturn vdr = build(td, strKey, false);
		if (td != null) {
			vdr.setTextBody(td.getTtsBrief());
		}
		return vdr;
	}

	/**
	 * 景点播报：自动播放时先放提示音
	 */
	public VoiceDataReturn getSpotSpeak(ITourData td, boolean bIsAutoPlay, boolean bPromptOnly) {
		return build(td, bIsAutoPlay ? KEY_SPOT_AUTO : null, bPromptOnly);
	}
}
