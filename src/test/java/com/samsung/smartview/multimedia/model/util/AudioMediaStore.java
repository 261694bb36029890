package com.samsung.smartview.multimedia.model.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's media store for the music screens. Robolectric's media store has no album_art column
 * (Audio.Albums.ALBUM_ART), which every phone's has and MusicUtil reads, so this provider takes the
 * "media" authority: it answers the audio tracks, albums, artists, genres and playlists from an
 * in-memory SQLite database with the platform's column names and hands every other uri (photos,
 * videos) to Robolectric's media store.
 */
public final class AudioMediaStore extends ContentProvider {

    private final ContentProvider others;

    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    private final Context context;

    private AudioMediaStore(Context context, ContentProvider others) {
        this.context = context;
        this.others = others;
        db.execSQL("CREATE TABLE audio (" + Audio.Media._ID + " INTEGER PRIMARY KEY, " + Audio.Media.DATA + " TEXT, "
                + Audio.Media.DISPLAY_NAME + " TEXT, " + Audio.Media.TITLE + " TEXT, " + Audio.Media.ALBUM + " TEXT, "
                + Audio.Media.ALBUM_ID + " INTEGER, " + Audio.Media.ARTIST + " TEXT, " + Audio.Media.ARTIST_ID + " INTEGER, "
                + Audio.Media.ARTIST_KEY + " TEXT, " + Audio.Media.DURATION + " INTEGER, " + Audio.Media.DATE_ADDED
                + " INTEGER, " + Audio.Media.SIZE + " INTEGER, " + Audio.Media.IS_MUSIC + " INTEGER, "
                + Audio.Media.MIME_TYPE + " TEXT, " + Audio.Albums.ALBUM_ART + " TEXT, genre_id INTEGER, genre TEXT)");
        db.execSQL("CREATE VIEW albums AS SELECT " + Audio.Media.ALBUM_ID + " AS " + Audio.Albums._ID + ", "
                + Audio.Media.ALBUM + ", MAX(" + Audio.Albums.ALBUM_ART + ") AS " + Audio.Albums.ALBUM_ART + ", COUNT(*) AS "
                + Audio.Albums.NUMBER_OF_SONGS + ", " + Audio.Media.ARTIST + " FROM audio GROUP BY " + Audio.Media.ALBUM_ID);
        db.execSQL("CREATE VIEW artists AS SELECT " + Audio.Media.ARTIST_ID + " AS " + Audio.Artists._ID + ", "
                + Audio.Media.ARTIST + ", COUNT(*) AS " + Audio.Artists.NUMBER_OF_TRACKS + ", COUNT(DISTINCT "
                + Audio.Media.ALBUM_ID + ") AS " + Audio.Artists.NUMBER_OF_ALBUMS + " FROM audio GROUP BY "
                + Audio.Media.ARTIST_ID);
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS " + Audio.Genres._ID + ", genre AS " + Audio.Genres.NAME
                + " FROM audio WHERE genre_id IS NOT NULL GROUP BY genre_id");
        db.execSQL("CREATE TABLE playlists (" + Audio.Playlists._ID + " INTEGER PRIMARY KEY, " + Audio.Playlists.NAME
                + " TEXT)");
    }

    /** Puts this media store in place of Robolectric's for the running test. */
    public static AudioMediaStore install(Context context) {
        AudioMediaStore store = new AudioMediaStore(context, ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    /** A song file in the phone's Music folder, as the media scanner lists it; returns its id. */
    public long addSong(String title, String artist, String album, String genre) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        File file = new File(folder, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // tag header, then the title, so a player fetching the file can tell the songs apart
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
            out.write(title.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        ContentValues values = new ContentValues();
        values.put(Audio.Media.DATA, file.getPath());
        values.put(Audio.Media.DISPLAY_NAME, file.getName());
        values.put(Audio.Media.TITLE, title);
        values.put(Audio.Media.ALBUM, album);
        values.put(Audio.Media.ALBUM_ID, Math.abs(album.hashCode()));
        values.put(Audio.Media.ARTIST, artist);
        values.put(Audio.Media.ARTIST_ID, Math.abs(artist.hashCode()));
        values.put(Audio.Media.ARTIST_KEY, Audio.keyFor(artist));
        values.put(Audio.Media.DURATION, 180000);
        values.put(Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(Audio.Media.SIZE, file.length());
        values.put(Audio.Media.IS_MUSIC, 1);
        values.put(Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put("genre_id", Math.abs(genre.hashCode()));
        values.put("genre", genre);
        return db.insert("audio", null, values);
    }

    /** The table or view that answers a uri of the audio part, and the id the uri names, if any. */
    private static String[] tableOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"audio".equals(path.get(1))) {
            return null;
        }
        String table = path.get(2);
        if ("media".equals(table)) {
            return new String[] {"audio", path.size() > 3 ? path.get(3) : null};
        } else if ("albums".equals(table) || "artists".equals(table)) {
            return new String[] {table, path.size() > 3 ? path.get(3) : null};
        } else if ("genres".equals(table)) {
            // genres/<id>/members lists the genre's tracks
            return path.size() > 4 ? new String[] {"audio", null, "genre_id", path.get(3)} : new String[] {table, null};
        } else if ("playlists".equals(table)) {
            // no playlists: members of one are asked from the (empty) playlist table
            return new String[] {"playlists", path.size() > 3 ? path.get(3) : null};
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] table = tableOf(uri);
        if (table == null) {
            return others.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        String where = selection;
        if (table[1] != null) {
            where = "_id = " + Long.parseLong(table[1]) + (selection == null ? "" : " AND (" + selection + ")");
        } else if (table.length > 2) {
            where = table[2] + " = " + Long.parseLong(table[3]) + (selection == null ? "" : " AND (" + selection + ")");
        }
        // The callers end their sort orders with ';' as the platform's provider accepts.
        String order = sortOrder == null ? null : sortOrder.replace(";", "").trim();
        return db.query(table[0], projection, where, selectionArgs, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return tableOf(uri) == null ? others.getType(uri) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return others.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return others.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return others.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return others.openFile(uri, mode);
    }
}
