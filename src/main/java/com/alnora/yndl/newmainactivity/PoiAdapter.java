package com.alnora.yndl.newmainactivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;

import java.util.List;
import java.util.Map;

/**
 * 首页各类兴趣点的数量：每项是一个 {类型: 数量}，显示数量和类型名
 */
public class PoiAdapter extends BaseAdapter {
	private List<Map<Integer, Integer>> list;

	public PoiAdapter(List<Map<Integer, Integer>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poiadapter_item, parent, false);
			holder = new ViewHolder();
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_poi_count);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_poi_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<Integer, Integer> map = list.get(position);
		int type = -1;
		int count = 0;
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			type = entry.getKey();
			count = entry.getValue() == null ? 0 : entry.getValue();
		}
		holder.tvCount.setText(String.valueOf(count));
		holder.tvName.setText(DataLoad.getSpotTypeName(type));
		return convertView;
	}

	private static class ViewHolder {
		TextView tvCount;
		TextView tvName;
	}
}
