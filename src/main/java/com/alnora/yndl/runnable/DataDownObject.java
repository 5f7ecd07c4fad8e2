/*
 * Bundles the parameters of one data download and derives from them the request URL, a tour id and
 * an MD5 key.
 */
package com.alnora.yndl.runnable;

import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.service.NetWorkTools;

import java.util.List;

public class DataDownObject {
	public int id = 0;
	public int type = 0;
	public int datatype = 0;
	public DataDownloadRunnable.OnDownloadListener listener = null;
	public String name = "";
	
	public List<Integer> list;
	public String getRouteMd5(){
		// The hash input is id, an underscore, then name; for example id 7 and name "a" hash
		// "7_a".
		return MD5Util.getStringMd5(String.valueOf(id)+"_"+ name);
	}
	public int getTourId() {
		return TourDataTool.getTourDataId(type, id);
	}
	public String getUrl(){
		String strUrl = String.format(NetWorkTools.getDataUrl(), id, type,datatype);
		return strUrl;
	}
}
