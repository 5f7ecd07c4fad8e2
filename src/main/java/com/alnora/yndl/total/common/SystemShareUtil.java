/*
 * Launches share flows for text and files. Two methods hand an ACTION_SEND intent to the system
 * chooser. Two overloads configure a ShareSDK OnekeyShare panel that reuses one URL as title link,
 * page URL, comment and site link. Every launch is fire-and-forget: nothing is returned and no
 * state is kept between calls.
 */
package com.alnora.yndl.total.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnora.yndl.R;

import java.io.File;

public class SystemShareUtil {
	
	/**
	 * The chooser is titled with strSubject, which is also sent as EXTRA_TITLE beside the text.
	 */
	public static void shareText(Context context, String strContent, String strSubject) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String strTitle = strSubject;
		String strSend =strContent ;
		shareIntent.putExtra(Intent.EXTRA_TEXT, strSend);
		shareIntent.putExtra(Intent.EXTRA_TITLE , strTitle);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, strTitle));		
	}
	
	public static void shareMsg(Context context, String title,
			String msgTitle, String filePath) {
		String strTitle = context.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path keeps the intent as plain text; a path that is not an existing
		// regular file leaves the type unset and attaches nothing.
		if (filePath == null || filePath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(filePath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msgTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, strTitle));
	}
	
	/**
	 * An empty strTitle falls back to the share_app string, and the URL doubles as the body text
	 * here, unlike the overload below.
	 */
	public static void showShare(Context context, String strURLTmp, String strImageTmp, String strTitle) {
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize();
		 
		 oks.setTitle(strTitle.length() < 1 ? context.getString(R.string.share_app) : strTitle);
		 oks.setTitleUrl(strURLTmp);
		 oks.setText(strURLTmp);
		 oks.setImagePath(strImageTmp);
		 oks.setUrl(strURLTmp);
		 oks.setComment(strURLTmp);
		 oks.setSite(context.getString(R.string.app_name));
		 oks.setSiteUrl(strURLTmp);
		 
		// 启动分享GUI
		 oks.show(context);
	}
	
	/**
	 * Same panel as above, but the body is strTextTmp instead of the URL.
	 */
	public static void showShare(Context context, String strURLTmp, String strTextTmp, String strImageTmp, String strTitle) {
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize();
		 
		 oks.setTitle(strTitle.length() < 1 ? context.getString(R.string.share_app) : strTitle);
		 oks.setTitleUrl(strURLTmp);
		 Log.e("shareapp", "------  share app  showShare strTextSend " + strTextTmp);
		 oks.setText(strTextTmp);
		 oks.setImagePath(strImageTmp);
		 oks.setUrl(strURLTmp);
		 oks.setComment(strURLTmp);
		 oks.setSite(context.getString(R.string.app_name));
		 oks.setSiteUrl(strURLTmp);
		 
		// 启动分享GUI
		 oks.show(context);
	}
}
