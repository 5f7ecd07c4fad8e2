/*
 * Builds a short list of shortcut rows for one tour entry, shows each row as an icon with a label,
 * and forwards row taps to a callback the caller supplies. The constructor reads the ITourData
 * once to decide which rows exist. A details row is added when the guide count is positive, a
 * photos row when the image list is non-empty, and a navigation row in every case. The constructor
 * then sizes the given RecyclerView, turns off its nested scrolling and installs itself as that
 * view's adapter, so the caller only has to construct it. Binding and tap handling both branch on
 * each row's id, so the two must stay in step.
 */
package com.alnora.yndl.total.detail;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 景情趣item摆放
 * <p>
 */
public class ITourDataInfoAdapter extends RecyclerView.Adapter<ITourDataInfoAdapter.ITourDataInfoViewHolder> {
    /**
     * Rows in display order; nothing here adds or removes rows after the constructor finishes.
     */
    private List<Item> items;

    private OnInfoClick oninfoClick;

    private ITourData iTourData;
    private int tourType;

    private RecyclerView recyclerView;

    private int itemHeight;


    /**
     * With a guide count of 2 and an empty image list, the rows end up as ids 0 then 2, so the
     * navigation row sits at position 1.
     */
    @SuppressLint("NewApi")
    public ITourDataInfoAdapter(ITourData iTourData, RecyclerView recyclerView, OnInfoClick oninfoClick) {
        this.oninfoClick = oninfoClick;
        items = new ArrayList<>();
        this.iTourData = iTourData;
        this.recyclerView = recyclerView;
        tourType = iTourData.getTourType();

        if (iTourData.getGuideNum() > 0) {
            Item infoItem = new Item();
            infoItem.id = 0;
            items.add(infoItem);
        }
        List<String> imageList = iTourData.getImageList();
        if (imageList != null && imageList.size() > 0) {
            Item imageListItem = new Item();
            imageListItem.id = 1;
            items.add(imageListItem);
        }
        Item naviItem = new Item();
        naviItem.id = 2;
        items.add(naviItem);

        // This is 48dp converted to pixels; the single-row height below becomes the height of the
        // whole RecyclerView.
        itemHeight = DensityUtil.dip2px(48);
        if (this.recyclerView != null) {
            if (items.size() > 0) {
                ViewGroup.LayoutParams params = this.recyclerView.getLayoutParams();
                params.height = itemHeight;
            }
            this.recyclerView.setNestedScrollingEnabled(false);
            // Attaching here means the rows appear as soon as the adapter is built.
            this.recyclerView.setAdapter(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ITourDataInfoViewHolder holder, int position) {
        Item item = items.get(position);
        if (null != item) {

            // Ids 0, 1 and 2 select the details, photos and navigation icon and label; any other
            // id leaves whatever the recycled holder showed before.
            if (item.id == 0) {
                holder.img.setImageResource(R.drawable.ic_con_info);
                holder.text.setText(holder.text.getContext().getString(R.string.city_info));
            } else if (item.id == 1) {
                holder.img.setImageResource(R.drawable.ic_con_photo);
                holder.text.setText(holder.text.getContext().getString(R.string.city_pic));
            } else if (item.id == 2) {
                holder.img.setImageResource(R.drawable.bt_contents_nav2);
                holder.text.setText(holder.text.getContext().getString(R.string.zenmequ));

            }
        }
    }

    @Override
    public ITourDataInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_info_adapter, parent, false);
        return new ITourDataInfoViewHolder(view);
    }

    public class ITourDataInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView img;
        public LinearLayout ll_press;

        public ITourDataInfoViewHolder(View itemView) {
            super(itemView);
            ll_press = (LinearLayout) itemView.findViewById(R.id.ll_press);
            text = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.img);
            // The listener is set once per holder, so at tap time it reads the row at the holder's
            // current layout position rather than a position captured when the row was bound.
            ll_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item item = items.get(getLayoutPosition());
                    if (item.id == 0) {
                        oninfoClick.info();
                    } else if (item.id == 1) {
                        oninfoClick.image();
                    } else if (item.id == 2) {
                        // Only the navigation callback receives the tapped view.
                        oninfoClick.navi(v);
                    }
                }
            });
        }
    }

    /**
     * Marker for one row; its id selects both the icon and label and the callback that fires.
     */
    public class Item {
        /**
         * 0  详情
         * 1  图片
         * 2  导航
         */
        public int id;
    }

    public interface OnInfoClick {
        void navi(View view);

        void info();

        void image();
    }
}
