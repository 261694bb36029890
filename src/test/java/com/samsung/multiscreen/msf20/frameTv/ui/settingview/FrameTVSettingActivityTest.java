package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import tv.ArtApp;
import tv.StandInTv;

/**
 * The frame settings screen reads every setting from the TV, and its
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
        FrameTestTv.await("brightness shown", () -> FrameTVDataManager.getInstance().getFrameTVSettings().getBrightnessValue() == 0);

        SwitchCompat sensor = (SwitchCompat) activity.findViewById(R.id.settings_bsensor_switch);
        sensor.setChecked(true);
        FrameTestTv.await("sensor set", () -> tv.commands().contains("art setting brightness_sensor_setting = on"));
        assertEquals("on", ArtApp.get().setting("brightness_sensor_setting"));
        assertTrue(FrameTVDataManager.getInstance().getFrameTVSettings() != null);
    }

    /**
     * With no settings held yet (as just after connecting, before the main screen's replies), the
     * screen shows the settings it reads from the TV.
     */
    @Test
    public void settingsReadWithNoneHeldAreShown() throws Exception {
        FrameTestTv.connect();
        FrameTestTv.await("timer values read", () -> FrameTVDataManager.getInstance().getFrameTVSettings() != null
                && FrameTVDataManager.getInstance().getFrameTVSettings().getValidMotionTimerValues() != null);
        ArtApp.get().setting("brightness", "5");
        FrameTVDataManager.getInstance().setFrameTVSettings(null);
        FrameTVSettingActivity activity = Robolectric.buildActivity(FrameTVSettingActivity.class).setup().get();
        SeekBar brightness = (SeekBar) activity.findViewById(R.id.setting_brightness_seek_bar);
        FrameTestTv.await("brightness 5 shown", () -> brightness.getProgress() == 100);
    }

    /**
     * The motion timer set to 30 minutes and then off, and the brightness set to its
     * lowest and its highest, reach the TV and read back on a new settings screen.
     */
    @Test
    public void timerAndBrightnessReachTheTvAndReadBack() throws Exception {
        FrameTestTv.connect();
        StandInTv tv = FrameTestTv.tv();
        // The screen maps the timer bar by the TV's list of valid values, read on connect.
        FrameTestTv.await("timer values read", () -> FrameTVDataManager.getInstance().getFrameTVSettings() != null
                && FrameTVDataManager.getInstance().getFrameTVSettings().getValidMotionTimerValues() != null
                && FrameTVDataManager.getInstance().getFrameTVSettings().getValidMotionTimerValues().size() == 6);
        FrameTVSettingActivity activity = Robolectric.buildActivity(FrameTVSettingActivity.class).setup().get();
        FrameTestTv.await("art mode read", () -> FrameTVDataManager.getFrameArtMode() == 1);

        SeekBar brightness = (SeekBar) activity.findViewById(R.id.setting_brightness_seek_bar);
        for (int progress : new int[] {0, 100}) {
            brightness.setProgress(progress);
            activity.brightnessSeekbarListener.onProgressChanged(brightness, progress, true);
            activity.brightnessSeekbarListener.onStopTrackingTouch(brightness);
        }
        FrameTestTv.await("brightness lowest and highest", () -> tv.commands().containsAll(Arrays.asList(
                "art setting brightness = -5", "art setting brightness = 5")));

        SeekBar timer = (SeekBar) activity.findViewById(R.id.setting_motion_sensor_seek_bar);
        timer.setProgress(30);
        activity.motionSensorSeekbarListener.onStopTrackingTouch(timer);
        FrameTestTv.awaitCommand("art setting motion_timer = 30");
        FrameTestTv.await("timer 30 read", () -> FrameTVDataManager.getInstance().getFrameTVSettings().getMotionSensorTimerValue() == 30);
        ((SwitchCompat) activity.findViewById(R.id.settings_motion_sensor_switch)).setChecked(false);
        FrameTestTv.awaitCommand("art setting motion_timer = off");

        tv.commands().clear();
        FrameTVSettingActivity again = Robolectric.buildActivity(FrameTVSettingActivity.class).setup().get();
        FrameTestTv.await("settings read back", () -> tv.commands().containsAll(Arrays.asList(
                "art get_brightness", "art get_motion_timer")));
        SwitchCompat motion = (SwitchCompat) again.findViewById(R.id.settings_motion_sensor_switch);
        SeekBar brightnessAgain = (SeekBar) again.findViewById(R.id.setting_brightness_seek_bar);
        FrameTestTv.await("highest brightness and timer off shown", () -> brightnessAgain.getProgress() == 100 && !motion.isChecked());
    }

    /**
     * Brightness -4 on the TV shows on the bar inside the band that reads -4, so moving the thumb
     * by one step sends nothing; a drag to the top then sends 5.
     */
    @Test
    public void brightnessShownInItsOwnBand() throws Exception {
        FrameTestTv.connect();
        StandInTv tv = FrameTestTv.tv();
        ArtApp.get().setting("brightness", "-4");
        tv.commands().clear();
        FrameTVSettingActivity activity = Robolectric.buildActivity(FrameTVSettingActivity.class).setup().get();
        FrameTestTv.await("art mode read", () -> FrameTVDataManager.getFrameArtMode() == 1);
        SeekBar brightness = (SeekBar) activity.findViewById(R.id.setting_brightness_seek_bar);
        FrameTestTv.await("brightness -4 shown", () -> brightness.getProgress() > 0 && brightness.getProgress() < 49);

        for (int progress : new int[] {brightness.getProgress() + 1, 100}) {
            brightness.setProgress(progress);
            activity.brightnessSeekbarListener.onProgressChanged(brightness, progress, true);
            activity.brightnessSeekbarListener.onStopTrackingTouch(brightness);
        }
        FrameTestTv.awaitCommand("art setting brightness = 5");
        assertFalse("a one-step move of the -4 thumb sent -5", tv.commands().contains("art setting brightness = -5"));
    }

    /**
     * Brightness chosen while the TV is out of Art Mode: the screen asks to switch, and the switch
     * turns Art Mode on and then sends the held brightness.
     */
    @Test
    public void brightnessOutsideArtModeAsksToSwitchFirst() throws Exception {
        FrameTestTv.connect();
        StandInTv tv = FrameTestTv.tv();
        ArtApp.get().setting("artmode_status", "off");
        tv.commands().clear();
        FrameTVSettingActivity activity = Robolectric.buildActivity(FrameTVSettingActivity.class).setup().get();
        FrameTestTv.await("settings read", () -> tv.commands().contains("art get_brightness"));

        SeekBar brightness = (SeekBar) activity.findViewById(R.id.setting_brightness_seek_bar);
        brightness.setProgress(100);
        activity.brightnessSeekbarListener.onProgressChanged(brightness, 100, true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask != null && ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameTestTv.awaitCommand("art setting artmode_status = on");
        FrameTestTv.awaitCommand("art setting brightness = 5");
    }
}
