/*
 * Wraps an installed app or a launcher app as an EdenIcon by reading its name, id, type, icon
 * location and lock flag once, in the constructor. Later changes to the source object are not
 * reflected here. Only the launcher-app constructor keeps the source object itself.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

public class EdenApp implements EdenIcon {

    /**
     * Lock flag kept as text; both constructors turn a null source value into "false", but
     * setIsLock can still store null.
     */
    String isLock = "false";
    /**
     * Set only by the launcher-app constructor, so getApp returns null for an app built from an
     * installed app.
     */
    EdenLauncherApp app;
    String appName;
    String appId;
    String appType;
    String iconLocation;

    public EdenApp(EdenInstalledApp installedApp) {
        this.appName = installedApp.getName();
        this.appId = installedApp.getAppId();
        this.appType = installedApp.getAppType();
        this.iconLocation = installedApp.getIcon();
        this.isLock = installedApp.getIsLock() != null ? installedApp.getIsLock() : "false";
    }

    public EdenApp(EdenLauncherApp app) {
        this.app = app;
        this.appName = app.getName();
        this.appId = app.getAppId();
        this.appType = app.getAppType();
        this.iconLocation = app.getIcon();
        this.isLock = app.getIsLock() != null ? app.getIsLock() : "false";
    }

    public EdenLauncherApp getApp() {
        return app;
    }


    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setIconLocation(String iconLocation) {
        this.iconLocation = iconLocation;
    }

    public String getIconLocation() {
        return iconLocation;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    /**
     * Icon URL and icon location share one field, so setIconUrl and setIconLocation overwrite each
     * other.
     */
    @Override
    public String getIconUrl() {
        return getIconLocation();
    }

    @Override
    public void setIconUrl(String iconUrl) {
        setIconLocation(iconUrl);
    }

    /**
     * Reports the same eden type that EdenTile returns.
     */
    @Override
    public IconType getType() {
        return IconType.eden;
    }
}
