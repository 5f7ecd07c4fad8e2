package com.alnora.yndl.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnora.yndl.R;

/**
 * 景点详情页列表：每行一段介绍文字
 */
public class SpotInfoAdapter extends BaseAdapter {
	private Context context;
	private String[] contents;

	public SpotInfoAdapter(Context context, String[] contents) {
		this.context = context;
		this.contents = contents == null ? new String[0] : contents;
	}

	@Override
	public int getCount() {
		return contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.spotinfoadapter_item, parent, false);
		}
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_spot_info_content);
		String text = contents[position];
		tvContent.setText(text == null ? "" : text);
		return convertView;
	}
}
