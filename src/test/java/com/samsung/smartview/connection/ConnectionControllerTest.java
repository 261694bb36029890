package com.samsung.smartview.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.samsung.smartview.DeviceDiscoveryEvents;
import com.samsung.smartview.IDeviceDiscoveryCallbacks;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.StandInTvs;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.LegacyTv;
import tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionControllerTest {

    /** A 2014/2015 TV (PIN pairing) cannot be auto-connected without the stored pairing info. */
    @Test
    public void autoConnectTo2015TvNeedsPairingInfo() {
        // getInstance hands out a shared instance, so its TV info is cleared first; the final
        // assertNull then checks only what this initialize call did.
        SmartViewShare.getInstance().setTvInfo(null);
        TVINFO tv = new TVINFO();
        // Only the model year is set; every other field, including MAC and IP, keeps what the
        // no-argument constructor gives.
        tv.m_nModelYear = 5;
        ConnectionController controller = new ConnectionController();
        assertFalse(controller.initialize(tv, true, null, new IConnectionResponse() {
            @Override
            public void onComplete(Object... response) {
            }
        }));
        assertNull(controller.getTVInfo());
        assertNull(SmartViewShare.getInstance().getTvInfo());
    }

    /** A 2012 TV that denies the auto-connect reports the denial only, not a timeout 5 s later. */
    @Test
    public void autoConnectDeniedBy2012TvReportsNoTimeout() throws Exception {
        StandInTv tv = StandInTv.start("127.0.0.1", 8001, 8002);
        LegacyTv.start("127.0.0.1");
        // These properties stay set for the whole JVM, which is why the finally block clears them
        // before later tests run.
        System.setProperty("tv.deny", "true");
        System.setProperty("smartview.tv.year", "2");
        try {
            final Application app = RuntimeEnvironment.getApplication();
            StandInTvs.joinWifi(app, "127.0.0.1");
            StandInTvs.resetNativeDiscovery();
            // The callback may run on the engine's own looper thread while the await loop reads
            // the list on the test thread, so a thread-safe list is used.
            final List<TVINFO> discovered = new CopyOnWriteArrayList<TVINFO>();
            StandInTvs.startEngine(app, new IDeviceDiscoveryCallbacks() {
                @Override
                public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO tvInfo) {
                    discovered.add(tvInfo);
                }
            });
            // await idles the main looper until the list is non-empty and fails after 20 s.
            ProgramBScreens.await("discovery of the TV", () -> !discovered.isEmpty());
            final List<Object> events = new CopyOnWriteArrayList<Object>();
            ConnectionController controller = new ConnectionController();
            // The first reported TV is used; the discovery event kind is ignored.
            controller.initialize(discovered.get(0), true, null, new IConnectionResponse() {
                @Override
                public void onComplete(Object... response) {
                    // Only the first element of each response is recorded.
                    events.add(response[0]);
                }
            });
            controller.connectToTV();
            ProgramBScreens.await("the denial", () -> !events.isEmpty());
            // Moving the clock 6 s forward passes the 5 s mark, so any timeout posted after the
            // denial would run now and be recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The expected string is a one-element list, so any second event would make the test
            // fail.
            assertEquals("[" + ConnectionEvents.APPCORE_MSG_AUTH_DENY + "]", events.toString());
        } finally {
            // This ends the engine that startEngine began, so a later test can initialize it
            // again.
            SmartViewShare.getInstance().deInitializeSmartViewShare();
            System.clearProperty("tv.deny");
            System.clearProperty("smartview.tv.year");
            LegacyTv.stop();
            tv.stop();
        }
    }
}
