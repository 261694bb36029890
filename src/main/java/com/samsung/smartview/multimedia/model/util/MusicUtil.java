/*
 * Reads audio metadata from Android's MediaStore through a ContentResolver and turns cursor rows
 * into Music, Album, Artist, Media and Playlist objects. Most track queries pass their cursor to
 * proceedMusicData, which looks up column indexes once, builds one Music per row, keeps only rows
 * whose IS_MUSIC value parses to 1, and then closes the cursor. The genre, artist and playlist
 * listings run further queries for each row they read, such as member counts, thumbnails and album
 * art. The folder ("bucket") methods work out a track's folder by removing "/" plus its display
 * name from its path. The static fields are constant arrays, so no state carries over between
 * calls.
 */
package com.samsung.smartview.multimedia.model.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Playlists;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Util class to handle audio content
 */
public final class MusicUtil {
	/**
	 * Projection shared by most track queries. The mapping code looks columns up by name, so a
	 * column it reads that is left out of this list gets an index of -1.
	 */
	private static final String[] musicColumns = { Audio.Media._ID, Audio.Media.DATA, Audio.Media.DISPLAY_NAME,
			Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.ARTIST, Audio.Media.ARTIST_ID,
			Audio.Media.ARTIST_KEY, Audio.Media.TITLE, Audio.Media.DURATION, Audio.Media.DATE_ADDED, Audio.Media.SIZE,
			Audio.Media.IS_MUSIC };
	/**
	 * Projection for the album table, read back by the album methods through the same constants,
	 * including the artist column taken from Audio.Media.
	 */
	private static final String[] albumColumns = { Audio.Albums._ID, Audio.Albums.ALBUM, Audio.Albums.ALBUM_ART,
			Audio.Albums.NUMBER_OF_SONGS, Audio.Media.ARTIST };
	/**
	 * MIME types read only by getSupportedFormatCondition, by fixed indexes 0 through 10, so the
	 * array must keep at least eleven entries.
	 */
	private static final String[] supportedFormat = { "audio/mpeg", "audio/mp4a-latm", "audio/aac", "audio/mpeg",
			"audio/flac", "application/ogg", "audio/ogg", "audio/x-ape", "audio/x-aiff", "audio/x-ms-wma",
			"audio/x-wav" };

	/**
	 * Never instantiated, because every member is static.
	 */
	private MusicUtil() {
	}

	/**
	 * Builds a parenthesised SQL OR of MIME_TYPE equality tests by string concatenation, one test
	 * for each index from 0 to 10. Adding a format to the array does not change the result unless
	 * this expression is extended as well.
	 */
	private static String getSupportedFormatCondition() {
		return "(" + Audio.Media.MIME_TYPE + " ='" + supportedFormat[0] + "' OR " + Audio.Media.MIME_TYPE + "='"
				+ supportedFormat[1] + "' OR " + Audio.Media.MIME_TYPE + "='" + supportedFormat[2] + "' OR "
				+ Audio.Media.MIME_TYPE + " =' " + supportedFormat[3] + "' OR " + Audio.Media.MIME_TYPE + "='"
				+ supportedFormat[4] + "' OR " + Audio.Media.MIME_TYPE + "='" + supportedFormat[5] + "' OR "
				+ Audio.Media.MIME_TYPE + "='" + supportedFormat[6] + "' OR " + Audio.Media.MIME_TYPE + "= '"
				+ supportedFormat[7] + "' OR " + Audio.Media.MIME_TYPE + " = '" + supportedFormat[8] + "' OR "
				+ Audio.Media.MIME_TYPE + " = '" + supportedFormat[9] + "' OR " + Audio.Media.MIME_TYPE + " = '"
				+ supportedFormat[10] + "')";
	}

