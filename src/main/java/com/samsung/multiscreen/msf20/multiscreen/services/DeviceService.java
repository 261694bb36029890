package com.samsung.multiscreen.msf20.multiscreen.services;

/**
 * A device as one discovery provider sees it: its address, name and the provider's own object
 * (a TVINFO for DMR, a BluetoothDevice for BT).
 */
public interface DeviceService {

	String getIPAddress();

	Object getService();

	String getName();
}
