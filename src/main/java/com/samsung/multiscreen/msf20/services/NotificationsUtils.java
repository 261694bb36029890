package com.samsung.multiscreen.msf20.services;

import android.support.v4.app.NotificationManagerCompat;

import com.samsung.multiscreen.msf20.views.ResourceUtils;

/**
 * Whether the user allows this program's notifications (system App info setting). Reads the
 * application context the Application hands to ResourceUtils.
 */
public class NotificationsUtils {

    private NotificationsUtils() {
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(ResourceUtils.context).areNotificationsEnabled();
    }
}
