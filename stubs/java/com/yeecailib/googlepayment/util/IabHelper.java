// Stand-in for the in-app billing helper IabHelper, written for this project from its callers
// (total/MainActivity, tts/AudioPlayUtil, pay/PayMethodSelectGroupForGoogleActivity). No store
// is reached here and nothing is ever bought: setup succeeds; the inventory holds no product
// details and only the purchases a test added (addTestPurchase); every purchase flow ends as
// cancelled by the user with no Purchase; consuming succeeds only for a purchase a test added. Listeners are
// called on the main looper.
package com.yeecailib.googlepayment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Map<String, Purchase> sTestPurchases = new HashMap<String, Purchase>();

    /** The purchase of the last purchase flow; it stays null, as no flow ends paid here. */
    public Purchase purchase;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            inventory.mPurchaseMap.putAll(sTestPurchases);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            }
        });
    }

    /** No purchase activity is ever started, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = purchase != null && sTestPurchases.get(purchase.getSku()) == purchase;
            if (owned) {
                sTestPurchases.remove(purchase.getSku());
            }
        }
        final IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    // For tests only: nothing in the app calls these.

    /** Makes the inventory report this purchase as owned, until consumed or cleared. */
    public static synchronized void addTestPurchase(Purchase p) {
        sTestPurchases.put(p.getSku(), p);
    }

    /** Forgets every test purchase. */
    public static synchronized void clearTestData() {
        sTestPurchases.clear();
    }
}
