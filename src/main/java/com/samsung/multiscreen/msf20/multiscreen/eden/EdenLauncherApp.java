package com.samsung.multiscreen.msf20.multiscreen.eden;

import java.util.List;

/**
 * One app of the TV's launcher bar (reply to "ed.edenApp.get"), with its content rows.
 */
public class EdenLauncherApp {

    private String name;
    private String appId;
    private String appType;
    private String icon;
    private String isLock;
    private List<EdenSection> accelerators;

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public String getIcon() {
        return icon;
    }

    public String getIsLock() {
        return isLock;
    }

    public List<EdenSection> getAccelerators() {
        return accelerators;
    }
}
