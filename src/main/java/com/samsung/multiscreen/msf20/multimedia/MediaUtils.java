package com.samsung.multiscreen.msf20.multimedia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.VideoUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is static. setMemoryCache must run before any cache method, because until then
 * mMemoryCache and mDiskCacheManager are null.
 */
public class MediaUtils {

    /**
     * Value is in kilobytes: 16384 KB is 16 MB. It is the floor for cacheSize.
     */
    private static final int fixedSizeCache = 16384; // minimum is 16 MB
    private static LruCache<String, Bitmap> mMemoryCache;
    private static DiskCacheManager mDiskCacheManager;
    private static int cacheSize;
    private static String TAG = MediaUtils.class.getSimpleName();

    /**
     * Initializes the memory cache and the disk cache manager
     */
    public static void setMemoryCache() {
        // maxMemory is in bytes, so dividing by 1024 gives KB, the same unit sizeOf uses. For
        // example a 256 MB heap gives 262144 / 8 = 32768 KB. Any heap under 128 MB falls back to
        // the 16 MB floor.
        cacheSize =
                (int) (Runtime.getRuntime().maxMemory() / 1024) / 8; // 8th of available

        if (cacheSize < fixedSizeCache) {
            cacheSize = fixedSizeCache;
        }

        mDiskCacheManager = DiskCacheManager.getInstance();
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Must use the same KB unit as cacheSize. Bitmaps under 1 KB count as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    /**
     * Adds a bitmap to the disk cache.
     * @param uri
     * @param bitmap
     */
    public static void addBitmap(String uri, Bitmap bitmap, boolean ignore) {
        // The ignore flag has no effect; the bitmap only ever goes to the disk cache.
        addBitmapToDiskCache(uri, bitmap);
    }

    /**
     * Adds a bitmap to the disk cache.
     *
     * @param contentIcon
     * @param bitmap
     */
    public static void addBitmap(EdenIcon contentIcon, Bitmap bitmap, boolean persistOnDisk) {
        // persistOnDisk has no effect; the bitmap is written to disk whatever its value.
        addBitmapToDiskCache(contentIcon, bitmap);
    }

    /**
     * Removes the image of the contentIcon from the memory cache, or from the disk cache if it is not in memory
     *
     * @param contentIcon
     */
    public static void clearFrameTVImageFromMemoryCache(EdenIcon contentIcon) {
        String key = createKey(contentIcon);
        // Only logs. A null key then misses the memory cache and is passed on to deleteImage.
        if (key == null) {
            Log.i(TAG, "clearFrameTVImagesFromMemoryCache :: key is null : " + contentIcon.toString());
        }

        Bitmap cachedImage = getBitmapFromMemoryCache(key);
        // Removes from one cache only: a hit in memory leaves any disk copy in place, and a miss
        // deletes only the disk copy.
        if (cachedImage != null) {
            mMemoryCache.remove(key);
            Log.i(TAG,
                    "clearFrameTVImagesFromMemoryCache :: size : " + mMemoryCache.size() + ": removed contentIcon: "
                            + contentIcon.toString() + ", getUrl : " + contentIcon.getIconUrl());
        } else {
            Log.i(TAG, "[Null] clearFrameTVImagesFromMemoryCache : removed contentIcon: " + contentIcon.toString()
                    + ", getUrl : " + contentIcon.getIconUrl());
            mDiskCacheManager.deleteImage(key);
        }
    }

    /**
     * Used to retrieve a bitmap
     *
     * @param uri
     * @return
     */
    public static Bitmap getBitmap(String uri) {
        // Memory first, then disk. A disk hit is not copied back into memory.
        Bitmap bitmap = getBitmapFromMemoryCache(uri);
        if (bitmap != null)
            return bitmap;
        else
            return getBitmapFromDiskCache(uri);
    }

    /**
     * Used to retrieve a bitmap
     *
     * @param contentIcon
     * @return bitmap
     */
    public static Bitmap getBitmap(EdenIcon contentIcon) {
        Bitmap bitmap = getBitmapFromMemoryCache(contentIcon);
        if (bitmap != null) {
            Log.d(TAG, "getBitmapFromMemoryCache is valid : " + contentIcon.getIconUrl());
            return bitmap;
        } else {
            bitmap = getBitmapFromDiskCache(contentIcon);
            Log.d(TAG, "getBitmapFromDiskCache result : " + bitmap);
            return bitmap;
        }
    }

    /**
     * Used to add a bitmap to the disk cache
     *
     * @param uri
     * @param bitmap
     */
    private static void addBitmapToDiskCache(String uri, Bitmap bitmap) {
        // A null uri or bitmap is dropped without a log.
        if (uri != null && bitmap != null) {
            mDiskCacheManager.addImage(uri, bitmap);
        }
    }

    /**
     * Used to add a bitmap to the disk cache
     *
     * @param contentIcon
     * @param bitmap
     */
    private static void addBitmapToDiskCache(EdenIcon contentIcon, Bitmap bitmap) {
        String key = createKey(contentIcon);
        if (key != null && bitmap != null) {
            mDiskCacheManager.addImage(key, bitmap);
        }
    }

    /**
     * Used to retrieve a bitmap from the disk cache
     *
     * @param uri
     * @return Bitmap retrieved from disk cache or null
     */
    private static Bitmap getBitmapFromDiskCache(String uri) {
        if (uri != null) {
            return mDiskCacheManager.getImage(uri);
        }
        return null;
    }

    /**
     * Used to retrieve a bitmap from the disk cache by using the contentIcon iconUrl as a key in the DiskCacheManager
     *
     * @param contentIcon
     * @return
     */
    private static Bitmap getBitmapFromDiskCache(EdenIcon contentIcon) {
        String key = createKey(contentIcon);
        if (key != null) {
            return mDiskCacheManager.getImage(key);
        }
        return null;
    }

    /**
     * Adds a bitmap to the memory cache
     *
     * @param uri
     * @param bitmap
     */
    private static void addBitmapToMemoryCache(String uri, Bitmap bitmap) {
        // An existing entry under the same key is never replaced.
        if (uri != null && getBitmapFromMemoryCache(uri) == null) {
            if (bitmap != null) {
                // Adds only when the bitmap fits in the free space, so it never makes LruCache
                // evict older entries. size() is the sum of sizeOf in KB. For example, with
                // cacheSize 32768 and 30000 used, a 4000 KB bitmap is skipped.
                if ((bitmap.getByteCount() / 1024) < (cacheSize - mMemoryCache.size())) {
                    mMemoryCache.put(uri, bitmap);
                } else {
                    Log.d(TAG, "mMemoryCache is full");
                }
            }
        }
    }

    /**
     * Adds a bitmap to the memory cache by using the contentIcon iconUrl as a key
     *
     * @param contentIcon
     * @param bitmap
     */
    private static void addBitmapToMemoryCache(EdenIcon contentIcon, Bitmap bitmap) {
        String key = createKey(contentIcon);
        if (key != null && getBitmapFromMemoryCache(key) == null) {
            if (bitmap != null) {
                if ((bitmap.getByteCount() / 1024) < (cacheSize - mMemoryCache.size())) {
                    mMemoryCache.put(key, bitmap);
                } else {
                    Log.d(TAG, "mMemoryCache is full");
                }
            }
        }
    }

    /**
     * Returns a bitmap from the memory cache.
     *
     * @param uri
     * @return bitmap
     */
    private static Bitmap getBitmapFromMemoryCache(String uri) {
        // LruCache.get throws on a null key, hence the guard.
        if (uri != null) {
            return mMemoryCache.get(uri);
        }
        return null;
    }

    /**
     * Returns a bitmap from the memory cache by using the contentIcon iconUrl as a key
     *
     * @param contentIcon
     * @return
     */
    private static Bitmap getBitmapFromMemoryCache(EdenIcon contentIcon) {
        String key = createKey(contentIcon);
        if (key != null) {
            return mMemoryCache.get(key);
        }
        return null;
    }

    /**
     * Creates a thumbnail for every photo in the system and adds it to the disk cache.
     *
     * @param context
     */
    public static void createPhotoThumbnails(Context context) {
        final String[] imageColumns =
                {
                        MediaStore.Images.Media.DATA
                };
        // Newest photos first.
        Cursor imageCursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null,
                        "datetaken Desc");

        int thumbnailSize = 0;

        // Square thumbnail edge, smaller on phones than on tablets.
        if (CompatibilityUtils.isPhone()) {
            thumbnailSize = ResourceUtils.getDimension(R.dimen.dimen_84dp_w);
        } else {
            thumbnailSize = ResourceUtils.getDimension(R.dimen.dimen_194dp_w);
        }

        while (imageCursor.moveToNext()) {
            // Catching per row lets one unreadable file not stop the rest of the loop.
            try {
                String uri = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // create bitmap
                Bitmap bitmap = BitmapFactory.decodeFile(uri);

                // create thumbnail
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize);

                // Rotates by the EXIF angle so the thumbnail shows upright. 0 means no rotation is
                // applied.
                int orientation = getExifOrientation(uri);
                if (orientation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                }

                addBitmapToDiskCache(uri, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        imageCursor.close();
    }

    /**
     * Get the exif orientation stored in an image.
     *
     * @param imagePath
     * @return int
     */
    public static int getExifOrientation(String imagePath) {
        // Returns only 0, 90, 180 or 270. 0 covers a missing tag, an unreadable file, normal
        // orientation, and the mirrored EXIF values.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            // -1 is returned by ExifInterface when the tag is absent.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    Log.d(TAG, "Image has rotated 180");
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Log.d(TAG, "Image has rotated 90");
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    Log.d(TAG, "Image has rotated 270");
                    return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Creates a thumbnail for every video in the system and adds it to the disk cache.
     *
     * @param context
     */
    public static void createVideoThumbnails(Context context) {
        final String[] videoColumns =
                {
                        MediaStore.Video.Media.DATA
                };
        Cursor videoCursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null,
                        "datetaken Desc");

        // Newest first. Rows where no thumbnail can be made are logged and skipped.
        while (videoCursor.moveToNext()) {
            String uri = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));

            // create bitmap

            Bitmap bitmap =
                    ThumbnailUtils
                            .createVideoThumbnail(
                                    uri,
                                    MediaStore.Video.Thumbnails.MINI_KIND
                            );

            if (bitmap != null) {
                addBitmapToDiskCache(uri, bitmap);
            } else {
                Log.d(TAG, "Couldn't get the bitmap, not adding to cache");
            }
        }
        videoCursor.close();
    }

