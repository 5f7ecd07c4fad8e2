/*
 * Shows a waiting progress dialog, then an alert with download, cancel and other-scenic buttons
 * around a title, message and picture. show displays the wait dialog and starts a background task.
 * When the task finishes without being cancelled, it loads the picture from the app's assets,
 * using packageName as the asset path, and then swaps the wait dialog for the alert. Dismissing
 * the wait dialog early cancels the task, so the alert never appears. Every button press is
 * forwarded to the listener given to setOnClickListener.
 */
package com.alnora.yndl.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 下载地图对话框
 *
 */
public class DownloadDialog implements OnClickListener,
       OnDismissListener {
    private Context context;
    private String packageName;

    private AlertDialog alertDialog;
    private ProgressDialog wait;
    private DownloadPictureAsyncTask downloadPictureAsyncTask;
    private OnClickListener mClickListener, mOnClickListener;
    private TextView tv_title;
    private TextView tv_message;

	private ImageView iv_picture;

    public DownloadDialog(Context context, String packageName) {
        super();
        this.context = context;
        this.packageName = packageName;

        initView();
    }

    public void setOnButtonClickListener(OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    private void initView() {
        wait = new ProgressDialog(context);
        wait.setMessage(context.getString(R.string.txt_wait));
        // Any dismissal of the wait dialog, by the user or by the task, reaches onDismiss.
        wait.setOnDismissListener(this);

        View view = LayoutInflater.from(context).inflate(R.layout.view_downloaddialog, null);
        // All three buttons report to this object, which forwards each press with its which code.
        alertDialog = new AlertDialog.Builder(context, R.style.dialog_material_design)
                .setView(view)
                .setPositiveButton(context.getString(R.string.txt_download), this)
                .setNegativeButton(context.getString(R.string.dialogwarn_cancle), this)
                .setNeutralButton(context.getString(R.string.otherscenic), this)
                .create();
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_message = (TextView)view.findViewById(R.id.tv_message);
        iv_picture = (ImageView)view.findViewById(R.id.iv_picture);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void setPicture(Drawable drawable) {
        iv_picture.setImageDrawable(drawable);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive, negative and neutral presses all arrive here and are told apart by which;
        // presses are dropped when no listener is set.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialog, which);
        }
    }

    public void show() {
        wait.show();
        // A new task is made for each call, since an AsyncTask can execute only once.
        downloadPictureAsyncTask = new DownloadPictureAsyncTask();
        downloadPictureAsyncTask.execute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the wait dialog cancels the task. When onPostExecute dismisses it, the isCancelled
        // check has already passed, so the alert still shows.
        if (dialog.equals(wait)) {
            if (downloadPictureAsyncTask != null) {
                downloadPictureAsyncTask.cancel(true);
            }
        }
    }

    private class DownloadPictureAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private Bitmap bitmap;

        @Override
		protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
            }
            return 0;
        }

        private void setTitileImage(ImageView iv_title, String packageName) throws IOException {
            // A missing asset throws IOException to the caller, and an undecodable stream leaves
            // the current image in place.
            InputStream assetFile = context.getAssets().open(packageName);

            if (assetFile != null) {
                Bitmap tempBitmap = BitmapFactory.decodeStream(assetFile);

                if (tempBitmap != null) {
                    iv_title.setImageBitmap(tempBitmap);
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A task cancelled because the wait dialog was dismissed early shows nothing further.
            if (!isCancelled()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

                // A failed asset load is only logged; the alert still shows with whatever picture
                // setPicture left.
                try {
                    setTitileImage(iv_picture, packageName);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                wait.dismiss();
                alertDialog.show();
            }
        }
    }
}
