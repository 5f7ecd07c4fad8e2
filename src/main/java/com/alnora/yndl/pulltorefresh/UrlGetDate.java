/*
 * Fetches a page, scrapes its result entries, and turns each into a map keyed by the caller's
 * names: sP[0] image URL, sP[1] link, sP[2] title, sP[3] text. sP therefore needs at least four
 * entries. A failed or empty fetch yields an empty list, not null.
 */
package com.alnora.yndl.pulltorefresh;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrlGetDate {
	public static ArrayList<HashMap<String, String>> getReg(String strURL, String strRex, String[] sP, String refer, String cookie,String allpagereglex) {
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		//一次抓取数据
    	String strPage = HtmlRequest.getPage(strURL, refer, cookie);
    	if (strPage == null)
    		return mList;
    	List<SearchData> sclist = KeySearch.startSearch(strPage);
    	Log.e("test", "==sclist==="+sclist.size());
    	for (int i = 0; i < sclist.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			SearchData mSearchData = sclist.get(i);
			map.put(sP[0], mSearchData.imageurl);
			map.put(sP[1], mSearchData.intenturl);
			map.put(sP[2], mSearchData.title);
			map.put(sP[3], mSearchData.context);
			mList.add(map);
		}
		return mList;
	}
}
