package com.pv.twonky.mediacontrol;

/**
 * Told when the list of DIAL devices changes.
 */
public interface DialDeviceListChangeListener {
	void onDialDeviceListChanged();
}
