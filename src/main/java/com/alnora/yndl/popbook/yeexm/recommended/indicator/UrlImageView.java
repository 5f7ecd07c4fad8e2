/*
 * Tile view that layers a full-size image, a small centred progress spinner hidden by default, and
 * a bottom-centred white single-line text view. setUrl shows a cached bitmap at once or downloads
 * it with ImageLoadTask, which stores the result on disk and in the memory cache under the save
 * path before showing it or a placeholder. setlocal only consults that cache.
 */
package com.alnora.yndl.popbook.yeexm.recommended.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.MyImageView;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.ImageDownLoader;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Simple image label view. This can be used as a list item, grid item, etc.
 * 
 */
public class UrlImageView extends RelativeLayout {

	protected MyImageView mImageView;
	protected ProgressBar mProgressBar;
	protected TextView titleView;
	protected Context mContext;
	
	 private String TAG = "UrlImageView";

	public UrlImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}
	
	public UrlImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
   
	/**
	 * Children are added as image, spinner, then title, so the spinner and the text draw on top of
	 * the image.
	 */
	protected void init() {
		// Instantiate ImageView, ProgressBar and TextView
		mImageView = new MyImageView(mContext,null);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(params1);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView);

		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(
	    R.drawable.my_progress_indeterminate));
		mProgressBar.setLayoutParams(params2);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);

		titleView = new TextView(mContext);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setSingleLine();
		titleView.setTextSize(20);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params3.bottomMargin = 30;
		
		titleView.setLayoutParams(params3);
		addView(titleView);
	}
	
	public void setUrl(String downUrl, String savePath) {

		// The cache is keyed by savePath, the same key ImageLoadTask stores under, so a later call
		// for an image already downloaded skips the network.
		ImageDownLoader mImageDownLoader = (ImageDownLoader) ImageDownLoader.getShareImageDownLoader();
		Bitmap bm = mImageDownLoader.showCacheBitmap(savePath);
		if(bm == null) {
			mImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			// Argument order matters: index 1 is the save and cache path, index 2 the URL.
			new ImageLoadTask().execute(savePath, savePath, downUrl);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mImageView.setImageBitmap(bm);
		}
	}

	/**
	 * Shows whatever the shared cache holds for localpath, with no download; on a miss the null
	 * bitmap is passed straight to the image view.
	 */
	public void setlocal(String localpath, String title) {
    	
    	ImageDownLoader mImageDownLoader = (ImageDownLoader) ImageDownLoader.getShareImageDownLoader();
    	GenUtil.print(TAG,localpath);
    	Bitmap bm = mImageDownLoader.showCacheBitmap(localpath);
		 mImageView.setVisibility(View.VISIBLE);
		 mProgressBar.setVisibility(View.GONE);
		GenUtil.print(TAG,"bm:"+bm);
		 mImageView.setImageBitmap(bm); 		

    }

	
	/**
	 * Downloads one bitmap off the UI thread and hands it to onPostExecute.
	 */
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
		
		String largepath = "";
		String downUrl = "";
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(String... strings) {
			String s = strings[0];
			largepath = strings[1];
			downUrl = strings[2];
			Bitmap bm = null;
			// Any failure while connecting or decoding is printed and leaves bm null, which
			// onPostExecute turns into the placeholder.
			try {
				URL aURL = new URL(downUrl);
				
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				
				bm = BitmapFactory.decodeStream(conn.getInputStream());
				is.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bm != null) {
				// Saved to disk first, then to the memory cache; if saving throws, the memory
				// cache is skipped, but the downloaded bitmap is still returned and shown.
				try {
					ImageDownLoader.getShareImageDownLoader().savaBitmap(largepath, bm);

					ImageDownLoader.getShareImageDownLoader().addBitmapToMemoryCache(largepath, bm);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} 
			
			return bm;			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			{
				// The placeholder switches to CENTER_INSIDE, so the success branch resets FIT_XY
				// in case this view showed a placeholder before.
				if (bitmap == null){
					mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					mImageView.setImageDrawable(getResources().getDrawable(R.drawable.nonetpics));
				}else{
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mImageView.setImageBitmap(bitmap);
				}
				// Both outcomes end with the image shown and the spinner hidden, undoing the
				// loading state set by setUrl.
				mImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		}	
	}
}
