package com.samsung.smartview.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings job: from the main screen's drawer to the photo resolution setting, which is switched to UHD and kept. */
@RunWith(ProgramBTestRunner.class)
public class SettingsDrawerTest {

    @Test
    public void photoResolutionIsSetFromTheDrawer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The main screen follows a pairing: the paired TV is in the preferences.
        CompanionSharedPreferences paired = new CompanionSharedPreferences(RuntimeEnvironment.getApplication());
        paired.setEncryptionState(true);
        paired.setDeviceYear(String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal()));
        paired.setDeviceIp(StandInTvs.host());
        paired.setDeviceUdn("uuid:stand-in-tv");
        paired.setDeviceName("Stand-in TV");
        paired.setDeviceModel("UE40F6400");
        SmartViewServiceBinding.register();
        ActivityController<MultiMediaActivity> mainScreen = Robolectric.buildActivity(MultiMediaActivity.class).setup();
        Activity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(com.pv.twonky.R.id.settings).performClick();
        main.findViewById(R.id.ll_photo_resolution).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().startsWith(PhotoResolutionSetting.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("photo resolution setting not opened", next != null);

        Activity setting = Robolectric.buildActivity(PhotoResolutionSettingPhone.class, next).setup().get();
        ToggleButton toggle = (ToggleButton) setting.findViewById(R.id.toggle_btn_resolution);
        boolean before = toggle.isChecked();
        toggle.performClick();
        assertEquals(!before, new CompanionSharedPreferences(setting).getPhotoResolutionOptionState());
        mainScreen.destroy();
    }
}
