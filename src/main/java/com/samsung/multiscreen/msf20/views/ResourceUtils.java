/*
 * Gives static access to app resources, strings, colors, dimensions and bundled fonts through one
 * shared Context held in a public volatile field. Every accessor dereferences that field, so it
 * must be assigned before the first call. The typeface getters load a font asset on first use and
 * keep it in a static field, so later calls return the same Typeface object. The text view classes
 * in this package call these getters from their constructors.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ResourceUtils {

    // Path of the Samsung One GUI Font
    private static final String SAMSUNG_ONE_GUI_200_PATH = "fonts/SamsungOneUI-200_v2.0.ttf";
    private static final String SAMSUNG_ONE_GUI_300_PATH = "fonts/SamsungOneUI-300_v2.0.ttf";
    private static final String SAMSUNG_ONE_GUI_400_PATH = "fonts/SamsungOneUI-400_v2.5.ttf";
    private static final String SAMSUNG_ONE_GUI_500_PATH = "fonts/SamsungOneUI-500_v2.1.ttf";
    private static final String SAMSUNG_ONE_GUI_600_PATH = "fonts/SamsungOneUI-600_v2.1.ttf";
    private static final String SAMSUNG_ONE_GUI_700_PATH = "fonts/SamsungOneUI-700_v2.2.ttf";

    // Path of the Roboto Font
    private static final String ROBOTO_REGULAR_PATH = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_MEDIUM_PATH = "fonts/Roboto-Medium.ttf";

    // Samsung One GUI Fonts
    private static Typeface font200Typeface;
    private static Typeface font300Typeface;
    private static Typeface font400Typeface;
    private static Typeface font500Typeface;
    private static Typeface font600Typeface;
    private static Typeface font700Typeface;

    // Roboto Fonts
    private static Typeface fontRobotoRegulatTypeface;
    private static Typeface fontRobotoMediumTypeface;

    /**
     * Read by every method below with no null check, so any call made while this is still null
     * throws NullPointerException.
     */
    public static volatile Context context = null;

    /**
     * Throws even when reached through a subclass's super() call, so no instance can ever be
     * created.
     */
    protected ResourceUtils() {
        throw new AssertionError("You can't create instance of this class.");
    }

    public static CharSequence getText(int id) {
        return context.getText(id);
    }

    public static String getString(int id) {
        // Android never assigns resource id 0, so it is answered with an empty string instead of a
        // failed lookup.
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    public static String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    public static int[] getIntArray(int id) {
        return context.getResources().getIntArray(id);
    }

    /**
     * Converts the dimension to whole pixels for the current display, rounding, rather than
     * returning the raw float.
     */
    public static int getDimension(int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int getInteger(int id) {
        return context.getResources().getInteger(id);
    }

    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(int id) {
        return context.getResources().getColorStateList(id);
    }

    public static Configuration getConfiguration() {
        return context.getResources().getConfiguration();
    }

    public static Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    public static Resources getResources() {
        return context.getResources();
    }

    /**
     * Scales density against Android's 160 dpi baseline; for example, densityDpi 480 gives 480 /
     * 160 = 3.0.
     */
    public static float pixelRatio() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float ratio = metrics.densityDpi / 160.0f;

        return ratio;
    }

    /**
     * Finds a string by its resource name within the app's own package. getIdentifier returns 0
     * when no such name exists, which yields "" instead of an exception.
     */
    public static String getString(String id) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(id, "string", context.getPackageName());

        if (resId != 0) {
            return res.getString(resId);
        }

        return "";
    }

    /**
     * Only the first call reads the asset. Every later call returns the cached instance; the five
     * getters below follow the same pattern.
     */
    public static Typeface get700TypeFace() {

        if (font700Typeface == null) {
            font700Typeface = Typeface.createFromAsset(context.getAssets(), SAMSUNG_ONE_GUI_700_PATH);
        }

        return font700Typeface;
    }

    public static Typeface get600TypeFace() {

        if (font600Typeface == null) {
            font600Typeface = Typeface.createFromAsset(context.getAssets(), SAMSUNG_ONE_GUI_600_PATH);
        }

        return font600Typeface;
    }

    public static Typeface get500TypeFace() {

        if (font500Typeface == null) {
            font500Typeface = Typeface.createFromAsset(context.getAssets(), SAMSUNG_ONE_GUI_500_PATH);
        }

        return font500Typeface;
    }

    public static Typeface get400TypeFace() {

        if (font400Typeface == null) {
            font400Typeface = Typeface.createFromAsset(context.getAssets(), SAMSUNG_ONE_GUI_400_PATH);

        }

        return font400Typeface;
    }

    public static Typeface get300TypeFace() {

        if (font300Typeface == null) {
            font300Typeface = Typeface.createFromAsset(context.getAssets(), SAMSUNG_ONE_GUI_300_PATH);
        }

        return font300Typeface;
    }

    public static Typeface get200TypeFace() {

        if (font200Typeface == null) {
            font200Typeface = Typeface.createFromAsset(context.getAssets(), SAMSUNG_ONE_GUI_200_PATH);
        }

        return font200Typeface;
    }

    /**
     * Same lazy, cached loading as the SamsungOne getters, but for the bundled Roboto Regular
     * asset.
     */
    public static Typeface getRobotoRegularTypeFace() {

        if (fontRobotoRegulatTypeface == null) {
            fontRobotoRegulatTypeface = Typeface.createFromAsset(context.getAssets(), ROBOTO_REGULAR_PATH);
        }

        return fontRobotoRegulatTypeface;
    }

    public static Typeface getRobotoMediumTypeFace() {

        if (fontRobotoMediumTypeface == null) {
            fontRobotoMediumTypeface = Typeface.createFromAsset(context.getAssets(), ROBOTO_MEDIUM_PATH);
        }

        return fontRobotoMediumTypeface;
    }

}
