// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-*), which is not served.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * The analytics manager could not be set up.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
