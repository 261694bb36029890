package com.samsung.multiscreen.msf20.multiscreen.discovery;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

/**
 * Receives the discovery manager's found/lost device updates.
 */
public interface DiscoveryEventListener {

    void onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent event, Device device);
}
