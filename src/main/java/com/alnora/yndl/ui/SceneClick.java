/*
 * Controls two views in an activity's layout: an overlay that is hidden at construction and hides
 * itself when clicked, and a content view whose bottom margin is raised by 48 dp or set back to 0.
 * The views are looked up once, so the layout must already be set. If lookup or wiring throws,
 * getViewFailed is set and every public method does nothing, and isVisible returns false.
 */
package com.alnora.yndl.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.alnora.yndl.R;

public class SceneClick {
	private RelativeLayout rv_content;
	private LinearLayout ll_main_bg;
	
	private Activity activity;
	private boolean getViewFailed = false;
	/**
	 * Stops doUp from applying the margin twice; only doReset clears it.
	 */
	private boolean isUp = false;

	public SceneClick(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		try {
			ll_main_bg = (LinearLayout) activity.findViewById(R.id.ll_main_bg);
			rv_content = (RelativeLayout) activity.findViewById(R.id.rv_content);
			ll_main_bg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hide();
				}
			});
			Log.e(getClass().getName(), "init OK");
			
			hide();
		} catch (Exception e) {
			e.printStackTrace();
			getViewFailed = true;
		}
	}

	public void show() {
		if (!getViewFailed)	ll_main_bg.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (!getViewFailed)	ll_main_bg.setVisibility(View.GONE);
	}
	
	public boolean isVisible() {
		return !getViewFailed && ll_main_bg.getVisibility() == View.VISIBLE;
	}
	
	public void doUp(View view) {
		if (getViewFailed) return;
		if (isUp) return;
		// The view is only checked for null; the distance does not depend on it.
		if (view == null) return;
		
		int distance = dp2Px(activity, 48);
		move(distance);
		
		isUp = true;
	}
	
	public void doReset() {
		if (getViewFailed) return;
		move(0);
		
		isUp = false;
	}
	
	private int dp2Px(Context context, float dip)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 48 dp at density 1.5 is 72.0 + 0.5, which truncates to 72.
		int pixel = (int) (dip * scale + 0.5f);
		return pixel;
	}
	
	private void move(int height) {
		Log.e("test", height + "");
		// The cast requires rv_content to have LinearLayout params; setting them back makes the
		// new margin take effect.
		LayoutParams layoutParams = (LayoutParams) rv_content.getLayoutParams();
		if (layoutParams != null) {
			Log.e("test", "layoutParams!null");
			layoutParams.bottomMargin = height;
			rv_content.setLayoutParams(layoutParams);
		}
	}
}
