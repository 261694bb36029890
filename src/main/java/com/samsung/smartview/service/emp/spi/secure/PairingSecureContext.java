/*
 * Encrypts and decrypts message bodies with the pairing's session key, handing the cipher work to
 * the secure pairing API. Ciphertext travels as text: encrypt renders the bytes as a bracketed,
 * comma-separated list of unsigned values with no spaces, and decrypt parses that same form back
 * into bytes before deciphering. The session key and id are read from the pairing info on every
 * call rather than kept here.
 */
package com.samsung.smartview.service.emp.spi.secure;

import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.util.Arrays;
import java.util.logging.Logger;

public class PairingSecureContext implements SecureContext {

    /**
     * Keeps only the low 8 bits when a byte is widened to int.
     */
    private static final int UN_SIGN_INT_MASK = 0xFF;

    private final Logger logger = Logger.getLogger(PairingSecureContext.class.getName());

    private final PairingInfo pairingInfo;
    private final ISecurePairingApi securePairingApi;

    public PairingSecureContext(PairingInfo pairingInfo, ISecurePairingApi securePairingApi) {

        this.pairingInfo = pairingInfo;
        this.securePairingApi = securePairingApi;
    }

    @Override
    public int getId() {
        return pairingInfo.getSessionInfo().getSessionId();
    }

    @Override
    public String encrypt(String contentToEncrypt) {

        logger.fine("contentToEncrypt = " + contentToEncrypt);

        // Both this conversion and the new String in decrypt use the platform default charset, so
        // both ends must share it for text to round-trip.
        byte[] contentToEncryptBytes = contentToEncrypt.getBytes();
        byte[] encryptedContentToEncryptBytes = securePairingApi.encryptbody1(
                pairingInfo.getSessionInfo().getSessionKey().getBytes(),
                contentToEncryptBytes,
                contentToEncryptBytes.length);

        final int size = encryptedContentToEncryptBytes.length;
        int[] data = new int[size];

        for (int i = 0; i < size; i++) {
            data[i] = unsignedToBytes(encryptedContentToEncryptBytes[i]);
        }

        // Example: bytes {-1, 16} become ints {255, 16}, which Arrays.toString gives as "[255,
        // 16]" and the replace turns into "[255,16]".
        String result = Arrays.toString(data);

        return result.replace(" ", "");
    }

    @Override
    public String decrypt(String contentToDecrypt) {

        logger.fine("contentToDecrypt = " + contentToDecrypt);

        // Drops the first and last characters, the brackets written by encrypt; the trim below
        // tolerates spaces after commas.
        String contentStripped = contentToDecrypt.substring(1,
                contentToDecrypt.length() - 1);

        String[] split = contentStripped.split(",");

        final int size = split.length;
        byte[] contextToDecryptBytes = new byte[size];

        for (int i = 0; i < split.length; i++) {
            // byteValue keeps the low 8 bits, so 255 maps back to -1, undoing unsignedToBytes.
            contextToDecryptBytes[i] = Integer.valueOf(split[i].trim()).byteValue();
        }

        byte[] decryptedBytes = securePairingApi.decryptbody1(
                pairingInfo.getSessionInfo().getSessionKey().getBytes(), contextToDecryptBytes, contextToDecryptBytes.length);

        return new String(decryptedBytes);
    }

    /**
     * Example: byte -1 (0xFF) masked with 0xFF gives 255; non-negative bytes come out unchanged.
     */
    public static int unsignedToBytes(byte b) {
        return b & UN_SIGN_INT_MASK;
    }
}
