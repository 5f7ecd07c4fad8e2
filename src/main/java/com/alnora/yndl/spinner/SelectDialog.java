package com.alnora.yndl.spinner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * 下拉选择用的对话框：无标题，内容由调用方在 show() 之后用 addContentView 放入
 */
public class SelectDialog extends Dialog {

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
