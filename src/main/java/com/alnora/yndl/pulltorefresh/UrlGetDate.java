package com.alnora.yndl.pulltorefresh;

import android.util.Log;

import com.alnora.yndl.happytour.utils.MD5Util;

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
    	AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();
    	for (int i = 0; i < sclist.size(); i++) {
			Abstractinformation mAbstractinformation = mAbstractSeriable.addAbstractinformation();
			SearchData mSearchData = sclist.get(i);
			mAbstractinformation.setImageurl(mSearchData.imageurl);
			mAbstractinformation.setIntenturl(mSearchData.intenturl);
			mAbstractinformation.setMd5(MD5Util.getStringMd5(mSearchData.intenturl));
			mAbstractinformation.setTitle(mSearchData.title);
			mAbstractinformation.setContext(mSearchData.context);
		}
		return mList;
	}
}
