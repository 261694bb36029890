/*
 * Defines the keys under which CompanionSharedPreferences stores each value in its
 * SharedPreferences file. Every key is this interface's simple name followed by a suffix, so
 * renaming the interface changes every key, and values saved under the old keys are no longer
 * found.
 */
package com.samsung.smartview.util.preferences;

public interface PreferencesParamNames
{
    /**
     * Evaluates to "PreferencesParamNames.last.connected.device" and holds the last device's
     * pairing JSON, passed through encryptString on write.
     */
    String LAST_CONNECTED_DEVICE = PreferencesParamNames.class.getSimpleName() + ".last.connected.device";
    /**
     * No dot separates the prefix here, so for UDN "u1" getDeviceCountryCode builds the key
     * "PreferencesParamNamesdevice.country.code_u1".
     */
    String DEVICE_COUNTRY_CODE_PREFIX = PreferencesParamNames.class.getSimpleName() + "device.country.code_";
    /**
     * Like several keys in this interface, this suffix has no leading dot, so the interface name
     * runs straight into it; adding a dot would change the key and lose stored values.
     */
    String SWITCHED_CC_DATA_PREF_KEY = PreferencesParamNames.class.getSimpleName() + "com.samsung.companion.secondtv.player.ccdata.enabled";
    String SUPPORTED_CC_DATA_PREF_KEY = PreferencesParamNames.class.getSimpleName() + "com.samsung.companion.secondtv.player.ccdata.supported.code";
    String SHOW_CHANNEL_CHANGE_DIALOG_PREF_KEY = PreferencesParamNames.class.getSimpleName() + "channel.change.dialog";
    String CHANNEL_CHANGE_CHECK_BOX_STATE = PreferencesParamNames.class.getSimpleName() + "check.box.state.channel.change.dialog";
    String SHOW_INSTALLATION_DIALOG = PreferencesParamNames.class.getSimpleName() + ".SHOW_INSTALLATION_DIALOG";
    String INSTALLATION_CHECK_BOX_STATE = PreferencesParamNames.class.getSimpleName() + ".INSTALLATION_CHECK_BOX_STATE";
    String PARTY_MODE_QUEUE_ITEMS = PreferencesParamNames.class.getSimpleName() + ".PARTY_MODE_QUEUE_ITEMS";
    /**
     * This key and the four below each hold one field of the last device, stored through
     * encryptString and read through decryptString.
     */
    String LAST_CONNECTED_DEVICE_UDN = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.udn";
    String LAST_CONNECTED_DEVICE_IP = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.ip";
    String LAST_CONNECTED_DEVICE_NAME = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.name";
    String LAST_CONNECTED_DEVICE_MODEL = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.model";
    String LAST_CONNECTED_DEVICE_YEAR = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.year";
    String SHOW_TnC_DIALOG = PreferencesParamNames.class.getSimpleName() + ".termsandconditions";
    String PARTY_GUIDE = PreferencesParamNames.class.getSimpleName() + ".PARTY_GUIDE";
    String PLAYLIST_REPEAT_ALL = PreferencesParamNames.class.getSimpleName() + ".PLAYLIST_REPEAT_ALL";
    String KPI_SERVICE_CONFIG = PreferencesParamNames.class.getSimpleName() + ".serviceconfig";
    String KPI_SERVICE_EXPIRE = PreferencesParamNames.class.getSimpleName() + ".serviceexpire";
    String PHOTO_SORTING_OPTION = PreferencesParamNames.class.getSimpleName() + ".PHOTO_SORTING_OPTION";
    String MUSIC_SORTING_OPTION = PreferencesParamNames.class.getSimpleName() + ".MUSIC_SORTING_OPTION";
    String VIDEO_SORTING_OPTION = PreferencesParamNames.class.getSimpleName() + ".VIDEO_SORTING_OPTION";
    String SELECT_MEDIA_TOAST = PreferencesParamNames.class.getSimpleName() + ".SELECT_MEDIA_TOAST";
    String PARTY_MODE_MUSIC_SORTING_OPTION = PreferencesParamNames.class.getSimpleName() + ".PARTY_MODE_MUSIC_SORTING_OPTION";
    String PARTY_MODE_SUPPORT = PreferencesParamNames.class.getSimpleName() + ".PARTY_MODE_SUPPORT";
    /**
     * Holds a single JSON object that maps each UDN to its pairing JSON, rewritten as a whole by
     * setPairingInfo.
     */
    String CONNECTED_DEVICES_INFO = PreferencesParamNames.class.getSimpleName() + ".connected_devices_info";
    /**
     * Decides whether encryptString encodes and decryptString decodes; both only while this is
     * set.
     */
    String DATA_ENCRYPTED_STATE = PreferencesParamNames.class.getSimpleName() + ".data_encrypted_state";
    String DISPLAY_SURVEY_POPUP = PreferencesParamNames.class.getSimpleName() + ".display_survey_popup";
    String DO_NOT_SHOW_16TV_REMOTE_COACH = PreferencesParamNames.class.getSimpleName() + ".do_not_show_16tv_remote_coach";
    String PHOTO_RESOLUTION_OPTION_STATE = PreferencesParamNames.class.getSimpleName() + ".photo_resolution_send_state";
    String VOICE_TERMS_CONDITION_ACCEPTANCE = PreferencesParamNames.class.getSimpleName() + ".voice_terms_condition_acceptance";
    /**
     * Read with a default of 100 when it has never been set.
     */
    String STORAGE_PERMISSION_STATE = PreferencesParamNames.class.getSimpleName() + ".storage_permission_state";
}
