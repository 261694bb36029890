package com.pv.nmc;

import com.pv.twonky.mediacontrol.DialDevice;
import com.pv.types.tm_boolean_class_j;

/**
 * Native entry points of the DIAL control point. Device list changes are reported through
 * tm_nmc_common_j's DIAL listeners once the change listener is registered.
 */
public class tm_dial_cp_j
{
    public static native DialDevice[] tm_dial_get_dial_devices_jni();

    public static native int tm_dial_is_app_installed_jni(String deviceUrl, String appName, tm_boolean_class_j installed, tm_boolean_class_j running);

    public static native int tm_dial_launc_dial_app_jni(String deviceUrl, String appName, String data);

    public static native int tm_dial_register_devices_change_listener_jni();

    public static native int tm_dial_unregister_devices_change_listener_jni();
}
