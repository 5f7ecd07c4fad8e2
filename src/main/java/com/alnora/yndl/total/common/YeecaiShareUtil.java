/*
 * Builds the app's invitation text and link and routes them to sharing. The link is a Play store
 * URL when GooglePlayUtil reports a Google build; otherwise it is the txt_other_app_share pattern
 * filled with the tour id, tour type and package name. shareWorldApp and shareMyApp push the built
 * text straight into the system text chooser. shareAll and shareAll_with_code first show a
 * DialogPlus that offers either the OnekeyShare panel or a clipboard copy, and the second can add
 * an activation-code line chosen with a checkbox. Nothing is stored: every value is recomputed per
 * call from the Context and GlobalParam.
 */
package com.alnora.yndl.total.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.alnora.yndl.R;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.happytour.utils.AppInfo;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.widget.DialogPlus;

public class YeecaiShareUtil {
	/**
	 * Takes the id from the concrete tour object according to its type code: 2 is cast to
	 * SceneObject, 0 to CityObject and 1 to CountryObject. A null tourdata shares with id and type
	 * -1, and an unknown code keeps its code but has id -1.
	 */
	public static void shareWorldApp(Context context, ITourData tourdata) {
		int id = -1;
		int type = -1;
		if(tourdata == null) {
			Log.e("mingming", "it is null");
		}else {
			type = tourdata.getTourType();
			if(type == 2) {
				id = ( (SceneObject) tourdata ).getId();
			}else if(type == 0) {
				id = ( (CityObject) tourdata ).getId();
			}else if(type == 1) {
				id = ( (CountryObject) tourdata ).getId();
			}
		}
		shareMyApp(context, id, type);
		
	}
	
	/**
	 * The subject is the app name and the body is the text from getShareOrigin, both sent through
	 * the system chooser.
	 */
	public static void shareMyApp(Context context, int id, int tourtype) {
		String strMessageSubject = getShareAppName(context);
		String strMessage = getShareOrigin(context, id, tourtype);
		SystemShareUtil.shareText(context, strMessage, strMessageSubject);
	}
	
	public static String getShareAppName(Context context) {
		return context.getString(R.string.app_name);
	}
	
