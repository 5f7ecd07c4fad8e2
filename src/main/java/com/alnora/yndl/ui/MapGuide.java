/*
 * Controls a guide overlay made of a background view and a panel, hidden at construction. init
 * binds three views and listens to their taps, and any failure leaves isOK false so show and hide
 * do nothing. The guide shows only while the app's guide flag is unset. Closing hides it, sets
 * that flag and starts the float window service.
 */
package com.alnora.yndl.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;

/**
 * 导览图功能(smart)
 * 
 */
public class MapGuide implements View.OnClickListener {

	private View view_guide_bg;
	private RelativeLayout rl_guide_bg;
	private ImageView iv_close;
	private boolean isOK = false;
	private Activity activity;

	public MapGuide(Activity activity) {
		this.activity = activity;
		init();
		if (isOK)
			check();
	}

	private void init() {
		try {
			view_guide_bg = activity.findViewById(R.id.view_guide_bg);
			view_guide_bg.setOnClickListener(this);

			rl_guide_bg = (RelativeLayout) activity
					.findViewById(R.id.rl_guide_bg);
			rl_guide_bg.setOnClickListener(this);

			iv_close = (ImageView) activity.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(this);

			isOK = true;
		} catch (Exception e) {
			isOK = false;
		}
	}

	private void check() {
		hide();
	}

	public void show() {
		if (isOK && !MyApp.getInstance().getGuideDialog()) {
			view_guide_bg.setVisibility(View.VISIBLE);
			rl_guide_bg.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (isOK) {
			view_guide_bg.setVisibility(View.GONE);
			rl_guide_bg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the background and panel are consumed but ignored; only the close icon acts.
		if (v.getId() == R.id.iv_close) {
			hide();
			MyApp.getInstance().setGuideDialog(true);
			MyApp.getInstance().startFloatWindowService();
		}
	}

}
