/*
 * Registers the device with a push server by sending its Firebase token in an HTTP PUT, and
 * remembers the token and time zone it registered with. onHandleIntent runs register only when no
 * token is stored or the stored time zone differs from the current one. GCMIDListenerService
 * removes the token and calls register directly. register does network I/O on the calling thread
 * and catches every exception, logging it instead of passing it on.
 */
package com.samsung.multiscreen.msf20.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONObject;

// This Service handles registering the Application with our server such that it can receive notifications
public class GCMRegistrationService extends IntentService {

    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    public static void register(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        final String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            // Get the Firebase token
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            String token = instanceId.getToken();
            Log.d(GCMRegistrationService.class.toString(), "New GCM Token: " + token);

            // The device is addressed by its ANDROID_ID in the path, and the same id is repeated
            // in the body.
            // The setting smartview.push.url points at another push service.
            URL url = new URL(System.getProperty("smartview.push.url", "https://push-service.example") + "/device/" + deviceId);

            OutputStream out = null;
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                // A chunk length of 0 selects the default size, so the body is streamed without a
                // declared length.
                connection.setChunkedStreamingMode(0);

                out = new BufferedOutputStream(connection.getOutputStream());

                // Build the JSON string that we will send
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("token", token);
                jsonObj.put("instanceId", instanceId.getId());
                // The time zone ID sent here is the same value that is stored on success and
                // compared later in onHandleIntent.
                jsonObj.put("timezone", TimeZone.getDefault().getID());
                jsonObj.put("deviceType", "android");
                jsonObj.put("deviceId", deviceId);

                out.write(jsonObj.toString().getBytes());
                out.flush();
                out.close();

                // Make the request
                connection.connect();
                int res = connection.getResponseCode();

                // Only 201 Created counts as success; any other code, including 200, is logged and
                // nothing is stored, so the condition that led to this call still holds for the
                // next onHandleIntent.
                if(res != HttpURLConnection.HTTP_CREATED){
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    String line = "";
                    StringBuilder error_res = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        error_res.append(line);
                    }
                    Log.e(GCMRegistrationService.class.toString(), "Error: " + error_res);
                    Log.e(GCMRegistrationService.class.toString(), "Request Failed " + res);
                } else {
                    // Store the registered token and timezone
                    prefs.edit().putString("token", token).commit();
                    // Saved next to the token so onHandleIntent can detect a later time zone
                    // change.
                    prefs.edit().putString("timezone", TimeZone.getDefault().getID()).commit();
                }


            } finally {
                // Close the HTTP connection
                try {
                    connection.disconnect();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d(GCMRegistrationService.class.toString(), "Failed GCM registration", e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        String oldToken = prefs.getString("token", null);
        // Defaults to an empty string, so a missing value never matches a real zone ID and forces
        // registration.
        String oldTimezone = prefs.getString("timezone", "");
        Log.d(GCMRegistrationService.class.toString(), "Existing GCM Token: " + oldToken);

        // For example, a stored "Europe/Berlin" with the device now in "America/New_York" triggers
        // registration again, which sends the new zone in the body.
        if (oldToken == null || !oldTimezone.equals(TimeZone.getDefault().getID())) {
            // Only perform registration if there is no stored GCM Token or the Device Timezone has changed
            register(this);
        }
    }
}
