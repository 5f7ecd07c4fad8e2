/*
 * Fetches one page of comments for an item on a background thread and hands the reply to a
 * ServerConnectionReturn on the main thread. doInBackground stores the reply in ioStatusObject,
 * and onPostExecute passes it on; the Integer result is always null and unused.
 */
package com.alnora.yndl.total.detail;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class GetCommentAsyncTask extends AsyncTask<Void, Integer, Integer> {
    ServerConnectionReturn serverConnectionReturn;
    private int id, type, page;
    private IOStatusObject ioStatusObject;

    public GetCommentAsyncTask(int id, int type, int page, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.page = page;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isCancelled()) {
            return;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        } else {
            try {
                // Waits half a second before the request; an interrupt just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // The page number is passed through as given; CommentActivity starts at 1.
            ioStatusObject = new ConnectServerObject().commentList(id, type, page);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (isCancelled()) {
            return;
        }
        // Without a callback the reply is dropped.
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