	/**
	 * A null cursor yields an empty list. Otherwise each row becomes a Music, and only rows
	 * flagged as music are kept. The cursor is always closed here, so callers must not touch it
	 * after passing it in.
	 */
	private static List<Music> proceedMusicData(Cursor cursor) {
		List<Music> data = new ArrayList<Music>();
		if (cursor != null) {
			int id_col = cursor.getColumnIndex(Audio.Media._ID);
			int path_col = cursor.getColumnIndex(Audio.Media.DATA);
			int name_col = cursor.getColumnIndex(Audio.Media.DISPLAY_NAME);
			int album_name_col = cursor.getColumnIndex(Audio.Media.ALBUM);
			int album_id_col = cursor.getColumnIndex(Audio.Media.ALBUM_ID);
			int artist_col = cursor.getColumnIndex(Audio.Media.ARTIST);
			int artist_id_col = cursor.getColumnIndex(Audio.Media.ARTIST_ID);
			// This index points at the ARTIST_KEY column, so setGenre below receives the artist
			// key value.
			int genre_col = cursor.getColumnIndex(Audio.Media.ARTIST_KEY);
			int title_col = cursor.getColumnIndex(Audio.Media.TITLE);
			int duration_col = cursor.getColumnIndex(Audio.Media.DURATION);
			int date_col = cursor.getColumnIndex(Audio.Media.DATE_ADDED);
			int size_col = cursor.getColumnIndex(Audio.Media.SIZE);
			int music_type_col = cursor.getColumnIndex(Audio.Media.IS_MUSIC);
			while (cursor.moveToNext()) {
				Music music = new Music();
				music.setId(cursor.getString(id_col));
				music.setPath(cursor.getString(path_col));
				music.setName(cursor.getString(name_col));
				music.setTitle(cursor.getString(title_col));
				music.setAlbumName(cursor.getString(album_name_col));
				music.setAlbumId(cursor.getString(album_id_col));
				music.setArtist(cursor.getString(artist_col));
				music.setArtistId(cursor.getString(artist_id_col));
				music.setGenre(cursor.getString(genre_col));
				music.setDuration(cursor.getString(duration_col));
				music.setDate(cursor.getString(date_col));
				music.setSize(cursor.getString(size_col));
				String mus = cursor.getString(music_type_col);
				// A null IS_MUSIC value drops the row, as does any number other than 1, for
				// example "0" for a ringtone. A non-numeric value would make Integer.parseInt
				// throw.
				if (mus != null && Integer.parseInt(mus) == 1) {
					music.setType(MediaType.AUDIO);
					data.add(music);
				}
			}
			// The cursor is closed only after the loop, once every row has been copied into the
			// list.
			cursor.close();
		}
		return data;
	}

	/**
	 * Has no selection, so every row on the external volume is fetched and the music filtering
	 * happens in proceedMusicData. The sort ignores case, so "abc" and "ABC" sort together.
	 */
	public static List<Music> getMusicTracksOrderedByTitle(ContentResolver contentResolver) {
		String sortOrder = Audio.Media.TITLE + " COLLATE NOCASE;";
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(queryUri, musicColumns, null, null, sortOrder);
		return proceedMusicData(cursor);
	}

	/**
	 * Selects music rows for one artist, with the id bound as a selection argument; String.valueOf
	 * turns a null id into the text "null". Sorting by ALBUM_ID keeps tracks from the same album
	 * next to each other.
	 */
	public static List<Music> getArtistMusicOrderedByAlbumId(ContentResolver contentResolver, String artistId) {
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		String where = Audio.Media.IS_MUSIC + " !=0 AND " + Audio.Media.ARTIST_ID + " =?";
		String[] args = new String[] { String.valueOf(artistId) };
		String sortOrder = Audio.Media.ALBUM_ID;
		Cursor cursor = contentResolver.query(queryUri, musicColumns, where, args, sortOrder);
		return proceedMusicData(cursor);
	}

	/**
	 * Same pattern as the artist query, filtered on album id. The title sort has no COLLATE
	 * clause, so it is case-sensitive.
	 */
	public static List<Music> getAlbumMusicOrderedByTitle(ContentResolver contentResolver, String albumId) {
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		String where = Audio.Media.IS_MUSIC + " !=0 AND " + Audio.Media.ALBUM_ID + " =?";
		String[] args = new String[] { String.valueOf(albumId) };
		String sortOrder = Audio.Media.TITLE;
		Cursor cursor = contentResolver.query(queryUri, musicColumns, where, args, sortOrder);
		return proceedMusicData(cursor);
	}

