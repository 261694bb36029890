package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the settings provided to MediaControl when it is
 * started by the {@link MediaControl} class.
 */

public class MediaControlSettings implements Serializable {
    
    /**
     * MediaFusion reporting options.
     */
    public enum MediaFusionReporting {
        /**
         * 0x1 + 0x2 + 0x4 + 0x8 sets the four lowest bits, giving 15.
         */
        ALL(0x0001 + 0x0002 + 0x0004 + 0x0008), 
        NONE(0);
        /** The MediaFusion option key. */
        public static final String KEY = "enablereporting";

        private final int mCode;

        private MediaFusionReporting(int code) {
            mCode = code;
        }
        public int getCode() {
            return mCode;
        }
    }     
    
    
    /**
     * Enumerates possible log sources. They represent log message groups.
     * In conjunction with a {@link LogLevel}, they determine the logging scope.
     *
     * <br>Note: See {@link #getCode(LogSource...)}
     * <br> see also {@link MediaControlSettings#addSetting(String, String)}
     */
    public enum LogSource {
        SYSTEM(0),
        SSDP(1),
        DB(2),
        HTTP(3),
        CLIENT(4),
        EVENTING(5),
        XML(6),
        PLUGIN(7),
        SCAN(8),
        RMEDIA(9),
        MEDIAFUSION(10),
        CGI(11),
        LINKPROT(12),
        TUNER(13),
        PROXY(14),
        
        RESERVED_32768(15),
        RESERVED_65536(16),
        RESERVED_131072(17),
                
        ; ;

        private int mSource;

        private LogSource(int index) {
            // Each source owns one bit: SSDP (index 1) is 2, PROXY (index 14) is 16384,
            // RESERVED_131072 (index 17) is 131072.
            mSource = 1 << index;
        }

        public int getSource() {
            return mSource;
        }
        
        /**
         * Inverse of getCode: code 5 gives {SYSTEM, DB}; bits above 1 << 17 match no source and
         * are dropped.
         */
        public static EnumSet<LogSource> getSources(int code) {
            EnumSet<LogSource> result = EnumSet.noneOf(LogSource.class);
            for (LogSource ls : values()) {
                if ((ls.getSource() & code) != 0) {
                    result.add(ls);
                }
            }
            return result;
        }
        
        /**
         * ORs the bits of all given sources; a null array and null entries are skipped and empty
         * input gives 0. SSDP plus HTTP gives 2 | 8 = 10, and duplicates add nothing.
         */
        public static int getCode(LogSource... logSources) {
            int result = 0;
            if (logSources != null) {
                for (LogSource s : logSources) {
                    if (s != null) {
                        result |= s.getSource();
                    }
                }
            }
            return result;
        }
        
        public static int getCode(Collection<LogSource> logSources) {
            int result = 0;
            if (logSources != null) {
                for (LogSource s : logSources) {
                    if (s != null) {
                        result |= s.getSource();
                    }
                }
            }
            return result;
        }
    }    
            
    
    
    /**
     * Enumerates log levels for MediaControl logging. In conjunction with a {@link LogSource}, 
     * they determine the logging scope.
     *
     */
    public enum LogLevel {
        UNKNOWN(-1),
        DEBUG(0),
        TRACE(1),
        NORMAL(2),
        WARNINGS(3),
        ERRORS(4),
        CRITICAL(5),
        
        ;

        private int mLevel;
        
        private LogLevel(int level) {
            this.mLevel = level;
        }
        
        public int getLevel() {
            return mLevel;
        }
        
        /**
         * Any level other than 0..5 yields UNKNOWN.
         */
        public static LogLevel toLogLevel(int level) {
            for (LogLevel ll : LogLevel.values()) {
                if (ll.mLevel == level) {
                    return ll;
                }
            }
            return UNKNOWN;
        }
    }

    
    
    private static final long serialVersionUID = 1L;
    
