package com.alnora.yndl.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;

/**
 * 拍照界面的按钮，手机转向时随之旋转
 */
public class CaptureButton extends ImageButton {

	public CaptureButton(Context context) {
		super(context);
	}

	public CaptureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptureButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 从上一次的手机方向转到新的方向（按钮反向转，保持正立）
	 */
	public void rotate(int angle, int lastAngle) {
		RotateAnimation animation = new RotateAnimation(-lastAngle, -angle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		startAnimation(animation);
	}
}
