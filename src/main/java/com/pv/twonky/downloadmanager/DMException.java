package com.pv.twonky.downloadmanager;

/**
 * Thrown when the download manager cannot perform a request.
 */
public class DMException extends Exception {
    public DMException() {
        super();
    }

    public DMException(String message) {
        super(message);
    }

    public DMException(Throwable cause) {
        super(cause);
    }

    public DMException(String message, Throwable cause) {
        super(message, cause);
    }
}
