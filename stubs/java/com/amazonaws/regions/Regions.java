// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-*), which is not served.
package com.amazonaws.regions;

/**
 * AWS regions.
 */
public enum Regions {
    US_EAST_1
}
