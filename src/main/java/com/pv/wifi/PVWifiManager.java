package com.pv.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class manages WIFI connection and notifies observers if WIFI state changes
 */
public class PVWifiManager {

    /**
     * Callbacks run on the thread that delivers the Wi-Fi broadcasts. The SSID can be empty after
     * a disconnect and can be null when Wi-Fi turns on without connection info.
     */
    public interface Observer {
        /**
         * Network has changed to the given SSID. Network can be changed when WIFI
         * network is changed or WIFI is enabled / disabled.
         *
         * @param newSSID     Network SSID, empty string if not know
         * @param newBSSID    Network BSSID
         */
        void onNetworkChanged(String newSSID, String newBSSID);

        /**
         * Network connection status has changed
         *
         * @param isConnected   Whether network is connected or not
         */
        void onNetworkConnection(boolean isConnected);
    }

    /**
     * Marker stored as the BSSID when there is no network. It is compared with equals and is never
     * a real hardware address.
     */
    private static final String NO_NETWORK_BSSID = "--.--.--.--.--.--";
    private static final String TAG = "PVWifiManager";
    // Singleton instance
    private static PVWifiManager sInstance = null;
    // WIFI locks owned by this manager.
    // If null, then the locks have not been yet requested from android.
    private WifiManager.WifiLock mWifiLock = null;
    private WifiManager.MulticastLock mMulticastLock = null;
    // Reference to context
    private Context mContext = null;
    // After instance is initialized, by default assume WIFI state is unknown.
    private boolean mWifiStateInitialized = false;
    // Whether the device currently has network connectivity.
    private boolean mIsNetworkConnected = false;
    // Broadcast receiver registered to listen to WIFI state changes. Managed by this class.
    private BroadcastReceiver mWifiReceiver = null;
    // Android network information object that is updated when android informs network state change
    private NetworkInfo mNetworkInfo = null;
    // Android WIFI information object that is updated when android informs network state change
    private WifiInfo mWifiInfo = null;
    // WIFI network SSID that was received in last network notification
    private String mNetworkSSID = "";
    // WIFI network BSSID that was received in last network notification
    private String mNetworkBSSID = NO_NETWORK_BSSID;
    // Managed observers that are notified if WIFI state changes
    private final ObserverSet<Observer> mObservers = new ObserverSet<Observer>(Observer.class);


    /**
     * Private constructor for singleton.
     */
    private PVWifiManager() {
        Log.d(TAG, "Singleton constructed.");
    }

    /**
     * Obtains an instance of WifiManager singleton.
     *
     * @return WifiManager instance
     */
    public static PVWifiManager getInstance() {
        if (sInstance == null) {
            sInstance = new PVWifiManager();
        }
        return sInstance;
    }

