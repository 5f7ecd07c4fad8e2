package com.alnora.yndl.pay.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放在 ScrollView 中的 RecyclerView 用的 LinearLayoutManager：
 * 测量全部子项，按子项的总长度(竖排为总高度，横排为总宽度)定 RecyclerView 的大小
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

	public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		setAutoMeasureEnabled(false);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		boolean vertical = getOrientation() == VERTICAL;

		int sumLength = 0;
		int maxCross = 0;
		int count = state.getItemCount();
		for (int i = 0; i < count; i++) {
			View child;
			try {
				child = recycler.getViewForPosition(i);
			} catch (IndexOutOfBoundsException e) {
				break;
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int hMargin = lp.leftMargin + lp.rightMargin;
			int vMargin = lp.topMargin + lp.bottomMargin;
			int childWidthSpec;
			int childHeightSpec;
			if (vertical) {
				childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
						getPaddingLeft() + getPaddingRight() + hMargin, lp.width);
				childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			} else {
				childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
						getPaddingTop() + getPaddingBottom() + vMargin, lp.height);
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth() + hMargin
					+ getLeftDecorationWidth(child) + getRightDecorationWidth(child);
			int h = child.getMeasuredHeight() + vMargin
					+ getTopDecorationHeight(child) + getBottomDecorationHeight(child);
			if (vertical) {
				sumLength += h;
				maxCross = Math.max(maxCross, w);
			} else {
				sumLength += w;
				maxCross = Math.max(maxCross, h);
			}
			recycler.recycleView(child);
		}

		int contentWidth = (vertical ? maxCross : sumLength) + getPaddingLeft() + getPaddingRight();
		int contentHeight = (vertical ? sumLength : maxCross) + getPaddingTop() + getPaddingBottom();
		int width = widthMode == View.MeasureSpec.EXACTLY ? widthSize
				: (widthMode == View.MeasureSpec.AT_MOST ? Math.min(contentWidth, widthSize) : contentWidth);
		int height = heightMode == View.MeasureSpec.EXACTLY ? heightSize
				: (heightMode == View.MeasureSpec.AT_MOST ? Math.min(contentHeight, heightSize) : contentHeight);
		setMeasuredDimension(width, height);
	}
}
