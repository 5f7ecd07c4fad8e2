package com.alnora.yndl.bcui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.guidedevice.ConfigReader;

/**
 * Landscape, full-screen form of BcImageActivity. After the base setup it hides the toolbar, its
 * arrow and the arrow layout, shows ll_back instead, and adds an extra image to popview_more.
 */
public class BcImageActivityLandscape extends BcImageActivity {

    public BcImageActivityLandscape() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen flag is set before super.onCreate
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        toolbar.getArrow_view().setVisibility(View.GONE);
        ll_arrow.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        ll_back.setVisibility(View.VISIBLE);

        // 处理配置内容的显示
        ConfigReader.isShowMapBtnSetting();
        popview_more.addImageView(R.drawable.guide_set);
    }

    /**
     * Overridden with an empty body, so calls to showDialogPlus do nothing in this screen.
     */
    @Override
    public void showDialogPlus() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records this class as the last entered screen in the application singleton.
        MyApp.getInstance().setLastEnterClass(BcImageActivityLandscape.class);
    }


}
