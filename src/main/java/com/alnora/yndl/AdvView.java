/*
 * A custom view that draws a white filled arrowhead shape at the centre of a given area, rotated
 * by a settable angle. initMe must run first to scale the shape and build its path, otherwise
 * onDraw draws an empty path; setAngle then only changes the rotation, and both request a redraw.
 */
package com.alnora.yndl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdvView extends View {
    private boolean mAnimate;
    private float mValues = 0f;

    private Paint   mPaint = new Paint();
    private Path mPath = new Path();
    private int iXSize = 3;
    private int iYSize = 150;
    private int iWidth = 300;
    private int iHeight = 300;
    private int iA = 50;
    private int iB = 60;
    private int iC = 20;
    private String TAG = "AdvView";

    public AdvView(Context context) {
        super(context);

        Log.v("myring", "AdvView 1 called ");
    }
    
    public AdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("myring", "AdvView 2 called ");
    }

    /**
     * Builds the shape around the origin, with the tip at (0,-iA), the notch at (0,iA) and the
     * side corners at (±iC,iB).
     */
    private void makePath()
    {
        mPath.moveTo(0,-iA);
        mPath.lineTo(-iC,iB);
        mPath.lineTo(0,iA);
        mPath.lineTo(iC,iB);
        mPath.close();
    }

    /**
     * Scales against a 250-pixel reference width, so a width of 500 gives fPct 2 and iA 100, iB
     * 120, iC 40.
     */
    public void initMe(int iWidth, int iHeight) {
        float fPct = iWidth / (float)250;
        iA = (int)((float)50 * fPct);
        iB = (int)((float)60 * fPct);
        iC = (int)((float)20 * fPct);

        this.iWidth = iWidth;
        this.iHeight = iHeight;

        makePath();

        invalidate();
    }
    
    /**
     * The angle is in degrees, clockwise, about the view centre.
     */
    public void setAngle(float fAngle) {
    	this.mValues = fAngle;
    	
    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mPaint;
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        int w = this.iWidth;
        int h = this.iHeight;
        int cx = w / 2;
        int cy = h / 2;

        // Translating before rotating makes the shape pivot about its centre rather than the
        // canvas corner.
        canvas.translate(cx, cy);
        canvas.rotate(mValues);

        canvas.drawPath(mPath, mPaint);

    }
}
