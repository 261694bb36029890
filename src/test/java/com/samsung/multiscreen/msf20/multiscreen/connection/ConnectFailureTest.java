/*
 * Drives the program against a TV that is seen only over Bluetooth LE. With Bluetooth on and
 * auto-connect off, it waits for the program's LE scan, feeds in a scan result that names the TV,
 * picks the TV's row in the picker and then times the failure popup. The two timed windows bracket
 * the retry budget: 8 waits × 2 s = 16 s, so no popup may show by 14 s and one must show within
 * the next 6 s, 20 s in all.
 */
package com.samsung.multiscreen.msf20.multiscreen.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The connection's error path: a TV that says over Bluetooth LE that it is on, but never appears
 * on the network, is retried for the whole budget (8 waits of 2 s for its remote provider) and
 * then reported with the connection-failure popup; nothing is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectFailureTest {

    @Test
    public void aTvThatNeverAppearsOnTheNetworkFailsAfterTheRetries() throws Exception {
        // No TV answers at the address the discovery probes.
        System.setProperty("smartview.tv.host", "127.0.0.254");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled for the program to scan; the wait below holds until the
        // program has registered a scan callback, because onLeScan needs a receiver.
        shadowOf(adapter).setEnabled(true);
        // With auto-connect off the start opens the picker, which is how this test chooses the TV.
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoConnect(false);
        final Activity activity = StartProgramA.launch();
        assertTrue("BLE scan", StartProgramA.runFor(Duration.ofSeconds(10),
                () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        BluetoothDevice tv = adapter.getRemoteDevice("00:00:5E:00:53:20");
        shadowOf(tv).setName("[TV] Away");
        byte[] on = { 14, (byte) 0xff, 0x75, 0x00, 0x42, 0x04, 0x01, 0x00, 17, 0x00, 0x00, 0x5e, 0x00, 0x53, 0x21 };
        // Every registered callback gets the result, so it reaches the program's callback
        // whichever one that is.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(tv, -50, on);
        }
        assertTrue("listed", StartProgramA.runFor(Duration.ofSeconds(10), () -> pickerList(activity) != null
                && pickerList(activity).getAdapter() != null && pickerList(activity).getAdapter().getCount() > 0));
        ListView list = pickerList(activity);
        // Clicks row 0 with a row view that the adapter builds, so the item-click listener runs as
        // it would for a tap on the first TV.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertFalse("still trying after 14 s", StartProgramA.runFor(Duration.ofSeconds(14), ConnectFailureTest::failurePopupShown));
        assertTrue("failure popup", StartProgramA.runFor(Duration.ofSeconds(6), ConnectFailureTest::failurePopupShown));
        // The title uses the Bluetooth name without its "[TV] " prefix: "[TV] Away" becomes
        // "Away".
        assertEquals(activity.getString(R.string.COM_SID_CONNECTION_FAILED_UPPER, "Away"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(DeviceManager.getInstance().getConnectedDevice());
    }

    /**
     * The latest dialog must still be showing and carry a connection-failure title, so a dismissed
     * or unrelated dialog does not count.
     */
    private static boolean failurePopupShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && shadowOf(dialog).getTitle().toString().startsWith("CONNECTION TO");
    }

    /**
     * Returns null until the picker has been added and has its view, so the polls above can call
     * it before the picker appears.
     */
    private static ListView pickerList(Activity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deviceSelectFragment");
        return picker == null || picker.getView() == null ? null
                : (ListView) picker.getView().findViewById(R.id.lv_device_select);
    }
}