	/**
	 * Matches with LIKE on a path prefix. For "/sdcard/Music" it returns tracks under
	 * "/sdcard/Music/", under its subfolders, and also under a sibling such as "/sdcard/Music2".
	 * Any % or _ inside the name also acts as a wildcard.
	 */
	public static List<Music> getMusicInBucketOrderedByDisplayName(ContentResolver contentResolver, String buketName) {
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		String where = Audio.Media.IS_MUSIC + " !=0 AND " + Audio.Media.DATA + " like ?";
		String[] args = new String[] { buketName + "%" };
		String sortOrder = Audio.Media.DISPLAY_NAME + " COLLATE NOCASE;";
		Cursor cursor = contentResolver.query(queryUri, musicColumns, where, args, sortOrder);
		return proceedMusicData(cursor);
	}

	/**
	 * Builds one Album per row of the album table, sorted by album name without regard to case.
	 * The song count is kept as the string the cursor returns.
	 */
	public static List<Album> getAlbumsListOrderedByAlbumName(ContentResolver contentResolver) {
		List<Album> data = new ArrayList<Album>();
		Uri queryUri = Audio.Albums.EXTERNAL_CONTENT_URI;
		String sortOrder = Audio.Albums.ALBUM + " COLLATE NOCASE;";
		Cursor cursor = contentResolver.query(queryUri, albumColumns, null, null, sortOrder);
		int albumId_col = cursor.getColumnIndex(Audio.Albums._ID);
		int albumName_col = cursor.getColumnIndex(Audio.Albums.ALBUM);
		int albumArt_col = cursor.getColumnIndex(Audio.Albums.ALBUM_ART);
		int numSongs_col = cursor.getColumnIndex(Audio.Albums.NUMBER_OF_SONGS);
		int artistName_col = cursor.getColumnIndex(Audio.Media.ARTIST);
		while (cursor.moveToNext()) {
			Album album = new Album();
			album.setId(cursor.getString(albumId_col));
			album.setName(cursor.getString(albumName_col));
			album.setArt(cursor.getString(albumArt_col));
			album.setSongs(cursor.getString(numSongs_col));
			album.setArtist(cursor.getString(artistName_col));
			album.setType(MediaType.AUDIO);
			data.add(album);
		}
		cursor.close();
		return data;
	}

