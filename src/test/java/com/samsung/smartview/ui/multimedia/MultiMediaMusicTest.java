package com.samsung.smartview.ui.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.util.AudioMediaStore;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistsTabAdapter;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Music: on the music page of the main screen the user taps a song, and the TV's renderer plays that song. */
@RunWith(ProgramBTestRunner.class)
public class MultiMediaMusicTest {

    /** What was printed: the stand-in TV's renderer prints "TV: play <media url> <n> bytes". */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** The title inside the song file the TV was last told to play (the stand-in songs carry their title), or "". */
    public String lastPlayedSong() throws Exception {
        String out;
        synchronized (printed) {
            out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher play = Pattern.compile("TV: play (\\S+) \\d+ bytes").matcher(out);
        String url = null;
        while (play.find()) {
            url = play.group(1);
        }
        if (url == null) {
            return "";
        }
        try (InputStream in = new URL(url).openStream()) {
            byte[] body = in.readAllBytes();
            return new String(body, 10, body.length - 10, StandardCharsets.UTF_8);
        }
    }

    /** Captures System.out (the renderer's lines) while passing it on. */
    public PrintStream tee() {
        PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                synchronized (printed) {
                    printed.write(buf, off, len);
                }
            }
        });
        return out;
    }

    /** Program B connected to the stand-in TV as pairing leaves it, with two songs on the phone; its main screen. */
    public static Activity mainScreenWithSongs() throws Exception {
        CompanionApplication app = StandInTvs.startWithMedia();
        AudioMediaStore songs = AudioMediaStore.install(app);
        songs.addSong("First Song", "Stand-in Band", "Stand-in Album", "Pop");
        songs.addSong("Second Song", "Stand-in Band", "Stand-in Album", "Pop");
        songs.addSong("Third Song", "Other Band", "Other Album", "Jazz");
        ProgramBScreens.pairWithDiscoveredTv(app);

        Activity main = Robolectric.buildActivity(MultiMediaActivity.class).setup().get();
        main.findViewById(R.id.txt_music).performClick();
        ProgramBScreens.run(500);
        return main;
    }

    /** The shown row of a list on the screen that shows the text. */
    public static View row(Activity screen, String text) {
        View view = ProgramBScreens.withText(screen.getWindow().getDecorView(), text);
        assertTrue(text + " not listed", view != null);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row: its view that takes clicks (the row itself or its touch area). */
    static void tap(View row) {
        View target = ProgramBScreens.clickable(row);
        assertTrue("nothing to tap", target != null);
        target.performClick();
    }

    @Test
    public void aTappedSongIsPlayedOnTheTv() throws Exception {
        PrintStream out = tee();
        try {
            Activity main = mainScreenWithSongs();
            row(main, "Second Song").findViewById(R.id.music_list_row_normal).performClick();
            for (int i = 0; i < 200 && lastPlayedSong().isEmpty(); i++) {
                ProgramBScreens.run(100);
            }
            assertEquals("Second Song", lastPlayedSong());
        } finally {
            System.setOut(out);
        }
    }

    /** The artists page: a group of two artists gets a grid as tall as its rows. */
    @Test
    public void anArtistGroupsGridIsAsTallAsItsRows() throws Exception {
        Activity main = mainScreenWithSongs();
        ArtistsTabAdapter<Artist> artists = new ArtistsTabAdapter<Artist>(main, null);
        MultiMediaUtil.parseArtistsHeadersForTab(Arrays.asList(new Artist(), new Artist()), artists);

        GridView grid = (GridView) artists.getView(0, null, new ListView(main)).findViewById(R.id.music_artist_item_grid);

        assertEquals(2 * ResourceUtils.getDimension(R.dimen.dimen_108dp_h), grid.getLayoutParams().height);
    }
}
