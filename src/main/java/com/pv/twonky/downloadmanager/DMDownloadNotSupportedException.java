/*
 * Exception for a download that is not supported. Each constructor passes its message and cause
 * straight to DMException.
 */
package com.pv.twonky.downloadmanager;

public class DMDownloadNotSupportedException extends DMException {
    public DMDownloadNotSupportedException() {
        super();
    }

    public DMDownloadNotSupportedException(String message) {
        super(message);
    }

    public DMDownloadNotSupportedException(Throwable cause) {
        super(cause);
    }

    public DMDownloadNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
