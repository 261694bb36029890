/*
 * Drives the whole wake-up path of program A against a TV rule set to 2017. Once the launched
 * activity's LE scan is registered, the test injects one standby advertisement. It then waits for
 * the device picker to list the TV, clicks it, and checks that the wake packet went to the
 * advertised P2P MAC. Last, it turns the TV on and waits until DeviceManager reports a connected
 * device that holds both the BTProvider and DMRProvider entries.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waking a standby TV: a TV in standby is off the network but advertises over Bluetooth LE
 * (vendor manufacturer data: TV service, standby flag, model year, P2P MAC). The picker lists it;
 * choosing it sends the Wake-on-LAN packets, and once the TV is up it is found on the network
 * under the same P2P MAC and connected.
 */
@RunWith(RobolectricTestRunner.class)
public class BTProviderTest {

    /**
     * Written in lower case, while the provider may report it in upper case, so it is compared
     * ignoring case.
     */
    private static final String P2P_MAC = "00:00:5e:00:53:01";

    /**
     * Shared by every test in the class; the 2017 year matches the year byte 17 in the
     * advertisement.
     */
    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017, false);

    @Test
    public void choosingAStandbyTvWakesAndConnectsIt() throws Exception {
        // The network TV is set to report this same MAC, which is how it can be matched to the
        // Bluetooth entry once it wakes.
        System.setProperty("smartview.tv.mac", P2P_MAC);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Auto-connect is turned off before launch, so the connection comes from the picker click
        // below.
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoConnect(false);
        final Activity activity = StartProgramA.launch();

        // The scan starts off the test thread, so the test polls for up to 10 seconds until a
        // callback is registered.
        assertTrue("BLE scan", StartProgramA.runFor(Duration.ofSeconds(10),
                () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        BluetoothDevice tv = adapter.getRemoteDevice("00:00:5E:00:53:10");
        shadowOf(tv).setName("[TV] Stand-in TV");
        // Each registered callback gets the advertisement, with an RSSI of -50.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(tv, -50, standbyAdvertisement());
        }
        // pickerList gives null until the dialog and its view exist, so the poll also covers the
        // time before the picker opens.
        assertTrue("standby TV listed", StartProgramA.runFor(Duration.ofSeconds(10), () -> {
            ListView list = pickerList(activity);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }));
        // The first found device is taken to be the Bluetooth TV, since no other device was
        // advertised.
        Device standby = DeviceManager.getInstance().getFoundDevices().get(0);
        assertEquals(Device.DeviceState.STANDBY, standby.getState());

        ListView list = pickerList(activity);
        // Clicks position 0 with a view taken from the list's own adapter, as a real tap on the
        // first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue("wake-up sent", StartProgramA.runFor(Duration.ofSeconds(2),
                () -> BTProvider.getInstance().isWowPacketSent()));
        // mWoWSentToP2PMAC is read straight from the singleton provider.
        assertTrue(P2P_MAC.equalsIgnoreCase(BTProvider.getInstance().mWoWSentToP2PMAC));

        // The TV comes up on the network only after the wake packet, so the connection has to come
        // through discovery.
        TV.turnOn();
        assertTrue("connected", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> DeviceManager.getInstance().getConnectedDevice() != null));
        Device connected = DeviceManager.getInstance().getConnectedDevice();
        // Both providers on one device show that the Bluetooth and network entries were merged
        // into it.
        assertTrue(connected.hasProvider(BTProvider.class) && connected.hasProvider(DMRProvider.class));
    }

    /** Manufacturer data 0x0075: 42 04 01 (TV), 0x80 (standby), 17 (2017), the P2P MAC. */
    private static byte[] standbyAdvertisement() {
        byte[] mac = new byte[6];
        String[] parts = P2P_MAC.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // The first byte, 14, counts the 14 bytes after it, which makes 15 bytes in all.
        byte[] data = { 14, (byte) 0xff, 0x75, 0x00, 0x42, 0x04, 0x01, (byte) 0x80, 17,
                mac[0], mac[1], mac[2], mac[3], mac[4], mac[5] };
        return data;
    }

    /**
     * Looks up the picker by its fragment tag. It returns null while the fragment or its view is
     * missing, which is safe to call from polling lambdas.
     */
    private static ListView pickerList(Activity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deviceSelectFragment");
        if (picker == null || picker.getView() == null) {
            return null;
        }
        return (ListView) picker.getView().findViewById(R.id.lv_device_select);
    }
}
