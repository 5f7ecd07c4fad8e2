package com.alnora.yndl.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * StrokeTextView：带外发光描边的文本
 */
public class StrokeTextView extends TextView {
    private int strokeColor;      //外发光颜色
    private int strokeWidth;      //外发光宽度
    private TextView borderText = null;

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        borderText = new TextView(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setStrokeColor(int strokeColor) {
        if (this.strokeColor != strokeColor) {
            this.strokeColor = strokeColor;
            borderText.setTextColor(this.strokeColor);
            invalidate();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            borderText.getPaint().setStrokeWidth(this.strokeWidth);
            invalidate();
        }
    }

    public void init() {
        //指定画笔外发光、颜色等信息
        strokeWidth = 1;
        strokeColor = Color.WHITE;
        TextPaint paint = borderText.getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(strokeColor);
        borderText.setGravity(getGravity());
    }


    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final CharSequence txt = borderText.getText();
        if (txt == null || !txt.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    //外发光效果实现
    @Override
    protected void onDraw(final Canvas canvas) {
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
