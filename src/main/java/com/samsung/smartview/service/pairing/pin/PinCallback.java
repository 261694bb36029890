package com.samsung.smartview.service.pairing.pin;

import com.samsung.smartview.service.pairing.PairingError;

/**
 * Result of a PIN page request.
 */
public interface PinCallback {

    void onSuccess();

    void onFail(PairingError error);
}
