package com.samsung.smartview.service.pairing;

/**
 * Kind of pairing host, sent as the "type" query parameter of the pairing steps.
 */
public enum PairingHostType {
    GOLF_P("golf_p");

    private final String type;

    PairingHostType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
