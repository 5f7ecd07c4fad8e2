package com.alnora.yndl;

import android.os.Bundle;

/**
 * 设置界面（主界面菜单“设置”、AudioTourTestActivityNew 的“设置”）：即 GuideSettingActivity 的设置界面，
 * 另外保存语音包下载的状态和默认的提醒范围
 */
public class AudioTourSetActivity extends GuideSettingActivity {

    /** 是否已经下载了真人语音包 */
    public static boolean hasDownTm = false;
    /** 是否正在选择下载语音包 */
    public static boolean CHOSSEDOWN = false;
    /** 提醒范围刻度数及每刻度的米数，默认提醒范围为其一半 */
    public static int iTickCount = 10;
    public static int iTickValue = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("title") != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(bundle.getString("title"));
        }
    }
}
