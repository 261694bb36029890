package com.samsung.smartview.service.common;

import android.os.Bundle;

import com.samsung.smartview.service.emp.spi.message.Operation;

/**
 * A request for the TV: the plugin operation and its parameters.
 */
public class Event {

    private final Operation operation;
    private final Bundle bundle = new Bundle();

    public Event(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The operation's name: MSF2016TVService dispatches on it. */
    @Override
    public String toString() {
        return operation != null ? operation.getName() : null;
    }
}