	/**
	 * Keys each album by its id so track rows can look up their album's art in constant time. No
	 * sort order is requested because the HashMap does not keep order. A later row with the same
	 * id replaces an earlier one, and a null cursor gives an empty map.
	 */
	public static Map<String, Album> getMapWithMusicAlbums(ContentResolver contentResolver) {
		Map<String, Album> data = new HashMap<String, Album>();
		Uri queryUri = Audio.Albums.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(queryUri, albumColumns, null, null, null);
		if (cursor != null) {
			int albumId_col = cursor.getColumnIndex(Audio.Albums._ID);
			int albumName_col = cursor.getColumnIndex(Audio.Albums.ALBUM);
			int albumArt_col = cursor.getColumnIndex(Audio.Albums.ALBUM_ART);
			int numSongs_col = cursor.getColumnIndex(Audio.Albums.NUMBER_OF_SONGS);
			int artistName_col = cursor.getColumnIndex(Audio.Media.ARTIST);
			while (cursor.moveToNext()) {
				Album album = new Album();
				album.setId(cursor.getString(albumId_col));
				album.setArt(cursor.getString(albumArt_col));
				album.setName(cursor.getString(albumName_col));
				album.setSongs(cursor.getString(numSongs_col));
				album.setArtist(cursor.getString(artistName_col));
				album.setType(MediaType.AUDIO);
				data.put(album.getId(), album);
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * Lists artists sorted by name without regard to case. Each artist row triggers one further
	 * album query to pick a thumbnail, so N artists cost N+1 queries.
	 */
	public static List<Artist> getArtistsOrderedByName(ContentResolver contentResolver) {
		List<Artist> data = new ArrayList<Artist>();
		Uri queryUri = Audio.Artists.EXTERNAL_CONTENT_URI;
		String[] columns = { Audio.Artists._ID, Audio.Media.ARTIST, Audio.Artists.NUMBER_OF_TRACKS,
				Audio.Artists.NUMBER_OF_ALBUMS };
		String sortOrder = Audio.Media.ARTIST + " COLLATE NOCASE;";
		Cursor cursor = contentResolver.query(queryUri, columns, null, null, sortOrder);
		int artistId_col = cursor.getColumnIndex(Audio.Artists._ID);
		int artistName_col = cursor.getColumnIndex(Audio.Media.ARTIST);
		int numTracks_col = cursor.getColumnIndex(Audio.Artists.NUMBER_OF_TRACKS);
		int numAlbums_col = cursor.getColumnIndex(Audio.Artists.NUMBER_OF_ALBUMS);
		while (cursor.moveToNext()) {
			Artist artist = new Artist();
			artist.setId(cursor.getString(artistId_col));
			// A null artist name is stored as "", which getFirstMusicAlbumByArtist then skips,
			// leaving that artist's thumb null.
			artist.setName(cursor.getString(artistName_col) == null ? "" : cursor.getString(artistName_col));
			artist.setTracks(cursor.getString(numTracks_col));
			artist.setAlbums(cursor.getString(numAlbums_col));
			artist.setThumb(MusicUtil.getFirstMusicAlbumByArtist(contentResolver, artist.getName()));
			artist.setType(MediaType.AUDIO);
			data.add(artist);
		}
		cursor.close();
		return data;
	}

	/**
	 * Returns the art path of the artist's first album in case-insensitive album-name order. It
	 * returns null when the name is null or empty, when the cursor is null, when no album matches,
	 * or when that album has no art. The name is escaped into the selection with sqlEscapeString,
	 * which quotes it and doubles inner quotes, so "O'Neil" becomes 'O''Neil'.
	 */
	private static String getFirstMusicAlbumByArtist(ContentResolver contentResolver, String artist) {
		String coverUrl = null;
		if (artist != null && !artist.isEmpty()) {
			String[] columns = { Audio.Albums.ALBUM_ART };
			Uri queryUri = Audio.Albums.EXTERNAL_CONTENT_URI;
			String selection = Audio.Media.ARTIST + " = " + DatabaseUtils.sqlEscapeString(artist);
			String sortOrder = Audio.Albums.ALBUM + " COLLATE NOCASE;";
			Cursor cursor = contentResolver.query(queryUri, columns, selection, null, sortOrder);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					coverUrl = cursor.getString(cursor.getColumnIndex(Audio.Albums.ALBUM_ART));
				}
				cursor.close();
			}
		}
		return coverUrl;
	}

	/**
	 * Lists genres by name without regard to case, keeping only those with at least one member.
	 * countMusicByGenre runs once for every genre row and again for each genre kept.
	 * findGenreThumb then loads the whole album map and that genre's songs.
	 */
	public static List<Media> getMusicGenresOrderedByName(ContentResolver contentResolver) {
		List<Media> data = new ArrayList<Media>();
		Uri queryUri = Audio.Genres.EXTERNAL_CONTENT_URI;
		String[] columns = { Audio.Genres._ID, Audio.Genres.NAME };
		String sortOrder = Audio.Genres.NAME + " COLLATE NOCASE;";
		Cursor cursor = contentResolver.query(queryUri, columns, null, null, sortOrder);
		int genreId_col = cursor.getColumnIndex(Audio.Genres._ID);
		int genreName_col = cursor.getColumnIndex(Audio.Genres.NAME);
		while (cursor.moveToNext()) {
			Media genre = new Media();
			genre.setId(cursor.getString(genreId_col));
			genre.setName(cursor.getString(genreName_col));
			if (countMusicByGenre(contentResolver, genre.getId()) > 0) {
				genre.setCount(String.valueOf(countMusicByGenre(contentResolver, genre.getId())));
				genre.setThumb(findGenreThumb(contentResolver, genre.getId()));
				genre.setType(MediaType.AUDIO);
				data.add(genre);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * Parses the genre id as a long, so a non-numeric id throws NumberFormatException. The loop
	 * body returns on its first pass, so it works as an if: a non-empty cursor gives its total row
	 * count and an empty one gives 0. The count includes members not flagged as music, unlike
	 * getGenreSongsOrderedByTitle.
	 */
	private static int countMusicByGenre(ContentResolver contentResolver, String genreId) {
		String sortOrder = Audio.Media.TITLE + " COLLATE NOCASE;";
		Uri queryUri = Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId));
		Cursor cursor = contentResolver.query(queryUri, musicColumns, null, null, sortOrder);
		while (cursor.moveToNext()) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		cursor.close();
		return 0;
	}

	/**
	 * Returns "" rather than null when nothing is found. It walks the genre's songs in title order
	 * and takes the art of the first song whose album has non-empty art. For songs A (album 5, no
	 * art) and B (album 7, art "/x.jpg"), the result is "/x.jpg".
	 */
	private static String findGenreThumb(ContentResolver contentResolver, String genreId) {
		String thumb = "";
		Map<String, Album> albums = getMapWithMusicAlbums(contentResolver);
		List<Music> musics = getGenreSongsOrderedByTitle(contentResolver, genreId);
		for (Music music : musics) {
			String albId = music.getAlbumId();
			if (albums.containsKey(albId) && (albums.get(albId).getArt() != null)
					&& (!albums.get(albId).getArt().isEmpty())) {
				thumb = albums.get(albId).getArt();
				break;
			}
		}
		return thumb;
	}

	/**
	 * Maps rows the same way as proceedMusicData but uses its own projection. Columns are looked
	 * up by name, so their order here does not matter. The genre id is parsed as a long, and
	 * non-music members are dropped.
	 */
	public static List<Music> getGenreSongsOrderedByTitle(ContentResolver contentResolver, String genreId) {
		List<Music> data = new ArrayList<Music>();
		String[] columns = { Audio.Media._ID, Audio.Media.DATA, Audio.Media.DATE_ADDED, Audio.Media.DISPLAY_NAME,
				Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.ARTIST, Audio.Media.ARTIST_ID,
				Audio.Media.ARTIST_KEY, Audio.Media.TITLE, Audio.Media.DURATION, Audio.Media.SIZE, Audio.Media.IS_MUSIC };
		String sortOrder = Audio.Media.TITLE + " COLLATE NOCASE;";

		Uri queryUri = Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId));
		Cursor cursor = contentResolver.query(queryUri, columns, null, null, sortOrder);
		if (cursor != null) {
			int id_col = cursor.getColumnIndex(Audio.Media._ID);
			int path_col = cursor.getColumnIndex(Audio.Media.DATA);
			int name_col = cursor.getColumnIndex(Audio.Media.DISPLAY_NAME);
			int album_name_col = cursor.getColumnIndex(Audio.Media.ALBUM);
			int album_id_col = cursor.getColumnIndex(Audio.Media.ALBUM_ID);
			int artist_col = cursor.getColumnIndex(Audio.Media.ARTIST);
			int artist_id_col = cursor.getColumnIndex(Audio.Media.ARTIST_ID);
			int genre_col = cursor.getColumnIndex(Audio.Media.ARTIST_KEY);
			int title_col = cursor.getColumnIndex(Audio.Media.TITLE);
			int duration_col = cursor.getColumnIndex(Audio.Media.DURATION);
			int music_type_col = cursor.getColumnIndex(Audio.Media.IS_MUSIC);
			int size_col = cursor.getColumnIndex(Audio.Media.SIZE);
			int date_col = cursor.getColumnIndex(Audio.Media.DATE_ADDED);
			while (cursor.moveToNext()) {
				Music song = new Music();
				song.setId(cursor.getString(id_col));
				song.setPath(cursor.getString(path_col));
				song.setName(cursor.getString(name_col));
				song.setTitle(cursor.getString(title_col));
				song.setAlbumName(cursor.getString(album_name_col));
				song.setAlbumId(cursor.getString(album_id_col));
				song.setArtist(cursor.getString(artist_col));
				song.setArtistId(cursor.getString(artist_id_col));
				song.setGenre(cursor.getString(genre_col));
				song.setDuration(cursor.getString(duration_col));
				song.setSize(cursor.getString(size_col));
				song.setDate(cursor.getString(date_col));
				String mus = cursor.getString(music_type_col);
				if (mus != null && Integer.parseInt(mus) == 1) {
					song.setType(MediaType.AUDIO);
					data.add(song);
				}
			}
			cursor.close();

		}
		return data;
	}

