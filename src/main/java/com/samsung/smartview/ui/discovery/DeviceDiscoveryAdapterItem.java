/*
 * Wraps a discovered TVINFO for the list adapter. Its name is the row label, equality and hash
 * follow the wrapped device, and items are ordered by name.
 */
package com.samsung.smartview.ui.discovery;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * Identifies device in list of discovered.
 */
public class DeviceDiscoveryAdapterItem implements Comparable<DeviceDiscoveryAdapterItem> {

	private static final boolean DEBUG = false;

	public final TVINFO device;

	public DeviceDiscoveryAdapterItem(TVINFO device) {
		this.device = device;
	}

	@Override
	public String toString() {
		return device.m_szName;
	}

	@Override
	public boolean equals(Object obj) {

		boolean eq = false;
		if (this == obj) {
			eq = true;
		} else if (!( obj instanceof DeviceDiscoveryAdapterItem )) {
			eq = false;
		} else {
			DeviceDiscoveryAdapterItem item = (DeviceDiscoveryAdapterItem) obj;
			eq = device.equals(item.device);
		}

		return eq;
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public int compareTo(DeviceDiscoveryAdapterItem another) {
		
		// Case is ignored, so "bedroom" sorts before "Kitchen", even though 'K' precedes 'b' in
		// plain String order.
		return device.m_szName.compareToIgnoreCase(another.device.m_szName);
	}
}
