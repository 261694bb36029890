// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app instance's id and its push token. Without a Firebase project no token service can be
 * reached: the token is issued here, once for the install (this process), and kept.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = id.replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
