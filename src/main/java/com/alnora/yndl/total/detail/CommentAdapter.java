/*
 * Binds a list of comments to rows that show an avatar, name, time and text. The list is held by
 * reference, so its owner changes it and then calls a notify method. Each bind starts a head image
 * download keyed by user id, and the ImageView tag lets it drop images that arrive after the row
 * was reused for another user. Row clicks are wired only after setPress(true) has been called and
 * a listener is set.
 */
package com.alnora.yndl.total.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.CommentObject;
import com.alnora.yndl.total.model.OnRecyclerOnClickListener;
import com.alnora.yndl.total.model.UserObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Activity activity;
    private List<CommentObject> commentObjectList;
    private SimpleDateFormat simpleDateFormat;
    private Drawable defaultDrawable;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    private UserObject userObject;
    /**
     * Gates the click listener added in onBindViewHolder; it starts false.
     */
    private boolean canPress = false;

    public CommentAdapter(Activity activity, List<CommentObject> commentObjectList) {
        this.activity = activity;
        this.commentObjectList = commentObjectList;
        setHasStableIds(true);
        defaultDrawable = activity.getResources().getDrawable(R.drawable.btn_user_userdefault);
        userObject = MyApp.getInstance().getUserObject();
        // Times show as hours:minutes:seconds, then three spaces, then month-day-year, in the
        // device locale.
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss   MM-dd-yyyy", Locale.getDefault());
    }

    /**
     * Rebinds all rows so click listeners get added; any exception thrown by notifyDataSetChanged
     * is swallowed.
     */
    public void setPress(boolean flag) {
        canPress = flag;
        try {
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public boolean isCanPress() {
        return canPress;
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    /**
     * Returns 0 for a null list, unlike getItemCount; DetailCommentAdapter uses it to cap its
     * count.
     */
    public int getDataSetCount() {
        if (commentObjectList != null && commentObjectList.size() > 0) {
            return commentObjectList.size();
        } else {
            return 0;
        }
    }

    /**
     * Reloads the user only when the app reports a login; otherwise it keeps the one read at
     * construction.
     */
    public void notifiISLogin() {
        boolean hasLogin = MyApp.getInstance().isLogin();
        if (hasLogin) {
            userObject = MyApp.getInstance().getUserObject();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        // Every bound row has a tag, so bound rows get their image cleared; the texts are always
        // reset.
        if (holder.iv_head_image.getTag() != null) {
            holder.iv_head_image.setImageBitmap(null);
        }
        holder.tv_name.setText("");
        holder.tv_time.setText("");
        holder.tv_desc.setText("");
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_comment_view, parent, false);
        return new CommentViewHolder(v, onRecyclerOnClickListener);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        final int p = position;
        final CommentObject commentObject = commentObjectList.get(p);
        // The placeholder avatar goes in first, so a reused row does not show the previous user's
        // image while the download runs.
        holder.iv_head_image.setImageDrawable(defaultDrawable);
        holder.tv_desc.setText(commentObject.getComment_desc());
        holder.tv_time.setText(simpleDateFormat.format(new Date(commentObject.getTime())));
        holder.tv_name.setText(commentObject.getUser_name());
        // User id 18 is displayed with the guest label in place of the sent name.
        if (commentObject.getUser_id() == 18) {
            holder.tv_name.setText(holder.tv_name.getContext().getString(R.string.guest));
        }
        // The tag records which user this row shows; the download callback compares it so that a
        // late image for a recycled row is discarded.
        holder.iv_head_image.setTag(commentObject.getUser_id());
        MyApp.getInstance().downloadHeadImage(commentObject.getUser_id(), holder.iv_head_image, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bitmap, Object url, final ImageView imageView, boolean temp) {
                if (imageView.getTag().equals(commentObject.getUser_id()) && holder.iv_head_image.equals(imageView)) {
                    // The image is set through runOnUiThread so the view is changed on the main
                    // thread, whichever thread delivers the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bitmap));
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
            }
        });
        // The listener is attached only while canPress is set and a listener is registered; it
        // reports the bound position and comment.
        if (canPress && onRecyclerOnClickListener != null) {
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerOnClickListener.onRecyclerOnClick(p, commentObject);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return commentObjectList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the row positions, with stable ids turned on in the constructor.
        return position;
    }

    /**
     * Holds the row views, looked up once per inflated row, plus the click listener passed in at
     * creation.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_main;
        public TextView tv_name, tv_desc, tv_time;
        public ImageView iv_head_image;
        public OnRecyclerOnClickListener onRecyclerOnClickListener;

        public CommentViewHolder(View itemView, OnRecyclerOnClickListener onRecyclerOnClickListener) {
            super(itemView);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_head_image = (ImageView) itemView.findViewById(R.id.iv_head_image);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }
    }
}
