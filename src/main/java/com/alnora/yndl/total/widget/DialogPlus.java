package com.alnora.yndl.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.R;

/**
 * The app's general dialog: a title, an optional picture, a text (and an added text),
 * an optional input line, an optional check box, up to two buttons and a close mark.
 * A button press goes to the DialogPlusListener; the dialog stays open until the caller dismisses it.
 */
public class DialogPlus extends Dialog implements View.OnClickListener {

	public interface DialogPlusListener {
		void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus);

		void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus);
	}

	private DialogPlusListener dialogPlusListener;

	private View rootView;
	private TextView tv_title;
	private CloseView close_view;
	private ImageView iv_image;
	private TextView tv_desc;
	private TextView tv_desc_add;
	private EditText et_input;
	private CheckBox cb_check;
	private Button btn_positive;
	private Button btn_negative;

	public DialogPlus(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = getLayoutInflater().inflate(R.layout.dialog_plus, null);
		setContentView(rootView);

		tv_title = (TextView) rootView.findViewById(R.id.dialog_plus_title);
		close_view = (CloseView) rootView.findViewById(R.id.dialog_plus_close);
		iv_image = (ImageView) rootView.findViewById(R.id.dialog_plus_image);
		tv_desc = (TextView) rootView.findViewById(R.id.dialog_plus_desc);
		tv_desc_add = (TextView) rootView.findViewById(R.id.dialog_plus_desc_add);
		et_input = (EditText) rootView.findViewById(R.id.dialog_plus_input);
		cb_check = (CheckBox) rootView.findViewById(R.id.dialog_plus_check);
		btn_positive = (Button) rootView.findViewById(R.id.dialog_plus_positive);
		btn_negative = (Button) rootView.findViewById(R.id.dialog_plus_negative);

		close_view.setOnClickListener(this);
		btn_positive.setOnClickListener(this);
		btn_negative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_plus_close) {
			dismiss();
		} else if (id == R.id.dialog_plus_positive) {
			if (dialogPlusListener != null) {
				dialogPlusListener.onDialogPlusPositiveButtonPress(this);
			}
		} else if (id == R.id.dialog_plus_negative) {
			if (dialogPlusListener != null) {
				dialogPlusListener.onDialogPlusNegativeButtonPress(this);
			}
		}
	}

	public void setDialogPlusListener(DialogPlusListener listener) {
		this.dialogPlusListener = listener;
	}

	public void setTitleText(String title) {
		tv_title.setText(title);
	}

	public void setDesc(String desc) {
		tv_desc.setText(desc);
		tv_desc.setVisibility(View.VISIBLE);
	}

	public TextView getDescTextView() {
		return tv_desc;
	}

	public void setDesc_add(String desc) {
		tv_desc_add.setText(desc);
		tv_desc_add.setVisibility(View.VISIBLE);
	}

	public TextView getDesc_AddTextView() {
		return tv_desc_add;
	}

	public void setImage(int resId) {
		iv_image.setImageResource(resId);
		iv_image.setVisibility(View.VISIBLE);
	}

	public void setImageVisible(boolean visible) {
		iv_image.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPositiveButtonText(String text) {
		btn_positive.setText(text);
		btn_positive.setVisibility(View.VISIBLE);
	}

	public void setNegativeButtonText(String text) {
		btn_negative.setText(text);
		btn_negative.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(boolean visible) {
		btn_positive.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setNegativeButton(boolean visible) {
		btn_negative.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides the close mark at the top right.
	 */
	public void setClose(boolean visible) {
		close_view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides a plain text input holding the given text.
	 */
	public void setEditTextStatus(boolean visible, String text) {
		et_input.setInputType(InputType.TYPE_CLASS_TEXT);
		setEditTextStatus2(visible, text);
	}

	/**
	 * As setEditTextStatus, but keeps the input type set before (e.g. a password).
	 */
	public void setEditTextStatus2(boolean visible, String text) {
		et_input.setText(text == null ? "" : text);
		et_input.setSelection(et_input.getText().length());
		et_input.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setEditTextPassword() {
		et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public EditText getInput() {
		return et_input;
	}

	public void setCheckText(String text, boolean checked) {
		cb_check.setText(text);
		cb_check.setChecked(checked);
		cb_check.setVisibility(View.VISIBLE);
	}

	public void setCheckVisible(boolean visible) {
		cb_check.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public CheckBox getCheck() {
		return cb_check;
	}

	/**
	 * Shakes the dialog sideways, e.g. after a wrong input.
	 */
	public void shake() {
		TranslateAnimation animation = new TranslateAnimation(0, 20, 0, 0);
		animation.setDuration(500);
		animation.setInterpolator(new CycleInterpolator(4));
		rootView.startAnimation(animation);
	}
}
