/*
 * Drives the engine directly, without program A's screens, against a network TV and a legacy TV on
 * the local host. discover sets the model year the TVs report, starts or refreshes discovery and
 * returns the first added TV. connect collects the controller's responses, and awaitResponse polls
 * them. remote initializes a RemoteControlWrapper that records remote events. Each test then sends
 * the rc_1 view id and checks the command its kind of TV records.
 */
package com.samsung.smartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.connection.ConnectionController;
import com.samsung.smartview.connection.ConnectionEvents;
import com.samsung.smartview.connection.IConnectionResponse;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteControlWrapper;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.SmartViewService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import tv.LegacyTv;
import tv.StandInTv;

/**
 * The engine as program A drives it (DMRProvider): initializeSmartViewShare on a looper thread
 * discovers the stand-in TV; ConnectionController connects by model year (MSF for 2016, PIN
 * pairing for 2014, the native remote core for 2012); RemoteControlWrapper.sendRemoteCommand with
 * the view id rc_1 reaches the TV as KEY_1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartViewShareTest {
    /**
     * Started once for the class on ports 8001 and 8002; its recorded commands are checked by the
     * 2016 test.
     */
    private static StandInTv tv;

    @BeforeClass
    public static void startTv() throws Exception {
        tv = StandInTv.start("127.0.0.1", 8001, 8002);
        LegacyTv.start("127.0.0.1");
    }

    @AfterClass
    public static void stopTv() {
        // The engine is shut down before the TVs stop, and the year property is cleared so it does
        // not reach later classes.
        SmartViewShare.getInstance().deInitializeSmartViewShare();
        LegacyTv.stop();
        tv.stop();
        System.clearProperty("smartview.tv.year");
    }

    /**
     * Written by the discovery callback and read by the polling test thread, so it uses a list
     * that is safe across threads.
     */
    private static final List<Object[]> discovered = new CopyOnWriteArrayList<Object[]>();

    /** Initializes the engine as DMRProvider.startSearch does and waits for the TV with this model year. */
    private static TVINFO discover(int modelYear) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StandInTvs.joinWifi(app, "127.0.0.1");
        // The tests pair 8 with 2016, 4 with 2014 and 2 with 2012, as their names show.
        System.setProperty("smartview.tv.year", Integer.toString(modelYear));
        discovered.clear();
        // The engine stays up between tests, so it is started once. After
        // deInitializeEndsTheKeySendingThread shuts it down, the next call starts it again.
        if (!SmartViewShare.getInstance().isInitialized()) {
            StandInTvs.startEngine(app, new IDeviceDiscoveryCallbacks() {
                @Override
                public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO tvInfo) {
                    discovered.add(new Object[] { event, tvInfo });
                }
            });
        } else {
            SmartViewShare.getInstance().refreshDiscovery();
        }
        ProgramBScreens.await("discovery of the TV", () -> !discovered.isEmpty());
        // The first event must be the device-added one, and the checks read only that entry.
        assertEquals(DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_ADDED, discovered.get(0)[0]);
        TVINFO info = (TVINFO) discovered.get(0)[1];
        assertEquals("127.0.0.1", info.m_szIP);
        assertEquals(modelYear, info.m_nModelYear);
        return info;
    }

    private static final List<Object[]> responses = new CopyOnWriteArrayList<Object[]>();

    /**
     * Responses are cleared first, so a wait never matches an event from an earlier test.
     */
    private static ConnectionController connect(TVINFO info) {
        responses.clear();
        ConnectionController controller = new ConnectionController();
        assertTrue(controller.initialize(info, false, null, new IConnectionResponse() {
            @Override
            public void onComplete(Object... response) {
                responses.add(response);
            }
        }));
        controller.connectToTV();
        return controller;
    }

    /**
     * Looks through every response so far for one whose first element is this event, so a later
     * response does not hide it.
     */
    private static void awaitResponse(final ConnectionEvents event) throws Exception {
        ProgramBScreens.await(event.name(), () -> {
            for (Object[] response : responses) {
                if (response[0] == event) {
                    return true;
                }
            }
            return false;
        });
    }

    private static final List<RemoteEvents> remoteEvents = new CopyOnWriteArrayList<RemoteEvents>();

    /**
     * Events are cleared for each new wrapper, and the main looper is run so any work posted
     * during initialize is done before use.
     */
    private static RemoteControlWrapper remote() {
        RemoteControlWrapper wrapper = new RemoteControlWrapper();
        remoteEvents.clear();
        assertTrue(wrapper.initialize(new IRemoteEventListener() {
            @Override
            public void onRemoteEvent(RemoteEvents event, Object data, RemoteControl.InputType inputType) {
                remoteEvents.add(event);
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        return wrapper;
    }

    @Test
    public void tv2016ConnectsOverMsfAndGetsKey1() throws Exception {
        TVINFO info = discover(8);
        connect(info);
        awaitResponse(ConnectionEvents.MSF_TV_CONNECT_SUCCESS);
        remote().sendRemoteCommand(com.samsung.smartviewshare.R.id.rc_1, "Click");
        ProgramBScreens.await("KEY_1 on the TV", () -> tv.commands().contains("key KEY_1 Click"));
    }

    /** Also the keyboard: text typed while the TV shows its keyboard reaches the TV. */
    @Test
    public void tv2014PairsWithTheShownPinAndGetsKey1AndText() throws Exception {
        TVINFO info = discover(4);
        ConnectionController controller = connect(info);
        // The controller asks for the PIN screen; the legacy TV's PIN stays null until it is
        // shown.
        awaitResponse(ConnectionEvents.SHOW_PIN_CODE_SCREEN);
        ProgramBScreens.await("PIN on the TV", () -> LegacyTv.pin() != null);
        controller.setPinCode(LegacyTv.pin());
        awaitResponse(ConnectionEvents.PIN_PAINRING_SUCCESS);

        // Robolectric records startService; run the service and let bindService reach it.
        Application app = RuntimeEnvironment.getApplication();
        // The next service started after pairing must be SmartViewService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartViewService.class.getName(), started.getComponent().getClassName());
        ServiceController<SmartViewService> service = Robolectric.buildService(SmartViewService.class, started).create()
                .startCommand(0, 1);
        // Registered before the wrapper below is initialized, so a bind made then gets this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartViewService.class),
                service.get().onBind(started));

        RemoteControlWrapper remote = remote();
        remote.sendRemoteCommand(com.samsung.smartviewshare.R.id.rc_1, "Click");
        ProgramBScreens.await("KEY_1 on the TV", () -> LegacyTv.commands().contains("key KEY_1 Click"));

        // The keyboard is shown first; text is sent only once the wrapper has reported
        // SHOW_KEYBOARD.
        LegacyTv.showKeyboard("");
        ProgramBScreens.await("keyboard shown", () -> remoteEvents.contains(RemoteEvents.SHOW_KEYBOARD));
        remote.sendData("hello");
        ProgramBScreens.await("text on the TV", () -> LegacyTv.commands().contains("text hello"));
    }

    /** Deinitializing the engine ends its key sending thread. */
    @Test
    public void deInitializeEndsTheKeySendingThread() throws Exception {
        discover(2);
        // Makes sure the sending thread exists before the shutdown.
        SmartViewShare.getInstance().getAppcoreManager().prepareSendingThread();
        SmartViewShare.getInstance().deInitializeSmartViewShare();
        // Polls all live threads until none is named "background".
        ProgramBScreens.await("the sending thread to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "background".equals(thread.getName())));
    }

    @Test
    public void tv2012ConnectsThroughTheNativeCoreAndGetsKey1() throws Exception {
        TVINFO info = discover(2);
        connect(info);
        awaitResponse(ConnectionEvents.APPCORE_MSG_TV_CONNECT_SUCCESS);
        remote().sendRemoteCommand(com.samsung.smartviewshare.R.id.rc_1, "Click");
        // The TV core records a plain key as normal rather than Click.
        ProgramBScreens.await("KEY_1 on the TV", () -> LegacyTv.commands().contains("key KEY_1 normal"));
    }
}
