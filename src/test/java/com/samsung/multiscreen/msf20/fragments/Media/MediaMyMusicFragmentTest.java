/*
 * Inserts one song into the phone's media store, writes a small file at the path the store
 * assigns, opens the music tab and taps the first row that has a music item. It then waits until
 * the Renderer rule's log, read through its toString, shows an mp3 URL being played. Last, it
 * checks that the program's render state reports a duration of 00:01:01, derived from the 61000 ms
 * in the store row.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.smartview.SmartViewShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Music: a song of the phone tapped in the songs list is played by the TV's renderer, which reports its length. */
@RunWith(RobolectricTestRunner.class)
public class MediaMyMusicFragmentTest extends ConnectedProgram.FreshProcessAndTv {

    /** What the stand-in TV's renderer plays. */
    @Rule
    public final ConnectedProgram.Renderer renderer = new ConnectedProgram.Renderer();

    @Test
    public void tappedSongIsPlayedOnTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        // A song in the phone's media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.TITLE, "Song");
        values.put(MediaStore.Audio.Media.ARTIST, "Band");
        // 61000 ms is 61 s, which the final assertion expects as 00:01:01.
        values.put(MediaStore.Audio.Media.DURATION, 61000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // Robolectric's store keeps all media in one table, so the photos page lists this row
        // too and needs its bucket.
        values.put(MediaStore.Audio.Media.BUCKET_ID, "2");
        values.put(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, "Music");
        // The store, not the test, chooses where the file lives; the path is read back from the
        // DATA column.
        main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
            // The first row is this song, the only audio row inserted in this fresh process.
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File song = new File(path);
        // The folder under the store's music directory may not exist yet, so it is created before
        // writing.
        song.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(song)) {
            // Ten bytes beginning with an ID3 tag header, so the file is not empty and the
            // renderer's log line can report a byte count.
            file.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }

        // Photos, videos and music follow the TV's app tabs.
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(EdenContentWrapperFragment.app_count + 2);
        final View[] row = new View[1];
        // Each poll looks the fragment up again, since the music tab's fragment and view are
        // created only after the pager moves to it.
        ConnectedProgram.await("songs list", new Callable<Boolean>() {
            public Boolean call() {
                MediaMyMusicFragment music = ConnectedProgram.find(main, MediaMyMusicFragment.class);
                if (music == null || music.getView() == null) {
                    return false;
                }
                RecyclerView list = music.getView().findViewById(R.id.recycler_view);
                // Measuring and laying out on every poll makes the list create child rows for
                // whatever its adapter holds by then.
                list.measure(1080, 2000);
                list.layout(0, 0, 1080, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Rows without a music_item view are passed over; the first row that has one
                    // is kept in row[0].
                    row[0] = list.getChildAt(i).findViewById(R.id.music_item);
                    if (row[0] != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        row[0].performClick();
        ConnectedProgram.await("song played by the TV's renderer", new Callable<Boolean>() {
            public Boolean call() {
                // (?s) lets .* span the log's line breaks; the line must name an http URL ending
                // in .mp3 and a byte count.
                return renderer.toString().matches("(?s).*TV: play http://\\S+\\.mp3 \\d+ bytes.*");
            }
        });
        // The duration is read from the program's render context rather than from the renderer's
        // log.
        assertEquals("00:01:01", SmartViewShare.getInstance().getTwonkyService().getRenderContext().getState().duration);
    }
}
