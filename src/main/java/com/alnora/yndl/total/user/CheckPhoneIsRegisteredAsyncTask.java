/*
 * Checks on a background thread whether a phone number with its zone code is known to the server,
 * by calling ConnectServerObject.verifyPhone and keeping the returned IOStatusObject in a field.
 * The result travels through that field rather than the task's Integer result. It is handed to the
 * ServerConnectionReturn callback on the main thread in onPostExecute, unless the task was
 * cancelled.
 */
package com.alnora.yndl.total.user;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class CheckPhoneIsRegisteredAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private String locateCode;
    private String phone;
    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;

    private boolean isGetCodeButtonCanPress;

    public CheckPhoneIsRegisteredAsyncTask(String locateCode, String phone, ServerConnectionReturn serverConnectionReturn, boolean isGetCodeButtonCanPress) {
        this.locateCode = locateCode;
        this.phone = phone;
        this.serverConnectionReturn = serverConnectionReturn;
        this.isGetCodeButtonCanPress = isGetCodeButtonCanPress;
    }


    @Override
    protected Integer doInBackground(Void... params) {

        // A task cancelled before it starts makes no request, so ioStatusObject stays null.
        if(!isCancelled()){
            ConnectServerObject connectServerObject = new ConnectServerObject();
            ioStatusObject  = connectServerObject.verifyPhone(locateCode,phone);
        }
        // The Integer result is always null; callers read the outcome from ioStatusObject in
        // onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The task's own copy of the flag is false while the request runs and set true again after
        // the callback.
        isGetCodeButtonCanPress = false;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback is skipped for cancelled tasks, so the caller only hears about requests
        // that finished.
        if(!isCancelled()){
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
        isGetCodeButtonCanPress = true;
    }
}
