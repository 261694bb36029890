package com.samsung.smartview.ui.pincode;

/**
 * Told by {@link SecurePairingController} when pairing ends.
 */
public interface SecurePairingControllerListener {

    void onComplete(PairingCloseReason reason);
}
