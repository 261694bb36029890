/*
 * Adds this program's preference keys to the engine's inherited ones, so
 * CompanionSharedPreferences, which implements this interface, names every key unqualified. Each
 * constant is computed when the interface is initialized; AUTO_CONNECT, for example, becomes
 * "PreferencesParamNames.auto.connect". Because the prefix comes from the interface's name,
 * renaming the interface changes every key string and leaves values saved under the old keys
 * unread.
 */
package com.samsung.multiscreen.msf20.preferences;

/**
 * The engine's preference keys plus the ones only this program stores. Every key is this
 * interface's simple name followed by a suffix, like the engine's keys.
 */
public interface PreferencesParamNames extends com.samsung.smartview.util.preferences.PreferencesParamNames
{
    /**
     * The P2P MAC, Wi-Fi MAC and SSID keys each hold one value, overwritten on every save, unlike
     * the per-TV TV_TOKEN_PREFIX entries.
     */
    String LAST_CONNECTED_P2P_MAC = PreferencesParamNames.class.getSimpleName() + ".last.connected.p2p.mac";
    String LAST_CONNECTED_WIFI_MAC = PreferencesParamNames.class.getSimpleName() + ".last.connected.wifi.mac";
    String LAST_CONNECTED_SSID = PreferencesParamNames.class.getSimpleName() + ".last.connected.ssid";
    /**
     * Prefix joined to a TV's P2P MAC; the value is the access token that TV (2017 and newer) gave.
     */
    String TV_TOKEN_PREFIX = PreferencesParamNames.class.getSimpleName() + ".tv.token_";
    /**
     * Read with default true, so its absence means auto-connect is on.
     */
    String AUTO_CONNECT = PreferencesParamNames.class.getSimpleName() + ".auto.connect";
    String APPLICATION_VERSION = PreferencesParamNames.class.getSimpleName() + ".application.version";
    String LAST_LANGUAGE = PreferencesParamNames.class.getSimpleName() + ".last.language";
    String SHOULD_TRIGGER_REBIRTH = PreferencesParamNames.class.getSimpleName() + ".should.trigger.rebirth";
    String NOT_SHOW_FRAME_TV_VIEW_LAUNCH = PreferencesParamNames.class.getSimpleName() + ".not.show.frame.tv.view.launch";
    String SHOW_SUNSET_DIALOG = PreferencesParamNames.class.getSimpleName() + ".show.sunset.dialog";
    String SHOW_COACH = PreferencesParamNames.class.getSimpleName() + ".show.coach";
    String SHOW_COLLAGE_COACH = PreferencesParamNames.class.getSimpleName() + ".show.collage.coach";
    String SHOW_COLLAGE_BROWSER_COACH = PreferencesParamNames.class.getSimpleName() + ".show.collage.browser.coach";
    String SHOW_COLLAGE_IMAGE_COACH = PreferencesParamNames.class.getSimpleName() + ".show.collage.image.coach";
    String SHOW_FRAME_NOTIFICATION = PreferencesParamNames.class.getSimpleName() + ".show.frame.notification";
    String SHOW_SUBSCRIPTION_FREE_TRIAL = PreferencesParamNames.class.getSimpleName() + ".show.subscription.free.trial";
    String HAS_SHOWN_SSO_LOGIN_POPUP = PreferencesParamNames.class.getSimpleName() + ".has.shown.sso.login.popup";
    String SHOW_TRACK_PAD = PreferencesParamNames.class.getSimpleName() + ".show.track.pad";
    String LAST_DEVICE_ORIENTATION = PreferencesParamNames.class.getSimpleName() + ".last.device.orientation";
}
