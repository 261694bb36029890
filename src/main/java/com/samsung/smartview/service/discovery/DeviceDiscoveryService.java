package com.samsung.smartview.service.discovery;

/**
 * Finds TVs on the local network and keeps them in a {@link DeviceRegistry}.
 */
public interface DeviceDiscoveryService {

    DeviceRegistry getDeviceRegistry();

    /**
     * Starts a discovery round; does nothing while one is in progress.
     */
    void search();

    boolean isSearchInProgress();

    void shutdown();
}
