// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that receives push messages (action com.google.firebase.MESSAGING_EVENT).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
