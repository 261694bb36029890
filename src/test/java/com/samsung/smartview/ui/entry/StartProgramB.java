package com.samsung.smartview.ui.entry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.StandInTvs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Program B's start: the launcher activity of src/program-b/AndroidManifest.xml (EntryActivity) is
 * built with the manifest's Application (CompanionApplication) under Robolectric, the main looper
 * runs as the program would for a few seconds, and what the screen shows is printed (every visible
 * view with its id and text, and open dialogs). The screen the entry screen then starts is built and
 * printed the same way (by program A's start, {@link StartProgramA#print}); the services it starts
 * or binds run as in program A's start, and so do the push and KPI replacements.
 */
@RunWith(ProgramBTestRunner.class)
public class StartProgramB {

    /** Seconds of program time the start lets pass on each screen before it is printed. */
    private static final int START_SECONDS = Integer.getInteger("smartview.start.seconds", 3);

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + " (package " + app.getPackageName() + ")");
        preparePhone(app);
        StartProgramA.startServers();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        runFor(Duration.ofSeconds(START_SECONDS));
        StartProgramA.print(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity second = Robolectric.buildActivity(nextClass, next).setup().get();
            runFor(Duration.ofSeconds(START_SECONDS));
            StartProgramA.print(second);
        }
    }

    /** Puts the phone on a Wi-Fi network on this machine, gives it its id and grants the asked permissions. */
    static void preparePhone(Application app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a5f00000000d0c5");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        StandInTvs.joinWifi(app, System.getProperty("smartview.tv.host", "127.0.0.1"));
        app.sendStickyBroadcast(StartProgramA.wifiConnected());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** The main looper's clock advances in 100 ms steps while the program's own threads run. */
    static void runFor(Duration time) throws Exception {
        for (long t = 0; t < time.toMillis(); t += 100) {
            StartProgramA.idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
