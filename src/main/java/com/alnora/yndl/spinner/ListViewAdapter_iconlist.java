/*
 * Adapter that shows each IconIndex as a row with its name and a drawable resource image. Inflated
 * rows are reused through a ViewHolder kept in the view's tag.
 */
package com.alnora.yndl.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.IconIndex;

import java.util.ArrayList;

public class ListViewAdapter_iconlist extends BaseAdapter {
	
	private String TAG = "ListViewAdapter_iconlist";
	private Context context;

	public static int currentIndex = 0;
	ArrayList<IconIndex> list = new ArrayList<IconIndex>();
	
	//构造适配器
	public ListViewAdapter_iconlist(Context context, ArrayList<IconIndex> list) {
		this.context = context;
		this.list = list;
	}

	// 列表项视图缓存
	public class ViewHolder {
		public TextView iconName;
		public ImageView iconImage;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself rather than the IconIndex element.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and binds the views only for a new row; a recycled row supplies its holder from
		// the tag.
		if (convertView == null && list.size() != 0) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_icon_list, null);

			viewHolder.iconName = (TextView) convertView.findViewById(R.id.iconName);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iconImage);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IconIndex info = list.get(position);
		// The image and the text are both set on every call, so a recycled row is fully
		// overwritten with this position's data.
		viewHolder.iconImage.setImageResource(info.getResId());

		viewHolder.iconName.setText(info.getName());

		return convertView;
	}

}
