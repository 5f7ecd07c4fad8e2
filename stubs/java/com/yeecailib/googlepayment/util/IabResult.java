// Stand-in for the in-app billing helper's IabResult, written for this project from its callers
// (MainActivity, tts/AudioPlayUtil, pay/PayMethodSelectGroupForGoogleActivity): the outcome of
// one IabHelper request; the callers test isSuccess/isFailure and log it.
package com.yeecailib.googlepayment.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
