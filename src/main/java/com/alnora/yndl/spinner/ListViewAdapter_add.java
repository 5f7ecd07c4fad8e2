/*
 * Adapter that draws each Spotindex as a row with its name, an icon bitmap read from the main
 * resource folder when that file exists, and a marker image shown only on the row matching the
 * static currentIndex. Inflated rows are reused through a ViewHolder stored as the view's tag.
 */
package com.alnora.yndl.spinner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.image.ImageDownLoader;

import java.io.File;
import java.util.ArrayList;

public class ListViewAdapter_add extends BaseAdapter {

	private String TAG = "ListViewAdapter_add";
	private Context context;
	ArrayList<Spotindex> list = new ArrayList<Spotindex>();
	/**
	 * Static, so all instances share it; its default of 0 marks the first row.
	 */
	public static int currentIndex = 0;
	
	// 构造适配器
	public ListViewAdapter_add(Context context, ArrayList<Spotindex> list) {
		this.context = context;
		this.list = list;
	}

	public class ViewHolder {
		public TextView itemText;
		public ImageView itemImg;
		public ImageView itempic;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		GenUtil.print(TAG, "getItem " + arg0);
		// Returns the position as a boxed Integer, not the Spotindex at that position.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		GenUtil.print(TAG, "getItemId " + arg0);
		return arg0;
	}

	// ListView Item设置
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder is
		// taken back from the tag.
		if (convertView == null && list.size() != 0) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_item_add, null);

			viewHolder.itemText = (TextView) convertView
					.findViewById(R.id.itemText);
			viewHolder.itemImg = (ImageView) convertView
					.findViewById(R.id.itemImg);
			viewHolder.itempic = (ImageView) convertView
					.findViewById(R.id.itempic);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Hidden first, because a recycled row may still show the marker from another position.
		viewHolder.itemImg.setVisibility(View.GONE);

		if (currentIndex == position) {
			viewHolder.itemImg.setVisibility(View.VISIBLE);
			viewHolder.itemImg.setFocusable(false);
		}
		
		Spotindex info = list.get(position);
		String picName = info.getSpot_icon_web_select();
		
		// Folder and file name are joined with a slash, so a folder "/res" and a name "a.png" give
		// "/res/a.png".
		String path = DefinitionAdv.getMainResourcefolder() + "/"
				+ picName;
		// Cleared first so that a recycled row does not keep the previous icon when the file is
		// missing or the cache returns null.
		viewHolder.itempic.setImageBitmap(null);
		if (new File(path).exists()) {
			Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
					.showCacheBitmap(path);
			if (bitmap != null) {
				viewHolder.itempic.setImageBitmap(bitmap);
			}
		}
		
		viewHolder.itemText.setText(info.getName());
		
		return convertView;
	}

}