	/**
	 * Groups all tracks by folder. For the path "/sdcard/Music/a.mp3" with the name "a.mp3", the
	 * folder is "/sdcard/Music" and the bucket name is "Music". String.replace removes every
	 * occurrence of "/a.mp3" in the path, not only the trailing one. There is one bucket per
	 * distinct full folder path, so two "Music" folders under different parents both appear.
	 */
	public static List<Music> getMusicBucketsOrderedByName(ContentResolver contentResolver) {
		List<Music> allMusicTracks = getMusicTracksOrderedByTitle(contentResolver);
		Map<String, Music> bucketsMap = new HashMap<String, Music>();
		for (Music music : allMusicTracks) {
			String path = "/" + music.getName();
			String bucketName = music.getPath().replace(path, "");
			if (!bucketsMap.containsKey(bucketName)) {
				Music bucket = new Music();
				bucket.setName(bucketName.substring(bucketName.lastIndexOf("/") + 1, bucketName.length()));
				bucket.setPath(bucketName);
				// The bucket's date comes from Media.getFileDate applied to the folder path, not
				// from any track's date.
				bucket.setDate(Long.toString(Media.getFileDate(bucketName)));
				bucketsMap.put(bucketName, bucket);
			}
		}
		// Orders buckets by name without regard to case, returning 1, 0 or -1.
		Comparator<Media> comparator = new Comparator<Media>() {
			@Override
			public int compare(Media lhs, Media rhs) {
				if (lhs.getName().compareToIgnoreCase(rhs.getName()) > 0) {
					return 1;
				} else if (lhs.getName().equalsIgnoreCase(rhs.getName())) {
					return 0;
				} else {
					return -1;
				}
			}

		};
		// HashMap values come out in no set order, so this sort alone decides the order of the
		// result.
		List<Music> result = new ArrayList<Music>(bucketsMap.values());
		Collections.sort(result, comparator);
		return result;
	}

