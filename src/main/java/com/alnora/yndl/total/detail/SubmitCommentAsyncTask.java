/*
 * Submits one comment off the UI thread: onPreExecute shows the optional progress bar,
 * doInBackground passes the stored id, types, name, pw and comment to ConnectServerObject.comment,
 * and onPostExecute hands the resulting IOStatusObject to the optional ServerConnectionReturn
 * callback and then hides the bar. The status object is the only state carried from the background
 * step to the UI step.
 */
package com.alnora.yndl.total.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class SubmitCommentAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private int id;
    private int o_type;
    private int u_type;
    private String name;
    private String pw;
    private String comment;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
     */
    private IOStatusObject ioStatusObject;
    private ProgressBar progressBar;
    private ServerConnectionReturn serverConnectionReturn;

    public SubmitCommentAsyncTask(int id, int o_type, int u_type, String name, String pw, String comment, ServerConnectionReturn scr, ProgressBar progressBar) {
        this.id = id;
        this.o_type = o_type;
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.comment = comment;
        this.serverConnectionReturn = scr;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            ConnectServerObject connectServerObject = new ConnectServerObject();
            ioStatusObject = connectServerObject.comment(id, o_type, u_type, name, pw, comment);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
            if (progressBar != null) {
                // The bar is hidden only after a run that was not cancelled, and only after the
                // callback has received the result.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
