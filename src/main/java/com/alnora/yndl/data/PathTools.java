package com.alnora.yndl.data;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.runnable.ImageDownloadRunnable;

import java.io.File;

/**
 * 本地文件路径：对象音频、真人语音、文字标注图片、标注图标、聚合标注图片
 */
public class PathTools {

	/**
	 * 对象主音频：数据目录下的 audio.mp3
	 */
	public static String getLocalAudioPath(int id, int type) {
		return DataDownTool.getDataBasePath(id, type) + "audio.mp3";
	}

	/**
	 * 真人语音（专题音频）：audio 目录下以 md5 命名
	 */
	public static String getLocalComplexAudioPath(String md5) {
		return DefinitionAdv.getAudioPath() + md5;
	}

	/**
	 * 地图文字标注图片：按类型的 icons 目录下以 tourId 命名
	 */
	public static String getLocalLabelPath(int id, int type) {
		String folder;
		switch (type) {
		case 100:
			folder = DefinitionAdv.getContinentMapTextIconPath();
			break;
		case 1:
			folder = DefinitionAdv.getCountryMapTextIconPath();
			break;
		case 0:
			folder = DefinitionAdv.getCityMapTextIconPath();
			break;
		case 2:
			folder = DefinitionAdv.getSceneMapTextIconPath();
			break;
		default:
			folder = DefinitionAdv.getSpotMapTextIconPath();
			break;
		}
		return folder + TourDataTool.getTourDataId(type, id);
	}

	/**
	 * 标注图标：缩略图的小图，本地没有时开始下载并先返回默认图标
	 */
	public static String getIconPath(int id, int type, String thumbMd5) {
		if (thumbMd5 != null && thumbMd5.length() == 32) {
			String path = DefinitionAdv.getImageSavePath(thumbMd5, 5);
			if (new File(path).exists()) {
				return path;
			}
			ImageDownloadRunnable.startTask(TourDataTool.getTourDataId(type, id), thumbMd5, path, 5);
		}
		return DefinitionAdv.getSpotCoodDefPath("scene");
	}

	/**
	 * 聚合标注图片（数量 num，聚合类型 type）
	 */
	public static String getGroupMarkerPath(int num, int type) {
		return DefinitionAdv.getSpotCoodDefPath("group_" + type + "_" + num);
	}
}
