/*
 * Shows a drop-down list of played points under a PlayButton, which upView must be because it is
 * cast to PlayButton on show and dismiss. The caller fills the list with setPlayedPointTag, then
 * calls show, which puts btn_close on the button and clears its isChangeDrawable flag. Dismissing
 * restores the background saved at construction and sets the flag back to true. Tapping a row
 * dismisses the popup first and then passes the row index to the listener, which can turn it back
 * into a PointTag with getPlayedPointTag.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.ui.PlayButton;

import java.util.ArrayList;
import java.util.List;

public class TTSPlayedPopupWindow extends PopupWindow {
	private Context context;
	private View upView;
	private OnPlayedItemPressListener mListener;

	private PlayedAdapter adapter;
	private LinearLayout ll_nospot;
	private ListView lv_spots;
	private List<PointTag> playedPointtag;
	/**
	 * The anchor's background as it was at construction; dismiss puts it back after show has
	 * replaced it with btn_close.
	 */
	private Drawable oldDrawable;

	public void setOnPlayedItemPressListener(
			OnPlayedItemPressListener listener) {
		mListener = listener;
	}

	public TTSPlayedPopupWindow(View upView) {
		super();
		this.upView = upView;
		this.context = upView.getContext();
		// This is read before show changes the background, so it holds the button's normal look.
		oldDrawable = upView.getBackground();
		playedPointtag = new ArrayList<PointTag>();
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_ttsplayed, null);
		this.setContentView(view);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// A non-null background is set here together with setFocusable(true).
		this.setBackgroundDrawable(upView.getContext().getResources()
				.getDrawable(android.R.color.transparent));

		this.setAnimationStyle(R.style.left_popup_anim);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				upView.setBackgroundDrawable(oldDrawable);
				((PlayButton) upView).isChangeDrawable = true;
			}
		});

		initView(view);
	}

	/**
	 * 初始化ui
	 * 
	 * @param rootView
	 */
	private void initView(View rootView) {
		lv_spots = (ListView) rootView.findViewById(R.id.lv_spots);
		ll_nospot = (LinearLayout) rootView.findViewById(R.id.ll_nospot);

		adapter = new PlayedAdapter();
		lv_spots.setAdapter(adapter);

		lv_spots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a listener a tap does nothing and the popup stays open; with one, the
				// popup closes before the callback runs.
				if (mListener != null) {
					dismiss();
					mListener.onPlayedItemPress(position);
				}
			}
		});
	}

	/**
	 * 设置lv的内容
	 * 
	 * @param pointTagList
	 */
	public void setPlayedPointTag(ArrayList<PointTag> pointTagList) {
		// The caller's items are copied into this window's own list, so later changes to
		// pointTagList do not reach the adapter. An empty list shows the ll_nospot placeholder in
		// place of the list.
		if (playedPointtag != null) {
			playedPointtag.clear();
			playedPointtag.addAll(pointTagList);

			if (playedPointtag.size() == 0) {
				ll_nospot.setVisibility(View.VISIBLE);
				lv_spots.setVisibility(View.GONE);
			} else {
				ll_nospot.setVisibility(View.GONE);
				lv_spots.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取已播放的根据索引获取景点
	 * 
	 * @param iPosition
	 * @return
	 */
	public PointTag getPlayedPointTag(int iPosition) {
		// Positions outside the list give null; for example, with 3 items, position 3 or -1
		// returns null.
		if (iPosition >= 0 && iPosition < playedPointtag.size()) {
			return playedPointtag.get(iPosition);
		}
		return null;
	}

	public void show() {
		// The popup drops below upView, pulled up by 6dp so it overlaps the button's bottom edge.
		this.showAsDropDown(upView, 0,
				-dp2Px(upView.getContext(), 6));

		PlayButton playbutton = ((PlayButton) upView);
		playbutton.isChangeDrawable = false;
		upView.setBackgroundResource(R.drawable.btn_close);
	}

	public void hide() {
		this.dismiss();
	}

	/**
	 * Rounds to the nearest pixel; for example, 6dp at density 3.0 gives 18.5, which truncates to
	 * 18.
	 */
	private int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public interface OnPlayedItemPressListener {
		/**
		 * 播放列表按钮被点击
		 * 
		 * @param iPosition
		 */
		public abstract void onPlayedItemPress(int iPosition);
	}

	public class PlayedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return playedPointtag.size();
		}

		@Override
		public Object getItem(int position) {
			return playedPointtag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_played, null);

				viewHolder.tv_item = (TextView) convertView
						.findViewById(R.id.tv_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The row text is the tour name of the spot that MyApp finds for the tag id, and it
			// stays empty if no spot is found or its tag is not ITourData.
			PointTag pt = playedPointtag.get(position);
			GeoCoordinate coord = MyApp.getSpotForTourId(pt.getTagId());
			String strSpotName = "";
			if (coord != null && coord.getTag() instanceof ITourData) {
				ITourData it = (ITourData) coord.getTag();
				strSpotName = it.getTourName();
			}
			viewHolder.tv_item.setText(strSpotName);

			return convertView;
		}

		public class ViewHolder {
			public TextView tv_item;
		}
	}
}
