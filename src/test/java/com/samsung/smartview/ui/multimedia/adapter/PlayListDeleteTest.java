package com.samsung.smartview.ui.multimedia.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.ui.multimedia.MultiMediaMusicTest;
import com.samsung.smartview.ui.playlist.PlayListTest;
import com.samsung.smartviewad.R;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;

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
            Activity playlist = PlayListTest.playlistOfThreeSongs();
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
            assertEquals("First Song;", PlayListTest.queue(playlist));
        } finally {
            System.setOut(out);
        }
    }
}
