/*
 * Drives the media player through nested callbacks: it plays the first URL, then on success plays
 * the second, then on that success pauses. The test waits for the pause command, then filters the
 * TV's command log and checks the order of the lines.
 */
package com.samsung.multiscreen;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV's media player, run as the README's lines: two URLs play on the TV, then it pauses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerTest {

    @ClassRule
    public static final TvTests.Tv TV = new TvTests.Tv(0);

    @Test
    public void twoUrlsPlayOnTheTvThenItPauses() throws Exception {
        final Uri first = Uri.parse("http://127.0.0.1:9000/first.mp4");
        final Uri second = Uri.parse("http://127.0.0.1:9000/second.mp4");
        // The player is created for the first URL, so its first playContent shows on the TV as a
        // web app launch rather than as a play command.
        final MediaPlayer player = TvTests.service(TvTests.TV_URI).createMediaPlayer(first);
        player.playContent(first, new Result<Boolean>() {
            public void onSuccess(Boolean started) {
                player.playContent(second, new Result<Boolean>() {
                    public void onSuccess(Boolean playing) {
                        player.pause();
                    }
                    // Errors are ignored, and a failed step leaves the pause unsent, so the await
                    // below fails at its 10 s limit.
                    public void onError(Error error) { }
                });
            }
            public void onError(Error error) { }
        });
        TvTests.await("pause", () -> TV.tv.commands().contains("player pause"));
        List<String> lines = new ArrayList<String>();
        for (String command : TV.tv.commands()) {
            // Only launch and play lines are kept, so other logged commands don't affect the
            // comparison; "player pause" passes the "play" prefix test.
            if (command.startsWith("web app launch ") || command.startsWith("play")) {
                lines.add(command);
            }
        }
        assertEquals(Arrays.asList("web app launch " + first, "play " + second, "player pause"), lines);
    }
}
