/*
 * Holds one Bluetooth scan result: the device plus its signal strength, power state, two MAC
 * strings and a timestamp, all exposed through getters. Only the P2P MAC and the timestamp can
 * change after construction.
 */
package com.samsung.multiscreen.msf20.multiscreen.services;

import android.bluetooth.BluetoothDevice;

public class BTService implements DeviceService {
	private BluetoothDevice device;
	private Long RSSI;
	private String P2PMAC;
	private String MAC;
	private Long timeStamp;
	private boolean isOn;
	public BTService(BluetoothDevice device, long rssi, boolean isOn, String P2PMAC, String MAC, long timeStamp) {
		this.device = device;
		this.RSSI = rssi;
		this.P2PMAC = P2PMAC;
		this.MAC = MAC;
		this.isOn =isOn;
		this.timeStamp = timeStamp;
	}
	@Override
	public String getIPAddress() {
		// Returns the Bluetooth hardware address reported by the device, not a network IP address.
		return device.getAddress();
	}
	@Override
	public Object getService() {
		return device;
	}
	@Override
	public String getName(){
		return device.getName();
	}
	public Long getRSSI() {
		return RSSI;
	}
	
	public String getP2PMAC() {
		return P2PMAC;
	}
	public void setP2PMAC(String p2pMAC){
		P2PMAC = p2pMAC;
	}
	public String getMAC() {
		return MAC;
	}
	
	public boolean isOn(){
		return isOn;
	}
	
	public Long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
