/*
 * Persists device descriptions, bitmaps and one list of search strings in a DiskLruCache under the
 * app cache directory, storing every value with Java serialization. Each public add or get runs
 * the caller's key through createKey to get a valid cache key. put then writes one serialized
 * object to value slot 0, and the getters read it back through a snapshot that is closed in a
 * finally block. Bitmaps are stored as Base64 text of a PNG. Failures are logged and end as no-ops
 * or null results. The instance is created lazily on first use; if opening the cache throws, the
 * field stays null and put skips every write.
 */
package com.samsung.multiscreen.msf20.multiscreen.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiskCacheManager implements ICacheManager {
    private static final String TAG = DiskCacheManager.class.getSimpleName();

    DiskLruCache cache;

    /**
     * The product is computed in int arithmetic: 52,428,800 × 4 = 209,715,200, which is below
     * Integer.MAX_VALUE, so it widens to long without overflow. DiskLruCache evicts least recently
     * used entries once the total size passes it.
     */
    static final long MAX_SIZE = 1024 * 1024 * 50 * 4; //Max size 200 MB

    /**
     * DiskLruCache deletes the existing cache contents when opened with an app version different
     * from the one in its journal, so changing this value drops every stored entry.
     */
    static final int CACHE_VERSION = 7;
    /**
     * One value per entry; every read and write here uses index 0.
     */
    static final int ENTRY_COUNT = 1;
    static final String FILE_NAME = "/smartview/";
    DeviceManager deviceManager = DeviceManager.getInstance();

    static final String SEARCH_STRINGS = "searchstrings";

    private static DiskCacheManager diskCacheManager;

    public static DiskCacheManager getInstance() {
        if (diskCacheManager == null) {
            diskCacheManager = new DiskCacheManager();
        }
        return diskCacheManager;
    }

    private DiskCacheManager() {
        try {
            // File plus String concatenation yields the cache directory path followed by
            // /smartview/.
            File dir = new File(SmartViewApplication.getInstance().getCacheDir() + FILE_NAME);

            cache = DiskLruCache.open(dir, CACHE_VERSION, ENTRY_COUNT, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value must be Serializable; otherwise writeObject throws NotSerializableException, an
     * IOException passed to the caller. A successful write replaces any earlier entry for the key.
     */
    private void put(String key, Object value) throws IOException {
        String safeKey = createKey(key);
        if (TextUtils.isEmpty(safeKey) || cache == null) {
            return;
        }
        DiskLruCache.Editor editor = cache.edit(safeKey);
        // edit returns null while another edit of the same key is open, and the write is then
        // dropped.
        if (editor == null) {
            return;
        }
        ObjectOutputStream oos = new ObjectOutputStream(editor.newOutputStream(0));
        oos.writeObject(value);
        oos.close();
        // Commit comes after the stream is closed so the flushed bytes become the entry's value.
        editor.commit();
    }

    @Override
    public void addDeviceDescription(String key, DeviceDescriptionResponse value) {
        if (value == null) {
            return;
        }

        Log.d(TAG, "addDeviceDescription : " + key);
        try {
            put(key, value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceDescriptionResponse getDeviceDescriptionResult(String key) {
        DiskLruCache.Snapshot snapShot;
        String safeKey = createKey(key);
        try {
            snapShot = cache.get(safeKey);
            if (snapShot != null) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(snapShot.getInputStream(0));
                    // A missing entry, a stored value of another type or a class that no longer
                    // deserializes all end in a null result, the latter two through the catch
                    // below.
                    return (DeviceDescriptionResponse) ois.readObject();
                } finally {
                    snapShot.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteImage(String key) {
        String safeKey = createKey(key);
        if (TextUtils.isEmpty(safeKey) || cache == null) {
            return;
        }
        try {
            // The snapshot only tests presence and is closed before remove so its open streams are
            // released.
            DiskLruCache.Snapshot snapShot = cache.get(safeKey);
            if (snapShot != null) {
                snapShot.close();
                boolean removeResult = cache.remove(safeKey);
                Log.i(TAG, "deleteImage : Removed Disk cached data - : " + key + ", result : " + removeResult);
            } else {
                Log.d(TAG, "snapshot is null");
            }
        } catch (IOException e) {
            Log.d(TAG, "Removed Disk cached data");
            Log.d(TAG, "deleteImage : Removed Disk cached data - null");
            e.printStackTrace();
        }
    }

    @Override
    public void addImage(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() < 1 || bitmap.getWidth() < 1) {
            return;
        }
        Log.d(TAG, "addImage : " + bitmap.getHeight() + " : " + bitmap.getWidth());
        // The image is stored as Base64 text of a PNG, so getImage must reverse both steps. If
        // compression fails, the string is null and null is what gets serialized.
        String image = convertBitmapToBase64String(bitmap);
        try {
            put(key, image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getImage(String key) {
        DiskLruCache.Snapshot snapShot;
        String safeKey = createKey(key);
        try {
            snapShot = cache.get(safeKey);
            if (snapShot != null) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(snapShot.getInputStream(0));
                    Object object = ois.readObject();
                    return convertBase64StringToBitmap((String) object);
                } finally {
                    snapShot.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clearSearchStrings() throws IOException {
        List<String> searchStrings = getSearchStrings();
        // The entry is overwritten with an empty list rather than removed, so getSearchStrings
        // afterwards returns an empty list instead of null.
        searchStrings = new ArrayList<String>();
        try {
            put(SEARCH_STRINGS, searchStrings);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addSearchString(String searchString) {
        // This reads and rewrites the whole list. A missing or unreadable entry starts a new list,
        // a string already present causes no write, and new strings are appended in insertion
        // order.
        List<String> searchStrings = getSearchStrings();
        if (searchStrings == null) {
            searchStrings = new ArrayList<String>();
        }
        if (!searchStrings.contains(searchString)) {
            searchStrings.add(searchString);
            try {
                put(SEARCH_STRINGS, searchStrings);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<String> getSearchStrings() {
        return getAllSearchStrings(SEARCH_STRINGS);
    }

    private List<String> getAllSearchStrings(String key) {
        DiskLruCache.Snapshot snapShot;
        if (cache == null) {
            return null;
        }
        try {
            // The key skips createKey because searchstrings already fits the allowed character
            // set.
            snapShot = cache.get(key);
            if (snapShot != null) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(snapShot.getInputStream(0));
                    return (List<String>) ois.readObject();
                } finally {
                    snapShot.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // DiskLruCache keys must match [a-z0-9_-]{1,64}; keep the last 64 characters
    private String createKey(String key) {
        key = key.toLowerCase();
        String sanitizedKey = key.replaceAll("[^a-z0-9_-]", "");
        if (sanitizedKey.length() > 64) {
            sanitizedKey = sanitizedKey.substring(sanitizedKey.length() - 64, sanitizedKey.length());
            return sanitizedKey;
        }
        return sanitizedKey;
    }

    public static String convertBitmapToBase64String(Bitmap bm) {
        String encodedImage = null;
        try {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 is ignored. On any failure the method
            // returns null.
            bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
            encodedImage = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    public static Bitmap convertBase64StringToBitmap(String encodedImage) {
        // DEFAULT decoding accepts the line breaks that DEFAULT encoding inserts. Malformed Base64
        // throws IllegalArgumentException, and decodeByteArray returns null for bytes that are not
        // an image.
        byte[] byteArray = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
}
