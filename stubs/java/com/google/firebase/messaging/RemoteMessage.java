// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
