/*
 * A layout that stacks a rounded image over a centered spinner and shows one picture per call to
 * setUrl. setUrl first cancels any running load, then asks the shared ImageDownLoader for a cached
 * bitmap at the save path; on a hit it shows it at once, otherwise it starts ImageLoadTask. The
 * task downloads the bytes on a background thread, writes them to the save path when one is given,
 * decodes them, and then, on the UI thread, shows the result or the fallback resource.
 */
package com.alnora.yndl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlImageView extends RelativeLayout {

    protected RoundedImageView mImageView;
    protected ProgressBar mProgressBar;

    protected Context mContext;
    ImageLoadTask downTask;
    /**
     * Fallback drawable shown when a download yields no bitmap; -1 means no fallback.
     */
    int res_id = -1;
    /**
     * The size is computed once per instance: the width is the screen width, and the height
     * divides it by the ratio and truncates, so a width of 1080 with a ratio of 1.5 gives 720.
     */
    int w = DefinitionAdv.getScreenWidth();
    int h = (int) (w / DefinitionAdv.dRatio);

    public UrlImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();
    }

    public UrlImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    protected void init() {
        // Fixes the view's own size to w by h; the image fills it and the spinner sits centered on
        // top.
        LayoutParams layoutParams = new LayoutParams(w, h);
        setLayoutParams(layoutParams);
        mImageView = new RoundedImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        mImageView.setLayoutParams(params);
        addView(mImageView);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        mProgressBar.setLayoutParams(params2);
        // The spinner starts hidden; setUrl and the task toggle it against the image.
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar);
    }

    public void setUrl(String downUrl, String savePath, int defResId) {
        // Cancelling lets the read loop stop early, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so an older load cannot overwrite the new one.
        if (downTask != null) {
            downTask.cancel(true);
            downTask = null;
        }
        mImageView.setImageBitmap(null);
        res_id = defResId;

        Bitmap bm = null;
        if (savePath != null) {
            bm = ImageDownLoader.getShareImageDownLoader().showCacheFromBigBitmap(savePath, w, h);
        } else {
            // An empty save path still downloads, but its zero length makes the task skip writing
            // a file.
            savePath = "";
        }

        if (bm == null) {
            mImageView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            downTask = new ImageLoadTask();
            // The task reads these back by position and through toString, so the order save path,
            // URL, fallback id must stay.
            downTask.execute(savePath, downUrl, res_id);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(bm);
        }
    }

    public class ImageLoadTask extends AsyncTask<Object, Integer, Bitmap> {
        int resId = -1;
        String largepath = "";
        String downUrl = "";

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... strings) {
            largepath = strings[0].toString();
            downUrl = strings[1].toString();
            resId = Integer.valueOf(strings[2].toString());

            Bitmap bm = null;
            try {
                URL aURL = new URL(downUrl);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int n = 0;
                    // Copies 1024-byte chunks until end of stream or cancellation; a cancelled
                    // task may hold partial bytes, but the file write below is then skipped.
                    while ((n = conn.getInputStream().read(b)) != -1 && !isCancelled()) {
                        out.write(b, 0, n);
                    }

                    byte[] btBuffer = out.toByteArray();
                    // Only an uncancelled download with a save path is written, replacing any
                    // earlier content of that file.
                    if (!isCancelled() && largepath.length() > 0) {
                        File outputFile = new File(largepath);
                        if (!outputFile.exists()) {
                            outputFile.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(outputFile);
                        fos.write(btBuffer);
                        fos.close();
                    }

                    ByteArrayInputStream encodeStream;
                    encodeStream = new ByteArrayInputStream(btBuffer);
                    // decodeStream returns null for bytes it cannot decode; exceptions are printed
                    // and swallowed, so either way null reaches onPostExecute.
                    bm = BitmapFactory.decodeStream(encodeStream);
                    encodeStream.close();

                    out.close();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bm;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A view whose tag is set to something other than this task's save path, ignoring
            // case, ignores the result. With a null bitmap the fallback is used if one is set;
            // otherwise the image is shown empty.
            if (getTag() == null || getTag().toString().equalsIgnoreCase(largepath)) {
                if (bitmap == null) {
                    if (res_id != -1) {
                        mImageView.setImageDrawable(getResources().getDrawable(res_id));
                    }
                } else {
                    mImageView.setImageBitmap(bitmap);
                }
                mImageView.setVisibility(VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        }

    }

}
