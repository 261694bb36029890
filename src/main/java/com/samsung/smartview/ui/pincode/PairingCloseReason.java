package com.samsung.smartview.ui.pincode;

/**
 * Why a secure pairing run ended.
 */
public enum PairingCloseReason {
    SUCCESS, CANCELED, UNAVAILABLE, SERVER_NOTSTARTED, PAIRING_TIMEOUT, PAIRING_MAX_TRY_COUNT, PAIRING_RUNNING_ERROR,
    PAIRING_UNKNOWN_ERROR, UNKNOWN
}
