/*
 * Checks Log's threshold rule: a level is loggable when it is at or above the tag's own level, or
 * at or above the default level when the tag has none.
 */
package com.pv.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Log levels order from ALL to NONE; a tag's own level overrides the default. */
public class LogTest {

    /**
     * Runs after each test to remove the Twonky tag level and restore the default to ALL, because
     * both are set through static calls and would otherwise carry over to the next test.
     */
    @After
    public void reset() {
        Log.setLogLevel("Twonky", null);
        Log.setDefaultLogLevel(LogLevel.ALL);
    }

    @Test
    public void logsAtOrAboveTheThreshold() {
        assertTrue(Log.isLoggable("Any", LogLevel.VERBOSE));
        Log.setDefaultLogLevel(LogLevel.WARN);
        assertFalse(Log.isLoggable("Any", LogLevel.DEBUG));
        assertTrue(Log.isLoggable("Any", LogLevel.ERROR));
        // NONE refuses even ERROR.
        Log.setDefaultLogLevel(LogLevel.NONE);
        assertFalse(Log.isLoggable("Any", LogLevel.ERROR));
    }

    @Test
    public void tagLevelOverridesDefaultUntilRemoved() {
        Log.setDefaultLogLevel(LogLevel.ERROR);
        Log.setLogLevel("Twonky", LogLevel.DEBUG);
        assertTrue(Log.isLoggable("Twonky", LogLevel.DEBUG));
        assertFalse(Log.isLoggable("Other", LogLevel.DEBUG));
        // Passing null removes the tag's level, so DEBUG falls back to the ERROR default and is
        // refused.
        Log.setLogLevel("Twonky", null);
        assertFalse(Log.isLoggable("Twonky", LogLevel.DEBUG));
    }
}
