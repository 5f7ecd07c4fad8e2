// Stand-in for the in-app billing helper's SkuDetails, written for this project from its callers
// (tts/AudioPlayUtil, MainActivity): title, price and description of a product. The stand-in
// store lists no products, so none is ever made.
package com.yeecailib.googlepayment.util;

public class SkuDetails {
    private String mTitle;
    private String mPrice;
    private String mDescription;

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}
