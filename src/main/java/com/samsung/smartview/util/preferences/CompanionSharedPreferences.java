/*
 * Wraps the app's private "companion_preferences" SharedPreferences file and adds typed getters
 * and setters for app settings, device pairing data and last-device fields. Each write goes
 * through delegate.edit() followed by commit(), so the value reaches storage before the call
 * returns. Pairing info and last-device fields pass through encryptString on write and
 * decryptString on read. Both methods check the DATA_ENCRYPTED_STATE flag on each call, so a value
 * must be read under the same flag state it was written with. The interface getters catch
 * ClassCastException and return the caller's default instead of throwing.
 */
package com.samsung.smartview.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.samsung.smartview.kpi.ServiceInfo;
import com.samsung.smartview.service.pairing.PairingInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PreferencesParamNames, which holds only key constants, so the key names can be used
 * here without qualification.
 */
public class CompanionSharedPreferences implements SharedPreferences, PreferencesParamNames
{
    /**
     * The single backing store; every method reads or writes this instance, and edit() hands out
     * its Editor directly.
     */
    private final SharedPreferences delegate;

    private final static String CLASS_NAME = CompanionSharedPreferences.class.getSimpleName();

    private final Logger logger = Logger.getLogger(CompanionSharedPreferences.class.getName());

    public CompanionSharedPreferences(Context context)
    {
        // MODE_PRIVATE limits the file to the calling app; every instance built with the same name
        // shares the same stored data.
        delegate = context.getSharedPreferences("companion_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh map from UDN to pairing JSON text out of the one JSON object under
     * CONNECTED_DEVICES_INFO; callers may change the map freely, since storage changes only when
     * setPairingInfo writes it back.
     */
    public Map<String, String> getPairingInfo()
    {
        Map<String, String> pairingInfos = new HashMap<>();
        // The default "{}" makes a key that was never written parse to an empty map rather than
        // null.
        String pairingInfoStr = delegate.getString(CONNECTED_DEVICES_INFO, new JSONObject().toString());
        pairingInfoStr = decryptString(pairingInfoStr);
        if (pairingInfoStr != null)
        {
            try
            {
                JSONObject pairingInfoJson = new JSONObject(pairingInfoStr);
                Iterator<String> iterator = pairingInfoJson.keys();

                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    // setPairingInfo stores each device's entry as the string from
                    // PairingInfo.toJsonString, so every value is cast back to String here.
                    String pairingInfo = (String)pairingInfoJson.get(key);
                    pairingInfos.put(key, pairingInfo);
                }
            }
            catch (JSONException e)
            {
                // On a parse failure the warning is logged, and whatever was collected so far is
                // returned, usually an empty map.
                logger.logp(Level.WARNING, CLASS_NAME, "getPairingInfo", e.getMessage(), e);
            }
        }
        return pairingInfos;
    }

    /**
     * Read-modify-write: loads all entries, adds or replaces the one keyed by this UDN, and
     * rewrites the whole object. Saving a UDN that is already present overwrites its entry, so
     * each UDN appears once.
     */
    public void setPairingInfo(PairingInfo pairingInfo)
    {
        Map<String, String> pairingInfos = getPairingInfo();
        pairingInfos.put(pairingInfo.getUdn(), pairingInfo.toJsonString());
        // new JSONObject(Map) stores each value as a JSON string, so a value {"a":1} is kept
        // escaped as "{\"a\":1}", which is why getPairingInfo reads strings back.
        JSONObject pairingInfoJson = new JSONObject(pairingInfos);
        String infoStr = pairingInfoJson.toString();
        delegate.edit().putString(CONNECTED_DEVICES_INFO, encryptString(infoStr)).commit();
    }

    /**
     * Returns null both when nothing was saved and when the saved text fails to parse, so callers
     * cannot tell the two cases apart.
     */
    public PairingInfo getLastPairingInfo()
    {
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE, null);
        if (pairingInfoStr == null)
        {
            return null;
        }
        else
        {
            // Decoded before parsing, mirroring the encryptString call in setLastPairingInfo.
            pairingInfoStr = decryptString(pairingInfoStr);
            try
            {
                return new PairingInfo(pairingInfoStr);
            }
            catch (JSONException e)
            {
                logger.logp(Level.WARNING, CLASS_NAME, "getPairingInfo", e.getMessage(), e);
            }
        }
        return null;
    }

    public void setLastPairingInfo(PairingInfo pairingInfo)
    {
        logger.info("setLastPairingInfo: " + pairingInfo);
        String infoStr = pairingInfo.toJsonString();
        // Writes only LAST_CONNECTED_DEVICE; the separate UDN, IP, name, model and year keys
        // written by setDeviceUdn and the related setters are left as they were.
        delegate.edit().putString(LAST_CONNECTED_DEVICE, encryptString(infoStr)).commit();
    }

