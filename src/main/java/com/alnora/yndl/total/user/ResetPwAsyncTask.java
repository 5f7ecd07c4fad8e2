/*
 * Sends a password reset request with the given phone, zone, new password and code on a background
 * thread, then passes the server's status object to the supplied callback on the main thread.
 */
package com.alnora.yndl.total.user;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class ResetPwAsyncTask extends AsyncTask<Void,Integer,Integer>{
    private String phone,zone,pw,code;
    /**
     * Set in doInBackground and read in onPostExecute, this field carries the result, since the
     * task's own return value is always null.
     */
    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;
    public ResetPwAsyncTask(String phone,String zone,String pw,String code,ServerConnectionReturn serverConnectionReturn){
        this.phone=phone;
        this.zone=zone;
        this.pw=pw;
        this.code=code;
        this.serverConnectionReturn=serverConnectionReturn;
    }
    @Override
    protected Integer doInBackground(Void... voids) {
        // A task cancelled before it starts skips the network call, so the field stays null.
        if(!isCancelled()){
            ConnectServerObject connectServerObject=new ConnectServerObject();
            ioStatusObject=connectServerObject.resetPw(phone,zone,pw,code);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback gets the status only when the task was not cancelled.
        if(!isCancelled()){
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
