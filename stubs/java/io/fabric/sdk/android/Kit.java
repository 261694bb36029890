// Stand-in for the Fabric SDK (io.fabric.sdk.android:fabric), which is not served.
package io.fabric.sdk.android;

/**
 * A Fabric kit (such as Crashlytics) started by Fabric.with.
 */
public abstract class Kit {
}
