/*
 * Inflates the floatwindowsize layout into this LinearLayout and publishes the declared width and
 * height of its big_window_layout through static fields that other code can read.
 */
package com.alnora.yndl.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.yndl.R;

/**
 * 辅助窗口的界面布局
 */
public class FloatWindowRangeSize extends LinearLayout {

    public FloatWindowRangeSize(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatwindowsize, this);
        View view = findViewById(R.id.big_window_layout);
        // These are layout-param values, so they can be the negative MATCH_PARENT or WRAP_CONTENT
        // constants rather than measured pixels.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
    }



    /**
     * The fields stay 0 until the first instance is built, and each new instance overwrites them.
     */
    public static int viewWidth;
    public static int viewHeight;
}
