/*
 * Clears the stored token when Firebase refreshes it and registers the device with the push server
 * again.
 */
package com.samsung.multiscreen.msf20.services;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Triggered when Firebase/GCM refreshes the registration token
 */
public class GCMIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // commit() writes synchronously, so the removal is on disk before register runs.
        getApplicationContext().getSharedPreferences("eden_notifications", Context.MODE_PRIVATE).edit().remove("token").commit();
        GCMRegistrationService.register(this);
    }
}
