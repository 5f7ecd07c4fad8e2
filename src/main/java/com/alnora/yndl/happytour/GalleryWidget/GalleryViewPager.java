package com.alnora.yndl.happytour.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnora.yndl.happytour.touch.UrlTouchImageView;

/** ViewPager of the album: while the shown picture is zoomed in, a drag moves the picture instead of the page. */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getAdapter() instanceof BasePagerAdapter) {
            View current = ((BasePagerAdapter) getAdapter()).getCurrentView();
            if (current instanceof UrlTouchImageView
                    && ((UrlTouchImageView) current).getImageView().getScale() > 1.0f) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
