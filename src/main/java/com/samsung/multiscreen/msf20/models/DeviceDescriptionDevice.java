/*
 * Copies the description of a Device into a serializable snapshot in which every field is a
 * String. The constructor reads each value once from the Device and turns the boolean flags into
 * the text "true" or "false". There are no public setters, so the values stay fixed after
 * construction. Only some fields have getters, while toString prints all of them.
 */
package com.samsung.multiscreen.msf20.models;

import com.samsung.multiscreen.Device;

import java.io.Serializable;

public class DeviceDescriptionDevice implements Serializable {
    private String model;

    private String networkType;

    private String msfVersion;

    private String wifiMac;

    private String smartHubAgreement;

    private String countryCode;

    private String OS;

    private String GamePadSupport;

    private String resolution;

    private String type;

    private String ip;

    private String id;

    private String duid;

    private String modelName;

    private String VoiceSupport;

    private String description;

    private String name;

    private String developerMode;

    private String firmwareVersion;

    private String developerIP;

    private String ssid;

    private String udn;

    /**
     * The device must be non-null, since each field is read from it. Two fields do not come from
     * the Device: msfVersion is always "1.0" and OS is always null.
     */
    public DeviceDescriptionDevice(Device device) {
        this.model = device.getModel();
        this.networkType = device.getNetworkType();
        this.msfVersion = "1.0";
        this.wifiMac = device.getWifiMac();
        // The smart hub flag goes through the private setter so that it is stored as text and not
        // as a boolean.
        this.setSmartHubAgreement(device.isSmartHubAgreement());
        this.countryCode = device.getCountryCode();
        this.OS = null;
        // The boolean is turned into text here, so a device with no gamepad support stores
        // "false".
        this.GamePadSupport = device.isGamepadSupport() ? "true" : "false";
        this.resolution = device.getResolution();
        this.id = device.getId();
        // This is the same conversion as for GamePadSupport: true becomes "true" and false becomes
        // "false".
        this.VoiceSupport = device.isVoiceSupport() == true ? "true" : "false";
        this.description = device.getDescription();
        this.name = device.getName();
        this.developerMode = device.getDeveloperMode();
        this.firmwareVersion = device.getFirmwareVersion();
        this.developerIP = device.getDeveloperIP();
        this.ssid = device.getSsid();
        this.udn = device.getUdn();
        this.modelName = device.getModelName();
        this.type = device.getType();
        this.duid = device.getDuid();
        this.ip = device.getIp();
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getType() {
        return type;
    }

    public String getDuid() {
        return duid;
    }

    public String getIp() {
        return ip;
    }

    /**
     * This setter is called only from the constructor, so the stored value is always exactly
     * "true" or "false" and is never null.
     */
    private void setSmartHubAgreement(boolean smartHubAgreement) {
        if (smartHubAgreement) {
            this.smartHubAgreement = "true";
        } else {
            this.smartHubAgreement = "false";
        }
    }

    public String getSmartHubAgreement() {
        return smartHubAgreement;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The getter name uses "WiFiMac" while the field is "wifiMac". Callers must use this spelling.
     */
    public String getWiFiMac() {
        return wifiMac;
    }

    @Override
    public String toString() {
        // The output lists every field, including those without getters. OS always prints as
        // "null", and msfVersion always prints as "1.0".
        return "ClassPojo [model = " + model + ", networkType = " + networkType + ", msfVersion = " + msfVersion
                + ", wifiMac = " + wifiMac + ", smartHubAgreement = " + smartHubAgreement + ", countryCode = "
                + countryCode + ", OS = " + OS + ", GamePadSupport = " + GamePadSupport + ", resolution = "
                + resolution + ", type = " + type + ", ip = " + ip + ", id = " + id + ", duid = " + duid
                + ", modelName = " + modelName + ", VoiceSupport = " + VoiceSupport + ", description = " + description
                + ", name = " + name + ", developerMode = " + developerMode + ", firmwareVersion = " + firmwareVersion
                + ", developerIP = " + developerIP + ", ssid = " + ssid + ", udn = " + udn + "]";
    }

}
