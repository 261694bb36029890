/*
 * Holds one analytics event: the event name, fixed when the object is built, and five optional
 * fields that callers fill through setters. It has no getters, so its fields leave the object only
 * through whatever serializes it.
 */
package com.samsung.multiscreen.msf20.models;

/**
 * An analytics event sent as the JSON body of RestService.logEvent.
 */
public class Event {
    private String event;

    private String deviceId;

    private String appId;

    private String appName;

    private String metaTag;

    private String contentTitle;

    /**
     * The event name is the only field a caller must give, and it has no setter.
     */
    public Event(String event) {
        this.event = event;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setMetaTag(String metaTag) {
        this.metaTag = metaTag;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }
}
