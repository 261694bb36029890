package com.samsung.multiscreen.msf20.multiscreen.discovery;

/**
 * Starts and stops the discovery providers and reports found and lost devices.
 */
public interface IDiscoveryManager {

    enum DiscoveryEvent {
        ON_DEVICE_FOUND,
        ON_DEVICE_LOST
    }

    void setDiscoveryEventListener(DiscoveryEventListener discoveryEventListener);

    void removeDiscoveryEventListener(DiscoveryEventListener discoveryEventListener);

    void startDiscovery();

    void stopDiscovery();

    void startDiscovery(Class<?> providerClass);

    void stopDiscovery(Class<?> providerClass);

    void validateFoundDevices();
}
