package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.content.Intent;

import com.alnora.yndl.total.user.UserFeedbackActivity;

/**
 * 打开用户反馈界面
 */
public class feedBackUtil {

	public static void gotoFeedback(Context context) {
		Intent intent = new Intent(context, UserFeedbackActivity.class);
		context.startActivity(intent);
	}
}
