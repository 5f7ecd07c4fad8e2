/*
 * Lists four problem categories for a tourist spot under an action bar titled with the spot's
 * name, and opens the matching report screen when one is tapped, passing it the spot id. onCreate
 * reads the id from the intent extras and looks the spot up in the cached spot list. It then
 * builds the action bar, sets the layout and fills the list, in that order. With no extras none of
 * this runs and the screen stays empty.
 */
package com.alnora.yndl.spotrectification;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.ui.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

public class SpotRectificationActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private ListView lv_item;
	private TextView title;
	/**
	 * Stays -1 unless the intent carries extras; getInt returns 0 when the extras lack the key.
	 */
	int spotId = -1;
	/**
	 * Stays empty when no cached entry matches the id or the match is not a SpotPlace, so the
	 * title is then blank.
	 */
	String strSpotName="";
	SpotPlace sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			spotId = bd.getInt("spotId");
			ITourData itd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotId);
			if(itd!=null&&itd instanceof SpotPlace){
				sp=(SpotPlace)itd;
				strSpotName=sp.getTourName();
			}

			
			// Must follow the lookup above, since the title is taken from strSpotName.
			initActionBar();
			setContentView(R.layout.layout_spotrectification);

			initView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The items are the resource strings added in initSelectItem, so comparing against the
		// same resources picks the target screen.
		Object obj = (Object) (parent.getAdapter().getItem(position));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("spotId", spotId);
		intent.putExtras(bundle);
		if (obj.equals(getString(R.string.txt_location_wrong))) {
			Log.e("test", "1");
			intent.setClass(SpotRectificationActivity.this, SpotLocationErrorActivity.class);
		} else if (obj.equals(getString(R.string.txt_range_scope_wrong))) {
			Log.e("test", "2");
			intent.setClass(SpotRectificationActivity.this, SpotRangeErrorActivity.class);
		} else if (obj.equals(getString(R.string.txt_picture_wrong))) {// 图片问题
			intent.setClass(SpotRectificationActivity.this, SpotImageErrorActivity.class);
		} else if (obj.equals(getString(R.string.txt_other_wrong))) { // 其他问题
			Log.e("test", "4");
			intent.setClass(SpotRectificationActivity.this, SpotOtherErrorActivity.class);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The order here is the list's display order; onItemClick matches by text, not by position, so
	 * reordering does not change which screen each item opens.
	 */
	private List<String> initSelectItem() {
		List<String> resultList = new ArrayList<String>();
		resultList.add(getString(R.string.txt_location_wrong));
		resultList.add(getString(R.string.txt_range_scope_wrong));
		resultList.add(getString(R.string.txt_picture_wrong));
		resultList.add(getString(R.string.txt_other_wrong));
		return resultList;
	}

	private void initView() {
		lv_item = (ListView) findViewById(R.id.lv_item);
		SpotRectificationItemAdapter adapter = new SpotRectificationItemAdapter(initSelectItem());
		lv_item.setAdapter(adapter);
		// Called after setAdapter because it measures the rows the adapter supplies.
		setListViewHeight(lv_item);
		lv_item.setOnItemClickListener(this);
	}

	/**
	 * Sizes the list to show every row at once: the sum of each row's measured height plus one
	 * divider between each pair. For 4 rows of 48 px and 1 px dividers that is 192 + 3 = 195 px.
	 */
	private void setListViewHeight(ListView listView) {

		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView); // 计算子项View的宽高
			listItem.measure(0, 9);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);

		ActionBar mActionBar = this.getActionBar();
		// Keeping only the custom flag hides the default title and home icon, so only the inflated
		// layout shows.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		mActionBar.setCustomView(R.layout.actionbar_normal);
		title = (TextView) mActionBar.getCustomView().findViewById(R.id.txt_title);
		title.setText(strSpotName);
		
		ImageButton back_normal = (ImageButton) mActionBar.getCustomView().findViewById(R.id.menu_back);
		back_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
