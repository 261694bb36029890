/*
 * Each routing test builds EntryActivity, lets 2100 ms of main-looper time pass and reads the next
 * activity the entry screen started. enter() writes the entry screen's finishing state into that
 * same Intent, so one object carries both results. storeTv puts a paired TV into
 * CompanionSharedPreferences beforehand, with the model year kept as its enum ordinal in string
 * form. The last test pauses, stops and restarts the entry screen before delivering the pairing
 * result. It then checks that exactly one MultiMediaActivity start follows.
 */
package com.samsung.smartview.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.pincode.PairingActivityPhone;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartview.util.CompanionUtils.DEVICE_MODEL_YEAR;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The entry screen's routing (before the expiry date): with no stored TV the guide opens after 2 s;
 * a stored 2014/2015 TV goes to secure pairing and the entry screen closes; older and 2016 TVs go to
 * PIN pairing, whose result the entry screen waits for.
 */
@RunWith(ProgramBTestRunner.class)
public class EntryRoutingTest {

    private static Intent enter() {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // 2100 ms is just past the 2 s guide delay, so the delayed start has already been queued
        // when the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(entry).getNextStartedActivity();
        // "entryFinishing" is this test's own extra, used only to carry isFinishing back to the
        // caller.
        next.putExtra("entryFinishing", entry.isFinishing());
        return next;
    }

    private static void storeTv(DEVICE_MODEL_YEAR year) {
        CompanionSharedPreferences prefs = new CompanionSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.setEncryptionState(true);
        prefs.setDeviceUdn("uuid:stand-in-tv");
        prefs.setDeviceIp("127.0.0.1");
        // The year is saved as the ordinal of the DEVICE_MODEL_YEAR constant, in string form.
        prefs.setDeviceYear(String.valueOf(year.ordinal()));
    }

    @Test
    public void withoutAStoredTvTheGuideOpens() {
        assertEquals(GuideActivity.class.getName(), enter().getComponent().getClassName());
    }

    @Test
    public void a2015TvGoesToSecurePairing() {
        storeTv(DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN);
        Intent next = enter();
        assertEquals(PairingActivityPhone.class.getName(), next.getComponent().getClassName());
        // The default is false, so a missing extra fails the check.
        assertTrue(next.getBooleanExtra("EXTRA_AUTO_CONNECT", false));
        // True means the entry screen closed itself once secure pairing started.
        assertTrue(next.getBooleanExtra("entryFinishing", false));
    }

    @Test
    public void a2013TvGoesToPinPairingAndTheEntryWaits() {
        storeTv(DEVICE_MODEL_YEAR.DEVICE_2013);
        Intent next = enter();
        assertEquals(PinPairingActivityPhone.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing extra fails just as a finishing entry screen would.
        assertFalse(next.getBooleanExtra("entryFinishing", true));
    }

    @Test
    public void aPinPairingResultOpensTheMultimediaScreenWithoutASecondPairing() {
        storeTv(DEVICE_MODEL_YEAR.DEVICE_2013);
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent pairing = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals(PinPairingActivityPhone.class.getName(), pairing.getComponent().getClassName());
        // As Android does, the entry screen starts again before the pairing result reaches it.
        entry.pause().stop().restart();
        // The result reaches the restarted controller before resume, in the same order Android
        // uses.
        shadowOf(entry.get()).receiveResult(pairing, Activity.RESULT_OK, null);
        entry.resume();
        // The pairing result alone leads to the multimedia screen.
        assertEquals(MultiMediaActivity.class.getName(), shadowOf(entry.get()).getNextStartedActivity().getComponent().getClassName());
        // Null means the result started nothing more, for example no second pairing screen.
        assertNull(shadowOf(entry.get()).getNextStartedActivity());
    }
}
