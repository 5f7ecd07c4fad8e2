/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), written for this project
 * from its callers. The served com.umeng.umsdk:analytics 8.0.0 needs com.umeng.umsdk:common 2.0.0, whose
 * classes fail bytecode verification under Robolectric ("Expecting a stackmap frame"), and the newer
 * common versions lack the members analytics 8.0.0 calls. The activities only report their
 * resume/pause; this stand-in keeps the activity last resumed and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static String resumed;

    public static void onResume(Context context) {
        resumed = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumed)) {
            resumed = null;
        }
    }
}
