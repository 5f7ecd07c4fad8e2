package com.alnora.yndl.total.widget;

import android.content.Context;

import com.alnora.yndl.R;

/**
 * Short ways to show a DialogPlus holding just a message.
 */
public class DialogPlusUtil {

	/**
	 * A message with one OK button that closes it.
	 */
	public static DialogPlus createSimpleDialog(Context context, String title, String message) {
		DialogPlus dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(title);
		dialogPlus.setDesc(message);
		dialogPlus.setPositiveButtonText(context.getString(R.string.dialog_plus_ok));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
				dialog.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
				dialog.dismiss();
			}
		});
		dialogPlus.show();
		return dialogPlus;
	}

	/**
	 * A message closed by its close mark or by a touch outside it.
	 */
	public static DialogPlus createMessageDialog(Context context, String title, String message) {
		DialogPlus dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(true);
		dialogPlus.setTitleText(title);
		dialogPlus.setDesc(message);
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(true);
		dialogPlus.show();
		return dialogPlus;
	}
}
