package com.alnora.yndl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 圆角图片：可指定显示宽高(setImageWidth/setImageHeight, 0 表示按内容)，
 * 可从网址下载图片(setUrl)，下载后存到本地路径并放入图片缓存
 */
public class RoundedImageView extends ImageView {
	private static final String TAG = "RoundedImageView";
	private static final float CORNER_DP = 6;

	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();
	private float cornerRadius;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/** 最后一次 setUrl 要显示的本地路径；先前的下载晚到时不覆盖 */
	private String loadingPath = null;
	private int defResId = -1;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		cornerRadius = CORNER_DP * getResources().getDisplayMetrics().density;
	}

	public void setImageWidth(int width) {
		imageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		imageHeight = height;
		requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		loadingPath = null;
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		loadingPath = null;
		super.setImageResource(resId);
	}

	/**
	 * 显示 downUrl 的图片：本地 savePath 已有则直接显示，否则后台下载并保存到 savePath，
	 * 下载失败显示 defResId
	 */
	public void setUrl(String downUrl, String savePath, int defResId) {
		this.defResId = defResId;
		Bitmap bm = null;
		if (savePath != null && savePath.length() > 0) {
			bm = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(savePath);
		}
		if (bm != null) {
			setImageBitmap(bm);
			return;
		}
		super.setImageResource(defResId);
		loadingPath = savePath == null ? "" : savePath;
		new ImageLoadTask(downUrl, loadingPath).execute();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (imageWidth > 0 || imageHeight > 0) {
			int w = imageWidth > 0 ? resolveSize(imageWidth, widthMeasureSpec) : getMeasuredWidth();
			int h = imageHeight > 0 ? resolveSize(imageHeight, heightMeasureSpec) : getMeasuredHeight();
			setMeasuredDimension(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		clipRect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final String path;

		ImageLoadTask(String url, String path) {
			this.url = url;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (url == null || url.length() == 0) {
				return null;
			}
			Bitmap bm = ImageDownLoader.getShareImageDownLoader().getBitmapFormUrl(url);
			if (bm != null && path.length() > 0) {
				try {
					ImageDownLoader.getShareImageDownLoader().savaBitmap(path, bm);
					ImageDownLoader.getShareImageDownLoader().addBitmapToMemoryCache(path, bm);
				} catch (Exception e) {
					Log.e(TAG, "save " + path + " failed " + e);
				}
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (loadingPath == null || !loadingPath.equals(path)) {
				return;
			}
			if (bitmap != null) {
				setImageBitmap(bitmap);
			} else if (defResId != -1) {
				setImageResource(defResId);
			}
		}
	}
}
