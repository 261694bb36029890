package com.samsung.multiscreen.msf20.multiscreen.ble;

/**
 * The manufacturer-specific field (type 0xFF) of a BLE advertisement: a 16-bit company code
 * (little endian) followed by the company's bytes. For a TV of this vendor those bytes are
 * 42 04 01 (TV service), a state byte (128 = standby), the model year (two digits, e.g. 16 for
 * 2016) and the TV's Wi-Fi Direct (P2P) MAC, six bytes.
 */
public class TypeManufacturerData extends AdElement {

    private static final int YEAR_INDEX = 4;
    private static final int P2P_MAC_INDEX = 5;
    private static final int MAC_LENGTH = 6;

    private final int manufacturer;
    private final byte[] bytes;

    public TypeManufacturerData(byte[] data, int pos, int len) {
        byte[] field = copy(data, pos, len);
        manufacturer = field.length >= 2 ? (field[0] & 0xff) | ((field[1] & 0xff) << 8) : -1;
        bytes = field.length >= 2 ? copy(field, 2, field.length - 2) : new byte[0];
    }

    public int getManufacturer() {
        return manufacturer;
    }

    /**
     * The bytes after the company code.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Two-digit model year, or -1 when the field is too short to hold it.
     */
    public int getTvYear() {
        return bytes.length > YEAR_INDEX ? bytes[YEAR_INDEX] & 0xff : -1;
    }

    /**
     * The P2P MAC as "AA:BB:CC:DD:EE:FF", or "" when the field is too short to hold it.
     */
    public String getP2PMac() {
        if (bytes.length < P2P_MAC_INDEX + MAC_LENGTH) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MAC_LENGTH; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", bytes[P2P_MAC_INDEX + i] & 0xff));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Manufacturer 0x" + Integer.toHexString(manufacturer) + ": " + toHex(bytes);
    }
}
