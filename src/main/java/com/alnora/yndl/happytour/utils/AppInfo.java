/*
 * Looks up installed packages through the PackageManager taken at construction: icon, label,
 * version name, requested permissions and first signature, each by package name. A missing package
 * prints the stack trace and returns a fallback instead of throwing. Icon, label and permissions
 * fall back to null, while version and signature fall back to an empty string. The icon helpers
 * read this app's own package name from MyApp and cache its icon as a file under
 * DefinitionAdv.AUDIOTOUR_PATH.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.download.FileUtil;

import java.io.File;

public class AppInfo {
    Context context;
    PackageManager pm;

    public AppInfo(Context c) {
        this.context = c;
        pm = context.getPackageManager();
    }

    /**
     * 获取某个安装应用程序的Icon图标
     *
     * @param packgeName 包名
     * @return 应用程序的Icon图标
     */
    public Drawable getAppIcon(String packgeName) {
        try {
            // Flags of 0 ask for no extra data, and loadIcon then resolves the icon through the
            // same manager.
            ApplicationInfo info = pm.getApplicationInfo(packgeName, 0);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getAppIconBitmap(){


        // Turns this app's own icon into its backing Bitmap by casting the Drawable from
        // getAppIcon to BitmapDrawable.
        Bitmap bitmap=((BitmapDrawable)this.getAppIcon(MyApp.getInstance().getPackageName())).getBitmap();
        return bitmap;

    }

    public  String getAppIconPath(){

        Bitmap bitmap=this.getAppIconBitmap();
        // The path is AUDIOTOUR_PATH, then the package name, then icon.jpg. The file is written
        // only when absent, so later calls return the cached file without saving the icon again.
        String path=DefinitionAdv.AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+File.separator+"icon.jpg";
        if (!FileUtil.fileExist(path))
            ImageUtil.saveMyBitmap(bitmap,path,"png");
        return  path;

    }

    /**
     * 获取应用程序的版本号
     */
    public String getAppVersion(String packgeName){
        try {
            PackageInfo ai = pm.getPackageInfo(packgeName, 0);
            String strversion = ai.versionName;
            return  strversion;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();

        }
        return  "";
    }

    public String  getAppPackgeName() {

      return MyApp.getInstance().getPackageName();



    }

    /**
     * 获取某个安装应用程序的名称
     *
     * @param packgeName 包名
     * @return 应用程序的名称
     */
    public String getAppName(String packgeName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packgeName, 0);
            return info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取某个安装应用程序申请的权限
     *
     * @param packgeName 包名
     * @return　权限列表，找不到应用程序时返回null
     */
    public String[] getAppPremission(String packgeName) {
        try {
            // GET_PERMISSIONS is what makes requestedPermissions get filled in.
            PackageInfo pi = pm.getPackageInfo(packgeName, PackageManager.GET_PERMISSIONS);
            String[] premissions = pi.requestedPermissions;
            return premissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取某个安装应用程序的签名
     *
     * @param packgeName 包名
     * @return　签名字符串
     */
    public String getAppSignature(String packgeName) {
        try {
            PackageInfo pi = pm.getPackageInfo(packgeName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            // Only the first signature's character form is returned, and any further signers are
            // ignored.
            return signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
