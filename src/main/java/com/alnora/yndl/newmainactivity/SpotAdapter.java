/*
 * Binds a list of ITourData to rows showing a tour name and a rounded thumbnail. The caller's list
 * is stored by reference and read on every call, so changes to it show after notifyDataSetChanged.
 * A thumbnail that already exists on disk is loaded through the shared ImageDownLoader cache.
 * Otherwise the image view gets a fixed size and either a download request or the default picture.
 * Every bound row also scrolls the given ScrollView back to the top.
 */
package com.alnora.yndl.newmainactivity;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;

import java.io.File;
import java.util.List;

public class SpotAdapter extends BaseAdapter {
	private List<ITourData> topPlaces;
	private ImageDownLoader mImageDownLoader;
	private ScrollView scrollView;

	public SpotAdapter(List<ITourData> topPlaces, ScrollView scrollView) {
		super();
		this.topPlaces = topPlaces;
		mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		this.scrollView = scrollView;
	}

	public List<ITourData> getSpotPlaces() {
		return topPlaces;
	}

	@Override
	public int getCount() {
		return topPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return topPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ITourData td = topPlaces.get(position);
		ViewHolder viewHolder = null;
		// a fresh row is inflated every time; recycled views are not reused
		if (td != null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_topspot, null);
			viewHolder.roundedImageView = (RoundedImageView) convertView
					.findViewById(R.id.roundedImageView);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(td.getTourName());
		String path = td.getThumbPath();
		viewHolder.roundedImageView.setTag(path);
		File fileIcon = new File(path);
		// If the bitmap comes back null, nothing is set and the row keeps the image from its
		// layout.
		if (fileIcon.exists()) {
			try {
				Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
						.showCacheBitmap(path);
				if (bitmap != null) {
					viewHolder.roundedImageView.setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				try {
					Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
							.showCacheBitmap(path);
					if (bitmap != null) {
						int iImgWidth = bitmap.getWidth();
						int iImgHeight = bitmap.getHeight();
						viewHolder.roundedImageView
								.setImageWidth(DefinitionAdv.spotshowimgwidth);
						viewHolder.roundedImageView
								.setImageHeight(DefinitionAdv.spotshowimgwidth
										* iImgHeight / iImgWidth);
						viewHolder.roundedImageView.setImageBitmap(bitmap);
					}
				} catch (OutOfMemoryError e2) {
					System.gc();
				}
			}
		} else {
			viewHolder.roundedImageView
					.setImageWidth(DefinitionAdv.spotshowimgwidth);
			viewHolder.roundedImageView.setImageHeight(DefinitionAdv.spotshowimgHeight);
			// Only a thumb name exactly 32 characters long is requested by URL, with the local
			// path and the default picture passed along; any other name shows only the default
			// picture.
			if (td.getThumbName().length() == 32) {
				viewHolder.roundedImageView.setUrl(
						DefinitionAdv.getImageDownloadUrl(td.getThumbName(),
								2),
						path,R.drawable.defaultpicture);

			} else {
				viewHolder.roundedImageView
						.setImageResource(R.drawable.defaultpicture);
			}
		}
		// This runs for each row as it is bound, not once per data change.
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
		return convertView;
	}

	public class ViewHolder {
		public RoundedImageView roundedImageView;
		public TextView textView;
	}
}
