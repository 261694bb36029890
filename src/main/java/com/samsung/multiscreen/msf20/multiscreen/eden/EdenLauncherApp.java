package com.samsung.multiscreen.msf20.multiscreen.eden;

import java.util.List;

/**
 * One app of the TV's launcher bar (reply to "ed.edenApp.get"): the fields of an installed app,
 * with its content rows.
 */
public class EdenLauncherApp extends EdenInstalledApp {

    private List<EdenSection> accelerators;

    public List<EdenSection> getAccelerators() {
        return accelerators;
    }
}
