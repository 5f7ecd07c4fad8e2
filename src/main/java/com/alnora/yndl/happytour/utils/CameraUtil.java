/*
 * Launches the system camera and remembers where the photo should be saved.
 * StartCameraWithPermissionCheck asks for the camera permission at most once, tracked by a shared
 * preference; when the permission is granted it starts the capture through startCameraNative. That
 * method builds a timestamped file under DCIM/Camera, the public Pictures folder or a temp path,
 * and stores its path in a static field. Once the capture result is back, processImg or
 * processImgTask pass that stored path, with a destination path and place id, to NewImageUtil or
 * ImgProcessTask.
 */
package com.alnora.yndl.happytour.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.image.NewImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CameraUtil {
    public static final int CAMERA_REQUEST = 1001;
    public static final int CAMERA_REQUEST_NATIVE = 10022;
    public static final int CAMERA_REQUEST_LOCAL = 10023;
    public static final int CAMERA_requestPermissions_code = 256;

    public static final int TAKE_PHOTO_REQUEST_CODE = 1;

    /**
     * The context must be an Activity, because both the permission request and the camera launch
     * cast it. Returns true only when the permission was already granted and the capture was
     * launched.
     */
    public static boolean StartCameraWithPermissionCheck(Context context, Handler h) {
        //判断是否有权限
        int iStatus = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        MyApp.saveLog("StartCameraWithPermissionCheck iStatus=" + iStatus, "camera.log");
        if (iStatus != PackageManager.PERMISSION_GRANTED) {
            // A value of -1 means the request was never made. After one request the value becomes
            // 0, so later calls while still denied only log and return false without asking again.
            int iValue = OtherAppUtil.getSharedPrefInt("camerapermissionset", -1);
            MyApp.saveLog("StartCameraWithPermissionCheck iValue=" + iValue, "camera.log");
            if (iValue == -1) {
                MyApp.saveLog("StartCameraWithPermissionCheck -1", "camera.log");
                // This permission request uses request code 1, not CAMERA_requestPermissions_code.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
                OtherAppUtil.setSharedPrefInt("camerapermissionset", 0);
            } else {
                MyApp.saveLog("StartCameraWithPermissionCheck 0", "camera.log");
            }

            return false;
        } else {
            startCameraNative(context);
            return true;
        }
    }

    /**
     * Returns true when the permission is already granted. Otherwise it issues a request with
     * requestcode and returns false, and the outcome arrives in the permission-result callback,
     * through the Fragment when one is given and the rationale branch is not taken.
     */
    public static boolean checkPermission1(Fragment mFragment, Activity activity, String permission, String desc, int requestcode) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestcode);
            } else {
                if (mFragment == null) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestcode);
                } else {
                    mFragment.requestPermissions(new String[]{permission}, requestcode);
                }
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Overwrites strImgPath on each launch, and returns false without launching when no output
     * file can be built. The capture result comes back with CAMERA_REQUEST_NATIVE.
     */
    public static boolean startCameraNative(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (file == null) {//多媒体创建失败
            return false;
        }
        strImgPath = file.getAbsolutePath();
        MyApp.saveLog("strImgPath = " + strImgPath, "camera.log");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        ((Activity) context).startActivityForResult(intent, CAMERA_REQUEST_NATIVE);
        return true;
    }

    /**
     * Holds the path of the most recent capture target and is shared by every caller. processImg
     * and processImgTask read it, so they always refer to the last startCameraNative call.
     */
    private static String strImgPath = "";

    public static String getCurrentImgPath() {
        return strImgPath;
    }

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Create a file for saving an image or video
     */
    private static File getOutputMediaFile(int type) {
        File file = getOutputMediaFolder();
        if (file == null) {//多媒体创建失败
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {//图片
            mediaFile = new File(file.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {//视频
            mediaFile = new File(file.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            // Any type other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO yields null.
            return null;
        }
        return mediaFile;
    }

    private static File getOutputMediaFolder() {
        //To be safe, you should check that the SDCard is mounted
        //using Environment.getExternalStorageState() before doing this.
        File fileExternalStorage = Environment.getExternalStorageDirectory();
        if (fileExternalStorage != null) {
            Log.d("camera.log", "Successfully created fileExternalStorage: " + fileExternalStorage.getAbsolutePath());
            String strPath = fileExternalStorage.getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
            File filetmp = new File(strPath);
            // An existing DCIM/Camera folder is used as it is. Otherwise the public Pictures
            // folder is chosen and created if needed.
            if (filetmp.exists()) {
                return filetmp;
            }
            File mediaStorageDir = filetmp;
            try {
                mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                Log.d("camera.log", "Successfully created mediaStorageDir: " + mediaStorageDir.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("camera.log", "Error in Creating mediaStorageDir: " + mediaStorageDir.getAbsolutePath());
            }

            // This location works best if you want the created images to be shared
            // between applications and persist after your app has been uninstalled.

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("camera.log", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                    // Returning null here makes getOutputMediaFile fail, and so startCameraNative
                    // returns false.
                    return null;
                }
            }
            return mediaStorageDir;
        } else {//SDCard有问题
            // The temp folder is returned without checking that it exists or creating it.
            return new File(DefinitionAdv.AUDIOTOUR_PATH_TEMP);
        }
    }

    /**
     * Processes the last captured image in the background through ImgProcessTask. processImg
     * instead calls NewImageUtil.createImageFile on the calling thread and returns its result.
     */
    public static void processImgTask(String strDstFilePath, int inPlaceId) {
        new ImgProcessTask().execute(getCurrentImgPath(), strDstFilePath, inPlaceId);
    }

    public static boolean processImg(String strDstFilePath, int inPlaceId) {
        return NewImageUtil.createImageFile(getCurrentImgPath(), strDstFilePath, inPlaceId);
    }


}
