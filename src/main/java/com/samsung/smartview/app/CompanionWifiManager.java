package com.samsung.smartview.app;

import android.content.Context;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.network.wifi.CustomWifiManager;

/**
 * The Wi-Fi manager as registered in the application's service registry.
 */
public class CompanionWifiManager extends CustomWifiManager implements ServiceRegistryItem {

    public CompanionWifiManager(Context context) {
        super(context);
    }

    @Override
    public void shutdownRegistryItem() {
        shutdown();
    }
}
