/*
 * Drives program B's main screen against LegacyTv servers on loopback addresses. Each scenario is
 * set through system properties: TV year, denial, host list and KPI config URL. The @After hook
 * clears all four, so no test leaks them into the next. onTheTvsNetwork starts the application on
 * the TVs' network, and most tests then pair through ProgramBScreens.pairWithDiscoveredTv before
 * building MultiMediaActivity. Helper methods pick one screen out of the queued intents, tap the
 * first listed TV, check the latest dialog's text and search the TV's commands. The final test
 * traps the program's System.exit with a SecurityManager, so the JVM survives and the KPI event
 * can still be checked.
 */
package com.samsung.smartview.ui.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.model.util.AudioMediaStore;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryAdapterItem;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityPhone;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.security.Permission;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tv.KpiServer;
import tv.LegacyTv;

/**
 * The TV from program B's main screen: back in edit mode, Change TV in the settings
 * drawer, a TV switched off under the open remote, a TV that denies the phone, and back ending the
 * program with its usage-time event sent to the KPI log host.
 */
@RunWith(ProgramBTestRunner.class)
public class MainScreenTvTest {

    @After
    public void clearSettings() {
        // Cleared after every test, including tests that never set them, since clearing an unset
        // property does nothing.
        System.clearProperty("smartview.tv.year");
        System.clearProperty("tv.deny");
        System.clearProperty("smartview.tv.hosts");
        System.clearProperty("smartview.kpi.config.url");
    }

    /** Program B started on the stand-in TVs' network, the TVs describing themselves as of the given year. */
    private static CompanionApplication onTheTvsNetwork(String year) throws Exception {
        // Set first, before the TVs and the application start.
        System.setProperty("smartview.tv.year", year);
        // The returned host is the address the phone's Wi-Fi joins below.
        String host = StandInTvs.both();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        StandInTvs.joinWifi(app, host);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioMediaStore.install(app);
        return app;
    }

