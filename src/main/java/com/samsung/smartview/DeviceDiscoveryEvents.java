package com.samsung.smartview;

/**
 * Discovery events passed to {@link IDeviceDiscoveryCallbacks}.
 */
public enum DeviceDiscoveryEvents {
    APPCORE_MSG_INVALID,
    APPCORE_MSG_UPNP_DEVICE_ADDED,
    APPCORE_MSG_UPNP_DEVICE_DELETED
}
