/*
 * Holds one static debug flag; the class cannot be instantiated.
 */
package com.samsung.smartview;

public final class AppBuildConfig {
    private AppBuildConfig() {
    }

    public static boolean DEBUG;
}
