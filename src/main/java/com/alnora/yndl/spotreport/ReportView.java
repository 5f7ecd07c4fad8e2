/*
 * Inflates a layout into a vertical linear layout and turns clicks on its view_hide child into a
 * callback to one optional listener, which receives this ReportView as the view. The listener can
 * be set at any time. Clicks that arrive while no listener is set are dropped.
 */
package com.alnora.yndl.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnora.yndl.R;

public class ReportView extends LinearLayout {

    /**
     * Holds at most one listener; setting it again replaces the old one, and null makes hide
     * clicks do nothing.
     */
    private OnHidePressListener onHidePressListener;

    public void setOnHidePressListener(
            OnHidePressListener onHidePressListener) {
        this.onHidePressListener = onHidePressListener;
    }

    private View view_hide;

    @SuppressLint("NewApi")
    public ReportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReportView(Context context) {
        super(context);
        init();
    }

    private void init(){

        setOrientation(VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // With a null parent, the layout root's layout_ attributes are not applied, and addView
        // then gives it this vertical linear layout's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.forguidtextshowdisplay_sdkmap_new, null);
        addView(view);
        // The inflated layout must contain a view with id view_hide, because the next call uses
        // the result directly.
        view_hide = view.findViewById(R.id.view_hide);

        view_hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onHidePressListener != null){
                    onHidePressListener.onHidePress(ReportView.this);
                }
            }
        });
    }


    /**
     * The view passed is the ReportView itself, so the receiver can hide it without keeping its
     * own reference.
     */
    public interface OnHidePressListener{
        void onHidePress(View view);
    }

}
