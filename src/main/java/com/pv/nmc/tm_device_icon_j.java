package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

/**
 * Native entry points for the icons a device description lists.
 */
public class tm_device_icon_j
{
    public static native int tm_get_device_icon_count_jni(int context, tm_int32_class_j count);

    public static native int tm_get_device_icon_info_jni(int context, int index, tm_int32_class_j width, tm_int32_class_j height, tm_string_class_j mimeType, tm_string_class_j url);
}
