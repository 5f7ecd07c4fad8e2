/*
 * Shows a drop-down grid of POI categories that the user toggles on and off. The selected state of
 * each category is read from the "cheselected" shared preferences, keyed by the category id, and
 * counts as selected when no entry exists. A grid click reads that flag and calls
 * GlobalParam.spotTypeSelected with the opposite value. It then marks the Spotindex, redraws the
 * grid and notifies the optional listener. The adapter holds the popup's own spotindexs list, so
 * setData refills that list in place. Icons depend on the selected state and are drawn in getView,
 * then again for the visible range when scrolling stops or items first appear.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;

//POI分类选择窗口
public class POICategoriesPopupwindow extends PopupWindow {
    private View upView;
    private Context context;
    private GridView gridView;
    private PhotoWallAdapter adapter;
    private ArrayList<Spotindex> spotindexs;
    /**
     * Background of the anchor view as it was at construction; the dismiss listener puts it back
     * after show() replaced it with the close drawable.
     */
    private Drawable oldDrawable;
    private OnSpotCategoriesChangedListener mCategoriesChangedListener;


    public POICategoriesPopupwindow(View parent) {
        this.upView = parent;
        this.context = parent.getContext();
        oldDrawable = parent.getBackground();
        // The list is created before init() because the adapter built there keeps this same
        // reference; assigning a new list later would leave the adapter showing the old one.
        this.spotindexs = new ArrayList<>();
        init();
    }

    public void setOnSpotCategoriesChangedListener(OnSpotCategoriesChangedListener l) {
        this.mCategoriesChangedListener = l;
    }

    private void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_poicategories, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent drawable gives the popup no visible frame while still giving it a
        // background, which older Android versions need before a focusable popup closes on an
        // outside touch or the back key.
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                upView.setBackgroundDrawable(oldDrawable);
            }
        });
        initView(contentView);
    }

    private void initView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gv_pois);
        adapter = new PhotoWallAdapter(context, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApp mApp = MyApp.getInstance();
                // The preference key is the category id as a string, and a missing key defaults to
                // true, so a category never touched before counts as selected and its first click
                // turns it off.
                SharedPreferences spot = mApp.getSharedPreferences("cheselected", 0);
                boolean topic_selected = spot.getBoolean("" + spotindexs.get(position).getId(), true);
                //从map中获取该类型是否选中
                boolean result;
                //如果选中
                if (topic_selected) {
                    //置为未选中
                    GlobalParam.spotTypeSelected(spotindexs.get(position), false);
                    result = false;
                } else {
                    //置为选中
                    GlobalParam.spotTypeSelected(spotindexs.get(position), true);
                    result = true;
                }
                // The checked flag mirrors the new state, but getView does not use it; it re-reads
                // the preference to choose the icon and text colour.
                spotindexs.get(position).setChecked(result);
                adapter.notifyDataSetChanged();
                if (POICategoriesPopupwindow.this.mCategoriesChangedListener != null) {
                    mCategoriesChangedListener.onSpotCategoriesChanged();
                }
            }
        });
    }


    /**
     * A null list is ignored and the grid keeps its current items; an empty list clears the grid.
     */
    public void setData(ArrayList<Spotindex> list) {
        if (list != null) {
            spotindexs.clear();
            spotindexs.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void show() {
        int offx = 0;
        int offy;
        // The negative 6dp y offset lifts the popup so it slightly overlaps the bottom edge of the
        // anchor.
        offy = -DensityUtil.dip2px(upView.getContext(), 6);
        showAsDropDown(upView, offx, offy);
        // The anchor shows the close drawable only while the popup is open; the dismiss listener
        // restores oldDrawable.
        upView.setBackgroundResource(R.drawable.btn_close);
    }

    public void hide() {
        dismiss();
    }

    public interface OnSpotCategoriesChangedListener {
        void onSpotCategoriesChanged();
    }

    /**
     * The adapter is also the grid's scroll listener, so it can track the visible range and reload
     * icons once the grid settles.
     */
    public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private final Context context;
        private final GridView mGridView;
        ArrayList<Spotindex> listSpot;
        AnimationDrawable animationDrawable;
        final ImageDownLoader mImageDownLoader;
        final String Pb_Marker = "pb";
        final String Tv_Marker = "tv";
        private int mFirstVisibleItem;
        private int mVisibleItemCount;
        /**
         * Icons are reloaded when scrolling stops, but a grid that has never scrolled gets no such
         * event, so the first onScroll with visible items triggers one load and clears this flag.
         */
        private boolean isFirstEnter = true;

        public PhotoWallAdapter(Context context, GridView mGridView) {
            super();
            this.context = context;
            this.mGridView = mGridView;
            listSpot = spotindexs;
            this.mImageDownLoader = ImageDownLoader.getInstance();
            this.mGridView.setOnScrollListener(this);
        }

        @Override
        public int getCount() {
            return listSpot.size();
        }

        @Override
        public Object getItem(int position) {
            return listSpot.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select, parent, false);
                holder = new ViewHolder();
                holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
                holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
                // 为view设置标签
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyApp mApp = MyApp.getInstance();
            SharedPreferences spot = mApp.getSharedPreferences("cheselected", 0);
            // Same lookup and true default as the click handler, so the cell shows the state that
            // the next click will invert.
            boolean topic_selected = spot.getBoolean("" + listSpot.get(position).getId(), true);

            String mIconPath = null;

            // A selected category gets the select icon and transparent text; an unselected one
            // gets the plain icon and grey text.
            if (topic_selected) {
                mIconPath = DefinitionAdv.getMainResourcefolder() + "/" + listSpot.get(position).getSpot_icon_web_select();
                holder.type_text.setTextColor(context.getResources().getColor(R.color.transparent));

            } else {
                mIconPath = DefinitionAdv.getMainResourcefolder() + "/" + listSpot.get(position).getSpot_icon_web();
                holder.type_text.setTextColor(context.getResources().getColor(R.color.huise));
            }
            // 给ImageView设置一个tag,用于loading回来的图片可以定位到该控件
            holder.type_icon.setTag(mIconPath);
            holder.type_text.setText(listSpot.get(position).getName());
            // A recycled cell may still hold the previous category's bitmap, so it is cleared
            // before the new one is looked up.
            holder.type_icon.setImageBitmap(null);
            // The cache is asked only when the icon file exists on disk; otherwise the cell stays
            // empty until showImage runs.
            if (new File(mIconPath).exists()) {
                Bitmap bitmap = mImageDownLoader
                        .showCacheBitmap(mIconPath);
                if (bitmap != null) {
                    holder.type_icon.setImageBitmap(bitmap);
                }
            }
            return convertView;
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 仅当GridView静止时才显示图片
            if (scrollState == SCROLL_STATE_IDLE) {
                // The range is the last one recorded by onScroll, since this callback carries no
                // positions.
                showImage(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 第一次显示
            if (isFirstEnter && visibleItemCount > 0) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
                isFirstEnter = false;
            }
        }


        private void showImage(int firstVisibleItem, int visibleItemCount) {
            // The range covers adapter positions from the first visible one; for example, first 4
            // and count 6 loads positions 4 to 9.
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount; i++) {

                String mIconPath = null;

                MyApp mApp = MyApp.getInstance();
                SharedPreferences spot = mApp.getSharedPreferences("cheselected", 0);
                Spotindex mSpotindex = listSpot.get(i);
                boolean topic_selected = spot.getBoolean("" + mSpotindex.getId(), true);
                if (topic_selected) {
                    mIconPath = DefinitionAdv.getMainResourcefolder() + "/" + listSpot.get(i).getSpot_icon_web_select();
                } else {
                    mIconPath = DefinitionAdv.getMainResourcefolder() + "/" + listSpot.get(i).getSpot_icon_web();
                }


                // The path is rebuilt exactly as in getView, so the lookup only finds a cell whose
                // tag equals this path, meaning it is bound to this category in the same state.
                ImageView mImageView =
                        (ImageView) mGridView.findViewWithTag(mIconPath);

                if (mImageView != null) {
                    mImageView.setImageBitmap(null);
                }

                Bitmap bitmap = mImageDownLoader.showCacheBitmap(mIconPath);

                // On a cache miss, the lookup is tried again only if the file is on disk, and the
                // result is passed to addBitmapToMemoryCache even when it is still null.
                if (bitmap == null) {
                    if (FileUtil.fileExist(mIconPath)) {
                        bitmap = mImageDownLoader.showCacheBitmap(mIconPath);
                    }

                    mImageDownLoader.addBitmapToMemoryCache(mIconPath, bitmap);

                    if (mImageView != null && bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }

                } else if (mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }

        }


        /**
         * Holds the two child views of a grid cell, so that a recycled view does not need
         * findViewById again.
         */
        public final class ViewHolder {
            ImageView type_icon;
            TextView type_text;
        }
    }

}
