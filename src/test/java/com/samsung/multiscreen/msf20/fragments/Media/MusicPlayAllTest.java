package com.samsung.multiscreen.msf20.fragments.Media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.activities.MusicPlayAllListActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Music of an album: "play all" of five songs played in turn, the queue's next / previous / repeat /
 * pause and the mini player, twenty casts in a row, and the player closed when the TV stops or
 * another device takes the TV, from program A's start through the user's taps. The stand-in TV's renderer reports
 * what it plays; each song file holds its title, so the URL the TV plays tells the song.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayAllTest extends ConnectedProgram.FreshProcessAndTv {
    private static final Pattern PLAY = Pattern.compile("TV: play (http://\\S+\\.mp3) \\d+ bytes");

    @Rule
    public final ConnectedProgram.Renderer renderer = new ConnectedProgram.Renderer();
    private MainActivity main;
    private Activity songs;

    /**
     * The steps follow each other in one run of the program: its media singletons live as long as
     * the process, which a second test in this JVM would not start afresh.
     */
    @Test
    public void playAllQueueAndMiniPlayerReachTheTv() throws Exception {
        // Play all: each song of the album is played in turn (each lasts 4 s), and the player
        // screen and the album screen's mini player show it; with repeat on, the album starts
        // again after the last song.
        final Activity playAll = playAllOfTheAlbum();
        final View miniPlayer = songs.findViewById(R.id.mini_player_music);
        for (int i = 1; i <= 6; i++) {
            awaitShown("Song " + ((i - 1) % 5 + 1), playAll, miniPlayer);
            if (i == 1) {
                playAll.findViewById(R.id.img_repeat).performClick();
            }
        }

        // The queue: next, previous, and previous before the first plays the last.
        playAll.findViewById(R.id.img_fwd).performClick();
        awaitShown("Song 2", playAll, miniPlayer);
        playAll.findViewById(R.id.img_rwd).performClick();
        awaitShown("Song 1", playAll, miniPlayer);
        playAll.findViewById(R.id.img_rwd).performClick();
        awaitShown("Song 5", playAll, miniPlayer);
        // Twenty casts in a row all play.
        for (int i = 0; i < 20; i++) {
            playAll.findViewById(R.id.img_fwd).performClick();
            awaitShown("Song " + (i % 5 + 1), playAll, miniPlayer);
        }
        // The queue screen: a song tapped in it is played.
        playAll.findViewById(R.id.playall_music_playlist).performClick();
        Activity queue = next(playAll, MusicPlayAllListActivity.class);
        RecyclerView list = queue.findViewById(R.id.recycler_view);
        layout(list);
        list.getChildAt(2).findViewById(R.id.rl_item).performClick();
        awaitShown("Song 3", playAll, miniPlayer);

        // The mini player's play / pause button pauses and resumes the song.
        final ImageView playPause = miniPlayer.findViewById(R.id.img_music_play_pause);
        playPause.performClick();
        awaitRenderer("TV: pause");
        ConnectedProgram.await("the play button", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.mini_remote_play;
            }
        });
        playPause.performClick();
        awaitRenderer("TV: resume");
        ConnectedProgram.await("the pause button", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.mini_remote_pause;
            }
        });

        // Stopped on the TV: the player closes and the mini player hides; so too when another
        // device takes the TV over while the album plays again.
        ConnectedProgram.tv().renderer.stopOnTv();
        awaitClosed(playAll, miniPlayer);
        RecyclerView album = songs.findViewById(R.id.recycler_view);
        layout(album);
        album.getChildAt(1).findViewById(R.id.play_all).performClick();
        Activity again = next(songs, PlayAllMusicActivity.class);
        awaitShown("Song 1", again, miniPlayer);
        ConnectedProgram.tv().renderer.takeOver();
        awaitClosed(again, miniPlayer);
    }

    /** Waits until the TV plays the song of this title and the player and the mini player show it. */
    private void awaitShown(final String song, final Activity player, final View miniPlayer) throws Exception {
        awaitPlayed(song);
        ConnectedProgram.await(song + " in the player and the mini player", new Callable<Boolean>() {
            public Boolean call() {
                return song.equals(((TextView) player.findViewById(R.id.playall_music_songtitle)).getText().toString())
                        && miniPlayer.getVisibility() == View.VISIBLE
                        && song.equals(((TextView) miniPlayer.findViewById(R.id.txt_music_title)).getText().toString());
            }
        });
    }

    private static void awaitClosed(final Activity player, final View miniPlayer) throws Exception {
        ConnectedProgram.await("the player closed and the mini player hidden", new Callable<Boolean>() {
            public Boolean call() {
                return player.isFinishing() && miniPlayer.getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Starts the program, opens the album of two songs in the music tab and taps "play all". */
    private Activity playAllOfTheAlbum() throws Exception {
        AlbumsOfTracks.install();
        for (int i = 1; i <= 5; i++) {
            addSong("Song " + i);
        }
        main = ConnectedProgram.start();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(EdenContentWrapperFragment.app_count + 2);
        final MediaMyMusicFragment[] music = new MediaMyMusicFragment[1];
        ConnectedProgram.await("music tab", new Callable<Boolean>() {
            public Boolean call() {
                music[0] = ConnectedProgram.find(main, MediaMyMusicFragment.class);
                return music[0] != null && music[0].getView() != null;
            }
        });
        ((Spinner) music[0].getView().findViewById(R.id.lv_album_picker)).setSelection(MusicSortCategory.ALBUMS.ordinal());
        final RecyclerView grid = music[0].getView().findViewById(R.id.recycler_view);
        ConnectedProgram.await("albums grid", new Callable<Boolean>() {
            public Boolean call() {
                layout(grid);
                return grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.img_album) != null;
            }
        });
        grid.getChildAt(0).findViewById(R.id.img_album).performClick();
        songs = next(main, MusicListActivity.class);
        RecyclerView list = songs.findViewById(R.id.recycler_view);
        layout(list);
        list.getChildAt(1).findViewById(R.id.play_all).performClick();
        return next(songs, PlayAllMusicActivity.class);
    }

    /** A song of the album in the phone's media store, its file holding its title. */
    private static void addSong(String title) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/");
        values.put(Audio.Media.DISPLAY_NAME, title.replace(' ', '_') + ".mp3");
        values.put(Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(Audio.Media.TITLE, title);
        values.put(Audio.Media.ARTIST, "Band");
        values.put(Audio.Media.ARTIST_ID, 7);
        values.put(Audio.Media.ALBUM, "Album");
        values.put(Audio.Media.ALBUM_ID, 5);
        values.put(Audio.Media.DURATION, 4000);
        values.put(Audio.Media.IS_MUSIC, 1);
        // Robolectric's store keeps all media in one table, so the photos page lists this row too.
        values.put(Audio.Media.BUCKET_ID, "2");
        values.put(Audio.Media.BUCKET_DISPLAY_NAME, "Music");
        Uri uri = resolver.insert(Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[] {Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File song = new File(cursor.getString(0));
            song.getParentFile().mkdirs();
            try (FileOutputStream file = new FileOutputStream(song)) {
                file.write(title.getBytes("UTF-8"));
            }
        }
    }

    /** Waits until the renderer's last play is the song of this title; returns its media URL. */
    private String awaitPlayed(final String title) throws Exception {
        final String[] url = new String[1];
        ConnectedProgram.await(title + " played by the TV's renderer", new Callable<Boolean>() {
            public Boolean call() throws IOException {
                Matcher m = PLAY.matcher(renderer.toString());
                url[0] = null;
                while (m.find()) {
                    url[0] = m.group(1);
                }
                return url[0] != null && served(url[0]).equals(title);
            }
        });
        return url[0];
    }

    private void awaitRenderer(final String line) throws Exception {
        ConnectedProgram.await(line, new Callable<Boolean>() {
            public Boolean call() {
                return renderer.toString().contains(line);
            }
        });
    }

    /** What the phone's media server serves at this URL. */
    private static String served(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The activity the given one started last, of this class, built and shown. */
    private static <T extends Activity> T next(final Activity from, final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        ConnectedProgram.await(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    /**
     * Robolectric's media store keeps the audio tracks but has no albums table (Audio.Albums, with
     * album_art and numsongs), which a phone's store builds from its tracks; this one does so and
     * hands every other uri to Robolectric's store.
     */
    private static final class AlbumsOfTracks extends ContentProvider {
        private final ContentProvider store;

        private AlbumsOfTracks(ContentProvider store) {
            this.store = store;
        }

        static void install() {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                    new AlbumsOfTracks(ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!uri.getPath().contains("/audio/albums")) {
                return store.query(uri, projection, selection, args, sortOrder);
            }
            String[] columns = projection.clone();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(Audio.Albums._ID)) {
                    columns[i] = Audio.Media.ALBUM_ID + " AS " + Audio.Albums._ID;
                } else if (columns[i].equals(Audio.Albums.ALBUM_ART)) {
                    columns[i] = "NULL AS " + Audio.Albums.ALBUM_ART;
                } else if (columns[i].equals(Audio.Albums.NUMBER_OF_SONGS)) {
                    columns[i] = "COUNT(*) AS " + Audio.Albums.NUMBER_OF_SONGS;
                }
            }
            Bundle query = new Bundle();
            query.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            query.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
            query.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, Audio.Media.ALBUM_ID);
            query.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            return store.query(Audio.Media.EXTERNAL_CONTENT_URI, columns, query, null);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return store.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return store.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return store.update(uri, values, selection, args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return store.openFile(uri, mode);
        }
    }
}
