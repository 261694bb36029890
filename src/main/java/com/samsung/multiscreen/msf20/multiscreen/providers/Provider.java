/*
 * Defines what each discovery provider supplies: search start and stop, building a Device, and
 * reading its P2P MAC and IP address.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;

/**
 * An abstract Discovery Provider class. Every specific discovery provider
 * must derive from this class.
 */
public abstract class Provider<T>{
	
	DiscoveryProviderListener discoveryProviderListener;

	public abstract void startSearch(DiscoveryProviderListener discoveryProviderListener);

	public abstract void stopSearch(DiscoveryProviderListener discoveryProviderListener);

	public abstract Device createDevice(T testDevice);

	public abstract  String getP2PMacFromDevice(T device);
	
	public abstract  String getIPAddressFromDevice(T device);

	public void updateDeviceInfo(Device foundDevice, Device device) {
		// getClass() gives the runtime subclass, so the info copied is the one stored under that
		// provider's class, and this provider is registered with it on foundDevice.
		foundDevice.addProvider(this, device.getDeviceInfo(getClass()));
	}

}
