package com.samsung.multiscreen.msf20.multiscreen.discovery;

import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;

/**
 * Receives the devices a discovery provider finds and loses.
 */
public interface DiscoveryProviderListener {

    void onDeviceFound(Provider provider, Object device);

    void onLost(Provider provider, Object device);
}
