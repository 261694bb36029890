/*
 * Interns language codes as shared ServerLanguage instances. Every constructed instance registers
 * itself in a static map, and lookups return the registered instance for a code, creating and
 * registering one when the code is new.
 */
package com.pv.twonky.localserver;

import com.pv.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServerLanguage
{
    /**
     * Must stay declared above the constants, because each constant's constructor writes into this
     * map during class initialization.
     */
    private static final Map<String, ServerLanguage> sMap = new HashMap<String, ServerLanguage>();

    public static final ServerLanguage GERMAN = new ServerLanguage("de");
    public static final ServerLanguage ENGLISH = new ServerLanguage("en");
    public static final ServerLanguage SPANISH = new ServerLanguage("es");
    public static final ServerLanguage FRENCH = new ServerLanguage("fr");
    public static final ServerLanguage ITALIAN = new ServerLanguage("it");
    public static final ServerLanguage JAPANESE = new ServerLanguage("ja");
    public static final ServerLanguage DUTCH = new ServerLanguage("nl");
    public static final ServerLanguage RUSSIAN = new ServerLanguage("ru");
    
    private String mLanguageCode;

    /**
     * Null or empty codes yield null. A code not seen before gets a new instance, and later
     * lookups of that code return the same instance.
     */
    public static ServerLanguage getServerLanguage(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }
        
        ServerLanguage language;
        synchronized (sMap) {
            language = sMap.get(languageCode);
            if (language == null) {
                language = new ServerLanguage(languageCode);
            }
        }

        return language;
    }

    private ServerLanguage(String languageCode) {
        mLanguageCode = languageCode;
        
        sMap.put(mLanguageCode, this);
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }
    
    @Override
    public String toString() {
        return mLanguageCode;
    }
}
