package com.samsung.smartview.service.common;

/**
 * Common application events.<br>
 * <br>
 * Has nested enum {@link Error} to store an error occurred during handling of an event.<br>
 * See {@link #getError()} for details.
 *
 */
public enum AppEvent {

    /**
     * Remote control power off button was pressed.
     */
    REMOTE_BUTTON_TV_POWER_OFF,
    /**
     * TV leave Upnp server list.
     */
    TV_POWER_OFF, DISCONNECT,
    /**
     * To show keyboard on the screen.
     */
    SHOW_KEYBOARD,
    /**
     * To send key event from keyboard to the server
     */
    SYNC_KEYBOARD,
    /**
     * To hide the keyboard from the screen.
     */
    HIDE_KEYBOARD,
    /**
     * Empty event.
     */
    EMPTY,

    REMOVE_LAST_ITEM_HANDLER,


    /**
     * Event triggered when MSF Service is lost.
     */
    MSF_SERVICE_LOST,

    /**
     * Event triggered when the MultiScreen device is disconnected.
     */
    REMOTE_DISCONNECTED,

    /**
     * To hide the voice popup
     */
    VOICE_HIDE,

    /**
     * To show voice popup with listening animation
     */
    VOICE_RECORDING,

    /**
     * To show voice popup with loading animation
     */
    VOICE_PROCESSING,

    /**
     * To show voice popup in inactive state
     */
    VOICE_INACTIVE;


    /**
     * Key for an Intent extra.
     */
    public static final String EXTRA_EXIT_ON_POWER_OFF = "EXTRA_EXIT_ON_POWER_OFF";

    /**
     * This string is used as an Intent action, for example
     * "com.samsung.smartview.service.common.AppEvent.TV_POWER_OFF".
     */
    public String getFullName() {
        return this.getClass().getName() + "." + this.name();
    }


    public enum Error {
        ERROR_STARTED,
        ERROR_USE_AD_OFF,
        ERROR_FORCED,
        ERROR_RECORDING,
        ERROR_EMPTY_CH_LIST,
        ERROR_3D,
        ERROR_SOURCE_CONFLICT_AND_DISCONNECTED,
        ERROR_OTHER_MODE,
        ERROR_SOURCE_CONFLICT,
        ERROR_NOT_CONNECTED, ERROR_INVALID_DEVICE, ERROR_FAILED
    }


    /**
     * Each enum constant exists once per class loader, so this error is shared by every holder of
     * the constant. A setError call is seen by all later readers until it is reset.
     */
    private Error error;

    /**
     * Sets the error.
     *
     * @param error event error.
     */
    public void setError(Error error) {
        this.error = error;
    }

    /**
     * Returns the error.
     *
     * @return error
     */
    public Error getError() {
        return this.error;
    }
}
