package com.samsung.smartview.service.pairing;

import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

/**
 * Secure (PIN) pairing with a TV: a pairing request without PIN, and a session start with the PIN
 * the TV shows.
 */
public interface PairingService {

    ISecurePairingApi getSecurePairingApi();

    PairingTask startPairing(String hostIp, PairingHostType hostType, SecurePairingCallback callback);

    PairingTask startSession(String hostIp, PairingHostType hostType, String pinCode,
                             SecurePairingCallback callback);

    void shutdown();
}
