/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static standin.server.Json.obj;

/**
 * Licence, activation and payment. Nothing here grants a licence: activation always answers "not activated"
 * (status 200, daysleft -1, empty code), code/order/account checks always refuse, order requests create unpaid
 * orders only; the log-in by SMS code lists the phone's licence codes, and none exist. The trial counter (audio
 * plays per verifykey) is kept so the app's trial limit stays in force.
 */
final class Licence {
    static final String PRICE = "12.00", UNIT = "元";
    private final Map<String, Set<String>> plays = new HashMap<String, Set<String>>();
    private int nextOrder = 1;

    synchronized boolean handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("tour/activateVerifyV2")) {
            int count = record(r.get("verifykey"), r.get("cachedmd5s"));
            r.json(obj("status", 200, "count", count, "daysleft", -1, "code", "", "price", PRICE, "unit", UNIT,
                    "ads", ads(r), "sharefriendring", shareRing(r)));
        } else if (p.equals("tour/ads/share.png")) r.file(Media.png(p), "image/png");
        else if (p.equals("tour/audioPlayEvent")) {
            record(r.get("verifykey"), r.get("cachedmd5s"));
            r.status(200);
        } else if (p.equals("tour/codeVerifyV2")) r.status(503);      // wrong code
        else if (p.equals("tour/orderVerifyV2")) r.status(501);       // order not paid / invalid
        else if (p.equals("tour/getUserCodeV2")) r.status(501);       // no licence codes for this account
        else if (p.equals("tour/userLoginByCodeV2") && !Accounts.smsCodeSent(r.get("phone"), r.get("code"))) r.status(468);
        else if (p.equals("tour/userLoginByCodeV2")) r.text("");      // the phone's licence codes: none exist here
        else if (p.equals("tour/addGoogleOrder")) r.status(500);      // not recorded
        else if (p.equals("tour/getOrderInfo")) {
            if (r.has("code")) r.status(5503);                         // no discount codes exist
            else r.text(order("导游全功能 30天", PRICE));
        } else if (p.equals("tour/getOrderInfoGroup")) {
            if (r.has("code")) r.status(5503);
            else r.text(order("导游全功能 30天", PRICE) + "||导游全功能 30天||30|||"
                    + order("导游全功能 1年", "30.00") + "||导游全功能 1年||365");
        } else return false;
        return true;
    }

    /** Adds the 32-hex md5s of a comma list to the key's played set; returns the number of plays. */
    private int record(String key, String md5s) {
        Set<String> s = plays.get(key);
        if (s == null) plays.put(key, s = new LinkedHashSet<String>());
        for (String m : md5s.split(",")) if (m.trim().matches("[0-9a-fA-F]{32}")) s.add(m.trim().toLowerCase());
        return s.size();
    }

    /** The share-to-free offer (MainActivity.processAds): "button|||discount code|||image url|||title", URL-encoded
     *  twice. It names no discount code, as none exists here. */
    private String ads(Req r) {
        String host = r.header("Host").length() > 0 ? r.header("Host") : "localhost";
        return enc(enc("分享给朋友|||" + "|||http://" + host + "/tour/ads/share.png|||分享到朋友圈，享受优惠"));
    }

    /** The moments share (MainActivity.processFriendRingShare): type line "0", then "|||icon|||page|||title",
     *  URL-encoded twice; the page is the About page, as the request names no place. */
    private String shareRing(Req r) {
        String host = r.header("Host").length() > 0 ? r.header("Host") : "localhost";
        return enc(enc("0\n|||http://" + host + "/tour/ads/share.png|||http://" + host + "/about.html|||约吗？ 一起旅行"));
    }

    /** An unpaid Alipay-style order string: URL-encoded k=v pairs, biz_content holding total_amount and body. */
    private String order(String product, String amount) {
        String biz = obj("timeout_express", "30m", "product_code", "QUICK_MSECURITY_PAY", "total_amount", amount,
                "subject", product, "body", product, "out_trade_no", "STANDIN" + (nextOrder++)).toString();
        return "app_id=2016000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc("2020-01-01 00:00:00") + "&version=1.0&sign=" + enc("unsigned");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
