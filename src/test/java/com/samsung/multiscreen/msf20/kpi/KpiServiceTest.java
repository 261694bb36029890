package com.samsung.multiscreen.msf20.kpi;

import static org.junit.Assert.assertTrue;

import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.KpiServer;
import tv.PushServer;

/**
 * Registering for notifications and the KPI log: the program's start registers the device and its
 * push token with the push service, fetches the log policy and posts the events it allows (the app
 * coming into focus, the TV connection) to the log host the policy names.
 */
@RunWith(RobolectricTestRunner.class)
public class KpiServiceTest {

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void startRegistersTheDeviceAndLogsFocusAndTvConnection() throws Exception {
        final PushServer push = PushServer.start("127.0.0.1", 0);
        final KpiServer kpi = KpiServer.start("127.0.0.1", 0);
        System.setProperty("smartview.push.url", push.url());
        System.setProperty("smartview.kpi.config.url", kpi.configUrl());
        try {
            StartProgramA.launch();
            assertTrue("registered: " + push.requests(), StartProgramA.runFor(Duration.ofSeconds(20),
                    () -> push.requests().toString().matches("(?s).*PUT /device/\\S+ \\{.*\"token\":\"\\w+:\\w+\".*")));
            assertTrue("connected", StartProgramA.runFor(Duration.ofSeconds(20),
                    () -> DeviceManager.getInstance().getConnectedDevice() != null));
            // The user leaves the program and comes back to it.
            StartProgramA.controller().pause().resume();
            assertTrue("KPI events: " + kpi.events(), StartProgramA.runFor(Duration.ofSeconds(10),
                    () -> kpi.events().toString().contains("edenmobile APP_IN_FOCUS EV101")
                            && kpi.events().toString().contains("edenmobile TV_CONNECTION EV104 {tm=UN55STANDIN;my=2017;cr=success")));
        } finally {
            push.stop();
            kpi.stop();
            System.clearProperty("smartview.push.url");
            System.clearProperty("smartview.kpi.config.url");
        }
    }
}