    /**
     * Loads all the album arts in the system and adds them to the disk cache, keyed by album id.
     *
     * @param context
     */
    public static void createMusicAlbumArts(Context context) {
        String[] cursor_cols =
                {
                        MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.ALBUM_ID
                };
        // Only rows flagged as music. The query is per track, so an album with ten tracks has its
        // art loaded and written ten times under the same key.
        final String where = MediaStore.Audio.Media.IS_MUSIC + "= 1";
        Cursor musicCursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_cols, where, null,
                        "title");
        while (musicCursor.moveToNext()) {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            // The id as a string is the disk cache key; it is the same number appended to the URI.
            String albumId = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            Uri albumUri = ContentUris
                    .withAppendedId(sArtworkUri,
                            musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media
                                    .ALBUM_ID)));
            Bitmap bitmap;
            // An album without art throws FileNotFoundException and is skipped. A null result from
            // decodeStream is dropped by addBitmap.
            InputStream albumStream = null;
            try {
                albumStream = context.getContentResolver().openInputStream(albumUri);
                bitmap = BitmapFactory.decodeStream(albumStream);

                addBitmap(albumId, bitmap, true);
            } catch (FileNotFoundException e) {
                e.getMessage();
            } finally {
                if (albumStream != null) {
                    try {
                        albumStream.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }
        }
        musicCursor.close();
    }

    /**
     * Returns files size in readable form
     *
     * @param bytes byte-based file size
     * @param si true to use units of 1000, false to use units of 1024
     * @return Human-readable file size
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        // Example: 1536 bytes gives exp 1 and 1536 / 1024 = 1.5, so "1.5KB" when si is false and
        // "1.5kB" when true. Values below the unit print as plain bytes, such as "999B".
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + "B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at most 6 for a long, so the prefix index stays inside the six letters and ends
        // at E.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        // Formatted with the default locale, so the decimal separator may be a comma.
        return String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Return app version
     *
     * @param context
     * @return App version
     */
    public static String getAppVersion(Context context) {
        // A null context yields "", not null. Only NameNotFoundException leaves the result null.
        PackageManager pm = context != null ? context.getPackageManager() : null;

        String appVersion = null;

        try {
            PackageInfo pi = pm != null
                    ? pm.getPackageInfo(context.getPackageName(), 0)
                    : null;

            appVersion = pi != null
                    ? pi.versionName
                    : "";
        } catch (PackageManager.NameNotFoundException nnfex) {
        }

        return appVersion;
    }

    /**
     * Sort list of <? extends Media> by date, rearranging the order in the List<Media>
     *
     * @param mediaList list of <? extends Media> to be sorted. Works with LinkedList, null list throws NPE
     */
    public static void sortListByDate(List<? extends Media> mediaList) {
        // Sorts in place. Collections.sort is stable, so equal dates keep their prior order.
        Collections.sort(mediaList, new MediaDateComparator());
    }

    /**
     * Returns a list with ALL the Photos and Videos files, sorted by Date
     *
     * @param contentResolver
     * @return
     */
    public static List<? extends Media> getFullListByDate(ContentResolver contentResolver) {
        // Photos are added before videos, so on equal dates the stable sort keeps photos first.
        List<Media> mediaList = new ArrayList<Media>();
        mediaList.addAll(ImageUtil.getPhotosOrderByDate(contentResolver));
        mediaList.addAll(VideoUtil.getVideosOrderByDate(contentResolver));
        sortListByDate(mediaList);

        return mediaList;
    }
    
    /**
     * Returns a list with Photos files, sorted by Date
     *
     * @param contentResolver
     * @return
     */
    public static List<? extends Media> getPhotosListByDate(ContentResolver contentResolver) {
        List<? extends Media> photosList = ImageUtil.getPhotosOrderByDate(contentResolver);
        
        return photosList;
    }
    
    /**
     * Returns a list with Video files, sorted by Date
     *
     * @param contentResolver
     * @return
     */
    public static List<? extends Media> getVideosListByDate(ContentResolver contentResolver) {
        List<? extends Media> videosList = VideoUtil.getVideosOrderByDate(contentResolver);
        
        return videosList;
    }

    /**
     * Returns a list with all Photos Album buckets List of <CustomMedia> objects. Each album's path is set to the
     * path of its first photo.
     *
     * @param contentResolver
     * @return List<CustomMedia> Photos bucket list
     */
    public static List<CustomMedia> getPhotosAlbumList(ContentResolver contentResolver) {

        // Photos albums already sorted by date (as CustomMedia)
        // Using CustomMedia class just to provide a <? extends Media> list
        List<CustomMedia> s = new ArrayList<CustomMedia>();
        List<Media> photosAlbumList = ImageUtil.getPhotosBucketsOrderedByDate(contentResolver);

        for (Media photo : photosAlbumList) {
            s.add(new CustomMedia(photo));

        }

        for (CustomMedia customPhotos : s) {
            // Each bucket is expected to hold at least one photo, since get(0) is read without a
            // size check.
            Media firstPhoto = ImageUtil.getPhotosInBucket(contentResolver, customPhotos.getId()).get(0);
            if (firstPhoto != null) {
                customPhotos.setPath(firstPhoto.getPath());
            }
        }

        return s;
    }

    /**
     * Returns a list with all videos Albums buckets List of <CustomMedia> objects. Video albums with the same name
     * are merged into one entry, see "mergeAlbums()".
     *
     * @param contentResolver
     * @return
     */
    public static List<CustomMedia> getVideosAlbumList(ContentResolver contentResolver) {
        // Videos albums already sorted by date (as CustomMedia)
        // Using CustomMedia class just to provide a <? extends Media> list
        List<CustomMedia> s = new ArrayList<CustomMedia>();
        List<Media> videoAlbumList = VideoUtil.getVideosBucketsOrderByDate(contentResolver);

        // Creating an array with all video albums in system
        for (Media video : videoAlbumList) {
            // Matching by name: the first album with a name keeps its id and position.
            // mediaAlbumId holds only the last same-named album merged, so three buckets named
            // "Camera" give one entry whose mediaAlbumId is the third bucket's id.
            int uniqueVideoAlbum = isUniqueVideoAlbum(s, video);
            if (uniqueVideoAlbum == -1) {
                s.add(new CustomMedia(video)); // means a new album in list

            } else { // There are more local sources to a single album
                s.get(uniqueVideoAlbum).setMoreMediaExists(true);
                s.get(uniqueVideoAlbum).setMediaAlbumId(video.getId());
            }
        }
        // Needed to set AlbumPath to the first video of this AlbumId on system
        for (CustomMedia video : s) {
            // The path comes from the entry's own bucket id, not from the merged albums.
            Media firstVideo = VideoUtil.getVideosInBucketOrderByDate(contentResolver, video.getId()).get(0);
            if (firstVideo != null) {
                video.setPath(firstVideo.getPath());
            }
        }

        return s;
    }

    /**
     * Returns a list with ALL the Photos and Videos albums, as built by "mergeAlbums". Each album's path is set to
     * the path of its first photo or video.
     *
     * @param contentResolver
     * @return List<CustomMedia>
     */
    public static List<CustomMedia> getFullAlbumList(ContentResolver contentResolver) {

        List<CustomMedia> s;
        s = mergeAlbums(contentResolver);

        // Needed to set AlbumPath to the first video/image of this AlbumId on system
        for (CustomMedia customMedia : s) {
            Media mediaToPath = null;
            // Types other than IMAGE and VIDEO keep the path they already had.
            switch (customMedia.getType()) {
                case IMAGE:
                    mediaToPath = ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId()).get(0);
                    break;
                case VIDEO:
                    mediaToPath = VideoUtil.getVideosInBucketOrderByDate(contentResolver, customMedia.getId()).get(0);
                    break;

                default:
                    break;
            }
            if (mediaToPath != null) {
                customMedia.setPath(mediaToPath.getPath());
            }
        }

        return s;
    }

    /**
     * Unifies all PHOTOS albums and VIDEOS albums into one list. All photo albums are added first, followed by the
     * video albums.
     * <p/>
     * A video album whose name matches an album already in the list is not added again; instead the existing entry
     * is marked as having more media and keeps the id of that video album.
     *
     * @param contentResolver
     * @return List<CustomMedia>
     */
    private static List<CustomMedia> mergeAlbums(ContentResolver contentResolver) {

        List<CustomMedia> unifiedAlbumList = new ArrayList<CustomMedia>();
        List<Media> photosAlbumList = ImageUtil.getPhotosBucketsOrderedByDate(contentResolver);
        List<Media> videosAlbumList = VideoUtil.getVideosBucketsOrderByDate(contentResolver);

        // Photo albums go in first, so a video album sharing a photo album's name merges into the
        // photo entry.
        for (Media photo : photosAlbumList) {
            unifiedAlbumList.add(new CustomMedia(photo));
        }
        for (Media video : videosAlbumList) {
            // Verifying if there are Video Album(s) with the same name on
            // unifiedArrayList.
            // Due Photos Albums list nature, we consider inside value as unique
            int uniqueVideoAlbum = isUniqueVideoAlbum(unifiedAlbumList, video);
            if (uniqueVideoAlbum == -1) {
                unifiedAlbumList.add(new CustomMedia(video)); // means a new album in list

            } else { // There are more local sources to a single album
                unifiedAlbumList.get(uniqueVideoAlbum).setMoreMediaExists(true);
                unifiedAlbumList.get(uniqueVideoAlbum).setMediaAlbumId(video.getId());
            }
        }

        return unifiedAlbumList;
    }

    /**
     * Verifies if a certain video Album has not already inserted into the list. Is it compares only by name, due the
     * uniqueness of Photos Albums list
     *
     * @param unifiedList
     * @param anAlbum
     * @return index value which is referent to the found video album with SAME NAME into the unified list or "-1" if
     *         doesnt find any
     */
    private static int isUniqueVideoAlbum(List<CustomMedia> unifiedList, Media anAlbum) {
        // Linear scan returning the first match. The comparison is exact and case-sensitive, and a
        // null album name throws.
        for (int i = 0; i < unifiedList.size(); i++) {
            if (anAlbum.getName().equals(unifiedList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calculate total millis duration value from Media duration string
     *
     * @return duration value into millis
     */
    public static int millisFromDurationString(String durationString) {
        int millis = 0;

        if (durationString != null && !durationString.isEmpty()) {
            // NFKC turns full-width digits and colons into ASCII, which \d and split need.
            durationString = Normalizer.normalize(durationString, Normalizer.Form.NFKC);
            // find() accepts the pattern anywhere, but split works on the whole string, so the
            // first three pieces must be the numbers. For example "01:02:03" gives 3600000 +
            // 120000 + 3000 = 3723000.
            Pattern pd = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
            Matcher matcherDuration = pd.matcher(durationString);

            // if there is no correct value in Media's durationString, return 0
            if (!matcherDuration.find()) {
                return millis;
            }

            String[] durationValues = durationString.split(":");

            int hour = Integer.parseInt(durationValues[0]);
            int minutes = Integer.parseInt(durationValues[1]);
            int seconds = Integer.parseInt(durationValues[2]);

            long millisLong = TimeUnit.SECONDS.toMillis(seconds);
            if (minutes > 0) {
                millisLong += TimeUnit.MINUTES.toMillis(minutes);
            }

            if (hour > 0) {
                millisLong += TimeUnit.HOURS.toMillis(hour);
            }

            // The largest matchable value, 99:59:59, is 359999000 ms, which fits in an int.
            millis = (int) millisLong;

        }
        return millis;
    }

    /**
     * Calculate playback progress barValue from playback currentPosition and duration values
     *
     * @return playback progress barValue value as percentage
     */
    public static int progressFromMillisDuration(long currentPositionl, long durationl) {

        // both values are truncated to whole seconds before dividing
        int progressValue = Double.valueOf((currentPositionl / 1000) / (double) (durationl / 1000) * 100).intValue();

        return progressValue;
    }

    /**
     * Calculate millis Duration current Value from progressTimeSeekBar value and duration Value in millisecond
     *
     * @return millisDuration of current progressTimeSeekBar percentage in relation to current duration value in millis
     */
    public static int millisDurationFromProgress(int progressTimeSeekBar, int millisDuration) {
        int returnValue = 0;
        // Works in whole seconds. For example 50 and 181500 give 181 s * 0.5 = 90.5, truncated to
        // 90, so 90000 is returned.
        int durationInSecond = millisDuration / 1000;

        returnValue = (int) ((progressTimeSeekBar / 100d) * durationInSecond);

        return returnValue * 1000;
    }

    /**
     * Creates duration text to views separated with ':'. Gets duration of the media, in millisecond length, and return a
     * textString divided into hour, minute, second
     *
     * @param millisDuration : use this value to create the duration string
     * @return a textString divided into hour, minute, second
     */
    public static String millisIntoDurationString(long millisDuration) {

        // Hours do not wrap: 3723000 gives "01:02:03", and 100 hours or more prints three digits.
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millisDuration),
                TimeUnit.MILLISECONDS.toMinutes(millisDuration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisDuration)),
                TimeUnit.MILLISECONDS.toSeconds(millisDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisDuration))
        );
    }

    /**
     * Creates duration text to tabs separated with ':'. Gets duration of the media, in millisecond length, and return a
     * textString divided into minute, second
     *
     * @param millisDuration : use this value to create the duration string
     * @return a textString divided into minute, second
     */
    public static String millisIntoDurationStringTab(long millisDuration) {

        // Hours are dropped: 3723000 gives "02:03", not "62:03".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisDuration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisDuration)),
                TimeUnit.MILLISECONDS.toSeconds(millisDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisDuration))
        );
    }

    /**
     * Creates a cache key from the contentIcon iconUrl, or null if it is empty.
     *
     * @param contentIcon
     * @return
     */
    private static String createKey(EdenIcon contentIcon) {
        // Both null and an empty URL give null, and every caller skips the cache for a null key. A
        // null contentIcon throws.
        if (!TextUtils.isEmpty(contentIcon.getIconUrl())) {
            return contentIcon.getIconUrl();
        }
        return null;
    }

    /**
     * Comparator that sorts Media by their date value, ascending
     *
     */
    public static class MediaDateComparator implements Comparator<Media> {

        /**
         * Ascending by date, with null dates first. Long.decode runs on each compare, so a
         * non-numeric date throws NumberFormatException, a leading 0x is read as hex, and a
         * leading 0 as octal ("010" is 8).
         */
        @Override
        public int compare(Media o1, Media o2) {
            // this test cases avoid NPE once the dateValue can be null
            if (o1.getDate() == null) {
                return o2.getDate() == null ? 0 : -1;
            } else if (o2.getDate() == null) {
                return 1;
            } else if (Long.decode(o1.getDate()) < Long.decode(o2.getDate())) {
                return -1;
            } else if (Long.decode(o1.getDate()) > Long.decode(o2.getDate())) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
