/*
 * Shows a list of guides parsed from a file on local storage and opens the chosen guide in
 * DetailGuideActivity. onCreate sets the title from the launching intent and calls initView.
 * initView parses the list, shows an empty-state layout when the list has no entries, and binds
 * GuideAdapter to the ListView. A tapped row first goes through a network check: on a mobile
 * connection, unless the user earlier ticked the reminder box, wifidialog asks first. Both paths
 * end in forintent, which resolves the row to a SpotGuide and hands its name and file to
 * CallDetailGuide.
 */
package com.alnora.yndl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.dialog.CustomAlterDialogforcheck;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.SpotGuide;
import com.alnora.yndl.image.ImageDownLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TravelGuideActivity extends BaseActivity {

	private static final String TAG = "TravelGuideActivity";

	private ListView lvGuide;
	private GuideAdapter adapter;
	/**
	 * Raw list whose elements are cast to SpotGuide; it may be null, so initView, forintent and
	 * the adapter each check it before use.
	 */
	private List list;
	private ImageButton menu_back;
	/**
	 * Empty-state layout, made visible by initView when the list is null or has no entries.
	 */
	LinearLayout ifempty;
	
	/**
	 * Pairs with onPause so the analytics library is told when this screen is in front.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot_guide);

		// 获取标题
		String strTitle = "";
		// getExtras may be null when the activity is started without extras; the title then stays
		// an empty string.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			strTitle = bundle.getString("title");
		}
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(strTitle);
		
		ifempty = (LinearLayout) findViewById(R.id.ifempty);
		
		initView();
	}

	private void initView() {
		// The guide list path is built from two DefinitionAdv constants. A null result skips
		// adapter setup, while an empty list still gets an adapter with zero rows.
		list = FileHandler.parseGuidesInfo(DefinitionAdv.SUMMERPALACE_REPORT_PATH + DefinitionAdv.SUMMERPALACE_GUIDE_FILE);

		System.out.println("list的大小：" + (list == null ? 0 : list.size()));
		if (list == null || list.size() == 0) {
			ifempty.setVisibility(View.VISIBLE);
		}
		

		if (list != null) {
			Log.i(TAG, "list.size=" + list.size());
			adapter = new GuideAdapter();
			lvGuide = (ListView) findViewById(R.id.lv_guides);
			lvGuide.setAdapter(adapter);
			lvGuide.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					
					final SharedPreferences preferencedata =
							getSharedPreferences ("first_pref",
							MODE_PRIVATE);
					// 2: connected over a mobile network
					if(MyApp.checkNetworkStatus(
							MyApp.getInstance()) == 2) {
						{
							// wifiremind is stored as true once the user ticks the box in
							// wifidialog, so later taps over mobile data skip the dialog and open
							// the guide directly. It defaults to false, so the first tap over
							// mobile data always prompts.
							if ( preferencedata.getBoolean("wifiremind", false) == false ) {
							
								wifidialog(position);
								
							} else {
								forintent(position);
								
							}
						}
					} else {
						// Any status other than 2 goes straight to the guide; CallDetailGuide
						// still refuses when there is no network at all.
						forintent(position);
						
					}			
				}
			});
		//返回
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}});
		}
	}

	
	/**
	 * Resolves the tapped row to its SpotGuide and passes the guide's name and file on. An
	 * out-of-range position or a null list does nothing, and a null element passes two empty
	 * strings.
	 */
	private void forintent(int position) {
		
		if (null != list
				&& position >= 0
				&& position < list.size()) {
			final SpotGuide item = (SpotGuide) list
					.get(position);
			String strGuideName = "";
			String strGuideFile = "";
			if (null != item) {
				strGuideName = item.getName();
			}

			if (null != item) {

				strGuideFile = item.getFile();
			}

			CallDetailGuide(strGuideName, strGuideFile);
		}
		
	}
	
	
	/**
	 * Only one reminder dialog is held at a time; wifidialog dismisses the previous one before
	 * replacing it.
	 */
	private CustomAlterDialogforcheck mInfoDialog;

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	
	private void wifidialog(final int position) {
		
		dismissInfoDialog();
		mInfoDialog = new CustomAlterDialogforcheck(TravelGuideActivity.this);
		String t1 = getResources().getString(R.string.wifi_disconnect_online_warning);
		String t2 = getResources().getString(R.string.title_wifi_disconnect);
		mInfoDialog.setTitle(t2);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		
		mInfoDialog.setPositiveName(R.string.btn_ok);
		
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		
		// The checkbox writes wifiremind on every toggle, so the choice sticks even if the user
		// then cancels. It uses the same preference file that the row click handler reads.
		mInfoDialog.setCheckClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(mInfoDialog.ischeck() == true) {
					SharedPreferences preferences = MyApp.getInstance().
							getSharedPreferences("first_pref",
							MODE_PRIVATE);
	                Editor editor = preferences.edit();
	                  editor.putBoolean("wifiremind", true);
	                editor.commit();
	                mInfoDialog.cancelclickable(false);
				} else {
					
					SharedPreferences preferences = MyApp.getInstance().
							getSharedPreferences("first_pref",
							MODE_PRIVATE);
	                 Editor editor = preferences.edit();
	                      editor.putBoolean("wifiremind", false);
	                 editor.commit();
					mInfoDialog.cancelclickable(true);
				}
				
			}});
		
		
        // Confirm continues to the guide and then closes the dialog; forintent runs first, so the
        // new activity is already requested when the dialog goes away.
        mInfoDialog.setPositiveClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forintent(position);
				mInfoDialog.dismiss();			
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mInfoDialog.dismiss();			
			}
		});

		mInfoDialog.show();
	
	}
	
	

	/**
	 * Starts DetailGuideActivity with the guide's name and file under the extras keys guide_name
	 * and guide_file. When the network status is 0 it shows a short toast instead.
	 */
	private void CallDetailGuide(final String _strGuideName,
			final String _strGuideFile) {
		// 0: no network available
		if (MyApp.checkNetworkStatus() != 0) {
			Bundle bundle = new Bundle();
			bundle.putString("guide_name", _strGuideName);
			bundle.putString("guide_file", _strGuideFile);

			Intent localIntent = new Intent(TravelGuideActivity.this,
					DetailGuideActivity.class);
			localIntent.putExtras(bundle);
			startActivity(localIntent);
			startActivityAnimation();}else {
				Toast.makeText(this, getString(R.string.data_disconnect),
					     Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Adapts the shared list to rows of layout spot_item, reusing row views through a ViewHolder
	 * stored in each view's tag.
	 */
	class GuideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (null == list ? 0 : list.size());
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			// Out-of-range positions and a null list yield null; getView then leaves that row's
			// views as they were.
			if (null != list && position >= 0 && position < list.size()) {
				obj = list.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(TravelGuideActivity.this)
						.inflate(R.layout.spot_item, null);
				viewHolder.mimageView =  (ImageView) convertView
						.findViewById(R.id.iv_ico);
				viewHolder.simageView =  (ImageView) convertView
						.findViewById(R.id.main_player);
				// The player image is hidden once, when the row is created; recycled rows keep it
				// hidden because nothing else changes it.
				viewHolder.simageView.setVisibility(View.GONE);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_spot_tile);
				viewHolder.jieshao =  (TextView) convertView
						.findViewById(R.id.tv_spot_small_tile);	
				viewHolder.tv_spot_author = (TextView) convertView
						.findViewById(R.id.tv_spot_author);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_spot_author.setVisibility(View.VISIBLE);
			
			SpotGuide item = (SpotGuide) getItem(position);
			if (null != item) {
				viewHolder.tvTitle.setText(item.getName());
				viewHolder.tv_spot_author.setText(item.getAuthor());
				GenUtil.print(TAG, "guide.getNote() " + item.getNote());
				// CRLF line breaks and every plain space are removed from the note, so "Main
				// hall\r\nopen" shows as "Mainhallopen".
				viewHolder.jieshao.setText(item.getNote().replaceAll("\r\n","").replaceAll(" ", ""));
				
				ImageDownLoader mImageDownLoader = ImageDownLoader
						.getShareImageDownLoader();
				// Thumbnails come from the guide_icons folder under the report path and are looked
				// up at DefinitionAdv.iConSize. When no bitmap comes back the default picture is
				// set, so a recycled row never keeps another guide's icon.
				Bitmap bmp = mImageDownLoader.showCacheFromBigBitmap(DefinitionAdv.SUMMERPALACE_REPORT_PATH + "guide_icons/" + item.getThumb(),
						DefinitionAdv.iConSize);

				if (bmp == null) {
					viewHolder.mimageView.setImageDrawable(
							getResources().getDrawable(R.drawable.defaultpicture));
				} else {
					viewHolder.mimageView.setImageBitmap(bmp);
				}
			}

			return convertView;
		}
	}
	private class ViewHolder {
		private ImageView mimageView;
		private TextView tvTitle,jieshao, tv_spot_author;

		private TextView conttitle;
		private ImageView simageView;
		
	}
	
}
