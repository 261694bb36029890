/*
 * Wraps the installed-app list so that the reply's apps field maps onto it.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

import java.util.List;

/**
 * The TV's reply to "ed.installedApp.get".
 */
public class EdenInstalledApps {

    private List<EdenInstalledApp> apps;

    public List<EdenInstalledApp> getApps() {
        return apps;
    }
}
