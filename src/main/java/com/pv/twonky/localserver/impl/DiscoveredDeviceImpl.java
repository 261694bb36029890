/*
 * Parses one newline-separated device record into fields and exposes them through the
 * ClientDevice.DiscoveredDevice getters. All parsing happens in the constructor, so each getter
 * just returns a value stored there and nothing changes afterwards.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.ClientDevice;

public class DiscoveredDeviceImpl implements ClientDevice.DiscoveredDevice {

	private String mDeviceKey;
	private String mViewName;
	private String mDeviceType;
	private String mIp;
	private String mMac;
	private String mId;
	private String mIcon;
	private String mIconMimeType;
	private boolean mIsAggregationServer;
	private boolean mHasDefaultView;
	private boolean mIsEnabled;
	private String mFriendlyName;
	private String mDeviceCategory;
	
	/**
	 * Expects at least 13 lines in this fixed order: key, id, MAC, IP, aggregation flag, enabled
	 * flag, type, icon, icon MIME type, view name, default-view flag, friendly name, category;
	 * lines past the thirteenth are ignored.
	 */
	public DiscoveredDeviceImpl(String str) {
		String[] strs = str.split("\n");
		// String.split drops trailing empty strings, so a record whose last fields are empty, such
		// as one ending in an empty category, yields fewer than 13 parts and is rejected here.
		if (strs.length < 13) throw new IllegalArgumentException("Invalid device data string: \"" + str + "\".");
		
		mDeviceKey = strs[0];
		mId = strs[1];
		mMac = strs[2];
		mIp = strs[3];
		// Flags are true only for the exact text "1"; "0", "true" or an empty line all give false.
		mIsAggregationServer = "1".equals(strs[4]);
		mIsEnabled = "1".equals(strs[5]);
		mDeviceType = strs[6];
		mIcon = strs[7];
		mIconMimeType = strs[8];
		mViewName = strs[9];
		mHasDefaultView = "1".equals(strs[10]);
		mFriendlyName = strs[11];
		mDeviceCategory = strs[12];
	}
	
	public String getDeviceKey() {
		return mDeviceKey;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	public String getIcon() {
		return mIcon;
	}
	
	public String getIconMimeType() {
		return mIconMimeType;
	}

	public String getDeviceId() {
		return mId;
	}

	public String getIpAddress() {
		return mIp;
	}

	public String getMacAddress() {
		return mMac;
	}

	public String getViewName() {
		return mViewName;
	}

	public boolean hasDefaultView() {
		return mHasDefaultView;
	}

	public boolean isAggregationServer() {
		return mIsAggregationServer;
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	public String getDeviceCategory() {
		return mDeviceCategory;
	}

}
