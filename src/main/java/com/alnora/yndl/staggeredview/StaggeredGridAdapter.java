/*
 * Binds a list of tour items into RecyclerView cards, each showing a thumbnail, a title, a
 * description and a rating. The constructor works out a column width and a placeholder height
 * once. onBindViewHolder shows the placeholder at that height and starts an image load through
 * MyApp. When the load succeeds, it swaps in the bitmap and resizes the view so the image keeps
 * its aspect ratio at the column width. Each image view's tag records the URL it was last bound
 * to, so a result for a view that has since been reused is ignored.
 */
package com.alnora.yndl.staggeredview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder> {
	private List<ITourData> sceneList;
	private Context context;
	private Bitmap defaultBitmap;
	private int width;
	private int defaultImageHeight;

	@Override
	public void onViewRecycled(MyViewHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * Registers a scroll listener on the given RecyclerView. Screen size is read only when context
	 * is an Activity; otherwise width stays 0 and loaded images are sized to height 0.
	 */
	public StaggeredGridAdapter(Context context, List<ITourData> sceneList, RecyclerView view) {
		this.sceneList = sceneList;
		view.addOnScrollListener(new MyScrollListener());
		defaultBitmap = ImageDownLoader.getDefaultBitmap();
		this.context = context;
		if (this.context instanceof Activity) {
			Activity activity = (Activity) this.context;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthTmp = dm.widthPixels;
			// Half the screen width minus twice a 4dp margin; for example, 1080 px wide with 4dp
			// at 12 px gives 540 - 24 = 516.
			width = widthTmp / 2 - ImageTools.dp2Px(4) * 2;
		}

		// 根据默认图片设置图片的默认高度
		if (defaultBitmap != null) {
			// Keeps the placeholder's aspect ratio at DefinitionAdv.spotshowimgwidth; a 200x100
			// placeholder with a value of 300 gives 150. Stays 0 when there is no default bitmap.
			defaultImageHeight = (int) (defaultBitmap.getHeight() / (float) defaultBitmap.getWidth() * DefinitionAdv.spotshowimgwidth);
		}
	}

	@Override
	public int getItemCount() {
		return sceneList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		ITourData tmpSd = sceneList.get(position);

		if (tmpSd != null) {

			// Resets the reused view to the placeholder first, so the previous item's image does
			// not show while the new one loads.
			holder.imageView.setImageBitmap(defaultBitmap);
			holder.imageView.getLayoutParams().height = defaultImageHeight;

			String title = tmpSd.getTourName();
			holder.contentView.setText(title);
			String desc = tmpSd.getDesc();
			// For SubObject items, sub_desc replaces the value from getDesc.
			if (tmpSd instanceof SubObject) {
				SubObject se = (SubObject) tmpSd;
				if (se != null) {
					desc = se.sub_desc;
				}
			}
			Log.e("StaggeredGridAdapter", "desc:" + desc);
			holder.news_context.setText(desc);

			// Scores are divided by 20 for the rating bar, so 80 shows 4.0 stars; zero or negative
			// scores show 0.
			double score = tmpSd.getTourScore();
			if (score > 0) {
				holder.ratingBar.setRating((float) (score / 20f));
			} else if (score > 0) {
				holder.ratingBar.setRating((float) (score / 20f));
			} else {
				holder.ratingBar.setRating((float) 0.0);
			}

			final String imgUrl = tmpSd.getThumbName();

			final ImageView imageView = holder.imageView;
			// The tag marks the URL this view currently wants, and the callback compares against
			// it.
			imageView.setTag(imgUrl);

			MyApp.getInstance().loadMidImageUnlimted(imgUrl, imageView, new OnImageDownloadedReturn() {

				@Override
				public void onSuccess(final Bitmap bmp, Object param, final ImageView imageViewTargetView, boolean isFromCache) {
					// Drops the result if the bitmap is null or the view has been rebound to
					// another URL in the meantime.
					if (bmp != null && imageViewTargetView.getTag() != null && imageViewTargetView.getTag().equals(imgUrl)) {
						if (context != null && context instanceof Activity) {
							Activity activity = (Activity) context;
							// View changes are posted through runOnUiThread; when context is not
							// an Activity, the result is not applied.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									imageView.setImageBitmap(bmp);
									// Keeps the bitmap's ratio at the column width; for example, a
									// 400x600 bitmap at width 516 gets height 774.
									int tmpHeight = (int) (bmp.getHeight() / (float) bmp.getWidth() * width);
									imageView.getLayoutParams().height = tmpHeight;
								}
							});
						}
					}
				}

				@Override
				public void onFailed() {

				}
			});
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, parent, false);
		// The holder stores the listener that is set at creation time, so setOnItemClickListener
		// must be called before holders are created for clicks to reach it.
		MyViewHolder holder = new MyViewHolder(view, onItemClickListener);
		return holder;
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	class MyScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView imageView;
		public TextView contentView;
		public TextView news_context;
		public RatingBar ratingBar;
		public TextView tv_count;
		public OnItemClickListener listener;

		public MyViewHolder(View itemView, OnItemClickListener listener) {
			super(itemView);
			this.listener = listener;
			imageView = (ImageView) itemView.findViewById(R.id.news_pic);
			contentView = (TextView) itemView.findViewById(R.id.news_title);
			news_context = (TextView) itemView.findViewById(R.id.news_context);
			ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
			tv_count = (TextView) itemView.findViewById(R.id.tv_count);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// Looks up the clicked item in the current list by its layout position at the
				// moment of the click.
				listener.onItemClick(sceneList.get(getLayoutPosition()), getLayoutPosition());
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(ITourData item, int position);
	}
}
