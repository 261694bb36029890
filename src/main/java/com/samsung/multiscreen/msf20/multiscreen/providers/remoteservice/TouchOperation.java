/*
 * Lists the touch actions, each with the lowercase label that createProcessTouchDeviceEvent stores
 * in the touch event bundle.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

public enum TouchOperation {
    PRESS("press"), MOVE("move"), RELEASE("release"), KEY_PRESS("key_press"), KEY_RELEASE("key_release");

    private final String name;

    public String getName() {
        return name;
    }

    private TouchOperation(final String name) {
        this.name = name;
    }
}
