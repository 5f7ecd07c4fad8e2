/*
 * A PopupWindow that remembers an anchor view. setPressView ignores null, so show() does nothing
 * until a real anchor has been set, and then drops the popup below it.
 */
package com.alnora.yndl.map.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {
    private View pressView;

    public void setPressView(View pressView) {
        if (pressView != null) {
            this.pressView = pressView;
        }
    }

    public View getPressView() {
        return pressView;
    }

    public void show() {
        if (pressView != null) {
            showAsDropDown(pressView);
        }
    }
}
