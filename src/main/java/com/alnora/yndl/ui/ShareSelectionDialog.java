package com.alnora.yndl.ui;

/**
 * 分享方式选择的回调：分享到社交网络(调用方用 OnekeyShare 分享) 或 复制链接(调用方把链接放到剪贴板)
 */
public class ShareSelectionDialog {

	public interface OnDialogFinish {
		/**
		 * @param bPositiveSelected true 分享到社交网络, false 复制链接
		 */
		void onDialogClicked(boolean bPositiveSelected);

		void onCancle();
	}
}
