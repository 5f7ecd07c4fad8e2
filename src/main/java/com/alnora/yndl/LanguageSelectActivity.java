/*
 * Shows a language dialog over a splash background and acts when the dialog is dismissed.
 * Depending on the chosen entry, it either closes, shows the dialog again, or launches the app
 * installed under the entry's package name. Each list item is a string array whose element 1 holds
 * that package name.
 */
package com.alnora.yndl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnora.yndl.LanguageSelectDialog.LanguageSelectDialog;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.trace.DialogUtil;

import java.util.List;

public class LanguageSelectActivity extends MyActivity implements DialogInterface.OnDismissListener{

    private LanguageSelectDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        ImageView iv_bg = (ImageView) findViewById(R.id.iv_bg_landscape);
        iv_bg.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.splash_bg));
        iv_bg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDialog();
    }

    /**
     * The dialog is built only once, so later onResume calls do not show it again; re-showing
     * after a bad choice is handled in onDismiss. Touches outside the dialog do not dismiss it.
     */
    private void showDialog(){
        if (dialog==null){
            List itemList = OtherAppUtil.getLanguageList();
            dialog = new LanguageSelectDialog(this,itemList);
            dialog.setOnDismissListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setSelectPosition(0);
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof LanguageSelectDialog){
            LanguageSelectDialog languageSelectDialog = (LanguageSelectDialog) dialog;
            int position = languageSelectDialog.getSelectPosition();
            String packName = languageSelectDialog.itemList.get(position)[1];
            if (packName.equals(MyApp.getInstance().getPackageName())){
                //如果是当前app的包名则直接结束activity
                finish();
            } else if (packName.equals("")){
                Toast.makeText(this,"系统没有设置对应的版本",Toast.LENGTH_SHORT).show();
                languageSelectDialog.setSelectPosition(0);
                languageSelectDialog.show();
            } else if (!MyApp.getInstance().checkPackInfo(packName)){
                Toast.makeText(this,"没有安装"+packName,Toast.LENGTH_LONG).show();
                languageSelectDialog.setSelectPosition(0);
                languageSelectDialog.show();
            } else {
                DialogUtil.createGenericDialog(this,getResources().getString(R.string.switch_language_wait));
                DefinitionAdv.setCurrentGuideControl(packName);
                MyApp.getInstance().startAppForPackName(packName);
                finish();
            }
        }
    }
}
