/*
 * Exercises the remote control against a TV that also serves the secure port. It covers a key
 * press, a secure connect whose token is reused, a refused pairing, an unanswered pairing, and the
 * TV's keyboard flow. The refusal and pending-pairing cases are switched on by system properties
 * that are set before connecting and cleared right after. The after-class hook clears these
 * properties again.
 */
package com.samsung.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteControlTest {
    @ClassRule
    public static final TvTests.Tv TV = new TvTests.Tv(TvTests.SECURE_PORT);

    @AfterClass
    public static void clearTvSettings() {
        // Runs even if a test failed between setting and clearing its property, so no later class
        // starts with the refusal or pending state.
        System.clearProperty("tv.refusePairing");
        System.clearProperty("tv.pairingPending");
    }

    /** A key sent on the remote control channel reaches the TV as key + operation. */
    @Test
    public void sendRemoteKeyReachesTheTv() throws Exception {
        RemoteControl remote = TvTests.service(TvTests.TV_URI).createRemoteControl();
        TvTests.connect(remote);
        remote.sendRemoteKey("KEY_VOLUP", RemoteControl.KeyOperation.Click);
        TvTests.await("key on the TV", () -> TV.tv.commands().contains("key KEY_VOLUP Click"));
        assertTrue(remote.isTouchEnabled());
        remote.disconnect();
    }

    /** In security mode the channel goes over wss (8002); the token the TV grants is kept for the next connect. */
    @Test
    public void securityModeKeepsTheTvToken() throws Exception {
        RemoteControl remote = TvTests.service(TvTests.TV_URI).createRemoteControl();
        // Security is on with an empty token, so the connect below must obtain a token, which is
        // checked to be non-empty.
        remote.setSecurityMode(true, "");
        TvTests.connect(remote);
        String token = remote.getToken();
        assertFalse(token.isEmpty());
        assertTrue(TV.tv.commands().contains("connect samsung.remote.control test (secure)"));
        remote.disconnect();
        // Waiting for the disconnect before clearing the log keeps late commands of the first
        // session out of the second session's check.
        TvTests.await("disconnect", () -> !remote.isConnected());
        TV.tv.commands().clear();
        // The kept token is passed back: the second connect must return the same token, and the
        // cleared log must show no pairing.
        remote.setSecurityMode(true, token);
        TvTests.connect(remote);
        assertEquals(token, remote.getToken());
        assertFalse(TV.tv.commands().toString().contains("paired"));
        remote.disconnect();
    }

    /** A TV that refuses the phone gives "Access denied", which the connection controller asks for pairing on. */
    @Test
    public void refusedConnectIsAccessDenied() throws Exception {
        System.setProperty("tv.refusePairing", "true");
        RemoteControl remote = TvTests.service(TvTests.TV_URI).createRemoteControl();
        remote.setSecurityMode(true, "");
        // connectError passes null attributes; the refusal is checked by its message, and the
        // connection must stay closed.
        Error error = TvTests.connectError(remote);
        System.clearProperty("tv.refusePairing");
        assertEquals("Access denied", error.getMessage());
        assertFalse(remote.isConnected());
    }

    /** A TV that leaves its pairing prompt unanswered makes connect fail with "Timeout" after the connection timeout. */
    @Test
    public void unansweredPairingTimesOut() throws Exception {
        System.setProperty("tv.pairingPending", "true");
        RemoteControl remote = TvTests.service(TvTests.TV_URI).createRemoteControl();
        remote.setSecurityMode(true, "");
        // The prompt is never answered, so connect fails with Timeout after 500 ms instead of
        // running into the 10 s await limit.
        remote.setConnectionTimeout(500);
        Error error = TvTests.connectError(remote);
        System.clearProperty("tv.pairingPending");
        assertEquals("Timeout", error.getMessage());
    }

    /** The TV's keyboard opening for a password reaches the listener, and the typed text the TV. */
    @Test
    public void tvKeyboardReachesListenerAndTextTheTv() throws Exception {
        RemoteControl remote = TvTests.service(TvTests.TV_URI).createRemoteControl();
        // Only onKeyboardShow records anything; the other callbacks are left empty.
        final AtomicReference<RemoteControl.InputType> shown = new AtomicReference<RemoteControl.InputType>();
        remote.setOnRemoteControlListener(new RemoteControl.OnRemoteControlListener() {
            public void onReady(boolean ready) {
            }

            public void onTextInputInitiated() {
            }

            public void onVoiceAppChange(int state) {
            }

            public void onTouchEnabled(boolean enabled) {
            }

            public void onKeyboardSync(String text, int caret) {
            }

            public void onKeyboardHide() {
            }

            public void onKeyboardShow(RemoteControl.InputType inputType, int caret) {
                shown.set(inputType);
            }
        });
        TvTests.connect(remote);
        // The TV opens its keyboard with type Password, and the listener must receive the matching
        // InputType.
        TV.tv.showKeyboard("Password", "");
        TvTests.await("keyboard", () -> shown.get() != null);
        assertEquals(RemoteControl.InputType.Password, remote.getIMEInputType());
        assertTrue(remote.isIMEActive());
        // The accented character checks that the text reaches the TV unchanged; sendInputEnd then
        // closes the IME, which the await observes.
        remote.sendInputString("héllo");
        remote.sendInputEnd();
        TvTests.await("text end", () -> !remote.isIMEActive());
        assertTrue(TV.tv.commands().contains("text héllo"));
        remote.disconnect();
    }
}
