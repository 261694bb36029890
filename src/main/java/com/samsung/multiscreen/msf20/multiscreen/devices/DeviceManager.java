/*
 * Keeps the single process-wide list of discovered TVs together with the connected and selected
 * device. Discovery results enter through addDevice, which calls mergeDevice to fold a new Device
 * into an existing entry when a device id matches, and appends it only when nothing matched.
 * Lookups scan foundDeviceList in list order, by provider id, by service IP address, or by the IP
 * stored in shared preferences for the last connection. Details of the connected TV come from a
 * disk-cached description keyed by its DMR service's P2P MAC. Only getInstance is synchronized;
 * the other members read and change state without locking.
 */
package com.samsung.multiscreen.msf20.multiscreen.devices;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionDevice;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;
import com.samsung.multiscreen.msf20.utils.Log;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager
{
    public static final String TAG = DeviceManager.class.getSimpleName();

    private Device connectedDevice;
    private Device selectedDevice;
    private List<Device> foundDeviceList = new ArrayList<Device>();
    /**
     * Entries are removed in removeDevice when their value equals the lost device.
     */
    private Map<String, Device> mHashMap = new HashMap<String, Device>();
    private static DeviceManager INSTANCE;

    private DeviceManager()
    {
    }

    /**
     * The instance is created lazily on first call. The synchronized modifier stops two threads
     * from each creating one.
     */
    public static synchronized DeviceManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new DeviceManager();
        }

        return INSTANCE;
    }

    /**
     * Removes null entries in place. The index is stepped back after each removal because the
     * following element shifts into slot i and would otherwise be skipped. Earlier nulls are
     * already gone, so remove(null) takes the one at i.
     */
    public void validateFoundDevices()
    {
        for (int i = 0; i < foundDeviceList.size(); i++)
        {
            if (foundDeviceList.get(i) == null)
            {
                foundDeviceList.remove((foundDeviceList.get(i)));
                i--;
            }
        }
    }

    /**
     * The merge runs first, and the device is appended only when no existing entry absorbed it. A
     * DMR discovery is logged either way, since a merged DMR entry still makes the TV connectable.
     */
    public void addDevice(Provider provider, Device device)
    {
        boolean isUniqueDevice = mergeDevice(provider, device);
        if (provider instanceof DMRProvider)
        {
            Log.d(TAG, "WoWConnect: Device Found. We can now connect to the TV: " + device.getName());
        }

        if (isUniqueDevice && device != null)
        {
            Log.d(TAG, "addDevice add in foundDeviceList isUniqueDevice " + isUniqueDevice);
            foundDeviceList.add(device);
        }
    }

    // returns false if the device was merged into an already found device,
    // else returns true
    public boolean mergeDevice(Provider provider, Device device)
    {
        // The info is looked up by the provider's exact class, so the new device must carry an
        // entry under that same class.
        DeviceInfo deviceInfo = device.getDeviceInfo(provider.getClass());

        String newDeviceId = deviceInfo.getDeviceId();

        for (Device foundDevice : foundDeviceList)
        {
            Log.d(TAG, "mergeDevice updateDeviceInfo provider " + provider.getClass());
            if (foundDevice.hasProvider(provider.getClass()))
            {
                if (newDeviceId.equalsIgnoreCase(foundDevice.getDeviceInfo(provider.getClass()).getDeviceId()))
                {
                    Log.d(TAG, "mergeDevice newDeviceId matched with foundDevice deviceID, return false");
                    provider.updateDeviceInfo(foundDevice, device);
                    return false;
                }
            }
            // Ids from different providers are compared directly, so a BT and a DMR record only
            // merge when both use the same id string.
            if (foundDevice.hasProvider(BTProvider.class) && !(provider instanceof BTProvider))
            {
                if (newDeviceId.equalsIgnoreCase(foundDevice.getDeviceInfo(BTProvider.class).getDeviceId()))
                {
                    foundDevice.addProvider(provider, device.getDeviceInfo(provider.getClass()));
                    return false;
                }
            }
            if (foundDevice.hasProvider(DMRProvider.class) && !(provider instanceof DMRProvider))
            {
                if (newDeviceId.equalsIgnoreCase(foundDevice.getDeviceInfo(DMRProvider.class).getDeviceId()))
                {
                    foundDevice.addProvider(provider, device.getDeviceInfo(provider.getClass()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the IP saved in shared preferences and returns null when none is saved or no found
     * device currently has that address.
     */
    public Device lastConnectedDevice()
    {
        Log.i(TAG, "lastConnectedDevice ENTRY");
        Device lastDevice = null;
        String lastConnectedIPAddress = SmartViewApplication.getInstance().getSharedPreferences().getDeviceIp();
        Log.d(TAG, "lastConnectedDevice lastConnectedIPAddress " + lastConnectedIPAddress);
        if (lastConnectedIPAddress != null)
        {
            lastDevice = getDeviceByIpAddress(lastConnectedIPAddress);
        }
        Log.i(TAG, "lastConnectedDevice EXIT device " + (lastDevice != null ? lastDevice.getName() : ""));
        return lastDevice;
    }

    public List<Device> getFoundDevices()
    {
        return foundDeviceList;
    }

    /**
     * The loop breaks right after removing, because continuing to iterate an entry set it has just
     * changed would throw ConcurrentModificationException. Removing a device that is not in the
     * list leaves the list unchanged.
     */
    public void removeDevice(Device lostDevice)
    {
        Log.d(TAG, "Remove device: Device Name : " + lostDevice.getName());

        for (Map.Entry<String, Device> entry : mHashMap.entrySet())
        {
            if (entry.getValue().equals(lostDevice))
            {
                Log.d(TAG, "Removed device: Device Name : " + lostDevice.getName());
                mHashMap.remove(entry.getKey());
                break;
            }
        }
        if (foundDeviceList.contains(lostDevice))
        {
            Log.d(TAG, "removeDevice foundDeviceList contains lostDevice");
        }
        foundDeviceList.remove(lostDevice);
    }

    /**
     * Only devices holding info under the provider's exact class are compared. Ids match ignoring
     * case, and the first match in list order is returned, or null if none matches.
     */
    public Device getDeviceByID(Provider provider, String deviceID)
    {
        Device searchedDevice = null;
        for (Device tempDevice : foundDeviceList)
        {
            DeviceInfo deviceInfo = tempDevice.getDeviceInfo(provider.getClass());
            if (deviceInfo != null)
            {
                if (deviceInfo.getDeviceId().equalsIgnoreCase(deviceID))
                {
                    searchedDevice = tempDevice;
                    break;
                }
            }
        }
        return searchedDevice;
    }

    /**
     * Checks every provider's service on every device. Entries with no service or an empty IP are
     * skipped, and the first address match ignoring case wins.
     */
    public Device getDeviceByIpAddress(String ipAddress)
    {
        for (Device device : foundDeviceList)
        {
            for (DeviceInfo deviceInfo : device.getCapabilities().values())
            {
                DeviceService tempService = deviceInfo.getDeviceService();

                if ((tempService != null) && !tempService.getIPAddress().isEmpty())
                {
                    if (tempService.getIPAddress().equalsIgnoreCase(ipAddress))
                    {
                        Log.d(TAG, "getDeviceByIpAddress device found");
                        return device;
                    }
                }
            }
        }
        Log.d(TAG, "getDeviceByIpAddress not device found");
        return null;
    }

    /**
     * A connected device counts as connected here only if it also has a DMRProvider entry.
     */
    public boolean isConnected()
    {
        return connectedDevice != null && connectedDevice.hasProvider(DMRProvider.class);
    }

    public Device getConnectedDevice()
    {
        return connectedDevice;
    }

    public void setConnectedDevice(Device connectedDevice)
    {
        this.connectedDevice = connectedDevice;
    }

    public Device getSelectedDevice()
    {
        return selectedDevice;
    }

    public void setSelectedDevice(Device selectedDevice)
    {
        this.selectedDevice = selectedDevice;
    }



    /**
     * A single found device is returned whatever its address. With zero or several devices, the
     * choice falls back to the last-connected IP, which may give null.
     */
    public Device getPreferredDevice()
    {
        Log.d(TAG, "getPreferredDevice ENTRY foundDeviceList.size() " + foundDeviceList.size());
        if (foundDeviceList.size() == 1)
        {
            return foundDeviceList.get(0);
        }
        else
        {
            return lastConnectedDevice();
        }
    }

    /**
     * Picks the BT device with the highest RSSI, and ties keep the earlier one. For example, -70
     * then -50 gives the second device. Any device without a BTProvider makes the whole search
     * return null, and so does an empty list.
     */
    private Device findNearestTV()
    {
        Long maxRSSI = Long.MIN_VALUE;
        Device nearest = null;

        for (Device device : foundDeviceList)
        {
            if (device.hasProvider(BTProvider.class))
            {
                DeviceInfo info = device.getDeviceInfo(BTProvider.class);
                BTService service;

                service = (BTService) info.getDeviceService();

                // Starting from Long.MIN_VALUE means the first BT device always becomes the
                // initial choice.
                if (service.getRSSI() > maxRSSI)
                {
                    nearest = device;
                    maxRSSI = service.getRSSI();
                }
            }
            else
            {
                Log.d(TAG, "Can't get nearest, found non-BT device: " + device);
                return null;
            }
        }

        return nearest;
    }

    public void clearDeviceList()
    {
        foundDeviceList.clear();
    }

    /**
     * Each step can fail: no connected device, no DMR entry, no TVINFO service, no cached
     * response, or no device inside it. Any failure is logged and gives null. Only the disk cache
     * is consulted; no fetch happens here.
     */
    private DeviceDescriptionDevice getDeviceDescriptionDevice()
    {
        Device device = getConnectedDevice();
        if (device == null)
        {
            Log.e(TAG, "getDeviceDescriptionDevice : device null");
            return null;
        }
        if (!device.hasProvider(DMRProvider.class))
        {
            Log.e(TAG, "getDeviceDescriptionDevice : device doesn't have DMRProvider");
            return null;
        }
        // The DMR service's underlying object is cast to TVINFO, whose P2P MAC is the cache key
        // below.
        TVINFO tvinfo =
                (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        if (tvinfo == null)
        {
            Log.e(TAG, "getDeviceDescriptionDevice : tvinfo null");
            return null;
        }
        DiskCacheManager cacheManager = DiskCacheManager.getInstance();
        DeviceDescriptionResponse response = cacheManager.getDeviceDescriptionResult(tvinfo.m_P2PMAC);
        if (response == null)
        {
            Log.e(TAG, "getDeviceDescriptionDevice : DeviceDescriptionResponse null");
            return null;
        }
        DeviceDescriptionDevice deviceDescriptionDevice = response.getDevice();
        if (deviceDescriptionDevice == null)
        {
            Log.e(TAG, "getDeviceDescriptionDevice : DeviceDescriptionDevice null");
            return null;
        }
        return deviceDescriptionDevice;
    }

    /**
     * Returns null whenever the cached description is unavailable, so callers must handle a
     * missing value.
     */
    public String getConnectedTvCountryCode()
    {
        DeviceDescriptionDevice deviceDescriptionDevice = getDeviceDescriptionDevice();
        if (deviceDescriptionDevice == null)
        {
            Log.e(TAG, "getConnectedTvCountryCode : DeviceDescriptionDevice null");
            return null;
        }
        return deviceDescriptionDevice.getCountryCode();
    }

    /**
     * Follows the same lookup as the country code, returning the description's model field or
     * null.
     */
    public String getConnectedTvModel()
    {
        DeviceDescriptionDevice deviceDescriptionDevice = getDeviceDescriptionDevice();
        if (deviceDescriptionDevice == null)
        {
            Log.e(TAG, "getConnectedTvModel : DeviceDescriptionDevice null");
            return null;
        }
        return deviceDescriptionDevice.getModel();
    }

    /**
     * Returns the description's model name instead of its model field, with the same null rule.
     */
    public String getConnectedTVModelName()
    {
        DeviceDescriptionDevice deviceDescriptionDevice = getDeviceDescriptionDevice();
        if (deviceDescriptionDevice == null)
        {
            Log.e(TAG, "getConnectedTvModel : DeviceDescriptionDevice null");
            return null;
        }
        return deviceDescriptionDevice.getModelName();
    }

}
