/*
 * Shows a title and a body text that arrive as "title" and "content" extras of the launching
 * intent. The title goes into a custom action bar view and the body into the content layout.
 * onCreate reads the extras before building the views. The action bar is set up before the content
 * so that the title view already exists when it is filled. The back button closes the screen.
 */
package com.alnora.yndl.spotview;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.ui.StatusBarTint;

public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton menu_back;

    private TextView tvTitle;

    private String title;

    private String content;

    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callerIntent = getIntent();
        // The launching intent must carry extras; a key that is missing falls back to an empty
        // string.
        Bundle bundle = callerIntent.getExtras();
        title = bundle.getString("title", "");
        content = bundle.getString("content", "");

        initView();
    }

    private void initView() {
        // This must run first, because tvTitle is only looked up there and is used a few lines
        // below.
        initActionBar();
        setContentView(R.layout.layout_detailinfo);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tv_content.setText(content);
    }

    private void initActionBar() {
        StatusBarTint.tintActivity(DetailInfoActivity.this);
        ActionBar localActionBar = getActionBar();
        localActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        localActionBar.setCustomView(R.layout.actionbar_normal);
        menu_back = (ImageButton) localActionBar.getCustomView().findViewById(R.id.menu_back);
        menu_back.setOnClickListener(this);

        tvTitle = (TextView) localActionBar.getCustomView().findViewById(R.id.txt_title);
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's back button is handled; other ids fall through to no action.
        switch (v.getId()) {
            case R.id.menu_back:
                finish();
                break;

            default:
                break;
        }
    }
}
