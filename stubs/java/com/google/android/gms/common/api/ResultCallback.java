// Stand-in for com.google.android.gms.common.api.ResultCallback (Google Play services, not on Maven Central).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
