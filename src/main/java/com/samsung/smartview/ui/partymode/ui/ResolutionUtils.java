package com.samsung.smartview.ui.partymode.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen density of the device, as a whole multiple of the 160 dpi baseline (at least 1).
 */
public class ResolutionUtils {

    private static final ResolutionUtils INSTANCE = new ResolutionUtils();

    private ResolutionUtils() {
    }

    public static ResolutionUtils getInstance() {
        return INSTANCE;
    }

    public int getDeviceDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.max(1, Math.round(metrics.density));
    }
}
