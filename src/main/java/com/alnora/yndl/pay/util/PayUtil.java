/*
 * Reports a purchase through AsyncTaskAddGoogleOrder, sending the app's package name and the key
 * from OtherAppUtil.getVeryfyKey. The reply is handled only by writing outcome lines to
 * googlepayment.txt. Nothing is returned to the caller, and the request runs once execute() is
 * called on the task.
 */
package com.alnora.yndl.pay.util;

import android.content.Context;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.AsyncTaskAddGoogleOrder;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    public static void addGoogleOrder(Context currContext) {
        String purchasePackage = MyApp.getInstance().getPackageName();
        String strUserName = OtherAppUtil.getVeryfyKey(currContext);
        new AsyncTaskAddGoogleOrder(currContext, strUserName, purchasePackage, new ServerConnectionReturn() {

            @Override
            public void ServerConnectionReturn(IOStatusObject result) {
                // Only a result status of 111 leads to parsing the raw body; any other status is
                // logged as other error2.
                if (result.getStatus() == 111) {
                    String raw = result.getRaw();
                    // Starts at -1 so that unparsable JSON or a missing status key, both of which
                    // throw JSONException, fall through to the other error1 log.
                    int status = -1;
                    try {
                        JSONObject resultJson = new JSONObject(raw);
                        if (resultJson != null) {
                            status = resultJson.getInt("status");
                        }
                    } catch (JSONException e) {
                        MyApp.saveLog("AsyncTaskAddGoogleOrder e.toString()="+e.toString(), "googlepayment.txt");
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetUserCodeAsyncTask success raw="+raw, "googlepayment.txt");
                    // Body status 0 logs success, 501 logs a duplicate, and anything else logs
                    // other error1.
                    if(status == 0)
                    {
                        MyApp.saveLog("AsyncTaskAddGoogleOrder success", "googlepayment.txt");
                    }
                    else
                    {
                        if(status == 501)
                        {
                            MyApp.saveLog("AsyncTaskAddGoogleOrder duplicated", "googlepayment.txt");
                        }
                        else
                        {
                            MyApp.saveLog("AsyncTaskAddGoogleOrder other error1", "googlepayment.txt");
                        }
                    }
                }
                else
                {
                    MyApp.saveLog("AsyncTaskAddGoogleOrder other error2", "googlepayment.txt");
                }
            }
        }).execute();
    }
}
