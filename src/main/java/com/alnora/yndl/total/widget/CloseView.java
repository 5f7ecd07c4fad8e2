package com.alnora.yndl.total.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round "clear / close" button: a filled circle with an X drawn over it.
 */
public class CloseView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int x_color = Color.WHITE;
	private int backgroud_color = Color.GRAY;

	public CloseView(Context context) {
		super(context);
	}

	public CloseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setX_color(int color) {
		this.x_color = color;
		invalidate();
	}

	public void setBackgroud_color(int color) {
		this.backgroud_color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroud_color);
		canvas.drawCircle(cx, cy, radius, paint);

		// the X takes the middle half of the circle
		float half = radius * 0.4f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2f, radius / 6f));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(x_color);
		canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
		canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
	}
}
