// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, Fabric), which is not served.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit. Without the Fabric service nothing is reported.
 */
public class Crashlytics extends Kit {
}