    /**
     * Takes the UDN from the stored pairing JSON, unlike getDeviceUdn, which reads its own key;
     * the two can differ if only one of them was saved.
     */
    public String getLastDeviceUdn()
    {
        PairingInfo pairingInfo = getLastPairingInfo();
        logger.info("getLastDeviceUdn: " + pairingInfo);
        return (pairingInfo != null) ? pairingInfo.getUdn() : null;
    }

    public int getDeviceCountryCode(String udn)
    {
        int countryCode = 0;
        try
        {
            // The key is the prefix plus the UDN, so UDN "u1" gives a key ending in "code_u1", and
            // a null UDN becomes the text "null" in the key. Returns 0 when the key is missing or
            // holds a non-int.
            countryCode = delegate.getInt(DEVICE_COUNTRY_CODE_PREFIX + udn, 0);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException for getDeviceCountryCode");
        }
        return countryCode;
    }

    @Override
    public Map<String, ?> getAll()
    {
        return delegate.getAll();
    }

    @Override
    public String getString(String key, String defValue)
    {
        try
        {
            // The parameter is reassigned only on success, so on a ClassCastException the caller's
            // own default is returned; the other typed getters below follow the same pattern.
            defValue = delegate.getString(key, defValue);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException in getString");
        }
        return defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        try
        {
            defValues = delegate.getStringSet(key, defValues);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException in getStringSet");
        }
        return defValues;
    }

    @Override
    public int getInt(String key, int defValue)
    {
        try
        {
            defValue = delegate.getInt(key, defValue);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException in getInt");
        }
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue)
    {
        try
        {
            defValue = delegate.getLong(key, defValue);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException in getLong");
        }
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        try
        {
            defValue = delegate.getFloat(key, defValue);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException in getFloat");
        }
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        try
        {
            defValue = delegate.getBoolean(key, defValue);
        }
        catch (ClassCastException e)
        {
            logger.warning("ClassCastException in getBoolean");
        }
        return defValue;
    }

    @Override
    public boolean contains(String key)
    {
        return delegate.contains(key);
    }

    @Override
    public Editor edit()
    {
        // Returns the delegate's Editor, so values written through it bypass encryptString;
        // encoded fields should go through their dedicated setters.
        return delegate.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        // Listeners attach to the underlying store, so they fire for writes made by any of this
        // class's setters as well.
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void setCCDataChecked(boolean isChecked)
    {
        delegate.edit().putBoolean(SWITCHED_CC_DATA_PREF_KEY, isChecked).commit();
    }

    public boolean getCCDataChecked()
    {
        return delegate.getBoolean(SWITCHED_CC_DATA_PREF_KEY, false);
    }

    public boolean getCCDataSupported()
    {
        // Uses the last device's UDN itself as the key, so the flag is kept per device and follows
        // whichever device getLastPairingInfo currently returns.
        return delegate.getBoolean(getLastDeviceUdn(), false);
    }

    public void setCCDataSupported(boolean ccDataSupported)
    {
        delegate.edit().putBoolean(getLastDeviceUdn(), ccDataSupported).commit();
    }

    public void putSettingsValue(String key, int value)
    {
        // Generic writers like this one store the value unencoded under the caller's key.
        delegate.edit().putInt(key, value).commit();
    }

    public void putSettingsString(String key, String value)
    {
        delegate.edit().putString(key, value).commit();
    }

    public void putShowChannelChangeDialog(boolean value)
    {
        delegate.edit().putBoolean(SHOW_CHANNEL_CHANGE_DIALOG_PREF_KEY, value).commit();
    }

    public boolean getShowChannelChangeDialog()
    {
        return delegate.getBoolean(SHOW_CHANNEL_CHANGE_DIALOG_PREF_KEY, false);
    }

    public void putTnCDialog(boolean showDialog)
    {
        delegate.edit().putBoolean(SHOW_TnC_DIALOG, showDialog).commit();
    }

    public boolean isTnCDialogRequired()
    {
        return delegate.getBoolean(SHOW_TnC_DIALOG, false);
    }

    public void putPlayListRepeatAll(boolean value)
    {
        delegate.edit().putBoolean(PLAYLIST_REPEAT_ALL, value).commit();
    }

    public boolean getPlayListRepeatAll()
    {
        return delegate.getBoolean(PLAYLIST_REPEAT_ALL, false);
    }

    public void putPartyModeGuide(boolean value)
    {
        delegate.edit().putBoolean(PARTY_GUIDE, value).commit();
    }

    public boolean isPartyGuideRequired()
    {
        // Defaults to true, so the guide counts as required until putPartyModeGuide(false) is
        // stored.
        return delegate.getBoolean(PARTY_GUIDE, true);
    }

    public void putDontShowChannelChangeDialogCheckBox(boolean value)
    {
        delegate.edit().putBoolean(CHANNEL_CHANGE_CHECK_BOX_STATE, value).commit();
    }

    public boolean getDontShowChannelChangeDialogCheckBox()
    {
        return delegate.getBoolean(CHANNEL_CHANGE_CHECK_BOX_STATE, false);
    }

    public void putDontShowInstallationDialog(boolean value)
    {
        delegate.edit().putBoolean(SHOW_INSTALLATION_DIALOG, value).commit();
    }

    public boolean getDontShowInstallationDialog()
    {
        return delegate.getBoolean(SHOW_INSTALLATION_DIALOG, false);
    }

    public void putDontShowInstallationDialogOnThisSession(boolean value)
    {
        delegate.edit().putBoolean(INSTALLATION_CHECK_BOX_STATE, value).commit();
    }

    public boolean getDontShowInstallationDialogOnThisSession()
    {
        return delegate.getBoolean(INSTALLATION_CHECK_BOX_STATE, false);
    }

    public void putBoolean(String key, boolean value)
    {
        delegate.edit().putBoolean(key, value).commit();
    }

    public void putPartyQueueSet(String key, Set<String> value)
    {
        // Writes under the caller's key, while getPartyQueueSet and removePartyQueueSet use
        // PARTY_MODE_QUEUE_ITEMS, so the three only act on the same entry when that key is passed
        // here.
        delegate.edit().putStringSet(key, value).commit();
    }

    public Set<String> getPartyQueueSet()
    {
        // Returns null when the key is absent; the returned set comes from SharedPreferences and
        // should not be modified in place.
        return delegate.getStringSet(PARTY_MODE_QUEUE_ITEMS, null);
    }

    public void removePartyQueueSet()
    {
        delegate.edit().remove(PARTY_MODE_QUEUE_ITEMS).commit();
    }

    public String getDeviceUdn()
    {
        // A missing key gives null, which decryptString passes through unchanged; the IP, name,
        // model and year getters behave the same way.
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE_UDN, null);
        return decryptString(pairingInfoStr);
    }

