package com.alnora.yndl.happytour.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 判断当前系统语言是否为中文
 */
public class ToJudgeLanguage {

	/**
	 * @return true 中文界面, false 其它语言
	 */
	public static boolean ToJudge(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			return false;
		}
		return locale.getLanguage().endsWith("zh");
	}
}
