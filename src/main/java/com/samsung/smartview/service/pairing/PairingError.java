package com.samsung.smartview.service.pairing;

/**
 * Why pairing or a PIN page request failed.
 */
public enum PairingError {
    /** The TV refused the PIN or the session. */
    NOT_PAIRED,
    /** The PIN page is already shown (another device pairs). */
    RUNNING,
    /** The TV's pairing server does not answer. */
    SERVER_NOTSTARTED,
    OTHER
}
