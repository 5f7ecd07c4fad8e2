/*
 * Runs the open and close animations for a row of footer buttons held in a ViewGroup.
 * startEnlargeAnimations makes each child visible and clickable and gives the first three their
 * backgrounds. It then slides them in from sideways offsets while they fade in and, except for the
 * middle one, spin. startShrinkAnimations hides each child and slides it toward offsets derived
 * from a height and the screen density. dip2px converts density-independent pixels to pixels using
 * that same density value.
 */
package com.alnora.yndl.animaltwo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;

public class SpringAnimation {

	/**
	 * Length in milliseconds of every translation and rotation below.
	 */
	public static final int DURATION = 300;// 定义动画效果的时间

	/**
	 * 展开动画
	 * 
	 * @param viewgroup
	 */
	public static void startEnlargeAnimations(final ViewGroup viewgroup,
			int y_height,boolean footopen) {
		System.out.println("1");
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			float x = 0;
			float y = 0;
			// 假设所有的子控件已经全部隐藏
			final View childView = viewgroup.getChildAt(i);

			childView.setVisibility(View.VISIBLE);
			childView.setClickable(true);
			System.out.println("childView:" + childView + "----:"
					+ childView.getWidth());
			// Offsets are one child width: the first child starts one width to the right and the
			// third one width to the left. width*2/2 is integer arithmetic and equals the width.
			// Children past index 2 keep a zero offset and no background.
			if (i == 0) {// 第1个
				 childView.setBackgroundResource(R.drawable.xml_btn_guidfootnote);
				x = childView.getWidth() * 2 / 2;
				y =  0;
			} else if (i == 1) {// 第2个
				childView.setBackgroundResource(R.drawable.xml_btn_guidfootphoto);
				x = 0;
				y =  0;
			}

			else if (i == 2) {// 第3个
				childView.setBackgroundResource(R.drawable.xml_btn_guidfootrecord);
				x = -childView.getWidth() * 2 / 2;
				y =  0 ;
			}
			float ymv =MyApp.getInstance().getResources().getDisplayMetrics().density ;
			  if (i == 1) {
			    
				AnimationSet as = new AnimationSet(true);
				Animation translateAnimation = new TranslateAnimation(x, 0, y,
						0);
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(DURATION);
				// Delays are staggered by index using integer division: with three children,
				// (i*10)/2 gives 0, 5 and 10 ms.
				translateAnimation.setStartOffset((i * 10) // 延迟发生时间
						/ (viewgroup.getChildCount() - 1));

				RotateAnimation ra = new RotateAnimation(0, 0,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				ra.setDuration(DURATION);
				ra.setFillAfter(true);

				translateAnimation.setInterpolator(new DecelerateInterpolator());
				as.addAnimation(new AlphaAnimation(0, 1));
				as.addAnimation(ra);
				as.addAnimation(translateAnimation);
				childView.startAnimation(as);

			  } else {
				AnimationSet as = new AnimationSet(true);
				Animation translateAnimation = new TranslateAnimation(x, 0, y,
						0);
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(DURATION);
				translateAnimation.setStartOffset((i * 10) // 延迟发生时间
						/ (viewgroup.getChildCount() - 1));

				// Children other than index 1 turn two full circles around their centre while
				// sliding. The middle child uses a 0-to-0 rotation, so it only fades and slides.
				RotateAnimation ra = new RotateAnimation(0, 720,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				ra.setDuration(DURATION);
				ra.setFillAfter(true);

				translateAnimation.setInterpolator(new DecelerateInterpolator());
				as.addAnimation(new AlphaAnimation(0, 1));
				as.addAnimation(ra);
				as.addAnimation(translateAnimation);
				childView.startAnimation(as);}
			
		}// end for
	}

	
/**
 * 像素转换
 * @param dpValue
 * @return
 */
  public static float dip2px(float dpValue) {
	// Adding 0.5 makes a later cast to int round to the nearest pixel. For example, 7 dp at
	// density 1.5 gives 10.5 + 0.5 = 11.0, which casts to 11, where plain truncation of 10.5 would
	// give 10.
	final float scale =MyApp.getInstance().getResources().getDisplayMetrics().density ;
     return dpValue * scale + 0.5f;
}
	
	
/**
	 * 缩小动画
	 * 
	 * @param viewgroup
	 */
	public static void startShrinkAnimations(final ViewGroup viewgroup, int y_height) {
		System.out.println("2");
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			float x = 0;
			float y = 0;
			/**
			 * 定义view对象
			 */
			final View childView = viewgroup.getChildAt(i);
			// The child is hidden and made unclickable before its animation starts, so taps stop
			// as soon as the shrink begins.
			childView.setVisibility(View.GONE);
			childView.setClickable(false);

			if (i == 0) {
				x = childView.getWidth() * 2 / 2;
			} else if (i == 1) {
				x = 0;
			}

			else if (i == 2) {
				x = -childView.getWidth() * 2 / 2;
			}

			float scale = MyApp.getInstance().getResources().getDisplayMetrics().density;
			System.out.println("scale:" + scale);

			  // End offset: with y_height 100, child width 60 and density 2, (100-60)*2/2 = 40,
			  // giving 20+40-5 = 55 px. The subtraction is done in integers before scaling by
			  // density.
			  y =  20 +((  y_height - childView.getWidth() ) * scale) /2 - 5  ;
			System.out.println("y_height:" + y_height);

			if (i == 1) {
				AnimationSet as = new AnimationSet(true);
				// Each child moves from 20 px down at its own spot toward (x, y), using the same
				// side offsets as when expanding.
				Animation translateAnimation = new TranslateAnimation(0, x,
						20, y);
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(DURATION);
				translateAnimation.setStartOffset((i * 10) // 延迟发生时间
						/ (viewgroup.getChildCount() - 1));
				RotateAnimation ra = new RotateAnimation(0, 0,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				ra.setDuration(DURATION);
				ra.setFillAfter(true);

				translateAnimation.setInterpolator(new DecelerateInterpolator());
				as.addAnimation(new AlphaAnimation(1, 0));
				as.addAnimation(ra);
				as.addAnimation(translateAnimation);
				childView.startAnimation(translateAnimation);}else {
				AnimationSet as = new AnimationSet(true);
				Animation translateAnimation = new TranslateAnimation(0, x,
						20, y);
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(DURATION);
				translateAnimation.setStartOffset((i * 10) // 延迟发生时间
						/ (viewgroup.getChildCount() - 1));
				RotateAnimation ra = new RotateAnimation(0, 720,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				ra.setDuration(DURATION);
				ra.setFillAfter(true);

				translateAnimation.setInterpolator(new DecelerateInterpolator());
				as.addAnimation(new AlphaAnimation(1, 0));
				as.addAnimation(ra);
				as.addAnimation(translateAnimation);
				childView.startAnimation(translateAnimation);
			}
			
		}// end for
	}

}
