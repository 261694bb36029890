// Stand-in for Google Play services Analytics (com.google.android.gms:play-services-analytics), which is not served.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics library: makes trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
