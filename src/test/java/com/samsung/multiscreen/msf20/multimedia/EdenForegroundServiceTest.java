package com.samsung.multiscreen.msf20.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/**
 * Keep-alive: once connected the program starts its service, whose ongoing notification
 * stays while the program is in the background (where it lets the TV go); tapping it brings the
 * program back, which reconnects; when the TV goes away the service and its notification go.
 */
@RunWith(RobolectricTestRunner.class)
public class EdenForegroundServiceTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void notificationKeepsTheProgramUntilTheTvGoes() throws Exception {
        MainActivity main = ConnectedProgram.start();
        final Application app = RuntimeEnvironment.getApplication();
        Intent started = awaitService(app, true);
        ServiceController<EdenForegroundService> service =
                Robolectric.buildService(EdenForegroundService.class, started).create().startCommand(0, 1);
        // The system lists the running service, as it does for the program's own services.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(EdenForegroundService.FOREGROUNDSERVICE_ID);
        assertEquals(shown, shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(main.getText(R.string.MAPP_SID_SMART_VIEW_IS_RUNNING), shadowOf(shown).getContentText());

        // The user leaves the program: after 2 s in the background it lets the TV go, the
        // notification stays. The phone's Wi-Fi reports the network it is on, which the program
        // compares on return.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
        ConnectedProgram.mainController().pause().stop();
        ConnectedProgram.await("TV let go", () -> count("disconnect samsung.remote.control") == 1);
        assertNull(edenService(app, false));
        assertNotNull(shadowOf(notifications).getNotification(EdenForegroundService.FOREGROUNDSERVICE_ID));

        // Tapping it opens an activity that finishes at once, showing the program again, which
        // connects to the TV again.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<EdenForegroundActivity> opened = Robolectric.buildActivity(EdenForegroundActivity.class, tap).setup();
        assertTrue(opened.get().isFinishing());
        opened.pause();
        ConnectedProgram.mainController().restart().resume();
        opened.stop().destroy();
        assertNull("no new start", shadowOf(app).getNextStartedActivity());
        ConnectedProgram.await("connected again", () -> count("connect samsung.remote.control") == 2
                && DeviceManager.getInstance().getConnectedDevice() != null);

        // The TV goes away: the program stops the service and the notification goes.
        ConnectedProgram.tv().stop();
        awaitService(app, false);
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(EdenForegroundService.FOREGROUNDSERVICE_ID));
    }

    /** Waits until the program has started (or stopped) EdenForegroundService; the intent it used. */
    private static Intent awaitService(final Application app, final boolean start) throws Exception {
        final Intent[] found = new Intent[1];
        ConnectedProgram.await(start ? "keep-alive service started" : "keep-alive service stopped", () -> {
            found[0] = edenService(app, start);
            return found[0] != null;
        });
        return found[0];
    }

    /** How many commands the TV got that start so. */
    private static int count(String command) throws Exception {
        int n = 0;
        for (String line : ConnectedProgram.tv().commands()) {
            n += line.startsWith(command) ? 1 : 0;
        }
        return n;
    }

    /** The program's last start (or stop) of EdenForegroundService since the last look, or null. */
    private static Intent edenService(Application app, boolean start) {
        Intent next;
        Intent found = null;
        while ((next = start ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (EdenForegroundService.class.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }
}
