// Stand-in for the Gaode (AMap) SDK class AMapLocException, written for this project from its callers
// (not Gaode's code). The error of a location fix; error code 0 means none.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
