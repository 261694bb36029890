/*
 * A main screen is started with the TV connected, and the TV then asks for its keyboard. The test
 * polls the main screen's started intents until the text input screen appears and builds that
 * screen from the intent. It then types mixed text, presses done, and waits for the TV to log both
 * the text and the end-of-input commands.
 */
package com.samsung.multiscreen.msf20.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Text input: the TV's keyboard opens the text screen; the typed text, cleaned, goes to the TV. */
@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void typedTextReachesTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        // The TV's keyboard request is what makes the main screen start the text input screen.
        ConnectedProgram.tv().showKeyboard("Default", "");
        final Intent[] started = new Intent[1];
        ConnectedProgram.await("text input screen", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll removes one started intent, so intents for other screens are passed
                // over until the text input one arrives.
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(TextInputActivity.class.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, started[0]).setup().get();
        // Full-width letters are folded (NFKC) and the listed symbols dropped before sending.
        ((EditText) input.findViewById(R.id.rc_input_area)).setText("\uff4e\uff45\uff57\uff53 \u263A");
        input.findViewById(R.id.btn_done).performClick();
        // The typed text reaches the TV as "news " with its trailing space, first as text and then
        // as the end of input carrying the same text.
        ConnectedProgram.awaitCommand("text news ");
        ConnectedProgram.awaitCommand("text end news ");
    }
}