	/**
	 * Loads every track, then keeps those whose folder, worked out the same way as in
	 * getMusicBucketsOrderedByName, equals bucketName exactly. Tracks in subfolders are therefore
	 * excluded, and the title order of the query is kept.
	 */
	public static List<Music> getMusicOrderedByTitleFromBucket(ContentResolver contentResolver, String bucketName) {
		List<Music> allMusicTracks = getMusicTracksOrderedByTitle(contentResolver);
		List<Music> result = new LinkedList<Music>();
		for (Music music : allMusicTracks) {
			String path = "/" + music.getName();
			String buck = music.getPath().replace(path, "");
			if (buck.equals(bucketName)) {
				result.add(music);
			}
		}
		return result;
	}

	/**
	 * Builds the selection from the int id, so only digits enter the SQL. Duration and ARTIST_KEY
	 * are not copied, so the returned Music has no duration or genre set. It returns null when no
	 * row matches or the row is not flagged as music.
	 */
	public static Music getMusicById(ContentResolver contentResolver, int id) {
		List<Music> data = new ArrayList<Music>();
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = Audio.Media.DISPLAY_NAME + " COLLATE NOCASE; ";
		String where = Audio.Media._ID + " =" + id;
		Cursor cursor = contentResolver.query(queryUri, musicColumns, where, null, sortOrder);
		int id_col = cursor.getColumnIndex(Audio.Media._ID);
		int path_col = cursor.getColumnIndex(Audio.Media.DATA);
		int name_col = cursor.getColumnIndex(Audio.Media.DISPLAY_NAME);
		int album_name_col = cursor.getColumnIndex(Audio.Media.ALBUM);
		int album_id_col = cursor.getColumnIndex(Audio.Media.ALBUM_ID);
		int artist_col = cursor.getColumnIndex(Audio.Media.ARTIST);
		int artist_id_col = cursor.getColumnIndex(Audio.Media.ARTIST_ID);
		int title_col = cursor.getColumnIndex(Audio.Media.TITLE);
		int date_col = cursor.getColumnIndex(Audio.Media.DATE_ADDED);
		int size_col = cursor.getColumnIndex(Audio.Media.SIZE);
		int music_type_col = cursor.getColumnIndex(Audio.Media.IS_MUSIC);
		while (cursor.moveToNext()) {
			Music music = new Music();
			music.setId(cursor.getString(id_col));
			music.setPath(cursor.getString(path_col));
			music.setName(cursor.getString(name_col));
			music.setTitle(cursor.getString(title_col));
			music.setAlbumName(cursor.getString(album_name_col));
			music.setAlbumId(cursor.getString(album_id_col));
			music.setArtist(cursor.getString(artist_col));
			music.setArtistId(cursor.getString(artist_id_col));
			music.setDate(cursor.getString(date_col));
			music.setSize(cursor.getString(size_col));
			String mus = cursor.getString(music_type_col);
			if (mus != null && Integer.parseInt(mus) == 1) {
				music.setType(MediaType.AUDIO);
				data.add(music);
			}
		}
		cursor.close();
		return data.isEmpty() ? null : data.get(0);
	}

