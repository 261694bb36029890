/*
 * Holds one snapshot of Frame TV settings: speaker status, brightness and colour temperature with
 * their ranges, the motion sensor timer with its allowed values, motion sensitivity with its
 * range, and the brightness sensor flag. It is a plain holder with a getter and setter per field,
 * and nothing here checks a value against its range or keeps fields consistent.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import java.util.List;

public class FrameTVSettings {

    /**
     * Fields are package-private, so classes in this package can read and write them without going
     * through the setters.
     */
    boolean bluetoothSpeakerStatus;
    int brightnessValue;
    int colorTemperatureValue;
    int motionSensorTimerValue;
    /**
     * Range bounds are stored as given, and setBrightnessValue and setColorTemperatureValue do not
     * compare against them.
     */
    int brightnessMin;
    int brightnessMax;
    int colorTempMin;
    int colorTempMax;
    /**
     * Stays null until setValidMotionTimerValues runs, including after the four-argument
     * constructor.
     */
    List<Integer> validMotionTimerValues;

    int motionSensitivityValue;
    int minMotionSensitivityValue;
    int maxMotionSensitivityValue;
    boolean brightnessSensorSetting;

    /**
     * Sets only the four current values, while the ranges, sensitivity fields, sensor flag and
     * timer list keep Java defaults of 0, false and null.
     */
    public FrameTVSettings(boolean bluetoothSpeakerStatus, int brightnessValue, int colorTemperatureValue, int motionSensorTimerValue) {
        this.bluetoothSpeakerStatus = bluetoothSpeakerStatus;
        this.brightnessValue = brightnessValue;
        this.colorTemperatureValue = colorTemperatureValue;
        this.motionSensorTimerValue = motionSensorTimerValue;
    }

    /**
     * Leaves every field at its default, for callers that fill values through the setters.
     */
    public FrameTVSettings() {
    }

    public boolean isBluetoothSpeakerStatus() {
        return bluetoothSpeakerStatus;
    }

    public void setBluetoothSpeakerStatus(boolean bluetoothSpeakerStatus) {
        this.bluetoothSpeakerStatus = bluetoothSpeakerStatus;
    }

    public int getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(int brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public int getColorTemperatureValue() {
        return colorTemperatureValue;
    }

    public void setColorTemperatureValue(int colorTemperatureValue) {
        this.colorTemperatureValue = colorTemperatureValue;
    }

    public int getMotionSensorTimerValue() {
        return motionSensorTimerValue;
    }

    public void setMotionSensorTimerValue(int motionSensorTimerValue) {
        this.motionSensorTimerValue = motionSensorTimerValue;
    }

    public int getBrightnessMin() {
        return brightnessMin;
    }

    public void setBrightnessMin(int brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public int getBrightnessMax() {
        return brightnessMax;
    }

    public void setBrightnessMax(int brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public int getColorTempMin() {
        return colorTempMin;
    }

    public void setColorTempMin(int colorTempMin) {
        this.colorTempMin = colorTempMin;
    }

    public int getColorTempMax() {
        return colorTempMax;
    }

    public void setColorTempMax(int colorTempMax) {
        this.colorTempMax = colorTempMax;
    }

    public List<Integer> getValidMotionTimerValues() {
        return validMotionTimerValues;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getValidMotionTimerValues.
     */
    public void setValidMotionTimerValues(List<Integer> validMotionTimerValues) {
        this.validMotionTimerValues = validMotionTimerValues;
    }

    public int getMotionSensitivityValue() {
        return motionSensitivityValue;
    }

    public int getMinMotionSensitivityValue() {
        return minMotionSensitivityValue;
    }

    public int getMaxMotionSensitivityValue() {
        return maxMotionSensitivityValue;
    }

    /**
     * Sensitivity value, minimum and maximum are set separately, and nothing keeps the value
     * between the two bounds.
     */
    public void setMotionSensitivityValue(int motionSensitivityValue) {
        this.motionSensitivityValue = motionSensitivityValue;
    }

    public void setMinMotionSensitivityValue(int minMotionSensitivityValue) {
        this.minMotionSensitivityValue = minMotionSensitivityValue;
    }

    public void setMaxMotionSensitivityValue(int maxMotionSensitivityValue) {
        this.maxMotionSensitivityValue = maxMotionSensitivityValue;
    }

    public void setBrightnessSensorSetting(boolean brightnessSensorSetting) {
        this.brightnessSensorSetting = brightnessSensorSetting;
    }

    public boolean getBrightnessSensorSetting() {
        return brightnessSensorSetting;
    }
}
