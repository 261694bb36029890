package com.samsung.multiscreen.msf20;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.smartview.service.SmartViewService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tv.KpiServer;
import tv.LegacyTv;
import tv.PushServer;
import tv.StandInTv;

/**
 * Program A's start: the launcher activity of src/main/AndroidManifest.xml is built with the
 * manifest's Application (SmartViewApplication) under Robolectric, the main looper runs as the
 * program would for a few seconds (discovery, then auto-connect or the TV picker), and what the
 * screen shows is printed: every visible view with its id and text, the activity's and the open
 * dialogs'. The phone is on Wi-Fi and has granted the permissions the program asks for. A
 * stand-in TV is started in-process on each address of smartview.tv.hosts (default
 * smartview.tv.host, 127.0.0.1) where none answers, and the push and KPI replacements unless
 * smartview.push.url and smartview.kpi.config.url point at running ones.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramA {

    /** Seconds of program time the start lets pass before the screen is printed. */
    private static final int START_SECONDS = Integer.getInteger("smartview.start.seconds", 8);

    @Test
    public void start() throws Exception {
        String hosts = System.getProperty("smartview.tv.hosts", System.getProperty("smartview.tv.host", "127.0.0.1"));
        for (String host : hosts.split("[, ]+")) {
            if (!answers(host, 8001)) {
                StandInTv.start(host, 8001, 8002);
                LegacyTv.start(host);
                System.out.println("Stand-in TV started on " + host);
            }
        }
        startServers();
        Activity activity = launch();
        runFor(Duration.ofSeconds(START_SECONDS), null);
        print(activity);
    }

    /** Starts the push and KPI replacements in-process unless their settings point at running ones. */
    public static void startServers() throws IOException {
        if (System.getProperty("smartview.push.url") == null) {
            System.setProperty("smartview.push.url", PushServer.start("127.0.0.1", 0).url());
        }
        if (System.getProperty("smartview.kpi.config.url") == null) {
            System.setProperty("smartview.kpi.config.url", KpiServer.start("127.0.0.1", 0).configUrl());
        }
    }

    /** Puts the phone on a Wi-Fi network that reaches the TV, gives it its id and grants the asked permissions. */
    public static void preparePhone() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a5f00000000d0c5");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiInfo).setSSID("StandInNet");
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        app.sendStickyBroadcast(wifiConnected());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** The connectivity broadcast a phone on Wi-Fi holds as sticky: the Wi-Fi network is connected. */
    public static Intent wifiConnected() {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Builds and shows the manifest's launcher activity, as the launcher would start it. */
    public static Activity launch() throws Exception {
        preparePhone();
        SERVICES.clear();
        BOUND.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The engine binds its service right after starting it, on its own thread; the system
        // would have the service up by then.
        runService(new Intent(app, SmartViewService.class));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, intent);
        return controller.setup().get();
    }

    private static ActivityController<? extends Activity> controller;

    /** The lifecycle of the last launched activity, to move it as the system would. */
    public static ActivityController<? extends Activity> controller() {
        return controller;
    }

    /**
     * Lets the program run: the main looper's clock advances in 100 ms steps while the
     * program's own threads (discovery, connection) run in real time. Stops early once until
     * holds.
     */
    public static boolean runFor(Duration time, Callable<Boolean> until) throws Exception {
        for (long t = 0; t < time.toMillis(); t += 100) {
            idleFor(Duration.ofMillis(100));
            if (until != null && until.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return until != null && until.call();
    }

    /**
     * Runs the main looper's tasks due within time one by one; as on a phone, a service started
     * before a task runs is started before it (so a bind's onServiceConnected finds it started).
     */
    public static void idleFor(Duration time) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + time.toMillis();
        runStartedServices();
        for (Duration next = main.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = main.getNextScheduledTaskTime()) {
            main.runOneTask();
            runStartedServices();
        }
        main.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /**
     * Does what the system does with the services the program starts: creates and starts each,
     * and lets later bindService calls reach it. Robolectric lists a bindService call among the
     * started services too: as many entries as connections were newly bound only bind (the
     * service is created if need be, not started again).
     */
    private static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        int binds = 0;
        for (ServiceConnection connection : bound) {
            binds += BOUND.contains(connection) ? 0 : 1;
        }
        BOUND.clear();
        BOUND.addAll(bound);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = SERVICES.get(intent.getComponent().getClassName());
            if (service == null) {
                service = runService(intent);
            }
            if (binds > 0) {
                binds--;
            } else {
                service.startCommand(0, 1);
            }
        }
    }

    /** The connections bound when the started services were last run. */
    private static final List<ServiceConnection> BOUND = new ArrayList<>();

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    public static ServiceController<? extends Service> runService(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        SERVICES.put(type.getName(), service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(intent.getComponent()), intent.getComponent(), service.get().onBind(intent));
        return service;
    }

    /** Prints the activity's visible views, then those of every dialog still showing. */
    public static void print(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== ").append(activity.getClass().getSimpleName()).append(" ===\n");
        dump(activity.getWindow().getDecorView(), 0, sb);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("=== dialog ").append(dialog.getClass().getSimpleName()).append(" ===\n");
                dump(dialog.getWindow().getDecorView(), 0, sb);
            }
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            sb.append("=== started ").append(next.getComponent().getShortClassName()).append(" ===\n");
        }
        System.out.println(sb);
    }

    private static void dump(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(view.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                sb.append(" \"").append(text).append('"');
            }
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), id != null || !text.isEmpty() ? depth + 1 : depth, sb);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean answers(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
