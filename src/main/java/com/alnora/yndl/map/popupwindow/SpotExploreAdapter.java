/*
 * Binds SpotPlace entries to explore cards that show the spot name, the name of its parent tour
 * data and a thumbnail. The constructor keeps the given list by reference, so changes to it show
 * up only after the adapter is notified. The image comes from a local icon file through the
 * ImageDownLoader cache when that file exists. Otherwise it comes from a download URL built from
 * the thumb name, or falls back to a default picture. Clicks go to the OnItemClickListener that
 * each ViewHolder stores.
 */
package com.alnora.yndl.map.popupwindow;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;

import java.io.File;
import java.util.List;

public class SpotExploreAdapter extends RecyclerView.Adapter<SpotExploreAdapter.ViewHolder>{
    private List<SpotPlace> exploreSpotPlaces;
    final ImageDownLoader mImageDownLoader;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    };

    public SpotExploreAdapter(List<SpotPlace> spotPlaces){
        exploreSpotPlaces=spotPlaces;
        mImageDownLoader = ImageDownLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return exploreSpotPlaces.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpotPlace spotPlace=exploreSpotPlaces.get(position);
        int parentId = spotPlace.getParentId();
        int parentType = spotPlace.getParentType();
        // The parent tour is looked up in MyApp by type and id, and both text views are set only
        // when it is found.
        ITourData itourData= MyApp.getInstance().getTourData(parentType,parentId);
        if (itourData !=null){
            holder.tv_name.setText(spotPlace.getTourName());
            holder.tv_scene_name.setText(itourData.getTourName());
        }
        String icon_path = spotPlace.getSpotIconPath();
        // The cached bitmap is used only when the icon file is already on disk; a null bitmap
        // leaves the image view unchanged.
        if(new File(icon_path).exists()){
            try {
                Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(icon_path);
                if(bitmap != null){
                    holder.iv_spot.setImageBitmap(bitmap);
                }

            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                System.gc();
                try {
                    Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(icon_path);
                    if(bitmap != null){
                        holder.iv_spot.setImageBitmap(bitmap);
                    }

                } catch (OutOfMemoryError outOfMemoryError1) {
                    System.gc();
                }
            }
        }else{
            if(spotPlace.getThumbName().length() == 32) {//数据库中可能不存在有效的thumb_name
                // A 32-character thumb name is passed to DefinitionAdv.getImageDownloadUrl with
                // argument 2. setUrl then gets that URL together with icon_path and the default
                // picture.
                String url = DefinitionAdv.getImageDownloadUrl(spotPlace.getThumbName(), 2);
                holder.iv_spot.setUrl(url,icon_path, R.drawable.defaultpicture);
            }else {
                holder.iv_spot.setImageResource(R.drawable.defaultpicture);
            }
        }
    }

    @Override
    public SpotExploreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_explore_spot,null);
        // Each holder keeps the listener present when it is created, so a listener set later
        // through setOnItemClickListener reaches only holders created after that.
        return new ViewHolder(v,listener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView iv_spot;
        public TextView tv_name;
        public TextView tv_scene_name;
        private OnItemClickListener mListener;

        public ViewHolder(final View itemView, OnItemClickListener listener) {
            super(itemView);
            iv_spot=(RoundedImageView) itemView.findViewById(R.id.iv_spot);
            tv_name=(TextView) itemView.findViewById(R.id.tv_name);
            tv_scene_name=(TextView) itemView.findViewById(R.id.tv_scene_name);
            this.mListener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The clicked view and the holder's current position are passed on;
                        // nothing happens when no listener was set.
                        mListener.onItemClick(itemView, getPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
