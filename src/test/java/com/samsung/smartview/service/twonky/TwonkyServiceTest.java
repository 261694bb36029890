package com.samsung.smartview.service.twonky;

import android.app.Application;

import com.samsung.smartview.DeviceDiscoveryEvents;
import com.samsung.smartview.IDeviceDiscoveryCallbacks;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.StandInTvs;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The engine's media server as program A starts it (DMRProvider): initializeSmartViewShare on a looper thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TwonkyServiceTest {

    @After
    public void stop() {
        SmartViewShare.getInstance().deInitializeSmartViewShare();
    }

    @Test
    public void aPhoneWithoutBluetoothStartsItsMediaServer() throws Exception {
        // Set before the engine starts, so Bluetooth is already unsupported from the engine's very
        // first step.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        final Application app = RuntimeEnvironment.getApplication();
        StandInTvs.joinWifi(app, "127.0.0.1");
        StandInTvs.startEngine(app, new IDeviceDiscoveryCallbacks() {
            @Override
            public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO tvInfo) {
            }
        });
        // Both conditions must hold together: the share object initialised and, inside it, a
        // Twonky service that reports ready.
        ProgramBScreens.await("the media server", () -> SmartViewShare.getInstance().isInitialized()
                && SmartViewShare.getInstance().getTwonkyService().isReady());
    }
}
