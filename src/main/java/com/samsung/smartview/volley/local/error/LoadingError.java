package com.samsung.smartview.volley.local.error;

/**
 * Why a local file (thumbnail, image) could not be loaded.
 */
public class LoadingError extends Exception {

    private static final long serialVersionUID = 1L;

    public LoadingError(String message) {
        super(message);
    }

    public LoadingError(String message, Throwable cause) {
        super(message, cause);
    }
}
