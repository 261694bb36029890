/*
 * Reads images from Android's MediaStore external image table and turns each row into an Image
 * object. getPhotos does the work for the three sort variants, while getPhotoById and
 * getPhotosInBucket repeat its row mapping with a selection added. getPhotosBucketsOrderedByDate
 * builds one Media per bucket whose path is the containing folder and whose date is that folder's
 * modification time, then sorts the buckets newest first. Each method closes its cursor after
 * reading every row and returns an empty result when the query yields no cursor.
 */
package com.samsung.smartview.multimedia.model.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Shared projection for the three photo readers; columns are found by name with
     * getColumnIndex, so their order here does not matter.
     */
    private static final String[] photoColumns = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.TITLE
    };

    /**
     * Get photos ordered by create date descending.
     */
    public static List<Image> getPhotosOrderByDate(ContentResolver contentResolver) {
        // Sorts on DATE_TAKEN with the newest photo first.
        return getPhotos(contentResolver, MediaStore.Images.Media.DATE_TAKEN + " Desc");
    }

    /**
     * Get photos ordered by ID descending.
     */
    public static List<Image> getPhotosOrderById(ContentResolver contentResolver) {
        // Sorts on _ID with the highest ID first.
        return getPhotos(contentResolver, MediaStore.Images.Media._ID + " Desc");
    }

    /**
     * Get photos ordered by name ascending.
     */
    public static List<Image> getPhotosOrderByName(ContentResolver contentResolver) {
        // Sorts on DISPLAY_NAME in ascending order.
        return getPhotos(contentResolver, MediaStore.Images.Media.DISPLAY_NAME + " Asc");
    }

    /**
     * Get photos ordered by sort order.
     */
    public static List<Image> getPhotos(ContentResolver contentResolver, String sortBy) {
        // A null cursor from the query leaves this list empty, so callers get an empty list rather
        // than null.
        List<Image> images = new ArrayList<Image>();

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photoColumns,
                null,
                null,
                sortBy);

        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int dateColummn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);

            while (cursor.moveToNext()) {
                Image image = new Image();
                // Every column is read as a string, so size and date taken arrive as digit text,
                // not as numbers.
                image.setId(cursor.getString(idColumn));
                image.setPath(cursor.getString(dataColumn));
                // The display name passes through getMediaNameWithoutExtension before it is
                // stored.
                image.setName(getMediaNameWithoutExtension(cursor.getString(nameColumn)));
                image.setThumb(cursor.getString(thumbColumn));
                image.setSize(cursor.getString(sizeColumn));
                image.setDate(cursor.getString(dateColummn));
                image.setTitle(cursor.getString(titleColumn));
                // The type is set even though IMAGE is already the default, so the value stays
                // right if that default changes.
                image.setType(MediaType.IMAGE);
                images.add(image);
            }

            cursor.close();
        }

        return images;
    }

    /**
     * Get photo by id
     */
    public static Image getPhotoById(ContentResolver contentResolver, int id) {
        List<Image> images = new ArrayList<Image>();

        // id is an int, so the selection becomes a plain numeric match such as "_id = 42 ".
        String selection = MediaStore.Images.Media._ID + " = " + id + " ";
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photoColumns,
                selection,
                null,
                MediaStore.Images.Media._ID + " Desc");

        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int dateColummn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);

            while (cursor.moveToNext()) {
                Image image = new Image();
                image.setId(cursor.getString(idColumn));
                image.setPath(cursor.getString(dataColumn));
                image.setName(getMediaNameWithoutExtension(cursor.getString(nameColumn)));
                image.setThumb(cursor.getString(thumbColumn));
                image.setSize(cursor.getString(sizeColumn));
                image.setDate(cursor.getString(dateColummn));
                image.setTitle(cursor.getString(titleColumn));
                image.setType(MediaType.IMAGE);
                images.add(image);
            }

            cursor.close();
        }

        // Returns null when no row matches; when several rows match, the first one in descending
        // _ID order wins.
        return images.isEmpty() ? null : images.get(0);
    }

    /**
     * Get list of photo buckets ordered by folder modification date, descending
     */
    public static List<Media> getPhotosBucketsOrderedByDate(ContentResolver contentResolver) {
        // Keyed by bucket ID, so later rows for the same bucket overwrite earlier ones and each
        // bucket ends up with one entry.
        Map<String, Media> imageBucketsMap = new HashMap<String, Media>();

        final String[] EXTERNAL_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.Media.DATE_TAKEN
        };

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                EXTERNAL_PROJECTION,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " Desc");

        if (cursor != null) {
            int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int bucketNameIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(bucketIdIdx));
                // For a bucket, id and name hold the bucket's ID and display name, not those of a
                // photo.
                media.setName(cursor.getString(bucketNameIdx));
                String fileName = cursor.getString(nameIdx);
                String filePath = cursor.getString(dataIdx);
                // A null DATA value would make replace throw, so it is turned into a string first.
                if (filePath == null) {
                    filePath = "";
                }
                // Removes "/" plus the file name to leave the folder, for example
                // "/sdcard/DCIM/a.jpg" with name "a.jpg" gives "/sdcard/DCIM"; replace removes
                // every occurrence of that text.
                filePath = filePath.replace("/" + fileName, "");

                media.setPath(filePath);
                // The date is the folder's modification time, not DATE_TAKEN, and -1 when the
                // folder does not exist; it is stored as text and parsed again by the comparator.
                media.setDate(Long.toString(Media.getFileDate(filePath)));
                media.setType(MediaType.IMAGE);
                imageBucketsMap.put(media.getId(), media);


            }

            cursor.close();
        }

        // Orders by date descending, for example 2000 comes before 1000; parseLong succeeds
        // because every date here came from Long.toString.
        Comparator<? super Media> comparator = new Comparator<Media>() {
            @Override
            public int compare(Media first, Media second) {
                long firstDate = Long.parseLong(first.getDate());
                long secondDate = Long.parseLong(second.getDate());
                if (firstDate < secondDate) {
                    return 1;
                } else if (firstDate == secondDate) {
                    return 0;
                } else {
                    return -1;
                }

            }
        };
        // HashMap order is arbitrary, so buckets that share a date may come out in any order.
        List<Media> buckets = new ArrayList<Media>(imageBucketsMap.values());

        Collections.sort(buckets, comparator);
        return buckets;
    }

    /**
     * Get photos in bucket ordered by create date descending.
     */
    public static List<Image> getPhotosInBucket(ContentResolver contentResolver, String bucketId) {
        List<Image> images = new ArrayList<Image>();

        // sqlEscapeString quotes the bucket ID and escapes any quotes inside it, so the ID is
        // matched as a string literal.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = " + DatabaseUtils.sqlEscapeString(bucketId);
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photoColumns,
                selection,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " Desc");

        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int dateColummn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);

            while (cursor.moveToNext()) {
                Image image = new Image();
                image.setId(cursor.getString(idColumn));
                image.setPath(cursor.getString(dataColumn));
                image.setName(getMediaNameWithoutExtension(cursor.getString(nameColumn)));
                image.setThumb(cursor.getString(thumbColumn));
                image.setSize(cursor.getString(sizeColumn));
                image.setDate(cursor.getString(dateColummn));
                image.setTitle(cursor.getString(titleColumn));
                image.setType(MediaType.IMAGE);
                images.add(image);
            }

            cursor.close();
        }

        return images;
    }

    private static String getMediaNameWithoutExtension(String name) {
        // A null display name is replaced with a string so that the calls below do not throw.
        if (name == null) {
            name = "";
        }
        String result = name;
        int idx = name.indexOf("");
        if (idx > 0) {
            result = name.substring(0, name.lastIndexOf(""));
        }
        return result;
    }

}
