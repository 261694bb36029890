package com.samsung.multiscreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.net.Uri;

import tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GamepadControlTest {
    private static StandInTv tv;

    @BeforeClass
    public static void startTv() throws Exception {
        tv = StandInTv.start("127.0.0.1", TvTests.PORT, TvTests.SECURE_PORT);
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
    }

    /** The gamepad, found over https on the TV's self-signed port as the app does, sends a button. */
    @Test
    public void gamepadKeyReachesTheTv() throws Exception {
        GamepadControl gamepad = TvTests.service(Uri.parse("https://127.0.0.1:" + TvTests.SECURE_PORT + "/api/v2/")).createGamepadControl();
        TvTests.connect(gamepad);
        gamepad.sendGamepadKey(GamepadControl.keyValue.BTN_A, GamepadControl.keyEventTypes.gamepad_key, 1);
        TvTests.await("gamepad key on the TV", () -> tv.commands().contains("gamepad key BTN_A gamepad_key 1"));
        gamepad.disconnect();
    }
}
