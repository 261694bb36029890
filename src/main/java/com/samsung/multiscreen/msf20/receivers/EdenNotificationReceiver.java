/*
 * Handles a broadcast carrying one EdenNotification in its "notification" extra. It puts that
 * notification, as JSON, at the front of the list kept under "notifications" in the
 * "eden_notifications" preferences. Then, if notifications are enabled, it posts a system
 * notification that opens MainActivity. The stored list therefore runs newest first, and
 * GCMIntentService.EdenNotification.getStoredNotifications reads the same key back.
 */
package com.samsung.multiscreen.msf20.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.samsung.multiscreen.msf20.services.NotificationsUtils;
import com.samsung.multiscreen.msf20.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;

// This class is the Broadcast receiver for receiving intents when a notification is received from GCM
public class EdenNotificationReceiver extends BroadcastReceiver
{

    /**
     * Shared by all receiver instances; each posted notification takes the current value and
     * increments it, so posts within one process get distinct ids.
     */
    private static int notificationID;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Store notification properly
        SharedPreferences prefs = context.getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        String notificationStr = prefs.getString("notifications", "[]");
        JSONArray arr;
        try {
            arr = new JSONArray(notificationStr);
        } catch (JSONException e) {
            // A corrupt stored string is dropped so it cannot stop the new entry from being saved.
            Log.e(getClass().toString(), "Could not parse persisted notifications; resetting to empty list", e);
            arr = new JSONArray();
        }
        GCMIntentService.EdenNotification newNotification = (GCMIntentService.EdenNotification) intent.getSerializableExtra("notification");
        // Built fresh so the new entry sits at index 0 and older entries follow in their stored
        // order; for example, stored [B, A] becomes [N, B, A].
        JSONArray newNotifications = new JSONArray();
        newNotifications.put(GCMIntentService.EdenNotification.toJSONObject(newNotification));
        for (int i = 0; i < arr.length(); i++) {
            try {
                newNotifications.put(arr.get(i));
            } catch (JSONException e) {
                Log.e(getClass().toString(), "Could not parse persisted notification; removing", e);
            }
        }

        // apply() writes asynchronously, so this receiver callback does not block on disk.
        prefs.edit().putString("notifications", newNotifications.toString()).apply();

        // Post notification if the user has turned them on
        if (NotificationsUtils.isNotificationEnabled()) {
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
            // The title comes from appName and the body from episode, which GCMIntentService fills
            // from the payload's "appName" and "message"; auto-cancel removes the notification
            // once it is tapped.
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .setContentTitle(newNotification.appName)
                    .setContentText(newNotification.episode)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.notify(notificationID++, notification);
        }
    }
}
