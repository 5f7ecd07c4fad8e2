/*
 * Replaces the spinner's built-in dropdown with a dialog that lists Spotindex items through
 * ListViewAdapter_add. performClick inflates the layout, builds an adapter over the current list
 * and shows a SelectDialog sized to three quarters of the screen height. Tapping a row calls
 * setposition, which records the index, notifies the listener and updates the spinner's selection,
 * and then the dialog is closed. The open dialog and the chosen index are static, so every
 * instance shares them.
 */
package com.alnora.yndl.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.GenUtil;

import java.util.ArrayList;

public class CustomerSpinner_add extends Spinner implements
		android.widget.AdapterView.OnItemClickListener {

	private String TAG = "CustomerSpinner_add";
	// 选中的一项
	public static int currentIndex = 0;
	/**
	 * Both the confirm button and a row tap dismiss this dialog and set it back to null, so a
	 * later dismiss does not run twice.
	 */
	public static SelectDialog dialog = null;

	/**
	 * Starts empty. performClick reads it on every open, so a list passed to setList appears the
	 * next time the dialog opens.
	 */
	ArrayList<Spotindex> list = new ArrayList<Spotindex>();

	public CustomerSpinner_add(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSpinnerChangedListener {
		public void onSpinnerChanged(int pos);
	}

	private OnSpinnerChangedListener mOnSpinnerChangedListener = null;

	public void setOnSpinnerChangedListener(OnSpinnerChangedListener listener) {
		mOnSpinnerChangedListener = listener;
	}

	@Override
	public boolean performClick() {
		Context context = getContext();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.custom_spinner, null);
		ListView listview = (ListView) view
				.findViewById(R.id.formcustomspinner_list);

		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_confirm.setText(getResources().getString(R.string.btn_confirm));
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		ListViewAdapter_add adapters = new ListViewAdapter_add(context,
				getList());
		listview.setAdapter(adapters);
		// lsitview的点击事件
		listview.setOnItemClickListener(this);
		dialog = new SelectDialog(context, R.style.dialog);
		// 设置布局
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Integer division runs first: a height of 1920 gives 1920 / 4 = 480, then 480 * 3 = 1440
		// pixels for the dialog content.
		int height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height / 4 * 3);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addContentView(view, params);
		return true;
	}

	// ListView点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		GenUtil.print(TAG, "onItemClick ");
		// arg2 is the position of the tapped row in the adapter, which is also the index into the
		// list.
		setposition(arg2);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void setposition(int arg2) {
		currentIndex = arg2;
		// The listener hears of the new index before setSelection runs; with no listener set, only
		// the index and the selection change.
		if (mOnSpinnerChangedListener != null) {
			mOnSpinnerChangedListener.onSpinnerChanged(currentIndex);
		}
		setSelection(arg2);
	}

	public ArrayList<Spotindex> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list also show
	 * on the next open.
	 */
	public void setList(ArrayList<Spotindex> list) {
		this.list = list;
	}
}
