/*
 * Draws a pill-shaped playback control: a white rounded box with a grey border, a blue stop button
 * at the left, a blue bar after it that grows with progress, and the current spot name. onDraw
 * paints background, progress, button and text in that order, so each layer covers the one before.
 * drawButton recomputes buttonWidth on each draw, and the other layers and the touch check read
 * it, so they use the most recent value (0 before the first draw). A press left of buttonWidth
 * calls the stop callback; any other press calls the progress callback.
 */
package com.alnora.yndl.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.yndl.happytour.utils.DensityUtil;

public class PlayView extends View{
	
	private Paint paint;
	
	private Paint bgPaint;
	private Paint bgStrokePaint;
	private Paint buttonPaint;
	private Paint buttonUpPaint;
	private Paint textPaint;
	
	private OnPressListener mListener;
	
	/**
	 * Fraction of playback done, set by isPlay; it is 0 until then, so no bar shows.
	 */
	private float percent;
	
	private String nowSpotName="";
	private int textSize=14;
	
	private int buttonWidth;
	private int strokeWidth=2;
	
	public PlayView(Context context) {
		super(context);
		init();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@SuppressLint("NewApi")
	public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Null is ignored, so a listener once set cannot be cleared through this method.
	 */
	public void setOnPressListener(OnPressListener listener) {
		if (listener != null) {
			mListener = listener;
		}
	}
	
	private void init(){
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#2c92e0"));
		
		bgPaint=new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.parseColor("#ffffff"));
		
		bgStrokePaint=new Paint();
		bgStrokePaint.setAntiAlias(true);
		bgStrokePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), strokeWidth/2));
		bgStrokePaint.setStyle(Paint.Style.STROKE);
		bgStrokePaint.setColor(Color.parseColor("#c8c8c8"));
		
		
		
		buttonPaint=new Paint();
		buttonPaint.setAntiAlias(true);
		buttonPaint.setColor(Color.parseColor("#249cd5"));
		
		buttonUpPaint=new Paint();
		buttonUpPaint.setAntiAlias(true);
		buttonUpPaint.setColor(Color.parseColor("#ffffff"));
		
		
		textPaint=new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DensityUtil.sp2px(getContext(), textSize));
		textPaint.setColor(Color.parseColor("#000000"));
		textPaint.setTextAlign(Paint.Align.LEFT);
		invalidate();
	
	}

	public void setNowSpotName(String string) {
		
		this.nowSpotName = string;
		Log.e("test_name", string);
		
		// Reserves one text-size width per character plus the button and an 8 dp pad. For example,
		// a 60 px button, a 5-character name at 28 px per character and 16 px of pad give 60 + 140
		// + 16 = 216 px.
		int w=buttonWidth+DensityUtil.sp2px(getContext(), textSize)*nowSpotName.length()+DensityUtil.dip2px(getContext(), (strokeWidth*4));
		
		ViewGroup.LayoutParams lp=getLayoutParams();
		lp.width=w;
		setLayoutParams(lp);
		invalidate();
	}

	public void isPlay(int i, int length) {
		Log.e("isPlay", i+","+length);
		// For i = 30 and length = 120 this gives 0.25; the float cast keeps the division from
		// truncating to 0.
		percent=i/(float)length;
		Log.e("percent", percent+"");
		
		invalidate();
	}

	/**
	 * 画播放进度
	 */
	private void drawSchedule(Canvas canvas) {
		int mWidth=getMeasuredWidth()-DensityUtil.dip2px(getContext(), strokeWidth)-buttonWidth;
		int mheight=getMeasuredHeight()-DensityUtil.dip2px(getContext(), strokeWidth);
		// The bar starts at the button's right edge and covers that fraction of the remaining
		// width. For a 300 px view, a 4 px stroke, a 96 px button and percent 0.5, mWidth is 200
		// and the right edge is 196.
		RectF rectf =new RectF(buttonWidth, DensityUtil.dip2px(getContext(), strokeWidth), buttonWidth+(int)(mWidth*percent), mheight);
		canvas.drawRoundRect(rectf, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), paint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBg(canvas);
		drawSchedule(canvas);
		drawButton(canvas);
		drawText(canvas);
	}
	
	private void drawButton(Canvas canvas) {
		// With s the stroke in pixels and h the height, this rounded rect spans s to 4s across and
		// s to h - s down. The plain rect below squares off its right side out to h - 1.5s.
		RectF rectf1 =new RectF(DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth),
				DensityUtil.dip2px(getContext(), strokeWidth)*3+DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth)+getMeasuredHeight()-DensityUtil.dip2px(getContext(), strokeWidth)*2);
		canvas.drawRoundRect(rectf1, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), buttonPaint);
		
		canvas.drawRect(DensityUtil.dip2px(getContext(), strokeWidth)*2+DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth),
				getMeasuredHeight()-DensityUtil.dip2px(getContext(), strokeWidth)*2+DensityUtil.dip2px(getContext(), strokeWidth)/2, DensityUtil.dip2px(getContext(), strokeWidth)+getMeasuredHeight()-DensityUtil.dip2px(getContext(), strokeWidth)*2, buttonPaint);
		
		// Equals h - s, the button's right edge, which later layers and the touch check read.
		buttonWidth=DensityUtil.dip2px(getContext(), strokeWidth)+getMeasuredHeight()-DensityUtil.dip2px(getContext(), strokeWidth)*2;
		// Splits the inner height into sixths and draws the white stop square over the middle two.
		// For h = 100 and s = 4, oneSix is 15 and the square runs from 34 to 64.
		int oneSix=(getMeasuredHeight()-DensityUtil.dip2px(getContext(), strokeWidth)*2)/6;
		rectf1 =new RectF(DensityUtil.dip2px(getContext(), strokeWidth)+oneSix*2, DensityUtil.dip2px(getContext(), strokeWidth)+oneSix*2,
				DensityUtil.dip2px(getContext(), strokeWidth)+oneSix*4, DensityUtil.dip2px(getContext(), strokeWidth)+oneSix*4);
		canvas.drawRect(rectf1.left, rectf1.top, rectf1.right, rectf1.bottom, buttonUpPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("test", "按下");
			checkWhoTouch(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			Log.e("test", "取消");
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Returning true for every action keeps the gesture's later events coming to this view.
		return true;
	}
	/**
	 * 确认触控范围
	 */
	private void checkWhoTouch(float x, float y) {
		if(mListener!=null){
			if(x<=buttonWidth&&y<=getMeasuredHeight()){
				Log.e("test", "按钮点击");
				mListener.onStopPress();
			}else{
				Log.e("test", "其他地方点击");
				mListener.onProgressPress(this);
			}
		}
	}

	public interface OnPressListener {
		void onProgressPress(View view);

		void onStopPress();
	}

	/**
	 * 画背景
	 */
	private void drawBg(Canvas canvas) {
		
		int  w=DensityUtil.sp2px(getContext(), textSize)*nowSpotName.length();
		Log.e("test", "textLength"+w);
		w=buttonWidth+w+DensityUtil.dip2px(getContext(), strokeWidth*4);
		// Widens the layout when the name needs more room than measured, then redraws. The new
		// width applies from the next layout pass; this frame still uses the old size.
		if(getMeasuredWidth()<w){//当控件总宽度小于实际宽度
			ViewGroup.LayoutParams lp=getLayoutParams();
			lp.width=w;
			setLayoutParams(lp);
			invalidate();
		}
		RectF rectf =new RectF(0,0,getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(rectf, DensityUtil.dip2px(getContext(), strokeWidth+2), DensityUtil.dip2px(getContext(), strokeWidth+2), bgPaint);
		
		// The border is inset by half the stroke so the stroke line falls inside the view's
		// bounds.
		int halfStrokeWidth=DensityUtil.dip2px(getContext(), strokeWidth)/2;
		RectF rectf2 =new RectF(halfStrokeWidth,halfStrokeWidth,getMeasuredWidth()-halfStrokeWidth, getMeasuredHeight()-halfStrokeWidth);
		canvas.drawRoundRect(rectf2, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), bgStrokePaint);
	}
	
	private void drawText(Canvas canvas) {
		int x=buttonWidth+DensityUtil.dip2px(getContext(), strokeWidth)*2;
		// Puts the baseline half a text size below the middle, roughly centring the glyphs
		// vertically.
		int y=getMeasuredHeight()/2+DensityUtil.sp2px(getContext(), textSize)/2;
		if(nowSpotName!=null){
			canvas.drawText(nowSpotName, x, y, textPaint);
		}
		
	}
	
	
	
}
