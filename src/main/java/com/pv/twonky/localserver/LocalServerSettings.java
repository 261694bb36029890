/*
 * Holds server option values keyed by LocalServerOption, with typed accessors for the friendly
 * name, the language and the shared content directories, each stored as its string form. The typed
 * setters remove their key on empty or null input, so a missing key means the option is unset. The
 * getters rebuild ServerLanguage or ShareSettings from the stored string on every call. Options
 * can also be read by position in enum order, or through a read-only map view.
 */
package com.pv.twonky.localserver;

import com.pv.util.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class LocalServerSettings implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final EnumMap<LocalServerOption, String> mOptions = new EnumMap<LocalServerOption, String>(LocalServerOption.class);
    /**
     * Live unmodifiable view over mOptions, so callers of getOptionMap see later changes but
     * cannot write through it.
     */
    private final Map<LocalServerOption, String> mReadOnlyOptions = Collections.unmodifiableMap(mOptions);
    
    public LocalServerSettings() { 
        
    }
    
    public LocalServerSettings(String friendlyName, ServerLanguage language, ShareSettings shareSettings) {
        setFriendlyName(friendlyName);
        setServerLanguage(language);
        setShareSettings(shareSettings);
    }
    
    public void setFriendlyName(String friendlyName) {
        if (TextUtils.isEmpty(friendlyName)) {
            mOptions.remove(LocalServerOption.FRIENDLY_NAME);
        } else {
            mOptions.put(LocalServerOption.FRIENDLY_NAME, friendlyName);
        }
    }
    
    public void setServerLanguage(ServerLanguage language) {
        if (language == null) {
            mOptions.remove(LocalServerOption.LANGUAGE);
        } else {
            mOptions.put(LocalServerOption.LANGUAGE, language.toString());
        }
    }
    
    public void setShareSettings(ShareSettings shareSettings) {
        if (shareSettings == null) {
            mOptions.remove(LocalServerOption.CONTENT_DIRECTORY);
        } else {
            mOptions.put(LocalServerOption.CONTENT_DIRECTORY, shareSettings.toString());
        }
    }
    
    public String getFriendlyName() {
        return mOptions.get(LocalServerOption.FRIENDLY_NAME);
    }
    
    public ServerLanguage getServerLanguage() {
        return ServerLanguage.getServerLanguage(mOptions.get(LocalServerOption.LANGUAGE));
    }
    
    /**
     * Returns a fresh ShareSettings parsed from the stored string, so edits to it are kept only
     * after passing it back to setShareSettings.
     */
    public ShareSettings getShareSettings() {
        String shareSettingsString = mOptions.get(LocalServerOption.CONTENT_DIRECTORY);
        return shareSettingsString == null ? null : new ShareSettings(shareSettingsString);
    }
    
    public void setOption(LocalServerOption _option, String _value) {
        // A null option throws NullPointerException, while a null value clears the entry instead
        // of storing null.
        if (_option == null) throw null;
        if (_value == null) mOptions.remove(_option);
        else mOptions.put(_option, _value);
    }
    
    public String getOption(LocalServerOption _option) {
        return mOptions.get(_option);
    }

    public int optionCount() {
        return mOptions.size();
    }
    
    /**
     * Positions count only the options present in the map, in enum declaration order. With
     * FRIENDLY_NAME and LANGUAGE set, index 1 yields LANGUAGE. An index at or past optionCount()
     * runs off the end of values() and throws ArrayIndexOutOfBoundsException.
     */
    public LocalServerOption getOptionKey(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException();
        }
        
        // Advance to the (index + 1)-th option present in the map, in enum order
        int iter = -1;
        for (; index >= 0; index--) {
            while (!mOptions.containsKey(LocalServerOption.values()[++iter]));
        }
        
        return LocalServerOption.values()[iter];
    }
    
    public String getOptionValue(int index) {
        return getOption(getOptionKey(index));
    }
    
    public Map<LocalServerOption, String> getOptionMap() {
        return mReadOnlyOptions;
    }
}
