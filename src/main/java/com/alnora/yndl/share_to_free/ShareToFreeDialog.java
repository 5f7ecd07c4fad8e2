/*
 * Shows a dialog that cannot be cancelled by back or outside touch, with a title, a button and an
 * image downloaded from a URL. The constructors inflate the layout and wire the click handlers.
 * setInfo then sets the texts at once and starts a GetImageAsyncTask. The task reports start on
 * the UI thread and downloads into the shared drawable field on a worker thread. It then shows the
 * image and reports success or failure to the set-info listener. The close view dismisses the
 * dialog, and the action button is passed to the button listener.
 */
package com.alnora.yndl.share_to_free;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareToFreeDialog extends Dialog implements View.OnClickListener {

    /**
     * Start is called before the download begins; afterwards exactly one of Success or Fail is
     * called, chosen by whether drawable ended up non-null.
     */
    public interface SharedToFreeDialogSetInfoListener {
        void SharedToFreeDialogSetInfoStart(ShareToFreeDialog dialog);

        void SharedToFreeDialogSetInfoSuccess(ShareToFreeDialog dialog);

        void SharedToFreeDialogSetInfoFail(ShareToFreeDialog dialog);
    }

    /**
     * Fired only for the action button, not the close view, and the dialog stays open after the
     * press unless the listener dismisses it.
     */
    public interface SharedToFreeDialogButtonPressListener {
        void onButtonPressed(ShareToFreeDialog dialog);
    }



    private FrameLayout fl_main;
    private ImageView imageView1;

    private View view_close;
    private Button btn_goto_share_activity;

    /**
     * Written by the worker thread in doInBackground and read on the UI thread in onPostExecute,
     * so each download overwrites the previous image.
     */
    private Drawable drawable;
    private TextView tv_title;
    private SharedToFreeDialogButtonPressListener sharedToFreeDialogButtonPressListener;
    private SharedToFreeDialogSetInfoListener sharedToFreeDialogSetInfoListener;

    public void setSharedToFreeDialogButtonPressListener(SharedToFreeDialogButtonPressListener listener) {
        this.sharedToFreeDialogButtonPressListener = listener;
    }

    public void setSharedToFreeDialogSetInfoListener(SharedToFreeDialogSetInfoListener listener){
        this.sharedToFreeDialogSetInfoListener = listener;
    }

    /**
     * Every constructor runs commonInit, so the views exist right after construction and setInfo
     * can be called before show().
     */
    public ShareToFreeDialog(@NonNull Context context) {
        super(context, R.style.ShareToFreeDialogTheme);
        commonInit();
    }

    public ShareToFreeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        commonInit();
    }

    protected ShareToFreeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        commonInit();
    }

    /**
     * Texts change synchronously, but the image arrives later; each call creates a new task
     * because an AsyncTask instance can be executed only once.
     */
    public void setInfo(String title, String button, String imageUrl) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
        if (btn_goto_share_activity != null) {
            btn_goto_share_activity.setText(button);
        }
        GetImageAsyncTask getImageAsyncTask = new GetImageAsyncTask();
        getImageAsyncTask.imgUrl = imageUrl;

        getImageAsyncTask.execute();
    }

    private void commonInit() {
        // With both disabled, the user can close the dialog only through view_close, or code can
        // call dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Must precede the findViewById calls, which return null until a content view is set.
        setContentView(R.layout.layout_share_to_free_dialog);

        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        imageView1 = (ImageView) findViewById(R.id.imageView1);


        view_close = findViewById(R.id.view_close);
        view_close.setOnClickListener(this);

        btn_goto_share_activity = (Button) findViewById(R.id.btn_goto_share_activity);
        btn_goto_share_activity.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.txt_title);

    }

    @Override
    public void onClick(View v) {
        if (v == view_close) {
            dismiss();
        } else if (v == btn_goto_share_activity) {
            if (sharedToFreeDialogButtonPressListener != null) {
                sharedToFreeDialogButtonPressListener.onButtonPressed(this);
            }
        }

    }

    class GetImageAsyncTask extends AsyncTask {

        public String imgUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (sharedToFreeDialogSetInfoListener != null) {
                sharedToFreeDialogSetInfoListener.SharedToFreeDialogSetInfoStart(ShareToFreeDialog.this);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // If the layout has no fl_main the download is skipped and drawable keeps its previous
            // value.
            if (fl_main != null) {
                drawable = loadImageFromNetwork(imgUrl);
            }
            return null;
        }


        // 读取一个url网络资源文件，并转化为drawable
        private Drawable loadImageFromNetwork(String imageUrl) {
            Drawable drawable = null;

            try {
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                // Decodes the HTTP body directly from the stream with default options, using
                // "ads.png" only as the source name.
                drawable = Drawable.createFromResourceStream(getContext().getResources(), null, is, "ads.png", null);
                //name为要显示的网络图片的名称
            } catch (IOException e) {
                Log.d("test", e.getMessage());
            }
            if (drawable == null) {
                Log.d("test", "null drawable");
            } else {
                Log.d("test", "not null drawable");
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, which is why the ImageView can be touched here
            // and not in doInBackground.
            if (drawable != null) {
                imageView1.setImageDrawable(drawable);
            }
            super.onPostExecute(result);

            if (drawable != null) {
                if (sharedToFreeDialogSetInfoListener != null) {
                    sharedToFreeDialogSetInfoListener.SharedToFreeDialogSetInfoSuccess(ShareToFreeDialog.this);
                }
            } else {
                if (sharedToFreeDialogSetInfoListener != null) {
                    sharedToFreeDialogSetInfoListener.SharedToFreeDialogSetInfoFail(ShareToFreeDialog.this);
                }
            }


        }

    }
}
