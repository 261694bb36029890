package com.samsung.multiscreen.msf20.multiscreen.connection;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

/**
 * Receives the connection events of a device.
 */
public interface ConnectionListener {

    void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent event);
}