    public void setDeviceUdn(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_UDN, encryptString(value)).commit();
    }

    public String getDeviceIp()
    {
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE_IP, null);
        return decryptString(pairingInfoStr);
    }

    public void setDeviceIp(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_IP, encryptString(value)).commit();
    }

    public String getDeviceName()
    {
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE_NAME, null);
        return decryptString(pairingInfoStr);
    }

    public void setDeviceName(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_NAME, encryptString(value)).commit();
    }

    public String getDeviceModel()
    {
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE_MODEL, null);
        return decryptString(pairingInfoStr);
    }

    public void setDeviceModel(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_MODEL, encryptString(value)).commit();
    }

    public String getDeviceYear()
    {
        String pairingInfoStr = delegate.getString(LAST_CONNECTED_DEVICE_YEAR, null);
        return decryptString(pairingInfoStr);
    }

    public void setDeviceYear(String value)
    {
        delegate.edit().putString(LAST_CONNECTED_DEVICE_YEAR, encryptString(value)).commit();
    }

    public void setServiceInfo(ServiceInfo sInfo)
    {
        String strJson = sInfo.toJsonString();
        // Stored as plain JSON without encryptString, so getServiceInfo parses it directly.
        delegate.edit().putString(KPI_SERVICE_CONFIG, strJson).commit();
    }

    public void setPhotoSortingOption(int sortingOption)
    {
        delegate.edit().putInt(PHOTO_SORTING_OPTION, sortingOption).commit();
    }

    public int getPhotoSortingOption()
    {
        return delegate.getInt(PHOTO_SORTING_OPTION, 0);
    }

    public void setMusicSortingOption(int sortingOption)
    {
        delegate.edit().putInt(MUSIC_SORTING_OPTION, sortingOption).commit();
    }

    public int getMusicSortingOption()
    {
        return delegate.getInt(MUSIC_SORTING_OPTION, 0);
    }

    public void setVideoSortingOption(int sortingOption)
    {
        delegate.edit().putInt(VIDEO_SORTING_OPTION, sortingOption).commit();
    }

    public int getVideoSortingOption()
    {
        return delegate.getInt(VIDEO_SORTING_OPTION, 0);
    }

    public void setPartyModeMusicSortingOption(int sortingOption)
    {
        delegate.edit().putInt(PARTY_MODE_MUSIC_SORTING_OPTION, sortingOption).commit();
    }

    public int getPartyModeMusicSortingOption()
    {
        return delegate.getInt(PARTY_MODE_MUSIC_SORTING_OPTION, 0);
    }

    public ServiceInfo getServiceInfo()
    {
        // Returns null when nothing is stored or when the ServiceInfo constructor fails to parse
        // the JSON.
        String pairingInfoStr = delegate.getString(KPI_SERVICE_CONFIG, null);
        if (pairingInfoStr == null)
        {
            return null;
        }
        else
        {
            try
            {
                return new ServiceInfo(pairingInfoStr);
            }
            catch (JSONException e)
            {
                logger.logp(Level.WARNING, CLASS_NAME, "getPairingInfo", e.getMessage(), e);
            }
        }
        return null;
    }

    public void putInt(String key, int value)
    {
        delegate.edit().putInt(key, value).commit();
    }

    public void putString(String key, String value)
    {
        delegate.edit().putString(key, value).commit();
    }

    public boolean getMediaSendToast()
    {
        // Defaults to true until setMediaSendToast has run once.
        return delegate.getBoolean(SELECT_MEDIA_TOAST, true);
    }

    public void setMediaSendToast()
    {
        // Takes no argument and always stores false, so after one call getMediaSendToast returns
        // false unless the key is rewritten through putBoolean or edit().
        delegate.edit().putBoolean(SELECT_MEDIA_TOAST, false).commit();
    }

    public void setPartyModeSupport(boolean isSupport)
    {
        delegate.edit().putBoolean(PARTY_MODE_SUPPORT, isSupport).commit();
    }

    public boolean getPartyModeSupport()
    {
        return delegate.getBoolean(PARTY_MODE_SUPPORT, false);
    }

    public boolean getSurveyPopup()
    {
        // Defaults to true until setSurveyPopup(false) is saved.
        return delegate.getBoolean(DISPLAY_SURVEY_POPUP, true);
    }

    public void setSurveyPopup(boolean display)
    {
        delegate.edit().putBoolean(DISPLAY_SURVEY_POPUP, display).commit();
    }



    public boolean getPhotoResolutionOptionState()
    {
        return delegate.getBoolean(PHOTO_RESOLUTION_OPTION_STATE, false);
    }

    public void setPhotoResolutionOptionState(boolean state)
    {
        delegate.edit().putBoolean(PHOTO_RESOLUTION_OPTION_STATE, state).commit();
    }

    // Base64 encoding only, not real encryption
    public String encryptString(String value)
    {
        // The flag is read on every call, so toggling it affects only later writes; values already
        // saved keep the form they were written in.
        if (value == null || !getEncryptionState())
        {
            return value;
        }

                // value.getBytes() uses the platform default charset. Base64.DEFAULT wraps long
                // output and ends it with a newline, e.g. "abc" becomes "YWJj\n". The output is
                // encoded only while getEncryptionState is true, as decryptString decodes.
                return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);


    }

    // Decodes only when the stored data is marked as encoded
    public String decryptString(String value)
    {
        // A null value, such as one from a missing key, is returned as null without reading the
        // flag.
        if (value != null)
        {
                // Decodes only when DATA_ENCRYPTED_STATE is true, the state in which encryptString
                // encodes. Otherwise the stored text is returned as is.
                if (getEncryptionState())
                {
                    // Base64.DEFAULT decoding skips the line breaks that encryptString adds. new
                    // String uses the same default charset as value.getBytes() did, so the text
                    // round-trips.
                    byte[] sourceStr = Base64.decode(value.getBytes(), Base64.DEFAULT);
                    return new String(sourceStr);

                }


        }
        return value;
    }
    public boolean getEncryptionState()
    {
        // Defaults to false, so until the flag is set, device fields are stored by encryptString
        // and returned by decryptString without encoding or decoding.
        return delegate.getBoolean(DATA_ENCRYPTED_STATE, false);

    }
    public void setEncryptionState(boolean value)
    {
        // Nothing is re-encoded here; after a change, values written under the old state are
        // decoded, or left as they are, according to the new one.
        delegate.edit().putBoolean(DATA_ENCRYPTED_STATE, value).commit();
    }

    public boolean getVoiceTermsConditionState()
    {
        return delegate.getBoolean(VOICE_TERMS_CONDITION_ACCEPTANCE, false);
    }

    public void setVoiceTermsConditionState(boolean acceptanceState)
    {
        delegate.edit().putBoolean(VOICE_TERMS_CONDITION_ACCEPTANCE, acceptanceState).commit();
    }


    public int getStoragePermissionState() {
        // Returns 100 when no state has been stored.
        return delegate.getInt(STORAGE_PERMISSION_STATE, 100);
    }

    public void setStoragePermissionState(int permissionState) {
        delegate.edit().putInt(STORAGE_PERMISSION_STATE,permissionState).commit();

    }
}
