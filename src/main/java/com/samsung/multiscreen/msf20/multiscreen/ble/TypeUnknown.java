package com.samsung.multiscreen.msf20.multiscreen.ble;

/**
 * An advertisement field of a type this program does not read.
 */
public class TypeUnknown extends AdElement {

    private final int type;
    private final byte[] bytes;

    public TypeUnknown(int type, byte[] data, int pos, int len) {
        this.type = type;
        this.bytes = copy(data, pos, len);
    }

    @Override
    public String toString() {
        return "Unknown type 0x" + Integer.toHexString(type) + ": " + toHex(bytes);
    }
}
