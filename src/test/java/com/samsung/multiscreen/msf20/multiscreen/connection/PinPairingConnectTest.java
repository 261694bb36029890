/*
 * Runs PIN pairing against the class rule's 2014 TV. It waits for the PIN dialog and for a PIN on
 * the TV, enters a PIN that differs from it, and expects the refusal message and no connection. It
 * then waits for the TV's next PIN, enters that one and expects a connection, the remote, and
 * KEY_7 in the TV's command log after the 7 key is clicked. LegacyTv's static pin() and commands()
 * are how the test reads the TV's side.
 */
package com.samsung.multiscreen.msf20.multiscreen.connection;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.LegacyTv;

/**
 * Connecting to a 2014 TV: the TV shows a PIN and the phone asks for it in the PIN dialog; a
 * wrong PIN is refused (the dialog says so and nothing connects), the right one connects, and the
 * remote's keys reach the TV over its socket (port 8000).
 */
@RunWith(RobolectricTestRunner.class)
public class PinPairingConnectTest {

    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2014);

    @Test
    public void wrongPinIsRefusedAndTheRightPinConnects() throws Exception {
        final Activity activity = StartProgramA.launch();
        assertTrue("PIN dialog and PIN on the TV", StartProgramA.runFor(Duration.ofSeconds(30),
                () -> pinView(activity) != null && LegacyTv.pin() != null));
        final String shown = LegacyTv.pin();
        // Any PIN other than the shown one serves as the wrong one: a shown "1111" gives "2222",
        // and any other shown PIN gives "1111".
        String wrong = shown.equals("1111") ? "2222" : "1111";

        enter(pinView(activity), wrong);
        // The message view is found once and then polled, so the dialog must stay open with the
        // same view after the refusal.
        final TextView message = (TextView) pinView(activity).findViewById(R.id.pairing_pin_invalid_pins);
        assertTrue("wrong PIN refused", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> message.getText().toString().startsWith("Incorrect PIN")));
        assertNull(DeviceManager.getInstance().getConnectedDevice());

        // After a refusal the TV shows a new PIN.
        assertTrue("new PIN on the TV", StartProgramA.runFor(Duration.ofSeconds(10),
                () -> LegacyTv.pin() != null && !LegacyTv.pin().equals(shown)));
        // The dialog is looked up again, and the PIN entered is the new one, which the wait above
        // checked differs from the refused round's PIN.
        enter(pinView(activity), LegacyTv.pin());
        assertTrue("connected with the right PIN", StartProgramA.runFor(Duration.ofSeconds(20),
                () -> DeviceManager.getInstance().getConnectedDevice() != null));

        assertTrue("remote shown", StartProgramA.runFor(Duration.ofSeconds(10), () -> activity.findViewById(R.id.rc_7) != null));
        ((MainActivity) activity).showRemote(false);
        // Runs 3 s after showRemote before the 7 key is clicked.
        StartProgramA.runFor(Duration.ofSeconds(3), null);
        activity.findViewById(R.id.rc_7).performClick();
        // The command log is part of the failure message, so a miss shows what the TV did receive.
        assertTrue("the TV got KEY_7: " + LegacyTv.commands(), StartProgramA.runFor(Duration.ofSeconds(10),
                () -> LegacyTv.commands().contains("key KEY_7 Click")));
    }

    /**
     * Null until the PIN dialog has been added; after that it returns the dialog's view.
     */
    private static View pinView(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PinDialog");
        return dialog == null ? null : dialog.getView();
    }

    /** Types the four digits and presses Done, as the user does. */
    private static void enter(View pinView, String pin) {
        // Digit i goes into box i, in box order, and a PIN shorter than four characters makes
        // substring throw. Done is pressed on the fourth box only after all four boxes are set.
        int[] inputs = { R.id.pairing_pin_dialog_p1_input, R.id.pairing_pin_dialog_p2_input,
                R.id.pairing_pin_dialog_p3_input, R.id.pairing_pin_dialog_p4_input };
        for (int i = 0; i < 4; i++) {
            ((EditText) pinView.findViewById(inputs[i])).setText(pin.substring(i, i + 1));
        }
        ((EditText) pinView.findViewById(inputs[3])).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
