package com.samsung.multiscreen.msf20.views;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Touchpad and d-pad of the remote: a drag moves the TV's pointer, a tap clicks, arrows are keys. */
@RunWith(RobolectricTestRunner.class)
public class TPadViewTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void touchpadAndDpadReachTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        ConnectedProgram.await("remote", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.remote_tpad) != null;
            }
        });
        main.showRemote(false);
        shadowOf(Looper.getMainLooper()).idle();
        View pad = ((ViewGroup) main.findViewById(R.id.remote_tpad)).getChildAt(0);
        pad.layout(0, 0, 400, 400);
        // The stand-in TV has touch enabled: a drag goes out as a mouse move, scaled by 1.5.
        long down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, down, MotionEvent.ACTION_MOVE, 140, 120);
        touch(pad, down, MotionEvent.ACTION_UP, 140, 120);
        ConnectedProgram.awaitCommand("mouse move 60 30");
        // A single tap is a left click, confirmed once the double-tap time has passed.
        down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 200, 200);
        touch(pad, down, MotionEvent.ACTION_UP, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ConnectedProgram.awaitCommand("mouse click LeftClick");
        // The d-pad arrows are held keys.
        View up = main.findViewById(R.id.rc_up);
        down = SystemClock.uptimeMillis();
        touch(up, down, MotionEvent.ACTION_DOWN, 1, 1);
        touch(up, down, MotionEvent.ACTION_UP, 1, 1);
        ConnectedProgram.awaitCommand("key KEY_UP Press");
        ConnectedProgram.awaitCommand("key KEY_UP Release");
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
