/*
 * Reads video rows from the device's external MediaStore video table through a ContentResolver and
 * turns them into Image objects tagged as VIDEO, or into one Media per folder (bucket). Every
 * query uses the same videoColumns projection. The three getVideosOrderBy* helpers only choose an
 * ORDER BY clause and delegate to getVideosOrderedBy, while the by-id and by-bucket lookups add a
 * WHERE clause. Each querying method reads every column as a string and closes its cursor after
 * the row loop. When the resolver returns no cursor, it returns an empty result, or null for the
 * single-video lookup. The class keeps no state beyond the constant projection.
 */
package com.samsung.smartview.multimedia.model.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoUtil {

    /**
     * Shared projection for every query below; the getColumnIndex lookups expect these names in
     * the cursor, and a name missing from it would give index -1.
     */
    private static final String[] videoColumns = {
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.TITLE
    };

    /**
     * Only static helpers, so no instances are created.
     */
    private VideoUtil() {
    }

    public static List<Image> getVideosOrderById(ContentResolver contentResolver) {

        // Highest _ID first.
        return getVideosOrderedBy(contentResolver, MediaStore.Video.VideoColumns._ID + " Desc");
    }

    public static List<Image> getVideosOrderByName(ContentResolver contentResolver) {

        // COLLATE NOCASE makes the ascending name sort ignore case, so "apple.mp4" comes before
        // "Banana.mp4" instead of after it.
        return getVideosOrderedBy(contentResolver, MediaStore.Video.VideoColumns.DISPLAY_NAME + " COLLATE NOCASE Asc");
    }

    public static List<Image> getVideosOrderByDate(ContentResolver contentResolver) {

        // Most recent DATE_TAKEN first.
        return getVideosOrderedBy(contentResolver, MediaStore.Video.VideoColumns.DATE_TAKEN + " Desc");
    }

    /**
     * orderBy goes unchanged into the ORDER BY clause, so it must be valid SQL ordering over the
     * projected columns; the null selection returns every video row.
     */
    public static List<Image> getVideosOrderedBy(ContentResolver contentResolver, String orderBy) {
        final List<Image> videos = new ArrayList<Image>();
        final Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final Cursor videoCursor = contentResolver.query(externalContentUri, videoColumns, null, null, orderBy);

        if (videoCursor != null) {

            // Column indices are resolved once per cursor instead of once per row.
            int idColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int pathColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int nameColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            int bucketDisplayNameColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int thumbColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC);
            int durationColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int sizeColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            int dateTakenColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
            int titleColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);

            while (videoCursor.moveToNext()) {
                final Image video = new Image();
                // getString is used even for numeric columns, so id, duration, size and date reach
                // the Image as decimal text, and a NULL column gives null.
                video.setId(videoCursor.getString(idColumn));
                video.setPath(videoCursor.getString(pathColumn));
                video.setName(videoCursor.getString(nameColumn));
                video.setBucketName(videoCursor.getString(bucketDisplayNameColumn));
                video.setBucketId(videoCursor.getString(bucketIdColumn));
                video.setThumb(videoCursor.getString(thumbColumn));
                video.setDuration(videoCursor.getString(durationColumn));
                video.setSize(videoCursor.getString(sizeColumn));
                video.setDate(videoCursor.getString(dateTakenColumn));
                video.setTitle(videoCursor.getString(titleColumn));
                video.setType(MediaType.VIDEO);
                videos.add(video);
            }
            // The cursor is closed only after every row has been copied into plain Image objects,
            // which keep no reference to it.
            videoCursor.close();
        }

        return videos;
    }

    public static Image getVideoById(ContentResolver contentResolver, int fileId) {

        final List<Image> videos = new ArrayList<Image>();
        final Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // fileId is an int, so the clause is plain text such as "_id = 42 ", and at most one row
        // can match the unique _ID.
        String selection = MediaStore.Video.VideoColumns._ID + " = " + fileId
                + " ";
        String orderBy = MediaStore.Video.VideoColumns._ID + " Desc";
        final Cursor videoCursor = contentResolver.query(externalContentUri, videoColumns, selection, null, orderBy);
        if (videoCursor != null) {

            // Unlike getVideosOrderedBy, the bucket columns are not read here, so bucket name and
            // id are never set on the result.
            int idColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int pathColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int nameColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            int thumbColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC);
            int durationColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int sizeColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            int dateTakenColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
            int titleColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);

            while (videoCursor.moveToNext()) {
                final Image video = new Image();
                video.setId(videoCursor.getString(idColumn));
                video.setPath(videoCursor.getString(pathColumn));
                video.setName(videoCursor.getString(nameColumn));
                video.setThumb(videoCursor.getString(thumbColumn));
                video.setDuration(videoCursor.getString(durationColumn));
                video.setSize(videoCursor.getString(sizeColumn));
                video.setDate(videoCursor.getString(dateTakenColumn));
                video.setTitle(videoCursor.getString(titleColumn));
                video.setType(MediaType.VIDEO);
                videos.add(video);
            }
            videoCursor.close();
        }

        // Returns the single matching video, or null when no row matched or no cursor came back.
        return !videos.isEmpty() ? videos.get(0) : null;
    }

    public static List<Media> getVideosBucketsOrderByDate(ContentResolver contentResolver) {
        // Keyed by BUCKET_ID so each folder yields one Media; a later row of the same folder
        // replaces the earlier entry, which with DATE_TAKEN descending leaves the entry built from
        // that folder's oldest video.
        final Map<String, Media> bucketsMap = new HashMap<String, Media>();
        final String orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " Desc";
        final Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
                null, null, orderBy);
        // A null cursor gives a fresh empty list and nothing to close.
        if (cursor == null) {
            return new ArrayList<Media>();
        }

        int pathColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
        int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
        int bucketDisplayNameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);

        while (cursor.moveToNext()) {
            Media bucket = new Media();
            bucket.setId(cursor.getString(bucketIdColumn));
            bucket.setName(cursor.getString(bucketDisplayNameColumn));
            // The bucket path is the file path without the file name
            String imageName = cursor.getString(nameColumn);
            // Removing "/" plus the display name leaves the folder, e.g. "/storage/DCIM/clip.mp4"
            // with name "clip.mp4" gives "/storage/DCIM".
            String imagePath = cursor.getString(pathColumn).replace("/" + imageName, "");
            bucket.setPath(imagePath);
            // The bucket date comes from Media.getFileDate on the folder path, not from
            // DATE_TAKEN, and is stored as decimal text so the comparator can parse it back.
            bucket.setDate(Long.toString(Media.getFileDate(imagePath)));

            bucket.setType(MediaType.VIDEO);

            bucketsMap.put(bucket.getId(), bucket);
        }
        cursor.close();

        // Sorts newest first: when first < second it returns 1, placing b2 ahead, so folder dates
        // 100 and 200 end up ordered 200, 100; parsing cannot fail because every date was written
        // by Long.toString.
        final Comparator<Media> byDate = new Comparator<Media>() {
            @Override
            public int compare(Media b1, Media b2) {
                long first = Long.parseLong(b1.getDate());
                long second = Long.parseLong(b2.getDate());

                return (first < second) ? 1
                        : (first == second) ? 0
                        : -1;
            }
        };

        // HashMap values have no defined order, so this sort alone fixes the returned order; the
        // query's own ordering only decides which row of each folder survives.
        List<Media> mediaList = new ArrayList<Media>(bucketsMap.values());
        Collections.sort(mediaList, byDate);

        return mediaList;
    }

    public static List<Image> getVideosInBucketOrderByDate(ContentResolver contentResolver, String bucketId) {

        final List<Image> videos = new ArrayList<Image>();
        final Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
        // bucketId 12345 yields "bucket_id = '12345'".
        String selection = MediaStore.Video.Media.BUCKET_ID + " = " + DatabaseUtils.sqlEscapeString(bucketId);
        String orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " Desc";

        final Cursor videoCursor = contentResolver.query(externalContentUri, videoColumns, selection, null, orderBy);
        if (videoCursor != null) {

            int idColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int pathColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int nameColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            int thumbColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC);
            int durationColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int sizeColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            int dateTakenColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
            int titleColumn = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);

            // As in getVideoById, bucket name and id are not set on these Images.
            while (videoCursor.moveToNext()) {
                final Image video = new Image();
                video.setId(videoCursor.getString(idColumn));
                video.setPath(videoCursor.getString(pathColumn));
                video.setName(videoCursor.getString(nameColumn));
                video.setThumb(videoCursor.getString(thumbColumn));
                video.setDuration(videoCursor.getString(durationColumn));
                video.setSize(videoCursor.getString(sizeColumn));
                video.setDate(videoCursor.getString(dateTakenColumn));
                video.setTitle(videoCursor.getString(titleColumn));
                video.setType(MediaType.VIDEO);
                videos.add(video);
            }
            videoCursor.close();
        }

        return videos;
    }
}
