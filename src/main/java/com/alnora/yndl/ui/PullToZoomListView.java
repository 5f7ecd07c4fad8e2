package com.alnora.yndl.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;

/**
 * 顶部带大图的 ListView：列表在顶端时向下拉，顶部图片随手指放大，松手后恢复。
 * 顶部图片上可叠加 足迹(用户头像、标题) 或 景点(播放条、标题栏) 的布局
 */
public class PullToZoomListView extends ListView {
	private static final String TAG = "PullToZoomListView";
	private static final float MAX_ZOOM = 2.0f;

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	private int mHeaderHeight;
	private float mLastY = -1;
	private boolean bZooming = false;
	private ValueAnimator mResetAnimator;
	private String mLoadingPath = null;

	/** 足迹：顶部图片下端的用户信息、上端的标题栏 (loadUserAndTopLayout 后有效) */
	public View userHeadLayout;
	public View topLayout;
	/** 景点：顶部图片下端的播放条、上端的标题栏 (loadSpotInfoHeadLayout 后有效) */
	public RelativeLayout spot_info_head_layout;
	public RelativeLayout spot_info_top_layout;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mHeaderHeight = (int) (screenWidth * DefinitionAdv.bili);

		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderImage.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mHeaderContainer.addView(mHeaderImage);
		addHeaderView(mHeaderContainer);
	}

	/**
	 * 顶部大图
	 */
	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	/**
	 * 足迹页：在顶部图片上加用户信息(下端)和标题栏(上端)
	 */
	public void loadUserAndTopLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (userHeadLayout == null) {
			userHeadLayout = inflater.inflate(R.layout.pulltozoomlistview_user_head, mHeaderContainer, false);
			mHeaderContainer.addView(userHeadLayout);
		}
		if (topLayout == null) {
			topLayout = inflater.inflate(R.layout.pulltozoomlistview_user_top, mHeaderContainer, false);
			mHeaderContainer.addView(topLayout);
		}
	}

	/**
	 * 景点页：在顶部图片上加播放条(下端)和标题栏(上端)
	 */
	public void loadSpotInfoHeadLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (spot_info_head_layout == null) {
			spot_info_head_layout = (RelativeLayout) inflater.inflate(
					R.layout.pulltozoomlistview_spot_head, mHeaderContainer, false);
			mHeaderContainer.addView(spot_info_head_layout);
		}
		if (spot_info_top_layout == null) {
			spot_info_top_layout = (RelativeLayout) inflater.inflate(
					R.layout.pulltozoomlistview_spot_top, mHeaderContainer, false);
			mHeaderContainer.addView(spot_info_top_layout);
		}
	}

	/**
	 * 顶部图片从网址下载：先显示 defResId，下载成功后保存到 savePath 并显示
	 */
	public void setHeadViewUrl(String downUrl, String savePath, int defResId) {
		mHeaderImage.setImageResource(defResId);
		if (downUrl == null || downUrl.length() == 0) {
			mLoadingPath = null;
			return;
		}
		mLoadingPath = savePath == null ? "" : savePath;
		new HeadImageTask(downUrl, mLoadingPath).execute();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				bZooming = false;
				if (mResetAnimator != null) {
					mResetAnimator.cancel();
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (mLastY < 0) {
					mLastY = ev.getY();
				}
				float dy = ev.getY() - mLastY;
				mLastY = ev.getY();
				int height = mHeaderContainer.getLayoutParams().height;
				boolean atTop = getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0;
				if (atTop && (dy > 0 || height > mHeaderHeight)) {
					int newHeight = (int) (height + dy / 2);
					if (newHeight < mHeaderHeight) {
						newHeight = mHeaderHeight;
					} else if (newHeight > mHeaderHeight * MAX_ZOOM) {
						newHeight = (int) (mHeaderHeight * MAX_ZOOM);
					}
					setHeaderHeight(newHeight);
					bZooming = newHeight > mHeaderHeight;
					if (bZooming) {
						return true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
					resetHeader();
					if (bZooming) {
						bZooming = false;
						// 放大中松手不当作点击
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
						return true;
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void resetHeader() {
		int from = mHeaderContainer.getLayoutParams().height;
		mResetAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
		mResetAnimator.setDuration(200);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	private class HeadImageTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final String path;

		HeadImageTask(String url, String path) {
			this.url = url;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bm = ImageDownLoader.getShareImageDownLoader().getBitmapFormUrlforabs(url);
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
			if (bitmap != null && path.equals(mLoadingPath)) {
				mHeaderImage.setImageBitmap(bitmap);
			}
		}
	}
}
