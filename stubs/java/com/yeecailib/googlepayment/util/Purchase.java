// Stand-in for the in-app billing helper's Purchase, written for this project from its callers
// (GooglePlayUtil, tts/AudioPlayUtil, pay/PayMethodSelectGroupForGoogleActivity). Only a test
// makes one (IabHelper.addTestPurchase); the stand-in helper never does.
package com.yeecailib.googlepayment.util;

public class Purchase {
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;

    public Purchase(String sku, long purchaseTime, String developerPayload) {
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku + " at " + mPurchaseTime;
    }
}
