package com.alnora.yndl.happytour.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A zoomable picture loaded from a URL, with a progress bar while it loads. */
public class UrlTouchImageView extends RelativeLayout {

    private static ImageLoadTask currentTask;

    protected PhotoView mImageView;
    protected ProgressBar mProgressBar;

    public UrlTouchImageView(Context context) {
        this(context, null);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new PhotoView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mProgressBar, params);
    }

    public PhotoView getImageView() {
        return mImageView;
    }

    public void setUrl(String imageUrl) {
        cancelTask();
        mProgressBar.setVisibility(View.VISIBLE);
        currentTask = new ImageLoadTask(this);
        currentTask.execute(imageUrl);
    }

    /** Stops the picture that is loading, if any. */
    public static void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final UrlTouchImageView view;

        ImageLoadTask(UrlTouchImageView view) {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(urls[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (currentTask == this) {
                currentTask = null;
            }
            view.mProgressBar.setVisibility(View.GONE);
            if (bitmap != null) {
                view.mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
