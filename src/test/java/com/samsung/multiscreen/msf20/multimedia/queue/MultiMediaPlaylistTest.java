package com.samsung.multiscreen.msf20.multimedia.queue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.smartview.multimedia.model.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music queue of program A: which song of the list it plays, and where it keeps the playing song.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiMediaPlaylistTest extends ConnectedProgram.FreshProcess {

    @Test
    public void playOnAnEmptyListPlaysNothing() throws Exception {
        final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MultiMediaPlaylist playlist = playlist();
            playlist.setMusicPlaylist(new ArrayList<Music>());
            playlist.playMediaList(0);
            // The song is read on a thread of the playlist's own.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", crashes.toString());
    }

    private static MultiMediaPlaylist playlist() {
        MultiMediaPlaylist playlist = MultiMediaPlaylist.getInstance(Robolectric.buildActivity(Activity.class).get());
        playlist.init();
        return playlist;
    }
}
