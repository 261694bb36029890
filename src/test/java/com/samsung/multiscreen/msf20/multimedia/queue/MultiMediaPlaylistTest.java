package com.samsung.multiscreen.msf20.multimedia.queue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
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

    @Test
    public void shorterListKeepsThePlayingSong() {
        MultiMediaPlaylist playlist = playlist();
        List<Music> album = new ArrayList<Music>();
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            album.add((Music) new Music().setPath("/music/" + name + ".mp3").setType(MediaType.AUDIO));
        }
        playlist.setMusicPlaylist(album);
        Music playing = album.get(3);
        RenderedMediaInfo.getInstance().setNowRenderingMediaItem(new MediaItem(playing, MediaItem.PlayMode.QUEUE_MODE));
        playlist.onRendererPlaying(playing);
        // Another list of two songs, the playing one second, then reordered as shuffle does.
        playlist.setMusicPlaylist(Arrays.asList(album.get(0), playing));
        playlist.updateMusicPlaylist(Arrays.asList(playing, album.get(0)));
        assertEquals(0, playlist.getCurrentPlayingItemIndex());
    }

    private static MultiMediaPlaylist playlist() {
        MultiMediaPlaylist playlist = MultiMediaPlaylist.getInstance(Robolectric.buildActivity(Activity.class).get());
        playlist.init();
        return playlist;
    }
}
