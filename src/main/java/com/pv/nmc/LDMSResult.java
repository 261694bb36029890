/*
 * Immutable pair of a result code and a response string, set once by the constructor.
 */
package com.pv.nmc;

public class LDMSResult {
	private int mResultCode;
	private String mResponse;

	public LDMSResult(final int resultCode, final String response) {
		mResultCode = resultCode;
		mResponse = response;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getResponse() {
		return mResponse;
	}
}
