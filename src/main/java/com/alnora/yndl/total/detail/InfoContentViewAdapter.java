/*
 * Shows a vertical list of guide groups, each with a tappable title bar and a collapsible body of
 * colored text. notifiDataSourceChanged is the entry point for new data. On a new, non-null
 * GuideInfoObject it clears the caches, prebuilds one styled text per group through
 * createSubAdapters, collapses every group except the first through resetItems, and refreshes the
 * list. The styled texts and the expansion map are indexed by adapter position and shared between
 * binding and the title click handlers. Row views are built in code and found again by tag in the
 * holder.
 */
package com.alnora.yndl.total.detail;

import android.annotation.SuppressLint;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.total.model.GuideInfoObject;
import com.alnora.yndl.total.model.GuideObject;
import com.alnora.yndl.total.model.Sub;
import com.alnora.yndl.total.widget.TriangleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoContentViewAdapter extends RecyclerView.Adapter<InfoContentViewAdapter.ContentViewViewHolder> {
    /**
     * Current data source; it is null until the first accepted update, and while it is null the
     * list is empty.
     */
    private GuideInfoObject guideInfoObject;
    private String TAG = "zhouxi";

    /**
     * Expansion state per position: false means collapsed and true means expanded. A missing key
     * counts as expanded, which is how group 0 starts open.
     */
    private Map<Integer, Boolean> isExpandMap = new ArrayMap<>();
    /**
     * Holds one prebuilt text per group, at the same index as getGuide(), so it has to be rebuilt
     * whenever the data source changes.
     */
    private List<SpannableStringBuilder> spannableStrings = new ArrayList<>();

    /**
     * When true, a title tap only changes the views in place and does not ask the adapter to
     * rebind the row.
     */
    public boolean isShowToolBar;

    public void notifiDataSourceChanged(GuideInfoObject guideInfoObject) {
        Log.e(TAG, "notifiDataSourceChanged");
        GuideInfoObject oldInfo = this.guideInfoObject;
        // Passing null, or the same object again, is ignored, so a repeated call with an unchanged
        // reference keeps the current expansion state.
        if (guideInfoObject != null && oldInfo != guideInfoObject) {
            spannableStrings.clear();
            isExpandMap.clear();
            this.guideInfoObject = guideInfoObject;
            // The texts are built before notifyDataSetChanged, so every position bound afterwards
            // already has its text.
            createSubAdapters();
            resetItems(this.guideInfoObject);
            notifyDataSetChanged();
            Log.e(TAG, "触发刷新");
        }
    }


    /**
     * 重置展开状态：除第一组外全部收起
     *
     * @param item
     */
    private void resetItems(GuideInfoObject item) {
        // For three groups the map ends as {1: false, 2: false}, with no key 0.
        int itemCount = item.getGuide().size();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                if (i == 0) {
                    continue;
                } else {
                    isExpandMap.put(i, false);
                }
            }
        }

    }

    //***********************主要方法*****************************************//

    /**
     * 为每组攻略生成带颜色的文本
     */
    private void createSubAdapters() {
        // Each sub becomes a bullet-prefixed title in the primary color, then a blank line, then
        // its description in the text color, then another blank line. For example, two subs yield
        // four colored blocks in one builder.
        List<GuideObject> list = guideInfoObject.getGuide();
        for (int i = 0; i < list.size(); i++) {
            GuideObject guideObject = list.get(i);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            for (Sub sub : guideObject.getSub()) {
                SpannableString titleS = new SpannableString("•" + sub.getTitle());
                titleS.setSpan(new ForegroundColorSpan(MyApp.getInstance().getApplicationContext().getResources().getColor(R.color.total_color_primary)), 0, titleS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                stringBuilder.append(titleS);
                stringBuilder.append("\r\n\r\n");

                SpannableString descS = new SpannableString(sub.getDesc());
                descS.setSpan(new ForegroundColorSpan(MyApp.getInstance().getApplicationContext().getResources().getColor(R.color.color_editttext_selected)), 0, descS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                stringBuilder.append(descS);
                stringBuilder.append("\r\n\r\n");
            }

            spannableStrings.add(stringBuilder);
        }
    }

    //**************adapter**************************//
    @Override
    public int getItemCount() {
        if (guideInfoObject == null) {
            return 0;
        } else {
            return guideInfoObject.getGuide().size();
        }
    }

    @Override
    public void onBindViewHolder(ContentViewViewHolder holder, final int position) {
        GuideObject guide = (GuideObject) guideInfoObject.getGuide().get(position);
        holder.tv_name.setText(guide.getName());

        holder.tv_content.setText(null);
        holder.tv_content.setText(spannableStrings.get(position));

        final RelativeLayout rv_title = holder.rv_title;
        final TextView textView = holder.tv_content;
        final TriangleView view_triangle = holder.view_triangle;

        // For group 0 after a reset the lookup returns null, so isHidden is false, the body shows
        // and the triangle is drawn expanded.
        Boolean isShow = isExpandMap.get(position);
        boolean isHidden = isShow != null ? !isShow : false;
        if (isHidden) {
            textView.setVisibility(View.GONE);
            view_triangle.setExpand(false);
        } else {
            textView.setVisibility(View.VISIBLE);
            view_triangle.setExpand(true);
        }

        // A new listener is set on each bind; it captures this bind's position and views, so it
        // toggles the state of the row as it was bound.
        rv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getVisibility() == View.VISIBLE) {//展开-》关闭
                    textView.setVisibility(View.GONE);
                    view_triangle.setExpand(false);
                    isExpandMap.put(position, false);
                } else {//关闭-》展开
                    textView.setVisibility(View.VISIBLE);
                    view_triangle.setExpand(true);
                    isExpandMap.put(position, true);
                }
                // A rebind runs onBindViewHolder again, which reapplies the state just stored in
                // the map, so the views and the map agree.
                if (!isShowToolBar) {
                    notifyItemChanged(position);
                }
            }
        });
    }

    //****************view*********************//
    @SuppressLint("NewApi")
    @Override
    public ContentViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is a full-width 44dp title bar with the name on the left, the triangle on the
        // right and a 1dp divider at the bottom, followed by the body text with 16dp margins.
        LinearLayout baseView = new LinearLayout(parent.getContext());
        ViewGroup.LayoutParams baseParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        baseView.setOrientation(LinearLayout.VERTICAL);
        baseView.setLayoutParams(baseParams);

        RelativeLayout rv_title = new RelativeLayout(parent.getContext());
        rv_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(44)));
        rv_title.setBackgroundColor(parent.getResources().getColor(R.color.authorifbg));
        // Tags let the holder find these code-built views, since they have no layout ids.
        rv_title.setTag("rv_title");

        TextView tv_name = new TextView(parent.getContext());
        RelativeLayout.LayoutParams name_vp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        name_vp.addRule(RelativeLayout.CENTER_VERTICAL);
        name_vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        name_vp.leftMargin = dp2Px(16);
        tv_name.setLayoutParams(name_vp);
        tv_name.setTag("tv_name");
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen.text_size_mid));
        tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.color_editttext_selected));
        rv_title.addView(tv_name);

        View view_line = new View(parent.getContext());
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(1));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view_line.setLayoutParams(lineParams);
        view_line.setBackgroundColor(parent.getContext().getResources().getColor(R.color.listviewSelectbg));
        rv_title.addView(view_line);

        TriangleView view_triangle = new TriangleView(parent.getContext());
        RelativeLayout.LayoutParams triangle_vp = new RelativeLayout.LayoutParams(dp2Px(16), dp2Px(16));
        triangle_vp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        triangle_vp.addRule(RelativeLayout.CENTER_VERTICAL);
        triangle_vp.rightMargin = dp2Px(16);
        view_triangle.setLayoutParams(triangle_vp);
        rv_title.addView(view_triangle);
        view_triangle.setTag("view_triangle");

        TextView tv_content = new TextView(parent.getContext());
        LinearLayout.LayoutParams content_vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Web, email, phone and map text in the body becomes clickable links, and the link
        // movement method lets a tap on one of them open it.
        tv_content.setAutoLinkMask(Linkify.ALL);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        content_vp.leftMargin = content_vp.rightMargin = content_vp.topMargin = content_vp.bottomMargin = dp2Px(16);
        tv_content.setLayoutParams(content_vp);
        tv_content.setTag("tv_content");
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen.text_size_small));

        baseView.addView(rv_title);
        baseView.addView(tv_content);

        return new ContentViewViewHolder(baseView);
    }

    public class ContentViewViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rv_title;
        public TextView tv_name;
        public TriangleView view_triangle;
        public TextView tv_content;

        /**
         * The tag lookups must use the same strings set in onCreateViewHolder, or the fields come
         * back null.
         */
        public ContentViewViewHolder(View itemView) {
            super(itemView);
            rv_title = (RelativeLayout) itemView.findViewWithTag("rv_title");
            tv_name = (TextView) itemView.findViewWithTag("tv_name");
            view_triangle = (TriangleView) itemView.findViewWithTag("view_triangle");
            tv_content = (TextView) itemView.findViewWithTag("tv_content");
        }
    }

    //****************工具方法************************//
    private int dp2Px(float dip) {
        // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 16dp gives
        // 16*2+0.5 = 32.5, which is cast to 32; at density 1.5, 1dp gives 2.
        float scale = MyApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
