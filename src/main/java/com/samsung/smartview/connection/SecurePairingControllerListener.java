package com.samsung.smartview.connection;

/**
 * End of a secure pairing run. messages[0] is the {@link PairingCloseReason}; further values
 * depend on the reason.
 */
public interface SecurePairingControllerListener {

    void onComplete(Object... messages);
}
