/*
 * Fixes the keys under which remote-control parameters are put in an Event's bundle, so sender and
 * reader agree on exact, case-sensitive names.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * Parameter names of the remote-control events (see RemoteControlOperation).
 */
public interface RemoteControlPNames {

    String KEY_ID_ENTITY = "KeyID";
    String KEY_OPERATION_ENTITY = "KeyOperation";
    String KEY_HOLD_ENTITY = "KeyHold";
    String KEY_STRING_ENTITY = "KeyString";
    String TOUCH_OPERATION_ENTITY = "TouchOperation";
    String COORDINATES_ENTITY = "Coordinates";
}
