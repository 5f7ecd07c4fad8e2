/*
 * Static helpers for a trial-versus-paid licence scheme, audio play counting, feature flags read
 * from resources or config assets, and access to SharedPreferences. Licence state lives in the
 * "myinfo" preferences as a "localkey" and an "expireddate". isTrialApp and getAppStatus recompute
 * the device-bound key with getVeryfyKey, compare it with the stored one, then check the expiry.
 * Each recorded audio appends an MD5 to a comma-joined list and bumps one shared counter, which
 * isAudioPlayable and isPlayTrueVoiceByMd5 compare with a resource-defined maximum. Several values
 * are read once into static fields and reused for the life of the process.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.PreferencesUtils;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.pay.AsyncTaskGetOrderCode;
import com.alnora.yndl.pay.object.Biz_content;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.util.GuideManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the cached fields and the "myinfo", "ifremind" and PreferencesUtils
 * preference files are shared by all callers in the process.
 */
public class OtherAppUtil {
    /**
     * Preference key under which getAutoPlayAllSpot and setAutoPlayAllSpot keep their "y"-style
     * flag through PreferencesUtils.
     */
    public static final String strAllSpotKey = "truevoiceonly";
    /**
     * Values compared with getTrialMode(). When the mode equals TRUEVOICEFREEUSE (2), the play
     * limit in isAudioPlayable and isPlayTrueVoiceByMd5 is lifted and setAudioUsedMd5s records
     * nothing.
     */
    public static int TTSFREEUSE = 1;
    public static int TRUEVOICEFREEUSE = 2;
    /**
     * Has no initializer, so it holds 0; these three fields are not final.
     */
    public static int NOTTSFREEUSE;

