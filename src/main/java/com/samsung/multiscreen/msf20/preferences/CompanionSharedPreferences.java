/*
 * Wraps one private SharedPreferences file behind typed getters and setters keyed by the
 * PreferencesParamNames constants, covering the last connected TV, per-TV tokens and UI flags. The
 * single instance is built lazily from the application context and shared by all callers. Each
 * getter supplies its own default for an absent key. Writes use apply(), except the rebirth flag,
 * which uses commit(). Pairing and service info are stored as JSON text and parsed again on every
 * read, with a parse failure logged and returned as null.
 */
package com.samsung.multiscreen.msf20.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.multiscreen.msf20.kpi.ServiceInfo;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.service.pairing.PairingInfo;

import org.json.JSONException;

/**
 * The program's preferences, kept in the private file companion_preferences (the file the engine's
 * CompanionSharedPreferences uses). One instance per process.
 */
public class CompanionSharedPreferences implements PreferencesParamNames
{
    private static final String TAG = CompanionSharedPreferences.class.getSimpleName();

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static CompanionSharedPreferences instance;

    private final SharedPreferences delegate;

    private CompanionSharedPreferences(Context context)
    {
        delegate = context.getSharedPreferences("companion_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so threads racing on first use cannot build two instances. Later calls ignore
     * their context argument and return the first instance.
     */
    public static synchronized CompanionSharedPreferences getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CompanionSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Generic accessors for keys without a typed method; the default comes back when the key is
     * absent. A key stored with another type makes SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defValue)
    {
        return delegate.getString(key, defValue);
    }

    public int getInt(String key, int defValue)
    {
        return delegate.getInt(key, defValue);
    }

    /**
     * apply() updates the in-memory map at once and writes the file later, so a value set here is
     * readable immediately, even before it reaches disk.
     */
    public void putInt(String key, int value)
    {
        delegate.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value)
    {
        delegate.edit().putString(key, value).apply();
    }

    /**
     * sInfo must not be null; its JSON text is what getServiceInfo parses back.
     */
    public void setServiceInfo(ServiceInfo sInfo)
    {
        delegate.edit().putString(KPI_SERVICE_CONFIG, sInfo.toJsonString()).apply();
    }

    /**
     * Returns null when nothing is stored or the stored text does not parse.
     */
    public ServiceInfo getServiceInfo()
    {
        // A null default lets an absent key skip parsing and fall through to the null return.
        String serviceInfoStr = delegate.getString(KPI_SERVICE_CONFIG, null);
        if (serviceInfoStr != null)
        {
            try
            {
                return new ServiceInfo(serviceInfoStr);
            }
            catch (JSONException e)
            {
                // The unparsable text stays stored, so each later call logs and returns null again
                // until the key is overwritten.
                Log.w(TAG, "getServiceInfo " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Null removes the stored pairing info.
     */
    public void setLastPairingInfo(PairingInfo pairingInfo)
    {
        // Stored as JSON text that getLastPairingInfo parses back; LAST_CONNECTED_DEVICE comes
        // from the engine's parameter names, not from the keys this program adds.
        delegate.edit().putString(LAST_CONNECTED_DEVICE, pairingInfo == null ? null : pairingInfo.toJsonString()).apply();
    }

    /**
     * Returns null when nothing is stored or the stored text does not parse.
     */
    public PairingInfo getLastPairingInfo()
    {
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE, null);
        if (pairingInfoStr != null)
        {
            try
            {
                return new PairingInfo(pairingInfoStr);
            }
            catch (JSONException e)
            {
                Log.w(TAG, "getLastPairingInfo " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * The UDN of the stored pairing info, or null when there is none.
     */
    public String getLastPairedUdn()
    {
        // Reads and parses the stored JSON on each call, so a missing or unparsable value gives
        // null here as well.
        PairingInfo pairingInfo = getLastPairingInfo();
        return (pairingInfo != null) ? pairingInfo.getUdn() : null;
    }

    /**
     * A key of its own: setLastPairingInfo does not update it, so it can name a different TV than
     * getLastPairedUdn.
     */
    public String getLastConnectedUdn()
    {
        return delegate.getString(LAST_CONNECTED_DEVICE_UDN, null);
    }

    public void setLastConnectedUdn(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_UDN, value).apply();
    }

    /**
     * The last-connected device fields are separate keys, each written alone and read as null
     * until first set; nothing keeps them in step with one another or with the pairing info.
     */
    public String getDeviceIp()
    {
        return delegate.getString(LAST_CONNECTED_DEVICE_IP, null);
    }

    public void setDeviceIp(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_IP, value).apply();
    }

    public String getDeviceName()
    {
        return delegate.getString(LAST_CONNECTED_DEVICE_NAME, null);
    }

    public void setDeviceName(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_NAME, value).apply();
    }

    public String getDeviceModel()
    {
        return delegate.getString(LAST_CONNECTED_DEVICE_MODEL, null);
    }

    public void setDeviceModel(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_MODEL, value).apply();
    }

    public String getDeviceYear()
    {
        return delegate.getString(LAST_CONNECTED_DEVICE_YEAR, null);
    }

    public void setDeviceYear(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_YEAR, value).apply();
    }

    public String getLastConnectedP2PMAC()
    {
        return delegate.getString(LAST_CONNECTED_P2P_MAC, null);
    }

    public void setLastConnectedP2PMAC(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_P2P_MAC, value).apply();
    }

    public void setLastConnectedWifiMac(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_WIFI_MAC, value).apply();
    }

    public String getLastConnectedSSID()
    {
        return delegate.getString(LAST_CONNECTED_SSID, null);
    }

    public void setLastConnectedSSID(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_SSID, value).apply();
    }

