package com.samsung.smartview.service.pairing;

import android.os.Bundle;

/**
 * Utility class for getting/setting {@link Bundle} pairing parameters.
 */
public final class PairingParam {

    private PairingParam() {
        // Private constructor.
    }

    /**
     * Gets pin code for secure pairing. Key:"user.pin.code".
     * 
     * @param param
     *            a {@link Bundle} to get pin code
     * @return {@link String} pin code for secure pairing
     */
    public static String getPinCode(Bundle param) {
        validate(param);
        // An absent key or a stored null both yield the empty string, never null.
        return param.getString("user.pin.code", "");
    }

    /**
     * Sets pin code for secure pairing. Key:"user.pin.code".
     * 
     * @param param
     *            a {@link Bundle} to store pin code
     * @param stringValue
     *            a pin code to be set into bundle
     */
    public static void setPinCode(Bundle param, String stringValue) {
        validate(param);
        param.putString("user.pin.code", stringValue);
    }

    /**
     * Gets library content for secure pairing. Key: "user.library.content".
     * 
     * @param param
     *            a {@link Bundle} to get library content
     * @return library content encoded string
     */
    public static String getLibraryContent(Bundle param) {
        validate(param);
        // Empty string when absent, so PairingHandler forwards "" to the next step instead of
        // failing here.
        return param.getString("user.library.content", "");
    }

    /**
     * Sets library content for secure pairing. Key: "user.library.content".
     * 
     * @param param
     *            a {@link Bundle} to store library content
     * @param stringValue
     *            a library content encoded string
     */
    public static void setLibraryContent(Bundle param, String stringValue) {
        validate(param);
        param.putString("user.library.content", stringValue);
    }

    /**
     * Gets host ip address. Key: "user.ip.address".
     * 
     * @param param
     *            a {@link Bundle} to get host IP address
     * @return host IP address string
     */
    public static String getHostIp(Bundle param) {
        validate(param);
        return param.getString("user.ip.address", "");
    }

    /**
     * Sets host ip address. Key: "user.ip.address".
     * 
     * @param param
     *            a {@link Bundle} to store host IP address
     * @param stringValue
     *            host IP address string
     */
    public static void setHostIp(Bundle param, String stringValue) {
        validate(param);
        param.putString("user.ip.address", stringValue);
    }

    /**
     * Sets host device type. Key: "user.host.type".
     * 
     * @param param
     *            a {@link Bundle} to set host device type
     * @param hostType
     *            a {@link PairingHostType} enum value
     */
    public static void setHostType(Bundle param, PairingHostType hostType) {
        validate(param);
        // Stored as a Serializable, so getHostType must cast it back. The setter and getter must
        // keep using the same key.
        param.putSerializable("user.host.type", hostType);
    }

    /**
     * Gets host device type. Key: "user.host.type".
     * 
     * @param param
     *            a {@link Bundle} to get host device type
     * @return a {@link PairingHostType} enum value
     */
    public static PairingHostType getHostType(Bundle param) {
        validate(param);
        // Returns null when the key is absent. The cast throws ClassCastException if the key holds
        // some other Serializable type.
        return (PairingHostType)param.getSerializable("user.host.type");
    }

    /**
     * Sets secure or preshared mode for secure pairing.
     * Key: "user.secure.mode".
     *
     * @param param
     *            a {@link Bundle} to store secure pairing mode
     * @param value
     *            a secure pairing mode where {@code true} means secure mode, {@code false} means preshared mode
     */
    public static void setSecureMode(Bundle param, boolean value) {
        validate(param);
        param.putBoolean("user.secure.mode", value);
    }

    /**
     * Gets secure or preshared mode for secure pairing.
     * Key: "user.secure.mode".
     *
     * @param param
     *            a {@link Bundle} to get secure pairing mode
     * @return a secure pairing mode where {@code true} means secure mode, {@code false} means preshared mode
     */
    public static boolean getSecureMode(Bundle param) {
        validate(param);
        // A bundle without the key reads as preshared mode.
        return param.getBoolean("user.secure.mode", false);
    }

    /**
     * Every accessor calls this first, so a null bundle always fails with IllegalArgumentException
     * rather than NullPointerException.
     */
    private static void validate(Bundle param) {
        if (param == null) {
            throw new IllegalArgumentException("parameters may not be null");
        }
    }
}
