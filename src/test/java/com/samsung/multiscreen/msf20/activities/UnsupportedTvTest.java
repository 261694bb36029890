/*
 * A model name is set for the whole class, and then the main screen is launched without choosing a
 * TV. The test waits for the picker dialog to list exactly one device, clicks it, and checks the
 * alert's title and message. Pressing OK must start a store-page intent. At the end no device may
 * be connected, and the TV's log must hold no command starting with "connect ".
 */
package com.samsung.multiscreen.msf20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An unsupported TV: a TV whose model is on the unsupported list is found, but auto-connect
 * leaves it to the picker, and choosing it there shows the hand-off to the companion app instead
 * of connecting; OK opens that app's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsupportedTvTest extends ConnectedProgram.FreshProcessAndTv {

    @BeforeClass
    public static void modelWithoutTheApi() {
        // The property is set before any test of the class and cleared after all of them, so it
        // does not reach other test classes.
        System.setProperty("tv.modelName", "UN55J5200");
    }

    @AfterClass
    public static void clearModel() {
        System.clearProperty("tv.modelName");
    }

    @Test
    public void choosingAnUnsupportedTvHandsOffInsteadOfConnecting() throws Exception {
        final MainActivity main = ConnectedProgram.launch();
        // The wait ends only when the picker exists, its view is created and its adapter holds
        // exactly one device.
        ConnectedProgram.await("the TV in the picker", () -> pickerList(main) != null
                && pickerList(main).getAdapter() != null && pickerList(main).getAdapter().getCount() == 1);
        ListView list = pickerList(main);
        // The click goes through the list with a row view from its adapter, as a user's tap would,
        // at position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.COM_SID_CONNECTION_FAILED_UPPER, "Stand-in TV"),
                shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.MAPP_SID_EDEN_MIX_APP_NOT_SUPPORT_DWON_MSG, "Stand-in TV"),
                shadowOf(dialog).getMessage().toString());
        // The queue of started activities is drained here, so the intent read after OK is the one
        // the button started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the end-of-service notice of the start
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.samsung.android.oneconnect",
                store.getDataString());
        // Both checks together show no connection was attempted: no device on the phone side and
        // no connect command on the TV side.
        assertNull(DeviceManager.getInstance().getConnectedDevice());
        for (String command : ConnectedProgram.tv().commands()) {
            assertFalse(command, command.startsWith("connect "));
        }
    }

    private static ListView pickerList(MainActivity main) {
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("deviceSelectFragment");
        // Returns null while the picker is absent or has not yet created its view, which lets the
        // wait above keep polling.
        return picker == null || picker.getView() == null ? null
                : (ListView) picker.getView().findViewById(R.id.lv_device_select);
    }
}
