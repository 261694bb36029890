/*
 * Marks a message as a request. Each constructor defers to EmpMessage, so the no-argument form
 * gets the "Unknown" operation.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpRequest extends EmpMessage {

    public EmpRequest() {
        super();
    }

    public EmpRequest(final Operation operation) {
        super(operation);
    }

    public EmpRequest(final Operation operation, final Bundle params) {
        super(operation, params);
    }
}
