/*
 * A popup that drops down under an anchor view, lists nearby spots in a horizontal RecyclerView
 * and offers an "add spot" entry. The caller builds it with the anchor, may register an
 * OnAddSpotPressListener, feeds data through setExploreSpotPlaces and then calls show. The list is
 * sorted by distance from the rough device location when that location is usable. While the popup
 * is open, a PopupWindowBackView is placed over the anchor's root view, and dismissal removes it
 * and restores the anchor's background.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spotrectification.SpotExploreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpotExplorePopupwindow extends PopupWindow {

    /**
     * Taken from the anchor's context; used to inflate the layout, read strings and start the
     * detail activity.
     */
    private Context context;
    private View upView;

    private RecyclerView recyclerView;
    private LinearLayout ll_addspot;

    private SpotExploreAdapter spotExploreAdapter;
    /**
     * The single list the adapter is bound to; it is refilled in place and never replaced, so the
     * adapter keeps seeing current data.
     */
    private List<SpotPlace> exploreSpotPlaces;
    /**
     * The anchor's background captured at construction and put back on dismiss.
     */
    private Drawable oldDrawable;

    private OnAddSpotPressListener onAddSpotPressListener;
    private TextView tvPart2;
    private TextView tvPart1;
    private TextView tvDesc;
    private TextView tvTitle;

    public SpotExplorePopupwindow(View upView){
        this.upView=upView;
        this.context=upView.getContext();
        oldDrawable=upView.getBackground();
        init();
    }

    public void setOnAddSpotPressListener(OnAddSpotPressListener onAddSpotPressListener) {
        this.onAddSpotPressListener = onAddSpotPressListener;
    }


    private void init(){
        this.exploreSpotPlaces=new ArrayList<>();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_spotexplore, null);
        setContentView(view);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background lets the focusable popup close on outside touches and the back
        // key.
        setBackgroundDrawable(upView.getContext().getResources()
                .getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                upView.setBackgroundDrawable(oldDrawable);
                hideBackView();
            }
        });

        initView(view);
    }

    /**
     * Looks up the overlay for the anchor and, if present, hides it and detaches it from the root
     * view, so the next show creates a new one.
     */
    public void hideBackView(){
        PopupWindowBackView popupWindowBackView=PopupWindowBackView.getPopupWindowBackView(upView);
        if(popupWindowBackView!=null){
            if(popupWindowBackView.getVisibility()!=View.GONE){
                popupWindowBackView.setVisibility(View.GONE);
            }
            ViewGroup viewGroup=(ViewGroup)upView.getRootView();
            viewGroup.removeView(popupWindowBackView);
        }
    }


    private void initView(View view){
        tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvDesc = (TextView)view.findViewById(R.id.tvDesc);
        tvPart1 = (TextView)view.findViewById(R.id.tvPart1);
        tvPart2 = (TextView)view.findViewById(R.id.tvPart2);
        tvTitle.setText(context.getResources().getString(R.string.txt_poi_add));
        tvDesc.setText(context.getResources().getString(R.string.newselectguid));
        tvPart2.setText(context.getResources().getString(R.string.text_click_to_add));


        ll_addspot=(LinearLayout)view.findViewById(R.id.ll_addspot);
        ll_addspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onAddSpotPressListener!=null){
                    onAddSpotPressListener.onAddSpotPress();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_spots);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives the same list object that setExploreSpotPlaces clears and refills.
        spotExploreAdapter = new SpotExploreAdapter(exploreSpotPlaces);
        recyclerView.setAdapter(spotExploreAdapter);
        spotExploreAdapter.setOnItemClickListener(new SpotExploreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The index is resolved against the internal list, which matches the order the
                // adapter displays.
                dismiss();
                SpotPlace item = exploreSpotPlaces.get(position);
                Log.e("test",item.getTourName());
                Intent intent = new Intent();
                intent.setClass(context, SpotExploreActivity.class);
                intent.putExtra("target_id", item.getParentId());
                intent.putExtra("object_type_id", item.getParentType());
                intent.putExtra("position", position);
                intent.putExtra("id",item.getTourId());
                context.startActivity(intent);
            }
        });

        // A tap anywhere on the root layout closes the popup.
        LinearLayout ll_root=(LinearLayout)view.findViewById(R.id.ll_root);
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout ll_disabled=(LinearLayout)view.findViewById(R.id.ll_disabled);
        // In Android, setting even a null listener makes the view clickable, so taps on this area
        // are consumed and do not reach ll_root's dismiss handler.
        ll_disabled.setOnClickListener(null);
    }

    /**
     * The argument must be non-null because its size is read. It is sorted in place, so the
     * caller's list order changes too. Its items are then copied into the internal list.
     */
    public void setExploreSpotPlaces(List<SpotPlace> exploreSpotPlaces){
        if(this.exploreSpotPlaces!=null){
            GlobalParam globalParam = GlobalParam.getInstance();
            // Distances are only computed when a rough location is ready and both coordinates are
            // at least 0.01 in magnitude; otherwise the incoming order is kept unchanged.
            if(GlobalParam.getInstance().locationReady_rough()){
            double mylat = globalParam.getLocationRough().getLatitude();
            double mylng = globalParam.getLocationRough().getLongitude();
            if(Math.abs(mylat)>=0.01 && Math.abs(mylng)>=0.01){
            for (int a=0;a<exploreSpotPlaces.size();a++){
                int spotId = exploreSpotPlaces.get(a).getParentId();
                int spotType = exploreSpotPlaces.get(a).getParentType();
                ITourData iTourData = MyApp.getInstance().getTourData(spotType,spotId);
                // Spots whose tour data cannot be found keep whatever distance they already
                // carried, and are still included in the sort.
                if(iTourData!=null){
                    float[] distance = new float[1];
                    // distanceBetween writes the distance in metres into distance[0].
                    Location.distanceBetween(mylat, mylng, iTourData.getTourLat(), iTourData.getTourLng() ,distance);
                    float distancens = distance[0];
                    exploreSpotPlaces.get(a).setDistance(distancens);
                }
            }
            Collections.sort(exploreSpotPlaces, new ISpotPlaceSort());
            }
            }
        }
        // The adapter is bound to this object, so it is cleared and refilled rather than
        // reassigned.
        this.exploreSpotPlaces.clear();
        for(int a=0;a<exploreSpotPlaces.size();a++){
            this.exploreSpotPlaces.add(exploreSpotPlaces.get(a));
        }
        spotExploreAdapter.notifyDataSetChanged();
        // An empty list hides both the RecyclerView and its heading, leaving only the add entry.
        if(this.exploreSpotPlaces.size()==0){
            recyclerView.setVisibility(View.GONE);
            tvPart1.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            tvPart1.setVisibility(View.VISIBLE);
        }
        // Scrolling back to the first item shows the nearest spot after new data arrives.
        reSet();
    }

    public void reSet(){
        recyclerView.scrollToPosition(0);
    }


    public void show(){
        // Reuses an existing overlay for this anchor or creates a full-size one on the root view.
        // In both cases the overlay is brought to the front before the popup appears.
        PopupWindowBackView popupWindowBackView = PopupWindowBackView.getPopupWindowBackView(upView);
        if(popupWindowBackView!=null){
            popupWindowBackView.bringToFront();
            if(popupWindowBackView.getVisibility()!=View.VISIBLE){
                popupWindowBackView.setVisibility(View.VISIBLE);
            }
        }
        else {
            popupWindowBackView = new PopupWindowBackView(context);
            popupWindowBackView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup viewGroup=(ViewGroup)upView.getRootView();
            viewGroup.addView(popupWindowBackView);
            popupWindowBackView.bringToFront();
        }
        // The negative y offset pulls the popup 6dp up, so it overlaps the bottom edge of the
        // anchor.
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(),6));
    }

    /**
     * Sorts by distance in ascending order. For example, with o1 at 100 and o2 at 300, after minus
     * before is 200, so the result is -1 and o1 comes first. A spot with distance 0 sorts ahead of
     * any positive distance.
     */
    class ISpotPlaceSort implements Comparator<SpotPlace> {
        @Override
        public int compare(SpotPlace o1, SpotPlace o2) {
            if (o1.getDistance() == 0 && o2.getDistance() == 0){
                return 0;
            }
            float[] before = new float[1];
            float[] after = new float[1];

            before[0] = o1.getDistance();
            after[0] = o2.getDistance();
            if ((after[0] - before [0]) > 0) {
                return -1;
            } else if ((after[0] - before [0]) < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public interface OnAddSpotPressListener {
        void onAddSpotPress();
    }
}
