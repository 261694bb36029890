/*
 * Holds one device's UDN, IP, DIAL URL, friendly name and online flag as read-only values; the
 * constructor sets every field once and each getter returns it unchanged.
 */
package com.pv.twonky.mediacontrol;

public class DialDevice {

	private final String mUdn;

	private final String mIp;

	private final String mDialUrl;

	private final String mFriendlyName;

	/**
	 * A snapshot taken when the object is built; it never changes afterwards.
	 */
	private final boolean mOnline;

	public DialDevice(String udn, String ip, String dialUrl, String friendlyName, boolean online) {
		mUdn = udn;
		mIp = ip;
		mDialUrl = dialUrl;
		mFriendlyName = friendlyName;
		mOnline = online;
	}

	public String getUdn() {
		return mUdn;
	}

	public String getIp() {
		return mIp;
	}

	public String getDialUrl() {
		return mDialUrl;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	public boolean isOnline() {
		return mOnline;
	}

}
