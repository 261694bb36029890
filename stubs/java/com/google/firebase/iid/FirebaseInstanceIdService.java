// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told when the push token changes (action com.google.firebase.INSTANCE_ID_EVENT).
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
