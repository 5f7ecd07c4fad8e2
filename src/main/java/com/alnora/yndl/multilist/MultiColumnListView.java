package com.alnora.yndl.multilist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list in two columns of different heights (a picture wall): each item goes
 * under the column that is shortest so far.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

    private static final int COLUMN_NUMBER = 2;

    private final LinearLayout mColumnsLayout;
    private ListAdapter mAdapter;
    private Drawable mSelector;
    private boolean mDrawSelectorOnTop = false;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumnsLayout = new LinearLayout(context);
        mColumnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mColumnsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillItems();
    }

    public void setSelector(Drawable selector) {
        mSelector = selector;
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        mDrawSelectorOnTop = onTop;
    }

    private void fillItems() {
        mColumnsLayout.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_NUMBER;
        LinearLayout[] columns = new LinearLayout[COLUMN_NUMBER];
        int[] heights = new int[COLUMN_NUMBER];
        for (int c = 0; c < COLUMN_NUMBER; c++) {
            columns[c] = new LinearLayout(getContext());
            columns[c].setOrientation(LinearLayout.VERTICAL);
            mColumnsLayout.addView(columns[c], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            int shortest = 0;
            for (int c = 1; c < COLUMN_NUMBER; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            FrameLayout item = new FrameLayout(getContext());
            View child = mAdapter.getView(i, null, item);
            item.addView(child);
            setItemSelector(item);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(((FrameLayout) v).getChildAt(0), position,
                            mAdapter.getItemId(position));
                }
            });
            item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest] += item.getMeasuredHeight();
            columns[shortest].addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Each item shows the selector (pressed look) over or under its content. */
    private void setItemSelector(FrameLayout item) {
        if (mSelector == null) {
            return;
        }
        Drawable d = mSelector.getConstantState() != null
                ? mSelector.getConstantState().newDrawable(getResources()) : mSelector;
        if (mDrawSelectorOnTop) {
            item.setForeground(d);
        } else {
            item.setBackgroundDrawable(d);
        }
    }
}
