/*
 * Response message that keeps its status code inside the params Bundle, so the code travels with
 * the other parameters.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpResponse extends EmpMessage {

    public EmpResponse() {
        super();
    }

    public EmpResponse(final Operation operation) {
        super(operation);
    }

    public EmpResponse(Operation operation, Bundle params) {
        super(operation, params);
    }

    public EmpStatusCode<?> getStatusCode() {
        // Returns null when no status code has been set.
        return (EmpStatusCode<?>) getParams().get(EmpStatusCode.EMP_STATUS_CODE_KEY);
    }

    public void setStatusCode(final EmpStatusCode<?> statusCode) {
        getParams().putSerializable(EmpStatusCode.EMP_STATUS_CODE_KEY, statusCode);
    }

    public boolean hasError() {
        final EmpStatusCode<?> statusCode = getStatusCode();
        // A response with no status code counts as having no error.
        return statusCode != null && statusCode.hasError();
    }

}
