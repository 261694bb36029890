package com.samsung.smartview;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * Receives the TVs found and lost by the native discovery.
 */
public interface IDeviceDiscoveryCallbacks {

    void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO tvInfo);
}
