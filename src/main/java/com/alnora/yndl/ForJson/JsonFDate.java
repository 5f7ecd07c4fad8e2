package com.alnora.yndl.ForJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 解析首页资源 JSON（数组）到 MainResourceInfo
 */
public class JsonFDate {
	public static void JXJsonmain(String jsonData) {
		Type t = new TypeToken<List<DataTag>>() {}.getType();
		try {
			List<DataTag> list = new Gson().fromJson(jsonData, t);
			if (list != null) {
				MainResourceInfo info = MainResourceInfo.getInstance();
				info.mDataTag.clear();
				info.mDataTag.addAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void JXJsonmaintop(String jsonData) {
		Type t = new TypeToken<List<TopDataTag>>() {}.getType();
		try {
			List<TopDataTag> list = new Gson().fromJson(jsonData, t);
			if (list != null) {
				MainResourceInfo info = MainResourceInfo.getInstance();
				info.mTopDataTag.clear();
				info.mTopDataTag.addAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
