/*
 * Displays a list of ComplexObject entries in a RecyclerView, each row showing a thumbnail, title,
 * detail text and a tour name taken from a cache. onCreateViewHolder inflates a row and links its
 * holder back to this adapter, and onBindViewHolder fills the row and starts an asynchronous
 * thumbnail load guarded by the image view's tag. Taps on the row regions become PRESS_ITEM_*
 * codes, which are forwarded with the row's layout position to the single registered listener.
 * When isShowAllItem is false, at most six rows are shown.
 */
package com.alnora.yndl.total.complex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.newmodule.view.IOSProgressView;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class ComplexItemAdapter extends RecyclerView.Adapter<ComplexItemAdapter
        .ComplexItemAdapterViewHolder>
{
    /**
     * Press type codes given to the listener. All are positive because onClick uses 0 to mean the
     * tapped view was not recognised.
     */
    public static final int PRESS_ITEM_ALL = 1;
    public static final int PRESS_ITEM_PLAY = 2;
    public static final int PRESS_ITEM_ZAN = 3;
    public static final int PRESS_ITEM_COMMENT = 4;
    public static final int PRESS_ITEM_SOURCE_SPOT = 5;

    /**
     * Used only in the image callback, to reach a Context and, through it, an Activity for posting
     * work to the UI thread.
     */
    private RecyclerView recyclerView;
    /**
     * Held by reference rather than copied, so getComplexObjectList hands callers the same list
     * the adapter reads from.
     */
    private List<ComplexObject> complexObjectList;
    /**
     * When false, getItemCount caps the visible rows at six.
     */
    private boolean isShowAllItem;

    public List<ComplexObject> getComplexObjectList()
    {
        return complexObjectList;
    }

    public interface OnComplexItemAdapterItemPressListener
    {
        void onComplexItemAdapterItemPress(ComplexItemAdapter adapter, int position,
                                           int pressType);
    }

    /**
     * Only one listener is kept: setting a new one replaces the old one, and null makes every tap
     * do nothing.
     */
    private OnComplexItemAdapterItemPressListener pressListener;

    public void setOnComplexItemAdapterItemPressListener(OnComplexItemAdapterItemPressListener
                                                                 pressListener)
    {
        this.pressListener = pressListener;
    }

    public OnComplexItemAdapterItemPressListener getOnComplexItemAdapterItemPressListener()
    {
        return pressListener;
    }

    public ComplexItemAdapter(RecyclerView recyclerView, List<ComplexObject> complexObjectList,
                              boolean isShowAllItem)
    {
        this.recyclerView = recyclerView;
        this.complexObjectList = complexObjectList;
        this.isShowAllItem = isShowAllItem;
    }

    class ComplexItemAdapterViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener
    {
        /**
         * Set by onCreateViewHolder right after construction and passed to the listener as the
         * adapter argument.
         */
        public ComplexItemAdapter nowAdapter;

        public LinearLayout ll_complex_item_main_view;
        public ImageView iv_picture;
        public IOSProgressView pv_play;
        public TextView tv_title;
        public TextView tv_desc;
        public LinearLayout ll_zan;
        public ImageView iv_zan;
        public TextView tv_zan_count;
        public LinearLayout ll_comments;
        public ImageView iv_comments;
        public TextView tv_comment_count;
        public LinearLayout ll_source_spot;
        public ImageView iv_source_spot;
        public TextView tv_source_spot_name;

        public ComplexItemAdapterViewHolder(View itemView)
        {
            super(itemView);
            ll_complex_item_main_view = (LinearLayout) itemView.findViewById(R.id
                    .ll_complex_item_main_view);
            pv_play = (IOSProgressView) itemView.findViewById(R.id.pv_play);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            ll_zan = (LinearLayout) itemView.findViewById(R.id.ll_zan);
            iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
            tv_zan_count = (TextView) itemView.findViewById(R.id.tv_zan_count);
            ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
            iv_comments = (ImageView) itemView.findViewById(R.id.iv_comments);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            ll_source_spot = (LinearLayout) itemView.findViewById(R.id.ll_source_spot);
            iv_source_spot = (ImageView) itemView.findViewById(R.id.iv_source_spot);
            tv_source_spot_name = (TextView) itemView.findViewById(R.id.tv_source_spot_name);

            // On API 21 and above, the theme's selectableItemBackground gives the row and its
            // three tappable areas touch feedback. On older versions the backgrounds from the
            // layout stay.
            if (Build.VERSION.SDK_INT >= 21)
            {
                TypedValue value = new TypedValue();
                ll_complex_item_main_view.getContext().getTheme().resolveAttribute
                        (android.R.attr.selectableItemBackground, value, true);
                ll_complex_item_main_view.setBackgroundResource(value.resourceId);
                ll_zan.setBackgroundResource(value.resourceId);
                ll_comments.setBackgroundResource(value.resourceId);
                ll_source_spot.setBackgroundResource(value.resourceId);
            }
            ll_complex_item_main_view.setOnClickListener(this);
            // The play view starts hidden, and unlike the other regions it gets no click listener
            // here.
            pv_play.setVisibility(View.INVISIBLE);
            ll_zan.setOnClickListener(this);
            ll_comments.setOnClickListener(this);
            ll_source_spot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (pressListener != null)
            {
                // Stays 0 when the tapped view's id matches no case, which stops the callback
                // below from firing.
                int pressType = 0;
                switch (v.getId())
                {
                    case R.id.ll_complex_item_main_view:
                        pressType = PRESS_ITEM_ALL;
                        break;
                    case R.id.pv_play:
                        pressType = PRESS_ITEM_PLAY;
                        break;
                    case R.id.ll_zan:
                        pressType = PRESS_ITEM_ZAN;
                        break;
                    case R.id.ll_comments:
                        pressType = PRESS_ITEM_COMMENT;
                        break;
                    case R.id.ll_source_spot:
                        pressType = PRESS_ITEM_SOURCE_SPOT;
                        break;
                }
                if (pressType > 0)
                {
                    // Position in the current layout. With the cap in force, it falls in the range
                    // 0 to 5.
                    int position = getLayoutPosition();
                    pressListener.onComplexItemAdapterItemPress(nowAdapter, position,
                            pressType);
                }
            }
        }
    }

    @Override
    public ComplexItemAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_complex_item_adapter, parent, false);
        ComplexItemAdapterViewHolder holder = new ComplexItemAdapterViewHolder(view);
        // Lets each holder report which adapter its taps came from.
        holder.nowAdapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(final ComplexItemAdapterViewHolder holder, int position)
    {
        ComplexObject complexObject = complexObjectList.get(position);
        // Captured as final so the load callback can compare it with the view's tag when the image
        // arrives.
        final String thumbName = complexObject.thumb;

        // The tour name is written only when the cache has an entry for this object's tour id.
        ITourData tourData = TourDataTool.getTourDataCacheForId(complexObject.getTourId());
        if (tourData != null)
        {
            holder.tv_source_spot_name.setText(tourData.getTourName());
        }

        if (thumbName != null)
        {
            // Tags the view with the thumbnail it now waits for. If the row is recycled and
            // rebound, for example from "a.jpg" to "b.jpg", before the first image arrives, the
            // tag becomes "b.jpg", so the late "a.jpg" result fails the check in onSuccess and is
            // dropped.
            holder.iv_picture.setTag(thumbName);
            MyApp.getInstance().loadMidImageUnlimted(thumbName,
                    holder.iv_picture, new OnImageDownloadedReturn()
            {
                @Override
                public void onSuccess(Bitmap bitmapData, Object parame, ImageView imageView,
                                      boolean isFromLocal)
                {
                    // The bitmap is applied only if both tags are present and the holder's tag
                    // still equals this binding's thumbnail name.
                    boolean nowTagEqual = false;
                    if (holder.iv_picture.getTag() != null && imageView.getTag() != null)
                    {
                        if (holder.iv_picture.getTag().equals(thumbName))
                        {
                            nowTagEqual = true;
                        }
                    }
                    if (nowTagEqual)
                    {
                        if (bitmapData != null)
                        {
                            final BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmapData);
                            // setImageDrawable is posted through runOnUiThread, so the drawable is
                            // applied on the UI thread whatever thread calls onSuccess. If the
                            // RecyclerView's context is not an Activity, the image is not set.
                            Context context = recyclerView.getContext();
                            Activity activity = null;
                            if(context instanceof Activity)
                            {
                                activity = (Activity) context;
                            }
                            if(activity != null)
                            {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.iv_picture.setImageDrawable(bitmapDrawable);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailed()
                {

                }
            });
        }

        // Title and detail are set on every bind, whether or not a thumbnail exists.
        holder.tv_title.setText(complexObject.title);
        holder.tv_desc.setText(complexObject.detail);
    }

    @Override
    public int getItemCount()
    {
        // With ten objects and isShowAllItem false this returns 6. With four objects it returns 4
        // either way.
        int itemCount = complexObjectList.size();
        if (isShowAllItem == false)
        {
            if (complexObjectList.size() > 6)
            {
                itemCount = 6;
            }
        }
        return itemCount;
    }
}
