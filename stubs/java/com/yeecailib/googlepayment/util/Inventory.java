// Stand-in for the in-app billing helper's Inventory, written for this project from its callers
// (MainActivity, tts/AudioPlayUtil, GooglePlayUtil): the purchases owned and product details
// known when IabHelper.queryInventoryAsync answered. AudioPlayUtil reads mSkuMap directly.
package com.yeecailib.googlepayment.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
