/*
 * Checks, with Robolectric, how BTProvider turns Bluetooth LE advertisements into Device objects.
 * The test registers a listener that collects every found device in order, starts the provider's
 * LE scan and waits until the shadow adapter holds a scan callback. scan then feeds five crafted
 * advertisements to those callbacks. The assertions rely on which ones were listed, in what order,
 * with what state and P2P MAC.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules by which BLE advertisements become TVs: the standby flag gives a standby TV, TVs of
 * 2018 and later and unnamed senders are not listed, and an all-zero P2P MAC is derived from the
 * Bluetooth address (first octet + 2, last octet - 1).
 */
@RunWith(RobolectricTestRunner.class)
public class BTProviderRulesTest {

    /**
     * Robolectric's shadowed default adapter; the test hands out remote devices from it and reads
     * its registered LE scan callbacks.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Filled in the order onDeviceFound is called, so index 0, 1 and 2 match the first, second and
     * fifth scan calls that were kept.
     */
    private final List<Device> found = new ArrayList<>();

    @Test
    public void advertisementsGiveTvsByTheRules() throws Exception {
        // The shadow adapter is switched on before the search starts, so the scan begins with
        // Bluetooth reported as enabled.
        shadowOf(adapter).setEnabled(true);
        // BTProvider is a singleton, so any state it keeps lives on past this test.
        BTProvider provider = BTProvider.getInstance();
        provider.startSearch(new DiscoveryProviderListener() {
            @Override
            public void onDeviceFound(Provider p, Object device) {
                // Each found object is cast to Device; the assertions below read its state and
                // provider info.
                found.add((Device) device);
            }

            @Override
            public void onLost(Provider p, Object device) {
            }
        });
        provider.startBLEScanning();
        // The scan starts on the provider's own thread.
        assertTrue("BLE scan", StartProgramA.runFor(Duration.ofSeconds(10),
                () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));

        // The assertions follow these calls with no wait, so they rely on onLeScan reporting any
        // found device before it returns.
        scan("10:00:00:00:00:01", "[TV] On", 0x00, 16, "00:00:5E:00:53:01");
        scan("10:00:00:00:00:02", "[TV] Standby", 0x80, 17, "00:00:5E:00:53:02");
        scan("10:00:00:00:00:03", "[TV] 2018", 0x00, 18, "00:00:5E:00:53:03");
        scan("10:00:00:00:00:04", null, 0x00, 16, "00:00:5E:00:53:04");
        // The all-zero MAC makes the provider derive one from the address: 0x10 + 2 gives 0x12 and
        // 0x56 - 1 gives 0x55, so 12:11:22:33:44:55 is expected.
        scan("10:11:22:33:44:56", "[TV] No P2P", 0x00, 16, "00:00:00:00:00:00");

        // The 2018 TV (year byte 18) and the sender with a null name are dropped, which leaves
        // three of the five.
        assertEquals(3, found.size());
        assertEquals(Device.DeviceState.ON, found.get(0).getState());
        assertEquals(Device.DeviceState.STANDBY, found.get(1).getState());
        // A MAC that is not all zero is kept exactly as it was advertised.
        assertEquals("00:00:5E:00:53:02", p2pMac(found.get(1)));
        assertEquals("12:11:22:33:44:55", p2pMac(found.get(2)));
        // The derived MAC belongs to a device that is still recorded under BTProvider.
        assertTrue(found.get(2).hasProvider(BTProvider.class));
    }

    /**
     * Builds a 15-byte record: the 9-byte head, then the six P2P MAC octets at indexes 9 to 14. It
     * sends the record to every registered callback with an RSSI of -60.
     */
    private void scan(String address, String name, int state, int year, String p2pMac) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // 15 bytes, which is the length byte plus the 14 bytes it counts.
        byte[] record = new byte[15];
        byte[] head = { 14, (byte) 0xff, 0x75, 0x00, 0x42, 0x04, 0x01, (byte) state, (byte) year };
        System.arraycopy(head, 0, record, 0, head.length);
        String[] octets = p2pMac.split(":");
        for (int i = 0; i < 6; i++) {
            // Octets above 0x7f wrap to negative bytes; the bit pattern is what the record
            // carries.
            record[9 + i] = (byte) Integer.parseInt(octets[i], 16);
        }
        // Every registered callback is called, so the advertisement reaches each one the provider
        // set up.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    private static String p2pMac(Device device) {
        // Reads the MAC from the BTService held in the device's BTProvider entry; this fails if
        // the device has no such entry.
        return ((BTService) device.getDeviceInfo(BTProvider.class).getDeviceService()).getP2PMAC();
    }
}
