/*
 * Filters log messages by level before handing them to LogImpl. A tag may have its own minimum
 * level in sTagLevels; any other tag uses sDefaultLevel, which starts at ALL. A message passes
 * when its level is at or after the tag's level in LogLevel's constant order. Writers to
 * sTagLevels hold the class lock, while readers take the volatile reference without locking.
 */
package com.pv.util;

import com.pv.util.impl.LogImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Log {

	/**
	 * Null whenever no tag has an override, so getLogLevel can skip the lookup.
	 */
	private static volatile Map<String, LogLevel> sTagLevels;
	private static LogLevel sDefaultLevel = LogLevel.ALL;

	public static LogLevel getLogLevel(String tag) {
		LogLevel logLevel = sDefaultLevel;
		// The volatile field is read once into a local, so a concurrent setLogLevel that sets it
		// to null cannot cause a NullPointerException between the check and the get.
		Map<String, LogLevel> tagLevels = sTagLevels;
		if (tagLevels != null && tag != null) {
			LogLevel tagLevel = tagLevels.get(tag);
			if (tagLevel != null) {
				logLevel = tagLevel;
			}
		}
		return logLevel;
	}

	/**
	 * A null tag changes the default level, and a null level with a real tag removes that tag's
	 * override. The map is created on the first override and set back to null once the last
	 * override is removed.
	 */
	public static synchronized void setLogLevel(String tag, LogLevel level) {
		if (tag == null) {
			setDefaultLogLevel(level);
		} else {
			if (level != null) {
				if (sTagLevels == null) {
					sTagLevels = new ConcurrentHashMap<String, LogLevel>();
				}
				sTagLevels.put(tag, level);
			} else {
				if (sTagLevels != null) {
					sTagLevels.remove(tag);
					if (sTagLevels.isEmpty()) {
						sTagLevels = null;
					}
				}
			}
		}
	}

	public static LogLevel getDefaultLogLevel() {
		return sDefaultLevel;
	}

	public static void setDefaultLogLevel(LogLevel level) {
		if (level == null)
			throw new NullPointerException("LogLevel cannot be null.");
		sDefaultLevel = level;
	}

	public static boolean isLoggable(String tag, LogLevel level) {
		// Uses the enum's compareTo, so the order of LogLevel's constants decides filtering. A
		// null level throws NullPointerException.
		return (level.compareTo(getLogLevel(tag)) >= 0);
	}

	public static void log(String tag, LogLevel level, String msg) {
		if (isLoggable(tag, level)) {
			LogImpl.log(tag, level, msg, null);
		}
	}

	public static void log(String tag, LogLevel level, String msg, Throwable tr) {
		if (isLoggable(tag, level)) {
			LogImpl.log(tag, level, msg, tr);
		}
	}

	/**
	 * Each shorthand checks its fixed level and then calls LogImpl's matching method; these
	 * variants pass a null Throwable.
	 */
	public static void v(String tag, String msg) {
		if (isLoggable(tag, LogLevel.VERBOSE)) {
			LogImpl.v(tag, msg, null);
		}
	}

	public static void d(String tag, String msg) {
		if (isLoggable(tag, LogLevel.DEBUG)) {
			LogImpl.d(tag, msg, null);
		}
	}

	public static void i(String tag, String msg) {
		if (isLoggable(tag, LogLevel.INFO)) {
			LogImpl.i(tag, msg, null);
		}
	}

	public static void w(String tag, String msg) {
		if (isLoggable(tag, LogLevel.WARN)) {
			LogImpl.w(tag, msg, null);
		}
	}

	public static void e(String tag, String msg) {
		if (isLoggable(tag, LogLevel.ERROR)) {
			LogImpl.e(tag, msg, null);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, LogLevel.VERBOSE)) {
			LogImpl.v(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, LogLevel.DEBUG)) {
			LogImpl.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, LogLevel.INFO)) {
			LogImpl.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, LogLevel.WARN)) {
			LogImpl.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, LogLevel.ERROR)) {
			LogImpl.e(tag, msg, tr);
		}
	}

	public static String getStackTraceString(Throwable tr) {
		String s = "";
		// Returns an empty string, without calling LogImpl, only when the default level is NONE
		// and no tag has an override.
		if (sDefaultLevel != LogLevel.NONE || sTagLevels != null) {
			s = LogImpl.getStackTraceString(tr);
		}
		return s;
	}
}
