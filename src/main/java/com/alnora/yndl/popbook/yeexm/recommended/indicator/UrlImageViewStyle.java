package com.alnora.yndl.popbook.yeexm.recommended.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.image.ImageDownLoader;

/**
 * 本地图片加标题的图片框：图片铺满，标题压在图片下端
 * (与 UrlImageView 不同：不下载，显示 setlocal 给的标题)
 */
public class UrlImageViewStyle extends RelativeLayout {
	private ImageView mImageView;
	private TextView titleView;

	public UrlImageViewStyle(Context context) {
		super(context);
		init(context);
	}

	public UrlImageViewStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		titleView = new TextView(context);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setSingleLine();
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(0x66000000);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(titleView, lp);
	}

	/**
	 * 显示本地图片 localpath 和标题 title (标题为空则不显示标题条)
	 */
	public void setlocal(String localpath, String title) {
		Bitmap bm = null;
		if (localpath != null) {
			bm = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(localpath);
		}
		if (bm != null) {
			mImageView.setImageBitmap(bm);
		} else {
			mImageView.setImageResource(R.drawable.nonetpics);
		}
		if (title == null || title.length() == 0) {
			titleView.setVisibility(GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(VISIBLE);
		}
	}
}
