/*
 * Replaces the normal Toolbar content with a horizontal row: a clickable centre area holding a
 * title TextView and an arrow, plus a square right slot the size of the action bar. Tapping the
 * centre area notifies the registered listener. The arrow rotates between 0 and 180 degrees, and
 * arrow_up is updated only when each rotation finishes. Title setters write to the custom
 * TextView, subtitle setters are ignored, and the right button image is created on first use.
 */
package com.alnora.yndl.bcui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DensityUtil;

public class CenterToolbar extends Toolbar {

    /**
     * Arrow width and height in dp; it is also used to compute the rotation pivot, so the arrow
     * turns around its own centre.
     */
    private static final int arrow_up_width_and_height_dp = 24;
    private TextView textView;
    private View arrow_view;
    /**
     * True once an upward rotation has finished; during the 150 ms animation it still holds the
     * previous direction.
     */
    private boolean arrow_up;
    private LinearLayout center_linear_layout;
    private LinearLayout right_view;
    private OnCenterToolbarPressListener listener;
    private ImageView right_view_image;

    public interface OnCenterToolbarPressListener{
        void onCenterToolbarPress(CenterToolbar toolbar);
    }

    public void setOnCenterToolbarPressListener(OnCenterToolbarPressListener listener){
        this.listener = listener;
    }

    public CenterToolbar(Context context) {
        super(context);
        commonInit();
    }

    public CenterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CenterToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit(){
        LinearLayout linearLayout = new LinearLayout(getContext());
        Toolbar.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        center_linear_layout = new LinearLayout(getContext());
        center_linear_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onCenterToolbarPress(CenterToolbar.this);
                }
            }
        });
        center_linear_layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams center_linear_layout_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT width and the only weight, LinearLayout gives this area the row width
        // minus the right slot, e.g. 1080 − 168 = 912 px.
        center_linear_layout_params.weight = 1;
        center_linear_layout.setLayoutParams(center_linear_layout_params);
        linearLayout.addView(center_linear_layout);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        textView.setTextSize(18);
        textView.setTextColor(ContextCompat.getColor(getContext() , R.color.color_orange));
        center_linear_layout.addView(textView);

        TypedValue typedValue = new TypedValue();
        // The actionBarSize attribute must resolve to a dimension resource, because resourceId is
        // passed to getDimension and reused below as a style to read the background from.
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        int actionBarSize = (int) getResources().getDimension(typedValue.resourceId);

        arrow_view = new View(getContext());
        arrow_view.setBackgroundResource(R.drawable.ic_action_toobar_arrow);
        LinearLayout.LayoutParams arrow_view_params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext() , arrow_up_width_and_height_dp) , DensityUtil.dip2px(getContext() , arrow_up_width_and_height_dp));
        arrow_view.setLayoutParams(arrow_view_params);
        center_linear_layout.addView(arrow_view);

        right_view = new LinearLayout(getContext());
        LinearLayout.LayoutParams right_viewParams = new LinearLayout.LayoutParams(actionBarSize , actionBarSize);
        right_view.setLayoutParams(right_viewParams);
        right_view.setGravity(Gravity.CENTER);

        int[] attrs = new int[]{
                android.R.attr.selectableItemBackground
        };
        // selectableItemBackground gives the right slot the theme's pressed feedback.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId , attrs);
        right_view.setBackgroundDrawable(typedArray.getDrawable(0));

        linearLayout.addView(right_view);
    }

    public View getArrow_view() {
        return arrow_view;
    }

    public View getRight_view() {
        return right_view;
    }

    /**
     * Flips the arrow based on the state recorded by the last completed rotation.
     */
    public void rotate_arrow(){
        if (isArrowUp()){
            startAnimation(false);
        }else{
            startAnimation(true);
        }
    }

    public boolean isArrowUp(){
        return arrow_up;
    }

    /**
     * up rotates 0 → 180, otherwise 180 → 0. setFillAfter keeps the end angle after the animation
     * stops. The pivot is half the arrow size, e.g. 24 dp at density 3 gives 72 px and a pivot of
     * 36.
     */
    public void startAnimation(final boolean up) {
        float start;
        float end;
        if (up){
            start = 0;
            end = 180;
        }else{
            start = 180;
            end = 0;
        }

        float center = DensityUtil.dip2px(getContext() , arrow_up_width_and_height_dp)/2;
        RotateAnimation anim = new RotateAnimation(start, end, center, center);
        anim.setDuration(150);
        anim.setFillAfter(true);
        // 设置一个动画监听器
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrow_up = up;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrow_view.startAnimation(anim);
    }

    /**
     * Both setTitle overloads send the title to the centred TextView instead of the base Toolbar
     * title.
     */
    @Override
    public void setTitle(int resId) {
        textView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        textView.setText(title);
    }

    @Override
    public void setTitleTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * The subtitle setters are empty, so subtitles never appear in this toolbar.
     */
    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {

    }

    @Override
    public void setSubtitleTextColor(int color) {

    }

    /**
     * The ImageView is created and added on the first call only; later calls just swap the
     * drawable.
     */
    public void setRightButton(Drawable drawable){
        if (right_view_image == null){
            right_view_image = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
            right_view_image.setLayoutParams(params);
            right_view.addView(right_view_image);
        }
        right_view_image.setImageDrawable(drawable);
    }

    /**
     * A null listener is ignored, so the listener set earlier stays in place.
     */
    public void setRightButtonListener(OnClickListener listener){
        if (listener != null){
            right_view.setOnClickListener(listener);
        }
    }
}
