package com.samsung.smartview.service.network.wifi;

/**
 * Told by {@link NetworkStateHandler} when the network goes up or down.
 */
public interface NetworkStateObserver {

    void onNetworkToggle(boolean isNetworkAvailable);
}
