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

    @Override
    public String toString() {
        return "Event{operation=" + (operation != null ? operation.getName() : null) + ", bundle=" + bundle + "}";
    }
}
