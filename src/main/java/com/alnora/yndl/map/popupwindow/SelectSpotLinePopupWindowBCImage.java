/*
 * Shows a full-width popup listing routes in a RecyclerView with one checked row, and reports taps
 * through OnSpotRouteSelectedListener. setData copies routes into the popup's own list. show
 * places the popup over the press view and shows an empty-list message when there are no routes.
 * The inner adapter reads the shared routes, lastSelection and isShowDemo fields on every bind. A
 * row tap calls the listener and then setSelection, which redraws only the old and new rows; the
 * preview button uses the preview callback and then closes the popup.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.Route;
import com.alnora.yndl.happytour.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectSpotLinePopupWindowBCImage extends MyPopupWindow implements View.OnClickListener {

    private OnSpotRouteSelectedListener listener;
    private List<Route> routes;
    private SpotLineAdapter spotLineAdapter;
    private RecyclerView rv_line;
    /**
     * Index of the checked row; it starts at 0, so the first route shows as checked until
     * setSelection is called.
     */
    private int lastSelection=0;
    /**
     * Used only by show, to put the tour name in front of the no-route message.
     */
    private ITourData itDataLast = null;
    private Context context;
    private TextView tv_no_traceline;
    private boolean isShowDemo = true;
    private String TAG = this.getClass().getName();
    public SelectSpotLinePopupWindowBCImage(View upView) {
        setPressView(upView);
        context=upView.getContext();
        routes=new ArrayList<>();
        init();
    }

    /**
     * The flag is read only when rows are bound, and nothing is refreshed here, so it affects only
     * rows bound after this call.
     */
    public void setShowDemo(boolean showDemo) {
        isShowDemo = showDemo;
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectspotline_bc_image, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        setAnimationStyle(R.style.bottom_popup_anim);
        rv_line=(RecyclerView)view.findViewById(R.id.rv_line);
        // Change animations are turned off so the two notifyItemChanged calls in setSelection
        // redraw the radio buttons without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) rv_line.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rv_line.setLayoutManager(new LinearLayoutManager(rv_line.getContext()));
        spotLineAdapter =new SpotLineAdapter();
        rv_line.setAdapter(spotLineAdapter);
        LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        // Taps on the root layout and on the close view both go to onClick below, which dismisses
        // the popup.
        ll_root.setOnClickListener(this);
        TextView title_text_view = (TextView) view.findViewById(R.id.title_text_view);
        tv_no_traceline = (TextView) view.findViewById(R.id.tv_no_traceline);
        title_text_view.setText(context.getString(R.string.select_spot_line_popup_window_bcimage_title));
        View view_close = view.findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_root:
            case R.id.view_close:
                dismiss();
                break;
        }
    }

    public void setData(List<Route> list){
        // A null list is ignored and the current routes stay. Otherwise the entries are copied, so
        // later changes to the caller's list are not seen.
        if(list!=null) {
            routes.clear();
            routes.addAll(list);
            spotLineAdapter.notifyDataSetChanged();
        }
    }

    public void setSelection(int position){
        // Both the previous and the new index are refreshed. For example, moving from 0 to 3
        // rebinds rows 0 and 3, so only those radio buttons change; passing the current index
        // again just rebinds that row.
        int lastP=this.lastSelection;
        this.lastSelection=position;
        spotLineAdapter.notifyItemChanged(lastP);
        spotLineAdapter.notifyItemChanged(lastSelection);
    }

    public void setITourData(ITourData itDataLast){
        this.itDataLast = itDataLast;
    }

    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        Log.e(TAG,"show");
        // h is the press view's height. The y offset is minus half of h minus the theme's action
        // bar size, so a 100 px view with a 56 px action bar gives -106.
        int h = getPressView().getBottom() - getPressView().getTop();
        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.actionBarSize});
        float titleHeight = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        showAsDropDown(getPressView(), 0, -h / 2- (int) titleHeight);
        // The message is rebuilt on each show; without tour data it is the plain resource string.
        if(routes.size()==0){
            String string = context.getResources().getString(R.string.txt_no_route);
            if(itDataLast != null) {
                // When OtherUtil.isChinese2 accepts the message, the tour name is joined directly;
                // otherwise a space goes between them.
                if (OtherUtil.isChinese2(string)) {
                    string = itDataLast.getTourName() + string;
                } else {
                    string = itDataLast.getTourName() + " " + string;
                }
            }
            tv_no_traceline.setText(string);
            tv_no_traceline.setVisibility(View.VISIBLE);
        }else{
            tv_no_traceline.setVisibility(View.GONE);
        }
    }

    public interface OnSpotRouteSelectedListener{
        void onSpotRouteSelect(int position);
        void onSpotRouteSelectAndPreview(int position);
    }

    public class SpotLineAdapter
            extends RecyclerView.Adapter<SpotLineAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return routes.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final Route route=routes.get(position);
            String name = route.getName();
            // The spot count sets the row layout. With no spots, the preview button and the
            // description are removed. Otherwise the button is set INVISIBLE, so it keeps its
            // space until the checked case below shows it.
            int spotCount = route.getTourIdList().size();
            int timer = route.getTimer();
            if(spotCount == 0) {
                holder.btn_preview.setVisibility(View.GONE);
                holder.tv_desc.setVisibility(View.GONE);
            }else{
                holder.btn_preview.setVisibility(View.INVISIBLE);
                holder.tv_desc.setVisibility(View.VISIBLE);
            }
            holder.tv_name.setText(name);
            // The format string is filled with the timer first and the spot count second.
            String desc = String.format(holder.tv_name.getContext().getString(R.string.txt_label_duration_whole), timer, spotCount);
            holder.tv_desc.setText(desc);
            boolean checked=position == lastSelection;
            holder.rb_selected.setChecked(checked);
            //当关闭了演示功能时，也不显示预览按钮
            if(checked && spotCount > 0 && isShowDemo) {
                holder.btn_preview.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_spotline_bc_image, parent, false);
            return new ViewHolder(itemView);
        }

        class ViewHolder
                extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tv_name;
            public TextView tv_desc;
            public AppCompatRadioButton rb_selected;
            public Button btn_preview;


            public ViewHolder(final View itemView) {
                super(itemView);
                // The row, the radio button and the preview button share this holder's onClick;
                // the row and the radio button take the default branch.
                itemView.setOnClickListener(this);
                rb_selected =(AppCompatRadioButton) itemView.findViewById(R.id.rb_selected);
                rb_selected.setOnClickListener(this);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
                btn_preview = (Button) itemView.findViewById(R.id.btn_preview);
                btn_preview.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Preview reports the layout position before moving the selection, and the
                    // popup closes even when no listener is set.
                    case R.id.btn_preview:
                        if(listener!=null) {
                            listener.onSpotRouteSelectAndPreview(this.getLayoutPosition());
                            setSelection(this.getLayoutPosition());
                        }
                        dismiss();
                        break;
                    default:
                        // Without a listener a row tap changes nothing. With one, the selection
                        // moves and the popup stays open unless position 0 was chosen.
                        if(listener!=null){
                            int position = this.getLayoutPosition();
                            listener.onSpotRouteSelect(position);
                            Log.v("lineming","position="+position);
                            setSelection(position);
                            if(position==0){
                                dismiss();
                            }
                        }
                        break;
                }
            }
        }
    }
}
