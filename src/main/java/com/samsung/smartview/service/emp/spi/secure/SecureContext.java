package com.samsung.smartview.service.emp.spi.secure;

/**
 * Encryption of socket payloads with a pairing session.
 */
public interface SecureContext {

    /** Id of the session the payloads are encrypted for. */
    int getId();

    String encrypt(String contentToEncrypt);

    String decrypt(String contentToDecrypt);
}