	/**
	 * The package name starts as the literal and is replaced by the installed package's name; if
	 * the lookup throws, the literal is used.
	 */
	public static String getShareOrigin(Context context, int id, int tourtype) {
		String strPackageName = "com.alnora.yndl";
		
		try {
			PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			strPackageName = mPackageInfo.packageName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String strTmp = "";
		
		// App type 1 picks the single-text template; any other type picks the general one.
		if(GlobalParam.getCurrentAppType() == 1) {
			strTmp = context.getString(R.string.txt_share_text_single);
		}
		else {
			strTmp = context.getString(R.string.txt_share_text);
		}
		
		String strName = context.getString(R.string.app_name);
		
		String strURL = "";
		
		if(GooglePlayUtil.isGoogleVersion(context)) {
			strURL = GooglePlayUtil.getGoogleApkURL(context, strPackageName);
		}
		else {
			// The pattern receives id, tour type and package name in that order, so its
			// placeholders must follow that order.
			strURL = String.format(context.getString(R.string.txt_other_app_share),
					id, tourtype, strPackageName);
		}
		
		Log.e("GMap", " url " + strURL);
		// The share text template takes the URL first and the app name second.
		String strTextSend = String.format(strTmp, strURL, strName);
		Log.e("GMap", " origin " + strTextSend);
		return strTextSend;
	}
	
	/**
	 * Uses the same URL rule as getShareOrigin but without the surrounding text; callers pair the
	 * two for the dialog description and the panel link.
	 */
	public static String getShareURL(Context context, int id, int tourtype) {
		String strPackageName = "com.alnora.yndl";
		
		try {
			PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			strPackageName = mPackageInfo.packageName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context.getString(R.string.app_name);
		String strURL = "";
		
		if(GooglePlayUtil.isGoogleVersion(context)) {
			strURL = GooglePlayUtil.getGoogleApkURL(context, strPackageName);
		}
		else {
			strURL = String.format(context.getString(R.string.txt_other_app_share),
					id, tourtype, strPackageName);
		}
		return strURL;
	}
	
	/**
	 * strText is both the dialog description and what gets shared or copied, while strURL only
	 * reaches the share panel as its link. strImgPath must not be null, because the positive
	 * button calls equals on it.
	 */
	public static void shareAll(final Context context, final String strAppName,
			final String strText, final String strURL,
			final String strImgPath) {
		DialogPlus progressDialog = new DialogPlus(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitleText(context.getString(R.string.txt_select_mode));
        progressDialog.setDesc(strText);
        progressDialog.setPositiveButtonText(context.getString(R.string.txt_share_snet));
        progressDialog.setNegativeButtonText(context.getString(R.string.txt_copy_url));
        progressDialog.setEditTextStatus(false, "");
        progressDialog.setClose(true);
        progressDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus progressDialog) {
            	AppInfo mAppInfo = new AppInfo(context);
            	String strImage = strImgPath;
            	// An empty image path is replaced by the app icon path from AppInfo.
            	if(strImage.equals("")) {
            		strImage = mAppInfo.getAppIconPath();
            	}
            	SystemShareUtil.showShare(context, strURL, strText, strImage, strAppName);
                progressDialog.dismiss();
            }
            
			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus progressDialog) {
				// The copy button copies the full share text, not just the URL, under the clip
				// label urllink, then confirms with a short toast.
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
				Log.e("shareapp", "share app called shareurl=" + strText);
                ClipData clip = ClipData.newPlainText("urllink", strText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT)
                .show();
				progressDialog.dismiss();
			}

        });
        progressDialog.show();
	}
	
	/**
	 * Works like shareAll, but when activate_code is non-empty a checkbox offering the code is
	 * shown, pre-set from bCodeCheck; activate_code must not be null.
	 */
	public static void shareAll_with_code(final Context context, final String strAppName,
			final String strText, final String strURL,
			final String strImgPath, final String activate_code, boolean bCodeCheck) {
		
		DialogPlus progressDialog = new DialogPlus(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitleText(context.getString(R.string.txt_select_mode));
        progressDialog.setDesc(strText);
        if(!activate_code.equals("")){
	        progressDialog.setCheckText(context.getString(R.string.txt_code_together)+activate_code, false);
	        progressDialog.getCheck().setChecked(bCodeCheck);
        }
        progressDialog.setPositiveButtonText(context.getString(R.string.txt_share_snet));
        progressDialog.setNegativeButtonText(context.getString(R.string.txt_copy_url));
        progressDialog.setEditTextStatus(false, "");
        progressDialog.setClose(true);
        progressDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus progressDialog) {
            	AppInfo mAppInfo = new AppInfo(context);
            	String strImage = strImgPath;
            	if(strImage.equals("")) {
            		strImage = mAppInfo.getAppIconPath();
            	}
            	
            	String strTextSend = strText;
            	Log.e("shareapp", "share app check " + progressDialog.getCheck().isChecked());
            	// When the box is ticked, the shared text becomes only the filled code template
            	// and strText is dropped.
            	if(progressDialog.getCheck().isChecked()) {
            		Log.e("shareapp", "share app inside check");
            		strTextSend = String.format(context.getString(R.string.txt_code_template), activate_code) ;
            	}
            	Log.e("shareapp", "share app strTextSend " + strTextSend);
            	SystemShareUtil.showShare(context, strURL, strTextSend, strImage, strAppName);
                progressDialog.dismiss();
            }
            
			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus progressDialog) {
				String strTextSend = strText;
            	Log.e("shareapp", "share app check " + progressDialog.getCheck().isChecked());
            	if(progressDialog.getCheck().isChecked()) {
            		Log.e("shareapp", "share app inside check");
            		// Copying keeps strText and appends the code line after a CRLF.
            		strTextSend += "\r\n" + String.format(context.getString(R.string.txt_code_template), activate_code);
            	}
            	Log.e("shareapp", "share app strTextSend " + strTextSend);
				
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
				Log.e("shareapp", "share app called shareurl=" + strTextSend);
                ClipData clip = ClipData.newPlainText("urllink", strTextSend);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT)
                .show();
				progressDialog.dismiss();
			}

        });
        progressDialog.show();
	}
}
