package com.alnora.yndl.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.alnora.yndl.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SharedDownloader {

    /**
     * Values placed in the broadcast "action" extra to tell receivers which event happened.
     */
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_PAUSE = 3;
    /**
     * Built when the class is initialised, so MyApp.getInstance() must already return the app by
     * then.
     */
    public final static String DOWNLOAD_ACTION = "SharedDownloader" + getPackageName();
    private Thread downloadThread;
    private String defaultSavePath;
    private Context context;
    /**
     * Minimum gap in milliseconds between two progress broadcasts inside the read loop.
     */
    private int progress_update_time = 500;
    /**
     * Both timeouts are 8000 ms and public, so callers can change them before startDownload.
     */
    public int READ_TIMEOUT = 8 * 1000;
    public int CONNECT_TIMEOUT = 8 * 1000;
    /**
     * Written by pauseThis on the caller's thread and read by the download thread after each
     * buffer. The catch block resets it to false.
     */
    private boolean isPauseThis = false;
    /**
     * Guards startDownload against starting the thread twice. The thread sets it back to false
     * when it ends.
     */
    public boolean isStartDownload = false;

    /**
     * Total expected bytes (response length plus bytes already on disk) of the latest download
     * that got a 200 or 206 response, across all instances; -1 until then.
     */
    public static long lastDownloadSize = -1;
    /**
     * Leaves context and defaultSavePath null, so no broadcasts are sent from such an instance.
     */
    public SharedDownloader(){

    }

    public SharedDownloader(Context context) {
       this.context = context;
        // mkdir creates only the last directory level; its result is not checked.
        defaultSavePath = Environment.getExternalStorageDirectory()
                .toString() + "/Download";
        File saveDir = new File(defaultSavePath);
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            saveDir.mkdir();
        }
    }

    public void pauseThis() {
        this.isPauseThis = true;
    }

    /**
     * A null path is ignored and the previous default is kept.
     */
    public void setDefaultSavePath(String defaultSavePath) {
        if (defaultSavePath != null) {
            File saveDir = new File(defaultSavePath);
            if (!saveDir.exists() || !saveDir.isDirectory()) {
                saveDir.mkdir();
            }
            this.defaultSavePath = defaultSavePath;
        }
    }

    /**
     * Only prepares the work. The thread does not run until startDownload is called. Each call
     * replaces downloadThread, and a null savePath means defaultSavePath is used.
     */
    public void download(final String uri, String savePath,final String dataName) {
        if (savePath != null) {
            File saveDir = new File(savePath);
            if (!saveDir.exists() || !saveDir.isDirectory()) {
                saveDir.mkdir();
            }
        } else {
            savePath = defaultSavePath;
        }
        final String finalSavePath = savePath;
        final File saveFile = new File(finalSavePath + "/" + dataName);

        //cfg文件
        File saveCFGFile = new File(saveFile.getPath() + ".cfg");
        long continueLength = 0l;
        boolean isContinue = false;
        long allLength = 0;
        if (saveCFGFile != null && saveCFGFile.exists() && saveCFGFile.isFile()) {
            try {
                // 获取data，并转换成String
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                FileInputStream localFileInputStream = new FileInputStream(
                        saveCFGFile);
                byte[] buff = new byte[1024];
                while (true) {
                    int i = localFileInputStream.read(buff);
                    if (i != -1) {
                        byteArrayOutputStream.write(buff, 0, i);
                        byteArrayOutputStream.flush();
                    } else {
                        break;
                    }
                }

                localFileInputStream.close();
                String data = byteArrayOutputStream.toString();
                byteArrayOutputStream.close();
                println("有cfg文件存在:");
                // The cfg is split on CRLF and its first three lines must be file=, path= and
                // length=. With fewer lines the ArrayIndexOutOfBoundsException below falls back to
                // a fresh download.
                String[] data2 = data.split("\r\n");
                String oldFileName = data2[0].replace("file=", "");
                println("老文件名:" + oldFileName);
                String oldFilePath = data2[1].replace("path=", "");
                println("老文件存储路径:" + oldFilePath);
                allLength = Long.parseLong(data2[2].replace("length=", ""));
                println("老的文件长度:" + allLength);

                //检测是否已有部分下载的文件
                continueLength = saveFile.length();
                if (continueLength > 0) {
                    //在cfg中读取继续下载
                    isContinue = true;
                } else {
                    continueLength = 0l;
                    allLength = 0;
                }

            } catch (IOException e) {
                //  更新cfg并去下载
                isContinue = false;
                continueLength = 0l;
                allLength = 0;
            }catch (ArrayIndexOutOfBoundsException e){
                //  更新cfg并去下载
                isContinue = false;
                continueLength = 0l;
                allLength = 0;
            }
        } else {
            //无cfg文件 创建cfg文件，然后下载
            continueLength = 0l;
            isContinue = false;
            allLength = 0;
        }

        // On a fresh download the old partial file is deleted, so its bytes cannot mix with the
        // new body.
        if (!isContinue) {// 表示不是继续的下载
            println("判断为重新下载 删除部分文件:" + saveFile.toString());
            if (saveFile.exists()) {
                saveFile.delete();
            }
        }

        final long finalContinueLength = continueLength;
        final boolean finalIsContinue = isContinue;
        final long finalAllLength = allLength;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // now and allLength hold the latest position for the cfg text that the catch block
                // writes.
                long length = 0, now = finalContinueLength;
                long allLength = finalAllLength;

                String cfgString = getCFG(finalSavePath, saveFile.toString(),
                        finalAllLength, finalContinueLength);
                byte[] cfgStringBytes = cfgString.getBytes();
                InputStream is = null;
                FileOutputStream os = null;
                FileOutputStream cfgOs = null;
                try {
                    URL url = new URL(uri);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // 设置请求方法为GET
                    conn.setRequestMethod("GET");
                    // 设置超时时间
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);

                    if (finalIsContinue) {
                        //设置继续下载
                        println("选择从当前进度开始下载");
                        // The server is asked for the rest of the file. For example, with 1000
                        // bytes on disk the header is "bytes=1000-".
                        conn.addRequestProperty("Range", "bytes="
                                + finalContinueLength + "-");
                    }

                    // 发送请求
                    conn.connect();
                    int respCode = conn.getResponseCode();
                    println("respCode:" + respCode);
                    if (respCode == HttpURLConnection.HTTP_OK
                            || respCode == HttpURLConnection.HTTP_PARTIAL) {// 访问成功

                        // Appends only when resuming and the server answered 206. A 200 reply to a
                        // range request carries the whole body, so the file is rewritten from the
                        // start.
                        os = new FileOutputStream(saveFile, finalIsContinue
                                && respCode == HttpURLConnection.HTTP_PARTIAL);
                        // This is the length of this response body, which for a 206 is only the
                        // remaining part (-1 if unknown). The total is this plus
                        // finalContinueLength: 1000 on disk plus a 4000-byte 206 body gives 5000.
                        length = conn.getContentLength();
                        println("这里已经知道长度了 length:" + length);
                        // The cfg is overwritten with this response's length and the starting
                        // offset. cfgOs stays open so the catch block can still write to it.
                        cfgString = getCFG(finalSavePath, saveFile.toString(),
                                length, finalContinueLength);
                        cfgStringBytes = cfgString.getBytes();
                        cfgOs = new FileOutputStream(saveCFGFile, false);
                        cfgOs.write(cfgStringBytes, 0, cfgStringBytes.length);
                        cfgOs.flush();
                        is = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int count = 0, progress = 0, tempProgress = -1;
                        long tempTime = System.currentTimeMillis();


                        // The first broadcast reports the starting point: now equals the bytes
                        // already on disk.
                        sendProgressBroadcast(dataName,(long) length + finalContinueLength,
                                (long) count + finalContinueLength);
                        lastDownloadSize = (long) length + finalContinueLength;

                        // Stops at end of stream or once pauseThis was called. The flag is checked
                        // after each read of up to 1024 bytes.
                        while ((count = is.read(buffer)) != -1 && !isPauseThis) {
                            progress += count;
                            os.write(buffer, 0, count);
                            os.flush();
                            now = progress;
                            allLength = (long) length + finalContinueLength;

                            // Broadcasts only when more than 500 ms have passed. With length 4000,
                            // 1000 bytes resumed and progress 2000, it sends all=5000 and
                            // now=3000.
                            if (System.currentTimeMillis() - tempTime > progress_update_time) {

                                long nowDown = (long) progress + finalContinueLength;
                                long allSize = (long) length + finalContinueLength;
                                if (allSize > 0) {
                                    long pro = (long) nowDown * 100 / allSize;
                                    if (progress != tempProgress) {
                                        sendProgressBroadcast(dataName,
                                                allSize,
                                                (long) nowDown);
                                        tempProgress = progress;
                                    }
                                }
                                tempTime = System.currentTimeMillis();
                            }
                        }

                        // A pause is turned into an exception so the catch path saves the cfg and
                        // sends the pause broadcast.
                        if (isPauseThis) {
                            throw new Exception();
                        }
                        println("最后");

                        if( os != null)
                        {
                            try {
                                os.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if( cfgOs != null)
                        {
                            try {
                                cfgOs.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        println("下载完成");

                        // The cfg is removed after success, so a later download() with the same
                        // name finds none and starts over.
                        if (saveCFGFile != null && saveCFGFile.exists()) {
                            saveCFGFile.delete();
                        }

                        sendSuccessBroadcast(dataName);

                        isStartDownload = false;
                    } else {
                        // Any status other than 200 or 206 takes the same path as a pause.
                        throw new Exception();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isPauseThis) {
                        println("手动停止下载的");
                    } else {
                        println("发生了错误");
                    }

                    // cfgOs is only open if a 200/206 response arrived. Its stream already holds
                    // the text written after the response, so this text follows it, and the resume
                    // read uses only the first three lines.
                    try {
                        String accText = getCFG(finalSavePath,
                                saveFile.toString(), allLength,
                                now + finalContinueLength);
                        byte[] cfgAccStringBytes = accText.getBytes();
                        //写入文件
                        if (cfgOs != null) {
                            cfgOs.write(cfgAccStringBytes, 0, cfgAccStringBytes.length);
                            cfgOs.close();
                        }
                    } catch (IOException e1) {
                    }
                    // Errors and manual pauses both end with the pause broadcast. Clearing the
                    // flag lets the instance download again.
                    sendPauseBroadcast(dataName);
                    isPauseThis = false;
                    isStartDownload = false;
                } finally  // 表示无论try或者是catch中的语句都一定能够执行
                {
                    // Closing again after the success path has no effect, because FileOutputStream
                    // ignores a second close.
                    println("最后");
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cfgOs != null) {
                        try {
                            cfgOs.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isStartDownload = false;
                }
            }
        });
    }


    /**
     * download() must run before each call. A Thread can be started only once, and downloadThread
     * is null until download() builds it.
     */
    public void startDownload() {
        println("Shareddownloader startDownload() isStartDownload="+ isStartDownload);
        if(!isStartDownload){
            downloadThread.start();
            println("Shareddownloader startDownload() downloadThread.start() ");
        }
        isStartDownload = true;
    }

    /**
     * For example, file /d/a.zip in /d with length 4000 and now 1000 gives
     * "file=/d/a.zip\r\npath=/d\r\nlength=4000\r\nnow=1000".
     */
    private String getCFG(String path, String file, long length, long now) {
        String cfgString = String
                .format("file=%s\r\npath=%s\r\nlength=%d\r\nnow=%d", file,
                        path, length, now);
        return cfgString;
    }

    /**
     * Each message goes both to logcat at verbose level and to the app's log file.
     */
    private void println(String pri) {
        Log.v(getClass().toString(), pri);
        MyApp.saveLog(pri,"DataDownloadPopupWindow.log");
    }

    /**
     * "all" carries the expected total bytes and "now" the bytes on disk, both counted from the
     * start of the file.
     */
    private void sendProgressBroadcast(String name, long length, long now) {
        println("下载进度广播:" + name + ",all:" + length + ",now:" + now);
        if (context != null) {
            Intent dataIntent = new Intent();
            dataIntent.setAction(DOWNLOAD_ACTION);
            dataIntent.putExtra("action", DOWNLOAD_PROGRESS);
            dataIntent.putExtra("name", name);
            dataIntent.putExtra("all", length);
            dataIntent.putExtra("now", now);
            context.sendBroadcast(dataIntent);
        }
    }

    private void sendPauseBroadcast(String name) {
        println("下载暂停广播:" + name);
        if (context != null) {
            Intent dataIntent = new Intent();
            dataIntent.setAction(DOWNLOAD_ACTION);
            dataIntent.putExtra("name", name);
            dataIntent.putExtra("action", DOWNLOAD_PAUSE);

            context.sendBroadcast(dataIntent);
        }
    }

    private void sendSuccessBroadcast(String name) {
        println("下载成功广播:" + name);
        if (context != null) {
            Intent dataIntent = new Intent();
            dataIntent.setAction(DOWNLOAD_ACTION);
            dataIntent.putExtra("action", DOWNLOAD_SUCCESS);
            dataIntent.putExtra("name", name);
            context.sendBroadcast(dataIntent);
        }
    }

    /**
     * Reads the package name from the MyApp singleton, so it works without a Context field.
     */
    public static String getPackageName() {
        return MyApp.getInstance().getPackageName();
    }
}
