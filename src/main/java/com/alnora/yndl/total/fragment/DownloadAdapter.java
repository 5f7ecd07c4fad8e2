/*
 * Shows up to six downloaded tours as grid cells, each with a name, a rounded thumbnail and, when
 * a rough location is known, the distance to the tour. onCreateViewHolder sizes each cell from
 * smallGridWidthAndHeight. onBindViewHolder looks up full tour data by id and type, and when that
 * lookup fails it starts a data load instead of drawing the image or distance. The thumbnail
 * arrives through an image-loading callback, is cropped to a centred square, given corners of
 * height/ratio and posted to the UI thread. Tapping a cell opens DetailActivity with the tour's
 * id, type and name.
 */
package com.alnora.yndl.total.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.download.DownloadDataBaseObject;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Backing list that the click handler in DownloadViewHolder also reads, indexing it by layout
     * position; only its first six entries are ever shown.
     */
    private List<DownloadDataBaseObject> dataSource;
    private Context context;
    /**
     * Edge length in pixels of one grid cell; the cell is this wide and this plus 50dp tall.
     */
    private int smallGridWidthAndHeight;
    /**
     * Divisor for the thumbnail corner radius: radius = bitmap height / ratio with integer
     * division, so a height of 200 with ratio 4 gives 50; a ratio of 0 throws inside the image
     * callback, is caught there, and leaves the default bitmap.
     */
    private int ratio;

    public DownloadAdapter(List<DownloadDataBaseObject> dataSource, Context context, int smallGridWidthAndHeight, int ratio) {
        super();
        this.dataSource = dataSource;
        this.context = context;
        this.smallGridWidthAndHeight = smallGridWidthAndHeight;
        this.ratio = ratio;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing; otherwise the count is capped at six, so 10 entries give 6
        // and 4 entries give 4.
        if (dataSource == null) {
            return 0;
        }
        if (dataSource.size() >= 6) {
            return 6;
        } else {
            return dataSource.size();
        }
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder downloadViewHolder, int i) {
        // Holders are reused, so the previous row's distance text and thumbnail are cleared before
        // anything else is bound.
        downloadViewHolder.textView_to.setText(null);
        downloadViewHolder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
        DownloadDataBaseObject downloadDataBaseObject = dataSource.get(i);
        downloadViewHolder.textView.setText(downloadDataBaseObject.tour_name);
        ITourData iTourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
        if (iTourData != null) {
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
            // Distance is shown only when both rough coordinates are more than 0.01 away from
            // zero; otherwise the distance line stays empty.
            if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) {
                double from_lat = geoCoordinate.getLatitude();
                double from_lon = geoCoordinate.getLongitude();
                double to_lat = iTourData.getTourLat();
                double to_lon = iTourData.getTourLng();
                float[] results = new float[1];
                // distanceBetween writes the distance in metres into results[0]; the cast to int
                // drops the fractional part.
                Location.distanceBetween(from_lat, from_lon, to_lat, to_lon, results);
                int distance = (int) results[0];
                if (distance > -1) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(context.getString(R.string.destance) + ":");
                    String str = OtherUtil.FormatDistanceNew(distance, "1");
                    // The formatted distance alone is coloured with color_card_title and appended
                    // after the localised label and its colon.
                    SpannableString spanneStr = new SpannableString(str);
                    spanneStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_card_title)), 0, spanneStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(spanneStr);
                    downloadViewHolder.textView_to.setText(spannableStringBuilder);
                }
            }
            String urlPath = iTourData.getThumbName();
            downloadViewHolder.imageView.setTag(urlPath);
            MyApp.getInstance().loadMidImageUnlimted(urlPath, downloadViewHolder.imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bitmap, final Object tag, final ImageView imageView, boolean flag) {
                    try {
                        // Any exception from cropping, drawable creation or the radius division is
                        // caught here, so the default bitmap stays in place.
                        Bitmap bitmapNew = cropBitmapToSquare(bitmap);
                        final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmapNew);
                        roundedBitmapDrawable.setCornerRadius(bitmapNew.getHeight() / ratio);
                        roundedBitmapDrawable.setAntiAlias(true);
                        // The drawable is applied through runOnUiThread, so it reaches the view on
                        // the UI thread whichever thread calls onSuccess; if context is not an
                        // Activity the thumbnail is never set.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageDrawable(roundedBitmapDrawable);
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }

                // A failed load leaves the default bitmap that was set at the start of binding.
                @Override
                public void onFailed() {

                }
            });
        } else {
            // Without complete tour data the row keeps only its name and default image, and a data
            // load is requested for this tour's id and type.
            DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_main_fragment_destination, viewGroup, false);

        // Each cell is smallGridWidthAndHeight wide and 50dp taller than it is wide, leaving space
        // below the square image area.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight + DensityUtil.dip2px(50));

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // The thumbnail is a square 8dp smaller than the cell edge; the width is copied from the
        // height so both sides match.
        imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
        imageView.getLayoutParams().width = imageView.getLayoutParams().height;

        view.setLayoutParams(layoutParams);

        DownloadViewHolder rcv = new DownloadViewHolder(view);
        return rcv;
    }


    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView textView_to;

        public DownloadViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);
            textView_to = (TextView) view.findViewById(R.id.textView_to);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position indexes dataSource directly, so it must line up with the
                    // list the adapter currently holds.
                    int position = getLayoutPosition();

                    DownloadDataBaseObject downloadDataBaseObject = dataSource.get(position);

                    // DetailActivity receives the tour's id, type and name under the keys id, type
                    // and name.
                    Intent intent = new Intent(view.getContext(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", downloadDataBaseObject.tour_id);
                    bundle.putInt("type", downloadDataBaseObject.tour_type);
                    bundle.putString("name", downloadDataBaseObject.tour_name);

                    intent.putExtras(bundle);

                    view.getContext().startActivity(intent);
                }

            });
        }
    }

    /**
     * Returns a centred square whose side is the shorter edge. Landscape or square input is first
     * cut horizontally to height x height; the second crop then cuts vertically to width x width,
     * which for a square is the whole image. For 300x200: x = 150-100 = 50 gives 200x200, then y =
     * 0. For 200x300 the first step is skipped and y = 150-100 = 50 gives 200x200.
     */
    private Bitmap cropBitmapToSquare(Bitmap bitmap) {

        Bitmap b = bitmap;
        if (bitmap.getWidth() >= bitmap.getHeight()) {

            b = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        }
        b = Bitmap.createBitmap(
                b,
                0,
                b.getHeight() / 2 - b.getWidth() / 2,
                b.getWidth(),
                b.getWidth()
        );

        return b;
    }

}
