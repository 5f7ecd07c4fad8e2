package com.alnora.yndl.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 触摸对焦时显示的对焦框：对焦中白色，成功绿色，失败红色，clear 后不显示
 */
public class FocusRectangle extends View {
	private static final int STATE_NONE = 0;
	private static final int STATE_START = 1;
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAIL = 3;

	private int state = STATE_NONE;
	private Paint paint = new Paint();

	public FocusRectangle(Context context) {
		super(context);
		init();
	}

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	public void showStart() {
		setState(STATE_START);
	}

	public void showSuccess() {
		setState(STATE_SUCCESS);
	}

	public void showFail() {
		setState(STATE_FAIL);
	}

	public void clear() {
		setState(STATE_NONE);
	}

	private void setState(int newState) {
		state = newState;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state == STATE_NONE) {
			return;
		}
		if (state == STATE_SUCCESS) {
			paint.setColor(Color.GREEN);
		} else if (state == STATE_FAIL) {
			paint.setColor(Color.RED);
		} else {
			paint.setColor(Color.WHITE);
		}
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
