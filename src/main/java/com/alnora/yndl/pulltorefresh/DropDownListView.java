package com.alnora.yndl.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.yndl.R;

/**
 * 底部带“加载更多”的ListView：点击底部时调用 setOnBottomListener 设置的监听，
 * 加载完后调用 onBottomComplete 恢复底部。
 */
public class DropDownListView extends ListView {
	private TextView footerButton;
	private View.OnClickListener onBottomListener;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footerButton = new TextView(context);
		footerButton.setGravity(Gravity.CENTER);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		footerButton.setPadding(0, padding, 0, padding);
		footerButton.setText(R.string.drop_down_list_footer_more);
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});
		addFooterView(footerButton, null, false);
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		onBottomListener = listener;
	}

	public void onBottom() {
		if (onBottomListener != null) {
			footerButton.setText(R.string.drop_down_list_footer_loading);
			onBottomListener.onClick(footerButton);
		}
	}

	public void onBottomComplete() {
		footerButton.setText(R.string.drop_down_list_footer_more);
	}
}
