package com.samsung.smartview.ui.multimedia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.MultiMediaMusicTest;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartviewad.R;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Playlist edit: with the second of three songs playing, the user deletes it and the song after
 * it; the playlist keeps the first song.
 */
@RunWith(ProgramBTestRunner.class)
public class PlayListDeleteTest {

    @Test
    public void deletingThePlayingSongAndAllAfterItKeepsTheFirst() throws Exception {
        MultiMediaMusicTest tv = new MultiMediaMusicTest();
        PrintStream out = tv.tee();
        try {
            Activity main = MultiMediaMusicTest.mainScreenWithSongs();
            main.findViewById(R.id.rl_create_playlist).performClick();
            ProgramBScreens.run(300);
            for (String song : new String[] {"First Song", "Second Song", "Third Song"}) {
                MultiMediaMusicTest.row(main, song).findViewById(R.id.music_list_row_normal).performClick();
                ProgramBScreens.run(300);
            }
            main.findViewById(R.id.done).performClick();
            ProgramBScreens.run(500);
            ((MultiMediaActivity) main).getController().getUI().getMiniPlayer().getView()
                    .findViewById(R.id.open_playlist).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity playlist = Robolectric.buildActivity(type, intent).setup().get();
            ProgramBScreens.run(500);
            ListView list = (ListView) playlist.findViewById(R.id.list);

            // The second song plays on the TV.
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            for (int i = 0; i < 200 && !"Second Song".equals(tv.lastPlayedSong()); i++) {
                ProgramBScreens.run(100);
            }
            assertEquals("Second Song", tv.lastPlayedSong());

            // Edit: the second and third songs removed, done.
            playlist.findViewById(R.id.tv_edit).performClick();
            ProgramBScreens.run(200);
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
            playlist.findViewById(R.id.tv_delete).performClick();
            playlist.findViewById(R.id.tv_done).performClick();
            ProgramBScreens.run(500);

            assertEquals(1, list.getAdapter().getCount());
            TwonkyService twonky = (TwonkyService) playlist.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
            StringBuilder queue = new StringBuilder();
            for (QueueItem item : twonky.getQueueManager().getLocalItems()) {
                queue.append(((Music) item.getMedia()).getTitle()).append(';');
            }
            assertEquals("First Song;", queue.toString());
        } finally {
            System.setOut(out);
        }
    }
}
