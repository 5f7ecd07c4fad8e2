package com.alnora.yndl.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alnora.yndl.R;

/**
 * A small waiting window in the middle of the screen: a turning wheel and a text.
 */
public class ProgressHUD extends Dialog {

	private TextView tv_message;

	public ProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = getLayoutInflater().inflate(R.layout.progress_hud, null);
		setContentView(rootView);
		tv_message = (TextView) rootView.findViewById(R.id.progress_hud_message);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		if (text == null || text.length() == 0) {
			tv_message.setVisibility(View.GONE);
		} else {
			tv_message.setText(text);
			tv_message.setVisibility(View.VISIBLE);
		}
	}
}
