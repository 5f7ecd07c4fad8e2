package com.alnora.yndl.total.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its listener for more items when the last item comes into view.
 * It asks once, and again only after loadFinish.
 */
public class MyRecyclerView extends RecyclerView {

	public interface onLoadMoreListener {
		void loadMore();
	}

	private onLoadMoreListener loadMoreListener;
	private boolean isLoading = false;

	public MyRecyclerView(Context context) {
		super(context);
		init();
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (dy <= 0 || isLoading || loadMoreListener == null) {
					return;
				}
				LayoutManager layoutManager = getLayoutManager();
				Adapter adapter = getAdapter();
				if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) {
					return;
				}
				int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				if (adapter.getItemCount() > 0 && last >= adapter.getItemCount() - 1) {
					isLoading = true;
					loadMoreListener.loadMore();
				}
			}
		});
	}

	public void setLoadMoreListener(onLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	/**
	 * The items asked for have come (obj is not used): the list may ask again.
	 */
	public void loadFinish(Object obj) {
		isLoading = false;
	}
}
