package com.alnora.yndl.bcui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating map button that unfolds a row (or column) of sub buttons.
 * A click on the main button unfolds the sub buttons and reports 1000, a second click folds them
 * and reports 1001; a click on a sub button reports the drawable id it was added with.
 */
public class CustomPopView extends LinearLayout implements View.OnClickListener {

    public static final int TAB_SHOW = 1000;
    public static final int TAB_HIDE = 1001;

    private static final int ITEM_SIZE_DP = 50;

    private TextView mainView;
    private int mainViewId;
    private final List<TextView> itemViews = new ArrayList<>();
    private final List<Integer> itemIds = new ArrayList<>();
    private final List<Boolean> itemHidden = new ArrayList<>();
    private int space;
    private boolean horizontal = false;
    private int alignParent = RelativeLayout.ALIGN_PARENT_RIGHT;
    private boolean show = false;
    private MyApp.OnTabClickListener listener;

    public CustomPopView(Context context) {
        super(context);
        init();
    }

    public CustomPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        space = DensityUtil.dip2px(getContext(), ITEM_SIZE_DP + 5);
        mainView = button();
        mainView.setOnClickListener(this);
        relayout();
    }

    public void setOnTabClickListener(MyApp.OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setSpace(int space) {
        this.space = space;
        relayout();
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        relayout();
    }

    public void setAlignParent(int alignParent) {
        this.alignParent = alignParent;
        relayout();
    }

    public void setMainViewId(int resId) {
        mainViewId = resId;
        show(mainView, resId);
    }

    public void changeMainImage(int resId) {
        show(mainView, resId);
    }

    public void addImageView(int resId) {
        TextView item = button();
        show(item, resId);
        item.setTag(resId);
        item.setOnClickListener(this);
        itemViews.add(item);
        itemIds.add(resId);
        itemHidden.add(false);
        relayout();
    }

    /** Shows the sub button id with another picture; its click still reports id. */
    public void changeImage(int id, int resId) {
        int index = itemIds.indexOf(id);
        if (index >= 0) {
            show(itemViews.get(index), resId);
        }
    }

    public void hideImage(int id) {
        int index = itemIds.indexOf(id);
        if (index >= 0) {
            itemHidden.set(index, true);
            updateItems();
        }
    }

    /** All sub buttons visible again, with their own pictures. */
    public void resetImageView() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemHidden.set(i, false);
            show(itemViews.get(i), itemIds.get(i));
        }
        updateItems();
    }

    public boolean isShow() {
        return show;
    }

    public void mainClick() {
        if (show) {
            hasHide();
        } else {
            show = true;
            updateItems();
            if (listener != null) {
                listener.onTabClick(TAB_SHOW);
            }
        }
    }

    /** Folds the sub buttons if they are open. */
    public void hasHide() {
        if (!show) {
            return;
        }
        show = false;
        updateItems();
        if (listener != null) {
            listener.onTabClick(TAB_HIDE);
        }
    }

    public void startLocationAnim(int resId) {
        show(mainView, resId);
    }

    public void stopLocationAnim() {
        if (mainViewId != 0) {
            show(mainView, mainViewId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mainView) {
            mainClick();
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof Integer && listener != null) {
            listener.onTabClick((Integer) tag);
        }
    }

    private TextView button() {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        v.setTextColor(Color.BLACK);
        return v;
    }

    /** Shows a button's picture, with the word named pop_ and the picture's name on it. */
    private void show(TextView v, int resId) {
        v.setBackgroundResource(resId);
        int word = getResources().getIdentifier("pop_" + getResources().getResourceEntryName(resId), "string",
                getContext().getPackageName());
        v.setText(word == 0 ? "" : getResources().getString(word));
    }

    private void updateItems() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setVisibility(show && !itemHidden.get(i) ? View.VISIBLE : View.GONE);
        }
    }

    private void relayout() {
        removeAllViews();
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        boolean left = alignParent == RelativeLayout.ALIGN_PARENT_LEFT;
        setGravity(Gravity.BOTTOM | (left ? Gravity.LEFT : Gravity.RIGHT));
        int size = Math.min(space, DensityUtil.dip2px(getContext(), ITEM_SIZE_DP));
        int gap = space - size;
        // the sub buttons unfold upwards, or sideways away from the screen edge
        boolean mainFirst = horizontal && left;
        if (mainFirst) {
            addView(mainView, new LayoutParams(size, size));
        }
        for (int i = 0; i < itemViews.size(); i++) {
            LayoutParams lp = new LayoutParams(size, size);
            if (horizontal) {
                if (mainFirst) {
                    lp.leftMargin = gap;
                } else {
                    lp.rightMargin = gap;
                }
            } else {
                lp.bottomMargin = gap;
            }
            addView(itemViews.get(i), lp);
        }
        if (!mainFirst) {
            addView(mainView, new LayoutParams(size, size));
        }
        updateItems();
    }
}
