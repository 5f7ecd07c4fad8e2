/*
 * Full-screen landscape main screen with three buttons: start the guide, open the detail map for
 * the main tour, and switch language. The buttons are assigned only in loadView, yet onCreate uses
 * them right after super.onCreate, so loadView must have run by then. The detail button's label
 * and the data passed to the detail view both come from MyApp's main tour data for this class
 * name. The language button is shown only when more than one language is available. One onClick
 * dispatches all three buttons by view id.
 */
package com.alnora.yndl.total;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.yndl.LanguageSelectActivity;
import com.alnora.yndl.MapViewDetailActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.happytour.utils.OtherAppUtil;

public class MainActivityLandscape extends MainActivity {

    private Button btn_goto_guide_landscape, btn_goto_detail_landscape, btn_switch_language;
    private ImageView iv_bg_landscape;
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Records this class in MyApp as the last entered screen each time it becomes active.
        MyApp.getInstance().setLastEnterClass(MainActivityLandscape.class);
    }

    /**
     * Inflates the landscape layout, wires all three buttons to this activity's onClick, and sets
     * the texts of the guide and language buttons.
     */
    @Override
    public void loadView() {
        setContentView(R.layout.activity_main_landscape);
        iv_bg_landscape = (ImageView) findViewById(R.id.iv_bg_landscape);
        iv_bg_landscape.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.splash_bg));
        iv_bg_landscape.setVisibility(View.VISIBLE);
        btn_goto_guide_landscape = (Button) findViewById(R.id.btn_goto_guide_landscape);
        btn_goto_guide_landscape.setOnClickListener(this);
        btn_goto_guide_landscape.setText(String.format("%s >", getString(R.string.goto_guide)));
        btn_goto_detail_landscape = (Button) findViewById(R.id.btn_goto_detail_landscape);
        btn_goto_detail_landscape.setOnClickListener(this);
        btn_switch_language = (Button) findViewById(R.id.btn_switch_language);
        btn_switch_language.setOnClickListener(this);
        btn_switch_language.setText(String.format("%s >", getString(R.string.switch_language)));
        // On API 21 and above, each button gets the theme's selectableItemBackground resource,
        // giving it the standard touch feedback. Older versions keep the layout's backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            btn_goto_guide_landscape.setBackgroundResource(value.resourceId);
            btn_goto_detail_landscape.setBackgroundResource(value.resourceId);
            btn_switch_language.setBackgroundResource(value.resourceId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window is already full-screen when the content view is
        // attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // If no main tour data exists, the detail button keeps the text from the layout.
        ITourData data = MyApp.getInstance().getMainTourData(getClass().getName());
        if (data != null) {
            setButtonGotoDetailName(data.getTourType());
        }
//判断至少有两种语言设置支持，则显示语言选择，否则隐藏语言选择按钮
        MyApp.saveLogAbsolute("MainActivityLandscape called ", "beanconxy.txt");

        // For example, with a single language the list size is 1 and the button is hidden.
        if (OtherAppUtil.getLanguageList().size() > 1) {
            btn_switch_language.setVisibility(View.VISIBLE);
        } else {
            btn_switch_language.setVisibility(View.GONE);
        }
    }

    /**
     * Tour type 0 maps to the city label, 1 to country and 2 to scene. Any other type leaves
     * newString null and the button text unchanged. For type 2 the text becomes the scene label,
     * then the detail label, then " >".
     */
    private void setButtonGotoDetailName(int type) {
        String newString = null;
        if (type == 0) {
            newString = getString(R.string.txt_city);
        } else if (type == 2) {
            newString = getString(R.string.txt_scene);
        } else if (type == 1) {
            newString = getString(R.string.country);
        }
        if (newString != null) {
            btn_goto_detail_landscape.setText(String.format("%s%s >", newString, getString(R.string.txt_pop_detail)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto_guide_landscape:
                gotoTour();
                break;
            case R.id.btn_goto_detail_landscape:
                gotoDetail();
                break;
            case R.id.btn_switch_language:
                showLanguageSelectActivity();
                break;
        }
    }

    /**
     * Re-reads the main tour data on each click and does nothing when it is null. The target class
     * is resolved through ApplyConfigClass from MapViewDetailActivity, and thumb_id is always sent
     * as -1.
     */
    private void gotoDetail() {
        ITourData data = MyApp.getInstance().getMainTourData(getClass().getName());
        if (data != null) {
            Intent intent = new Intent(this, ApplyConfigClass.getTrueClassWithConfig(MapViewDetailActivity.class));
            intent.putExtra("id", data.getId());
            intent.putExtra("type", data.getTourType());
            intent.putExtra("thumb_id", -1);
            intent.putExtra("name", data.getTourName());
            intent.putExtra("name_en",
                    data.getTourNameEn());
            startActivity(intent);
        }
    }

    private void showLanguageSelectActivity() {
        startActivity(new Intent(this, LanguageSelectActivity.class));
    }
}
