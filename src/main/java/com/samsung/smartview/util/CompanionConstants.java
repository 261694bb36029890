package com.samsung.smartview.util;

/**
 * Useful constants
 * <p/>
 */
public final class CompanionConstants {

    /**
     * Each value equals its constant name; changing one breaks any code that passes or stores the
     * old string.
     */
    public static final String CHANGE_TV_REQUEST = "CHANGE_TV_REQUEST";

    public static final String CHANGE_TV_CONFIRM_DIALOG_TAG = "CHANGE_TV_CONFIRM_DIALOG_TAG";
    
    public static final String ON_BACK_KEY_DIALOG_LISTENER = "ON_BACK_KEY_DIALOG_LISTENER";
    
    public static final String UA = "UA";

    private CompanionConstants() {
        throw new AssertionError("You can't create instance of this class.");
    }
}
