package com.samsung.multiscreen;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV's media player, as the README shows a caller using it: two URLs play on the TV, then pause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerTest {

    @ClassRule
    public static final TvTests.Tv TV = new TvTests.Tv(0);

    @Test
    public void twoUrlsPlayOnTheTv() throws Exception {
        Uri first = Uri.parse("http://127.0.0.1:9000/first.mp4");
        Uri second = Uri.parse("http://127.0.0.1:9000/second.mp4");
        MediaPlayer player = TvTests.service(TvTests.TV_URI).createMediaPlayer(first);
        play(player, first);
        TvTests.await("first url", () -> TV.tv.commands().contains("web app launch " + first));
        play(player, second);
        TvTests.await("second url", () -> TV.tv.commands().contains("play " + second));
        player.pause();
        TvTests.await("pause", () -> TV.tv.commands().contains("player pause"));
    }

    private static void play(MediaPlayer player, Uri url) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        player.playContent(url, new Result<Boolean>() {
            @Override
            public void onSuccess(Boolean started) {
                result.set(started);
            }

            @Override
            public void onError(Error error) {
                result.set(error);
            }
        });
        TvTests.await("playContent", () -> result.get() != null);
        assertTrue(String.valueOf(result.get()), Boolean.TRUE.equals(result.get()));
    }
}
