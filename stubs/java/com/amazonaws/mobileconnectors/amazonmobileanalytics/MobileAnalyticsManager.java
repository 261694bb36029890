// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-*), which is not served.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

/**
 * One analytics manager per app id: its session and event clients.
 */
public class MobileAnalyticsManager {

    private static MobileAnalyticsManager instance;

    private final SessionClient sessionClient = new SessionClient();
    private final EventClient eventClient = new EventClient();

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        if (appId == null || appId.isEmpty()) {
            throw new InitializationException("no app id");
        }
        if (instance == null) {
            instance = new MobileAnalyticsManager();
        }
        return instance;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
