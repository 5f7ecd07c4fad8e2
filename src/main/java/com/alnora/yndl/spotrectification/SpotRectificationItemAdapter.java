package com.alnora.yndl.spotrectification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnora.yndl.R;

import java.util.List;

/**
 * 景点纠错的问题类型列表，每项是问题类型的文字(点击时按文字区分)
 */
public class SpotRectificationItemAdapter extends BaseAdapter {
	private List<String> items;

	public SpotRectificationItemAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.spotrectificationitemadapter_item, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_rectification_item);
		tvName.setText(items.get(position));
		return convertView;
	}
}
