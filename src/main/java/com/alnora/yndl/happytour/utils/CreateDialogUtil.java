/*
 * Shows two prompts. The first is a notice about the missing network, worded by the tour's audio
 * mode. The second is a purchase entry that opens the Google payment-method screen on Google
 * builds and an access-code dialog otherwise.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.content.Intent;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.yndl.total.util.EnterGuiderUtil;
import com.alnora.yndl.total.widget.DialogPlus;

public class CreateDialogUtil {
    /**
     * Holds the last helper built by createSaleDialog, so it stays referenced after the method
     * returns.
     */
    private  static  EnterGuiderUtil enterGuiderUtil;

    public static void createNoAudioDialog(final Context context, ITourData mTourData){
        final DialogPlus mSaletoolDialogPlus=new DialogPlus(context);
        // Taps outside the dialog do not close it, so the user must press one of the two buttons.
        mSaletoolDialogPlus.setCanceledOnTouchOutside(false);
        mSaletoolDialogPlus.setTitleText(context.getString(R.string.txt_modify_title));
        String strDesc = context.getString(R.string.no_network);
        // With no tour data the generic no_network text stays. Otherwise audio tours get
        // no_network_truevoice, and all other tours get no_network_tts.
        if (mTourData != null) {
            if (mTourData.isAudioFlag()) {
                strDesc = context.getString(R.string.no_network_truevoice);
            } else {
                strDesc = context.getString(R.string.no_network_tts);
            }
        }
        mSaletoolDialogPlus.setDesc(strDesc);
        mSaletoolDialogPlus.setPositiveButtonText(context.getString(R.string.btn_return));
        mSaletoolDialogPlus.setNegativeButtonText(context.getString(R.string.btn_cancel));
        mSaletoolDialogPlus.setEditTextStatus(false,"");
        mSaletoolDialogPlus.setClose(false);
        mSaletoolDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            // Both buttons do nothing but dismiss the dialog.
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        mSaletoolDialogPlus.show();
    }

    public static void createSaleDialog(final Context context){
        if (GooglePlayUtil.isGoogleVersion(context)) {
            //付款方式选择
            Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
            // The payment screen receives an empty phone and an empty order string.
            intent.putExtra("phone", "");
            intent.putExtra("strOrderString", "");
            context.startActivity(intent);
        }else
        {
            enterGuiderUtil = new EnterGuiderUtil(context, -1, -1, 0);
            enterGuiderUtil.createEnterCodeDialog();
        }
    }
}
