package com.alnora.yndl.data;

/**
 * 服务器JSON文本中的特殊字符还原
 */
public class JsonTextProcess {

	/**
	 * 还原服务器转义过的字符：换行标记（#*#、*=*）与 HTML 实体
	 */
	public static String specialCharParse(String str) {
		if (str == null) {
			return null;
		}
		str = str.replace("#*#", "\r\n");
		str = str.replace("*=*", "\r\n");
		str = str.replace("&quot;", "\"");
		str = str.replace("&#39;", "'");
		str = str.replace("&apos;", "'");
		str = str.replace("&lt;", "<");
		str = str.replace("&gt;", ">");
		str = str.replace("&nbsp;", " ");
		str = str.replace("&amp;", "&");
		return str;
	}
}
