/*
 * Draws one line of text with a Handler loop on message 0. When the text is wider than the given
 * container width, it scrolls left one pixel every 50 ms; when it fits, it is centred and redrawn
 * every 2 s. setText measures the text and restarts the loop. Each message reposts itself until
 * mStopMarquee is set, which onDetachedFromWindow does while also clearing pending messages.
 */
package com.alnora.yndl.curtain;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnora.yndl.happytour.utils.GenUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 跑马灯状态的TextView 使用方法： new
 * MoveTextView(Context).setText("xxxxxxxxxx", wid, dis_tops);
 */
public class MoveTextView extends TextView {

	private String TAG = "MoveTextView";

	public MoveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveTextView(Context context) {
		super(context);
	}

	private float mCoordinateX;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The 2-pixel slack treats text that only just overflows as fitting. With a 200 px
				// container, text up to 202 px wide is centred (201 px gives x = -0.5) instead of
				// scrolled.
				if ((containvidth + 2) >= mTextWidth) {
					// 字很短就让他居中吧
					mCoordinateX = (containvidth - mTextWidth) / 2.0f;
					invalidate();
					if (!mStopMarquee) {
						sendEmptyMessageDelayed(0, 2000);
					}
				} else {
					mCoordinateX -= 1;// 值为文字滚动快慢
					// Wraps back to the start once the text's right edge reaches the container's
					// right edge. For 300 px text in 200 px, x runs from 0 to -100 and then resets
					// to 0.
					if (Math.abs(mCoordinateX) >= (mTextWidth - containvidth)) {
						mCoordinateX = 0;
					}
					invalidate();
					if (!mStopMarquee) {
						sendEmptyMessageDelayed(0, 50);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private float mTextWidth;
	private String mText;
	private float containvidth;
	
	public boolean mStopMarquee;

	int dis_top=0;
	public void setText(String text,int wid,int dis_tops) {
		mText = text;
		GenUtil.print(TAG, "mText:"+mText);
		GenUtil.print(TAG, "dis_top:"+dis_top);
		this.dis_top= dis_tops;
		mTextWidth = getPaint().measureText(mText);
		
		containvidth =  wid;
		//字很短就让他居中
	   if(containvidth>mTextWidth ){
		
		   mCoordinateX = (containvidth - mTextWidth)/ 2.0f;
		}
	else{
		
		mCoordinateX = 0;
	
	}
		
		invalidate();
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	// 当View添加到容器之后被调用
	@Override
	protected void onAttachedToWindow() {
		mStopMarquee = false;
		if (!StringUtils.isEmpty(mText)) {
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
		super.onAttachedToWindow();
	}

	// 当View移除之后调用
	@Override
	protected void onDetachedFromWindow() {
		mStopMarquee = true;
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!StringUtils.isEmpty(mText)) {
			// dis_top is used as the baseline y for the text, not as a top offset.
			canvas.drawText(mText, mCoordinateX,dis_top, getPaint());
		}
	}
}
