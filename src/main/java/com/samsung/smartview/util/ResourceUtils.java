package com.samsung.smartview.util;

import android.graphics.Typeface;

/**
 * Static access to app resources and to font typefaces loaded from assets, all read through the
 * shared context: {@link com.samsung.multiscreen.msf20.views.ResourceUtils} with the light and
 * regular typeface names. The class cannot be instantiated.
 */
public final class ResourceUtils extends com.samsung.multiscreen.msf20.views.ResourceUtils {

    private ResourceUtils() {
    }

    public static Typeface getLightTypeFace() {
        return get300TypeFace();
    }

    public static Typeface getRegularTypeFace() {
        return get400TypeFace();
    }

}
