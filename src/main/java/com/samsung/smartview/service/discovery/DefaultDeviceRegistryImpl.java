/*
 * Keeps the set of discovered TVs, each wrapped in a registry item keyed by its MAC string, and
 * tells registered listeners when a TV is added, changed or removed. All public methods except
 * addDevice and update take the shared mutex before touching either set. addDevice and update take
 * no lock themselves; when reached through addDevices, they run under it. Each notification copies
 * the listener set into an array first and then calls listeners while the lock is still held.
 * Lookups scan the set one item at a time by MAC.
 */
package com.samsung.smartview.service.discovery;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Thread safe implementation of {@link DeviceRegistry}. Devices are keyed by their MAC address.<br>
 */
public class DefaultDeviceRegistryImpl implements DeviceRegistry {

	private final Logger logger = Logger.getLogger(DefaultDeviceRegistryImpl.class.getName());

	/**
	 * Holds one entry per MAC for additions that go through addDevice, because addDevice checks
	 * for an existing MAC before it adds.
	 */
	protected final Set<DefaultDeviceRegistryItem<String, TVINFO>> deviceItems;

	/**
	 * Guards both sets. Java monitors are reentrant, so removeAllDevices can call removeDevice
	 * while it already holds this lock.
	 */
	private final Object mutex;

	protected final Set<DeviceRegistryListener> registryListeners;

	public DefaultDeviceRegistryImpl() {
		logger.entering(getClass().getSimpleName(), "DefaultDeviceRegistryImpl");
		mutex = new Object();

		deviceItems = new HashSet<DefaultDeviceRegistryItem<String, TVINFO>>();

		registryListeners = new HashSet<DeviceRegistryListener>();
	}

	@Override
	public void shutdown() {
		logger.entering(getClass().getSimpleName(), "shutdown");

		synchronized (mutex) {
			registryListeners.clear();
			deviceItems.clear();
		}
	}

	@Override
	public void addListener(DeviceRegistryListener listener) {
		synchronized (mutex) {
			registryListeners.add(listener);
		}
	}

	@Override
	public void removeListener(DeviceRegistryListener listener) {
		synchronized (mutex) {
			registryListeners.remove(listener);
		}
	}

	@Override
	public void addDevices(TVINFO[] devices) {
		synchronized (mutex) {
			for (TVINFO device : devices) {
				// Only device types 0, 6 and 7 are registered; any other type is logged and
				// skipped. For example, an array with types 0 and 3 registers only the first
				// device.
				if(device.m_nDeviceType == 0 || device.m_nDeviceType == 6 || device.m_nDeviceType == 7) {
					addDevice(device);
				} else {
					logger.info("Ignore devices other than TV");
				}
			}
		}
	}
	@Override
	public void addDevice(TVINFO device) {
		// A device without a MAC has no key, so it is dropped before the lookup.
		if (device.m_szMAC == null) {
			logger.warning("Ignoring addition, device id is null");
			return;
		}

		// update returns true whenever this MAC is already registered, whether it replaced the
		// entry or found it identical. Only unknown MACs fall through and get added.
		if (update(device)) {
			// Wasn't added, do nothing
			logger.config("Ignoring addition, device already registered: " + device.m_szMAC);
			return;
		}

		DefaultDeviceRegistryItem<String, TVINFO> item = new DefaultDeviceRegistryItem<String, TVINFO>(device.m_szMAC, device);

		logger.config("Adding device to registry: " + device);

		deviceItems.add(item);

		// Copying to an array lets a listener callback add or remove listeners without breaking
		// this loop.
		DeviceRegistryListener[] deviceRegistryListeners = new DeviceRegistryListener[registryListeners.size()];
		registryListeners.toArray(deviceRegistryListeners);
		logger.config("Remote device added, calling listeners.");

		for (DeviceRegistryListener deviceRegistryListener : deviceRegistryListeners) {
			deviceRegistryListener.deviceAdded(this, device);
		}
	}

