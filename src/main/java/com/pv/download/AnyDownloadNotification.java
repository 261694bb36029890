/*
 * Base class for download notifications. The constructor assigns each instance a process-wide id
 * from a static counter, records the creation time and marks a failed download as done. It then
 * calls the abstract update(). initNotification() supplies the shared tap intent and flags.
 */
package com.pv.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class AnyDownloadNotification {

	public static final String INTENT_NOTIFICATION = "notification";
	public static final String INTENT_NAME = "name";
	public static final String INTENT_TARGET_NAME = "targetName";
	public static final String INTENT_KEY = "key";
	public static final String INTENT_FILE = "file";
	public static final String INTENT_URL = "url";
	public static final String INTENT_COMPLETE = "complete";
	public static final String INTENT_ERROR = "error";

	protected static final String TAG = "DownloadNotification";
	protected static final String NOTIFICATION_NAME = "DownloadNotification";

	protected Context context;
	protected int id;
	protected boolean canceled;
	protected boolean done;
	protected boolean failed;
	protected NotificationManager manager;
	protected AnyDownloadItem item;
	protected long time;
	protected Intent intent;

	private static int globalId = 0;

	protected AnyDownloadNotification(Context context, NotificationManager manager,
			AnyDownloadItem item, Intent intent, boolean failed) {

		// Ids start at 0 and grow by one per instance. The same id is the key for cancel() and the
		// PendingIntent request code.
		this.id = globalId++;
		this.time = System.currentTimeMillis();
		this.context = context;
		this.manager = manager;
		this.item = item;
		this.intent = intent;
		this.failed = failed;

		if (failed)
			done = true;

		// update() runs before any subclass field initializers have run, so an implementation sees
		// only the fields assigned above.
		update();
	}

	protected void initNotification(Notification n) {

		if (intent != null) {

			// cloneFilter() copies the intent without its extras, so only the item extras added
			// below reach the target.
			Intent i = intent.cloneFilter();

			String name = item.getName();
			i.putExtra(INTENT_NOTIFICATION, true);
			if (name != null)
				i.putExtra(INTENT_NAME, name);
			i.putExtra(INTENT_TARGET_NAME, item.getTargetName());
			i.putExtra(INTENT_KEY, item.getUniqueKey());
			i.putExtra(INTENT_FILE, item.getTargetFile());
			i.putExtra(INTENT_URL, item.getContentLocation());
			i.putExtra(INTENT_COMPLETE, item.isCompleted());
			if (failed)
				i.putExtra(INTENT_ERROR, item.getErrorCode());

			// Using id as the request code gives each notification its own PendingIntent.
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
			n.contentIntent = PendingIntent
					.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

		// A failed notification was marked done in the constructor, so it is never shown as
		// ongoing and can be swiped away.
		if (!done)
			n.flags |= Notification.FLAG_ONGOING_EVENT;
	}

	/**
	 * deletes the notification
	 */

	public void cancel() {
		manager.cancel(NOTIFICATION_NAME, id);
		canceled = true;
		done = true;
	}

	/**
	 * marks the notification as done, failed or not, and updates it
	 */

	public void done(boolean failed) {
		this.failed = failed;
		done = true;
		update();
	}

	/**
	 * update the notification
	 */

	public abstract void update();
}
