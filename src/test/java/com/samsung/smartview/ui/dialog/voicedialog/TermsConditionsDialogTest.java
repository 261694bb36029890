package com.samsung.smartview.ui.dialog.voicedialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The voice terms opened from the settings drawer keep the user's agreement after the screen is rebuilt. */
@RunWith(ProgramBTestRunner.class)
public class TermsConditionsDialogTest {

    @Test
    public void anAgreementGivenAfterTheScreenIsRebuiltIsStored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CompanionSharedPreferences paired = new CompanionSharedPreferences(RuntimeEnvironment.getApplication());
        paired.setEncryptionState(true);
        paired.setDeviceYear(String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal()));
        paired.setDeviceIp(StandInTvs.host());
        paired.setDeviceUdn("uuid:stand-in-tv");
        SmartViewServiceBinding.register();
        ActivityController<MultiMediaActivity> mainScreen = Robolectric.buildActivity(MultiMediaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mainScreen.get().findViewById(com.pv.twonky.R.id.settings).performClick();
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
