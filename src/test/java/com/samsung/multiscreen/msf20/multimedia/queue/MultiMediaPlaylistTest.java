package com.samsung.multiscreen.msf20.multimedia.queue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music queue of program A: which song of the list it plays, and where it keeps the playing song.
 * The connected case runs first: a play before the program's start leaves its media wrapper without a TV.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiMediaPlaylistTest extends ConnectedProgram.FreshProcessAndTv {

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

    @Test(timeout = 60000)
    public void failedSongsAreTriedOneRoundWithRepeatOn() throws Exception {
        ConnectedProgram.start();
        MultiMediaPlaylist playlist = playlist();
        List<Music> gone = new ArrayList<Music>();
        for (String name : new String[] {"a", "b", "c"}) {
            gone.add((Music) new Music().setPath("/music/" + name + ".mp3").setType(MediaType.AUDIO));
        }
        playlist.setMusicPlaylist(gone);
        playlist.setRepeatOptions(true);
        int toasts = ShadowToast.shownToastCount();
        playlist.playMediaList(0);
        // No file is there: each send fails with a toast and skips to the next song.
        final long end = System.currentTimeMillis() + 5000;
        ConnectedProgram.await("five seconds", () -> System.currentTimeMillis() > end);
        assertEquals(3, ShadowToast.shownToastCount() - toasts);
    }

    private static MultiMediaPlaylist playlist() {
        MultiMediaPlaylist playlist = MultiMediaPlaylist.getInstance(Robolectric.buildActivity(Activity.class).get());
        playlist.init();
        return playlist;
    }
}
