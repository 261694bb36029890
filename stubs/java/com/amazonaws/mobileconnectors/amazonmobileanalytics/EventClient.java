// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-*), which is not served.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes and records events. Without the AWS service, submitting drops the recorded events.
 */
public class EventClient {

    private final List<AnalyticsEvent> recorded = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    public synchronized void submitEvents() {
        recorded.clear();
    }
}
