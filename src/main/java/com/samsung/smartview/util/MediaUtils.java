/*
 * Static media helpers built around one process-wide LruCache of bitmaps. setMemoryCache sizes the
 * cache, and the three create methods fill it by scanning the MediaStore for images, videos and
 * music. Images and videos are keyed by file path and album art by album id. Other helpers format
 * byte counts, bundle device details and a logcat dump into a mail intent with an attachment, read
 * the app's version name, and track queue items marked unsupported in a static list. The cache
 * must be created before any add or get call.
 */
package com.samsung.smartview.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.util.LruCache;
import android.widget.Toast;

import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    /**
     * Shared by every caller. It stays null until setMemoryCache runs, so add and get throw
     * NullPointerException before that.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    public static void setMemoryCache() {

        // Heap limit in kilobytes. A 256 MB limit gives 262144 here, which yields a 32768 KB
        // cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // A second call replaces the cache, dropping every bitmap stored so far.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // For example, an 800x600 ARGB_8888 bitmap holds 1,920,000 bytes and counts as 1875
            // against the budget.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first entry wins: a key already cached is never overwritten, and null keys or
        // bitmaps are dropped. The lookup also marks an existing entry as recently used.
        if (key != null && getBitmapFromMemoryCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemoryCache(String key) {
        // A null key returns null without touching the cache, since LruCache rejects null keys.
        return key != null ? mMemoryCache.get(key) : null;
    }

    public static void createPhotoThumbnails(Context mContext) {
        int dimen;
        // The thumbnail edge is chosen by device class, and the same value is used for width and
        // height.
        if (CompatibilityUtils.isPhone()) {
            dimen = ResourceUtils.getDimension(R.dimen.dimen_113dp_w);
        } else {
            dimen = ResourceUtils.getDimension(R.dimen.dimen_171dp_w);
        }
        final String[] photoColumns = {MediaColumns.DATA};
        // Reads only the file path column, with the most recently taken photos first.
        Cursor allMediaFiles = mContext.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, photoColumns, null,
                null, "datetaken Desc");
        while (allMediaFiles.moveToNext()) {
            try {
                String path = allMediaFiles.getString(allMediaFiles.getColumnIndex(MediaColumns.DATA));
                // get() decodes synchronously, blocking until each image is resized to a dimen by
                // dimen centre crop. The file path becomes the cache key.
                Bitmap largeThumbnailBitmap = Picasso.with(mContext).load(new File(path)).resize(dimen, dimen)
                        .centerCrop().get();
                addBitmapToMemoryCache(path, largeThumbnailBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        allMediaFiles.close();
    }

    public static void createVideoThumbnails(Context mContext) {

        final String[] videoColumns = {MediaColumns.DATA};
        Cursor allMediaFiles = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
                null, null, "datetaken Desc");
        while (allMediaFiles.moveToNext()) {
            String columnPath = allMediaFiles.getString(allMediaFiles.getColumnIndex(MediaColumns.DATA));
            // MINI_KIND asks for the small platform thumbnail. When none can be made the result is
            // null, and addBitmapToMemoryCache ignores it.
            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(columnPath, MediaStore.Video.Thumbnails.MINI_KIND);
            addBitmapToMemoryCache(columnPath, videoBitmap);
        }
        allMediaFiles.close();
    }

    public static void createMusicAlbumArts(Context mContext) {
        String[] musicColumns = { Media.DATE_ADDED, Media.ALBUM_ID };
        // Limited to rows flagged as music and ordered by title. Only the album id column is used
        // below.
        Cursor allMediaFiles = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, musicColumns, "is_music= 1",
                null, "title");
        while (allMediaFiles.moveToNext()) {
            Uri songCover = Uri.parse("content://media/external/audio/albumart");
            long album_id = allMediaFiles.getLong(allMediaFiles.getColumnIndex(Media.ALBUM_ID));
            // Builds the album art address by appending the album id to the albumart path; album
            // 42, for example, ends in /albumart/42.
            Uri uriSongCover = ContentUris.withAppendedId(songCover, album_id);
            String albumId = allMediaFiles.getString(allMediaFiles.getColumnIndex(Media.ALBUM_ID));
            InputStream in = null;
            try {
                in = mContext.getContentResolver().openInputStream(uriSongCover);
                Bitmap musicCoverArt = BitmapFactory.decodeStream(in);
                // Keyed by the album id string rather than a path. Songs from one album therefore
                // share an entry, and only the first bitmap stored is kept.
                addBitmapToMemoryCache(albumId, musicCoverArt);
            } catch (FileNotFoundException e) {
                e.getMessage();
            } finally {
                // Closed in finally, so each iteration releases its stream whether or not decoding
                // succeeded.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }
        }
        allMediaFiles.close();
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        // si selects 1000-based units with a lower-case k; otherwise 1024-based units with an
        // upper-case K are used.
        int unit = si ? 1000 : 1024;
        // Values below one unit, including 0 and negatives, print as raw bytes; for example, 512
        // gives 512B.
        if (bytes < unit)
            return bytes + "B";
        // exp is the unit power. For 1536 with 1024 units, the log ratio is 1.06, so exp is 1, the
        // prefix is K and the output is 1.5KB. For 1500000 with si, exp is 2 and the output is
        // 1.5MB. String.format uses the default locale, so the decimal mark can be a comma.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
    }

    public static void sendErrorReport(Context context, String subject) {
        try {
            // Retrieve the Device Model and Android Version
            String deviceModel = Build.MODEL;
            String deviceOsVersion = String.valueOf(Build.VERSION.SDK_INT);
            String deviceProduct = Build.PRODUCT;
            String deviceDevice = Build.DEVICE;

            // Setup the Email
            String emailIntentSubject = subject;
            // The body lists the app version and the Build fields, one per line.
            String emailIntentText = "SmartView Version : " + getAppVersion(context) + "\nOS Version : " + deviceOsVersion
                    + "\nDevice : " + deviceDevice + "\nModel : " + deviceModel + "\nProduct : " + deviceProduct;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // Targets one fixed mail compose activity by class name. If it is absent,
            // startActivity throws ActivityNotFoundException, which is caught below.
            emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
            emailIntent.setType("text/plain");

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailIntentSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailIntentText);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"dev.reports@example.com"});

            // Setup the log file
            String dumpstateFileName;
            String dumpstateDate;

            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            // Locale.ENGLISH keeps the date digits stable. The file name follows
            // dumpstate_yyyyMMdd.log, so a second report on the same day overwrites the first.
            dumpstateDate = simpleDateFormat.format(now);

            dumpstateFileName = "dumpstate_" + dumpstateDate + ".log";

            // -d dumps the current log buffer and exits, so the read loop below reaches its end.
            // -v time prefixes each line with its timestamp.
            Process process = Runtime.getRuntime().exec("logcat -d -v time");

            File file = new File(Environment.getExternalStorageDirectory(), dumpstateFileName);

            // The whole log is buffered in memory and written in one go. Both streams close
            // automatically, and the process is destroyed even if reading fails.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                StringBuilder log = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line + "\n");
                }
                fileOutputStream.write(log.toString().getBytes());
            } finally {
                process.destroy();
            }

            // The log file on external storage is attached by a file URI.
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            context.startActivity(emailIntent);

        } catch (IOException e) {
            Toast.makeText(context, "Something wrong , please try again", Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No activity to handle this event", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // A null context or package manager gives an empty string, while NameNotFoundException
            // gives null, so callers may see either.
            PackageManager manager = context == null ? null : context.getPackageManager();
            PackageInfo info = manager == null ? null : manager.getPackageInfo(context.getPackageName(), 0);
            return info == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Lives for the whole process, and this class never removes items from it.
     */
    private static List<QueueItem> unsupportedContentList = new ArrayList<QueueItem>();

    public static void addUnsupportedItem(QueueItem currentItem) {
        // Duplicates are allowed; adding the same item twice stores it twice.
        unsupportedContentList.add(currentItem);
    }

    public static boolean isUnsupportedContent(QueueItem item) {
        // Linear scan using QueueItem's equals, so matching follows that class's definition of
        // equality.
        return unsupportedContentList.contains(item);
    }

}