    /**
     * 判断是否安装目标应用
     *
     * @param context     上下文
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; the catch
            // leaves packageInfo null, which the check below turns into false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 抛出找不到的异常，说明该程序未安装
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动目标应用
     *
     * @param context     上下文
     * @param packageName 目标应用安装后的包名
     */
    public static void launchApp(Context context, String packageName) {
        // Returns null when the package is not installed or has no launchable activity, which
        // sends control to the download branch.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // 可以找到 包名对应的activity
            context.startActivity(intent);
        } else {
            // The fallback address is the server base URL plus "Downloads/<packageName>.apk",
            // wrapped in a VIEW intent.
            String url = NetWorkTools.getBaseUrl() + "Downloads/" + packageName + ".apk";
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent1.setData(content_url);

        }
    }

    /**
     * Blocks playback only when all four conditions hold: trial build, stored count strictly above
     * the maximum, not in the simulator, and trial mode not TRUEVOICEFREEUSE. Example with a
     * maximum of 5: a count of 6 returns false, a count of 5 still returns true.
     */
    public static boolean isAudioPlayable() {
        Context context = MyApp.getInstance().getApplicationContext();

        // Each call logs through MyApp.saveLog into isAudioPlayable.log, and every logged getter
        // re-reads preferences or resources.
        MyApp.saveLog("isAudioPlayable called", "isAudioPlayable.log");
        MyApp.saveLog("isAudioPlayable getAudioCount()="+OtherAppUtil.getAudioCount(), "isAudioPlayable.log");
        MyApp.saveLog("isAudioPlayable getMaxaudioplay()="+OtherAppUtil.getMaxaudioplay(), "isAudioPlayable.log");
        MyApp.saveLog("isAudioPlayable NewGuidMapActivity_SdkMapNew.isSimulator="+GuideManager.getInstance().getIsSimulator(), "isAudioPlayable.log");

        if (isTrialApp(context) && getAudioCount() > getMaxaudioplay()
                && !GuideManager.getInstance().getIsSimulator()
                && getTrialMode() != TRUEVOICEFREEUSE) {
            MyApp.saveLog("isAudioPlayable called false", "isAudioPlayable.log");
            return false;
        }

        MyApp.saveLog("isAudioPlayable called true", "isAudioPlayable.log");
        return true;
    }

    public static int getTrialMode() {

        Context context = MyApp.getInstance().getApplicationContext();
        // The trialmode string resource is read and converted on every call, with no caching,
        // unlike getMaxaudioplay.
        String strMode = context.getResources().getString(R.string.trialmode);
        Log.e("getTrialMode", "strMode=" + strMode);

        return DataLoad.getIntVal(strMode);
    }

    public static boolean isPlayTrueVoice(String strUrl) {
        // getAudioMd5 maps "/s2_" paths to "/s_" before hashing, so both URL variants of one audio
        // share a single MD5.
        String strMd5 = getAudioMd5(strUrl);
        return isPlayTrueVoiceByMd5(strMd5);
    }

    /**
     * Non-trial builds always get false. In a trial build the result is true only when the count
     * has reached the maximum (>=, not >), the MD5 is not yet in the used list, and the mode is
     * not TRUEVOICEFREEUSE.
     */
    public static boolean isPlayTrueVoiceByMd5(String strMd5) {

        if (isTrialApp()) {
            int iPlayCount = OtherAppUtil.getAudioCount();
            String strPlayed = OtherAppUtil.getAudioPlayed();
            Log.e("audioPassChecked", "OtherAppUtil.getAudioPlayed()=" + OtherAppUtil.getAudioPlayed() + "  md5=" + strMd5);

            // contains is a substring test on the comma-joined used list, not an exact match on
            // one entry.
            return (iPlayCount >= OtherAppUtil.getMaxaudioplay()
                    && !strPlayed.contains(strMd5)
                    && getTrialMode() != TRUEVOICEFREEUSE);
        }

        return false;
    }

    private static String MAPMODEKEY = "mapmodekey";

    public static final int MAPMODE = 0;
    public static final int IMAGEMODE = 1;

    /**
     * Starts at -1.
     */
    public static int iMapMode = -1;

    public static int getMapMode() {

        // Reads the int stored under "mapmodekey" in "myinfo". If nothing was stored by
        // setMapMode, it falls back to the config default.
        return getSharedPrefInt(MAPMODEKEY, getDefaultMapMode());
    }

    public static int getDefaultMapMode() {

        // An empty "map_mode" config value yields MAPMODE (0); any other value goes through
        // DataLoad.getIntVal.
        String MapTypeText = MyApp.getValueFromConfigAssets("map_mode");

        if (!MapTypeText.equals("")) {
            return DataLoad.getIntVal(MapTypeText);
        }

        return MAPMODE;
    }

    public static void setMapMode(int iMode) {

        setSharedPrefInt(MAPMODEKEY, iMode);
    }

    /**
     * Three states: -1 means not read yet, 0 means GPS is needed and 1 means it is not. Note that
     * 0, not 1, is the "needed" value.
     */
    private static int iGPSNeeded = -1;

    //"show_location": "y",
    public static boolean isGPSNeeded() {
        if (iGPSNeeded == -1) {
            String strAutoPlayText = MyApp.getValueFromConfigAssets("show_location");

            // "y" in any case, or an empty value, means GPS is needed; any other text means it is
            // not. The result is cached for the rest of the process.
            if (strAutoPlayText.toUpperCase().equals("Y") || strAutoPlayText.toUpperCase().equals("")) {
                iGPSNeeded = 0;
            }else{
                iGPSNeeded = 1;
            }
        }

        return (iGPSNeeded == 0);
    }

    /**
     * An empty string marks a value as not loaded yet, so a config key that is empty or absent is
     * looked up again on every call.
     */
    private static String str_play_direction_within_scene = "";
    private static String str_play_direction_within_city = "";
    /**
     * Always returns false when isGPSNeeded is false, and in that case tourDataSelected is never
     * dereferenced.
     */
    public static boolean isDirectionNeeded(boolean isGPSNeeded, ITourData tourDataSelected) {

        if (str_play_direction_within_scene.equals("")) {
            str_play_direction_within_scene = MyApp.getValueFromConfigAssets("play_direction_within_scene");
        }

        if (str_play_direction_within_city.equals("")) {
            str_play_direction_within_city = MyApp.getValueFromConfigAssets("play_direction_within_city");
        }

        if (isGPSNeeded) {
            // Parent type 2 uses the scene flag, which must be "y" explicitly. Other types use the
            // city flag, where "y" or an empty value both enable directions.
            if (tourDataSelected.getParentType() == 2) {
                if (str_play_direction_within_scene.toLowerCase().equals("y")) {
                    return true;
                }
            }else{
                if (str_play_direction_within_city.toLowerCase().equals("y") ||
                        str_play_direction_within_city.toLowerCase().equals("")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * -1 means not determined yet; once set, the value is returned for the rest of the process.
     */
    private static int currentVersion = -1;

    public static final int CHINESE = 0;
    public static final int ENGLISH = 1;

    public static int getLanguageVersion() {

        if (currentVersion >= 0) {
            return currentVersion;
        }

        // A null main tour gives CHINESE. Otherwise the default is ENGLISH, switched to CHINESE
        // when OtherUtil.isChinese2 accepts the top spot's description.
        ITourData topSpotData = MyApp.getInstance().getMainTourData(
                "getVersion");

        if (topSpotData == null) {// 注：这里不要改，除非从第一个点的描述，改为别的东西。
            currentVersion = CHINESE;
        } else {currentVersion = ENGLISH;// 默认。

            String shortDesc = topSpotData.getDesc();

            if (OtherUtil.isChinese2(shortDesc)) {
                currentVersion = CHINESE;
            }
        }

        return currentVersion;
    }

    /**
     * Flag values taken by isFeatureAllowed.
     */
    public static final int MAINPAGEADS = 0;
    public static final int MENUALLAPPS = 1;
    public static final int SHOWIOSICON = 2;

    public static boolean showIcon(String flag) {

        // Any config key is accepted. "Y" in any case, or an empty value, shows the icon; every
        // other value hides it.
        String showicon = MyApp.getValueFromConfigAssets(flag);

        if (showicon.toUpperCase().equals("Y")|| showicon.toUpperCase().equals("")) {
            return true;
        }

        return false;
    }

    public static boolean isTrialApp() {
        return isTrialApp(MyApp.getInstance().getApplicationContext());
    }

    public static void setLastExitCode(String exitCode){
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        SharedPreferences.Editor editorName = mySharedPreferences.edit();
        editorName.putString("exit_code", exitCode);
        // commit writes synchronously, so a getLastExitCode call made right after sees the new
        // value.
        editorName.commit();
    }
    public static String getLastExitCode(){

        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        // Returns "" when no exit code has been stored.
        return sharedPreferences.getString("exit_code", "");

    }


    /**
     * Returns false when the feifeiid resource is not "feifeiid_y" (case-insensitive), meaning no
     * payment is required. Otherwise the stored localkey must equal the key recomputed for this
     * device, or the build is a trial. With a matching key, an expiry of -1 or one still in the
     * future returns false, and an expiry already passed returns true.
     */
    public static boolean isTrialApp(Context context) {

        String strKey = context.getResources().getString(R.string.feifeiid);
        Loge("isTrialApp", "strKey=" + strKey);

        if (!strKey.toLowerCase().equals("feifeiid_y")) {
            Loge("isTrialApp", "无需付费");
            return false;
        }



        String strSavedKey = MyApp.getInstance().getSharedPreferences("myinfo", 0).getString("localkey", "");
        String strVeryfyKey = getVeryfyKey(context);

        Loge("isTrialApp", "strVeryfyKey="+strVeryfyKey);
        Loge("isTrialApp", "strSavedKey="+strSavedKey);

        // The empty branch means an absent, empty or mismatched key falls through to the final
        // return true.
        if (strSavedKey == null || strSavedKey.equals("") || !strSavedKey.equals(strVeryfyKey)) {
        }else{
            long lExpired = OtherAppUtil.getExpiredDate();
            long lNow = System.currentTimeMillis();

            Loge("getOrderInfo", "getExpiredDate lExpired=" + lExpired);
            Loge("getOrderInfo", "getExpiredDate lNow=" + lNow);

            // Used only for logging. 1000*60*60*24 = 86,400,000 fits in an int, and the division
            // truncates toward zero, so 36 hours left gives 1.
            int iDayLeft = (int) ((lExpired - lNow)/(1000 * 60 * 60 * 24));

            Loge("getOrderInfo", "getExpiredDate iDayLeft=" + iDayLeft);

            if (lExpired == -1){
                return false;
            }

            if (lNow < lExpired) {
                Loge("getOrderInfo", " 是完整版 ");

                return false;
            }
        }

        Loge("isTrialApp", "isTrialApp return true");
        return true;
    }

    /**
     * Same checks as isTrialApp, mapped to codes: 0 means no payment is required, 1 means the key
     * matches and the expiry is in the future, and 2 covers every other case. This includes a
     * matching key with an expiry of -1, for which isTrialApp returns false.
     */
    public static int getAppStatus(Context context) {

        String strKey = context.getResources().getString(R.string.feifeiid);
        Loge("isTrialApp", "strKey=" + strKey);

        if (!strKey.toLowerCase().equals("feifeiid_y")) {
            Loge("isTrialApp", "无需付费");
            return 0;
        }



        String strSavedKey = MyApp.getInstance().getSharedPreferences("myinfo", 0).getString("localkey", "");
        String strVeryfyKey = getVeryfyKey(context);

        Loge("isTrialApp", "strVeryfyKey="+strVeryfyKey);
        Loge("isTrialApp", "strSavedKey="+strSavedKey);

        if (strSavedKey == null || strSavedKey.equals("") || !strSavedKey.equals(strVeryfyKey)) {
        }else{
            long lExpired = OtherAppUtil.getExpiredDate();
            long lNow = System.currentTimeMillis();

            Loge("getOrderInfo", "getExpiredDate lExpired=" + lExpired);
            Loge("getOrderInfo", "getExpiredDate lNow=" + lNow);

            int iDayLeft = (int) ((lExpired - lNow)/(1000 * 60 * 60 * 24));

            Loge("getOrderInfo", "getExpiredDate iDayLeft=" + iDayLeft);

            if (lExpired == -1){
                return 2;
            }

            if (lNow < lExpired) {
                Loge("getOrderInfo", " 是完整版 ");

                return 1;
            }
        }

        return 2;
    }

    /**
     * Ignores the stored key and compares only days remaining against 10000 (about 27 years).
     * Example: setExpireDateByDays(36500) leaves about 36500 days, so true. An expiry of -1 gives
     * a negative day count, so false.
     */
    public static boolean isInfinitePeriod() {
        long lExpired = OtherAppUtil.getExpiredDate();
        long lNow = System.currentTimeMillis();

        Loge("getOrderInfo", "isInfinitePeriod getExpiredDate lExpired=" + lExpired);
        Loge("getOrderInfo", "isInfinitePeriod getExpiredDate lNow=" + lNow);

        // The cast truncates toward zero after the long division, so a fraction of a day is
        // dropped.
        int iDayLeft = (int) ((lExpired - lNow)/(1000 * 60 * 60 * 24));

        Loge("getOrderInfo", "isInfinitePeriod getExpiredDate iDayLeft=" + iDayLeft);

        if (iDayLeft > 10000) {
            return true;
        }

        Loge("getOrderInfo", "isInfinitePeriod false");

        return false;
    }

    public static int getPaymentMethod() {
        String strKey = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.umengstorename);
        Log.e("isTrialApp", "getPaymentMethod strKey=" + strKey);

        // Only the store name "GOOGLE" in any case yields 1; every other store yields 0.
        if (strKey.toUpperCase().equals("GOOGLE")) {
            Log.e("isTrialApp", "google");
            return 1;
        }

        return 0;
    }

    /**
     * Builds a device identifier as a UUID. The ANDROID_ID hash fills the high 64 bits; the
     * device-id hash, shifted left 32, is ORed with the SIM-serial hash to form the low 64 bits.
     */
    public static String getAppId(Context context) {

        String pkgName = MyApp.getInstance().getPackageName();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below always have a string.
        String tmDevice = "" + tm.getDeviceId();

        String strOutput = pkgName+"tm.getDeviceId()="+tm.getDeviceId() + "/r/n";

        String tmSerial = "" + tm.getSimSerialNumber();

        strOutput = strOutput + "tmSerial="+tmSerial + "/r/n";

        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        strOutput = strOutput + "androidId="+androidId + "/r/n";

        // The int from tmSerial.hashCode() is sign-extended to long before the OR, so a negative
        // serial hash sets all of the upper 32 bits of the low half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();

        MyApp.saveLog("uniqueId="+uniqueId, "getAppId.log");

        strOutput = strOutput + "uniqueId="+uniqueId + "/r/n";

        MyApp.saveLog("strOutput="+strOutput, "getAppId.log");

        return uniqueId;
    }

    /**
     * Produces the value stored as "localkey". The steps are package name + "_" + getAppId, then
     * XMEnDecrypt.XMEncryptString on the bytes, then an MD5 via MD5Util. It depends only on the
     * package and device identifiers, so recomputing it on the same device gives the same value to
     * compare.
     */
    public static String getVeryfyKey(Context context) {

        String pkgName = MyApp.getInstance().getPackageName();
        String strVerifyKey = pkgName + "_" + getAppId(context);
        MyApp.saveLog("1 getVeryfyKey strVerifyKey="+strVerifyKey, "getAppId.log");

        strVerifyKey = new String(XMEnDecrypt.XMEncryptString(strVerifyKey.getBytes()));
        MyApp.saveLog("2 getVeryfyKey strVerifyKey="+strVerifyKey, "getAppId.log");

        strVerifyKey = MD5Util.getStringMd5(strVerifyKey);

        MyApp.saveLog("3 getVeryfyKey strVerifyKey="+strVerifyKey, "getAppId.log");

        return strVerifyKey;
    }

    public static String getPW(Context context, String pkgName){

        // Joins the package name and app id with no separator and no encryption step, so its
        // result differs from getVeryfyKey's.
        String strPW = MD5Util.getStringMd5(pkgName + getAppId(context));

        return strPW;
    }

    public static void setSavedVerifykey() {
        // Storing the current device key is what lets isTrialApp and getAppStatus pass the key
        // comparison.
        setSharedPref("myinfo", "localkey", getVeryfyKey(MyApp.getInstance().getApplicationContext()), "setSavedVerifykey");
        Log.e("getOrderInfo", "getVeryfyKey set");
    }

    public static void removeSavedVerifykey() {
        // Writing "" makes the key checks in isTrialApp and getAppStatus fail, so the build counts
        // as a trial.
        setSharedPref("myinfo", "localkey", "", "removeSavedVerifykey");
        Log.e("getOrderInfo", "getVeryfyKey set");
    }

    public static String getSavedVerifykey() {
        return MyApp.getInstance().getSharedPreferences("myinfo", 0).getString("localkey", "");
    }

    public static void setOrderString(String orderString) {
        // SubMitOrderCache reads "orderstring" and resubmits it. The server callback clears it on
        // some status codes.
        setSharedPref("myinfo", "orderstring", orderString, "setOrderString");
        Log.e("getOrderInfo", "setOrderString set");
    }

    public static void setDiscountCode(String code) {
        setSharedPref("myinfo", "discountcode", code, "setDiscountCode");
        Log.e("getOrderInfo", "setDiscountCode set");
    }

    /**
     * Writes "discountcodecache", a different key from setDiscountCode's "discountcode".
     * SubMitOrderCache sends only the latter.
     */
    public static void setDiscountCodeCache(String code) {
        setSharedPref("myinfo", "discountcodecache", code, "setDiscountCode");
        Log.e("getOrderInfo", "setDiscountCode set");
    }

    public static String getDiscountCodeCache() {
        return MyApp.getInstance().getSharedPreferences("myinfo", 0).getString("discountcodecache", "");
    }

    /**
     * Skips the write when the stored value is non-empty and equal to the new one; in every other
     * case it commits. strFrom is used only in the log.
     */
    public static void setSharedPref(String strSharedName, String strKey, String strValue, String strFrom) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences(strSharedName, 0);

        String strValueCurrent = sharedPreferences.getString(strKey, "");

        Loge("setAudioMd5s", "setSharedPref strFrom=" + strFrom);
        Loge("setAudioMd5s", "strKey=" + strKey+" strValueCurrent="+strValueCurrent);
        Loge("setAudioMd5s", "strKey=" + strKey+" strValue="+strValue);

        if (!strValueCurrent.equals("") && strValueCurrent.equals(strValue)) {
            Loge("setAudioMd5s", "setSharedPref 已经设置，不用了 ");
            return;
        }

        SharedPreferences.Editor editorName = sharedPreferences.edit();
        editorName.putString(strKey, strValue);
        editorName.commit();

        Loge("setAudioMd5s", strKey+" being set to " + sharedPreferences.getString(strKey, ""));
    }

    /**
     * The comparison reads with a default of -1, so writing -1 to a key that was never stored is
     * skipped. Reads that also default to -1 see the same result either way.
     */
    public static void setSharedPref(String strSharedName, String strKey, int iValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences(strSharedName, 0);

        int iValueCurrent = sharedPreferences.getInt(strKey, -1);

        if (iValueCurrent == iValue) {
            Loge("getOrderInfo", "setSharedPref 已经设置，不用了 ");
            return;
        }

        SharedPreferences.Editor editorName = sharedPreferences.edit();
        editorName.putInt(strKey, iValue);
        editorName.commit();

        Loge("getOrderInfo", strKey+" being set to " + iValue);
    }

    /**
     * Long variant with the same -1 rule. For example, setExpireDate(-1) on a fresh install writes
     * nothing, and getExpiredDate still returns -1.
     */
    public static void setSharedPref(String strSharedName, String strKey, long lValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences(strSharedName, 0);

        long lValueCurrent = sharedPreferences.getLong(strKey, -1);

        if (lValueCurrent == lValue) {
            Loge("getOrderInfo", "setSharedPref 已经设置，不用了 ");
            return;
        }

        SharedPreferences.Editor editorName = sharedPreferences.edit();
        editorName.putLong(strKey, lValue);
        editorName.commit();

        Loge("getOrderInfo", strKey+" being set to " + lValue);
    }

    /**
     * Unlike setSharedPref, this always writes to "myinfo", even when the value is unchanged.
     */
    public static void setSharedPrefInt(String strKey, int iValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);

        SharedPreferences.Editor editorName = sharedPreferences.edit();
        editorName.putInt(strKey, iValue);
        editorName.commit();

        Loge("setSharedPref", strKey+" being set to " + iValue);
    }

    /**
     * Returns iDefaultValue when the key is absent from "myinfo".
     */
    public static int getSharedPrefInt(String strKey, int iDefaultValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        return sharedPreferences.getInt(strKey, iDefaultValue);
    }

    /**
     * Always writes to "myinfo", with no comparison against the current value.
     */
    public static void setSharedPrefLong(String strKey, long iValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);

        SharedPreferences.Editor editorName = sharedPreferences.edit();
        editorName.putLong(strKey, iValue);
        editorName.commit();

        Loge("setSharedPref", strKey+" being set to " + iValue);
    }

    public static long getSharedPrefLong(String strKey, long iDefaultValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        return sharedPreferences.getLong(strKey, iDefaultValue);
    }

    /**
     * Always writes to "myinfo", with no comparison against the current value.
     */
    public static void setSharedPrefString(String strKey, String strValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);

        SharedPreferences.Editor editorName = sharedPreferences.edit();
        editorName.putString(strKey, strValue);
        editorName.commit();

        Loge("setSharedPref", strKey+" being set to " + strValue);
    }

    public static String getSharedPrefString(String strKey, String strDefaultValue) {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        return sharedPreferences.getString(strKey, strDefaultValue);
    }

    public static String getLocalPhone() {
        return MyApp.getInstance().getSharedPreferences("myinfo", 0).getString("localphone", "");
    }

    public static void setLocalPhone(String strPhone) {
        // SubMitOrderCache resubmits only when this phone value and the order string are both
        // non-empty.
        setSharedPref("myinfo", "localphone", strPhone, "setLocalPhone");
        Loge("getOrderInfo", "setLocalPhone set");
    }

    public static void setActivateCode(String strCode) {
        Loge("getOrderInfo", "setActivateCode set strCode="+strCode);
        setSharedPref("myinfo", "code", strCode, "setActivateCode");
    }

    public static String getActivateCode() {
        // Leading and trailing whitespace is trimmed on read; the stored value keeps it.
        return MyApp.getInstance().getSharedPreferences("myinfo", 0).getString("code", "").trim();
    }

    /**
     * A non-negative day count stores the device key; a negative one removes it. Below -90000 days
     * the expiry becomes -1; otherwise it is now plus the days in milliseconds. Example: 30 days
     * adds 2,592,000,000 ms. Example: -1 day sets an expiry one day in the past and removes the
     * key.
     */
    public static void setExpireDateByDays(int iLifeSpanDays) {

        if (iLifeSpanDays >= 0) {
            setSavedVerifykey();
        }else{
            removeSavedVerifykey();
        }

        // 这里 是 有效 时间。-1 过期。其它，现在的时间加上天数，得出结果，然后 设置。
        if (iLifeSpanDays < -90000) {
            setExpireDate(-1);
            return;
        }

        long lNow = System.currentTimeMillis();
        Loge("getOrderInfo", "setExpireDateByDays expireddate lNow=" + lNow);
        // The 24L makes the multiplication long, so day counts of tens of thousands do not
        // overflow an int.
        long lExtra = iLifeSpanDays*24L*3600L*1000L;
        Loge("getOrderInfo", "setExpireDateByDays expireddate lExtra=" + lExtra);
        long lExpired = lNow + lExtra;
        Loge("getOrderInfo", "setExpireDateByDays expireddate lExpired=" + lExpired);

        setExpireDate(lExpired);
    }

    public static void setExpireDate(long lExDate) {
        setSharedPref("myinfo", "expireddate", lExDate);

        Loge("getOrderInfo", "setExpireDate expireddate set lExpireDate="+lExDate);
    }

    public static long getExpiredDate() {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        // -1 means no expiry was ever stored.
        long lExpDate = sharedPreferences.getLong("expireddate", -1);

        Loge("getOrderInfo", "getExpiredDate lExpDate="+lExpDate);

        return lExpDate;
    }

    public static int getAudioCount() {

        // In the simulator inside the guide UI the stored value is ignored and 0 is reported,
        // which keeps isAudioPlayable from blocking there.
        if (GuideManager.getInstance().getIsSimulator()
                && GuideManager.getInstance().getIsEnterGuideUI()) {
            return 0;
        }

        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        // -1 means no audio has been counted yet; getAudioUsedMd5s and getAudioCachedMd5s test for
        // this value.
        int iAudioCount = sharedPreferences.getInt("audiocount", -1);

        Loge("setAudioMd5s", "----------------->  getAudioCount=" + iAudioCount);

        return iAudioCount;
    }

    public static void setAudioCount(int iAudioCount) {
        // Goes through the int setSharedPref, so writing the value already stored is skipped.
        setSharedPref("myinfo", "audiocount", iAudioCount);

        Loge("getOrderInfo", "setAudioCount set iAudioCount="+iAudioCount);

        Loge("setAudioMd5s", "----------------->  setAudioCount  iAudioCount=" + iAudioCount);
    }

    public static String getProductPrice() {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        String strPrice = sharedPreferences.getString("price", "");
        return strPrice;
    }

    public static void setProductPrice(String strPrice) {
        setSharedPref("myinfo", "price", strPrice, "setProductPrice");

        Loge("getOrderInfo", "setAudioCount set strPrice="+strPrice);
    }

    public static String getProductPriceUnit() {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        String strUnit = sharedPreferences.getString("unit", "");
        return strUnit;
    }

    public static void setProductPriceUnit(String strUnit) {
        setSharedPref("myinfo", "unit", strUnit, "setProductPriceUnit");

        Loge("getOrderInfo", "setAudioCount set strUnit="+strUnit);
    }

    public static String getAudioPlayed() {
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        // Comma-joined MD5s of used audio, or "" when none is recorded. The dedup checks in both
        // setters read this list.
        String usedaudiomd5s = sharedPreferences.getString("usedaudiomd5s", "");
        return usedaudiomd5s;
    }

    /**
     * The first call turns the unset -1 into 0, not 1. Three calls on a fresh install give
     * -1→0→1→2, so after n recorded audios the count is n-1. In simulator guide mode getAudioCount
     * reports 0, so this writes 1 whatever was stored.
     */
    public static int addAudioCount() {

        int iAudioCount = getAudioCount();

        if (iAudioCount == -1) {// -1 是未设置的状态
            iAudioCount = 0;
        }else{
            iAudioCount += 1;
        }

        setAudioCount(iAudioCount);

        return iAudioCount;
    }

    public static String getAudioMd5(String strUrl) {
        // Normalising "/s2_" to "/s_" before hashing gives both URL forms the same MD5.
        String strMd5 = MD5Util.getStringMd5(strUrl.replace("/s2_", "/s_"));
        return strMd5;
    }

    /**
     * Appends to "audiomd5s" and increments the shared counter. The early return checks the used
     * list ("usedaudiomd5s"), not "audiomd5s". So an MD5 present only in "audiomd5s" is appended
     * and counted again on each call. The method always returns true.
     */
    public static boolean setAudioCachedMd5s(String strMd5, String strFrom) {
        Loge("setAudioMd5s", "-----------------> setAudioCachedMd5s strFrom=" + strFrom);

        // 再加保护。
        if (getAudioPlayed().contains(strMd5)) {
            Loge("setAudioMd5s", "无需设置");
            return true;
        }

        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        String strAudioMd5Total = sharedPreferences.getString("audiomd5s", "");

        Loge("setAudioMd5s", "1 setAudioCachedMd5s started strAudioMd5Total=" + strAudioMd5Total);
        // The first entry is written without a leading comma, giving a list like "a1,b2,c3".
        if (strAudioMd5Total == null || strAudioMd5Total.equals("")) {
            strAudioMd5Total = strMd5;
        }else{
            strAudioMd5Total = strAudioMd5Total + "," + strMd5;
        }

        setSharedPref("myinfo", "audiomd5s", strAudioMd5Total, "setAudioCachedMd5s");

        Loge("setAudioMd5s", "2 setAudioCachedMd5s set strAudioMd5Total=" + strAudioMd5Total);

        int iAudioCount = addAudioCount();

        Loge("setAudioMd5s", "3 finally setAudioCachedMd5s set strAudioMd5Total=" + strAudioMd5Total);
        Loge("setAudioMd5s", "icount="+iAudioCount);

        return true;
    }

    public static boolean setAudioUsedMd5s(String strMd5, String strFrom) {

        // In TRUEVOICEFREEUSE mode nothing is recorded and the counter is left unchanged.
        if (getTrialMode() == TRUEVOICEFREEUSE) {
            return true;
        }

        Loge("setAudioMd5s", "-----------------> setAudioUsedMd5s strFrom=" + strFrom);

        // 再加保护。
        if (getAudioPlayed().contains(strMd5)) {
            Loge("setAudioMd5s", "无需设置");
            return true;
        }

        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        String strAudioMd5Total = sharedPreferences.getString("usedaudiomd5s", "");

        Loge("setAudioMd5s", "1 setAudioUsedMd5s started strAudioMd5Total=" + strAudioMd5Total);
        if (strAudioMd5Total == null || strAudioMd5Total.equals("")) {
            strAudioMd5Total = strMd5;
        }else{
            strAudioMd5Total = strAudioMd5Total + "," + strMd5;
        }

        setSharedPref("myinfo", "usedaudiomd5s", strAudioMd5Total, "setAudioCachedMd5s");

        Loge("setAudioMd5s", "2 setAudioUsedMd5s set strAudioUsedMd5Total=" + strAudioMd5Total);

        // Shares one counter with setAudioCachedMd5s, so both cached and used audio count toward
        // the maximum.
        int iAudioCount = addAudioCount();

        Loge("setAudioMd5s", "3 finally setAudioUsedMd5s set strAudioUsedMd5Total=" + strAudioMd5Total);
        Loge("setAudioMd5s", "icount="+iAudioCount);

        return true;
    }

    public static String getAudioUsedMd5s() {

        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);

        // Returns the fixed text "creation" while the counter is still unset (-1), not the stored
        // list.
        if (getAudioCount() == -1) {
            return "creation";
        }

        return sharedPreferences.getString("usedaudiomd5s", "");
    }

    public static String getAudioCachedMd5s() {

        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);

        // Same "creation" return as getAudioUsedMd5s while the counter is unset.
        if (getAudioCount() == -1) {
            return "creation";
        }

        return sharedPreferences.getString("audiomd5s", "");
    }

    /**
     * Resends an order saved earlier. It does nothing without a network connection, or when either
     * the order string or the phone is empty.
     */
    public static void SubMitOrderCache() {

        // 先 看 看 网络；
        if (!MyApp.getInstance().checkNetWorkConnected()) {
            return;
        }

        // 提交 上次没有提交的；
        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", 0);
        String strLastStrings = sharedPreferences.getString("orderstring", "");
        String strPhone = sharedPreferences.getString("localphone", "");
        String strDiscountCode = sharedPreferences.getString("discountcode", "");
        String strProductName = sharedPreferences.getString("productname", "");

        if (strLastStrings.equals("") || strPhone.equals("")) {

        }else{// 这里 是 去提交。
            submitOrderVerifyBG(strLastStrings, strPhone, strProductName, strDiscountCode);
        }

    }

    /**
     * Sends the order in the background. The payload includes the URL-encoded order string, the
     * device key from getVeryfyKey and the fixed flag "no". The callback decides whether the saved
     * order string is cleared.
     */
    private static void submitOrderVerifyBG(String strOrderString, String strPhone, String strProductName, String strDiscountCode) {
        Context context = MyApp.getInstance().getApplicationContext();
        String pkgName = MyApp.getInstance().getPackageName();
        String strOMVerify = OtherAppUtil.getVeryfyKey(context);

        String strEncodedOrderString = strOrderString;

        try {
            // If UTF-8 encoding throws, the unencoded order string stays in strEncodedOrderString
            // and is sent as is.
            strEncodedOrderString = URLEncoder.encode(strOrderString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DebugTool.setStartTime("submitOrderVerify");
        new AsyncTaskGetOrderCode(strPhone, strProductName, pkgName, strEncodedOrderString, strOMVerify, "no", strDiscountCode,

                new ServerConnectionReturn() {

                    @Override
                    public void ServerConnectionReturn(
                            IOStatusObject status) {

                        DebugTool.setStartTime("submitOrderVerify returned");

                        int iStatus = status.getStatus();

                        // Status 111 is the branch that parses a server reply; any other status
                        // only re-checks the network connection.
                        if (iStatus == 111) {

                            String strResult = status.getRaw();

                            Log.e("test", strResult);

                            int icode = -1;

                            try {
                                // A reply with no "status" text counts as 200. A JSON parse
                                // failure leaves icode at -1, so nothing is cleared and the order
                                // is resent on the next SubMitOrderCache.
                                if (!strResult.contains("status")) {
                                    icode = 200;
                                }else{
                                    JSONObject jsonObject = new JSONObject(strResult);
                                    icode = jsonObject.getInt("status");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Codes 200, 502, 503 and 504 clear the saved order string to stop
                            // resubmission. Code 501 and any other code keep it.
                            if (icode == 200) {

                                Log.e("getOrderInfo", "getOrderInfo raw="+strResult);

                                setOrderString("");

                            }else if (icode == 501) {

                            }else if (icode == 502) {

                                setOrderString("");

                            }else if (icode == 503) {

                                setOrderString("");

                            }else if (icode == 504) {

                                setOrderString("");

                            }

                        } else {

                            MyApp.getInstance().checkNetWorkConnected();
                        }
                    }

                }).execute();

    }

    public static int getHoursToday() {
        Date date = new Date();
        // Date.getHours gives the hour in the device's local time zone, 0–23.
        return date.getHours();
    }

    /**
     * Read once from the maxaudioplay resource. The value is fetched again only while it is
     * negative, such as when getIntVal yields a negative value.
     */
    private static int maxaudioplay = -1;

    public static int getMaxaudioplay() {

        if (maxaudioplay < 0) {
            Context context = MyApp.getInstance().getApplicationContext();
            String maxaudioplayString = context.getString(R.string.maxaudioplay);
            maxaudioplay = DataLoad.getIntVal(maxaudioplayString);
        }

        return maxaudioplay;
    }

    private static String strMoneyUnit = "";

    /**
     * Computed on first use: the store name "google" in any case gives the USD text resource, any
     * other store the RMB text.
     */
    public static String getMoneyUnit() {

        if (strMoneyUnit.equals("")) {
            Context context = MyApp.getInstance().getApplicationContext();
            String strKey = context.getString(R.string.umengstorename);

            strKey = strKey.toLowerCase();

            if (strKey.equals("google")) {
                strMoneyUnit = context.getString(R.string.txt_moneyunit_usd);
            }else{
                strMoneyUnit = context.getString(R.string.txt_moneyunit_rmb);
            }
        }

        return strMoneyUnit;
    }

    /**
     * A shared mutable list; any caller can add to or clear it.
     */
    public static List<Biz_content> dataSourceProduct = new ArrayList<Biz_content>();

    /**
     * Writes to a file named after the tag plus ".txt" through MyApp.saveLog, rather than to
     * Logcat like the Log.e calls.
     */
    private static void Loge(String strTag, String strMessage) {
        MyApp.saveLog(strMessage, strTag + ".txt");
    }

    static String base64EncodedPublicKey = "";

    public static String getGooglePublicKey() {

        // Loaded once from the googlekey string resource; an empty resource is read again on each
        // call.
        if (base64EncodedPublicKey.equals("")) {
            base64EncodedPublicKey = MyApp.getInstance().getApplicationContext().getString(R.string.googlekey);
        }

        MyApp.saveLog("getGooglePublicKey called base64EncodedPublicKey: " + base64EncodedPublicKey, "googlepayment.txt");

        return base64EncodedPublicKey;
    }

    private static String strAutoPlayAllSpot = "";

    public static String getAutoPlayAllSpot() {

        if (strAutoPlayAllSpot.equals("")) {
            Context context = MyApp.getInstance().getApplicationContext();

            // A null from PreferencesUtils means nothing was stored. It becomes "y" and is saved
            // so later reads find it.
            strAutoPlayAllSpot = PreferencesUtils.getString(context, strAllSpotKey, null);

            if (strAutoPlayAllSpot == null){// 便于 后面设置。
                strAutoPlayAllSpot = "y";
                PreferencesUtils.putString(context, strAllSpotKey, strAutoPlayAllSpot);
            }
        }

        // The cached value is returned without re-reading preferences. setAutoPlayAllSpot keeps
        // the cache and the stored value in step.
        MyApp.saveLog("getAutoPlayAllSpot called strAutoPlayAllSpot: " + strAutoPlayAllSpot, "googlepayment.txt");

        return strAutoPlayAllSpot;
    }

    public static void setAutoPlayAllSpot(String strAutoPlayAllSpotIn) {
        MyApp.saveLog("setAutoPlayAllSpot called strAutoPlayAllSpotIn: " + strAutoPlayAllSpotIn, "LogPTPT.txt");

        Context context = MyApp.getInstance().getApplicationContext();
        // The new value is persisted first and then cached, so the next getAutoPlayAllSpot returns
        // it without reading storage.
        PreferencesUtils.putString(context, strAllSpotKey, strAutoPlayAllSpotIn);

        strAutoPlayAllSpot = strAutoPlayAllSpotIn;
    }

    public static boolean getDialogCheck(String strKey) {
        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", 0);

        // Reads the "ifremind" preferences, separate from "myinfo"; a key never set reads as
        // false.
        return mySharedPreferences.getBoolean(strKey, false);
    }

    public static void setDialogCheck(String strKey, boolean booleanIfReminded) {

        SharedPreferences mySharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", 0);

        SharedPreferences.Editor editorName = mySharedPreferences.edit();
        editorName.putBoolean(strKey, booleanIfReminded);
        editorName.commit();
    }

    /**
     * Flags 0 (MAINPAGEADS) and 2 (SHOWIOSICON) are refused only when the store name is "HUAWEI"
     * in any case. Flag 1 (MENUALLAPPS) is always refused, and any other flag is allowed.
     */
    public static boolean isFeatureAllowed(int iFlag) {

        Context context = MyApp.getInstance().getApplicationContext();
        String strKey = context.getString(R.string.umengstorename);

        switch (iFlag) {
            case 0:
                if (strKey.toUpperCase().equals("HUAWEI")) {
                    return false;
                }
                break;
            case 1:
                return false;
            case 2:
                if (strKey.toUpperCase().equals("HUAWEI")) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Reads languageselect.txt from assets line by line and splits each line on the literal "|||".
     * Only lines with exactly two parts are kept: "en|||English" becomes ["en","English"], while
     * "zh" is dropped. A missing file gives an empty list.
     */
    public static List<String[]> getLanguageList() {
        List<String[]> listLanguages = new ArrayList<String[]>();

        String strFileName = "languageselect.txt";

        if (AssetsUtil.isAssetFileExist(strFileName)) {

            List<String> listString = AssetsUtil.readTxtArray(strFileName);

            for (int i=0; i<listString.size(); i++) {
                String strOne = listString.get(i);
                // String.split drops trailing empty strings, so "en|||" splits into one part and
                // is skipped by the length check.
                String[] strArrayOne = strOne.split("\\|\\|\\|");

                if (strArrayOne != null && strArrayOne.length == 2) {
                    listLanguages.add(strArrayOne);
                }

            }

        }

        return listLanguages;
    }
}
