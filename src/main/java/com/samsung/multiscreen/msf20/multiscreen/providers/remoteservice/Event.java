package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import android.os.Bundle;

/**
 * A remote-service event: an operation and its parameters, keyed by the RemoteControlPNames names.
 */
public class Event {

    private final Operation operation;
    private final Bundle bundle = new Bundle();

    public Event(Operation operation) {
        this.operation = operation;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "Event[" + operation.getName() + "]";
    }
}
