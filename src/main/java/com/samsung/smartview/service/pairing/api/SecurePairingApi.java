package com.samsung.smartview.service.pairing.api;

import com.meltebex.pairingclientapp.PairingLib;

import java.util.logging.Logger;

/**
 * ISecurePairingApi over the native pairing library (PairingLib, libpairinglib-jni).
 */
public class SecurePairingApi implements ISecurePairingApi {

    private static final Logger logger = Logger.getLogger(SecurePairingApi.class.getName());

    /** The callers give no IV; the body's IV is 0 (its least significant byte is always 0). */
    private static final int IV = 0;

    private PairingLib pairingLib;

    /**
     * Loads the native library (PairingLib's static initializer does it).
     */
    public void load() {
        pairingLib = new PairingLib();
        logger.fine("pairing library loaded");
    }

    @Override
    public String clientstep1(String pinCode) {
        return pairingLib.clientstep1(pinCode);
    }

    @Override
    public String clientstep2(String step1Reply, String pinCode) {
        return pairingLib.clientstep2(step1Reply, pinCode);
    }

    @Override
    public String clientstep3(String step2Reply) {
        return pairingLib.clientstep3(step2Reply);
    }

    @Override
    public byte[] encryptbody1(byte[] key, byte[] message, int length) {
        return pairingLib.EncryptHttpBodyMsg(message, key, IV);
    }

    @Override
    public byte[] decryptbody1(byte[] key, byte[] message, int length) {
        String decrypted = pairingLib.DecryptHttpBodyMsg(message, key, IV, length);
        return decrypted != null ? decrypted.getBytes() : new byte[0];
    }
}
