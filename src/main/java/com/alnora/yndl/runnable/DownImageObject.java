/*
 * Holds one image download request: its id, type, md5 and paths, plus getUrl, which appends type
 * and md5 as query parameters.
 */
package com.alnora.yndl.runnable;

import com.alnora.yndl.service.NetWorkTools;

public class DownImageObject {
    public int id = 0;
    public int type = 0;
    public String md5 = "";
    public String savePath = "";
    public String downUrl = "";
    public ImageDownloadRunnable.OnImageDownloadListener listener = null;
    public String getUrl(){
    	return NetWorkTools.getImageUrl() +"type=" + type + "&md5=" + md5;
    }
}
