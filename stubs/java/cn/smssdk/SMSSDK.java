// Stand-in for Mob's SMSSDK, written for this project from its callers (RegisterActivity,
// ForgetPwdActivity, pay/LoginBy*Activity). No SMS is sent: getVerificationCode records the code
// "sent" to the phone and reports success to every registered EventHandler on the main looper.
// sentCode(phone) stands in for the SMS the user receives. The callers check the typed code on the app's server (tour/register, sms_vervify,
// reset_pw with the Mob appkey), which asks Mob: the stand-in server asks sentCode here.
// The event and result numbers are the ones the callers test for
// (they also write them as literals: event 2 and 3, result -1).
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
    private static final Map<String, String> sCodes = new HashMap<String, String>();
    private static final Random sRandom = new Random();

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (handler != null && !sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        synchronized (SMSSDK.class) {
            sCodes.put(phone, String.valueOf(1000 + sRandom.nextInt(9000)));
        }
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** For tests: the last code made for this phone (the SMS the user would receive), or null. */
    public static synchronized String sentCode(String phone) {
        return sCodes.get(phone);
    }

    private static void deliver(final int event, final int result, final Object data) {
        final List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<EventHandler>(sHandlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
