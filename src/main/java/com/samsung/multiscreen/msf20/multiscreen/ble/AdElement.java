package com.samsung.multiscreen.msf20.multiscreen.ble;

/**
 * One field of a BLE advertisement (length, type, data), as split by AdParser.
 */
public abstract class AdElement {

    /**
     * Copies len bytes from pos, or fewer when the record ends first.
     */
    static byte[] copy(byte[] data, int pos, int len) {
        int n = Math.max(0, Math.min(len, data.length - pos));
        byte[] out = new byte[n];
        System.arraycopy(data, pos, out, 0, n);
        return out;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
