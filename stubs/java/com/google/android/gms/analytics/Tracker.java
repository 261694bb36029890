// Stand-in for Google Play services Analytics (com.google.android.gms:play-services-analytics), which is not served.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Sends hits for one tracking id. Without the analytics service, hits are only logged.
 */
public class Tracker {

    private static final Logger LOGGER = Logger.getLogger(Tracker.class.getName());

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        LOGGER.fine("hit " + trackingId + " " + params);
    }
}
