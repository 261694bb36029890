package com.samsung.smartview.service.widget;

import com.samsung.companion.ServiceRegistryItem;

/**
 * The companion's toast service, kept in the service registry; it holds nothing to release.
 */
public class ToastServiceImpl implements ServiceRegistryItem {

    @Override
    public void shutdownRegistryItem() {
    }
}
