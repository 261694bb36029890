package com.pv.twonky.mediacontrol;

import com.pv.util.InstrumentationProxy;
import com.pv.util.TraceProxy;

/**
 * Global trace mode.
 * 
 * InstrumentationProxy -> count interface method calls used
 * TraceProxy (verbose) -> trace of call parameters
 * TraceProxy (terse)   -> terse trace of call parameters
 */
public enum TraceMode {
    NONE,
    TERSE,
    VERBOSE,
    INSTRUMENT,
    INSTRUMENT_AND_TERSE,
    INSTRUMENT_AND_VERBOSE;
    
    private static TraceMode sGlobalTraceMode = NONE;

    /**
     * null is mapped to NONE, so the switch in wrap never sees null. A switch on a null enum would
     * throw NullPointerException.
     */
    static void setTraceMode(TraceMode mode) {
        sGlobalTraceMode = mode != null ? mode : NONE;
    }
    
    static TraceMode getTraceMode() {
        return sGlobalTraceMode;
    }
    
    /**
     * Wraps a given object with an appropriate proxy.
     * 
     * @param object The object to wrap.
     * @param sourceName The source name used by the TraceProxy (if enabled).
     * @return The wrapped object or the original if no proxy is required.
     */
    @SuppressWarnings("unchecked")
    public static <T> T wrap(T object, String sourceName) {
        if (object == null) return null;
        // The mode is read at wrap time. Objects wrapped earlier keep their proxy, or lack of one,
        // after the mode changes.
        switch(sGlobalTraceMode) {
            case TERSE:
                return TraceProxy.newProxy(object, sourceName, false);
            case VERBOSE:
                return TraceProxy.newProxy(object, sourceName, true);
            case INSTRUMENT:
                return (T) new InstrumentationProxy(object).getProxy();
            case INSTRUMENT_AND_TERSE:
                // In the combined modes the trace proxy sits outermost, around the instrumentation
                // proxy.
                return (T) new TraceProxy(new InstrumentationProxy(object), sourceName, false).getProxy();
            case INSTRUMENT_AND_VERBOSE:
                return (T) new TraceProxy(new InstrumentationProxy(object), sourceName, true).getProxy();
        }
        // NONE, and any constant without a case, returns the object itself unwrapped.
        return object;
    }
}
