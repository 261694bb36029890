/*
 * Lists the three soft key actions, each with the label that createSendRemoteKeyEvent stores as
 * the key operation.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

public enum KeyOperation {
    CLICK("Click"),
    PRESS("Press"),
    RELEASE("Release");

    private final String name;

    public String getName() {
        return name;
    }

    private KeyOperation(final String name) {
        this.name = name;
    }
}
