/*
 * Declares two app event constants and a key string for an exit-on-power-off extra.
 */
package com.samsung.smartview.service.emp.impl.common;

public enum AppEvent {

    TV_POWER_OFF,
    DISCONNECT;

    public static final String EXTRA_EXIT_ON_POWER_OFF = "EXTRA_EXIT_ON_POWER_OFF";

    public String getFullName() {
        // Joins the enum class's binary name with the constant, e.g. "…AppEvent.DISCONNECT".
        return this.getClass().getName() + "." + this.name();
    }
}
