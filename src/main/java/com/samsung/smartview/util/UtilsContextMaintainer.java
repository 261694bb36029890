package com.samsung.smartview.util;

import android.content.Context;

/**
 * Hands the application context to the static util classes.
 */
public final class UtilsContextMaintainer {

    private UtilsContextMaintainer() {
    }

    public static void update(Context context) {
        CompatibilityUtils.context = context;
        ResourceUtils.context = context;
    }
}
