package com.alnora.yndl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnora.yndl.guidedevice.ApplyConfigClass;

/**
 * 重启（restartApp）及定制导览模式（startSpActivity）的入口：进入上次使用的主界面
 */
public class ModeSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.saveLogAbsolute("ModeSelectActivity onCreate", "ModeSelectActivity.log");
        gotoMainActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gotoMainActivity();
    }

    private void gotoMainActivity() {
        Class<?> mainClass = ApplyConfigClass.getTrueClassWithConfig(MyApp.getInstance().getLastEnterClass());
        Intent intent = new Intent(this, mainClass);
        startActivity(intent);
        finish();
    }
}
