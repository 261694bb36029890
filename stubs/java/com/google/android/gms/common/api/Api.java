// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not on Maven Central):
// names an API a GoogleApiClient is built with; O is its options type.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
