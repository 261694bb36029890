package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tv.ArtApp;
import tv.StandInTv;

/**
 * Job 20 on its screen: the frame settings screen reads every setting from the TV, and its
 * brightness-sensor switch sets the TV's sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVSettingActivityTest extends ConnectedProgram.FreshProcess {
    @Test
    public void settingsScreenReadsAndSetsTheTv() throws Exception {
        FrameTestTv.connect();
        StandInTv tv = FrameTestTv.tv();
        // The main screen holds the settings it fetched on connect; the settings screen reads them anew.
        FrameTestTv.await("settings on the main screen", () -> FrameTVDataManager.getInstance().getFrameTVSettings() != null);
        tv.commands().clear();

        FrameTVSettingActivity activity = Robolectric.buildActivity(FrameTVSettingActivity.class).setup().get();
        FrameTestTv.await("settings read", () -> tv.commands().containsAll(Arrays.asList("art get_artmode_status",
                "art get_brightness", "art get_color_temperature", "art get_motion_timer", "art get_motion_sensitivity",
                "art get_btspeaker_setting", "art get_brightness_sensor_setting")));
        FrameTestTv.await("brightness shown", () -> FrameTVDataManager.getInstance().getFrameTVSettings().getBrightnessValue() == 5);

        SwitchCompat sensor = (SwitchCompat) activity.findViewById(R.id.settings_bsensor_switch);
        sensor.setChecked(true);
        FrameTestTv.await("sensor set", () -> tv.commands().contains("art setting brightness_sensor_setting = on"));
        assertEquals("on", ArtApp.get().setting("brightness_sensor_setting"));
        assertTrue(FrameTVDataManager.getInstance().getFrameTVSettings() != null);
    }
}
