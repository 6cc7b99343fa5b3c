/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api), written for this
 * project from the Braintree library's calls: the name of a service a GoogleApiClient may add, and
 * the options it takes.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface HasOptions extends ApiOptions {
        }
    }

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
