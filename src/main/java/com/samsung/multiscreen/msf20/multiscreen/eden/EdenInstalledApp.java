/*
 * Holds the fields of one installed app as the Eden reply gives them. It has only getters, so the
 * reply's parser fills them, and EdenLauncherApp inherits them.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

/**
 * One app installed on the TV (reply to "ed.installedApp.get").
 */
public class EdenInstalledApp {

    private String name;
    private String appId;
    private String appType;
    private String icon;
    /**
     * isLock is kept as the reply's text, not as a boolean.
     */
    private String isLock;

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
}
