package com.samsung.smartview.service.pairing;

/**
 * Outcome of a pairing run. onSuccess gets null when the run created no session (pairing request
 * without PIN).
 */
public interface SecurePairingCallback {

    void onSuccess(SecurePairingSessionInfo sessionInfo);

    void onFail(PairingError pairingError);
}
