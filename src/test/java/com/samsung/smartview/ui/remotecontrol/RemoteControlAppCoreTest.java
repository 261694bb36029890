package com.samsung.smartview.ui.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartviewad.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.LegacyTv;

/**
 * Connecting to 2010-2013 TVs (the TV allows the phone) and the remote control on it: a tap on
 * the remote's volume-up key reaches the TV as KEY_VOLUP.
 */
@RunWith(ProgramBTestRunner.class)
public class RemoteControlAppCoreTest {

    @Test
    public void aConnectedOlderTvReceivesTheRemotesKeys() throws Exception {
        String host = StandInTvs.legacyTv();
        // The year extra is the enum constant's ordinal written as a string, not a calendar year.
        String year = String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal());
        Intent connect = new Intent(RuntimeEnvironment.getApplication(), PinPairingActivityPhone.class)
                .putExtra("EXTRA_DEVICE_NAME", "Stand-in TV").putExtra("EXTRA_DEVICE_MODEL", "UE40F6400")
                .putExtra("EXTRA_DEVICE_IP", host).putExtra("EXTRA_DEVICE_ID", "uuid:stand-in-tv")
                .putExtra("EXTRA_DEVICE_YEAR", year).putExtra("EXTRA_AUTO_CONNECT", false);
        Activity pairing = Robolectric.buildActivity(PinPairingActivityPhone.class, connect).setup().get();
        // At most 100 rounds of 100 ms of main-looper time, about 10 s; the short real sleep lets
        // other threads run between idles.
        for (int i = 0; i < 100 && !pairing.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());

        Activity remote = Robolectric.buildActivity(RemoteControlActivityPhone.class).setup().get();
        // Entries from this index on are the ones the tap produced.
        int before = LegacyTv.commands().size();
        remote.findViewById(R.id.rc_volume_plus).performClick();
        boolean sent = false;
        for (int i = 0; i < 100 && !sent; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The slice is taken from a copy, so each round reads one fixed snapshot of the log.
            List<String> commands = new ArrayList<String>(LegacyTv.commands());
            for (String command : commands.subList(before, commands.size())) {
                sent |= command.contains("KEY_VOLUP");
            }
            Thread.sleep(20);
        }
        // The message carries the whole log, to show what the TV did receive.
        assertTrue("the TV got no KEY_VOLUP: " + LegacyTv.commands(), sent);
    }
}
