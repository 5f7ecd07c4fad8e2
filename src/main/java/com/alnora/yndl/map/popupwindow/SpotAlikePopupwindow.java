/*
 * A full-width popup drops down under an anchor view and shows a horizontal list of similar spots.
 * Tapping a spot dismisses the popup and opens a detail screen for it. The constructor saves the
 * anchor's background, show() swaps in a close-button drawable, and the dismiss listener puts the
 * saved one back. setExploreSpotPlaces refills the shared list and switches between the list with
 * the layout's own texts and an empty-state prompt.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.total.DetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SpotAlikePopupwindow extends PopupWindow{

    private View upView;
    private List<SpotPlace> alikeSpotPlaces;
    private SpotExploreAdapter spotExploreAdapter;
    private RecyclerView recyclerView;
    private TextView tvTitle;
    private TextView tvDesc;
    private LinearLayout ll_addspot;
    private Context context;
    /**
     * The anchor's background, saved before show() replaces it, so that onDismiss can restore it.
     */
    private Drawable oldDrawable;
    /**
     * The layout's original title and description, saved so a non-empty list can bring them back
     * after the empty-state texts were shown.
     */
    private CharSequence oldTitle;
    private CharSequence oldDesc;
    public interface OnAddSpotPressListener{
        void onAddSpotPress();
    }
    private OnAddSpotPressListener onAddSpotPressListener;

    public void setOnAddSpotPressListener(OnAddSpotPressListener onAddSpotPressListener) {
        this.onAddSpotPressListener = onAddSpotPressListener;
    }

    public SpotAlikePopupwindow(View upView) {
        this.upView=upView;
        context=upView.getContext();
        // This must be read here, before any show() call; reading it later would capture the
        // close-button drawable instead.
        oldDrawable=upView.getBackground();
        init();
    }

    private void init(){
        alikeSpotPlaces=new ArrayList<>();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_spotalike, null);
        this.setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent background lets the popup draw with no visible frame around its content.
        this.setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        this.setAnimationStyle(R.style.right_popup_anim);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                upView.setBackgroundDrawable(oldDrawable);
            }
        });
        initView(view);
    }

    private void initView(View view){
        tvTitle=(TextView) view.findViewById(R.id.tvTitle);
        tvDesc=(TextView) view.findViewById(R.id.tvDesc);
        oldTitle=tvTitle.getText();
        oldDesc=tvDesc.getText();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_spots);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutmanager);
        // setExploreSpotPlaces refills this same list in place and then notifies the adapter,
        // rather than assigning a new list.
        spotExploreAdapter = new SpotExploreAdapter(alikeSpotPlaces);
        recyclerView.setAdapter(spotExploreAdapter);
        spotExploreAdapter.setOnItemClickListener(new SpotExploreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dismiss();
                // The position indexes alikeSpotPlaces, which stays in step with the adapter
                // because every refill is followed by notifyDataSetChanged.
                SpotPlace spotPlace = alikeSpotPlaces.get(position);
                Log.e("test",spotPlace.getTourName());
                Intent i = new Intent();
                i.setClass(context, DetailActivity.class);
                i.putExtra("id", spotPlace.getId());
                i.putExtra("type", spotPlace.getTourType());
                i.putExtra("thumb_id", -1);
                i.putExtra("name", spotPlace.getTourName());
                i.putExtra("name_en", spotPlace.getTourNameEn());
                context
                        .startActivity(i);

            }
        });
    }

    public void setExploreSpotPlaces(List<SpotPlace> spotPlaces){
        // A null argument leaves the current list and texts untouched, while an empty list
        // switches to the empty state.
        if (spotPlaces==null){
            return;
        }
        alikeSpotPlaces.clear();
        alikeSpotPlaces.addAll(spotPlaces);
        spotExploreAdapter.notifyDataSetChanged();
        // For example, passing an empty list hides the RecyclerView and shows the add-spot prompt;
        // passing three spots shows the list again with the saved texts.
        if (alikeSpotPlaces.size()==0){
            recyclerView.setVisibility(View.GONE);
            tvTitle.setText(context.getResources().getString(R.string.txt_poi_add));
            tvDesc.setText(context.getResources().getString(R.string.newselectguid));
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            tvTitle.setText(oldTitle);
            tvDesc.setText(oldDesc);
        }
        // This returns to the first item, so new results don't open at the old scroll offset.
        reSet();
    }

    public void reSet(){
        recyclerView.scrollToPosition(0);
    }

    public void show() {
        // The negative y offset pulls the popup up over the anchor's bottom edge by the pixel
        // amount dip2px gives for 6.
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(),6));
        upView.setBackgroundResource(R.drawable.btn_close);
    }
}
