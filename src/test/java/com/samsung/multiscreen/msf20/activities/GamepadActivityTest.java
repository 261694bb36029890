/*
 * GamepadActivity is built directly with the TV's API address, and the test waits until the
 * application's remote-control helper reports a connection. It then dispatches synthetic touches
 * to a button and to the left stick, and waits for each gamepad command to reach the TV. The
 * button sends a press and release pair. The stick sends its right edge, its top edge, and a
 * return to centre on release.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Gamepad: buttons and sticks of GamepadActivity reach the stand-in TV's gamepad channel. */
@RunWith(RobolectricTestRunner.class)
public class GamepadActivityTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void buttonsAndSticksReachTheTv() throws Exception {
        final SmartViewApplication app = (SmartViewApplication) RuntimeEnvironment.getApplication();
        // The flag is set before the activity is built, so it is already true during the
        // activity's setup.
        app.mIsMainActivityCreated = true;
        // The remote opens the gamepad with the TV's API address as the "IP" extra.
        Intent intent = new Intent(app, GamepadActivity.class)
                .putExtra("IP", "http://" + ConnectedProgram.tv().host + ":8001/api/v2/");
        GamepadActivity activity = Robolectric.buildActivity(GamepadActivity.class, intent).setup().get();
        ConnectedProgram.await("gamepad connected", new Callable<Boolean>() {
            public Boolean call() {
                return app.getRemoteControlHelper().isConnected();
            }
        });

        View a = activity.findViewById(R.id.btnA);
        touch(a, MotionEvent.ACTION_DOWN, 1, 1);
        touch(a, MotionEvent.ACTION_UP, 1, 1);
        ConnectedProgram.awaitCommand("gamepad key BTN_A gamepad_key 1");
        ConnectedProgram.awaitCommand("gamepad key BTN_A gamepad_key 0");

        // A 200 x 200 stick has radius 100: full right is sent as +32767, full up as -32768.
        View stick = activity.findViewById(R.id.joystickLeft);
        // Without a layout the stick's width and height are zero, so touch positions could not be
        // scaled against its radius. Its centre is at (100, 100).
        stick.layout(0, 0, 200, 200);
        // (200, 100) lies one radius right of centre: dx = +100 and dy = 0, which is sent as full
        // right.
        touch(stick, MotionEvent.ACTION_DOWN, 200, 100);
        ConnectedProgram.awaitCommand("gamepad move gamepad_left 32767 0");
        // (100, 0) lies one radius above centre: dx = 0 and dy = -100, which is sent as full up.
        touch(stick, MotionEvent.ACTION_MOVE, 100, 0);
        ConnectedProgram.awaitCommand("gamepad move gamepad_left 0 -32768");
        // The release is sent as 0 0 even though the finger is still at the top edge.
        touch(stick, MotionEvent.ACTION_UP, 100, 0);
        ConnectedProgram.awaitCommand("gamepad move gamepad_left 0 0");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, with meta state 0. The event goes
        // back to the pool once the view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
