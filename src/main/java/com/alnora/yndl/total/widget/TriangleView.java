/*
 * Draws a filled triangle in the top-left square of its bounds, pointing down while expanded and
 * up otherwise. onLayout derives the square's side and offsets from the laid-out size. onDraw
 * builds the path from those fields and isExpand. setExpand flips the direction and requests a
 * redraw.
 */
package com.alnora.yndl.total.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.alnora.yndl.R;

public class TriangleView extends View {
	
	/**
	 * Set to true in init, so a new view points down until setExpand(false) is called.
	 */
	private boolean isExpand;
	private Paint paint;
	
	private String tag = "tester4";
	
	private int viewHeight = 0, viewWidth = 0;
	private double side = 0, centerLine = 0, marginOffset = 0;

	public TriangleView(Context context) {
		super(context);
		init();
	}
	
	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@SuppressLint("NewApi")
	public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		
		// get the outer and inner view params
		
		viewHeight = bottom - top;
		viewWidth = right - left;
		
		// The triangle spans the shorter dimension and is side/2 tall, centred vertically in the
		// square; e.g. a 40x30 view gives side 30, centerLine 15, marginOffset 7.5.
		side = (viewHeight < viewWidth ? viewHeight : viewWidth) ;
		
		centerLine = side / 2.0;
		marginOffset = (side - centerLine) / 2.0;
		
		invalidate();
	}
	
	
	/******************************************************
	 *  INNER FUNC
	 ******************************************************/
	
	private void init() {
		
		//create paint
		paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.color_editttext_selected));
		isExpand = true;
	}

	public void setExpand(boolean expand) {
		
		this.isExpand = expand;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        
		Path path = new Path();
		
		// With side 30, the expanded points are (0,7.5), (30,7.5) and (15,22.5), giving a downward
		// apex; the collapsed branch mirrors them to (0,22.5), (30,22.5) and (15,7.5).
		if(isExpand) {
			
			path.moveTo(0, (float) marginOffset);
			path.lineTo((float) side, (float) marginOffset);
			path.lineTo((float) side / 2.0f, (float) centerLine + (float) marginOffset);
		} else {
			
			path.moveTo(0, (float) (centerLine + marginOffset));
			path.lineTo((float) side, (float) (centerLine + marginOffset));
			path.lineTo((float) side / 2.0f, (float) marginOffset);
		}
			
		canvas.drawPath(path, paint);
	}
}
