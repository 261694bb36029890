package com.samsung.smartview.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

/**
 * Settings: from the main screen's drawer to the photo resolution setting, which is switched to UHD and kept;
 * and the voice terms, whose agreement is kept after the screen is rebuilt.
 */
@RunWith(ProgramBTestRunner.class)
public class SettingsDrawerTest {

    /** The main screen as a pairing leaves it (the paired TV is in the preferences), with its settings drawer open. */
    private static ActivityController<MultiMediaActivity> mainScreenWithDrawerOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CompanionSharedPreferences paired = new CompanionSharedPreferences(RuntimeEnvironment.getApplication());
        paired.setEncryptionState(true);
        paired.setDeviceYear(String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal()));
        paired.setDeviceIp(StandInTvs.host());
        paired.setDeviceUdn("uuid:stand-in-tv");
        paired.setDeviceName("Stand-in TV");
        paired.setDeviceModel("UE40F6400");
        SmartViewServiceBinding.register();
        ActivityController<MultiMediaActivity> mainScreen = Robolectric.buildActivity(MultiMediaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mainScreen.get().findViewById(com.pv.twonky.R.id.settings).performClick();
        return mainScreen;
    }

    @Test
    public void photoResolutionIsSetFromTheDrawer() throws Exception {
        ActivityController<MultiMediaActivity> mainScreen = mainScreenWithDrawerOpen();
        Activity main = mainScreen.get();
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

    /** The voice terms opened from the drawer keep the user's agreement after the screen is rebuilt. */
    @Test
    public void anAgreementGivenAfterTheScreenIsRebuiltIsStored() throws Exception {
        ActivityController<MultiMediaActivity> mainScreen = mainScreenWithDrawerOpen();
        mainScreen.get().findViewById(R.id.ll_terms_condition).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A turn of the phone rebuilds the screen; Android brings the open dialog back with it.
        mainScreen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View terms = ((DialogFragment) mainScreen.get().getFragmentManager().findFragmentByTag(" ")).getView();
        terms.findViewById(R.id.checkBox).performClick();
        terms.findViewById(R.id.btn_ok).performClick();
        assertTrue(new CompanionSharedPreferences(RuntimeEnvironment.getApplication()).getVoiceTermsConditionState());
        mainScreen.destroy();
    }
}
