package com.samsung.smartview.ui.multimedia.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaListAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.AlbumFirstDepth;
import com.samsung.smartview.ui.multimedia.baseadapter.AlbumTabAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistFirstDepth;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistTabAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistsTabAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provide some useful methods.
 *
 */
public final class MultiMediaUtil {

    private MultiMediaUtil() {}
    /**
     * Converts milliseconds to string.
     *
     * @param millis milliseconds
     * @return time format as String e.g. 00:00:00
     */
    public static String millisIntoDurationString(long millis) {
        // Hours are not wrapped into days. For example, 3,725,000 ms gives "01:02:05".
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * The hour part is dropped, so 3,725,000 ms gives "02:05" and longer durations show only
     * minutes and seconds within the hour.
     */
    public static String millisIntoDurationStringTab(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Converts time format to milliseconds.
     *
     * @param durationStr time format
     * @return milliseconds as integer
     */
    public static int millisFromDurationString(String durationStr) {
        int result = 0;
        // Returns 0 for null, empty or text with no hh:mm:ss group. For example,
        // "01:02:05" gives 3,725,000.
        if (durationStr != null && !durationStr.isEmpty()) {
            Pattern mediaLocalPattern = Pattern.compile("\\d{2,}:\\d{2}:\\d{2}");
            Matcher m = mediaLocalPattern.matcher(durationStr);
            if (m.find()) {
                String[] tokens = m.group().split(":");
                int hour = Integer.parseInt(tokens[0]);
                int minute = Integer.parseInt(tokens[1]);
                int second = Integer.parseInt(tokens[2]);

                long resultMillis = TimeUnit.SECONDS.toMillis((long) second);
                if (minute > 0) {
                    resultMillis += TimeUnit.MINUTES.toMillis((long) minute);
                }
                if (hour > 0) {
                    resultMillis += TimeUnit.HOURS.toMillis((long) hour);
                }
                // Values above Integer.MAX_VALUE ms, about 596 hours, do not fit the int result.
                result = (int) resultMillis;
            }
        }
        return result;
    }

    /**
     * Converts milliseconds to percentage.
     *
     * @param currentDuration current progress
     * @param totalDuration   total duration in milliseconds
     * @return seek bar percentage end progress
     */
    public static int progressFromMillisDuration(long currentDuration, long totalDuration) {
        // Integer division truncates both values to whole seconds first: 1,999 ms of 10,000 ms
        // counts as 1 of 10, giving 10. A total under 1,000 ms becomes 0, and the double division
        // then yields NaN or Infinity, which intValue turns into 0 or Integer.MAX_VALUE.
        double currentSeconds = (double) (currentDuration / 1000);
        double totalSeconds = (double) (totalDuration / 1000);
        Double percentage = ((currentSeconds / totalSeconds) * 100);
        return percentage.intValue();
    }

    /**
     * Converts percentage to milliseconds.
     *
     * @param progress seekbar progress
     * @param totalDuration   total duration in milliseconds
     * @return seek bar progress in milliseconds
     */
    public static int millisDurationFromProgress(int progress, int totalDuration) {
        // The result is always a whole number of seconds. For example, progress 25 of 10,500 ms
        // gives 10 s, then 2.5 truncated to 2, so 2,000 ms.
        int totalSeconds = totalDuration / 1000;
        int current = (int) (((double)progress / 100) * totalSeconds);
        return current * 1000;
    }
    /**
     * This function will generate a random number in range of min and max variable. This is inclusive of min and max numbers.
     *
     * @param min      minimal range value
     * @param max      maximum range value
     * @param random   random class object
     * @param previous previous random integer
     * @return new random integer in range
     */
    public static int getRandomInteger(int min, int max, Random random, int previous) {
        int result;
        // When min equals max, the result is always min.
        if (min > max) {
            throw new IllegalArgumentException("Max cannot exceed Min");
        }
        // The range is computed in long so max - min + 1 cannot overflow int, e.g. for
        // Integer.MIN_VALUE to Integer.MAX_VALUE.
        long range = (long) max - (long) min + 1;
        long fraction = (long) (range * random.nextDouble());
        result = (int) (fraction + min);
        // Only one redraw is made, so the previous value can still repeat. With a range of one it
        // always does.
        if (result == previous) {
            fraction = (long) (range * random.nextDouble());
            result = (int) (fraction + min);
        }
        return result;
    }

    /**
     * Sort and add all image objects.
     *
     * @param items 	 array of image
     * @param adapter 	 inventory of adapter
     */
    public static void parseImagesHeaders(List<Image> items, MultiMediaListAdapter<Image> adapter) {
        // Requires a non-empty list and non-empty names. Headers follow first-seen order, not
        // sorted order, and items go under their header in input order. For example, names b1, a,
        // b2 give B, b1, b2, A, a.
        Collection<Character> headers = new ArrayList<Character>();
        headers.add(items.get(0).getName().toUpperCase().charAt(0));

        for (Image img : items) {
            if (!headers.contains(img.getName().toUpperCase().charAt(0))) {
                headers.add(img.getName().toUpperCase().charAt(0));
            }
        }

        for (Character c : headers) {
            Image header = new Image();
            header.setName(Character.toString(c));
            adapter.addHeader(header);

            for (Image img: items) {
                if (img.getName().toUpperCase().charAt(0) == c) {
                    adapter.addItem(img);
                }
            }
        }
    }

    /**
     * Sort and add all music objects.
     *
     * @param items 	array of music
     * @param adapter 	inventory of adapter
     */
    public static void parseMusicTracksHeaders(List<Music> items, MultiMediaListAdapter<Music> adapter) {
    	Collection<Character> headers = new ArrayList<Character>();
        // Only the list and the first title are checked. Every later title must still be non-null
        // and non-empty.
        if (items != null && items.size() > 0 && items.get(0).getTitle() != null && !items.get(0).getTitle().isEmpty()) {
            headers.add(items.get(0).getTitle().toUpperCase().charAt(0));

            for (Music music : items) {
                if (!headers.contains(music.getTitle().toUpperCase().charAt(0))) {
                    headers.add(music.getTitle().toUpperCase().charAt(0));
                }
            }

            for (Character c : headers) {
                Music header = new Music();
                header.setTitle(Character.toString(c));
                adapter.addHeader(header);

                for (Music music : items) {
                    if (music.getTitle().toUpperCase().charAt(0) == c) {
                        adapter.addItem(music);
                    }
                }
            }
        }
    }

    public static void parseMusicTracks(List<Music> items, MultiMediaListAdapter<Music> adapter) {
        for (Music music : items) {
            adapter.addItem(music);
        }
    }

    /**
     * Sort and add all artist objects.
     *
     * @param items 	array of artists
     * @param adapter 	inventory of adapter
     */
    public static void parseMusicArtistsHeaders(List<Artist> items, MultiMediaListAdapter<Artist> adapter) {
        // Requires a non-empty list with non-empty names. Artists are added grouped by uppercased
        // initial in first-seen order, and only the artists themselves reach the adapter.
        Collection<Character> headers = new ArrayList<Character>();

        headers.add(items.get(0).getName().toUpperCase().charAt(0));

        for (Artist artist : items) {
            if (!headers.contains(artist.getName().toUpperCase().charAt(0))) {
                headers.add(artist.getName().toUpperCase().charAt(0));
            }
        }

        for (Character c : headers) {

            Artist header = new Artist();
            header.setName(Character.toString(c));

            for (Artist artist : items) {
                if (artist.getName().toUpperCase().charAt(0) == c) {
                    adapter.addItem(artist);
                }
            }
        }
    }


    /**
     * Sort and add all artist objects.
     *
     * @param items 	array of artists
     * @param adapter 	inventory of adapter
     */
    public static void parseArtistsHeadersForTab(List<Artist> items, ArtistsTabAdapter<Artist> adapter)
    {	List<Artist> artistNew = new ArrayList<Artist>();

        // The adapter gets a new list, so later changes to items do not reach it.
        for(Artist obj :items)
        {
            artistNew.add(obj);
        }

        adapter.addItem(null);
        adapter.addArtistList(artistNew);
    }

    /**
     * Sort and add all artist objects.
     *
     * @param items 	array of artists
     * @param adapter 	inventory of adapter
     */
    public static void parseArtistsHeadersForTabNew(List<Artist> items, ArtistFirstDepth<Artist> adapter)
    {
        for(Artist obj :items)
        {
            adapter.addItem(obj);
        }
    }

    /**
     * Sort and add all, music albums objects.
     *
     * @param items 	array of music
     * @param adapter 	inventory of adapter
     */
    public static void parseSongsByAlbumsHeaders(List<Music> items, MultiMediaListAdapter<Media> adapter) {
        // Groups songs by album name in first-seen order. Every album name must be non-null
        // because equals is called on it. The header's artist and id come from the first song of
        // each group.
        Collection<String> headers = new ArrayList<String>();
        headers.add(items.get(0).getAlbumName());

        for (Music music : items) {
            if (!headers.contains(music.getAlbumName())) {
                headers.add(music.getAlbumName());
            }
        }

        for (String albumName : headers) {
            List<Music> songs = new LinkedList<Music>();
            for (Music music : items) {
                if (music.getAlbumName().equals(albumName)) {
                    songs.add(music);
                }
            }
            Album header = new Album();
            header.setName(albumName);
            header.setArtist(songs.get(0).getArtist());
            header.setSongs(Integer.toString(songs.size()));
            header.setId(songs.get(0).getAlbumId());
            adapter.addHeader(header);

            for (Music s : songs) {
                adapter.addItem(s);
            }
        }
    }

    /**
     * Requires a non-empty list. Header data is taken from the first song only, so all songs are
     * taken to belong to that album.
     */
    public static void parseSongsByAlbumHeaders(List<Music> songs, MultiMediaListAdapter<Media> adapter) {
        Album header = new Album();
        header.setName(songs.get(0).getAlbumName());
        header.setArtist(songs.get(0).getArtist());
        header.setSongs(Integer.toString(songs.size()));
        header.setId(songs.get(0).getAlbumId());
        adapter.addHeader(header);

        for (Music s : songs) {
            adapter.addItem(s);
        }
    }
    /**
     * Sort and add all, album
     *
     * @param items 	array of music
     * @param adapter 	inventory of adapter
     */
    public static void AlbumsHeadersForTab(List<Music> items, ArtistTabAdapter<Media> adapter) {
        Collection<String> headers = new ArrayList<String>();
        headers.add(items.get(0).getAlbumName());

        for (Music music : items) {
            if (!headers.contains(music.getAlbumName())) {
                headers.add(music.getAlbumName());
            }
        }

        // Like the album grouping above, except each album's songs are passed as one list after
        // its header.
        for (String albumName : headers) {
            List<Music> songs = new LinkedList<Music>();
            for (Music music : items) {
                if (music.getAlbumName().equals(albumName)) {
                    songs.add(music);
                }

            }
            Album header = new Album();
            header.setName(albumName);
            header.setArtist(songs.get(0).getArtist());
            header.setSongs(Integer.toString(songs.size()));
            header.setId(songs.get(0).getAlbumId());

            adapter.addHeader(header);
            adapter.addList(songs);

        }
    }

    /**
     * Sort and add all music albums objects.
     *
     * @param items 	array of album
     * @param adapter 	inventory of adapter
     */
    public static void parseMusicAlbumsHeaders(List<Album> items, MultiMediaListAdapter<Album> adapter) {
        // Requires a non-empty list with non-empty names. Albums are added grouped by uppercased
        // initial in first-seen order, and only the albums reach the adapter.
        Collection<Character> headers = new ArrayList<Character>();
        headers.add(items.get(0).getName().toUpperCase().charAt(0));

        for (Album album : items) {
            if (!headers.contains(album.getName().toUpperCase().charAt(0))) {
                headers.add(album.getName().toUpperCase().charAt(0));

            }
        }

        for (Character c : headers) {
            Album header = new Album();
            header.setName(Character.toString(c));
            for (Album album : items) {
                if (album.getName().toUpperCase().charAt(0) == c) {
                    adapter.addItem(album);
                }
            }
        }
    }

    public static void AlbumsHeadersForTab(List<Album> items, AlbumTabAdapter<Album> adapter)
    {	List<Album> albumForturner = new ArrayList<Album>();

        for(Album album:items)
        {
            albumForturner.add(album);
        }

        // The same copied list instance goes to both adapter calls, so they share it.
        adapter.addHeaderItemList(albumForturner);
        adapter.addItem(null);
        adapter.addAlbumList(albumForturner);
    }

    /**
     * Sort and add all album objects.
     *
     * @param items 	array of albums
     * @param adapter 	inventory of adapter
     */
    public static void AlbumsHeadersForTabNew(List<Album> items, AlbumFirstDepth<Album> adapter)
    {
        for(Album album:items)
        {
            adapter.addItem(album);
        }
    }

    /**
     * Checks if image need rotation
     *
     * @return true if need rotate.
     */
    public static boolean checkImageRotation(String imagePath){
        boolean result = false;
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            // If reading fails, orientation stays 0, which matches no rotation case and yields
            // false. Mirrored orientations also yield false.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
        }

        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_ROTATE_270:
                //TODO Maybe in future some UI
                result = true;
                break;
        }
        return result;
    }

