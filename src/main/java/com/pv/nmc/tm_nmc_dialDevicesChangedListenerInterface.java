package com.pv.nmc;

// Told when the list of DIAL devices changes.
public interface tm_nmc_dialDevicesChangedListenerInterface {
	void onDialDevicesChanged();
}
