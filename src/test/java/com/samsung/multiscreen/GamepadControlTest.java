/*
 * Fetches a gamepad control over https from the secure port and connects it, then sends one button
 * press and waits until the TV's command log holds the matching "gamepad key" line.
 */
package com.samsung.multiscreen;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GamepadControlTest {
    @ClassRule
    public static final TvTests.Tv TV = new TvTests.Tv(TvTests.SECURE_PORT);

    /** The gamepad, found over https on the TV's self-signed port as the app does, sends a button. */
    @Test
    public void gamepadKeyReachesTheTv() throws Exception {
        GamepadControl gamepad = TvTests.service(Uri.parse("https://127.0.0.1:" + TvTests.SECURE_PORT + "/api/v2/")).createGamepadControl();
        TvTests.connect(gamepad);
        gamepad.sendGamepadKey(GamepadControl.keyValue.BTN_A, GamepadControl.keyEventTypes.gamepad_key, 1);
        TvTests.await("gamepad key on the TV", () -> TV.tv.commands().contains("gamepad key BTN_A gamepad_key 1"));
        gamepad.disconnect();
    }
}
