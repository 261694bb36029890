// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app instance's id. Without a Firebase project no push token is ever issued, so getToken
 * answers null, as the library does before a token exists.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return null;
    }
}
