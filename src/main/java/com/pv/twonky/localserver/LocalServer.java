package com.pv.twonky.localserver;

import com.pv.util.DynamicProxy;

import java.util.Collection;
import java.util.Map;

/**
 * Each constant's toString gives its lowercase word, "video", "music" or "picture", not the
 * constant name.
 */
@DynamicProxy.ReportingInterface
public interface LocalServer
{
    public enum ServerManagedDirectory {
        VIDEO_DIR("video"),
        MUSIC_DIR("music"),
        PICTURE_DIR("picture");
        String mValue;
        private ServerManagedDirectory(String value) {
            mValue = value;
        }
        
        @Override
        public String toString() {
            return mValue;
        }
    }

    public boolean isStreamActive();

    public boolean setShareSettings(ShareSettings option);

    public ShareSettings getCurrentShareSettings();

    public ShareSettings getDefaultShareSettings();

    public void addLocalServerListener(LocalServerListener listener);

    public void removeLocalServerListener(LocalServerListener listener);

    public Collection<ClientDevice.DiscoveredDevice> getDiscoveredDevices();

    public Collection<ClientDevice.SupportedDevice> getSupportedDevices();

    public boolean blockDeviceAccess(ClientDevice.DiscoveredDevice device, boolean block);

    public String getVersion();

    /**
     * Gets the current name of the server.
     * 
     * @return The current name of the server.
     */
    public String getName();

    /**
     * Attempts to set the servers name to the specified value.<br>
     * To check if this change was successful call {@code getName}.  
     * 
     * @param name The name to set for the server.
     * @return true if successful or false if it fails to be set.
     */
    public boolean setName(String name);

    /**
     * Options are identified by LocalServerOption constants, whose toString is the option key
     * string.
     */
    public String getOption(LocalServerOption option);

    /**
     * Performs a UPnP rescan of all content.
     */
    public boolean rescan();

    public boolean isRunning();

    public boolean isScanning();

    public String getLocalFileUrl(String resourcePath);
    
    public String getLocalFileBookmark(String resourcePath);

    /**
     * Deletes the specified file from the filesystem.
     */
    public boolean deleteLocalFile(String resourcePath);

    public boolean setOption(LocalServerOption option, final String newValue);
    
    /**
     * The map is keyed by LocalServerOption rather than by key string.
     */
    public Map<LocalServerOption, String> getAllOptions();
    
    public void destroy();
    
    public int getVideoShareCount();
    public int getPictureShareCount();
    public int getMusicShareCount();

    public void clearDiscoveredDevices();

    /**
     * The result is a String, not a success flag like the other setters.
     */
    public String setServerManagedDirectorySharing(ServerManagedDirectory dir, boolean enabled);

}
