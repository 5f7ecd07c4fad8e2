package com.alnora.yndl.newmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形播放按钮(iOS 风格)：
 * 状态 0 加载中(转圈)，1 停止(播放三角)，2 播放中(外圈显示进度，中间停止方块)
 */
public class IOSProgressView extends View {
	public static final int STATUS_LOADING = 0;
	public static final int STATUS_STOP = 1;
	public static final int STATUS_PLAYING = 2;

	private static final long SPIN_FRAME_MS = 30;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path path = new Path();

	private int status = STATUS_STOP;
	private float progress = 0;
	private int max = 100;
	private float spinAngle = 0;

	public IOSProgressView(Context context) {
		super(context);
		init();
	}

	public IOSProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IOSProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2 * density);
		ringPaint.setColor(0x99FFFFFF);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(2 * density);
		progressPaint.setColor(Color.WHITE);
		iconPaint.setStyle(Paint.Style.FILL);
		iconPaint.setColor(Color.WHITE);
	}

	public void setProgress(float progress, int max) {
		this.max = max > 0 ? max : 100;
		if (progress < 0) {
			progress = 0;
		} else if (progress > this.max) {
			progress = this.max;
		}
		this.progress = progress;
		invalidate();
	}

	public void setStatus(int status) {
		this.status = status;
		if (status != STATUS_PLAYING) {
			progress = 0;
		}
		invalidate();
	}

	public int getStatus() {
		return status;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		float radius = size / 2 - ringPaint.getStrokeWidth();
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, ringPaint);
		if (status == STATUS_LOADING) {
			canvas.drawArc(oval, spinAngle, 90, false, progressPaint);
			spinAngle = (spinAngle + 12) % 360;
			postInvalidateDelayed(SPIN_FRAME_MS);
		} else if (status == STATUS_PLAYING) {
			canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
			float half = radius / 3;
			canvas.drawRect(cx - half, cy - half, cx + half, cy + half, iconPaint);
		} else {
			float side = radius * 0.9f;
			path.reset();
			path.moveTo(cx - side / 3, cy - side / 2);
			path.lineTo(cx - side / 3, cy + side / 2);
			path.lineTo(cx + side / 2, cy);
			path.close();
			canvas.drawPath(path, iconPaint);
		}
	}
}
