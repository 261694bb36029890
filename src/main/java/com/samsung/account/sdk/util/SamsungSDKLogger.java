package com.samsung.account.sdk.util;

/**
 * A logger that the application hands to the SDK through
 * {@link com.samsung.account.sdk.ISamsungAccount#setLogger(SamsungSDKLogger)}.
 */
public interface SamsungSDKLogger {

	void d(String tag, String msg);

	void i(String tag, String msg);

	void e(String tag, String msg, Throwable tr);
}
