/*
 * Receives Firebase messages, turns the data payload into an EdenNotification and sends it as a
 * local broadcast under NOTIFICATION_EVENT, where EdenNotificationReceiver stores and posts it.
 * The nested EdenNotification class is the serializable value passed in that intent. It also holds
 * the JSON conversion used to save and load the list under "notifications" in the shared
 * preferences. Messages are dropped when notifications are disabled or when any of the six payload
 * keys is missing.
 */
package com.samsung.multiscreen.msf20.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class is for receiving GCM events (currently just notifications)
public class GCMIntentService extends FirebaseMessagingService {

    /**
     * Action of the local broadcast; a receiver must register for this string to get the
     * notification.
     */
    public final static String NOTIFICATION_EVENT = "notification-event";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(getClass().toString(), "Received a notification");

        // Checked here and again in the receiver; returning early means the message is neither
        // stored nor posted.
        if (!NotificationsUtils.isNotificationEnabled()) {
            return;
        }

        // Emit a local broadcast with the notification
        Intent intent = new Intent(NOTIFICATION_EVENT);

        // retrieve the notification details and put them into intent values
        Map<String, String> payload = remoteMessage.getData();
        String imageURL = payload.get("icon");
        String contentTitle = payload.get("title");
        String episode = payload.get("message");
        String appURI = payload.get("appUri");
        String appId = payload.get("appId");
        String appMetaName = payload.get("appName");

        // Ignore notifications with missing properties
        if (imageURL == null || contentTitle == null || episode == null ||
                appURI == null || appId == null || appMetaName == null) {
            Log.e(getClass().toString(), "Received a notification with missing properties; ignoring");
            return;
        }

        // Receipt time in milliseconds since the epoch, taken on the device rather than from the
        // payload.
        long time = new Date().getTime();

        // The payload's "appName" fills both appName and appMetaName, and imageResID is 0 since
        // the payload only gives an icon URL. The "title" value goes to contentTitle, not to the
        // title the receiver displays.
        EdenNotification notification = new EdenNotification(imageURL, 0, appMetaName, episode, time, appURI, appId, appMetaName, contentTitle);
        // Passed as a Serializable extra, which is why EdenNotification implements Serializable.
        intent.putExtra("notification", notification);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Notification will be posted from the Broadcast receiver on GCM events
    }

    /**
     * Immutable value for one notification; all fields are final and set once in the constructor.
     */
    public static class EdenNotification implements Serializable {
        public final String imageURL;
        public final int imageResID;
        public final String appName;
        public final String episode;
        public final long time;
        public final String appURI;
        public final String appID;
        public final String appMetaName;
        public final String contentTitle;

        public EdenNotification(String imageURL, int imageResID, String appName,
                                String episode, long time, String appURI,
                        String appID, String appMetaName, String contentTitle) {
            this.imageURL = imageURL;
            this.imageResID = imageResID;
            this.appName = appName;
            this.episode = episode;
            this.time = time;
            this.appURI = appURI;

            this.appID = appID;
            this.appMetaName = appMetaName;
            this.contentTitle = contentTitle;
        }

        /**
         * Compares every field except imageResID, so two entries that differ only in that value
         * are equal.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof EdenNotification) {
                EdenNotification notif = (EdenNotification) other;
                return imageURL.equals(notif.imageURL) &&
                        appName.equals(notif.appName) &&
                        episode.equals(notif.episode) &&
                        time == notif.time &&
                        appURI.equals(notif.appURI) &&
                        appID.equals(notif.appID) &&
                        appMetaName.equals(notif.appMetaName) &&
                        contentTitle.equals(notif.contentTitle);
            } else {
                return false;
            }
        }

        // Converts the notification to a JSONObject
        public static JSONObject toJSONObject(EdenNotification notif) {
            // Keys match the field names, and fromJSONObject reads the same nine keys back; a
            // failed put is only logged, so the returned object may be partly filled.
            JSONObject val = new JSONObject();
            try {
                val.put("imageURL", notif.imageURL);
                val.put("imageResID", notif.imageResID);
                val.put("appName", notif.appName);
                val.put("episode", notif.episode);
                val.put("time", notif.time);
                val.put("appURI", notif.appURI);
                val.put("appID", notif.appID);
                val.put("appMetaName", notif.appMetaName);
                val.put("contentTitle", notif.contentTitle);
            } catch (JSONException e) {
                Log.e(EdenNotification.class.toString(), "Error converting notification to json", e);
            }
            return val;
        }

        // Reverse operation of toJSONObject
        public static EdenNotification fromJSONObject(JSONObject val) throws JSONException {
            // Each get throws JSONException if its key is missing or has the wrong type, so one
            // bad field fails the whole object.
            String imageURL = val.getString("imageURL");
            int imageResID = val.getInt("imageResID");
            String appName = val.getString("appName");
            String episode = val.getString("episode");
            long time = val.getLong("time");
            String appURI = val.getString("appURI");
            String appID = val.getString("appID");
            String appMetaName = val.getString("appMetaName");
            String contentTitle = val.getString("contentTitle");

            return new EdenNotification(imageURL, imageResID, appName, episode, time, appURI, appID, appMetaName, contentTitle);
        }

        /**
         * Reads the newest-first list that EdenNotificationReceiver writes; a corrupt string
         * yields an empty list and an unreadable entry is skipped, so the result can be shorter
         * than the stored array.
         */
        public static ArrayList<EdenNotification> getStoredNotifications(SharedPreferences prefs) {
            JSONArray arr;
            try {
                arr = new JSONArray(prefs.getString("notifications", "[]"));
            } catch (JSONException e) {
                arr = new JSONArray();
                Log.e(GCMIntentService.class.toString(), "Could not parse notifications; defaulting to empty list", e);
            }
            ArrayList<EdenNotification> res = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    res.add(EdenNotification.fromJSONObject(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.e(GCMIntentService.class.toString(), "Could not parse notification; skipping", e);
                }
            }
            return res;
        }

        /**
         * Replaces the whole stored list with the given collection in its iteration order. With
         * async true it uses apply(), which returns before writing; otherwise commit(), which
         * writes before returning.
         */
        public static void storeNotifications(SharedPreferences prefs, Collection<EdenNotification> notifications, boolean async) {
            JSONArray arr = new JSONArray();
            for (EdenNotification notification : notifications) {
                arr.put(EdenNotification.toJSONObject(notification));
            }

            SharedPreferences.Editor edit = prefs.edit().putString("notifications", arr.toString());
            if (async) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }
}
