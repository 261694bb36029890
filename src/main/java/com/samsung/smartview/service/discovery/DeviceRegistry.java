package com.samsung.smartview.service.discovery;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Collection;

/**
 * The TVs found so far, keyed by MAC address; listeners hear of additions, updates and removals.
 */
public interface DeviceRegistry {

    void shutdown();

    void addListener(DeviceRegistryListener listener);

    void removeListener(DeviceRegistryListener listener);

    void addDevices(TVINFO[] devices);

    void addDevice(TVINFO device);

    /**
     * @return false when no device with the same MAC is registered
     */
    boolean update(TVINFO device);

    boolean removeDevice(TVINFO device);

    void removeAllDevices();

    TVINFO getDevice(String udn);

    Collection<TVINFO> getDevices();
}
