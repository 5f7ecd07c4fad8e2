/*
 * Sends one addBeen request for the stored id and type on a background thread and, unless
 * cancelled, passes the returned IOStatusObject to the optional ServerConnectionReturn callback on
 * the UI thread.
 */
package com.alnora.yndl.total.detail;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private int id;
    private int type;
    /**
     * Set by doInBackground and handed to the callback in onPostExecute.
     */
    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn scr) {
        this.id = id;
        this.type = type;
        this.serverConnectionReturn = scr;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().addBeen(id, type);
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
        }
    }
}
