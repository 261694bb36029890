package com.samsung.smartview.app;

import android.content.Context;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.discovery.DeviceDiscoveryServiceImpl;

/**
 * The TV discovery service as registered in the application's service registry.
 */
public class CompanionDeviceDiscoveryService extends DeviceDiscoveryServiceImpl implements ServiceRegistryItem {

    public CompanionDeviceDiscoveryService(Context context) {
        super(context);
    }

    @Override
    public void shutdownRegistryItem() {
        shutdown();
    }
}
