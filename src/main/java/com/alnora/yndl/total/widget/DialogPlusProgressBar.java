package com.alnora.yndl.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.R;

/**
 * A dialog showing the progress of a long job (unzip, upload): a title, a bar and a text.
 */
public class DialogPlusProgressBar extends Dialog implements View.OnClickListener {

	private TextView tv_title;
	private CloseView close_view;
	private ProgressBar progressBar;
	private TextView tv_progress;
	private EditText et_input;

	public DialogPlusProgressBar(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = getLayoutInflater().inflate(R.layout.dialog_plus_progressbar, null);
		setContentView(rootView);

		tv_title = (TextView) rootView.findViewById(R.id.dialog_plus_progress_title);
		close_view = (CloseView) rootView.findViewById(R.id.dialog_plus_progress_close);
		progressBar = (ProgressBar) rootView.findViewById(R.id.dialog_plus_progress_bar);
		tv_progress = (TextView) rootView.findViewById(R.id.dialog_plus_progress_text);
		et_input = (EditText) rootView.findViewById(R.id.dialog_plus_progress_input);

		close_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_plus_progress_close) {
			dismiss();
		}
	}

	public void setTitleText(String title) {
		tv_title.setText(title);
	}

	/**
	 * Shows or hides the bar and sets its maximum.
	 */
	public void setProgressBar(boolean visible, int max) {
		progressBar.setMax(max);
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the bar to the value and the text under it.
	 */
	public void setProgressBarValue(String text, int value) {
		progressBar.setProgress(value);
		tv_progress.setText(text);
	}


	public void setEditTextVisible(boolean visible, String text) {
		et_input.setText(text == null ? "" : text);
		et_input.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setClose(boolean visible) {
		close_view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
