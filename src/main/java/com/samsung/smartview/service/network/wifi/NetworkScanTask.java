/*
 * Turns an asynchronous Wi-Fi scan into a blocking call. get registers the task as an observer of
 * scan-results broadcasts and starts a scan. It waits on a one-shot latch that onReceive releases,
 * then reads the results. The finally block unregisters the observer whether get returns, times
 * out or is interrupted.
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
 * Starts a Wi-Fi scan and blocks in {@link #get()} until its results arrive or the timeout passes.
 */
class NetworkScanTask implements WifiObserver {

    private final CustomWifiManager wifiManager;

    private final long timeoutMillis;

    /**
     * A count of one makes the task single-use: once released, await returns at once, so a second
     * get would not wait for a fresh scan.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    NetworkScanTask(CustomWifiManager wifiManager, long timeoutMillis) {
        this.wifiManager = wifiManager;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Set<String> getTargetActions() {
        return Collections.singleton(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        latch.countDown();
    }

    List<ScanResult> get() throws InterruptedException, TimeoutException {
        // Registering before startScan keeps a fast broadcast from arriving unheard.
        wifiManager.registerObserver(this);
        try {
            wifiManager.getAndroidWifiManager().startScan();
            // await returns false if timeoutMillis passes with no broadcast; for example, 5000
            // gives up after five seconds.
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("No scan results in " + timeoutMillis + " ms");
            }
            return wifiManager.getAndroidWifiManager().getScanResults();
        } finally {
            wifiManager.unregisterObserver(this);
        }
    }
}
