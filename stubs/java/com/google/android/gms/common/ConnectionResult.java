/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), written for
 * this project from the Braintree library's calls: why a GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
