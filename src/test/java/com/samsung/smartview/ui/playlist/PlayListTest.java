package com.samsung.smartview.ui.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.MultiMediaMusicTest;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.io.File;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Playlist: three songs put in the playlist on the music page, then on the playlist screen the
 * first is dragged below the second and the third removed; the TV then plays the new first song
 * and the engine's queue holds the new order.
 * The reorder case runs first: after an earlier main screen in the same run, the music page lists no songs.
 */
@RunWith(ProgramBTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayListTest {

    private static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from);
        list.getOnItemLongClickListener().onItemLongClick(list, row, from, list.getItemIdAtPosition(from));
        float x = row.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
        View over = list.getChildAt(to);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, over.getTop() + over.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, over.getTop() + over.getHeight() / 2f, 0));
    }

    /** Three songs put in the playlist on the music page, then the playlist screen opened from the mini player. */
    public static Activity playlistOfThreeSongs() throws Exception {
        Activity main = MultiMediaMusicTest.mainScreenWithSongs();
        // Make a playlist: edit mode, pick the three songs, done.
        main.findViewById(R.id.rl_create_playlist).performClick();
        ProgramBScreens.run(300);
        for (String song : new String[] {"First Song", "Second Song", "Third Song"}) {
            MultiMediaMusicTest.row(main, song).findViewById(R.id.music_list_row_normal).performClick();
            ProgramBScreens.run(300);
        }
        main.findViewById(R.id.done).performClick();
        ProgramBScreens.run(500);

        // The mini player opens the playlist screen.
        View miniPlayer = ((MultiMediaActivity) main).getController().getUI().getMiniPlayer().getView();
        miniPlayer.findViewById(R.id.open_playlist).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity playlist = Robolectric.buildActivity(type, intent).setup().get();
        ProgramBScreens.run(500);
        return playlist;
    }

    /** The titles in the engine's queue, each followed by ';'. */
    public static String queue(Activity playlist) {
        TwonkyService twonky = (TwonkyService) playlist.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        StringBuilder queue = new StringBuilder();
        for (QueueItem item : twonky.getQueueManager().getLocalItems()) {
            queue.append(((Music) item.getMedia()).getTitle()).append(';');
        }
        return queue.toString();
    }

    @Test
    public void theTvPlaysTheReorderedPlaylist() throws Exception {
        MultiMediaMusicTest tv = new MultiMediaMusicTest();
        PrintStream out = tv.tee();
        try {
            Activity playlist = playlistOfThreeSongs();
            ListView list = (ListView) playlist.findViewById(R.id.list);
            assertEquals(3, list.getAdapter().getCount());

            // Edit: the first song below the second, the third song removed, done.
            playlist.findViewById(R.id.tv_edit).performClick();
            ProgramBScreens.run(200);
            drag(list, 0, 1);
            ProgramBScreens.run(200);
            list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
            playlist.findViewById(R.id.tv_delete).performClick();
            playlist.findViewById(R.id.tv_done).performClick();
            ProgramBScreens.run(500);
            assertEquals(2, list.getAdapter().getCount());

            // Play: the TV plays the new first song.
            playlist.findViewById(R.id.btn_play_pause).performClick();
            for (int i = 0; i < 200 && !"Second Song".equals(tv.lastPlayedSong()); i++) {
                ProgramBScreens.run(100);
            }
            assertEquals("Second Song", tv.lastPlayedSong());
            // The engine's queue is the edited one.
            assertEquals("Second Song;First Song;", queue(playlist));
            TwonkyService twonky = (TwonkyService) playlist.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
            assertEquals("Second Song", ((Music) twonky.getQueueManager().getNowPlayingItem().getMedia()).getTitle());
        } finally {
            System.setOut(out);
        }
    }

    @Test(timeout = 120000)
    public void unsendableSongsAreTriedOneRoundWithRepeatAll() throws Exception {
        Activity main = MultiMediaMusicTest.mainScreenWithSongs();
        TwonkyService twonky = (TwonkyService) main.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        // Songs in a format the phone's media server does not serve: each send fails.
        for (String name : new String[] {"a", "b", "c"}) {
            File song = new File(Environment.getExternalStorageDirectory(), name + ".wma");
            song.createNewFile();
            twonky.getQueueManager().addLocalItem(new QueueItem(new Music().setPath(song.getPath()).setType(MediaType.AUDIO),
                    "2026-01-01", QueueItem.PlayMode.QUEUE_MODE));
        }
        new CompanionSharedPreferences(main).putPlayListRepeatAll(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        twonky.getMultiMediaDataQueue().getNowPlayingDQControlsListener().performBigPlayClicks(0);
        ProgramBScreens.run(3000);
        // One "unable to send" message a song, then the queue stops.
        assertEquals(3, ShadowDialog.getShownDialogs().size() - dialogs);
    }

}
