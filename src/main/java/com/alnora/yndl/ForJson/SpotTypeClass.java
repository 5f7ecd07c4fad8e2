package com.alnora.yndl.ForJson;

import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 装载景点类型表：主资源目录中的 spottype.json（Spotindex 数组），
 * 没有该文件时用内置的类型（名称同 DataLoad.getSpotTypeName）
 */
public class SpotTypeClass {
	public static final String SPOT_TYPE_FILE = "spottype.json";
	private static final int[] DEFAULT_TYPES = { 1, 11, 103, 104, 105, 106, 301, 302, 303, 304, 305 };

	private static SpotTypeClass instance = null;

	public static synchronized SpotTypeClass getInstance() {
		if (instance == null) {
			instance = new SpotTypeClass();
			instance.load();
		}
		return instance;
	}

	private void load() {
		List<Spotindex> list = null;
		File file = new File(DefinitionAdv.getMainResourcefolder() + File.separator + SPOT_TYPE_FILE);
		if (file.exists()) {
			try {
				Type t = new TypeToken<List<Spotindex>>() {}.getType();
				list = new Gson().fromJson(FileUtil.readTxt(file.getAbsolutePath(), "utf-8"), t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (list == null || list.size() == 0) {
			list = new ArrayList<Spotindex>();
			for (int i = 0; i < DEFAULT_TYPES.length; i++) {
				Spotindex s = new Spotindex();
				s.setId(DEFAULT_TYPES[i]);
				s.setName(DataLoad.getSpotTypeName(DEFAULT_TYPES[i]));
				s.setSpot_icon_web("type_" + DEFAULT_TYPES[i] + ".png");
				s.setSpot_icon_web_select("type_" + DEFAULT_TYPES[i] + "_s.png");
				list.add(s);
			}
		}
		SpotIndexForTypeSeriable typeIndex = SpotIndexForTypeSeriable.getInstance();
		SpotIndexForAllTypeSeriable allIndex = SpotIndexForAllTypeSeriable.getInstance();
		typeIndex.mSpotIndex.clear();
		allIndex.mSpotIndexs.clear();
		typeIndex.mSpotIndex.addAll(list);
		allIndex.mSpotIndexs.addAll(list);
	}

	/** 所有类型设为未选中 */
	public void resetallwebckeckstatiu() {
		ArrayList<Spotindex> list = SpotIndexForAllTypeSeriable.getInstance().mSpotIndexs;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setChecked(false);
		}
	}
}