	/**
	 * Matches the path exactly through a bound argument. A result is built only when exactly one
	 * row matches; zero or several rows give null. The else branch closes the cursor because
	 * proceedMusicData, which otherwise closes it, is skipped. A single row not flagged as music
	 * also gives null.
	 */
	public static Music getMusicByPath(ContentResolver contentResolver, String dataPath) {
		Music music = null;
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = Audio.Media.TITLE;
		String where = Audio.Media.DATA + " =?";
		String[] args = new String[] { dataPath };
		Cursor c = contentResolver.query(queryUri, musicColumns, where, args, sortOrder);

		List<Music> res = null;
		if (c != null && c.getCount() == 1) {
			res = proceedMusicData(c);
		} else if (c != null) {
			c.close();
		}
		if (res != null && !res.isEmpty()) {
			music = res.get(0);
		}
		return music;
	}

	/**
	 * Runs two queries: one for all tracks, with no sort, and one mapping each album id to its art
	 * path. Tracks whose album has no art entry are left out of the result.
	 */
	public static Map<Music, String> getMapWithMusicAlbumArt(ContentResolver contentResolver) {
		Map<Music, String> albumsMap = new HashMap<Music, String>();
		Map<String, String> albumArtUrls = new HashMap<String, String>();
		Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(queryUri, musicColumns, null, null, null);
		List<Music> tracks = MusicUtil.proceedMusicData(cursor);
		// Reusing the variable is possible because proceedMusicData has already closed the track
		// cursor.
		cursor = contentResolver.query(Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, null, null, null);
		int albId = cursor.getColumnIndex(Audio.Albums._ID);
		int albumArt = cursor.getColumnIndex(Audio.Albums.ALBUM_ART);
		while (cursor.moveToNext()) {
			String id = cursor.getString(albId);
			albumArtUrls.put(id, cursor.getString(albumArt));
		}
		cursor.close();
		for (Music music : tracks) {
			if (albumArtUrls.get(music.getAlbumId()) != null) {
				albumsMap.put(music, albumArtUrls.get(music.getAlbumId()));
			}
		}
		return albumsMap;
	}

