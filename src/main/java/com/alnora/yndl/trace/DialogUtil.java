/*
 * Static factories for the app's DialogPlus prompts. Each one gets its instance from
 * createDialogWithDeviceConfig, which reflectively builds whatever class ApplyConfigClass maps
 * DialogPlus to. The factory then sets the title, description, button labels and input field,
 * attaches the listener when one is given, and shows the dialog. None of these dialogs is
 * cancelled by an outside touch.
 */
package com.alnora.yndl.trace;

import android.content.Context;

import com.alnora.yndl.R;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.total.widget.DialogPlus;

import java.lang.reflect.InvocationTargetException;

public class DialogUtil {

	/**
	 * 创建退出导游模式时输入密码的弹框
	 * 
	 * @param mContext
	 * @param listener
	 */
	public static void createQuitGuideModeDialog(Context mContext, final DialogPlus.DialogPlusListener listener) {
		
		DialogPlus dialog  = createDialogWithDeviceConfig(mContext);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleText(mContext.getString(R.string.txt_guidemode_code_hint));

		dialog.setEditTextPassword();
		
		dialog.setPositiveButtonText(mContext.getString(R.string.btn_confirm));
		dialog.setNegativeButtonText(mContext.getString(R.string.btn_cancel));
		
		dialog.setEditTextStatus2(true, "");
		
		// listener
		if (listener != null) {
			dialog.setDialogPlusListener(listener);
		}
		
		// show dialog
		dialog.show();
	}
	
	public static void createNewStoryDialog(Context mContext, final DialogPlus.DialogPlusListener listener) {
		
		DialogPlus dialog  = createDialogWithDeviceConfig(mContext);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleText(mContext.getString(R.string.txt_new_story_title));

		dialog.setPositiveButtonText(mContext.getString(R.string.txt_new_story_create));
		dialog.setNegativeButtonText(mContext.getString(R.string.btn_cancel));
		
		// The input field is prefilled with the title from OtherUtil.getStoryTitle, so the user
		// edits a suggested name instead of starting from an empty field.
		String txt = OtherUtil.getStoryTitle(mContext);
		
		dialog.setEditTextStatus(true, txt);
		
		// listener
		if (listener != null) {
			dialog.setDialogPlusListener(listener);
		}

		// show dialog
		dialog.show();
	}
	
	/**
	 * The positive and negative buttons get turn-on and turn-off labels; nothing here acts on
	 * either choice beyond passing it to the listener.
	 */
	public static void createSetGpsDialog(Context mContext, final DialogPlus.DialogPlusListener listener) {
		
		DialogPlus dialog  = createDialogWithDeviceConfig(mContext);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleText(mContext.getString(R.string.txt_modify_title));
		dialog.setDesc(mContext.getString(R.string.txt_open_gps_text));
		dialog.setPositiveButtonText(mContext.getString(R.string.txt_turn_gps_on));
		dialog.setNegativeButtonText(mContext.getString(R.string.txt_turn_gps_off));
		// Each dialog here that shows only a description and no input uses false with an empty
		// string.
		dialog.setEditTextStatus(false, "");
		
		// listener
		if (listener != null) {
			dialog.setDialogPlusListener(listener);
		}
		
		// show dialog
		dialog.show();
	}
	
	
	public static void createExitDialog(Context mContext, final DialogPlus.DialogPlusListener listener) {
		
		DialogPlus dialog  = createDialogWithDeviceConfig(mContext);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleText(mContext.getString(R.string.txt_dialog_title));
		dialog.setDesc(mContext.getString(R.string.txt_exit_guide));
		dialog.setPositiveButtonText(mContext.getString(R.string.btn_yes));
		dialog.setNegativeButtonText(mContext.getString(R.string.btn_cancel));
		dialog.setEditTextStatus(false, "");
		dialog.setClose(false);
		
		// listener
		if (listener != null) {
			dialog.setDialogPlusListener(listener);
		}
		
		// show dialog
		dialog.show();
	}

	
	/**
	 * getConstructor only finds a public constructor that takes exactly a Context, so any class
	 * ApplyConfigClass returns must declare one. It must also be a DialogPlus subtype for the cast
	 * to succeed.
	 */
	private static DialogPlus createDialogWithDeviceConfig(Context ctx) {
		
		Class<?> cls = ApplyConfigClass.getTrueClassWithConfig(DialogPlus.class);

		try {
			return (DialogPlus) cls.getConstructor(Context.class).newInstance(ctx);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached after any of the four caught reflection failures, whose stack traces are
		// printed; the factories here call methods on the result directly.
		return null;
	}
	
	/**
	 * Unlike the other factories, this one sets no button texts or listener and returns the dialog
	 * after showing it, leaving further setup or dismissal to the caller.
	 */
	public static DialogPlus createGenericDialog(Context mContext, String desc) {
		
		DialogPlus dialog  = createDialogWithDeviceConfig(mContext);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleText(mContext.getString(R.string.txt_modify_title));
		dialog.setDesc(desc);
		dialog.setEditTextStatus(false, "");
		
		// show dialog
		dialog.show();
		
		return dialog;
	}
}
