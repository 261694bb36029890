/*
 * Tracks whether the active network is connected. The constructor records the current state and
 * registers a receiver for connectivity broadcasts. Each broadcast re-reads the state and calls
 * the observer only when it differs from the recorded value, so broadcasts with no change stay
 * silent. shutdown unregisters the receiver at most once.
 */
package com.samsung.smartview.service.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.logging.Logger;

/**
 * Listens to connectivity broadcasts from construction until {@link #shutdown()} and tells the
 * observer each time the network state flips.
 */
public class NetworkStateHandler {

    private static final Logger logger = Logger.getLogger(NetworkStateHandler.class.getName());

    private final Context context;

    private final NetworkStateObserver observer;

    private final ConnectivityManager connectivityManager;

    /**
     * Last known state; each broadcast compares against it to detect a flip, and a flip updates it
     * before the observer is called.
     */
    private boolean networkUp;

    /**
     * Prevents a second unregisterReceiver call, which Android rejects with
     * IllegalArgumentException.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean up = isNetworkUp();
            if (up != networkUp) {
                networkUp = up;
                logger.info("onNetworkToggle " + up);
                // The observer is null when the one-argument constructor was used; state is still
                // tracked and logged.
                if (observer != null) {
                    observer.onNetworkToggle(up);
                }
            }
        }
    };

    public NetworkStateHandler(Context context) {
        this(context, null);
    }

    public NetworkStateHandler(Context context, NetworkStateObserver observer) {
        this.context = context;
        this.observer = observer;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before registering, so a broadcast notifies only when the state has changed since
        // construction.
        this.networkUp = isNetworkUp();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public boolean isNetworkUp() {
        // A missing ConnectivityManager and no active network both count as down.
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void shutdown() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }
}