    /**
     * Get best image view scale size.
     *
     * @param imagePath image path
     * @param maxWidth  image view max width
     * @param maxHeight image view max height
     * @return An int array with 2 elements. The first element is the width of the image and the second is its
     * height.
     */
    public static int[] getBestImageSize(String imagePath, int maxWidth, int maxHeight) {
        int[] mImageBestSize = new int[2];
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Only the bounds are decoded, so the pixel data is never allocated.
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,decodeOptions);
        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        int resizedWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
        // Arguments are swapped so the same routine bounds the height. For example, a 4000x3000
        // image within 1000x1000 gives 1000x750.
        int resizedHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);

        mImageBestSize[0] = resizedWidth;
        mImageBestSize[1] = resizedHeight;
        return mImageBestSize;
    }

    /**
     * Calculate best image view sizes.
     * @param maxPrimary max primary dimension
     * @param maxSecondary max secondary dimension
     * @param actualPrimary primary dimension
     * @param actualSecondary secondary dimension
     * @return best sized based on the max sizes
     */
    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
            int actualSecondary) {

        // If no dominant value at all, just return the actual.
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            double ratio = (double)maxSecondary / (double)actualSecondary;
            return (int)(actualPrimary * ratio);
        }

        // With only the primary bound set, the bound is returned as is, ignoring aspect ratio and
        // actual size.
        if (maxSecondary == 0) {
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        // Starts from the bound, so small images are scaled up: a 200x100 image within 1000x1000
        // gives 1000x500.
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int)(maxSecondary / ratio);
        }
        return resized;
    }

}
