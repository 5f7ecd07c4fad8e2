/*
 * Feeds a list of trace-line entries to an Android list view, and each entry's adapter type picks
 * what its row looks like. Title entries get one of two prebuilt header views. The placeholder
 * entry gets one prebuilt empty view, sized to the screen. Any other entry gets a recycled item
 * row filled from its TraceLine, with the distance and duration text built by FormatDistance and
 * FormatDuration_foot. The delete and share buttons on each row report back through buttonListener
 * to the OnFootListClickListener, passing the row position and a click code.
 */
package com.alnora.yndl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceLine;
import com.alnora.yndl.trace.TraceLineAdapterObject;

import java.text.DecimalFormat;
import java.util.List;

public class CustomFootListViewAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so its current size and entries are read on every
     * adapter call.
     */
    final List<TraceLineAdapterObject> dataSource;
    final OnFootListClickListener listener;
    /**
     * Each header view is inflated once and returned as the same View object for every matching
     * title entry.
     */
    View layoutTitle;
    View layoutNetworkTitle;
    public View layoutEmpty;
    private LayoutInflater mInflater;
    private Context mContext;

    public CustomFootListViewAdapter(Context context,
                                     List<TraceLineAdapterObject> data, final OnFootListClickListener listener) {
        super();
        this.listener = listener;
        this.mContext = context;
        this.dataSource = data;

        this.mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the XML root's layout params are not applied, which is why
        // getView sets the placeholder's size itself.
        layoutEmpty = mInflater.inflate(R.layout.showfootlistitem_empty, null);

        layoutTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
        TextView titleTextView = layoutTitle.findViewById(R.id.tv_myfootstep);
        if (titleTextView != null) {
            titleTextView.setText(MyApp.getInstance().getApplicationContext().getString(R.string.myfootline));
        }

        // The same title layout is inflated a second time so the network header is a separate view
        // whose text can differ from the first.
        layoutNetworkTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
        TextView networkTitle = layoutNetworkTitle.findViewById(R.id.tv_myfootstep);
        if (networkTitle != null) {
            networkTitle.setText(MyApp.getInstance().getApplicationContext().getString(R.string.network_footline));
        }


        ImageDownLoader.getInstance();
    }

    public int getCount() {

        // A null list is treated as empty: no rows.
        if (dataSource == null)
            return 0;
        return dataSource.size();
    }

    public Object getItem(int position) {
        if (dataSource == null)
            return null;

        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= dataSource.size())
            return null;

        return dataSource.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids follow positions rather than entries when the list
        // changes.
        return position;
    }

    /**
     * Values under 1000 are formatted as they are with the spot_dist_mi string. Larger values are
     * divided by 1000 and get the spot_dist_km string. "0.##" keeps at most two decimals and drops
     * trailing zeros: 850.5 gives "850.5", 1234 gives "1.23".
     */
    public String FormatDistance(float dist) {

        DecimalFormat nf = new DecimalFormat("0.##");

        if (dist < 1000) {
            return nf.format(dist)
                    + mContext.getResources().getString(R.string.spot_dist_mi);
        }

        return nf.format(dist / 1000)
                + mContext.getResources().getString(R.string.spot_dist_km);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. From one hour up, it returns
     * "hour.minute" with the hour string and drops the seconds. Otherwise it returns
     * "minute.second" with the minute string. The part after the dot is not zero-padded: 3725
     * gives "1.2", 65 gives "1.5".
     */
    public String FormatDuration_foot(int time) {

        int hour = 0;
        int minute = 0;
        int second = 0;

        int left = time;
        hour = left / 3600;
        left %= 3600;
        minute = left / 60;
        left %= 60;
        second = left;

        if (hour > 0)
            return hour
                    + "."
                    + minute
                    + mContext.getResources().getString(R.string.hour);

        return minute + "."
                + second
                + mContext.getResources().getString(R.string.minute);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The image frame height is the screen width divided by DefinitionAdv.dRatio, and both the
        // placeholder and the item cover use this size.
        int width = (int) DefinitionAdv.getScreenWidth();
        int height = (int) (width / DefinitionAdv.dRatio);

        final TraceLineAdapterObject item = dataSource.get(position);
        // 99: my trace line title, 100: network trace line title, 101: empty placeholder
        if (item.getAdapterType() == 99) {
            // Header and placeholder rows ignore convertView and always hand back the shared
            // prebuilt views.
            return layoutTitle;
        } else if (item.getAdapterType() == 100) {
            return layoutNetworkTitle;
        } else if (item.getAdapterType() == 101) {
            RelativeLayout layEmpty = layoutEmpty.findViewById(R.id.ifempty);
            if (layEmpty != null) {
                layEmpty.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }
            return layoutEmpty;
        } else {
            // Only item rows carry a ViewHolder tag. A recycled header or placeholder view has no
            // tag, so a fresh item row is inflated for it.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the cover frame's size is set explicitly below.
                convertView = mInflater.inflate(R.layout.showfootlistitemv2,
                        null);
                holder.mimageView = convertView.findViewById(R.id.iv_ico);
                holder.tvTitle = convertView.findViewById(R.id.tv_spot_tile);
                holder.alltime = convertView.findViewById(R.id.tv_spot_time);
                holder.alldistance = convertView.findViewById(R.id.tv_spot_distance);
                holder.systime = convertView.findViewById(R.id.systime);
                holder.footplacename = convertView
                        .findViewById(R.id.footplacename);
                holder.rl_image = convertView.findViewById(R.id.rl_image);
                holder.ivUser_icon = convertView.findViewById(R.id.user_icon);

                holder.btn_delete = convertView
                        .findViewById(R.id.btn_delete);
                holder.btn_share = convertView.findViewById(R.id.btn_share);
                holder.rl_image.setLayoutParams(new RelativeLayout.LayoutParams(width,
                        height));

                convertView.setTag(holder);
            }
            TraceLine foot = item.getTraceLine();
            String imgPath = foot.getFrontCoverPath();

            // New listeners are attached on every bind, because a recycled row may now stand for a
            // different position.
            holder.btn_delete.setOnClickListener(new buttonListener(position));
            holder.btn_share.setOnClickListener(new buttonListener(position));

            Bitmap bitmap = null;
            if (imgPath != null) {
                Log.e("HHEE", "foot picpath:" + imgPath);
                bitmap = ImageDownLoader.getInstance().showCacheBitmap(imgPath);
            }

            if (bitmap != null) {
                holder.mimageView.setImageBitmap(bitmap);
            } else {
                // The default cover is set first so a recycled row never keeps the previous
                // entry's bitmap. Network entries (type 103) also hand the cover URL, local path
                // and loading drawable to setUrl.
                holder.mimageView.setImageResource(R.drawable.cover2);
                // 103: network trace line, cover is loaded from its URL
                if (item.getAdapterType() == 103) {
                    holder.mimageView.setUrl(foot.getFrontCoverUrl(), foot.getFrontCoverPath(), R.drawable.def_load);
                }

            }
            holder.tvTitle.setText(foot.getLineTitle());

            holder.ivUser_icon.setImageBitmap(foot.getFrontIcon(mContext));

            String timerStr = DateUtil.gettimetake(foot.getTimer());
            holder.systime.setText(timerStr);

            String distString = FormatDistance(foot.getSumDist());
            // getSumTimer is divided by 1000 before formatting: 65000 becomes 65, which shows as
            // "1.5" with the minute string.
            int timetakeI = (int) (foot.getSumTimer() / 1000);
            String timetakeS = FormatDuration_foot(timetakeI);
            holder.alltime.setText(timetakeS);
            holder.alldistance.setText(distString);
            // This uses the TraceLine's own FormatDistance, not the adapter method of the same
            // name.
            holder.footplacename.setText(foot.FormatDistance());
        }

        return convertView;
    }

    /**
     * Caches the child views of one item row. It is stored as that row's tag so rebinding skips
     * findViewById.
     */
    private class ViewHolder {
        private RoundedImageView mimageView;
        private TextView tvTitle, alltime, alldistance, systime, footplacename;
        private RelativeLayout rl_image;
        private ImageView ivUser_icon;

        private ImageView btn_delete, btn_share;
    }

    /**
     * Remembers the row position at bind time and turns the clicked view's id into a click code.
     */
    class buttonListener implements View.OnClickListener {

        private int position;

        public buttonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            int clickId = -1;
            if (id == R.id.btn_delete) {
                clickId = OnFootListClickListener.DELETE_CLICK;
            } else if (id == R.id.btn_share) {
                clickId = OnFootListClickListener.SHARE_CLICK;
            }

            // Ids other than the two buttons leave clickId at -1, so no callback is made. A null
            // listener is also skipped.
            if (clickId > 0 && listener != null) {
                listener.onClick(position, clickId);
            }

        }

    }

    /**
     * onClick receives the row position and one of these codes; buttonListener sends only
     * SHARE_CLICK or DELETE_CLICK.
     */
    public interface OnFootListClickListener {
        static final int SHARE_CLICK = 1;
        static final int EDIT_CLICK = 2;
        static final int DELETE_CLICK = 3;

        void onClick(int position, int clickId);
    }
}
