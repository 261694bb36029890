package com.samsung.multiscreen.msf20.models;

import java.io.Serializable;

/**
 * A TV's description from its /api/v2/ answer: the service fields, the support flags (JSON text
 * with FrameTVSupport, EDEN_available, ImeSyncedSupport) and the device. Cached on disk through
 * Java serialization, keyed by the TV's P2P MAC.
 */
public class DeviceDescriptionResponse implements Serializable {
    private String id;

    private String name;

    private String version;

    private String type;

    private String uri;

    private String isSupport;

    private DeviceDescriptionDevice device;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getIsSupport() {
        return isSupport;
    }

    public void setSupport(String isSupport) {
        this.isSupport = isSupport;
    }

    public DeviceDescriptionDevice getDevice() {
        return device;
    }

    public void setDevice(DeviceDescriptionDevice device) {
        this.device = device;
    }
}
