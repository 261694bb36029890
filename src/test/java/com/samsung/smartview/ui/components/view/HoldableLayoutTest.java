/*
 * Checks that a HoldableLayout, given the svHoldTouch attribute naming onHoldTouch, reports a hold
 * while pressed and a release once lifted. The Screen activity records each callback as a word in
 * heard. Its UI and controller factories build nothing, since only its callback methods matter.
 * The test sends ACTION_DOWN, lets program time and then real time pass, and sends ACTION_UP with
 * the same down time. It then checks that both words were heard.
 */
package com.samsung.smartview.ui.components.view;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.UiController;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A held area: the screen hears the hold repeat while the finger stays down, then its end when it lifts. */
@RunWith(ProgramBTestRunner.class)
public class HoldableLayoutTest {

    /** A screen that notes what the area tells it. */
    public static class Screen extends CompanionActivity<UiController> {
        /**
         * Keeps every callback in arrival order, duplicates included, so repeated holds each add
         * one more "hold".
         */
        final List<String> heard = new ArrayList<String>();

        @Override
        protected <U extends BaseUI> U instantiateUi(Bundle savedInstanceState) {
            // No UI or controller is built. The activity serves only as the target of the hold
            // callbacks.
            return null;
        }

        @Override
        protected <U extends BaseUI> UiController instantiateController(Bundle savedInstanceState, U ui) {
            return null;
        }

        @Override
        public void onHoldTouch(View view) {
            heard.add("hold");
        }

        @Override
        public void onHoldTouchRelease(View view) {
            heard.add("release");
        }
    }

    @Test
    public void liftingTheFingerAfterAHoldEndsTheHold() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        HoldableLayout area = new HoldableLayout(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.svHoldTouch, "onHoldTouch").build());

        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Lets 1000 ms of program time pass while the finger is still down.
        ProgramBScreens.run(1000);
        Thread.sleep(1000); // the press length is read from the wall clock
        // Reuses the down time of the ACTION_DOWN event so both events form one gesture. The event
        // time is about 1 s later.
        area.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        // The message shows the words actually heard if no hold was reported.
        assertTrue(screen.heard.toString(), screen.heard.contains("hold"));
        assertTrue("the hold never ended: " + screen.heard, screen.heard.contains("release"));
    }
}
