package com.samsung.smartview.service.discovery;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * Told by a {@link DeviceRegistry} of each change.
 */
public interface DeviceRegistryListener {

    void deviceAdded(DeviceRegistry registry, TVINFO device);

    void deviceUpdated(DeviceRegistry registry, TVINFO device);

    void deviceRemoved(DeviceRegistry registry, TVINFO device);
}
