package com.samsung.multiscreen.msf20.frameTv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper class for helping a key value storage in SQLite db
 */

public class FrameToPhoneMapHelper {
    private static final String TAG = "FrameToPhoneMapHelper";
    private static final int FIRST = 0;

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static FrameToPhoneMapHelper INSTANCE = null;

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private String mContentId;
    private String mDeviceId;
    /**
     * Column order matters: readers fetch ID at index 0 and CONTENT_ID at index 2.
     */
    private String[] IMAGE_MAP_TABLE_COLUMNS = {
            SQLiteHelper.COLUMN_ID,
            SQLiteHelper.COLUMN_DEVICE_ID,
            SQLiteHelper.COLUMN_CONTENT_ID,
            SQLiteHelper.COLUMN_LOCAL_ID
    };

    private FrameToPhoneMapHelper() {
        openFramToPhoneMapHelper();
    }

    public static FrameToPhoneMapHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FrameToPhoneMapHelper();
        }
        return INSTANCE;
    }

    public void openFramToPhoneMapHelper() {
        Log.d(TAG, "init  FrameToPhoneMapHelper");
        try {
            // Opens the database only once. Later calls do nothing while dbHelper is set.
            if (dbHelper == null) {
                dbHelper = new SQLiteHelper(SmartViewApplication.getInstance().getApplicationContext());
                database = dbHelper.getWritableDatabase();

                // With no connected device, mDeviceId keeps its earlier value (possibly null)
                // until updateTVId runs.
                if (DeviceManager.getInstance().getConnectedDevice() != null) {
                    mDeviceId = DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceId();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the helper on failure lets the next call try to open again.
            if (dbHelper != null) {
                closeDBHelper();
            }

        }
    }

    private void closeDBHelper() {
        Log.d(TAG, "close  FrameToPhoneMapHelper");
        dbHelper.close();
        dbHelper = null;
    }


    public void updateTVId() {
        // Requires a connected device; with none, the chained calls throw.
        mDeviceId = DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceId();
    }

    /**
     * add image to db
     * Use url to generate the proper localId
     *
     * @param url
     * @param contentId
     * @return boolean
     */
    public boolean addImageMap(String url, String contentId) {
        Log.d(TAG, "addImageMap - url: " + url + ", contentId: " + contentId + ", deviceId: " + mDeviceId);
        if (url == null || contentId == null) {
            Log.i(TAG, "addImageMap : invalid input value - url : " + url + ", contentId : " + contentId);
            return false;
        }
        long rowID = -1;
        // insert the record locally using contentId
        // contentId will be needed to check for duplicate insertion
        ContentValues contentValues = new ContentValues();

        // ID --- deviceId::contentId
        // URL
        String localId = getValidLocalId(url);
        contentValues.put(SQLiteHelper.COLUMN_LOCAL_ID, localId);
        // Content Id
        contentValues.put(SQLiteHelper.COLUMN_CONTENT_ID, contentId);
        // Device Id
        contentValues.put(SQLiteHelper.COLUMN_DEVICE_ID, mDeviceId);

        // The row key is deviceId::contentId, e.g. device "tv1" and content "42" give "tv1::42". A
        // null mDeviceId is written as "null".
        String key = mDeviceId + "::" + contentId;
        Log.d(TAG, "addImageMap - key added: " + key);

        // 1-- rec if exist ignore insert
        contentValues.put(SQLiteHelper.COLUMN_ID, key);

        // CONFLICT_IGNORE keeps an existing row with the same key and returns -1, so adding a
        // duplicate returns false.
        rowID = database.insertWithOnConflict(SQLiteHelper.TABLE_NAME,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_IGNORE);
        Log.d(TAG, "addImageMap db row id: " + rowID);
        return rowID >= 0;
    }

    /**
     * Since we are using MyGallery SDLP content item list to track
     * photo uploads over SDLP and not tracking thru TVSDKService,
     * we need to reset the map if there is an entry in the db that is not
     * in the latest myGallery SDLP contentItem list.
     * Here we do the cleanup by going thru all entries for this TV and
     * removing the entry that is not in the latest list of contentItems
     *
     * @param contentItems - lateset MyGallery content items list from SDLP
     */
    public void cleanupImageMap(List<FrameContentItem> contentItems) {

        // Needs a non-null list and a connected device.
        Log.i(TAG, "resetMap - contentItems length: " + contentItems.size());
        //get list of dbkeys
        Log.d(TAG, "resetMap - device: " + mDeviceId);
        List<String> dbKeys = getAllIdsForDevice();
        Log.d(TAG, "resetMap - dbKeys length: " + dbKeys.size());

        //compare wit content item id's
        for (String key : dbKeys) {
            //if key is not in contentItems , means a photo on this tv id was deleted
            //and was not noticed via TVSDKService since its not running on a phone.
            //we may have user log into a different phone
            //So, we will clean the map here
            Log.d(TAG, "resetMap - key:" + key);
            boolean keyFound = false;
            // Matches against the currently connected device, not mDeviceId.
            String deviceId = DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceId();
            for (FrameContentItem ci : contentItems) {
                // The whole key is compared case-insensitively.
                if (key.equalsIgnoreCase(deviceId + "::" + ci.getContentId())) {
                    Log.d(TAG, "resetMap - key matched with: " + key);
                    keyFound = true;
                    break;
                } else {
                    Log.d(TAG, "resetMap - key not matched with: " + deviceId + "::" + ci.getContentId());
                }
            }
            // just delete this db entry of this TV if not found
            if (!keyFound) {
                Log.i(TAG, "resetMap - key not matched");
                // Only rows of the connected TV are removed. Rows of other TVs are kept even
                // though they never appear in this list.
                if (key.startsWith(deviceId)) {
                    Log.i(TAG, "resetMap - this photo was deleted thru other means");
                    removeImageMap(key);
                }
            }
        }
    }


    /**
     * check if db has the image
     * looks up the records with the image's local id
     * and checks whether one of them belongs to this TV
     *
     * @param url
     * @return boolean
     */
    public boolean containsImage(String url) {
        // Matches on the local id derived from url, then takes the first row whose key starts with
        // mDeviceId. mContentId is updated only on a match, so a miss leaves the earlier value.
        boolean found = false;
        boolean imageOnTV = false;
        Log.i(TAG, "containsImage key : " + url);

        String valid_url = getValidLocalId(url);
        Log.i(TAG, "containsImage valid key : " + valid_url);

        String selection = SQLiteHelper.COLUMN_LOCAL_ID + "=?";
        String[] selectionArgs = new String[]{valid_url};
        Cursor cursor = database.query(SQLiteHelper.TABLE_NAME,
                IMAGE_MAP_TABLE_COLUMNS, selection, selectionArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int c = 0; c < cursor.getCount(); c++) {

                // Indices follow IMAGE_MAP_TABLE_COLUMNS: 0 is ID and 2 is CONTENT_ID.
                String contentId = cursor.getString(2);
                String recId = cursor.getString(0); // deviceId::contentId
                Log.i(TAG, "Record content id - " + contentId + ", Rec Id - " + recId);
                if (recId.startsWith(mDeviceId)) {
                    Log.i(TAG, "containsImage key found");
                    found = true;
                    imageOnTV=true;
                    mContentId = contentId;
                    break;
                }
                cursor.moveToNext();
            }
            if(!imageOnTV){
                Log.i(TAG, "This photo was not saved on this TV");
            }
        } else {
            Log.i(TAG, "containsImage key not found");
        }

        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    /**
     * Returns contentId from last executed containsImage call for
     * the current displayed image
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * Finds the My Gallery content item with the given content id
     */
    public FrameContentItem getFrameContentItem(String contentId) {

        // Returns null when no item matches or when reading the list throws.
        FrameContentItem contentItem = null;
        try {
            List<FrameContentItem> contentItems = FrameTVContentsDataManager.getContentItemList(1, FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            for (FrameContentItem item : contentItems) {
                if (item.getContentId().equalsIgnoreCase(contentId)) {
                    contentItem = item;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getFrameContentItem: " + e.getMessage());
        }
        return contentItem;
    }


    /**
     * Once image is deleted, immadiate clear
     *
     * @param contentId
     */
    public void removeDeletedImageMap(String contentId) {
        Log.d(TAG,"removing key : "+ mDeviceId + "::" + contentId);
        // Uses the stored mDeviceId, so it removes nothing for a row written under a different TV
        // id.
        String key = mDeviceId + "::" + contentId;
        removeImageMap(key);

    }


    /**
     * Valid local id is the image's file name taken from the url on the phone,
     * without extension and with underscores removed.
     * We use it to check if we have an upload/delete and update the TV accordingly
     *
     * @param uri
     * @return
     */
    private String getValidLocalId(String uri) {

        // chop .jpg
        String id = uri.substring(uri.lastIndexOf("/") + 1, uri.length() - 4);

        // normalize
        String normalized = Normalizer.normalize(id, Normalizer.Form.NFKC);
        // build the pattern: replace _ => \_|
        Pattern pat = Pattern.compile("(.{1})");
        // The substring above drops the last four characters whatever they are, so the url must
        // end in a four-character extension such as ".jpg". The pattern built here is "\_|",
        // meaning an underscore or the empty string. Empty matches are replaced by nothing, so
        // only underscores disappear. For example, "/sdcard/DCIM/IMG_0001.jpg" gives "IMG_0001"
        // and then "IMG0001".
        Matcher match = pat.matcher("_");
        String res = match.replaceAll("\\\\$1\\|");

        //remove
        id = normalized.replaceAll(res, "");

        return id;
    }


    /**
     * remove image from db
     *
     * @param id
     */
    private void removeImageMap(String id) {
        String[] whereArgs = new String[]{id};
        // Deletes by the full deviceId::contentId key. A key that is not stored deletes nothing.
        database.delete(SQLiteHelper.TABLE_NAME, SQLiteHelper.COLUMN_ID + "=?", whereArgs);
    }


    /**
     * deleteAllSavedDataFromDB
     */
    public void deleteAllSavedDataFromDB() {
        // Clears the rows of every TV, not just the connected one.
        database.delete(SQLiteHelper.TABLE_NAME, null, null);
    }


    /**
     * get all image IDs stored in the db.
     *
     * @return
     */
    private List<String> getAllIdsForDevice() {

        // Returns the ID of every row for every device; cleanupImageMap filters by prefix.
        Log.d(TAG, "getAllIdsForDevice: " + mDeviceId);
        List<String> ids = new ArrayList<>();

        Cursor cursor = database.query(SQLiteHelper.TABLE_NAME,
                IMAGE_MAP_TABLE_COLUMNS, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String dbkey = cursor.getString(FIRST);
            Log.d(TAG, "dbkey: " + dbkey);
            ids.add(dbkey);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        Log.d(TAG, "getAllIdsForDevice size: " + ids.size());
        return ids;
    }
}
