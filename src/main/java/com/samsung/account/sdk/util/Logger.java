/*
 * Sends the SDK's log lines to the logger installed by setInstance, and falls back to
 * android.util.Log while none is set.
 */
package com.samsung.account.sdk.util;

import android.util.Log;

/**
 * The SDK's log: writes to the {@link SamsungSDKLogger} set by the application, or to android.util.Log.
 */
public class Logger {

	private static SamsungSDKLogger sInstance;

	public static void setInstance(SamsungSDKLogger logger) {
		sInstance = logger;
	}

	public static void d(String tag, String msg) {
		// The static field is read into a local once, so a concurrent setInstance(null) cannot
		// change the logger between the null check and the call.
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.d(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.i(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.e(tag, msg, tr);
		} else {
			Log.e(tag, msg, tr);
		}
	}
}
