/*
 * Deletes the stored files for one item on a background thread while a modal progress dialog is
 * shown, then tells a listener it is done. The constructor builds the dialog, onPreExecute shows
 * it, and doInBackground picks a directory from id and type, deletes the files under it, then
 * removes the item's audio data. onPostExecute calls the listener and dismisses the dialog.
 */
package com.alnora.yndl.total.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.R;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.File;

public class DeleteFilesAsyncTask extends AsyncTask<Void, Integer, Void> {

    private ProgressDialog progressDialog;
    private int id;
    private int type;
    private String path;

    private OnDeleteFileFinish onDeleteFileFinish;

    public DeleteFilesAsyncTask(Context context, int id, int type, OnDeleteFileFinish onDeleteFileFinish) {
        this.onDeleteFileFinish = onDeleteFileFinish;

        progressDialog = new ProgressDialog(context);
        // The dialog cannot be closed by Back or by an outside touch, so it stays up until
        // onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setMessage(context.getString(R.string.delete_data_now));
        this.id = id;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!isCancelled()) {
            // Type picks the path lookup: 0 is city, 2 is scene and 3 is spot. Any other type
            // leaves path null, so no files are touched, but the audio data is still removed.
            if (type == 0) {
                path = DefinitionAdv.getCityPath(id);
            } else if (type == 2) {
                path = DefinitionAdv.getScenePath(id);
            } else if (type == 3) {
                path = DefinitionAdv.getSpotPath(String.valueOf(id));
            }

            if (path != null) {
                // Exceptions from deletion are swallowed, so the audio data is still removed and
                // the task still finishes.
                try {
                    File file = new File(path);
                    deleteFiles(file);
                    // deleteFiles handles the contents, and this call removes the root entry
                    // itself.
                    file.delete();
                } catch (Exception e) {

                }
            }
            TourDataTool.removeAudioData(id,type);
        }
        return null;
    }

    /**
     * Regular files are deleted, and any other entry is walked by recursing into each listFiles()
     * child.
     */
    private void deleteFiles(File file) {
        Log.e("dltrace", "test:" + file);
        if (file.isFile()) {
            file.delete();
        } else {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFiles(files[i]);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value sets the bar.
        Integer number = values[0];
        if (number != null) {
            progressDialog.setProgress(number);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The listener is optional and runs before dismiss, so the dialog is still showing when
        // onFinish is called.
        if (onDeleteFileFinish != null) {
            onDeleteFileFinish.onFinish();
        }
        progressDialog.dismiss();
    }

    public interface OnDeleteFileFinish {
        public void onFinish();
    }
}
