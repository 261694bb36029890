package com.samsung.multiscreen.msf20;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import tv.LegacyTv;
import tv.StandInTv;

/**
 * For the screen tests: program A started as the user starts it (the launcher activity with
 * the manifest's Application), on Wi-Fi with the permissions granted, connected through its own
 * discovery and connection to a stand-in TV in this process, whose received commands the tests
 * read. The TV listens on smartview.tv.host (127.0.0.1), or on 127.0.0.2 when another test's TV
 * already holds that address.
 */
public final class ConnectedProgram {
    private static StandInTv tv;
    private static ActivityController<MainActivity> main;

    private ConnectedProgram() {
    }

    /** Base of the tests of program A: each test runs as in a fresh process (see freshProcess). */
    public abstract static class FreshProcess {
        @BeforeClass
        public static void freshBeforeClass() throws Exception {
            freshProcess();
        }

        @After
        public void freshAfterTest() throws Exception {
            freshProcess();
        }
    }

    /** Base of the tests with the stand-in TV: as FreshProcess, and the TV stopped after the class. */
    public abstract static class FreshProcessAndTv extends FreshProcess {
        @AfterClass
        public static void stopTvAfterClass() {
            stopTv();
        }
    }

    /**
     * As a @Rule: a copy of System.out during each test, where the stand-in TV's renderer
     * reports what it plays ("TV: play <media url> <n> bytes", "TV: pause at 00:00:03", ...).
     */
    public static final class Renderer extends ByteArrayOutputStream implements TestRule {
        public Statement apply(final Statement test, Description description) {
            return new Statement() {
                public void evaluate() throws Throwable {
                    final PrintStream console = System.out;
                    System.setOut(new PrintStream(new OutputStream() {
                        @Override
                        public synchronized void write(int b) {
                            console.write(b);
                            Renderer.this.write(b);
                        }

                        @Override
                        public synchronized void write(byte[] b, int off, int len) {
                            console.write(b, off, len);
                            Renderer.this.write(b, off, len);
                        }
                    }, true));
                    try {
                        test.evaluate();
                    } finally {
                        System.setOut(console);
                    }
                }
            };
        }
    }

    /** The stand-in TV of these tests, started on first use. */
    public static synchronized StandInTv tv() throws IOException {
        if (tv == null) {
            // Another test's TV may hold the ports of an address: the next loopback address is tried.
            for (int i = 1; tv == null; i++) {
                String host = "127.0.0." + i;
                try {
                    tv = StandInTv.start(host, 8001, 8002);
                    LegacyTv.start(host);
                    System.setProperty("smartview.tv.host", host);
                } catch (IOException e) {
                    if (tv != null) {
                        tv.stop();
                        tv = null;
                    }
                    if (i == 9) {
                        throw e;
                    }
                }
            }
        }
        return tv;
    }

    /** Stops the TV (call from @AfterClass), so that the next test class starts its own. */
    public static synchronized void stopTv() {
        if (tv != null) {
            tv.stop();
            LegacyTv.stop();
            tv = null;
        }
    }

    /**
     * Robolectric builds a new Application for every test in the same process, while the program
     * expects one per process: Glide's view tag id, which SmartViewApplication.onCreate sets, may
     * be set only once. Call from @BeforeClass and @After so each test starts as a fresh process.
     */
    public static void freshProcess() throws Exception {
        Class<?> viewTarget = Class.forName("com.bumptech.glide.request.target.ViewTarget");
        Field tagId = viewTarget.getDeclaredField("tagId");
        tagId.setAccessible(true);
        tagId.set(null, null);
        Field used = viewTarget.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.set(null, false);
    }

    /** Starts program A as the launcher does and waits until it has connected to the TV. */
    public static MainActivity start() throws Exception {
        MainActivity activity = launch();
        await("connected to the TV", new Callable<Boolean>() {
            public Boolean call() {
                return DeviceManager.getInstance().getConnectedDevice() != null;
            }
        });
        return activity;
    }

    /** Starts program A as the launcher does, on Wi-Fi with the TV, without waiting. */
    public static MainActivity launch() throws Exception {
        StandInTv tv = tv();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(tv.host));
        shadowOf(wifiInfo).setSSID("StandInNet");
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        app.sendStickyBroadcast(StartProgramA.wifiConnected());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    /** The lifecycle of the last launched MainActivity, to move it as the system would. */
    public static ActivityController<MainActivity> mainController() {
        return main;
    }

    /**
     * Runs the main looper in 100 ms steps while the program's own threads work in real time,
     * until done; fails after 20 s.
     */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what + (tv != null ? "; the TV got " + tv.commands() : ""),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the TV has received this command line. */
    public static void awaitCommand(final String command) throws Exception {
        await(command, new Callable<Boolean>() {
            public Boolean call() {
                return tv.commands().contains(command);
            }
        });
    }

    /** The fragment of this type on the main screen or in one of its fragments, if any. */
    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }
}
