package com.samsung.account.sdk.model;

/**
 * An event reported by the SDK to {@link com.samsung.account.sdk.ISamsungAccount.SamsungAccountListener#onReport(Event)}.
 */
public class Event {

	private int mType;
	private String mMessage;
	private Exception mException;

	public void setType(int type) {
		this.mType = type;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setException(Exception exception) {
		this.mException = exception;
	}
}
