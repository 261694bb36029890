package com.samsung.smartview.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.ConsumerIrManager;
import android.provider.Settings;

/**
 * Phone/tablet distinction and facts about this handset, read through the shared context.
 */
public final class CompatibilityUtils {

    /** Set by UtilsContextMaintainer (or the SDK entry) before the first call. */
    public static volatile Context context = null;

    private static Device device;

    private CompatibilityUtils() {
    }

    /** A tablet is a device whose smallest screen width is at least 600dp. */
    public static boolean isTablet() {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    public static synchronized Device getDevice() {
        if (device == null) {
            device = new Device(context);
        }
        return device;
    }

    /**
     * This handset: the id it pairs with TVs under, and whether it has an IR blaster.
     */
    public static final class Device {

        private final Context context;

        private Device(Context context) {
            this.context = context;
        }

        public String getDeviceId() {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        }

        public boolean isSupportIr() {
            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            return irManager != null && irManager.hasIrEmitter();
        }
    }
}
