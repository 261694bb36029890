package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import java.util.List;

/**
 * Values of one setting reply. value, min and max are the strings the TV sent; validValues holds
 * the allowed steps where the TV lists them (motion timer).
 */
public class FrameSettingsResponseData {

    private String value;
    private String min;
    private String max;
    private List<Integer> validValues;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public List<Integer> getValidValues() {
        return validValues;
    }

    public void setValidValues(List<Integer> validValues) {
        this.validValues = validValues;
    }
}