    /**
     * Initializes the WIFI manager with the given Context. Managers own locks for
     * WIFI and multicast access. Also sets up a  {@link BroadcastReceiver} that
     * listens to WIFI state changes (state of network connection).
     * <p/>This also queries current network state.
     * <p/>Whenever you obtain a WifiManager instance, you must call init(). Call {@link #close() close}
     * when you are finished with the WifiManager to ensure that all releases the resources.
     * <p/>Note: requires the {@link android.Manifest.permission#ACCESS_WIFI_STATE}
     * permission in manifest.
     *
     * @param aContext android.content.Context
     */
    public void init(Context aContext) {
        // A second call while initialized is ignored, even with a different Context. After close()
        // the call runs again but keeps the existing lock objects.
        if (mContext == null) {
            Log.d(TAG, "Initializing.");
            mContext = aContext;
            // Setup broadcast receiver to listen to network state changes
            setupWiFiBroadcastReceiver();
            // Create locks
            createWifiLocks();
            // See if network is currently active
            ConnectivityManager cm =
                    (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network counts as not connected.
            mIsNetworkConnected = (activeNetwork != null) && activeNetwork.isConnected();
            /**
             *  If we are connected to a network on startup set current network SSID immediately
             *  This will prevent setting temporary empty value and invalidating existing
             *  connections
             */
            if (mIsNetworkConnected) {
                Log.i(TAG, "Initializing network information");
                WifiInfo wifiInfo = getWifiInfo();
                mNetworkInfo = activeNetwork;
                // Connection info is kept only while the active network is CONNECTED, in line with
                // the receiver's rule for mWifiInfo.
                mWifiInfo = (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) ? wifiInfo : null;

                if (mWifiInfo != null) {
                    mNetworkSSID = mWifiInfo.getSSID();
                    mNetworkBSSID = getNetworkBSSID();
                }

                Log.i(TAG, "Initial wifi state set. State=" + mNetworkInfo);
                // This is set only when a network is connected at start-up. Otherwise the first
                // Wi-Fi broadcast does the initialization, unless the receiver setup above already
                // found Wi-Fi disabled.
                mWifiStateInitialized = true;
            }
        }
    }

    /**
     * Closes the WifiManager and stops listening for network changes. Always call this to shutdown.
     */
    public void close() {
        if (mContext != null) {
            Log.d(TAG, "Closing.");

            // Stop receiving wifi broadcasts
            closeWiFiBroadcastReceiver();
            // Release wifi locks that this manager owns.
            while (isWifiLockHeld()) {
                releaseWifiLock();
            }
            while (isMulticastLockHeld()) {
                releaseMulticastLock();
            }
            // The context is cleared last because unregistering the receiver above still needs it.
            // After this point isWifiEnabled() and isWifiConnected() throw until init() is called
            // again.
            mContext = null;
        }
    }

    /**
     * Stops Receiving WIFI broadcasts.
     */
    private void closeWiFiBroadcastReceiver() {
        if (mWifiReceiver != null) {
            Log.d(TAG, "Closing wifi broadcast receiver.");
            // The receiver must be unregistered with the same context it was registered on, so
            // this runs before the context is cleared.
            getContext().unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
    }

    /**
     * Checks if WIFI lock is currently held by this Manager.
     *
     * @return True if lock is held or false if not held
     */
    public boolean isWifiLockHeld() {
        return mWifiLock != null && mWifiLock.isHeld();
    }

    /**
     * Releases WIFI lock if it is currently held.
     */
    public void releaseWifiLock() {
        if (isWifiLockHeld() == true) {
            Log.i(TAG, "Releasing wifi lock.");
            mWifiLock.release();
        }
    }

    /**
     * Checks if multicast lock if currently held by this Manager.
     *
     * @return True if lock is held or false if not held
     */
    public boolean isMulticastLockHeld() {
        return mMulticastLock != null && mMulticastLock.isHeld();
    }

    /**
     * Releases WIFI multicast lock if it is currently held.
     */
    public void releaseMulticastLock() {
        if (isMulticastLockHeld() == true) {
            Log.i(TAG, "Releasing multicast lock.");
            mMulticastLock.release();
        }
    }

    /**
     * The source of the notifications.
     *
     * @return The stored {@link android.content.Context Context}
     */
    private Context getContext() {
        return mContext;
    }

    /**
     * Check if the Wi-Fi connection is secure or not
     *
     * @return True if the Wi-Fi is currently connected and secure or false otherwise
     */
    public boolean isWifiSecure() {
        if (isWifiConnected() == true) {
            WifiManager WifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = WifiMgr.getScanResults();
            if (results != null) {
                if (results.isEmpty() == false) {
                    for (ScanResult result : results) {
                        String BSSID = result.BSSID;
                        // The network is found by the BSSID stored from the last notification. If
                        // no scan result matches, the method returns false.
                        if (BSSID.equals(mNetworkBSSID)) {
                            Log.d(TAG, "hotSpot = " + result.toString());
                            // This is a substring test on the capabilities text, so
                            // "[WPA2-PSK-CCMP][ESS]" counts as secure because it contains "WPA".
                            if (result.capabilities.contains("WEP") || result.capabilities.contains("WPA")) {
                                Log.d(TAG, "WIFI connection is secure");
                                return true;
                            } else {
                                Log.d(TAG, "WIFI connection is not secure !!!");
                            }
                        }
                    }
                } else {
                    // API 23 workaround: no scan results, check the current configured network instead
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Only used on API 23 and later when the scan list is empty. The current
                        // saved configuration is checked instead.
                        List<WifiConfiguration> configuredNetworks = WifiMgr.getConfiguredNetworks();
                        if (configuredNetworks == null) {
                            return false;
                        }
                        for (WifiConfiguration hotSpot : configuredNetworks) {
                            if (hotSpot.status == WifiConfiguration.Status.CURRENT) {
                                Class<?> WifiConfig = hotSpot.getClass();
                                Method getConfigKey;
                                String networkId = "";
                                try {
                                    // configKey is looked up by reflection. If it is missing or
                                    // the call fails, networkId stays empty and the network counts
                                    // as not secure.
                                    getConfigKey = WifiConfig.getMethod("configKey");
                                } catch (NoSuchMethodException ex) {
                                    getConfigKey = null;
                                    Log.e(TAG, "no such method");
                                }
                                if (getConfigKey != null) {
                                    try {
                                        networkId = (String) getConfigKey.invoke(hotSpot);
                                    } catch (IllegalAccessException e) {
                                        Log.e(TAG, "illegal access");
                                    } catch (InvocationTargetException e) {
                                        Log.e(TAG, "invocation target");
                                    }
                                }
                                if (networkId.contains("WEP") || networkId.contains("WPA")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks whether device is currently connected to WIFI network and WIFI is ON.
     *
     * @return true if connected to a network or false if network connection ended
     */
    public boolean isWifiConnected() {
        // Connected means Wi-Fi is enabled and the stored BSSID is neither null nor the no-network
        // marker. This throws if init() has not been called.
        return (mNetworkBSSID != null) && (isWifiEnabled() && !mNetworkBSSID.equals(NO_NETWORK_BSSID));
    }

    /**
     * Checks if device WIFI state is on
     *
     * @return true WIFI is enabled or false if WIFI is disabled
     * @throws {@link IllegalStateException}
     */
    public boolean isWifiEnabled() {
        if (getContext() == null) {
            throw new IllegalStateException("PVWifiManager not initialized.");
        }
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Returns WIFI network SSID
     * @return SSID received in the last network notification
     */
    public String getNetworkSSID() {
        return (mNetworkSSID);
    }

    /**
     * Returns WIFI network BSSID
     * @return Current network BSSID or null if not currently connected to any network
     */
    public String getNetworkBSSID() {
        // Make sure WIFI is enabled.
        WifiManager lWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean lWifiOn = lWifiManager.isWifiEnabled();
        String lBssid = null;
        if (lWifiOn) {
            WifiInfo lInfo = lWifiManager.getConnectionInfo();
            if (lInfo != null) {
                lBssid = lInfo.getBSSID();
                // Android does some funny things to actual SSID string (surrounds it with quotes and maybe
                // likes to mess with unicode characters). It seems, that best way is to compare network
                // configurations to get back current SSID. Android exposes only best one with
                // WifiManager.getConnectionInfo().
                String lSsid = lInfo.getSSID();
                if (lSsid != null) {
                    // When the connection info has no usable BSSID, the SSID is matched against
                    // saved configurations with all quotes removed; for example "\"Home\"" becomes
                    // "Home". The first match wins.
                    if (lBssid == null || lBssid.matches("00:00:00:00:00:00")) { // Evil hack
                        List<WifiConfiguration> lConfigurations = lWifiManager.getConfiguredNetworks();
                        if (lConfigurations != null) {
                            for (WifiConfiguration lConfig : lConfigurations) {
                                if (TextUtils.equals(lSsid.replaceAll("\"", ""), lConfig.SSID == null ? null : lConfig.SSID.replaceAll("\"", ""))) {
                                    lBssid = lConfig.BSSID;
                                    break;
                                }
                            }
                        }
                    }
                    // As a last resort scan results are matched by SSID. If several access points
                    // share that SSID, the first one listed supplies the BSSID.
                    if (lBssid == null || lBssid.matches("00:00:00:00:00:00")) { // Evil hack
                        List<ScanResult> scanResults = getScanResults();
                        if (scanResults != null) {
                            for (ScanResult sResult : scanResults) {
                                if (TextUtils.equals(lSsid.replaceAll("\"", ""), sResult.SSID)) {
                                    lBssid = sResult.BSSID;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return lBssid;
    }

    private List<ScanResult> getScanResults() {
        WifiManager lWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return lWifiManager.getScanResults();
    }

    /**
     * Returns list of registered observers
     *
     * @return List of registered observers
     */
    public Set<Observer> getObservers() {
        // Returns the managed set itself, so adding or removing elements registers or removes
        // observers.
        return (mObservers);
    }

    // Private method to obtain Android locks from WIFI service.
    private void createWifiLocks() {
        // Query WIFI manager of app context
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiLock == null) {
            Log.d(TAG, "Creating wifi lock.");
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            // With reference counting on, the lock stays held until the number of releases equals
            // the number of acquires.
            mWifiLock.setReferenceCounted(true);
        }
        if (mMulticastLock == null) {
            Log.d(TAG, "Creating multicast lock.");
            mMulticastLock = wifiManager.createMulticastLock(TAG);
            mMulticastLock.setReferenceCounted(true);
        }
    }

    /**
     * Acquires the WIFI lock. If lock is already held by this Manager, does nothing.
     */
    public void acquireWifiLock() {
        // The lock is acquired only when not held, so repeated calls do not raise the reference
        // count and one release frees it.
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            Log.i(TAG, "Acquiring wifi lock.");
            mWifiLock.acquire();
        }
    }

    /**
     * Acquires WIFI multicast lock. If lock is already held by this Manager, does nothing.
     */
    public void acquireMulticastLock() {
        if (mMulticastLock != null && !mMulticastLock.isHeld()) {
            Log.i(TAG, "Acquiring multicast lock.");
            mMulticastLock.acquire();
        }
    }

    /**
     * Sets up a {@link BroadcastReceiver} that listens to WIFI network connection changes
     * and notifies {@link Observer} if network state changes.
     *
     * @throws {@link IllegalStateException}
     */
    private void setupWiFiBroadcastReceiver() {
        if (getContext() == null) {
            throw new IllegalStateException("PVWifiManager not initialized.");
        }
        // If receiver was already initialized, do nothing.
        if (mWifiReceiver == null) {
            Log.d(TAG, "Setting up Wifi broadcast receiver.");
            mWifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            // CONNECTIVITY_CHANGE_ACTION received, something changed in network
                            Log.d(TAG, "Connectivity action received: " + intent.getAction());

                            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            // This counts as connected whenever any active network exists, even
                            // one still connecting. The flag stored below uses isConnected()
                            // instead, so the flag can stay false after observers were told true,
                            // and a later broadcast can then report true again.
                            boolean isConnected = (activeNetwork != null);
                            Bundle extras = intent.getExtras();

                            // The loss of all connectivity is reported only on a change from
                            // connected; repeated broadcasts carrying the noConnectivity extra
                            // while already disconnected notify nothing. Observers are notified
                            // before the flag is cleared, so a callback that reads it still sees
                            // the old value.
                            if ((extras != null) && (mIsNetworkConnected) && (extras.containsKey("noConnectivity")) && (extras.getBoolean("noConnectivity"))) {
                                // Suddenly we lost all connectivity over network
                                notifyNetworkConnectivityChanged(false);
                                mIsNetworkConnected = false;
                            } else if (isConnected && !mIsNetworkConnected) {
                                // Connection established after lost connection
                                notifyNetworkConnectivityChanged(true);
                                mIsNetworkConnected = activeNetwork.isConnected();
                            }

                            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                Log.d(TAG, "WiFi networking change: " + activeNetwork);
                                WifiInfo newWifiInfo = getWifiInfo();
                                Log.d(TAG, "Current WiFi state: " + newWifiInfo);

                                // The first Wi-Fi broadcast after start-up only records the state.
                                // It notifies only when the network is already CONNECTED, so
                                // observers never get an empty SSID from the first event.
                                if (!mWifiStateInitialized) {
                                    // Initialize network state tracks for the first time.
                                    mNetworkInfo = activeNetwork;
                                    mWifiInfo = (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) ? newWifiInfo : null;

                                    if (mWifiInfo != null) {
                                        notifyNetworkChanged(mWifiInfo.getSSID(), getNetworkBSSID());
                                    }

                                    Log.i(TAG, "Initial wifi state set. State=" + mNetworkInfo);
                                    mWifiStateInitialized = true;
                                } else {
                                    // A switch is reported only when the old and new states are
                                    // both CONNECTED and the SSIDs differ. A change of access
                                    // point that keeps the same SSID falls through to the ignored
                                    // branch.
                                    if (mNetworkInfo != null && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED && activeNetwork.getState() == NetworkInfo.State.CONNECTED && mWifiInfo != null && newWifiInfo != null && !mWifiInfo.getSSID().equals(newWifiInfo.getSSID())) {
                                        // WIFI connection switched from one network to another.
                                        Log.i(TAG, "WiFi switched from network " + mWifiInfo.getSSID() + " to network " + newWifiInfo.getSSID() + ".");
                                        // The BSSID is passed as reported; an all-zero value is
                                        // resolved again in notifyNetworkChanged().
                                        notifyNetworkChanged(newWifiInfo.getSSID(), newWifiInfo.getBSSID());
                                    } else if ((mNetworkInfo == null || mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) && activeNetwork.getState() == NetworkInfo.State.CONNECTED && newWifiInfo != null) {
                                        // WIFI connected after having no connection.
                                        Log.i(TAG, "WiFi connected to network " + newWifiInfo.getSSID() + " after having no connection.");
                                        notifyNetworkChanged(newWifiInfo.getSSID(), newWifiInfo.getBSSID());
                                    } else if (mNetworkInfo != null && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED && activeNetwork.getState() == NetworkInfo.State.DISCONNECTED && newWifiInfo != null) {
                                        // WIFI disconnected.
                                        Log.i(TAG, "WiFi disconnected from network " + ((mWifiInfo != null) ? mWifiInfo.getSSID() : null) + ".");
                                        // Observers receive an empty SSID and the no-network
                                        // marker, which makes isWifiConnected() return false.
                                        notifyNetworkChanged("", NO_NETWORK_BSSID);
                                    } else {
                                        Log.d(TAG, "WiFi network transition ignored.");
                                    }

                                    // The tracked state is replaced on every Wi-Fi broadcast,
                                    // including ignored ones. mWifiInfo is kept only while
                                    // CONNECTED, so the SSID comparison above always compares two
                                    // connected networks.
                                    mNetworkInfo = activeNetwork;
                                    mWifiInfo = (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) ? newWifiInfo : null;
                                }
                            } else {
                                Log.d(TAG, "Connectivity action ignored.");
                            }
                        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                            // Other receiver, only interested in WIFI state changes
                            int newWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                            Log.i(TAG, "WiFi state changed from " + getWifiStateString(intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) + " to " + getWifiStateString(newWifiState) + ".");
                            WifiInfo newWifiInfo = getWifiInfo();
                            Log.d(TAG, "Current WiFi state: " + newWifiInfo);

                            if (newWifiState == WifiManager.WIFI_STATE_ENABLED) {
                                // WIFI service enabled, connected to some network.
                                Log.i(TAG, "WiFi connected to network " + ((newWifiInfo != null) ? newWifiInfo.getSSID() : null) + " after having no connection.");
                                // Either value may be null here. It is stored as given, and
                                // isWifiConnected() treats a null BSSID as not connected.
                                notifyNetworkChanged(
                                        newWifiInfo != null ? newWifiInfo.getSSID() : null,
                                        newWifiInfo != null ? newWifiInfo.getBSSID() : null);
                            } else if (newWifiState == WifiManager.WIFI_STATE_DISABLED) {
                                // WIFI service disabled or connection lost.
                                Log.i(TAG, "WiFi disconnected from network " + ((newWifiInfo != null) ? newWifiInfo.getSSID() : null) + ".");
                                notifyNetworkChanged("", NO_NETWORK_BSSID);
                                // Clearing the tracked state makes the next CONNECTED broadcast
                                // match the branch for connecting after having no connection.
                                mNetworkInfo = null;
                                mWifiInfo = null;
                            }
                        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                            Log.i(TAG, "WiFi supplicant connection changed: " + intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));

                            WifiInfo newWifiInfo = getWifiInfo();
                            Log.d(TAG, "Current WiFi state: " + newWifiInfo);
                        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                            Log.i(TAG, "WiFi supplicant state changed: " + (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));

                            WifiInfo newWifiInfo = getWifiInfo();
                            Log.d(TAG, "Current WiFi state: " + newWifiInfo);
                        }
                    } catch (Throwable tr) {
                        // Every failure inside the receiver, including a broadcast with no action,
                        // is logged and swallowed, so one bad broadcast cannot escape onReceive.
                        Log.e(TAG, "Error receiving connectivity action: " + tr, tr);
                    }

                }
            };
        }

        // Set up which messages this receiver shall listen below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        // Register broadcast receiver to listen to the actions set above.
        getContext().registerReceiver(mWifiReceiver, filter);

        // Last, check if wifi is disabled and set initial state known if it is.
        if (isWifiEnabled() == false) {
            Log.w(TAG, "Wifi is disabled.");
            Log.d(TAG, "Current WiFi state: " + getWifiInfo());
            mWifiStateInitialized = true;
        }
    }

    /**
     * Internal call to Android to obtain current WIFI connection state information object.
     *
     * @return WifiInfo object from WifiManager or null if something went wrong.
     */
    private WifiInfo getWifiInfo() {
        // Get information about current wifi connection
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * Sets current WIFI state. Called internally based on WIFI state events received from broadcast
     * receiver.
     *
     * @param newSSID    SSID to set when network changed
     * @param newBSSID   BSSID to set when network changed
     */
    private void notifyNetworkChanged(String newSSID, String newBSSID) {
        // An all-zero BSSID is treated as not valid and is looked up again. The lookup can return
        // null, and null is then stored and passed to observers.
        if ("00:00:00:00:00:00".equals(newBSSID)) {
            newBSSID = getNetworkBSSID();
            Log.w(TAG, "Detected that BSSID was not valid and obtained the correct value "+newBSSID);
        }
        // Do not notify observers if the observed network just did not really change
        if (mNetworkSSID != null && mNetworkSSID.equals(newSSID) &&
                mNetworkBSSID != null && mNetworkBSSID.equals(newBSSID)) {
            Log.i(TAG, "Suppressing network change event as network state did not really change");
            return;
        }
        mNetworkSSID = newSSID;
        mNetworkBSSID = newBSSID;
        Log.i(TAG, "Notifying observers that network changed to \"" + newSSID + "\" (" + newBSSID + ")");
        mObservers.proxy().onNetworkChanged(mNetworkSSID, mNetworkBSSID);
    }

    /**
     * Notifies all observers that network connectivity has changed
     *
     * @param isConnected whether network is connected or disconnected
     */
    private void notifyNetworkConnectivityChanged(boolean isConnected) {
        Log.i(TAG, "Notifying observers that the network is " + (isConnected ? "connected" : "disconnected"));
        mObservers.proxy().onNetworkConnection(isConnected);
    }

    /**
     * Helper that translates WifiManager WIFI_STATE_* values to corresponding strings.
     *
     * @param aState WIFI state
     * @return WIFI state string
     */
    private static String getWifiStateString(int aState) {
        // Any value not listed, including WIFI_STATE_UNKNOWN, maps to "WIFI_STATE_UNKNOWN".
        switch (aState) {
            case WifiManager.WIFI_STATE_ENABLED:
                return "WIFI_STATE_ENABLED";
            case WifiManager.WIFI_STATE_DISABLED:
                return "WIFI_STATE_DISABLED";
            case WifiManager.WIFI_STATE_DISABLING:
                return "WIFI_STATE_DISABLING";
            case WifiManager.WIFI_STATE_ENABLING:
                return "WIFI_STATE_ENABLING";
            default:
                return "WIFI_STATE_UNKNOWN";
        }
    }
}
