/*
 * Exception for a download that is not allowed. Each constructor passes its message and cause
 * straight to DMException.
 */
package com.pv.twonky.downloadmanager;

public class DMDownloadNotAllowedException extends DMException {
    public DMDownloadNotAllowedException() {
        super();
    }

    public DMDownloadNotAllowedException(String message) {
        super(message);
    }

    public DMDownloadNotAllowedException(Throwable cause) {
        super(cause);
    }

    public DMDownloadNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }
}
