package com.alnora.yndl.total.user;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

/**
 * 验证短信验证码（tour/sms_vervify），返回的 status 467 为验证成功，468 为验证码错误
 */
public class SMSVerifyAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private String phone, zone, key, code;
    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;

    public SMSVerifyAsyncTask(String phone, String zone, String key, String code, ServerConnectionReturn serverConnectionReturn) {
        this.phone = phone;
        this.zone = zone;
        this.key = key;
        this.code = code;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            ConnectServerObject connectServerObject = new ConnectServerObject();
            ioStatusObject = connectServerObject.smsVervify(phone, zone, key, code);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled() && serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
