package com.samsung.multiscreen.msf20.multiscreen.eden;

import java.util.List;

/**
 * The TV's reply to "ed.edenApp.get".
 */
public class EdenLauncherApps {

    private List<EdenLauncherApp> apps;

    public List<EdenLauncherApp> getApps() {
        return apps;
    }
}
