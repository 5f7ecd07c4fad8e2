package com.alnora.yndl.data;

/**
 * 参考链接（index.xml 中的 url 元素）
 */
public class RefObject {
	public String name = "";
	public String url = "";
	public int type = 0;
}
