/*
 * A vertical container that switches between a compact play view and a full report view, building
 * both children in code so that instances made from XML or from code come out the same. The play
 * view starts hidden, so the report view shows first. Each child's listener makes the other child
 * visible and hides the view passed to the callback. State lives only in the visibility of the two
 * children.
 */
package com.alnora.yndl.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ReportControl extends LinearLayout {

    private PlayView playView;
    private ReportView reportView;

    @SuppressLint("NewApi")
    public ReportControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ReportControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ReportControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReportControl(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor ends here after the superclass has set up the layout, so the children are
     * added exactly once per instance.
     */
    private void init(){

        setOrientation(VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        playView = new PlayView(getContext());
        // A fixed size of 144 by 48 dp is converted to pixels so it keeps the same physical size
        // on any screen, e.g. density 2.0 gives 288 by 96 px.
        ViewGroup.LayoutParams playViewLayoutParams = new ViewGroup.LayoutParams(dp2Px(getContext(), 144), dp2Px(getContext(), 48));
        playView.setLayoutParams(playViewLayoutParams);
        addView(playView);
        playView.setVisibility(GONE);

        reportView = new ReportView(getContext());
        LinearLayout.LayoutParams reportViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reportView.setLayoutParams(reportViewLayoutParams);
        addView(reportView);

        // Pressing the collapsed play view shows the report view again
        playView.setOnPressListener(new PlayView.OnPressListener() {
            // Stop presses do nothing here; only the progress press switches the views.
            @Override
            public void onStopPress() {
            }

            @Override
            public void onProgressPress(View view) {
                reportView.setVisibility(VISIBLE);
                view.setVisibility(GONE);
            }
        });

        // Hiding the report view brings back the play view
        reportView.setOnHidePressListener(new ReportView.OnHidePressListener() {
            @Override
            public void onHidePress(View view) {
                playView.setVisibility(VISIBLE);
                view.setVisibility(GONE);
            }
        });
    }


    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g. 1 dp
     * at density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px rather than 1.
     */
    private int dp2Px(Context mContext, float dp){
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
