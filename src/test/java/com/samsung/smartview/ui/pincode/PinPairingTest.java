/*
 * Pairs the app with a 2014 TV by PIN, then checks that a remote key reaches that TV. System
 * properties set the TV's PIN, secure mode and year before StandInTvs.both() starts it.
 * PairingActivityPhone is launched for the discovered TV, the PIN screen it requests is built and
 * filled in, and that screen's result is fed back to it. Once pairing has stored the host, the
 * service is started, and a volume-up click on the remote screen must show up as KEY_VOLUP in
 * LegacyTv's commands.
 */
package com.samsung.smartview.ui.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityPhone;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.samsung.smartview.app.StandInTvs;

import tv.LegacyTv;

/**
 * PIN pairing (2014/2015 TVs): the TV shows a PIN, the user types it, the pairing is stored; a
 * TV in secure mode then gets the remote's keys encrypted with the pairing's session key.
 */
@RunWith(ProgramBTestRunner.class)
public class PinPairingTest {

    /**
     * Polls up to 150 rounds. Each round idles the main looper for 100 ms of simulated time, then
     * sleeps 20 ms of real time so work on other threads can post back. peek leaves the request
     * queued, and the get call then removes and returns it; null is returned if no request appears
     * in any round.
     */
    private static ShadowActivity.IntentForResult waitForResultRequest(Activity activity) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
            if (request != null) {
                return shadowOf(activity).getNextStartedActivityForResult();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void enteringTheTvsPinPairsThePhone() throws Exception {
        // The same four characters are typed into the PIN boxes below, so the PIN entered matches
        // this property.
        System.setProperty("smartview.tv.pin", "4821");
        System.setProperty("tv.secure", "true");
        // The year is the enum ordinal as text; the same string goes into the TV's year property
        // and into the pairing intent.
        String year = String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal());
        System.setProperty("smartview.tv.year", year);
        String host = StandInTvs.both();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        StandInTvs.joinWifi(app, host);
        TVINFO tv = ProgramBScreens.discoveredTv(app);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairingActivityPhone.class)
                .putExtra(PairingActivity.EXTRA_DEVICE_IP, host)
                .putExtra(PairingActivity.EXTRA_DEVICE_ID, tv.m_szMAC)
                .putExtra(PairingActivity.EXTRA_DEVICE_MODEL, "UE40H6200")
                .putExtra(PairingActivity.EXTRA_DEVICE_YEAR, year)
                .putExtra(PairingActivity.EXTRA_AUTO_CONNECT, false);
        Activity pairing = Robolectric.buildActivity(PairingActivityPhone.class, intent).setup().get();

        ShadowActivity.IntentForResult pinRequest = waitForResultRequest(pairing);
        assertNotNull("the PIN screen was not opened", pinRequest);
        assertEquals(PinCodeActivity.class.getName(), pinRequest.intent.getComponent().getClassName());

        Activity pinScreen = Robolectric.buildActivity(PinCodeActivity.class, pinRequest.intent).setup().get();
        int[] boxes = {R.id.pairing_pin_dialog_p1_input, R.id.pairing_pin_dialog_p2_input, R.id.pairing_pin_dialog_p3_input,
                R.id.pairing_pin_dialog_p4_input};
        // Each of the four boxes gets one character of the PIN, in order.
        for (int i = 0; i < 4; i++) {
            ((EditText) pinScreen.findViewById(boxes[i])).setText(String.valueOf("4821".charAt(i)));
        }
        ((EditText) pinScreen.findViewById(boxes[3])).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        // Hands the PIN screen's result intent back to the pairing activity as onActivityResult
        // would deliver it, keyed by the original request intent.
        shadowOf(pairing).receiveResult(pinRequest.intent, Activity.RESULT_OK, shadowOf(pinScreen).getResultIntent());

        Intent next = null;
        // A start of PinCodeActivity is set back to null, so only a start of some other activity
        // counts as the end of pairing. The loop runs up to 150 rounds.
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(pairing).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PinCodeActivity.class.getName())) {
                next = null;
            }
            Thread.sleep(20);
        }
        assertNotNull("pairing did not finish", next);
        System.out.println("After pairing: " + next.getAction() + " -> " + next.getComponent().getShortClassName());
        // Pairing must have stored the TV's host as the device address.
        assertEquals(host, new CompanionSharedPreferences(pairing).getDeviceIp());

        SmartViewServiceBinding.register().onStartCommand(new Intent(pairing, SmartViewService.class), 0, 1);
        ProgramBScreens.run(3000);
        Activity remote = Robolectric.buildActivity(RemoteControlActivityPhone.class).setup().get();
        ProgramBScreens.run(1000);
        remote.findViewById(R.id.rc_volume_plus).performClick();
        // Waits until LegacyTv's command log contains KEY_VOLUP, the key sent by the volume-plus
        // click.
        ProgramBScreens.await("the key decrypted by the TV", () -> LegacyTv.commands().toString().contains("KEY_VOLUP"));
        System.clearProperty("tv.secure");
        System.clearProperty("smartview.tv.year");
    }
}
