package com.samsung.smartview.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.smartview.service.discovery.DeviceDiscoveryService;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What program B tests share: running the main looper, the TV as discovery and pairing leave it, finding views. */
public final class ProgramBScreens {

    private ProgramBScreens() {
    }

    /** Runs the main looper for about millis of program time. */
    public static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first TV the program's discovery reports, waited for up to 10 s. */
    public static TVINFO discoveredTv(CompanionApplication app) throws InterruptedException {
        DeviceDiscoveryService discovery = (DeviceDiscoveryService) app.getSystemService("com.samsung.companion.DISCOVERY_SERVICE");
        for (int i = 0; i < 100 && discovery.getDeviceRegistry().getDevices().isEmpty(); i++) {
            run(100);
        }
        return discovery.getDeviceRegistry().getDevices().iterator().next();
    }

    /** The discovered TV stored as pairing stores it, then the program's service started on it; returns the service. */
    public static SmartViewService pairWithDiscoveredTv(CompanionApplication app) throws InterruptedException {
        TVINFO tv = discoveredTv(app);
        CompanionSharedPreferences paired = new CompanionSharedPreferences(app);
        paired.setEncryptionState(true);
        paired.setDeviceYear(String.valueOf(tv.m_nModelYear));
        paired.setDeviceIp(tv.m_szIP);
        paired.setDeviceUdn(tv.m_szMAC);
        paired.setDeviceName(tv.m_szName);
        paired.setDeviceModel(tv.m_szModelName);
        SmartViewService service = SmartViewServiceBinding.register();
        service.onStartCommand(new Intent(app, SmartViewService.class), 0, 1);
        return service;
    }

    /** A finger's tap on the middle of the view, given to the activity's window, which finds the view under it; the click it posts then runs. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text is the given one, or null. */
    public static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view that takes clicks: view itself or the first such view under it, or null. */
    public static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
