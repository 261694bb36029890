/*
 * Represents one TV as seen through one or more discovery providers, keeping one DeviceInfo per
 * Provider instance in capabilityMap. Adding or replacing an entry recomputes the power state in
 * updateState: a RemoteProvider entry means ON, and a BTProvider entry reads on or standby from
 * its BTService. Model name and year are reported only when a DMRProvider entry exists, with fixed
 * fallbacks otherwise. The gamepad and voice flags are stored booleans that the check methods
 * recompute from those answers, so they keep their old values until a check method runs again.
 */
package com.samsung.multiscreen.msf20.multiscreen.devices;

import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class Device
{
    public static final String TAG = Device.class.getSimpleName();

    private String modelName;
    private String modelYear;
    private String name;
    /**
     * Keyed by Provider instance, so each provider contributes at most one DeviceInfo. Marked
     * transient, so it is left out of serialization.
     */
    private transient Map<Provider, DeviceInfo> capabilityMap = new HashMap<Provider, DeviceInfo>();
    /**
     * Stays OFF until updateState sees a RemoteProvider or BTProvider entry, or until setState is
     * called.
     */
    private DeviceState state = DeviceState.OFF;
    private boolean isTVGamePadCompatible;
    private boolean isVoiceSupported;

    /**
     * The display name comes from the first provider's info. updateState runs last, so the initial
     * state already reflects this provider.
     */
    public Device(Provider provider, DeviceInfo deviceInfo)
    {
        this.name = deviceInfo.getName();
        Log.d(TAG, "provider " + provider.getClass().getSimpleName());
        Log.d(TAG, "deviceInfo " + deviceInfo.getName());
        capabilityMap.put(provider, deviceInfo);
        updateState();
    }

    public void setIsTvGamePadCompatible(boolean n)
    {
        this.isTVGamePadCompatible = n;
    }

    public boolean getIsTvGamePadCompatible()
    {
        return isTVGamePadCompatible;
    }

    /**
     * Compatible only when the model year is "2016" or "2017" and the model name has neither
     * prefix. Without a DMRProvider entry the year is "0", so the result is false. For example,
     * year "2018" gives false, while year "2016" with a name starting "HG" also gives false.
     */
    public void checkIsTVGamePadCompatible()
    {
        if (((getModelYear().equals("2017") != true) && (getModelYear().equals("2016") != true)) ||
                (getModelName().startsWith("HG")) ||
                (getModelName().startsWith("HN")))
        {
            setIsTvGamePadCompatible(false);
        }
        else
        {
            setIsTvGamePadCompatible(true);
        }
    }

    public void setModelName(String modelName)
    {
        Log.d(TAG, "Fground2Bground setModelName " + modelName);
        this.modelName = modelName;
    }

    /**
     * Only a DMRProvider entry yields the stored name, which may be null if setModelName was never
     * called. A BT-only device gets the fixed marker "BT_DISCOVERED", and anything else gets an
     * empty string, so callers can call startsWith safely in those two cases.
     */
    public String getModelName()
    {
        if (hasProvider(DMRProvider.class))
        {
            Log.d(TAG, "Fground2Bground getModelName " + modelName);
            return modelName;
        }
        else if (hasProvider(BTProvider.class))
        {
            String newModelName = "BT_DISCOVERED";
            Log.d(TAG, "Fground2Bground getModelName BT_DISCOVERED");
            return newModelName;
        }
        else
        {
            Log.d(TAG, "Fground2Bground getModelName ");
            return "";
        }
    }

    public void setModelYear(String modelYear)
    {
        this.modelYear = modelYear;
    }

    /**
     * Returns "0" rather than the stored year when no DMRProvider entry exists, so year
     * comparisons fail instead of matching a stale value.
     */
    public String getModelYear()
    {
        if (hasProvider(DMRProvider.class))
        {
            return modelYear;
        }
        else
        {
            return "0";
        }
    }

    public boolean getIsVoiceSupported()
    {
        return isVoiceSupported;
    }

    public void setIsVoiceSupported(boolean voice)
    {
        isVoiceSupported = voice;
    }

    /**
     * Voice needs a RemoteProvider that reports voice support and a model name without either
     * prefix. Without a DMR entry, the name is "BT_DISCOVERED" or empty, so only the remote's flag
     * decides.
     */
    public void checkIfVoiceIsSupported()
    {
        RemoteProvider provider = getProvider(RemoteProvider.class);
        boolean remoteSupportsVoice = provider != null && provider.isVoiceSupported();
        boolean voiceEnabled = false;

        if ((remoteSupportsVoice) && (getModelName().startsWith("HG") != true) && (getModelName().startsWith("HN") != true))
        {
            voiceEnabled = true;
        }
        setIsVoiceSupported(voiceEnabled);
    }

    /**
     * Matches the exact class or any subclass, so asking for Provider.class is true for any entry.
     */
    public boolean hasProvider(Class<?> providerClass)
    {
        for (Provider provider : capabilityMap.keySet())
        {
            if (provider.getClass() == providerClass || providerClass.isAssignableFrom(provider.getClass()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first key whose class is providerClass or a subclass of it, cast to T. HashMap
     * order is unspecified, so a broad class may pick any matching provider. Returns null when
     * nothing matches.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProvider(Class<T> providerClass)
    {
        for (Provider provider : capabilityMap.keySet())
        {
            if (provider.getClass() == providerClass || providerClass.isAssignableFrom(provider.getClass()))
            {
                return (T) provider;
            }
        }

        return null;
    }

    /**
     * Returns how many providers remain, so a result of 0 means no discovery channel still sees
     * this device.
     */
    public int removeProvider(Provider provider)
    {
        Log.d(TAG, "Device removeProvider provider " + provider.getClass());
        capabilityMap.remove(provider);
        return capabilityMap.size();
    }

    /**
     * Replaces any info already stored for the same provider key. It also overwrites the name with
     * this provider's name before recomputing state.
     */
    public void addProvider(Provider provider, DeviceInfo deviceInfo)
    {
        capabilityMap.put(provider, deviceInfo);
        this.name = deviceInfo.getName();
        updateState();
    }

    /**
     * Unlike hasProvider, this matches the exact runtime class only, so a subclass instance is not
     * found here.
     */
    public DeviceInfo getDeviceInfo(Class<?> providerClass)
    {
        for (Provider provider : capabilityMap.keySet())
        {
            if (provider.getClass() == providerClass)
            {
                return capabilityMap.get(provider);
            }
        }

        return null;
    }

    /**
     * Same as addProvider but leaves the name unchanged.
     */
    public void setDeviceInfo(Provider provider, DeviceInfo deviceInfo)
    {
        capabilityMap.put(provider, deviceInfo);
        updateState();
    }

    /**
     * Returns the live map, so callers' changes bypass updateState.
     */
    public Map<Provider, DeviceInfo> getCapabilities()
    {
        return capabilityMap;
    }

    public enum DeviceState
    {
        ON, OFF, OOBE, STANDBY, POWERING_DOWN;
    }

    /**
     * If neither a Remote nor a BT provider is present, the previous state is kept. RemoteProvider
     * is checked first and wins over BT data.
     */
    private void updateState()
    {
        // POWERING_DOWN is sticky here. Only setState can move the device out of it.
        if (state == DeviceState.POWERING_DOWN)
            return;

        if (hasProvider(RemoteProvider.class))
        {
            state = DeviceState.ON;
            Log.i(TAG, "WoWConnect state set to ON name " + getName());
        }
        else if (hasProvider(BTProvider.class))
        {
            BTService service;
            BTProvider btProvider;

            service = (BTService) getDeviceInfo(BTProvider.class).getDeviceService();
            btProvider = BTProvider.getInstance();
            Log.i(TAG, "updateState service.getP2PMAC() " + service.getP2PMAC());
            Log.i(TAG, "updateState btProvider.mWoWSentToP2PMAC " + btProvider.mWoWSentToP2PMAC);
            Log.i(TAG, "updateState btProvider.mCanUpdateTVState " + btProvider.mCanUpdateTVState);

            // While a wake-up is pending for this TV, BLE state updates are only applied when allowed
            if (btProvider.mWoWSentToP2PMAC.equalsIgnoreCase(service.getP2PMAC()))
            {
                if (btProvider.mCanUpdateTVState)
                {
                    state = service.isOn() ? DeviceState.ON : DeviceState.STANDBY;
                }
                else
                {
                    Log.i(TAG, "updateState update device state from BLE stopped");
                }
            }
            else
            {
                // For any other TV, the BLE-reported power flag is applied directly.
                state = service.isOn() ? DeviceState.ON : DeviceState.STANDBY;
            }
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setState(DeviceState state)
    {
        this.state = state;
    }

    public DeviceState getState()
    {
        return state;
    }
}
