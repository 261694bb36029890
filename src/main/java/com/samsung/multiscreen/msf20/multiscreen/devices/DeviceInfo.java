package com.samsung.multiscreen.msf20.multiscreen.devices;

import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;

/**
 * What one provider knows of a device: its service and its id (the TV's P2P MAC).
 */
public class DeviceInfo
{
    private DeviceService deviceService;
    private String deviceId;

    public DeviceInfo(DeviceService deviceService, String deviceId)
    {
        this.deviceService = deviceService;
        this.deviceId = deviceId;
    }

    public DeviceService getDeviceService()
    {
        return deviceService;
    }

    public void setDeviceService(DeviceService deviceService)
    {
        this.deviceService = deviceService;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getName()
    {
        return deviceService == null ? null : deviceService.getName();
    }
}
