/*
 * Grid adapter that fills each cell with a title, a subtitle and a small icon for one entry of the
 * shared MainResourceInfo tag list. getView inflates a cell only when no recycled view is passed
 * in and keeps its child views in a ViewHolder tag. The first inflation with a non-empty list sets
 * one size for all cells from DefinitionAdv's image area. Icons come only from the shared
 * ImageDownLoader cache.
 */
package com.alnora.yndl.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.ForJson.DataTag;
import com.alnora.yndl.ForJson.MainResourceInfo;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.image.ImageDownLoader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ScenicMainAdapter extends BaseAdapter {
	String TAG = "ScenicMainAdapter";
	
	/**
	 * Cell size in pixels, shared by all cells; a height of 0 means it has not been computed yet.
	 */
	int iHeight = 0;
	int iWidth = 0;
	
	/**
	 * Reference taken from the MainResourceInfo singleton; getCount and getItem read this list.
	 */
	ArrayList<DataTag> list = null;

	private int mFirstVisibleItem ;
    private int mVisibleItemCount ;
    private GridView mPhotoWall;
    private Context context;
    final String Pb_Marker = "pb";
	final ImageDownLoader mImageDownLoader;

	public ScenicMainAdapter(Context context,
			GridView mPhotoWall) {
		mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		this.mPhotoWall = mPhotoWall;
		this.context = context;

		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		list = mMainResourceInfo.mDataTag;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.scenicmain_gv_item_layout, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.txtNameSub = (TextView) convertView.findViewById(R.id.tv_scenicmain_sub_text);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.tv_scenicmain_text);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_scenicmain_icon);
			// Cell size: two columns sharing the configured image area
			if (iHeight == 0){
				int iCount = getCount();
				if (iCount > 0){
					// The two columns need ceil(n/2) rows, e.g. 5 items give 3 rows; with a 600 px
					// area each cell is 200 px high, and a 720 px width gives 360 px.
					int iSize = (iCount + 1)/2  ;
	    			iHeight = (int) ((double)DefinitionAdv.spotshowimgHeight/ iSize) ;
	    			iWidth = DefinitionAdv.spotshowimgwidth/2;
				}
			}
	    		    			    			
    		// With an empty list the size stays 0, so the cell gets zero size and the calculation
    		// runs again on the next inflation.
    		AbsListView.LayoutParams	params = new AbsListView.LayoutParams(iWidth, iHeight);

			Log.v("mingtest", "params DefinitionAdv.spotshowimgHeight " + DefinitionAdv.spotshowimgHeight);
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		DataTag mDataTag= mMainResourceInfo.getDataTag(position);
		String path = DefinitionAdv.getMainResourcefolder() + "/" +mDataTag.getIconname();
		String pathsm = DefinitionAdv.getMainResourcefolder() + "/" +mDataTag.getIconsm();

		viewHolder.txtName.setText(mDataTag.getTitle());
		viewHolder.txtNameSub.setText(mDataTag.getTitleSub());

		// Only the small icon is shown; on a cache miss the ImageView keeps whatever bitmap it
		// already had.
		setImageView(viewHolder.ivIcon, pathsm);
		
		return convertView;
	}
	
	/**
	 * Updates the two views separately, each only when its path is found in the cache.
	 */
	private void setImageView(final ImageView imageView,final ImageView imagesm, final String path, final String pathsm) {
	    Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path) ;		
	    if (bitmap != null) {
	        imageView.setImageBitmap(bitmap);		
	    }

	    Bitmap bitmaps = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(pathsm) ;		
	    if (bitmaps != null) {
	        imagesm.setImageBitmap(bitmaps);		
	    }	    
	}
	
	private void setImageView(final ImageView imagesm, final String pathsm) {
	    Bitmap bitmaps = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(pathsm) ;		
	    GenUtil.print(TAG , "bitmaps:" + bitmaps);
	    if (bitmaps != null) {
	        imagesm.setImageBitmap(bitmaps);		
	    }	    
	}

	/**
	 * Stored as the cell's tag, so a recycled cell reuses its looked-up views.
	 */
	class ViewHolder {
		TextView txtName;
		TextView txtNameSub;
		ImageView ivIcon;
	}
}
