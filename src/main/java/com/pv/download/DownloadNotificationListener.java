/*
 * Declares one factory callback that builds the notification object for a download item from a
 * context, notification manager and intent.
 */
package com.pv.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Creates the notification shown for a download.
 */
public interface DownloadNotificationListener {

	public AnyDownloadNotification createNotification(Context context, NotificationManager manager,
			AnyDownloadItem item, Intent intent, boolean first);
}