    /** Whether the TV received a command starting with the given words since the first commands. */
    private static boolean received(int since, String command) {
        List<String> commands = LegacyTv.commands();
        // Looks only at commands from index since onward (0 means all of them). Matching uses
        // startsWith, so a longer command line that begins with the words still counts.
        return commands.subList(since, commands.size()).stream().anyMatch(c -> c.startsWith(command));
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Skips intents for other screens that were queued earlier. Each call removes an intent
        // from the queue, so the skipped ones are gone for later calls. The prefix comparison also
        // accepts nested classes of the screen.
        while (next != null && !next.getComponent().getClassName().startsWith(screen.getName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // next is null once the queue is empty without a match.
        assertNotNull(screen.getSimpleName() + " not opened", next);
        return next;
    }

    /** Taps the first TV the discovery screen lists; returns the connect screen it opens. */
    private static Intent chooseListedTv(Activity discovery) throws Exception {
        ListView list = (ListView) discovery.findViewById(R.id.device_list);
        // Waits for laid-out row views, not just adapter items, because the tap needs a child
        // view.
        ProgramBScreens.await("the TV list", () -> list.getChildCount() > 0);
        ProgramBScreens.clickable(list.getChildAt(0)).performClick();
        return nextStarted(discovery, PinPairingActivityPhone.class);
    }

    private static void assertShown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing; a dismissed dialog fails this check.
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        assertNotNull("the dialog does not say " + text, ProgramBScreens.withText(dialog.getWindow().getDecorView(), text));
    }

    @Test
    public void backInEditModeLeavesEditModeAndTheScreenStays() throws Exception {
        ProgramBScreens.pairWithDiscoveredTv(onTheTvsNetwork("2015"));
        Activity main = Robolectric.buildActivity(MultiMediaActivity.class).setup().get();
        ProgramBScreens.run(500);
        // Creating a playlist enters edit mode, which the visible done button confirms.
        main.findViewById(R.id.rl_create_playlist).performClick();
        assertTrue(main.findViewById(R.id.done).isShown());

        // Back should first leave edit mode. The next two checks show the screen itself stays
        // open.
        main.onBackPressed();
        ProgramBScreens.run(200);
        assertFalse("still in edit mode", main.findViewById(R.id.done).isShown());
        assertFalse("the main screen closed", main.isFinishing());
    }

    @Test
    public void changeTvListsTheTvsAndConnectsTheChosenOne() throws Exception {
        System.setProperty("smartview.tv.hosts", "127.0.0.1,127.0.0.2");
        LegacyTv.start("127.0.0.2");
        CompanionApplication app = onTheTvsNetwork("2012");
        ProgramBScreens.pairWithDiscoveredTv(app);
        CompanionSharedPreferences paired = new CompanionSharedPreferences(app);
        String other = paired.getDeviceIp().equals("127.0.0.1") ? "127.0.0.2" : "127.0.0.1";
        Activity main = Robolectric.buildActivity(MultiMediaActivity.class).setup().get();
        ProgramBScreens.run(500);
        // The settings button's id comes from the com.pv.twonky resources, not the app's own R.
        main.findViewById(com.pv.twonky.R.id.settings).performClick();
        main.findViewById(R.id.ll_connect_to_tv).performClick();

        Activity discovery = Robolectric.buildActivity(DeviceDiscoveryActivity.class,
                nextStarted(main, DeviceDiscoveryActivity.class)).setup().get();
        ListView list = (ListView) discovery.findViewById(R.id.device_list);
        // Exactly two rows must be shown, which lets the next line pick between row 0 and row 1.
        ProgramBScreens.await("both TVs listed", () -> list.getChildCount() == 2);
        // Row 0 when the first item is the other TV, otherwise row 1.
        int row = ((DeviceDiscoveryAdapterItem) list.getItemAtPosition(0)).device.m_szIP.equals(other) ? 0 : 1;
        ProgramBScreens.clickable(list.getChildAt(row)).performClick();
        Intent connect = nextStarted(discovery, PinPairingActivityPhone.class);
        Activity pairing = Robolectric.buildActivity(PinPairingActivityPhone.class, connect).setup().get();
        // The pairing screen finishing marks the end of the connect.
        ProgramBScreens.await("the connect", pairing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());
        assertTrue("the other TV got no connect: " + LegacyTv.commands(other),
                LegacyTv.commands(other).stream().anyMatch(c -> c.startsWith("remote connect from")));
        // The stored IP has moved to the newly chosen TV.
        assertEquals(other, paired.getDeviceIp());
        // An OK result delivered to discovery must open the multimedia screen.
        shadowOf(discovery).receiveResult(connect, Activity.RESULT_OK, null);
        nextStarted(discovery, MultiMediaActivity.class);
    }

    /** The remote is open on a TV of the year when the TV goes off: it closes with the lost-connection message. */
    private static void switchedOffUnderTheRemote(String year) throws Exception {
        SmartViewService service = ProgramBScreens.pairWithDiscoveredTv(onTheTvsNetwork(year));
        Activity main = Robolectric.buildActivity(MultiMediaActivity.class).setup().get();
        // 2000 ms of program time pass before the remote is opened.
        ProgramBScreens.run(2000);
        main.findViewById(R.id.remote).performClick();
        Activity remote = Robolectric.buildActivity(RemoteControlActivityPhone.class,
                nextStarted(main, RemoteControlActivityPhone.class)).setup().get();
        ProgramBScreens.run(500);

        // Stops the TV while the remote is open.
        LegacyTv.stop();
        ProgramBScreens.await("the remote to close", remote::isFinishing);
        // The service must have stopped itself and dropped the TV.
        assertTrue("the program's service kept the TV", shadowOf(service).isStoppedBySelf());
        Intent next = nextStarted(remote, DeviceDiscoveryActivity.class);
        // Discovery is reopened with the DISCONNECT_DEVICE action.
        assertEquals(ActivityIntentAction.DISCONNECT_DEVICE.getActionName(), next.getAction());
        Robolectric.buildActivity(DeviceDiscoveryActivity.class, next).setup();
        ProgramBScreens.run(200);
        // The message is checked after discovery is built from that intent. The string is read
        // through the remote's resources.
        assertShown(remote.getString(R.string.MAPP_SID_CONNECTION_WITH_DEVICE_LOST));
    }

    @Test
    public void a2012TvSwitchedOffClosesTheRemote() throws Exception {
        switchedOffUnderTheRemote("2012");
    }

    @Test
    public void a2015TvSwitchedOffClosesTheRemote() throws Exception {
        switchedOffUnderTheRemote("2015");
    }

    @Test
    public void aTvThatDeniesThePhoneShowsTheRefusal() throws Exception {
        // Read by the TV when the phone asks to connect.
        System.setProperty("tv.deny", "true");
        onTheTvsNetwork("2012");
        Activity discovery = Robolectric.buildActivity(DeviceDiscoveryActivity.class).setup().get();
        Activity pairing = Robolectric.buildActivity(PinPairingActivityPhone.class, chooseListedTv(discovery)).setup().get();
        // Index 0 searches every command since the TV started.
        ProgramBScreens.await("the TV's answer", () -> received(0, "remote connect denied"));
        ProgramBScreens.run(500);
        assertShown(pairing.getString(R.string.COM_SID_AUTHENTICATION_FAILED));
        // After a refusal the pairing screen stays open.
        assertFalse(pairing.isFinishing());
    }

    @Test
    public void backOnTheMainScreenEndsTheProgramAndTheUsageTimeReachesTheLogHost() throws Exception {
        KpiServer kpi = KpiServer.start("127.0.0.1", 0);
        // Set before onTheTvsNetwork starts the application.
        System.setProperty("smartview.kpi.config.url", kpi.configUrl());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a5f00000000d0c5");
        ProgramBScreens.pairWithDiscoveredTv(onTheTvsNetwork("2015"));
        // Waits for the start event first, so the usage-time event checked later comes after it.
        ProgramBScreens.await("the start's event", () -> kpi.events().toString().contains("smartview_mobile APP_START EV021"));
        ActivityController<MultiMediaActivity> main = Robolectric.buildActivity(MultiMediaActivity.class).setup();
        ProgramBScreens.run(500);
        main.get().onBackPressed();
        assertTrue("the main screen did not close", main.get().isFinishing());
        // The program ends its process (System.exit), which the test's JVM must survive.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes. Only exit is blocked.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit and hands the status to the catch below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Destroying the screen should lead to the exit. Reaching fail means exit was never
            // called.
            main.pause().stop().destroy();
            fail("the program did not end");
        } catch (SecurityException exit) {
            // The usage-time event is awaited only after the exit was trapped.
            ProgramBScreens.await("the usage time at the log host",
                    () -> kpi.events().toString().contains("smartview_mobile USAGE_TIME EV022 {ast="));
        } finally {
            // Runs even when the wait fails. It removes the manager so later tests can run
            // normally, and it stops the KPI server.
            System.setSecurityManager(null);
            kpi.stop();
        }
    }
}
