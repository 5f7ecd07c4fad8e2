// Stand-in for the Gaode (AMap) SDK class MapView, written for this project from its callers
// (not Gaode's code). A FrameLayout that owns one AMap; the open info window is shown as its child.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setContext(context);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** The stand-in keeps nothing across instances, so there is no state to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onViewAttached();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.performTouch(event);
        return true;
    }
}
