/*
 * Holds a supported device's name and id exactly as passed to the package-private constructor,
 * which takes the name first, and returns them unchanged.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.ClientDevice;

public class SupportedDeviceImpl implements ClientDevice.SupportedDevice {
	
	private String mId;
	private String mName;

	SupportedDeviceImpl(String name, String id) {
		mName = name;
		mId = id;
	}

	public String getDeviceId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

}
