package com.alnora.yndl.total.detail;

import android.os.Bundle;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.total.MyActivity;

/**
 * 城市(或景区、国家)攻略：GuideInfoFragment 显示该对象的 guide.html。
 * extras: id, type, title
 */
public class CityInfoActivity extends MyActivity {
	private int id = -1, type = -1;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getInt("id", -1);
			type = bundle.getInt("type", -1);
			CharSequence t = bundle.getCharSequence("title");
			if (t != null) {
				title = t.toString();
			}
		}
		if (id == -1 || type == -1) {
			finish();
			return;
		}
		setContentView(R.layout.activity_city_info);
		if (savedInstanceState != null) {
			return;
		}
		// 攻略来自对象的数据包：本地没有时先下载，下载不成功时由 fragment 显示没有攻略
		TourDataTool.loadCompleteTourDataForId(id, type, new TourDataTool.onTourDataLoadListener() {
			@Override
			public void Success(ITourData tourData) {
				showGuide();
			}

			@Override
			public void Failure() {
				showGuide();
			}
		});
	}

	private void showGuide() {
		if (isFinishing()) {
			return;
		}
		GuideInfoFragment guideInfoFragment = new GuideInfoFragment();
		guideInfoFragment.init(true, null);
		guideInfoFragment.setIdAndType(id, type, title);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_city_info, guideInfoFragment).commitAllowingStateLoss();
	}
}
