// Stand-in for the Google Play services class ConnectionResult, written for this project
// from its callers (not Google's code): the result codes the code compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

}
