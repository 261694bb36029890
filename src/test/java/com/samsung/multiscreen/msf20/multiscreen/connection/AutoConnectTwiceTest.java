package com.samsung.multiscreen.msf20.multiscreen.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.samsung.multiscreen.msf20.SmartViewApplication;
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
 * Auto-connect asked for again while the first attempt still waits for discovery (as a second
 * start of discovery does) starts no second attempt: the TV is connected once. A class of its
 * own, as the program can be launched only once in a test process.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectTwiceTest {

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void aSecondAutoConnectWithinTheWaitConnectsOnce() throws Exception {
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setDeviceIp(TV.host);
        Activity activity = StartProgramA.launch();
        SmartViewApplication.getInstance().getConnectionManager().autoConnect(activity);

        assertTrue("connected", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> DeviceManager.getInstance().getConnectedDevice() != null));
        StartProgramA.runFor(Duration.ofSeconds(2), null);
        assertEquals(1, TV.tv().commands().stream().filter(c -> c.startsWith("connect samsung.remote.control")).count());
    }
}
