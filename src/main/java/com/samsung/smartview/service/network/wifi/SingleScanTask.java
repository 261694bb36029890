/*
 * Waits on the calling thread until a Wi-Fi access point with a given SSID shows up in scan
 * results. get registers the task as an observer of CustomWifiManager, starts a scan and blocks on
 * a latch with a count of one. Each scan-results broadcast runs onReceive, which either stores the
 * matching result and releases the latch or starts another scan. The finally block unregisters the
 * observer on success, timeout and interruption alike.
 */
package com.samsung.smartview.service.network.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Scans until an access point with the given SSID is seen; {@link #get()} blocks until then or the
 * timeout passes.
 */
class SingleScanTask implements WifiObserver {

    private final String ssid;

    private final CustomWifiManager wifiManager;

    private final long timeoutMillis;

    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Set by onReceive before the latch counts down, so get reads it only after await has returned
     * true.
     */
    private volatile ScanResult found;

    SingleScanTask(String ssid, CustomWifiManager wifiManager, long timeoutMillis) {
        this.ssid = ssid;
        this.wifiManager = wifiManager;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Set<String> getTargetActions() {
        return Collections.singleton(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ScanResult> results = wifiManager.getAndroidWifiManager().getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The first result with an equal SSID is taken and the rest of the list is
                // ignored.
                if (ssid.equals(result.SSID)) {
                    found = result;
                    latch.countDown();
                    return;
                }
            }
        }
        // not seen yet: scan again
        wifiManager.getAndroidWifiManager().startScan();
    }

    ScanResult get() throws InterruptedException, TimeoutException {
        wifiManager.registerObserver(this);
        try {
            wifiManager.getAndroidWifiManager().startScan();
            // await returns false when timeoutMillis passes with no match. A match that came
            // before the call makes it return true at once.
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Access point " + ssid + " not found in " + timeoutMillis + " ms");
            }
            return found;
        } finally {
            wifiManager.unregisterObserver(this);
        }
    }
}
