package com.alnora.yndl.staggeredview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.ImageTools;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder>
{

    // 设置回调接口
    public interface OnItemClickListener
    {
        void onItemClick(ITourData bean, int postion);
    }

    private OnItemClickListener onItemClickListener;
    private List<ITourData> sceneList;
    private Bitmap defaultBitmap;
    private int defaultImageHeight;
    private Context context;
    private int width;

    public StaggeredGridAdapter(Context con, List<ITourData> beans, RecyclerView rv)
    {
        this.sceneList = beans;
        rv.addOnScrollListener(new MyScrollListener());
        defaultBitmap = ImageDownLoader.getDefaultBitmap();
        this.context = con;
        if (con instanceof Activity)
        {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = (dm.widthPixels / 2) - 2 * ImageTools.dp2Px(4.0f);
        }
        if (defaultBitmap != null)
        {
            defaultImageHeight = (int) (((float) defaultBitmap.getHeight() / (float) defaultBitmap.getWidth()) * (float) (DefinitionAdv.spotshowimgwidth));
        }


    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView contentView;
        public ImageView imageView;
        public TextView news_context, tv_count;
        public RatingBar ratingBar;
        public OnItemClickListener listener;

        public MyViewHolder(View view, OnItemClickListener listener)
        {
            super(view);
            this.listener = listener;
            imageView = (ImageView) view.findViewById(R.id.news_pic);
            contentView = (TextView) view.findViewById(R.id.news_title);
            news_context = (TextView) view.findViewById(R.id.news_context);

            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
                listener.onItemClick(sceneList.get(getLayoutPosition()), getLayoutPosition());
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public StaggeredGridAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, parent, false);
        return new MyViewHolder(view, onItemClickListener);
    }

    @Override
    public void onViewRecycled(MyViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    class MyScrollListener extends RecyclerView.OnScrollListener
    {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        ITourData bean = sceneList.get(position);
        if (bean == null)
            return;
        holder.imageView.setImageBitmap(defaultBitmap);
        holder.imageView.getLayoutParams().height = defaultImageHeight;

        String name = bean.getTourName();
        holder.contentView.setText(name);

        String desc = bean.getDesc();

        if (bean instanceof SubObject) {
            SubObject subObject = (SubObject) bean;
            if (subObject != null) {
                desc = subObject.sub_desc;
            }
        }
        Log.e("StaggeredGridAdapter", "desc:" + desc);
        holder.news_context.setText(desc);

        double score = bean.getTourScore();
        if (score > 0.0)
        {
            holder.ratingBar.setRating((float) (score / 20.0));
        }
        else if (score > 0.0)
        {
            holder.ratingBar.setRating((float) (score / 20.0));
        }
        else
        {
            holder.ratingBar.setRating((float) 0.0);
        }

        final String url = bean.getThumbName();
        final ImageView imageView = holder.imageView;
        imageView.setTag(url);
        MyApp.getInstance().loadMidImageUnlimted(url, imageView, new OnImageDownloadedReturn()
        {
            @Override
            public void onSuccess(final Bitmap bmp, Object sourceUrl,
                                  final ImageView imgView, boolean isCache)
            {
                if (bmp != null)
                {
                    if (imgView.getTag() != null
                            && imgView.getTag().equals(imageView.getTag()))
                    {
                        if (context instanceof Activity)
                        {
                            ((Activity) context).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    imageView.setImageBitmap(bmp);
                                    int height = (int) (((float) bmp.getHeight() / (float) bmp.getWidth()) * (float) width);
                                    imageView.getLayoutParams().height = height;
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

    @Override
    public int getItemCount()
    {
        return sceneList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

}
