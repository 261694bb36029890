/*
 * Exception for a failure in the download queue. Each constructor passes its message and cause
 * straight to DMException.
 */
package com.pv.twonky.downloadmanager;

public class DMDownloadQueueFailureException extends DMException {
    public DMDownloadQueueFailureException() {
        super();
    }

    public DMDownloadQueueFailureException(String message) {
        super(message);
    }

    public DMDownloadQueueFailureException(Throwable cause) {
        super(cause);
    }

    public DMDownloadQueueFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
