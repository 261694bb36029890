// Stand-in for com.google.android.gms.cast.LaunchOptions (Play services Cast, not on Maven Central).
package com.google.android.gms.cast;

public class LaunchOptions {
    private boolean mRelaunchIfRunning;

    public void setRelaunchIfRunning(boolean relaunchIfRunning) {
        mRelaunchIfRunning = relaunchIfRunning;
    }

    public boolean getRelaunchIfRunning() {
        return mRelaunchIfRunning;
    }
}
