/*
 * A FrameLayout that passes every touch event reaching it to its registered listeners, then
 * continues normal dispatch to its children. Listeners only observe events; they cannot consume
 * them. The list holds each listener at most once.
 */
package com.alnora.yndl.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TouchableWrapper extends FrameLayout {

    private List<OnGoogleMapTouchListener> listenList = new ArrayList<>();

    public synchronized void addListener(OnGoogleMapTouchListener listner) {

        // A listener that is already registered is not added again, so it receives each event only
        // once.
        if (!listenList.contains(listner)) {
            listenList.add(listner);

        }
    }

    public synchronized void removeListener(OnGoogleMapTouchListener listner) {
        if (listenList.contains(listner)) {
            listenList.remove(listner);
        }
    }

    public TouchableWrapper(Context context) { super(context); }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        onDispatchTouchEvent(event);

        return super.dispatchTouchEvent(event);

    }
    public void onDispatchTouchEvent(MotionEvent event) {
        // Listeners are called by index in the order they were registered, and null entries are
        // skipped.
        for (int i=0; i<listenList.size();i++) {
            if(listenList.get(i) != null) {
                listenList.get(i).dispatchTouchEvent(event);

            }
        }

    }
    public interface OnGoogleMapTouchListener {
        void dispatchTouchEvent(MotionEvent ev);
    }


}
