/*
 * Shows two overlaid images that run their own looping-style animations together as a loading
 * indicator. Both constructors inflate the same layout, find the small and large images and load
 * one animation for each. init assigns the drawables, startAnim starts both animations at once,
 * and stopAnim clears both. The animations are loaded once per view and reused on every start.
 */
package com.alnora.yndl.animal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.yndl.R;

public class LoadAnimationView extends RelativeLayout {
    private ImageView ivLoadingSmall;
    private ImageView ivLoadingBig;
    private Animation animSmall;
    private Animation animBig;

    /**
     * The constructor bodies are identical; the two forms exist so the view can be built from code
     * or inflated from XML.
     */
    public LoadAnimationView(Context context) {
        super(context);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.load_animation_view, this,true);
        ivLoadingSmall = (ImageView) findViewById(R.id.ivLoadingSmall);
        ivLoadingBig = (ImageView) findViewById(R.id.ivLoadingBig);
        animSmall = AnimationUtils.loadAnimation(context, R.anim.loading_animator_small);
        animBig = AnimationUtils.loadAnimation(context, R.anim.loading_animator_big);
    }

    public LoadAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.load_animation_view, this,true);
        ivLoadingSmall = (ImageView) findViewById(R.id.ivLoadingSmall);
        ivLoadingBig = (ImageView) findViewById(R.id.ivLoadingBig);
        animSmall = AnimationUtils.loadAnimation(context, R.anim.loading_animator_small);
        animBig = AnimationUtils.loadAnimation(context, R.anim.loading_animator_big);
    }

    /**
     * Sets the small and large drawables on their image views; it is separate from construction.
     */
    public void init() {
        ivLoadingSmall.setImageResource(R.drawable.loading_animation_small);
        ivLoadingBig.setImageResource(R.drawable.loading_animation_big);
    }

    public void startAnim() {
        ivLoadingSmall.startAnimation(animSmall);
        ivLoadingBig.startAnimation(animBig);
    }
    /**
     * clearAnimation removes each running animation, so the images keep their drawables but stop
     * moving.
     */
    public void stopAnim() {
        ivLoadingSmall.clearAnimation();
        ivLoadingBig.clearAnimation();
    }
}
