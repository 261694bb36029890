// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-*), which is not served.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * The analytics session: paused while the app is in the background.
 */
public class SessionClient {

    private boolean paused;

    public void pauseSession() {
        paused = true;
    }

    public void resumeSession() {
        paused = false;
    }
}
