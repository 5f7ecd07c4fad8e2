/*
 * Swipes between CalendarFragment pages, one per SpotPlace, starting at the position from the
 * intent. The spots live in the static listSpot: guide launches that are not searches take the
 * list from the intent, and the others reload it from GlobalParam by scene id or spinner index.
 * Each page gets its index, the guide flag and spinner index, plus the whole list on guide
 * launches.
 */
package com.alnora.yndl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.fragment.CalendarFragment;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DetailSpotTestActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private int scene_id;
	/**
	 * Static, so it is shared between instances and keeps its contents between launches.
	 */
	public static ArrayList<SpotPlace> listSpot = new ArrayList<SpotPlace>();

	int spinnerindex;
	int posi;
	boolean forguid;
	boolean forsearch;
	int pagesize;

	public String TAG = "Cs";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTint.fullTintActivity(this);
		Log.e("test", "DetailSpotTestActivity  onCreate");
		setContentView(R.layout.detailspottestactivity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults: spinner index 1000, and scene id -1 meaning no scene was given.
			spinnerindex = bundle.getInt("spinnerindex",
					1000);
			posi = bundle.getInt("listposi");
			scene_id = bundle.getInt("scene_id",-1);
			forguid = bundle.getBoolean("forguid");
			forsearch = bundle.getBoolean("forsearch");

			if (forguid && (!forsearch)) {
				listSpot = (ArrayList<SpotPlace>) bundle.getSerializable("list");
			}

		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		// 主界面 或者 搜索界面 的请求
		if (!forguid || forsearch) {
			// The scene branch clears and refills the existing list in place, while the spinner
			// branch replaces the reference.
			listSpot.clear();
			if(scene_id != -1){
				listSpot.addAll(GlobalParam.getInstance().getSpotPlaces(1000,TourDataTool.getTourDataId(2, scene_id)));
				
				Log.e("test", scene_id + " posi " + posi);
			}else{
				Log.e("test", "spinnerindex " + spinnerindex + " posi " + posi);
				listSpot = mGlobalParam.getSpotPlaces(spinnerindex);
				
			}
			
			

		}

		// Page count is fixed here; later changes to listSpot do not change it.
		pagesize = listSpot.size();
		ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(screenSlidePagerAdapter);
		// Keeps one page on each side of the visible one alive.
		viewPager.setOffscreenPageLimit(1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Keeps posi in step with the visible page.
				posi = pos;

			}
		});

		viewPager.setCurrentItem(posi);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	protected void onDestroy() {
		super.onDestroy();

		// The TTS manual play is cleared only when more than one spot was listed.
		if (listSpot.size()>1) {
			MyApp.getInstance().getTtsServcie().clearManualPlay();
			
		}

	};

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> fragments;

		private FragmentManager fm;

		public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			CalendarFragment mCalendarFragment = new CalendarFragment();
			Bundle args = new Bundle();
			args.putInt("page", position);
			args.putBoolean("forguid", forguid);

			if (forguid) {
				// Guide launches serialize the whole list into each page's arguments; other pages
				// get only the index and spinner index.
				args.putSerializable("lists", listSpot);
			}

			args.putInt("spinnerindex", spinnerindex);
			mCalendarFragment.setArguments(args);
			return mCalendarFragment;
		}

		@Override
		public int getCount() {
			return pagesize;
		}

		@Override
		public int getItemPosition(Object object) {
			// its a trick to reload fragment
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes with the exit animation, and the key still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			exitActivityAnimation();
		}

		return super.onKeyDown(keyCode, event);
	}

}