	/**
	 * Runs one member-count query per playlist and skips playlists with no members. Playlists keep
	 * the provider's default order because no sort is given.
	 */
	public static List<Playlist> getPlaylist(ContentResolver contentResolver) {
		List<Playlist> data = new LinkedList<Playlist>();
		String[] columns = { Playlists._ID, Playlists.NAME };
		Cursor cursor = contentResolver.query(Playlists.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			int id_col = cursor.getColumnIndex(Playlists._ID);
			int name_col = cursor.getColumnIndex(Playlists.NAME);
			while (cursor.moveToNext()) {
				Playlist playlist = new Playlist();
				int pID = cursor.getInt(id_col);
				int plSize = MusicUtil.getPlayListCount(contentResolver, pID);
				String pName = cursor.getString(name_col);
				if (plSize > 0) {
					playlist.setPlID(pID);
					playlist.setPlsize(plSize);
					playlist.setPlName(pName);
					data.add(playlist);
				}
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * Passing a null projection asks for all columns. Only the row count is used. It counts every
	 * member row, music or not, and returns 0 when the cursor is null.
	 */
	private static int getPlayListCount(ContentResolver contentResolver, int playListId) {
		Uri playListUri = Audio.Playlists.Members.getContentUri("external", playListId);
		Cursor cursorForSize = contentResolver.query(playListUri, null, null, null, null);
		if (cursorForSize == null) {
			return 0;
		}
		int count = cursorForSize.getCount();
		cursorForSize.close();
		return count;
	}

	/**
	 * Parses the playlist id with Integer.parseInt, so a null or non-numeric id throws
	 * NumberFormatException. Members come in the provider's default order. Non-music members are
	 * dropped, so the list can be shorter than the count from getPlayListCount.
	 */
	public static List<Music> getPlaylistByID(ContentResolver contentResolver, String curr_PlayListId) {
		List<Music> data = new LinkedList<Music>();
		String[] columns = new String[] { Audio.Media._ID, Audio.Media.DATA, Audio.Media.DISPLAY_NAME,
				Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.ARTIST, Audio.Media.ARTIST_ID,
				Audio.Media.ARTIST_KEY, Audio.Media.TITLE, Audio.Media.DURATION, Audio.Media.DATE_ADDED,
				Audio.Media.SIZE, Audio.Media.IS_MUSIC };
		Uri playListUri = Audio.Playlists.Members.getContentUri("external", Integer.parseInt(curr_PlayListId));
		Cursor c = contentResolver.query(playListUri, columns, null, null, null);
		if (c != null) {
			int id_col = c.getColumnIndex(Audio.Media._ID);
			int path_col = c.getColumnIndex(Audio.Media.DATA);
			int name_col = c.getColumnIndex(Audio.Media.DISPLAY_NAME);
			int album_name_col = c.getColumnIndex(Audio.Media.ALBUM);
			int album_id_col = c.getColumnIndex(Audio.Media.ALBUM_ID);
			int artist_col = c.getColumnIndex(Audio.Media.ARTIST);
			int artist_id_col = c.getColumnIndex(Audio.Media.ARTIST_ID);
			int artistKey = c.getColumnIndex(Audio.Media.ARTIST_KEY);
			int title_col = c.getColumnIndex(Audio.Media.TITLE);
			int duration_col = c.getColumnIndex(Audio.Media.DURATION);
			int date_col = c.getColumnIndex(Audio.Media.DATE_ADDED);
			int size_col = c.getColumnIndex(Audio.Media.SIZE);
			int music_type_col = c.getColumnIndex(Audio.Media.IS_MUSIC);
			while (c.moveToNext()) {
				Music music = new Music();
				music.setId(c.getString(id_col));
				music.setPath(c.getString(path_col));
				music.setName(c.getString(name_col));
				music.setTitle(c.getString(title_col));
				music.setAlbumName(c.getString(album_name_col));
				music.setAlbumId(c.getString(album_id_col));
				music.setArtist(c.getString(artist_col));
				music.setArtistId(c.getString(artist_id_col));
				// Like proceedMusicData, this passes the ARTIST_KEY value to setGenre.
				music.setGenre(c.getString(artistKey));
				music.setDuration(c.getString(duration_col));
				music.setDate(c.getString(date_col));
				music.setSize(c.getString(size_col));
				String mus = c.getString(music_type_col);
				if (mus != null && Integer.parseInt(mus) == 1) {
					music.setType(MediaType.AUDIO);
					data.add(music);
				}
			}
			c.close();
		}
		return data;
	}
}
