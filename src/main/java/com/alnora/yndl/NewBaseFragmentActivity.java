/*
 * Base activity that sets up shared state when it is created. It starts the iFlytek speech service
 * with the app id from DefinitionAdv, stores the package name as the root, and caches the screen
 * size in DefinitionAdv if none is stored yet. The back key finishes the activity and then calls
 * an exit-animation hook, which does nothing here unless a subclass overrides it.
 */
package com.alnora.yndl;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.iflytek.cloud.SpeechUtility;

public class NewBaseFragmentActivity extends AppCompatActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 初始化語音服務
        if (SpeechUtility.getUtility() == null) {
        	SpeechUtility.createUtility(NewBaseFragmentActivity.this,
    			"appid="+DefinitionAdv.XunFeiAppId+",force_login=true");
        }

        DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());
        //檢查螢幕寬高
        int widthPixels = DefinitionAdv.getScreenWidth();
        // A stored width below 1 means no size is cached yet, so the display metrics are read once
        // and saved.
        if(widthPixels < 1)
        {
            Display localDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            localDisplay.getMetrics(metrics);
            //螢幕寬度
            widthPixels = metrics.widthPixels;
            //螢幕高度
            int heightPixels = metrics.heightPixels;
            DefinitionAdv.setScreen(widthPixels, heightPixels);
        }

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        
        return false;
    }
    
    /*
    * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            exitActivityAnimation();
        }
        // Back still reaches super.onKeyDown after finish, so the default key handling also runs.
        return super.onKeyDown(keyCode, event);
    }
    
    protected void startActivityAnimation()
    {
    }
    
    protected void exitActivityAnimation()
    {
    }
}
