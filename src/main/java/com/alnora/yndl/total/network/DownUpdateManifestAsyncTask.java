/*
 * Downloads an app-info document for one package name on a worker thread, writes the raw text to a
 * cache file, then reads that file back and keeps the first object of its JSON array. The object
 * is handed to the listener on the UI thread only if the task was not cancelled and parsing
 * worked. The static helpers compare dotted version strings: compare pads both strings to the same
 * number of segments, and addZeroAndCompare pads each segment and compares the joined digits as
 * numbers.
 */
package com.alnora.yndl.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownUpdateManifestAsyncTask extends AsyncTask<Void, Void, Void> {

    private String packageName;
    /**
     * Written by readRaw on the worker thread and read by onPostExecute; it stays null when the
     * status is not 111 or when writing or parsing fails, so no callback fires.
     */
    private JSONObject versionObject;
    public interface OnDownUpdateManifest{
        public void onSuccess(JSONObject versionObject);
    }

    /**
     * Name of the one cache file; each run overwrites the same file in the app cache directory.
     */
    private static final String updateText = "UPDATE_TEXT";

    public DownUpdateManifestAsyncTask(String packageName,OnDownUpdateManifest onDownUpdateManifest) {
        this.packageName = packageName;
        this.onDownUpdateManifest = onDownUpdateManifest;
    }

    public OnDownUpdateManifest onDownUpdateManifest;
    @Override
    protected Void doInBackground(Void... params) {
        if(!isCancelled()) {
            File file = new File(MyApp.getInstance().getCacheDir(), updateText);
                String path = "tour/share/appinfo/%s.xml";
                // For example, packageName "a.b" gives "tour/share/appinfo/a.b.xml".
                String format = String.format(path,packageName);
            Log.e("zhouxi","114514:"+format);
                IOStatusObject iosObjec = new ConnectServerObject().common(format,false);
                // Only status 111 goes on to caching and parsing; any other status ends the task
                // with versionObject still null.
                if (iosObjec.getStatus() == 111) {
                    String raw = iosObjec.getRaw();
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // getBytes uses the platform default charset, and readRaw decodes the file
                        // with whatever charset readInputStream applies.
                        byte[] bs = raw.getBytes();
                        fos.write(bs, 0, bs.length);
                        fos.flush();
                        fos.close();
                        Log.e("zhouxi","useCache");
                        // The response is parsed from the file, not from raw, so the file must be
                        // fully written and closed first.
                        readRaw(file);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
        }
        return null;
    }


//    判断是否过期
    private boolean isOutOfDate(File file) {
        // Returns true whenever the file's modification time is earlier than now; for a missing
        // file lastModified is 0, so the result is true.
        long current_time = System.currentTimeMillis();
        long update_time = file.lastModified();
        if(current_time - update_time > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    private void readRaw(File file) {
        try {
            String strJson = ConnectServerObject.readInputStream(new FileInputStream(file));
            // Only element 0 is kept; an empty array or a non-object first element throws, which
            // is caught and leaves versionObject null.
            versionObject = new JSONArray(strJson).getJSONObject(0);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(!isCancelled()){
            if(onDownUpdateManifest!=null&&versionObject!=null)
                onDownUpdateManifest.onSuccess(versionObject);
        }
    }

    /**
     * 将2个版本号的每一段用前导“0”补齐到相同长度后拼接，比较拼接后的数值，v1大于v2时返回true
     * */
    private static boolean addZeroAndCompare(String v1 , String v2){
        // Precondition: v2 has at least as many segments as v1, or indexing v2Array fails; compare
        // makes the counts equal. Example: "1.10" against "1.9" pads to "1"/"1" and "10"/"09",
        // giving 110 > 109, so the result is true.
        String[] v1Array = v1.split("\\.");
        String[] v2Array = v2.split("\\.");
        StringBuffer v1Buffer = new StringBuffer();
        StringBuffer v2Buffer = new StringBuffer();

        boolean flag = false;
        for(int i=0;i<v1Array.length;i++){
            String a = v1Array[i];
            String b = v2Array[i];

            if(a.length() > b.length()){
                b = addPrefixZero(b,a.length()-b.length());
            }else if(a.length() < b.length()){
                a = addPrefixZero(a,b.length()-a.length());
            }

            v1Buffer.append(a);
            v2Buffer.append(b);
        }


        // Non-numeric segments, or joined digits too long for a long, make parseLong throw
        // NumberFormatException.
        return Long.parseLong(v1Buffer.toString()) > Long.parseLong(v2Buffer.toString());
    }

    /**
     * An offset of zero or less returns a unchanged; ("9", 1) gives "09".
     */
    private static String addPrefixZero(final String a, int offset) {
        StringBuffer b = new StringBuffer();
        for(int i=0;i<offset;i++){
            b.append("0");
        }
        b.append(a);
        return b.toString();
    }


    /**在版本号末尾补“.0”，直到点分隔符数量达到offset
     *
     * */
    private static String fixPoint(final String a , int offset){
        // offset is the target number of dots, which is the segment count minus one. Example:
        // ("2.1", 2) gives aLen 2 and appends 2-(2-1)=1 ".0", so the result is "2.1.0". Because
        // split drops trailing empty strings, a trailing dot is lost on rebuild.
        String[] aArray = a.split("\\.");

        int aLen = aArray.length;

        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<aArray.length;i++){
            if(i!=0){
                buffer.append(".");
            }
            buffer.append(aArray[i]);
        }

        for(int i=0;i<offset-(aLen-1);i++){
            buffer.append(".0");
        }

        return buffer.toString();
    }

    /**判读版本号是否需要升级
     *@return 老版本号不大于新版本号时返回true，否则返回false*/
    public static boolean compare(String oldVersion ,String newVersion){
        // Example: ("1.2", "1.2.1") pads the old version to "1.2.0"; addZeroAndCompare finds 120 >
        // 121 false, so the result is true. Equal versions also return true.
        String[] oldVersionsArray = oldVersion.split("\\.");
        String[] newVersionsArray = newVersion.split("\\.");
        if(oldVersionsArray.length > newVersionsArray.length){
            newVersion = fixPoint(newVersion,oldVersionsArray.length-1);
        }else if(oldVersionsArray.length < newVersionsArray.length){
            oldVersion = fixPoint(oldVersion,newVersionsArray.length-1);
        }

        return !addZeroAndCompare(oldVersion,newVersion);  //老版本号大于新版本号时返回false
    }
}
