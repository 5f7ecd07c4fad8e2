/*
 * Draws a white needle over an optional background bitmap stretched to the view. The needle turns
 * about a pivot at the bottom centre, and its length shrinks to 70 px on views 240 px wide or
 * narrower.
 */
package com.alnora.yndl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

class AdvViewRecord extends View {
    private boolean mAnimate;
    private float mValues = 0f;

    private Bitmap bk;
    private Paint   mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * Half-width and length in pixels of the needle rectangle; iYSize becomes 70 on narrow views.
     */
    private int iXSize = 1;
    private int iYSize = 150;
    private String TAG = "AdvViewRecord";
    private boolean bFirst = true;

    public AdvViewRecord(Context context) {
        super(context);
        Log.v("myring", "AdvView 1 called ");

        makePath();
    }

    /**
     * Appends a rectangle 2*iXSize wide from the origin to y = iYSize, so the pivot sits at one
     * end. It also resets the angle to -90. mPath must be reset before a rebuild, or the new
     * rectangle is added to the old one.
     */
    private void makePath()
    {
        mPath.moveTo(-iXSize, 0);
        mPath.lineTo(iXSize, 0);
        mPath.lineTo(iXSize, iYSize);
        mPath.lineTo(-iXSize, iYSize);
        mPath.lineTo(-iXSize,0);
        mPath.close();

        setAngle(-90);
    }

    /**
     * Stores 180 plus the angle because the needle is drawn along +y (downward). setAngle(0)
     * rotates it 180 degrees to point straight up; -90 rotates it 90 degrees clockwise to point
     * left.
     */
    public void setAngle(float fAngle) {
        mValues = 180 + fAngle;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mPaint;
        Log.v("myring", "onDraw fAngle = " + mValues);

        if (bk != null) {
            canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight()), new RectF(0, 0, getWidth(), getHeight()), paint);
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        int w = this.getWidth();
        int h = this.getHeight();
        int cx = w / 2;
        // Pivot is centred horizontally, 10 px above the bottom edge.
        int cy = h - 10;

        // Runs once, on the first draw, because the width is known only after layout.
        if (bFirst) {
            bFirst = false;
            if (this.getWidth() <= 240) {    //小屏幕（宽度不超过240）
                Log.i(TAG, "small screen! " + this.getHeight());
                //指针长度由150缩短为70
                iYSize = 70;
                //重建路径
                mPath.reset();
                makePath();
            }
        }

        // Translating before rotating makes the needle turn about the pivot, not the view's
        // corner.
        canvas.translate(cx, cy);
        canvas.rotate(mValues);

        canvas.drawPath(mPath, mPaint);
        canvas.drawCircle(0, 0, 5, mPaint);
    }
}
