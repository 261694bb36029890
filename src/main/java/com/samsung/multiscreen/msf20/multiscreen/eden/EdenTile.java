/*
 * Holds one tile record that Gson maps from JSON through the serialized names on the annotated
 * fields, and exposes it as an EdenIcon. Action keys use snake_case while app ids use camelCase,
 * so each name must match the payload key exactly. deepLinkAppId and appName have no Gson
 * annotations and are set through their setters. The EdenIcon icon URL is the icon field itself,
 * and the type reported is eden.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EdenTile implements EdenIcon {

    @SerializedName("action_play_url")
    @Expose
    private String actionPlayUrl;
    @SerializedName("action_type")
    @Expose
    private String actionType;
    @SerializedName("appId")
    @Expose
    private String appId;

    /**
     * No Gson annotation; kept separate from appId and filled only through setDeepLinkAppId.
     */
    private String deepLinkAppId;

    @SerializedName("appType")
    @Expose
    private String appType;

    @SerializedName("extra_app_id")
    @Expose
    private String extraAppId;

    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives, such as a string, a number or
     * null, without a fixed format; callers must check the runtime type before using it.
     */
    @SerializedName("display_from")
    @Expose
    private Object displayFrom;
    /**
     * Same as displayFrom: an untyped value, so callers must inspect it before use.
     */
    @SerializedName("display_until")
    @Expose
    private Object displayUntil;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("liveLauncherType")
    @Expose
    private String liveLauncherType;
    @SerializedName("serviceId")
    @Expose
    private String serviceId;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Starts as an empty string rather than null, so getAppName does not return null unless
     * setAppName stores null.
     */
    private String appName = "";

    public String getActionPlayUrl() {
        return actionPlayUrl;
    }

    public void setActionPlayUrl(String actionPlayUrl) {
        this.actionPlayUrl = actionPlayUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * @return The appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @param appId The appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return The appType
     */
    public String getAppType() {
        return appType;
    }

    /**
     * @param appType The appType
     */
    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * @return The displayFrom
     */
    public Object getDisplayFrom() {
        return displayFrom;
    }

    /**
     * @param displayFrom The display_from
     */
    public void setDisplayFrom(Object displayFrom) {
        this.displayFrom = displayFrom;
    }

    /**
     * @return The displayUntil
     */
    public Object getDisplayUntil() {
        return displayUntil;
    }

    /**
     * @param displayUntil The display_until
     */
    public void setDisplayUntil(Object displayUntil) {
        this.displayUntil = displayUntil;
    }

    /**
     * @return The icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon The icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return The liveLauncherType
     */
    public String getLiveLauncherType() {
        return liveLauncherType;
    }

    /**
     * @param liveLauncherType The liveLauncherType
     */
    public void setLiveLauncherType(String liveLauncherType) {
        this.liveLauncherType = liveLauncherType;
    }

    /**
     * @return The serviceId
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * @param serviceId The serviceId
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * @return The subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @param subtitle The subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the icon field, so getIcon and getIconUrl always agree.
     */
    @Override
    public String getIconUrl() {
        return getIcon();
    }

    /**
     * Writes the icon field, replacing whatever Gson or setIcon stored there.
     */
    @Override
    public void setIconUrl(String iconUrl) {
        setIcon(iconUrl);
    }

    /**
     * Same type that EdenApp returns, so getType alone does not distinguish a tile from an app.
     */
    @Override
    public IconType getType() {
        return IconType.eden;
    }

    /**
     * Returns only what setDeepLinkAppId stored; a freshly parsed tile holds null here.
     */
    public String getDeepLinkAppId() {
        return deepLinkAppId;
    }

    public void setDeepLinkAppId(String deepLinkAppId) {
        this.deepLinkAppId = deepLinkAppId;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Filled from the extra_app_id key and kept separate from both appId and deepLinkAppId.
     */
    public String getExtraAppId() {
        return extraAppId;
    }

    public void setExtraAppId(String extraAppId) {
        this.extraAppId = extraAppId;
    }

    @Override
    public String toString() {
        // Labels the output AppData and leaves out appName; actionPlayUrl, actionType,
        // displayFrom, displayUntil, subtitle and title print without quotes, so a null prints as
        // the bare word null, while the quoted fields print 'null'.
        return "AppData{" +
                "actionPlayUrl=" + actionPlayUrl +
                ", actionType=" + actionType +
                ", appId='" + appId + '\'' +
                ", deeplinkAppId='" + deepLinkAppId + '\'' +
                ", appType='" + appType + '\'' +
                ", extraAppId='" + extraAppId + '\'' +
                ", displayFrom=" + displayFrom +
                ", displayUntil=" + displayUntil +
                ", icon='" + icon + '\'' +
                ", liveLauncherType='" + liveLauncherType + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", subtitle=" + subtitle +
                ", title=" + title +
                '}';
    }
}
