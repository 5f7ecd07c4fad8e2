/*
 * Shows a loading overlay: a full-size coloured image with a LoadAnimationView centred on top.
 * Both constructors run init, so both child views exist before startAnim or stopAnim is called.
 * startAnim makes the loader visible and starts it. stopAnim fades both views out over
 * loadHideAnimTimer milliseconds, then hides them and stops the loader.
 */
package com.alnora.yndl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.yndl.R;
import com.alnora.yndl.animal.LoadAnimationView;

public class AsyncLoadAnimView extends RelativeLayout
{
	protected ImageView mImageView;
	LoadAnimationView mLoadAnimationView;
	protected Context mContext;
	/**
	 * This is the fade-out length in milliseconds used by stopAnim, so 1000 gives a one-second
	 * fade.
	 */
	protected int loadHideAnimTimer = 1000;
	public interface OnWebViewLoadEndListener{
		
		public void OnEnd();
		
	}
	


	public AsyncLoadAnimView(Context context) 
	{
		super(context);
		mContext = context;
		init();
	}
	public AsyncLoadAnimView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}
	
	protected void init()
	{		
		// The image fills the whole layout and covers the content underneath with the
		// endsurebackbg colour while loading.
		mImageView=new ImageView(mContext);
		
		LayoutParams  mlp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(mlp);
		mImageView.setBackgroundColor(getResources().getColor(R.color.endsurebackbg));
		
		this.addView(mImageView);
		
		mLoadAnimationView=new LoadAnimationView(mContext);
		// The loader spans the full width, wraps its height and is centred in the overlay.
		RelativeLayout.LayoutParams  mlpa = new LayoutParams(LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mlpa.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadAnimationView.setLayoutParams(mlpa);
		this.addView(mLoadAnimationView);
		
		
	}


	public void clear()
	{
		// Only the stored context reference is dropped; the child views keep running.
		mContext = null;
	}
	
	
	public void stopAnim()
	{
		// Both views share one animation instance so they fade together; fillAfter keeps them at
		// alpha 0 until the listener hides them.
		Animation hideAnim = new AlphaAnimation(1.0f,0.0f);
		hideAnim.setDuration(loadHideAnimTimer);
		hideAnim.setFillAfter(true);
		mImageView.startAnimation(hideAnim);
		mLoadAnimationView.startAnimation(hideAnim);
		hideAnim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// At the end of the fade both views are set to GONE, so they take no layout space
				// or touches, and the loader is stopped.
				mImageView.setVisibility(View.GONE);
				mImageView.setAnimation(null);
				mLoadAnimationView.setAnimation(null);
				mLoadAnimationView.stopAnim();
				mLoadAnimationView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
	
	public void startAnim()
	{
		if(mLoadAnimationView!=null)
		{
			// Only the loader is made visible again, and it is re-initialised before it starts;
			// mImageView stays as stopAnim left it.
			mLoadAnimationView.setVisibility(View.VISIBLE);
			mLoadAnimationView.init();
			mLoadAnimationView.startAnim();
		}
	}
}
