package com.samsung.smartview.connection;

/**
 * Why a secure pairing run ended, reported first in
 * {@link SecurePairingControllerListener#onComplete(Object...)}.
 */
public enum PairingCloseReason {
    SUCCESS,
    CANCELED,
    UNAVAILABLE,
    SERVER_NOTSTARTED,
    PAIRING_TIMEOUT,
    PAIRING_MAX_TRY_COUNT,
    PAIRING_RUNNING_ERROR,
    PAIRING_UNKNOWN_ERROR,
    AUTOCONNECT_NOT_SUCCESS,
    SHOW_PIN_CODE,
    TRY_AGAIN,
    UNKNOWN
}
