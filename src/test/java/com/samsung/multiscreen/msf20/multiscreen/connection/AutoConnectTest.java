package com.samsung.multiscreen.msf20.multiscreen.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Auto-connect on restart: MainActivity ends the process when it is destroyed, so
 * a restart is a new process that has only the preferences the last session saved (the TV's
 * address, as saveConnectedTVInfo stores it). Starting with them connects to that TV without the
 * picker, and the session saves the TV again.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void restartConnectsToTheLastTvWithoutThePicker() throws Exception {
        CompanionSharedPreferences preferences = CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setDeviceIp(TV.host);
        Activity activity = StartProgramA.launch();

        assertTrue("connected", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> DeviceManager.getInstance().getConnectedDevice() != null));
        assertEquals(TV.host, DeviceManager.getInstance().getConnectedDevice()
                .getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress());
        assertNull("no picker", activity.getFragmentManager().findFragmentByTag("deviceSelectFragment"));
        assertTrue("TV remembered", preferences.getLastConnectedUdn() != null);
    }
}
