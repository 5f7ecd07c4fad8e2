/*
 * Probes a URL by opening a stream to it and returns true only if that succeeds; any exception,
 * including a malformed URL, gives false.
 */
package com.alnora.yndl.happytour.utils;

import android.util.Log;

import java.net.URL;

public class NetUtil {
    public static boolean isURLExist(String purl) {
        boolean bRet = false;
        Log.v("mingming", "url = " + purl);
        try {
            URL url = new URL(purl);
            url.openStream();
            bRet = true;
        } catch (Exception e) {
            System.out.println("连接打不开!");
        }


        return bRet;
    }

}
