package com.samsung.smartview.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.samsung.smartview.IDeviceDiscoveryCallbacks;
import com.samsung.smartview.SmartViewShare;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;

import org.robolectric.shadows.ShadowWifiInfo;

import tv.LegacyTv;
import tv.StandInTv;

/** Starts the stand-in TV in-process on smartview.tv.host (127.0.0.1) unless one already answers there. */
public final class StandInTvs {

    private StandInTvs() {
    }

    public static String host() {
        return System.getProperty("smartview.tv.host", "127.0.0.1");
    }

    /** The older TV paths (8000 EMP, 8080 pairing and remote). */
    public static String legacyTv() throws IOException {
        if (!answers(host(), LegacyTv.PAIRING_PORT)) {
            LegacyTv.start(host());
        }
        return host();
    }

    /** The TV-link paths of 2016 TVs (8001, 8002). */
    public static String tv() throws IOException {
        if (!answers(host(), 8001)) {
            StandInTv.start(host(), 8001, 8002);
        }
        return host();
    }

    /** Both stand-in TVs, with the native discovery reset for this test's application; returns their host. */
    public static String both() throws IOException {
        String host = legacyTv();
        tv();
        resetNativeDiscovery();
        return host;
    }

    /** Program B started on both TVs' network, with the storage permissions its media pages need. */
    public static CompanionApplication startWithMedia() throws IOException {
        String host = both();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        joinWifi(app, host);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    /** Puts the phone on the TV's network: the Wi-Fi connection the program reads has an address on host. */
    public static void joinWifi(Application app, String host) throws IOException {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(host));
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    /**
     * The native remote core is one per process, so a TV it reported to an earlier test's application
     * is not reported again; stopping it lets this test's application start discovery afresh.
     */
    public static void resetNativeDiscovery() {
        try {
            TvRemoconApi.Destroy();
        } catch (UnsatisfiedLinkError notLoadedYet) {
            // nothing was started in this process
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

    /** Starts the engine as DMRProvider.startSearch does: initializeSmartViewShare on a looper thread of its own. */
    public static void startEngine(final Application app, final IDeviceDiscoveryCallbacks callbacks) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                SmartViewShare.getInstance().initializeSmartViewShare(app, "Samsung Mobile", callbacks, true);
                Looper.loop();
            }
        }, "dmr-search").start();
    }
}
