/*
 * Tracks Wi-Fi and Wi-Fi Direct connectivity from system broadcasts and passes each broadcast on
 * to registered WifiObservers. It caches the local address of each interface and whether the
 * active network is Wi-Fi. init registers the receiver and shutdown removes it. In between,
 * onReceive sends P2P actions to handleWifiP2pIntents and scan or connectivity actions to
 * handleWifiIntents. Each handler updates the cached state before notifying observers, so
 * observers see current values through the getters. Blocking helpers hand this manager to scan
 * task objects and wait on their result, with a 30-second default limit.
 */
package com.samsung.smartview.service.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Observable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.util.WifiUtils;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public class CustomWifiManager extends Observable<WifiObserver> {
    /**
     * Default wait for the blocking scan helpers, in seconds; 30 seconds becomes 30000 ms through
     * unit.toMillis.
     */
    private static final long BLOCK_TIMEOUT = 30;
    private static final Logger logger = Logger.getLogger(CustomWifiManager.class.getName());
    /**
     * Network type for Wi-Fi Direct, read once at class load from WifiUtils and passed to
     * ConnectivityManager.getNetworkInfo.
     */
    public static final int TYPE_WIFI_P2P = WifiUtils.getWiFiDirectTypeValue();
    /**
     * Routing sets for onReceive. They are exposed through getters as unmodifiable views, so
     * callers cannot change which actions are routed where.
     */
    protected final Set<String> wifiP2PIntentActions;
    protected final Set<String> wifiIntentActions;
    private final IntentFilter intentFilter;
    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * A null value means the last handled broadcast found that interface not connected. The
     * constructor seeds both fields from the current state.
     */
    private InetAddress activeWifiAddress;
    private InetAddress activeWifiDirectAddress;
    /**
     * The constructor does not set this flag, so it stays false until the first scan or
     * connectivity broadcast is handled, even if Wi-Fi is already active.
     */
    private boolean isActiveNetworkWiFi = false;

    public CustomWifiManager(Context context) {
        this.context = context;

        // The filter's six actions are exactly the union of the two sets built below. Every
        // delivered action therefore matches one handler.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        Set<String> p2pActions = new HashSet<String>();
        p2pActions.add(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        p2pActions.add(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        p2pActions.add(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        p2pActions.add(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        this.wifiP2PIntentActions = Collections.unmodifiableSet(p2pActions);
        
        Set<String> wifiActions = new HashSet<String>();
        wifiActions.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiActions.add(ConnectivityManager.CONNECTIVITY_ACTION);
        this.wifiIntentActions = Collections.unmodifiableSet(wifiActions);

        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the current addresses before any broadcast arrives, so the getters return values
        // even before init is called.
        this.activeWifiAddress = WifiUtils.getWifiInterface(this.wifiManager.getConnectionInfo());
        this.activeWifiDirectAddress = WifiUtils.getWifiP2pInterface();
    }

    /**
     * Actions found in neither set are ignored. P2P actions are checked first.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (wifiP2PIntentActions.contains(action)) {
                handleWifiP2pIntents(context, intent, action);
            } else if (wifiIntentActions.contains(action)) {
                handleWifiIntents(context, intent, action);
            }
        }

    };

    /**
     * Keeps the Wi-Fi address only when the active network is Wi-Fi and the Wi-Fi NetworkInfo is
     * CONNECTED. For example, if mobile data is active while Wi-Fi is associated, the address is
     * cleared and the flag is false. Observers are notified in every case, after the state is
     * updated.
     */
    private void handleWifiIntents(Context context, Intent intent, String action) {
        logger.config("Received: " + action);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            NetworkInfo networkInfo = getWifiNetworkInfo();
            if (networkInfo.getState() == State.CONNECTED) {
                activeWifiAddress = WifiUtils.getWifiInterface(wifiManager.getConnectionInfo());
                isActiveNetworkWiFi = true;
            } else {
                activeWifiAddress = null;
                isActiveNetworkWiFi = false;
            }
        } else {
            activeWifiAddress = null;
            isActiveNetworkWiFi = false;
        }
        notifyOnReceive(context, intent);
    }

    private void handleWifiP2pIntents(Context context, Intent intent, String action) {
        logger.config("Received: " + action);
        // THIS_DEVICE_CHANGED carries the local device. Its name is pushed to the
        // MultiScreenController singleton before the address is refreshed.
        if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            MultiScreenController.getInstance().setDeviceName(device.deviceName);
            logger.fine("deviceName " + device.deviceName);
        }
        NetworkInfo networkInfo = getWifiP2pNetworkInfo();
        // Re-reads the P2P interface address only while the P2P network reports CONNECTED;
        // otherwise the cached address is cleared.
        activeWifiDirectAddress = (networkInfo != null && networkInfo.getState() == State.CONNECTED) ? WifiUtils.getWifiP2pInterface() : null;
        notifyOnReceive(context, intent);
    }

    public void init() {
        // Must run before broadcasts can update state or reach observers. Android throws
        // IllegalArgumentException if shutdown unregisters a receiver that was never registered.
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void shutdown() {
        context.unregisterReceiver(broadcastReceiver);
    }

    public InetAddress getActiveWifiAddress() {
        return activeWifiAddress;
    }

    public InetAddress getActiveWifiDirectAddress() {
        return activeWifiDirectAddress;
    }

    /**
     * Copies the observer list while holding the Observable's lock, then calls observers outside
     * it. This lets an observer register or unregister during its callback. An observer is called
     * only if its target actions include this intent's action.
     */
    protected void notifyOnReceive(Context context, Intent intent) {
        WifiObserver[] parts;
        synchronized (mObservers) {
            parts = new WifiObserver[mObservers.size()];
            mObservers.toArray(parts);
        }
        for (WifiObserver observer : parts) {
            if (observer.getTargetActions().contains(intent.getAction())) {
                observer.onReceive(context, intent);
            }
        }
    }

    /**
     * The base Observable throws if the observer is null or already registered, in which case the
     * log line is not reached.
     */
    @Override
    public void registerObserver(WifiObserver observer) {
        super.registerObserver(observer);
        logger.config("registerObserver: " + observer.toString());
    }

    @Override
    public void unregisterObserver(WifiObserver observer) {
        super.unregisterObserver(observer);
        logger.config("unregisterObserver: " + observer.toString());
    }

    /**
     * Package-private, giving classes in this package direct access to the Android WifiManager.
     */
    WifiManager getAndroidWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isActiveNetworkWiFi() {
        return isActiveNetworkWiFi;
    }

    /**
     * Requires at least one cached address, plus either Wi-Fi enabled and connected, or P2P
     * available and connected. For example, with only activeWifiDirectAddress set and P2P
     * connected, it returns true even when Wi-Fi is disabled.
     */
    public boolean isWifiNetworkAvailable() {
        NetworkInfo p2pNetworkInfo = getWifiP2pNetworkInfo();
        NetworkInfo wifiNetworkInfo = getWifiNetworkInfo();
        return (activeWifiAddress != null || activeWifiDirectAddress != null)
                && ((isWifiEnabled() && wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) || (p2pNetworkInfo != null
                        && p2pNetworkInfo.isAvailable() && p2pNetworkInfo.isConnected()));
    }

    public NetworkInfo getWifiP2pNetworkInfo() {
        return connectivityManager.getNetworkInfo(TYPE_WIFI_P2P);
    }

    public NetworkInfo getWifiNetworkInfo() {
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public Set<String> getWifiP2pIntentActions(){
        return wifiP2PIntentActions;
    }

    public Set<String> getWifiIntentActions() {
        return wifiIntentActions;
    }

    public ScanResult findApBySsid(String ssid) throws InterruptedException, TimeoutException {
        return findApBySsid(ssid, BLOCK_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Builds a SingleScanTask for the SSID with this manager and a millisecond limit (for example,
     * 2 MINUTES gives 120000), then blocks on its get.
     */
    public ScanResult findApBySsid(String ssid, long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        SingleScanTask singleScanTask = new SingleScanTask(ssid, this, unit.toMillis(timeout));
        return singleScanTask.get();
    }

    public List<ScanResult> scanNetwork() throws InterruptedException, TimeoutException {
        return scanNetwork(BLOCK_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Same pattern as findApBySsid: a NetworkScanTask gets this manager and the limit in
     * milliseconds, and the call blocks on get for the scan results.
     */
    public List<ScanResult> scanNetwork(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        NetworkScanTask networkScanTask = new NetworkScanTask(this, unit.toMillis(timeout));
        return networkScanTask.get();
    }

}