    /**
     * Keeps the access token a TV gave, one per TV, keyed by its P2P MAC.
     */
    public void saveTVToken(String p2pMAC, String token)
    {
        // One entry per TV: for p2pMAC "m1" the key is TV_TOKEN_PREFIX + "m1", that is
        // "PreferencesParamNames.tv.token_m1". A null token removes the entry, since putString
        // with null acts as remove.
        delegate.edit().putString(TV_TOKEN_PREFIX + p2pMAC, token).apply();
    }

    /**
     * Returns null for a TV that never gave a token.
     */
    public String getTVToken(String p2pMAC)
    {
        return delegate.getString(TV_TOKEN_PREFIX + p2pMAC, null);
    }

    /**
     * On until the user turns it off in the settings.
     */
    public boolean getAutoConnect()
    {
        return delegate.getBoolean(AUTO_CONNECT, true);
    }

    public void setAutoConnect(boolean value)
    {
        delegate.edit().putBoolean(AUTO_CONNECT, value).apply();
    }

    public String getApplicationVersion()
    {
        return delegate.getString(APPLICATION_VERSION, null);
    }

    public void setApplicationVersion(String value)
    {
        delegate.edit().putString(APPLICATION_VERSION, value).apply();
    }

    public String getLastLanguage()
    {
        return delegate.getString(LAST_LANGUAGE, null);
    }

    public void setLastLanguage(String value)
    {
        delegate.edit().putString(LAST_LANGUAGE, value).apply();
    }

    public boolean getShouldTriggerRebirth()
    {
        return delegate.getBoolean(SHOULD_TRIGGER_REBIRTH, false);
    }

    /**
     * Written with commit(), because the process exits right after it is set.
     */
    public void setShouldTriggerRebirth(boolean value)
    {
        // commit() writes to disk before returning and gives back whether it succeeded; that
        // result is ignored here.
        delegate.edit().putBoolean(SHOULD_TRIGGER_REBIRTH, value).commit();
    }

    public boolean getNotShowFrameTVViewLaunch()
    {
        return delegate.getBoolean(NOT_SHOW_FRAME_TV_VIEW_LAUNCH, false);
    }

    public void setNotShowFrameTVViewLaunch(boolean value)
    {
        delegate.edit().putBoolean(NOT_SHOW_FRAME_TV_VIEW_LAUNCH, value).apply();
    }

    /**
     * The end-of-service notice shows until the user picks "do not show again".
     */
    public boolean requiredSunSetDialog()
    {
        return delegate.getBoolean(SHOW_SUNSET_DIALOG, true);
    }

    /**
     * Shows nothing itself; it stores the value requiredSunSetDialog returns, so false stops the
     * notice.
     */
    public void showSunSetDialog(boolean value)
    {
        delegate.edit().putBoolean(SHOW_SUNSET_DIALOG, value).apply();
    }

    /**
     * The coach and frame notification flags default to true, so each reads true until its setter
     * stores false.
     */
    public boolean getShowCoach()
    {
        return delegate.getBoolean(SHOW_COACH, true);
    }

    public void setShowCoach(boolean value)
    {
        delegate.edit().putBoolean(SHOW_COACH, value).apply();
    }

    public boolean getShowCollageCoach()
    {
        return delegate.getBoolean(SHOW_COLLAGE_COACH, true);
    }

    public void setShowCollageCoach(boolean value)
    {
        delegate.edit().putBoolean(SHOW_COLLAGE_COACH, value).apply();
    }

    public void setShowCollageBrowserCoach(boolean value)
    {
        delegate.edit().putBoolean(SHOW_COLLAGE_BROWSER_COACH, value).apply();
    }

    public boolean getShowCollageImageCoach()
    {
        return delegate.getBoolean(SHOW_COLLAGE_IMAGE_COACH, true);
    }

    public void setShowCollageImageCoach(boolean value)
    {
        delegate.edit().putBoolean(SHOW_COLLAGE_IMAGE_COACH, value).apply();
    }

    public boolean getShowFrameNotification()
    {
        return delegate.getBoolean(SHOW_FRAME_NOTIFICATION, true);
    }

    public void setShowFrameNotification(boolean value)
    {
        delegate.edit().putBoolean(SHOW_FRAME_NOTIFICATION, value).apply();
    }

    /**
     * Unlike the flags above, this one and the SSO popup flag default to false until set.
     */
    public boolean getShowSubscriptionFreeTrial()
    {
        return delegate.getBoolean(SHOW_SUBSCRIPTION_FREE_TRIAL, false);
    }

    public void setShowSubscriptionFreeTrial(boolean value)
    {
        delegate.edit().putBoolean(SHOW_SUBSCRIPTION_FREE_TRIAL, value).apply();
    }

    public boolean getHasShownSSOLoginPopup()
    {
        return delegate.getBoolean(HAS_SHOWN_SSO_LOGIN_POPUP, false);
    }

    public void setHasShownSSOLoginPopup(boolean value)
    {
        delegate.edit().putBoolean(HAS_SHOWN_SSO_LOGIN_POPUP, value).apply();
    }

    /**
     * False shows the remote's direction pad, true the track pad.
     */
    public boolean getShowTrackPad()
    {
        return delegate.getBoolean(SHOW_TRACK_PAD, false);
    }

    public void setShowTrackPad(boolean value)
    {
        delegate.edit().putBoolean(SHOW_TRACK_PAD, value).apply();
    }

    /**
     * Kept as free text; null until an orientation has been saved.
     */
    public String getLastDeviceOrientation()
    {
        return delegate.getString(LAST_DEVICE_ORIENTATION, null);
    }

    public void setLastDeviceOrientation(String value)
    {
        delegate.edit().putString(LAST_DEVICE_ORIENTATION, value).apply();
    }
}
