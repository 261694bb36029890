/*
 * Carries an operation together with a Bundle of parameters, and serves as the base for requests
 * and responses. The constructors and setParams store a new Bundle copied from the one passed in,
 * so later changes to the caller's Bundle do not reach the message. getParams returns the
 * message's own Bundle, which callers modify in place.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpMessage {

    /**
     * Fallback operation named "Unknown", used by the no-argument constructor.
     */
    private static final Operation UNKNOWN = new Operation() {

        @Override
        public String getName() {
            return "Unknown";
        }
    };

    private Operation operation;

    private Bundle params;

    public EmpMessage() {
        this(UNKNOWN);
    }

    public EmpMessage(final Operation operation) {
        this.operation = operation;
        params = new Bundle();
    }

    public EmpMessage(final Operation operation, final Bundle params) {
        this.operation = operation;
        this.params = new Bundle(params);
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(final Bundle params) {
        this.params = new Bundle(params);
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return "EmpMessage{" +
                "operation=" + operation +
                ", params=" + params +
                '}';
    }
}
