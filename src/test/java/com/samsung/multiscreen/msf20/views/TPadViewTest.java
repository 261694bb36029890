/*
 * Sends touches to the remote screen of a connected MainActivity and awaits the commands the TV
 * records. With touch on, a drag becomes a mouse move scaled by 1.5, a tap becomes a left click,
 * and the d-pad sends press and release. After the TV turns touch off, a drag or a held tap
 * becomes a single key click, and no release is sent for those keys. showRemote opens the remote,
 * and touch builds and dispatches each MotionEvent.
 */
package com.samsung.multiscreen.msf20.views;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.Peer;
import tv.StandInTv;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Touchpad and d-pad of the remote: a drag moves the TV's pointer, a tap clicks, arrows are keys. */
@RunWith(RobolectricTestRunner.class)
public class TPadViewTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void touchpadAndDpadReachTheTv() throws Exception {
        final MainActivity main = showRemote();
        // The touch-handling view is the container's first child; it is laid out by hand to 400 by
        // 400 so its touches have a size to work in.
        View pad = ((ViewGroup) main.findViewById(R.id.remote_tpad)).getChildAt(0);
        pad.layout(0, 0, 400, 400);
        // The stand-in TV has touch enabled: a drag goes out as a mouse move, scaled by 1.5.
        long down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 40 by 20 pixels, which at a scale of 1.5 gives the awaited 60 by 30.
        touch(pad, down, MotionEvent.ACTION_MOVE, 140, 120);
        touch(pad, down, MotionEvent.ACTION_UP, 140, 120);
        ConnectedProgram.awaitCommand("mouse move 60 30");
        // A single tap is a left click, confirmed once the double-tap time has passed.
        down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 200, 200);
        touch(pad, down, MotionEvent.ACTION_UP, 200, 200);
        // Runs 400 ms of main-looper time, so the delayed click can fire before it is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ConnectedProgram.awaitCommand("mouse click LeftClick");
        // The d-pad arrows are held keys.
        View up = main.findViewById(R.id.rc_up);
        down = SystemClock.uptimeMillis();
        // DOWN and UP on the arrow give Press and then Release, each awaited in that order.
        touch(up, down, MotionEvent.ACTION_DOWN, 1, 1);
        touch(up, down, MotionEvent.ACTION_UP, 1, 1);
        ConnectedProgram.awaitCommand("key KEY_UP Press");
        ConnectedProgram.awaitCommand("key KEY_UP Release");
    }

    /** A finger on the shown touchpad: the window finds the pad, a drag moves the TV's pointer, a tap clicks. */
    @Test
    public void fingerOnTheTouchpadReachesTheTv() throws Exception {
        ((SmartViewApplication) RuntimeEnvironment.getApplication()).getSharedPreferences().setShowTrackPad(true);
        MainActivity main = showRemote();
        View pad = main.findViewById(R.id.remote_tpad);
        // The pad's window coordinates are used to aim the touches at its centre, since they go
        // through the whole window.
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float x = at[0] + pad.getWidth() / 2f;
        float y = at[1] + pad.getHeight() / 2f;
        // Dispatching on the decor view leaves it to the view tree to route the touch to the pad.
        View window = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        // 80 by 40 pixels, scaled by 1.5, gives the awaited 120 by 60.
        touch(window, down, MotionEvent.ACTION_MOVE, x + 80, y + 40);
        touch(window, down, MotionEvent.ACTION_UP, x + 80, y + 40);
        ConnectedProgram.awaitCommand("mouse move 120 60");
        down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        touch(window, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ConnectedProgram.awaitCommand("mouse click LeftClick");
    }

    /** Without touch, a drag or a held tap on a 2016 TV clicks its key once and releases nothing it did not press. */
    @Test
    public void dragOrHeldTapWithoutTouchOnlyClicks() throws Exception {
        final MainActivity main = showRemote();
        View pad = ((ViewGroup) main.findViewById(R.id.remote_tpad)).getChildAt(0);
        pad.layout(0, 0, 400, 400);
        // Each peer on the remote channel is told to disable touch.
        for (Peer peer : ConnectedProgram.tv().peers(StandInTv.REMOTE_CHANNEL)) {
            peer.send("ms.remote.touchDisable", new JSONObject(), "host", null);
        }
        // Waits for the provider to record that touch is off before any touches, so the drag takes
        // the path without touch.
        ConnectedProgram.await("touch off", new Callable<Boolean>() {
            public Boolean call() {
                return !DeviceManager.getInstance().getConnectedDevice().getProvider(RemoteProvider.class).isTouchEnabled();
            }
        });
        long down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 100, 100);
        // A downward drag of 160 pixels in two steps, which is expected to give exactly one
        // KEY_DOWN click.
        touch(pad, down, MotionEvent.ACTION_MOVE, 100, 180);
        touch(pad, down, MotionEvent.ACTION_MOVE, 100, 260);
        touch(pad, down, MotionEvent.ACTION_UP, 100, 260);
        ConnectedProgram.awaitCommand("key KEY_DOWN Click");
        // A tap held past the double-tap time is confirmed when the finger lifts.
        down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 200, 200);
        // The finger stays down through 400 ms of looper time before lifting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        touch(pad, down, MotionEvent.ACTION_UP, 200, 200);
        ConnectedProgram.awaitCommand("key KEY_ENTER Click");
        View up = main.findViewById(R.id.rc_up);
        down = SystemClock.uptimeMillis();
        touch(up, down, MotionEvent.ACTION_DOWN, 1, 1);
        touch(up, down, MotionEvent.ACTION_UP, 1, 1);
        // The arrow key was pressed, so it still gets its release.
        ConnectedProgram.awaitCommand("key KEY_UP Release");
        // A key sent as Click was never pressed, so no release may follow for it.
        assertFalse(ConnectedProgram.tv().commands().contains("key KEY_DOWN Release"));
        assertFalse(ConnectedProgram.tv().commands().contains("key KEY_ENTER Release"));
    }

    /**
     * Starts the connected program, waits until the remote layout exists, opens the remote and
     * runs the main looper so the screen is in place.
     */
    private static MainActivity showRemote() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        ConnectedProgram.await("remote", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.remote_tpad) != null;
            }
        });
        main.showRemote(false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // The event time is now and the down time is the gesture's start, so each event in one
        // gesture shares its down time; meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the system pool and must not be used after this.
        event.recycle();
    }
}
