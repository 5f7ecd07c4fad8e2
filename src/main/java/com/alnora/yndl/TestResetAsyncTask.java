/*
 * Runs a testReset request through ConnectServerObject off the main thread and passes the
 * resulting IOStatusObject to a ServerConnectionReturn callback on the main thread. The
 * constructor stores the key, phone and type strings. doInBackground saves the result in a field,
 * and onPostExecute reads that field. The result therefore travels through shared state rather
 * than through the Integer result, which is always null.
 */
package com.alnora.yndl;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class TestResetAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private Context context;
    private String strVerifyKey, strPhone, strType;
    private ServerConnectionReturn serverConnectionReturn;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private IOStatusObject ioStatusObject;

    /**
     * Instantiates a new Test reset async task.
     *
     * @param context                the context
     * @param strVerifyKey           the str verify key
     * @param strPhone               the str phone
     * @param strType                the str type
     * @param serverConnectionReturn the server connection return
     */
    public TestResetAsyncTask(Context context,
                              String strVerifyKey,
                              String strPhone,
                              String strType,
                              ServerConnectionReturn serverConnectionReturn) {
        this.context = context;
        this.strVerifyKey = strVerifyKey;
        this.strPhone = strPhone;
        this.strType = strType;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isCancelled()) return;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // A task cancelled before it starts skips the request, so ioStatusObject stays null.
        if (isCancelled()) return null;
        ioStatusObject = new ConnectServerObject().testReset(strVerifyKey, strPhone,
                strType);
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (isCancelled()) return;
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }

}
