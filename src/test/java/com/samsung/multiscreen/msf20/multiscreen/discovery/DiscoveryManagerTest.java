package com.samsung.multiscreen.msf20.multiscreen.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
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
 * Job "discover TVs": the program's start runs the DMR discovery, and the TV on the network is
 * listed as a device reached through its DMR provider at the TV's address.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerTest {

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void startFindsTheTvOnTheNetwork() throws Exception {
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoConnect(false);
        StartProgramA.launch();

        assertTrue("TV found", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> !DeviceManager.getInstance().getFoundDevices().isEmpty()));
        Device tv = DeviceManager.getInstance().getFoundDevices().get(0);
        assertTrue(tv.hasProvider(DMRProvider.class));
        assertEquals(TV.host, tv.getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress());
        assertEquals(Device.DeviceState.ON, tv.getState());
    }
}
