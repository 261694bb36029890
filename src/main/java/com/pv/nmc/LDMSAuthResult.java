package com.pv.nmc;

/**
 * Result code with original URL, authorized URL and headers.
 */
public class LDMSAuthResult {
	private int mResultCode;
	private String mOrigUrl, mAuthUrl, mHeaders;

	/**
	 * Stores the values as given, with no null checks. origin becomes the original URL and
	 * resolved the authorized URL. There are no setters, so nothing changes afterwards.
	 */
	public LDMSAuthResult(final int resultCode, final String origin, final String resolved, final String headers) {
		mResultCode = resultCode;
		mOrigUrl = origin;
		mAuthUrl = resolved;
		mHeaders = headers;
	}

	/**
	 * Query the result code.
	 * 
	 * @return the result code.
	 */
	public int getResultCode() {
		return mResultCode;
	}

	/**
	 * Query the original URL.
	 * 
	 * @return the original URL.
	 */
	public String getOrigUrl() {
		return mOrigUrl;
	}

	/**
	 * Query the authorized URL.
	 * 
	 * @return the authorized URL.
	 */
	public String getAuthUrl() {
		return mAuthUrl;
	}

	/**
	 * Query the HTTP headers.
	 * 
	 * @return the headers.
	 */
	public String getHeaders() {
		return mHeaders;
	}
}
