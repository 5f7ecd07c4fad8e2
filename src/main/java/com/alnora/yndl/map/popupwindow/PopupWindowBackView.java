/*
 * Provides a translucent black view that acts as a dimming mask behind popups. It also has a
 * static helper that finds an existing mask among the direct children of a view's root view. Every
 * constructor applies the same colour, whether the view is inflated or created in code.
 */
package com.alnora.yndl.map.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PopupWindowBackView extends View {
    public PopupWindowBackView(Context context) {
        super(context);
        initView();
    }

    /**
     * The four-argument View constructor exists only from API 21, and the annotation silences the
     * lint check for it.
     */
    @SuppressLint("NewApi")
    public PopupWindowBackView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public PopupWindowBackView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PopupWindowBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // An alpha of 170 out of 255 gives black at about two-thirds opacity.
        setBackgroundColor(Color.argb(170, 0, 0, 0));
    }

    //在根布局找到PopupWindow的背景遮罩
    public static PopupWindowBackView getPopupWindowBackView(View root) {
        // Only the root's direct children are searched, and the first mask found is returned; the
        // result is null when the root has none. The cast assumes the root view is a ViewGroup.
        ViewGroup rootView = (ViewGroup) root.getRootView();
        PopupWindowBackView back = null;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            if (v instanceof PopupWindowBackView) {
                back = (PopupWindowBackView) v;
                break;
            }
        }
        return back;
    }
}
