/*
 * Declares the two ways a connection starts, to a device the caller picks or automatically, along
 * with the events and states a connection reports along the way.
 */
package com.samsung.multiscreen.msf20.multiscreen.connection;

import android.content.Context;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

/**
 * Connects to a chosen device or to the preferred (last connected) one.
 */
public interface IConnectionManager {

    /**
     * These are the events passed to ConnectionListener.onConnectionEvent. The ON_PAIRING ones
     * cover PIN pairing, where PinParingListener is also told how many tries are left after a
     * wrong PIN.
     */
    enum ConnectionEvent {
        ON_DISCOVERY_STARTED,
        ON_DEVICE_CONNECTING,
        ON_DEVICE_CONNECTED,
        ON_CHANNEL_CONNECTED,
        ON_CONNECT_FAIL,
        ON_CONNECT_FAIL_DENY,
        ON_NO_DEVICES_FOUND,
        ON_MANUAL_SELECTION_REQUIRED,
        ON_DEVICE_LIST_REFRESH,
        ON_PAIRING_REQUIRED,
        ON_PAIRING_SUCCESS,
        ON_PAIRING_TIMEOUT,
        ON_PAIRING_CANCELLED,
        ON_PAIRING_INCORRECT_PIN,
        ON_PAIRING_FAIL_MAX_TRY,
        ON_PAIRING_OTHER_DEVICE,
        ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS
    }

    enum ConnectionState {
        NO_DEVICES_AVAILABLE,
        CONNECTING
    }

    /**
     * Unlike connect, autoConnect takes no device, so the manager picks the target itself.
     */
    void connect(Device device, Context context);

    void autoConnect(Context context);
}
