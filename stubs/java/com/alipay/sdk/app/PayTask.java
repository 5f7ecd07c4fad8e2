// Stand-in for Alipay's PayTask, written for this project from its callers
// (pay/PayMethodSelectActivity, PayMethodSelectGroupActivity, which read the map through
// pay.object.PayResult and treat resultStatus "9000" as paid). No Alipay is reached here: every
// payment answers as cancelled by the user (resultStatus "6001"); it never answers paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled");
        return result;
    }
}
