/*
 * Starts the program against the class rule's TV with auto-connect off, waits for the picker to
 * list a TV, clicks the first row and waits until a device is connected and the remote fragment
 * exists. It then checks that the connected device's DMR provider has the rule's address and that
 * the remote button makes the remote view visible. The picker is found through the platform
 * fragment manager and the remote through the support one, hence the casts to FragmentActivity.
 */
package com.samsung.multiscreen.msf20.multiscreen.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connecting through the device picker: with auto-connect off the start shows the picker;
 * choosing the TV found connects, and the remote button opens the remote.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePickerConnectTest {

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void choosingTheTvInThePickerConnectsAndTheRemoteShows() throws Exception {
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoConnect(false);
        final Activity activity = StartProgramA.launch();

        // Polls for up to 20 s until the picker has an adapter with at least one row; the list is
        // looked up again on each poll.
        assertTrue("picker lists the TV", StartProgramA.runFor(Duration.ofSeconds(20), () -> {
            ListView list = pickerList(activity);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }));
        ListView list = pickerList(activity);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // A single condition waits for both the connected device and the added remote fragment.
        assertTrue("connected", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> DeviceManager.getInstance().getConnectedDevice() != null
                        && ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RemoteFragment") != null));
        // The service address of the connected device equals the rule's host, so the click
        // connected to that TV.
        assertEquals(TV.host, DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(
                com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider.class).getDeviceService().getIPAddress());

        activity.findViewById(R.id.fab_remote_control).performClick();
        // Gives the click 1 s of run time before the visibility is checked.
        StartProgramA.runFor(Duration.ofSeconds(1), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_fragment).getVisibility());
        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RemoteFragment").getView());
        StartProgramA.print(activity);
    }

    private static ListView pickerList(Activity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deviceSelectFragment");
        if (picker == null || picker.getView() == null) {
            return null;
        }
        return (ListView) picker.getView().findViewById(R.id.lv_device_select);
    }
}
