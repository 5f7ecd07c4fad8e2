/*
 * An ImageView that draws normally but catches and logs any exception thrown while drawing.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{
	private String TAG = "MyImageView";
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
			// Any Exception from the base draw stops here instead of propagating; the logged
			// message names only one possible cause.
			try {
				super.onDraw(canvas);
			} catch (Exception e) {
				GenUtil.print(TAG, "trying to use a recycled bitmap");
			}
	}


}
