package com.alnora.yndl.happytour.GalleryWidget;

import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.R;

/** Base of the picture screens: they slide in from the right and slide out to the right. */
public class BaseImgActivity extends BaseActivity {

    @Override
    protected void exitActivityAnimation() {
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_right_out);
    }
}