	@Override
	public boolean update(TVINFO device) {
		boolean updated = false;
		TVINFO registeredDevice = getDeviceHelper(device.m_szMAC);
		// Try to get the device instance from the registry
		if (registeredDevice != null) {
			// Compares the devices with TVINFO.totallyEqual. Only a difference causes a
			// replacement and deviceUpdated calls; an identical device still returns true.
			if (!isEqualsDevices(device,registeredDevice)) {
				// Removes the entry built from the registered instance before adding the new one,
				// so the entry for this MAC ends up holding the new instance.
				DefaultDeviceRegistryItem<String, TVINFO> item = new DefaultDeviceRegistryItem<String, TVINFO>(
						registeredDevice.m_szMAC, registeredDevice);
				// Update device
				deviceItems.remove(item); // First
				deviceItems.add(new DefaultDeviceRegistryItem<String, TVINFO>(device.m_szMAC, device)); // Now

				// Notify observers of update
				DeviceRegistryListener[] deviceRegistryListeners = new DeviceRegistryListener[registryListeners.size()];
				registryListeners.toArray(deviceRegistryListeners);
				logger.config("Remote device updated, calling listeners: " + String.valueOf(item.getItem()));
				for (DeviceRegistryListener deviceRegistryListener : deviceRegistryListeners) {
					// Listeners receive the new device, not the previously registered instance.
					deviceRegistryListener.deviceUpdated(this, device);
				}
				updated = true;
			} else {
				// Don't update, ignore
				updated = true;
			}
		}
		return updated;
	}

	@Override
	public boolean removeDevice(TVINFO device) {
		synchronized (mutex) {
			boolean removed = false;
			if (device != null) {
				TVINFO registeredDevice = getDeviceHelper(device.m_szMAC);
				// Try to get the device instance from the registry
				if (registeredDevice != null) {
					logger.config("Removing device from registry: " + device);
					// Removes the entry by an item built from the MAC alone. Listeners then get
					// the caller's device argument, not the registered instance.
					deviceItems.remove(new DefaultDeviceRegistryItem<String, TVINFO>(registeredDevice.m_szMAC));
					removed = true;
					DeviceRegistryListener[] deviceRegistryListeners = new DeviceRegistryListener[registryListeners
							.size()];
					registryListeners.toArray(deviceRegistryListeners);
					logger.config("Remote device removed, calling listeners.");
					for (DeviceRegistryListener deviceRegistryListener : deviceRegistryListeners) {
						deviceRegistryListener.deviceRemoved(this, device);
					}
				} else {
					logger.warning("Device not found in registry: " + device);
				}
			}
			return removed;
		}
	}

	@Override
	public void removeAllDevices() {
		logger.entering(getClass()
				.getSimpleName(), "removeAllDevices");
		// Takes a snapshot copy first. removeDevice deletes from deviceItems, and iterating that
		// HashSet directly while removing would throw ConcurrentModificationException.
		Collection<TVINFO> devices = getDevices();
		synchronized (mutex) {
			for (TVINFO deviceRegistryItem : devices) {
				removeDevice(deviceRegistryItem);
			}
		}
		logger.exiting(getClass()
				.getSimpleName(), "removeAllDevices");
	}

	@Override
	public TVINFO getDevice(String udn) {
		synchronized (mutex) {
			return getDeviceHelper(udn);
		}

	}

	@Override
	public Collection<TVINFO> getDevices() {
		// Returns a new HashSet, so callers can change the collection without changing the
		// registry. The TVINFO objects inside are the same ones the registry holds.
		Collection<TVINFO> devices = new HashSet<TVINFO>();
		synchronized (mutex) {
			for (DefaultDeviceRegistryItem<String, TVINFO> item : deviceItems) {
				devices.add(item.getItem());
			}
		}

		return devices;
	}

	protected TVINFO getDeviceHelper(String udn) {
		TVINFO result = null;
		// Returns the first item whose MAC equals udn exactly, which is case-sensitive, or null
		// when none matches.
		for (DefaultDeviceRegistryItem<String, TVINFO> registryItem : deviceItems) {
			TVINFO device = registryItem.getItem();
			if (device.m_szMAC.equals(udn)) {
				result = device;
				break;
			}
		}

		return result;
	}

	protected boolean isEqualsDevices(TVINFO device1, TVINFO device2) {
		return device1.totallyEqual(device2);
	}
}
