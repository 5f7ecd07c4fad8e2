package com.alnora.yndl.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.yndl.R;

/**
 * 分享方式选择：分享到社交网络(调用方用 OnekeyShare 分享) 或 复制链接(调用方把链接放到剪贴板)
 */
public class ShareSelectionDialog extends Dialog implements View.OnClickListener {

	public interface OnDialogFinish {
		/**
		 * @param bPositiveSelected true 分享到社交网络, false 复制链接
		 */
		void onDialogClicked(boolean bPositiveSelected);

		void onCancle();
	}

	private OnDialogFinish listener;
	private boolean bSelected = false;

	public ShareSelectionDialog(Context context, String strText, OnDialogFinish listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_selection_dialog);

		TextView tvText = (TextView) findViewById(R.id.tv_share_text);
		if (strText == null || strText.length() == 0) {
			tvText.setVisibility(View.GONE);
		} else {
			tvText.setText(strText);
		}
		Button btnShare = (Button) findViewById(R.id.btn_share_snet);
		Button btnCopy = (Button) findViewById(R.id.btn_copy_url);
		Button btnCancel = (Button) findViewById(R.id.btn_share_cancel);
		btnShare.setOnClickListener(this);
		btnCopy.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 返回键、点外部或取消按钮关闭：没有选择分享方式
				if (!bSelected && ShareSelectionDialog.this.listener != null) {
					ShareSelectionDialog.this.listener.onCancle();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_share_snet || id == R.id.btn_copy_url) {
			bSelected = true;
			dismiss();
			if (listener != null) {
				listener.onDialogClicked(id == R.id.btn_share_snet);
			}
		} else {
			dismiss();
		}
	}
}
