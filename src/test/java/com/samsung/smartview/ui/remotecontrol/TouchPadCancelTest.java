package com.samsung.smartview.ui.remotecontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import tv.LegacyTv;

/**
 * The touch pad of a 2015 TV's remote: a finger dragged onto a direction presses the key, and when
 * the system takes the touch away (a cancel instead of an up) the TV gets the key's release.
 */
@RunWith(ProgramBTestRunner.class)
public class TouchPadCancelTest {

    @Test
    public void aCancelledDragReleasesTheKey() throws Exception {
        String year = String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal());
        System.setProperty("smartview.tv.year", year);
        try {
            String host = StandInTvs.both();
            CompanionApplication app = SmartViewServiceBinding.startApplication();
            StandInTvs.joinWifi(app, host);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ProgramBScreens.pairWithDiscoveredTv(app);
            ProgramBScreens.run(3000);
            Activity remote = Robolectric.buildActivity(RemoteControlActivityPhone.class).setup().get();
            ProgramBScreens.run(1000);

            View pad = ((ViewGroup) remote.findViewById(R.id.rc_navigation)).getChildAt(0);
            long down = SystemClock.uptimeMillis();
            RemoteControlMsfTest.touch(pad, down, MotionEvent.ACTION_DOWN, 100, 100);
            RemoteControlMsfTest.touch(pad, down, MotionEvent.ACTION_MOVE, 180, 100);
            RemoteControlMsfTest.touch(pad, down, MotionEvent.ACTION_MOVE, 260, 100);
            RemoteControlMsfTest.touch(pad, down, MotionEvent.ACTION_CANCEL, 260, 100);
            // The main looper is left still: its time stays short of the 667 ms after which a held
            // key starts to repeat.
            boolean released = false;
            for (int i = 0; i < 50 && !released; i++) {
                Thread.sleep(50);
                released = new ArrayList<String>(LegacyTv.commands()).contains("key KEY_RIGHT Release");
            }
            assertTrue("the TV got no KEY_RIGHT release: " + LegacyTv.commands(), released);
        } finally {
            System.clearProperty("smartview.tv.year");
        }
    }
}
