/*
 * Loads images for ImageViews by mapping an md5 and type, or a URL, to a local file path and
 * running a task on one of two thread pools. Paths whose file already exists go to the pool from
 * getExecutorService2; missing files go to the smaller pool from getExecutorService. Each task
 * reads the cached file through ImageDownLoader.showCacheBitmap, first fetching it with
 * DataDownTool.startDown when absent, then reports to the callback. Success is reported on the
 * worker thread, failure on the main thread.
 */
package com.alnora.yndl.total.imagedownloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.alnora.yndl.data.DataDownTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.NetWorkTools;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    private static ImageDownloader instance;
    /**
     * Pool for tasks whose file is not yet on disk and must be fetched; created lazily.
     */
    private ExecutorService executorService;
    /**
     * Pool for tasks whose file already exists, sized to the full core count; created lazily.
     */
    private ExecutorService executorService2;

    public ImageDownloader() {}
    public ExecutorService getExecutorService(){
        if(executorService==null){
            synchronized (ExecutorService.class){
                if(executorService==null){
                    // One thread fewer than the cores, but never below one: 4 cores give 3
                    // threads, while 1 core gives 0, which is raised to 1.
                    int count=Runtime.getRuntime().availableProcessors()-1;
                    if(count<1){
                        count=1;
                    }
                    executorService= Executors.newFixedThreadPool(count);
                }
            }
        }
        return executorService;
    }
    public ExecutorService getExecutorService2(){
        if(executorService2==null){
            synchronized (ExecutorService.class){
                if(executorService2==null){
                    executorService2= Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                }
            }
        }
        return executorService2;
    }
    /**
     * Lazily creates the instance returned to all callers of this method, checking and assigning
     * inside a class lock so concurrent first calls get the same object.
     */
    public static ImageDownloader getInstance() {
        synchronized (ImageDownLoader.class) {
            if (instance == null)
                instance = new ImageDownloader();
        }
        return instance;
    }
    /**
     * The existence check is made once, here, only to choose a pool; the task checks the file
     * again when it runs, so a file written in between is still read from disk.
     */
    public void download(String md5,final ImageView imageView,int type,final OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseMemoryCache,boolean isOnlyLoadLocal){
        String imagePath=DefinitionAdv.getImageSavePath(md5,type);
        Log.d("zhouxi","new xx download  md5="+md5+" type "+type+" imagePath="+imagePath);
        NewDownloadTask task =new NewDownloadTask(type,md5,isOnlyLoadLocal,isUseMemoryCache,onImageDownloadedReturn,imageView);
        File file=new File(imagePath);
        if(file.exists()){
            getExecutorService2().execute(task);
        }else{
            getExecutorService().execute(task);
        }
    }
    /**
     * Defaults isOnlyLoadLocal to false.
     */
    public void download(String md5,ImageView imageView,int type,OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseMemoryCache){
        download(md5,imageView,type,onImageDownloadedReturn,isUseMemoryCache,false);
    }
    /**
     * Defaults isUseMemoryCache to true and, through the overload above, isOnlyLoadLocal to false.
     */
    public void download(String md5,ImageView imageView,int type,OnImageDownloadedReturn onImageDownloadedReturn){
        download(md5,imageView,type,onImageDownloadedReturn,true);
    }

    public void downloadUseUrl(String url, final ImageView imageView, int type, final OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseMemoryCache){
        downloadUseUrl(url, imageView, type, onImageDownloadedReturn, isUseMemoryCache, false);
    }

    /**
     * Same pool choice as download, but the cache path comes from the URL alone.
     */
    public void downloadUseUrl(String url,final ImageView imageView,int type,final OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseMemoryCache,boolean isOnlyLoadLocal){
        String imagePath=DefinitionAdv.getUrlImageSavePath(url);
        NewDownloadTask task =new NewDownloadTask(url,isOnlyLoadLocal,isUseMemoryCache,onImageDownloadedReturn,imageView);
        File file=new File(imagePath);
        if(file.exists()){
            getExecutorService2().execute(task);
        }else{
            getExecutorService().execute(task);
        }
        Log.d("GMap"," downloadUseUrl  url="+url+" image "+imagePath );
    }

    public void downloadUseUrl(String url,ImageView imageView,int type,OnImageDownloadedReturn onImageDownloadedReturn){
        downloadUseUrl(url,imageView,type,onImageDownloadedReturn,true);
    }
    public void clearDown(){
    }
    /**
     * Carries one request from the calling thread to a pool thread; one instance serves a single
     * request and keeps the decoded bitmap in a field.
     */
    class NewDownloadTask implements Runnable {
        private int type=-1;
        private String imagePath="";
        private String md5="";
        private String url;
        private OnImageDownloadedReturn onImageDownloadedReturn;
        private ImageView imageView;
        private Bitmap bitmap;
        private boolean isOnlyLoadLocal;
        private boolean isUseMemoryCache;
        public NewDownloadTask(int type,String md5,boolean isOnlyLoadLocal,boolean isUseMemoryCache,OnImageDownloadedReturn onImageDownloadedReturn,ImageView imageView){
            this.type=type;
            this.md5=md5;
            this.imagePath= DefinitionAdv.getImageSavePath(md5,type);
            // The fetch URL is the base image URL with the query appended, so type 3 and md5 "abc"
            // give the base followed by "type=3&md5=abc".
            this.url= NetWorkTools.getImageUrl()+"type="+type+"&md5="+md5;
            this.isOnlyLoadLocal=isOnlyLoadLocal;
            this.isUseMemoryCache=isUseMemoryCache;
            this.onImageDownloadedReturn=onImageDownloadedReturn;
            this.imageView=imageView;
        }
        public NewDownloadTask(String url, boolean isOnlyLoadLocal, boolean isUseMemoryCache, OnImageDownloadedReturn onImageDownloadedReturn, ImageView imageView){
            // Type -1 and an empty md5 mark a request keyed by URL rather than by md5.
            this.type=-1;
            this.md5="";
            this.imagePath= DefinitionAdv.getUrlImageSavePath(url);
            this.url=url;
            this.isOnlyLoadLocal=isOnlyLoadLocal;
            this.isUseMemoryCache=isUseMemoryCache;
            this.onImageDownloadedReturn=onImageDownloadedReturn;
            this.imageView=imageView;
        }
        @Override
        public void run() {
            File file=new File(imagePath);
            if(file.exists()){
                bitmap=ImageDownLoader.getInstance().showCacheBitmap(imagePath);
            }else{
                // Runs on the pool thread, so the fetch blocks that thread until it returns; on
                // failure the bitmap stays null and the failure branch below runs.
                boolean isDownloadSucceed= DataDownTool.startDown(this.url,this.imagePath);
                if(isDownloadSucceed){
                    bitmap=ImageDownLoader.getInstance().showCacheBitmap(imagePath);
                }
            }
            if(this.bitmap!=null){
                final Bitmap bt=this.bitmap;
                // The callback receives the local file path as its tag.
                final Object tag=imagePath;
                if (onImageDownloadedReturn != null) {
                    // Called directly on the pool thread, not posted to the main thread as
                    // onFailed is.
                    onImageDownloadedReturn.onSuccess(bt, tag,imageView,false);
                }
                return;
            }else {
                if (onImageDownloadedReturn != null) {
                    // 调用方在 onFailed 里直接设置界面，放到主线程
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onImageDownloadedReturn.onFailed();
                        }
                    });
                }
                return;
            }
        }
    }
}
