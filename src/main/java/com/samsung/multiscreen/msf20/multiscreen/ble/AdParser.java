/*
 * Splits raw advertising bytes into a list of elements, one per length-prefixed field.
 * Manufacturer-specific fields (type 0xff) become TypeManufacturerData, and every other type
 * becomes TypeUnknown.
 */
package com.samsung.multiscreen.msf20.multiscreen.ble;

import java.util.ArrayList;

public class AdParser {
    public static ArrayList<AdElement> parseAdData(byte[] adData) {
        ArrayList<AdElement> retVal = new ArrayList<AdElement>();
        if (adData != null) {
            int adDataLength = adData.length;

            // 1st pass.  Parse the advertising data
            for (int cnt = 0; cnt+1 < adDataLength; ) {
                int fieldLen = (int)adData[cnt] & 0xff;
                if (fieldLen == 0) {
                    break;  // no more
                }
                // cnt now points at the field's last byte; for the bytes 02 01 06, L is 2, cnt
                // becomes 2, the type is at index 1 and the single data byte is at index 2.
                cnt += fieldLen;
                if (cnt >= adDataLength) {
                    break;  // corrupted.
                }

                int fieldType = (int)adData[cnt-fieldLen+1] & 0xff;
                AdElement element = null;

                switch(fieldType) {
                    case 0xff:
                        element = new TypeManufacturerData(adData, cnt-fieldLen+2, fieldLen-1);
                        break;
                    default:
                        element = new TypeUnknown(fieldType, adData, cnt-fieldLen+2, fieldLen-1);
                }
                retVal.add(element);
                // Steps past the last byte onto the next field's length byte.
                cnt++;
            }
        }
        return retVal;
    }
}
