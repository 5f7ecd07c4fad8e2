/*
 * Shows a drop-down list of routes with one radio button each, used to pick the active route and,
 * for routes with POIs, to preview it. show() reuses or adds a PopupWindowBackView mask on the
 * anchor's root before dropping down. The dismiss listener restores the anchor's background and
 * removes that mask. setData copies routes into the list the adapter holds, then sizes the list
 * from the measured height of its first row. lastSelection decides which radio is checked. A row
 * or radio click reports onSpotRouteSelect, while the preview button reports
 * onSpotRouteSelectAndPreview and then closes the popup.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.Route;
import com.alnora.yndl.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectSpotLinePopupWindow extends PopupWindow {
    private List<Route> routes;
    private View upView;
    private OnSpotRouteSelectedListener listener;
    private SpotLineAdapter spotLineAdapter;
    private ListView lv_line;
    private LinearLayout main;
    private Context context;
    private Drawable oldDrawable;
    /**
     * Position of the checked row; it starts at 0, so the first route shows as selected until
     * setSelection changes it.
     */
    private int lastSelection = 0;
    /**
     * When false, the preview button never becomes visible, even on the checked row.
     */
    private boolean isShowDemo = true;
    private String TAG = this.getClass().getName();


    public SelectSpotLinePopupWindow(View parent) {
        upView = parent;
        context = upView.getContext();
        this.oldDrawable = upView.getBackground();
        // The list is created before init() because the adapter built there keeps this exact
        // reference, and setData refills it in place.
        routes = new ArrayList<>();
        init();
    }

    public void setShowDemo(boolean isShowDemo) {
        this.isShowDemo = isShowDemo;
    }

    private void init() {
        View contentView = LayoutInflater.from(upView.getContext()).inflate(R.layout.layout_selectspotline, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // This 180dp height is only a starting value; setSize replaces it whenever data is set.
        setHeight(DensityUtil.dip2px(upView.getContext(),180));
        setFocusable(true);
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e("test", "dismiss");
                upView.setBackgroundDrawable(oldDrawable);
                // The mask was added to the root in show(), so it is removed here whether the
                // popup closed by a click, by hide() or by an outside touch.
                hideBackView();
            }
        });
        main = (LinearLayout) contentView.findViewById(R.id.main);
        lv_line = (ListView) contentView.findViewById(R.id.lv_line);
        spotLineAdapter = new SpotLineAdapter(routes);
        lv_line.setAdapter(spotLineAdapter);
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
        // ll_root fills the popup, so a tap anywhere outside the inner panel closes it.
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Setting even a null click listener makes the panel clickable, so taps on it are consumed
        // and do not reach ll_root's dismissing listener.
        main.setOnClickListener(null);
    }

    public void hideBackView() {

        PopupWindowBackView card = (PopupWindowBackView) PopupWindowBackView.getPopupWindowBackView(upView);
        if (card != null) {
            // The mask is hidden and then detached from the root, so the next show() finds none
            // and creates a new one.
            if (card.getVisibility() != View.GONE) {
                card.setVisibility(View.GONE);
            }
            ((ViewGroup) upView.getRootView()).removeView(card);
        }
    }


    public void setData(List<Route> routes) {
        if (routes != null) {
            this.routes.clear();
            this.routes.addAll(routes);
            spotLineAdapter.notifyDataSetChanged();
            // The size must be computed after the adapter has the new items, because setSize reads
            // getCount and inflates row 0.
            setSize();
        }
    }

    private void setSize() {
        int count = spotLineAdapter.getCount();
        int height = 0;
        // All rows are assumed to have the height of row 0. With rows of 60px, five routes give
        // 60*3+30 = 210px, showing three and a half rows to hint at scrolling, and two routes give
        // 120px. With no routes, the list keeps its previous height and the popup height becomes
        // just the 4dp padding.
        if (count > 3) {
            View view = spotLineAdapter.getView(0, null, lv_line);
            // Measuring with (0, 0) uses UNSPECIFIED for both dimensions, which gives the row's
            // natural height.
            view.measure(0, 0);
            double height1 = view.getMeasuredHeight();
            height = (int) (view.getMeasuredHeight()*3+height1* 0.5);

            ViewGroup.LayoutParams lps = lv_line.getLayoutParams();
            lps.height = height;
            lv_line.setLayoutParams(lps);
        } else if (count <= 3 && count > 0) {
            View view = spotLineAdapter.getView(0, null, lv_line);
            view.measure(0, 0);
            height = count*view.getMeasuredHeight();
            ViewGroup.LayoutParams lps = lv_line.getLayoutParams();
            lps.height = height;
            lv_line.setLayoutParams(lps);
        }
        // The extra 4dp is added on top of the list height for the popup as a whole.
        setHeight(height + DensityUtil.dip2px(upView.getContext(), 4));
    }

    /**
     * This only moves the check mark and redraws; it does not call the listener.
     */
    public void setSelection(int position) {
        lastSelection = position;
        spotLineAdapter.notifyDataSetChanged();
    }

    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener l) {
        this.listener = l;
    }

    public void show() {
        Log.e(TAG, "show");
        PopupWindowBackView card = PopupWindowBackView.getPopupWindowBackView(upView);
        if (card != null) {
            // Bringing the mask to the front keeps it above any views added to the root after it.
            card.bringToFront();
            if (card.getVisibility() != View.VISIBLE) {
                card.setVisibility(View.VISIBLE);
            }
        } else {
            //如果根布局还没有创建背景阴影
            card = new PopupWindowBackView(context);
            //创建布局参数
            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            card.setLayoutParams(params1);
            ((ViewGroup) upView.getRootView()).addView(card);
            card.bringToFront();
        }

        // As in the category popup, the -6dp offset overlaps the anchor's bottom edge.
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(), 6));
    }

    public void hide() {
        dismiss();
    }

    public interface OnSpotRouteSelectedListener {
        void onSpotRouteSelect(int position);

        void onSpotRouteSelectAndPreview(int position);
    }

    public class SpotLineAdapter extends BaseAdapter {
        private List<Route> routes;

        public SpotLineAdapter(List<Route> routes) {
            this.routes = routes;
        }

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Object getItem(int position) {
            return routes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spotline, null);
                holder.rb_selected = (AppCompatRadioButton) convertView.findViewById(R.id.rb_selected);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.btn_preview = (Button) convertView.findViewById(R.id.btn_preview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listeners are rebuilt on every bind because the views are recycled and each
            // click handler captures its own position.
            holder.btn_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection moves only when a listener is set, but the popup closes in
                    // either case.
                    if (listener != null) {
                        listener.onSpotRouteSelectAndPreview(position);
                        setSelection(position);
                    }
                    hide();
                }
            });

            View.OnClickListener selectedClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpotRouteSelect(position);
                        Log.v("lineming", "position="+position);
                        setSelection(position);
                        // Only the first route closes the popup; other choices keep it open so
                        // their preview button can appear.
                        if(position == 0)	//选第一条路线时关闭弹出框
                        	hide();
                    }
                }
            };
            convertView.setOnClickListener(selectedClickListener);
            holder.rb_selected.setOnClickListener(selectedClickListener);

            Route route = routes.get(position);
            String name = route.getName();
            int poiCount = route.getTourIdList().size();
            int duration = route.getTimer();
            // A route with no POIs hides its description and preview button entirely. Otherwise,
            // the button stays INVISIBLE and keeps its space, unless this is the checked row and
            // isShowDemo is set.
            if (poiCount == 0) {
                holder.btn_preview.setVisibility(View.GONE);
                holder.tv_desc.setVisibility(View.GONE);
            } else {
                holder.btn_preview.setVisibility(View.INVISIBLE);
                holder.tv_desc.setVisibility(View.VISIBLE);
            }
            holder.tv_name.setText(name);

            String fmt = parent.getContext().getString(R.string.txt_label_duration_whole);
            // The format string receives the duration first and the POI count second.
            String infoText = String.format(fmt, duration, poiCount);
            holder.tv_desc.setText(infoText);
            boolean checked = (position == lastSelection ? true : false);
            holder.rb_selected.setChecked(checked);
            if (checked && poiCount > 0 && isShowDemo) {
                holder.btn_preview.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView tv_name;
            public AppCompatRadioButton rb_selected;
            public TextView tv_desc;
            public Button btn_preview;
        }

    }
}
