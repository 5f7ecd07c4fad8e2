/*
 * A dialog with a centred title, built from one fixed layout whose message, button bar and both
 * buttons start hidden; each setter reveals the part it fills. The setContentView overrides put
 * caller views into an inner container instead of replacing the whole dialog. Every operation
 * button's listener is wrapped so that a click runs the caller's code and then dismisses the
 * dialog, and dismiss itself is guarded against a finishing Activity and a dialog that is not
 * showing.
 */
package com.alnora.yndl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.yndl.R;

public class CustomAlertDialogAlignCenter extends Dialog {
	private TextView mTitle;
	private Button mNegativeButton, mPositiveButton;
	private ViewGroup mCustomViewContainer, mOperationButtonContainer, mTitleContainer;
	private TextView mMessage;

	public CustomAlertDialogAlignCenter(Context context) {
		this(context, R.style.custom_dialog_style);
	}

	public CustomAlertDialogAlignCenter(Context context, int theme) {
		super(context, theme);
		// Window features must be requested before any content is set, so this has to run before
		// init(), which sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();
	}
	private void init() {
		View contentView = View.inflate(getContext(), R.layout.dialog_custom_alertdialog_two_aligncenter, null);
		// Calls super because this class's own setContentView adds into mCustomViewContainer,
		// which is still null at this point.
		super.setContentView(contentView);

		ViewGroup mDialogMain = (ViewGroup) contentView.findViewById(R.id.dialog_main);

		mCustomViewContainer = (ViewGroup) contentView.findViewById(R.id.dialog_custom_view_container);
		mTitleContainer = (ViewGroup) contentView.findViewById(R.id.dialog_title_container);
		mTitle = (TextView) contentView.findViewById(R.id.dialog_title);
		mMessage = (TextView) contentView.findViewById(R.id.dialog_message);

		mOperationButtonContainer = (ViewGroup) contentView.findViewById(R.id.dialog_operation_button_container);
		mNegativeButton = (Button) contentView.findViewById(R.id.dialog_negative_button);
		mPositiveButton = (Button) contentView.findViewById(R.id.dialog_positive_button);

		// Everything optional starts GONE, so a dialog that only gets a title shows neither an
		// empty message nor an empty button bar.
		mMessage.setVisibility(View.GONE);
		mOperationButtonContainer.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);
		mPositiveButton.setVisibility(View.GONE);
	}

	/**
	 * Meant for a single positive button; the positive button gets a background drawable for that
	 * layout. Call it after any negative setter, because setNegativeName and
	 * setNegativeClickListener make the negative button visible again.
	 */
	public void setNegativeButtonGone(){
		this.mNegativeButton.setVisibility(View.GONE);
		this.mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
	}
	@Override
	public void setContentView(int layoutResID) {
		// Uses addView, so repeated calls stack views in the container rather than replace earlier
		// ones.
		mCustomViewContainer.addView(View.inflate(getContext(), layoutResID, null));
	}
	@Override
	public void setContentView(View view) {
		mCustomViewContainer.addView(view);
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mCustomViewContainer.addView(view, params);
	}
	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}
	@Override
	public void setTitle(CharSequence title) {
		// The title container stays hidden until setTitle or setIcon is called.
		mTitleContainer.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setIcon(int iconId) {
		setIcon(getContext().getResources().getDrawable(iconId));
	}
	public void setIcon(Drawable icon) {
		mTitleContainer.setVisibility(View.VISIBLE);
	}
	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(CharSequence title) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(title);
	}

	public void setNegativeName(CharSequence name) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);
		// A null or empty name falls back to the text_dialog_cancle string resource.
		mNegativeButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
	}
	public void setNegativeName(int resId) {
		// A resId of 0 becomes null, which setNegativeName(CharSequence) turns into the default
		// text.
		setNegativeName(resId == 0 ? null : getContext().getString(resId));
	}

	public  void setNegativeClickListener(View.OnClickListener listener){

		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);
		mNegativeButton.setOnClickListener(new OperationButtonClickListener(listener));


	}

	public void setPositiveName(CharSequence name) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mPositiveButton.setVisibility(View.VISIBLE);
		// An empty name falls back to the same text_dialog_cancle string that the negative button
		// uses.
		mPositiveButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
	}
	public void setPositiveName(int resId) {
		setPositiveName(resId == 0 ? null : getContext().getString(resId));
	}
	public void setPositiveClickListener(View.OnClickListener listener) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mPositiveButton.setVisibility(View.VISIBLE);
		mPositiveButton.setOnClickListener(new OperationButtonClickListener(listener));
	}



	/**
	 * Wraps a caller listener: it runs the listener when one is given, then always dismisses, so a
	 * null listener still closes the dialog.
	 */
	class OperationButtonClickListener implements View.OnClickListener {
		private View.OnClickListener listener;
		public OperationButtonClickListener(View.OnClickListener listener) {
			this.listener  = listener;
		}
		@Override
		public void onClick(View v) {
			if(listener != null) {
				listener.onClick(v);
			}
			dismiss();
		}
	}
	@Override
	public void dismiss() {
		// Skips super.dismiss while the owning Activity is finishing, and whenever the dialog is
		// not showing. With a context that is not an Activity, only isShowing is checked.
		if ((!(getContext() instanceof Activity)) || !((Activity) getContext()).isFinishing()) {
			if (isShowing()) {
				super.dismiss();
			}
		}
	}
}
