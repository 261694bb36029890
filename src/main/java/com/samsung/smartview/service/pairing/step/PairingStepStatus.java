package com.samsung.smartview.service.pairing.step;

/**
 * Result of one pairing step.
 */
public enum PairingStepStatus {
    SUCCESS,
    /** The host refused the connection. */
    CONNECTION_FAIL,
    /** Any other HTTP or I/O failure, or an unexpected reply. */
    HTTP_FAIL,
    /** The pairing library produced no request. */
    LIBRARY_FAIL,
    /** The host rejected the session (403). */
    SESSION_FAIL
}
