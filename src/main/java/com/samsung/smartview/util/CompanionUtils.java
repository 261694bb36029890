package com.samsung.smartview.util;

/**
 * Companion-wide helpers.
 */
public final class CompanionUtils {

    /**
     * TV model years. TVINFO.m_nModelYear holds the ordinal of these constants, so their order is
     * fixed: 2010-2013 use the native remote core, 2014/2015 PIN pairing, 2016+ MSF.
     */
    public enum DEVICE_MODEL_YEAR {
        DEVICE_2010,
        DEVICE_2011,
        DEVICE_2012,
        DEVICE_2013,
        DEVICE_2014,
        DEVICE_2015_ORSAY,
        DEVICE_2015_TIZEN,
        DEVICE_2016_ORSAY,
        DEVICE_2016_TIZEN,
        DEVICE_2017_ORSAY,
        DEVICE_2017_TIZEN,
        DEVICE_2018_TIZEN
    }

    private CompanionUtils() {
    }
}
