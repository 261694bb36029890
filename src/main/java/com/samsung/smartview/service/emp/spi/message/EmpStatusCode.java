package com.samsung.smartview.service.emp.spi.message;

import java.io.Serializable;

/**
 * Status of an EMP response, kept in the response params under {@link #EMP_STATUS_CODE_KEY}.
 *
 * @param <T> the plugin's error enum
 */
public abstract class EmpStatusCode<T extends Enum<T>> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String EMP_STATUS_CODE_KEY = "emp_status_code";

    private final T code;

    protected EmpStatusCode(T code) {
        this.code = code;
    }

    public T getCode() {
        return code;
    }

    public abstract boolean hasError();

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
