package com.samsung.smartview.service.pairing.api;

/**
 * The secure pairing library: the client side of the three pairing steps, and the body
 * encryption with the session key.
 */
public interface ISecurePairingApi {

    String clientstep1(String pinCode);

    String clientstep2(String step1Reply, String pinCode);

    String clientstep3(String step2Reply);

    byte[] encryptbody1(byte[] key, byte[] message, int length);

    byte[] decryptbody1(byte[] key, byte[] message, int length);
}