    private static final String TAG = "MediaControlSettings";

    /**
     * Extra settings held by this instance; they are part of the serialized form.
     */
    private final Map<String, String> mExtras = new HashMap<String, String>();
    
    
    private LogLevel mLogLevel = LogLevel.DEBUG;
    
    /**
     * The setters clear and refill this set in place rather than replacing it.
     */
    private EnumSet<LogSource> mLogSources = EnumSet.of(LogSource.SYSTEM);

    private String mUserAgent = null;

    private MediaFusionReporting mReporting = null;
    
    // ---------------------------- Constructors --------------------
    
    /**
     * Constructs a Settings instance with default settings.
     */
    public MediaControlSettings() {
        
    }

    /**
     * Constructs a Settings instance with the provided LogLevel and LogSource(s).
     */    
    public MediaControlSettings(LogLevel logLevel, LogSource... logSources) {
        setLogLevel(logLevel);
        setLogSources(logSources);
    }

    /**
     * Constructs a Settings instance with the provided LogLevel and a Collection of LogSource(s).
     */   
    public MediaControlSettings(LogLevel logLevel, Collection<LogSource> logSources) {
        setLogLevel(logLevel);
        setLogSources(logSources);
    }
    
    // -------------- SET Methods -----------------------------------
    
    /**
     * Sets the internal logging level. The default LogLevel is {@link LogLevel#DEBUG};
     * null sets {@link LogLevel#CRITICAL}.
     */
    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel == null ? LogLevel.CRITICAL : logLevel;
    }

    /**
     * Sets the log sources. The list is cleared first, then the given sources are added.
     * The default is LogSource.SYSTEM.
     */
    public void setLogSources(LogSource... logSources) {
        
        // Clearing comes first, so a null argument leaves no sources at all instead of restoring
        // SYSTEM. A null element makes EnumSet throw NullPointerException after the set was
        // already cleared.
        mLogSources.clear();
        
        if (logSources == null) {
            return;
        }        
        
        Collections.addAll(mLogSources, logSources);
    }

    /**
     * Sets the log sources. The list is cleared first, then the given sources are added.
     * The default is LogSource.SYSTEM.
     */    
    public void setLogSources(Collection<LogSource> logSources) {
        
        // Same order and null handling as the varargs form.
        mLogSources.clear();
        
        if (logSources == null) {
            return;
        }        
        
        mLogSources.addAll(logSources);
    }    
    
    /**
     * Sets the user agent.
     * @param userAgent The user agent.
     */
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Sets the MediaFusion reporting option.
     *
     * @see MediaFusionReporting
     */
    public void setMediaFusionReporting(MediaFusionReporting reporting) {
        mReporting = reporting;
    }


    // -------------- GET Methods ----------------------------------


    /**
     * Gets the current log sources.
     */
    public EnumSet<LogSource> getLogSources() {
        // The live set is returned, so changes made by the caller alter these settings.
        return mLogSources;
    }

    /**
     * Gets the current log level.
     */
    public LogLevel getLogLevel() {
        return mLogLevel;
    }

    
    /**
     * Gets the user agent.
     * @return A String with the user agent. It might return null if it was not
     * previously set calling {@link #setUserAgent(String)}
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Gets the MediaFusion reporting option.
     * @return {@link MediaFusionReporting}.
     */
    public MediaFusionReporting getMediaFusionReporting() {
        return mReporting;
    }
    
    
    //---------------- extra settings -------------
    
    /**
     * Returns the extra settings added with {@link #addSetting(String, String)}.
     */
    Map<String, String> extraProperties() {
        // Returns this instance's map itself, not a copy.
        return mExtras;
    }

    /**
     * Adds an extra setting; a null value removes it.
     */
    public void addSetting(String key, String value) {
        TextUtils.checkString(key);
        if (value == null) {
            mExtras.remove(key);
        } else {
            mExtras.put(key, value);
        }
    }
}
