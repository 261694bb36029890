package com.pv.util;

/**
 * Log thresholds, from the most verbose to none. {@link Log#isLoggable} compares them by order.
 */
public enum LogLevel {
	ALL,
	VERBOSE,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	NONE
}
