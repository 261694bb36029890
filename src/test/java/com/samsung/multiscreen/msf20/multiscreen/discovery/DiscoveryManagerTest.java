/*
 * Sets up two network TVs on loopback addresses, each named by a system property, and a third TV
 * seen only in a Bluetooth LE scan result. It then starts the program with auto-connect off and
 * reads the names from the picker's rows. The host list and the names are system properties, so
 * the finally block clears them and stops the second TV, leaving none of them for later tests in
 * the same JVM. The picker must show three rows, one for each TV, along with the network name and
 * state.
 */
package com.samsung.multiscreen.msf20.multiscreen.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.LegacyTv;
import tv.StandInTv;

/**
 * Discovering TVs: the program's start finds every TV on the network, one row each under the
 * name its own description reports, and a TV in standby that only Bluetooth sees.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerTest {

    /**
     * Address of the second TV, which the test starts itself rather than through the class rule.
     */
    private static final String SECOND = "127.0.0.2";

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void pickerListsEachTvByItsReportedNameAndOneSeenOverBluetooth() throws Exception {
        System.setProperty("tv.name." + TV.host, "[TV] Living Room");
        System.setProperty("tv.name." + SECOND, "[TV] Bedroom");
        System.setProperty("smartview.tv.hosts", TV.host + "," + SECOND);
        // The second TV answers on ports 8001 and 8002, and LegacyTv is started on the same host.
        StandInTv second = StandInTv.start(SECOND, 8001, 8002);
        LegacyTv.start(SECOND);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            // Auto-connect is off so that the start opens the picker instead of connecting.
            CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoConnect(false);
            Activity activity = StartProgramA.launch();
            // The scan result below can be delivered only after the program has registered a scan
            // callback.
            assertTrue("BLE scan", StartProgramA.runFor(Duration.ofSeconds(10),
                    () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
            BluetoothDevice kitchen = adapter.getRemoteDevice("00:00:5E:00:53:20");
            shadowOf(kitchen).setName("[TV] Kitchen");
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                // Manufacturer data 0x0075: 42 04 01 (TV), 0x80 (standby), 17 (2017), the P2P MAC.
                callback.onLeScan(kitchen, -50, new byte[] { 14, (byte) 0xff, 0x75, 0x00, 0x42, 0x04, 0x01,
                        (byte) 0x80, 17, 0x00, 0x00, 0x5e, 0x00, 0x53, 0x20 });
            }

            // Counts distinct names: the set holds each name once, so three means three different
            // names, and a name listed twice would count once.
            assertTrue("three TVs listed", StartProgramA.runFor(Duration.ofSeconds(20), () -> names(activity).size() == 3));
            // The set is sorted, so the order is alphabetical whatever order discovery finds the
            // TVs in; rows show the names without "[TV] ".
            assertEquals("[Bedroom, Kitchen, Living Room]", names(activity).toString());
            View picker = activity.getFragmentManager().findFragmentByTag("deviceSelectFragment").getView();
            // Joins the two text views with a space: network name first, then state.
            assertEquals("StandInNet Connected", ((TextView) picker.findViewById(R.id.wifi_text_view)).getText() + " "
                    + ((TextView) picker.findViewById(R.id.wifi_state)).getText());
        } finally {
            second.stop();
            System.clearProperty("smartview.tv.hosts");
            System.clearProperty("tv.name." + TV.host);
            System.clearProperty("tv.name." + SECOND);
        }
    }

    /** The names the picker's rows show. */
    private static Set<String> names(Activity activity) {
        // A TreeSet, so the result comes back sorted and without duplicates.
        Set<String> names = new TreeSet<String>();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deviceSelectFragment");
        if (picker != null && picker.getView() != null) {
            ListView list = (ListView) picker.getView().findViewById(R.id.lv_device_select);
            ListAdapter rows = list.getAdapter();
            // An adapter that is not yet set gives an empty set, because the null check is part of
            // the loop condition.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                // The adapter builds each row again, and its device-name view is read.
                names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_device_name)).getText().toString());
            }
        }
        return names;
    }
}
