package com.samsung.smartview.api;

/**
 * The TV's /api/v2/ answer, as far as it is read: the support flags (JSON text, e.g.
 * {"EDEN_available":"true"}) and the device with its smart hub agreement.
 */
public class DeviceDescriptionResponse {

    private String isSupport;

    private Device device;

    public String getIsSupport() {
        return isSupport;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The "device" object of the answer.
     */
    public static class Device {

        private String smartHubAgreement;

        public String getSmartHubAgreement() {
            return smartHubAgreement;
        }
    }
}
