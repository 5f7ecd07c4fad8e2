package com.alnora.yndl.happytour.reglex;

/**
 * Reads a web page as text and matches regular expressions in it: the same as
 * pulltorefresh.HtmlRequest, with a getPage that takes the address alone.
 */
public class HtmlRequest extends com.alnora.yndl.pulltorefresh.HtmlRequest {

	/** The whole page at the address, or null when it cannot be read. */
	public static String getPage(String strUri) {
		return getPage(strUri, null, null);
	}
}
