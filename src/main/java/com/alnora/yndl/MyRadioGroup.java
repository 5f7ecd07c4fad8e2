package com.alnora.yndl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组：与 RadioGroup 相同，但 RadioButton 可以放在组内任意层的子布局里
 */
public class MyRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private final List<RadioButton> buttons = new ArrayList<RadioButton>();
	private int mCheckedId = -1;
	private boolean bProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (bProtectFromCheckedChange || !isChecked) {
				return;
			}
			setCheckedId(buttonView.getId());
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 与 RadioGroup 一样默认竖排
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findButtons(this);
	}

	private void findButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				if (button.getId() == View.NO_ID) {
					button.setId(View.generateViewId());
				}
				if (!buttons.contains(button)) {
					buttons.add(button);
					button.setOnCheckedChangeListener(childListener);
					if (button.isChecked()) {
						if (mCheckedId != -1) {
							setButtonChecked(mCheckedId, false);
						}
						mCheckedId = button.getId();
					}
				}
			} else if (child instanceof ViewGroup) {
				findButtons((ViewGroup) child);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * 选中 id 的按钮 (与 RadioGroup.check 相同：已选中则不做事)
	 */
	public void check(int id) {
		if (id != -1 && id == mCheckedId) {
			return;
		}
		findButtons(this);
		if (id != -1) {
			bProtectFromCheckedChange = true;
			setButtonChecked(id, true);
			bProtectFromCheckedChange = false;
		}
		setCheckedId(id);
	}

	private void setCheckedId(int id) {
		bProtectFromCheckedChange = true;
		for (int i = 0; i < buttons.size(); i++) {
			RadioButton button = buttons.get(i);
			if (button.getId() != id && button.isChecked()) {
				button.setChecked(false);
			}
		}
		bProtectFromCheckedChange = false;
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void setButtonChecked(int id, boolean checked) {
		for (int i = 0; i < buttons.size(); i++) {
			RadioButton button = buttons.get(i);
			if (button.getId() == id) {
				button.setChecked(checked);
			}
		}
	}
}
