package com.alnora.yndl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.yndl.service.GlobalParam;

/**
 * 退出时显示的推荐页：assets/recommend.xml 里推荐的应用（名称和说明）
 */
public class ADActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adactivity);

		TextView tvTitle = (TextView) findViewById(R.id.ad_title);
		tvTitle.setText(GlobalParam.recommendAppName);
		TextView tvDescription = (TextView) findViewById(R.id.ad_description);
		tvDescription.setText(GlobalParam.recommendAppDescription);

		Button btnClose = (Button) findViewById(R.id.ad_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
