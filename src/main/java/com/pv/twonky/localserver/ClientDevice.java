package com.pv.twonky.localserver;

/**
 * Client devices the {@link LocalServer} knows: those it has discovered on the network and those it
 * has a profile for.
 */
public interface ClientDevice
{
    public interface DiscoveredDevice
    {
        public String getDeviceKey();

        public String getDeviceType();

        public String getFriendlyName();

        public String getIcon();

        public String getIconMimeType();

        public String getDeviceId();

        public String getIpAddress();

        public String getMacAddress();

        public String getViewName();

        public boolean hasDefaultView();

        public boolean isAggregationServer();

        public boolean isEnabled();

        public String getDeviceCategory();
    }

    public interface SupportedDevice
    {
        public String getDeviceId();

        public String getName();
    }
}
